package com.netease.neliveplayer.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.netease.neliveplayer.NEPlayerImpl;
import com.netease.neliveplayer.core.NELibLoader;
import com.netease.neliveplayer.gslb.GslbClient;
import com.netease.neliveplayer.hwdec.HwDecodeWhiteListConfig;
import com.netease.neliveplayer.hwdec.HwDecodeWhiteListManager;
import com.netease.neliveplayer.hwdec.store.WhiteListStore;
import com.netease.neliveplayer.proxy.config.NEPlayerConfig;
import com.netease.neliveplayer.proxy.decrypt.DecryptKeyFetcher;
import com.netease.neliveplayer.proxy.decrypt.KeyUrlConfig;
import com.netease.neliveplayer.proxy.device.DeviceInfo;
import com.netease.neliveplayer.proxy.loader.DynamicLoader;
import com.netease.neliveplayer.proxy.gslb.NEGslbResultListener;
import com.netease.neliveplayer.proxy.gslb.NEGslbServerModel;
import com.netease.neliveplayer.proxy.log.LogConfig;
import com.netease.neliveplayer.proxy.log.LogManager;
import com.netease.neliveplayer.proxy.log.LogContext;
import com.netease.neliveplayer.proxy.log.ProxyStarter;
import com.netease.neliveplayer.proxy.log.writer.BaseLogWriter;
import com.netease.neliveplayer.proxy.statistics.StatisticsConfig;
import com.netease.neliveplayer.proxy.statistics.StatisticsManager;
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
import com.netease.neliveplayer.util.storage.StorageHelper;
import com.netease.neliveplayer.util.storage.StorageManager;
import com.netease.neliveplayer.util.storage.StorageType;
import com.netease.neliveplayer.util.sys.ServerEnv;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * Description : 媒体播放器
 *
 * 使用方法：
 * <pre>
 * import com.netease.neliveplayer.sdk.NELivePlayer;
 * import com.netease.neliveplayer.sdk.NEMediaErrorCode;
 * import java.io.IOException;
 *
 *
 *   // ...
 *   NELivePlayer mMediaPlayer = null;
 *
 *   protected void onCreate(Bundle savedInstanceState) {
 *       // ...
 *   }
 *
 *   public void onDestroy() {
 *       // ...
 *   }
 *
 *   public void setVideoPath(String url) {
 *       try {
 *           mMediaPlayer = NELivePlayer.create();
 *
 *           // TODO: Config Player
 *
 *           mMediaPlayer.setOnPreparedListener(mPreparedListener);
 *           mMediaPlayer.setOnVideoSizeChangedListener(mSizeChangedListener);
 *           mMediaPlayer.setOnCompletionListener(mCompletionListener);
 *           mMediaPlayer.setOnBufferingUpdateListener(mBufferingUpdateListener);
 *           mMediaPlayer.setOnErrorListener(mErrorListener);
 *           mMediaPlayer.setOnInfoListener(mInfoListener);
 *           mMediaPlayer.setOnSeekCompleteListener(mSeekCompleteListener);
 *
 *           mMediaPlayer.setDataSource(url);
 *           mMediaPlayer.prepareAsync();
 *           mMediaPlayer.start();
 *       } catch (Throwable t) {
 *           t.printStackTrace();
 *       }
 *   }
 *
 *
 *   private NELivePlayer.OnPreparedListener mPreparedListener = new NELivePlayer.OnPreparedListener() {
 *       @Override
 *       public void onPrepared(NELivePlayer mp) {
 *       }
 *   };
 *
 *   private NELivePlayer.OnVideoSizeChangedListener mSizeChangedListener = new NELivePlayer.OnVideoSizeChangedListener() {
 *       @Override
 *       public void onVideoSizeChanged(NELivePlayer mp, int narrowPixel, int widePixel, int sarNum, int sarDen) {
 *       }
 *   };
 *
 *   private NELivePlayer.OnCompletionListener mCompletionListener = new NELivePlayer.OnCompletionListener() {
 *       @Override
 *       public void onCompletion(NELivePlayer mp) {
 *       }
 *   };
 *
 *   private NELivePlayer.OnBufferingUpdateListener mBufferingUpdateListener = new NELivePlayer.OnBufferingUpdateListener() {
 *       @Override
 *       public void onBufferingUpdate(NELivePlayer mp, int percent) {
 *       }
 *   };
 *
 *   private NELivePlayer.OnErrorListener mErrorListener = new NELivePlayer.OnErrorListener() {
 *       @Override
 *       public boolean onError(NELivePlayer mp, int error, int extra) {
 *           return false;
 *       }
 *   };
 *
 *   private NELivePlayer.OnInfoListener mInfoListener = new NELivePlayer.OnInfoListener() {
 *       @Override
 *       public boolean onInfo(NELivePlayer mp, int arg, int extra) {
 *           return false;
 *       }
 *   };
 *
 *   private NELivePlayer.OnSeekCompleteListener mSeekCompleteListener = new NELivePlayer.OnSeekCompleteListener() {
 *       @Override
 *       public void onSeekComplete(NELivePlayer mp) {
 *       }
 *   };
 *
 *
 * </pre>
 */

