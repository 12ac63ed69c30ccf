package com.netease.neliveplayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * Player contract: set the source, display and options, call prepareAsync, then start. Results
 * arrive through the listener interfaces below. Methods declaring IllegalStateException may reject
 * calls made in the wrong state.
 */
public interface NELivePlayer {

    /*******************************************************
     * Constants
     *******************************************************/
    int NELP_BUFFERING_START              = 701;
    /**
     * 701 and 702 form a pair: the start and end of a buffering period. Expect them in that order.
     */
    int NELP_BUFFERING_END                = 702;
    int NELP_HARDWARE_DECODER_OPEN        = 1001;
    /**
     * These codes have unrelated values (3, 1001, 10002), so compare each against its constant
     * rather than by range or order.
     */
    int NELP_FIRST_VIDEO_RENDERED = 3;
    int NELP_FIRST_AUDIO_RENDERED         = 10002;
    /**
     * Values 0 to 3 for setBufferStrategy, in the same order as its documentation: first-frame
     * speed, low delay, fluent play, anti-jitter.
     */
    int NELPTOPSPEED =0;
    int NELPLOWDELAY =1;
    int NELPFLUENT =2;
    int NELPANTIJITTER=3;

    /**
     * Levels for setLogLevel. Severity rises from 2 (verbose) to 7 (fatal), 8 turns printing off,
     * and 0 and 1 sit numerically below verbose.
     */
    int NELP_LOG_UNKNOWN	= 0;
    int NELP_LOG_DEFAULT	= 1;
    int NELP_LOG_VERBOSE	= 2;
    int NELP_LOG_DEBUG	    = 3;
    int NELP_LOG_INFO	    = 4;
    int NELP_LOG_WARN	    = 5;
    int NELP_LOG_ERROR	    = 6;
    int NELP_LOG_FATAL	    = 7;
    int NELP_LOG_SILENT	    = 8;

    /**
     * Does not support encryption retrieval
     */
    int NELP_NO_ENCRYPTION                             = 0;
    /**
     *  Supports encrypted access to the key and the key verification is passed
     */
    int NELP_ENCRYPTION_CHECK_OK                       = 1;
    /**
     * An unsupported protocol address
     */
    int NELP_ENCRYPTION_UNSUPPORT_PROTOCAL             = 2;
    /**
     * The key is incorrect
     */
    int NELP_ENCRYPTION_KEY_CHECK_ERROR                = 3;
    /**
     * Invalid parameters
     */
    int NELP_ENCRYPTION_INPUT_INVALIED                 = 4;
    /**
     * Timeout while obtaining the key
     */
    int NELP_ENCRYPTION_GET_KEY_TIMEOUT                = 5;
    /**
     * Unknown error
     */
    int NELP_ENCRYPTION_UNKNOWN_ERROR                  = 6;
    /*******************************************************
     * public method
     *******************************************************/
    /**
     * Set buffer policy
     * @param policy
     *        * 0  Speed up the first frame
            * 1  Low Relay
            * 2  Smooth Play
            * 3  Anti-jitter
     */

    void setBufferStrategy(int policy);

	/**
     * Decryption Configuration
	 * @param cb             Configuration result callback
     */
    void initDecryption(Context context,String account, String secretKey, String dataSource, String configFile,Callback cb);

    /**
     * Prepare playback asynchronously
     */
    void prepareAsync(Context context) throws IllegalStateException;

    /**
     * Get the mediainfo information
     *
     * @return Mediainfo information
     */
    NEMediaInfo getMediaInfo();
    /**
     * To enable hardware decoding
     *
     * @param enable true Enable hardware decoding; false Decoding
     */
    void setHardwareDecoder(boolean enable);

    /**
     * Set auto play after preparing complete
     * @param shouldAutoplay
     */
    void setShouldAutoplay(boolean shouldAutoplay);

    /**
     * Mute settings
     *
     * @param mute
     */
    void setMute(boolean mute);

