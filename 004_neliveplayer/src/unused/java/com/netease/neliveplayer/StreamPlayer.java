/*
 * Wraps a native media engine behind the NELivePlayer API and keeps each user setting in a field,
 * so the settings can be replayed onto the engine after a reset, a retry or a server switch.
 * Preparation runs as a chain. setDataSourceInternal validates and stores the source, and
 * prepareInternal may first fetch a decryption key. A GSLB query then picks a server URL, and
 * doPrepare configures the engine and starts its asynchronous prepare. Native events return
 * through registerNativeCallbacks, and errors go to handleError, which moves to the next CDN,
 * schedules an auto retry on the main-thread Handler, or notifies the user. A timeout watchdog and
 * a Timer of periodic listener tasks share state guarded by released, prepared and timerLock.
 */
package com.netease.neliveplayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.netease.neliveplayer.common.cache.CacheKeyUtils;
import com.netease.neliveplayer.util.storage.StorageUtils;
import com.netease.neliveplayer.core.NEBufferParams;
import com.netease.neliveplayer.core.NEStatisticsInfo;
import com.netease.neliveplayer.engine.LibraryLoader;
import com.netease.neliveplayer.engine.NativePlayer;
import com.netease.neliveplayer.engine.NativePlayerImpl;
import com.netease.neliveplayer.engine.PlayerStats;
import com.netease.neliveplayer.gslb.GslbWrapper;
import com.netease.neliveplayer.hwdec.HwDecodeSupport;
import com.netease.neliveplayer.internal.device.LocalStorageManager;
import com.netease.neliveplayer.internal.gslb.GslbCallback;
import com.netease.neliveplayer.internal.gslb.GslbResult;
import com.netease.neliveplayer.internal.gslb.PlaybackTactics;
import com.netease.neliveplayer.internal.gslb.ServerList;
import com.netease.neliveplayer.drm.key.KeyCallback;
import com.netease.neliveplayer.drm.key.KeyRequest;
import com.netease.neliveplayer.drm.key.MediaKeyFetcher;
import com.netease.neliveplayer.internal.loader.DynamicLoader;
import com.netease.neliveplayer.internal.loader.NativeLibLoader;
import com.netease.neliveplayer.internal.log.LogManager;
import com.netease.neliveplayer.internal.log.impl.console.NELogger;
import com.netease.neliveplayer.internal.statistics.StatisticsReporter;
import com.netease.neliveplayer.proxy.gslb.NEGslbResultListener;
import com.netease.neliveplayer.proxy.gslb.NEGslbServerModel;
import com.netease.neliveplayer.sdk.NELivePlayer;
import com.netease.neliveplayer.sdk.NEMediaDataSource;
import com.netease.neliveplayer.sdk.constant.NEDecryptionConfigCode;
import com.netease.neliveplayer.sdk.constant.NEErrorType;
import com.netease.neliveplayer.sdk.constant.NEPlayStatusType;
import com.netease.neliveplayer.sdk.model.NEAudioPcmConfig;
import com.netease.neliveplayer.sdk.model.NEAudioTrackInfo;
import com.netease.neliveplayer.sdk.model.NEAutoRetryConfig;
import com.netease.neliveplayer.sdk.model.NECacheConfig;
import com.netease.neliveplayer.sdk.model.NEDataSourceConfig;
import com.netease.neliveplayer.sdk.model.NEDecryptionConfig;
import com.netease.neliveplayer.sdk.model.NEMediaInfo;
import com.netease.neliveplayer.sdk.model.NEMediaRealTimeInfo;
import com.netease.neliveplayer.sdk.model.NESDKConfig;
import com.netease.neliveplayer.sdk.model.NESDKInfo;
import com.netease.neliveplayer.util.storage.StorageType;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Holds every setting that applyNativeSettings and applyFrameFilters push back onto nativePlayer.
 * After a reset the native engine starts blank, so these fields are the source of truth for any
 * rebuild.
 */
