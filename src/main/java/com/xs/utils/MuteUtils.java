package com.xs.utils;

public class MuteUtils {
    private static final String TAG = "MuteUtils";
    /**
     * Silence lasting 0.10 to 0.24 s. For example, 16000 × 2 × 1 × 0.1 gives 3200 bytes.
     */
    public static byte[] getMuteByte(long mSampleRate, int mSampleBytes, int mChannel){
        int muteByteSize = (int)(mSampleRate * RandomUtils.getRandomForMute()) * mSampleBytes * mChannel;
        LocalLog.d(TAG,"muteByteSize: " + muteByteSize);
        byte[] mute = new byte[muteByteSize];
        return mute;
    }
}
