/*
 * Endpoint lists inherited from StaticGingerEndpointsEntity under a distinct type. The Parcel
 * constructor leaves all reading to the parent, and this class's own CREATOR makes unparcelling
 * produce this subclass rather than the parent.
 */
package com.core.entity;

import android.os.Parcel;

/**
 * 动态接口ginger_endpoints地址
 */
public class GingerEndpointsEntity extends StaticGingerEndpointsEntity {

    public GingerEndpointsEntity() {
    }

    protected GingerEndpointsEntity(Parcel in) {
        super(in);
    }

    public static final Creator<GingerEndpointsEntity> CREATOR = new Creator<GingerEndpointsEntity>() {
        @Override
        public GingerEndpointsEntity createFromParcel(Parcel in) {
            return new GingerEndpointsEntity(in);
        }

        @Override
        public GingerEndpointsEntity[] newArray(int size) {
            return new GingerEndpointsEntity[size];
        }
    };
}
