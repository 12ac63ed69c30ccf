/*
 * Wraps a native playback core behind the SDK player interface and adds URL checks, an optional
 * decryption-key fetch, a GSLB server lookup, fallback to other CDN servers, automatic retry, a
 * prepare and buffering timeout, and playback statistics. prepareAsync calls startPrepare, which
 * may fetch a key first, then asks GSLB for servers and uses the first one; configurePlayer then
 * pushes cache, decryption and buffer settings to the core before it prepares. Each setter also
 * keeps its value in a field, so applySettings and applyFilters can resend the values after the
 * core is reset for a URL switch, a retry or a CDN switch. The released flag is checked in the
 * key, GSLB, retry and timeout callbacks, so work that arrives late does nothing after release.
 * Position, real-time and sync-timestamp listeners are polled by one Timer guarded by timerLock.
 */
package com.netease.neliveplayer;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.netease.neliveplayer.core.NEBufferParams;
import com.netease.neliveplayer.core.NEMediaPlayerCore;
import com.netease.neliveplayer.core.NEPlayer;
import com.netease.neliveplayer.core.NEStatisticsInfo;
import com.netease.neliveplayer.core.NELibLoader;
import com.netease.neliveplayer.core.VideoInfo;
import com.netease.neliveplayer.gslb.GslbClient;
import com.netease.neliveplayer.hwdec.HwDecodeWhiteListManager;
import com.netease.neliveplayer.proxy.decrypt.DecryptKeyFetcher;
import com.netease.neliveplayer.proxy.decrypt.KeyCallback;
import com.netease.neliveplayer.proxy.decrypt.KeyRequest;
import com.netease.neliveplayer.proxy.device.DeviceInfo;
import com.netease.neliveplayer.proxy.gslb.BufferConfig;
import com.netease.neliveplayer.proxy.gslb.GslbResponse;
import com.netease.neliveplayer.proxy.gslb.GslbResult;
import com.netease.neliveplayer.proxy.gslb.GslbResultCallback;
import com.netease.neliveplayer.proxy.gslb.NEGslbResultListener;
import com.netease.neliveplayer.proxy.gslb.NEGslbServerModel;
import com.netease.neliveplayer.proxy.loader.DynamicLoader;
import com.netease.neliveplayer.proxy.loader.LibraryLoader;
import com.netease.neliveplayer.proxy.log.LogManager;
import com.netease.neliveplayer.proxy.log.ProxyStarter;
import com.netease.neliveplayer.proxy.statistics.StatisticsManager;
import com.netease.neliveplayer.sdk.NELivePlayer;
import com.netease.neliveplayer.sdk.NEMediaDataSource;
import com.netease.neliveplayer.sdk.model.NEAudioPcmConfig;
import com.netease.neliveplayer.sdk.model.NEAudioTrackInfo;
import com.netease.neliveplayer.sdk.model.NEAutoRetryConfig;
import com.netease.neliveplayer.sdk.model.NECacheConfig;
import com.netease.neliveplayer.sdk.model.NEDataSourceConfig;
import com.netease.neliveplayer.sdk.model.NEDecryptionConfig;
import com.netease.neliveplayer.sdk.model.NEMediaInfo;
import com.netease.neliveplayer.sdk.model.NEMediaRealTimeInfo;
import com.netease.neliveplayer.sdk.model.NESDKConfig;
import com.netease.neliveplayer.sdk.model.NESDKInfo;
import com.netease.neliveplayer.util.file.FileNameUtil;
import com.netease.neliveplayer.util.storage.StorageHelper;
import com.netease.neliveplayer.util.storage.StorageManager;
import com.netease.neliveplayer.util.storage.StorageType;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public final class NEPlayerImpl extends BasePlayer {
    /**
     * Static, so all instances share it; each constructor overwrites it with a tag built from its
     * own core's hash code, so the newest player's tag appears in log lines.
     */
    static String logTag = "NEMediaPlayer";
    /**
     * Level handed to each core in its constructor; configureSdk changes it only for players
     * created afterwards.
     */
    private static int logLevel = 4;
    /**
     * Volatile because release writes it on the caller's thread while key and GSLB callbacks and
     * the posted runnables read it on other threads; every such callback returns early once it is
     * true.
     */
    volatile boolean released;
    private NEPlayer mediaPlayer;
    private DecryptKeyFetcher keyFetcher;
    private StatisticsManager statsReporter;
    /**
     * Reported in the statistics; it stays "unknown" until useServer or a CDN switch copies the
     * type of the chosen server.
     */
    private String cdnType = "unknown";
    /**
     * Position in the GSLB server list of the server now in use; handleError advances it on a
     * failure before prepare, and clearState returns it to 0.
     */
    private int cdnIndex;
    /**
     * Number of servers in the last GSLB answer; a CDN switch is possible only while it is above
     * 1.
     */
    private int gslbServerCount;
    private NEGslbServerModel currentServer;

    /**
     * Start of the current prepare attempt; the key, GSLB and setup durations are all measured
     * from this instant.
     */
    long requestStartTime;
    /**
     * Bound to the main looper, so the retry, reset-retry and timeout runnables always run on the
     * main thread, whatever thread posts them.
     */
    private Handler mHandler;
    private long createTime;
    /**
     * Time the constructor took; resetSession and switchWithGslbResult set it to 0, so later
     * statistics count only the setup and first-screen time.
     */
    private long initDuration;
    /**
     * Time from requestStartTime until a server has been set on the core, just before
     * configurePlayer runs.
     */
    private long setupDuration;
    long keyRequestDuration;
    private long gslbDuration;
    private long totalDuration;
    private GslbResult gslbResult;
    /**
     * Handle returned by GslbClient.queryDetail; it is used to cancel a pending query and is given
     * to preload listeners, which pass it back to switchWithGslbResult.
     */
    private Object gslbSession;
    /**
     * True after an answer from queryPreloadUrlResult; handleError then skips both the CDN
     * fallback and auto retry and goes straight to the user's error listener.
     */
    private boolean fromPreload = false;
    /**
     * Default native library loader. In a static build it loads by library name; otherwise it
     * loads the file lib<name>.so from the DynamicLoader version directory for the current ABI.
     */
    private static final NELibLoader libraryLoader = new NELibLoader() {
        @Override
        public void setPath(String libName) throws UnsatisfiedLinkError, SecurityException {
            if (DynamicLoader.getInstance().isStaticBuild()) {
                ProxyStarter.info(logTag, " NELoadUtil loadLibrary： " + libName);
                LibraryLoader.loadLibrary(libName);
                return;
            }
            ProxyStarter.info(logTag, " NELoadUtil dynamicLoadLibrary： " + libName);
            DynamicLoader loader = DynamicLoader.getInstance();
            String libraryPath;
            if (loader.isStaticBuild()) {
                libraryPath = null;
            } else {
                // Example: with a version directory "/d/v1" and libName "player", the path is
                // "/d/v1/libplayer.so".
                libraryPath = loader.getVersionDir(loader.abi) + File.separator + "lib" + libName + ".so";
                ProxyStarter.info("NEDynamicLoader", libName + ": " + libraryPath);
            }
            try {
                System.load(libraryPath);
            } catch (UnsatisfiedLinkError e) {
                ProxyStarter.debug("NEUtils", "dynamicLoadLibrary failed");
                // Rethrows with the attempted path added, so the message shows which file could
                // not be loaded.
                throw new UnsatisfiedLinkError("Can not load " + libraryPath + "\n" + e.getMessage() + "\n");
            }
        }
    };


    /**
     * Uses the shared static loader; may throw UnsatisfiedLinkError when the native libraries
     * cannot be loaded.
     */
    public NEPlayerImpl() throws UnsatisfiedLinkError {
        this(libraryLoader);
    }

    public NEPlayerImpl(NELibLoader loader) throws UnsatisfiedLinkError {
        createTime = System.currentTimeMillis();
        // The core is built first because the log tag, the listeners and the log level all depend
        // on it.
        mediaPlayer = new NEMediaPlayerCore(loader);
        logTag = "NEMediaPlayer@" + String.format("%x", mediaPlayer.hashCode());
        // Callbacks posted through this handler run on the main thread even if the player was
        // created on another thread.
        mHandler = new Handler(Looper.getMainLooper());
        statsReporter = new StatisticsManager();
        keyFetcher = new DecryptKeyFetcher();
        videoRawData = new NEVideoRawData();
        audioRawData = new NEAudioRawData();
        // Registered before any other call so that every event from the core goes through this
        // class's wrappers and handleError.
        registerListeners();
        mediaPlayer.setLogLevel(logLevel);
        initDuration = System.currentTimeMillis() - createTime;
        ProxyStarter.debug(logTag, "mInitPlayerDuration: " + initDuration);
    }

    private static NESDKConfig sdkConfig;

    /**
     * Static and global: a null sdkConfig, or one with isCloseTimeOutProtect set, disables the
     * timeout protection for every player.
     */
    public static void configureSdk(NESDKConfig config, int level) {
        sdkConfig = config;
        logLevel = level;
    }

    /**
     * A value of -1 means the setting was never made; applySettings then does not send it again
     * after a reset.
     */
    private int bufferStrategy = -1;

    @Override
    public void setBufferStrategy(int strategy) {
        ProxyStarter.debug(logTag, "[user call]setBufferStrategy: " + strategy);
        bufferStrategy = strategy;
        mediaPlayer.setBufferStrategy(strategy);
    }

    private int bufferSize = -1;

    @Override
    public void setBufferSize(int bufferSize) {
        ProxyStarter.debug(logTag, "[user call]setBufferSize: " + bufferSize);
        this.bufferSize = bufferSize;
        mediaPlayer.setBufferSize(bufferSize);
    }

    /**
     * Only starts the asynchronous chain; the prepared or error callback reports the outcome
     * later.
     */
    @Override
    public void prepareAsync() throws IllegalStateException {
        ProxyStarter.debug(logTag, "[user call]prepareAsync");
        startPrepare();
    }

    /**
     * With no URL (a media data source was set) it goes straight to configurePlayer and skips both
     * the key fetch and GSLB. With a URL, decryption mode 1 fetches the key first and then runs
     * GSLB; every other mode runs GSLB at once.
     */
    private void startPrepare() {
        requestStartTime = System.currentTimeMillis();
        if (dataSourceUrl == null) {
            configurePlayer();
        } else {
            // decryption type 1 needs the key fetched with the account token first
            boolean decryptVOD =
                    decryptionConfig != null && decryptionConfig.decryptionConfig == 1;
            if (decryptVOD) {
                // Copies the account credentials that applyDataSource has already checked are
                // non-empty for mode 1.
                KeyRequest request = new KeyRequest();
                request.accid = decryptionConfig.accid;
                request.appKey = decryptionConfig.appKey;
                request.token = decryptionConfig.token;
                request.transferToken = decryptionConfig.transferToken;

                // The answer comes back asynchronously; reset and switchUrl cancel the fetcher and
                // replace it, and release makes the callback return early.
                keyFetcher.requestKey(request, new KeyCallback() {
                    @Override
                    public void onKeyResult(int errorCode, byte[] result) {
                        if (released) {
                            return;
                        }
                        keyRequestDuration = System.currentTimeMillis() - requestStartTime;
                        ProxyStarter.debug(logTag, "mKeyRequestDuration: " + keyRequestDuration);
                        // Codes 0 and 1 are both taken as success. Any other code is reported as
                        // error -7001 with the fetcher's code as extra, and may lead to a retry or
                        // reach the user's error listener.
                        if (errorCode == 1 || errorCode == 0) {
                            decryptionConfig.flvKey = result;
                            // The key length comes from the returned array; configurePlayer sends
                            // the key only when this length is above 0.
                            decryptionConfig.flvKeyLen = result.length;
                            requestGslb();
                        } else {
                            handleError(-7001, errorCode);
                        }
                    }
                });
            } else {
                requestGslb();
            }
        }
    }

    /**
     * The last step before the core prepares. It expects the data source to be on the core already
     * and, in this order, sends the decryption key, cache options, analyze duration and GSLB
     * buffer parameters, then arms the timeout and calls prepareAsync.
     */
    private void configurePlayer() {
        if (decryptionConfig != null &&
                decryptionConfig.flvKey != null &&
                decryptionConfig.flvKeyLen > 0) {
            // Sent for mode 2 keys given by the caller and for mode 1 keys fetched in
            // startPrepare.
            mediaPlayer.setDecryptionKey(decryptionConfig.flvKey, decryptionConfig.flvKeyLen);
        }
        String url = dataSourceUrl;
        if (url != null) {
            // only on-demand network streams are cached
            boolean cacheable = !isNeteaseLive && !url.toLowerCase().startsWith("rtmp")
                    && !url.toLowerCase().contains(".m3u8") && !url.startsWith("/") && !url.startsWith("file://");
            // cacheDir is set only when applyDataSource accepted a cache config with isCache on.
            if (cacheable && cacheDir != null) {
                mediaPlayer.setCacheOptions(cacheDir, cacheMapPath, cacheTemp);
            }
        }
        if (!isNeteaseUrl) {
            // Applies only to URLs outside the listed domains; server parameters from GSLB, when
            // present, override it further down.
            mediaPlayer.setAnalyzeDuration(5);
        }

        // gslbResult is null when GSLB never answered, for example when playback comes from a
        // media data source.
        if (gslbResult != null) {
            mediaPlayer.setTeleserviceDelayTime(gslbResult.startTime, gslbResult.endTime);
            BufferConfig serverParams = gslbResult.extra;
            if (serverParams == null) {
                ProxyStarter.debug(logTag, "gslb get server params failed, ignore");
            } else {
                ProxyStarter.debug(logTag, "gslb got playback tactics!");
                LogManager logManager = LogManager.InstanceHolder.INSTANCE;
                // Log upload is turned on only if the server asks for it and uploading has not
                // been disabled locally; the URL is saved in preferences as the last URL played.
                if (!logManager.uploadDisabled && serverParams.uploadLog) {
                    logManager.setUploadLogEnabled(serverParams.uploadLog);
                    SharedPreferences.Editor editor = logManager.getPreferences().edit();
                    editor.putString("key_last_play_url", dataSourceUrl);
                    editor.apply();
                }
                ProxyStarter.debug(logTag, "server setAnalyzeDuration to: " + serverParams.analyzeDuration);

                mediaPlayer.setAnalyzeDuration(serverParams.analyzeDuration);
                // Copies the video and audio jitter and flush buffer values from the server answer
                // into the core's parameter object, one field each.
                NEBufferParams playerParams = new NEBufferParams();
                playerParams.launchDelay = serverParams.launchDelay;
                playerParams.bufferTime = serverParams.bufferTime;
                // 视频
                playerParams.jitterBufSize = serverParams.jitterBufSize;
                playerParams.jitterBufMin = serverParams.jitterBufMin;
                playerParams.jitterBufMax = serverParams.jitterBufMax;
                playerParams.jitterBufUpDur = serverParams.jitterBufUpDur;
                playerParams.jitterBufDownDur = serverParams.jitterBufDownDur;
                playerParams.jitterBufUpH = serverParams.jitterBufUpH;
                playerParams.jitterBufUpL = serverParams.jitterBufUpL;
                playerParams.jitterBufDown = serverParams.jitterBufDown;
                playerParams.flushBufSize = serverParams.flushBufSize;
                playerParams.flushBufDurH = serverParams.flushBufDurH;
                playerParams.flushBufDurM = serverParams.flushBufDurM;
                playerParams.flushBufDurL = serverParams.flushBufDurL;
                // 音频
                playerParams.aBufTime = serverParams.aBufTime;
                playerParams.aJitterBufSize = serverParams.aJitterBufSize;
                playerParams.aJitterBufMin = serverParams.aJitterBufMin;
                playerParams.aJitterBufMax = serverParams.aJitterBufMax;
                playerParams.aJitterBufUpDur = serverParams.aJitterBufUpDur;
                playerParams.aJitterBufDownDur = serverParams.aJitterBufDownDur;
                playerParams.aJitterBufUpH = serverParams.aJitterBufUpH;
                playerParams.aJitterBufUpL = serverParams.aJitterBufUpL;
                playerParams.aJitterBufDown = serverParams.aJitterBufDown;
                playerParams.aFlushBufSize = serverParams.aFlushBufSize;
                playerParams.aFlushBufDurH = serverParams.aFlushBufDurH;
                playerParams.aFlushBufDurM = serverParams.aFlushBufDurM;
                playerParams.aFlushBufDurL = serverParams.aFlushBufDurL;
                mediaPlayer.setBufferParams(playerParams);
            }
        }
        // Armed before prepareAsync so that a prepare that never finishes raises an error;
        // onPrepared removes it again.
        startTimeoutProtect();

        ProxyStarter.debug(logTag, "doPrepareAsync,finally use url:" + currentUrl);

        mediaPlayer.prepareAsync();
    }

    /**
     * Runs the GSLB lookup for the original URL; on an answer it picks a server, records timings
     * and continues to configurePlayer.
     */
    final void requestGslb() {
        startGslb(dataSourceUrl, new GslbResultCallback() {
            @Override
            public void onResult(GslbResult result) {
                // The GSLB answer may come after release; nothing is touched then.
                if (released) {
                    return;
                }
                // Clears the preload mark so that errors in this attempt may use the CDN fallback
                // and auto retry.
                fromPreload = false;
                if (result == null) {
                    ProxyStarter.warning(logTag, "GSLB got null result!");
                    // A null answer ends the attempt through handleError, which also drops the URL
                    // from the GSLB cache for this code and may schedule a retry.
                    handleError(-1005, 0);
                    return;
                }

                gslbDuration = System.currentTimeMillis() - requestStartTime;
                ProxyStarter.debug(logTag, "mGslbDuration: " + gslbDuration);

                gslbResult = result;
                statsReporter.setGslbResult(gslbResult);
                // Sets the first server's URL on the core; if the answer lists no servers, nothing
                // is set and the core keeps whatever source it had.
                handleGslbResult(result.response);
                setupDuration = System.currentTimeMillis() - requestStartTime;

                configurePlayer();
            }
        });
    }

    /**
     * Synchronized so that the preload callback, which reads gslbSession under the same lock,
     * waits until the handle has been stored.
     */
    private synchronized void startGslb(String url, GslbResultCallback callback) {
        gslbSession = GslbClient.queryDetail(url, callback);
    }

    /**
     * Logs every server in the answer, records how many there are and uses the first; the others
     * serve as CDN fallbacks in handleError.
     */
    private void handleGslbResult(GslbResponse response) {
        if (response == null || response.serverModels == null || response.serverModels.size() == 0) {
            ProxyStarter.warning(logTag, "GSLB got null url result");
            return;
        }

        for (NEGslbServerModel serverModel : response.serverModels) {
            ProxyStarter.debug(logTag,
                    "handleGslbResult result，mAvailableList: " + serverModel.toString());
        }
        gslbServerCount = response.serverModels.size();
        // cdnIndex is still 0 here, so index 0 and cdnIndex agree for the first CDN switch.
        useServer(response.serverModels.get(0));
    }

    /**
     * Makes the server current, points currentUrl and cdnType at it, and sets it on the core with
     * the caller's headers when the data source config has any.
     */
    private void useServer(NEGslbServerModel server) {
        currentServer = server;
        currentUrl = server.url;
        cdnType = server.cdnType;
        try {
            if (dataSourceConfig != null && dataSourceConfig.headers != null) {
                mediaPlayer.setDataSourceWithHeaders(currentUrl, dataSourceConfig.headers);
            } else {
                mediaPlayer.setDataSource(currentUrl);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public NEMediaInfo getMediaInfo() {
        ProxyStarter.debug(logTag, "[user call]getMediaInfo");
        return mediaPlayer.getMediaInfo();
    }

    @Override
    public void setHardwareDecoder(boolean hardwareDecoder) {
        ProxyStarter.debug(logTag, "[user call]setHardwareDecoder: " + hardwareDecoder);
        // Stored as well as forwarded so applySettings can send it again after the core has been
        // reset.
        this.hardwareDecoder = hardwareDecoder;
        mediaPlayer.setHardwareDecoder(hardwareDecoder);
    }

    private boolean shouldAutoplay = true;

    @Override
    public void setShouldAutoplay(boolean shouldAutoplay) {
        ProxyStarter.debug(logTag, "[user call]setShouldAutoplay: " + shouldAutoplay);
        this.shouldAutoplay = shouldAutoplay;
        mediaPlayer.setShouldAutoplay(shouldAutoplay);
    }

    private boolean mute = false;

    @Override
    public void setMute(boolean mute) {
        ProxyStarter.debug(logTag, "[user call]setMute: " + mute);
        this.mute = mute;
        mediaPlayer.setMute(mute);
    }

    private boolean mirror = false;

    @Override
    public void setMirror(boolean mirror) {
        ProxyStarter.debug(logTag, "[user call]setMirror: " + mirror);
        this.mirror = mirror;
        mediaPlayer.setMirror(mirror);
    }

    @Override
    public boolean getSnapshot(Bitmap map) {
        // Only the bitmap's hash code is logged, not its contents.
        ProxyStarter.debug(logTag, "[user call]getSnapshot: " + (map == null ? "null" : Integer.toHexString(map.hashCode())));

        return mediaPlayer.getSnapshotInto(map);
    }

    @Override
    public Bitmap getSnapshot() {
        ProxyStarter.debug(logTag, "[user call]getSnapshot");

        return mediaPlayer.getSnapshot();
    }

    @Override
    public String getVersion() {
        // Same version text that reportStats and getSdkInfo report.
        String VERSION = "v2.4.5";
        ProxyStarter.debug(logTag, "[user call]getVersion," + "VERSION: " + VERSION);

        return VERSION;
    }


    private SurfaceHolder display;
    private Surface surface;
    /**
     * Written by setHardwareDecoder and resent by applySettings; resetAll returns it to false.
     */
    private boolean hardwareDecoder;

    @Override
    public void setDisplay(SurfaceHolder holder) {
        ProxyStarter.debug(logTag, "[user call]setDisplay: " + (holder == null ? "null" : Integer.toHexString(holder.hashCode())));

        // applySettings prefers display over surface when both are set.
        display = holder;
        mediaPlayer.setDisplay(display);
    }

    @Override
    public void setSurface(Surface surface) {
        ProxyStarter.debug(logTag, "[user call]setSurface: " + (surface == null ? "null" : Integer.toHexString(surface.hashCode())));

        this.surface = surface;
        // Clearing display here makes applySettings resend this surface rather than an older
        // holder.
        display = null;
        mediaPlayer.setSurface(surface);
    }


    /**
     * These fields describe the current URL: applyDataSource and checkUrl set them, and clearState
     * empties them before each new attempt.
     */
    private NEDecryptionConfig decryptionConfig;
    private String cacheDir;
    private String cacheMapPath;
    private boolean cacheTemp;
    private boolean isNeteaseUrl;
    private boolean isNeteaseLive;

    /**
     * Returns false for a null path or an rtmp push URL on the live domain. Otherwise it returns
     * true and may raise isNeteaseUrl or isNeteaseLive; it never lowers them, so only clearState
     * does that.
     */
    private boolean checkUrl(String path) {
        if (path == null) {
            ProxyStarter.warning(logTag, "path is null");
            return false;
        }

        if (path.contains(".live.126.net") && path.startsWith("rtmp")) {
            // push url
            String second = path.substring(7, 8);
            if (second.equals("p")) {
                ProxyStarter.warning(logTag, "path is push url,please use pull url");
                return false;
            }
        }

        if (path.contains(".live.126.net") || path.contains(".vod.126.net") ||
                path.contains(".live.netease.im") || path.contains(".vod.netease.im")) {
            // Matching one of these domains skips the fixed analyze duration of 5 in
            // configurePlayer.
            isNeteaseUrl = true;
        }

        if (path.contains(".live.126.net") || path.contains(".live.netease.im")
                || path.toLowerCase().startsWith("nertc") || path.toLowerCase().startsWith("artc")) {
            // Live URLs are never cached; "nertc" and "artc" schemes are matched without regard to
            // case.
            isNeteaseLive = true;
        }

        return true;
    }

    private String dataSourceUrl;
    private String currentUrl;
    private NEDataSourceConfig dataSourceConfig;

    /**
     * Checks the URL and the optional config, and commits the URL, currentUrl and config only when
     * every check passes, so a false return leaves the previous dataSourceUrl in place. A null
     * config skips both the decryption and cache checks.
     */
    private boolean applyDataSource(String url, NEDataSourceConfig config)
            throws IllegalArgumentException, SecurityException, IllegalStateException {
        if (!checkUrl(url)) {
            ProxyStarter.warning(logTag, "check path failed! path: " + url);
            return false;
        }

        boolean isConfigValid = true;
        if (config != null) {
            NEDecryptionConfig decrypt = config.decryptionConfig;
            boolean decryptValid;
            if (decrypt == null) {
                this.decryptionConfig = null;
                decryptValid = true;
            } else {
                boolean valid = false;
                // Mode 0 is always accepted; mode 1 needs all four credential strings non-empty;
                // mode 2 needs key bytes and a positive length; any other mode is refused.
                if (decrypt.decryptionConfig == 0) {
                    valid = true;
                } else if (decrypt.decryptionConfig == 1) {
                    if (!TextUtils.isEmpty(decrypt.accid) &&
                            !TextUtils.isEmpty(decrypt.appKey) &&
                            !TextUtils.isEmpty(decrypt.token) &&
                            !TextUtils.isEmpty(decrypt.transferToken)) {
                        valid = true;
                    }
                } else if (decrypt.decryptionConfig == 2) {
                    if (decrypt.flvKey != null && decrypt.flvKeyLen > 0) {
                        valid = true;
                    }
                }
                if (valid) {
                    this.decryptionConfig = decrypt;
                }
                decryptValid = valid;
            }

            if (!decryptValid) {
                ProxyStarter.warning(logTag, "Invalid decryption config, please check!");
                isConfigValid = false;
            } else {
                boolean cacheValid = true;
                NECacheConfig cache = config.cacheConfig;
                if (cache != null && cache.isCache) {
                    String newCacheDir;
                    boolean temp;
                    // With no cache path given, it uses the temporary storage directory plus a
                    // file name derived from the URL, and marks the cache as temporary.
                    if (TextUtils.isEmpty(cache.cachePath)) {
                        StorageManager manager = StorageManager.getInstance();
                        newCacheDir = manager.getPath(StorageType.TYPE_TEMP) + FileNameUtil.toFileName(url);
                        temp = true;
                    } else {
                        // Example: "/data/c" and "/data/c/" both become
                        // "/data/c/neliveplayercache".
                        newCacheDir = cache.cachePath +
                                (!cache.cachePath.endsWith(File.separator) ? File.separator : "") + "neliveplayercache";
                        temp = false;
                    }
                    // String concatenation turns a null storage path into text starting with
                    // "null", so this catches a temporary directory that is not available.
                    if (temp && newCacheDir.startsWith("null")) {
                        ProxyStarter.warning(logTag, "return cache path null");
                        cacheValid = false;
                    } else {
                        // The map file sits next to the directory; for example,
                        // "/data/c/neliveplayercache" gives "/data/c/neliveplayercachemap".
                        String newCacheMapPath = newCacheDir + "map";
                        this.cacheDir = newCacheDir;
                        this.cacheMapPath = newCacheMapPath;
                        this.cacheTemp = temp;
                    }
                }
                if (!cacheValid) {
                    ProxyStarter.warning(logTag, "Invalid cache config, please check!");
                    isConfigValid = false;
                }
            }
        }
        if (!isConfigValid) {
            ProxyStarter.warning(logTag, "check DataSourceConfig failed!");
            return false;
        }

        dataSourceUrl = url;
        // currentUrl starts as the original URL; useServer or a CDN switch later replaces it with
        // a server URL.
        currentUrl = url;
        dataSourceConfig = config;
        return true;
    }

    @Override
    public boolean setDataSource(String path) throws IllegalArgumentException,
            SecurityException, IllegalStateException {
        ProxyStarter.debug(logTag, "[user call]setDataSource" + " path: " + path);
        return applyDataSource(path, null);
    }

    @Override
    public boolean setDataSource(String path, NEDataSourceConfig config)
            throws IllegalArgumentException, SecurityException, IllegalStateException {
        ProxyStarter.debug(logTag, "[user call]setDataSource" + " path: " + path + "，config：" + (config == null ? "null" : Integer.toHexString(config.hashCode())));
        return applyDataSource(path, config);
    }

    @Override
    public boolean setDataSource(NEMediaDataSource neMediaDataSource) {
        ProxyStarter.debug(logTag, "[user call]setDataSource NEMediaDataSource: " + (neMediaDataSource == null ? "null" : Integer.toHexString(neMediaDataSource.hashCode())));

        if (neMediaDataSource != null) {
            checkUrl(neMediaDataSource.getPath());
            dataSourceUrl = null;
            currentUrl = "nemediadatasource://" + neMediaDataSource.hashCode() + "?" + neMediaDataSource.getPath();
            ProxyStarter.debug(logTag, "mediaDataSource path: " + currentUrl);
            mediaPlayer.setMediaDataSource(neMediaDataSource);
            return true;
        }

        return false;
    }

    @Override
    public String getDataSource() {
        ProxyStarter.debug(logTag, "[user call]getDataSource: " + dataSourceUrl);
        // Returns the original URL rather than the server URL, and null after a media data source
        // was set.
        return dataSourceUrl;
    }

    @Override
    public void start() throws IllegalStateException {
        ProxyStarter.debug(logTag, "[user call]start ");
        mediaPlayer.start();
    }

    @Override
    public void stop() throws IllegalStateException {
        ProxyStarter.debug(logTag, "[user call]stop ");
        // Stops the polling timer and the timeout first so that neither fires against a core that
        // has stopped.
        cancelTimer();

        removeTimeoutProtect();
        mediaPlayer.stop();
        // After stop, getDuration, getCurrentPosition and seekTo act as if unprepared until the
        // next onPrepared.
        resetFlags();
        statsReporter.finish(0);
    }

    @Override
    public void pause() throws IllegalStateException {
        ProxyStarter.debug(logTag, "[user call]pause ");
        mediaPlayer.pause();
    }

    @Override
    public void release() {
        ProxyStarter.debug(logTag, "[user call]release player!");
        // Set before anything else so the key, GSLB, retry and timeout callbacks already queued
        // return without acting.
        released = true;
        cancelTimer();

        removeTimeoutProtect();
        // The core is released before the fields and listeners are cleared, so callbacks that are
        // already running may still see the old listeners.
        mediaPlayer.release();
        resetAll();
        resetListeners();
        statsReporter.finish(0);
    }

    @Override
    public void reset() {
        ProxyStarter.debug(logTag, "[user call]reset");
        // Cancels pending GSLB and key work and resets the core before clearing the stored
        // settings, so nothing from the old source can reach the new state.
        resetSession();

        resetAll();
        resetListeners();
        // resetListeners cleared the user listeners; this re-installs the wrappers on the core so
        // events from the next source are still handled.
        registerListeners();
        statsReporter.finish(0);
    }

    /**
     * Stops the per-attempt work (timer, timeout, GSLB query, key fetch) and resets the core, but
     * keeps the stored settings and the retry state; retry and the CDN switch depend on that.
     */
    private void resetSession() {
        cancelTimer();
        initDuration = 0;
        removeTimeoutProtect();
        GslbClient.cancelQuery(gslbSession);
        keyFetcher.cancel();
        // A fresh fetcher ensures that the next key request does not share the cancelled one.
        keyFetcher = new DecryptKeyFetcher();
        mediaPlayer.reset();
    }

    /**
     * Clears the URL-specific flags, CDN position and cache and decryption config; gslbResult,
     * currentServer and the retry counters are left as they are.
     */
    private void clearState() {
        gslbSession = null;
        isNeteaseUrl = false;
        isNeteaseLive = false;
        gslbServerCount = 0;
        cdnIndex = 0;
        decryptionConfig = null;
        cacheDir = null;
        cacheMapPath = null;
        cacheTemp = false;
    }

    private boolean prepared;
    private boolean buffering;
    private boolean seeking;
    private boolean errored;

    private void resetFlags() {
        prepared = false;
        seeking = false;
        errored = false;
        buffering = false;
    }

    private NEAutoRetryConfig autoRetryConfig;

    /**
     * Returns every stored setting to its field default, so applySettings would resend nothing
     * beyond the fixed values; used by reset and release.
     */
    private void resetAll() {
        resetRetry();
        clearState();
        resetFlags();

        autoRetryConfig = null;
        loopCount = 0;
        hardwareDecoder = false;
        accurateSeek = true;
        syncOpen = false;
        mute = false;
        volume = 1.0f;
        bufferStrategy = -1;
        bufferSize = -1;
        shouldAutoplay = true;
        mirror = false;
        subtitleFile = null;
        playbackSpeed = 1.0f;
        // Same defaults as the field initializers: 10 s of playback timeout and 5 s more for the
        // timeout protection.
        playbackTimeout = 10 * 1000;
        timeoutProtect = 15 * 1000;
        audioPcmConfig = null;
        display = null;
        surface = null;
        syncClockPlayer = null;
    }


    /**
     * Resends the user settings after reset cleared them in the core. Values still at their
     * defaults are skipped. display wins over surface.
     */
    private void applySettings() {
        // Sent every time, even at default values, because the reset core may not keep them.
        mediaPlayer.setHardwareDecoder(hardwareDecoder);
        mediaPlayer.setEnableSeiTimestamp(syncOpen);
        mediaPlayer.setMute(mute);
        mediaPlayer.setShouldAutoplay(shouldAutoplay);
        mediaPlayer.setMirror(mirror);
        mediaPlayer.setAccurateSeek(accurateSeek);
        mediaPlayer.setPlaybackTimeout(playbackTimeout);
        if (display != null) {
            mediaPlayer.setDisplay(display);
        } else if (surface != null) {
            mediaPlayer.setSurface(surface);
        }
        if (loopCount != 0) {
            mediaPlayer.setLoopCount(loopCount);
        }

        if (volume != 1.0f) {
            mediaPlayer.setVolume(volume);
        }
        // A positive value comes from a retry or a server switch and makes the new attempt start
        // where the old one stopped; resetRetryRunnable sets it to -1 once playback has run
        // steadily.
        if (resumePosition > 0) {
            mediaPlayer.setStartPosition(resumePosition);
        }
        if (bufferStrategy != -1) {
            mediaPlayer.setBufferStrategy(bufferStrategy);
        }
        if (bufferSize != -1) {
            mediaPlayer.setBufferSize(bufferSize);
        }
        if (!TextUtils.isEmpty(subtitleFile)) {
            mediaPlayer.setSubtitleFile(subtitleFile);
        }
        // Sends the stored speed as it is; setPlaybackSpeed sends 1.0 when the speed is outside
        // 0.5 to 2.0, but this line does not.
        if (playbackSpeed != 1.0f) {
            mediaPlayer.setPlaybackSpeed(playbackSpeed);
        }
        if (syncClockPlayer != null) {
            // The other player is held weakly; once it has been collected the clock sync is not
            // set up again.
            NEPlayerImpl player = syncClockPlayer.get();
            if (player != null) {
                mediaPlayer.syncClockTo(player.mediaPlayer);
            }
        }
    }

    /**
     * Re-installs the core wrappers and any raw data listeners after a core reset; the audio
     * listener needs both a listener and a PCM config.
     */
    private void applyFilters() {
        registerListeners();
        if (videFrameFilterListener != null) {
            mediaPlayer.setVideoRawDataListener(videoFormat, mVideoDataCallback);
        }
        if (this.audioframeFilterListener != null && audioPcmConfig != null) {
            mediaPlayer.setAudioRawDataListener(audioPcmConfig.sampleRate,
                    audioPcmConfig.channels, mAudioDataCallback);
        }
    }

    @Override
    public int getVideoWidth() {
        ProxyStarter.debug(logTag, "[user call]getVideoWidth");

        return mediaPlayer.getVideoWidth();
    }

    @Override
    public int getVideoHeight() {
        ProxyStarter.debug(logTag, "[user call]getVideoHeight");

        return mediaPlayer.getVideoHeight();
    }

    @Override
    public boolean isPlaying() {
        boolean playing = mediaPlayer.isPlaying();
        ProxyStarter.debug(logTag, "[user call]isPlaying " + playing);

        return playing;
    }

    @Override
    public void seekTo(long msec) throws IllegalStateException {
        ProxyStarter.debug(logTag, "[user call]seek to : " + msec);
        // Seeks are ignored before prepare, on streams with no positive duration (taken as live),
        // and while an earlier seek is still running.
        if (!prepared) {
            ProxyStarter.debug(logTag, "the player not prepared, please wait!");
            return;
        }
        if (mediaPlayer.getDuration() <= 0) {
            ProxyStarter.debug(logTag, "live video not support seek!");
            return;
        }
        if (seeking) {
            ProxyStarter.debug(logTag, "the player is seeking, please wait seek completed!");
            return;
        }
        seeking = true;
        // Sound is muted during the seek; onSeekComplete restores the stored mute setting.
        mediaPlayer.setMute(true);
        mediaPlayer.seekTo(msec);
    }

    @Override
    public long getCurrentPosition() {
        // Returns -1 before onPrepared and after stop, reset or a new attempt has cleared the
        // prepared flag.
        if (!prepared) {
            ProxyStarter.debug(logTag, "the player not prepared, please wait!");
            return -1;
        }
        long position = mediaPlayer.getCurrentPosition();
        ProxyStarter.info(logTag, "[user call]getCurrentPosition: " + position);
        return position;
    }

    @Override
    public long getDuration() {
        if (!prepared) {
            ProxyStarter.debug(logTag, "the player not prepared, please wait!");
            return -1;
        }
        long duration = mediaPlayer.getDuration();
        ProxyStarter.info(logTag, "[user call]getDuration: " + duration);
        return duration;
    }

    @Override
    public long getPlayableDuration() {
        if (!prepared) {
            ProxyStarter.debug(logTag, "the player not prepared, please wait!");
            return -1;
        }
        long playableDuration = mediaPlayer.getPlayableDuration();
        ProxyStarter.info(logTag, "[user call]getPlayableDuration: " + playableDuration);

        return playableDuration;
    }

    private String subtitleFile;

    @Override
    public void setSubtitleFile(String path) {
        ProxyStarter.debug(logTag, "[user call]setSubtitleFile: " + path);
        subtitleFile = path;
        mediaPlayer.setSubtitleFile(path);
    }

    private float volume = 1.0f;

    @Override
    public void setVolume(float volume) {
        ProxyStarter.debug(logTag, "[user call]set volume : " + volume);
        this.volume = volume;
        mediaPlayer.setVolume(volume);
    }

    /**
     * 0 means no looping; isLooping reports true for any other value, negative ones included.
     */
    private int loopCount = 0;

    @Override
    public void setLooping(int count) {

        ProxyStarter.debug(logTag, "[user call]setLooping,loopCount:" + count);
        loopCount = count;
        mediaPlayer.setLoopCount(count);
    }

    @Override
    public boolean isLooping() {
        ProxyStarter.debug(logTag, "[user call]isLooping");

        return loopCount != 0;
    }

    @Override
    public void setLoopCount(int count) {
        ProxyStarter.debug(logTag, "[user call]setLoopCount:" + count);
        loopCount = count;
        mediaPlayer.setLoopCount(count);
    }

    @Override
    public int getLoopCount() {
        ProxyStarter.debug(logTag, "[user call]getLoopCount");

        return loopCount;
    }

    private boolean accurateSeek = true;

    @Override
    public void setAccurateSeek(boolean isAccurate) {
        ProxyStarter.debug(logTag, "[user call]setAccurateSeek,isAccurate:" + isAccurate);
        accurateSeek = isAccurate;
        mediaPlayer.setAccurateSeek(isAccurate);
    }

    private float playbackSpeed = 1.0f;

    @Override
    public void setPlaybackSpeed(float speed) {
        ProxyStarter.debug(logTag, "[user call]setPlaybackSpeed: " + speed);

        playbackSpeed = speed;
        // Only the core's value is limited; playbackSpeed keeps the requested value. Example: 3.0
        // is stored as 3.0 while the core gets 1.0.
        if (speed > 2.0f || speed < 0.5f) {
            speed = 1.0f;
        }
        mediaPlayer.setPlaybackSpeed(speed);
    }

    /**
     * Upper limit, in seconds, for setPlaybackTimeout.
     */
    private static final int MAX_PLAYBACK_TIMEOUT = 30;//s
    private long playbackTimeout = 10 * 1000;//ms
    /**
     * Delay before timeoutRunnable fires; setPlaybackTimeout keeps it 5 s above playbackTimeout.
     */
    private long timeoutProtect = 15 * 1000;//ms

    /**
     * Takes seconds and stores milliseconds. Example: 12 gives 12000 ms and a protection of 17000
     * ms; 45 is cut to 30 (30000 and 35000); -3 is raised to 0 (0 and 5000).
     */
    @Override
    public void setPlaybackTimeout(long timeout) {
        ProxyStarter.debug(logTag, "[user call]setPlaybackTimeout: " + timeout);

        if (timeout > MAX_PLAYBACK_TIMEOUT) {
            timeout = MAX_PLAYBACK_TIMEOUT;
            ProxyStarter.debug(logTag, "limit setPlaybackTimeout to " + MAX_PLAYBACK_TIMEOUT);
        } else if (timeout < 0) {
            timeout = 0;
            ProxyStarter.debug(logTag, "limit setPlaybackTimeout to 0");
        }

        playbackTimeout = timeout * 1000;
        timeoutProtect = playbackTimeout + 5 * 1000;
        mediaPlayer.setPlaybackTimeout(playbackTimeout);
    }

    @Override
    public void switchContentUrl(String url) {
        ProxyStarter.debug(logTag, "[user call]switchContentUrl,url:" + url);
        switchUrl(url, null);
    }

    @Override
    public void switchContentUrl(String url, NEDataSourceConfig config) {
        ProxyStarter.debug(logTag, "[user call]switchContentUrl with config,url:" + url);
        switchUrl(url, config);
    }

    /**
     * Moves playback to one server from a GSLB answer. The server must be in the stored answer
     * when there is one; picking the current server does nothing. If a server is already in use,
     * the core is reset and the position (for on-demand streams) and audio track are carried over;
     * the server is then set and prepared without a new GSLB query.
     */
    @Override
    public void switchWithGslbResult(Object session, final NEGslbServerModel gslbMode) {
        if (session == null || gslbMode == null) {
            throw new IllegalArgumentException("data error session empty or mode empty");
        }
        if (gslbSession != null && gslbResult != null) {
            // A different session only causes a warning; the server is still checked against the
            // stored answer.
            if (session != gslbSession) {
                ProxyStarter.warning("GSLB", "data session not equals preload");
            }
            List<NEGslbServerModel> serverModels = gslbResult.response.serverModels;
            boolean inList = false;
            if (serverModels != null) {
                for (NEGslbServerModel temp : serverModels) {
                    if (gslbMode.equals(temp)) {
                        inList = true;
                        break;
                    }
                }
            }
            if (!inList) {
                throw new IllegalArgumentException("mode not in callback address");
            }
        }
        // Relies on the model's equals; picking the server already in use keeps playback running.
        if (gslbMode.equals(currentServer)) {
            return;
        }
        if (currentServer != null) {
            if (mediaPlayer.getDuration() > 0) {
                // Only on-demand streams, where duration is positive, carry their position over;
                // applySettings sends it as the start position.
                resumePosition = mediaPlayer.getCurrentPosition();
            }
            selectedAudioTrack = mediaPlayer.getSelectedAudioTrack();

            cancelTimer();
            initDuration = 0;
            removeTimeoutProtect();
            mediaPlayer.reset();

            clearState();
            resetFlags();
            statsReporter.finish(0);

            try {
                // The chosen server's URL becomes dataSourceUrl, so a later auto retry runs GSLB
                // for that URL rather than for the first one.
                applyDataSource(gslbMode.url, dataSourceConfig);
                applySettings();
                applyFilters();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Timing restarts here because this path skips the key fetch and GSLB.
        requestStartTime = System.currentTimeMillis();
        useServer(gslbMode);
        setupDuration = System.currentTimeMillis() - requestStartTime;

        configurePlayer();
    }

    @Override
    public NEGslbServerModel getCurrentServerModel() {
        return currentServer;
    }

    /**
     * Runs GSLB for a URL without preparing, and hands the session handle and server list to the
     * listener for a later switchWithGslbResult. Errors from this query are marked as preload
     * ones, so handleError does not switch CDN or retry.
     */
    @Override
    public void queryPreloadUrlResult(String url, final NEGslbResultListener listener) {
        startGslb(url, new GslbResultCallback() {
            @Override
            public void onResult(GslbResult result) {
                fromPreload = true;
                if (result == null) {
                    ProxyStarter.warning(logTag, "GSLB got null result!");
                    handleError(-1005, 0);
                    return;
                }

                gslbDuration = System.currentTimeMillis() - requestStartTime;
                ProxyStarter.debug(logTag, "mGslbDuration: " + gslbDuration);

                gslbResult = result;
                statsReporter.setGslbResult(gslbResult);
                if (listener != null) {
                    GslbResponse res = result.response;
                    List<NEGslbServerModel> tempServerModels = res != null ? res.serverModels : null;
                    // Kept so that a later CDN fallback knows how many servers this answer held; 0
                    // when the answer had no list.
                    gslbServerCount = tempServerModels != null ? tempServerModels.size() : 0;
                    // The listener gets the session handle that startGslb stored, which must be
                    // passed back to switchWithGslbResult. The answer may come on the GSLB thread
                    // before startGslb has stored it: the lock waits for that.
                    Object session;
                    synchronized (NEPlayerImpl.this) {
                        session = gslbSession;
                    }
                    listener.onResult(session, tempServerModels);
                }
            }
        });
    }

    /**
     * Order matters: pending retries are removed first, the old session is cancelled and the core
     * reset, then state, flags and statistics are cleared before the new URL is checked. If the
     * URL or config is refused, it returns with the core reset and unprepared.
     */
    private void switchUrl(String url, NEDataSourceConfig config) {
        resetRetry();
        resetSession();
        clearState();
        resetFlags();
        statsReporter.finish(0);
        try {
            if (!applyDataSource(url, config)) {
                return;
            }
            applySettings();
            applyFilters();
            // Runs the full chain again, including the key fetch and GSLB for the new URL.
            startPrepare();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public NEMediaRealTimeInfo getMediaRealTimeInfo() {
        ProxyStarter.info(logTag, " getMediaRealTimeInfo");
        return mediaPlayer.getRealTimeInfo();
    }

    @Override
    public void setAutoRetryConfig(NEAutoRetryConfig config) {
        ProxyStarter.debug(logTag, "[user call]setAutoRetryConfig: " + config);
        autoRetryConfig = config;
    }

    @Override
    public NEAudioTrackInfo[] getAudioTracksInfo() {
        ProxyStarter.debug(logTag, "[user call]getAudioTracksInfo");
        return mediaPlayer.getAudioTracks();
    }

    @Override
    public int getSelectedAudioTrack() {
        int track = mediaPlayer.getSelectedAudioTrack();
        ProxyStarter.debug(logTag, "[user call]getSelectedAudioTrack: " + track);
        return track;
    }

    @Override
    public int setSelectedAudioTrack(int index) {
        ProxyStarter.debug(logTag, "[user call]setSelectedAudioTrack : " + index);
        mediaPlayer.selectTrack(index);
        // Always returns 0; the core's answer to selectTrack is not checked.
        return 0;
    }

    /**
     * Weak so that syncing clocks does not keep the other player alive.
     */
    private WeakReference<NEPlayerImpl> syncClockPlayer;

    @Override
    public void syncClockTo(NELivePlayer player) {
        ProxyStarter.debug(logTag, "[user call]syncClockTo : " + player);
        // Players of other implementations are ignored without notice because their core cannot be
        // reached.
        if (player instanceof NEPlayerImpl) {
            syncClockPlayer = new WeakReference<>((NEPlayerImpl) player);
            mediaPlayer.syncClockTo(((NEPlayerImpl) player).mediaPlayer);
        }
    }

    /**
     * Start position in milliseconds for the next attempt: 0 or -1 means none, a positive value is
     * passed to setStartPosition by applySettings.
     */
    private long resumePosition;
    private int retryCount;
    /**
     * Audio track to restore once the next attempt is prepared; -1 means none.
     */
    private int selectedAudioTrack = -1;
    /**
     * Rebuilds the session from the original URL and config and runs the full prepare chain again.
     * resetSession leaves retryCount, resumePosition and selectedAudioTrack as they are, so the
     * new attempt resumes the old position and track.
     */
    private Runnable retryRunnable = new Runnable() {
        @Override
        public void run() {
            if (released) {
                ProxyStarter.debug(logTag, "executeRetry mRelease is true");
                return;
            }

            ProxyStarter.debug(logTag, "execute error retry");
            resetSession();
            clearState();
            resetFlags();
            try {
                applyDataSource(dataSourceUrl, dataSourceConfig);
                applySettings();
                applyFilters();
                startPrepare();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Posted 10 s after onPrepared; when it runs, later errors get the full retry budget again and
     * no longer resume the old position. handleError removes it when an error comes first.
     */
    private Runnable resetRetryRunnable = new Runnable() {
        @Override
        public void run() {
            ProxyStarter.debug(logTag, "resetRetryRunnable");
            if (resumePosition > 0) {
                resumePosition = -1;
            }
            retryCount = 0;
        }
    };

    /**
     * Before prepare it reports -1005; after prepare it reports -1004 only while buffering;
     * otherwise it does nothing.
     */
    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (released) {
                ProxyStarter.info(logTag, "TimeOutRunnable return for mReleased");
                return;
            }
            if (!prepared) {
                handleError(-1005, 0);
            } else {
                if (buffering) {
                    handleError(-1004, 0);
                }
            }
        }
    };
    private NEAudioPcmConfig audioPcmConfig;

    /**
     * Handles one error per attempt. It returns early once released or already errored, then stops
     * timers and may remove the URL from the GSLB cache. Before prepare it tries the next CDN
     * server, then reports a failed start; it then may schedule an auto retry, and only then calls
     * the user listener. A true result means the error was handled.
     */
    private boolean handleError(int what, int extra) {
        if (released) {
            ProxyStarter.warning(logTag, "handleError return by mReleased");
            return true;
        }
        // resetFlags clears errored when a new attempt starts, so each attempt reports at most one
        // error.
        if (errored) {
            ProxyStarter.warning(logTag, "handleError return by mIsErrored");
            return true;
        }

        errored = true;
        if (dataSourceUrl != null && (what == -1001 ||
                what == -1002 || what == -1005)) {
            // For these three codes the original URL is removed from the GslbClient cache, so the
            // next lookup does not reuse the cached answer.
            GslbClient.removePullUrls(Collections.singletonList(dataSourceUrl));
        }

        cancelTimer();
        removeTimeoutProtect();
        // An error inside the 10 s window keeps the retry count, so repeated failures use up the
        // budget.
        mHandler.removeCallbacks(resetRetryRunnable);

        // After prepare the statistics session ends with the error code; before prepare the CDN
        // fallback is tried.
        if (prepared) {
            statsReporter.finish(what);
        } else {
            if (!fromPreload) {
                GslbResponse response = gslbResult != null ? gslbResult.response : null;
                List<NEGslbServerModel> models = response != null ? response.serverModels : null;
                int serverCount = models != null ? models.size() : 0;
                // Example with 3 servers: an error on index 0 moves to 1 and then to 2; at index 2
                // the test 2 < 2 fails, so it falls through to the failure report and retry. The
                // list in gslbResult must still hold the same number of servers.
                boolean useNextCdn = gslbServerCount > 1 &&
                        cdnIndex < gslbServerCount - 1 && serverCount == gslbServerCount;
                if (useNextCdn) {
                    ProxyStarter.debug(logTag, "switchCdn");
                    // clearState is not called, so cdnIndex and the GSLB answer survive for the
                    // next switch; resetFlags clears errored so the new server can report its own
                    // error.
                    resetSession();
                    resetFlags();
                    NEGslbServerModel server = gslbResult.response.serverModels.get(++cdnIndex);
                    currentServer = server;
                    currentUrl = server.url;
                    cdnType = server.cdnType;
                    try {
                        if (dataSourceConfig != null && dataSourceConfig.headers != null) {
                            mediaPlayer.setDataSourceWithHeaders(currentUrl,
                                    dataSourceConfig.headers);
                        } else {
                            mediaPlayer.setDataSource(currentUrl);
                        }
                        applySettings();
                        applyFilters();
                        // Prepares the new server directly, without another GSLB query.
                        configurePlayer();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                }
            }
            // Type 2 marks a failed start, with totalDuration -1 and the error code as the finish
            // reason.
            reportStats(2, what);
        }

        if (!fromPreload) {
            // A negative count retries without limit; otherwise it retries while retryCount is
            // below count. Example: count 3 allows retries at retryCount 0, 1 and 2, and the
            // fourth error reaches the listener.
            boolean useRetry = autoRetryConfig != null
                    && (autoRetryConfig.count < 0 || autoRetryConfig.count > retryCount);
            if (useRetry) {
                if (dataSourceUrl == null) {
                    ProxyStarter.warning(logTag, "auto retry only support setDataSource with url!");
                    useRetry = false;
                } else {
                    // Position and track are captured only before the first retry, because later
                    // attempts may never have played.
                    if (retryCount == 0) {
                        if (mediaPlayer.getDuration() > 0) {
                            resumePosition = mediaPlayer.getCurrentPosition();
                        }
                        selectedAudioTrack = mediaPlayer.getSelectedAudioTrack();
                    }
                    long delayMs = getRetryTime();
                    ProxyStarter.warning(logTag, "handleError retry, retryCount: " + retryCount + ", delay:" + delayMs);
                    if (autoRetryConfig.retryListener != null) {
                        autoRetryConfig.retryListener.onRetry(what, extra);
                    }
                    // The delay is looked up with the count before it is raised, so the first
                    // retry uses delayArray[0].
                    mHandler.postDelayed(retryRunnable, delayMs);
                    retryCount++;
                }
            }
            if (useRetry) {
                return true;
            }
        }

        ProxyStarter.debug("NEAbstractMediaPlayer", "notifyOnError,what:" + what + ",extra:" + extra);
        if (errorListener != null) {
            if (errorListener.onError(this, what, extra)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Example: delayArray {1000, 2000} and delayDefault 5000 give 1000 ms, 2000 ms, then 5000 ms
     * for the third retry and every later one.
     */
    private long getRetryTime() {
        if (autoRetryConfig.delayArray == null) {
            return autoRetryConfig.delayDefault;
        }

        if (retryCount >= autoRetryConfig.delayArray.length) {
            return autoRetryConfig.delayDefault;
        }

        return autoRetryConfig.delayArray[retryCount];
    }

    /**
     * Clears the retry budget and the saved position and track, and removes both retry runnables
     * so an old attempt cannot restart playback.
     */
    private void resetRetry() {
        ProxyStarter.info(logTag, "resetRetry");

        retryCount = 0;
        resumePosition = 0;
        selectedAudioTrack = -1;
        mHandler.removeCallbacks(retryRunnable);
        mHandler.removeCallbacks(resetRetryRunnable);
    }

    /**
     * Does nothing without an SDK config or when protection is turned off. With the values this
     * class sets, timeoutProtect is at least 5000 ms.
     */
    private void startTimeoutProtect() {
        if (sdkConfig == null || sdkConfig.isCloseTimeOutProtect) {
            return;
        }
        ProxyStarter.info(logTag, "handleTimeoutProtect " + timeoutProtect);
        if (timeoutProtect > 0) {
            mHandler.postDelayed(timeoutRunnable, timeoutProtect);
        }
    }

    /**
     * Skipped under the same conditions as startTimeoutProtect, so the two calls always match.
     */
    private void removeTimeoutProtect() {
        if (sdkConfig == null || sdkConfig.isCloseTimeOutProtect) {
            return;
        }
        ProxyStarter.debug(logTag, "removeTimeoutProtect");
        if (timeoutProtect > 0) {
            mHandler.removeCallbacks(timeoutRunnable);
        }
    }

    /**
     * Besides the base listeners it clears the raw data and polling listeners, uses fresh raw data
     * holders and sets the polling intervals back to 1000 ms.
     */
    @Override
    public void resetListeners() {
        super.resetListeners();

        audioPcmConfig = null;

        audioRawData = new NEAudioRawData();
        audioframeFilterListener = null;
        videoRawData = new NEVideoRawData();
        videFrameFilterListener = null;
        positionInterval = 1000;
        currentPositionListener = null;
        realTimeInterval = 1000;
        realtimeListener = null;
        syncInterval = 1000;
        syncTimestampListener = null;
    }


    /**
     * Builds one statistics report: video details from the core when it has them, timings from
     * this class, and URLs and CDN type. Type 1 comes from the first-screen event and type 2 from
     * a failed start.
     */
    private void reportStats(int reportType, int resultCode) {
        statsReporter.setHwdecInfo(HwDecodeWhiteListManager.getInstance().buildReportJson());
        VideoInfo info = mediaPlayer.getVideoInfo();

        PlaybackReport report = new PlaybackReport();
        if (info != null) {
            report.videoWidth = info.width;
            report.videoHeight = info.height;
            report.hardwareDecode = info.hardwareDecode;
            report.netConnectDuration = info.netConnectDuration;
            report.parseStreamDuration = info.parseStreamDuration;
            report.receiveFirstPacketDuration = info.receiveFirstPacketDuration;
            report.firstPicRenderDuration = info.firstPicRenderDuration;
            report.firstScreenTime = info.firstScreenTime;
        }

        // Example: init 40 ms, setup 300 ms and first screen 500 ms give 840 ms; a failed start
        // overrides it with -1.
        totalDuration = initDuration + setupDuration + (info != null ? info.firstScreenTime : 0);
        if (reportType == 2) {
            totalDuration = -1;
            report.playFinishReason = resultCode;
        }

        report.cdnType = cdnType;
        report.origPullUrl = dataSourceUrl;
        report.pullUrl = currentUrl;
        report.connectStatus = reportType;
        report.createTime = createTime;

        report.sdkVersion = "v2.4.5";
        DeviceInfo deviceInfo = DeviceInfo.InstanceHolder.instance;
        // Eight random numbers joined as decimal text; a new id is made for every report.
        String sessionId = "" + DeviceInfo.randomInt(9999) + DeviceInfo.randomInt(9999) + DeviceInfo.randomInt(9999)
                + DeviceInfo.randomInt(9999) + DeviceInfo.randomInt(9999) + DeviceInfo.randomInt(9999)
                + DeviceInfo.randomInt(9999) + DeviceInfo.randomInt(9999);
        report.sessionId = sessionId;
        report.gslbDuration = gslbDuration;
        report.totalDuration = totalDuration;
        statsReporter.setPlayer(report);
    }

    /**
     * Connects the core's callbacks to this class: it keeps the prepared, buffering and seeking
     * flags, sends errors through handleError, feeds statistics, and forwards each event to the
     * user listener with this player as its source.
     */
    private void registerListeners() {
        mediaPlayer.setOnPreparedListener(new NEPlayer.PreparedListener() {
            @Override
            public void onPrepared() {
                // Set before the user callback so getDuration and seekTo already work inside it.
                prepared = true;
                removeTimeoutProtect();
                // Restores the track saved before a retry or server switch, once only.
                if (selectedAudioTrack != -1) {
                    mediaPlayer.selectTrack(selectedAudioTrack);
                    selectedAudioTrack = -1;
                }
                mHandler.postDelayed(resetRetryRunnable, 10000);
                if (preparedListener != null) {
                    preparedListener.onPrepared(NEPlayerImpl.this);
                }
                synchronized (timerLock) {
                    // Any old timer is cancelled so there is only one polling thread; each new
                    // task starts at once.
                    if (positionTimer != null) {
                        positionTimer.cancel();
                    }
                    positionTimer = new Timer("playback");
                    if (currentPositionListener != null) {
                        positionTask = new PositionTask();
                        positionTimer.schedule(positionTask, 0, positionInterval);
                    }

                    if (realtimeListener != null) {
                        realTimeTask = new RealTimeTask();
                        positionTimer.schedule(realTimeTask, 0, realTimeInterval);
                    }

                    if (syncTimestampListener != null) {
                        syncTask = new SyncTask();
                        positionTimer.schedule(syncTask, 0, syncInterval);
                    }
                }
            }
        });
        mediaPlayer.setOnCompletionListener(new NEPlayer.CompletionListener() {
            @Override
            public void onCompletion() {
                // Polling stops and the statistics session ends with code 0 before the user is
                // told.
                cancelTimer();
                statsReporter.finish(0);
                if (completionListener != null) {
                    completionListener.onCompletion(NEPlayerImpl.this);
                }
            }
        });

        mediaPlayer.setOnBufferingListener(new NEPlayer.BufferingListener() {
            @Override
            public void onBuffering(int percent) {
                if (bufferingUpdateListener != null) {
                    bufferingUpdateListener.onBufferingUpdate(NEPlayerImpl.this, percent);
                }
            }
        });

        mediaPlayer.setOnSeekCompleteListener(new NEPlayer.SeekCompleteListener() {
            @Override
            public void onSeekComplete() {
                seeking = false;

                // Restores the user's mute setting, which seekTo had overridden.
                mediaPlayer.setMute(mute);
                if (seekCompleteListener != null) {
                    seekCompleteListener.onSeekComplete(NEPlayerImpl.this);
                }
            }
        });

        mediaPlayer.setOnReleasedListener(new NEPlayer.ReleasedListener() {
            @Override
            public void onReleased() {
                ProxyStarter.debug("NEAbstractMediaPlayer", "notifyOnReleased, listener:" + releasedListener);
                if (releasedListener != null) {
                    releasedListener.onReleased(NEPlayerImpl.this);
                }
            }
        });

        mediaPlayer.setOnVideoSizeChangedListener(new NEPlayer.VideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(int width, int height, int sar_num, int sar_den) {
                if (videoSizeChangedListener != null) {
                    videoSizeChangedListener.onVideoSizeChanged(NEPlayerImpl.this, width, height, sar_num, sar_den);
                }
            }
        });

        mediaPlayer.setOnErrorListener(new NEPlayer.ErrorListener() {
            @Override
            public boolean onError(int what, int extra) {
                return handleError(what, extra);
            }
        });

        mediaPlayer.setOnInfoListener(new NEPlayer.InfoListener() {
            @Override
            public boolean onInfo(int what, int extra) {
                // 701: buffering started, 702: buffering ended
                if (what == 701) {
                    // Buffering arms the timeout protection, so a stall that lasts too long
                    // reports -1004 through timeoutRunnable.
                    buffering = true;
                    startTimeoutProtect();
                } else if (what == 702) {
                    buffering = false;
                    removeTimeoutProtect();
                }
                // The user listener's answer is passed back to the core as the result.
                if (infoListener != null && infoListener.onInfo(NEPlayerImpl.this, what, extra)) {
                    return true;
                }
                return false;
            }
        });

        mediaPlayer.setOnSubtitleListener(new NEPlayer.SubtitleListener() {
            @Override
            public void onSubtitle(boolean show, int id, String text) {
                if (subtitleListener != null) {
                    subtitleListener.onSubtitle(show, id, text);
                }
            }
        });

        mediaPlayer.setOnHttpResponseInfoListener(new NEPlayer.HttpResponseInfoListener() {
            @Override
            public void onHttpResponseInfo(int code, String info) {
                if (httpResponseInfoListener != null) {
                    httpResponseInfoListener.onHttpResponseInfo(code, info);
                }
            }
        });

        mediaPlayer.setOnSyncContentListener(new NEPlayer.SyncContentListener() {
            @Override
            public void onSyncContent(List<String> syncContents) {
                if (currentSyncContentListener != null) {
                    currentSyncContentListener.onCurrentSyncContent(syncContents);
                }
            }
        });

        mediaPlayer.setOnStatisticsListener(new NEPlayer.StatisticsListener() {
            @Override
            public void onStatistics(NEStatisticsInfo neStatisticsInfo) {
                statsReporter.addSample(neStatisticsInfo);
            }
        });

        mediaPlayer.setOnFirstScreenListener(new NEPlayer.FirstScreenListener() {
            @Override
            public void onFirstScreen() {
                // The first frame on screen triggers the success report (type 1).
                reportStats(1, 0);
            }
        });
    }

    private int videoFormat = NELP_YUV420;
    private OnVideoFrameFilterListener videFrameFilterListener;
    private NEVideoRawData videoRawData;
    /**
     * The same raw data object is filled again for every frame, so a listener must copy any values
     * it wants to keep after the callback returns.
     */
    private NEPlayer.VideoRawDataListener mVideoDataCallback = new NEPlayer.VideoRawDataListener() {
        @Override
        public void onVideoRawData(byte[] usrData, int format, int width, int height, int[] stride) {
            if (videoRawData != null && videFrameFilterListener != null) {
                videoRawData.format = format;
                videoRawData.usrData = usrData;
                videoRawData.width = width;
                videoRawData.height = height;
                videoRawData.stride = stride;
                videFrameFilterListener.onVideoFrameFilter(videoRawData);
            }
        }
    };

    @Override
    public int setOnVideoFrameFilterListener(int frameFormat, OnVideoFrameFilterListener listener) {
        ProxyStarter.debug(logTag, "[user call]setOnVideoFrameFilterListener format: " + frameFormat + " listener: " + listener);

        // only frame format 1 is supported
        if (frameFormat != NELP_YUV420) {
            return -1;
        }
        videoFormat = frameFormat;
        // The core callback is installed before the user listener is stored; frames that arrive in
        // between are dropped by the null check in the callback.
        mediaPlayer.setVideoRawDataListener(frameFormat, mVideoDataCallback);
        videFrameFilterListener = listener;
        return 0;
    }

    /**
     * Only stores the config; setAudioFilter overwrites it, so it is used by applyFilters after a
     * reset unless a filter call replaced it.
     */
    @Override
    public int setAudioPcmDataConfig(NEAudioPcmConfig config) {
        ProxyStarter.debug(logTag, "[user call]setAudioPcmDataConfig config: " + config);

        if (config == null) {
            return -1;
        }
        audioPcmConfig = config;
        return 0;
    }

    private NEAudioRawData audioRawData;
    private OnAudioFrameFilterListener audioframeFilterListener;

    @Override
    public int setOnAudioFrameFilterListener(OnAudioFrameFilterListener listener) {
        ProxyStarter.debug(logTag, "[user call]setOnAudioFrameFilterListener listener: " + listener);

        return setAudioFilter(null, listener);
    }

    @Override
    public int setOnAudioFrameFilterListener(NEAudioPcmConfig config, OnAudioFrameFilterListener listener) {
        ProxyStarter.debug(logTag, "[user call]setOnAudioFrameFilterListener config: " + config + " listener: " + listener);

        return setAudioFilter(config, listener);
    }

    private int setAudioFilter(NEAudioPcmConfig config, OnAudioFrameFilterListener listener) {

        if (config == null) {
            // A null config means the default sample rate and channel values of NEAudioPcmConfig.
            config = new NEAudioPcmConfig();
        }
        audioPcmConfig = config;
        mediaPlayer.setAudioRawDataListener(audioPcmConfig.sampleRate,
                audioPcmConfig.channels, mAudioDataCallback);
        audioframeFilterListener = listener;
        return 0;
    }

    private NEPlayer.AudioRawDataListener mAudioDataCallback = new NEPlayer.AudioRawDataListener() {
        @Override
        public void onAudioRawData(int sampleRate, int channels, byte[] data, int len) {
            if (audioRawData != null && audioframeFilterListener != null) {
                audioRawData.usrData = data;
                audioRawData.sample_rate = sampleRate;
                audioRawData.channels = channels;
                audioRawData.data_size = len;
                audioframeFilterListener.onAudioFrameFilter(audioRawData);
            }
        }
    };


    /**
     * Guards the timer, its tasks, the polling listeners and their intervals. Tasks hold it while
     * calling listeners, so the setters wait until a running callback has finished.
     */
    private final Object timerLock = new Object();
    private Timer positionTimer;
    private PositionTask positionTask;
    private long positionInterval = 1000;
    private OnCurrentPositionListener currentPositionListener;

    /**
     * Cancelling the Timer also drops its scheduled tasks; onPrepared creates a new one.
     */
    private void cancelTimer() {
        synchronized (timerLock) {
            if (positionTimer != null) {
                positionTimer.cancel();
                positionTimer = null;
            }
        }
    }

    /**
     * Before prepare, or after the timer was cancelled, this only stores the values and onPrepared
     * schedules the task. The interval must be positive, since Timer.schedule throws
     * IllegalArgumentException for a period of 0 or less.
     */
    @Override
    public void setOnCurrentPositionListener(long interval, OnCurrentPositionListener listener) {
        ProxyStarter.debug(logTag, "[user call]setOnCurrentPositionListener"
                + ",interval:" + interval + ",listener:" + listener);

        synchronized (timerLock) {
            positionInterval = interval;
            currentPositionListener = listener;
            if (positionTimer != null) {
                if (positionTask != null) {
                    positionTask.cancel();
                    positionTask = null;
                }
                if (currentPositionListener != null) {
                    positionTask = new PositionTask();
                    positionTimer.schedule(positionTask, 0, positionInterval);
                }
            }
        }
    }

    private long realTime;
    private long realTimeInterval = 1000;
    private OnCurrentRealTimeListener realtimeListener;
    private RealTimeTask realTimeTask;

    /**
     * Works like setOnCurrentPositionListener, but for the unadjusted real time.
     */
    @Override
    public void setOnCurrentRealTimeListener(long interval, OnCurrentRealTimeListener listener) {
        ProxyStarter.debug(logTag, "[user call]setOnCurrentRealTimeListener"
                + ",interval:" + interval + ",listener:" + listener);
        synchronized (timerLock) {
            realTimeInterval = interval;
            realtimeListener = listener;
            if (positionTimer != null) {
                if (realTimeTask != null) {
                    realTimeTask.cancel();
                    realTimeTask = null;
                }
                if (realtimeListener != null) {
                    realTimeTask = new RealTimeTask();
                    positionTimer.schedule(realTimeTask, 0, realTimeInterval);
                }
            }
        }
    }

    private long syncTimestamp;
    private long syncInterval = 1000;
    private OnCurrentSyncTimestampListener syncTimestampListener;
    private SyncTask syncTask;

    /**
     * Works like setOnCurrentPositionListener, but for the SEI-based sync timestamp.
     */
    @Override
    public void setOnCurrentSyncTimestampListener(long interval, OnCurrentSyncTimestampListener listener) {
        ProxyStarter.debug(logTag, "[user call]setOnCurrentSyncTimestampListener"
                + ",interval:" + interval + ",listener:" + listener);

        synchronized (timerLock) {
            syncInterval = interval;
            syncTimestampListener = listener;
            if (positionTimer != null) {
                if (syncTask != null) {
                    syncTask.cancel();
                    syncTask = null;
                }
                if (syncTimestampListener != null) {
                    syncTask = new SyncTask();
                    positionTimer.schedule(syncTask, 0, syncInterval);
                }
            }
        }
    }

    private boolean syncOpen;

    @Override
    public boolean setSyncOpen(boolean enableOpen) {
        syncOpen = enableOpen;
        // Stored so that applySettings turns SEI timestamps on again after a core reset.
        mediaPlayer.setEnableSeiTimestamp(syncOpen);
        return true;
    }

    @Override
    public long getCurrentRealTime() {
        long time = fetchRealTime();
        ProxyStarter.debug(logTag, "[user call]getCurrentRealTime " + time);
        return time;
    }

    @Override
    public long getCurrentSyncTimestamp() {
        long time = fetchSyncTimestamp();
        ProxyStarter.debug(logTag, "[user call]getCurrentSyncTimestamp " + time);
        return time;
    }

    /**
     * Runs on the timer thread and calls the listener while holding timerLock.
     */
    private final class PositionTask extends TimerTask {
        @Override
        public void run() {
            synchronized (timerLock) {
                if (currentPositionListener != null) {
                    long position = mediaPlayer.getCurrentPosition();
                    currentPositionListener.onCurrentPosition(position);
                }
            }
        }
    }

    private final class RealTimeTask extends TimerTask {
        @Override
        public void run() {
            synchronized (timerLock) {
                if (realtimeListener != null) {
                    realtimeListener.onCurrentRealTime(fetchRealTime());
                }
            }
        }
    }

    private final class SyncTask extends TimerTask {
        @Override
        public void run() {
            synchronized (timerLock) {
                if (syncTimestampListener != null) {
                    syncTimestampListener.onCurrentSyncTimestamp(fetchSyncTimestamp());
                }
            }
        }
    }

    /**
     * After an error it returns the last value it read without asking the core; values of 0 or
     * less from the core become 0.
     */
    private synchronized long fetchSyncTimestamp() {
        if (!errored) {
            long newSyncTimestamp = mediaPlayer.getCurrentSeiPosition();

            syncTimestamp = newSyncTimestamp > 0 ? newSyncTimestamp : 0;
        }

        ProxyStarter.debug(logTag, "getSyncTimestamp " + syncTimestamp);

        return syncTimestamp;
    }

    /**
     * Same rule as fetchSyncTimestamp: values of 0 or less become 0, and the last value is
     * returned after an error.
     */
    private synchronized long fetchRealTime() {

        if (!errored) {
            long newRealTime = mediaPlayer.getCurrentNonAdjustPosition();
            realTime = newRealTime > 0 ? newRealTime : 0;
        }

        ProxyStarter.debug(logTag, "getRealTime " + realTime);

        return realTime;
    }

    /**
     * Besides returning the version and device id, it sets up storage and device info as a side
     * effect; a null context returns null.
     */
    public static NESDKInfo getSdkInfo(final Context context) {
        if (context == null) {
            return null;
        }

        final NESDKInfo info = new NESDKInfo();
        info.version = "v2.4.5";
        // The storage root is the external cache path with "/app" added, for example "/x/cache"
        // becomes "/x/cache/app".
        String cacheRoot = StorageHelper.getExternalCachePath(context.getApplicationContext()) + "/app";
        StorageHelper.init(context.getApplicationContext(), cacheRoot);

        DeviceInfo.InstanceHolder.instance.init(context.getApplicationContext(),
                StorageManager.getInstance().getPath(StorageType.TYPE_FILE));
        info.deviceId = DeviceInfo.InstanceHolder.instance.getDeviceId();

        return info;
    }

}
