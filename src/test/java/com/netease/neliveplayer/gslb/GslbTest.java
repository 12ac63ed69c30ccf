/*
 * Drives the player's GSLB path end to end against LocalServices. Each test sets the CDN list in
 * the shared Settings, inits the SDK through TestSupport.config, then plays, preloads, queries or
 * switches, waiting on values filled by listeners. setUp takes a port nothing listens on for the
 * pull URL, so a successful play shows the answer's servers were used; onLive is the same path on
 * the live port. The counters prepared and errors and the lists session and servers are per-test
 * state written by callbacks.
 */
package com.netease.neliveplayer.gslb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.netease.neliveplayer.TestSupport;
import com.netease.neliveplayer.proxy.gslb.NEGslbServerModel;
import com.netease.neliveplayer.proxy.log.LogManager;
import com.netease.neliveplayer.sdk.NELivePlayer;
import com.netease.neliveplayer.sdk.model.NEAutoRetryConfig;
import com.netease.neliveplayer.sdk.model.NESDKConfig;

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

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * GSLB against the local services. The pull URL names a dead port, so playing it at all proves
 * that the server list of the GSLB answer was used; cdnA and cdnB rewrite it to live addresses.
 */
@RunWith(RobolectricTestRunner.class)
public class GslbTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Shared with LocalServices, so changing cdns or rules here changes the next GSLB answer
     * without a restart; the refresh and retry tests rely on that.
     */
    private final Settings settings = new Settings();
    private LocalServices services;
    private String live, dead, url, onLive;
    private final List<Object> session = new ArrayList<>();
    private final List<NEGslbServerModel> servers = new ArrayList<>();
    /**
     * Incremented by the listeners set in init; a test that prepares twice waits first for 1 and
     * then for more than 1.
     */
    private int prepared, errors;

    @Before
    public void setUp() throws Exception {
        services = LocalServices.start(0, tmp.newFolder("services"), settings);
        live = "127.0.0.1:" + services.port();
        // The socket closes when the block ends, leaving a port whose connections are refused.
        try (ServerSocket s = new ServerSocket(0)) {
            dead = "127.0.0.1:" + s.getLocalPort();
        }
        // nanoTime gives each test its own URL, so entries keyed by URL in the SDK's static
        // preload list do not match between tests.
        String path = "/live/" + System.nanoTime() + ".flv";
        url = "http://" + dead + path;
        onLive = "http://" + live + path;
        cdns(live, "localhost:" + services.port());
    }

    @After
    public void tearDown() throws Exception {
        services.stop();
    }

    private void cdns(String first, String second) {
        settings.cdns.clear();
        settings.cdns.add(new Settings.Cdn("cdnA", 1, 100, first));
        settings.cdns.add(new Settings.Cdn("cdnB", 2, 100, second));
    }

    /**
     * The error listener returns true, and each call re-inits the SDK with a fresh config from
     * TestSupport.
     */
    private NELivePlayer init(boolean gslb) {
        NESDKConfig config = TestSupport.config(services);
        config.privateConfig.isConnectGslb = gslb;
        NELivePlayer.init(RuntimeEnvironment.getApplication(), config);
        NELivePlayer player = NELivePlayer.create();
        player.setOnPreparedListener(mp -> prepared++);
        player.setOnErrorListener((mp, what, extra) -> {
            errors++;
            return true;
        });
        return player;
    }

    private void play(NELivePlayer player, String source) throws Exception {
        player.setDataSource(source);
        player.prepareAsync();
        // Stops at the first prepare or error, then fails if it was an error.
        TestSupport.waitFor("prepared", 10000, () -> prepared > 0 || errors > 0);
        assertEquals("errors", 0, errors);
    }

    private void preload() {
        NELivePlayer.addPreloadUrls(new ArrayList<>(Collections.singletonList(url)));
        // Waits until queryPreloadUrls maps this URL to 2, the value this test treats as a
        // finished preload.
        TestSupport.waitFor("preload complete", 10000, () -> Integer.valueOf(2).equals(NELivePlayer.queryPreloadUrls().get(url)));
    }

    private void queryResult(NELivePlayer player) {
        session.clear();
        servers.clear();
        // The callback fills servers and then session, and waitFor ends on session, so servers is
        // complete when the wait returns.
        player.queryPreloadUrlResult(url, (s, list) -> {
            servers.addAll(list);
            session.add(s);
        });
        TestSupport.waitFor("GSLB result", 10000, () -> !session.isEmpty());
    }

    @Test
    public void prepareAsyncPlaysTheFirstServerWithTheRulesOfTheAnswer() throws Exception {
        settings.rules.put("uploadLog", "1");
        NELivePlayer player = init(true);
        // url names the dead port, so a prepare here means the player went to cdnA's live address,
        // which the asserts then check.
        play(player, url);
        assertEquals("cdnA", player.getCurrentServerModel().cdnType);
        assertEquals(onLive, player.getCurrentServerModel().url);
        // the uploadLog rule remembers the URL for the next process's log upload
        assertEquals(url, LogManager.InstanceHolder.INSTANCE.getPreferences().getString("key_last_play_url", null));
        player.release();
    }

    @Test
    public void preloadUrlCompletesWithItsServersAndRefreshes() throws Exception {
        NELivePlayer player = init(true);
        preload();
        queryResult(player);
        assertEquals(2, servers.size());
        assertEquals(onLive, servers.get(0).url);
        assertEquals("cdnB", servers.get(1).cdnType);

        // Dropping cdnA leaves cdnB alone in the next answer; refresh asks again, and the second
        // query must see one server.
        settings.cdns.remove(0);
        NELivePlayer.refreshPreloadUrls();
        TestSupport.waitFor("refreshed", 10000, () -> Integer.valueOf(2).equals(NELivePlayer.queryPreloadUrls().get(url)));
        queryResult(player);
        assertEquals(1, servers.size());

        NELivePlayer.removePreloadUrls(new ArrayList<>(Collections.singletonList(url)));
        // Checked right after the call, with no wait, so the removal is visible at once.
        assertFalse(NELivePlayer.queryPreloadUrls().containsKey(url));
        player.release();
    }

    @Test
    public void queryPreloadUrlResultThenSwitchMovesAPlayingPlayer() throws Exception {
        NELivePlayer player = init(true);
        play(player, url);
        queryResult(player);
        // session.get(0) is the object handed to the query callback; switching to servers.get(1),
        // which is cdnB, causes a second prepare, hence prepared > 1.
        player.switchWithGslbResult(session.get(0), servers.get(1));
        TestSupport.waitFor("prepared again", 10000, () -> prepared > 1 || errors > 0);
        assertEquals(0, errors);
        assertEquals("cdnB", player.getCurrentServerModel().cdnType);
        player.release();
    }

    @Test
    public void anErrorBeforeTheFirstFrameMovesToTheNextServerAndDropsTheCachedResult() throws Exception {
        // cdnA now names the dead port and cdnB the live one.
        cdns(dead, live);
        NELivePlayer player = init(true);
        preload();
        play(player, url);
        assertEquals("cdnB", player.getCurrentServerModel().cdnType);
        // -1001 on the first server dropped the URL with its cached result
        assertFalse(NELivePlayer.queryPreloadUrls().containsKey(url));
        player.release();
    }

    @Test
    public void autoRetryAsksGslbAgainAfterTheCachedResultWasDropped() throws Exception {
        // A single dead server, so the first attempt must fail and the one retry allowed by count
        // = 1 must go back to GSLB.
        settings.cdns.clear();
        settings.cdns.add(new Settings.Cdn("cdnA", 1, 100, dead));
        NELivePlayer player = init(true);
        NEAutoRetryConfig retry = new NEAutoRetryConfig();
        retry.count = 1;
        player.setAutoRetryConfig(retry);
        List<Integer> retried = new ArrayList<>();
        // The listener is set on the same object after setAutoRetryConfig took it; it rewrites the
        // CDNs so the retried GSLB request gets a live server.
        retry.retryListener = (what, extra) -> {
            retried.add(what);
            cdns(live, live); // the next answer names a live server
        };
        play(player, url);
        // Exactly one retry, with what -1001, and the player ends on cdnA at onLive, which only
        // the rewritten answer could give.
        assertEquals(Collections.singletonList(-1001), retried);
        assertEquals("cdnA", player.getCurrentServerModel().cdnType);
        assertEquals(onLive, player.getCurrentServerModel().url);
    }

    @Test
    public void withGslbOffTheUrlPlaysAsGiven() throws Exception {
        // Both CDNs dead, so any use of a GSLB answer would fail; with GSLB off, the given live
        // URL must play unchanged.
        cdns(dead, dead);
        NELivePlayer player = init(false);
        String given = services.url("/live/given.flv");
        play(player, given);
        assertEquals(given, player.getCurrentServerModel().url);
        player.release();
    }

    @Test
    public void aGslbAnswerAfterReleaseLeavesThePlayerAlone() throws Exception {
        // Nothing reads from or answers this socket, so the GSLB request stays pending until after
        // release.
        try (ServerSocket silent = new ServerSocket(0)) {
            NESDKConfig config = TestSupport.config(services);
            config.privateConfig.gslbUrl = "http://127.0.0.1:" + silent.getLocalPort() + "/gslb";
            NELivePlayer.init(RuntimeEnvironment.getApplication(), config);
            NELivePlayer player = NELivePlayer.create();
            player.setDataSource(url);
            player.prepareAsync();
            player.release();
            // the GSLB SDK times out after 3 s and answers with the original URL
            Thread.sleep(4500);
            // Runs whatever the late answer posted to the main looper; a null server model
            // afterwards shows it did not touch the released player.
            TestSupport.idle();
            assertNull(player.getCurrentServerModel());
        }
    }

    @Test
    public void queryPreloadUrlResultOnANewPlayerHandsOverItsSession() throws Exception {
        // the answer comes on the GSLB thread, and may come before queryPreloadUrlResult returns
        init(true);
        preload();
        // Fifty rounds give the race between the GSLB thread and the return of
        // queryPreloadUrlResult many chances; every round must hand over a non-null session.
        for (int i = 0; i < 50; i++) {
            NELivePlayer player = NELivePlayer.create();
            queryResult(player);
            assertNotNull("session of query " + i, session.get(0));
            player.release();
        }
    }
}
