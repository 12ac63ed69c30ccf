package com.netease.neliveplayer.core;

import android.graphics.Bitmap;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.netease.neliveplayer.sdk.NEMediaDataSource;
import com.netease.neliveplayer.sdk.model.NEAudioTrackInfo;
import com.netease.neliveplayer.sdk.model.NEMediaInfo;
import com.netease.neliveplayer.sdk.model.NEMediaRealTimeInfo;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * 直播流媒体接口
 */
public interface NEPlayer {

    /**
     * 设置 SurfaceHolder
     */
    void setDisplay(SurfaceHolder sh);

    /**
     * 设置 Surface
     */
    void setSurface(Surface surface);

    /**
     * 设置播放源
     */
    void setDataSource(String path) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException;

    /**
     * 设置播放源
     */
    void setDataSourceWithHeaders(String path, Map<String, String> headers) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException;

    /**
     * 设置播放源
     */
    void setMediaDataSource(NEMediaDataSource mediaDataSource) throws IllegalArgumentException, SecurityException, IllegalStateException;

    /**
     * 设置探测时长（秒）
     */
    void setAnalyzeDuration(int seconds);

    /**
     * 设置开始播放位置
     */
    void setStartPosition(long position);

    /**
     * 设置解密密钥
     */
    void setDecryptionKey(byte[] key, int length);

    /**
     * 设置 Option
     */
    void setCacheOptions(String cacheFile, String cacheMap, boolean autoDelete);

    /**
     * 准备开始播放流媒体
     */
    void prepareAsync() throws IllegalStateException;

    /**
     * 开始播放流媒体
     */
    void start() throws IllegalStateException;

    /**
     * 停止播放流媒体
     */
    void stop() throws IllegalStateException;

    /**
     * 暂停播放流媒体
     */
    void pause() throws IllegalStateException;

    /**
     * 播放的流媒体的宽
     */
    int getVideoWidth();

    /**
     * 播放的流媒体的高
     */
    int getVideoHeight();

    /**
     * 是否正在播放流媒体
     */
    boolean isPlaying();

    /**
     * 跳到指定时间位置
     */
    void seekTo(long msec) throws IllegalStateException;

    /**
     * 获取当前流媒体播放到的进度
     */
    long getCurrentPosition();

    /**
     * 获取当前流媒体的总时间长度
     */
    long getDuration();

    /**
     * 获取当前流媒体的已经缓冲好的、可连续播放的进度
     */
    long getPlayableDuration();

    // control
    void release();

    void reset();

    //audio controls
    void setVolume(float leftVolume);

    void setMute(boolean isMute);

    NEMediaInfo getMediaInfo();

    /**
     * 获取可用的音轨信息
     */
    NEAudioTrackInfo[] getAudioTracks();

    /**
     * 选择音轨
     */
    void selectTrack(int index);

    /**
     * 获取当前选中的音轨
     */
    int getSelectedAudioTrack();

    /**
     * 设置缓冲策略
     */
    void setBufferStrategy(int strategy);

    /**
     * 设置缓冲大小
     */
    void setBufferSize(int size);

    /**
     * 设置字幕文件
     *
     * @param path 字幕文件路径
     */
    void setSubtitleFile(String path);

    /**
     * 设置缓冲控制参数
     *
     * @param param 缓冲控制参数
     */
    void setBufferParams(NEBufferParams param);

    /**
     * 设置延迟播放
     */
    void setTeleserviceDelayTime(long minDelayTime, long maxDelayTime);


    /**
     * 设置是否开启硬解码
     *
     * @param enabled 是否开启硬解码
     */
    void setHardwareDecoder(boolean enabled);

    /**
     * 设置准备好后是否自动播放
     */
    void setShouldAutoplay(boolean shouldAutoplay);

    /**
     * 设置图像镜像
     */
    void setMirror(boolean mirror);

    /**
     * 抓拍图片，返回当前播放bitmap
     */
    Bitmap getSnapshot();


    /**
     * 抓拍图片到已经存在的bitmap中
     *
     * @param existbitmap 已经存在的bitmap
     * @return boolean 是否成功抓到图片
     */
    public boolean getSnapshotInto(Bitmap existbitmap);

    /**
     * NEMediaPlayerEngine forwards the speed float to native code unchanged. No range is enforced
     * on the Java side.
     */
    void setPlaybackSpeed(float speed);

    /**
     * 设置播放超时时长（毫秒）
     */
    void setPlaybackTimeout(long timeoutMs);
    

    /**
     * get real time statistics info while playing.
     */
    NEMediaRealTimeInfo getRealTimeInfo();