public abstract class NELivePlayer {

    public final static int NELP_YUV420 = 0x1;         //yuv420

    /**
     * init player, 必须先初始化，才能和使用player.
     *
     * @param context context
     * @param config config
     */
    public static void init(Context context, NESDKConfig config) {
        // Context and config must be non-null: context is dereferenced here and config just below.
        // StorageHelper is set up first, before any StorageManager directory is read in this
        // method.
        StorageHelper.init(context, StorageHelper.getExternalCachePath(context.getApplicationContext()) + "/app");
        DeviceInfo.InstanceHolder.instance.init(context, StorageManager.getInstance().getDirectory(StorageType.TYPE_FILE));
        // A default private config lets every later config.privateConfig read go ahead without a
        // null check.
        if (config.privateConfig == null) {
            config.privateConfig = new NEPlayerConfig();
        }
        //init log, should before hardware white list
        LogConfig logConfig = new LogConfig();
        logConfig.thirdUserId = config.thirdUserId;
        logConfig.logDir = StorageManager.getInstance().getDirectory(StorageType.TYPE_LOG);
        logConfig.uploadUrl = config.privateConfig.uploadLogUrl;
        logConfig.uploadDisabled = !config.privateConfig.isUploadLog;
        // The dev environment gets level 2 and every other environment gets level 4, for both file
        // and console.
        logConfig.fileLogLevel = ServerEnv.isDevEnv() ? 2 : 4;
        logConfig.consoleLogLevel = ServerEnv.isDevEnv() ? 2 : 4;
        // 2097152 is 2 * 1024 * 1024.
        logConfig.maxFileSize = 2097152L;
        logConfig.maxFileCount = 20;
        logConfig.uploadDelay = 10;
        LogManager logManager = LogManager.InstanceHolder.INSTANCE;
        // Log setup runs once per process. A second init call skips this block, so the first
        // call's LogConfig stays in effect.
        if (!logManager.initialized) {
            logManager.initialized = true;
            logManager.config = logConfig;
            logManager.context = context;
            logManager.uploadDisabled = logConfig.uploadDisabled;
            String deviceInfo = logManager.buildDeviceInfo();
            logManager.uploadPendingLogs();
            LogContext logContext = LogContext.InstanceHolder.INSTANCE;
            logContext.context = context;
            logContext.config = logConfig;
            ProxyStarter.startProxy(logConfig.logDir, logConfig.consoleLogLevel, logConfig.fileLogLevel, logConfig.maxFileSize);
            try {
                // A failure here is only printed; init carries on.
                logManager.logJson.put("url", "no_pull_url");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            ProxyStarter.info("NELogManager", deviceInfo);
        }
        // These two listeners are replaced on every init call, even when the log block above was
        // skipped.
        BaseLogWriter.setLogListener(config.logListener);
        logManager.uploadListener = config.dataUploadListener;

        // hardware decode white list, refreshed at most once every 7 days
        HwDecodeWhiteListConfig whiteListConfig = new HwDecodeWhiteListConfig();
        // 604800000 ms = 7 * 24 * 60 * 60 * 1000.
        whiteListConfig.updateInterval = 604800000L;
        whiteListConfig.queryUrl = NEPlayerConfig.QUERY_HW_WHITELIST_URL;
        whiteListConfig.disabled = !NEPlayerConfig.isConnectWhiteList;
        HwDecodeWhiteListManager whiteListManager = HwDecodeWhiteListManager.getInstance();
        whiteListManager.context = context;
        whiteListManager.config = whiteListConfig;
        whiteListManager.listener = config.supportDecodeListener;
        if (whiteListManager.context == null) {
            throw new IllegalArgumentException("The input argument CONTEXT can't be null!");
        }
        // Below API 16, where MediaCodec is not available, no query is made. Both support flags
        // become 0 and the result is settled as unsupported.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            whiteListManager.state = 2;
            whiteListManager.h265Support = 0;
            whiteListManager.h264Support = 0;
            whiteListManager.notifyDecodeSupport(false);
        } else if (whiteListManager.state == 0) {
            whiteListManager.h264Support = WhiteListStore.readFlag(whiteListManager.context, "key_support_h264");
            whiteListManager.h265Support = WhiteListStore.readFlag(whiteListManager.context, "key_support_h265");
            Context prefsContext = whiteListManager.context;
            SharedPreferences sharedPreferences;
            // A missing context or missing preferences count as a last update at time 0. The
            // elapsed time then exceeds any interval, so a query is due.
            long lastUpdateTime = prefsContext == null ? 0L
                    : (sharedPreferences = prefsContext.getSharedPreferences("key_white_list", Context.MODE_PRIVATE)) == null ? 0L
                    : sharedPreferences.getLong("key_last_update_time", 0L);
            // The cache is still fresh, so the result is settled from the cached h265 flag, where
            // 1 means supported. The h264 flag is read but not passed here.
            if (System.currentTimeMillis() - lastUpdateTime < whiteListManager.config.updateInterval) {
                whiteListManager.state = 2;
                whiteListManager.notifyDecodeSupport(whiteListManager.h265Support == 1);
            } else if (!whiteListManager.config.disabled && whiteListManager.fetchTask == null) {
                whiteListManager.fetchTask = whiteListManager.new FetchTask();
                whiteListManager.fetchTask.execute(new String[]{whiteListManager.config.queryUrl});
                whiteListManager.state = 1;
            }
        }
        //init gslb config, should before statistics
        GslbClient.init(context);
        GslbClient.setEnabled(config.privateConfig.isConnectGslb);
        // Milliseconds to whole seconds by integer division, then cast to int: 30500 gives 30, and
        // anything below 1000 gives 0.
        GslbClient.setResultValidity((int) (config.refreshPreLoadDuration / 1000));
        GslbClient.setGslbRequestUrl(config.privateConfig.gslbUrl);

        //init statistics config
        StatisticsConfig statisticsConfig = new StatisticsConfig();
        statisticsConfig.disabled = !config.privateConfig.isCollectStatistics;
        statisticsConfig.url = config.privateConfig.statisticsUrl;
        statisticsConfig.listener = config.dataUploadListener;
        statisticsConfig.thirdUserId = config.thirdUserId;
        StatisticsManager.config = statisticsConfig;

        // dynamic loading of the native libraries
        NEDynamicLoadingConfig dynamicLoadingConfig = config.dynamicLoadingConfig;
        DynamicLoader dynamicLoader = DynamicLoader.getInstance();
        // Dynamic loading happens only when a config is given and its flag is set; otherwise this
        // block does nothing.
        if (context != null && dynamicLoadingConfig != null && dynamicLoadingConfig.isDynamicLoading) {
            // Downloaded libraries live in a version-named folder under internal files, so each
            // SDK version uses its own directory.
            dynamicLoader.dir = StorageHelper.getFilesPath(context) + "/libs/v2.4.5";
            dynamicLoader.config = dynamicLoadingConfig;
            // The ABI is detected before the loaded check and the URL check that follow.
            dynamicLoader.abi = dynamicLoader.selectAbi();
            if (!dynamicLoader.isLoaded()) {
                // && binds tighter than ||: init fails if any selected architecture has an empty
                // download URL. This throw leaves sInited false, so create() keeps refusing.
                if (dynamicLoader.config.isArmeabi && TextUtils.isEmpty(dynamicLoader.config.armeabiUrl)
                        || dynamicLoader.config.isArmeabiv7a && TextUtils.isEmpty(dynamicLoader.config.armeabiv7aUrl)
                        || dynamicLoader.config.isArmeabiv8a && TextUtils.isEmpty(dynamicLoader.config.arm64v8aUrl)
                        || dynamicLoader.config.isX86 && TextUtils.isEmpty(dynamicLoader.config.x86Url)) {
                    throw new RuntimeException("You must set so download url!");
                }
                dynamicLoader.scheduleRetry(0L);
            }
        }
        // The fetcher gets its own KeyUrlConfig built from the private config's URL and flag.
        DecryptKeyFetcher.config = new KeyUrlConfig(config.privateConfig.requestDecryptionKeyUrl, config.privateConfig.isRequestDecryptionKey);
        // The player gets level 3 in dev and 4 otherwise, unlike the 2/4 used for logging above.
        NEPlayerImpl.configureSdk(config, ServerEnv.isDevEnv() ? 3 : 4);
        DeviceInfo.InstanceHolder.instance.fetchLastKnownLocation();
        // This is set last, so create() succeeds only after every step above has finished without
        // throwing.
        sInited = true;
    }

