/*
 * Wraps a native media player. Most public methods pass their arguments unchanged to a native
 * counterpart; setCachePath drops null, reset adds the callback's hash code, and
 * getNativeMediaPlayer only reads a field. The constructor gives native_setup a weak reference to
 * the engine. Native code passes that reference back into the static @CalledByNative methods,
 * which find the live engine and forward events, codec queries and raw audio and video frames to
 * its EngineCallback. Native log lines go to ProxyStarter by level, and finalize calls
 * native_finalize.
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
import com.netease.neliveplayer.proxy.log.ProxyStarter;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class NEMediaPlayerEngine {

    private final static String TAG = NEMediaPlayerEngine.class.getSimpleName();

    /**
     * Set once, in the constructor, after native_setup returns. The static bridges check it for
     * null, so anything that arrives before it is set is dropped.
     */
    private EngineCallback callback;

    /**
     * Package-private, so implementations must live in this package. It receives everything the
     * native side delivers through the static bridges at the end of the class.
     */
    interface EngineCallback {
        /**
         * what, arg1, arg2 and obj arrive exactly as native passed them to the static
         * postEventFromNative.
         */
        void postEventFromNative(NEMediaPlayerEngine engine, int what, int arg1, int arg2, Object obj);

        /**
         * The boolean returned here goes back to native code. When the engine is already gone, the
         * bridge answers false without calling this method.
         */
        boolean onNativeInvoke(NEMediaPlayerEngine engine, int what, Bundle args);

        /**
         * The returned string goes back to native code as the chosen codec. The bridge returns
         * null instead when the engine or the callback is missing.
         */
        String onSelectCodec(NEMediaPlayerEngine engine, String mimeType, int profile, int level);

        // video
        void onVideoRawData(NEMediaPlayerEngine engine ,int fmt, byte[] data, int width, int height, int[] extras);

        //audio
        void onAudioRawData(NEMediaPlayerEngine engine, byte[] data, int length, int srcSampleRate, int srcChannels);
    }

    /**
     * Java code in this class never assigns any of these handle fields, so they keep their default
     * 0 unless native code stores a value. Only mNativeMediaPlayer is read back in Java, by
     * getNativeMediaPlayer.
     */
    @AccessedByNative
    private long mNativeMediaDataSource;
    @AccessedByNative
    private long mNativeAndroidIO;

    @AccessedByNative
    private long mNativeMediaPlayer;
    @AccessedByNative
    private int mNativeSurfaceTexture;
    @AccessedByNative
    private int mListenerContext;


    /**
     * Native code only gets a WeakReference, so native code holding it does not keep the engine
     * reachable. That same reference object comes back as the first argument of every static
     * callback. callback.hashCode() is evaluated before native_setup runs, so a null callback
     * throws NullPointerException before any native setup happens. The int hash code is widened to
     * the long parameter.
     */
    public NEMediaPlayerEngine(EngineCallback callback) {
        native_setup(new WeakReference<NEMediaPlayerEngine>(this), callback.hashCode());
        this.callback = callback;
    }

    public void setSurface(Surface surface) {
        _setVideoSurface(surface);
    }

    /**
     * The URL and the two string arrays go to native unchanged. No length or null checks happen in
     * Java.
     */
    public void setDataSource(String url, String[] aNames, String[] aValues) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
        _setDataSource(url, aNames, aValues);
    }

    public void setDataSource(IMediaDataSource mediaDataSource) throws IllegalArgumentException, SecurityException, IllegalStateException {
        _setDataSource(mediaDataSource);
    }

    public void setAndroidIOCallback(IAndroidIO androidIO) throws IllegalArgumentException, SecurityException, IllegalStateException {
        _setAndroidIOCallback(androidIO);
    }


    public void prepareAsync() throws IllegalStateException {
        _prepareAsync();
    }

    /**
     * Passes 25 ints straight through in declared order. Every parameter is an int, so the
     * compiler cannot catch two arguments swapped here or in the native signature; a swap would
     * silently feed one setting into another.
     */
    public void setBufferParam(int launchDelay, int bufferTime, int jitterBufSize,
                               int jitterBufMin, int jitterBufMax,
                               int jitterBufUpDur, int jitterBufDownDur,
                               int jitterBufUpH, int jitterBufUpL, int jitterBufDown,
                               int flushBufSize,
                               int flushBufDurH, int flushBufDurM, int flushBufDurL,
                               int aBufTime, int aJitterBufSize, int aJitterBufMin,
                               int aJitterBufMax, int aJitterBufUpDur,
                               int aJitterBufDownDur, int aJitterBufUpH,
                               int aJitterBufUpL, int aJitterBufDown,
                               int aFlushBufSize, int aFlushBufDurH) {
        _setBufferParam(launchDelay,
                bufferTime,
                jitterBufSize,
                jitterBufMin,
                jitterBufMax,
                jitterBufUpDur,
                jitterBufDownDur,
                jitterBufUpH,
                jitterBufUpL,
                jitterBufDown,
                flushBufSize,
                flushBufDurH,
                flushBufDurM,
                flushBufDurL,
                aBufTime,
                aJitterBufSize,
                aJitterBufMin,
                aJitterBufMax,
                aJitterBufUpDur,
                aJitterBufDownDur,
                aJitterBufUpH,
                aJitterBufUpL,
                aJitterBufDown,
                aFlushBufSize,
                aFlushBufDurH
                );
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
     * msec is a long millisecond offset and is handed to native as is.
     */
    public void seekTo(long msec) throws IllegalStateException {
        _seekTo(msec);
    }

    public long getCurrentPosition() {
        return _getCurrentPosition();
    }

    public long getDuration() {
        return _getDuration();
    }

    /**
     * Get playable Duration
     */
    public long getPlayableDuration(){
        return _getPlayableDuration();
    }


    /**
     * current Position in the Sei
     */
    public long getCurrentSeiPosition(){
        return _getCurrentSeiPosition();
    }
    public long getCurrentNonAdjustPosition(){

        return _getCurrentNonAdjustPosition() ;
    }
    public void release() {
        _release();
    }

    /**
     * Sends the same callback hash code that the constructor gave native_setup. Native code
     * therefore gets a matching value, as long as the callback's hashCode does not change between
     * the two calls.
     */
    public void reset() {
        int hashcode = callback.hashCode();
        _reset(hashcode);
    }

    public void setVolume(float leftVolume) {
        _setVolume(leftVolume);
    }

    /**
     * The value goes to native without unit conversion or range checks.
     */
    public void setAnalyzeDuration(int analyzeDuration) {
        _setAnalyzeDuration(analyzeDuration);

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
     * The property key is an int, and defaultValue is passed to native along with it. Whether the
     * default or a stored value comes back is decided natively. The long variant below works the
     * same way.
     */
    public float getPropertyFloat(int i, float defaultValue) {
        return _getPropertyFloat(i, defaultValue);
    }

    public void setPropertyFloat(int i, float value) {
        _setPropertyFloat(i, value);
    }

    public long getPropertyLong(int i, long defaultValue) {
        return _getPropertyLong(i, defaultValue);
    }

    public void setPropertyLong(int i, long value) {
        _setPropertyLong(i, value);
    }

    public void setStreamSelected(int streamType, int position, boolean selected) {
        _setStreamSelected(streamType, position, selected);
    }

    /**
     * Java overload resolution picks the string or the long variant. A plain int literal such as 1
     * widens to the long overload.
     */
    public void setOption(int category, String name, String value) {
        _setOption(category, name, value);
    }

    public void setOption(int category, String name, long value) {
        _setOption(category, name, value);
    }

    public void setBufferStrategy(int mode) {
        _setBufferStrategy(mode);
    }

    public void setBufferSize(int size) {
        _setBufferSize(size);
    }

    public void setMute(boolean b) {
        _setMute(b);
    }

    public void setMirror(boolean isMirror) {
        _setMirror(isMirror);
    }

    public void setEnableSeiTimestamp(boolean isEnable) {
        _setEnableSeiTimestamp(isEnable);
    }

	public void setAllowStatistic(boolean isAllowStatistic) {        
		_setAllowStatistic(isAllowStatistic);
	}
     
    /**
     * Fills the caller's bitmap instead of allocating a new one. The boolean success flag comes
     * from native.
     */
    public boolean getSnapshot(Bitmap bitmap) {
        return _getSnapshot(bitmap);
    }

    public void setLogLevel(int logLevel) {
        _setLogLevel(logLevel);
    }

    public void setLaunchDelay(int launchDelay) {
        _setLaunchDelay(launchDelay);
    }

    public void setBufferTime(int bufferDelay) {
        _setBufferTime(bufferDelay);
    }

    public void setTeleserviceDelayTime(long maxDelayTime, long minDelayTime) {
        _setTeleserviceDelayTime(maxDelayTime, minDelayTime);
    }

    public void setPlaybackSpeed(float speed) {
        _setPlaybackSpeed(speed);
    }

    public void setFormat(String format) {
        _setFormat(format);
    }

    /**
     * Unlike the other setters, a null path returns here without any native call, so the earlier
     * cache path stays in effect.
     */
    public void setCachePath(String filePath) {
        if (filePath == null) {
            return;
        }
        _setCachePath(filePath);
    }
    
    public void setSubtitleFile(String filePath) {
        _setSubtitleFile(filePath);
    }


    public void adjustJitterBuffer(){_AdjustJitterBuffer();};

    public void adjustBufferSize(){_AdjustBufferSize();};


    public NEStatisticsInfo getStatisticsInfo(){ return _getStatisticsInfo();}

    /**
     * The key array and its length are passed separately, and nothing here checks that dKeySize
     * equals dKey.length.
     */
    public void setDecryptionKey(byte[] dKey, int dKeySize) {
        _setDecryptionKey(dKey,dKeySize);
    }

    /**
     * Returns the native status code. Frames requested here come back later through
     * onGetVideoRawData and then callback.onVideoRawData.
     */
    public int registerGetVideoRawDataCB(int enable) {
        return _registerGetVideoRawDataCB(enable);
    }

    /**
     * Returns the native status code. The matching registration is registerGetAudioRawDataCB, and
     * frames arrive through onGetAudioRawData.
     */
    public int setAudioRawDataCallbackParams(int sampleRate, int channels) {
        return _setAudioRawDataCallbackParams(sampleRate, channels);
    }

    public int registerGetAudioRawDataCB() {
        return _registerGetAudioRawDataCB();
    }

		/**
		 * A public alias for the native isPlaying, which is itself public.
		 */
		public boolean isPlay(){ return isPlaying();}


    public void setLoopCount(int loopCount) {
        _setLoopCount(loopCount);
    }

    public int getLoopCount() {
        return _getLoopCount();
    }

    public ArrayList<PlayInfo> parsePlayInfoList(String url){
        return _parsePlayInfoList(url);
    }



    //call the player's finalize when the garbage collection of player
    @Override
    protected void finalize() throws Throwable {
        // The JVM calls this on its finalizer thread at an unspecified time after the engine
        // becomes unreachable. native_finalize therefore runs late and at an unpredictable moment,
        // unlike an explicit release().
        super.finalize();
        native_finalize();
    }

    /**
     * weakThiz is the WeakReference built in the constructor. The static callbacks below receive
     * it back as their Object argument.
     */
    private native void native_setup(Object weakThiz, long hashCode);
    
    private native void _setVideoSurface(Surface surface);

    private native void _setDataSource(String path, String[] aNames, String[] aValues)
            throws IOException, IllegalArgumentException, SecurityException, IllegalStateException;

    private native void _setDataSource(IMediaDataSource dataSource)
            throws IllegalArgumentException, SecurityException, IllegalStateException;

    private native void _setAndroidIOCallback(IAndroidIO androidIO)
            throws IllegalArgumentException, SecurityException, IllegalStateException;

    private native void _prepareAsync() throws IllegalStateException;

    private native void _setBufferParam(int launchDelay,
                        int bufferTime,
                        int jitterBufSize,
                        int jitterBufMin,
                        int jitterBufMax,
                        int jitterBufUpDur,
                        int jitterBufDownDur,
                        int jitterBufUpH,
                        int jitterBufUpL,
                        int jitterBufDown,
                        int flushBufSize,
                        int flushBufDurH,
                        int flushBufDurM,
                        int flushBufDurL,
                        int aBufTime,
                        int aJitterBufSize,
                        int aJitterBufMin,
                        int aJitterBufMax,
                        int aJitterBufUpDur,
                        int aJitterBufDownDur,
                        int aJitterBufUpH,
                        int aJitterBufUpL,
                        int aJitterBufDown,
                        int aFlushBufSize,
                        int aFlushBufDurH
                        );
    private native void _start() throws IllegalStateException;

    private native void _stop() throws IllegalStateException;

    private native void _pause() throws IllegalStateException;

    public native void _seekTo(long msec) throws IllegalStateException;

    private native long _getCurrentPosition();

    private native long _getDuration();

    private native long _getPlayableDuration();

    private native long _getCurrentSeiPosition();

    private native long _getCurrentNonAdjustPosition();

    private native void _release();

    private native void _reset(long hashCode);

    public native void _setVolume(float leftVolume);

    public native void _setAnalyzeDuration(int time);

    private native String _getVideoCodecInfo();

    private native String _getAudioCodecInfo();

    private native void _setOption(int category, String name, String value);

    private native void _setOption(int category, String name, long value);

    private native void _setBufferStrategy(int mode);

    private native void _setBufferSize(int size);

    private native void _setMute(boolean b);

    private native void _setMirror(boolean isMirror);

    private native void _setEnableSeiTimestamp(boolean isEnable);

    private native void _setAllowStatistic(boolean isAllowStatistic);
     

    private native boolean _getSnapshot(Bitmap bitmap);

    private native void _setLogLevel(int logLevel);

    private native void _setLaunchDelay(int launchDelay);

    private native void _setBufferTime(int msEndBufferTime);

    private native void _setTeleserviceDelayTime(long maxDelayTime, long minDelayTime);

    private native void _setPlaybackSpeed(float speed);

    private native void _setFormat(String format);

    private native void _setCachePath(String filePath);

    private native void _setSubtitleFile(String filePath);

    public native void _AdjustJitterBuffer();

    public native void _AdjustBufferSize();
     

    public native NEStatisticsInfo _getStatisticsInfo();

    private native void _setDecryptionKey( byte[] dKey, int dKeySize);

    private native int _registerGetVideoRawDataCB(int enable);

    private native int _setAudioRawDataCallbackParams(int sampleRate, int channels);

    private native int _registerGetAudioRawDataCB();

    public native boolean isPlaying();

    private native void _setStreamSelected(int streamType, int position, boolean selected);

    private native void _setLoopCount(int LoopCount);

    private native int _getLoopCount();


    private native ArrayList<PlayInfo> _parsePlayInfoList(String xml);


    private native float _getPropertyFloat(int key, float defaultValue);

    private native void _setPropertyFloat(int key, float value);

    private native long _getPropertyLong(int key, long defaultValue);

    private native void _setPropertyLong(int key, long value);

    private native Bundle _getMediaMeta();

    private native void native_finalize();

    /**
     * Callback from JNI
     */
    @CalledByNative
    private static void onLogCallback(int level, String tag, String msg) {
        // Matches the android.util.Log priority constants VERBOSE through ERROR. Any other level
        // goes to ProxyStarter.debug; for example, Log.ASSERT (7) takes the default branch.
        switch (level) {
            case Log.VERBOSE:
                ProxyStarter.verbose(tag, msg);
                break;
            case Log.DEBUG:
                ProxyStarter.debug(tag, msg);
                break;
            case Log.INFO:
                ProxyStarter.info(tag, msg);
                break;
            case Log.WARN:
                ProxyStarter.warn(tag, msg);
                break;
            case Log.ERROR:
                ProxyStarter.error(tag, msg);
                break;
            default:
                ProxyStarter.debug(tag, msg);
        }
    }

    /**
     *Callback from JNI
     */
    @CalledByNative
    private static void onGetAudioRawData(Object object, byte[] data , int length , int sampleRate , int channels){
        // object is expected to be the WeakReference from native_setup, and the cast below throws
        // if it is anything else. A null object, a cleared reference or a null callback each drop
        // the frame silently.
        if (object == null) {
            return;
        }
        // get() returns null once the engine has been garbage collected. That check is what lets
        // native code outlive the Java object safely.
        NEMediaPlayerEngine player = (NEMediaPlayerEngine) ((WeakReference) object).get();
        if (player == null) {
            return;
        }
        if (player.callback != null) {
            player.callback.onAudioRawData(player, data, length, sampleRate, channels);
        }
    }

    /**
     *Callback from JNI
     */
    @CalledByNative
    private static void onGetVideoRawData(Object object, int fmt , byte[] data, int width , int height , int[] extras){
        // Same checks as the audio bridge. fmt and data are passed to the callback in this order:
        // format first, then data.
        if (object == null) {
            return;
        }
        NEMediaPlayerEngine player = (NEMediaPlayerEngine) ((WeakReference) object).get();
        if (player == null) {
            return;
        }
        if (player.callback != null) {
            player.callback.onVideoRawData(player,fmt, data, width, height, extras);
        }
    }

    /**
     * Callback from JNI. Called from native code when player input events occur.
     */
    @CalledByNative
    private static void postEventFromNative(Object object,
                                            int what, int arg1, int arg2, Object obj) {
        // Events for a null reference, a collected engine or a missing callback are discarded, and
        // native code gets no signal that this happened.
        if (object == null) {
            return;
        }
        NEMediaPlayerEngine player = (NEMediaPlayerEngine) ((WeakReference) object).get();
        if (player == null) {
            return;
        }

        if (player.callback != null) {
            player.callback.postEventFromNative(player, what, arg1, arg2, obj);
        }
    }

    /**
     * Callback from JNI
     */
    @CalledByNative
    private static boolean onNativeInvoke(Object object, int what,
                                          Bundle args) {
        // Each early exit returns false. Native code sees the same result whether the engine is
        // gone or the callback declined the request.
        if (object == null) {
            return false;
        }
        NEMediaPlayerEngine player = (NEMediaPlayerEngine) ((WeakReference) object).get();
        if (player == null) {
            return false;
        }

        if (player.callback != null) {
            return player.callback.onNativeInvoke(player, what, args);
        }
        return false;
    }

    @CalledByNative
    private static String onSelectCodec(Object object, String mimeType,
                                                  int profile, int level) {
        // Returns null on every path that cannot reach a callback, and also passes through a null
        // returned by the callback.
        if (object == null) {
            return null;
        }
        NEMediaPlayerEngine player = (NEMediaPlayerEngine) ((WeakReference) object).get();
        if (player == null) {
            return null;
        }

        if (player.callback != null) {
            return player.callback.onSelectCodec(player, mimeType, profile, level);
        }
        return null;
    }

    /**
     * Returns 0 unless native code has stored a handle, because no Java code in this class writes
     * this field.
     */
    public long getNativeMediaPlayer() {
        return mNativeMediaPlayer;
    }
}
