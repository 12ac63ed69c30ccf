/*
 * Defines the abstract player API together with its static entry points. init forwards to
 * SdkInitializer and then sets the shared sInitialized flag. Both create overloads read that flag,
 * build a DefaultNELivePlayer only once it is set, and throw otherwise, so init must come first.
 * The preload-URL statics forward to GslbWrapper, the dynamic-load check goes to the
 * DynamicLoadManager singleton, and getSDKInfo goes to DefaultNELivePlayer; none of these four
 * groups read the flag. Every instance method is abstract, and callers receive events through the
 * nested listener interfaces and the raw frame holders.
 */
package com.netease.neliveplayer.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.netease.neliveplayer.DefaultNELivePlayer;
import com.netease.neliveplayer.SdkInitializer;
import com.netease.neliveplayer.core.NELibLoader;
import com.netease.neliveplayer.gslb.GslbWrapper;
import com.netease.neliveplayer.internal.dynamicload.DynamicLoadManager;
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
 * 直播/点播播放器
 */
public abstract class NELivePlayer
{

    /**
     * 初始化播放器SDK
     *
     * @param context Context
     * @param config  sdk配置信息
     */

    public static void init(Context context, NESDKConfig config)
    {
        // SdkInitializer runs before the flag is set, so if it throws, the flag stays false and
        // create keeps refusing.
        SdkInitializer.init(context, config);
        // Nothing in this class clears the flag. A repeated init reruns SdkInitializer, and later
        // create calls still succeed.
        sInitialized.set(true);
    }

    /**
     * 创建播放器
     *
     * @param loader NELibLoader
     * @return 播放器实例
     */
    public static NELivePlayer create(NELibLoader loader) throws UnsatisfiedLinkError, UnsupportedOperationException
    {
        // Without an earlier init, this throws UnsupportedOperationException before any player is
        // constructed.
        if (sInitialized.get()) {
            // The loader is passed to DefaultNELivePlayer as given; this method does not check it
            // for null.
            return new DefaultNELivePlayer(loader);
        } else {
            throw new UnsupportedOperationException("init must be called before create!");
        }
    }


    /**
     * 创建播放器
     *
     * @return 播放器实例
     */
    public static NELivePlayer create() throws UnsatisfiedLinkError, UnsupportedOperationException
    {
        // Uses the same gate as create(NELibLoader), but builds DefaultNELivePlayer without a
        // loader.
        if (sInitialized.get()) {
            return new DefaultNELivePlayer();
        } else {
            throw new UnsupportedOperationException("init must be called before create!");
        }
    }

    /**
     * 动态加载是否已经就绪
     *
     * @return true 已就绪
     */
    public static boolean isDynamicLoadReady() {
        // Reads readiness straight from the DynamicLoadManager singleton and does not look at
        // sInitialized.
        return DynamicLoadManager.getInstance().isReady();
    }

    /**
     * 返回SDK信息
     *
     * @return SDK 信息
     */
    public static NESDKInfo getSDKInfo(Context context)
    {
        // Forwards to DefaultNELivePlayer's static method with the caller's context and works
        // regardless of the init flag.
        return DefaultNELivePlayer.getSDKInfo(context);
    }

    /**
     * 添加预加载解析地址
     *
     * @param urlArray url数组
     */
    public static void addPreloadUrls(ArrayList<String> urlArray) {
        // Like remove, query and refresh below, this passes straight through to a GslbWrapper
        // static method, with the list handed over as given.
        GslbWrapper.addPreloadUrls(urlArray);
    }

    /**
     * 删除预加载解析地址
     *
     * @param urlArray url数组
     */
    public static void removePreloadUrls(ArrayList<String> urlArray) {
        GslbWrapper.removePreloadUrls(urlArray);
    }

    /**
     * 查询预加载解析地址
     */
    public static Map<String, Integer> queryPreloadUrls() {
        // Returns whatever map GslbWrapper produces, with String keys and Integer values.
        return GslbWrapper.queryPreloadUrls();
    }

    /**
     * 刷新预解析URL
     */
    public static void refreshPreloadUrls() {
        GslbWrapper.refreshPreloadUrls();
    }