    /**
     * create NEPlayer
     *
     * @return NELivePlayer
     * @throws UnsatisfiedLinkError         no library loaded
     * @throws UnsupportedOperationException init must be called before create
     */
    public static NELivePlayer create() throws UnsatisfiedLinkError, UnsupportedOperationException {
        // The check is process-wide: one successful init lets any later create() through. Nothing
        // resets the flag.
        if (!sInited) {
            throw new UnsupportedOperationException("init must be called before create!");
        }
        return new NEPlayerImpl();
    }

    /**
     * create NEPlayer that loads the native libraries through the given loader
     *
     * @param loader NELibLoader
     * @return NELivePlayer
     * @throws UnsatisfiedLinkError         no library loaded
     * @throws UnsupportedOperationException init must be called before create
     */
    public static NELivePlayer create(NELibLoader loader) throws UnsatisfiedLinkError, UnsupportedOperationException {
        if (!sInited) {
            throw new UnsupportedOperationException("init must be called before create!");
        }
        return new NEPlayerImpl(loader);
    }

    /**
     * is dynamic loading success.
     *
     * @return true loading success; false loading failed
     */
    public static boolean isDynamicLoadReady() {
        return DynamicLoader.getInstance().isLoaded();
    }

    /**
     * get sdk info.
     *
     * @param context context
     * @return sdk info
     */
    public static NESDKInfo getSDKInfo(Context context) {
        return NEPlayerImpl.getSdkInfo(context);
    }

