/*
 * Checks the first query of the hardware-decode white list. With no cache, init asks the
 * white-list service, which Settings.devices makes answer 0 for h264 and 1 for h265 for the model
 * robolectric. The answer comes asynchronously, so the test waits on the listener and collects
 * into a CopyOnWriteArrayList in case it is called from another thread. Then it reads what was
 * cached.
 */
package com.netease.neliveplayer.hwdec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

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

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * HW white list: the first init asks the white-list service about this device (Build.MODEL
 * "robolectric"), caches both flags and tells the listener whether h265 decodes in hardware.
 */
@RunWith(RobolectricTestRunner.class)
public class HwDecodeWhiteListTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private LocalServices services;

    @After
    public void stopServices() {
        if (services != null) services.stop();
    }

    @Test
    public void firstInitQueriesServiceAndCachesAnswer() throws Exception {
        Settings settings = new Settings();
        // Order is h264 then h265, going by the cached values asserted below: 0 and 1.
        settings.devices.put("robolectric", new int[]{0, 1});
        services = LocalServices.start(0, tmp.newFolder("services"), settings);
        Context context = RuntimeEnvironment.getApplication();
        NESDKConfig config = TestSupport.config(services);
        List<Boolean> answers = new CopyOnWriteArrayList<>();
        config.supportDecodeListener = answers::add;
        NELivePlayer.init(context, config);

        TestSupport.waitFor("the white-list answer", 10000, () -> !answers.isEmpty());
        assertEquals(List.of(true), answers);
        SharedPreferences cache = context.getSharedPreferences("key_white_list", Context.MODE_PRIVATE);
        // Default 2 is neither 0 nor 1, so a missing key fails the assert.
        assertEquals(0, cache.getInt("key_support_h264", 2));
        assertEquals(1, cache.getInt("key_support_h265", 2));
        // The timestamp must lie within a minute of now, so it was written by this run.
        assertTrue(System.currentTimeMillis() - cache.getLong("key_last_update_time", 0) < 60000);
    }
}
