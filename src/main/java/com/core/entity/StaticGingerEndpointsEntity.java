/*
 * Holds four lists of endpoint strings, one per scheme: ws, wss, http and https. The getters
 * return the stored lists themselves, so a change made through a returned list is seen by the
 * entity. The setters store the caller's list object without copying it. writeToParcel writes the
 * lists in the order ws, wss, http, https, and the Parcel constructor reads them in that same
 * order.
 */
package com.core.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * 静态接口ginger_endpoints地址
 */
public class StaticGingerEndpointsEntity implements Parcelable {

    public StaticGingerEndpointsEntity() {
    }

    private ArrayList<String> ws;
    private ArrayList<String> wss;
    private ArrayList<String> http;
    private ArrayList<String> https;

    /**
     * createStringArrayList returns null for a list that was written as null, so unset schemes
     * stay null after unparceling.
     */
    protected StaticGingerEndpointsEntity(Parcel in) {
        ws = in.createStringArrayList();
        wss = in.createStringArrayList();
        http = in.createStringArrayList();
        https = in.createStringArrayList();
    }

    public static final Creator<StaticGingerEndpointsEntity> CREATOR = new Creator<StaticGingerEndpointsEntity>() {
        @Override
        public StaticGingerEndpointsEntity createFromParcel(Parcel in) {
            return new StaticGingerEndpointsEntity(in);
        }

        @Override
        public StaticGingerEndpointsEntity[] newArray(int size) {
            return new StaticGingerEndpointsEntity[size];
        }
    };

    public ArrayList<String> getWs() {
        return ws;
    }

    public void setWs(ArrayList<String> ws) {
        this.ws = ws;
    }

    public ArrayList<String> getWss() {
        return wss;
    }

    public void setWss(ArrayList<String> wss) {
        this.wss = wss;
    }

    public ArrayList<String> getHttp() {
        return http;
    }

    public void setHttp(ArrayList<String> http) {
        this.http = http;
    }

    public ArrayList<String> getHttps() {
        return https;
    }

    public void setHttps(ArrayList<String> https) {
        this.https = https;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Reordering these writes without making the same change in the Parcel constructor would
        // give each scheme another scheme's addresses.
        parcel.writeStringList(ws);
        parcel.writeStringList(wss);
        parcel.writeStringList(http);
        parcel.writeStringList(https);
    }
}
