/*
 * Seeds the log folder with 25 dated files, runs init and checks that only the 20 newest survive.
 * It then writes about 2.5 MiB through ProxyStarter.info and checks that the output was split into
 * two nelp_ files, the first just over the 2 MiB limit. Both steps poll with TestSupport.waitFor,
 * as neither finishes on the test thread before the next line runs.
 */
package com.netease.neliveplayer.proxy.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.netease.neliveplayer.TestSupport;
import com.netease.neliveplayer.sdk.NELivePlayer;
import com.netease.neliveplayer.sdk.model.NESDKConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;

/**
 * The log files rotate at the size init configures (2 MiB) and the folder keeps the configured
 * count (20): older files beyond it are deleted, oldest first.
 */
@RunWith(RobolectricTestRunner.class)
public class LogRotationTest {

    @Test
    public void rotatesAtMaxSizeAndKeepsMaxCount() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File logDir = new File(context.getExternalCacheDir().getCanonicalFile(), "app/log");
        logDir.mkdirs();
        File[] old = new File[25];
        for (int i = 0; i < old.length; i++) {
            old[i] = new File(logDir, "old-" + i + ".log");
            old[i].createNewFile();
            // Age is 100 - i days, so old-0 is 100 days old and old-24 is 76: index order is age
            // order, oldest first.
            old[i].setLastModified(System.currentTimeMillis() - (100 - i) * 86400000L);
        }

        NELivePlayer.init(context, new NESDKConfig());
        TestSupport.waitFor("the oldest files deleted", 5000, () -> !old[4].exists());
        for (int i = 0; i < old.length; i++) {
            // 25 files minus the 20 kept means old-0 to old-4 are gone and old-5 onward are still
            // there.
            assertEquals(old[i].getName(), i >= 5, old[i].exists());
        }

        char[] chars = new char[8192];
        Arrays.fill(chars, 'x');
        String line = new String(chars);
        // 320 lines of 8192 chars is 2 621 440 chars, past the 2 097 152-byte limit but well short
        // of two full files, so exactly two files are expected.
        for (int i = 0; i < 320; i++) {
            ProxyStarter.info("Rotation", line);
        }
        TestSupport.waitFor("a second log file", 5000, () -> logDir.list((d, n) -> n.startsWith("nelp_")).length == 2);
        File[] logs = logDir.listFiles((d, n) -> n.startsWith("nelp_"));
        Arrays.sort(logs);
        long first = logs[0].length();
        // The first file may pass the limit, but by less than 64 KiB plus two lines.
        assertTrue("first file " + first, first > 2097152 && first < 2097152 + 65536 + 8192 * 2);
    }
}
