package com.netease.neliveplayer.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.netease.neliveplayer.SdkInitializer;
import com.netease.neliveplayer.StreamPlayer;
import com.netease.neliveplayer.gslb.GslbWrapper;
import com.netease.neliveplayer.internal.loader.DynamicLoader;
import com.netease.neliveplayer.proxy.gslb.NEGslbResultListener;
import com.netease.neliveplayer.proxy.gslb.NEGslbServerModel;
import com.netease.neliveplayer.sdk.model.NEAudioPcmConfig;
import com.netease.neliveplayer.sdk.model.NEAudioTrackInfo;
import com.netease.neliveplayer.sdk.model.NEAutoRetryConfig;
import com.netease.neliveplayer.sdk.model.NEDataSourceConfig;
import com.netease.neliveplayer.sdk.model.NEDefinitionData;
import com.netease.neliveplayer.sdk.model.NEDynamicLoadingConfig;
import com.netease.neliveplayer.sdk.model.NEMediaInfo;
import com.netease.neliveplayer.sdk.model.NEMediaRealTimeInfo;
import com.netease.neliveplayer.sdk.model.NESDKConfig;
import com.netease.neliveplayer.sdk.model.NESDKInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * This class defines the methods that the NELivePlayer must support.
 * The user should call {@link com.netease.neliveplayer.sdk.NELivePlayer#init(Context, NESDKConfig)} before calling {@link com.netease.neliveplayer.sdk.NELivePlayer#create()}.
 */
public abstract class NELivePlayer {


    /**
     * Set only by init and never cleared in this class. As an AtomicBoolean, a value set on one
     * thread is seen by create on any other.
     */
    public static final AtomicBoolean sInitialized = new AtomicBoolean(false);

    /**
     * 初始化直播调用的sdk的配置
     *
     * @param context 上下文
     * @param config  配置信息
     */
    public static void init(Context context, NESDKConfig config) {
        // The flag is raised only after initSdk returns. If initialization throws, the flag stays
        // false and create keeps refusing. Calling init again reruns initSdk while the flag simply
        // stays true.
        SdkInitializer.initSdk(context, config);
        sInitialized.set(true);
    }

    /**
     * @return 创建NELivePlayer的实例对象
     */
    public static NELivePlayer create() throws UnsatisfiedLinkError, UnsupportedOperationException {
        // This is the only precondition checked here. isDynamicLoadReady, getSDKInfo and the
        // preload-URL methods never consult the flag.
        if (!sInitialized.get()) {
            throw new UnsupportedOperationException("init must be called before create!");
        }
        // Every call builds a separate player instance. Nothing here is shared between the players
        // it returns.
        return new StreamPlayer();
    }

    /**
     * @return 库是否加载完毕
     */
    public static boolean isDynamicLoadReady() {
        // Reads the shared DynamicLoader singleton, so the answer is the same for every player.
        return DynamicLoader.getInstance().isLoaded();
    }

    /**
     * 获取SDK相关信息
     *
     * @param context Context
     * @return NESDKInfo object
     */
    public static NESDKInfo getSDKInfo(Context context) {
        return StreamPlayer.getSDKInfo(context);
    }

    /**
     * 加载预加载域名
     *
     * @param preloadUrls 要加载的域名列表
     */
    public static void addPreloadUrls(ArrayList<String> preloadUrls) {
        // These static methods only delegate to GslbWrapper, so the preload list is not tied to
        // any single player instance.
        GslbWrapper.addPreloadUrls(preloadUrls);
    }

    /**
     * 移除已经加载预加载域名
     *
     * @param preloadUrls 要移除的域名列表
     */
    public static void removePreloadUrls(ArrayList<String> preloadUrls) {
        GslbWrapper.removePreloadUrls(preloadUrls);
    }

    /**
     * 查询已经加载的域名
     */
    public static Map<String, Integer> queryPreloadUrls() {
        return GslbWrapper.queryPreloadUrls();
    }

    /**
     * 更新所有已经加入预加载域名的可用ip
     */
    public static void refreshPreloadUrls() {
        GslbWrapper.refreshPreloadUrls();
    }

    /**
     * 日志回调监听接口
     */
    public interface OnLogListener {
        void onLog(int level, String tag, String msg);
    }


    public interface OnPreparedListener {
        /**
         * 准备回调接口
         *
         * @param mp 回调对象
         */
        void onPrepared(NELivePlayer mp);
    }

    public interface OnCompletionListener {

        /**
         * 播放完成回调接口
         *
         * @param mp 回调对象
         */
        void onCompletion(NELivePlayer mp);
    }

    public interface OnBufferingUpdateListener {

        /**
         * 缓冲回调接口
         *
         * @param mp      回调对象
         * @param percent 缓冲百分比
         */
        void onBufferingUpdate(NELivePlayer mp, int percent);
    }

    public interface OnSeekCompleteListener {

        /**
         * seek操作回调接口
         *
         * @param mp 回调对象
         */
        void onSeekComplete(NELivePlayer mp);
    }

    public interface OnReleasedListener {

        /**
         * release操作回调接口
         *
         * @param mp 回调对象
         */
        void onReleased(NELivePlayer mp);
    }

    public interface OnVideoSizeChangedListener {

        /**
         * 视频尺寸变化回调接口
         *
         * @param mp        回调对象
         * @param width     视频宽度
         * @param height    视频高度
         * @param sarWidth  视频sar宽
         * @param sarHeight 视频sar高
         */
        void onVideoSizeChanged(NELivePlayer mp, int width, int height, int sarWidth, int sarHeight);
    }


    /**
     * The boolean result goes back to the player. What true or false changes is decided by the
     * implementation, not by this interface.
     */
    public interface OnErrorListener {

        /**
         * 错误信息回调接口
         *
         * @param mp    回调对象
         * @param what  错误类别
         * @param extra 错误类型
         */
        boolean onError(NELivePlayer mp, int what, int extra);
    }

    public interface OnInfoListener {

        /**
         * 信息回调接口
         *
         * @param mp    回调对象
         * @param what  信息类别
         * @param extra 信息内容
         */
        boolean onInfo(NELivePlayer mp, int what, int extra);
    }

    public interface OnSubtitleListener {

        /**
         * 字幕回调接口
         *
         * @param show    是否显示字幕标识
         * @param timeout 字幕超时
         * @param utf8    字幕内容
         */
        void onSubtitle(boolean show, int timeout, String utf8);
    }

    public interface OnDecryptionListener {

        /**
         * 解密回调接口
         *
         * @param state 解密状态
         */
        void onDecryption(int state);
    }

    /**
     * Two callbacks: one with the list of definitions parsed from the source, one with the type
     * chosen when the player switches definition on its own.
     */
    public interface OnDefinitionListener {
        void onParseDefinition(List<NEDefinitionData> list);

        void onAutoSwitchDefinition(NEDefinitionData.DefinitionType definitionType);
    }

    /**
     * Reports which architecture was loaded and whether loading succeeded.
     */
    public interface OnDynamicLoadingListener {
        void onDynamicLoading(NEDynamicLoadingConfig.ArchitectureType architectureType, boolean isSuccess);
    }

    /**
     * Both callbacks return boolean to the player. postData and info are string-to-string maps.
     */
    public interface OnDataUploadListener {
        boolean onDataUpload(String path, String data);

        boolean onDocumentUpload(String path, Map<String, String> postData, Map<String, String> info);
    }

    /**
     * 当前播放位置回调接口
     */
    public interface OnCurrentPositionListener {
        void onCurrentPosition(long position);
    }

    /**
     * 实时时间戳信息回调接口
     */
    public interface OnCurrentSyncTimestampListener {
        void onCurrentSyncTimestamp(long timestamp);
    }

    /**
     * 实时本地时间戳信息回调接口
     */
    public interface OnCurrentRealTimeListener {
        void onCurrentRealTime(long realtime);
    }

    /**
     * 同步内容回调接口
     */
    public interface OnCurrentSyncContentListener {
        void onCurrentSyncContent(List<String> data);
    }

    public interface OnSupportDecodeListener {
        void onSupportDecode(boolean isHardware);
    }

    /**
     * Plain holder with public mutable fields and no validation. data_size is stored beside
     * usrData rather than derived from its length.
     */
    public static class NEAudioRawData {
        public int channels;
        public int sample_rate;
        public int data_size;
        public byte[] usrData;

    }

    /**
     * Plain holder with public mutable fields. stride is an array rather than a single value.
     */
    public static class NEVideoRawData {
        public int width;
        public int height;
        public int[] stride;
        public int format;
        public byte[] usrData;

    }

    public interface OnVideoFrameFilterListener {
        /**
         * 视频帧回调
         *
         * @param frame 视频帧数据
         */
        void onVideoFrameFilter(NEVideoRawData frame);
    }

    public interface OnAudioFrameFilterListener {
        /**
         * 音频帧回调
         *
         * @param frame 音频帧数据
         */
        void onAudioFrameFilter(NEAudioRawData frame);
    }

    public interface OnHttpResponseInfoListener {
        /**
         * 收到http响应后回调
         */
        void onHttpResponseInfo(int httpCode, String httpHeader);
    }

    public static final int NELP_YUV420 = 1;

    /**
     * 设置缓冲策略
     *
     * @param strategy 缓冲策略
     */
    public abstract void setBufferStrategy(int strategy);

    /**
     * 设置缓冲大小
     *
     * @param size 缓冲大小
     */
    public abstract void setBufferSize(int size);

    /**
     * 准备播放（异步）
     */
    public abstract void prepareAsync() throws IllegalStateException;

    /**
     * 媒体信息获取
     *
     * @return 返回媒体信息
     */
    public abstract NEMediaInfo getMediaInfo();


    /**
     * 设置是否启动硬解码器
     *
     * @param hardware true代表硬件解码器，false代表软件解码器
     */
    public abstract void setHardwareDecoder(boolean hardware);

    /**
     * 设置是否自动播放
     *
     * @param shouldAutoplay 是否自动播放
     */
    public abstract void setShouldAutoplay(boolean shouldAutoplay);

    /**
     * 设置是否静音
     *
     * @param mute 是否静音标识
     */
    public abstract void setMute(boolean mute);

    /**
     * 设置是否镜像
     *
     * @param mirror 是否镜像
     */
    public abstract void setMirror(boolean mirror);

    /**
     * 获取当前播放BUFFER创建截屏
     *
     * @param bitmap 用于接收当前截屏
     * @return 获取成功标志
     */
    public abstract boolean getSnapshot(Bitmap bitmap);

    /**
     * 获取当前播放BUFFER创建截屏
     *
     * @return 截屏图像
     */
    public abstract Bitmap getSnapshot();

    /**
     * 获取版本
     *
     * @return 返回版本号
     */
    public abstract String getVersion();

    /**
     * 设置显示
     */
    public abstract void setDisplay(final SurfaceHolder sh);

    /**
     * 设置Surface
     */
    public abstract void setSurface(final Surface surface);

    /**
     * 设置数据源
     *
     * @param url 通过url设置数据源
     */
    public abstract boolean setDataSource(String url) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException;

    /**
     * Overload adding an NEDataSourceConfig. It declares the same exceptions as the one-argument
     * form.
     */
    public abstract boolean setDataSource(String url, NEDataSourceConfig config) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException;

    /**
     * Takes a caller-supplied NEMediaDataSource instead of a URL. Unlike the URL overloads, it
     * declares no checked exceptions.
     */
    public abstract boolean setDataSource(NEMediaDataSource dataSource);

    /**
     * Returns a String whichever setDataSource overload was used.
     */
    public abstract String getDataSource();

    /**
     * 开始播放
     */
    public abstract void start() throws IllegalStateException;

    /**
     * 停止播放
     */
    public abstract void stop() throws IllegalStateException;

    /**
     * 暂停播放
     */
    public abstract void pause() throws IllegalStateException;

    /**
     * 释放播放器
     */
    public abstract void release();

    /**
     * 复位播放器
     */
    public abstract void reset();


    /**
     * 获得视频宽度（像素）
     *
     * @return 视频宽度（像素）
     */
    public abstract int getVideoWidth();

    /**
     * 获得视频高度（像素）
     *
     * @return 视频高度（像素）
     */
    public abstract int getVideoHeight();

    /**
     * 获得当前播放状态
     * return true:正在播放,false:未播放
     */
    public abstract boolean isPlaying();

    /**
     * seek操作
     *
     * @param msec 新的播放位置
     */
    public abstract void seekTo(long msec) throws IllegalStateException;

    /**
     * 获得当前播放位置
     *
     * @return 当前播放位置
     */
    public abstract long getCurrentPosition();

    /**
     * 获得视频总时长
     *
     * @return 视频总时长
     */
    public abstract long getDuration();

    /**
     * 获得当前缓冲位置
     *
     * @return 当前缓冲位置
     */
    public abstract long getPlayableDuration();

    /**
     * 设置字幕文件路径
     *
     * @param path 字幕文件路径
     */
    public abstract void setSubtitleFile(String path);

    /**
     * 设置音量
     *
     * @param volume 音量
     */
    public abstract void setVolume(float volume);

    /**
     * 是否循环播放（已废弃该方法，使用setLoopCount替换）
     *
     * @param looping 循环播放标识
     */
    @Deprecated
    public abstract void setLooping(int looping);

    /**
     * 是否循环播放（已废弃该方法，使用setLoopCount替换）
     * return true:循环播放,false:播放一次
     */
    @Deprecated
    public abstract boolean isLooping();

    /**
     * 设置播放器循环次数
     *
     * @param loopCount 循环次数
     */
    public abstract void setLoopCount(int loopCount);

    /**
     * 获取已设置的播放器循环次数
     *
     * @return 循环次数
     */
    public abstract int getLoopCount();

    /**
     * 设置是否精确seek
     *
     * @param accurate 是否精确seek
     */
    public abstract void setAccurateSeek(boolean accurate);

    /**
     * 设置播放速率
     */
    public abstract void setPlaybackSpeed(float speed);

    /**
     * 设置超时时间
     *
     * @param timeoutSecond 超时时间
     */
    public abstract void setPlaybackTimeout(long timeoutSecond);

    /**
     * 切换播放源
     *
     * @param url 播放地址
     */
    public abstract void switchContentUrl(String url);

    /**
     * Config overload of switchContentUrl, mirroring setDataSource(String, NEDataSourceConfig).
     */
    public abstract void switchContentUrl(String url, NEDataSourceConfig config);

    /**
     * 查询预加载URL的GSLB调度结果
     *
     * @param url 播放地址
     * @param listener GSLB调度结果回调
     */
    public abstract void queryPreloadUrlResult(String url, NEGslbResultListener listener);

    /**
     * 使用GSLB调度结果进行切流
     */
    public abstract void switchWithGslbResult(Object session, NEGslbServerModel model);

    /**
     * 获取当前播放的服务器信息
     *
     * @return 当前播放的服务器信息
     */
    public abstract NEGslbServerModel getCurrentServerModel();

    /**
     * 获取媒体实时信息
     *
     * @return 媒体实时信息
     */
    public abstract NEMediaRealTimeInfo getMediaRealTimeInfo();

    /**
     * 设置当前播放位置回调
     *
     * @param listener 回调
     */
    public abstract void setOnCurrentPositionListener(long interval, OnCurrentPositionListener listener);
    /**
     * 获取当前实时时间戳
     */
    public abstract long getCurrentRealTime();
    /**
     * 设置实时时间戳回调
     */
    public abstract void setOnCurrentRealTimeListener(long duration, OnCurrentRealTimeListener listener);
    /**
     * 设置是否开启同步
     */
    public abstract boolean setSyncOpen(boolean isSyncOpen);
    /**
     * 获取当前同步时间戳
     */
    public abstract long getCurrentSyncTimestamp();

    /**
     * 设置同步时间戳回调
     */
    public abstract void setOnCurrentSyncTimestampListener(long duration, OnCurrentSyncTimestampListener listener);

    /**
     * 设置同步内容回调
     */
    public abstract void setOnCurrentSyncContentListener(OnCurrentSyncContentListener listener);
    /**
     * 设置视频帧回调
     *
     * @param listener 回调接口
     */
    public abstract int setOnVideoFrameFilterListener(int type, OnVideoFrameFilterListener listener);
    /**
     * Sets PCM output options on their own. The int result is the implementation's status value.
     */
    public abstract int setAudioPcmDataConfig(NEAudioPcmConfig config);
    /**
     * Retry options are passed as one NEAutoRetryConfig object.
     */
    public abstract void setAutoRetryConfig(NEAutoRetryConfig retryConfig);
    /**
     * 设置原始音频帧回调
     *
     * @param listener 回调接口
     */
    public abstract int setOnAudioFrameFilterListener(OnAudioFrameFilterListener listener);
    /**
     * Registers the audio frame listener together with an NEAudioPcmConfig in one call.
     */
    public abstract int setOnAudioFrameFilterListener(NEAudioPcmConfig config, OnAudioFrameFilterListener listener);
    /**
     * 设置http响应回调
     *
     * @param listener 回调接口
     */
    public abstract void setOnHttpResponseInfoListener(OnHttpResponseInfoListener listener);


    /**
     * 设置准备监听
     *
     * @param listener 监听
     */
    public abstract void setOnPreparedListener(OnPreparedListener listener);

    /**
     * 设置播放完成监听
     *
     * @param listener 监听
     */
    public abstract void setOnCompletionListener(OnCompletionListener listener);

    /**
     * 设置缓冲监听
     *
     * @param listener 监听
     */
    public abstract void setOnBufferingUpdateListener(OnBufferingUpdateListener listener);

    /**
     * 设置seek完成监听
     *
     * @param listener 监听
     */
    public abstract void setOnSeekCompleteListener(OnSeekCompleteListener listener);

    /**
     * 设置释放监听
     *
     * @param listener 监听
     */
    public abstract void setOnReleasedListener(OnReleasedListener listener);

    /**
     * 设置视频尺寸变化监听
     *
     * @param listener 监听
     */
    public abstract void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener);

    /**
     * 设置错误监听
     *
     * @param listener 监听
     */
    public abstract void setOnErrorListener(OnErrorListener listener);

    /**
     * 设置信息监听
     *
     * @param listener 监听
     */
    public abstract void setOnInfoListener(OnInfoListener listener);

    /**
     * 设置字幕监听
     *
     * @param listener 监听
     */
    public abstract void setOnSubtitleListener(OnSubtitleListener listener);

    /**
     * 从播放器中获取视频流的音轨信息
     *
     * @return 视频流的音轨信息记录数组
     */
    public abstract NEAudioTrackInfo[] getAudioTracksInfo();

    /**
     * get current audio stream index
     *
     * @return audio index
     */
    public abstract int getSelectedAudioTrack();

    /**
     * switch current audio stream index
     *
     * @param index now audio index
     */
    public abstract int setSelectedAudioTrack(int index);

    /**
     * 同步时钟到指定播放器
     */
    public abstract void syncClockTo(NELivePlayer player);
}
