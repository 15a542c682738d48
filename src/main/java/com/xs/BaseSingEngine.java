/*
 * Drives one evaluation session with the SSound engine. createEngine makes the engine handle and,
 * for a cloud provider, starts route discovery whose reported address start() later adds to the
 * request. start() begins the engine and a recording thread that feeds microphone PCM until stop()
 * clears mIsRecording. Engine replies arrive at ssoundCallBack, which subclasses implement by
 * calling the protected notify and buildEndResult helpers; each helper does nothing while no
 * listener is set. createEngine must run before start, which uses the handle it stores.
 */
package com.xs;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.calrifen.SSConstant;
import com.core.HttpDnsListener;
import com.tt.SSound;
import com.xs.dynvisit.HttpDNS2;
import com.xs.utils.LocalLog;
import com.xs.utils.MuteUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Makes the SSound engine (and, for the cloud, its route discovery), records from the microphone
 * into it, and hands every reply that the subclass reads on to the ResultListener.
 */
public abstract class BaseSingEngine implements SSConstant {
    private static final String TAG = "BaseSingEngine";
    /**
     * 16 kHz mono 16-bit PCM, so one second of audio is 32000 bytes.
     */
    private static final int SAMPLE_RATE = 16000;

    protected long mEngineState;
    protected String mResultTag;
    /**
     * Written by start and stop on the caller's thread and read by the recording loop on its own
     * thread, hence volatile.
     */
    protected volatile boolean mIsRecording;

    private final Context mContext;
    private ResultListener mResultListener;
    private HttpDNS2 mHttpDNS2;
    /**
     * Null until discovery first succeeds; written on the discovery callback and read in start().
     */
    private volatile String mCloudServer;

    public interface ResultListener {
        void onResult(JSONObject result);

        void onRealTimeEval(JSONObject result);

        void onUpdateVolume(int volume);

        void onFrontVadTimeOut();

        void onBackVadTimeOut();

        void onEnd(int code, String message, String requestId);
    }

    protected BaseSingEngine(Context context) {
        mContext = context;
    }

    public void setListener(ResultListener listener) {
        mResultListener = listener;
    }

    /**
     * The address that a cloud engine's route discovery reports is handed to the engine at the
     * next start.
     */
    public void createEngine(JSONObject cfg) {
        mResultTag = cfg.optString(SS_CORE_PROVIDE_TYPE);
        mEngineState = SSound.ssound_new(cfg.toString());
        if (SS_CLOUD.equals(mResultTag)) {
            mHttpDNS2 = new HttpDNS2(mContext, cfg.optString(SS_APP_KEY), cfg.optString(SS_USER_ID), cfg.optString("accountId"),
                    cfg.optString(SS_DEVICE_ID), cfg.optString(SS_WARRANTID), cfg.optBoolean("isControlDevice"), cfg.optBoolean("isHttpsDNSRequest"));
            mHttpDNS2.setHttpDnsListener(new HttpDnsListener() {
                @Override
                public void httpDNSDataSuccess(String ip) {
                    mCloudServer = ip;
                }

                @Override
                public void httpDNSDataFail() {
                    // A failed discovery is only logged; mCloudServer keeps its earlier value, so
                    // start() uses the last address or none.
                    LocalLog.w(TAG, "httpDNSDataFail");
                }
            });
            mHttpDNS2.getCurrentUsableIp();
        }
    }

    public void start(JSONObject request) throws JSONException {
        // Copies the request by reparsing its text, so adding the route never changes the caller's
        // object.
        JSONObject param = new JSONObject(request.toString());
        if (mCloudServer != null) {
            param.put(SS_CLOUD, new JSONObject().put(SS_SERVER, mCloudServer));
        }
        // Raised before ssound_start because the engine can already reply while start is running;
        // the unknown-core-type test sees its end event before start returns.
        mIsRecording = true;
        int ret = SSound.ssound_start(mEngineState, param.toString(), new SSound.ssound_callback() {
            @Override
            public void run(String id, String result) {
                ssoundCallBack(id, result);
            }
        });
        // A nonzero code means the engine refused the request: the flag is lowered and no
        // recording thread is started.
        if (ret != 0) {
            mIsRecording = false;
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                record();
            }
        }, TAG).start();
    }

    private void record() {
        // The minimum buffer size is also the read size; for example, a 1280-byte buffer holds 640
        // samples, which is 40 ms at 16 kHz.
        int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        AudioRecord recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        byte[] buffer = new byte[bufferSize];
        recorder.startRecording();
        int read;
        // Ends when stop() clears the flag or when read returns a negative error code; a zero-byte
        // read just loops again.
        while (mIsRecording && (read = recorder.read(buffer, 0, buffer.length)) >= 0) {
            SSound.ssound_feed(mEngineState, buffer, read);
        }
        recorder.stop();
        recorder.release();
        // After the microphone is released, the bytes that MuteUtils gives for this rate, 2 bytes
        // and 1 channel are fed, and only then is the engine stopped.
        byte[] mute = MuteUtils.getMuteByte(SAMPLE_RATE, 2, 1);
        SSound.ssound_feed(mEngineState, mute, mute.length);
        SSound.ssound_stop(mEngineState);
    }

    public void stop() {
        // Only lowers the flag; the recording thread finishes feeding and stops the engine, so
        // replies can still arrive after this returns.
        mIsRecording = false;
    }

    protected void updateWssUrl(String result) {
        if (mHttpDNS2 != null) {
            mHttpDNS2.updateWssUrlWithTimer();
        }
    }

    protected void buildEndResult(String requestId, String errorReply) throws JSONException {
        // A missing errId becomes 0 and a missing error becomes an empty string; text that isn't
        // JSON throws JSONException.
        JSONObject reply = new JSONObject(errorReply);
        buildEndResult(reply.optInt("errId"), reply.optString("error"), requestId);
    }

    protected void buildEndResult(int code, String message, String requestId) {
        if (mResultListener != null) {
            mResultListener.onEnd(code, message, requestId);
        }
    }

    protected void buildEndResult(int code, String message) {
        buildEndResult(code, message, null);
    }

    protected void notifyResult(JSONObject result) {
        if (mResultListener != null) {
            mResultListener.onResult(result);
        }
    }

    protected void notifyRealTimeEval(JSONObject result) {
        if (mResultListener != null) {
            mResultListener.onRealTimeEval(result);
        }
    }

    protected void notifyUpdateVolume(int volume) {
        if (mResultListener != null) {
            mResultListener.onUpdateVolume(volume);
        }
    }

    protected void notifyFrontVadTimeOut() {
        if (mResultListener != null) {
            mResultListener.onFrontVadTimeOut();
        }
    }

    protected void notifyBackVadTimeOut() {
        if (mResultListener != null) {
            mResultListener.onBackVadTimeOut();
        }
    }

    /**
     * Gets every engine reply with its request id and JSON text; the subclass decides which notify
     * or end helper each reply triggers.
     */
    protected abstract void ssoundCallBack(String requestIdByCloud, String result);
}
