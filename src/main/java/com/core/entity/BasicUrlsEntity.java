/*
 * Groups four endpoint holders — app config, ginger endpoints, static ginger endpoints and logger
 * endpoints — into one Parcelable object with plain getters and setters. writeToParcel writes each
 * holder as a nested Parcelable in a fixed order, and the Parcel constructor reads them back in
 * that same order. Each read uses the nested class's own class loader.
 */
package com.core.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 请求的接口地址对象
 */
public class BasicUrlsEntity implements Parcelable{
    private AppConfigEntity appConfig;
    private GingerEndpointsEntity gingerEndpoints;
    private StaticGingerEndpointsEntity staticGingerEndpoints;
    private LoggerEndpointsEntity loggerEndpoints;

    /**
     * The read order must match writeToParcel exactly: appConfig, gingerEndpoints,
     * staticGingerEndpoints, then loggerEndpoints. Swapping two lines would feed one type's data
     * to another. A field that was null when written is read back as null.
     */
    protected BasicUrlsEntity(Parcel in) {
        appConfig = in.readParcelable(AppConfigEntity.class.getClassLoader());
        gingerEndpoints = in.readParcelable(GingerEndpointsEntity.class.getClassLoader());
        staticGingerEndpoints = in.readParcelable(StaticGingerEndpointsEntity.class.getClassLoader());
        loggerEndpoints = in.readParcelable(LoggerEndpointsEntity.class.getClassLoader());
    }

    public BasicUrlsEntity() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The flags are passed on unchanged to each nested object's own writeToParcel.
        dest.writeParcelable(appConfig, flags);
        dest.writeParcelable(gingerEndpoints, flags);
        dest.writeParcelable(staticGingerEndpoints, flags);
        dest.writeParcelable(loggerEndpoints, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BasicUrlsEntity> CREATOR = new Creator<BasicUrlsEntity>() {
        @Override
        public BasicUrlsEntity createFromParcel(Parcel in) {
            return new BasicUrlsEntity(in);
        }

        @Override
        public BasicUrlsEntity[] newArray(int size) {
            return new BasicUrlsEntity[size];
        }
    };

    public AppConfigEntity getAppConfig() {
        return appConfig;
    }

    public void setAppConfig(AppConfigEntity appConfig) {
        this.appConfig = appConfig;
    }

    public GingerEndpointsEntity getGingerEndpoints() {
        return gingerEndpoints;
    }

    public void setGingerEndpoints(GingerEndpointsEntity gingerEndpoints) {
        this.gingerEndpoints = gingerEndpoints;
    }

    public LoggerEndpointsEntity getLoggerEndpoints() {
        return loggerEndpoints;
    }
    public StaticGingerEndpointsEntity getStaticGingerEndpoints() {
        return staticGingerEndpoints;
    }

    public void setStaticGingerEndpoints(StaticGingerEndpointsEntity staticGingerEndpoints) {
        this.staticGingerEndpoints = staticGingerEndpoints;
    }

    public void setLoggerEndpoints(LoggerEndpointsEntity loggerEndpoints) {
        this.loggerEndpoints = loggerEndpoints;
    }
}
