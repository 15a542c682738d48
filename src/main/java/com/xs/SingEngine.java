/*
 * Turns each raw evaluation result string from the sound engine into listener notifications.
 * ssoundCallBack parses the text as JSON and picks one case by the first matching key: an error
 * (errId), a voice-activity or volume update, a result with an eof flag, or else a plain final
 * result. Final results and errors close the request through buildEndResult, and recording is
 * stopped where the case needs it.
 */
package com.xs;

import android.content.Context;

import com.calrifen.CoreProvideTypeEnum;
import com.calrifen.ErrorCode;
import com.tt.SSound;
import com.xs.utils.LocalLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @hide
 */
public class SingEngine extends BaseSingEngine
{

    private SingEngine(Context context)
    {
        super(context);
    }

    public static SingEngine newInstance(Context context)
    {
        return new SingEngine(context);
    }


    @Override
    protected void ssoundCallBack(String requestIdByCloud, String result) {
        //result   标准引擎评测结果
        long start = System.currentTimeMillis();
        LocalLog.w("BaseSingEngine", "standard ssoundCallBack: start " + result + "  thread:" + Thread.currentThread().getId());
        try {
            JSONObject obj = new JSONObject(result);
            // Errors are checked before anything else, so a payload that carries errId together
            // with vad_status or eof is handled only as an error.
            if (obj.has("errId")) {
                updateWssUrl(result);
                //评测失败的情况停止录音
                if (mIsRecording) {
                    stop();
                }

                buildEndResult(requestIdByCloud, result);
            }
            //vad状态或音量回传
            else if (obj.has("vad_status") || obj.has("sound_intensity")) {
                int vadCode = obj.optInt("vad_status");
                LocalLog.e("vad_status", vadCode + "");
                int volume = obj.optInt("sound_intensity");
                notifyUpdateVolume(volume);
                // vad_status 2 stops recording before reporting the back timeout, while 3 only
                // reports the front timeout and leaves recording running; both need mIsRecording,
                // so updates arriving once recording has ended raise nothing.
                if (vadCode == 2 && mIsRecording) {
                    stop();
                    notifyBackVadTimeOut();
                }
                if (vadCode == 3 && mIsRecording) {
                    notifyFrontVadTimeOut();
                }
                LocalLog.w("MainActivity_Log", "vad_status: " + obj.optInt("vad_status"));
            } else if (obj.has("eof")) {
                int eof = obj.optInt("eof");
                // Only eof 1 ends the request; for example, eof 0 is forwarded as an interim score
                // and the request stays open.
                if (eof == 1) {
                    notifyResult(obj);
                    buildEndResult(0, "success", requestIdByCloud);
                    ssound_log(obj);
                } else {
                    //eof != 1，实时评测结果
                    notifyRealTimeEval(obj);
                }
            } else {
                notifyResult(obj);
                buildEndResult(0, "success", requestIdByCloud);
                ssound_log(obj);
            }
        } catch (JSONException e) {
            // Text that does not parse as JSON ends the evaluation with SS_SERVER_RESULT_ERROR.
            buildEndResult(ErrorCode.SS_SERVER_RESULT_ERROR, "server result string error");
            LocalLog.w("MainActivity_Log", "result: " + result);
            SSound.ssound_log(mEngineState, "Error resault can't covert to json: " + result);
            e.printStackTrace();
        }
        LocalLog.w("BaseSingEngine", "standard ssoundCallBack: end   thread:" +  Thread.currentThread().getId() + "  time:  " + (System.currentTimeMillis() - start));
    }

    /**
     * Echoes the result to SSound's log only when mResultTag equals the NATIVE provider value; a
     * null tag skips it.
     */
    private void ssound_log(JSONObject obj) {
        if (null != mResultTag && mResultTag.equals(CoreProvideTypeEnum.NATIVE.getValue())) {
            SSound.ssound_log(mEngineState, obj.toString());
        }
    }
}