    /**
     * Int constant 1, of the same int type as the pixelFormat argument of
     * setOnVideoFrameFilterListener and NEVideoRawData.format.
     */
    public static final int NELP_YUV420 = 1;

    /**
     * The buffer setters take raw ints, and this class defines no named values for them.
     */
    public abstract void setBufferStrategy(int type);

    public abstract void setBufferSize(int size);

    /**
     * Declares IllegalStateException, as do start, stop, pause and seekTo. This marks the calls
     * that the subclass may reject in the wrong state.
     */
    public abstract void prepareAsync() throws IllegalStateException;

    public abstract NEMediaInfo getMediaInfo();

    public abstract void setHardwareDecoder(boolean enable);

    public abstract void setShouldAutoplay(boolean shouldAutoplay);

    public abstract void setMute(boolean mute);

    public abstract void setMirror(boolean mirror);

    /**
     * There are two snapshot forms: this one fills a Bitmap the caller supplies and reports the
     * outcome as a boolean, and the next returns a Bitmap itself.
     */
    public abstract boolean getSnapshot(Bitmap snapshot);

    public abstract Bitmap getSnapshot();

    public abstract String getVersion();

    /**
     * 设置播放画布
     *
     * @param sh SurfaceHolder
     */
    public abstract void setDisplay(SurfaceHolder sh);

    /**
     * 设置播放画布
     *
     * @param surface Surface
     */
    public abstract void setSurface(Surface surface);

    /**
     * 设置数据源
     *
     * @param path URL
     * @return true 设置成功
     */
    public abstract boolean setDataSource(String path) throws IOException, IllegalArgumentException, SecurityException,
            IllegalStateException;

    /**
     * 设置数据源配置
     *
     * @param path   URL
     * @param config 数据源配置
     * @return true 设置成功
     */
    public abstract boolean setDataSource(String path, NEDataSourceConfig config) throws IOException, IllegalArgumentException,
            SecurityException, IllegalStateException;

    /**
     * 设置数据源
     *
     * @param source NEMediaDataSource
     * @return true 设置成功
     */
    public abstract boolean setDataSource(NEMediaDataSource source);

    /**
     * 获取数据源
     *
     * @return 数据源
     */
    public abstract String getDataSource();

    /**
     * 播放器开始播放
     *
     * @throws IllegalStateException 在错误的状态下抛出异常
     */
    public abstract void start() throws IllegalStateException;

    /**
     * 播放器停止播放
     *
     * @throws IllegalStateException 在错误的状态下抛出异常
     */
    public abstract void stop() throws IllegalStateException;

    /**
     * 播放器暂停
     *
     * @throws IllegalStateException 在错误的状态下抛出异常
     */
    public abstract void pause() throws IllegalStateException;

    /**
     * 释放播放器资源
     */
    public abstract void release();

    /**
     * 重置播放器
     */
    public abstract void reset();

    /**
     * 获取视频原始宽度
     *
     * @return 视频宽度
     */
    public abstract int getVideoWidth();

    /**
     * 获取视频原始高度
     *
     * @return 视频高度
     */
    public abstract int getVideoHeight();

    /**
     * 是否在播放
     *
     * @return true 正在播放中
     */
    public abstract boolean isPlaying();

    /**
     * 跳转到指定位置
     *
     * @param time 目标位置
     * @throws IllegalStateException 在错误的状态下抛出异常
     */
    public abstract void seekTo(long time) throws IllegalStateException;

    /**
     * 播放器当前时间位置
     *
     * @return 当前位置
     */
    public abstract long getCurrentPosition();

    /**
     * 获取视频总时长
     *
     * @return 总时长
     */
    public abstract long getDuration();

    /**
     * 获取可播放时长
     */
    public abstract long getPlayableDuration();

    /**
     * 字幕文件路径设置
     */
    public abstract void setSubtitleFile(String path);

    /**
     * 音量设置
     */
    public abstract void setVolume(float volume);

    /**
     * 设置是否循环播放
     *
     * @param loop 是否循环播放
     */
    @Deprecated
    public abstract void setLooping(int loop);

