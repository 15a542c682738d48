/*
 * Parcelable with no fields: nothing is written to or read from the Parcel, so a round trip always
 * gives a new empty instance.
 */
package com.core.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class LoggerEndpointsEntity implements Parcelable {

    public LoggerEndpointsEntity() {
    }

    protected LoggerEndpointsEntity(Parcel in) {
    }

    /**
     * Rebuilds through the protected Parcel constructor, which reads nothing; newArray only sizes
     * an array of nulls for Parcel's typed-array reads.
     */
    public static final Creator<LoggerEndpointsEntity> CREATOR = new Creator<LoggerEndpointsEntity>() {
        @Override
        public LoggerEndpointsEntity createFromParcel(Parcel in) {
            return new LoggerEndpointsEntity(in);
        }

        @Override
        public LoggerEndpointsEntity[] newArray(int size) {
            return new LoggerEndpointsEntity[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
