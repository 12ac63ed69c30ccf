/*
 * Checks the cached path of the hardware-decode white list. Before init, the test writes both
 * flags and a six-day-old timestamp into the key_white_list preferences. The local service would
 * answer 1 for both, so h265Support 0 and a listener value of false can only come from the cache,
 * and a null fetchTask shows no query was started. The answer is asserted right after init without
 * waiting, so the listener must be called within init.
 */
package com.netease.neliveplayer.hwdec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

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

import java.util.ArrayList;
import java.util.List;

/**
 * HW white list: with an answer cached less than seven days ago, init settles on the cached flags
 * and sends no query (the service would answer otherwise).
 */
@RunWith(RobolectricTestRunner.class)
public class HwDecodeWhiteListCacheTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private LocalServices services;

    @After
    public void stopServices() {
        if (services != null) services.stop();
    }

    @Test
    public void freshCacheSettlesWithoutQuery() throws Exception {
        services = LocalServices.start(0, tmp.newFolder("services"), new Settings()); // answers h264 1, h265 1
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("key_white_list", Context.MODE_PRIVATE).edit()
                .putInt("key_support_h264", 1)
                .putInt("key_support_h265", 0)
                .putLong("key_last_update_time", System.currentTimeMillis() - 6 * 86400000L)
                .commit();
        NESDKConfig config = TestSupport.config(services);
        List<Boolean> answers = new ArrayList<>();
        config.supportDecodeListener = answers::add;
        NELivePlayer.init(context, config);

        // A single false, matching the cached h265 flag of 0.
        assertEquals(List.of(false), answers);
        HwDecodeWhiteListManager manager = HwDecodeWhiteListManager.getInstance();
        assertEquals(1, manager.h264Support);
        assertEquals(0, manager.h265Support);
        assertNull(manager.fetchTask);
    }
}