    /**
     * 未调整时间戳
     */
    long getCurrentNonAdjustPosition();

    /**
     * Sei的时间戳
     */
    long getCurrentSeiPosition();

    /**
     * 开启Sei时间戳
     * @param value 是否开启Sei时间戳
     */
    void setEnableSeiTimestamp(boolean value);

    /**
     * 设置循环播放次数
     */
    void setLoopCount(int loopCount);

    /**
     * 设置是否精确seek
     * @param value 是否精确seek
     */
    void setAccurateSeek(boolean value);

    /**
     * 设置日志级别
     */
    void setLogLevel(int logLevel);

    /**
     *  trace Video info
     * @return the info of current Video.
     */
    VideoInfo getVideoInfo();

    /**
     * Follows the clock of another NEPlayer, which is not one of the listener types below.
     */
    void syncClockTo(NEPlayer player);

    /**
     * Register a callback to be invoked when the media source is ready
     * for playback.
     *
     * @param listener the callback that will be run
     */
    void setOnPreparedListener(NEPlayer.PreparedListener listener);

    /**
     * Register a callback to be invoked when the end of a media source
     * has been reached during playback.
     *
     * @param listener the callback that will be run
     */
    void setOnCompletionListener(NEPlayer.CompletionListener listener);

    /**
     * Register a callback to be invoked when the status of a network
     * stream's buffer has changed.
     *
     * @param listener the callback that will be run.
     */
    void setOnBufferingListener(NEPlayer.BufferingListener listener);

    void setOnSeekCompleteListener(NEPlayer.SeekCompleteListener listener);

    void setOnReleasedListener(NEPlayer.ReleasedListener listener);

    void setOnVideoSizeChangedListener(NEPlayer.VideoSizeChangedListener listener);

    void setOnErrorListener(NEPlayer.ErrorListener listener);

    void setOnFirstScreenListener(NEPlayer.FirstScreenListener listener);

    void setOnInfoListener(NEPlayer.InfoListener listener);

    void setOnSubtitleListener(NEPlayer.SubtitleListener listener);

    void setOnSyncContentListener(NEPlayer.SyncContentListener listener);

    /**
     * enable is an int, matching NEMediaPlayerEngine.registerGetVideoRawDataCB.
     */
    void setVideoRawDataListener(int enable, NEPlayer.VideoRawDataListener listener);

    /**
     * sampleRate and channels correspond to the arguments of
     * NEMediaPlayerEngine.setAudioRawDataCallbackParams.
     */
    void setAudioRawDataListener(int sampleRate, int channels, NEPlayer.AudioRawDataListener listener);

    /**
     * player message callback
     */
    void setOnHttpResponseInfoListener(NEPlayer.HttpResponseInfoListener listener);

    void setOnStatisticsListener(NEPlayer.StatisticsListener listener);

    /**
     * Every listener below has a single abstract method, so a lambda can implement it.
     */
    interface PreparedListener {
        void onPrepared();
    }

    interface CompletionListener {
        void onCompletion();
    }

    interface BufferingListener {
        void onBuffering(int percent);
    }

    interface SeekCompleteListener {
        void onSeekComplete();
    }

    interface ReleasedListener {
        void onReleased();
    }

    interface VideoSizeChangedListener {
        void onVideoSizeChanged(int width, int height, int sarNum, int sarDen);
    }

    interface ErrorListener {
        boolean onError(int what, int extra);
    }

    interface FirstScreenListener {
        void onFirstScreen();
    }

    interface InfoListener {
        boolean onInfo(int what, int extra);
    }

    interface SubtitleListener {
        void onSubtitle(boolean show, int id, String text);
    }

    interface SyncContentListener {
        void onSyncContent(List<String> contents);
    }

    /**
     * Takes the values of EngineCallback.onVideoRawData, with the data moved before the format, so
     * whatever connects the two must map between them.
     */
    interface VideoRawDataListener {
        void onVideoRawData(byte[] data, int format, int width, int height, int[] extras);
    }

    /**
     * The argument order differs from EngineCallback.onAudioRawData, which gives data and length
     * before sample rate and channels.
     */
    interface AudioRawDataListener {
        void onAudioRawData(int sampleRate, int channels, byte[] data, int size);
    }

    interface HttpResponseInfoListener{
        void onHttpResponseInfo(int code, String headers);
    }

    /**
     * getBlockDuration on the received info clears its block durations. Only the first caller sees
     * each value.
     */
    interface StatisticsListener{
        void onStatistics(NEStatisticsInfo statisticsInfo);
    }
}
