/*
 * Keeps one listener per player event, each registered through a setter that logs the call via
 * ProxyStarter.debug and stores it in a public field. Subclasses report events by calling the
 * matching notifyOn method, which passes this player and the event data to the current listener,
 * or does nothing when none is set. notifyOnError and notifyOnInfo return the listener's boolean
 * result, or false without one. resetListeners clears every field except the released listener, so
 * notifyOnReleased can still reach it after a reset.
 */
package com.netease.neliveplayer;

import com.netease.neliveplayer.proxy.log.ProxyStarter;
import com.netease.neliveplayer.sdk.NELivePlayer;

import java.util.List;

public abstract class BasePlayer extends NELivePlayer {
    /**
     * Each field is null until its setter runs. Being public, the fields can also be read or
     * replaced directly, skipping the debug log.
     */
    public NELivePlayer.OnPreparedListener preparedListener;
    public NELivePlayer.OnBufferingUpdateListener bufferingUpdateListener;
    public NELivePlayer.OnCompletionListener completionListener;
    public NELivePlayer.OnSeekCompleteListener seekCompleteListener;
    public NELivePlayer.OnReleasedListener releasedListener;
    public NELivePlayer.OnVideoSizeChangedListener videoSizeChangedListener;
    public NELivePlayer.OnErrorListener errorListener;
    public NELivePlayer.OnInfoListener infoListener;
    public NELivePlayer.OnSubtitleListener subtitleListener;
    public NELivePlayer.OnHttpResponseInfoListener httpResponseInfoListener;
    public NELivePlayer.OnCurrentSyncContentListener currentSyncContentListener;

    @Override
    public final void setOnPreparedListener(OnPreparedListener listener) {
        ProxyStarter.debug("NEAbstractMediaPlayer", "setOnPreparedListener:" + listener);
        this.preparedListener = listener;
    }

    @Override
    public final void setOnCompletionListener(OnCompletionListener listener) {
        ProxyStarter.debug("NEAbstractMediaPlayer", "setOnCompletionListener:" + listener);
        this.completionListener = listener;
    }