    /**
     * 设置buffer策略.
     *
     * @param strategy buffer策略
     */
    public abstract void setBufferStrategy(int strategy);

    /**
     * 设置buffer size.
     *
     * @param size buffer size
     */
    public abstract void setBufferSize(int size);


    /**
     * Prepares the player for playback, asynchronously.
     *
     * @throws IllegalStateException if it is called in an invalid state
     */
    public abstract void prepareAsync() throws IllegalStateException;

    /**
     * get MediaInfo of current playing stream.
     *
     * @return NEMediaInfo
     */
    public abstract NEMediaInfo getMediaInfo();

    /**
     * set true to indicate use hardware decoder
     *
     * @param enable hardware decode flag
     */
    public abstract void setHardwareDecoder(boolean enable);

    /**
     * auto play when prepared.<br/>
     * only take effects before {@link #start()}
     *
     * @param shouldAutoPlay auto play
     */
    public abstract void setShouldAutoplay(boolean shouldAutoPlay);

    /**
     * mute the player
     *
     * @param mute true or false
     */
    public abstract void setMute(boolean mute);

    /**
     * set mirror or not.
     *
     * @param bMirror true or false
     */
    public abstract void setMirror(boolean bMirror);

    public abstract boolean getSnapshot(Bitmap pic);

