/*
 * Sets up the same armed state as a successful upload run, but points the upload URL at a path the
 * local services do not serve. It then checks that the 404 was logged under the HttpPostData tag
 * and that the log file was kept. The upload runs on the NELogManager handler thread, so the test
 * learns that it finished by queuing its own task behind it.
 */
package com.netease.neliveplayer.proxy.log;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.netease.neliveplayer.TestSupport;
import com.netease.neliveplayer.sdk.NELivePlayer;
import com.netease.neliveplayer.sdk.model.NESDKConfig;
import com.netease.neliveplayer.util.thread.HandlerThreadPool;

import localservices.LocalServices;
import localservices.Settings;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

/** A log upload that the server does not answer with 200 keeps the log files. */
@RunWith(RobolectricTestRunner.class)
public class LogUploadFailureTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private LocalServices services;

    @After
    public void stopServices() {
        if (services != null) services.stop();
    }

    @Test
    public void failedUploadKeepsLogs() throws Exception {
        services = LocalServices.start(0, tmp.newFolder("services"), new Settings());
        Context context = RuntimeEnvironment.getApplication();
        File logDir = new File(context.getExternalCacheDir().getCanonicalFile(), "app/log");
        logDir.mkdirs();
        File log = new File(logDir, "nelp_20260101-000000-000.log");
        Files.write(log.toPath(), "earlier run line\r\n".getBytes(StandardCharsets.UTF_8));
        LogManager logManager = LogManager.InstanceHolder.INSTANCE;
        // The singleton's context and upload flag are set directly, as an earlier run would have
        // left them, before init reads them.
        logManager.context = context;
        logManager.setUploadLogEnabled(true);

        NESDKConfig config = TestSupport.config(services);
        config.privateConfig.uploadLogUrl = services.url("/nolog"); // no such service: 404
        NELivePlayer.init(context, config);
        // idleFor advances the main looper's clock by 10 s and runs the tasks posted there within
        // that span, init's included.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));

        boolean[] uploadDone = {false}; // queued behind the upload on the same thread
        // A Handler runs its messages in posting order, so this flag turns true only after
        // everything posted before it, the upload attempt included, has run.
        HandlerThreadPool.getInstance().getHandler("NELogManager").post(() -> uploadDone[0] = true);
        TestSupport.waitFor("the upload attempt", 10000, () -> uploadDone[0]);
        // The 404 from the unknown path must show in the log of the post.
        assertTrue(ShadowLog.getLogsForTag("HttpPostData").stream().anyMatch(l -> l.msg.contains("error code=404")));
        // After the failed post, the earlier run's file must still be on disk.
        assertTrue(log.exists());
    }
}
