/*
 * Exercises the public player API end to end. A shared LocalServices instance is started once per
 * JVM, and each test re-runs init, creates players whose listeners all append short strings to
 * events, and polls those strings or getters with waitFor. Log messages from the config's
 * logListener go to logs, which lets applied decryption keys be checked as hex. Durations follow
 * from generated source sizes, so changing a size changes the expected numbers, and every test
 * releases its players at the end.
 */
package com.netease.neliveplayer;

import static com.netease.neliveplayer.TestSupport.source;
import static com.netease.neliveplayer.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceView;

import com.netease.neliveplayer.api.SeiHandle;
import com.netease.neliveplayer.api.SeiModel;
import com.netease.neliveplayer.core.NEMediaPlayerEngine;
import com.netease.neliveplayer.sdk.NELivePlayer;
import com.netease.neliveplayer.sdk.NEMediaDataSource;
import com.netease.neliveplayer.sdk.model.NEAudioPcmConfig;
import com.netease.neliveplayer.sdk.model.NEAudioTrackInfo;
import com.netease.neliveplayer.sdk.model.NEAutoRetryConfig;
import com.netease.neliveplayer.sdk.model.NEDataSourceConfig;
import com.netease.neliveplayer.sdk.model.NEDecryptionConfig;
import com.netease.neliveplayer.sdk.model.NEMediaInfo;
import com.netease.neliveplayer.sdk.model.NESDKConfig;