    /**
     * 获取循环播放配置
     *
     * @return true 循环播放
     */
    @Deprecated
    public abstract boolean isLooping();

    /**
     * 设置循环播放次数
     *
     * @param loopCount 循环播放次数
     */
    public abstract void setLoopCount(int loopCount);

    /**
     * 获取循环播放次数
     *
     * @return 循环次数
     */
    public abstract int getLoopCount();

    /**
     * 设置是否精确定位
     */
    public abstract void setAccurateSeek(boolean accurate);

    /**
     * 设置倍速播放
     *
     * @param speed 播放倍数
     */
    public abstract void setPlaybackSpeed(float speed);

    /**
     * 设置播放的最长超时时间。
     *
     * @param timeout 超时时长
     */
    public abstract void setPlaybackTimeout(long timeout);

    /**
     * 切换播放地址。
     *
     * @param url 播放地址
     */
    public abstract void switchContentUrl(String url);

    /**
     * 切换播放地址和参数。
     *
     * @param url  播放地址
     * @param param 数据源配置
     */
    public abstract void switchContentUrl(String url, NEDataSourceConfig param);

    /**
     * 查询预解析地址的结果
     *
     * @param url 播放地址
     */
    public abstract void queryPreloadUrlResult(String url, NEGslbResultListener listener);

    /**
     * 使用预解析的结果切换播放地址
     *
     * @param selSrcObj      预解析结果
     * @param currServerInfo 服务器信息
     */
    public abstract void switchWithGslbResult(Object selSrcObj, NEGslbServerModel currServerInfo);

    /**
     * 获取已使用的GSLB解析结果
     */
    public abstract NEGslbServerModel getCurrentServerModel();

    /**
     * 获取实时播放信息
     *
     * @return NEMediaRealTimeInfo
     */
    public abstract NEMediaRealTimeInfo getMediaRealTimeInfo();

    /**
     * 设置播放进度回调监听器
     *
     * @param mils     每多长时间回调一次
     * @param listener OnCurrentPositionListener
     */
    public abstract void setOnCurrentPositionListener(long mils, OnCurrentPositionListener listener);

    /**
     * 获取当前播放内容的真实时间,不以播放进度为准
     *
     * @return 当前播放内容真实时间
     */
    public abstract long getCurrentRealTime();

    /**
     * 设置获取当前播放内容的真实时间回调监听器
     *
     * @param mils     每多长时间回调一次
     * @param listener OnCurrentRealTimeListener
     */
    public abstract void setOnCurrentRealTimeListener(long mils, OnCurrentRealTimeListener listener);

    /**
     * 设置是否开启同步
     *
     * @param isOpen true 开启,false 不开启
     */
    public abstract boolean setSyncOpen(boolean isOpen);

    /**
     * 获取当前同步时间戳
     *
     * @return 当前同步时间戳
     */
    public abstract long getCurrentSyncTimestamp();

    /**
     * 设置同步时间戳回调监听器
     *
     * @param mils     每多长时间回调一次
     * @param listener OnCurrentSyncTimestampListener
     */
    public abstract void setOnCurrentSyncTimestampListener(long mils, OnCurrentSyncTimestampListener listener);

    /**
     * 设置 同步内容回调监听器
     *
     * @param listener OnCurrentSyncContentListener
     */
    public abstract void setOnCurrentSyncContentListener(OnCurrentSyncContentListener listener);

    /**
     * Returns an int result rather than void, like setAudioPcmDataConfig, both
     * setOnAudioFrameFilterListener overloads and setSelectedAudioTrack. Frames reach the listener
     * as NEVideoRawData.
     */
    public abstract int setOnVideoFrameFilterListener(int pixelFormat, OnVideoFrameFilterListener listener);

    /**
     * 设置播放时获取音频数据的配置参数
     *
     * @param audioPcmConfig 音频数据输出格式
     */
    public abstract int setAudioPcmDataConfig(NEAudioPcmConfig audioPcmConfig);

