/*
 * Holds service configuration: three nested beans with integer log-level and related settings, and
 * a logger URL that defaults to "". Only loggerUrl crosses a Parcel, so a copy made through
 * CREATOR keeps the URL and has all three beans set to null. Each nested bean is also Parcelable.
 * It writes its ints in a fixed order and reads them back in the same order, independently of the
 * outer class.
 */
package com.core.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 服务接口配置信息
 */
public class ServiceConfigEntity implements Parcelable{

    /**
     * These three fields are set only through their setters and are not written by writeToParcel.
     */
    private GingerDynamicRouteBean ginger_dynamic_route;
    private GingerAppSdkBean ginger_app_sdk;
    private GingerSdkBean ginger_sdk;

    /**
     * 日志引擎地址
     */
    private String loggerUrl = "";

    /**
     * Leaves the three beans null and loggerUrl at its "" default.
     */
    public ServiceConfigEntity() {
    }

    /**
     * Reads only loggerUrl. If loggerUrl was null when written, it comes back null rather than "".
     */
    protected ServiceConfigEntity(Parcel in) {
        loggerUrl = in.readString();
    }

    public static final Creator<ServiceConfigEntity> CREATOR = new Creator<ServiceConfigEntity>() {
        @Override
        public ServiceConfigEntity createFromParcel(Parcel in) {
            return new ServiceConfigEntity(in);
        }

        @Override
        public ServiceConfigEntity[] newArray(int size) {
            return new ServiceConfigEntity[size];
        }
    };

    public GingerDynamicRouteBean getGinger_dynamic_route() {
        return ginger_dynamic_route;
    }

    public void setGinger_dynamic_route(GingerDynamicRouteBean ginger_dynamic_route) {
        this.ginger_dynamic_route = ginger_dynamic_route;
    }

    public GingerAppSdkBean getGinger_app_sdk() {
        return ginger_app_sdk;
    }

    public void setGinger_app_sdk(GingerAppSdkBean ginger_app_sdk) {
        this.ginger_app_sdk = ginger_app_sdk;
    }

    public GingerSdkBean getGinger_sdk() {
        return ginger_sdk;
    }

    public void setGinger_sdk(GingerSdkBean ginger_sdk) {
        this.ginger_sdk = ginger_sdk;
    }

    public String getLoggerUrl() {
        return loggerUrl;
    }

    public void setLoggerUrl(String loggerUrl) {
        this.loggerUrl = loggerUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Any field added to the Parcel must be written here and read in the Parcel constructor at
        // the same position.
        parcel.writeString(loggerUrl);
    }


    /**
     * Holds log_level and force_renew as ints, both 0 until a setter is called.
     */
    public static class GingerDynamicRouteBean implements Parcelable{

        private int log_level;
        private int force_renew;

        public GingerDynamicRouteBean() {
        }

        /**
         * Reads log_level and then force_renew, the same order used by writeToParcel.
         */
        protected GingerDynamicRouteBean(Parcel in) {
            log_level = in.readInt();
            force_renew = in.readInt();
        }

        public static final Creator<GingerDynamicRouteBean> CREATOR = new Creator<GingerDynamicRouteBean>() {
            @Override
            public GingerDynamicRouteBean createFromParcel(Parcel in) {
                return new GingerDynamicRouteBean(in);
            }

            @Override
            public GingerDynamicRouteBean[] newArray(int size) {
                return new GingerDynamicRouteBean[size];
            }
        };

        public int getLog_level() {
            return log_level;
        }

        public void setLog_level(int log_level) {
            this.log_level = log_level;
        }

        public int getForce_renew() {
            return force_renew;
        }

        public void setForce_renew(int force_renew) {
            this.force_renew = force_renew;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeInt(log_level);
            parcel.writeInt(force_renew);
        }
    }

    /**
     * Holds a single log_level int, 0 by default.
     */
    public static class GingerAppSdkBean implements Parcelable{

        private int log_level;

        public GingerAppSdkBean() {
        }

        protected GingerAppSdkBean(Parcel in) {
            log_level = in.readInt();
        }

        public static final Creator<GingerAppSdkBean> CREATOR = new Creator<GingerAppSdkBean>() {
            @Override
            public GingerAppSdkBean createFromParcel(Parcel in) {
                return new GingerAppSdkBean(in);
            }

            @Override
            public GingerAppSdkBean[] newArray(int size) {
                return new GingerAppSdkBean[size];
            }
        };

        public int getLog_level() {
            return log_level;
        }

        public void setLog_level(int log_level) {
            this.log_level = log_level;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeInt(log_level);
        }
    }

    /**
     * Holds is_auto_upload_crash_log and log_level as ints, both 0 by default.
     */
    public static class GingerSdkBean implements Parcelable{

        private int is_auto_upload_crash_log;
        private int log_level;

        public GingerSdkBean() {
        }

        /**
         * Reads is_auto_upload_crash_log first, which is the reverse of the log_level-first order
         * in GingerDynamicRouteBean. Each bean only needs to match its own writeToParcel.
         */
        protected GingerSdkBean(Parcel in) {
            is_auto_upload_crash_log = in.readInt();
            log_level = in.readInt();
        }

        public static final Creator<GingerSdkBean> CREATOR = new Creator<GingerSdkBean>() {
            @Override
            public GingerSdkBean createFromParcel(Parcel in) {
                return new GingerSdkBean(in);
            }

            @Override
            public GingerSdkBean[] newArray(int size) {
                return new GingerSdkBean[size];
            }
        };

        public int getIs_auto_upload_crash_log() {
            return is_auto_upload_crash_log;
        }

        public void setIs_auto_upload_crash_log(int is_auto_upload_crash_log) {
            this.is_auto_upload_crash_log = is_auto_upload_crash_log;
        }

        public int getLog_level() {
            return log_level;
        }

        public void setLog_level(int log_level) {
            this.log_level = log_level;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeInt(is_auto_upload_crash_log);
            parcel.writeInt(log_level);
        }
    }
}