import localservices.LocalServices;
import localservices.Settings;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * The player jobs, through NELivePlayer.init and create as an app calls them, against the native
 * stand-in and the local services. A local file of N bytes lasts N/100 ms (at least 1000 ms).
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    /**
     * Static so the services outlive single tests; started lazily by the first init and never
     * stopped in this class.
     */
    private static LocalServices services;

    /**
     * A fresh folder per test holds the generated sources and subtitle files.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Context context;
    /**
     * Copy-on-write lists let a test iterate, remove or clear while callbacks append.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private final List<String> logs = new CopyOnWriteArrayList<>();

    @Before
    public void init() throws Exception {
        // Only the first test starts the services; later tests reuse the same instance and its
        // URLs.
        if (services == null) {
            services = LocalServices.start(0, Files.createTempDirectory("player-services").toFile(), new Settings());
        }
        context = RuntimeEnvironment.getApplication();
        NESDKConfig config = TestSupport.config(services);
        // Only the message is kept; level and tag are dropped.
        config.logListener = (level, tag, msg) -> logs.add(msg);
        // init runs before every test in the same process, so repeated init calls must be
        // accepted.
        NELivePlayer.init(context, config);
    }

    /** Every listener setter, each recording into events. */
    private void listen(NELivePlayer p) {
        p.setOnPreparedListener(mp -> events.add("prepared"));
        // Event strings are compared literally, e.g. "size 1280x720", so changing a format here
        // breaks the assertions.
        p.setOnVideoSizeChangedListener((mp, w, h, sarNum, sarDen) -> events.add("size " + w + "x" + h));
        // Tests wait for "info 3,0" as the first frame and "info 1001,1" as the hardware decoder
        // switching on.
        p.setOnInfoListener((mp, what, extra) -> events.add("info " + what + "," + extra));
        p.setOnBufferingUpdateListener((mp, percent) -> events.add("buffered " + percent));
        p.setOnSeekCompleteListener(mp -> events.add("seeked"));
        p.setOnCompletionListener(mp -> events.add("completed"));
        // Only the code is kept, so a failure shows up as e.g. "error -3001".
        p.setOnErrorListener((mp, what, extra) -> events.add("error " + what));
        p.setOnReleasedListener(mp -> events.add("released"));
        p.setOnSubtitleListener((show, id, text) -> events.add("subtitle " + show + " " + id + " " + text));
        p.setOnHttpResponseInfoListener((code, header) -> events.add("http " + code + " " + header));
        // Records the whole list's toString; postsTheSeiUserDataOfTheSource replaces this listener
        // to get the texts themselves.
        p.setOnCurrentSyncContentListener(list -> events.add("sei " + list));
    }

    private NELivePlayer player() {
        NELivePlayer p = NELivePlayer.create();
        listen(p);
        return p;
    }

    /**
     * An exact match; prefix checks such as "error" need a stream over events instead.
     */
    private boolean seen(String event) {
        return events.contains(event);
    }

    /**
     * Real time passes for the player first, then TestSupport.idle is called before the test reads
     * state again.
     */
    private static void sleep(long ms) throws InterruptedException {
        Thread.sleep(ms);
        TestSupport.idle();
    }

    @Test
    public void playsPausesSeeksCompletesResetsAndReleases() throws Exception {
        // 300,000 bytes gives the 3000 ms duration checked below.
        File file = source(tmp.getRoot(), 300_000);
        NELivePlayer p = player();
        p.setDisplay(new SurfaceView(context).getHolder());
        p.setSurface(new Surface(new SurfaceTexture(0)));
        // before prepare: no times, no seek
        assertEquals(-1, p.getDuration());
        assertEquals(-1, p.getCurrentPosition());
        // This seek must not produce a seeked event, which is checked after the first frame.
        p.seekTo(500);
        assertTrue(p.setDataSource(file.getPath()));
        assertEquals(file.getPath(), p.getDataSource());
        p.prepareAsync();
        // Autoplay is on by default, so the first frame arrives without a start call.
        waitFor("first frame", 5000, () -> seen("info 3,0"));
        assertTrue(events.toString(), events.containsAll(List.of("prepared", "size 1280x720", "buffered 100")));
        assertFalse(seen("seeked"));
        assertTrue(p.isPlaying());
        assertEquals(3000, p.getDuration());
        assertEquals(3000, p.getPlayableDuration());
        assertEquals(1280, p.getVideoWidth());
        assertEquals(720, p.getVideoHeight());
        assertEquals("v2.4.5", p.getVersion());
        NEMediaInfo info = p.getMediaInfo();
        assertEquals("avcodec/h264 avcodec/aac", info.mVideoDecoderMode + "/" + info.mVideoStreamType + " "
                + info.mAudioDecoderMode + "/" + info.mAudioStreamType);
        // Polled because the bit rate may still be 0 right after the first frame.
        waitFor("real-time info", 3000, () -> p.getMediaRealTimeInfo().videoReceiveBitRate > 0);

        p.pause();
        assertFalse(p.isPlaying());
        long pausedAt = p.getCurrentPosition();
        assertTrue("position " + pausedAt, pausedAt > 0 && pausedAt < 3000);
        sleep(200);
        // The position stays fixed while paused, even after 200 ms and idling.
        assertEquals(pausedAt, p.getCurrentPosition());
        p.seekTo(2600);
        waitFor("seek complete", 3000, () -> seen("seeked"));
        // Seeking while paused lands exactly on 2600 because accurate seek is never turned off in
        // this test.
        assertEquals(2600, p.getCurrentPosition());
        p.start();
        waitFor("completion", 3000, () -> seen("completed"));
        // After completion the position equals the duration, 3000.
        assertEquals(3000, p.getCurrentPosition());

        // reset clears the listeners; the player takes a new source
        p.reset();
        // Cleared before re-listening so the checks below see only the new source's events.
        events.clear();
        listen(p);
        assertTrue(p.setDataSource(source(tmp.getRoot(), 150_000).getPath()));
        p.prepareAsync();
        waitFor("prepared after reset", 5000, () -> seen("prepared"));
        // 150,000 bytes gives 1500 ms.
        assertEquals(1500, p.getDuration());
        p.stop();
        assertFalse(p.isPlaying());
        // Cleared so the wait below can only be satisfied by this release.
        events.clear();
        p.release();
        waitFor("released", 5000, () -> seen("released"));
    }

    @Test
    public void playsACustomSourceAndSwitchesUrlsWithAndWithoutConfig() throws Exception {
        byte[] bytes = new byte[200_000];
        boolean[] read = {false}, closed = {false};
        NEMediaDataSource custom = new NEMediaDataSource() {
            @Override
            public int readAt(long position, byte[] buffer, int offset, int size) {
                read[0] = true;
                // Reads near the end are clamped, e.g. size 4096 at position 199,000 gives n =
                // 1000; at the end n is 0.
                int n = (int) Math.min(size, bytes.length - position);
                System.arraycopy(bytes, (int) position, buffer, offset, n);
                return n;
            }

            @Override
            public String getPath() {
                return "memory";
            }

            @Override
            public long getSize() {
                return bytes.length;
            }

            @Override
            public void close() {
                closed[0] = true;
            }
        };
        NELivePlayer p = player();
        assertTrue(p.setDataSource(custom));
        p.prepareAsync();
        waitFor("custom source prepared", 5000, () -> seen("prepared"));
        // The custom source follows the same size rule: 200,000 bytes, 2000 ms.
        assertEquals(2000, p.getDuration());
        assertTrue(read[0]);

        File a = source(tmp.getRoot(), 110_000);
        events.clear();
        // Switching without a config replaces the source and fires prepared again on the same
        // listeners.
        p.switchContentUrl(a.getPath());
        waitFor("switched", 5000, () -> seen("prepared"));
        assertEquals(1100, p.getDuration());
        assertEquals(a.getPath(), p.getDataSource());
        // The old custom source may be closed after prepared fires, hence the separate wait.
        waitFor("custom source closed", 3000, () -> closed[0]);

        File b = source(tmp.getRoot(), 120_000);
        events.clear();
        // The config given to switchContentUrl is applied, so its key must appear in the log as
        // hex.
        p.switchContentUrl(b.getPath(), keyConfig("switch-key"));
        waitFor("switched with config", 5000, () -> seen("prepared"));
        assertEquals(1200, p.getDuration());
        assertTrue(logs.toString(), logs.stream().anyMatch(m -> m.contains("decryption key set: " + hex("switch-key"))));
        p.release();
    }

    @Test
    public void takesADataSourceConfigAndRefusesInvalidOnes() throws Exception {
        File file = source(tmp.getRoot(), 100_000);
        NELivePlayer p = player();
        NEDataSourceConfig config = keyConfig("preset-key");
        // Headers ride along with a valid type 2 key, and setDataSource still returns true.
        config.headers = Collections.singletonMap("X-Test", "1");
        assertTrue(p.setDataSource(file.getPath(), config));

        // Type 1 with accid, appKey and transferToken but no token.
        NEDataSourceConfig noToken = new NEDataSourceConfig();
        noToken.decryptionConfig = new NEDecryptionConfig();
        noToken.decryptionConfig.decryptionConfig = 1;
        noToken.decryptionConfig.accid = "a";
        noToken.decryptionConfig.appKey = "k";
        noToken.decryptionConfig.transferToken = "t";
        NEDataSourceConfig noKey = keyConfig("x");
        // Type 2 with key bytes but a key length of 0.
        noKey.decryptionConfig.flvKeyLen = 0;
        NEDataSourceConfig unknownType = keyConfig("x");
        // Type 3 is not a known type.
        unknownType.decryptionConfig.decryptionConfig = 3;
        for (NEDataSourceConfig invalid : List.of(noToken, noKey, unknownType)) {
            assertFalse(p.setDataSource("/elsewhere.mp4", invalid));
        }
        // Refused calls leave the earlier source in place, not /elsewhere.mp4.
        assertEquals(file.getPath(), p.getDataSource());

        p.prepareAsync();
        waitFor("prepared", 5000, () -> seen("prepared"));
        // The key from setDataSource's config is applied at prepare and shows up as hex in the
        // log.
        assertTrue(logs.toString(), logs.stream().anyMatch(m -> m.contains("decryption key set: " + hex("preset-key"))));
        p.release();
    }

    @Test
    public void appliesThePlayerSettings() throws Exception {
        NELivePlayer p = player();
        p.setMute(true);
        p.setVolume(0.5f);
        p.setMirror(true);
        p.setHardwareDecoder(true);
        p.setShouldAutoplay(false);
        p.setBufferStrategy(1);
        p.setBufferSize(8 * 1024 * 1024);
        p.setPlaybackTimeout(12);
        // With setLooping(1) and setLoopCount(2) both set, getLoopCount reports 2 and isLooping is
        // true.
        p.setLooping(1);
        p.setLoopCount(2);
        p.setAccurateSeek(true);
        p.setSubtitleFile(tmp.newFile("sub.srt").getPath());
        p.setPlaybackSpeed(2.0f);
        assertEquals(2, p.getLoopCount());
        assertTrue(p.isLooping());
        // 1,000,000 bytes lasts 10 s, long enough to measure the speed while playing.
        assertTrue(p.setDataSource(source(tmp.getRoot(), 1_000_000).getPath()));
        p.prepareAsync();
        waitFor("prepared", 5000, () -> seen("prepared"));
        // hardware decoder
        waitFor("MediaCodec on", 2000, () -> seen("info 1001,1"));
        // The media info then names MediaCodec as the video decoder instead of avcodec.
        assertEquals("MediaCodec", p.getMediaInfo().mVideoDecoderMode);
        // no autoplay
        sleep(300);
        assertFalse(p.isPlaying());
        assertFalse(seen("info 3,0"));
        p.start();
        waitFor("first frame", 3000, () -> seen("info 3,0"));
        // double speed
        long t0 = System.nanoTime(), pos0 = p.getCurrentPosition();
        sleep(500);
        long pos1 = p.getCurrentPosition(), elapsed = (System.nanoTime() - t0) / 1_000_000;
        // At 2.0 speed the position should move about twice the elapsed time; the check accepts
        // 1.5 times to allow for jitter, e.g. 500 ms elapsed needs at least 750 ms of progress.
        assertTrue((pos1 - pos0) + " ms in " + elapsed + " ms", pos1 - pos0 >= elapsed * 3 / 2);
        p.release();
    }

    @Test
    public void reportsABadSourceAfterTheAutoRetriesAndIgnoresCallsInTheWrongState() throws Exception {
        NELivePlayer p = player();
        // With no source set, getSnapshot returns null and start leaves the player stopped.
        assertNull(p.getSnapshot());
        p.start();
        assertFalse(p.isPlaying());
        List<Integer> retries = new CopyOnWriteArrayList<>();
        NEAutoRetryConfig retry = new NEAutoRetryConfig();
        // One retry after 100 ms, with the error code of each failed attempt sent to the retry
        // listener.
        retry.count = 1;
        retry.delayDefault = 100;
        retry.retryListener = (what, extra) -> retries.add(what);
        p.setAutoRetryConfig(retry);
        // The path does not exist, yet setDataSource still returns true; the failure comes only at
        // prepare.
        assertTrue(p.setDataSource(new File(tmp.getRoot(), "missing.mp4").getPath()));
        p.prepareAsync();
        // the retry waits 100 ms on the main looper
        BooleanSupplier failed = () -> events.stream().anyMatch(e -> e.startsWith("error"));
        // The main looper is advanced by hand in 10 ms steps so the delayed retry runs; the loop
        // stops on the first error or after 10 s.
        long end = System.currentTimeMillis() + 10000;
        while (!failed.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        // (each internal engine swap, CDN switch or retry, also reports "released")
        events.removeIf("released"::equals);
        // Exactly one error reaches the app, after the single retry, and the retry listener saw
        // the same code once.
        assertEquals(List.of("error -3001"), events);
        assertEquals(List.of(-3001), retries);
        // The duration stays -1 because nothing was prepared.
        assertEquals(-1, p.getDuration());
        p.release();
    }

    @Test
    public void deliversTracksSnapshotsRawFramesAndTimedCallbacks() throws Exception {
        NELivePlayer p = player();
        List<String> video = new CopyOnWriteArrayList<>(), audio = new CopyOnWriteArrayList<>();
        List<Long> positions = new CopyOnWriteArrayList<>(), realTimes = new CopyOnWriteArrayList<>(),
                syncTimes = new CopyOnWriteArrayList<>();
        // Format 2 is refused with -1 and format 1 is accepted with 0, before any source is set.
        assertEquals(-1, p.setOnVideoFrameFilterListener(2, frame -> video.add("wrong format")));
        assertEquals(0, p.setOnVideoFrameFilterListener(1, frame ->
                video.add(frame.format + " " + frame.width + "x" + frame.height + " " + frame.stride[0])));
        assertEquals(0, p.setOnAudioFrameFilterListener(new NEAudioPcmConfig(16000, 1), frame ->
                audio.add(frame.sample_rate + "/" + frame.channels + "/" + frame.data_size)));
        // Position callbacks every 100 ms, registered before prepare.
        p.setOnCurrentPositionListener(100, positions::add);
        // Sync is switched on before the sync timestamp listener is set.
        assertTrue(p.setSyncOpen(true));
        p.setOnCurrentSyncTimestampListener(100, syncTimes::add);
        assertTrue(p.setDataSource(source(tmp.getRoot(), 1_000_000).getPath()));
        p.prepareAsync();
        waitFor("first frame", 5000, () -> seen("info 3,0"));
        // The real-time listener is set only after playback starts, so a late registration must
        // still get callbacks.
        p.setOnCurrentRealTimeListener(100, realTimes::add);

        // tracks
        NEAudioTrackInfo[] tracks = p.getAudioTracksInfo();
        assertEquals(1, tracks.length);
        assertEquals("aac 44100 2", tracks[0].getCodecName() + " " + tracks[0].getSampleRate() + " " + tracks[0].getChannels());
        // The only track is reported as 1; setSelectedAudioTrack(2) returns 0 and
        // getSelectedAudioTrack then follows it, although just one track exists.
        assertEquals(1, p.getSelectedAudioTrack());
        assertEquals(0, p.setSelectedAudioTrack(2));
        assertEquals(2, p.getSelectedAudioTrack());

        // snapshots
        Bitmap shot = p.getSnapshot();
        // Without an argument the snapshot has the video size, 1280x720.
        assertEquals(1280, shot.getWidth());
        assertEquals(720, shot.getHeight());
        Bitmap given = Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888);
        given.eraseColor(Color.WHITE);
        assertTrue(p.getSnapshot(given));
        // The given bitmap was filled white first, so a black pixel proves the snapshot was drawn
        // into it.
        assertEquals(Color.BLACK, given.getPixel(10, 10));

        // raw frames
        waitFor("frames", 3000, () -> video.size() > 1 && audio.size() > 1);
        // Filtered video frames come at 320x180 with stride equal to width, not at the 1280x720
        // video size.
        assertEquals("1 320x180 320", video.get(0));
        // The first audio frame follows the requested 16000 Hz mono config, not the track's 44100
        // Hz stereo.
        assertEquals("16000/1/1280", audio.get(0));
        // The listener without a config gets the source's own 44100 Hz stereo.
        p.setOnAudioFrameFilterListener(frame -> audio.add("default " + frame.sample_rate + "/" + frame.channels));
        waitFor("default audio frames", 3000, () -> audio.contains("default 44100/2"));
        // A null PCM config is refused with -1; the accepted 8000 Hz mono config shows up only
        // after the switch below.
        assertEquals(-1, p.setAudioPcmDataConfig(null));
        assertEquals(0, p.setAudioPcmDataConfig(new NEAudioPcmConfig(8000, 1)));

        // timed callbacks
        waitFor("timed callbacks", 3000, () -> positions.size() > 2 && realTimes.size() > 2 && syncTimes.size() > 2);
        // The last position must be greater than the first, so time moves forward across
        // callbacks.
        assertTrue(positions.toString(), positions.get(positions.size() - 1) > positions.get(0));
        assertTrue(p.getCurrentRealTime() > 0);
        assertTrue(p.getCurrentSyncTimestamp() > 0);

        // the player's frames follow the PCM config after a switch
        audio.clear();
        p.switchContentUrl(source(tmp.getRoot(), 500_000).getPath());
        // After the switch the default audio listener sees 8000/1, so the PCM config set earlier
        // carries over to the new source.
        waitFor("audio after switch", 5000, () -> audio.contains("default 8000/1"));
        p.release();
    }

    @Test
    public void followsTheClockOfAnotherPlayer() throws Exception {
        File file = source(tmp.getRoot(), 1_000_000);
        NELivePlayer leader = player();
        assertTrue(leader.setDataSource(file.getPath()));
        leader.prepareAsync();
        waitFor("leader plays", 5000, () -> seen("info 3,0"));
        // The follower gets no listeners, so events holds only the leader's.
        NELivePlayer follower = NELivePlayer.create();
        // Clock sync is set before the follower gets a source.
        follower.syncClockTo(leader);
        assertTrue(follower.setDataSource(file.getPath()));
        follower.prepareAsync();
        // Reads the private mediaPlayer and its mPlayerEngine by reflection to query engine
        // properties by numeric key.
        NEMediaPlayerEngine engine = (NEMediaPlayerEngine) field(field(follower, "mediaPlayer"), "mPlayerEngine");
        sleep(600);
        long clock = engine.getPropertyLong(20301, -1), leaderAt = leader.getCurrentPosition();
        assertEquals(1, engine.getPropertyLong(20300, 0));
        // The clock must be past 300 and within 400 ms of the leader, e.g. a leader at 1200 allows
        // 801 to 1599.
        assertTrue(clock + " vs " + leaderAt, clock > 300 && Math.abs(leaderAt - clock) < 400);
        follower.release();
        leader.release();
    }

    @Test
    public void loopsThenCompletes() throws Exception {
        NELivePlayer p = player();
        List<Long> positions = new CopyOnWriteArrayList<>();
        // A 50 ms interval on a 1000 ms source gives about 20 samples per pass.
        p.setOnCurrentPositionListener(50, positions::add);
        // A loop count of 1 means one replay: positions wrap exactly once and completion fires
        // only once, at the end.
        p.setLoopCount(1);
        assertTrue(p.setDataSource(source(tmp.getRoot(), 100_000).getPath()));
        p.prepareAsync();
        waitFor("completion", 5000, () -> seen("completed"));
        // An extra 300 ms, so a further wrap or a second completion would be caught.
        sleep(300);
        int wraps = 0;
        for (int i = 1; i < positions.size(); i++) {
            // A wrap is any position lower than the one before, e.g. 950 then 0.
            wraps += positions.get(i) < positions.get(i - 1) ? 1 : 0;
        }
        assertEquals(positions.toString(), 1, wraps);
        assertEquals(1, events.stream().filter("completed"::equals).count());
        p.release();
    }

    @Test
    public void seeksToTheKeyFrameBeforeTheTargetUnlessAccurate() throws Exception {
        NELivePlayer p = player();
        assertTrue(p.setDataSource(source(tmp.getRoot(), 300_000).getPath()));
        p.prepareAsync();
        waitFor("first frame", 5000, () -> seen("info 3,0"));
        // accurate seek is on until set off, also after a switch
        events.clear();
        // 310,000 bytes gives a 3100 ms source, long enough for the seeks to 1500.
        p.switchContentUrl(source(tmp.getRoot(), 310_000).getPath());
        waitFor("first frame after switch", 5000, () -> seen("info 3,0"));
        p.pause();
        // The first pass, with accurate seek on, lands on 1500; after setAccurateSeek(false) the
        // same seek lands on the key frame at 1000.
        for (long expected : new long[] {1500, 1000}) {
            // Drops the earlier seeked event so the wait sees only this seek.
            events.remove("seeked");
            p.seekTo(1500);
            waitFor("seek complete", 3000, () -> seen("seeked"));
            assertEquals(expected, p.getCurrentPosition());
            p.setAccurateSeek(false);
        }
        p.release();
    }

    @Test
    public void showsAndHidesTheSubtitleCues() throws Exception {
        File srt = tmp.newFile("cues.srt");
        // Two cues, Hello from 200 to 400 ms and Bye from 600 to 800 ms, both inside the 1000 ms
        // source.
        Files.write(srt.toPath(), "1\n00:00:00,200 --> 00:00:00,400\nHello\n\n2\n00:00:00,600 --> 00:00:00,800\nBye\n".getBytes());
        NELivePlayer p = player();
        p.setSubtitleFile(srt.getPath());
        assertTrue(p.setDataSource(source(tmp.getRoot(), 100_000).getPath()));
        p.prepareAsync();
        waitFor("completion", 5000, () -> seen("completed"));
        events.removeIf(e -> !e.startsWith("subtitle"));
        // Each cue gives a show event and a hide event with the same index and text, in time
        // order.
        assertEquals(List.of("subtitle true 1 Hello", "subtitle false 1 Hello", "subtitle true 2 Bye", "subtitle false 2 Bye"),
                events);
        p.release();
    }

    @Test
    public void reportsTheHttpResponseOfAnHttpSource() throws Exception {
        NELivePlayer p = player();
        // A local services URL is used as the media source only to get an HTTP reply.
        assertTrue(p.setDataSource(services.url("/gslb")));
        p.prepareAsync();
        // a GET of /gslb, a POST path: 405 with a JSON content type
        waitFor("http response", 5000, () -> events.stream().anyMatch(e -> e.startsWith("http 405 ")
                && e.toLowerCase().contains("content-type: application/json")));
        p.release();
    }

    @Test
    public void postsTheSeiUserDataOfTheSource() throws Exception {
        byte[] bytes = new byte[100_000];
        String[] texts = {"timestamp=1700&g=12", "timestamp=1740&dt=3"};
        for (int i = 0; i < 2; i++) {
            // Annex B start code, NAL type 6, payload type 5, size, 16-byte UUID, user data
            int at = 1_000 + 50_000 * i;
            byte[] text = texts[i].getBytes();
            // The size byte covers the 16-byte UUID plus the text, e.g. 16 + 19 = 35 for the first
            // text.
            System.arraycopy(new byte[] {0, 0, 1, 6, 5, (byte) (16 + text.length)}, 0, bytes, at, 6);
            // The UUID bytes are all 0x55; only the user data after them reaches the listener.
            Arrays.fill(bytes, at + 6, at + 22, (byte) 0x55);
            System.arraycopy(text, 0, bytes, at + 22, text.length);
        }
        File file = tmp.newFile("sei.h264");
        Files.write(file.toPath(), bytes);
        List<String> sei = new CopyOnWriteArrayList<>();
        NELivePlayer p = player();
        // Replaces the listener set by player(), so events gets no sei entry and sei receives the
        // texts themselves.
        p.setOnCurrentSyncContentListener(sei::addAll);
        assertTrue(p.setDataSource(file.getPath()));
        p.prepareAsync();
        waitFor("completion", 5000, () -> seen("completed"));
        // The texts arrive in file order, one per unit, without the UUID.
        assertEquals(List.of(texts), sei);
        assertEquals(1700, new SeiHandle().seiParseSeiModel(sei.get(0)).getSeiPts());
        assertEquals(3, new SeiHandle().seiParseSeiModel(sei.get(1)).getDtTime());
        p.release();
    }

    @Test
    public void parsesSeiContent() {
        SeiModel model = new SeiHandle().seiParseSeiModel(
                "timestamp=1700&g=12&dt=3&e=[{\"s\":\"room\",\"u\":7,\"c\":\"aGk=\"},{\"s\":\"r2\",\"u\":8,\"c\":\"eW8=\"}]");
        assertEquals(1700, model.getSeiPts());
        assertEquals(12, model.getGslbTime());
        assertTrue(model.isHasGslbTime());
        assertEquals(3, model.getDtTime());
        assertTrue(model.isHasExtension());
        assertEquals(2, model.getSeiExDataCount());
        assertEquals("room 7 hi", model.getSeiExModels().get(0).getSessionId() + " "
                + model.getSeiExModels().get(0).getUniqueid() + " " + model.getSeiExModels().get(0).getSendContent());
        assertEquals("yo", model.getSeiExModels().get(1).getSendContent());
        // content that is not base64 keeps the entries before it
        assertEquals(1, new SeiHandle().seiParseSeiModel(
                "e=[{\"s\":\"a\",\"u\":1,\"c\":\"aGk=\"},{\"s\":\"b\",\"u\":2,\"c\":\"a\"}]").getSeiExDataCount());
        // A null input gives a null model, not an exception.
        assertNull(new SeiHandle().seiParseSeiModel(null));
    }

    /**
     * Builds a type 2 config from the string's default-charset bytes, with flvKeyLen taken from
     * the char count, which matches the byte count only for ASCII keys.
     */
    private static NEDataSourceConfig keyConfig(String key) {
        NEDataSourceConfig config = new NEDataSourceConfig();
        config.decryptionConfig = new NEDecryptionConfig();
        config.decryptionConfig.decryptionConfig = 2;
        config.decryptionConfig.flvKey = key.getBytes();
        config.decryptionConfig.flvKeyLen = key.length();
        return config;
    }

    /**
     * Two lowercase hex digits per byte, the same format the log uses for keys, e.g. "ab" gives
     * "6162".
     */
    private static String hex(String s) {
        StringBuilder b = new StringBuilder();
        for (byte c : s.getBytes()) {
            b.append(String.format("%02x", c));
        }
        return b.toString();
    }

    /**
     * Walks up the class chain so private fields declared in a superclass are found too; throws
     * NoSuchFieldException when no class declares the name.
     */
    private static Object field(Object owner, String name) throws Exception {
        for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(owner);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }
}
