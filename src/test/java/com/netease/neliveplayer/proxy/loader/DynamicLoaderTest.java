/*
 * Tests dynamic loading of the native libraries. With isDynamicLoading on and one ABI enabled,
 * init downloads a zip from that ABI's URL on the loader's own handler thread and unpacks it.
 * Completion is reported through isDynamicLoadReady and onDynamicLoadingListener, and players
 * created afterwards load their libraries from the unpacked folder. The retry test swaps the zip
 * the service serves between attempts and drives the delayed retry through Robolectric's looper
 * shadows. ABI selection and the missing-URL check run without a service.
 */
package com.netease.neliveplayer.proxy.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.netease.neliveplayer.TestSupport;
import com.netease.neliveplayer.sdk.NELivePlayer;
import com.netease.neliveplayer.sdk.model.NEDynamicLoadingConfig;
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
import org.robolectric.shadows.ShadowBuild;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Dynamic loading: init downloads the native-library zip for the selected ABI and unpacks it
 * under the app's files, and the player loads its libraries from there; a failed download is
 * retried every 5 s; a selected ABI without a URL makes init throw.
 */
@RunWith(RobolectricTestRunner.class)
public class DynamicLoaderTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private LocalServices services;

    @After
    public void stopServices() {
        if (services != null) services.stop();
    }

    @Test
    public void initDownloadsLibrariesAndPlayerLoadsThem() throws Exception {
        services = LocalServices.start(0, tmp.newFolder("services"), new Settings());
        Context context = RuntimeEnvironment.getApplication();
        // The folder name carries the SDK version and the ABI; it must not exist beforehand, so
        // finding the libraries there proves this run unpacked them.
        File libDir = new File(context.getFilesDir().getCanonicalFile(), "libs/v2.4.5/LivePlayer_Android_SDK_v2.4.5_armeabi-v7a");
        assertFalse(libDir.exists());
        NESDKConfig config = TestSupport.config(services);
        config.dynamicLoadingConfig = new NEDynamicLoadingConfig();
        config.dynamicLoadingConfig.isDynamicLoading = true;
        config.dynamicLoadingConfig.isArmeabiv7a = true;
        config.dynamicLoadingConfig.armeabiv7aUrl = services.url("/libs.zip");
        NELivePlayer.init(context, config);

        // isDynamicLoadReady turning true is the signal that download and unpacking finished.
        TestSupport.waitFor("the libraries downloaded", 10000, NELivePlayer::isDynamicLoadReady);
        NELivePlayer player = NELivePlayer.create();
        boolean[] prepared = {false};
        player.setOnPreparedListener(mp -> prepared[0] = true);
        player.setDataSource(TestSupport.source(tmp.getRoot(), 200000).getPath());
        player.prepareAsync();
        TestSupport.waitFor("prepared", 10000, () -> prepared[0]);
        player.release();
        // /proc/self/maps lists the files mapped into this process, showing from which path each
        // native library was loaded.
        String maps = new String(Files.readAllBytes(Paths.get("/proc/self/maps")), StandardCharsets.UTF_8);
        for (String name : new String[]{"nelpengine", "nelprender", "neliveplayer"}) {
            assertTrue(name, maps.contains(new File(libDir, "lib" + name + ".so").getPath()));
            // Also not from the default build output, so the loaded copies are the downloaded
            // ones.
            assertFalse(name, maps.contains("target/native/lib" + name + ".so"));
        }
    }

    @Test
    public void failedDownloadIsRetriedFiveSecondsLater() throws Exception {
        Settings settings = new Settings();
        // The real zip is kept so it can be restored before the retry.
        File zip = settings.zip;
        settings.zip = new File(tmp.getRoot(), "missing.zip"); // the service answers 404
        services = LocalServices.start(0, tmp.newFolder("services"), settings);
        // A bare config rather than TestSupport.config, so only dynamic loading is set up.
        NESDKConfig config = new NESDKConfig();
        config.dynamicLoadingConfig = new NEDynamicLoadingConfig();
        config.dynamicLoadingConfig.isDynamicLoading = true;
        config.dynamicLoadingConfig.isArmeabiv7a = true;
        config.dynamicLoadingConfig.armeabiv7aUrl = services.url("/libs.zip");
        List<Boolean> attempts = new CopyOnWriteArrayList<>();
        // Gets the result of each attempt; the list records them in order, expected false then
        // true.
        config.dynamicLoadingConfig.onDynamicLoadingListener = (abi, ok) -> attempts.add(ok);
        NELivePlayer.init(RuntimeEnvironment.getApplication(), config);
        TestSupport.waitFor("the failed attempt", 10000, () -> attempts.size() == 1);
        assertFalse(NELivePlayer.isDynamicLoadReady());

        // Restoring the zip makes the retry's download succeed.
        settings.zip = zip;
        // the listener hears of the attempt just before the retry is posted
        Looper loader = HandlerThreadPool.getInstance().getHandler("NEDynamicLoader").getLooper();
        TestSupport.waitFor("the retry posted", 10000, () -> !shadowOf(loader).getNextScheduledTaskTime().isZero());
        // Robolectric's paused loopers share one simulated clock, so idling the main looper for 5
        // s also makes the retry on the loader thread due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        TestSupport.waitFor("the retry", 10000, () -> attempts.size() == 2);
        assertEquals(List.of(false, true), attempts);
        assertTrue(NELivePlayer.isDynamicLoadReady());
    }

    @Test
    public void theMostPreferredEnabledAbiIsSelected() {
        ShadowBuild.setSupportedAbis(new String[] {"arm64-v8a", "armeabi-v7a"});
        // Uses the shared instance and replaces its config field directly, with no init.
        DynamicLoader loader = DynamicLoader.getInstance();
        loader.config = new NEDynamicLoadingConfig();
        loader.config.isArmeabiv8a = true;
        loader.config.isArmeabiv7a = true;
        assertEquals("arm64-v8a", loader.selectAbi());
    }

    @Test
    public void selectedAbiWithoutUrlThrows() {
        NESDKConfig config = new NESDKConfig();
        config.dynamicLoadingConfig = new NEDynamicLoadingConfig();
        config.dynamicLoadingConfig.isDynamicLoading = true;
        config.dynamicLoadingConfig.isArmeabiv7a = true;
        // No armeabiv7aUrl is set, so init must throw this RuntimeException.
        RuntimeException e = assertThrows(RuntimeException.class, () -> NELivePlayer.init(RuntimeEnvironment.getApplication(), config));
        assertEquals("You must set so download url!", e.getMessage());
    }
}
