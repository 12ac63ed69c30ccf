package com.netease.neliveplayer.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.netease.neliveplayer.NEMediaPlayerImpl;

import java.io.IOException;
import java.util.List;

/**
 * Abstract playback API. Callers get an instance from create and code only against these methods.
 */
public abstract class NELivePlayer {
    public interface OnPreparedListener {
        /**
         * Called when the media file is ready for playback.
         *
         * @param mp the NELivePlayer that is ready for playback
         */
        void onPrepared(NELivePlayer mp);
    }

    public interface OnCompletionListener
    {
        /**
         * Called when the end of a media source has been reached
         * during playback.
         *
         * @param mp the NELivePlayer that reached the end of the file
         */
        void onCompletion(NELivePlayer mp);
    }

    public interface OnBufferingUpdateListener
    {
        /**
         * Called to update the buffering status of a media stream.
         *
         * @param mp      the NELivePlayer the update pertains to
         * @param percent the buffering percentage
         */
        void onBufferingUpdate(NELivePlayer mp, int percent);
    }

    public interface OnSeekCompleteListener
    {
        /**
         * Called to indicate the completion of a seek operation.
         *
         * @param mp the NELivePlayer that issued the seek operation
         */
        void onSeekComplete(NELivePlayer mp);
    }

    public interface OnVideoSizeChangedListener
    {
        /**
         * Called to indicate the video size
         *
         * @param mp      the NELivePlayer associated with this callback
         * @param width   the width of the video
         * @param height  the height of the video
         * @param sar_num the numerator of the sample aspect ratio of the video
         * @param sar_den the denominator of the sample aspect ratio of the video
         */
        void onVideoSizeChanged(NELivePlayer mp, int width, int height,
                                int sar_num, int sar_den);
    }

    public interface OnErrorListener
    {
        /**
         * Called to indicate an error.
         *
         * @param mp    the NELivePlayer the error pertains to
         * @param what  the type of error that has occurred
         * @param extra an extra code, specific to the error
         * @return True if the method handled the error, false if it didn't.
         */
        boolean onError(NELivePlayer mp, int what, int extra);
    }

    public interface OnInfoListener
    {
        /**
         * Called to indicate an info or a warning.
         *
         * @param mp    the NELivePlayer the info pertains to.
         * @param what  the type of info or warning.
         * @param extra an extra code, specific to the info.
         * @return True if the method handled the info, false if it didn't.
         */
        boolean onInfo(NELivePlayer mp, int what, int extra);
    }

    public interface OnVideoParseErrorListener {
        /**
         * Called to notify that the video could not be parsed.
         * @param mp the NELivePlayer whose video could not be parsed.
         */
        void onVideoParseError(NELivePlayer mp);
    }

    public interface OnDecryptionListener {
        void onDecryption(int ret);
    }

    public interface OnCurrentRealTimeListener {
        void onCurrentRealTime(long realTime);
    }

    public interface OnCurrentSyncTimestampListener {
        void onCurrentSyncTimestamp(long timestamp);
    }

    public enum NEVideoFormat {
        NELP_YUV420,
    }

    /**
     * Non-static inner class, so an instance needs an enclosing NELivePlayer. Its fields are plain
     * public fields with no checks.
     */
    public class NEVideoRawData {
        public byte[] usrData;
        public int width;
        public int height;
    }

    public interface OnVideoFrameFilterListener {
        void onVideoFrameFilter(NEVideoRawData data);
    }

    /**
     * Non-static like NEVideoRawData, so it is tied to an enclosing player instance.
     */
    public class NEAudioRawData {
        public byte[] usrData;
        public int channels;
        public int sample_rate;
        public int data_size;
    }

    public interface OnAudioFrameFilterListener {
        void onAudioFrameFilter(NEAudioRawData data);
    }

    /**
     * Two callbacks: one gets a list of NEDefinitionData entries, the other a single
     * DefinitionType.
     */
    public interface OnDefinitionListener {

        void onParseDefinition(List<NEDefinitionData> list);

        void onAutoSwitchDefinition(NEDefinitionData.DefinitionType definitionType);
    }

    /**
     * Every call builds a new NEMediaPlayerImpl, so each caller gets its own player and none is
     * shared.
     */
    public static NELivePlayer create(Context context) {
       return new NEMediaPlayerImpl(context);
    }

    public abstract void setBufferStrategy(int type);

    public abstract void initDecryption(String key, String nonce, String baseUrl, String encryptedKey, OnDecryptionListener onDecryptionListener);

    /**
     * The key length is passed separately from the array rather than taken from key.length.
     */
    public abstract void setDecryptionKey( byte[] key, int key_len, OnDecryptionListener onDecryptionListener);

    /**
     * Prepares the player for playback, asynchronously.
     *
     * @throws IllegalStateException if it is called in an invalid state
     */
    public abstract void prepareAsync() throws IllegalStateException;

