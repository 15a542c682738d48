/*
 * Finds a reachable, health-checked server IP for the app and reports it to an HttpDnsListener.
 * getCurrentUsableIp starts a 10 s failure timer. It then either rechecks a domain/IP pair cached
 * in preferences or polls the entry hosts in mDomainNameArr for an entry_param_config JSON. The
 * wss endpoint list from that JSON is walked: literal IPs go straight to a /healthy_check probe,
 * and names are first resolved through the HTTP DNS servers in mServerIps. Each network step runs
 * on a two-thread pool and continues the walk from its callback. So the domain and wss indices,
 * the cached pair and the isReturnIp flag are shared by the caller thread, the pool threads and
 * the timer thread.
 */
package com.xs.dynvisit;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.core.HttpDnsListener;
import com.core.ResponseCallback;
import com.core.entity.BasicUrlsEntity;
import com.core.entity.GingerEndpointsEntity;
import com.core.entity.ServiceConfigEntity;
import com.core.entity.StaticGingerEndpointsEntity;
import com.core.sp.PreferencesManager;
import com.xs.utils.IpUtils;
import com.xs.utils.JsonUtils;
import com.xs.utils.LocalLog;
import com.xs.utils.UploadLoggerLightUtils;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;

import org.json.JSONArray;
import org.json.JSONObject;

public class HttpDNS2 {
    /**
     * Entry hosts for non-control devices, tried in array order by pollingDomainNameUrl unless
     * DOMAINS_PROPERTY replaces the list.
     */
    private final static String[] NATIVE_URLS_RELEASE = new String[]{"api.service.example", "gate-01.api.service.example", "gate-02.api.service.example", "gate-03.api.service.example", "203.0.113.10", "203.0.113.11"};
    /**
     * Entry hosts used when isControlDevice is true; their replies are read for static endpoints,
     * and the request adds init_servers=static.
     */
    public final static String[] CONTROL_NATIVE_URLS_RELEASE = new String[]{"static-gate-01.api.service.example", "static-gate-02.api.service.example", "static-gate-03.api.service.example"};
    public final static String[] NATIVE_URLS_DEBUG = new String[]{"api.service.example", "gate-01.api.service.example", "gate-02.api.service.example", "gate-03.api.service.example", "203.0.113.10", "203.0.113.11", "trial.service.example"};
    public final static String[] CONTROL_NATIVE_URLS_DEBUG = new String[]{"ginger-trial.api.service.example"};

    /**
     * HTTP DNS resolvers tried in order by httpDnsRequest; running past the last one ends the
     * whole lookup with a failure rather than moving to the next wss entry.
     */
    private static final String[] SERVER_IP = new String[]{"203.107.1.1", "203.107.1.33", "203.107.1.34", "203.107.1.35"};
    /**
     * Settings: when set, these JVM system properties (comma-separated host[:port]) replace the
     * built-in domain list and the HTTP DNS server list.
     */
    private static final String DOMAINS_PROPERTY = "com.xs.dynvisit.HttpDNS2.domains";
    private static final String DNS_SERVERS_PROPERTY = "com.xs.dynvisit.HttpDNS2.dnsServers";
    /**
     * Host names refused outright by hostnameVerifierFor before the platform check; with the array
     * empty, this step refuses no name.
     */
    private static final String[] VERIFY_HOST_NAME_ARRAY = new String[]{};
    /**
     * Captured once at class load; each per-request verifier first chooses which name to check,
     * then delegates the certificate match to it.
     */
    private static final HostnameVerifier DEFAULT_HOSTNAME_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();

    private static final String TAG = "HttpDns2";
    private static final boolean IS_DEBUG = false;
    /**
     * Separator in the cached value written by ipHealthyCheck as domain + SPLIT + ip, and split
     * again in getCurrentUsableIp.
     */
    private static final String SPLIT = "_SSound_";
    /**
     * Result gate shared by success and failure reports: startTimer clears it, and each report
     * flips it, as described in httpDNSDataFail.
     */
    private AtomicBoolean isReturnIp = new AtomicBoolean(false);
    /**
     * Delay in milliseconds before the timer thread reports a failure.
     */
    private static final long COUNT_DOWN_TIME = 10 * 1000L;

