/*
 * Sends diagnostic JSON reports by HTTP POST to a logger endpoint, gated by log levels read from a
 * ServiceConfigEntity. A process-wide instance is created by newInstance and read by getInstance.
 * Each send method builds a small JSON body, checks the relevant config section and hands the body
 * to sendMsg, which posts it on a cached thread pool. getLoggerUrl picks the config's logger URL
 * or the built-in default and appends identity fields and a timestamp as query parameters. Until
 * setServiceConfigEntity is first called, route errors are sent without any level check and the
 * other gated reports are dropped.
 */
package com.xs.utils;

import android.os.StrictMode;
import android.text.TextUtils;

import com.core.entity.ServiceConfigEntity;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadLoggerLightUtils {
    private static final String DEFAULT_LOGGER_URL = "https://logger.example/bus";

    private ExecutorService mExecutorService;

    private String mAppKey;
    private String mDeviceId;
    private String mWarrantId;
    private String mUserId;
    private static UploadLoggerLightUtils instance;

    private static final String TAG = "UploadLoggerLightUtils";

    /**
     * Each call replaces the shared instance with a new one that has its own thread pool;
     * getInstance returns null until the first call.
     */
    public static synchronized void newInstance(String appkey, String deviceId, String warrantId) {
        instance = new UploadLoggerLightUtils(appkey, deviceId, warrantId);
    }

    public static synchronized UploadLoggerLightUtils getInstance() {
        return instance;
    }

    private UploadLoggerLightUtils(String appkey, String deviceId, String warrantId) {
        mExecutorService = Executors.newCachedThreadPool();
        // Starts in default mode, so route errors are reported even before any config has been
        // set.
        isDefaultBySendErrMsg = true;
        mAppKey = appkey;
        mDeviceId = deviceId;
        setWarrantId(warrantId);
    }

    public void setWarrantId(String warrantId) {
        // Null or empty ids are stored as an empty string, so the warrant_id query value is blank
        // rather than the text null.
        if (TextUtils.isEmpty(warrantId)) {
            warrantId = "";
        }
        mWarrantId = warrantId;
    }

    public void setUsertId(String userId) {
        if (TextUtils.isEmpty(userId)) {
            userId = "";
        }
        mUserId = userId;
    }

    private ServiceConfigEntity mServiceConfig;
    private boolean isDefaultBySendErrMsg;

    public void setServiceConfigEntity(ServiceConfigEntity serviceConfig) {
        // Leaves default mode even when serviceConfig is null, after which route errors, route
        // results and SDK reports are all dropped.
        mServiceConfig = serviceConfig;
        isDefaultBySendErrMsg = false;
    }

    public ServiceConfigEntity getServiceConfigEntity() {
        return mServiceConfig;
    }


    //控制上传crash信息
    public boolean isAutoUploadCrash() {
        // True only when the ginger_sdk section exists and is_auto_upload_crash_log equals 1; any
        // other value, a missing section or a missing config gives false.
        if (mServiceConfig != null) {
            ServiceConfigEntity.GingerSdkBean gingerSdk = mServiceConfig.getGinger_sdk();
            if (gingerSdk != null) {
                int isAutoUploadCrashLog = gingerSdk.getIs_auto_upload_crash_log();
                if (isAutoUploadCrashLog == 1) {
                    return true;
                }
            }
        }
        return false;
    }


    //动态路由相关上报
    public void sendRouteErrMsg(String url, String err) {
        //3或4时最上报   默认先走这里上报

        JSONObject errJson = getRouteErrMsg(url, err);
        if (errJson == null) {
            return;
        }
        // In default mode every route error is sent. Once a config is set, only log_level 3 or 4
        // in ginger_dynamic_route sends it, and a missing section or null config drops it.
        if (isDefaultBySendErrMsg) {
            sendMsg(errJson);
        } else {
            if (mServiceConfig != null) {
                ServiceConfigEntity.GingerDynamicRouteBean gingerDynamicRoute = mServiceConfig.getGinger_dynamic_route();
                if (gingerDynamicRoute == null) {
                    return;
                }
                int logLevel = gingerDynamicRoute.getLog_level();
                if (logLevel == 3 || logLevel == 4) {
                    sendMsg(errJson);
                }
            }
        }
    }

    private JSONObject getRouteErrMsg(String url, String err) {
        // Builds {url, platform:android, err}; a null return means put failed, and the caller then
        // sends nothing.
        JSONObject errJson = new JSONObject();
        try {
            errJson.put("url", url);
            errJson.put("platform", "android");
            errJson.put("err", err);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return errJson;
    }

    public void sendRoutResultMsg(String url, String result) {
        if (mServiceConfig == null) {
            return;
        }
        ServiceConfigEntity.GingerDynamicRouteBean gingerDynamicRoute = mServiceConfig.getGinger_dynamic_route();
        if (gingerDynamicRoute == null) {
            return;
        }
        JSONObject resultJson = getRouteResultMsg(url, result);
        if (resultJson == null) {
            return;
        }

        // Route results need a config with a ginger_dynamic_route section whose log_level is
        // exactly 4. Unlike errors there is no default path, so nothing is sent before
        // setServiceConfigEntity.
        int logLevel = gingerDynamicRoute.getLog_level();
        if (logLevel == 4) { //只有4   且不为0
            sendMsg(resultJson);
        }
    }

    private JSONObject getRouteResultMsg(String url, String result) {
        JSONObject resultJson = new JSONObject();
        try {
            resultJson.put("url", url);
            resultJson.put("platform", "android");
            resultJson.put("result", result);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return resultJson;
    }

    //sdk运行过程中相关上报
    public void sendSDKProcessMsg(String msg) {
        if (mServiceConfig == null) {
            return;
        }
        ServiceConfigEntity.GingerAppSdkBean gingerAppSdk = mServiceConfig.getGinger_app_sdk();
        if (gingerAppSdk == null) {
            return;
        }
        JSONObject sdkProcessMsg = getSDKProcessMsg(msg);
        if (sdkProcessMsg == null) {
            return;
        }
        // SDK process reports are gated by ginger_app_sdk rather than ginger_dynamic_route, and
        // they also need level 4.
        int logLevel = gingerAppSdk.getLog_level();
        if (logLevel == 4)  //只有4
        {
            sendMsg(sdkProcessMsg);
        }
    }


    /**
     * Task ids skip every config and level check and are always posted, using the same msg and
     * platform body as SDK process reports.
     */
    public void sendTaskIdMsg(String taskId) {
        JSONObject taskIdMsg = getSDKProcessMsg(taskId);
        if (taskIdMsg == null) {
            return;
        }
        sendMsg(taskIdMsg);

    }

    private JSONObject getSDKProcessMsg(String msg) {
        JSONObject msgJson = new JSONObject();
        try {
            msgJson.put("msg", msg);
            msgJson.put("platform", "android");
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return msgJson;
    }

    /**
     * Returns at once while the POST runs on a pool thread. Any failure, such as a bad URL, a
     * timeout or an IO error, is only printed, so callers get neither a result nor an error.
     */
    public void sendMsg(final JSONObject body) {
        mExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String urlPath = getLoggerUrl();
                    URL url = new URL(urlPath);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setConnectTimeout(5000);
                    conn.setDoOutput(true);
                    conn.setDoInput(true);
                    conn.setRequestMethod("POST");
                    conn.setRequestProperty("Accept-Charset", "utf-8");
                    conn.setRequestProperty("ContentType", "utf-8");
                    conn.setRequestProperty("Content-Type", "application/json");
                    // Applies a permit-all StrictMode policy to the current pool thread; cached
                    // threads are reused, so later tasks on that thread keep it.
                    StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                    StrictMode.setThreadPolicy(policy);
                    DataOutputStream os = new DataOutputStream(conn.getOutputStream());
                    // The body is sent as its JSON text in the platform default charset, which is
                    // UTF-8 on Android.
                    String content = String.valueOf(body);
                    os.write(content.getBytes());
                    os.flush();
                    os.close();
                    int responseCode = conn.getResponseCode();
                    // Only a 200 response has its body read to the end; other codes go straight to
                    // disconnect.
                    if (responseCode == 200) {
                        InputStreamReader in = new InputStreamReader(conn.getInputStream());
                        BufferedReader bf = new BufferedReader(in);
                        String line = null;
                        String result = "";
                        while ((line = bf.readLine()) != null) {
                            result += line + "\n";
                        }
                        in.close();

                    }
                    conn.disconnect();
                } catch (Exception io) {
                    io.printStackTrace();
                }
            }
        });
    }

    private String getLoggerUrl() {
        // Produces, for example,
        // ?eid=59&est=59&applicationId=K&client_type=app&user_id=U&device_id=D&warrant_id=W&t=1700000000000,
        // where t is the current time in milliseconds and changes on every call.
        String param = String.format("?eid=59&est=59&applicationId=%s&client_type=app&user_id=%s" +
                        "&device_id=%s&warrant_id=%s&t=%s",
                mAppKey, mUserId, mDeviceId, mWarrantId, String.valueOf(System.currentTimeMillis()));

        // The config URL is used only when it is non-empty; otherwise DEFAULT_LOGGER_URL is used,
        // and both get the same query appended.
        if (mServiceConfig != null) {
            String loggerUrl = mServiceConfig.getLoggerUrl();
            if (!TextUtils.isEmpty(loggerUrl)) {
                return loggerUrl + param;
            }
        }

        return DEFAULT_LOGGER_URL + param;
    }

}
