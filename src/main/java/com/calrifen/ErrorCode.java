/*
 * Defines the integer status codes reported for key, engine, resource, server, recorder and
 * storage failures. The codes fall into two bands: 60000 to 60002 cover the key and engine
 * initialization, and 70000 to 70020 cover the rest. getErrorCode gathers all nineteen constants
 * into one list, in the order they are declared.
 */
package com.calrifen;

import java.util.ArrayList;
import java.util.List;

public class ErrorCode {

    /**
     * 60000 错误码
     */
    public static final int SS_NO_KEY = 60000;
    /**
     * 引擎初始化失败
     */
    public static final int SS_ENGINE_INIT_FAIL = 60001;
    /**
     * 重新初始化引擎
     */
    public static final int SS_ENGINE_REINITINT = 60002;


    /**
     * 没有资源压缩包
     */
    public static final int SS_NOT_RESOURCE_ZIP = 70000;
    /**
     * 服务器结果错误码
     */
    public static final int SS_SERVER_RESULT_ERROR = 70001;
    /**
     * 引擎停止错误码
     */
    public static final int SS_ENGINE_STOP_FAIL = 70002;
    /**
     * 引擎取消错误码
     */
    public static final int SS_ENGINE_CANCEL_FAIL = 70003;
    /**
     * 录音开始失败
     */
    public static final int SS_RECORDER_START_FAIL = 70004;
    /**
     * 录音停止错误码
     */
    public static final int SS_RECORDER_STOP_FAIL = 70005;
    /**
     * 没有录音权限
     */
    public static final int SS_NO_RECORD_AUTHORITY = 70006;
    /**
     * 引擎删除错误
     */
    public static final int SS_ENGINE_DELETE_FAIL = 70010;
    /**
     * 喂入数据失败
     */
    public static final int SS_FEED_AUDIO_DATA_FAIL = 70011;
    /**
     * 不能连录音
     */
    public static final int SS_RECORD_AGAIN_LATER = 70012;
    /**
     * 手机空间不足
     */
    public static final int SS_SPACE_NOT_ENOUGH = 70013;

    /**
     * 文件解压失败！
     */
    public static final int SS_RESOURCE_UN_ZIP_ERROR = 70014;

    /**
     * 录音取消失败的状态
     */
    public static final int SS_RECORDER_CANCEL_FAIL = 70015;

    /**
     * These two codes have no description. The 70000 band skips 70007 to 70009 and 70018 to 70019,
     * so the codes are not contiguous and cannot be checked with a range test.
     */
    public static final int SS_CONFIG_NO_MATCH = 70016;
    public static final int SS_WARRANT_ID_TIME_OUT = 70017;

    
    /**
     * 初始化需要设置userID
     */
    public static final int SS_INIT_NEED_USERID = 70020;

    /**
     * Builds a new ArrayList on each call, so a caller can add to or remove from the result
     * without changing what later calls return. The int constants are autoboxed to Integer as they
     * are added.
     */
    public static List<Integer> getErrorCode(){

        List<Integer> errorCode = new ArrayList<>();

        errorCode.add(SS_NO_KEY);
        errorCode.add(SS_ENGINE_INIT_FAIL);
        errorCode.add(SS_ENGINE_REINITINT);
        errorCode.add(SS_NOT_RESOURCE_ZIP);
        errorCode.add(SS_SERVER_RESULT_ERROR);
        errorCode.add(SS_ENGINE_STOP_FAIL);
        errorCode.add(SS_ENGINE_CANCEL_FAIL);
        errorCode.add(SS_RECORDER_START_FAIL);
        errorCode.add(SS_RECORDER_STOP_FAIL);
        errorCode.add(SS_NO_RECORD_AUTHORITY);
        errorCode.add(SS_ENGINE_DELETE_FAIL);
        errorCode.add(SS_FEED_AUDIO_DATA_FAIL);
        errorCode.add(SS_RECORD_AGAIN_LATER);
        errorCode.add(SS_SPACE_NOT_ENOUGH);
        errorCode.add(SS_RESOURCE_UN_ZIP_ERROR);
        errorCode.add(SS_RECORDER_CANCEL_FAIL);
        errorCode.add(SS_CONFIG_NO_MATCH);
        errorCode.add(SS_WARRANT_ID_TIME_OUT);
        // A new constant declared above is not picked up automatically; it appears in the returned
        // list only if it is also appended here.
        errorCode.add(SS_INIT_NEED_USERID);

        return errorCode;
    }



}