    private Context mContext;
    private String mAppKey;
    private String mDeviceId;
    private String mWarrantId;
    /**
     * Endpoints from the last entry config reply, walked by updateWssUrl; getNewUrls replaces it
     * only with a non-empty list.
     */
    private ArrayList<String> mWssList = new ArrayList<>();
    /**
     * Next entry host to try; pollingDomainNameUrl advances it and wraps it to 0 once the list is
     * used up.
     */
    private int mCurrentDomainNameIndex;
    /**
     * Next wss entry to try; reset to 0 when a new list arrives or the current one is used up.
     */
    private int mCurrentIpIndex;
    private HttpDnsListener mHttpDnsListener;
    private boolean mIsControlDevice;
    private boolean mIsHttpsDNSRequest;
    private String mAccountId;
    private String userId;
    /**
     * All requests and recursive retries share these two threads.
     */
    private ExecutorService mExecutorService = Executors.newFixedThreadPool(2);
    /**
     * The timeout timer of the current lookup, on a thread of its own.
     */
    private Thread mTimer;
    private String[] mDomainNameArr;
    /**
     * Resolver list fixed at construction: DNS_SERVERS_PROPERTY if set, otherwise SERVER_IP.
     */
    private String[] mServerIps = setting(DNS_SERVERS_PROPERTY, SERVER_IP);

    /**
     * Stores the identity values used in every entry URL and picks the entry host list by device
     * type. Nothing is requested here; getCurrentUsableIp starts the work. Set a listener
     * beforehand to see any result, since reports are skipped while mHttpDnsListener is null.
     */
    public HttpDNS2(Context context, String appKey, String userId, String accountId, String deviceId, String warrantId, boolean isControlDevice, boolean isHttpsDNSRequest) {
        mContext = context;
        mAppKey = appKey;
        this.userId = userId;
        mAccountId = accountId;
        mDeviceId = deviceId;
        mWarrantId = warrantId;
        mIsControlDevice = isControlDevice;
        mIsHttpsDNSRequest = isHttpsDNSRequest;
        mDomainNameArr = setting(DOMAINS_PROPERTY, isControlDevice ? CONTROL_NATIVE_URLS_RELEASE : NATIVE_URLS_RELEASE);
        mCurrentDomainNameIndex = 0;
        mCurrentIpIndex = 0;
        // Sets up the route logger that later receives each HTTPS result, error and service
        // config.
        UploadLoggerLightUtils.newInstance(mAppKey, mDeviceId, mWarrantId);
    }

    /**
     * Reads a comma-separated override from a JVM system property. An unset or empty value keeps
     * builtIn. Otherwise the value is split without trimming, so "hostA:8443,hostB" gives two
     * entries, and a space after a comma stays in the next entry.
     */
    private static String[] setting(String property, String[] builtIn) {
        String value = System.getProperty(property);
        return TextUtils.isEmpty(value) ? builtIn : value.split(",");
    }

    public void setHttpDnsListener(HttpDnsListener listener) {
        mHttpDnsListener = listener;
    }

    /**
     * The timer starts first, so a lookup that stalls at any step still ends in a report after 10
     * s.
     */
    public void getCurrentUsableIp() {
        startTimer();
        if (isHaveUsableIp()) {
            String configIpInfoStr = PreferencesManager.getInstance(mContext).readUsableIpJson();
            // A stored value of the form domain_SSound_ip splits into two parts; a value with
            // fewer parts is treated as unusable.
            String[] configIpInfoArr = configIpInfoStr.split(SPLIT);
            if (configIpInfoArr.length >= 2) {
                String domainName = configIpInfoArr[0];
                String ip = configIpInfoArr[1];
                LocalLog.w(TAG, "domainName: " + domainName + "   ip: " + ip);
                // Cached path: ask for the entry config directly at the cached IP, sending the
                // cached domain as Host.
                recursionGetEvaluatingUrlsByIp(ip, domainName);
            } else {
                pollingDomainNameUrl();
                // Drops the malformed cached value; the domain poll already submitted keeps
                // running on the pool meanwhile.
                PreferencesManager.getInstance(mContext).clearUsableIpJson();
            }
        } else {
            pollingDomainNameUrl();
        }
    }

