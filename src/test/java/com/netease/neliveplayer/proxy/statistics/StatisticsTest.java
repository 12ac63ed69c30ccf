/*
 * Drives real play runs against the local services and checks the statistics records. The records
 * are read either from the files the services store or from a data-upload listener that takes them
 * instead. init builds the config and the player and hooks the prepared, info and error flags;
 * playAndStop, or direct calls in a test, drive the run. stored and handed narrow both record
 * sources to this test's URL. Each test gets a fresh services instance and a URL made unique by
 * System.nanoTime in setUp.
 */
package com.netease.neliveplayer.proxy.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.netease.neliveplayer.TestSupport;
import com.netease.neliveplayer.sdk.NELivePlayer;
import com.netease.neliveplayer.sdk.model.NESDKConfig;

import localservices.LocalServices;
import localservices.Settings;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Statistics of a play run against the local services. Each test plays its own URL and looks
 * only at the records of that URL, as a record of an earlier test may still be on its way.
 */
@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private LocalServices services;
    private String url;
    /**
     * Filled by the listener and read by the test, so every access locks on the list.
     */
    private final List<JSONObject> handed = new ArrayList<>();
    /**
     * Set by the player listeners and polled through TestSupport.waitFor.
     */
    private boolean prepared, firstFrame, failed;

    @Before
    public void setUp() throws Exception {
        services = LocalServices.start(0, tmp.newFolder("services"), new Settings());
        url = services.url("/live/" + System.nanoTime() + ".flv");
    }

    @After
    public void tearDown() {
        services.stop();
    }

    private NELivePlayer init(boolean collect, boolean listener) {
        NESDKConfig config = TestSupport.config(services);
        config.privateConfig.isConnectGslb = false;
        // collect decides whether records are made at all; listener decides whether they go to
        // handed rather than to the services.
        config.privateConfig.isCollectStatistics = collect;
        if (listener) {
            config.dataUploadListener = new NELivePlayer.OnDataUploadListener() {
                @Override
                public boolean onDocumentUpload(String filePath, Map<String, String> header, Map<String, String> post) {
                    return true;
                }

                @Override
                public boolean onDataUpload(String uploadUrl, String data) {
                    try {
                        synchronized (handed) {
                            // A record that is not JSON is raised as an AssertionError carrying
                            // the raw data.
                            handed.add(new JSONObject(data));
                        }
                    } catch (Exception e) {
                        throw new AssertionError(data, e);
                    }
                    // Returning true means the app took the record; the second test expects the
                    // services to get nothing then.
                    return true;
                }
            };
        }
        NELivePlayer.init(RuntimeEnvironment.getApplication(), config);
        NELivePlayer player = NELivePlayer.create();
        player.setOnPreparedListener(mp -> prepared = true);
        player.setOnInfoListener((mp, what, extra) -> {
            // Info code 3 sets firstFrame, and the |= keeps it set once it has been seen.
            firstFrame |= what == 3;
            return true;
        });
        player.setOnErrorListener((mp, what, extra) -> failed = true);
        return player;
    }

    /** Plays until the first frame, then lets the 1 s statistics poll take a sample, then stops. */
    private void playAndStop(NELivePlayer player) throws Exception {
        player.setDataSource(url);
        player.prepareAsync();
        // Waiting on failed too ends the wait early on an error; the assertFalse at the end then
        // reports it.
        TestSupport.waitFor("prepared", 10000, () -> prepared || failed);
        player.start();
        TestSupport.waitFor("first frame", 10000, () -> firstFrame || failed);
        // 1500 ms covers one 1 s poll but not two, so the batch is expected to carry a single
        // sample.
        Thread.sleep(1500);
        player.stop();
        player.release();
        assertFalse(failed);
    }

    /** The records of this test's URL stored by the services, in arrival order. */
    private List<JSONObject> stored() throws Exception {
        List<JSONObject> records = new ArrayList<>();
        File[] files = new File(services.dataDir, "statistics").listFiles();
        // Reads 1.json up to n.json, where n is the number of files, so the services must number
        // them from 1 without gaps; a missing folder gives null and an empty list.
        for (int i = 1; files != null && i <= files.length; i++) {
            JSONObject record = new JSONObject(new String(Files.readAllBytes(
                    new File(services.dataDir, "statistics/" + i + ".json").toPath()), "UTF-8"));
            // Records without this field, or with another URL, are skipped.
            if (url.equals(record.optString("orig_pull_url"))) {
                records.add(record);
            }
        }
        return records;
    }

    /**
     * The listener's records for this URL, copied under the lock so the caller can use them while
     * more arrive.
     */
    private List<JSONObject> handed() {
        List<JSONObject> records = new ArrayList<>();
        synchronized (handed) {
            for (JSONObject record : handed) {
                if (url.equals(record.optString("orig_pull_url"))) {
                    records.add(record);
                }
            }
        }
        return records;
    }

    @Test
    public void aPlayRunSendsItsConnectionRecordAndASampleBatch() throws Exception {
        long start = System.currentTimeMillis();
        playAndStop(init(true, false));
        List<JSONObject> records = new ArrayList<>();
        // stored() is read again on each poll, and the list is cleared first so it holds only the
        // latest read.
        TestSupport.waitFor("two records", 10000, () -> {
            try {
                records.clear();
                records.addAll(stored());
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            return records.size() >= 2;
        });
        long end = System.currentTimeMillis();

        // The connection record comes first: type 1, the played URL, the video's 1280x720 and a
        // print time inside the test's window.
        JSONObject connection = records.get(0);
        assertEquals("1", connection.getString("connectStats"));
        assertEquals(url, connection.getString("pull_url"));
        assertEquals("1280x720", connection.getString("real_v_res"));
        long printTime = Long.parseLong(connection.getString("print_time"));
        assertTrue(start <= printTime && printTime <= end);
        assertTrue(Long.parseLong(connection.getString("net_connect_duration")) >= 0);

        // The sample batch follows, with finish reason 0 after the stop and the connection
        // record's session id.
        JSONObject batch = records.get(1);
        assertEquals("0", batch.getString("play_finish_reason"));
        assertEquals(connection.getString("session_id"), batch.getString("session_id"));
        // one sample (the poll is once a second): one value in each field
        long t = Long.parseLong(batch.getString("print_time"));
        // Its time lies between the connection record's time and the end of the wait.
        assertTrue(printTime <= t && t <= end);
        assertEquals("1280x720", batch.getString("resolution"));
    }

    @Test
    public void withTheDataUploadListenerTheListenerGetsTheRecordsAndTheServerNothing() throws Exception {
        // an error before prepare: a connection record of type 2 with the error
        try (ServerSocket s = new ServerSocket(0)) {
            url = "http://127.0.0.1:" + s.getLocalPort() + "/live/dead.flv";
        }
        NELivePlayer player = init(true, true);
        player.setDataSource(url);
        player.prepareAsync();
        TestSupport.waitFor("error", 10000, () -> failed);
        TestSupport.waitFor("record", 10000, () -> !handed().isEmpty());
        JSONObject record = handed().get(0);
        // The failure before prepare gives a record of type 2 with finish reason -1001.
        assertEquals("2", record.getString("connectStats"));
        assertEquals("-1001", record.getString("play_finish_reason"));
        player.release();
        // The listener took the record, so the services must hold nothing for this URL.
        assertTrue(stored().isEmpty());
    }

    @Test
    public void withCollectionOffNothingIsSent() throws Exception {
        playAndStop(init(false, true));
        // 500 ms more lets any late record arrive before both sources are checked.
        Thread.sleep(500);
        assertTrue(handed().isEmpty());
        assertTrue(stored().isEmpty());
    }
}
