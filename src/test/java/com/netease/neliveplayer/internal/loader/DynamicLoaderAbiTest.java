/*
 * Checks DynamicLoader.selectAbi on a loader built directly: with the device listing arm64-v8a
 * first and both the v8a and v7a switches on, the device's first enabled ABI is chosen.
 */
package com.netease.neliveplayer.internal.loader;

import static org.junit.Assert.assertEquals;

import com.netease.neliveplayer.sdk.model.NEDynamicLoadingConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class DynamicLoaderAbiTest {
    @Test
    public void selectAbiPrefersTheDevicesFirstEnabledAbi() {
        ShadowBuild.setSupportedAbis(new String[]{"arm64-v8a", "armeabi-v7a", "armeabi"});
        DynamicLoader loader = new DynamicLoader();
        loader.config = new NEDynamicLoadingConfig();
        loader.config.isArmeabiv8a = true;
        loader.config.isArmeabiv7a = true;
        assertEquals("arm64-v8a", loader.selectAbi());
    }
}