    public abstract Bitmap getSnapshot();

    /**
     * get Current NELivePlayer version
     *
     * @return current version
     */
    public abstract String getVersion();

    /**
     * Sets the {@link SurfaceHolder} to use for displaying the video
     * portion of the media.
     * <p>
     * Either a surface holder or surface must be set to display video.
     *
     * @param sh the SurfaceHolder to use for video display
     */
    public abstract void setDisplay(SurfaceHolder sh);

    /**
     * Sets the {@link Surface} to be used as the sink for the video portion of
     * the media. Setting a surface will un-set any surface or surface holder
     * that was previously set. A null surface will result in only the audio
     * track being played.
     *
     * @param surface The {@link Surface} to be used for the video portion of
     *                the media.
     */
    public abstract void setSurface(Surface surface);

    /**
     * Sets the data to be drawn.
     *
     * @param dsrc The played data. It shall not be null.
     */
    public abstract boolean setDataSource(final String dsrc) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException;

    /**
     * Sets the data to be drawn.
     *
     * @param dsrc        The played data. It shall not be null.
     * @param dataSourceConfig the config of the data source. It shall not be null.
     */
    public abstract boolean setDataSource(final String dsrc, NEDataSourceConfig dataSourceConfig) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException;

    /**
     * Sets the data to be drawn.
     *
     * @param dataSource The played data. It shall not be null.
     */
    public abstract boolean setDataSource(final NEMediaDataSource dataSource);

    /**
     * Get path of current playing video
     *
     * @return path of playing data
     */
    public abstract String getDataSource();

    /**
     * start player
     *
     * @throws IllegalStateException if called in an invalid playback state
     */
    public abstract void start() throws IllegalStateException;

    /**
     * stop player
     *
     * @throws IllegalStateException if called in an invalid playback state
     */
    public abstract void stop() throws IllegalStateException;

    /**
     * pause player
     *
     * @throws IllegalStateException if called in an invalid playback state
     */
    public abstract void pause() throws IllegalStateException;

    /**
     * release all the resource.<br/>
     * must be called when activity onDestroy()
     */
    public abstract void release();

    /**
     * remove all the data and reset.
     */
    public abstract void reset();

    /**
     * get the width of current playing media.
     *
     * @return video width
     */
    public abstract int getVideoWidth();

    /**
     * get the height of current playing media.
     *
     * @return video height
     */
    public abstract int getVideoHeight();

    /**
     * 获取是否处于播放中.
     *
     * @return true or false
     */
    public abstract boolean isPlaying();

    /**
     * seek to pos
     *
     * @param pos msec
     * @throws IllegalStateException if called in an invalid playback state
     */
    public abstract void seekTo(long pos) throws IllegalStateException;

    /**
     * get current position.
     *
     * @return current position of playing
     */
    public abstract long getCurrentPosition();

    /**
     * get total duration
     *
     * @return total duration
     */
    public abstract long getDuration();

    /**
     * 获取当前缓冲中可播放的时长
     *
     * @return return buffer should play time
     */
    public abstract long getPlayableDuration();

    /**
     * set sub title file
     *
     * @param file sub title file, such as /file/xxx.srt
     */
    public abstract void setSubtitleFile(String file);

    /**
     * set player's volume
     *
     * @param volume [0.f,1.f]
     */
    public abstract void setVolume(float volume);

    /**
     * set looping
     *
     * @param looping looping or not
     * @deprecated use {@link #setLoopCount(int)} instead, loop or not check
     * {@link #getLoopCount()}
     */
    @Deprecated
    public abstract void setLooping(int looping);

    /**
     * is player looping
     *
     * @return playback is looping or not
     * @deprecated use {@link #getLoopCount()} instead
     */
    @Deprecated
    public abstract boolean isLooping();

