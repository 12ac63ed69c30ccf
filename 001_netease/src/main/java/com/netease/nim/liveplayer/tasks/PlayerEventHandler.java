/*
 * Connects NELivePlayer to the INIMLivePlayer API. asyncInit builds and sets up the player,
 * attaches the surface and a NetworkMonitor, then prepares the stream. Player callbacks store
 * their arguments in fields and post task objects to the main looper, and those tasks call back in
 * through the PlayerCore callbacks, which update currentState and call a copy of the observer
 * list. Settings made before asyncInit, such as mute, the sync listener and the render view, are
 * kept in fields and applied when the player is built. destroy unregisters the monitor and the
 * surface callback, posts release to the nim_player handler and reports STOPPED.
 */
package com.netease.nim.liveplayer.tasks;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.View;

import com.netease.neliveplayer.sdk.NELivePlayer;
import com.netease.neliveplayer.sdk.constant.NEType;
import com.netease.neliveplayer.sdk.model.NEDefinitionData;
import com.netease.neliveplayer.sdk.model.NESDKConfig;
import com.netease.nim.liveplayer.common.net.NetworkEnums;
import com.netease.nim.liveplayer.common.net.NetworkMonitor;
import com.netease.nim.liveplayer.common.thread.HandlerThreadPool;
import com.netease.nim.liveplayer.sdk.INIMLivePlayer;
import com.netease.nim.liveplayer.sdk.NIMLiveSurfaceView;
import com.netease.nim.liveplayer.sdk.PlayerObserver;
import com.netease.nim.liveplayer.sdk.model.StateInfo;
import com.netease.nim.liveplayer.sdk.model.VideoOptions;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * Runs the nim API on the built sdk.NELivePlayer. The player's events (main looper) are turned
 * into task classes posted to the main looper, where the observers are called in order; release
 * runs on the package's HandlerThreadPool.
 */