    @Override
    public final void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        ProxyStarter.debug("NEAbstractMediaPlayer", "setOnBufferingUpdateListener:" + listener);
        this.bufferingUpdateListener = listener;
    }

    @Override
    public final void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        ProxyStarter.debug("NEAbstractMediaPlayer", "setOnSeekCompleteListener:" + listener);
        this.seekCompleteListener = listener;
    }

    @Override
    public final void setOnReleasedListener(OnReleasedListener listener) {
        ProxyStarter.debug("NEAbstractMediaPlayer", "setOnReleasedListener:" + listener);
        this.releasedListener = listener;
    }

    @Override
    public final void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        ProxyStarter.debug("NEAbstractMediaPlayer", "setOnVideoSizeChangedListener:" + listener);
        this.videoSizeChangedListener = listener;
    }

    @Override
    public final void setOnErrorListener(OnErrorListener listener) {
        ProxyStarter.debug("NEAbstractMediaPlayer", "setOnErrorListener:" + listener);
        this.errorListener = listener;
    }

    @Override
    public final void setOnInfoListener(OnInfoListener listener) {
        ProxyStarter.debug("NEAbstractMediaPlayer", "setOnInfoListener:" + listener);
        this.infoListener = listener;
    }

    @Override
    public final void setOnSubtitleListener(OnSubtitleListener listener) {
        ProxyStarter.debug("NEAbstractMediaPlayer", "setOnSubtitleListener:" + listener);
        this.subtitleListener = listener;
    }

    @Override
    public final void setOnHttpResponseInfoListener(OnHttpResponseInfoListener listener) {
        ProxyStarter.debug("NEAbstractMediaPlayer", "setOnHttpResponseInfoListener:" + listener);
        this.httpResponseInfoListener = listener;
    }

    @Override
        public void setOnCurrentSyncContentListener(OnCurrentSyncContentListener listener) {
        ProxyStarter.debug("NEAbstractMediaPlayer", "[user call]setOnCurrentSyncContentListener,listener:" + listener);
        this.currentSyncContentListener = listener;
    }

    // The released listener is kept so that release can still be reported.
    public void resetListeners() {
        ProxyStarter.debug("NEAbstractMediaPlayer", "resetListeners");
        this.preparedListener = null;
        this.bufferingUpdateListener = null;
        this.completionListener = null;
        this.seekCompleteListener = null;
        this.videoSizeChangedListener = null;
        this.errorListener = null;
        this.infoListener = null;
        this.subtitleListener = null;
        this.httpResponseInfoListener = null;
        this.currentSyncContentListener = null;
    }

    public final void notifyOnPrepared() {
        NELivePlayer.OnPreparedListener listener;
        // The field is copied into a local once, so the null check and the call use the same
        // reference even if the field is cleared in between; the later notify methods follow the
        // same pattern.
        if ((listener = this.preparedListener) != null) {
            listener.onPrepared(this);
        }

    }

    public final void notifyOnCompletion() {
        NELivePlayer.OnCompletionListener listener;
        if ((listener = this.completionListener) != null) {
            listener.onCompletion(this);
        }

    }

    /**
     * percent is passed through unchanged; no range check is made here.
     */
    public final void notifyOnBufferingUpdate(int percent) {
        NELivePlayer.OnBufferingUpdateListener listener;
        if ((listener = this.bufferingUpdateListener) != null) {
            listener.onBufferingUpdate(this, percent);
        }

    }

    public final void notifyOnSeekComplete() {
        NELivePlayer.OnSeekCompleteListener listener;
        if ((listener = this.seekCompleteListener) != null) {
            listener.onSeekComplete(this);
        }

    }

    public final void notifyOnReleased() {
        // The listener is logged before dispatch, so the log shows whether a released callback was
        // delivered or skipped because none was set.
        ProxyStarter.debug("NEAbstractMediaPlayer", "notifyOnReleased, listener:" + this.releasedListener);
        NELivePlayer.OnReleasedListener listener;
        if ((listener = this.releasedListener) != null) {
            listener.onReleased(this);
        }

    }

    /**
     * All four sizes go to the listener unchanged; for example a 1920x1080 frame with square
     * pixels could arrive as 1920, 1080, 1, 1.
     */
    public final void notifyOnVideoSizeChanged(int width, int height, int sarWidth, int sarHeight) {
        NELivePlayer.OnVideoSizeChangedListener listener;
        if ((listener = this.videoSizeChangedListener) != null) {
            listener.onVideoSizeChanged(this, width, height, sarWidth, sarHeight);
        }

    }

    public final boolean notifyOnError(int whatError, int extra) {
        ProxyStarter.debug("NEAbstractMediaPlayer", "notifyOnError,what:"+whatError+",extra:"+extra);
        NELivePlayer.OnErrorListener listener;
        // With no error listener the result is false, so the caller sees the error as unhandled;
        // for example notifyOnError(-1, 0) with errorListener null returns false.
        return (listener = this.errorListener) != null ? listener.onError(this, whatError, extra) : false;
    }

    public final boolean notifyOnInfo(int whatInfo, int extra) {
        NELivePlayer.OnInfoListener listener;
        // Returns false when no info listener is set, the same fallback as notifyOnError.
        return (listener = this.infoListener) != null ? listener.onInfo(this, whatInfo, extra) : false;
    }

    public final void notifyOnSubtitle(boolean ret, int index, String msg) {
        NELivePlayer.OnSubtitleListener listener;
        if ((listener = this.subtitleListener) != null) {
            // Unlike most callbacks here, the subtitle listener does not receive the player, only
            // the result flag, index and message.
            listener.onSubtitle(ret, index, msg);
        }

    }

    public final void notifyOnHttpResponseInfo(int responseCode, String responseTextInfo) {
        NELivePlayer.OnHttpResponseInfoListener listener;
        if ((listener = this.httpResponseInfoListener) != null) {
            // The response code and text go to the listener as given, without the player.
            listener.onHttpResponseInfo(responseCode, responseTextInfo);
        }

    }

    public final void notifyOnCurrentSyncContent(List<String> contents) {
        NELivePlayer.OnCurrentSyncContentListener listener;
        if ((listener = this.currentSyncContentListener) != null) {
            // The list reference is handed over as is; any changes the listener makes to it are
            // visible to the caller.
            listener.onCurrentSyncContent(contents);
        }

    }
}
