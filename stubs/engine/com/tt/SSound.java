/*
 * Stand-in for the native speech engine, which can't be had here. It does not score speech: each
 * reply is computed from what it is given. An unknown coreType answers an errId reply; each feed
 * answers the PCM's loudness (sound_intensity, 0 to 100) when the start param enables it, and
 * with VAD on in the cfg ({"vad":{"vadEnable":1,"maxBeginSil":s,"rightMargin":s}}) no speech
 * within maxBeginSil seconds answers vad_status 3 and rightMargin seconds of silence after speech
 * answers vad_status 2, once each; stop answers {"eof":1} with the evaluation's id and the audio's
 * duration in seconds.
 */
package com.tt;

import com.calrifen.SSConstant;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class SSound {

    public interface ssound_callback {
        void run(String id, String result);
    }

    public static final int ERR_CORE_TYPE = 20001;
    private static final List<String> CORE_TYPES = Arrays.asList(SSConstant.SS_CN_WORD_SCORE,
            SSConstant.SS_CN_SENT_SCORE, SSConstant.SS_CN_PCHA_SCORE, SSConstant.SS_EN_SENT_SCORE,
            SSConstant.SS_EN_WORD_SCORE, SSConstant.SS_EN_PRED_SCORE, SSConstant.SS_EN_PCHA_SCORE,
            SSConstant.SS_EN_ALPHA_SCORE, SSConstant.SS_EN_CHOC_SCORE);
    /** RMS amplitude of 16-bit PCM from which a chunk counts as speech. */
    private static final double VOICE_RMS = 500;
    private static final Map<Long, SSound> ENGINES = new HashMap<>();
    private static long sNextHandle = 1;

    private JSONObject mVad;
    private ssound_callback mCallback;
    private String mId;
    private boolean mIntensity;
    private double mBytesPerSecond;
    private long mFed;
    private long mVoicedEnd;
    private boolean mFrontSent;
    private boolean mBackSent;

    public static synchronized long ssound_new(String cfg) {
        try {
            JSONObject vad = new JSONObject(cfg).optJSONObject(SSConstant.SS_VAD);
            SSound engine = new SSound();
            engine.mVad = vad != null && vad.optInt(SSConstant.SS_VAD_ENABLE) == 1 ? vad : null;
            ENGINES.put(sNextHandle, engine);
            return sNextHandle++;
        } catch (JSONException e) {
            return 0;
        }
    }

    public static synchronized int ssound_start(long engine, String param, ssound_callback callback) {
        SSound s = ENGINES.get(engine);
        if (s == null) {
            return -1;
        }
        try {
            JSONObject p = new JSONObject(param);
            String id = UUID.randomUUID().toString().replace("-", "");
            JSONObject request = p.optJSONObject(SSConstant.SS_REQUEST);
            String coreType = request == null ? "" : request.optString("coreType");
            s.mId = null;
            if (!CORE_TYPES.contains(coreType)) {
                callback.run(id, new JSONObject().put("errId", ERR_CORE_TYPE).put("error", "unknown coreType: " + coreType).put("tokenId", id).toString());
                return -1;
            }
            JSONObject audio = p.optJSONObject(SSConstant.SS_AUDIO);
            audio = audio == null ? new JSONObject() : audio;
            s.mBytesPerSecond = audio.optInt(SSConstant.SS_SAMPLE_RATE, 16000) * audio.optInt(SSConstant.SS_SAMPLE_BYTES, 2) * audio.optInt(SSConstant.SS_CHANNEL, 1);
            s.mIntensity = p.optInt(SSConstant.SS_SOUND_INTENSITY_ENABLE) == 1;
            s.mCallback = callback;
            s.mFed = 0;
            s.mVoicedEnd = -1;
            s.mFrontSent = false;
            s.mBackSent = false;
            s.mId = id;
            return 0;
        } catch (JSONException e) {
            return -1;
        }
    }

    public static synchronized int ssound_feed(long engine, byte[] data, int size) {
        SSound s = ENGINES.get(engine);
        if (s == null || s.mId == null) {
            return -1;
        }
        double sumSquares = 0;
        for (int i = 0; i + 1 < size; i += 2) {
            int sample = (short) ((data[i] & 0xff) | (data[i + 1] << 8));
            sumSquares += (double) sample * sample;
        }
        double rms = size < 2 ? 0 : Math.sqrt(sumSquares / (size / 2));
        s.mFed += size;
        if (rms >= VOICE_RMS) {
            s.mVoicedEnd = s.mFed;
        }
        try {
            JSONObject reply = new JSONObject();
            if (s.mIntensity) {
                reply.put("sound_intensity", (int) Math.round(100 * rms / 32768));
            }
            if (s.mVad != null && s.mVoicedEnd < 0 && !s.mFrontSent
                    && s.mFed / s.mBytesPerSecond >= s.mVad.optDouble(SSConstant.SS_MAX_BEGIN_SIL, 3)) {
                s.mFrontSent = true;
                reply.put("vad_status", 3);
            } else if (s.mVad != null && s.mVoicedEnd >= 0 && !s.mBackSent
                    && (s.mFed - s.mVoicedEnd) / s.mBytesPerSecond >= s.mVad.optDouble(SSConstant.SS_RIGHT_MARGIN, 0.6)) {
                s.mBackSent = true;
                reply.put("vad_status", 2);
            }
            if (reply.length() > 0) {
                s.mCallback.run(s.mId, reply.toString());
            }
        } catch (JSONException e) {
            return -1;
        }
        return 0;
    }

    public static synchronized int ssound_stop(long engine) {
        SSound s = ENGINES.get(engine);
        if (s == null || s.mId == null) {
            return -1;
        }
        String id = s.mId;
        s.mId = null;
        try {
            JSONObject result = new JSONObject().put("duration", String.format(java.util.Locale.US, "%.3f", s.mFed / s.mBytesPerSecond));
            s.mCallback.run(id, new JSONObject().put("eof", 1).put("tokenId", id).put("result", result).toString());
        } catch (JSONException e) {
            return -1;
        }
        return 0;
    }

    public static void ssound_log(long engine, String msg) {
        System.out.println("ssound_log[" + engine + "] " + msg);
    }
}