    /**
     * Returns void, so unlike the frame and PCM setters around it, no status comes back to the
     * caller.
     */
    public abstract void setAutoRetryConfig(NEAutoRetryConfig autoRetryConfig);


    public abstract int setOnAudioFrameFilterListener(OnAudioFrameFilterListener listener);

    /**
     * Takes the same NEAudioPcmConfig type as setAudioPcmDataConfig, together with the listener,
     * in one call; the overload above takes only the listener.
     */
    public abstract int setOnAudioFrameFilterListener(NEAudioPcmConfig config, OnAudioFrameFilterListener onAudioFrameFilterListener);

    public abstract void setOnHttpResponseInfoListener(OnHttpResponseInfoListener listener);

    /**
     * Each setter from here down takes one of the nested interfaces. Most of those callbacks name
     * the player they came from as mp.
     */
    public abstract void setOnPreparedListener(OnPreparedListener listener);

    public abstract void setOnCompletionListener(OnCompletionListener listener);

    public abstract void setOnBufferingUpdateListener(OnBufferingUpdateListener listener);

    public abstract void setOnSeekCompleteListener(OnSeekCompleteListener listener);

    public abstract void setOnReleasedListener(OnReleasedListener listener);

    public abstract void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener);

    public abstract void setOnErrorListener(OnErrorListener listener);

    public abstract void setOnInfoListener(OnInfoListener listener);

    public abstract void setOnSubtitleListener(OnSubtitleListener listener);

    /**
     * 准备回调
     */
    public interface OnPreparedListener
    {
        /**
         * Delivers only the player, so a handler shared by several players can tell them apart by
         * mp.
         */
        void onPrepared(NELivePlayer mp);
    }

    /**
     * 播放结束回调
     */
    public interface OnCompletionListener
    {
        void onCompletion(NELivePlayer mp);
    }

    /**
     * 缓冲进度回调
     */
    public interface OnBufferingUpdateListener
    {
        void onBufferingUpdate(NELivePlayer mp, int percent);
    }

    /**
     * 完成Seek播放位置回调
     */
    public interface OnSeekCompleteListener
    {
        void onSeekComplete(NELivePlayer mp);
    }

    /**
     * 释放完成回调
     */
    public interface OnReleasedListener
    {
        void onReleased(NELivePlayer mp);
    }

    /**
     * 视频尺寸变化回调
     */
    public interface OnVideoSizeChangedListener
    {
        /**
         * Besides width and height, this reports sarNum and sarDen as two separate ints.
         */
        void onVideoSizeChanged(NELivePlayer mp, int width, int height, int sarNum, int sarDen);
    }

    /**
     * 错误回调
     */
    public interface OnErrorListener
    {
        /**
         * Returns a boolean, as do onInfo and both OnDataUploadListener methods; every other
         * callback declared here returns void.
         */
        boolean onError(NELivePlayer mp, int what, int extra);
    }

    /**
     * 提示回调
     */
    public interface OnInfoListener
    {
        boolean onInfo(NELivePlayer mp, int what, int extra);
    }


    /**
     * 字幕回调
     */
    public interface OnSubtitleListener
    {
        /**
         * Receives no player reference, unlike the callbacks above it. A handler shared by several
         * players cannot tell from its arguments which one raised it.
         */
        void onSubtitle(boolean open, int what, String file);
    }

    /**
     * 日志回调
     */
    public interface OnLogListener
    {
        void onLog(int level, String tag, String msg);
    }

    /**
     * 定义上报数据处理
     */
    public interface OnDataUploadListener
    {
        /**
         * Two reporting forms exist: this one takes a class name and one param string, and
         * onDocumentUpload takes status and tags as separate string maps.
         */
        boolean onDataUpload(String className, String param);

        boolean onDocumentUpload(String className, Map<String, String> status, Map<String, String> tags);
    }

    /**
     * 定义切换清晰度等级回调
     */
    public interface OnDefinitionListener
    {
        /**
         * Parsed definitions arrive as a list, while automatic switches report only the
         * DefinitionType.
         */
        void onParseDefinition(List<NEDefinitionData> definitionDatas);

        void onAutoSwitchDefinition(NEDefinitionData.DefinitionType definitionType);
    }

    /**
     * 解密回调
     */
    public interface OnDecryptionListener
    {
        /**
         * Receives a single int opt and no player reference.
         */
        void onDecryption(int opt);
    }

    /**
     * 动态加载回调
     */
    public interface OnDynamicLoadingListener
    {
        /**
         * Reports which ArchitectureType was involved and whether loading succeeded as a boolean.
         */
        void onDynamicLoading(NEDynamicLoadingConfig.ArchitectureType architectureType, boolean success);
    }

    /**
     * 解码支持回调
     */
    public interface OnSupportDecodeListener
    {
        void onSupportDecode(boolean isSupported);
    }

    /**
     * 定义播放随进度回调
     */
    public interface OnCurrentPositionListener
    {
        /**
         * For this listener and the two that follow, the callback interval is the mils argument of
         * the matching setter, and each callback also receives a long value named mils.
         */
        void onCurrentPosition(long mils);
    }

    /**
     * 定义直播随进度回调
     */
    public interface OnCurrentRealTimeListener
    {
        void onCurrentRealTime(long mils);
    }

    /**
     * 同步时间戳回调
     */
    public interface OnCurrentSyncTimestampListener
    {
        void onCurrentSyncTimestamp(long mils);
    }

    /**
     * 同步内容回调
     */
    public interface OnCurrentSyncContentListener
    {
        /**
         * Receives only the list of key strings, with no timestamp attached.
         */
        void onCurrentSyncContent(List<String> keysList);
    }

    /**
     * Plain holder with public fields, handed to OnVideoFrameFilterListener. It has no constructor
     * or checks, so the bytes, format, dimensions and stride array are whatever the producer fills
     * in.
     */
    public static class NEVideoRawData {
        /**
         * 视频原始数据
         */
        public byte[] usrData;
        /**
         * 视频数据格式
         */
        public int format;
        /**
         * 视频帧的宽度
         */
        public int width;
        /**
         * 视频帧的高度
         */
        public int height;
        /**
         * 步长
         */
        public int[] stride;
    }

    /**
     * A single callback per frame receives the whole NEVideoRawData object rather than separate
     * arguments.
     */
    public interface OnVideoFrameFilterListener
    {
        void onVideoFrameFilter(NEVideoRawData vframe);
    }

    /**
     * Audio counterpart of NEVideoRawData, handed to OnAudioFrameFilterListener. data_size is a
     * field of its own, separate from usrData.length.
     */
    public static class NEAudioRawData {
        /**
         * 音频原始数据
         */
        public byte[] usrData;
        /**
         * 音频数据的采样率
         */
        public int sample_rate;
        /**
         * 音频数据的声道数
         */
        public int channels;
        /**
         * 音频数据大小
         */
        public int data_size;
    }

    /**
     * Registered through either setOnAudioFrameFilterListener overload; both return an int.
     */
    public interface OnAudioFrameFilterListener
    {
        void onAudioFrameFilter(NEAudioRawData aframe);
    }


    /**
     * Receives the code as an int and the header text as one String, without the player reference.
     */
    public interface OnHttpResponseInfoListener
    {
        void onHttpResponseInfo(int code, String header);
    }

    /**
     * 获取音频轨道数据的音轨信息
     */
    public abstract NEAudioTrackInfo[] getAudioTracksInfo();

    /**
     * 获取被选音轨的index
     *
     * @return 当前选中的音轨index
     */
    public abstract int getSelectedAudioTrack();

    /**
     * 选择音轨
     *
     * @param index 音轨的index，可通过 getAudioTracksInfo 的方法来获取音轨信息
     */
    public abstract int setSelectedAudioTrack(int index);

    /**
     * 同步播放器时钟
     */
    public abstract void syncClockTo(NELivePlayer player);

    /**
     * Written only by init in this class and read by both create overloads. AtomicBoolean makes
     * the write seen by a create on another thread. The field is public, so code outside this
     * class can also change it.
     */
    public static final AtomicBoolean sInitialized = new AtomicBoolean(false);

}
