/*
 * Keeps one slot for each playback event listener and gives a player the final setters that fill
 * them, the helpers that fire them and a reset that empties them. Each setter logs the listener it
 * is given through FileLogger and then overwrites the slot, so only the most recent listener for
 * an event is kept. The completion, video-size and info events are delivered through the protected
 * notify helpers, which skip the call when no listener is set. The package-private slots are left
 * for other classes in the package to read directly.
 */
package com.netease.neliveplayer;

import com.netease.neliveplayer.sdk.NELivePlayer;
import com.netease.neliveplayer.util.logging.FileLogger;

public abstract class NEAbstractMediaPlayer extends NELivePlayer {
    private static final String TAG = "NEAbstractMediaPlayer";

    /**
     * Package-private, unlike the completion, buffering, video-size and info slots, so code
     * elsewhere in the package can read it without a notify helper here.
     */
    OnPreparedListener preparedListener;
    private OnCompletionListener completionListener;
    private OnBufferingUpdateListener bufferingUpdateListener;
    OnSeekCompleteListener seekCompleteListener;
    private OnVideoSizeChangedListener videoSizeChangedListener;
    OnErrorListener errorListener;
    private OnInfoListener infoListener;
    OnVideoParseErrorListener videoParseErrorListener;
    OnDefinitionListener definitionListener;

    @Override
    public final void setOnPreparedListener(OnPreparedListener listener) {
        FileLogger.info(TAG,"setOnPreparedListener:" + listener);
        preparedListener = listener;
    }

    @Override
    public final void setOnCompletionListener(OnCompletionListener listener) {
        FileLogger.info(TAG,"setOnCompletionListener:" + listener);
        completionListener = listener;
    }

    @Override
    public final void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        FileLogger.info(TAG, "setOnBufferingUpdateListener:" + listener);
        bufferingUpdateListener = listener;
    }

    @Override
    public final void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        FileLogger.info(TAG, "setOnSeekCompleteListener:" + listener);
        seekCompleteListener = listener;
    }

    @Override
    public final void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        FileLogger.info(TAG, "setOnVideoSizeChangedListener:" + listener);
        videoSizeChangedListener = listener;
    }

    @Override
    public final void setOnErrorListener(OnErrorListener listener) {
        FileLogger.info(TAG, "setOnErrorListener:" + listener);
        errorListener = listener;
    }

    @Override
    public final void setOnInfoListener(OnInfoListener listener) {
        FileLogger.info(TAG, "setOnInfoListener:" + listener);
        infoListener = listener;
    }

    @Override
    public final void setOnVideoParseErrorListener(OnVideoParseErrorListener listener){
        FileLogger.info(TAG, "setOnVideoParseErrorListener:" + listener);
        videoParseErrorListener = listener;
    }

    @Override
    public final void setOnDefinitionListener(OnDefinitionListener listener) {
        FileLogger.info(TAG, "setOnDefinitionListener:" + listener);
        definitionListener = listener;
    }

    /**
     * Clears all nine slots, including those that the final setters fill, so no event reaches an
     * earlier listener after this call until a setter is called again.
     */
    public void resetListeners() {
        FileLogger.info(TAG, "resetListeners");
        preparedListener = null;
        bufferingUpdateListener = null;
        completionListener = null;
        seekCompleteListener = null;
        videoSizeChangedListener = null;
        errorListener = null;
        infoListener = null;
        videoParseErrorListener = null;
        definitionListener = null;
    }

    /**
     * Does nothing when no completion listener is set.
     */
    protected final void notifyCompletion() {
        if (completionListener != null) {
            completionListener.onCompletion(this);
        }
    }

    /**
     * The four values are handed on unchanged.
     */
    protected final void notifyVideoSizeChanged(int width, int height,
                                                int sar_num, int sar_den) {
        if (videoSizeChangedListener != null) {
            videoSizeChangedListener.onVideoSizeChanged(this, width, height,
                    sar_num, sar_den);
        }
    }

    /**
     * Returns true only when a listener is set and its onInfo returns true, so an absent listener
     * and a listener returning false both give false.
     */
    protected final boolean notifyInfo(int what, int extra) {
        if (infoListener != null) {
            if (infoListener.onInfo(this, what, extra)) {
                return true;
            }
        }
        return false;
    }
}
