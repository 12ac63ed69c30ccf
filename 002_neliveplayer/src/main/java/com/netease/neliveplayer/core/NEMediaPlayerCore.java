/*
 * Bridges the NEPlayer interface to a native NEMediaPlayerEngine. App-facing setters store a value
 * here and forward it to the engine, often as a named option. Engine callbacks from an engine that
 * has been swapped out are ignored; events from the current engine are posted to an EventHandler
 * on the main looper, which updates size, buffering and seek state and calls the registered
 * listeners. After the prepared event, a "playback" Timer polls statistics, and when the duration
 * is zero or less it also runs buffer-tuning tasks. reset replaces the engine and release keeps
 * it, and both release the engine on a background handler and restore every field through
 * resetState. syncClockTo must come before prepareAsync, which starts a 50 ms timer that feeds
 * another player's SEI position into this engine.
 */
package com.netease.neliveplayer.core;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.netease.neliveplayer.CodecCandidate;
import com.netease.neliveplayer.MediaMeta;
import com.netease.neliveplayer.proxy.log.ProxyStarter;
import com.netease.neliveplayer.sdk.NEMediaDataSource;
import com.netease.neliveplayer.sdk.model.NEAudioTrackInfo;
import com.netease.neliveplayer.sdk.model.NEMediaInfo;
import com.netease.neliveplayer.sdk.model.NEMediaRealTimeInfo;
import com.netease.neliveplayer.util.thread.HandlerThreadPool;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Timer;
import java.util.TimerTask;

public class NEMediaPlayerCore implements NEMediaPlayerEngine.EngineCallback, NEPlayer {
    /**
     * Static and shared by every instance, including the static deleteCacheFile and the
     * EventHandler. init replaces it with the class name plus this instance's hash in hex, for
     * example NEMediaPlayerCore@1a2b3c.
     */
    private static String TAG = "NEMediaPlayerCore";

    /**
     * Category ids passed as the first argument of the engine's setOption. FORMAT carries the
     * network, header and cache options, CODEC carries skip_loop_filter, and PLAYER carries the
     * playback options such as framedrop, mediacodec, loop and seek-at-start.
     */
    private final int OPTION_CATEGORY_FORMAT = 1;
    private final int OPTION_CATEGORY_CODEC = 2;
    private final int OPTION_CATEGORY_3 = 3;
    private final int OPTION_CATEGORY_PLAYER = 4;

    private final int PIXEL_FORMAT_YV12 = 842094169;
    private final int PIXEL_FORMAT_RV16 = 909203026;
    private final int PIXEL_FORMAT_RV32 = 842225234;

    private final int EVENT_10001 = 10001;
    private final int EVENT_10002 = 10002;
    private final int EVENT_10003 = 10003;

    private final int PROP_20001 = 20001;
    /**
     * Read by getSelectedAudioTrack, with -1 passed as the default value.
     */
    private final int PROP_SELECTED_AUDIO_STREAM = 20002;
    private final int PROP_20003 = 20003;
    private final int PROP_20004 = 20004;
    private final int VALUE_0 = 0;
    private final int VALUE_1 = 1;
    private final int VALUE_2 = 2;
    private final int VALUE_3 = 3;
    private final int PROP_20005 = 20005;
    private final int PROP_20006 = 20006;
    private final int PROP_20007 = 20007;
    private final int PROP_20008 = 20008;
    private final int PROP_20009 = 20009;
    private final int PROP_20010 = 20010;

    private final int PROP_USE_EXTERNAL_CLOCK = 20300;
    /**
     * Package-visible because ClockSyncTask writes the source player's SEI position to this
     * property on every tick.
     */
    final int PROP_EXTERNAL_CLOCK_POSITION = 20301;

    /**
     * Volatile because the timer and release threads read it while reset swaps it.
     */
    volatile NEMediaPlayerEngine mPlayerEngine;

    private EventHandler mEventHandler;
    private String mDataSource;
    private String mCacheFilePath;
    private String mCacheMapPath;
    private boolean mAutoDeleteCache;
    /**
     * Both the first delay and the period of StatisticsTask, scheduled when the prepared event
     * arrives. resetState puts it back to 1000.
     */
    private long mPollIntervalMs = 1000;

    private NEStatisticsInfo mStatistics;
    private VideoInfo mPlaybackInfo;
    /**
     * Ring of the last 10 avPtsDiff samples; mAvPtsDiffIndex is the slot the next sample
     * overwrites. StatisticsTask treats playback as out of sync only when every slot is at least
     * 0.5 in magnitude.
     */
    private float[] mAvPtsDiffs;
    /**
     * One timer carries StatisticsTask and, for streams without a duration, the buffer size and
     * jitter tasks. cancelPlaybackTimer stops all of them together.
     */
    private Timer mPlaybackTimer;
    private StatisticsTask mPlaybackTask;
    private BufferSizeTask mBufferSizeTask;
    private JitterBufferTask mJitterBufferTask;
    private int mAvPtsDiffIndex = 0;
    /**
     * Makes sure info 900 is posted once for each run of out-of-sync polls. It is cleared as soon
     * as a poll finds a sample under 0.5 again.
     */
    private boolean mUnsyncReported = false;
    private final long mDefaultPollMs = 1000L;
    private int mVideoWidth;
    private int mVideoHeight;
    private int mVideoSarNum;
    private int mVideoSarDen;
    /**
     * Set only when the delayed buffering-start report (701) has actually been delivered.
     * Buffering end (702) is reported only while this is true.
     */
    private boolean mBufferingReported = false;
    /**
     * False from info 701 until info 702. Both the delayed 701 report and the decode-time warning
     * in StatisticsTask check it.
     */
    private boolean mNotBuffering = true;
    /**
     * Starts at -1, which no computed percent can equal, so the first buffering update always
     * reaches the listener.
     */
    private long mLastBufferPercent = -1L;

    /**
     * Kept so that buffering end (info 702) can apply the volume and mute state to the engine
     * again.
     */
    private float mVolume = 1.0f;
    private boolean mMuted = false;
    private int mBufferStrategy = 1;
    /**
     * 153600 × 1024 = 157286400 bytes, which is the upper clamp in setBufferSize.
     */
    private int mBufferSize = 153600 * 1024;
    private String mSubtitlePath;
    private boolean mStartOnPrepared = true;
    private boolean mMirror = false;
    private float mPlaybackSpeed = 1.0F;
    /**
     * Stored in milliseconds. applyTimeouts multiplies by 1000, so the default 10000 ms becomes
     * 10000000 for each of the three timeout options.
     */
    private long mTimeoutMs = 10 * 1000;
    private int mLoopCount = 0;
    private boolean mAccurateSeek = true;
    private int mLogLevel = 4;
    private boolean mMediaCodecEnabled = false;
    private boolean mExtraFlag = false;

    /**
     * Weak, so following another player does not keep it alive. Once it has been collected,
     * ClockSyncTask finds null and does nothing.
     */
    WeakReference<NEMediaPlayerCore> mClockSource;
    /**
     * Set only by prepareAsync when mClockSource is present. Cancelled and cleared by stop,
     * release and reset.
     */
    private Timer mClockSyncTimer;

    /**
     * Volatile because ClockSyncTask reads this flag, both on this player and on its clock source,
     * from the clock_sync timer thread. It is set by seekTo and cleared by the seek-complete event
     * (case 4).
     */
    volatile boolean mSeeking = false;

    NEPlayer.PreparedListener mPreparedListener;
    private NEPlayer.CompletionListener mCompletionListener;
    NEPlayer.BufferingListener mBufferingListener;
    NEPlayer.SeekCompleteListener mSeekCompleteListener;
    NEPlayer.ReleasedListener mReleasedListener;
    private NEPlayer.VideoSizeChangedListener mVideoSizeChangedListener;
    NEPlayer.ErrorListener mErrorListener;
    private NEPlayer.InfoListener mInfoListener;
    private NEPlayer.SubtitleListener mSubtitleListener;
    private NEPlayer.HttpResponseInfoListener mHttpResponseInfoListener;
    NEPlayer.SyncContentListener mSyncContentListener;
    private NEPlayer.StatisticsListener mStatisticsListener;
    NEPlayer.FirstScreenListener mRenderListener;
    private NEPlayer.AudioRawDataListener mAudioRawDataListener;
    private NEPlayer.VideoRawDataListener mVideoRawDataListener;

