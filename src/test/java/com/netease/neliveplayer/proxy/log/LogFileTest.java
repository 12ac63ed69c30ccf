/*
 * Checks logging after init. A full play of a local file must write the player's MEDIA_PREPARED
 * line both to the files under StorageManager's log directory and to the log listener. With the
 * local GSLB service answering the rule uploadLog 1, the run must also store key_upload_log true
 * and the played path as key_last_play_url in the NEPlayer_Config preferences. The folder is
 * polled for up to 5 s after release, while the listener is checked at once.
 */
package com.netease.neliveplayer.proxy.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.netease.neliveplayer.TestSupport;
import com.netease.neliveplayer.sdk.NELivePlayer;
import com.netease.neliveplayer.sdk.model.NESDKConfig;
import com.netease.neliveplayer.util.storage.StorageManager;
import com.netease.neliveplayer.util.storage.StorageType;

import localservices.LocalServices;
import localservices.Settings;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Logging: after init the player's lines reach the files of the log folder and the log listener,
 * and a run whose GSLB rules carry uploadLog arms the upload for the next process.
 */
@RunWith(RobolectricTestRunner.class)
public class LogFileTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private LocalServices services;

    @After
    public void stopServices() {
        if (services != null) services.stop();
    }

    @Test
    public void playerLinesReachLogFilesAndListenerAndUploadLogRuleArmsUpload() throws Exception {
        Settings settings = new Settings();
        settings.rules.put("uploadLog", "1");
        services = LocalServices.start(0, tmp.newFolder("services"), settings);
        Context context = RuntimeEnvironment.getApplication();
        NESDKConfig config = TestSupport.config(services);
        List<String> heard = new CopyOnWriteArrayList<>();
        // CopyOnWriteArrayList because the listener may be called from threads other than the test
        // thread.
        config.logListener = (level, tag, msg) -> heard.add(msg);
        NELivePlayer.init(context, config);

        NELivePlayer player = NELivePlayer.create();
        boolean[] prepared = {false};
        player.setOnPreparedListener(mp -> prepared[0] = true);
        String source = TestSupport.source(tmp.getRoot(), 200000).getPath();
        player.setDataSource(source);
        player.prepareAsync();
        TestSupport.waitFor("prepared", 10000, () -> prepared[0]);
        player.release();

        // The folder is whatever StorageManager reports for the log type after init.
        File logDir = new File(StorageManager.getInstance().getDirectory(StorageType.TYPE_LOG));
        TestSupport.waitFor("the player's line in the log folder", 5000, () -> logText(logDir).contains("MEDIA_PREPARED"));
        assertTrue(heard.contains("MEDIA_PREPARED"));
        SharedPreferences prefs = context.getSharedPreferences("NEPlayer_Config", Context.MODE_PRIVATE);
        assertTrue(prefs.getBoolean("key_upload_log", false));
        // The stored URL is the local path given to setDataSource, unchanged.
        assertEquals(source, prefs.getString("key_last_play_url", null));
    }

    private static String logText(File dir) {
        StringBuilder text = new StringBuilder();
        // Joins the text of every file in the folder, so the check finds the line whichever file
        // holds it; a read failure is rethrown unchecked and ends the wait with an exception.
        for (File f : dir.listFiles()) {
            try {
                text.append(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return text.toString();
    }
}
