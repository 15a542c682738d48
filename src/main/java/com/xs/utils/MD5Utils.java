/*
 * Computes MD5 hex digests of streams and files with MessageDigest, reading the input in 8 KB
 * chunks.
 */
package com.xs.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Utils {
    private static final String TAG = "MD5Utils";

    /**
     * Lower-case hex MD5 of the stream's bytes, which are read to the end and closed. A null
     * stream or a failed read gives null.
     */
    public static String getMD5ByInputStream(InputStream in) {
        if (in == null) {
            return null;
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest()) {
                // Two zero-padded hex digits per byte turn the 16-byte digest into 32 characters;
                // for example, byte 0x0a gives 0a.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (IOException | NoSuchAlgorithmException e) {
            LocalLog.e(TAG, e.toString());
            return null;
        } finally {
            try {
                // Runs on success and on failure, so the stream is always closed; an error from
                // close is ignored.
                in.close();
            } catch (IOException ignored) {
            }
        }
    }

    public static String getFileMD5(File file) throws FileNotFoundException {
        // A missing file throws FileNotFoundException from the stream constructor instead of
        // returning null.
        return getMD5ByInputStream(new FileInputStream(file));
    }
}