    /**
     * To capture the current video frames
     *
     * @param bitmap Screenshot output Bitmap object
     */
    boolean getSnapshot(Bitmap bitmap);

    /**
     * Get the version number of the player
     *
     * @return Player version number
     */
    String getVersion();

    /**
     * Set the player logging level to print
     *
     * @param mLogLevel 0 Configure information UNKNOWN; 1 about the DEFAULT configuration information;
     *
     *                  2 Verbose printed details; 3 a level of debug DEBUG information
     *
     *                  4 INFO level print information; 5 to print information WARN
     *
     *                  6 wrong printing ERROR message; 7 fatal fatal error FATAL information
     *
     *                  8 is not journal printing SILENT
     */

    void setLogLevel(int mLogLevel);

    /**
     * Set the player display
     *
     * @param surface Player as a display holder
     */
    void setDisplay(SurfaceHolder surface);

    /**
     * Set the player display
     *
     * @param surface Player as a display Surface
     */
    void setSurface(Surface surface);

    /**
     * Set data source
     *
     * @param dataSource Specifies the data source, which may be a local path or a network url
     */
    int setDataSource(String dataSource) throws IOException, IllegalArgumentException, SecurityException,
            IllegalStateException;


    /**
     * Get data source
     *
     * @return dataSource
     */
    String getDataSource();

    /**
     * Start playing
     */
    void start() throws IllegalStateException;

    /**
     * Stop playing
     */
    void stop() throws IllegalStateException;

    /**
     * Pause playback
     */
    void pause() throws IllegalStateException;

    /**
     * Release the player resources
     */

    void release();

    /**
     * Reset Player
     */
    void reset();


    /**
     * Set the play back to the holding screen
     *
     * @param screenOn
     */
    void setScreenOnWhilePlaying(boolean screenOn);

    /**
     * Get the width of the video
     *
     * @return width
     */
    int getVideoWidth();

    /**
     * Get the video high
     *
     * @return height
     */
    int getVideoHeight();

    /**
     * Check if the video is playing
     *
     * @return true if the video is playing, false otherwise
     */
    boolean isPlaying();

    /**
     * Jump to the specified location
     *
     * @param msec Specifies the location to jump to
     */
    void seekTo(long msec) throws IllegalStateException;

    /**
     * Returns the current location of the play
     *
     * @return Returns the current location of the playing
     */
    long getCurrentPosition();

    /**
     * Returns the duration of the video
     *
     * @return duration
     */
    long getDuration();

    /**
     * Returns the location of the code data has been downloaded
     *
     * @return Returns the location of the code data has been downloaded
     */
    long getPlayableDuration();

    /**
     * Set the player volume
     *
     * @param volume Volume data
     */
    void setVolume(float volume);

    /**
     *Set the player's playback rate
     *
     * @param rate Specifies the playback rate
     */
    void setPlaybackSpeed(float rate);

    /**
     * Set the log output
     *
     * @param type log type
     * @param tag log path
     */
    void setLogPath(final int type, String tag);

    /**
     * Set the playback timeout
     *
     * @param timeout
     */
    void setPlaybackTimeout(long timeout);

    /**
     * Get the current real time
     *
     * @return current real time
     */
    long getCurrentRealTime();

    /**
     * Register a callback for the real time
     *
     * @param interval Interval returns how long the real-time
     */
    void setOnCurrentRealTimeListener(long interval, OnCurrentRealTimeListener listener);

    /**
     * Register a callback that is called when the network stream type ready, you can start video playback
     *
     * @param listener the callback that will be run
     */
    void setOnPreparedListener(OnPreparedListener listener);

    /**
     * How to register a callback when the end of a network stream playing
     *
     * @param listener the callback that will be run
     */
    void setOnCompletionListener(OnCompletionListener listener);

    /**
     * How to register a callback when a network stream buffering percentage has changed
     *
     * @param listener the callback that will be run
     *
     */
    void setOnBufferingUpdateListener(OnBufferingUpdateListener listener);

