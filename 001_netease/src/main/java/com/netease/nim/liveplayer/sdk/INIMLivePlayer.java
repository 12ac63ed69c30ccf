package com.netease.nim.liveplayer.sdk;

import com.netease.neliveplayer.sdk.NELivePlayer;
import com.netease.nim.liveplayer.sdk.model.StateInfo;

/**
 * Public contract of the live player. Each register method adds or removes its listener through
 * the register flag, so an observer is removed by calling again with false.
 */
public interface INIMLivePlayer {

    /**
     * Lifecycle states reported through StateInfo. IDLE is the default before initialization, and
     * only ERROR gives meaning to StateInfo's cause code.
     */
    enum STATE {
        /**
         * 未初始化，默认状态
         */
        IDLE,

        /**
         * 初始化中
         */
        PREPARING,

        /**
         * 播放中
         */
        PLAYING,

        /**
         * 播放错误
         */
        ERROR,

        /**
         * 停止
         */
        STOPPED,
    }

    /**
     * 注册直播观察者
     *
     * @param observer 播放状态监听器
     * @param register true：注册 false：反注册
     */
    void registerPlayerObserver(PlayerObserver observer, boolean register);

    /**
     * 回调针对当前画面时间戳。
     *
     * @param delay    设置多长时间之后获得此时的时间戳，单位秒。
     * @param listener 系统时间戳东八区时间戳 ms
     * @param register true：注册 false：反注册
     */
    void registerPlayerCurrentSyncTimestampListener(long delay, NELivePlayer.OnCurrentSyncTimestampListener listener, boolean register);

    /**
     * 异步初始化播放器
     */
    void asyncInit();


    /**
     * 设置渲染View
     */
    void setupRenderView(NIMLiveSurfaceView nimLiveSurfaceView);

    /**
     * onStop可调用，当切到后台时为了音频(退到后台也需要继续播放当前视频)可调用此函数
     */
    void onActivityStop();

    /**
     * 告知音频可继续播放或继续接收音频数据
     */
    void onActivityResume();

    /**
     * 隐藏渲染View
     */
    void hideView();

    /**
     * 显示渲染View
     */
    void showView();

    /**
     * 切换流，建议切换流不使用浏览器使用这个接口进行切换
     */
    void switchVideoPath(String path);

    /**
     * 是否静音
     *
     * @param mute 默认不mute
     */
    void setMute(boolean mute);

    /**
     * 销毁播放器
     */
    void destroy();

    /**
     * 获取当前状态
     *
     * @return 当前状态信息
     */
    StateInfo getCurrentState();

    /**
     * 获取当前画面时间戳
     *
     * @return 系统时间戳东八区时间戳
     */
    long getCurrentSyncTimestamp();

}