    /**
     * Sets the loop behavior of the playback.
     *
     * @param loopCount 0: no loop 1: loop 1 time last 2 times, -1: loop forever
     */
    public abstract void setLoopCount(int loopCount);

    /**
     * Return the loop behavior of the playback.
     *
     * @return loop or not
     */
    public abstract int getLoopCount();

    public abstract void setAccurateSeek(boolean accurate);

    /**
     * @param speed player playback rate
     */
    public abstract void setPlaybackSpeed(float speed);

    /**
     * set player connect and read timeout.
     *
     * @param timeout timeout in ms
     */
    public abstract void setPlaybackTimeout(long timeout);

    public abstract void switchContentUrl(String url);

    public abstract void switchContentUrl(String url, NEDataSourceConfig dataSourceConfig);

    public abstract void queryPreloadUrlResult(String url, NEGslbResultListener listener);

    public abstract void switchWithGslbResult(Object ref, NEGslbServerModel model);

    public abstract NEGslbServerModel getCurrentServerModel();

    /**
     * get mediainfo
     *
     * @return the player's real time info
     */
    public abstract NEMediaRealTimeInfo getMediaRealTimeInfo();

    /**
     * set on current position listener. called every {cycle} cycle
     *
     * @param cycle    ms
     * @param listener OnCurrentPositionListener
     */
    public abstract void setOnCurrentPositionListener(long cycle, OnCurrentPositionListener listener);

    /**
     * get current real timestamp in ms
     * return -1 if can't get
     *
     * @return real timestamp
     */
    public abstract long getCurrentRealTime();

    /**
     * set on current real timestamp listener. called every {cycle} cycle.
     *
     * @param cycle    ms unit
     * @param listener OnCurrentRealTimeListener
     */
    public abstract void setOnCurrentRealTimeListener(long cycle, OnCurrentRealTimeListener listener);

    /**
     * set sync onoff.<br>
     * Special! Need set syncOpen at the same time, to open sync function:
     * 1.)liveshow scene: admin:true audience:true
     * 2.)interactive scene: admin:true audience: false
     *
     * @param syncOpen true open,false close
     * @return true success,false failed
     */
    public abstract boolean setSyncOpen(boolean syncOpen);

    /**
     * get current sync timestamp.
     *
     * @return ms unit
     */
    public abstract long getCurrentSyncTimestamp();

    /**
     * set on current sync timestamp listener. called every {cycle} cycle
     *
     * @param cycle    ms unit
     * @param listener OnCurrentSyncTimestampListener
     */
    public abstract void setOnCurrentSyncTimestampListener(long cycle, OnCurrentSyncTimestampListener listener);

    public abstract void setOnCurrentSyncContentListener(OnCurrentSyncContentListener listener);

    public abstract int setOnVideoFrameFilterListener(int videoFormat, OnVideoFrameFilterListener listener);

    public abstract int setAudioPcmDataConfig(NEAudioPcmConfig config);

    public abstract void setAutoRetryConfig(NEAutoRetryConfig autoRetryConfig);

    public abstract int setOnAudioFrameFilterListener(NEAudioPcmConfig config, OnAudioFrameFilterListener listener);

    public abstract int setOnAudioFrameFilterListener(OnAudioFrameFilterListener listener);

    public abstract void setOnHttpResponseInfoListener(OnHttpResponseInfoListener listener);

    public abstract void setOnPreparedListener(OnPreparedListener listener);

    public abstract void setOnCompletionListener(OnCompletionListener listener);

    public abstract void setOnBufferingUpdateListener(OnBufferingUpdateListener listener);

    public abstract void setOnSeekCompleteListener(NELivePlayer.OnSeekCompleteListener listener);

    public abstract void setOnReleasedListener(OnReleasedListener listener);