    /**
     * setPath hands the name straight to System.loadLibrary, so it takes a library name without
     * the lib prefix or .so suffix.
     */
    private static final NELibLoader DEFAULT_LOADER = new NELibLoader() {
        @Override
        public final void setPath(String libName) throws UnsatisfiedLinkError, SecurityException {
            System.loadLibrary(libName);
        }
    };
    /**
     * Read and written only under the class lock in loadNativeLibs. It is set after all three
     * libraries load, so if a loader throws it stays false and the next constructor tries again.
     */
    private static volatile boolean sNativeLibsLoaded = false;

    private CodecSelector mCodecSelector;
    private UrlResolver mUrlResolver;
    private InterruptListener mInterruptListener;

    /**
     * Throws UnsatisfiedLinkError if the default loader cannot load the native libraries.
     */
    public NEMediaPlayerCore() throws UnsatisfiedLinkError {
        init(null);
    }

    /**
     * The loader matters only for the first constructor in the process that gets the libraries
     * loaded. Later instances skip loading, whatever loader they pass.
     */
    public NEMediaPlayerCore(NELibLoader libLoader) throws UnsatisfiedLinkError {
        init(libLoader);
    }

    private void init(NELibLoader libLoader) throws UnsatisfiedLinkError {
        TAG = "NEMediaPlayerCore" + "@" + String.format("%x", hashCode());
        // The libraries must be loaded before the engine is created further down.
        loadNativeLibs(libLoader);
        Looper looper;
        // The main looper is preferred, so listener callbacks from EventHandler run on the main
        // thread. The calling thread's looper is the fallback, and the constructor fails if
        // neither exists.
        if((looper = Looper.getMainLooper()) != null) {
            this.mEventHandler = new EventHandler(this, looper);
        } else {
            if((looper = Looper.myLooper()) == null) {
                throw new RuntimeException("Failed to get main looper of current application!");
            } else {
                this.mEventHandler = new EventHandler(this, looper);
            }
        }
        this.mPlaybackInfo = new VideoInfo();
        this.mAvPtsDiffs = new float[10];
        // The engine is given this object as its callback. Its identity is what the engine !=
        // mPlayerEngine checks compare against.
        this.mPlayerEngine = new NEMediaPlayerEngine(this);
        this.mPlayerEngine.setLogLevel(this.mLogLevel);
        // Must come after the engine is created, because every option is written straight to
        // mPlayerEngine.
        this.applyDefaultOptions();
    }

    /**
     * The class lock makes concurrent constructors load the three libraries only once, always in
     * the order nelpengine, nelprender, neliveplayer.
     */
    private void loadNativeLibs(NELibLoader libLoader) throws UnsatisfiedLinkError {
        synchronized(NEMediaPlayerCore.class) {
            if(!sNativeLibsLoaded) {
                if(libLoader == null) {
                    libLoader = DEFAULT_LOADER;
                }
                ProxyStarter.verbose(TAG, "loadNativeLibs loadLibrary");
                libLoader.setPath("nelpengine");
                libLoader.setPath("nelprender");
                libLoader.setPath("neliveplayer");
                sNativeLibsLoaded = true;
            }
        }
    }

    private void applyDefaultOptions() {
        // This runs from init and again from reset, because a freshly created engine has none of
        // these options.
        this.setOption(this.OPTION_CATEGORY_PLAYER, "enable-accurate-seek", this.mAccurateSeek ? 1:0);
        this.setOption(this.OPTION_CATEGORY_FORMAT, "reconnect", 1);
        this.setOption(this.OPTION_CATEGORY_PLAYER, "framedrop", 1);
        this.setOption(this.OPTION_CATEGORY_CODEC, "skip_loop_filter", 0);
        this.setOption(this.OPTION_CATEGORY_PLAYER, "mediacodec-handle-resolution-change", 1);
        // Applies the stored timeout (10000 ms by default) as 10000000 to each of the three
        // network timeout options.
        this.applyTimeouts(this.mTimeoutMs);
        this.mPlayerEngine.setAllowStatistic(true);
    }

    /**
     * Always uses the FORMAT category. Only request headers and cache paths go through it.
     */
    private void setStringOption(String name, String value) {
        ProxyStarter.info(TAG, "setOption, category: " + OPTION_CATEGORY_FORMAT + ",name:" + name + ",value:" + value);
        mPlayerEngine.setOption(OPTION_CATEGORY_FORMAT, name, value);
    }

    /**
     * Forwards to the engine unchecked, after logging; range checks, where any exist, are in the
     * individual setters.
     */
    public final void setOption(int category, String name, long value) {
        ProxyStarter.info(TAG, "setOption, category: " + category + ",name:" + name + ",value:" + value);
        mPlayerEngine.setOption(category, name, value);
    }

    @Override
    public final void setDisplay(SurfaceHolder holder) {
        Surface surface;
        if(holder != null) {
            surface = holder.getSurface();
        } else {
            surface = null;
        }
        mPlayerEngine.setSurface(surface);
        StringBuilder builder = new StringBuilder();
        String surfaceText;
        if(surface == null) {
            surfaceText = "null";
        } else {
            surfaceText = Integer.toHexString(surface.hashCode());
        }
        ProxyStarter.info(TAG, builder.append("mSurface: ").append(surfaceText)
                .append(" mMPEngine:").append(Integer.toHexString(mPlayerEngine.hashCode())).toString());
    }

    @Override
    public final void setSurface(Surface surface) {
        mPlayerEngine.setSurface(surface);
    }