    /**
     * 轮询内置域名
     */
    private void pollingDomainNameUrl() {
        // Each call uses up one entry host. With three hosts the calls use indices 0, 1 and 2. A
        // fourth call sees 3, resets the index to 0 and reports failure, so the next round starts
        // again from the first host.
        LocalLog.w(TAG, "mCurrentDomainNameIndex: " + mCurrentDomainNameIndex + "  mDomainNameArr size: " + mDomainNameArr.length);
        if (mCurrentDomainNameIndex >= mDomainNameArr.length) {
            mCurrentDomainNameIndex = 0;
            httpDNSDataFail();
        } else {
            getNewEvaluatingUrls();
            // The increment can follow the call because recursionGetEvaluatingUrls builds its URL
            // from the index before handing the request to the pool.
            mCurrentDomainNameIndex += 1;
        }
    }

    private void getNewEvaluatingUrls() {
        recursionGetEvaluatingUrls(new ResponseCallback() {
            @Override
            public void responseSuccess(String json) {
                // A reply goes to getNewUrls, which either starts the wss walk or moves on to the
                // next entry host.
                getNewUrls(json);
            }

            @Override
            public void responseFail() {
                getNewUrls("");
            }
        });
    }

    private void recursionGetEvaluatingUrls(final ResponseCallback responseCallback) {
        Log.w(TAG, "mCurrentDomainNameIndex: " + mCurrentDomainNameIndex + " urls: " + Arrays.toString(mDomainNameArr));
        try {
            // Query values are appended as they are; control devices also ask for the static
            // endpoints with init_servers=static.
            String currentNativeUrl = "https://" + mDomainNameArr[mCurrentDomainNameIndex] + "/entry_param_config?application_id=" +
                    mAppKey + "&client_type=app" + (mIsControlDevice ? "&init_servers=static" : "") + "&device_id=" +
                    mDeviceId + "&warrant_id=" + mWarrantId + "&userid=" + userId;
            basicRequest(null, currentNativeUrl, new ResponseCallback() {
                @Override
                public void responseSuccess(String json) {
                    if (responseCallback != null) {
                        responseCallback.responseSuccess(json);
                    }
                }

                @Override
                public void responseFail() {
                    // A failed request, including one that times out after 1 s, moves on to the
                    // next entry host.
                    pollingDomainNameUrl();
                }
            });
        } catch (Exception e) {
            // An exception while building or submitting the request also moves on to the next
            // host.
            pollingDomainNameUrl();
        }
    }

    private void basicRequest(String host, String originalUrl, ResponseCallback responseCallback) {
        if (TextUtils.isEmpty(originalUrl)) {
            httpDNSDataFail();
        }
        // The scheme is chosen by substring, and https is checked before http because every https
        // URL also contains http.
        if (originalUrl.contains("https")) {
            httpsRequest(host, originalUrl, responseCallback);
        } else if (originalUrl.contains("http")) {
            httpRequest(originalUrl, responseCallback);
        } else {
            httpDNSDataFail();
        }
    }

    private void httpsRequest(final String host, final String originalUrl, final ResponseCallback responseCallback) {
        mExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    //2. 使用系统默认信任管理器创建 SSLSocketFactory
                    SSLContext sc = SSLContext.getInstance("TLS");
                    sc.init(null, null, new SecureRandom());
                    // This replaces the process-wide default socket factory, so later HTTPS
                    // connections, including HTTPS DNS queries, use it too.
                    HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());

                    //http response
                    URL url = new URL(originalUrl);
                    HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
                    //1. 验证主机HostnameVerifier
                    conn.setHostnameVerifier(hostnameVerifierFor(host));
                    // Both the connect and the read timeout are 1 s, so a slow endpoint counts as
                    // a failure.
                    conn.setConnectTimeout(1000);
                    conn.setReadTimeout(1000);
                    if (!TextUtils.isEmpty(host)) {
                        // Lets the server pick the virtual host when the URL's address is an IP.
                        conn.setRequestProperty("Host", host);
                    }