public class StreamPlayer extends BasePlayer {
    /**
     * Static, so it is shared by all instances; each new instance reads it once in initPlayer. The
     * static block sets it to 4, and setSdkConfig replaces it.
     */
    public static int logLevel;
    /**
     * When this is null, startTimeoutProtect and stopTimeoutProtect do nothing, so the prepare and
     * buffering watchdog only runs after setSdkConfig has supplied a config that does not close
     * it.
     */
    public static NESDKConfig sdkConfig;
    public static final LibraryLoader libraryLoader;
    /**
     * Set first in release. The retry runnable, the timeout runnable, the key and GSLB callbacks
     * and handleError all check it and return, because they may still fire on other threads or
     * from the Handler after the player is gone.
     */
    public volatile boolean released;
    /**
     * Static, yet initPlayer rewrites it for every new instance, so the value seen by all
     * instances is the one from the most recent construction. The static block gives it a plain
     * value for logging before any instance exists.
     */
    public static String tag;
    public StatisticsReporter statsReporter;
    /**
     * Set by checkSourcePath for some live hosts and for URLs whose scheme starts with nertc or
     * artc. When it is true, isGslbEligible returns false, so doPrepare never applies cache
     * settings to such streams. Only clearSessionState resets it.
     */
    public boolean rtcStream;
    public boolean neteaseLiveUrl;
    public String currentUrl;
    /**
     * The URL the user supplied. It stays null when playback comes from an NEMediaDataSource.
     * prepareInternal and tryAutoRetry use null to skip GSLB and to refuse auto retry.
     */
    public String dataSourceUrl;
    public NEDecryptionConfig decryptionConfig;
    public long initStartTime;
    /**
     * Milliseconds that initPlayer took. It is one term of totalLoadDuration in reportStats.
     * resetInternal and switchServer zero it so that a rebuilt session does not count construction
     * time again.
     */
    public long initDuration;
    public NEDataSourceConfig dataSourceConfig;
    public boolean buffering;
    public boolean prepared;
    public boolean errorOccurred;
    /**
     * -1 means never set. applyNativeSettings forwards these two values only when they differ from
     * -1, so the engine keeps its own defaults otherwise.
     */
    public int bufferStrategy;
    public int bufferSize;
    public boolean shouldAutoplay;
    public boolean muted;
    public float volume;
    public boolean mirror;
    public int loopCount;
    public boolean hardwareDecoder;
    public boolean accurateSeek;
    public String subtitleFile;
    public float playbackSpeed;
    /**
     * Stored in milliseconds after setPlaybackTimeout converts from seconds. The default is 10000,
     * which pairs with the 15000 default of timeoutProtectMs.
     */
    public long playbackTimeoutMs;
    public NEAudioPcmConfig audioPcmConfig;
    public MediaKeyFetcher keyRequester;
    public long keyRequestDuration;
    public NELivePlayer.OnAudioFrameFilterListener audioFrameFilter;
    public NELivePlayer.NEAudioRawData audioRawData;
    public NativePlayer nativePlayer;
    /**
     * Replayed by applyNativeSettings. It is also returned unchanged as true from setSyncOpen,
     * without checking the engine.
     */
    public boolean syncOpen;
    public SurfaceHolder surfaceHolder;
    public Surface surface;
    public NELivePlayer.OnCurrentSyncTimestampListener syncTimestampListener;
    public long syncTimestampInterval;
    /**
     * Last positive sync timestamp read from the engine, or 0. fetchSyncTimestamp returns this
     * cached value without asking the engine once errorOccurred is set.
     */
    public long cachedSyncTimestamp;
    public Timer playbackTimer;
    /**
     * Guards playbackTimer, the three task fields and their listeners. The listener setters,
     * startPlaybackTimers, cancelPlaybackTimers and each task's run method all synchronize on it,
     * so a listener cannot be replaced halfway through a tick.
     */
    public final Object timerLock = new Object();
    public StreamPlayer.PositionTask positionTask;
    public StreamPlayer.RealTimeTask realTimeTask;
    public StreamPlayer.SyncTimestampTask syncTimestampTask;
    public NELivePlayer.OnCurrentPositionListener positionListener;
    public long realTimeInterval;
    public long positionInterval;
    public NELivePlayer.OnCurrentRealTimeListener realTimeListener;
    public long cachedRealTime;
    public Handler mainHandler;
    /**
     * Number of auto retries already scheduled in the current failure streak. tryAutoRetry
     * compares it with autoRetryConfig.count and uses it to index the delay array. resetRetry and
     * resetRetryRunnable set it back to 0.
     */
    public int retryCount;
    public NEAutoRetryConfig autoRetryConfig;
    /**
     * Runs on the main Handler after the delay chosen in tryAutoRetry. It rebuilds the whole
     * session from the stored dataSourceUrl and dataSourceConfig, in order: native reset, session
     * state, flags, source validation, replay of settings and filters, then a fresh prepare chain.
     * The released check matters because the post may outlive release, and release never removes
     * this callback from the Handler.
     */
    public Runnable retryRunnable = new Runnable() {
        @Override
        public void run() {
            if(StreamPlayer.this.released) {
                NELogger.info(tag, "executeRetry mRelease is true");
                return;
            }
            NELogger.info(tag, "execute error retry");
            StreamPlayer.this.resetInternal();
            StreamPlayer.this.clearSessionState();
            StreamPlayer.this.resetFlags();

            try {
                // setDataSourceInternal runs checkSourcePath and checkDataSourceConfig again. This
                // restores neteaseLiveUrl, rtcStream, the decryption config and the cache paths
                // that clearSessionState just wiped.
                StreamPlayer.this.setDataSourceInternal(StreamPlayer.this.dataSourceUrl, StreamPlayer.this.dataSourceConfig);
                StreamPlayer.this.applyNativeSettings();
                StreamPlayer.this.applyFrameFilters();
                StreamPlayer.this.prepareInternal();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Posted 10 seconds after each successful prepare. If playback survives that long, the failure
     * streak counts as over: the retry counter restarts and a saved resume position is dropped.
     * handleError removes this post, so an error inside the window keeps the count growing.
     */
    public Runnable resetRetryRunnable = new Runnable() {
        @Override
        public void run() {
            NELogger.info(tag, "resetRetryRunnable");
            // Only a positive position is replaced. -1 and 0 both make applyNativeSettings skip
            // setStartPosition, so a later retry starts from the stream default instead of the old
            // position.
            if(StreamPlayer.this.resumePosition > 0L) {
                StreamPlayer.this.resumePosition = -1L;
            }

            StreamPlayer.this.retryCount = 0;
        }
    };
    // Reports a timeout when preparing or buffering takes too long.
    public Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if(StreamPlayer.this.released) {
                NELogger.debug(tag, "TimeOutRunnable return for mReleased");
                return;
            }
            // Not prepared means the prepare itself stalled. Prepared and buffering means playback
            // stalled while refilling. If neither holds, which happens after a buffering end that
            // raced with this post, no error is raised.
            if(!StreamPlayer.this.prepared) {
                StreamPlayer.this.handleError(NEErrorType.NELP_EN_PREPARE_TIMEOUT_ERROR, 0);
            } else if(StreamPlayer.this.buffering) {
                StreamPlayer.this.handleError(NEErrorType.NELP_EN_BUFFERING_ERROR, 0);
            }
        }
    };
    /**
     * Delay in milliseconds before timeoutRunnable fires. setPlaybackTimeout keeps it 5000 ms
     * above playbackTimeoutMs, so the engine's own timeout gets a chance to report first. A value
     * of 0 or less disables posting and removal.
     */
    public long timeoutProtectMs;
    /**
     * Playback position saved before a retry or server switch. applyNativeSettings passes it to
     * setStartPosition only when it is above 0. Live streams never set it, because both savers
     * require a positive duration.
     */
    public long resumePosition;
    /**
     * Audio track to restore after the next prepare, or -1 for none. tryAutoRetry and switchServer
     * capture it, and the prepared callback applies it once and resets it to -1.
     */
    public int selectedAudioTrack;
    public String cacheDir;
    public String cacheMapFile;
    public boolean cacheInTemp;
    public boolean seeking;
    public String cdnType;
    /**
     * Handle returned by GslbWrapper.query. resetInternal cancels it, queryPreloadUrlResult hands
     * it to the listener, and validateServerModel compares a caller's session against it.
     */
    public Object preloadSession;
    public GslbResult gslbResult;
    public int videoFrameFormat;
    public NELivePlayer.NEVideoRawData videoRawData;
    public NELivePlayer.OnVideoFrameFilterListener videoFrameFilter;
    /**
     * availableCdnCount and cdnIndex drive CDN fallback. The count comes from the GSLB server
     * list, and the index names the entry in use. hasNextCdn allows a switch only while the index
     * is below count minus 1.
     */
    public int availableCdnCount;
    public int cdnIndex;
    /**
     * Weak, so a retry or rebuild in this player does not keep the clock-source player alive.
     * applyNativeSettings relinks the clocks only if that player still exists.
     */
    public WeakReference<StreamPlayer> syncSourceRef;
    /**
     * True after queryPreloadUrlResult gets its result and false after onGslbResult. While it is
     * true, handleError neither switches CDN nor auto-retries, and goes straight to reporting and
     * notifying the user.
     */
    public boolean gslbReceived;
    /**
     * Milliseconds from gslbStartTime until a server was picked and handed to the engine. It is
     * longer than gslbDuration because it also covers useServer. reportStats adds it into
     * totalLoadDuration.
     */
    public long gslbElapsed;
    /**
     * Fills one shared NEAudioRawData object for every frame, so the listener sees the same
     * instance each time with overwritten fields. A listener that keeps frames must copy them.
     * Frames are dropped while either the holder or the filter is null.
     */
    public NativePlayer.AudioPcmCallback audioPcmCallback = new NativePlayer.AudioPcmCallback() {
        @Override
        public void onAudioFrame(NativePlayer mp, int sampleRate, int channels, byte[] usrData, int dataSize) {
            if(audioRawData != null && audioFrameFilter != null) {
                audioRawData.usrData = usrData;
                audioRawData.sample_rate = sampleRate;
                audioRawData.channels = channels;
                audioRawData.data_size = dataSize;
                audioFrameFilter.onAudioFrameFilter(audioRawData);
            }
        }
    };
    /**
     * Reuses one NEVideoRawData instance for every frame, the same way as the audio path. It is
     * only registered with the engine for the YUV420 format that setOnVideoFrameFilterListener
     * accepts.
     */
    public NativePlayer.VideoFrameCallback videoFrameCallback = new NativePlayer.VideoFrameCallback() {
        @Override
        public void onVideoFrame(NativePlayer mp, byte[] usrData, int format, int width, int height, int[] stride) {
            if(videoRawData != null && videoFrameFilter != null) {
                videoRawData.format = format;
                videoRawData.usrData = usrData;
                videoRawData.width = width;
                videoRawData.height = height;
                videoRawData.stride = stride;
                videoFrameFilter.onVideoFrameFilter(videoRawData);
            }
        }
    };
    /**
     * gslbDuration is the time until the GSLB answer arrived. totalLoadDuration is the sum
     * computed in reportStats. gslbStartTime is restamped at each prepareInternal and server
     * switch, so both the key request and the GSLB timings are measured from it.
     */
    public long gslbDuration;
    public long totalLoadDuration;
    public long gslbStartTime;
    public NEGslbServerModel currentServer;

    /**
     * Static, so it affects every instance. The new log level only reaches engines created
     * afterwards, because initPlayer reads logLevel once. The config is read at each timeout
     * protect call, so it takes effect there at once.
     */
    public static void setSdkConfig(NESDKConfig config, int level) {
        sdkConfig = config;
        logLevel = level;
    }

    /**
     * Field defaults here match the values resetToDefaults restores, apart from fields that are
     * only zero-initialised. Construction may throw UnsatisfiedLinkError when the native library
     * cannot be loaded through libraryLoader.
     */
    public StreamPlayer() throws UnsatisfiedLinkError {
        cdnType = "unknown";
        cdnIndex = 0;
        availableCdnCount = 0;
        videoFrameFormat = NELivePlayer.NELP_YUV420;
        positionInterval = 1000L;
        realTimeInterval = 1000L;
        syncTimestampInterval = 1000L;
        bufferStrategy = -1;
        bufferSize = -1;
        shouldAutoplay = true;
        muted = false;
        volume = 1.0F;
        mirror = false;
        loopCount = 0;
        accurateSeek = true;
        playbackSpeed = 1.0F;
        playbackTimeoutMs = 10000L;
        timeoutProtectMs = 15000L;
        selectedAudioTrack = -1;
        gslbReceived = false;
        initPlayer();
    }

    /**
     * Builds the native engine and every per-player helper, then wires the engine's events to this
     * object. The callbacks are registered before the log level is set, and the whole span is
     * timed into initDuration for the load-time report.
     */
    public final void initPlayer() throws UnsatisfiedLinkError {
        initStartTime = System.currentTimeMillis();
        nativePlayer = new NativePlayerImpl(libraryLoader);
        tag = "NEMediaPlayer@" + String.format("%x", nativePlayer.hashCode());
        mainHandler = new Handler(Looper.getMainLooper());
        statsReporter = new StatisticsReporter();
        keyRequester = new MediaKeyFetcher();
        videoRawData = new NELivePlayer.NEVideoRawData();
        audioRawData = new NELivePlayer.NEAudioRawData();
        registerNativeCallbacks();
        nativePlayer.setLogLevel(logLevel);
        initDuration = System.currentTimeMillis() - initStartTime;
        NELogger.info(tag, "mInitPlayerDuration: " + initDuration);
    }

    /**
     * Returns null when context is null. Otherwise it has side effects: it points the storage
     * cache directory at an app folder under the external cache path and initialises
     * LocalStorageManager. Only then can it read the device id, so callers must not treat this as
     * a pure getter.
     */
    public static NESDKInfo getSDKInfo(Context context) {
        if (context == null) {
            return null;
        } else {
            NESDKInfo info = new NESDKInfo();
            info.version = "v2.4.5";
            String cacheDir = StorageUtils.getExternalCacheDirPath(context.getApplicationContext()) + "/app";
            StorageUtils.setCacheDir(context.getApplicationContext(), cacheDir);
            LocalStorageManager.getInstance().init(context.getApplicationContext(), StorageUtils.getBasePath(StorageType.TYPE_FILE));
            info.deviceId = LocalStorageManager.getInstance().getDeviceId();
            return info;
        }
    }

    public static String getTag() {
        return tag;
    }

    @Override
    public void setBufferStrategy(int type) {
        NELogger.info(tag, "[user call]setBufferStrategy: " + type);
        this.bufferStrategy = type;
        this.nativePlayer.setBufferStrategy(type);
    }

    @Override
    public void setBufferSize(int size) {
        NELogger.info(tag, "[user call]setBufferSize: " + size);
        this.bufferSize = size;
        this.nativePlayer.setBufferSize(size);
    }

    /**
     * Unlike the internal retry paths, this does not replay settings. It relies on the user having
     * called the setters, which already forwarded each value to the engine.
     */
    @Override
    public void prepareAsync() throws IllegalStateException {
        NELogger.info(tag, "[user call]prepareAsync");
        this.prepareInternal();
    }

    @Override
    public NEMediaInfo getMediaInfo() {
        NELogger.info(tag, "[user call]getMediaInfo");
        return this.nativePlayer.getMediaInfo();
    }

    @Override
    public void setHardwareDecoder(boolean enable) {
        NELogger.info(tag, "[user call]setHardwareDecoder: " + enable);
        this.hardwareDecoder = enable;
        this.nativePlayer.setHardwareDecoder(enable);
    }

    @Override
    public void setShouldAutoplay(boolean shouldAutoplay) {
        NELogger.info(tag, "[user call]setShouldAutoplay: " + shouldAutoplay);
        this.shouldAutoplay = shouldAutoplay;
        this.nativePlayer.setShouldAutoplay(shouldAutoplay);
    }

    @Override
    public void setMute(boolean mute) {
        NELogger.info(tag, "[user call]setMute: " + mute);
        this.muted = mute;
        this.nativePlayer.setMute(mute);
    }

    @Override
    public void setMirror(boolean mirror) {
        NELogger.info(tag, "[user call]setMirror: " + mirror);
        this.mirror = mirror;
        this.nativePlayer.setMirror(mirror);
    }

    @Override
    public boolean getSnapshot(Bitmap bitmap) {
        NELogger.info(tag, "[user call]getSnapshot: " + (bitmap == null?"null":Integer.toHexString(bitmap.hashCode())));
        return this.nativePlayer.getSnapshot(bitmap);
    }

    @Override
    public Bitmap getSnapshot() {
        NELogger.info(tag, "[user call]getSnapshot");
        return this.nativePlayer.getSnapshot();
    }

    @Override
    public String getVersion() {
        NELogger.info(tag, "[user call]getVersion,VERSION: " + "v2.4.5");
        return "v2.4.5";
    }

    @Override
    public void setDisplay(SurfaceHolder surfaceHolder) {
        NELogger.info(tag, "[user call]setDisplay: " + (surfaceHolder == null?"null":Integer.toHexString(surfaceHolder.hashCode())));
        this.surfaceHolder = surfaceHolder;
        this.nativePlayer.setDisplay(surfaceHolder);
    }

    @Override
    public void setSurface(Surface surface) {
        NELogger.info(tag, "[user call]setSurface: " + (surface == null?"null":Integer.toHexString(surface.hashCode())));
        // Clearing the holder makes applyNativeSettings restore this surface instead of an older
        // SurfaceHolder. setDisplay does not clear surface, and the holder takes priority when
        // both are set.
        this.surface = surface;
        this.surfaceHolder = null;
        this.nativePlayer.setSurface(surface);
    }

    @Override
    public boolean setDataSource(String path) throws IllegalArgumentException, SecurityException, IllegalStateException {
        NELogger.info(tag, "[user call]setDataSource path: " + path);
        return this.setDataSourceInternal(path, null);
    }

    @Override
    public boolean setDataSource(String path, NEDataSourceConfig config) throws IllegalArgumentException, SecurityException, IllegalStateException {
        NELogger.info(tag, "[user call]setDataSource path: " + path + "，config：" + (config == null?"null":Integer.toHexString(config.hashCode())));
        return this.setDataSourceInternal(path, config);
    }

    /**
     * Playback from an in-memory or custom source. dataSourceUrl is nulled so that prepareInternal
     * skips key and GSLB steps and tryAutoRetry refuses to retry. The result of checkSourcePath
     * only sets host flags here and does not block the call.
     */
    @Override
    public boolean setDataSource(NEMediaDataSource mediaDataSource) {
        NELogger.info(tag, "[user call]setDataSource NEMediaDataSource: " + (mediaDataSource == null?"null":Integer.toHexString(mediaDataSource.hashCode())));
        if(mediaDataSource != null) {
            this.checkSourcePath(mediaDataSource.getPath());
            this.dataSourceUrl = null;
            this.currentUrl = "nemediadatasource://" + mediaDataSource.hashCode() + "?" + mediaDataSource.getPath();
            NELogger.info(tag, "mediaDataSource path: " + this.currentUrl);
            this.nativePlayer.setDataSource(mediaDataSource);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public String getDataSource() {
        NELogger.info(tag, "[user call]getDataSource: " + this.dataSourceUrl);
        return this.dataSourceUrl;
    }

    @Override
    public void start() throws IllegalStateException {
        NELogger.info(tag, "[user call]start ");
        this.nativePlayer.start();
    }

    /**
     * Cancels listener timers and the watchdog before stopping the engine. Then it clears the
     * flags so later seeks and position queries see an unprepared player, and it closes the
     * statistics session with code 0.
     */
    @Override
    public void stop() throws IllegalStateException {
        NELogger.info(tag, "[user call]stop ");
        this.cancelPlaybackTimers();
        this.stopTimeoutProtect();
        this.nativePlayer.stop();
        this.resetFlags();
        this.statsReporter.reportFinish(0);
    }

    @Override
    public void pause() throws IllegalStateException {
        NELogger.info(tag, "[user call]pause ");
        this.nativePlayer.pause();
    }

    /**
     * released is set before anything else, so any callback racing with teardown returns early.
     * The engine is released before defaults and listeners are cleared, and the statistics session
     * is closed last.
     */
    @Override
    public void release() {
        NELogger.info(tag, "[user call]release player!");
        this.released = true;
        this.cancelPlaybackTimers();
        this.stopTimeoutProtect();
        this.nativePlayer.release();
        resetToDefaults();

        resetListeners();
        this.statsReporter.reportFinish(0);
    }

    /**
     * Goes back to an idle, reusable player. The native callbacks are registered again after the
     * listeners and defaults are wiped.
     */
    @Override
    public void reset() {
        NELogger.info(tag, "[user call]reset");
        resetInternal();
        resetToDefaults();
        resetListeners();
        registerNativeCallbacks();
        this.statsReporter.reportFinish(0);
    }

    @Override
    public int getVideoWidth() {
        NELogger.info(tag, "[user call]getVideoWidth");
        return this.nativePlayer.getVideoWidth();
    }

    @Override
    public int getVideoHeight() {
        NELogger.info(tag, "[user call]getVideoHeight");
        return this.nativePlayer.getVideoHeight();
    }

    @Override
    public boolean isPlaying() {
        boolean isPlaying = this.nativePlayer.isPlaying();
        NELogger.info(tag, "[user call]isPlaying " + isPlaying);
        return isPlaying;
    }

    /**
     * Seeks only when prepared, when the duration is positive (a live stream reports 0 or less)
     * and when no seek is running. Audio is muted during the seek, and the seek-complete callback
     * restores the user's muted value. A call that is refused is only logged.
     */
    @Override
    public void seekTo(long msec) throws IllegalStateException {
        NELogger.info(tag, "[user call]seek to : " + msec);
        if(!this.prepared) {
            NELogger.info(tag, "the player not prepared, please wait!");
        } else if(this.nativePlayer.getDuration() <= 0L) {
            NELogger.info(tag, "live video not support seek!");
        } else if(this.seeking) {
            NELogger.info(tag, "the player is seeking, please wait seek completed!");
        } else {
            this.seeking = true;
            this.nativePlayer.setMute(true);
            this.nativePlayer.seekTo(msec);
        }
    }

    /**
     * Returns -1 before prepare completes, and so do getDuration and getPlayableDuration below.
     * Callers must treat -1 as not yet known rather than as a position.
     */
    @Override
    public long getCurrentPosition() {
        if(!this.prepared) {
            NELogger.info(tag, "the player not prepared, please wait!");
            return -1L;
        } else {
            long currentPosition = this.nativePlayer.getCurrentPosition();
            NELogger.debug(tag, "[user call]getCurrentPosition: " + currentPosition);
            return currentPosition;
        }
    }

    @Override
    public long getDuration() {
        if(!this.prepared) {
            NELogger.info(tag, "the player not prepared, please wait!");
            return -1L;
        } else {
            long duration = this.nativePlayer.getDuration();
            NELogger.debug(tag, "[user call]getDuration: " + duration);
            return duration;
        }
    }

    @Override
    public long getPlayableDuration() {
        if(!this.prepared) {
            NELogger.info(tag, "the player not prepared, please wait!");
            return -1L;
        } else {
            long playableDuration = this.nativePlayer.getPlayableDuration();
            NELogger.debug(tag, "[user call]getPlayableDuration: " + playableDuration);
            return playableDuration;
        }
    }

    @Override
    public void setSubtitleFile(String subFile) {
        NELogger.info(tag, "[user call]setSubtitleFile: " + subFile);
        this.subtitleFile = subFile;
        this.nativePlayer.setSubtitleFile(subFile);
    }

    @Override
    public void setVolume(float volume) {
        NELogger.info(tag, "[user call]set volume : " + volume);
        this.volume = volume;
        this.nativePlayer.setVolume(volume);
    }

    @Override
    public void setLooping(int loopCount) {
        NELogger.info(tag, "[user call]setLooping,loopCount:" + loopCount);
        this.loopCount = loopCount;
        this.nativePlayer.setLoopCount(loopCount);
    }

    @Override
    public boolean isLooping() {
        NELogger.info(tag, "[user call]isLooping");
        // Any non-zero count, including negative values, counts as looping.
        return this.loopCount != 0;
    }

    @Override
    public void setLoopCount(int loopCount) {
        NELogger.info(tag, "[user call]setLoopCount:" + loopCount);
        this.loopCount = loopCount;
        this.nativePlayer.setLoopCount(loopCount);
    }

    @Override
    public int getLoopCount() {
        NELogger.info(tag, "[user call]getLoopCount");
        return this.loopCount;
    }

    @Override
    public void setAccurateSeek(boolean isAccurate) {
        NELogger.info(tag, "[user call]setAccurateSeek,isAccurate:" + isAccurate);
        this.accurateSeek = isAccurate;
        this.nativePlayer.setAccurateSeek(isAccurate);
    }

    /**
     * The field keeps the value as given, while the engine gets 1.0 for anything outside 0.5 to
     * 2.0. For example, 3.0 is stored as 3.0 and sent as 1.0.
     */
    @Override
    public void setPlaybackSpeed(float speed) {
        NELogger.info(tag, "[user call]setPlaybackSpeed: " + speed);
        this.playbackSpeed = speed;
        if(speed < 0.5F || speed > 2.0F) {
            speed = 1.0F;
        }

        this.nativePlayer.setPlaybackSpeed(speed);
    }

    /**
     * Takes seconds, clamps them to the range 0 to 30, and stores milliseconds. For example, 12
     * gives playbackTimeoutMs 12000 and timeoutProtectMs 17000. 45 becomes 30, giving 30000 and
     * 35000. -3 becomes 0, giving 0 and 5000.
     */
    @Override
    public void setPlaybackTimeout(long timeOut) {
        NELogger.info(tag, "[user call]setPlaybackTimeout: " + timeOut);
        if(timeOut > 30L) {
            timeOut = 30L;
            NELogger.info(tag, "limit setPlaybackTimeout to " + timeOut);
        } else if(timeOut < 0L) {
            timeOut = 0L;
            NELogger.info(tag, "limit setPlaybackTimeout to " + timeOut);
        }

        this.playbackTimeoutMs = timeOut * 1000L;
        this.timeoutProtectMs = this.playbackTimeoutMs + 5000L;
        this.nativePlayer.setPlaybackTimeout(this.playbackTimeoutMs);
    }

    /**
     * Both overloads tear down the current session and prepare the new URL. reconfigureSource also
     * clears the retry state, so the new source starts a fresh failure streak.
     */
    @Override
    public void switchContentUrl(String url) {
        NELogger.info(tag, "[user call]switchContentUrl,url:" + url);
        this.reconfigureSource(url, null);
    }

    @Override
    public void switchContentUrl(String url, NEDataSourceConfig config) {
        NELogger.info(tag, "[user call]switchContentUrl with config,url:" + url);
        this.reconfigureSource(url, config);
    }

    /**
     * Lets the caller pick a server from a preload query result. The model is checked against the
     * last result, and nothing happens if it equals the server already in use. Otherwise the
     * session is rebuilt, the new server is applied and timed into gslbElapsed, and prepare starts
     * directly without a new GSLB query.
     */
    @Override
    public void switchWithGslbResult(Object session, NEGslbServerModel model) {
        this.validateServerModel(session, model);
        if(!model.equals(this.currentServer)) {
            this.switchServer(model);
            this.gslbStartTime = System.currentTimeMillis();
            this.useServer(model);
            this.gslbElapsed = System.currentTimeMillis() - this.gslbStartTime;
            this.doPrepare();
        }
    }

    @Override
    public NEGslbServerModel getCurrentServerModel() {
        return this.currentServer;
    }

    /**
     * Runs only the GSLB query and hands the server list to the listener with the session handle,
     * so the caller can choose later through switchWithGslbResult. Setting gslbReceived true makes
     * handleError skip CDN fallback and auto retry for errors until onGslbResult runs.
     */
    @Override
    public void queryPreloadUrlResult(String url, final NEGslbResultListener listener) {
        this.startGslbRequest(url, new GslbCallback() {
            @Override
            public void onResult(GslbResult result) {
                gslbReceived = true;
                if(result == null) {
                    NELogger.error(StreamPlayer.getTag(), "GSLB got null result!");
                    handleError(NEErrorType.NELP_EN_PREPARE_TIMEOUT_ERROR, 0);
                } else {
                    gslbDuration = System.currentTimeMillis() - gslbStartTime;
                    NELogger.info(StreamPlayer.getTag(), "mGslbDuration: " + gslbDuration);
                    gslbResult = result;
                    statsReporter.setGslbResult(result);
                    if(listener != null) {
                        List serverList = null;
                        if(result.serverList != null) {
                            serverList = result.serverList.servers;
                        }

                        // The count is taken from the list handed to the listener. A missing list
                        // gives 0, which keeps hasNextCdn false.
                        availableCdnCount = serverList != null?serverList.size():0;
                        listener.onResult(preloadSession, serverList);
                    }

                }
            }
        });
    }

    @Override
    public NEMediaRealTimeInfo getMediaRealTimeInfo() {
        NELogger.debug(tag, " getMediaRealTimeInfo");
        return this.nativePlayer.getMediaRealTimeInfo();
    }

    @Override
    public void setAutoRetryConfig(NEAutoRetryConfig config) {
        NELogger.info(tag, "[user call]setAutoRetryConfig: " + config);
        this.autoRetryConfig = config;
    }

    @Override
    public NEAudioTrackInfo[] getAudioTracksInfo() {
        NELogger.info(tag, "[user call]getAudioTracksInfo");
        return this.nativePlayer.getAudioTracksInfo();
    }

    @Override
    public int getSelectedAudioTrack() {
        int audioTrack = this.nativePlayer.getSelectedAudioTrack();
        NELogger.info(tag, "[user call]getSelectedAudioTrack: " + audioTrack);
        return audioTrack;
    }

    /**
     * Always returns 0 and does not record the index in selectedAudioTrack. A retry or server
     * switch captures the current track from the engine instead.
     */
    @Override
    public int setSelectedAudioTrack(int index) {
        NELogger.info(tag, "[user call]setSelectedAudioTrack : " + index);
        this.nativePlayer.setSelectedAudioTrack(index);
        return 0;
    }

    /**
     * Ignores any player that is not a StreamPlayer. The weak reference lets applyNativeSettings
     * link the clocks again after this player's engine is rebuilt.
     */
    @Override
    public void syncClockTo(NELivePlayer player) {
        NELogger.info(tag, "[user call]syncClockTo : " + player);
        if(player instanceof StreamPlayer) {
            StreamPlayer nePlayer = (StreamPlayer)player;
            this.syncSourceRef = new WeakReference<>(nePlayer);
            this.nativePlayer.syncClockTo(nePlayer.nativePlayer);
        }

    }

    /**
     * New raw-data holders are created instead of reusing the old ones, so a listener that kept a
     * reference from before does not see later frames written into it.
     */
    @Override
    public void resetListeners() {
        super.resetListeners();
        this.audioPcmConfig = null;
        this.audioRawData = new NELivePlayer.NEAudioRawData();
        this.audioFrameFilter = null;
        this.videoRawData = new NELivePlayer.NEVideoRawData();
        this.videoFrameFilter = null;
        this.positionInterval = 1000L;
        this.positionListener = null;
        this.realTimeInterval = 1000L;
        this.realTimeListener = null;
        this.syncTimestampInterval = 1000L;
        this.syncTimestampListener = null;
    }

    /**
     * Only YUV420 is accepted. Any other format returns -1 and leaves the current filter and
     * format untouched. The format is stored so applyFrameFilters can register the callback again
     * after a reset.
     */
    @Override
    public int setOnVideoFrameFilterListener(int format, NELivePlayer.OnVideoFrameFilterListener videoFrameFilterListener) {
        NELogger.info(tag, "[user call]setOnVideoFrameFilterListener format: " + format + " listener: " + videoFrameFilterListener);
        if(format != NELivePlayer.NELP_YUV420) {
            return -1;
        } else {
            this.videoFrameFormat = format;
            this.nativePlayer.setVideoFrameCallback(format, this.videoFrameCallback);
            this.videoFrameFilter = videoFrameFilterListener;
            return 0;
        }
    }

    /**
     * Stores the config only. The native PCM callback is not registered here, but
     * applyFrameFilters registers it on the next rebuild if a filter is also set. A null config
     * returns -1 and keeps the previous one.
     */
    @Override
    public int setAudioPcmDataConfig(NEAudioPcmConfig config) {
        NELogger.info(tag, "[user call]setAudioPcmDataConfig config: " + config);
        if(config == null) {
            return -1;
        } else {
            this.audioPcmConfig = config;
            return 0;
        }
    }

    @Override
    public int setOnAudioFrameFilterListener(NELivePlayer.OnAudioFrameFilterListener audioFrameFilterListener) {
        NELogger.info(tag, "[user call]setOnAudioFrameFilterListener listener: " + audioFrameFilterListener);
        return this.setAudioFrameFilter(null, audioFrameFilterListener);
    }

    @Override
    public int setOnAudioFrameFilterListener(NEAudioPcmConfig audioPcmDataConfig, NELivePlayer.OnAudioFrameFilterListener audioFrameFilterListener) {
        NELogger.info(tag, "[user call]setOnAudioFrameFilterListener config: " + audioPcmDataConfig + " listener: " + audioFrameFilterListener);
        return this.setAudioFrameFilter(audioPcmDataConfig, audioFrameFilterListener);
    }

    /**
     * When playback timers already run, the old task is cancelled and a new one starts at once
     * with the new interval. When no timer exists yet, the values are stored and
     * startPlaybackTimers schedules them on the next prepare. A null listener just stops the task.
     */
    @Override
    public void setOnCurrentPositionListener(long intervalMs, NELivePlayer.OnCurrentPositionListener listener) {
        NELogger.info(tag, "[user call]setOnCurrentPositionListener,interval:" + intervalMs + ",listener:" + listener);
        synchronized(this.timerLock) {
            this.positionInterval = intervalMs;
            this.positionListener = listener;
            if(this.playbackTimer != null) {
                if(this.positionTask != null) {
                    this.positionTask.cancel();
                    this.positionTask = null;
                }

                if(this.positionListener != null) {
                    this.positionTask = new StreamPlayer.PositionTask();
                    this.playbackTimer.schedule(this.positionTask, 0L, this.positionInterval);
                }
            }
        }
    }

    /**
     * Same rescheduling rules as the position listener, for the real-time clock task.
     */
    @Override
    public void setOnCurrentRealTimeListener(long intervalMs, NELivePlayer.OnCurrentRealTimeListener listener) {
        NELogger.info(tag, "[user call]setOnCurrentRealTimeListener,interval:" + intervalMs + ",listener:" + listener);
        synchronized(this.timerLock) {
            this.realTimeInterval = intervalMs;
            this.realTimeListener = listener;
            if(this.playbackTimer != null) {
                if(this.realTimeTask != null) {
                    this.realTimeTask.cancel();
                    this.realTimeTask = null;
                }

                if(this.realTimeListener != null) {
                    this.realTimeTask = new StreamPlayer.RealTimeTask();
                    this.playbackTimer.schedule(this.realTimeTask, 0L, this.realTimeInterval);
                }
            }

        }
    }

    /**
     * Same rescheduling rules as the position listener, for the sync timestamp task.
     */
    @Override
    public void setOnCurrentSyncTimestampListener(long intervalMs, NELivePlayer.OnCurrentSyncTimestampListener listener) {
        NELogger.info(tag, "[user call]setOnCurrentSyncTimestampListener,interval:" + intervalMs + ",listener:" + listener);
        synchronized(this.timerLock) {
            this.syncTimestampInterval = intervalMs;
            this.syncTimestampListener = listener;
            if(this.playbackTimer != null) {
                if(this.syncTimestampTask != null) {
                    this.syncTimestampTask.cancel();
                    this.syncTimestampTask = null;
                }

                if(this.syncTimestampListener != null) {
                    this.syncTimestampTask = new StreamPlayer.SyncTimestampTask();
                    this.playbackTimer.schedule(this.syncTimestampTask, 0L, this.syncTimestampInterval);
                }
            }

        }
    }

    @Override
    public boolean setSyncOpen(boolean isOpenSync) {
        this.syncOpen = isOpenSync;
        this.nativePlayer.setSyncOpen(isOpenSync);
        return true;
    }

    @Override
    public long getCurrentRealTime() {
        long realTime = this.fetchRealTime();
        NELogger.info(tag, "[user call]getCurrentRealTime " + realTime);
        return realTime;
    }

    @Override
    public long getCurrentSyncTimestamp() {
        long currentTime = this.fetchSyncTimestamp();
        NELogger.info(tag, "[user call]getCurrentSyncTimestamp " + currentTime);
        return currentTime;
    }

    /**
     * Entry of the prepare chain, and gslbStartTime stamped here is the origin for the key and
     * GSLB timings. There are three paths. A data-source player prepares at once. A source that
     * needs a key goes through requestDecryptKey, onKeyResponse, fetchGslb and onGslbResult. Any
     * other URL goes through fetchGslb and onGslbResult. Each path ends in doPrepare.
     */
    public final void prepareInternal() {
        this.gslbStartTime = System.currentTimeMillis();
        if(this.dataSourceUrl == null) {
            this.doPrepare();
        } else if(this.needsKeyRequest()) {
            this.requestDecryptKey();
        } else {
            this.fetchGslb();
        }

    }

    /**
     * The final configuration before the native prepare. The analyze duration of 5 for other hosts
     * is applied before the server tactics, so a GSLB result with tactics overrides it. The
     * watchdog is armed just before prepareAsync, so its delay covers the whole native prepare.
     */
    public final void doPrepare() {
        if(this.decryptionConfig != null && this.decryptionConfig.flvKey != null && this.decryptionConfig.flvKeyLen > 0) {
            this.nativePlayer.setFlvKey(this.decryptionConfig.flvKey, this.decryptionConfig.flvKeyLen);
        }

        // Cache settings only apply to URLs that isGslbEligible accepts, which excludes RTC, RTMP,
        // m3u8 and local files, and only when setupCache has stored a directory.
        if(this.dataSourceUrl != null && this.isGslbEligible(this.dataSourceUrl) && this.cacheDir != null) {
            this.nativePlayer.setCacheConfig(this.cacheDir, this.cacheMapFile, this.cacheInTemp);
        }

        if(!this.neteaseLiveUrl) {
            this.nativePlayer.setAnalyzeDuration(5);
        }

        if(this.gslbResult != null) {
            this.applyPlaybackTactics(this.gslbResult.startupTime, this.gslbResult.cacheTime, this.gslbResult.tactics);
        }

        this.startTimeoutProtect();
        NELogger.info(tag, "doPrepareAsync,finally use url:" + this.currentUrl);
        this.nativePlayer.prepareAsync();
    }

    /**
     * Copies the four credentials that checkDecryptionConfig required to be non-empty. The
     * callback may arrive on another thread and goes through onKeyResponse, which checks released
     * first.
     */
    public final void requestDecryptKey() {
        KeyRequest req = new KeyRequest();
        req.accid = this.decryptionConfig.accid;
        req.appKey = this.decryptionConfig.appKey;
        req.token = this.decryptionConfig.token;
        req.transferToken = this.decryptionConfig.transferToken;
        this.keyRequester.request(req, new KeyCallback() {
            @Override
            public void onResult(int errCode, byte[] body) {
                StreamPlayer.this.onKeyResponse(errCode, body);
            }
        });
    }

    public final void onKeyResponse(int errCode, byte[] body) {
        if(!this.released) {
            this.keyRequestDuration = System.currentTimeMillis() - this.gslbStartTime;
            NELogger.info(tag, "mKeyRequestDuration: " + this.keyRequestDuration);
            // Codes 0 and 1 are both treated as success. Any other code becomes a decryption
            // error, with the code passed as the extra value, and the GSLB step is skipped.
            if(errCode != 1 && errCode != 0) {
                this.handleError(NEErrorType.NELP_EN_DECRYPTION_ERROR, errCode);
            } else {
                // The fetched key goes into the stored decryption config, and doPrepare then
                // passes it to the engine with its length.
                this.decryptionConfig.flvKey = body;
                this.decryptionConfig.flvKeyLen = body.length;
                this.fetchGslb();
            }
        }
    }

    public final void fetchGslb() {
        this.startGslbRequest(this.dataSourceUrl, new GslbCallback() {
            @Override
            public void onResult(GslbResult res) {
                StreamPlayer.this.onGslbResult(res);
            }
        });
    }

    /**
     * The returned handle is stored so resetInternal can cancel an outstanding query and so later
     * calls can compare sessions against it.
     */
    public final void startGslbRequest(String url, GslbCallback callback) {
        this.preloadSession = GslbWrapper.query(url, callback);
    }

    /**
     * Clears the preload marker so that server fallback and auto retry apply to this session.
     * gslbDuration ends when the result arrives. gslbElapsed also covers server selection and
     * feeds totalLoadDuration. A result that arrives after release is dropped.
     */
    public final void onGslbResult(GslbResult res) {
        if(this.released) {
            return;
        }
        this.gslbReceived = false;
        if(res == null) {
            NELogger.error(tag, "GSLB got null result!");
            // A missing result is reported as a prepare timeout. This error counts as a network
            // error, so handleError also marks dataSourceUrl as failed with GslbWrapper.
            this.handleError(NEErrorType.NELP_EN_PREPARE_TIMEOUT_ERROR, 0);
        } else {
            this.gslbDuration = System.currentTimeMillis() - this.gslbStartTime;
            NELogger.info(tag, "mGslbDuration: " + this.gslbDuration);
            this.gslbResult = res;
            this.statsReporter.setGslbResult(res);
            this.handleServerList(res.serverList);
            this.gslbElapsed = System.currentTimeMillis() - this.gslbStartTime;
            this.doPrepare();
        }
    }

    /**
     * Logs each server and then always starts with the first entry. Later fallbacks in switchCdn
     * move through the same list by cdnIndex. An empty or missing list leaves currentUrl as the
     * original URL, so doPrepare plays that URL directly.
     */
    public final void handleServerList(ServerList list) {
        if(list != null && list.servers != null && list.servers.size() != 0) {
            Iterator iterator = list.servers.iterator();

            while(iterator.hasNext()) {
                NEGslbServerModel entry = (NEGslbServerModel)iterator.next();
                NELogger.info(tag, "handleGslbResult result，mAvailableList: " + entry.toString());
            }

            this.availableCdnCount = list.servers.size();
            this.useServer((NEGslbServerModel)list.servers.get(0));
        } else {
            NELogger.error(tag, "GSLB got null url result");
        }

    }

    /**
     * Records the server as current and sends its URL to the engine, with the configured headers
     * when present. An IOException from the engine is printed and swallowed, so a failed source
     * shows up later as a prepare error or timeout.
     */
    public final void useServer(NEGslbServerModel server) {
        this.currentServer = server;
        this.currentUrl = server.url;
        this.cdnType = server.cdnType;

        try {
            if(this.dataSourceConfig != null && this.dataSourceConfig.headers != null) {
                this.nativePlayer.setDataSource(this.currentUrl, this.dataSourceConfig.headers);
            } else {
                this.nativePlayer.setDataSource(this.currentUrl);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Startup and cache times are always applied, even when tactics are missing. When tactics
     * exist, the log configuration is applied for the original URL and the analyze duration is
     * set. Then each video and audio jitter and flush parameter is copied field by field into one
     * NEBufferParams.
     */
    public final void applyPlaybackTactics(long startupTime, long cacheTime, PlaybackTactics params) {
        this.nativePlayer.setStartupParams(startupTime, cacheTime);
        if(params == null) {
            NELogger.info(tag, "gslb get server params failed, ignore");
        } else {
            NELogger.info(tag, "gslb got playback tactics!");
            LogManager.getInstance().applyServerConfig(this.dataSourceUrl, params.logConfig);
            NELogger.info(tag, "server setAnalyzeDuration to: " + params.analyzeDuration);
            this.nativePlayer.setAnalyzeDuration(params.analyzeDuration);
            NEBufferParams targetParams = new NEBufferParams();
            targetParams.launchDelay = params.launchDelay;
            targetParams.bufferTime = params.bufferTime;
            targetParams.jitterBufSize = params.jitterBufSize;
            targetParams.jitterBufMin = params.jitterBufMin;
            targetParams.jitterBufMax = params.jitterBufMax;
            targetParams.jitterBufUpDur = params.jitterBufUpDur;
            targetParams.jitterBufDownDur = params.jitterBufDownDur;
            targetParams.jitterBufUpH = params.jitterBufUpH;
            targetParams.jitterBufUpL = params.jitterBufUpL;
            targetParams.jitterBufDown = params.jitterBufDown;
            targetParams.flushBufSize = params.flushBufSize;
            targetParams.flushBufDurH = params.flushBufDurH;
            targetParams.flushBufDurM = params.flushBufDurM;
            targetParams.flushBufDurL = params.flushBufDurL;
            targetParams.aBufTime = params.aBufTime;
            targetParams.aJitterBufSize = params.aJitterBufSize;
            targetParams.aJitterBufMin = params.aJitterBufMin;
            targetParams.aJitterBufMax = params.aJitterBufMax;
            targetParams.aJitterBufUpDur = params.aJitterBufUpDur;
            targetParams.aJitterBufDownDur = params.aJitterBufDownDur;
            targetParams.aJitterBufUpH = params.aJitterBufUpH;
            targetParams.aJitterBufUpL = params.aJitterBufUpL;
            targetParams.aJitterBufDown = params.aJitterBufDown;
            targetParams.aFlushBufSize = params.aFlushBufSize;
            targetParams.aFlushBufDurH = params.aFlushBufDurH;
            targetParams.aFlushBufDurM = params.aFlushBufDurM;
            targetParams.aFlushBufDurL = params.aFlushBufDurL;
            this.nativePlayer.setBufferParams(targetParams);
        }

    }

    /**
     * True only for the credential mode. In the direct-key mode the caller already supplied the
     * key, and doPrepare passes it to the engine without a request.
     */
    public final boolean needsKeyRequest() {
        return this.decryptionConfig != null && this.decryptionConfig.decryptionConfig == NEDecryptionConfigCode.CODE_DECRYPTION_INFO;
    }

    public final boolean checkSourcePath(String url) {
        if(url == null) {
            NELogger.error(tag, "path is null");
            return false;
        } else if(url.contains(".live.126.net") && url.startsWith("rtmp") && url.substring(7, 8).equals("p")) {
            NELogger.error(tag, "path is push url,please use pull url");
            return false;
        } else {
            if(url.contains(".live.126.net") || url.contains(".vod.126.net") || url.contains(".live.netease.im") || url.contains(".vod.netease.im")) {
                this.neteaseLiveUrl = true;
            }

            if(url.contains(".live.126.net") || url.contains(".live.netease.im") || url.toLowerCase().startsWith("nertc") || url.toLowerCase().startsWith("artc")) {
                this.rtcStream = true;
            }

            return true;
        }
    }

    /**
     * A null config clears any previous one and passes. Mode NONE passes. The credential mode
     * needs all four strings non-empty, and the key mode needs a key with a positive length. Any
     * other mode code fails. The config is stored only when it passes, so a rejected config leaves
     * the previous one in place.
     */
    public final boolean checkDecryptionConfig(NEDecryptionConfig config) {
        boolean isValid = false;
        if(config == null) {
            this.decryptionConfig = null;
            return true;
        } else {
            if(config.decryptionConfig != NEDecryptionConfigCode.CODE_DECRYPTION_NONE) {
                if(config.decryptionConfig == NEDecryptionConfigCode.CODE_DECRYPTION_INFO) {
                    if(!TextUtils.isEmpty(config.accid) && !TextUtils.isEmpty(config.appKey) && !TextUtils.isEmpty(config.token) && !TextUtils.isEmpty(config.transferToken)) {
                        isValid = true;
                    } else {
                        isValid = false;
                    }
                } else if(config.decryptionConfig == NEDecryptionConfigCode.CODE_DECRYPTION_KEY) {
                    if(config.flvKey != null && config.flvKeyLen > 0) {
                        isValid = true;
                    } else {
                        isValid = false;
                    }
                }
            } else {
                isValid = true;
            }

            if(isValid) {
                this.decryptionConfig = config;
            }

            return isValid;
        }
    }

    /**
     * Returns true and changes nothing when caching is off or the config is null. With no path
     * given, it uses the temp base plus a key derived from the URL. A base that is null
     * concatenates to a string starting with "null", which is rejected. A custom path "/data/c"
     * gives the directory "/data/c/neliveplayercache" and the map file
     * "/data/c/neliveplayercachemap".
     */
    public final boolean setupCache(String url, NECacheConfig config) {
        boolean inTemp = false;
        String cachePath;
        if(config != null && config.isCache) {
            if(TextUtils.isEmpty(config.cachePath)) {
                cachePath = StorageUtils.getBasePath(StorageType.TYPE_TEMP) + CacheKeyUtils.getCacheKey(url);
                if(cachePath.startsWith("null")) {
                    NELogger.error(tag, "return cache path null");
                    return false;
                }

                inTemp = true;
            } else {
                cachePath = config.cachePath + (config.cachePath.endsWith(File.separator)?"":File.separator) + "neliveplayercache";
            }

            this.cacheDir = cachePath;
            this.cacheMapFile = cachePath + "map";
            this.cacheInTemp = inTemp;
        }

        return true;
    }

    public final boolean isGslbEligible(String url) {
        if(this.rtcStream) {
            return false;
        } else if(url == null) {
            return false;
        } else if(url.toLowerCase().startsWith("rtmp")) {
            return false;
        } else if(url.toLowerCase().contains(".m3u8")) {
            return false;
        } else {
            return !url.startsWith("/") && !url.startsWith("file://");
        }
    }

    /**
     * Runs the decryption check before the cache setup, so a bad decryption config returns before
     * any cache path is written.
     */
    public final boolean checkDataSourceConfig(String url, NEDataSourceConfig config) {
        if(config == null) {
            return true;
        } else if(!this.checkDecryptionConfig(config.decryptionConfig)) {
            NELogger.error(tag, "Invalid decryption config, please check!");
            return false;
        } else if(!this.setupCache(url, config.cacheConfig)) {
            NELogger.error(tag, "Invalid cache config, please check!");
            return false;
        } else {
            return true;
        }
    }

    /**
     * The fields are written only after both checks pass. A rejected call leaves the previous URL
     * and config in place, though checkSourcePath may already have turned on host flags.
     */
    public final boolean setDataSourceInternal(String url, NEDataSourceConfig config) throws IllegalArgumentException, SecurityException, IllegalStateException {
        if(!this.checkSourcePath(url)) {
            NELogger.error(tag, "check path failed! path: " + url);
            return false;
        } else if(!this.checkDataSourceConfig(url, config)) {
            NELogger.error(tag, "check DataSourceConfig failed!");
            return false;
        } else {
            this.dataSourceUrl = url;
            this.currentUrl = url;
            this.dataSourceConfig = config;
            return true;
        }
    }

    /**
     * Cancels everything in flight for the current attempt: timers, watchdog, GSLB query and key
     * request. The key fetcher is replaced rather than reused after its cancel. User settings and
     * session flags stay, so callers pair this with clearSessionState and resetFlags as needed.
     */
    public final void resetInternal() {
        this.cancelPlaybackTimers();
        this.initDuration = 0L;
        this.stopTimeoutProtect();
        GslbWrapper.cancel(this.preloadSession);
        this.keyRequester.cancel();
        this.keyRequester = new MediaKeyFetcher();
        this.nativePlayer.reset();
    }

    /**
     * Clears the state derived from the current source: host flags, CDN position, decryption and
     * cache paths. setDataSourceInternal must run again afterwards to rebuild it from the stored
     * config.
     */
    public final void clearSessionState() {
        this.preloadSession = null;
        this.neteaseLiveUrl = false;
        this.rtcStream = false;
        this.availableCdnCount = 0;
        this.cdnIndex = 0;
        this.decryptionConfig = null;
        this.cacheDir = null;
        this.cacheMapFile = null;
        this.cacheInTemp = false;
    }

    public final void resetFlags() {
        this.prepared = false;
        this.seeking = false;
        this.errorOccurred = false;
        this.buffering = false;
    }

    /**
     * Returns every user setting to the value set by the constructor, together with the retry,
     * session and flag state. Listeners are cleared separately in resetListeners.
     */
    public final void resetToDefaults() {
        this.resetRetry();
        this.clearSessionState();
        this.resetFlags();
        this.autoRetryConfig = null;
        this.loopCount = 0;
        this.hardwareDecoder = false;
        this.accurateSeek = true;
        this.syncOpen = false;
        this.muted = false;
        this.volume = 1.0F;
        this.bufferStrategy = -1;
        this.bufferSize = -1;
        this.shouldAutoplay = true;
        this.mirror = false;
        this.subtitleFile = null;
        this.playbackSpeed = 1.0F;
        this.playbackTimeoutMs = 10000L;
        this.timeoutProtectMs = 15000L;
        this.audioPcmConfig = null;
        this.surfaceHolder = null;
        this.surface = null;
        this.syncSourceRef = null;
    }

    /**
     * Replays the stored settings onto a freshly reset engine before a new prepare. Values still
     * at their defaults are skipped, such as loop count 0, volume 1.0, buffer values -1 and speed
     * 1.0, as is a resume position of 0 or less.
     */
    public final void applyNativeSettings() {
        this.nativePlayer.setHardwareDecoder(this.hardwareDecoder);
        this.nativePlayer.setSyncOpen(this.syncOpen);
        this.nativePlayer.setMute(this.muted);
        this.nativePlayer.setShouldAutoplay(this.shouldAutoplay);
        this.nativePlayer.setMirror(this.mirror);
        this.nativePlayer.setAccurateSeek(this.accurateSeek);
        this.nativePlayer.setPlaybackTimeout(this.playbackTimeoutMs);
        if(this.surfaceHolder != null) {
            this.nativePlayer.setDisplay(this.surfaceHolder);
        } else if(this.surface != null) {
            this.nativePlayer.setSurface(this.surface);
        }

        if(this.loopCount != 0) {
            this.nativePlayer.setLoopCount(this.loopCount);
        }

        if(this.volume != 1.0F) {
            this.nativePlayer.setVolume(this.volume);
        }

        if(this.resumePosition > 0L) {
            this.nativePlayer.setStartPosition(this.resumePosition);
        }

        if(this.bufferStrategy != -1) {
            this.nativePlayer.setBufferStrategy(this.bufferStrategy);
        }

        if(this.bufferSize != -1) {
            this.nativePlayer.setBufferSize(this.bufferSize);
        }

        if(!TextUtils.isEmpty(this.subtitleFile)) {
            this.nativePlayer.setSubtitleFile(this.subtitleFile);
        }

        if(this.playbackSpeed != 1.0F) {
            this.nativePlayer.setPlaybackSpeed(this.playbackSpeed);
        }

        if(this.syncSourceRef != null) {
            StreamPlayer nePlayer = this.syncSourceRef.get();
            if(nePlayer != null) {
                this.nativePlayer.syncClockTo(nePlayer.nativePlayer);
            }
        }

    }

    /**
     * Registers native callbacks again and then the frame hooks. Audio PCM needs both a filter and
     * a config, because the callback takes its sample rate and channel count from the config.
     */
    public final void applyFrameFilters() {
        this.registerNativeCallbacks();
        if(this.videoFrameFilter != null) {
            this.nativePlayer.setVideoFrameCallback(this.videoFrameFormat, this.videoFrameCallback);
        }

        if(this.audioFrameFilter != null && this.audioPcmConfig != null) {
            this.nativePlayer.setAudioPcmCallback(this.audioPcmConfig.sampleRate, this.audioPcmConfig.channels, this.audioPcmCallback);
        }

    }

    /**
     * Does nothing when no server has been used yet, so the first choice from a preload result
     * goes straight to useServer. Otherwise it saves the position on seekable streams and the
     * audio track, then tears down this session's timers and engine state. It validates the new
     * URL with the stored config and replays settings and filters. Exceptions are printed, not
     * rethrown.
     */
    public final void switchServer(NEGslbServerModel server) {
        if(this.currentServer != null) {
            if(this.nativePlayer.getDuration() > 0L) {
                this.resumePosition = this.nativePlayer.getCurrentPosition();
            }

            this.selectedAudioTrack = this.nativePlayer.getSelectedAudioTrack();
            this.cancelPlaybackTimers();
            this.initDuration = 0L;
            this.stopTimeoutProtect();
            this.nativePlayer.reset();
            this.clearSessionState();
            this.resetFlags();
            this.statsReporter.reportFinish(0);

            try {
                this.setDataSourceInternal(server.url, this.dataSourceConfig);
                this.applyNativeSettings();
                this.applyFrameFilters();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Throws when session or model is null, or when the model is missing from the last GSLB server
     * list. A session that differs from the stored one is only logged. When there is no stored
     * session or result, any non-null model is accepted.
     */
    public final void validateServerModel(Object session, NEGslbServerModel model) {
        if(session != null && model != null) {
            if(this.preloadSession != null && this.gslbResult != null) {
                if(session != this.preloadSession) {
                    NELogger.error("GSLB", "data session not equals preload");
                }

                List availableList = this.gslbResult.serverList.servers;

                boolean exists = false;
                if(availableList != null) {
                    Iterator iterator = availableList.iterator();

                    while(iterator.hasNext()) {
                        NEGslbServerModel entry = (NEGslbServerModel)iterator.next();
                        if(model.equals(entry)) {
                            exists = true;
                            break;
                        }
                    }
                }

                if(!exists) {
                    throw new IllegalArgumentException("mode not in callback address");
                }
            }
        } else {
            throw new IllegalArgumentException("data error session empty or mode empty");
        }
    }

    /**
     * Clears retry state as well, unlike the retry runnable, so the new URL starts with retryCount
     * 0 and no resume position.
     */
    public final void reconfigureSource(String url, NEDataSourceConfig config) {
        this.resetRetry();
        this.resetInternal();
        this.clearSessionState();
        this.resetFlags();
        this.statsReporter.reportFinish(0);

        try {
            // A rejected URL or config must not prepare the previous source again.
            if(!this.setDataSourceInternal(url, config)) {
                return;
            }
            this.applyNativeSettings();
            this.applyFrameFilters();
            this.prepareInternal();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * True only when there are at least two servers, the current index is not the last one, and
     * the stored list still has the size that was counted. For example, 3 servers with cdnIndex 0
     * or 1 give true, and cdnIndex 2 gives false.
     */
    public final boolean hasNextCdn() {
        ServerList serverList = this.gslbResult != null?this.gslbResult.serverList:null;
        List availableList = serverList != null?serverList.servers:null;
        int availableSize = availableList != null?availableList.size():0;
        return this.availableCdnCount > 1 && this.cdnIndex < this.availableCdnCount - 1 && availableSize == this.availableCdnCount;
    }

    /**
     * Requires hasNextCdn, because the index is incremented before the lookup. Session state is
     * not cleared here, so cdnIndex, the host flags, the cache and the decryption config survive.
     * The URL is sent to the engine directly and prepare starts at doPrepare, skipping key and
     * GSLB.
     */
    public final void switchCdn() {
        NELogger.info(tag, "switchCdn");
        this.resetInternal();
        this.resetFlags();
        NEGslbServerModel server = (NEGslbServerModel)this.gslbResult.serverList.servers.get(++this.cdnIndex);
        this.currentUrl = server.url;
        this.cdnType = server.cdnType;

        try {
            if(this.dataSourceConfig != null && this.dataSourceConfig.headers != null) {
                this.nativePlayer.setDataSource(this.currentUrl, this.dataSourceConfig.headers);
            } else {
                this.nativePlayer.setDataSource(this.currentUrl);
            }

            this.applyNativeSettings();
            this.applyFrameFilters();
            this.doPrepare();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Handles at most one error per attempt, since errorOccurred blocks repeats until resetFlags.
     * Before prepare, it first tries the next CDN without reporting. Otherwise the failure is
     * reported: as a load failure with event 2 if not prepared, or as the end of the session if
     * prepared. Then an auto retry is tried, and only if none is scheduled does the user's error
     * listener run.
     */
    public final boolean handleError(int what, int extra) {
        if(this.released) {
            NELogger.error(tag, "handleError return by mReleased");
            return true;
        } else if(this.errorOccurred) {
            NELogger.error(tag, "handleError return by mIsErrored");
            return true;
        } else {
            this.errorOccurred = true;
            if(this.dataSourceUrl != null && this.isNetworkError(what)) {
                GslbWrapper.markFailed(Collections.singletonList(this.dataSourceUrl));
            }

            this.cancelPlaybackTimers();
            this.stopTimeoutProtect();
            // An error ends the current success window, so the pending reset of the retry counter
            // is dropped and the failure streak keeps counting.
            this.mainHandler.removeCallbacks(this.resetRetryRunnable);
            if(!this.prepared) {
                if(!this.gslbReceived && this.hasNextCdn()) {
                    this.switchCdn();
                    return true;
                }

                this.reportStats(2, what);
            } else {
                this.statsReporter.reportFinish(what);
            }

            if(!this.gslbReceived && this.tryAutoRetry(what, extra)) {
                return true;
            } else {
                return this.notifyOnError(what, extra);
            }
        }
    }

    /**
     * Only these three codes count as network failures that mark the source URL failed with
     * GslbWrapper.
     */
    public final boolean isNetworkError(int what) {
        return what == NEErrorType.NELP_EN_HTTP_CONNECT_ERROR || what == NEErrorType.NELP_EN_RTMP_CONNECT_ERROR || what == NEErrorType.NELP_EN_PREPARE_TIMEOUT_ERROR;
    }

    /**
     * A negative count means unlimited retries. Otherwise retries continue while retryCount is
     * below count; for example, count 3 allows retries at retryCount 0, 1 and 2. The position and
     * track are captured only on the first retry of a streak. The delay comes from
     * delayArray[retryCount] while the index is in range, else from delayDefault; with {1000,
     * 2000}, the third retry uses the default.
     */
    public final boolean tryAutoRetry(int what, int extra) {
        if(this.autoRetryConfig != null && (this.autoRetryConfig.count < 0 || this.autoRetryConfig.count > this.retryCount)) {
            if(this.dataSourceUrl == null) {
                NELogger.error(tag, "auto retry only support setDataSource with url!");
                return false;
            } else {
                if(this.retryCount == 0) {
                    if(this.nativePlayer.getDuration() > 0L) {
                        this.resumePosition = this.nativePlayer.getCurrentPosition();
                    }

                    this.selectedAudioTrack = this.nativePlayer.getSelectedAudioTrack();
                }

                long delay;
                if(this.autoRetryConfig.delayArray == null) {
                    delay = this.autoRetryConfig.delayDefault;
                } else if(this.retryCount >= this.autoRetryConfig.delayArray.length) {
                    delay = this.autoRetryConfig.delayDefault;
                } else {
                    delay = this.autoRetryConfig.delayArray[this.retryCount];
                }

                NELogger.error(tag, "handleError retry, retryCount: " + this.retryCount + ", delay:" + delay);
                NEAutoRetryConfig.OnRetryListener listener = this.autoRetryConfig.retryListener;
                if(listener != null) {
                    listener.onRetry(what, extra);
                }

                this.mainHandler.postDelayed(this.retryRunnable, delay);
                ++this.retryCount;
                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * Zeroes the retry streak and removes both pending retry posts, so a switched or reset source
     * does not get a stale retry or counter reset.
     */
    public final void resetRetry() {
        NELogger.debug(tag, "resetRetry");
        this.retryCount = 0;
        this.resumePosition = 0L;
        this.selectedAudioTrack = -1;
        this.mainHandler.removeCallbacks(this.retryRunnable);
        this.mainHandler.removeCallbacks(this.resetRetryRunnable);
    }

    /**
     * Posted when prepare starts and again at each buffering start. The matching removal happens
     * at prepare, at buffering end, on errors and on teardown, so the runnable only fires if one
     * of those phases outlasts timeoutProtectMs.
     */
    public final void startTimeoutProtect() {
        if(sdkConfig != null && !sdkConfig.isCloseTimeOutProtect) {
            NELogger.debug(tag, "handleTimeoutProtect " + this.timeoutProtectMs);
            if(this.timeoutProtectMs > 0L) {
                this.mainHandler.postDelayed(this.timeoutRunnable, this.timeoutProtectMs);
            }

        }
    }

    public final void stopTimeoutProtect() {
        if(sdkConfig != null && !sdkConfig.isCloseTimeOutProtect) {
            NELogger.info(tag, "removeTimeoutProtect");
            if(this.timeoutProtectMs > 0L) {
                this.mainHandler.removeCallbacks(this.timeoutRunnable);
            }

        }
    }

    /**
     * totalLoadDuration is initDuration plus gslbElapsed plus the engine's load duration; for
     * example, 40 + 120 + 800 gives 960 ms. For event 2, which handleError sends, the total is
     * replaced with -1 and the error code is attached. The hardware decode info is refreshed
     * before every report.
     */
    public final void reportStats(final int event, final int errorCode) {
        this.statsReporter.setHwdecInfo(HwDecodeSupport.getInstance().getJsonInfo());
        PlayerStats playerStats = this.nativePlayer.getPlayerStats();
        ErrorReport basicInfo = new ErrorReport();
        basicInfo.setPlayerStats(playerStats);
        this.totalLoadDuration = this.initDuration + this.gslbElapsed + playerStats.loadDuration;
        if(event == 2) {
            this.totalLoadDuration = -1L;
            basicInfo.errorCode = errorCode;
        }

        basicInfo.cdnType = this.cdnType;
        basicInfo.url = this.dataSourceUrl;
        basicInfo.playUrl = this.currentUrl;
        basicInfo.eventType = event;
        basicInfo.initTime = this.initStartTime;
        basicInfo.sdkVersion = "v2.4.5";
        basicInfo.appInfo = LocalStorageManager.getInstance().getAppInfo();
        basicInfo.gslbDuration = this.gslbDuration;
        basicInfo.totalDuration = this.totalLoadDuration;
        this.statsReporter.report(basicInfo);
    }

    /**
     * Every engine event is routed back into this object. Some handlers change state before
     * notifying the user: prepared starts the timers and the retry-reset window, seek complete
     * restores mute, and buffering start and end arm and disarm the watchdog. Errors go to
     * handleError, and connection info sends a report with event 1.
     */
    public final void registerNativeCallbacks() {
        this.nativePlayer.setOnPreparedListener(new NativePlayer.PreparedListener() {
            @Override
            public void onPrepared(NativePlayer mp) {
                prepared = true;
                stopTimeoutProtect();
                // The audio track saved before a retry or switch is restored once the new session
                // is prepared, then forgotten.
                if(selectedAudioTrack != -1) {
                    nativePlayer.setSelectedAudioTrack(selectedAudioTrack);
                    selectedAudioTrack = -1;
                }

                mainHandler.postDelayed(resetRetryRunnable, 10000L);
                notifyOnPrepared();
                startPlaybackTimers();
            }
        });
        this.nativePlayer.setOnCompletionListener(new NativePlayer.CompletionListener() {
            @Override
            public void onCompletion(NativePlayer mp) {
                cancelPlaybackTimers();
                statsReporter.reportFinish(0);
                notifyOnCompletion();
            }
        });
        this.nativePlayer.setOnBufferingUpdateListener(new NativePlayer.BufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(NativePlayer mp, int percent) {
                notifyOnBufferingUpdate(percent);
            }
        });
        this.nativePlayer.setOnSeekCompleteListener(new NativePlayer.SeekCompleteListener() {
            @Override
            public void onSeekComplete(NativePlayer mp) {
                seeking = false;
                nativePlayer.setMute(muted);
                notifyOnSeekComplete();
            }
        });
        this.nativePlayer.setOnReleasedListener(new NativePlayer.ReleasedListener() {
            @Override
            public void onReleased(NativePlayer mp) {
                notifyOnReleased();
            }
        });
        this.nativePlayer.setOnVideoSizeChangedListener(new NativePlayer.VideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(NativePlayer mp, int width, int height, int sar_num, int sar_den) {
                notifyOnVideoSizeChanged(width, height, sar_num, sar_den);
            }
        });
        this.nativePlayer.setOnErrorListener(new NativePlayer.ErrorListener() {
            @Override
            public boolean onError(NativePlayer mp, int what, int extra) {
                return handleError(what, extra);
            }
        });
        this.nativePlayer.setOnInfoListener(new NativePlayer.InfoListener() {
            @Override
            public boolean onInfo(NativePlayer mp, int what, int extra) {
                if(what == NEPlayStatusType.NELP_BUFFERING_START) {
                    buffering = true;
                    startTimeoutProtect();
                } else if(what == NEPlayStatusType.NELP_BUFFERING_END) {
                    buffering = false;
                    stopTimeoutProtect();
                }

                return notifyOnInfo(what, extra);
            }
        });
        this.nativePlayer.setOnSubtitleListener(new NativePlayer.SubtitleListener() {
            @Override
            public void onSubtitle(NativePlayer mp, boolean isExternal, int trackNum, String fileName) {
                notifyOnSubtitle(isExternal, trackNum, fileName);
            }
        });
        this.nativePlayer.setOnHttpResponseInfoListener(new NativePlayer.HttpResponseInfoListener() {
            @Override
            public void onHttpResponseInfo(NativePlayer mp, int code, String info) {
                notifyOnHttpResponseInfo(code, info);
            }
        });
        this.nativePlayer.setOnCurrentSyncContentListener(new NativePlayer.CurrentSyncContentListener() {
            @Override
            public void onCurrentSyncContent(NativePlayer mp, List<String> content) {
                notifyOnCurrentSyncContent(content);
            }
        });
        this.nativePlayer.setOnStatsListener(new NativePlayer.StatsListener() {
            @Override
            public void onStatistics(NativePlayer mp, NEStatisticsInfo statsInfo) {
                statsReporter.recordStatistics(statsInfo);
            }
        });
        this.nativePlayer.setOnConnInfoListener(new NativePlayer.ConnInfoListener() {
            @Override
            public void onConnInfo(NativePlayer mp, PlayerStats playerStats) {
                reportStats(1, 0);
            }
        });
    }

    /**
     * A null config is replaced by a default NEAudioPcmConfig, so the callback is always
     * registered with some rate and channel count. The listener is stored after registration and
     * always returns 0.
     */
    public final int setAudioFrameFilter(NEAudioPcmConfig config, NELivePlayer.OnAudioFrameFilterListener audioFrameFilterListener) {
        if(config == null) {
            config = new NEAudioPcmConfig();
        }

        this.audioPcmConfig = config;
        this.nativePlayer.setAudioPcmCallback(this.audioPcmConfig.sampleRate, this.audioPcmConfig.channels, this.audioPcmCallback);
        this.audioFrameFilter = audioFrameFilterListener;
        return 0;
    }

    /**
     * Cancels any previous Timer and creates a new one, then starts a task at once for each
     * listener that is set. Called from the prepared callback, so periodic updates only begin once
     * the engine is ready.
     */
    public final void startPlaybackTimers() {
        synchronized(this.timerLock) {
            if(this.playbackTimer != null) {
                this.playbackTimer.cancel();
            }

            this.playbackTimer = new Timer("playback");
            if(this.positionListener != null) {
                this.positionTask = new StreamPlayer.PositionTask();
                this.playbackTimer.schedule(this.positionTask, 0L, this.positionInterval);
            }

            if(this.realTimeListener != null) {
                this.realTimeTask = new StreamPlayer.RealTimeTask();
                this.playbackTimer.schedule(this.realTimeTask, 0L, this.realTimeInterval);
            }

            if(this.syncTimestampListener != null) {
                this.syncTimestampTask = new StreamPlayer.SyncTimestampTask();
                this.playbackTimer.schedule(this.syncTimestampTask, 0L, this.syncTimestampInterval);
            }

        }
    }

    /**
     * Timer.cancel stops all three tasks together. Nulling the field makes the listener setters
     * store their values without scheduling until the next prepare.
     */
    public final void cancelPlaybackTimers() {
        synchronized(this.timerLock) {
            if(this.playbackTimer != null) {
                this.playbackTimer.cancel();
                this.playbackTimer = null;
            }

        }
    }

    /**
     * Negative engine values become 0. After an error, the engine is not asked again and the last
     * good value is returned.
     */
    public final synchronized long fetchSyncTimestamp() {
        if(!this.errorOccurred) {
            long stamp = this.nativePlayer.getSyncTimestamp();
            this.cachedSyncTimestamp = stamp > 0L?stamp:0L;
        }

        NELogger.info(tag, "getSyncTimestamp " + this.cachedSyncTimestamp);
        return this.cachedSyncTimestamp;
    }

    /**
     * Same caching rule as fetchSyncTimestamp, for the engine's real time.
     */
    public final synchronized long fetchRealTime() {
        if(!this.errorOccurred) {
            long stamp = this.nativePlayer.getRealTime();
            this.cachedRealTime = stamp > 0L?stamp:0L;
        }

        NELogger.info(tag, "getRealTime " + this.cachedRealTime);
        return this.cachedRealTime;
    }

    static {
        logLevel = 4;
        // Chooses how native libraries are loaded. When the dynamic loader is disabled, the
        // library is loaded by name for the device ABI. Otherwise it is loaded from the absolute
        // path that the dynamic loader supplies.
        libraryLoader = new LibraryLoader() {
            @Override
            public void loadLibrary(String libName) throws UnsatisfiedLinkError, SecurityException {
                if (DynamicLoader.getInstance().isDisabled()) {
                    NELogger.debug(StreamPlayer.getTag()
                            , " NELoadUtil loadLibrary： " + libName);
                    NativeLibLoader.loadLibraryWithAbi(libName);
                } else {
                    NELogger.debug(StreamPlayer.getTag()
                            , " NELoadUtil dynamicLoadLibrary： " + libName);
                    NativeLibLoader.loadAbsoluteLibrary(DynamicLoader.getInstance().getLibPath(libName));
                }

            }
        };
        tag = "NEMediaPlayer";
    }

    /**
     * Runs on the Timer thread while holding timerLock, so the listener is called off the main
     * thread. The listener must not block long or call the listener setters, which need the same
     * lock.
     */
    public class SyncTimestampTask extends TimerTask {
        public final StreamPlayer nePlayer;

        public SyncTimestampTask() {
            this.nePlayer = StreamPlayer.this;
        }

        @Override
        public void run() {
            synchronized(this.nePlayer.timerLock) {
                if(this.nePlayer.syncTimestampListener != null) {
                    long syncTimestamp = this.nePlayer.fetchSyncTimestamp();
                    this.nePlayer.syncTimestampListener.onCurrentSyncTimestamp(syncTimestamp);
                }

            }
        }
    }

    /**
     * Same threading and locking as SyncTimestampTask, reporting the cached or fresh real time
     * from fetchRealTime.
     */
    public class RealTimeTask extends TimerTask {
        public final StreamPlayer nePlayer;

        public RealTimeTask() {
            this.nePlayer = StreamPlayer.this;
        }

        @Override
        public void run() {
            synchronized(this.nePlayer.timerLock) {
                if(this.nePlayer.realTimeListener != null) {
                    long currentRealTime = this.nePlayer.fetchRealTime();
                    this.nePlayer.realTimeListener.onCurrentRealTime(currentRealTime);
                }

            }
        }
    }

    /**
     * Reads the position straight from the engine on each tick, without the prepared check or the
     * -1 result of getCurrentPosition.
     */
    public class PositionTask extends TimerTask {
        public final StreamPlayer nePlayer;

        public PositionTask() {
            this.nePlayer = StreamPlayer.this;
        }

        @Override
        public void run() {
            synchronized(this.nePlayer.timerLock) {
                if(this.nePlayer.positionListener != null) {
                    long currentPosition = this.nePlayer.nativePlayer.getCurrentPosition();
                    this.nePlayer.positionListener.onCurrentPosition(currentPosition);
                }

            }
        }
    }
}