    /**
     * Register a callback that is called when a network stream jump to the position has completed
     *
     * @param listener the callback that will be run
     */
    void setOnSeekCompleteListener(OnSeekCompleteListener listener);

    /**
     * Register a callback, the width or height and is called when the network stream information video and sar has
     * changed
     *
     * @param listener the callback that will be run
     */
    void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener);

    /**
     * Register a callback that will be called when the error network stream occurs.
     *
     * @param listener the callback that will be run
     */
    void setOnErrorListener(OnErrorListener listener);

    /**
     * Register a callback to be invoked when informational or warning network stream occurs.
     *
     * @see NELivePlayer.OnInfoListener
     */
    void setOnInfoListener(OnInfoListener listener);


    /**
     * Register a callback when a network stream video parsing
     *
     * @param listener the callback that will be run
     */
    void setOnVideoParseErrorListener(OnVideoParseErrorListener listener);

    /**
     * Get a direct audio queue
     *
     * @param neAudioQueue neAudioQueue
     */
    void getAudioQueue(NEAudioQueue neAudioQueue);

    /*******************************************************
     * Interface
     *******************************************************/
    /**
     * Decryption callback function
     */
    public interface Callback{
        /**
         * Decryption Configuration Return
         * @param errorCode Return results
         */
        void result(int errorCode);
    }

    /**
     * When the video is ready for playback you can register for callbacks
     */
    interface OnPreparedListener {
        /**
         * Called when the asynchronous preparation started by prepareAsync has finished. The
         * argument is the player that was prepared.
         */
        void onPrepared(NELivePlayer mp);
    }

    /**
     * The video is over when you can register the callback
     */
    interface OnCompletionListener {
        /**
         * Called when playback reaches the end of the stream.
         */
        void onCompletion(NELivePlayer mp);
    }

    /**
     * When you can call the video buffering ratio callback when the network.
     */
    interface OnBufferingUpdateListener {
        /**
         * percent is an integer share of buffered data, read against a scale of 0 to 100.
         */
        void onBufferingUpdate(NELivePlayer mp, int percent);
    }

    /**
     * When seek time may be a network call
     */
    interface OnSeekCompleteListener {
        /**
         * Fires after a seekTo request has completed, not when it is issued.
         */
        void onSeekComplete(NELivePlayer mp);
    }

    /**
     * When you know the size of the video playing may make changes
     */
    interface OnVideoSizeChangedListener {
        /**
         * sar_num / sar_den is the sample aspect ratio, so the display width is width * sar_num /
         * sar_den. For example, 1440x1080 with 4/3 shows as 1920x1080, and 1/1 means square
         * pixels.
         */
        void onVideoSizeChanged(NELivePlayer mp, int width, int height, int sar_num, int sar_den);
    }

    /**
     * When the call error may occur
     */
    interface OnErrorListener {
        /**
         * Return True if the method handled the error, false if it didn't.
         *
         * @param what the type of error that has occurred
         *
         * @param extra an extra code, specific to the error
         */
        boolean onError(NELivePlayer mp, int what, int extra);
    }

    /**
     * You may be called when the information message
     */
    interface OnInfoListener {

        /**
         * Invoked to communicate some info.
         *
         * @return True if the method handled the info, false if it didn't.
         */
        boolean onInfo(NELivePlayer mp, int what, int extra);
    }

    /**
     * When you may be called video parsing failed
     */
    interface OnVideoParseErrorListener {
        /**
         * Unlike OnErrorListener, this receives only the player, with no error code.
         */
        void onVideoParseError(NELivePlayer mp);
    }

    /**
     * You may be called the callback real-time
     */
    public interface OnCurrentRealTimeListener {
        /**
         * Delivered at the interval passed to setOnCurrentRealTimeListener.
         */
        void onCurrentRealTime(long currentTime);
    }
}