    @Override
    public final void setDataSource(String path) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
        this.mDataSource = path;
        mPlayerEngine.setDataSource(path, null, null);
    }

    @Override
    public final void setMediaDataSource(NEMediaDataSource source) throws IllegalArgumentException, SecurityException, IllegalStateException {
        mPlayerEngine.setDataSource(source);
    }

    @Override
    public final void setDataSourceWithHeaders(String path, Map<String, String> headers) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
        if(headers != null && !headers.isEmpty()) {
            StringBuilder builder = new StringBuilder();
            Iterator<Entry<String, String>> iterator = headers.entrySet().iterator();

            while(iterator.hasNext()) {
                Entry<String, String> entry = iterator.next();
                builder.append(entry.getKey());
                builder.append(": ");
                if(!TextUtils.isEmpty(entry.getValue())) {
                    builder.append(entry.getValue());
                }

                builder.append("\r\n");
                this.setStringOption("headers", builder.toString());
            }
        }

        this.setDataSource(path);
    }

    @Override
    public final void setAnalyzeDuration(int seconds) {
        if(seconds >= 2 && seconds <= 30) {
            mPlayerEngine.setAnalyzeDuration(seconds);
        }

    }

    @Override
    public final void setStartPosition(long position) {
        this.setOption(this.OPTION_CATEGORY_PLAYER, "seek-at-start", position);
    }

    @Override
    public final void setDecryptionKey(byte[] key, int length) {
        mPlayerEngine.setDecryptionKey(key, length);
    }

    @Override
    public final void setCacheOptions(String cacheFile, String cacheMap, boolean autoDelete) {
        ProxyStarter.info(TAG, "setPlayOptions cacheFile: " + cacheFile + " cacheMap: " + cacheMap + " autoDelete: " + autoDelete);
        if(!TextUtils.isEmpty(cacheFile) && !TextUtils.isEmpty(cacheMap)) {
            this.setStringOption("cache_file_path", cacheFile);
            this.setStringOption("cache_map_path", cacheMap);
            this.setOption(this.OPTION_CATEGORY_FORMAT, "parse_cache_map", 1);
            this.setOption(this.OPTION_CATEGORY_FORMAT, "auto_save_map", 1);
            this.mCacheFilePath = cacheFile;
            this.mCacheMapPath = cacheMap;
            this.mAutoDeleteCache = autoDelete;
        } else {
            ProxyStarter.error(TAG, "invalid cache path, ignore!");
        }
    }

    /**
     * Timer.cancel stops future runs but lets a tick that is already running finish. Nulling the
     * field lets a later prepareAsync start a new timer.
     */
    private void cancelClockSyncTimer() {
        if(this.mClockSyncTimer != null) {
            this.mClockSyncTimer.cancel();
            this.mClockSyncTimer = null;
        }
    }

    @Override
    public final void prepareAsync() throws IllegalStateException {
        // follow the clock of the player given to syncClockTo
        if(this.mClockSource != null) {
            // The enable and external-clock calls run before the engine's prepareAsync. If a timer
            // still exists from an earlier prepare, it is kept and only an error is logged.
            this.setEnableSeiTimestamp(true);
            ProxyStarter.info(TAG, "setUseExternalClock true");
            // Logged as switching the engine to an external clock. ClockSyncTask then feeds it
            // through PROP_EXTERNAL_CLOCK_POSITION.
            this.mPlayerEngine.setPropertyLong(this.PROP_USE_EXTERNAL_CLOCK, this.VALUE_1);
            // Following a clock always forces buffer strategy 3, overriding whatever
            // setBufferStrategy was given earlier.
            this.setBufferStrategy(3);
            if(this.mClockSyncTimer != null) {
                ProxyStarter.error(TAG, "start sync timer failed!");
            } else {
                ProxyStarter.info(TAG, "startSyncTimer");
                this.mClockSyncTimer = new Timer("clock_sync");
                // The first tick comes 50 ms after the call, then one every 50 ms.
                this.mClockSyncTimer.schedule(new ClockSyncTask(this), 50L, 50L);
            }
        }
        mPlayerEngine.prepareAsync();
    }

    @Override
    public final void start() throws IllegalStateException {
        mPlayerEngine.start();
    }

    @Override
    public final void stop() throws IllegalStateException {
        this.cancelPlaybackTimer();
        this.cancelClockSyncTimer();
        mPlayerEngine.stop();
    }

    @Override
    public final void pause() throws IllegalStateException {
        mPlayerEngine.pause();
    }

    @Override
    public final int getVideoWidth() {
        return this.mVideoWidth;
    }

    @Override
    public final int getVideoHeight() {
        return this.mVideoHeight;
    }

    @Override
    public final void seekTo(long position) throws IllegalStateException {
        this.mSeeking = true;
        mPlayerEngine.seekTo(position);
    }

    @Override
    public final long getCurrentPosition() {
        return mPlayerEngine.getCurrentPosition();
    }

    @Override
    public final long getDuration() {
        return mPlayerEngine.getDuration();
    }

    @Override
    public final long getPlayableDuration() {
        return mPlayerEngine.getPlayableDuration();
    }

    /**
     * Puts every field back to its declared default, with a new VideoInfo and a zeroed pts ring so
     * old values are not reported again. mClockSyncTimer is only nulled here, not cancelled, so
     * release and reset cancel it first.
     */
    private void resetState() {
        this.mDataSource = null;
        this.mCacheFilePath = null;
        this.mCacheMapPath = null;
        this.mAutoDeleteCache = false;
        this.mPollIntervalMs = 1000L;
        this.mStatistics = null;
        this.mPlaybackInfo = new VideoInfo();
        this.mVideoWidth = 0;
        this.mVideoHeight = 0;
        this.mVideoSarNum = 0;
        this.mVideoSarDen = 0;
        this.mBufferingReported = false;
        this.mNotBuffering = true;
        this.mLastBufferPercent = -1L;
        this.mUnsyncReported = false;
        this.mAvPtsDiffs = new float[10];
        this.mAvPtsDiffIndex = 0;
        this.mVolume = 1.0F;
        this.mMuted = false;
        this.mBufferStrategy = 1;
        this.mBufferSize = 153600 * 1024;
        this.mSubtitlePath = null;
        this.mStartOnPrepared = true;
        this.mMirror = false;
        this.mPlaybackSpeed = 1.0F;
        this.mTimeoutMs = 10 * 1000;
        this.mLoopCount = 0;
        this.mAccurateSeek = true;
        this.mExtraFlag = false;
        this.mMediaCodecEnabled = false;
        this.mClockSource = null;
        this.mClockSyncTimer = null;
        this.mSeeking = false;
        // mReleasedListener is left out of the reset so that the deferred release can still report to
        // it.
        this.resetListeners();
    }

    private void resetListeners() {
        ProxyStarter.info(TAG, "resetListeners");
        this.mPreparedListener = null;
        this.mCompletionListener = null;
        this.mBufferingListener = null;
        this.mSeekCompleteListener = null;
        this.mVideoSizeChangedListener = null;
        this.mErrorListener = null;
        this.mInfoListener = null;
        this.mSubtitleListener = null;
        this.mHttpResponseInfoListener = null;
        this.mSyncContentListener = null;
        this.mStatisticsListener = null;
        this.mRenderListener = null;
        this.mAudioRawDataListener = null;
        this.mVideoRawDataListener = null;
    }

    /**
     * Detaches the surface on the caller's thread, then posts the native release to the
     * player_release handler. The cache flag and paths are copied into finals first, because
     * resetState clears the fields straight after this returns. In the log, dur covers queue wait
     * plus release and dur1 only the release; for example 40 ms queued and 15 ms releasing logs
     * dur 55 and dur1 15.
     */
    private void releaseEngine(final NEMediaPlayerEngine engine) {
        if(engine != null) {
            engine.setSurface(null);
        }
        final long releaseStartMs = System.nanoTime() / 1000L / 1000L;
        final boolean autoDelete = this.mAutoDeleteCache;
        final String cacheFilePath = this.mCacheFilePath;
        final String cacheMapPath = this.mCacheMapPath;
        // the native release runs off the caller's thread
        HandlerThreadPool.getInstance().getHandler("player_release").post(new Runnable() {
            @Override
            public final void run() {
                long engineReleaseStartMs = System.nanoTime() / 1000L / 1000L;
                if(engine != null) {
                    engine.release();
                }

                if(autoDelete) {
                    NEMediaPlayerCore.deleteCacheFile(cacheFilePath);
                    NEMediaPlayerCore.deleteCacheFile(cacheMapPath);
                }

                long releaseEndMs = System.nanoTime() / 1000L / 1000L;
                ProxyStarter.info(NEMediaPlayerCore.TAG, "release player, mpEngine released! dur: " + (releaseEndMs - releaseStartMs) + " dur1: " + (releaseEndMs - engineReleaseStartMs));
                // This runs on the release thread after the engine is gone. resetListeners does
                // not clear mReleasedListener, so it is still set here.
                if(NEMediaPlayerCore.this.mReleasedListener != null) {
                    NEMediaPlayerCore.this.mReleasedListener.onReleased();
                }

            }
        });
    }

    /**
     * A null or empty path is ignored, and so is a file that does not exist. The result of delete
     * is only logged.
     */
    private static void deleteCacheFile(String path) {
        if(TextUtils.isEmpty(path)) {
            return;
        }

        File file;
        if((file = new File(path)).exists()) {
            boolean deleted = file.delete();
            ProxyStarter.info(TAG, "delete cache file: " + deleted + ", cachePath: " + path);
        }

    }

    @Override
    public final void release() {
        this.cancelPlaybackTimer();
        this.cancelClockSyncTimer();
        this.mEventHandler.removeCallbacksAndMessages(null);
        this.releaseEngine(mPlayerEngine);
        this.resetState();
    }

    @Override
    public final void reset() {
        this.cancelPlaybackTimer();
        this.cancelClockSyncTimer();
        NEMediaPlayerEngine oldEngine = mPlayerEngine;
        mPlayerEngine = new NEMediaPlayerEngine(this);
        this.releaseEngine(oldEngine);
        this.resetState();
        this.applyDefaultOptions();
    }

    @Override
    public final void setVolume(float volume) {
        // The value is also kept so the buffering-end event can apply it again.
        this.mVolume = volume;
        mPlayerEngine.setVolume(volume);
    }

    @Override
    public final void setMute(boolean mute) {
        this.mMuted = mute;
        mPlayerEngine.setMute(mute);
    }

    @Override
    public final NEMediaInfo getMediaInfo() {
        NEMediaInfo info = new NEMediaInfo();
        info.mMediaPlayerName = "NELivePlayer";
        String codecInfo;
        if(!TextUtils.isEmpty(codecInfo = mPlayerEngine.getVideoCodecInfo())) {
            String[] videoParts;
            if((videoParts = codecInfo.split(",")).length >= 2) {
                info.mVideoDecoderMode = videoParts[0];
                info.mVideoStreamType = videoParts[1];
            } else if(videoParts.length > 0) {
                info.mVideoDecoderMode = videoParts[0];
                info.mVideoStreamType = "";
            }
        }

        if(!TextUtils.isEmpty(codecInfo = mPlayerEngine.getAudioCodecInfo())) {
            String[] audioParts;
            if((audioParts = codecInfo.split(",")).length >= 2) {
                info.mAudioDecoderMode = audioParts[0];
                info.mAudioStreamType = audioParts[1];
            } else if(audioParts.length > 0) {
                info.mAudioDecoderMode = audioParts[0];
                info.mAudioStreamType = "";
            }
        }

        return info;
    }

    @Override
    public final NEAudioTrackInfo[] getAudioTracks() {
        Bundle bundle;
        if((bundle = mPlayerEngine.getMediaMeta()) == null) {
            return null;
        } else {
            MediaMeta meta;
            if(bundle == null) {
                meta = null;
            } else {
                meta = new MediaMeta();
                meta.bundle = bundle;
                meta.format = meta.getString("format");
                meta.durationUs = meta.getLong("duration_us");
                meta.startUs = meta.getLong("start_us");
                meta.bitrate = meta.getLong("bitrate");
                int videoIndex = meta.getInt("video");
                int audioIndex = meta.getInt("audio");
                ArrayList<Bundle> streamBundles;
                if((streamBundles = meta.bundle.getParcelableArrayList("streams")) != null) {
                    // index advances for every entry, null ones included, so a stream's index is
                    // its position in the "streams" list and can be compared with the "video" and
                    // "audio" selections.
                    int index = -1;
                    for(Bundle streamBundle : streamBundles) {
                        index++;
                        if(streamBundle != null) {
                            MediaMeta.MediaStream stream = new MediaMeta.MediaStream(index);
                            stream.bundle = streamBundle;
                            stream.type = stream.getString("type");
                            stream.language = stream.getString("language");
                            stream.title = stream.getString("title");
                            // Streams with an empty type are left out of meta.streams entirely.
                            // Typed streams that are neither video nor audio are still added, with
                            // only the common codec fields filled.
                            if(!TextUtils.isEmpty(stream.type)) {
                                stream.codecName = stream.getString("codec_name");
                                stream.codecProfile = stream.getString("codec_profile");
                                stream.codecLongName = stream.getString("codec_long_name");
                                stream.bitrate = stream.getInt("bitrate");
                                if(stream.type.equalsIgnoreCase("video")) {
                                    stream.width = stream.getInt("width");
                                    stream.height = stream.getInt("height");
                                    stream.fpsNum = stream.getInt("fps_num");
                                    stream.fpsDen = stream.getInt("fps_den");
                                    stream.tbrNum = stream.getInt("tbr_num");
                                    stream.tbrDen = stream.getInt("tbr_den");
                                    stream.sarNum = stream.getInt("sar_num");
                                    stream.sarDen = stream.getInt("sar_den");
                                    if(videoIndex == index) {
                                        meta.videoStream = stream;
                                    }
                                } else if(stream.type.equalsIgnoreCase("audio")) {
                                    stream.sampleRate = stream.getInt("sample_rate");
                                    stream.channelLayout = stream.getLong("channel_layout");
                                    stream.channels = stream.getInt("channels");
                                    stream.audioFormat = stream.getString("audio_format");
                                    if(audioIndex == index) {
                                        meta.audioStream = stream;
                                    }
                                }
                                meta.streams.add(stream);
                            }
                        }
                    }
                }
            }
            if(meta != null && meta.streams != null) {
                ArrayList<NEAudioTrackInfo> tracks = new ArrayList<>();
                Iterator<MediaMeta.MediaStream> iterator = meta.streams.iterator();

                while(iterator.hasNext()) {
                    MediaMeta.MediaStream stream;
                    if((stream = iterator.next()).type.equalsIgnoreCase("audio")) {
                        tracks.add(new NEAudioTrackInfo(stream));
                    }
                }

                return tracks.toArray(new NEAudioTrackInfo[tracks.size()]);
            } else {
                return null;
            }
        }
    }

    @Override
    public final int getSelectedAudioTrack() {
        return (int)mPlayerEngine.getPropertyLong(PROP_SELECTED_AUDIO_STREAM, -1L);
    }

    @Override
    public final void selectTrack(int index) {
        // VALUE_1 is passed as the first argument and index as given; this method does not check
        // the index.
        mPlayerEngine.setStreamSelected(VALUE_1, index, true);
    }

    @Override
    public final void setBufferStrategy(int strategy) {
        this.mBufferStrategy = strategy;
        mPlayerEngine.setBufferStrategy(strategy);
    }

    @Override
    public final void setBufferSize(int size) {
        // The raw value is stored, but the engine gets it clamped to 5242880 through 157286400
        // bytes (5 MiB to 150 MiB); for example 1048576 becomes 5242880 and 200 MiB becomes
        // 157286400.
        this.mBufferSize = size;
        if(size < 5242880) {
            size = 5242880;
        } else if(size > 157286400) {
            size = 157286400;
        }

        mPlayerEngine.setBufferSize(size);
    }

    @Override
    public final void setSubtitleFile(String path) {
        this.mSubtitlePath = path;
        mPlayerEngine.setSubtitleFile(path);
    }

    @Override
    public final void setBufferParams(NEBufferParams params) {
        // launchDelay and bufferTime are considered only when launchDelay is strictly less than
        // bufferTime. Each is then checked on its own, so for example 50 and 5000 applies only the
        // buffer time.
        if(params.launchDelay < params.bufferTime) {
            if(params.launchDelay >= 100 && params.launchDelay <= 10000) {
                mPlayerEngine.setLaunchDelay(params.launchDelay);
            }

            if(params.bufferTime >= 1000 && params.bufferTime < 20000) {
                mPlayerEngine.setBufferTime(params.bufferTime);
            }
        }

        // All video jitter and flush limits must pass together, or nothing is sent; flushBufSize
        // may be 0 or 1000 to 10000, and jitterBufSize must lie between min and max. For example
        // min 2000, max 6000 and size 3000 passes, while size 7000 rejects the whole set. The
        // audio (a*) values are forwarded without checks.
        if(params.jitterBufSize >= 1000 && params.jitterBufSize <= 10000 && params.jitterBufMin >= 1000 && params.jitterBufMin <= 4000 && params.jitterBufMax >= 4000 && params.jitterBufMax <= 10000 && params.jitterBufUpDur >= 3000 && params.jitterBufUpDur <= 10000 && params.jitterBufDownDur >= 5000 && params.jitterBufDownDur <= 15000 && params.jitterBufUpH >= 5 && params.jitterBufUpH <= 50 && params.jitterBufUpL >= 5 && params.jitterBufUpL <= 30 && params.jitterBufDown >= 5 && params.jitterBufDown <= 30 && (params.flushBufSize == 0 || params.flushBufSize >= 1000 && params.flushBufSize <= 10000) && params.flushBufDurH >= 10000 && params.flushBufDurH <= 60000 && params.flushBufDurM >= 8000 && params.flushBufDurM <= 30000 && params.flushBufDurL >= 5000 && params.flushBufDurL <= 20000 && params.jitterBufMin < params.jitterBufMax && params.jitterBufSize >= params.jitterBufMin && params.jitterBufSize <= params.jitterBufMax)  {
            mPlayerEngine.setBufferParam(params.jitterBufSize, params.jitterBufMin, params.jitterBufMax, params.jitterBufUpDur, params.jitterBufDownDur, params.jitterBufUpH, params.jitterBufUpL, params.jitterBufDown, params.flushBufSize, params.flushBufDurH, params.flushBufDurM, params.flushBufDurL, params.aBufTime, params.aJitterBufSize, params.aJitterBufMin, params.aJitterBufMax, params.aJitterBufUpDur, params.aJitterBufDownDur, params.aJitterBufUpH, params.aJitterBufUpL, params.aJitterBufDown, params.aFlushBufSize, params.aFlushBufDurH, params.aFlushBufDurM, params.aFlushBufDurL);
        }

    }

    @Override
    public final void setTeleserviceDelayTime(long firstDelay, long secondDelay) {
        mPlayerEngine.setTeleserviceDelayTime(firstDelay, secondDelay);
    }

    @Override
    public final void setHardwareDecoder(boolean enabled) {
        // The mediacodec and mediacodec-hevc options always move together.
        if(enabled) {
            this.setOption(this.OPTION_CATEGORY_PLAYER, "mediacodec", 1);
            this.setOption(this.OPTION_CATEGORY_PLAYER, "mediacodec-hevc", 1);
        } else {
            this.setOption(this.OPTION_CATEGORY_PLAYER, "mediacodec", 0);
            this.setOption(this.OPTION_CATEGORY_PLAYER, "mediacodec-hevc", 0);
        }

        this.mMediaCodecEnabled = enabled;
    }

    @Override
    public final void setShouldAutoplay(boolean startOnPrepared) {
        this.mStartOnPrepared = startOnPrepared;
        // The flag goes to the engine as the option value 1 or 0.
        this.setOption(this.OPTION_CATEGORY_PLAYER, "start-on-prepared", startOnPrepared ? 1:0);
    }

    @Override
    public final void setMirror(boolean mirror) {
        this.mMirror = mirror;
        mPlayerEngine.setMirror(mirror);
    }

    @Override
    public final Bitmap getSnapshot() {
        Bitmap bitmap = null;
        // With no video size known yet (width or height 0), the method returns null without
        // calling the engine. If the engine fails to fill the ARGB_8888 bitmap, it is recycled and
        // null is returned.
        if(this.mVideoWidth > 0 && this.mVideoHeight > 0) {
            if((bitmap = Bitmap.createBitmap(this.mVideoWidth, this.mVideoHeight, Bitmap.Config.ARGB_8888)) == null) {
                return null;
            }

            if(!mPlayerEngine.getSnapshot(bitmap)) {
                bitmap.recycle();
                return null;
            }
        }

        return bitmap;
    }

    @Override
    public final boolean getSnapshotInto(Bitmap bitmap) {
        return mPlayerEngine.getSnapshot(bitmap);
    }

    @Override
    public final void setPlaybackSpeed(float speed) {
        this.mPlaybackSpeed = speed;
        if(speed < 0.5F || speed > 2.0F) {
            speed = 1.0F;
        }

        mPlayerEngine.setPlaybackSpeed(speed);
    }

    @Override
    public final void setPlaybackTimeout(long timeoutMs) {
        this.mTimeoutMs = timeoutMs;
        this.applyTimeouts(timeoutMs);
    }

    private void applyTimeouts(long timeoutMs) {
        // Converts to microseconds, so 10000 ms becomes 10000000 for the connect, general and
        // read/write timeouts.
        long timeoutUs = timeoutMs * 1000L;
        this.setOption(this.OPTION_CATEGORY_FORMAT, "connect_timeout", timeoutUs);
        this.setOption(this.OPTION_CATEGORY_FORMAT, "timeout", timeoutUs);
        this.setOption(this.OPTION_CATEGORY_FORMAT, "rw_timeout", timeoutUs);
    }

    @Override
    public final NEMediaRealTimeInfo getRealTimeInfo() {
        NEMediaRealTimeInfo info = new NEMediaRealTimeInfo();
        if(this.mStatistics != null) {
            info.videoReceiveBitRate = this.mStatistics.videoReceiveBitRate;
            info.audioReceiveBitrate = this.mStatistics.audioReceiveBitrate;
            info.videoReceiveFrameRate = this.mStatistics.videoReceiveFrameRate;
            info.videoDecodeFrameRate = this.mStatistics.videoDecodeFrameRate;
            info.videoPlayFrameRate = this.mStatistics.videoPlayFrameRate;
            info.videoCacheDuration = this.mStatistics.videoCacheDuration;
            info.audioCacheDuration = this.mStatistics.audioCacheDuration;
            info.videoCacheBytes = this.mStatistics.videoCacheBytes;
            info.audioCacheBytes = this.mStatistics.audioCacheBytes;
            info.avPtsDiff = this.mStatistics.avPtsDiff;
        }

        return info;
    }

    @Override
    public final long getCurrentNonAdjustPosition() {
        return mPlayerEngine.getCurrentNonAdjustPosition();
    }

    @Override
    public final long getCurrentSeiPosition() {
        return mPlayerEngine.getCurrentSeiPosition();
    }

    @Override
    public final void setEnableSeiTimestamp(boolean enabled) {
        mPlayerEngine.setEnableSeiTimestamp(enabled);
    }

    @Override
    public final boolean isPlaying() {
        return mPlayerEngine.isPlay();
    }

    @Override
    public final void setLoopCount(int loopCount) {
        this.mLoopCount = loopCount;
        this.setOption(this.OPTION_CATEGORY_PLAYER, "loop", loopCount);
    }

    @Override
    public final void setAccurateSeek(boolean accurateSeek) {
        this.mAccurateSeek = accurateSeek;
        this.setOption(this.OPTION_CATEGORY_PLAYER, "enable-accurate-seek", this.mAccurateSeek ? 1:0);
    }

    @Override
    public final void setLogLevel(int logLevel) {
        this.mLogLevel = logLevel;
        mPlayerEngine.setLogLevel(logLevel);
    }

    @Override
    public final VideoInfo getVideoInfo() {
        return this.mPlaybackInfo;
    }

    @Override
    public final void syncClockTo(NEPlayer player) {
        ProxyStarter.info(TAG, "syncClockTo " + player);
        if(player instanceof NEMediaPlayerCore) {
            this.mClockSource = new WeakReference<>((NEMediaPlayerCore)player);
            player.setEnableSeiTimestamp(true);
        }
    }

    private void cancelPlaybackTimer() {
        if(this.mPlaybackTimer != null) {
            this.mPlaybackTimer.cancel();
            this.mPlaybackTimer = null;
        }
    }

    @Override
    public final void setOnPreparedListener(PreparedListener listener) {
        mPreparedListener = listener;
    }

    @Override
    public final void setOnCompletionListener(CompletionListener listener) {
        mCompletionListener = listener;
    }

    @Override
    public final void setOnBufferingListener(BufferingListener listener) {
        mBufferingListener = listener;
    }

    @Override
    public final void setOnSeekCompleteListener(SeekCompleteListener listener) {
        mSeekCompleteListener = listener;
    }

    @Override
    public final void setOnReleasedListener(ReleasedListener listener) {
        mReleasedListener = listener;
    }

    @Override
    public final void setOnVideoSizeChangedListener(VideoSizeChangedListener listener) {
        mVideoSizeChangedListener = listener;
    }

    @Override
    public final void setOnErrorListener(ErrorListener listener) {
        mErrorListener = listener;
    }

    @Override
    public final void setOnInfoListener(InfoListener listener) {
        mInfoListener = listener;
    }

    @Override
    public final void setOnHttpResponseInfoListener(HttpResponseInfoListener listener) {
        mHttpResponseInfoListener = listener;
    }

    @Override
    public final void setOnSubtitleListener(NEPlayer.SubtitleListener listener) {
        mSubtitleListener = listener;
    }

    @Override
    public final void setOnSyncContentListener(SyncContentListener listener) {
        mSyncContentListener = listener;
    }

    @Override
    public final void setOnStatisticsListener(StatisticsListener listener) {
        mStatisticsListener = listener;
    }

    @Override
    public final void setOnFirstScreenListener(FirstScreenListener listener) {
        mRenderListener = listener;
    }

    @Override
    public final void setAudioRawDataListener(int sampleRate, int channels, AudioRawDataListener listener) {
        this.mAudioRawDataListener = listener;
        if(listener != null) {
            mPlayerEngine.setAudioRawDataCallbackParams(sampleRate, channels);
            mPlayerEngine.registerGetAudioRawDataCB();
        }

    }

    @Override
    public final void setVideoRawDataListener(int format, VideoRawDataListener listener) {
        this.mVideoRawDataListener = listener;
        if(listener != null) {
            mPlayerEngine.registerGetVideoRawDataCB(format);
        }

    }

    protected final void notifyCompletion() {
        if(this.mCompletionListener != null) {
            this.mCompletionListener.onCompletion();
        }

    }

    protected final void notifyVideoSizeChanged(int width, int height, int sarNum, int sarDen) {
        if(this.mVideoSizeChangedListener != null) {
            this.mVideoSizeChangedListener.onVideoSizeChanged(width, height, sarNum, sarDen);
        }

    }

    /**
     * Returns false when no info listener is set, otherwise whatever the listener returns.
     */
    protected final boolean notifyInfo(int what, int extra) {
        return this.mInfoListener != null && this.mInfoListener.onInfo(what, extra);
    }

    protected final void notifySubtitle(boolean show, int id, String text) {
        if(this.mSubtitleListener != null) {
            this.mSubtitleListener.onSubtitle(show, id, text);
        }

    }

    @Override
    public final String onSelectCodec(NEMediaPlayerEngine engine, String mime, int profile, int level) {
        if(engine != mPlayerEngine) {
            return null;
        } else {
            CodecSelector selector = this.mCodecSelector;
            if(this.mCodecSelector == null) {
                selector = DefaultCodecSelector.DEFAULT;
            }

            return selector.select(mime, profile, level);
        }
    }

    @Override
    public final boolean onNativeInvoke(NEMediaPlayerEngine engine, int what, Bundle args) {
        ProxyStarter.info(TAG, String.format(Locale.US, "onNativeInvoke, what -> %d", what));
        if(engine != mPlayerEngine) {
            return false;
        } else if(this.mInterruptListener != null && this.mInterruptListener.shouldInterrupt()) {
            return true;
        } else {
            switch(what) {
                // The HTTP status and headers go to the response listener, and the request is
                // reported handled even when no listener is set.
                case 2:
                    args.getString("url");
                    int httpCode = args.getInt("http_code");
                    String headers = args.getString("headers");
                    if(this.mHttpResponseInfoListener != null) {
                        this.mHttpResponseInfoListener.onHttpResponseInfo(httpCode, headers);
                    }

                    return true;
                case 131079:
                    NEMediaPlayerCore.UrlResolver resolver = this.mUrlResolver;
                    if(this.mUrlResolver == null) {
                        return false;
                    } else {
                        // With a resolver set, a missing or negative segment_index throws, and so
                        // does a null URL from the resolver. Otherwise the new URL is written back
                        // into args under "url".
                        if(args.getInt("segment_index", -1) < 0) {
                            throw new InvalidParameterException("onNativeInvoke(invalid segment index)");
                        } else {
                            String newUrl;
                            if((newUrl = resolver.resolveUrl()) == null) {
                                throw new RuntimeException(new IOException("onNativeInvoke() = <NULL newUrl>"));
                            } else {
                                args.putString("url", newUrl);
                                return true;
                            }
                        }
                    }
                default:
                    return false;
            }
        }
    }

    @Override
    public final void onAudioRawData(NEMediaPlayerEngine engine, byte[] data, int size, int sampleRate, int channels) {
        if(engine != mPlayerEngine) {
            return;
        }

        if(this.mAudioRawDataListener != null) {
            this.mAudioRawDataListener.onAudioRawData(sampleRate, channels, data, size);
        }
    }

    @Override
    public final void onVideoRawData(NEMediaPlayerEngine engine, int format, byte[] data, int width, int height, int[] extra) {
        if(engine != mPlayerEngine) {
            return;
        }

        if(this.mVideoRawDataListener != null) {
            this.mVideoRawDataListener.onVideoRawData(data, format, width, height, extra);
        }
    }

    @Override
    public final void postEventFromNative(NEMediaPlayerEngine engine, int what, int arg1, int arg2, Object obj) {
        // Events from an engine that reset has already replaced are ignored.
        if(engine != mPlayerEngine) {
            return;
        }
        // For this what/arg1 pair the engine is started at once, on the calling thread, before the
        // event is queued to the handler.
        if(what == 200 && arg1 == 2)  {
            mPlayerEngine.start();
        }
        if(this.mEventHandler != null) {
            // The event is passed on unchanged as a Message, so EventHandler handles it later on
            // the looper thread.
            Message message = this.mEventHandler.obtainMessage(what, arg1, arg2, obj);
            this.mEventHandler.sendMessage(message);
        }

    }

    /**
     * Runs on the "playback" Timer thread. Each poll replaces mStatistics with a new snapshot but
     * first copies over the accumulated block duration, so buffering time added by case 6 is not
     * lost. A decode time over 200 while not buffering posts info 901 on every such poll.
     */
    private final class StatisticsTask extends TimerTask {
        @Override
        public final void run() {
            NEStatisticsInfo statisticsInfo;
            if((statisticsInfo = NEMediaPlayerCore.this.mPlayerEngine.getStatisticsInfo()) == null) {
                return;
            } else {
                if(NEMediaPlayerCore.this.mStatistics != null) {
                    statisticsInfo.setBlockDuration(NEMediaPlayerCore.this.mStatistics.getBlockDuration());
                }

                NEMediaPlayerCore.this.mStatistics = statisticsInfo;

                if(NEMediaPlayerCore.this.mStatistics.decodeTime > 200L && NEMediaPlayerCore.this.mNotBuffering) {
                    ProxyStarter.info(TAG, " notifyOnInfo NEType.NELP_NET_DECODE_BAD,DecodeTime:" + NEMediaPlayerCore.this.mStatistics.decodeTime);
                    if(NEMediaPlayerCore.this.mEventHandler != null) {
                        NEMediaPlayerCore.this.mEventHandler.post(new NotifyTask(NEMediaPlayerCore.this, 901));
                    }
                }

                // out of sync when none of the recent audio/video pts differences is below 0.5
                boolean unsync = false;
                // The ring starts as 10 zeros, so at least 10 polls pass before every slot can
                // reach 0.5 or more. For example, a steady avPtsDiff of 0.8 posts info 900 on the
                // tenth poll, and one later sample of 0.2 clears the report flag.
                if(NEMediaPlayerCore.this.mStatistics != null) {
                    NEMediaPlayerCore.this.mAvPtsDiffs[NEMediaPlayerCore.this.mAvPtsDiffIndex] = NEMediaPlayerCore.this.mStatistics.avPtsDiff;
                    NEMediaPlayerCore.this.mAvPtsDiffIndex = (NEMediaPlayerCore.this.mAvPtsDiffIndex + 1) % NEMediaPlayerCore.this.mAvPtsDiffs.length;
                    int inSync = 0;

                    for (int index = 0; index < NEMediaPlayerCore.this.mAvPtsDiffs.length; ++index) {
                        if (Math.abs(NEMediaPlayerCore.this.mAvPtsDiffs[index]) < 0.5) {
                            inSync = 1;
                            break;
                        }
                    }

                    if(inSync == 0) {
                        unsync = true;
                    }
                }

                if(unsync) {
                    ProxyStarter.info(TAG, "media audio video un sync = MEDIA_AUDIO_VIDEO_UN_SYNC");
                    if(!NEMediaPlayerCore.this.mUnsyncReported) {
                        if(NEMediaPlayerCore.this.mEventHandler != null) {
                            NEMediaPlayerCore.this.mEventHandler.post(new NotifyTask(NEMediaPlayerCore.this, 900));
                        }

                        NEMediaPlayerCore.this.mUnsyncReported = true;
                    }
                } else {
                    NEMediaPlayerCore.this.mUnsyncReported = false;
                }

                // The statistics listener is called on the timer thread. The info events above are
                // posted to the handler instead.
                if(NEMediaPlayerCore.this.mStatisticsListener != null) {
                    NEMediaPlayerCore.this.mStatisticsListener.onStatistics(NEMediaPlayerCore.this.mStatistics);
                }

            }
        }

        private StatisticsTask() {
            super();
        }
    }

    private final class BufferSizeTask extends TimerTask {

        @Override
        public final void run() {
            // Scheduled only when the duration is zero or less, and runs every 1000 ms on the
            // playback timer's thread.
            NEMediaPlayerCore.this.mPlayerEngine.adjustBufferSize();
        }

        private BufferSizeTask() {
            super();
        }
    }

    private final class JitterBufferTask extends TimerTask {
        @Override
        public final void run() {
            // Scheduled together with BufferSizeTask and on the same timer, also every 1000 ms.
            NEMediaPlayerCore.this.mPlayerEngine.adjustJitterBuffer();
        }

        private JitterBufferTask() {
            super();
        }
    }

    /**
     * Holds the player weakly so queued messages do not keep it alive. A message is dropped once
     * the player is gone, its engine is null, or the native handle reads 0.
     */
    private static final class EventHandler extends Handler {
        private final WeakReference<NEMediaPlayerCore> ownerRef;

        public EventHandler(NEMediaPlayerCore owner, Looper looper) {
            super(looper);
            this.ownerRef = new WeakReference<>(owner);
        }

        public final void handleMessage(Message msg) {
            NEMediaPlayerCore owner;
            if((owner = this.ownerRef.get()) == null || owner.mPlayerEngine == null || owner.mPlayerEngine.getNativeMediaPlayer() == 0L) {
                ProxyStarter.debug(TAG, "NEMediaPlayer went away with unhandled events in handleMessage");
                return;
            }

            // Events that report timing and size write straight into this VideoInfo, which
            // getVideoInfo returns as the same object.
            VideoInfo videoInfo = owner.mPlaybackInfo;
            switch(msg.what) {
                case 0:
                    break;
                case 1:
                    ProxyStarter.info(TAG, "MEDIA_PREPARED");

                    // The prepared listener runs before polling starts. Any earlier playback timer
                    // is cancelled and replaced, so a repeated prepared event does not leave two
                    // timers running.
                    if(owner.mPreparedListener != null) {
                        owner.mPreparedListener.onPrepared();
                    }
                    if(owner.mPlaybackTimer != null) {
                        owner.mPlaybackTimer.cancel();
                    }

                    owner.mPlaybackTimer = new Timer("playback");
                    owner.mPlaybackTask = owner.new StatisticsTask();
                    owner.mPlaybackTimer.schedule(owner.mPlaybackTask, owner.mPollIntervalMs, owner.mPollIntervalMs);
                    // live streams without a duration also get buffer tuning
                    if (owner.mPlayerEngine.getDuration() <= 0) {
                        owner.mBufferSizeTask = owner.new BufferSizeTask();
                        owner.mJitterBufferTask = owner.new JitterBufferTask();
                        owner.mPlaybackTimer.schedule(owner.mBufferSizeTask, 0, 1000);
                        owner.mPlaybackTimer.schedule(owner.mJitterBufferTask, 0, 1000);
                    }
                    break;
                case 2:
                    ProxyStarter.info(TAG, "MEDIA_PLAYBACK_COMPLETE");
                    // The timers are stopped before the completion listener runs.
                    owner.cancelPlaybackTimer();

                    owner.notifyCompletion();
                    break;
                case 3: {
                    // Turns the buffered position into a percent of the duration. For example 4500
                    // out of 9000 gives 50. A negative position counts as 0, a duration of zero or
                    // less gives 0, and results above 100 are capped. Only a change from the last
                    // reported value reaches the listener.
                    long bufferPosition = (long)msg.arg1;
                    if(bufferPosition < 0L) {
                        bufferPosition = 0L;
                    }

                    long percent = 0L;
                    long duration;
                    if((duration = owner.mPlayerEngine.getDuration()) > 0L) {
                        percent = Math.round(bufferPosition * 100.0F / duration);
                    }

                    if(percent >= 100L) {
                        percent = 100L;
                    }

                    if(owner.mLastBufferPercent != percent) {
                        ProxyStarter.debug(TAG, "MEDIA_BUFFERING_UPDATE percent:" + percent + " bufferPosition:" + bufferPosition + " duration:" + duration);
                        owner.mLastBufferPercent = percent;
                        if(owner.mBufferingListener != null) {
                            owner.mBufferingListener.onBuffering((int)percent);
                        }
                    }

                    return;
                }
                case 4:
                    // Clearing mSeeking here lets ClockSyncTask feed positions again.
                    ProxyStarter.info(TAG, "MEDIA_SEEK_COMPLETE");
                    owner.mSeeking = false;
                    if(owner.mSeekCompleteListener != null) {
                        owner.mSeekCompleteListener.onSeekComplete();
                    }
                    break;
                case 5:
                    ProxyStarter.info(TAG, "MEDIA_SET_VIDEO_SIZE: w = " + msg.arg1 + " h = " + msg.arg2);
                    // Frame dropping is set only when the size really changes. Above 1451520
                    // pixels it is 5, above 737280 it is 3, otherwise 1; for example 1920×1080
                    // (2073600) gives 5, 1280×720 (921600) gives 3 and 640×480 gives 1. The
                    // listener is called even when the size is unchanged.
                    if(owner.mVideoWidth != msg.arg1 || owner.mVideoHeight != msg.arg2) {
                        // drop more frames for larger pictures
                        int pixels;
                        if((pixels = msg.arg1 * msg.arg2) > 1451520.0D) {
                            owner.setOption(owner.OPTION_CATEGORY_PLAYER, "framedrop", 5);
                        } else if(pixels > 737280.0D) {
                            owner.setOption(owner.OPTION_CATEGORY_PLAYER, "framedrop", 3);
                        } else {
                            owner.setOption(owner.OPTION_CATEGORY_PLAYER, "framedrop", 1);
                        }
                    }

                    owner.mVideoWidth = msg.arg1;
                    owner.mVideoHeight = msg.arg2;
                    videoInfo.width = msg.arg1;
                    videoInfo.height = msg.arg2;
                    owner.notifyVideoSizeChanged(owner.mVideoWidth, owner.mVideoHeight, owner.mVideoSarNum, owner.mVideoSarDen);
                    break;
                case 6:
                    Log.i(NEMediaPlayerCore.TAG, "buffering duration = " + msg.arg1);
                    // Adds to the current snapshot, which StatisticsTask then carries into the
                    // next one. A report that arrives before the first poll is dropped.
                    if(owner.mStatistics != null) {
                        owner.mStatistics.addBlockDuration(msg.arg1);
                    }
                    break;
                case 99:
                    break;
                case 100: {
                    ProxyStarter.info(TAG, "Error (" + msg.arg1 + "," + msg.arg2 + ")");
                    // An error always stops playback first. Completion is then reported unless the
                    // listener set through setOnErrorListener returns true.
                    owner.stop();
                    int errorWhat = msg.arg1;
                    int errorExtra = msg.arg2;
                    boolean handled = owner.mErrorListener != null && owner.mErrorListener.onError(errorWhat, errorExtra);

                    if(!handled) {
                        owner.notifyCompletion();
                    }
                    break;
                }
                case 200:
                    switch(msg.arg1) {
                        case 3:
                            ProxyStarter.info(TAG, "NELP_FIRST_VIDEO_RENDERED");
                            owner.notifyInfo(msg.arg1, msg.arg2);
                            break;
                        // Buffering start is reported only if it is still going one second later
                        // and has not been reported yet. A stall that ends sooner produces neither
                        // 701 nor 702.
                        case 701: {
                            ProxyStarter.info(TAG, "MEDIA_INFO_BUFFERING_START");
                            owner.mNotBuffering = false;
                            msg.arg1 = -1004;
                            final int extra = msg.arg2;
                            // report buffering only if it still lasts a second later
                            owner.mEventHandler.postDelayed(new Runnable() {
                                @Override
                                public final void run() {
                                    NEMediaPlayerCore player;
                                    if((player = ownerRef.get()) != null && !player.mNotBuffering && !player.mBufferingReported) {
                                        player.notifyInfo(701, extra);
                                        player.mBufferingReported = true;
                                    }
                                }
                            }, 1000L);
                            break;
                        }
                        case 702:
                            ProxyStarter.info(TAG, "MEDIA_INFO_BUFFERING_END");
                            // Buffering end always applies the stored mute and volume again, and
                            // reports 702 only when the matching 701 was delivered.
                            owner.mNotBuffering = true;
                            owner.mPlayerEngine.setMute(owner.mMuted);
                            owner.mPlayerEngine.setVolume(owner.mVolume);
                            if(owner.mBufferingReported) {
                                owner.notifyInfo(702, msg.arg2);
                                owner.mBufferingReported = false;
                            }
                            break;
                        case 10002:
                            ProxyStarter.info(TAG, "NELP_FIRST_AUDIO_RENDERED");
                            owner.notifyInfo(msg.arg1, msg.arg2);
                            break;
                        default:
                            break;
                    }
                    break;
                case 405:
                    // The timing events 405 to 408 only record their values in VideoInfo. Event
                    // 408 also fires the first-screen listener.
                    ProxyStarter.info(TAG, "time media net connect duration = " + msg.arg1);
                    videoInfo.netConnectDuration = msg.arg1;
                    break;
                case 406:
                    ProxyStarter.info(TAG, "time media parse stream duration = " + msg.arg1);
                    videoInfo.parseStreamDuration = msg.arg1;
                    break;
                case 407:
                    ProxyStarter.info(TAG, "time media receive first pkt duration = " + msg.arg1);
                    videoInfo.receiveFirstPacketDuration = msg.arg1;
                    break;
                case 408:
                    ProxyStarter.info(TAG, "time media render first frame duration = " + msg.arg1 + " first screen duration = " + msg.arg2);
                    videoInfo.firstPicRenderDuration = msg.arg1;
                    videoInfo.firstScreenTime = msg.arg2;
                    if(owner.mRenderListener != null) {
                        owner.mRenderListener.onFirstScreen();
                    }
                    break;
                case 1001: {
                    // An arg1 of 1 marks hardware decoding in VideoInfo. The event then goes to
                    // the info listener with its own what and arg1.
                    boolean mediaCodecOn = msg.arg1 == 1;
                    videoInfo.hardwareDecode = mediaCodecOn;
                    ProxyStarter.info(TAG, "mediaCodecOn = " + mediaCodecOn);
                    owner.notifyInfo(msg.what, msg.arg1);
                    break;
                }
                case 10001:
                    // Stores the sample aspect ratio and reports it with the last known width and
                    // height.
                    owner.mVideoSarNum = msg.arg1;
                    owner.mVideoSarDen = msg.arg2;
                    owner.notifyVideoSizeChanged(owner.mVideoWidth, owner.mVideoHeight, owner.mVideoSarNum, owner.mVideoSarDen);
                    break;
                case 11001:
                    ProxyStarter.info(TAG, "time first render duration = " + msg.arg1);
                    break;
                case 11002:
                    ProxyStarter.info(TAG, "MEDIA_HTTP_CODE_RESPONSE arg1=" + msg.arg1 + " arg2=" + msg.arg2);
                    break;
                case 11003: {
                    // The native obj is passed to the listener as an untyped ArrayList.
                    ArrayList contents = (ArrayList) msg.obj;
                    if(owner.mSyncContentListener != null) {
                        owner.mSyncContentListener.onSyncContent(contents);
                    }
                    break;
                }
                case 802:
                    ProxyStarter.info(TAG, "OnSubtitleListener,onSubtitle:show" + ",id->" + msg.arg1 + ",Subtitle->" + msg.obj);
                    // The subtitle text goes through String.valueOf, so a null obj reaches the
                    // listener as "null".
                    owner.notifySubtitle(true, msg.arg1, String.valueOf(msg.obj));
                    break;
                case 803:
                    ProxyStarter.info(TAG, "OnSubtitleListener,onSubtitle:hidden" + ",id->" + msg.arg1 + ",Subtitle->" + msg.obj);
                    owner.notifySubtitle(false, msg.arg1, String.valueOf(msg.obj));
                    break;
                default:
                    ProxyStarter.error(TAG, "Unknown message type " + msg.what);
            }

        }
    }

    /**
     * Looks at every decoder on the device whose supported type matches the mime
     * case-insensitively, and ranks the matches through CodecCandidate. The highest rank wins, and
     * on a tie the earlier one is kept. A winner below 600, an empty mime, no match at all or an
     * SDK below 16 all return null; otherwise it returns the codec's name.
     */
    public static final class DefaultCodecSelector implements CodecSelector {
        public static final DefaultCodecSelector DEFAULT = new DefaultCodecSelector();

        @Override
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        public final String select(String mime, int profile, int level) {
            if(Build.VERSION.SDK_INT < 16) {
                return null;
            } else if(TextUtils.isEmpty(mime)) {
                return null;
            } else {
                ProxyStarter.info(TAG, String.format(Locale.US, "onSelectCodec: mime=%s, profile=%d, level=%d", mime, profile, level));
                ArrayList<CodecCandidate> candidates = new ArrayList<>();
                int codecCount = MediaCodecList.getCodecCount();

                for(int codecIndex = 0; codecIndex < codecCount; ++codecIndex) {
                    MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(codecIndex);
                    ProxyStarter.debug(TAG, String.format(Locale.US, "  found codec: %s", codecInfo.getName()));
                    if(!codecInfo.isEncoder()) {
                        String[] supportedTypes;
                        if((supportedTypes = codecInfo.getSupportedTypes()) != null) {
                            int typeCount = supportedTypes.length;

                            for(int typeIndex = 0; typeIndex < typeCount; ++typeIndex) {
                                String type;
                                if(!TextUtils.isEmpty(type = supportedTypes[typeIndex])) {
                                    ProxyStarter.debug(TAG, String.format(Locale.US, "    mime: %s", type));
                                    if(type.equalsIgnoreCase(mime)) {
                                        CodecCandidate candidate;
                                        if((candidate = CodecCandidate.of(codecInfo, mime)) != null) {
                                            candidates.add(candidate);
                                            ProxyStarter.info(TAG, String.format(Locale.US, "candidate codec: %s rank=%d", new Object[]{codecInfo.getName(), Integer.valueOf(candidate.rank)}));
                                            candidate.markSelected(mime);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                if(candidates.isEmpty()) {
                    return null;
                } else {
                    CodecCandidate best = candidates.get(0);
                    Iterator<CodecCandidate> iterator = candidates.iterator();

                    while(iterator.hasNext()) {
                        CodecCandidate candidate = iterator.next();
                        if(candidate.rank > best.rank) {
                            best = candidate;
                        }
                    }

                    if(best.rank < 600) {
                        ProxyStarter.warn(TAG, String.format(Locale.US, "unaccetable codec: %s", best.codecInfo.getName()));
                        return null;
                    } else {
                        ProxyStarter.info(TAG, String.format(Locale.US, "selected codec: %s rank=%d", best.codecInfo.getName(), best.rank));
                        return best.codecInfo.getName();
                    }
                }
            }
        }
    }

    /**
     * Returns a codec name for the engine, or null.
     */
    public interface CodecSelector {
        String select(String mime, int profile, int level);
    }

    /**
     * Used only for native request 131079. A null result throws from onNativeInvoke.
     */
    public interface UrlResolver {
        String resolveUrl();
    }

    /**
     * A true result makes onNativeInvoke return true for the current engine without handling the
     * request.
     */
    public interface InterruptListener {
        boolean shouldInterrupt();
    }

}
