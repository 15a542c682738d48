/*
 * Checks three fixed outputs under Robolectric: the signature from JsonUtils, the length and
 * content of the MuteUtils silence buffer under two locales, and the order of
 * ErrorCode.getErrorCode().
 */
package com.xs.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calrifen.ErrorCode;

import java.util.Arrays;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void signatureIsMd5OfSortedPairs() throws Exception {
        // The pairs come in three objects and out of key order (b, c, a); the expected value is
        // fixed, so any change in how pairs are gathered, ordered or joined breaks it.
        String signature = JsonUtils.getSignature(new JSONObject("{\"b\":2}"), new JSONObject("{\"c\":\"x\"}"), new JSONObject("{\"a\":1}"));
        assertEquals("c36bdcafd4491dd6ae94e5a4f8cc3ff7", signature);
    }

    @Test
    public void muteIsTenthToQuarterSecondOfZeros() {
        Locale locale = Locale.getDefault();
        try {
            Locale.setDefault(Locale.US);
            // 16000 Hz at 2 bytes and 1 channel is 32000 bytes per second, so the range 3200 to
            // 7680 bytes is 0.1 to 0.24 s.
            byte[] mute = MuteUtils.getMuteByte(16000, 2, 1);
            assertTrue(mute.length >= 3200 && mute.length <= 7680);
            for (byte b : mute) {
                assertEquals(0, b);
            }
            // The length may differ between calls, so 30 calls at 22050 Hz check that it always
            // ends on a whole 2-byte sample.
            for (int i = 0; i < 30; i++) {
                assertEquals(0, MuteUtils.getMuteByte(22050, 2, 1).length % 2);
            }
            Locale.setDefault(Locale.GERMANY);
            // Under the German locale the length is exactly 3200 bytes, 0.1 s, rather than any
            // value in the range.
            assertEquals(3200, MuteUtils.getMuteByte(16000, 2, 1).length);
        } finally {
            // Restoring the default in finally keeps the US or German locale from leaking into
            // later tests.
            Locale.setDefault(locale);
        }
    }

    @Test
    public void errorCodesInOrder() {
        // The list must match in both its values and their order.
        assertEquals(Arrays.asList(60000, 60001, 60002, 70000, 70001, 70002, 70003, 70004, 70005, 70006, 70010,
                70011, 70012, 70013, 70014, 70015, 70016, 70017, 70020), ErrorCode.getErrorCode());
    }
}
