/*
 * Bridges a media player to its native engine: nearly every public method is a one-line wrapper
 * around a native method of the same purpose, and the @AccessedByNative fields hold state that the
 * native side reaches directly. The constructor has to run first because it registers the player
 * implementation and this engine with native code. Native code calls back in through the
 * @CalledByNative methods. Raw audio and video frames and the video-release signal go to the
 * RawDataListener, while events, invokes and codec choices go to static methods on
 * NEMediaPlayerImpl. Log lines from native code go to FileLogger.
 */
package com.netease.neliveplayer;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Surface;

import com.netease.neliveplayer.annotations.AccessedByNative;
import com.netease.neliveplayer.annotations.CalledByNative;
import com.netease.neliveplayer.misc.PlayInfo;
import com.netease.neliveplayer.util.logging.FileLogger;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class NEMediaPlayerEngine {
    private final static String TAG = "NEMediaPlayerEngine";
    /**
     * No Java code here ever assigns this field, so it stays 0 unless native code writes to it.
     * getNativeMediaPlayer only reads it back.
     */
    @AccessedByNative
    private long mNativeMediaPlayer;

    @AccessedByNative
    private int mListenerContext;

    @AccessedByNative
    private long mNativeMediaDataSource;
    /**
     * An instance field that starts false, so the check in the constructor passes once for each
     * new engine.
     */
    private boolean isSetPlayer = false;

    @AccessedByNative
    private int mNativeSurfaceTexture;

    /**
     * Receives the raw audio and video data that native code pushes through onGetAudioRawData and
     * onGetVideoRawData, and the signal sent through onVideoRelease.
     */
    interface RawDataListener {
        void onAudioRawData(byte[] data, int size, int channels, int samplerate);

        void onVideoRawData(byte[] data, int imageformat, int videoFormatFlag);

        void onVideoRelease();
    }

    /**
     * Holds the same NEMediaPlayerImpl that the constructor passes to native_setup. Here it is
     * kept as a strong reference, but native_setup gets only a WeakReference.
     */
    private RawDataListener callback;

    /**
     * native_setup gets a WeakReference to the player, so the native side does not keep it alive.
     * The player is stored as callback before native_set_player registers this engine, so any
     * raw-data callback that follows finds a listener.
     */
    public NEMediaPlayerEngine(NEMediaPlayerImpl listener) {
        native_setup(new WeakReference<>(listener));
        callback = listener;
        // Registers this engine with native code and marks it done, so the call is made once for
        // each instance.
        if (!isSetPlayer) {
            native_set_player(this);
            isSetPlayer = true;
        }
    }

    private native void native_setup(Object object);
    private native void native_set_player(Object object);

    public void setSurface(Surface surface) {
        _setVideoSurface(surface);
    }

    private native void _setVideoSurface(Surface surface);


    public void setDataSource(String path, String[] key, String[] value)
            throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
        _setDataSource(path, key, value);
    }

    private native void _setDataSource(String path, String[] key, String[] value)
            throws IOException, IllegalArgumentException, SecurityException, IllegalStateException;

    public void prepareAsync(byte[] socialPubKey) throws IllegalStateException {
        _prepareAsync(socialPubKey);
    }
    private native void _prepareAsync(byte[] socialPubKey) throws IllegalStateException;

    /**
     * Sends all 25 values straight through in the same positional order. Reordering the parameters
     * here without changing the native signature would quietly assign values to the wrong
     * settings, because they are all plain ints.
     */
    public void setBufferParam(
            int maxBufferCount,
            int bufferSteadyCount,
            int bufferMinThresholdCount,
            int circlePlay,
            int netSpeedTestTimeout,
            int netSpeedTestDelayTime,
            int bufferMinCount,
            int httpConnectTimeout,
            int rtmpConnectTimeout,
            int httpRWTimeout,
            int httpHeaderOnly,
            int httpSeamlessConnect,
            int httpSeamlessOverDomain,
            int originNetBufferEnabled,
            int originNetBufferResetPort,
            int originNetBufferHasPack,
            int gop,
            int waitFirstBufferTimeout,
            int dropBufferNum,
            int dropBufferMode,
            int realTimeTimeout,
            int bufferWaitTimeout,
            int codecFormat,
            int preferLowDelay,
            int forceHttpsEnabled
    ) {
        _setBufferParam(maxBufferCount, bufferSteadyCount, bufferMinThresholdCount, circlePlay,
                netSpeedTestTimeout, netSpeedTestDelayTime, bufferMinCount, httpConnectTimeout,
                rtmpConnectTimeout, httpRWTimeout, httpHeaderOnly, httpSeamlessConnect,
                httpSeamlessOverDomain, originNetBufferEnabled, originNetBufferResetPort,
                originNetBufferHasPack, gop, waitFirstBufferTimeout, dropBufferNum, dropBufferMode,
                realTimeTimeout, bufferWaitTimeout, codecFormat, preferLowDelay, forceHttpsEnabled);
    }

    private native void _setBufferParam(
            int maxBufferCount,
            int bufferSteadyCount,
            int bufferMinThresholdCount,
            int circlePlay,
            int netSpeedTestTimeout,
            int netSpeedTestDelayTime,
            int bufferMinCount,
            int httpConnectTimeout,
            int rtmpConnectTimeout,
            int httpRWTimeout,
            int httpHeaderOnly,
            int httpSeamlessConnect,
            int httpSeamlessOverDomain,
            int originNetBufferEnabled,
            int originNetBufferResetPort,
            int originNetBufferHasPack,
            int gop,
            int waitFirstBufferTimeout,
            int dropBufferNum,
            int dropBufferMode,
            int realTimeTimeout,
            int bufferWaitTimeout,
            int codecFormat,
            int preferLowDelay,
            int forceHttpsEnabled
    );

    public void start() throws IllegalStateException {
        _start();
    }

    private native void _start() throws IllegalStateException;

    public void stop() throws IllegalStateException {
        _stop();
    }

    private native void _stop() throws IllegalStateException;

    public void pause() throws IllegalStateException {
        _pause();
    }

    private native void _pause() throws IllegalStateException;

    /**
     * The position is a long count of milliseconds, passed on unchanged.
     */
    public void seekTo(long msec) throws IllegalStateException {
        _seekTo(msec);
    }

    public native void _seekTo(long msec) throws IllegalStateException;

    public long getCurrentPosition() {
        return _getCurrentPosition();
    }

    private native long _getCurrentPosition();

    public long getDuration() {
        return _getDuration();
    }

    private native long _getDuration();


    public long getCurrentRealPosition() {
        return _getCurrentRealPosition();
    }

    private native long _getCurrentRealPosition();

    public long getCurrentStablePosition() {
        return _getCurrentStablePosition();
    }

    private native long _getCurrentStablePosition();

    public long getPlayableDuration() {
        return _getPlayableDuration();
    }

    private native long _getPlayableDuration();

    public void release() {
        _release();
    }

    private native void _release();

    public void reset() {
        _reset();
    }

    private native void _reset();

    public void setVolume(float volume) {
        _setVolume(volume);
    }

    public native void _setVolume(float leftVolume);

    public void setAnalyzeDuration(int duration) {
        _setAnalyzeDuration(duration);
    }

    public native void _setAnalyzeDuration(int duration);

    public String getVideoCodecInfo() {
        return _getVideoCodecInfo();
    }

    private native String _getVideoCodecInfo();

    public String getAudioCodecInfo() {
        return _getAudioCodecInfo();
    }

    private native String _getAudioCodecInfo();

    /**
     * There are two overloads with the same category and name, one taking a String value and one a
     * long value. Java picks the native method by the declared type of the value.
     */
    public void setOption(int category, String name, String value) {
        _setOption(category, name, value);
    }

    private native void _setOption(int category, String name, String value);

    public void setOption(int category, String name, long value) {
        _setOption(category, name, value);
    }

    private native void _setOption(int category, String name, long value);

    public void setBufferStrategy(int model) {
        _setBufferStrategy(model);
    }

    private native void _setBufferStrategy(int model);

    public void setMute(boolean state) {
        _setMute(state);
    }

    private native void _setMute(boolean state);

    /**
     * The caller supplies the Bitmap, and native code returns only a boolean result, so the caller
     * owns the bitmap both before and after the call.
     */
    public boolean getSnapshot(Bitmap bitmap) {
        return _getSnapshot(bitmap);
    }

    private native boolean _getSnapshot(Bitmap bitmap);

    public void setLogLevel(int logLevel) {
        _setLogLevel(logLevel);
    }

    private native void _setLogLevel(int logLevel);

    public void setLaunchDelay(int delayMs) {
        _setLaunchDelay(delayMs);
    }

    private native void _setLaunchDelay(int delayMs);

    public void setBufferTime(int time) {
        _setBufferTime(time);
    }

    private native void _setBufferTime(int time);

    public void setPlaybackSpeed(float scale) {
        _setPlaybackSpeed(scale);
    }

    private native void _setPlaybackSpeed(float scale);

    public void setFormat(String format) {
        _setFormat(format);
    }

    private native void _setFormat(String flag);

    public float[] getAudioQueue() {
        return _getAudioQueue();
    }

    private native float[] _getAudioQueue();

    /**
     * Native code hands over one string that is written to the log as it is, with no parsing.
     */
    @CalledByNative
    private void onLogCallback(String json) {
        FileLogger.info(TAG, "onLogCallback->" + json);
    }

    /**
     * Forwards the data only when a callback is set. A null listener passed to the constructor
     * means native frames are dropped here.
     */
    @CalledByNative
    private void onGetAudioRawData(byte[] input, int size, int channels, int samplerate) {
        if (callback != null) {
            callback.onAudioRawData(input, size, channels, samplerate);
        }
    }

    /**
     * Uses the same null guard as audio, and the three values pass through unchanged.
     */
    @CalledByNative
    private void onGetVideoRawData(byte[] data, int imageformat, int videoFormatFlag) {
        if (callback != null) {
            callback.onVideoRawData(data, imageformat, videoFormatFlag);
        }
    }

    @CalledByNative
    private void onVideoRelease() {
        if (callback != null) {
            callback.onVideoRelease();
        }
    }

    public void adjustJitterBuffer() {
        _AdjustJitterBuffer();
    }

    public native void _AdjustJitterBuffer();

    public void adjustBufferSize() {
        _AdjustBufferSize();
    }

    public native void _AdjustBufferSize();

    /**
     * Returns nothing, so any output must come back through the array the caller supplies.
     */
    public void getStatisticsData(int[] data) {
        _GetStatisticsData(data);
    }

    public native void _GetStatisticsData(int[] data);

    public void setFlvKeyLen(int keylen) {
        _setFlvKeyLen(keylen);
    }

    private native void _setFlvKeyLen(int keylen);

    private native int _registerGetVideoRawDataCB(int format);

    /**
     * Returns the int result of the native call unchanged, and this class does not check it.
     */
    public int registerGetVideoRawDataCB(int format) {
        return _registerGetVideoRawDataCB(format);
    }

    private native int _registerGetAudioRawDataCB();

    public int registerGetAudioRawDataCB() {
        return _registerGetAudioRawDataCB();
    }

    public native boolean isPlaying();

    /**
     * Only delegates to the native isPlaying.
     */
    public boolean isPlay() {
        return isPlaying();
    }

    private native void _setStreamSelected(int streamIndex, boolean selected);

    private native void _setLoopCount(int loop);

    public void setLoopCount(int loop) {
        _setLoopCount(loop);
    }

    private native int _getLoopCount();

    public int getLoopCount() {
        return _getLoopCount();
    }


    private native ArrayList<PlayInfo> _parsePlayInfoList(String url);

    /**
     * The list is built and returned by native code, with no filtering or copying here.
     */
    public ArrayList<PlayInfo> parsePlayInfoList(String url) {
        return _parsePlayInfoList(url);
    }

    // This method is invoked from native code only!
    @CalledByNative
    private static void postEventFromNative(Object weakThiz, int what,
                                            int arg1, int arg2, Object obj) {
        // The weakThiz object and the event values supplied by native code go unchanged to
        // NEMediaPlayerImpl, which handles the event. The method is static, so it uses no engine
        // instance.
        NEMediaPlayerImpl.postEventFromNative(weakThiz, what, arg1, arg2, obj);
    }

    @CalledByNative
    private static boolean onNativeInvoke(Object weakThiz, int what, Bundle args) {
        // Returns NEMediaPlayerImpl's boolean result to native code as it is.
        return NEMediaPlayerImpl.onNativeInvoke(weakThiz, what, args);
    }

    @CalledByNative
    private static String onSelectCodec(Object weakThiz, String mimeType, int profile, int level) {
        // The codec name string that NEMediaPlayerImpl chooses goes back to native code unchanged.
        return NEMediaPlayerImpl.onNativeSelectCodec(weakThiz, mimeType, profile, level);
    }

    /**
     * Returns the native-managed value of mNativeMediaPlayer, which is 0 if native code has not
     * set it.
     */
    public long getNativeMediaPlayer() {
        return mNativeMediaPlayer;
    }
}
