/*
 * Small helpers: free external storage in whole megabytes, and the MD5 hex of a string's UTF-8
 * bytes computed through MD5Utils.
 */
package com.xs.utils;

import android.os.Environment;
import android.os.StatFs;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

public class AiUtil {

    /**
     * Free space on external storage, in megabytes.
     */
    public static long megabytesAvailable() {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        // Integer division floors the result: 1.5 MB free reports 1.
        return stat.getAvailableBytes() / (1024 * 1024);
    }

    public static String getMd5ByString(String text) {
        return MD5Utils.getMD5ByInputStream(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
    }
}