                    LocalLog.w(TAG, "originalUrl: " + originalUrl);
                    DataInputStream dis = new DataInputStream(conn.getInputStream());
                    int len;
                    byte[] buff = new byte[4096];
                    StringBuilder response = new StringBuilder();
                    // Collects the whole body as raw text with no trimming, so callers compare
                    // exactly what the server sent.
                    while ((len = dis.read(buff)) != -1) {
                        response.append(new String(buff, 0, len));
                    }
                    dis.close();
                    conn.disconnect();
                    LocalLog.w(TAG, "Response: " + response.toString());
                    // Success is reported before the route result is logged.
                    if (responseCallback != null) {
                        responseCallback.responseSuccess(response.toString());
                    }

                    UploadLoggerLightUtils instance = UploadLoggerLightUtils.getInstance();
                    if (instance != null) {
                        instance.sendRoutResultMsg(originalUrl, response.toString());
                    }
                } catch (Throwable throwable) {
                    Log.w(TAG, "normal request failed.", throwable);
                    if (responseCallback != null) {
                        responseCallback.responseFail();
                    }

                    UploadLoggerLightUtils instance = UploadLoggerLightUtils.getInstance();
                    if (instance != null) {
                        instance.sendRouteErrMsg(originalUrl, throwable.getLocalizedMessage());
                    }
                }
            }
        });
    }

    /**
     * Builds the verifier for one request. It checks the certificate against host when one is
     * given, otherwise against the name the connection asks about. An empty name, or one listed in
     * VERIFY_HOST_NAME_ARRAY, is refused, and any other name goes to the platform default. For
     * example, a probe of an IP with host set to a domain passes only if the certificate covers
     * that domain.
     */
    private HostnameVerifier hostnameVerifierFor(final String host) {
        return new HostnameVerifier() {
            public boolean verify(String hostName, SSLSession session) {
                String expected = TextUtils.isEmpty(host) ? hostName : host;
                if (TextUtils.isEmpty(expected)) {
                    return false;
                }
                if (Arrays.asList(VERIFY_HOST_NAME_ARRAY).contains(expected)) {
                    return false;
                }
                return DEFAULT_HOSTNAME_VERIFIER.verify(expected, session);
            }
        };
    }

    /**
     * Plain HTTP counterpart of httpsRequest, with the same 1 s timeouts and callback handling; it
     * sets no Host header and logs no route result.
     */
    private void httpRequest(final String originalUrl, final ResponseCallback responseCallback) {
        mExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    URL url = new URL(originalUrl);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setConnectTimeout(1000);
                    conn.setReadTimeout(1000);

                    DataInputStream dis = new DataInputStream(conn.getInputStream());
                    int len;
                    byte[] buff = new byte[4096];
                    StringBuilder response = new StringBuilder();
                    while ((len = dis.read(buff)) != -1) {
                        response.append(new String(buff, 0, len));
                    }
                    dis.close();
                    conn.disconnect();
                    LocalLog.w(TAG, "Response: " + response.toString());
                    if (responseCallback != null) {
                        responseCallback.responseSuccess(response.toString());
                    }
                } catch (Throwable throwable) {
                    Log.w(TAG, "normal request failed.", throwable);
                    if (responseCallback != null) {
                        responseCallback.responseFail();
                    }
                }
            }
        });
    }

    /**
     * Turns an entry config reply into a wss list. The service config goes to the logger even when
     * parsing yields null.
     */
    private void getNewUrls(String currentUrls) {
        LocalLog.w(TAG, "getNewUrls: " + currentUrls);
        if (TextUtils.isEmpty(currentUrls)) {
            // An empty reply means this host gave nothing usable, so the next entry host is tried.
            pollingDomainNameUrl();
            return;
        }

        BasicUrlsEntity basicUrls = JsonUtils.parseBasicJson(currentUrls, mIsControlDevice);
        ServiceConfigEntity serviceConfig = JsonUtils.parseServiceConfigJson(currentUrls);
        UploadLoggerLightUtils instance = UploadLoggerLightUtils.getInstance();
        if (instance != null) {
            instance.setServiceConfigEntity(serviceConfig);
        }
        if (basicUrls == null) {
            pollingDomainNameUrl();
            return;
        }

        ArrayList<String> wssList = null;
        if (mIsControlDevice) {
            StaticGingerEndpointsEntity staticGingerEndpoints = basicUrls.getStaticGingerEndpoints();
            if (staticGingerEndpoints == null) {
                // For control devices, a reply without static endpoints ends the whole lookup with
                // a failure instead of trying another host.
                httpDNSDataFail();
                return;
            }
            wssList = staticGingerEndpoints.getWss();
        } else {
            GingerEndpointsEntity gingerEndpoints = basicUrls.getGingerEndpoints();
            if (gingerEndpoints == null) {
                // For other devices, a reply without endpoints simply moves on to the next entry
                // host.
                pollingDomainNameUrl();
                return;
            }
            wssList = gingerEndpoints.getWss();
        }

        if (wssList == null || wssList.isEmpty()) {
            pollingDomainNameUrl();
        } else {
            // The walk restarts at the first endpoint of the new list.
            mCurrentIpIndex = 0;
            mWssList = wssList;
            updateWssUrl();
        }
    }

    /************************************************** updateWssUrl区域开始 ****************************************************/

    /**
     * 轮询wss 数组
     */
    private void updateWssUrl() {
        // Each call uses up one endpoint, reading it before the index is increased. Probe and
        // resolution callbacks call back in here to take the next one. Past the last endpoint the
        // index is reset and the next entry host is polled.
        LocalLog.w(TAG, "mCurrentIpIndex: " + mCurrentIpIndex + "  mWssList size: " + mWssList.size());
        if (mWssList == null || (mWssList != null && mWssList.isEmpty())) {
            // With no endpoints at all, the cached pair is dropped too before hosts are polled. A
            // failed recheck of a cached IP ends here when no list has been loaded yet.
            PreferencesManager.getInstance(mContext).clearUsableIpJson();
            pollingDomainNameUrl();
            return;
        }
        if (mCurrentIpIndex >= mWssList.size()) {
            mCurrentIpIndex = 0;
            pollingDomainNameUrl();
        } else {
            String currentUrl = mWssList.get(mCurrentIpIndex);
            if (IpUtils.isIp(currentUrl)) {
                LocalLog.d(TAG, "is ip yes");
                JSONArray ips = new JSONArray();
                ips.put(currentUrl);
                // A literal IP needs no resolution and is probed under a fixed host name.
                ipHealthyCheck(0, ips, "api.service.example");
            } else {
                LocalLog.d(TAG, "is ip no");
                // A name is first resolved through the HTTP DNS servers, starting with the first
                // one.
                httpDnsRequest(0, currentUrl);
            }
            mCurrentIpIndex = mCurrentIpIndex + 1;
        }
    }

    private void httpDnsRequest(int i, final String originalUrl) {
        LocalLog.d(TAG, "httpDnsRequest originalUrl: " + originalUrl);
        // The index sits in a one-element array so the anonymous task can change it before the
        // retry.
        final int[] index = {i};
        if (index[0] >= mServerIps.length) {
            // Every resolver failed for this name, so the whole lookup reports failure.
            httpDNSDataFail();
            return;
        }

        mExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String ip = mServerIps[index[0]];
                    LocalLog.w(TAG, "ali server ip: " + ip);
                    String resolveUrl = "";
                    if (mIsHttpsDNSRequest) {
                        // The query is /accountId/d?host=name on the resolver address, over HTTPS
                        // or HTTP as mIsHttpsDNSRequest selects.
                        resolveUrl = "https://" + ip + "/" + mAccountId + "/d?host=" + originalUrl;
                    } else {
                        resolveUrl = "http://" + ip + "/" + mAccountId + "/d?host=" + originalUrl;
                    }
                    LocalLog.d(TAG, "resolveUrl: " + resolveUrl);

                    HttpURLConnection conn = (HttpURLConnection) new URL(resolveUrl).openConnection();
                    conn.setConnectTimeout(1000);
                    conn.setReadTimeout(1000);
                    int responseCode = conn.getResponseCode();
                    // A non-200 reply or any exception moves on to the next resolver IP in
                    // mServerIps order (SERVER_IP unless the setting replaces it). The retry is queued
                    // as a new task on the executor.
                    if (responseCode != 200) {
                        conn.disconnect();
                        index[0] += 1;
                        httpDnsRequest(index[0], originalUrl);
                        LocalLog.w(TAG, "parse ip failed");
                    } else {
                        InputStream in = conn.getInputStream();// 通过输入流获取htpp返回的数据
                        BufferedReader streamReader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
                        StringBuilder sb = new StringBuilder();
                        String line;
                        while ((line = streamReader.readLine()) != null) {
                            sb.append(line);
                        }
                        streamReader.close();
                        conn.disconnect();
                        // A reply without an ips array throws here and is handled like a failed
                        // resolver.
                        JSONObject json = new JSONObject(sb.toString());
                        JSONArray ips = json.getJSONArray("ips");
                        if (ips != null && ips.length() != 0) {
                            LocalLog.d(TAG, "httpDns ip: " + ips.toString());
                            // Addresses are probed in the order the resolver lists them.
                            ipHealthyCheck(0, ips, originalUrl);
                        } else {
                            LocalLog.e(TAG, "ips.length() is 0...");
                            // No addresses for this name, so the walk moves on to the next wss
                            // entry rather than to another resolver.
                            updateWssUrl();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    index[0] += 1;
                    httpDnsRequest(index[0], originalUrl);
                    LocalLog.e(TAG, "parse ip failed");
                }
            }
        });
    }

    /**
     * Probes ips[i] with GET /healthy_check over HTTPS, sending domainName as Host so the
     * certificate is checked against it. A body of exactly OK counts as healthy; any other body or
     * an error moves on to the next address. Running past the last address hands control back to
     * updateWssUrl. Example with two addresses: the first answers 503, so index 1 is probed; if
     * that also fails, the next wss entry is taken.
     */
    private void ipHealthyCheck(int i, final JSONArray ips, final String domainName) {
        final int[] index = {i};
        if (index[0] >= ips.length()) {
            updateWssUrl();
            return;
        }
        // optString gives an empty string for a missing slot, and the success branch below
        // requires a non-empty ip.
        final String ip = ips.optString(index[0]);
        String url = "https://" + ip + "/healthy_check";
        basicRequest(domainName, url, new ResponseCallback() {
            @Override
            public void responseSuccess(String response) {
                LocalLog.w(TAG, "OkReqeust responseSuccess");
                if ("OK".equals(response) && !TextUtils.isEmpty(ip)) {
                    // An existing cached pair is kept, so only a healthy pair found while the
                    // cache is empty gets stored.
                    if (!isHaveUsableIp()) {
                        String info = domainName + SPLIT + ip;
                        PreferencesManager.getInstance(mContext).writeUsableIpJson(info);
                    }

                    LocalLog.w(TAG, "ipHealthyCheck  isReturnIp: " + isReturnIp.get());
                    // Reports success only if no result was reported since the flag was last
                    // cleared; the walk ends here because nothing further is called.
                    if (!isReturnIp.compareAndSet(true, false)) {
                        isReturnIp.set(true);
                        if (mHttpDnsListener != null) {
                            mHttpDnsListener.httpDNSDataSuccess(ip);
                        }
                    }
                } else {
                    responseFail();
                }
            }

            @Override
            public void responseFail() {
                LocalLog.w(TAG, "OkReqeust responseFail");
                index[0] += 1;
                ipHealthyCheck(index[0], ips, domainName);
            }
        });
    }

    /**
     * Reports failure through the same gate as success. If the flag is false, it is set and the
     * listener is told; if it is true, it is cleared and nothing is reported. So when a probe
     * succeeds at 3 s, the timer's call at 10 s finds the flag set, clears it and stays silent.
     */
    private void httpDNSDataFail() {
        LocalLog.w(TAG, "httpDNSDataFail,  isReturnIp: " + isReturnIp.get());
        if (!isReturnIp.compareAndSet(true, false)) {
            isReturnIp.set(true);

            if (mHttpDnsListener != null) {
                mHttpDnsListener.httpDNSDataFail();
            }
        }
    }

    /************************************************** updateWssUrl区域结束 ****************************************************/

    private boolean isHaveUsableIp() {
        // Any non-empty stored string counts; its format is checked only by getCurrentUsableIp.
        boolean isHaveUsableIp = true;
        String usefulIpInfoStr = PreferencesManager.getInstance(mContext).readUsableIpJson();
        if (TextUtils.isEmpty(usefulIpInfoStr)) {
            isHaveUsableIp = false;
        }
        LocalLog.w(TAG, "isHaveUsefulIp: " + isHaveUsableIp);
        return isHaveUsableIp;
    }

    /**
     * 有缓存IP，获取最新的控制服务串
     */
    private void recursionGetEvaluatingUrlsByIp(final String ip, final String domainName) {
        // Same entry request as in recursionGetEvaluatingUrls, but sent to the cached IP with the
        // cached domain as Host.
        String currentNativeUrl = "https://" + ip + "/entry_param_config?application_id=" +
                mAppKey + "&client_type=app" + (mIsControlDevice ? "&init_servers=static" : "") + "&device_id=" +
                mDeviceId + "&warrant_id=" + mWarrantId + "&userid=" + userId;
        LocalLog.d(TAG, "recursionGetEvaluatingUrlsByIp，currentNativeUrl：" + currentNativeUrl);
        basicRequest(domainName, currentNativeUrl, new ResponseCallback() {
            @Override
            public void responseSuccess(String json) {
                if (!TextUtils.isEmpty(json)) {
                    // A missing config or route section still keeps the cached IP, subject to a
                    // fresh health check.
                    ServiceConfigEntity serviceConfig = JsonUtils.parseServiceConfigJson(json);
                    UploadLoggerLightUtils instance = UploadLoggerLightUtils.getInstance();
                    if (instance != null) {
                        instance.setServiceConfigEntity(serviceConfig);
                    }
                    if (serviceConfig == null) {
                        checkIpByLocalInfo(ip, domainName);
                    } else {
                        ServiceConfigEntity.GingerDynamicRouteBean gingerDynamicRoute = serviceConfig.getGinger_dynamic_route();
                        if (gingerDynamicRoute == null) {
                            checkIpByLocalInfo(ip, domainName);
                        } else {
                            int forceRenew = gingerDynamicRoute.getForce_renew();
                            // A force_renew of 1 discards the cached pair and falls back to
                            // polling entry hosts from the current index.
                            if (forceRenew == 1) {
                                pollingDomainNameUrl();
                                PreferencesManager.getInstance(mContext).clearUsableIpJson();
                            } else {
                                checkIpByLocalInfo(ip, domainName);
                            }
                        }
                    }
                } else {
                    // An empty reply or a failed request drops the cache and falls back to the
                    // domain poll.
                    pollingDomainNameUrl();
                    PreferencesManager.getInstance(mContext).clearUsableIpJson();
                }
            }

            @Override
            public void responseFail() {
                pollingDomainNameUrl();
                PreferencesManager.getInstance(mContext).clearUsableIpJson();
            }
        });
    }

    /**
     * Re-probes the cached IP as a one-element list; if that probe fails, ipHealthyCheck continues
     * in updateWssUrl.
     */
    private void checkIpByLocalInfo(String ip, String domainName) {
        JSONArray ips = new JSONArray();
        ips.put(ip);
        ipHealthyCheck(0, ips, domainName);
    }

    /**
     * Reports failure after 10 s unless a result was already reported, following the alternating
     * rule in httpDNSDataFail. A new lookup stops the timer before it and starts with the flag
     * cleared.
     */
    private void startTimer() {
        // Interrupting the previous timer makes its sleep throw, so it never reports; the flag is
        // then cleared for the new lookup.
        if (mTimer != null) {
            mTimer.interrupt();
        }
        isReturnIp.set(false);
        mTimer = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(COUNT_DOWN_TIME);
                    // Runs on the timer thread; if a report was already made, the gate swallows
                    // this call.
                    httpDNSDataFail();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
        mTimer.start();
    }

    /**
     * 启动超时计时并继续轮询 wss 地址
     */
    public void updateWssUrlWithTimer() {
        // Resumes the wss walk at mCurrentIpIndex under a fresh 10 s timer, so entries already
        // tried are skipped. If the list is used up, it moves on to the next entry host.
        LocalLog.w(TAG, "updateWssUrlWithTimer");
        startTimer();
        updateWssUrl();
    }
}
