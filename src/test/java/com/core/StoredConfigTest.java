/*
 * Round-trip checks for stored configuration. PreferencesManager values are written and read back
 * through the app's preferences. Each config entity is written to a Parcel and rebuilt through its
 * CREATOR, and the test compares the fields that should survive. Robolectric supplies the Android
 * Parcel and preferences.
 */
package com.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.os.Parcel;
import android.os.Parcelable;

import com.calrifen.ZipMD5Entity;
import com.core.entity.AppConfigEntity;
import com.core.entity.BasicUrlsEntity;
import com.core.entity.GingerEndpointsEntity;
import com.core.entity.LoggerEndpointsEntity;
import com.core.entity.ServiceConfigEntity;
import com.core.entity.StaticGingerEndpointsEntity;
import com.core.sp.PreferencesManager;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StoredConfigTest {

    @Test
    public void preferencesRoundTrip() {
        PreferencesManager preferences = PreferencesManager.getInstance(RuntimeEnvironment.getApplication());
        preferences.writeBasicUrlsJson("{\"a\":1}");
        preferences.writeUsableIpJson("host_SSound_127.0.0.1");
        preferences.writeUid("u1");
        assertEquals("{\"a\":1}", preferences.readBasicUrlsJson());
        assertEquals("host_SSound_127.0.0.1", preferences.readUsableIpJson());
        assertEquals("u1", preferences.readUid());
        // Clearing leaves an empty string rather than null, which is what readers of the usable
        // address must expect.
        preferences.clearUsableIpJson();
        assertEquals("", preferences.readUsableIpJson());
    }

    /**
     * Writes the value and rewinds to the start, since reading from the write position would find
     * nothing. It then rebuilds through creator and recycles the parcel before returning the copy.
     */
    private static <T extends Parcelable> T roundTrip(T value, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        value.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        T copy = creator.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }

    /**
     * Fills the four endpoint lists, one with two items and one empty, and returns the same object
     * with the type it was given so both entity classes can use it.
     */
    private static <T extends StaticGingerEndpointsEntity> T endpoints(T entity) {
        entity.setWs(new ArrayList<>(Arrays.asList("ws1")));
        entity.setWss(new ArrayList<>(Arrays.asList("wss1", "wss2")));
        entity.setHttp(new ArrayList<>());
        entity.setHttps(new ArrayList<>(Arrays.asList("https1")));
        return entity;
    }

    private static void assertEndpoints(StaticGingerEndpointsEntity entity) {
        // Comparing the list of lists as text checks the order and that an empty list comes back
        // as [] rather than null.
        assertEquals("[[ws1], [wss1, wss2], [], [https1]]",
                Arrays.asList(entity.getWs(), entity.getWss(), entity.getHttp(), entity.getHttps()).toString());
    }

    @Test
    public void parcelablesRoundTrip() {
        assertEndpoints(roundTrip(endpoints(new StaticGingerEndpointsEntity()), StaticGingerEndpointsEntity.CREATOR));

        BasicUrlsEntity basicUrls = new BasicUrlsEntity();
        // AppConfigEntity and LoggerEndpointsEntity carry no data, so the test checks only that
        // they are present after the nested round trip.
        basicUrls.setAppConfig(new AppConfigEntity());
        basicUrls.setGingerEndpoints(endpoints(new GingerEndpointsEntity()));
        basicUrls.setLoggerEndpoints(new LoggerEndpointsEntity());
        basicUrls.setStaticGingerEndpoints(endpoints(new StaticGingerEndpointsEntity()));
        BasicUrlsEntity basicCopy = roundTrip(basicUrls, BasicUrlsEntity.CREATOR);
        assertNotNull(basicCopy.getAppConfig());
        assertNotNull(basicCopy.getLoggerEndpoints());
        // Both nested endpoint entities must keep all four lists through the outer parcel.
        assertEndpoints(basicCopy.getGingerEndpoints());
        assertEndpoints(basicCopy.getStaticGingerEndpoints());

        ServiceConfigEntity config = new ServiceConfigEntity();
        config.setLoggerUrl("https://logger");
        ServiceConfigEntity configCopy = roundTrip(config, ServiceConfigEntity.CREATOR);
        assertEquals("https://logger", configCopy.getLoggerUrl());
        // A nested bean that was never set stays null after the round trip.
        assertNull(configCopy.getGinger_sdk());

        ServiceConfigEntity.GingerDynamicRouteBean route = new ServiceConfigEntity.GingerDynamicRouteBean();
        route.setLog_level(3);
        route.setForce_renew(1);
        // Each inner bean is also parcelled on its own through its own CREATOR.
        route = roundTrip(route, ServiceConfigEntity.GingerDynamicRouteBean.CREATOR);
        assertEquals(3, route.getLog_level());
        assertEquals(1, route.getForce_renew());
        ServiceConfigEntity.GingerSdkBean sdk = new ServiceConfigEntity.GingerSdkBean();
        sdk.setIs_auto_upload_crash_log(1);
        sdk.setLog_level(4);
        sdk = roundTrip(sdk, ServiceConfigEntity.GingerSdkBean.CREATOR);
        assertEquals(1, sdk.getIs_auto_upload_crash_log());
        assertEquals(4, sdk.getLog_level());
        ServiceConfigEntity.GingerAppSdkBean appSdk = new ServiceConfigEntity.GingerAppSdkBean();
        appSdk.setLog_level(2);
        assertEquals(2, roundTrip(appSdk, ServiceConfigEntity.GingerAppSdkBean.CREATOR).getLog_level());

        // ZipMD5Entity is built from JSON text, and its zipMD5 and isSaveSuccess fields must
        // survive the parcel.
        ZipMD5Entity zip = new ZipMD5Entity("{\"zipMD5\":\"abc\",\"isSaveSuccess\":true}");
        ZipMD5Entity zipCopy = roundTrip(zip, ZipMD5Entity.CREATOR);
        assertEquals("abc", zipCopy.zipMD5);
        assertEquals(true, zipCopy.isSaveSuccess);
    }
}
