/*
 * Holds the string keys used for engine settings, grouped by topic. The groups cover on/off
 * switches, native, server and cloud modes, resource paths and share type, the authorization
 * server and timeouts, voice activity detection, app and secret keys, logging, guest, app, user
 * and device identity, audio format and saving, and request options. The final group holds dotted
 * values such as "en.word.score", each pairing a language prefix with an item kind. Every member
 * is a String constant.
 */
package com.calrifen;

/**
 * 常量定义
 */
public interface SSConstant {

    /**
     * Fields declared in an interface are implicitly public, static and final. Each key is
     * therefore a compile-time constant that is copied into the code that uses it, so changing a
     * value here requires recompiling every user of the key.
     */
    String SS_PROF="prof";

    /**
     * 是否开启
     */
    String SS_ENABLE="enable";

    /**
     * 是否开启返回数据
     */
    String SS_OUTPUT="output";

    /**
     * 是否使用本地评测
     */
    String SS_NATIVE="native";

    /**
     * 是否使用 server
     */
    String SS_SERVER="server";

    /**
     * 是否使用 cloud
     */
    String SS_CLOUD="cloud";
    /**
     * 资源路径
     */
    String SS_RES="res";
    /**
     * 资源类型
     */
    String SS_SHARE_TYPE="shareType";

    /**
     * 授权服务器
     */
    String SS_AUTHEN_SERVER="authenServer";

    /**
     * 连接超时时间
     */
    String SS_CONNECT_TIMEOUT="connectTimeout";

    /**
     * 服务器超时时长
     */
    String SS_SERVERTIMEOUT="serverTimeout";

    /**
     * 是否允许异步评测
     */
    String SS_ENABLEASYNC="enableAsync";

    /**
     * This key has no description, and its string value is used exactly as it is spelled.
     */
    String SS_ENABLECONTONATIVE="enableContonative";

    /**
     * VAD
     */
    String SS_VAD="vad";

    /**
     * 开头最大静音时长
     */
    String SS_MAX_BEGIN_SIL="maxBeginSil";

    /**
     * 语音端点检测尾部时间阈值
     */
    String SS_RIGHT_MARGIN="rightMargin";

    /**
     * 是否开启vad检测
     */
    String SS_VAD_ENABLE="vadEnable";

    /**
     *  应用键
     */
    String SS_APP_KEY="appKey";

    /**
     * 密钥
     */
    String SS_SECRET_KEY="secretKey";

    /**
     * 日志开启
     */
    String SS_LOG_ENABLE="logEnable";

    /**
     * 日志等级
     */
    String SS_LOG_LEVEL="logLevel";

    /**
     * 游客信息
     */
    String SS_GUEST="guest";

    /**
     * app 信息
     */
    String SS_APP="app";

    /**
     * 用户 id
     */
    String SS_USER_ID="userId";

    /**
     * 设备 id
     */
    String SS_DEVICE_ID="deviceId";

    /**
     * warrantid
     */
    String SS_WARRANTID="warrantId";


    /**
     * 音频数据
     */
    String SS_AUDIO="audio";

    /**
     * 是否保存音频
     */
    String SS_SAVE_AUDIO="saveAudio";

    /**
     * 音频格式
     */
    String SS_AUDIO_TYPE="audioType";

    /**
     * 采样率
     */
    String SS_SAMPLE_RATE="sampleRate";

    /**
     * 采样数据位数
     */
    String SS_SAMPLE_BYTES="sampleBytes";

    /**
     * 频道数目
     */
    String SS_CHANNEL="channel";

    /**
     * 是否压缩
     */
    String SS_COMPRESS="compress";

    /**
     * 请求配置
     */
    String SS_REQUEST="request";

    /**
     * 音频url
     */
    String SS_ATTACH_URL="attachAudioUrl";

    /**
     * 设置引擎种类
     */
    String SS_CORE_PROVIDE_TYPE="coreProvideType";

  /**
     * 是否开启音强
     */
    String SS_SOUND_INTENSITY_ENABLE="soundIntensityEnable";

    /**
     * server是否重试
     */
    String SS_ENABLERETRY="enableRetry";

    /**
     * 是否返回反馈
     */
    String SS_FEED_BACK="feedback";
    /**
     * This key has no description and sits between the feedback flag and the score keys.
     */
    String SS_SIGNATURE="signature";

    /**
     * The score keys follow the pattern language.kind.score. The cn group has three kinds (word,
     * sent, pcha) and the en group has six (sent, word, pred, pcha, alpha, choc).
     */
    String SS_CN_WORD_SCORE="cn.word.score";
    String SS_CN_SENT_SCORE="cn.sent.score";
    String SS_CN_PCHA_SCORE="cn.pcha.score";
    String SS_EN_SENT_SCORE="en.sent.score";
    String SS_EN_WORD_SCORE="en.word.score";
    String SS_EN_PRED_SCORE="en.pred.score";
    String SS_EN_PCHA_SCORE="en.pcha.score";
    String SS_EN_ALPHA_SCORE="en.alpha.score";
    String SS_EN_CHOC_SCORE="en.choc.score";
}
