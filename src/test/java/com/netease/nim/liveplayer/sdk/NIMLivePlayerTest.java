/*
 * Drives NIMLivePlayer over local source files made by TestSupport.source, with the app's own
 * NELivePlayer.init in setUp. It checks what reaches the wrapped NELivePlayer, the
 * NIMLiveSurfaceView and the registered observers. Private state is read by reflection through
 * field, and observer calls are collected by Recorder, whose main list drops the events whose
 * count and place depend on timing. Tests poll getCurrentState through waitFor, since preparing
 * and playing do not finish on the test thread; a test that destroys its own player clears nim so
 * tearDown skips it.
 */
package com.netease.nim.liveplayer.sdk;

import static com.netease.neliveplayer.TestSupport.idle;
import static com.netease.neliveplayer.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.SurfaceHolder;
import android.view.View;

import com.netease.neliveplayer.TestSupport;
import com.netease.neliveplayer.sdk.NELivePlayer;
import com.netease.nim.liveplayer.common.crash.CrashHandler;
import com.netease.nim.liveplayer.common.logging.target.FileLogFacade;
import com.netease.nim.liveplayer.sdk.extension.SimplePlayerObserver;
import com.netease.nim.liveplayer.sdk.model.StateInfo;
import com.netease.nim.liveplayer.sdk.model.VideoBufferStrategy;
import com.netease.nim.liveplayer.sdk.model.VideoOptions;
import com.netease.nim.liveplayer.sdk.model.VideoScaleMode;

import localservices.LocalServices;
import localservices.Settings;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Issue 11: the nim API (NIMLivePlayer, NIMLiveSurfaceView, PlayerObserver and the package's
 * helpers) on the built player, with the app calling NELivePlayer.init itself.
 */
