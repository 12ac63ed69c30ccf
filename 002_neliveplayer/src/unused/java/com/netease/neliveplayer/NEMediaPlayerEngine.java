/*
 * Wraps a native media player engine for Java callers and passes the engine's callbacks back to a
 * Java listener. The constructor gives native_setup a WeakReference to the new object, and native
 * code keeps its own handles in the @AccessedByNative fields. Nearly every public method hands its
 * arguments unchanged to a same-named native method with an underscore prefix, so argument checks
 * and state rules live on the native side; setCachePath is the only one that filters input,
 * dropping null. In the other direction, native code calls the static @CalledByNative methods with
 * that weak reference, and they unwrap it and forward to the Callback given at construction.
 */
package com.netease.neliveplayer;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.Surface;

import com.netease.neliveplayer.annotations.AccessedByNative;
import com.netease.neliveplayer.annotations.CalledByNative;
import com.netease.neliveplayer.misc.HLSInfo;
import com.netease.neliveplayer.misc.IAndroidIO;
import com.netease.neliveplayer.misc.IMediaDataSource;
import com.netease.neliveplayer.misc.PlayInfo;
import com.netease.neliveplayer.proxy.statistics.StatisticsModel;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

@SuppressWarnings("unused")
public class NEMediaPlayerEngine {
    final private static String TAG = "NEMediaPlayerEngine";

    /**
     * These codes arrive as the what argument of onNativeInvoke, where each one selects its own
     * Callback method; any other value goes to Callback.onInvoke together with its Bundle.
     */
    private static final int ON_VIDEO_RELEASE = 0x080000;
    private static final int ON_STREAM_PARSE_ERROR = 0x080001;
    private static final int ON_VIDEO_DECODE_ERROR = 0x080002;

    /**
     * Listener for everything native code reports back. Its methods are called only from the
     * static dispatchers at the end of the class, after the weak reference to this engine has been
     * resolved, so mp is never null when they run.
     */
    interface Callback {
        /**
         * Receives the audio buffer and format values exactly as native code passed them to
         * onGetAudioRawData.
         */
        void onAudioRawData(NEMediaPlayerEngine mp, byte[] data, int size, int sampleRateHz, int channels);

        /**
         * Receives one frame with its format code, size and lineSizes array, forwarded untouched
         * from onGetVideoRawData.
         */
        void onVideoRawData(NEMediaPlayerEngine mp, int format, byte[] data, int width, int height, int[] lineSizes);

        void onVideoRelease(NEMediaPlayerEngine mp);

        void onStreamParseError(NEMediaPlayerEngine mp);

        void onVideoDecodeError(NEMediaPlayerEngine mp);

        /**
         * Whatever string this returns is handed back to native code by onSelectCodec; returning
         * null has the same result as having no callback set.
         */
        String onSelectCodec(NEMediaPlayerEngine mp, String mimeType, int profile, int level);

        /**
         * The boolean returned here becomes the return value of onNativeInvoke, but only for what
         * codes other than the three constants above.
         */
        boolean onInvoke(NEMediaPlayerEngine mp, int what, Bundle bundle);

        void onPostEvent(NEMediaPlayerEngine mp, int what, int arg1, int arg2, Object obj);
    }

    /**
     * Written and read by native code, not by any Java statement in this class; Java only reads
     * it, through getNativeMediaPlayer.
     */
    @SuppressWarnings("unused")
    @AccessedByNative
    private long mNativeMediaPlayer;
    @SuppressWarnings("unused")
    @AccessedByNative
    private long mNativeMediaDataSource;
    @SuppressWarnings("unused")
    @AccessedByNative
    private long mNativeAndroidIO;
    @SuppressWarnings("unused")
    @AccessedByNative
    private int mNativeSurfaceTexture;

    /**
     * Like the fields above, this is set by native code; nothing in the Java code assigns or reads
     * it.
     */
    @SuppressWarnings("unused")
    @AccessedByNative
    private int mListenerContext;

    /**
     * Can be null, and every dispatcher checks for that before calling it, so events arriving
     * while it is null are dropped.
     */
    private Callback callback;

    public NEMediaPlayerEngine(Callback callback) {
        // native_setup runs before callback is assigned, so any callback that native code makes
        // during setup finds a null callback and is ignored. Handing over a WeakReference means
        // the native side does not keep this object reachable, which lets it be collected and
        // finalized.
        native_setup(new WeakReference<NEMediaPlayerEngine>(this));
        this.callback = callback;
    }

    public void setSurface(Surface surface) {
        _setVideoSurface(surface);
    }