    /**
     * Get NEMediaInfo of the NELivePlayer instance.
     *
     * @return the media info
     */
    public abstract NEMediaInfo getMediaInfo();

    public abstract void setHardwareDecoder(boolean isHardware);

    public abstract void setShouldAutoplay(boolean shouldAutoplay);

    public abstract void setAutoSwitchDefinition(boolean autoSwitchDefinition);

    public abstract void setMute(boolean isMute);

    /**
     * Takes a destination Bitmap supplied by the caller and reports the outcome only as a boolean.
     */
    public abstract boolean getSnapshot(Bitmap dstBitmap);

    /**
     * Get the version of NELivePlayer sdk
     *
     * @return version string
     */
    public abstract String getVersion();

    public abstract void setDisplay(SurfaceHolder sh);

    public abstract void setSurface(Surface surface);

    /**
     * Sets the data source (file-path or http URL) to use.
     *
     * @param path the path of the file, or the http URL
     * @throws IllegalStateException     if it is called in an invalid state
     * @throws IllegalArgumentException  if the path is invalid
     * @throws SecurityException         if you do not have permission to access the path
     */
    public abstract boolean setDataSource(String path) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException;

    public abstract String getDataSource();

    /**
     * Starts or resumes playback.
     *
     * @throws IllegalStateException if it is called in an invalid state
     */
    public abstract void start() throws IllegalStateException;

    /**
     * Stops playback. 
     *
     * @throws IllegalStateException if it is called in an invalid state
     */
    public abstract void stop() throws IllegalStateException;

    /**
     * Pauses playback. Call start() to resume.
     *
     * @throws IllegalStateException if it is called in an invalid state
     */
    public abstract void pause() throws IllegalStateException;

    /**
     * Releases resources associated with this NELivePlayer object.
     */
    public abstract void release();

    /**
     * Resets the NELivePlayer to its uninitialized state.
     */
    public abstract void reset();

    /**
     * Control whether we should use the attached SurfaceHolder to keep the
     * screen on while video playback is occurring.
     *
     * @param screenOn Supply true to keep the screen on, false to allow it
     *                 to turn off.
     */
    public abstract void setScreenOnWhilePlaying(boolean screenOn);

    public abstract int getVideoWidth();

    public abstract int getVideoHeight();

    public abstract boolean isPlaying();

    /**
     * Seeks to specified time position.
     *
     * @param msec the offset in milliseconds from the start to seek to
     * @throws IllegalStateException if it is called in an invalid state
     */
    public abstract void seekTo(long msec) throws IllegalStateException;

    public abstract long getCurrentPosition();

    public abstract long getDuration();

    public abstract long getPlayableDuration();

    /**
     * Sets the volume of this player.
     *
     * @param volume volume scalar
     */
    public abstract void setVolume(float volume);

    /**
     * Set the speed of player.
     * @param speed playing speed of player.
     */
    public abstract void setPlaybackSpeed(float speed);

    public abstract void setPlaybackTimeout(long time);

    public abstract int switchContentUrl(String url);

    /**
     * Returns nothing directly; the outcome comes through the callback, which carries no value
     * (Void).
     */
    public abstract void switchDefinition(NEDefinitionData.DefinitionType type, NECallback<Void> callback);

    public abstract long getCurrentRealTime();

    /**
     * Takes a ts value together with the listener in one call.
     */
    public abstract void setOnCurrentRealTimeListener(long ts, OnCurrentRealTimeListener onCurrentRealTimeListener);

    public abstract long getCurrentSyncTimestamp();

    /**
     * Same shape as setOnCurrentRealTimeListener: a ts value plus the listener.
     */
    public abstract void setOnCurrentSyncTimestampListener(long ts, OnCurrentSyncTimestampListener onCurrentSyncTimestampListener);

    /**
     * Unlike the plain listener setters, this returns an int and also takes the frame format
     * wanted.
     */
    public abstract int setOnVideoFrameFilterListener(NEVideoFormat videoFormat, OnVideoFrameFilterListener videoFrameFilterListener);

    /**
     * Returns an int, like the video frame filter setter.
     */
    public abstract int setOnAudioFrameFilterListener(OnAudioFrameFilterListener audioFrameFilterListener);

    public abstract void setOnPreparedListener(OnPreparedListener listener);

    public abstract void setOnCompletionListener(OnCompletionListener listener);

    public abstract void setOnBufferingUpdateListener(OnBufferingUpdateListener listener);

    public abstract void setOnSeekCompleteListener(OnSeekCompleteListener listener);

    public abstract void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener);

    public abstract void setOnErrorListener(OnErrorListener listener);

    public abstract void setOnInfoListener(OnInfoListener listener);

    public abstract void setOnVideoParseErrorListener(OnVideoParseErrorListener onVideoParseErrorListener);

    public abstract void setOnDefinitionListener(OnDefinitionListener onDefinitionListener);
}
