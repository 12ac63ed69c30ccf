package example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.netease.neliveplayer.proxy.config.NEPlayerConfig;
import com.netease.neliveplayer.sdk.NELivePlayer;
import com.netease.neliveplayer.sdk.model.NESDKConfig;

import localservices.LocalServices;
import localservices.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.function.BooleanSupplier;

/**
 * The example: plays the source given with -Dsource=PATH_OR_URL on the SDK, under Robolectric,
 * with the local services standing in for the SDK's servers, and prints each listener event.
 * Run it with the README's example command.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayExample {
    private boolean prepared, firstFrame, seeked, released, failed;

    @Test
    public void play() throws Exception {
        String source = System.getProperty("source");
        if (source == null || source.isEmpty()) {
            throw new IllegalArgumentException("give the source with -Dsource=PATH_OR_URL");
        }
        LocalServices services = LocalServices.start(0, new File("target/local-services"), new Settings());
        Context context = RuntimeEnvironment.getApplication();
        NESDKConfig config = new NESDKConfig();
        config.privateConfig = new NEPlayerConfig();
        config.privateConfig.gslbUrl = services.url("/gslb");
        config.privateConfig.isConnectGslb = true;
        config.privateConfig.statisticsUrl = services.url("/statistics");
        config.privateConfig.isCollectStatistics = true;
        config.privateConfig.uploadLogUrl = services.url("/log");
        config.privateConfig.isUploadLog = true;
        config.privateConfig.requestDecryptionKeyUrl = services.url("/key");
        NEPlayerConfig.QUERY_HW_WHITELIST_URL = services.url("/whitelist");
        NEPlayerConfig.isConnectWhiteList = true;
        config.supportDecodeListener = isSupport -> print("hardware h265 decode supported: " + isSupport);
        NELivePlayer.init(context, config);

        NELivePlayer player = NELivePlayer.create();
        player.setOnPreparedListener(mp -> { prepared = true; print("prepared, duration " + mp.getDuration() + " ms"); });
        player.setOnVideoSizeChangedListener((mp, w, h, sarNum, sarDen) -> print("video size " + w + "x" + h));
        player.setOnInfoListener((mp, what, extra) -> {
            if (what == 3) {
                firstFrame = true;
                print("first video frame");
            } else {
                print("info " + what + ", " + extra);
            }
            return true;
        });
        player.setOnSeekCompleteListener(mp -> { seeked = true; print("seek complete at " + mp.getCurrentPosition() + " ms"); });
        player.setOnCompletionListener(mp -> print("completion"));
        player.setOnErrorListener((mp, what, extra) -> { failed = true; print("error " + what + ", " + extra); return true; });
        player.setOnReleasedListener(mp -> { released = true; print("released"); });

        print("playing " + source);
        player.setDataSource(source);
        player.prepareAsync();
        waitFor(() -> prepared || failed);
        if (prepared) {
            player.start();
            waitFor(() -> firstFrame || failed);
            Thread.sleep(500);
            idle();
            print("position " + player.getCurrentPosition() + " ms, playing " + player.isPlaying());
            player.pause();
            print("paused, playing " + player.isPlaying());
            player.seekTo(1000);
            waitFor(() -> seeked || failed);
            player.stop();
            print("stopped");
        }
        player.release();
        waitFor(() -> released);
        services.stop();
    }

    private static void print(String line) {
        System.out.println("[example] " + line);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Delivers the events that the player posts to the main looper until the condition holds. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(10);
        }
        idle();
    }
}
