/*
 * Runs one word evaluation end to end. A native SingEngine is created from a JSON config with
 * voice activity detection enabled and started with a word request. The test then waits up to 30 s
 * for onEnd while every callback is printed. The fake microphone feeds sound first and then
 * silence, so the engine has speech to score and a point where it ends.
 */
package com.xs;


import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;

/**
 * The README's example: an app evaluates one word with a native engine. Robolectric hosts it and
 * plays the device's microphone: about 1 s of a 440 Hz tone, then silence.
 */
@RunWith(RobolectricTestRunner.class)
public class SingEngineExample {

    @Test
    public void evaluateOneWord() throws Exception {
        ShadowAudioRecord.setSource(toneThenSilence());

        final CountDownLatch ended = new CountDownLatch(1);
        SingEngine engine = SingEngine.newInstance(RuntimeEnvironment.getApplication());
        engine.setListener(new BaseSingEngine.ResultListener() {
            public void onResult(JSONObject result) { System.out.println("onResult " + result); }
            public void onRealTimeEval(JSONObject result) { System.out.println("onRealTimeEval " + result); }
            public void onUpdateVolume(int volume) { System.out.println("onUpdateVolume " + volume); }
            public void onFrontVadTimeOut() { System.out.println("onFrontVadTimeOut"); }
            public void onBackVadTimeOut() { System.out.println("onBackVadTimeOut"); }
            public void onEnd(int code, String message, String requestId) {
                System.out.println("onEnd " + code + " " + message + " " + requestId);
                // onEnd is the last callback, so counting down here releases the waiting test.
                ended.countDown();
            }
        });
        engine.createEngine(new JSONObject("{\"appKey\":\"demo\",\"secretKey\":\"demo\",\"userId\":\"u1\",\"coreProvideType\":\"native\","
                + "\"vad\":{\"vadEnable\":1,\"maxBeginSil\":3,\"rightMargin\":0.6}}"));
        engine.start(new JSONObject("{\"soundIntensityEnable\":1,\"request\":{\"coreType\":\"en.word.score\",\"refText\":\"hello\"}}"));
        ended.await(30, TimeUnit.SECONDS);
    }

    /** A microphone that gives 1 s of a 440 Hz tone at 16 kHz, then silence. */
    static ShadowAudioRecord.AudioRecordSource toneThenSilence() {
        return new ShadowAudioRecord.AudioRecordSource() {
            private long mSamples;

            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean isBlocking) {
                // Writes each 16-bit sample as two bytes, low byte first; a trailing odd byte is
                // left as it was, yet the full size is reported as read.
                for (int i = offset; i + 1 < offset + size; i += 2, mSamples++) {
                    // The sine has amplitude 8000, and the cast truncates it. For example, sample
                    // 10 gives 8000·sin(1.728) ≈ 7901, which is 0x1EDD and is stored as 0xDD then
                    // 0x1E.
                    short sample = mSamples < 16000 ? (short) (8000 * Math.sin(2 * Math.PI * 440 * mSamples / 16000)) : 0;
                    data[i] = (byte) sample;
                    data[i + 1] = (byte) (sample >> 8);
                }
                return size;
            }
        };
    }
}
