/*
 * Drives the static NELivePlayer entry points in the order an app would: create without and with a
 * loader, getSDKInfo, init against a local services instance, then create with a recording loader
 * and one prepare of a generated file. Every step depends on the process-wide state the previous
 * one leaves behind, so the checks must stay in this single test method, and no other test may run
 * in the same process first.
 */
package com.netease.neliveplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.text.TextUtils;

import com.netease.neliveplayer.sdk.NELivePlayer;
import com.netease.neliveplayer.sdk.model.NESDKInfo;

import localservices.LocalServices;
import localservices.Settings;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Player creation as an app meets it in a fresh process: refused before init, then the native
 * libraries loaded through the app's own loader. Its own class (own JVM) because init and the
 * library loading happen once per process.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerCreateTest {
    /**
     * Each run gets a fresh folder for the services and the generated source, deleted after the
     * test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void createIsRefusedBeforeInitThenLoadsTheLibrariesThroughTheGivenLoader() throws Exception {
        try {
            NELivePlayer.create();
            fail("create() before init");
        } catch (UnsupportedOperationException expected) {
        }
        try {
            // The loader lambda fails the test if create consults it before refusing, so the
            // refusal must come before any library loading.
            NELivePlayer.create(name -> fail("loader asked before init"));
            fail("create(loader) before init");
        } catch (UnsupportedOperationException expected) {
        }

        Context context = RuntimeEnvironment.getApplication();
        NESDKInfo info = NELivePlayer.getSDKInfo(context);
        // getSDKInfo already answers before init, with a version and a nonempty device id.
        assertEquals("v2.4.5", info.version);
        assertFalse(TextUtils.isEmpty(info.deviceId));

        // The finally block stops the services even when an assertion fails.
        LocalServices services = LocalServices.start(0, tmp.newFolder("services"), new Settings());
        try {
            NELivePlayer.init(context, TestSupport.config(services));
            List<String> asked = new ArrayList<>();
            // The loader both records each name and really loads it, so the order check and the
            // native binding are exercised together.
            NELivePlayer player = NELivePlayer.create(name -> {
                asked.add(name);
                System.loadLibrary(name);
            });
            // An exact list: a library asked twice, left out or asked in another order fails here.
            assertEquals(Arrays.asList("nelpengine", "nelprender", "neliveplayer"), asked);

            // the natives are bound: the player prepares a file
            boolean[] prepared = {false};
            player.setOnPreparedListener(mp -> prepared[0] = true);
            assertTrue(player.setDataSource(TestSupport.source(tmp.getRoot(), 100_000).getPath()));
            player.prepareAsync();
            // Prepare is asynchronous; the flag is polled for up to 5 s.
            TestSupport.waitFor("prepared", 5000, () -> prepared[0]);
            // 100,000 bytes at N/100 ms gives 1000 ms.
            assertEquals(1000, player.getDuration());
            player.release();
        } finally {
            services.stop();
        }
    }
}
