/*
 * Recreates what a run with an armed upload leaves behind: a log file, the upload flag and the
 * last play URL in the LogManager preferences. It then runs init against the local services. The
 * services store what they receive under their data folder, so the test reads back the zip and the
 * posted fields and also waits for the source log to be deleted. The zip must hold the log under
 * its own name with its bytes unchanged, and the fields must carry the stored play URL.
 */
package com.netease.neliveplayer.proxy.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.netease.neliveplayer.TestSupport;
import com.netease.neliveplayer.sdk.NELivePlayer;
import com.netease.neliveplayer.sdk.model.NESDKConfig;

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
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.io.FileInputStream;

/**
 * Log upload: an init after a run whose GSLB rules armed the upload zips the log files, posts
 * them to the log URL and deletes them once the server answers 200.
 */
@RunWith(RobolectricTestRunner.class)
public class LogUploadTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private LocalServices services;

    @After
    public void stopServices() {
        if (services != null) services.stop();
    }

    @Test
    public void armedUploadPostsZippedLogsAndDeletesThem() throws Exception {
        services = LocalServices.start(0, tmp.newFolder("services"), new Settings());
        Context context = RuntimeEnvironment.getApplication();
        // What the earlier run left: a log file, and the prefs armed as NEPlayerImpl arms them.
        File logDir = new File(context.getExternalCacheDir().getCanonicalFile(), "app/log");
        logDir.mkdirs();
        File log = new File(logDir, "nelp_20260101-000000-000.log");
        Files.write(log.toPath(), "earlier run line\r\n".getBytes(StandardCharsets.UTF_8));
        LogManager logManager = LogManager.InstanceHolder.INSTANCE;
        logManager.context = context;
        logManager.setUploadLogEnabled(true);
        // This URL is what the url field of the upload must echo at the end.
        logManager.getPreferences().edit().putString("key_last_play_url", services.url("/live.flv")).apply();

        NELivePlayer.init(context, TestSupport.config(services));
        // Advances the main looper by 10 s so the init work posted there runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));

        // The test expects this upload as logs/1.zip, with its fields in logs/1.json beside it.
        File zip = new File(services.dataDir, "logs/1.zip");
        TestSupport.waitFor("the uploaded zip", 5000, zip::isFile);
        // Deletion is polled on its own, as it follows the server's answer and may lag the stored
        // zip.
        TestSupport.waitFor("the uploaded log deleted", 5000, () -> !log.exists());
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            ZipEntry entry = in.getNextEntry();
            assertEquals(log.getName(), entry.getName());
            // The CRLF ending shows the content went through byte for byte.
            assertEquals("earlier run line\r\n", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        String fields = new String(Files.readAllBytes(new File(services.dataDir, "logs/1.json").toPath()), StandardCharsets.UTF_8);
        // The fields are matched as raw JSON text, so the URL must appear exactly as stored in the
        // preferences.
        assertTrue(fields, fields.contains("\"url\":\"" + services.url("/live.flv") + "\""));
    }
}