    public void setDataSource(String path, String[] keys, String[] values)
            throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
        _setDataSource(path, keys, values);
    }

    public void setDataSource(IMediaDataSource dataSource)
            throws IllegalArgumentException, SecurityException, IllegalStateException {
        _setDataSource(dataSource);
    }

    public void setAndroidIOCallback(IAndroidIO androidIO)
            throws IllegalArgumentException, SecurityException, IllegalStateException {
        _setAndroidIOCallback(androidIO);
    }

    /**
     * The key bytes are passed through as given, with no length or null check on the Java side.
     */
    public void prepareAsync(byte[] user_key) throws IllegalStateException {
        _prepareAsync(user_key);
    }

    /**
     * All 25 values are forwarded positionally, and the native signature declares them in the same
     * order; changing the order here or there shifts every later value into the wrong slot.
     */
    public void setBufferParam(int cache_pretime, int cache_pretime2, int cache_pretime3, int mini_video_cache,
                               int mini_audio_cache, int normal_video_cache, int normal_audio_cache,
                               int max_video_cache, int max_audio_cache, int stop_video_cache,
                               int stop_audio_cache, int first_video_cache, int first_audio_cache,
                               int second_video_cache, int second_audio_cache, int third_video_cache,
                               int third_audio_cache, int exit_video_cache, int exit_audio_cache,
                               int fast_exit_video_cache, int fast_exit_audio_cache, int default_fps_cache,
                               int video_codec_cache, int close_spliced_see_video, int extra_param) {
        _setBufferParam(cache_pretime, cache_pretime2, cache_pretime3, mini_video_cache, mini_audio_cache,
                normal_video_cache, normal_audio_cache, max_video_cache, max_audio_cache, stop_video_cache,
                stop_audio_cache, first_video_cache, first_audio_cache, second_video_cache, second_audio_cache,
                third_video_cache, third_audio_cache, exit_video_cache, exit_audio_cache, fast_exit_video_cache,
                fast_exit_audio_cache, default_fps_cache, video_codec_cache, close_spliced_see_video, extra_param);
    }

    public void start() throws IllegalStateException {
        _start();
    }

    public void stop() throws IllegalStateException {
        _stop();
    }

    public void pause() throws IllegalStateException {
        _pause();
    }

    /**
     * _seekTo is itself declared public, so callers can also reach the native seek without this
     * wrapper.
     */
    public void seekTo(long position) throws IllegalStateException {
        _seekTo(position);
    }

    public long getCurrentPosition() {
        return _getCurrentPosition();
    }

    public long getDuration() {
        return _getDuration();
    }

    public long getPlayableDuration() {
        return _getPlayableDuration();
    }

    public long getCurrentRealPosition() {
        return _getCurrentRealPosition();
    }

    public long getCurrentStablePosition() {
        return _getCurrentStablePosition();
    }

    public void release() {
        _release();
    }

    public void reset() {
        _reset();
    }

    public String getVideoCodecInfo() {
        return _getVideoCodecInfo();
    }

    public String getAudioCodecInfo() {
        return _getAudioCodecInfo();
    }

    public Bundle getMediaMeta() {
        return _getMediaMeta();
    }

    /**
     * defaultValue is forwarded to native code with the id; the Java side does not fall back to it
     * by itself.
     */
    public float getPropertyFloat(int id, float defaultValue) {
        return _getPropertyFloat(id, defaultValue);
    }

    public void setPropertyFloat(int id, float value) {
        _setPropertyFloat(id, value);
    }

    public long getPropertyLong(int id, long defaultValue) {
        return _getPropertyLong(id, defaultValue);
    }

    public void setPropertyLong(int id, long value) {
        _setPropertyLong(id, value);
    }

    public void setStreamSelected(int stream, int select, boolean current) {
        _setStreamSelected(stream, select, current);
    }

    /**
     * Only one volume value is taken, and it is passed as the native leftVolume parameter.
     */
    public void setVolume(float left) {
        _setVolume(left);
    }

    public void setAnalyzeDuration(int microSec) {
        _setAnalyzeDuration(microSec);
    }

    public void setOption(int optionCategory, final String name, final String value) {
        _setOption(optionCategory, name, value);
    }

    public void setOption(int optionCategory, final String name, long value) {
        _setOption(optionCategory, name, value);
    }

    public void setBufferStrategy(int type) {
        _setBufferStrategy(type);
    }

    public void setBufferSize(int size)
    {
        _setBufferSize(size);
    }

    public void setMute(boolean mute) {
        _setMute(mute);
    }

    public void setMirror(boolean mirror) {
        _setMirror(mirror);
    }

    public void setStableOpen(boolean stable) {
        _setStableOpen(stable);
    }

    public void setAllowStatistic(boolean enable) {
        _setAllowStatistic(enable);
    }

    public boolean getSnapshot(Bitmap bitmap) {
        return _getSnapshot(bitmap);
    }

    public void setLogLevel(int level) {
        _setLogLevel(level);
    }

    public void setLaunchDelay(int milisec) {
        _setLaunchDelay(milisec);
    }

    public void setBufferTime(int milisec) {
        _setBufferTime(milisec);
    }

    public void setTeleserviceDelayTime(long check_milsec, long realyDelay) {
        _setTeleserviceDelayTime(check_milsec, realyDelay);
    }

    public void setPlaybackSpeed(float speed) {
        _setPlaybackSpeed(speed);
    }

    public void setFormat(String format) {
        _setFormat(format);
    }

    public void setCachePath(String path) {
        // A null path returns here without reaching native code, so any cache path set before
        // stays in effect.
        if (path == null) return;
        _setCachePath(path);
    }

    public void setSubtitleFile(String filename) {
        _setSubtitleFile(filename);
    }

    public float[] getAudioQueue() {
        return _getAudioQueue();
    }

    public void adjustJitterBuffer() {
        _AdjustJitterBuffer();
    }

    public void adjustBufferSize() {
        _AdjustBufferSize();
    }

    public StatisticsModel getStatisticsData() {
        return _GetStatisticsData();
    }

    public void setFlvKeyLen(int keylen) {
        _setFlvKeyLen(keylen);
    }

    /**
     * The key array and its length are passed separately; nothing on the Java side checks that
     * keylen matches key.length.
     */
    public void setHlsKey(byte[] key, int keylen) {
        _setHlsKey(key, keylen);
    }

    public int registerGetVideoRawDataCB(int format) {
        return _registerGetVideoRawDataCB(format);
    }

    public int setAudioRawDataCallbackParams(int sampleRateHz, int channels) {
        return _setAudioRawDataCallbackParams(sampleRateHz, channels);
    }

    public int registerGetAudioRawDataCB() {
        return _registerGetAudioRawDataCB();
    }

    /**
     * Delegates to isPlaying, a public native method with no underscore prefix, which callers can
     * also use directly.
     */
    public boolean isPlay() {
        return isPlaying();
    }

    public void setLoopCount(int loopcount) {
        _setLoopCount(loopcount);
    }

    public int getLoopCount() {
        return _getLoopCount();
    }

    public ArrayList<PlayInfo> parsePlayInfoList(String playinginfo) {
        return _parsePlayInfoList(playinginfo);
    }

    public HLSInfo hlsParseKey(String uri) {
        return _hlsParseKey(uri);
    }

    /**
     * Runs when the garbage collector finalizes this object, which can happen because native code
     * holds only a weak reference. Object.finalize does nothing, so native_finalize is the step
     * that matters.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        native_finalize();
    }

    /**
     * Native code reports log lines here with levels matching the android.util.Log constants. For
     * example, level Log.ERROR (6) takes the first case. Level Log.ASSERT (7), or any value with
     * no case, falls to default and gets the same call as Log.DEBUG.
     */
    @CalledByNative
    private static void onLogCallback(int level, String tag, String str) {
        switch (level) {
            case Log.ERROR:
                com.netease.neliveplayer.util.b.a.c(tag, str);
                return;
            case Log.WARN:
                com.netease.neliveplayer.util.b.a.e(tag, str);
                return;
            case Log.INFO:
                com.netease.neliveplayer.util.b.a.a(tag, str);
                return;
            case Log.DEBUG:
                com.netease.neliveplayer.util.b.a.d(tag, str);
                return;
            case Log.VERBOSE:
                com.netease.neliveplayer.util.b.a.b(tag, str);
                return;
            default:
                // Last branch of the switch, so it needs no return.
                com.netease.neliveplayer.util.b.a.d(tag, str);
        }
    }

    /////////////////////////////////////////////////////////////////////////////////////////////
    /////////////////////////////////////////////////////////////////////////////////////////////
    /////////////////////////////// Native method declare ////////////////////////////////////
    /////////////////////////////////////////////////////////////////////////////////////////////
    /////////////////////////////////////////////////////////////////////////////////////////////

    private native void native_setup(Object NEMediaPlayerEngine_this);

    /**
     * Each native declaration below backs the public wrapper of the same name without the
     * underscore; parameter lists must stay in step with the native library's registered
     * signatures.
     */
    private native void _setVideoSurface(Surface surface);

    private native void _setDataSource(String path, String[] keys, String[] values)
            throws IOException, IllegalArgumentException, SecurityException, IllegalStateException;

    private native void _setDataSource(IMediaDataSource dataSource)
            throws IllegalArgumentException, SecurityException, IllegalStateException;

    private native void _setAndroidIOCallback(IAndroidIO androidIO)
            throws IllegalArgumentException, SecurityException, IllegalStateException;

    private native void _prepareAsync(byte[] user_key) throws IllegalStateException;

    private native void _setBufferParam(int cache_pretime, int cache_pretime2, int cache_pretime3,
                                        int mini_video_cache, int mini_audio_cache,
                                        int normal_video_cache, int normal_audio_cache,
                                        int max_video_cache, int max_audio_cache,
                                        int stop_video_cache, int stop_audio_cache,
                                        int first_video_cache, int first_audio_cache,
                                        int second_video_cache, int second_audio_cache,
                                        int third_video_cache, int third_audio_cache,
                                        int exit_video_cache, int exit_audio_cache,
                                        int fast_exit_video_cache, int fast_exit_audio_cache,
                                        int default_fps_cache, int video_codec_cache,
                                        int close_spliced_see_video, int extra_param);

    private native void _start() throws IllegalStateException;

    private native void _stop() throws IllegalStateException;

    private native void _pause() throws IllegalStateException;

    /**
     * Declared public, unlike most natives here, so it can be called without going through seekTo.
     */
    public native void _seekTo(long position) throws IllegalStateException;

    private native long _getCurrentPosition();

    private native long _getDuration();

    private native long _getPlayableDuration();

    private native long _getCurrentRealPosition();

    private native long _getCurrentStablePosition();

    private native void _release();

    private native void _reset();

    /**
     * Also public, alongside _setAnalyzeDuration, _AdjustJitterBuffer, _AdjustBufferSize,
     * _GetStatisticsData and isPlaying.
     */
    public native void _setVolume(float leftVolume);

    public native void _setAnalyzeDuration(int milisec);
    private native void _setLaunchDelay(int milisec);
    private native void _setBufferTime(int milisec);
    private native void _setTeleserviceDelayTime(long check_milsec, long realyDelay);
    private native void _setPlaybackSpeed(float speed);
    private native void _setFormat(String format);
    private native void _setCachePath(String cachePath);
    private native void _setSubtitleFile(String fileName);
    /**
     * Returns a float array built by native code; getAudioQueue passes it to the caller as is.
     */
    private native float[] _getAudioQueue();

    private native String _getVideoCodecInfo();

    private native String _getAudioCodecInfo();

    private native void _setOption(int optionCategory, final String name, final String value);

    private native void _setOption(int optionCategory, final String name, long value);

    private native void _setBufferStrategy(int type);

    private native void _setBufferSize(int size);

    private native void _setMute(boolean mute);

    private native void _setMirror(boolean mirror);

    private native void _setStableOpen(boolean stable);

    private native void _setAllowStatistic(boolean enable);

    private native boolean _getSnapshot(Bitmap bitmap);

    public native void _AdjustJitterBuffer();

    public native void _AdjustBufferSize();

    /**
     * Returns a StatisticsModel object that native code creates, so that class must keep the
     * members the native side fills in.
     */
    public native StatisticsModel _GetStatisticsData();

    private native void _setFlvKeyLen(int keylen);

    private native void _setHlsKey(byte[] key, int keylen);

    private native void _setLogLevel(int level);

    private native int _registerGetVideoRawDataCB(int format);

    private native int _setAudioRawDataCallbackParams(int sampleRateHz, int channels);

    private native int _registerGetAudioRawDataCB();

    public native boolean isPlaying();

    private native void _setStreamSelected(int stream, int select, boolean current);

    private native void _setLoopCount(int loopcount);

    private native int _getLoopCount();

    /**
     * The list and its PlayInfo items are built by native code from the string given; the Java
     * side does no parsing.
     */
    private native ArrayList<PlayInfo> _parsePlayInfoList(String playinginfo);

    private native HLSInfo _hlsParseKey(String uri);

    private native float _getPropertyFloat(int id, float defaultValue);

    private native void _setPropertyFloat(int id, float value);

    private native long _getPropertyLong(int id, long defaultValue);

    private native void _setPropertyLong(int id, long value);

    private native Bundle _getMediaMeta();

    /**
     * Called only from finalize.
     */
    private native void native_finalize();
    /// Native方法声明结束 -----------------------------------------------------------------------
    /// 回调函数 Java层被Native调用
    @CalledByNative
    private static void onGetAudioRawData(Object NEMediaPlayerEngine_this, byte[] data, int size, int sampleRateHz, int channels) {
        // The argument is the WeakReference passed to native_setup; a null one means there is no
        // engine to notify, so the data is dropped.
        if (NEMediaPlayerEngine_this == null) {
            return;
        }

        // The cast assumes native code passes back the same WeakReference; get() yields null once
        // the engine has been collected.
        NEMediaPlayerEngine mp = (NEMediaPlayerEngine) ((WeakReference) NEMediaPlayerEngine_this).get();
        if (mp == null) {
            return;
        }
        // With no callback set, the buffer is discarded and nothing is returned to native code.
        if (mp.callback != null) {
            mp.callback.onAudioRawData(mp, data, size, sampleRateHz, channels);
        }

    }

    @CalledByNative
    private static void onGetVideoRawData(Object NEMediaPlayerEngine_this, int format, byte[] data, int width, int height, int[] lineSizes) {
        // Same resolution steps as the audio path: a null reference, a collected engine or a
        // missing callback each end the call with no effect.
        if (NEMediaPlayerEngine_this == null) {
            return;
        }

        NEMediaPlayerEngine mp = (NEMediaPlayerEngine) ((WeakReference) NEMediaPlayerEngine_this).get();
        if (mp == null) {
            return;
        }
        if (mp.callback != null) {
            mp.callback.onVideoRawData(mp, format, data, width, height, lineSizes);
        }
    }

    /**
     * Forwards what, arg1, arg2 and obj unchanged; no event code is interpreted here, unlike
     * onNativeInvoke.
     */
    @CalledByNative
    private static void postEventFromNative(Object NEMediaPlayerEngine_this, int what, int arg1, int arg2, Object obj) {
        if (NEMediaPlayerEngine_this == null) {
            return;
        }
        NEMediaPlayerEngine mp = (NEMediaPlayerEngine) ((WeakReference) NEMediaPlayerEngine_this).get();
        if (mp == null) {
            return;
        }
        if (mp.callback != null) {
            mp.callback.onPostEvent(mp, what, arg1, arg2, obj);
        }
    }

    /**
     * Returns to native code whether the request was handled. Null references and collected
     * engines return false before the switch runs.
     */
    @CalledByNative
    private static boolean onNativeInvoke(Object NEMediaPlayerEngine_this, int what, Bundle bundle) {
        if (NEMediaPlayerEngine_this == null) {
            return false;
        }
        NEMediaPlayerEngine mp = (NEMediaPlayerEngine) ((WeakReference) NEMediaPlayerEngine_this).get();
        if (mp == null) {
            return false;
        }
        // The three fixed codes call their own Callback method and then break to return false,
        // even when a callback ran. For example, what = ON_STREAM_PARSE_ERROR calls
        // onStreamParseError and returns false. An unrecognized code returns onInvoke's answer, or
        // false if no callback is set.
        switch (what) {
            case ON_VIDEO_RELEASE:
                if (mp.callback != null) {
                    mp.callback.onVideoRelease(mp);
                }
                break;
            case ON_STREAM_PARSE_ERROR:
                if (mp.callback != null) {
                    mp.callback.onStreamParseError(mp);
                }
                break;
            case ON_VIDEO_DECODE_ERROR:
                if (mp.callback != null) {
                    mp.callback.onVideoDecodeError(mp);
                }
                break;
            default:
                if (mp.callback != null) {
                    return mp.callback.onInvoke(mp, what, bundle);
                }
        }
        return false;
    }

    /**
     * Gives native code a codec name for the stream's MIME type, profile and level. It returns
     * null when the reference is null, the engine has been collected or no callback is set;
     * otherwise it returns the callback's string.
     */
    @CalledByNative
    private static String onSelectCodec(Object NEMediaPlayerEngine_this, String mimeType, int profile, int level) {
        if (NEMediaPlayerEngine_this == null) {
            return null;
        }

        NEMediaPlayerEngine mp = (NEMediaPlayerEngine) ((WeakReference) NEMediaPlayerEngine_this).get();
        if (mp == null) {
            return null;
        }
        if (mp.callback != null) {
            return mp.callback.onSelectCodec(mp, mimeType, profile, level);
        }
        return null;
    }

    /**
     * Returns whatever native code last stored in mNativeMediaPlayer; no Java code in this class
     * assigns it.
     */
    public long getNativeMediaPlayer() {
        return mNativeMediaPlayer;
    }
    /// 回调函数结束 -----------------------------------------------------------------------
}