public class PlayerEventHandler implements INIMLivePlayer, PlayerCore, PlayerCore.StartCallback,
        PlayerCore.StopCallback, PlayerCore.PauseCallback, PlayerCore.ReleaseCallback,
        PlayerCore.ResetCallback, PlayerCore.SeekCallback, PlayerCore.SizeCallback,
        PlayerCore.TimeoutCallback, PlayerCore.TrackCallback, PlayerCore.BufferCallback {

    private final Context context;
    private String path;
    private final VideoOptions options;
    private final Handler ui = new Handler(Looper.getMainLooper());
    private final List<PlayerObserver> observers = new ArrayList<>();
    /**
     * Starts as IDLE with code 0 and is replaced on every applyCurrentState call.
     */
    private StateInfo currentState = new StateInfo(STATE.IDLE, 0);

    /**
     * Null until asyncInit. While it is null, the guarded setters only store their values so
     * asyncInit can apply them.
     */
    private NELivePlayer player;
    private NIMLiveSurfaceView surfaceView;
    private NetworkMonitor networkMonitor;
    /**
     * Kept so that a mute set before asyncInit reaches the new player.
     */
    private boolean mute;
    /**
     * Held in seconds as the caller gave it, and multiplied by 1000 whenever it is passed to the
     * player.
     */
    private long syncDelay;
    private NELivePlayer.OnCurrentSyncTimestampListener syncListener;
    /**
     * Set by setTracks, and walked by setDefinition to pick a stream.
     */
    private List<NEDefinitionData> definitions;

    // Values of the last event, read when its task runs.
    private int bufferPercent;
    /**
     * errorWhat and errorExtra are written by Listener.onError, or by the IOException path in
     * asyncInit, just before an ErrorTask is posted. onError then reads them.
     */
    private int errorWhat;
    private int errorExtra;

    public PlayerEventHandler(Context context, String path, VideoOptions videoOptions) {
        this.context = context;
        this.path = path;
        // A null options argument falls back to the defaults, so options is set to an object from
        // here on.
        this.options = videoOptions != null ? videoOptions : VideoOptions.getDefault();
    }

    // ////////////////////// INIMLivePlayer //////////////////////

    @Override
    public void registerPlayerObserver(PlayerObserver observer, boolean register) {
        // Unregistering an observer that is not in the list does nothing, and registering one
        // twice keeps a single entry.
        if (!register) {
            observers.remove(observer);
        } else if (!observers.contains(observer)) {
            observers.add(observer);
        }
    }

    /**
     * delay is in seconds; the listener is called on the player's timer thread once prepared.
     */
    @Override
    public void registerPlayerCurrentSyncTimestampListener(long delay, NELivePlayer.OnCurrentSyncTimestampListener listener, boolean register) {
        // The delay and listener are stored even with no player yet, and asyncInit applies them
        // later. Passing register false clears the listener. For example, a delay of 2 reaches the
        // player as 2000.
        syncDelay = delay;
        syncListener = register ? listener : null;
        if (player != null) {
            player.setOnCurrentSyncTimestampListener(syncDelay * 1000, syncListener);
        }
    }

    @Override
    public void asyncInit() {
        try {
            player = NELivePlayer.create();
        } catch (UnsupportedOperationException e) {
            // the app has not called NELivePlayer.init: init with the default config, once
            NELivePlayer.init(context, new NESDKConfig());
            player = NELivePlayer.create();
        }
        // One Listener object receives all seven player callbacks and turns each into a posted
        // task or observer call.
        Listener listener = new Listener();
        player.setOnPreparedListener(listener);
        player.setOnCompletionListener(listener);
        player.setOnBufferingUpdateListener(listener);
        player.setOnSeekCompleteListener(listener);
        player.setOnVideoSizeChangedListener(listener);
        player.setOnErrorListener(listener);
        player.setOnInfoListener(listener);
        player.setBufferStrategy(options.bufferStrategy.getValue());
        player.setHardwareDecoder(options.hardwareDecode);
        // Goes through setTimeout, so the timeout from options reaches the player the same way a
        // TimeoutCallback task does.
        setTimeout(options.playbackTimeout);
        // Applies a mute state that was set before the player existed.
        player.setMute(mute);
        // the built player gives sync timestamps only with sync open
        player.setSyncOpen(true);
        if (syncListener != null) {
            player.setOnCurrentSyncTimestampListener(syncDelay * 1000, syncListener);
        }
        // Attaches a surface that already exists. If it does not exist yet, the render view's
        // surfaceCreated callback attaches it later.
        if (surfaceView != null && surfaceView.getSurfaceHolder() != null) {
            player.setDisplay(surfaceView.getSurfaceHolder());
        }
        // EventForwarder receives the monitor's events on behalf of this handler, and
        // handleNetworkEvent acts on them.
        networkMonitor = new NetworkMonitor(context, new EventForwarder(this));
        networkMonitor.register();

        // Preparing is posted before prepareAsync, so observers get onPreparing and the PREPARING
        // state ahead of tasks that the player's callbacks post later.
        notifyPreparing();
        try {
            player.setDataSource(path);
            player.prepareAsync();
        } catch (IOException e) {
            // A data-source failure is reported like a player error: the unknown-error code with
            // extra 0 goes through ErrorTask and ends in STATE.ERROR.
            errorWhat = NEType.NELP_EN_UNKNOWN_ERROR;
            errorExtra = 0;
            ui.post(new ErrorTask(this));
        }
    }

    @Override
    public void setupRenderView(NIMLiveSurfaceView view) {
        // The old view's callback is removed so that view no longer attaches or detaches the
        // player's display.
        if (surfaceView != null) {
            surfaceView.removeCallback();
        }
        surfaceView = view;
        // replays surfaceCreated when the surface already exists
        view.setCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                if (player != null) {
                    player.setDisplay(holder);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                if (player != null) {
                    player.setDisplay(null);
                }
            }
        });
        // If the player already exists, its current video size goes to the new view at once
        // instead of waiting for the next size event.
        if (player != null) {
            setSize(player.getVideoWidth(), player.getVideoHeight());
        }
    }

    /**
     * Detaches the video; the audio goes on.
     */
    @Override
    public void onActivityStop() {
        if (player != null) {
            player.setDisplay(null);
        }
    }

    @Override
    public void onActivityResume() {
        // Reattaches only when a surface exists; otherwise surfaceCreated does it once the surface
        // is ready.
        if (player != null && surfaceView != null && surfaceView.getSurfaceHolder() != null) {
            player.setDisplay(surfaceView.getSurfaceHolder());
        }
    }

    @Override
    public void hideView() {
        if (surfaceView != null) {
            // INVISIBLE keeps the view's layout space, unlike GONE.
            surfaceView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void showView() {
        if (surfaceView != null) {
            surfaceView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void switchVideoPath(String path) {
        // The new path is stored so refresh reopens this stream, and preparing is announced before
        // the switch.
        this.path = path;
        notifyPreparing();
        player.switchContentUrl(path);
    }

    @Override
    public void setMute(boolean mute) {
        this.mute = mute;
        if (player != null) {
            player.setMute(mute);
        }
    }

    @Override
    public void destroy() {
        // The monitor is unregistered and set to null, so a second destroy skips this step.
        if (networkMonitor != null) {
            networkMonitor.unregister();
            networkMonitor = null;
        }
        if (surfaceView != null) {
            surfaceView.removeCallback();
        }
        if (player != null) {
            // Release runs on the nim_player handler thread, not the main looper, and the player
            // field itself stays set.
            HandlerThreadPool.getInstance().getHandler("nim_player").post(new ReleaseTask(this));
        }
        // STOPPED is posted even when no player was ever built.
        ui.post(new StateChangeTask(this, STATE.STOPPED, 0));
    }

    @Override
    public StateInfo getCurrentState() {
        return currentState;
    }

    @Override
    public long getCurrentSyncTimestamp() {
        // -1 means no player has been created.
        return player != null ? player.getCurrentSyncTimestamp() : -1;
    }

    /**
     * Network events from NetworkMonitor (main thread): a stream that failed is opened again when
     * the network comes back.
     */
    public void handleNetworkEvent(NetworkEnums.Event event) {
        // Only the ERROR state triggers a reopen, so a network change during normal playback is
        // ignored.
        if (event == NetworkEnums.Event.NETWORK_AVAILABLE && currentState.getState() == STATE.ERROR) {
            ui.post(new RefreshTask(this));
        }
    }

    // ////////////////////// PlayerCore //////////////////////

    @Override
    public void applyCurrentState(STATE state, int stateCode) {
        final StateInfo info = new StateInfo(state, stateCode);
        currentState = info;
        if (surfaceView != null) {
            // The screen stays on only while PLAYING and only when the options ask for it; every
            // other state turns it off.
            surfaceView.setKeepScreenOn(options.keepScreenWhilePlaying && state == STATE.PLAYING);
        }
        each(o -> o.onStateChanged(info));
    }

    @Override
    public void start() {
        player.start();
        // PLAYING is reported through a PlayingTask posted after start returns.
        ui.post(new PlayingTask(this));
    }

    @Override
    public void stop() {
        player.stop();
    }

    @Override
    public void pause() {
        player.pause();
    }

    @Override
    public void release() {
        player.release();
    }

    @Override
    public void reset() {
        player.reset();
    }

    @Override
    public void onSeek(long position) {
        player.seekTo(position);
    }

    @Override
    public void setSize(int width, int height) {
        if (surfaceView != null) {
            DisplayMetrics dm = surfaceView.getResources().getDisplayMetrics();
            // The view receives the video size together with the display size in pixels and the
            // scale mode, and works out its measured size from them.
            surfaceView.setVideoSize(width, height, dm.widthPixels, dm.heightPixels, options.scaleMode);
        }
    }

    @Override
    public void setTimeout(int timeout) {
        player.setPlaybackTimeout(timeout);
    }

    /**
     * The built player has no definition switch: the stream of that definition is opened.
     */
    @Override
    public void setDefinition(NEDefinitionData.DefinitionType definition) {
        // Every entry gets isUse, which is true only for the matching type, and the matching
        // entry's url is opened through switchVideoPath. With no match, nothing is switched.
        for (NEDefinitionData data : definitions) {
            data.isUse = data.definitionType == definition;
            if (data.isUse) {
                switchVideoPath(data.url);
            }
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void setTracks(List tracks) {
        // The raw list is stored without a check as NEDefinitionData entries for setDefinition.
        definitions = tracks;
        each(o -> o.onParseDefinition(definitions));
    }

    @Override
    public void onBuffering() {
        // Reads the percent left by the most recent onBufferingUpdate at the time this task runs.
        each(o -> o.onBuffering(bufferPercent));
    }

    @Override
    public void onPlaying() {
        applyCurrentState(STATE.PLAYING, 0);
    }

    @Override
    public void onCompleted() {
        // Observers hear onCompletion before the state turns STOPPED.
        each(PlayerObserver::onCompletion);
        applyCurrentState(STATE.STOPPED, 0);
    }

    @Override
    public void onError() {
        // Observers get the raw codes first. The state then becomes ERROR with errorWhat as its
        // code, which is the state handleNetworkEvent waits for.
        each(o -> o.onError(errorWhat, errorExtra));
        applyCurrentState(STATE.ERROR, errorWhat);
    }

    @Override
    public void onSeekDone() {
        each(PlayerObserver::onSeekCompleted);
    }

    @Override
    public void refresh() {
        // Reopens the stored path, which is the last one given to the constructor or to
        // switchVideoPath.
        switchVideoPath(path);
    }

    // ////////////////////// delivery //////////////////////

    private void notifyPreparing() {
        // Both reach observers later, through the main looper, and onPreparing is queued before
        // the PREPARING state change.
        post(PlayerObserver::onPreparing);
        ui.post(new StateChangeTask(this, STATE.PREPARING, 0));
    }

    private void each(Consumer<PlayerObserver> call) {
        // Walks over a copy, so an observer may register or unregister during its callback without
        // breaking the loop.
        for (PlayerObserver observer : new ArrayList<>(observers)) {
            call.accept(observer);
        }
    }

    private void post(final Consumer<PlayerObserver> call) {
        // Moves the calls to the main looper. The list is copied when the task runs, not when it
        // is posted.
        ui.post(() -> each(call));
    }

    /**
     * The player's listeners; it calls them on the main looper.
     */
    private final class Listener implements NELivePlayer.OnPreparedListener, NELivePlayer.OnCompletionListener,
            NELivePlayer.OnBufferingUpdateListener, NELivePlayer.OnSeekCompleteListener,
            NELivePlayer.OnVideoSizeChangedListener, NELivePlayer.OnErrorListener, NELivePlayer.OnInfoListener {

        @Override
        public void onPrepared(NELivePlayer mp) {
            // onPrepared is queued before StartTask, so observers hear prepared before start and
            // before PLAYING.
            post(PlayerObserver::onPrepared);
            ui.post(new StartTask(PlayerEventHandler.this));
        }

        @Override
        public void onCompletion(NELivePlayer mp) {
            ui.post(new CompletedTask(PlayerEventHandler.this));
        }

        @Override
        public void onBufferingUpdate(NELivePlayer mp, int percent) {
            // The percent is kept in a field because the posted task carries no arguments.
            bufferPercent = percent;
            ui.post(new BufferingTask(PlayerEventHandler.this));
        }

        @Override
        public void onSeekComplete(NELivePlayer mp) {
            ui.post(new SeekDoneTask(PlayerEventHandler.this));
        }

        @Override
        public void onVideoSizeChanged(NELivePlayer mp, int width, int height, int sarNum, int sarDen) {
            // Width and height travel inside the task itself; sarNum and sarDen are not passed on.
            ui.post(new SetSizeTask(PlayerEventHandler.this, width, height));
        }

        @Override
        public boolean onError(NELivePlayer mp, int what, int extra) {
            errorWhat = what;
            errorExtra = extra;
            ui.post(new ErrorTask(PlayerEventHandler.this));
            return true;
        }

        @Override
        public boolean onInfo(NELivePlayer mp, int what, int extra) {
            // Only these six info codes reach observers, and any other code is dropped.
            if (what == NEType.NELP_BUFFERING_START) {
                post(PlayerObserver::onBufferingStart);
            } else if (what == NEType.NELP_BUFFERING_END) {
                post(PlayerObserver::onBufferingEnd);
            } else if (what == NEType.NELP_FIRST_VIDEO_RENDERED) {
                post(PlayerObserver::onFirstVideoRendered);
            } else if (what == NEType.NELP_FIRST_AUDIO_RENDERED) {
                post(PlayerObserver::onFirstAudioRendered);
            } else if (what == NEType.NELP_HARDWARE_DECODER_OPEN) {
                post(PlayerObserver::onHardwareDecoderOpen);
            } else if (what == NEType.NELP_NET_STATE_BAD) {
                post(PlayerObserver::onNetStateBad);
            }
            return false;
        }
    }
}