    public abstract void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener);

    public abstract void setOnErrorListener(OnErrorListener listener);

    public abstract void setOnInfoListener(OnInfoListener listener);

    public abstract void setOnSubtitleListener(OnSubtitleListener listener);

    public abstract NEAudioTrackInfo[] getAudioTracksInfo();

    public abstract int getSelectedAudioTrack();

    public abstract int setSelectedAudioTrack(int stream);

    public abstract void syncClockTo(NELivePlayer otherPlayer);


    /**
     * set preload URLs.
     *
     * @param list the list of url
     */
    public static void addPreloadUrls(ArrayList<String> list) {
        // This is static, so it changes the shared GslbClient for all players, not one instance.
        GslbClient.addPullUrls(list);
    }

    /**
     * remove preload URls from this list
     *
     * @param list the list of url
     */
    public static void removePreloadUrls(ArrayList<String> list) {
        // This is static; it changes the shared GslbClient preload list for every player.
        GslbClient.removePullUrls(list);
    }


    /**
     * Returns the status of urls that are quired.
     *
     * @return urls with status or null for unknown
     */
    public static Map<String, Integer> queryPreloadUrls() {
        return GslbClient.queryStates();
    }

    /**
     * refresh preLoad urls
     */
    public static void refreshPreloadUrls() {
        // This is static and refreshes the shared GslbClient, not a single player.
        GslbClient.refresh();
    }

    public static interface OnSupportDecodeListener {
        void onSupportDecode(boolean support);
    }

    public interface OnDynamicLoadingListener {
        void onDynamicLoading(NEDynamicLoadingConfig.ArchitectureType type, boolean success);
    }

    public interface OnCurrentPositionListener {
        void onCurrentPosition(long pos);
    }

    public interface OnCurrentRealTimeListener {
        void onCurrentRealTime(long timestamp);
    }

    public interface OnCurrentSyncTimestampListener {
        void onCurrentSyncTimestamp(long timestamp);
    }

    public interface OnCurrentSyncContentListener {
        void onCurrentSyncContent(List<String> contents);
    }

    public interface OnDataUploadListener {
        boolean onDocumentUpload(String url, Map<String, String> params, Map<String, String> files);

        boolean onDataUpload(String url, String data);
    }

    public interface OnLogListener {
        void onLog(int level, String TAG, String MSG);
    }

    public static interface OnPreparedListener {
        void onPrepared(NELivePlayer mp);
    }

    public static interface OnCompletionListener {
        void onCompletion(NELivePlayer mp);
    }


    public static interface OnBufferingUpdateListener {
        void onBufferingUpdate(NELivePlayer mp, int percent);
    }


    public interface OnSeekCompleteListener {
        void onSeekComplete(NELivePlayer mp);
    }

    public interface OnReleasedListener {

        void onReleased(NELivePlayer neMediaPlayer);
    }

    public interface OnVideoSizeChangedListener {
        void onVideoSizeChanged(NELivePlayer mp, int videoNarrowPixel, int videoWidePixel, int sarNum, int sarDen);
    }

    public static interface OnErrorListener {
        /**
         * @param what  NEMediaErrorCode
         * @param extra might be 0 or NELPFFmpegErrorCode
         */
        boolean onError(NELivePlayer mp, int what, int extra);
    }

    public static interface OnInfoListener {
        boolean onInfo(NELivePlayer mp, int what, int extra);
    }

    public static interface OnSubtitleListener {
        void onSubtitle(boolean show, int packetNumber, String text);
    }

    public interface OnVideoFrameFilterListener {
        void onVideoFrameFilter(final NEVideoRawData videoRawData);
    }

    public interface OnAudioFrameFilterListener {
        void onAudioFrameFilter(final NEAudioRawData audioRawData);
    }

    public interface OnDecryptionListener {
        void onDecryption(int size);
    }

    public static interface OnHttpResponseInfoListener {
        void onHttpResponseInfo(int code, String header);
    }

    public static class NEVideoRawData {
        public int width;
        public int height;
        public int format;
        public byte[] usrData;
        public int[] stride;
    }

    public static class NEAudioRawData {
        public int sample_rate;
        public int data_size;
        public int channels;
        public byte[] usrData;
    }

    protected interface OnDefinitionListener {
        void onParseDefinition(List<NEDefinitionData> defList);

        void onAutoSwitchDefinition(NEDefinitionData.DefinitionType def);
    }

    /**
     * This is written only by init() and never set back to false.
     */
    private static boolean sInited = false;

}
