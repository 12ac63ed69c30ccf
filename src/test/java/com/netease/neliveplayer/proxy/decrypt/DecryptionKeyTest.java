/*
 * Tests key handling for each decryption type against the local key service. init builds a player
 * with GSLB off, key requests sent to keyUrl, and a log listener that keeps only the key-set
 * lines. play writes a 200000-byte local file and waits for prepare or error. logLine builds the
 * exact line expected for a key. Type 1 fetches the key from the service, type 2 passes flvKey
 * through, type 0 sets none, and configs the SDK refuses make setDataSource return false.
 */
package com.netease.neliveplayer.proxy.decrypt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.netease.neliveplayer.TestSupport;
import com.netease.neliveplayer.sdk.NELivePlayer;
import com.netease.neliveplayer.sdk.model.NEDataSourceConfig;
import com.netease.neliveplayer.sdk.model.NEDecryptionConfig;
import com.netease.neliveplayer.sdk.model.NESDKConfig;

import localservices.LocalServices;
import localservices.Settings;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Decryption keys against the local services. The engine stand-in logs the key it is given as
 * "decryption key set: <hex> (len N)", which reaches the SDK's log listener.
 */
@RunWith(RobolectricTestRunner.class)
public class DecryptionKeyTest {
    private static final String TRANSFER_TOKEN = "time=1700000003&nonce=n0nce&algo=aes&checksum=c1&tag=t&expire=1800";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Settings settings = new Settings();
    private LocalServices services;
    private String keyUrl;
    private final List<String> keysSet = new ArrayList<>();
    private boolean prepared;
    private final List<Integer> errors = new ArrayList<>();
    private NELivePlayer player;

    @Before
    public void setUp() throws Exception {
        // The key the service returns for type 1; the type-1 test expects exactly its UTF-8 bytes
        // in the log line.
        settings.streamKey = "stream-key-of-the-services";
        services = LocalServices.start(0, tmp.newFolder("services"), settings);
        keyUrl = services.url("/key");
    }

    @After
    public void tearDown() {
        // player is only set by init, so every test calls init before tearDown runs.
        player.release();
        services.stop();
    }

    private void init() throws Exception {
        NESDKConfig config = TestSupport.config(services);
        config.privateConfig.isConnectGslb = false;
        config.privateConfig.requestDecryptionKeyUrl = keyUrl;
        config.logListener = (level, tag, msg) -> {
            if (msg.startsWith("decryption key set: ")) {
                // The listener may run off the test thread, so adds are synchronized on the list.
                synchronized (keysSet) {
                    keysSet.add(msg);
                }
            }
        };
        NELivePlayer.init(RuntimeEnvironment.getApplication(), config);
        player = NELivePlayer.create();
        player.setOnPreparedListener(mp -> prepared = true);
        // Each error adds what then extra, so one error shows as a two-element list such as
        // [-7001, 4].
        player.setOnErrorListener((mp, what, extra) -> {
            errors.add(what);
            errors.add(extra);
            return true;
        });
    }

    private static NEDataSourceConfig decryption(int type, String accid, String appKey, String token, byte[] key) {
        NEDataSourceConfig config = new NEDataSourceConfig();
        config.decryptionConfig = new NEDecryptionConfig();
        config.decryptionConfig.decryptionConfig = type;
        config.decryptionConfig.accid = accid;
        config.decryptionConfig.appKey = appKey;
        config.decryptionConfig.token = token;
        config.decryptionConfig.transferToken = TRANSFER_TOKEN;
        config.decryptionConfig.flvKey = key;
        // A null key gives length 0; type 2 with no key is one of the configs setDataSource
        // refuses.
        config.decryptionConfig.flvKeyLen = key == null ? 0 : key.length;
        return config;
    }

    private void play(NEDataSourceConfig config) throws Exception {
        File source = TestSupport.source(tmp.getRoot(), 200000);
        assertTrue(player.setDataSource(source.getPath(), config));
        player.prepareAsync();
        TestSupport.waitFor("prepared or error", 10000, () -> prepared || !errors.isEmpty());
    }

    private static String logLine(byte[] key) {
        StringBuilder hex = new StringBuilder();
        for (byte b : key) {
            // %02x prints each byte as two lowercase hex digits and reads it as unsigned, so
            // (byte) 0xfe prints fe, not a negative value.
            hex.append(String.format("%02x", b));
        }
        // For {1, 2, 3, (byte) 0xfe} this gives "decryption key set: 010203fe (len 4)".
        return "decryption key set: " + hex + " (len " + key.length + ")";
    }

    @Test
    public void type1FetchesTheStreamKeyOfTheServerAndPlays() throws Exception {
        init();
        play(decryption(1, "local-accid", "local-appkey", "local-token", null));
        assertTrue(prepared);
        assertEquals(List.of(logLine(settings.streamKey.getBytes(StandardCharsets.UTF_8))), keysSet);
    }

    @Test
    public void type2HandsTheGivenKeyToTheEngine() throws Exception {
        init();
        byte[] key = {1, 2, 3, (byte) 0xfe};
        play(decryption(2, null, null, null, key));
        assertTrue(prepared);
        assertEquals(List.of(logLine(key)), keysSet);
    }

    @Test
    public void type0SetsNoKeyAndConfigsThatAreRefusedFailSetDataSource() throws Exception {
        init();
        // Type 1 with an empty token, type 2 without a key, and type 3 are each refused before any
        // prepare.
        assertFalse(player.setDataSource("/any", decryption(1, "local-accid", "local-appkey", "", null)));
        assertFalse(player.setDataSource("/any", decryption(2, null, null, null, null)));
        assertFalse(player.setDataSource("/any", decryption(3, null, null, null, null)));
        // Type 0 must still play and leave keysSet empty.
        play(decryption(0, null, null, null, null));
        assertTrue(prepared);
        assertTrue(keysSet.isEmpty());
    }

    @Test
    public void aRefusedOrFailedKeyRequestEndsInError7001WithItsStatus() throws Exception {
        init();
        play(decryption(1, "local-accid", "local-appkey", "unknown-token", null));
        assertEquals(List.of(-7001, 4), errors); // the server's 727: accid or token wrong

        // Pointing keyUrl at a closed port makes the next key request go where nothing listens.
        try (ServerSocket s = new ServerSocket(0)) {
            keyUrl = "http://127.0.0.1:" + s.getLocalPort() + "/key";
        }
        // A fresh player through init is needed because keyUrl is only read when init builds the
        // config.
        player.release();
        errors.clear();
        init();
        // Valid credentials this time, so the failure with extra 6 comes from the unreachable
        // service alone.
        play(decryption(1, "local-accid", "local-appkey", "local-token", null));
        assertEquals(List.of(-7001, 6), errors); // no answer at all
        assertFalse(prepared);
        assertTrue(keysSet.isEmpty());
    }
}
