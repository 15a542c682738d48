/*
 * Keeps a few SDK strings (base URL JSON, usable IP JSON and a uid) in one preferences store
 * reached through SharedPreferencesManager, which is created with SHAREPRE_PASSWORD. A single
 * shared instance is built on the first getInstance call, and every read and write goes to the
 * store name SHARE_PRE_NAME with a key taken from SpEntity.
 */
package com.core.sp;

import android.content.Context;

public class PreferencesManager {

    private static final String TAG = PreferencesManager.class.getSimpleName();

    private SharedPreferencesManager mPreferencesManager;

    private static PreferencesManager sPManager;

    private static final String SHARE_PRE_NAME = "galnerex_sdk";
    private static final String SHAREPRE_PASSWORD = "galnerex_sdk_ps";
    private static final String SHARE_AUTH = "galnerex_auth";

    private PreferencesManager(Context context) {
        if (mPreferencesManager == null) {
            mPreferencesManager = SharedPreferencesManager.getInstance(context.getApplicationContext(), SHAREPRE_PASSWORD);
        }
    }

    /**
     * Lazily creates the instance from the first caller's context, and contexts passed on later
     * calls are ignored; the application context, not the caller's, is what reaches
     * SharedPreferencesManager.
     */
    public static PreferencesManager getInstance(Context context) {
        if (sPManager == null) {
            sPManager = new PreferencesManager(context);
        }
        return sPManager;
    }

    public void writeBasicUrlsJson(String basicUrlsJson) {
        mPreferencesManager.setParam(SHARE_PRE_NAME, SpEntity.SETTING_BASIC_URLS_MODULE, basicUrlsJson);
    }

    public String readBasicUrlsJson() {
        return (String) mPreferencesManager.getParam(SHARE_PRE_NAME, SpEntity.SETTING_BASIC_URLS_MODULE, "");
    }

    public void writeUsableIpJson(String usableIpJson) {
        mPreferencesManager.setParam(SHARE_PRE_NAME, SpEntity.SETTING_USABLE_IP_MODULE, usableIpJson);
    }

    public String readUsableIpJson() {
        return (String) mPreferencesManager.getParam(SHARE_PRE_NAME, SpEntity.SETTING_USABLE_IP_MODULE, "");
    }

    /**
     * Writes an empty string rather than removing the key, so afterwards readUsableIpJson returns
     * the same "" it returns when nothing was ever stored.
     */
    public void clearUsableIpJson() {
        mPreferencesManager.setParam(SHARE_PRE_NAME, SpEntity.SETTING_USABLE_IP_MODULE, "");
    }

    /**
     * write uid
     */
    public void writeUid(String uid) {
        mPreferencesManager.setParam(SHARE_PRE_NAME, SpEntity.UID, uid);
    }

    /**
     * read uid
     */
    public String readUid() {
        return (String) mPreferencesManager.getParam(SHARE_PRE_NAME, SpEntity.UID, "");
    }

    private static class SpEntity {
        //基础地址信息
        private static final String SETTING_BASIC_URLS_MODULE = "basic_urls";
        /**
         * 可用的IP信息
         */
        private static final String SETTING_USABLE_IP_MODULE = "usable_ip";
        private static final String UID = "uid";
    }
}
