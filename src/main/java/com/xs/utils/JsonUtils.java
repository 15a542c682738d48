/*
 * Turns server JSON into configuration entities and builds a request signature.
 * parseServiceConfigJson and parseBasicJson each read optional nested objects and fill an entity.
 * Both rely on getBasicJson, which turns a named array into a list of strings that is empty when
 * the parent object, the key or the array is missing. Both parsers return null only when the text
 * cannot be parsed as a JSON object; absent sections just leave the matching entity fields unset.
 * getSignature stands apart: it merges three objects, sorts their keys and hashes the joined
 * key=value string.
 */
package com.xs.utils;

import android.text.TextUtils;

import com.core.entity.BasicUrlsEntity;
import com.core.entity.GingerEndpointsEntity;
import com.core.entity.ServiceConfigEntity;
import com.core.entity.StaticGingerEndpointsEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

    /**
     * Reads only the app_config object and fills just the sections that are present, so missing
     * sections leave their getters returning whatever the entity defaults to. Missing numeric
     * fields read as 0 through optInt. Malformed text raises JSONException, and the method then
     * returns null instead of a partly filled entity.
     */
    public static ServiceConfigEntity parseServiceConfigJson(String json) {
        ServiceConfigEntity serviceConfig = new ServiceConfigEntity();
        try {
            JSONObject basicJson = new JSONObject(json);
            JSONObject appConfig = basicJson.optJSONObject("app_config");
            if (appConfig != null) {
                JSONObject gingerDynamicRoute = appConfig.optJSONObject("ginger_dynamic_route");
                if (gingerDynamicRoute != null) {
                    ServiceConfigEntity.GingerDynamicRouteBean gingerDynamicRouteBean = new ServiceConfigEntity.GingerDynamicRouteBean();
                    gingerDynamicRouteBean.setLog_level(gingerDynamicRoute.optInt("log_level"));
                    gingerDynamicRouteBean.setForce_renew(gingerDynamicRoute.optInt("force_renew"));
                    serviceConfig.setGinger_dynamic_route(gingerDynamicRouteBean);
                }

                JSONObject gingerSdk = appConfig.optJSONObject("ginger_sdk");
                if (gingerSdk != null) {
                    ServiceConfigEntity.GingerSdkBean gingerSdkBean = new ServiceConfigEntity.GingerSdkBean();
                    gingerSdkBean.setIs_auto_upload_crash_log(gingerSdk.optInt("is_auto_upload_crash_log"));
                    gingerSdkBean.setLog_level(gingerSdk.optInt("log_level"));
                    serviceConfig.setGinger_sdk(gingerSdkBean);
                }

                JSONObject gingerAppSdk = appConfig.optJSONObject("ginger_app_sdk");
                if (gingerAppSdk != null) {
                    ServiceConfigEntity.GingerAppSdkBean gingerAppSdkBean = new ServiceConfigEntity.GingerAppSdkBean();
                    gingerAppSdkBean.setLog_level(gingerAppSdk.optInt("log_level"));
                    serviceConfig.setGinger_app_sdk(gingerAppSdkBean);
                }

                JSONObject loggerEndpoints = appConfig.optJSONObject("logger_endpoints");
                ArrayList<String> https = getBasicJson(loggerEndpoints, "https");
                if (https != null && !https.isEmpty()) {
                    serviceConfig.setLoggerUrl("https://" + https.get(0));
                }


            }

        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return serviceConfig;
    }

    /**
     * ginger_endpoints is always parsed, but static_ginger_endpoints only when isControlDevice is
     * true; for other devices the static entity is never set on the result. Each of the four
     * protocol lists is empty when its array is missing.
     */
    public static BasicUrlsEntity parseBasicJson(String json, boolean isControlDevice) {
        BasicUrlsEntity basicUrls = new BasicUrlsEntity();
        try {
            JSONObject basicJson = new JSONObject(json);
            JSONObject gingerJson = basicJson.optJSONObject("ginger_endpoints");
            GingerEndpointsEntity gingerEndpoints = new GingerEndpointsEntity();
            gingerEndpoints.setWs(getBasicJson(gingerJson, "ws"));
            gingerEndpoints.setWss(getBasicJson(gingerJson, "wss"));
            gingerEndpoints.setHttp(getBasicJson(gingerJson, "http"));
            gingerEndpoints.setHttps(getBasicJson(gingerJson, "https"));
            basicUrls.setGingerEndpoints(gingerEndpoints);
            if (isControlDevice) {
                JSONObject staticJson = basicJson.optJSONObject("static_ginger_endpoints");
                StaticGingerEndpointsEntity staticGingerEndpoints = new StaticGingerEndpointsEntity();
                staticGingerEndpoints.setWs(getBasicJson(staticJson, "ws"));
                staticGingerEndpoints.setWss(getBasicJson(staticJson, "wss"));
                staticGingerEndpoints.setHttp(getBasicJson(staticJson, "http"));
                staticGingerEndpoints.setHttps(getBasicJson(staticJson, "https"));
                basicUrls.setStaticGingerEndpoints(staticGingerEndpoints);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return basicUrls;
    }

    /**
     * Returns a fresh list in every case, never null. A null json, as passed when the parent
     * object was absent, throws inside optJSONArray and is caught, giving an empty list; a missing
     * key or a non-array value also gives an empty list.
     */
    private static ArrayList<String> getBasicJson(JSONObject json, String key) {
        if (TextUtils.isEmpty(key)) {
            return new ArrayList<>();
        }
        JSONArray jsonArray = null;
        try {
            jsonArray = json.optJSONArray(key);
        } catch (Exception e) {
            return new ArrayList<>();
        }
        if (jsonArray == null) {
            return new ArrayList<>();
        }
        ArrayList<String> values = new ArrayList<>();
        for (int index = 0; index < jsonArray.length(); index++) {
            try {
                // getString turns numbers and booleans into text; an entry that fails is skipped
                // with its stack trace printed, so the list can be shorter than the array.
                values.add(jsonArray.getString(index));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return values;
    }

    /**
     * Every value is converted with optString, so nested objects become their JSON text. A key
     * present in more than one object ends up with the value from the last object merged, request
     * over audio over app.
     */
    public static String getSignature(JSONObject app, JSONObject audio, JSONObject request) {
        String signature = "";
        try {
            JSONObject total = new JSONObject();
            List<String> list = new ArrayList<>();
            Iterator<String> appKeys = app.keys();
            while (appKeys.hasNext()) {
                String key = appKeys.next();
                total.put(key, app.optString(key));
                list.add(key);
            }
            Iterator<String> audioKeys = audio.keys();
            while (audioKeys.hasNext()) {
                String key = audioKeys.next();
                total.put(key, audio.optString(key));
                list.add(key);
            }
            Iterator<String> requestKeys = request.keys();
            while (requestKeys.hasNext()) {
                String key = requestKeys.next();
                total.put(key, request.optString(key));
                list.add(key);
            }

            StringBuilder sb = new StringBuilder();
            // Natural String order is case-sensitive, so uppercase keys sort before lowercase
            // ones.
            Collections.sort(list);
            for (int i = 0; i < list.size(); i++) {
                String str = list.get(i);
                sb.append(str + "=" + total.get(str).toString() + "&");

            }
            // Cuts the trailing & left after the last pair: app {b:1} and request {a:x} give
            // a=x&b=1&, which becomes a=x&b=1.
            signature = sb.toString().substring(0, sb.toString().length() - 1);
            LocalLog.w("param_ordered_string: " + signature);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return AiUtil.getMd5ByString(signature);
    }
}
