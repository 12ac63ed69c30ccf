/*
 * Helpers the tests share. config builds an SDK config whose private settings send GSLB,
 * statistics, log upload, key and white-list requests to one LocalServices instance. source writes
 * a zero-filled file to play. idle and waitFor drive Robolectric's paused main looper, so
 * callbacks the player posts there run on the test thread. waitFor is the usual way to wait: it
 * polls a condition between looper runs.
 */
package com.netease.neliveplayer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.netease.neliveplayer.proxy.config.NEPlayerConfig;
import com.netease.neliveplayer.sdk.model.NESDKConfig;

import localservices.LocalServices;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/**
 * Shared by the tests: an SDK config pointing every URL at the local services, a source file,
 * and delivery of what the player posts to Robolectric's paused main looper.
 */
public final class TestSupport {
    private TestSupport() {
    }

    /** Every service switched on and pointed at the given local services. */
    public static NESDKConfig config(LocalServices services) {
        NESDKConfig config = new NESDKConfig();
        config.privateConfig = new NEPlayerConfig();
        config.privateConfig.gslbUrl = services.url("/gslb");
        config.privateConfig.isConnectGslb = true;
        config.privateConfig.statisticsUrl = services.url("/statistics");
        config.privateConfig.isCollectStatistics = true;
        config.privateConfig.uploadLogUrl = services.url("/log");
        config.privateConfig.isUploadLog = true;
        config.privateConfig.requestDecryptionKeyUrl = services.url("/key");
        config.privateConfig.isRequestDecryptionKey = true;
        // The white-list URL and switch are static fields of NEPlayerConfig, not instance fields,
        // so they stay set for every later init in the same JVM, whatever config is passed then.
        NEPlayerConfig.QUERY_HW_WHITELIST_URL = services.url("/whitelist");
        NEPlayerConfig.isConnectWhiteList = true;
        return config;
    }

    /** A readable local source of the given size. */
    public static File source(File dir, int bytes) throws IOException {
        // The name carries the size, so different sizes in one folder give different files, while
        // two calls with the same size rewrite the same file.
        File file = new File(dir, "source-" + bytes + ".mp4");
        Files.write(file.toPath(), new byte[bytes]);
        return file;
    }

    /**
     * Runs every task already due on the main looper; delayed tasks whose time has not come stay
     * queued.
     */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds; fails after timeoutMs. */
    public static void waitFor(String what, long timeoutMs, BooleanSupplier condition) {
        // Polls about every 10 ms, draining the looper before each sleep. An interrupt restores
        // the thread's flag and returns at once, without the final check.
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        // A last drain and check after the loop, so a condition made true by that idle still
        // passes, and one still false after timeoutMs fails with the given name in the message.
        idle();
        assertTrue("timed out waiting for " + what, condition.getAsBoolean());
    }
}
