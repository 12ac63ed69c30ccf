/*
 * Wraps a native media player through JNI. Most public methods forward their arguments unchanged
 * to a native counterpart, and native code calls back through static methods. Those static methods
 * route events, codec choices and raw audio and video frames to an EngineCallback, and log lines
 * to NELogger. The constructor registers a WeakReference to this engine with native code, and each
 * static callback resolves that reference first, so a collected engine or a null callback turns
 * the call into a no-op or a false or null result. The callback's hashCode serves as the native
 * callback context for both setup and reset.
 */
package com.netease.neliveplayer.core;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.Surface;

import com.netease.neliveplayer.annotations.AccessedByNative;
import com.netease.neliveplayer.annotations.CalledByNative;
import com.netease.neliveplayer.misc.IAndroidIO;
import com.netease.neliveplayer.misc.IMediaDataSource;
import com.netease.neliveplayer.misc.PlayInfo;
import com.netease.neliveplayer.module.log.impl.logger.NELogger;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class NEMediaPlayerEngine {
    public static final String TAG = "NEMediaPlayerEngine";

    /**
     * Receives the forwarded native events. It is assigned only after native_setup returns, so any
     * callback fired during setup sees null and is dropped.
     */
    public EngineCallback callback;

    /**
     * Handle of the native player, written by native code and exposed through
     * getNativeMediaPlayer; Java code in this class never sets it.
     */
    @AccessedByNative
    public long mNativeMediaPlayer;
    /**
     * Like the player handle, these fields are only declared here; nothing in this class reads or
     * writes them.
     */
    @AccessedByNative
    public long mNativeMediaDataSource;
    @AccessedByNative
    public long mNativeAndroidIO;
    @AccessedByNative
    public int mNativeSurfaceTexture;

    @AccessedByNative
    public int mListenerContext;

    /**
     * callback must be non-null: its hashCode is taken while the arguments are evaluated, so null
     * throws NullPointerException before native_setup runs.
     */
    public NEMediaPlayerEngine(EngineCallback callback) {
        // Native code receives only a WeakReference, so it does not keep the engine reachable; the
        // static callbacks below get this reference back as their first argument.
        native_setup(new WeakReference<>(this), callback.hashCode());
        this.callback = callback;
    }

    /**
     * Each method receives the engine instance the call came from, resolved from the weak
     * reference.
     */
    public interface EngineCallback {
        /**
         * Fed by postEventFromNative; what selects the event, and arg1, arg2 and obj are passed
         * through unchanged.
         */
        void onPostEvent(NEMediaPlayerEngine engine, int what, int arg1, int arg2, Object obj);

        /**
         * The boolean goes back to native code, which also gets false when the engine or callback
         * is gone.
         */
        boolean onNativeInvoke(NEMediaPlayerEngine engine, int what, Bundle args);

        /**
         * The returned string goes back to native code, which also gets null when the engine or
         * callback is gone.
         */
        String onSelectCodec(NEMediaPlayerEngine engine, String mimeType, int decoderType, int profile);

        /**
         * 视频数据回调
         */
        void onVideoRawData(NEMediaPlayerEngine engine, int vt, byte[] ydata, int yLen, int uvLen, int[] avSyncClock);

        void onAudioRawData(NEMediaPlayerEngine engine, byte[] buffer, int size, int dataType, int sampleRate);
    }

    /**
     * callbackContext is the callback's hashCode widened to long.
     */
    private native void native_setup(Object mediaplayer, long callbackContext);

    public void setSurface(Surface surface) {
        _setVideoSurface(surface);
    }

    private native void _setVideoSurface(Surface surface);

    /**
     * Forwarded unchanged; the declared exceptions come from the native method.
     */
    public void setDataSource(String path, String[] keys, String[] values)
            throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
        _setDataSource(path, keys, values);
    }

    private native void _setDataSource(String path, String[] keys, String[] values)
            throws IOException, IllegalArgumentException, SecurityException, IllegalStateException;

    /**
     * Overload that takes a caller-supplied IMediaDataSource instead of a path.
     */
    public void setDataSource(IMediaDataSource mediaDataSource) throws IllegalArgumentException, SecurityException, IllegalStateException {
        _setDataSource(mediaDataSource);
    }

    private native void _setDataSource(IMediaDataSource mediaDataSource)
            throws IllegalArgumentException, SecurityException, IllegalStateException;

    public void setAndroidIOCallback(final IAndroidIO androidIO)
            throws IllegalArgumentException, SecurityException, IllegalStateException {
        _setAndroidIOCallback(androidIO);
    }

    private native void _setAndroidIOCallback(final IAndroidIO androidIO)
            throws IllegalArgumentException, SecurityException, IllegalStateException;

    public void prepareAsync() throws IllegalStateException {
        _prepareAsync();
    }

    private native void _prepareAsync() throws IllegalStateException;

    /**
     * All 25 values are forwarded in the declared order. JNI binds the method by its signature, so
     * any change to this parameter list must be made in both declarations at once.
     */
    public void setBufferParam(int feitPre, int playPre, int maxBufferSize, int birate, int maxDelay,
                               int directbufsize, int probesize, int dropDelay, int seekAudioOpt,
                               int stepLoopAudio, int pauseBuffer, int stepAudioCorrect, int headFlag,
                               int seiFrameDropInterval, int seiReportInterval, int seiFrameDropTime,
                               int fetchFrameInterval, int videoFrameTooMuchTime,
                               int audioFrameTooMuchTime, int playCompleteEnable, int renameHighFps,
                               int seiSyncClock, int dtsReorder, int mediaBufferType, int bceTsBuffer) {
        _setBufferParam(feitPre, playPre, maxBufferSize, birate, maxDelay, directbufsize, probesize,
                dropDelay, seekAudioOpt, stepLoopAudio, pauseBuffer, stepAudioCorrect, headFlag,
                seiFrameDropInterval, seiReportInterval, seiFrameDropTime, fetchFrameInterval,
                videoFrameTooMuchTime, audioFrameTooMuchTime,
                playCompleteEnable, renameHighFps, seiSyncClock, dtsReorder, mediaBufferType, bceTsBuffer);
    }

    private native void _setBufferParam(int feitPre, int playPre, int maxBufferSize, int birate, int maxDelay,
                                        int directbufsize, int probesize, int dropDelay, int seekAudioOpt,
                                        int stepLoopAudio, int pauseBuffer, int stepAudioCorrect, int headFlag,
                                        int seiFrameDropInterval, int seiReportInterval, int seiFrameDropTime,
                                        int fetchFrameInterval, int videoFrameTooMuchTime,
                                        int audioFrameTooMuchTime, int playCompleteEnable,
                                        int renameHighFps, int seiSyncClock, int dtsReorder, int mediaBufferType, int bceTsBuffer);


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
     * msec is passed through as given. _seekTo itself is public, so callers can also reach it
     * directly.
     */
    public void seekTo(long msec) throws IllegalStateException {
        _seekTo(msec);
    }

    public native void _seekTo(long msec) throws IllegalStateException;

    /**
     * Each position getter returns the native value unchanged, with no caching on the Java side.
     */
    public long getCurrentPosition() {
        return _getCurrentPosition();
    }

    private native long _getCurrentPosition();

    public long getDuration() {
        return _getDuration();
    }

    private native long _getDuration();

    public long getPlayableDuration() {
        return _getPlayableDuration();
    }

    private native long _getPlayableDuration();

    public long getCurrentSeiPosition() {
        return _getCurrentSeiPosition();
    }

    private native long _getCurrentSeiPosition();

    public long getCurrentNonAdjustPosition() {
        return _getCurrentNonAdjustPosition();
    }

    private native long _getCurrentNonAdjustPosition();


    /**
     * Java fields, including callback, stay set after release.
     */
    public void release() {
        _release();
    }

    private native void _release();

    /**
     * Sends the callback's hashCode again as context, the same value native_setup got, so callback
     * must still be non-null here.
     */
    public void reset() {
        _reset(callback.hashCode());
    }

    private native void _reset(long callbackContext);

    public String getVideoCodecInfo() {
        return _getVideoCodecInfo();
    }

    private native String _getVideoCodecInfo();

    public String getAudioCodecInfo() {
        return _getAudioCodecInfo();
    }

    private native String _getAudioCodecInfo();

    public Bundle getMediaMeta() {
        return _getMediaMeta();
    }

    private native Bundle _getMediaMeta();

    /**
     * defaultValue is handed to native code along with the id; the Java side adds no fallback of
     * its own.
     */
    public float getPropertyFloat(int id, float defaultValue) {
        return _getPropertyFloat(id, defaultValue);
    }

    private native float _getPropertyFloat(int id, float defaultValue);

    public void setPropertyFloat(int id, float value) {
        _setPropertyFloat(id, value);
    }

    private native void _setPropertyFloat(int id, float value);

    public long getPropertyLong(int id, long defaultValue) {
        return _getPropertyLong(id, defaultValue);
    }

    private native long _getPropertyLong(int id, long defaultValue);

    public void setPropertyLong(int id, long value) {
        _setPropertyLong(id, value);
    }

    private native void _setPropertyLong(int id, long value);

    public void setStreamSelected(int streamType, int streamIndex, boolean enabled) {
        _setStreamSelected(streamType, streamIndex, enabled);
    }

    private native void _setStreamSelected(int streamType, int streamIndex, boolean enabled);

    // 设置音量
    public void setVolume(float left) {
        // Takes a single gain value; there is no separate right-channel argument.
        _setVolume(left);
    }

    public native void _setVolume(float left);

    // 设置快速预读的时长
    public void setAnalyzeDuration(int milli) {
        _setAnalyzeDuration(milli);
    }

    public native void _setAnalyzeDuration(int milli);

    // 设置option
    public void setOption(int category, String name, String value) {
        // The two overloads send either a string or a long value under the same category and name.
        _setOption(category, name, value);
    }

    private native void _setOption(int category, String name, String value);

    public void setOption(int category, String name, long value) {
        _setOption(category, name, value);
    }

    private native void _setOption(int category, String name, long value);

    // 设置Buffer策略
    public void setBufferStrategy(int strategy) {
        _setBufferStrategy(strategy);
    }

    private native void _setBufferStrategy(int strategy);

    // 设置缓存大小
    public void setBufferSize(int maxCacheSec) {
        _setBufferSize(maxCacheSec);
    }

    private native void _setBufferSize(int maxCacheSec);

    // 设置是否静音
    public void setMute(boolean mute) {
        _setMute(mute);
    }

    private native void _setMute(boolean mute);

    /**
     * 视频画面镜像
     *
     * @param isMirror 是否镜像
     */
    public void setMirror(boolean isMirror) {
        _setMirror(isMirror);
    }

    private native void _setMirror(boolean isMirror);


    // 设置是否启用SEI时间戳
    public void setEnableSeiTimestamp(boolean isCreateSei) {
        _setEnableSeiTimestamp(isCreateSei);
    }

    private native void _setEnableSeiTimestamp(boolean isCreateSei);

    // 设置是否统计信息
    public void setAllowStatistic(boolean isEnable) {
        _setAllowStatistic(isEnable);
    }

    private native void _setAllowStatistic(boolean isEnable);

    /**
     * Returns whatever boolean native code gives for the supplied bitmap.
     */
    public boolean getSnapshot(Bitmap bitmap) {
        return _getSnapshot(bitmap);
    }

    private native boolean _getSnapshot(Bitmap bitmap);

    public void setLogLevel(int level) {
        _setLogLevel(level);
    }

    private native void _setLogLevel(int level);

    public void setLaunchDelay(int limit) {
        _setLaunchDelay(limit);
    }

    private native void _setLaunchDelay(int limit);

    public void setBufferTime(int bufMs) {
        _setBufferTime(bufMs);
    }

    private native void _setBufferTime(int bufMs);

    public void setTeleserviceDelayTime(long delayTimeLimit, long firstDelayTime) {
        _setTeleserviceDelayTime(delayTimeLimit, firstDelayTime);
    }

    private native void _setTeleserviceDelayTime(long delayTimeLimit, long firstDelayTime);

    public void setPlaybackSpeed(float rate) {
        _setPlaybackSpeed(rate);
    }

    private native void _setPlaybackSpeed(float rate);

    // 设置连接体封装的格式信息
    public void setFormat(String format) {
        _setFormat(format);
    }

    private native void _setFormat(String format);

    // 设置缓存路径
    public void setCachePath(String cachePath) {
        // A null path is ignored: the native method is not called, so null never reaches it.
        if (cachePath == null) {
            return;
        }
        _setCachePath(cachePath);
    }

    private native void _setCachePath(String cachePath);

    // 设置字幕文件
    public void setSubtitleFile(String subtitleFile) {
        _setSubtitleFile(subtitleFile);
    }

    private native void _setSubtitleFile(String subtitleFile);

    // 调整jitter缓存
    public void adjustJitterBuffer() {
        _AdjustJitterBuffer();
    }

    public native void _AdjustJitterBuffer();

    // 调整buffer大小
    public void adjustBufferSize() {
        _AdjustBufferSize();
    }

    public native void _AdjustBufferSize();


    /**
     * Declared public native, so callers can bypass getStatisticsInfo; both return the same native
     * result.
     */
    public native NEStatisticsInfo _getStatisticsInfo();

    public NEStatisticsInfo getStatisticsInfo() {
        return _getStatisticsInfo();
    }

    /**
     * isPlaying is the native call itself, and isPlay just wraps it.
     */
    public native boolean isPlaying();
    public boolean isPlay() {
        return isPlaying();
    }

    //设置视频解密密钥

    public void setDecryptionKey(byte[] byteKeys, int keyNum) {
        // keyNum is passed alongside the byte array; nothing here checks it against the array
        // length.
        _setDecryptionKey(byteKeys, keyNum);
    }

    private native void _setDecryptionKey(byte[] byteKeys, int keyNum);

    /*视频数据回调注册*/
    public int registerGetVideoRawDataCB(int isRegisterCallBack) {
        // Both the int flag and the int result pass through unchanged.
        return _registerGetVideoRawDataCB(isRegisterCallBack);
    }

    private native int _registerGetVideoRawDataCB(int isRegisterCallBack);

    /*音频数据回调参数设置*/
    public int setAudioRawDataCallbackParams(int mode, int sampleRate) {
        return _setAudioRawDataCallbackParams(mode, sampleRate);
    }

    private native int _setAudioRawDataCallbackParams(int mode, int sampleRate);

    /*音频数据回调注册*/
    public int registerGetAudioRawDataCB() {
        return _registerGetAudioRawDataCB();
    }

    private native int _registerGetAudioRawDataCB();

    /**
     * setLoopCount  设置播放loop次数
     */
    public void setLoopCount(int playCount) {
        // playCount is forwarded unchanged, and getLoopCount reads the value back from native
        // code.
        _setLoopCount(playCount);
    }

    private native void _setLoopCount(int playCount);

    /**
     * getLoopCount   获取播放loop次数
     */
    public int getLoopCount() {
        return _getLoopCount();
    }

    private native int _getLoopCount();

    /**
     * 解析播放信息列表
     */
    public ArrayList<PlayInfo> parsePlayInfoList(String playInfoJsonStr) {
        // Parsing is done entirely in native code, which builds the ArrayList of PlayInfo returned
        // here.
        return _parsePlayInfoList(playInfoJsonStr);
    }

    private native ArrayList<PlayInfo> _parsePlayInfoList(String playInfoJsonStr);



    private native void native_finalize();

    /**
     * super.finalize runs before native_finalize. Finalizer timing is up to the garbage collector,
     * so native_finalize may run long after release, or not at all before the process exits.
     */
    @Override
    public void finalize() throws Throwable {
        super.finalize();
        native_finalize();
    }

    /**
     * Entry point native code uses for generic events. weakThiz is the WeakReference passed to
     * native_setup, and a null reference, a collected engine or a null callback each drop the
     * event silently.
     */
    @SuppressWarnings({"UnusedDeclaration", "deprecation"})
    @CalledByNative
    public static void postEventFromNative(Object weakThiz, int what, int arg1, int arg2, Object obj) {
        if (weakThiz == null) {
            return;
        }

        // The raw WeakReference cast throws ClassCastException if native code passes any other
        // object type.
        NEMediaPlayerEngine player = (NEMediaPlayerEngine) ((WeakReference) weakThiz).get();
        if (player == null) {
            return;
        }

        if (player.callback != null) {
            player.callback.onPostEvent(player, what, arg1, arg2, obj);
        }
    }

    /**
     * Resolves the engine the same way as postEventFromNative, but answers false when nothing can
     * handle the call.
     */
    @CalledByNative
    public static boolean onNativeInvoke(Object weakThiz, int what, Bundle bundle) {
        if (weakThiz == null) {
            return false;
        }
        NEMediaPlayerEngine player = (NEMediaPlayerEngine) ((WeakReference) weakThiz).get();
        if (player == null) {
            return false;
        }

        EngineCallback engineCallback = player.callback;
        if (engineCallback != null) {
            return engineCallback.onNativeInvoke(player, what, bundle);
        }
        return false;
    }

    /**
     * Answers null when the reference, the engine or the callback is missing.
     */
    @CalledByNative
    public static String onSelectCodec(Object weakThiz, String mimeType, int decoderType, int profile) {
        if (weakThiz == null) {
            return null;
        }
        NEMediaPlayerEngine player = (NEMediaPlayerEngine) ((WeakReference) weakThiz).get();
        if (player == null) {
            return null;
        }

        EngineCallback engineCallback = player.callback;
        if (engineCallback != null) {
            return engineCallback.onSelectCodec(player, mimeType, decoderType, profile);
        }
        return null;
    }

    /**
     * w and h are forwarded into the yLen and uvLen positions of onVideoRawData, in that order.
     */
    @CalledByNative
    public static void onGetVideoRawData(Object weakThiz, int vt, byte[] ydata, int w, int h, int[] avSyncClock) {
        if (weakThiz == null) {
            return;
        }
        NEMediaPlayerEngine player = (NEMediaPlayerEngine) ((WeakReference) weakThiz).get();

        if (player == null) {
            return;
        }
        if (player.callback != null) {
            player.callback.onVideoRawData(player, vt, ydata, w, h, avSyncClock);
        }
    }

    /**
     * Uses the same weak-reference resolution; buffer, size, dataType and sampleRate are forwarded
     * unchanged.
     */
    @CalledByNative
    public static void onGetAudioRawData(Object weakThiz, byte[] buffer, int size, int dataType, int sampleRate) {
        if (weakThiz == null) {
            return;
        }
        NEMediaPlayerEngine player = (NEMediaPlayerEngine) ((WeakReference) weakThiz).get();

        if (player == null) {
            return;
        }
        if (player.callback != null) {
            player.callback.onAudioRawData(player, buffer, size, dataType, sampleRate);
        }
    }

    /**
     * Static and independent of any engine instance: maps Android Log levels VERBOSE (2) through
     * ERROR (6) onto NELogger, so a level of 4 goes to NELogger.i.
     */
    @CalledByNative
    public static void onLogCallback(int level, String tag, String msg) {
        switch (level) {
            case Log.VERBOSE: {
                NELogger.v(tag, msg);
                break;
            }
            case Log.DEBUG: {
                NELogger.d(tag, msg);
                break;
            }
            case Log.INFO: {
                NELogger.i(tag, msg);
                break;
            }
            case Log.WARN: {
                NELogger.w(tag, msg);
                break;
            }
            case Log.ERROR: {
                NELogger.e(tag, msg);
                break;
            }
            // Any other level, such as Log.ASSERT (7), is logged at debug.
            default: {
                NELogger.d(tag, msg);
                break;
            }
        }
    }

    /**
     * Returns the handle native code stored; it reads 0 until native code writes it.
     */
    public long getNativeMediaPlayer() {
        return mNativeMediaPlayer;
    }
}