@RunWith(RobolectricTestRunner.class)
public class NIMLivePlayerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private LocalServices services;
    private Context context;
    /**
     * Kept in a field so tearDown can destroy a player that a failed assertion left running.
     */
    private NIMLivePlayer nim;

    @Before
    public void setUp() throws Exception {
        services = LocalServices.start(0, tmp.newFolder("services"), new Settings());
        context = RuntimeEnvironment.getApplication();
        NELivePlayer.init(context, TestSupport.config(services));
    }

    @After
    public void tearDown() {
        if (nim != null) {
            nim.destroy();
            // Lets the work posted by destroy run before the services stop.
            idle();
        }
        services.stop();
    }

    /** Jobs 1-3: the options reach the player and the view, the observer sees the run in order. */
    @Test
    public void playsWithOptionsAndObserverSeesEventsInOrder() throws Exception {
        VideoOptions options = new VideoOptions();
        options.scaleMode = VideoScaleMode.FILL;
        options.bufferStrategy = VideoBufferStrategy.ANTI_JITTER;
        options.hardwareDecode = true;
        options.playbackTimeout = 20;
        // 100 000 bytes: a 1 s file, so the run completes
        nim = new NIMLivePlayer(context, TestSupport.source(tmp.getRoot(), 100_000).getPath(), options);
        NIMLiveSurfaceView view = new NIMLiveSurfaceView(context);
        nim.setupRenderView(view);
        Recorder recorder = new Recorder();
        Recorder removed = new Recorder();
        nim.registerPlayerObserver(recorder, true);
        nim.registerPlayerObserver(removed, true);
        // Registering again with false removes the observer, so removed must see no event at all.
        nim.registerPlayerObserver(removed, false);

        nim.asyncInit();
        waitFor("playing", 5000, () -> nim.getCurrentState().getState() == INIMLivePlayer.STATE.PLAYING);
        // The wrapped player is read from a private field, as the checks below need its settings.
        NELivePlayer player = (NELivePlayer) field(nim, "player");
        // ANTI_JITTER reaches the player as bufferStrategy 3, and the timeout of 20 reaches it as
        // 20 000.
        assertEquals(3, field(player, "bufferStrategy"));
        assertEquals(20_000L, field(player, "playbackTimeout"));
        // The view keeps the screen on while playing and, as checked after completion, drops it
        // once stopped.
        assertTrue(view.getKeepScreenOn());
        // FILL: 1280x720 covers a 1000x1000 box
        view.measure(exactly(1000), exactly(1000));
        assertEquals(1777, view.getMeasuredWidth());
        assertEquals(1000, view.getMeasuredHeight());

        waitFor("completion", 5000, () -> nim.getCurrentState().getState() == INIMLivePlayer.STATE.STOPPED);
        assertFalse(view.getKeepScreenOn());
        // The main events in order; no start() call is made between prepared and PLAYING.
        assertEquals(List.of("preparing", "state PREPARING", "prepared", "state PLAYING", "completion",
                "state STOPPED"), recorder.main());
        // The timing-dependent events are still required, only not at a fixed place.
        assertTrue(recorder.events.containsAll(List.of("first video", "hardware decoder")));
        assertTrue(removed.events.isEmpty());
    }

    /** Job 2: the size each scale mode gives, for either spec kind and either video shape. */
    @Test
    public void viewTakesTheSizeOfEachScaleMode() {
        NIMLiveSurfaceView view = new NIMLiveSurfaceView(context);
        // NONE keeps the video's own 1280x720 although the box is 1000x1000.
        assertSize(view, 1280, 720, VideoScaleMode.NONE, exactly(1000), exactly(1000), 1280, 720);
        // FIT takes the smaller ratio, 1000/1280 = 0.78125, so 720 becomes 562.5, cut to 562; the
        // portrait video on the next line gives the mirrored size.
        assertSize(view, 1280, 720, VideoScaleMode.FIT, exactly(1000), exactly(1000), 1000, 562);
        assertSize(view, 720, 1280, VideoScaleMode.FIT, exactly(1000), exactly(1000), 562, 1000);
        // FILL for the portrait video takes the larger ratio, giving 1000 wide and 1280 * 1000 /
        // 720 = 1777 high.
        assertSize(view, 720, 1280, VideoScaleMode.FILL, exactly(1000), exactly(1000), 1000, 1777);
        // FULL stretches to the box whatever the aspect ratio.
        assertSize(view, 1280, 720, VideoScaleMode.FULL, exactly(1000), exactly(1000), 1000, 1000);
        // no bound from the parent: the display (1080x1920) is the box
        int free = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        // With the display as the box, FIT scales by 1080/1280 = 0.84375, so the height is 720 *
        // 0.84375 = 607.5, cut to 607.
        assertSize(view, 1280, 720, VideoScaleMode.FIT, free, free, 1080, 607);
    }

    /** Job 4: mute, background and foreground, hide and show, switching the source, destroy. */
    @Test
    public void switchesSourceAndDestroyReleasesThePlayer() throws Exception {
        File first = TestSupport.source(tmp.getRoot(), 1_000_000);
        File second = TestSupport.source(tmp.getRoot(), 2_000_000);
        nim = new NIMLivePlayer(context, first.getPath(), VideoOptions.getDefault());
        NIMLiveSurfaceView view = new NIMLiveSurfaceView(context);
        nim.setupRenderView(view);
        Recorder recorder = new Recorder();
        nim.registerPlayerObserver(recorder, true);
        nim.asyncInit();
        waitFor("playing", 5000, () -> nim.getCurrentState().getState() == INIMLivePlayer.STATE.PLAYING);
        NELivePlayer player = (NELivePlayer) field(nim, "player");
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) shadowOf(view)).getFakeSurfaceHolder();
        // The test calls each registered callback's surfaceCreated itself; iterating a copy lets a
        // callback change the list meanwhile.
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
        }
        assertSame(holder, field(player, "display"));

        nim.setMute(true);
        assertEquals(true, field(player, "mute"));
        // onActivityStop takes the display from the player, and onActivityResume hands the same
        // holder back.
        nim.onActivityStop();
        assertNull(field(player, "display"));
        nim.onActivityResume();
        assertSame(holder, field(player, "display"));
        nim.hideView();
        assertEquals(View.INVISIBLE, view.getVisibility());
        nim.showView();
        assertEquals(View.VISIBLE, view.getVisibility());

        // Cleared so the checks below see only the second source's events.
        recorder.events.clear();
        nim.switchVideoPath(second.getPath());
        waitFor("second source playing", 5000,
                () -> recorder.events.containsAll(List.of("state PLAYING", "first video")));
        assertEquals(List.of("preparing", "state PREPARING", "prepared", "state PLAYING"), recorder.main());
        assertEquals(second.getPath(), player.getDataSource());
        // The 2 000 000-byte source plays for 20 000 ms, twenty times the 1 s of the 100 000-byte
        // file in the first test.
        assertEquals(20_000, player.getDuration());

        nim.destroy();
        // The player's released flag is polled, then the state must read STOPPED.
        waitFor("released", 5000, () -> (boolean) field(player, "released"));
        assertEquals(INIMLivePlayer.STATE.STOPPED, nim.getCurrentState().getState());
        // Cleared so tearDown does not destroy the player a second time.
        nim = null;
    }

    /** Job 5: the sync-timestamp listener registered before init is called, the getter follows. */
    @Test
    public void syncTimestampReachesListenerAndGetter() throws Exception {
        nim = new NIMLivePlayer(context, TestSupport.source(tmp.getRoot(), 1_000_000).getPath(), VideoOptions.getDefault());
        // -1 marks that nothing has been heard; the wait below needs a positive value.
        AtomicLong heard = new AtomicLong(-1);
        // Registered before asyncInit, so the listener must be in place once the player is made.
        nim.registerPlayerCurrentSyncTimestampListener(1, heard::set, true);
        nim.asyncInit();
        waitFor("playing", 5000, () -> nim.getCurrentState().getState() == INIMLivePlayer.STATE.PLAYING);
        waitFor("a timestamp", 5000, () -> heard.get() > 0);
        // The getter is read after the last heard value and must not be behind it.
        assertTrue(nim.getCurrentSyncTimestamp() >= heard.get());
    }

    /**
     * Error path: a missing file reaches onError and the ERROR state; when the network comes back
     * (NetworkMonitor's broadcast) the handler opens the source again, which now plays.
     */
    @Test
    public void missingFileIsAnErrorAndTheNetworkReturnRetries() throws Exception {
        File missing = new File(tmp.getRoot(), "late.mp4");
        nim = new NIMLivePlayer(context, missing.getPath(), VideoOptions.getDefault());
        Recorder recorder = new Recorder();
        nim.registerPlayerObserver(recorder, true);
        nim.asyncInit();
        waitFor("error", 5000, () -> nim.getCurrentState().getState() == INIMLivePlayer.STATE.ERROR);
        StateInfo state = nim.getCurrentState();
        // A missing file gives cause code -3001, which the error event carries too.
        assertEquals(-3001, state.getCauseCode());
        assertEquals(List.of("preparing", "state PREPARING", "error -3001", "state ERROR"),
                recorder.main());

        // The file now exists with 1 000 000 bytes, but nothing reopens it until a connectivity
        // broadcast.
        Files.write(missing.toPath(), new byte[1_000_000]);
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The original network info is kept so it can be restored below.
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        // A broadcast with no active network leaves the player in ERROR.
        assertEquals(INIMLivePlayer.STATE.ERROR, nim.getCurrentState().getState());
        shadowOf(cm).setActiveNetworkInfo(network);
        // Restoring the network and broadcasting again makes the player open the source again and
        // reach PLAYING.
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor("playing after the network returned", 5000,
                () -> nim.getCurrentState().getState() == INIMLivePlayer.STATE.PLAYING);
    }

    /** Helpers: an uncaught crash is written to the file log and passed to the earlier handler. */
    @Test
    public void crashIsLoggedToFileAndPassedOn() throws Exception {
        File dir = tmp.newFolder("logs");
        // The log file takes its name from the third argument, so it is user1.log in dir, as the
        // check below reads.
        FileLogFacade.initFileLog("nim", dir.getPath(), "user1", android.util.Log.DEBUG, 0, 0, true, null);
        AtomicReference<Throwable> passedOn = new AtomicReference<>();
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        // This handler is the one CrashHandler must pass the crash on to.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> passedOn.set(e));
        try {
            CrashHandler.install(context);
            RuntimeException crash = new RuntimeException("boom");
            // The default handler is now CrashHandler's, so calling it directly runs the crash
            // path on this thread without the thread dying.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
            assertSame(crash, passedOn.get());
        } finally {
            // The earlier default is put back so later tests keep neither handler.
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
        File log = new File(dir, "user1.log");
        // Polled, since the log line may reach the file after the handler returns.
        waitFor("crash log", 5000, () -> log.exists() && read(log).contains("java.lang.RuntimeException: boom"));
        assertTrue(read(log).contains("[nim]NIMLivePlayer: ************* crash *************"));
    }

    // ////////////////////////////////////////////////////

    private static void assertSize(NIMLiveSurfaceView view, int videoWidth, int videoHeight, VideoScaleMode mode,
                                   int widthSpec, int heightSpec, int width, int height) {
        // 1080x1920 is passed as the display size, the box used when a spec is UNSPECIFIED.
        view.setVideoSize(videoWidth, videoHeight, 1080, 1920, mode);
        view.measure(widthSpec, heightSpec);
        assertEquals(mode + " width", width, view.getMeasuredWidth());
        assertEquals(mode + " height", height, view.getMeasuredHeight());
    }

    private static int exactly(int size) {
        return View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY);
    }

    private static String read(File file) {
        try {
            // Any read failure, such as a missing file, gives an empty string, so a wait that
            // polls this keeps going instead of throwing.
            return new String(Files.readAllBytes(file.toPath()));
        } catch (Exception e) {
            return "";
        }
    }

    /** A private field of the object or one of its super classes. */
    private static Object field(Object target, String name) {
        // Walks from the object's class up through its super classes, since getDeclaredField sees
        // only the fields one class declares.
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(target);
            } catch (NoSuchFieldException ignored) {
                // look further up
            } catch (IllegalAccessException e) {
                // An access failure ends the test with its cause.
                throw new AssertionError(e);
            }
        }
        // Reached only when no class in the chain declares the name.
        throw new AssertionError("no field " + name);
    }

    /** Records the observer calls (main looper). */
    private static final class Recorder extends SimplePlayerObserver {
        /**
         * Synchronized, because observer calls arrive on the main looper while the test thread
         * polls the list.
         */
        final List<String> events = Collections.synchronizedList(new ArrayList<>());

        @Override
        public void onPreparing() {
            events.add("preparing");
        }

        @Override
        public void onPrepared() {
            events.add("prepared");
        }

        @Override
        public void onError(int error, int extra) {
            events.add("error " + error);
        }

        @Override
        public void onFirstVideoRendered() {
            events.add("first video");
        }

        @Override
        public void onHardwareDecoderOpen() {
            events.add("hardware decoder");
        }

        @Override
        public void onBuffering(int percent) {
            events.add("buffering");
        }

        @Override
        public void onCompletion() {
            events.add("completion");
        }

        @Override
        public void onStateChanged(StateInfo info) {
            events.add("state " + info.getState());
        }

        /**
         * The events without the buffering updates, the first frame and the decoder notice, whose
         * number and place depend on timing (the player starts on prepared by itself).
         */
        List<String> main() {
            // Works on a copy, so the recorded events stay whole for the containsAll checks.
            List<String> main = new ArrayList<>(events);
            main.removeIf(e -> e.equals("buffering") || e.equals("first video") || e.equals("hardware decoder"));
            return main;
        }
    }
}
