/*
 * Allocates a zero-filled audio buffer of random length; 16000 Hz, factor 0.15, 2 bytes, mono
 * gives 4800 bytes.
 */
package com.xs.utils;

public class MuteUtils {
    private static final String TAG = "MuteUtils";
    public static byte[] getMuteByte(long sampleRate, int sampleBytes, int channel){
        int muteByteSize = (int)(sampleRate * RandomUtils.getRandomForMute()) * sampleBytes * channel;
        LocalLog.d(TAG,"muteByteSize: " + muteByteSize);
        return new byte[muteByteSize];
    }
}
