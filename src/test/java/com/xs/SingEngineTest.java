/*
 * Tests how SingEngine turns engine replies into listener calls, both through a real recording
 * with the fake microphone and by calling ssoundCallBack directly. Events logs each callback as a
 * short line, so a test can compare the whole sequence as one list.
 */
package com.xs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tt.SSound;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;

@RunWith(RobolectricTestRunner.class)
public class SingEngineTest {

    /** Records each callback as a short line. */
    static class Events implements BaseSingEngine.ResultListener {
        /**
         * A thread-safe list, because callbacks arrive from the recording and engine threads while
         * the test thread reads it.
         */
        final List<String> lines = new CopyOnWriteArrayList<>();
        final CountDownLatch ended = new CountDownLatch(1);

        public void onResult(JSONObject result) { lines.add("result " + result.optInt("eof")); }
        public void onRealTimeEval(JSONObject result) { lines.add("realtime"); }
        public void onUpdateVolume(int volume) { lines.add("volume " + volume); }
        public void onFrontVadTimeOut() { lines.add("front"); }
        public void onBackVadTimeOut() { lines.add("back"); }
        public void onEnd(int code, String message, String requestId) {
            lines.add("end " + code);
            ended.countDown();
        }
    }

    private final Events events = new Events();

    private SingEngine nativeEngine() throws Exception {
        SingEngine engine = SingEngine.newInstance(RuntimeEnvironment.getApplication());
        engine.setListener(events);
        // A native engine with VAD enabled, so no cloud route discovery runs.
        engine.createEngine(new JSONObject("{\"appKey\":\"k\",\"coreProvideType\":\"native\","
                + "\"vad\":{\"vadEnable\":1,\"maxBeginSil\":3,\"rightMargin\":0.6}}"));
        return engine;
    }

    private static JSONObject request(String coreType) throws Exception {
        return new JSONObject().put("soundIntensityEnable", 1).put("request", new JSONObject().put("coreType", coreType));
    }

    @Test
    public void evaluatesRecordedSpeechUntilBackVad() throws Exception {
        ShadowAudioRecord.setSource(SingEngineExample.toneThenSilence());
        nativeEngine().start(request("en.word.score"));
        assertTrue(events.ended.await(30, TimeUnit.SECONDS));
        List<String> lines = events.lines;
        assertTrue(lines.contains("volume 17"));
        // Expects exactly one back-VAD timeout, the final result (eof 1) second to last and end
        // code 0 last.
        assertEquals(1, lines.stream().filter("back"::equals).count());
        assertEquals(lines.size() - 2, lines.indexOf("result 1"));
        assertEquals("end 0", lines.get(lines.size() - 1));
    }

    @Test
    public void unknownCoreTypeEndsWithEngineError() throws Exception {
        SingEngine engine = nativeEngine();
        engine.start(request("xx.word.score"));
        // The end event is already recorded when start returns, and the refused start leaves
        // mIsRecording false.
        assertEquals("[end " + SSound.ERR_CORE_TYPE + "]", events.lines.toString());
        assertFalse(engine.mIsRecording);
    }

    @Test
    public void replyRules() throws Exception {
        SingEngine engine = nativeEngine();
        // An eof 0 reply becomes a real-time result, and a sound_intensity reply becomes a volume
        // update.
        engine.ssoundCallBack("id", "{\"eof\":0}");
        engine.ssoundCallBack("id", "{\"sound_intensity\":5}");
        assertEquals("[realtime, volume 5]", events.lines.toString());

        engine.mIsRecording = true;
        // A vad_status 3 reply while recording adds volume 0 but leaves recording on.
        engine.ssoundCallBack("id", "{\"vad_status\":3}");
        assertTrue(engine.mIsRecording);
        engine.stop();
        // After stop, vad_status 2 reports a front VAD timeout followed by volume 0, and text that
        // isn't JSON ends with code 70001, which the test expects.
        engine.ssoundCallBack("id", "{\"vad_status\":2}");
        engine.ssoundCallBack("id", "not json");
        assertEquals("[realtime, volume 5, volume 0, front, volume 0, end 70001]", events.lines.toString());
    }

    @Test
    public void onlyNativeResultsReachTheNativeLog() throws Exception {
        SingEngine engine = nativeEngine();
        assertTrue(nativeLog(engine).contains("ssound_log"));
        // With the provider tag set to cloud, the final result prints nothing that contains
        // ssound_log.
        engine.mResultTag = "cloud";
        assertFalse(nativeLog(engine).contains("ssound_log"));
    }

    private static String nativeLog(SingEngine engine) {
        PrintStream out = System.out;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        // System.out is swapped only around the call and restored in finally, so a throwing
        // callback cannot leave output captured.
        System.setOut(new PrintStream(captured));
        try {
            engine.ssoundCallBack("id", "{\"eof\":1}");
        } finally {
            System.setOut(out);
        }
        return captured.toString();
    }
}
