/*
 * Wraps NEMediaPlayerEngine as a full player. setDataSource sorts the URL into protocol and
 * live/VOD flags, and for an .idx index it downloads and parses a list of definitions.
 * prepareAsync may block for up to 3 s on a GSLB request that can supply a primary and a fallback
 * pull URL plus buffer tuning, then configures the engine and starts its asynchronous preparation.
 * Native code calls back through static methods that hold the player only weakly, and events are
 * re-posted to PlayerMessageHandler, which runs prepared, buffering, error and recovery logic on
 * the looper thread. Statistics, jitter-buffer and timestamp loops reschedule themselves on
 * background handlers and stop once the volatile released flag is set by release.
 */
package com.netease.neliveplayer;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.Location;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.netease.neliveplayer.misc.PlayInfo;
import com.netease.neliveplayer.proxy.dc.sdk.DCClient;
import com.netease.neliveplayer.proxy.dc.sdk.model.ProductInfo;
import com.netease.neliveplayer.proxy.dc.sdk.model.SDKOptions;
import com.netease.neliveplayer.proxy.flv.FlvKeyLoader;
import com.netease.neliveplayer.proxy.gslb.GslbCallback;
import com.netease.neliveplayer.proxy.gslb.GslbManager;
import com.netease.neliveplayer.proxy.gslb.GslbRequest;
import com.netease.neliveplayer.proxy.gslb.GslbRequestTask;
import com.netease.neliveplayer.proxy.gslb.GslbResult;
import com.netease.neliveplayer.proxy.gslb.NEGslbOutParam;
import com.netease.neliveplayer.proxy.gslb.SdkParamBuilder;
import com.netease.neliveplayer.proxy.location.DeviceInfo;
import com.netease.neliveplayer.proxy.statistics.StatisticsReporter;
import com.netease.neliveplayer.proxy.upload.LogUploader;
import com.netease.neliveplayer.proxy.upload.db.LogEntry;
import com.netease.neliveplayer.proxy.upload.db.UploadLogStore;
import com.netease.neliveplayer.sdk.NECallback;
import com.netease.neliveplayer.sdk.NEDefinitionData;
import com.netease.neliveplayer.sdk.NELivePlayer;
import com.netease.neliveplayer.sdk.NEMediaInfo;
import com.netease.neliveplayer.sdk.constant.NEType;
import com.netease.neliveplayer.util.DefinitionUtils;
import com.netease.neliveplayer.util.LibraryLoader;
import com.netease.neliveplayer.util.crash.CrashReporter;
import com.netease.neliveplayer.util.crash.UncaughtHandler;
import com.netease.neliveplayer.util.digest.UrlHashUtils;
import com.netease.neliveplayer.util.logging.FileLogger;
import com.netease.neliveplayer.util.storage.ExternalStorage;
import com.netease.neliveplayer.util.storage.StoragePathHelper;
import com.netease.neliveplayer.util.storage.StorageType;
import com.netease.neliveplayer.util.thread.BackgroundHandlers;
import com.netease.neliveplayer.util.thread.HandlerThreadPool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also receives decoded raw frames from the engine through RawDataListener and forwards them to
 * the registered frame filter listeners. Most state lives in the package-private and private
 * fields declared near the end, shared between the looper thread, native callback threads and
 * background handlers.
 */
public final class NEMediaPlayerImpl  extends NEAbstractMediaPlayer implements
        NEMediaPlayerEngine.RawDataListener {

    /**
     * Native hook for choosing a decoder. It returns the codec name to use, or null when weakThiz
     * is not a WeakReference or the player has been collected. A CodecSelector set on the player
     * wins; otherwise DefaultCodecSelector.DEFAULT picks the highest-ranked decoder. Holding the
     * player through a WeakReference means a pending native call never keeps a discarded player
     * reachable.
     */
    protected static String onNativeSelectCodec(Object weakThiz, String mimeType,
            int profile, int level) {
        if (weakThiz == null || !(weakThiz instanceof WeakReference<?>))
            return null;

        @SuppressWarnings("unchecked")
        WeakReference<NEMediaPlayerImpl> weakPlayer = (WeakReference<NEMediaPlayerImpl>)weakThiz;
        NEMediaPlayerImpl player = weakPlayer.get();
        if (player == null) {
            return null;
        }

        CodecSelector codecSelector = player.codecSelector;
        if (codecSelector == null) {
            codecSelector = DefaultCodecSelector.DEFAULT;
        }
        return codecSelector.selectCodecName(mimeType, profile, level);
    }

    /**
     * Native synchronous request hook; the boolean tells native code whether the request was
     * handled. Unlike the other hooks, an invalid or collected player is an IllegalStateException
     * rather than a silent return. A BufferingChecker that reports ready answers every request
     * with true before the what code is even examined.
     */
    protected static boolean onNativeInvoke(Object weakThiz, int what, Bundle args) {
        FileLogger.info("NEMediaPlayer", String.format(Locale.US, "onNativeInvoke, what -> %d", what));
        if (weakThiz == null || !(weakThiz instanceof WeakReference<?>)) {
            throw new IllegalStateException("<null weakThiz>.onNativeInvoke()");
        }

        @SuppressWarnings("unchecked")
        WeakReference<NEMediaPlayerImpl> weakPlayer = (WeakReference<NEMediaPlayerImpl>) weakThiz;
        NEMediaPlayerImpl player = weakPlayer.get();
        if (player == null) {
            throw new IllegalStateException("<null weakPlayer>.onNativeInvoke()");
        }

        BufferingChecker bufferingChecker = player.bufferingChecker;
        if (bufferingChecker != null){
            if (bufferingChecker.isBufferingReady()) {
                return true;
            }
        }

        // Only request 65536 is served. It needs a non-negative segment_index in args (absent
        // means -1, which throws) and writes the provider's next URL back into args under "url". A
        // missing provider returns false, a null URL throws, and any other what returns false.
        switch (what) {
        case 65536:
            SegmentUrlProvider segInfo = player.segmentUrlProvider;
            if (segInfo == null)
                return false;

            int segmentIndex = args.getInt("segment_index", -1);
            if (segmentIndex < 0) {
                throw new InvalidParameterException("onNativeInvoke(invalid segment index)");
            }

            String newUrl = segInfo.nextSegmentUrl();
            if (newUrl == null) {
                throw new RuntimeException(new IOException(
                        "onNativeInvoke() = <NULL newUrl>"));
            }
            args.putString("url", newUrl);
            return true;
        default: return false;
        }
    }

    /**
     * Native event hook. It runs on whichever thread native code uses, so apart from one case it
     * only forwards the event to messageHandler, where handleMessage processes it on the looper
     * thread. Events for a null or collected player are dropped.
     */
    protected static void postEventFromNative(Object weakThiz, int what, int arg1, int arg2, Object obj) {
        if (weakThiz == null) {
            return;
        }
        @SuppressWarnings("unchecked")
        NEMediaPlayerImpl player = ((WeakReference<NEMediaPlayerImpl>) weakThiz).get();
        if (player == null) {
            return;
        }
        // For what 200 with arg1 2, start() is called directly on the calling thread before the
        // event is queued, so the engine starts without waiting for the looper.
        if (what == 200 && arg1 == 2) {
            player.start();
        }
        // messageHandler is null only when no looper existed at construction; events are then
        // lost.
        if (player.messageHandler != null) {
            Message message = player.messageHandler.obtainMessage(what, arg1, arg2, obj);
            player.messageHandler.sendMessage(message);
        }
    }

    /**
     * Passes a native option to the engine; calls made while the engine is null are ignored. Every
     * path in this class sets its options before calling mediaEngine.prepareAsync.
     */
    public final void setOption(int category, String name, long value) {
        if (mediaEngine != null) {
            mediaEngine.setOption(category, name, value);
        }
    }

    @Override
    protected final void finalize() throws Throwable {
    }

    /**
     * Application context taken in the constructor; release clears it.
     */
    private Context appContext;

    /**
     * Monitor that lets fetchPlayInfoList wait for its background download; the download notifies
     * it in finally, whether it succeeded or not.
     */
    private final Object fetchLock = new Object();

    /**
     * Definition entries parsed from an .idx index. fetchPlayInfoList fills it on a background
     * thread, and switchDefinition and the auto-switch timer read it. An empty list means the
     * source has no alternative definitions.
     */
    private List<PlayInfo> playInfoList = new ArrayList<>();

    /**
     * Set once the player has been released.
     */
    private volatile boolean released = false;

    /**
     * Keeps both the holder and its current Surface. The holder is needed for keep-screen-on and
     * for re-attaching the surface after a source or definition switch. A null holder detaches the
     * surface from the engine.
     */
    @Override
    public final void setDisplay(SurfaceHolder sh) {
        FileLogger.info("NEMediaPlayer", "setDisplay: "+((sh==null)?"null":(Integer.toHexString(sh.hashCode()))));
        mSurfaceHolder = sh;
        Surface surface;
        if (sh != null) {
            surface = sh.getSurface();
        } else {
            surface = null;
        }

        mSurface = surface;
        if (mediaEngine != null){
            mediaEngine.setSurface(surface);
        }
        FileLogger.info("NEMediaPlayer", "mSurface: "+((mSurface==null)?"null":(Integer.toHexString(mSurface.hashCode())))+" mMPEngine:"+((mediaEngine==null)?"null":(Integer.toHexString(mediaEngine.hashCode()))));
        updateScreenOn();
    }

    /**
     * A bare Surface leaves mSurfaceHolder unchanged, so keep-screen-on still follows any holder
     * given earlier; the warning is only logged.
     */
    @Override
    public final void setSurface(Surface surface) {
        FileLogger.info("NEMediaPlayer", "setSurface: "+((surface==null)?"null":(Integer.toHexString(surface.hashCode()))));
        if (screenOnWhilePlaying && surface != null) {
            FileLogger.warn("NEMediaPlayer", "setScreenOnWhilePlaying(true) is ineffective for Surface");
        }
        mSurface = surface;
        mediaEngine.setSurface(surface);
        updateScreenOn();
    }

    /**
     * Records the URL without touching the engine, which only gets a URL inside prepareAsync. It
     * returns false for a null path or for an RTMP push URL of the live-stream host. The protocol
     * and live/VOD flags derived here are read by prepareAsync, handleError and statistics. The
     * live flags are only ever set true here; resetPlayer and release clear them. A path ending in
     * .idx blocks the caller for up to 3 s while its definition index is fetched.
     */
    @Override
    public final boolean setDataSource( String path) throws IOException,
            IllegalArgumentException, SecurityException, IllegalStateException {
        FileLogger.info("NEMediaPlayer", "setDataSource path: " + path);
        if (path == null) {
            FileLogger.error("NEMediaPlayer", "path is null");
            return false;
        }
        if(path.contains(".live.stream.example") && path.startsWith("rtmp")){
            String prefix = path.substring(7,8);
            if(prefix != null && prefix.equals("p")){
                FileLogger.error("NEMediaPlayer", "path is push url,please use pull url");
                return false;
            }
        }

        mDataSource = path;
        mPlayUrl = path;
        // For an index file, fetchPlayInfoList may replace mDataSource and mPlayUrl with the first
        // listed stream URL. The protocol checks below then apply to that stream, not to the .idx
        // path.
        if (path.endsWith(".idx")) {
            fetchPlayInfoList(path);
        } else {
            mDataSource = path;
            mPlayUrl = path;
        }
        if (mDataSource.startsWith("rtmp")) {
            mIsNeteaseRtmp = true;
            mIsNeteaseHttp = false;
        } else if (mDataSource.startsWith("http") || mDataSource.startsWith("https")) {
            mIsNeteaseRtmp = false;
            mIsNeteaseHttp = true;
        }

        if (mDataSource.contains(".live.stream.example") || mDataSource.contains(".vod.stream.example")) {
            mIsNeteaseLive = true;
        }

        // mIsNeitib marks the live host. The prepared handler also sets it when the stream reports
        // a non-positive duration. It gates URL fallback, jitter-buffer control and down tactics.
        if (mDataSource.contains(".live.stream.example")) {
            mIsNeitib = true;
        }

        // The URL is stored in the uploader's sdkInfo; release only uploads logs when this url is
        // non-empty.
        if (statsLogger != null) {
            try {
                statsLogger.sdkInfo.put("url", mDataSource);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return true;
    }

    /**
     * Downloads the index on the shared background handler while the calling thread waits at most
     * 3 s on fetchLock. It then turns the parsed entries into NEDefinitionData, marks the first
     * one in use, switches the data source to the first entry's URL and reports the list to
     * definitionListener. If the download fails, times out or yields nothing, only an error is
     * logged and the .idx path stays the data source.
     */
    private void fetchPlayInfoList( String path) {
        try {
            final String url  =  path;
            BackgroundHandlers.getInstance().handler.post(new Runnable() {
                @Override
                public void run() {
                    HttpURLConnection conn = null;
                    try {
                        conn = (HttpURLConnection) new URL(url).openConnection();
                        conn.setRequestProperty("Charset", "UTF-8");//设置请求编码
                        conn.setRequestMethod("GET");//设置获取信息方式
                        conn.setConnectTimeout(5000);//设置连接超时时间
                        int responseCode = conn.getResponseCode();
                        if (responseCode == 200) {
                            InputStream inputStream = conn.getInputStream();
                            if (inputStream == null) {
                                return;
                            }
                            ExternalStorage.getInstance().initStorage();
                            // The index is saved under the file storage directory, named by the
                            // URL hash plus .idx, so repeated loads of the same URL overwrite the
                            // same file.
                            File file = new File(StoragePathHelper.getStoragePath(StorageType.TYPE_FILE) + UrlHashUtils.hash(url) + ".idx");
                            FileOutputStream fos = new FileOutputStream(file);
                            try {
                                // 1k的数据缓冲
                                byte[] bs = new byte[1024];
                                // 开始读取
                                int len;
                                while ((len = inputStream.read(bs)) != -1) {
                                    fos.write(bs, 0, len);
                                }
                                fos.flush();
                            } finally {
                                fos.close();
                            }
                            conn.disconnect(); //断开连接
                            // The engine parses the saved file. The list is replaced as a whole,
                            // so a second index load discards earlier entries.
                            ArrayList<PlayInfo> playInfos = mediaEngine.parsePlayInfoList(file.getAbsolutePath());//解析idx文件
                            playInfoList.clear();
                            playInfoList.addAll(playInfos);
                        } else {
                            FileLogger.error("NEMediaPlayer", "HttpURLConnection responseCode->" + responseCode);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        if (conn != null) {
                            conn.disconnect();
                        }
                        // Notifying in finally wakes the waiting caller as soon as the attempt
                        // ends: on success, on IOException, or on the early return for a null
                        // stream.
                        synchronized (fetchLock) {
                            fetchLock.notify();
                        }
                    }
                }
            });
            // Waits at most 3000 ms. After a timeout the list is read as it stands and may still
            // be empty, in which case the method continues without definitions.
            synchronized (fetchLock) {
                fetchLock.wait(3000); //最多等待3秒
            }
            if (playInfoList != null && playInfoList.size() > 0) {
                ArrayList<NEDefinitionData> datas = new ArrayList<NEDefinitionData>();
                for (PlayInfo info: playInfoList) {
                    NEDefinitionData data = new NEDefinitionData();
                    data.definitionType = NEDefinitionData.DefinitionType.typeOfValue(info.getDefinitionType());
                    datas.add(data);

                    FileLogger.info("NEMediaPlayer", "PlayInfo-> " + info);
                }

                datas.get(0).isUse = true;
                FileLogger.info("NEMediaPlayer", "NEPlayInfo->  definitionType=" + datas.get(0).definitionType + " isUse=" + datas.get(0).isUse);
                mDataSource = playInfoList.get(0).getUrl();
                mPlayUrl = mDataSource;
                if (definitionListener != null) {
                    definitionListener.onParseDefinition(datas);
                }

            } else {
                FileLogger.error("NEMediaPlayer", "error,the path list in document is empty. ");
            }

        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public final String getDataSource(){
        FileLogger.info("NEMediaPlayer", "getDataSource ");
        return  mDataSource;
   }

    /**
     * Runs on the caller's thread until the final engine call. It may block up to 3 s on the GSLB
     * request, then sets default options, down tactics and statistics, hands the URL to the
     * engine, and finally calls mediaEngine.prepareAsync with the decryption key. Completion
     * arrives later as the prepared event in PlayerMessageHandler. The order matters:
     * dealGslbResponse must run before mUseDownTactics is read, and statistics reuse the request
     * id and CDN label taken from the GSLB reply.
     */
    @Override
    public final void prepareAsync() throws IllegalStateException {
        FileLogger.info("NEMediaPlayer", "prepareAsync");
        // Start time for both gslbDuration and prepareDuration; the 408 event later adds
        // prepareDuration to the native first-screen time.
        long gslbStartTime = System.currentTimeMillis();
        /* 重置一些标记位 */
        this.released = false;
        // Clearing released lets the self-rescheduling runnables work again after an earlier
        // release. Clearing releaseBroadcastSent lets onVideoRelease broadcast again.
        this.releaseBroadcastSent = false;
        // gslb request
        if (mDataSource != null && (mIsNeteaseRtmp || mIsNeteaseHttp)
                && PlayerContext.getSettings().gslbEnabled) {
            // GSLB is only asked for rtmp or http(s) sources, and only when enabled in settings.
            // The callback fills mGSLBParam through gslbManager.outParam.
            mGSLBParam = new NEGslbOutParam();
            GslbManager gslbManager = new GslbManager();
            gslbManager.outParam = mGSLBParam;
            JSONObject request = new JSONObject();
            JSONObject sdkParams = SdkParamBuilder.buildSdkParams(mDataSource);
            try {
                request.put("pullUrl", mDataSource);
                request.put("version", "v1.4.6" + "-android");
                request.put("sdkParas", sdkParams);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // gslbHostIp is resolved once, on a background thread started when the class loads.
            // Once it is available, the static GslbManager.gslbUrl is rewritten to use it, which
            // affects every later request in the process.
            if (gslbHostIp != null) {
                GslbManager.gslbUrl = String.format(Locale.US, "http://%s/getpullurl", gslbHostIp);
            }
            GslbRequest gslbRequest = new GslbRequest("POST", GslbManager.gslbUrl, request.toString(),
                    new GslbCallback(gslbManager));
            new Thread(new GslbRequestTask(gslbRequest)).start();
            try {
                // The request runs on its own thread while this thread waits on gslbManager.lock
                // for at most 3000 ms. timedOut is set true after the wait in both cases, whether
                // the callback notified or the wait expired.
                synchronized (gslbManager.lock) {
                    FileLogger.debug("NEGslbManager", "gslb request wait");
                    gslbManager.lock.wait(3000);
                    gslbManager.timedOut = true;
                    FileLogger.debug("NEGslbManager", "gslb request wait timeout: 3000");
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // Fields that a failed or late reply left unset are still null, so pullUrls is checked
            // before use.
            if (mGSLBParam != null) {
                mRequestId = mGSLBParam.requestId;

                String type;
                mPlayURL = new String[MAX_CNT];
                mCndType = new String[MAX_CNT];
                mCNDURLOk = new boolean[MAX_CNT];
                NEGslbOutParam.CND_TYPE cndType = NEGslbOutParam.CND_TYPE.NULL;

                JSONObject pullUrlEntry = null;
                JSONArray array;
                if (mGSLBParam.pullUrls != null) {
                    array = mGSLBParam.pullUrls;
                    // At most MAX_CNT (2) pull URLs are kept. Index 0 becomes the primary mPlayUrl
                    // and index 1 is the fallback that switchUrl moves to. With three entries in
                    // the reply mPlayCnt is 2; with one it is 1, and no fallback is ever tried.
                    mPlayCnt = Math.min(array.length(), MAX_CNT);
                    for (int a = 0; a < mPlayCnt; a++) {
                        try {
                            pullUrlEntry = array.getJSONObject(a);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        if (pullUrlEntry != null) {
                            String playUrl = pullUrlEntry.optString("url");
                            // The cdnType string is mapped to a CND_TYPE; "Unknown" is only
                            // honoured when the entry has a URL. cndType carries across
                            // iterations, and mGSLBParam.cndType ends with the last value
                            // processed, which dealGslbResponse uses to decide on down tactics.
                            type = pullUrlEntry.optString("cdnType");
                            pullUrlEntry.optBoolean("resolved");

                            if (TextUtils.isEmpty(playUrl)) {
                                if ("CNC".equals(type)) {
                                    cndType = NEGslbOutParam.CND_TYPE.WANGSU;
                                } else if ("dnion".equals(type)) {
                                    cndType = NEGslbOutParam.CND_TYPE.DILIAN;
                                }
                            } else {
                                if ("CNC".equals(type)) {
                                    cndType = NEGslbOutParam.CND_TYPE.WANGSU;
                                } else if ("dnion".equals(type)) {
                                    cndType = NEGslbOutParam.CND_TYPE.DILIAN;
                                } else if ("Unknown".equals(type)) {
                                    cndType = NEGslbOutParam.CND_TYPE.SERVER_AUTO;
                                }
                            }

                            if (playUrl != null) {
                                mPlayURL[a] = playUrl;  //把url保存到属性
                            }

                            // mCndType holds the short label reported in statistics for each slot;
                            // anything not matched becomes "unknown".
                            if (NEGslbOutParam.CND_TYPE.WANGSU.equals(cndType)) {
                                mCndType[a] = "ws";
                            } else if (NEGslbOutParam.CND_TYPE.DILIAN.equals(cndType)) {
                                mCndType[a] = "dnlive";
                            } else {
                                mCndType[a] = "unknown";
                            }

                            mGSLBParam.cndType = cndType;
                        }
                    }
                }

                // A first URL from the reply replaces the user's URL for playback. mDataSource
                // keeps the original, which getDataSource still returns.
                if (mPlayURL[0] != null) {
                    mPlayUrl = mPlayURL[0];
                }
                if (mCndType[0] != null) {
                    statsUrlOpenSourceType = mCndType[0];
                }
            }
        }
        // Measures only the GSLB phase, including the full 3 s when no reply arrives.
        gslbDuration = (int) (System.currentTimeMillis() - gslbStartTime);

        // set default options
        setOption(1, "reconnect", 1);
        // These defaults are applied on every prepare, so switchContentUrl and switchDefinition,
        // which call prepareAsync, get them again. The decode-error recovery in case 801 does not
        // pass through here.
        setOption(4, "framedrop", 0);
        setOption(2, "skip_loop_filter", 0);
        setOption(4, "mediacodec-handle-resolution-change", 1);
        setOption(4, "enable-accurate-seek", 1);

        // Uses the same condition as the request, so a response is only interpreted when one was
        // made. A missing reply or missing rules turns down tactics off.
        if (mDataSource != null && (mIsNeteaseRtmp || mIsNeteaseHttp)
                && PlayerContext.getSettings().gslbEnabled) {
            dealGslbResponse(mGSLBParam);
        }

        // Statistics run for live-host sources, or for other sources when the GSLB reply set
        // analyzeEnabled. Each sample array holds one window: statsWindowSize 60 divided by
        // statsIntervalSec 1 gives 60 slots, which statsRunnable indexes by statsLogCount.
        if (PlayerContext.getSettings().statisticsEnabled && (mIsNeteaseLive || (!mIsNeteaseLive && analyzeEnabled))) {
            FileLogger.debug(DEBUG_TAG, "set statistics log,isSendStatisticsLog->" + true);
            mIsStatisticsLog = true;
            if (mIsStatisticsLog) {
                if (statisticsReporter == null) {
                    statisticsReporter = new StatisticsReporter();
                }
                if (statisticsReporter != null) {
                    statsTimestamp = new long[statsWindowSize / statsIntervalSec];
                    statsFps = new int[statsWindowSize / statsIntervalSec];
                    statsCurBandwidth = new int[statsWindowSize / statsIntervalSec];
                    statsSegBandwidth = new int[statsWindowSize / statsIntervalSec];
                    statsAuBandwidth = new int[statsWindowSize / statsIntervalSec];

                    statsNetJitter = new int[statsWindowSize / statsIntervalSec];
                    statsNetStreamJitter = new int[statsWindowSize / statsIntervalSec];

                    statsErrorCodes = new ArrayList<String>();
                    statsVResolution = new String[statsWindowSize / statsIntervalSec];
                    statsLogCount = 0;
                    if (statisticsReporter != null) {
                        // Report metadata lives in static fields of StatisticsReporter, so every
                        // player in the process shares it. createTime is the session id, which is
                        // the construction time in milliseconds.
                        String timestamp = sessionId;
                        String pullUrl = mPlayUrl;
                        String cndType = statsUrlOpenSourceType;
                        String requestId = mRequestId;
                        String isp = DeviceInfo.InstanceHolder.INSTANCE.getOperatorName();
                        String deviceId = DeviceInfo.InstanceHolder.INSTANCE.getDeviceId();
                        String network = DeviceInfo.InstanceHolder.INSTANCE.getNetworkType();
                        // The reported session id is eight calls to DeviceInfo.randomNumber(9999)
                        // joined as decimal text, so its length varies with the values drawn. It
                        // is regenerated on every prepare.
                        int r1 = DeviceInfo.randomNumber(9999);
                        int r2 = DeviceInfo.randomNumber(9999);
                        int r3 = DeviceInfo.randomNumber(9999);
                        int r4 = DeviceInfo.randomNumber(9999);
                        int r5 = DeviceInfo.randomNumber(9999);
                        int r6 = DeviceInfo.randomNumber(9999);
                        int r7 = DeviceInfo.randomNumber(9999);
                        int r8 = DeviceInfo.randomNumber(9999);
                        String sId = Integer.toString(r1) + Integer.toString(r2) + Integer.toString(r3) + Integer.toString(r4) + Integer.toString(r5) + Integer.toString(r6) + Integer.toString(r7) + Integer.toString(r8);
                        boolean isOpen = mMediaCodecOn;
                        StatisticsReporter.createTime = timestamp;
                        StatisticsReporter.sdkVersion = "v1.4.6-and";
                        StatisticsReporter.pullUrl = pullUrl;
                        StatisticsReporter.cdnType = cndType;
                        // A missing GSLB request id is reported as "unknown".
                        if (requestId == null) {
                            StatisticsReporter.requestId = "unknown";
                        } else {
                            StatisticsReporter.requestId = requestId;
                        }
                        StatisticsReporter.isp = isp;
                        StatisticsReporter.deviceId = deviceId;
                        StatisticsReporter.sessionId = sId;
                        StatisticsReporter.network = network;
                        StatisticsReporter.hardwareEnabled = isOpen;
                    }
                }
            }

        }

        FileLogger.info("NEMediaPlayer", "mUseDownTactics = " + mUseDownTactics);
        // Down tactics come from applyDownTactics. Startup delay and buffer time are only sent
        // when the delay is below the threshold and each value lies in its range. For example,
        // delay 500 with threshold 3000 passes both checks, while delay 50 passes the comparison
        // but is skipped for being under 100. The 25 buffer parameters are sent only as a set,
        // after isBufParasValid.
        if (mUseDownTactics) {
            if (mStartupDelay < mStartupThreshold) {
                if (mStartupDelay >= 100 && mStartupDelay <= 10000) {
                    mediaEngine.setLaunchDelay(mStartupDelay);
                }
                if (mStartupThreshold >= 1000 && mStartupThreshold < 20000) {
                    mediaEngine.setBufferTime(mStartupThreshold);
                }
            }
            if (isBufParasValid()) {
                mediaEngine.setBufferParam(mT1, mT2, mT3, mT4, mT5, mT6, mT7, mT8,
                                           mT9, mT10, mT11, mT12, mT13, mT14, mT15,
                                           mT16, mT17, mT18, mT19, mT20, mT21, mT22, mT23, mT24, mT25);
            }

        }
        try {

            // Any URL containing .flv, including in its query string, forces the flv format.
            if(mPlayUrl.contains(".flv")){
                mediaEngine.setFormat("flv");
            }
            mediaEngine.setDataSource(mPlayUrl,null,null);   //设置播放url
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Time from entry until the URL is handed to the engine, GSLB included.
        prepareDuration = System.currentTimeMillis() - gslbStartTime;
        FileLogger.debug(DEBUG_TAG, "prepareDuration: " + prepareDuration);
        // For a live source with a fallback URL, a 3 s watchdog moves to the second URL if
        // preparation has not finished and no switch has happened yet. handleError applies the
        // same rule when an early error occurs.
        if (!mPrepared && !mUrlChangeState && mIsNeitib && mPlayCnt > 1) { //准备超时
            messageHandler.postDelayed(new SourceSwitchTask(this),3000);
        }

        // Preparation completes asynchronously. mDecryptionKey stays null unless setDecryptionKey
        // ran first.
        mediaEngine.prepareAsync(mDecryptionKey); //异步准备
    }

    /**
     * Marks the player as playing, which acquires any wake lock and updates keep-screen-on before
     * the engine starts. postEventFromNative may also call this from a native thread.
     */
    @Override
    public final void start() throws IllegalStateException {
        FileLogger.info("NEMediaPlayer", "start ");
        updateWakeLock(true);
        mediaEngine.start();
    }

    /**
     * Moves playback to the second GSLB pull URL after a failed or slow first attempt. It resets
     * the engine, points the static statistics at the fallback, re-applies the playback timeout so
     * the protocol timeout option is set again, and re-prepares with the same surface and key.
     * mUrlChangeState makes this a one-shot switch, since both the watchdog and handleError test
     * it. Callers check mPlayCnt > 1 first, because slot 1 is otherwise null.
     */
    final void switchUrl() {
        this.reset();
        FileLogger.info("NEMediaPlayer", "switchUrl");
        StatisticsReporter.cdnType = mCndType[1];
        StatisticsReporter.pullUrl = mPlayURL[1];
        // Converts the stored millisecond timeout back to seconds for setPlaybackTimeout, which
        // adds 5000 ms again. The default 15000 gives 15 - 5 = 10 and stays 15000; a 9000 ms
        // setting gives 4 and stays 9000. A non-positive difference falls back to 10.
        setPlaybackTimeout(mPlaybackTimeoutInMs / 1000 - 5 > 0 ? mPlaybackTimeoutInMs / 1000 - 5 : 10);
        try {
            if(mPlayURL[1].contains(".flv")){
                mediaEngine.setFormat("flv");
            }
            mediaEngine.setDataSource(mPlayURL[1],null,null);
        } catch (IOException e) {
            e.printStackTrace();
        }
        mediaEngine.setSurface(mSurface);

        mediaEngine.prepareAsync(mDecryptionKey); //prepare again
        mUrlChangeState = true;
    }

    /**
     * Drops the playing state (wake lock, keep-screen-on) before stopping the engine.
     */
    @Override
    public final void stop() throws IllegalStateException {
        FileLogger.info("NEMediaPlayer", "stop ");
        updateWakeLock(false);
        mediaEngine.stop();
    }

    /**
     * Drops the playing state (wake lock, keep-screen-on) before pausing the engine.
     */
    @Override
    public final void pause() throws IllegalStateException {
        FileLogger.info("NEMediaPlayer", "pause ");
        updateWakeLock(false);
        mediaEngine.pause();
    }

    /**
     * Only acts on a change. Keeping the screen on also needs the player to be playing and a
     * SurfaceHolder from setDisplay.
     */
    @Override
    public final void setScreenOnWhilePlaying(boolean screenOn) {
        FileLogger.info("NEMediaPlayer", "setScreenOnWhilePlaying, screenOn: " + screenOn);

        if (screenOnWhilePlaying != screenOn) {
            if (screenOn && mSurfaceHolder == null) {
                FileLogger.warn("NEMediaPlayer", "setScreenOnWhilePlaying(true) is ineffective without a SurfaceHolder");
            }
            screenOnWhilePlaying = screenOn;
            updateScreenOn();
        }
    }

    /**
     * The single place that tracks the playing flag. The wake lock is acquired or released only
     * when its held state differs, so repeated start or pause calls keep it balanced;
     * keep-screen-on is then refreshed. With no wake lock, only the flag and the screen state
     * change.
     */
    @SuppressLint("Wakelock")
    private void updateWakeLock(boolean playing) {
        if (wakeLock != null) {
            if (playing && !wakeLock.isHeld()) {
                wakeLock.acquire();
            } else if (!playing && wakeLock.isHeld()) {
                wakeLock.release();
            }
        }
        this.playing = playing;
        updateScreenOn();
    }

    /**
     * The holder keeps the screen on only while both screenOnWhilePlaying and playing are true; a
     * bare Surface offers no such control.
     */
    private void updateScreenOn() {
        if (mSurfaceHolder != null) {
            mSurfaceHolder.setKeepScreenOn(screenOnWhilePlaying && playing);
        }
    }

    /**
     * Returns the width from the last size event (what 5): 0 before that event and after reset.
     * The not-prepared case is only logged.
     */
    @Override
    public final int getVideoWidth() {
        FileLogger.info("NEMediaPlayer", "getVideoWidth");
        if(!mPrepared){
            FileLogger.info("NEMediaPlayer", "the player not prepared, please wait!");
        }
        return mVideoWidth;
    }

    @Override
    public final int getVideoHeight() {
        FileLogger.info("NEMediaPlayer", "getVideoHeight");
        if(!mPrepared){
            FileLogger.info("NEMediaPlayer", "the player not prepared, please wait!");
        }
        return mVideoHeight;
    }

    /**
     * The seek is passed on even before preparation; that case only gets a log line.
     */
    @Override
    public final void seekTo( long msec) throws IllegalStateException {
        FileLogger.info("NEMediaPlayer", "seek to : " + msec);
        if(!mPrepared){
            FileLogger.info("NEMediaPlayer", "the player not prepared, please wait!");
        }
        mediaEngine.seekTo(msec);
    }

    /**
     * During a definition switch this returns the position captured when the switch began, so
     * callers do not see the new stream's start position. Before preparation it returns -1.
     */
    @Override
    public final long getCurrentPosition() {
        FileLogger.info("NEMediaPlayer", "getCurrentPosition");
        if (mSwitchDefinition) {
            return mCurSeektime;
        }
        if(!mPrepared){
            FileLogger.info("NEMediaPlayer", "the player not prepared, please wait!");
            return -1;
        }
        if(mPrepared) {
            return mediaEngine.getCurrentPosition();
        } else{
            return 0;
        }
    }

    /**
     * Returns -1 until prepared. The prepared handler calls this and treats a non-positive value
     * as a live stream.
     */
    @Override
    public final long getDuration() {
        FileLogger.debug("NEMediaPlayer", "getDuration");
        if(!mPrepared){
            FileLogger.info("NEMediaPlayer", "the player not prepared, please wait!");
            return -1;
        }
        if(mPrepared) {
            long duration = mediaEngine.getDuration();
            FileLogger.info("NEMediaPlayer", "media duration : " + duration);
            return duration;
        }else{
            return 0;
        }
    }

    @Override
    public final long getPlayableDuration() {
        FileLogger.info("NEMediaPlayer", "getPlayableDuration");
        if(!mPrepared){
            FileLogger.info("NEMediaPlayer", "the player not prepared, please wait!");
            return -1;
        }
        if(mPrepared) {
            return mediaEngine.getPlayableDuration();
        } else{
            return 0;
        }
    }

    /**
     * Order matters here. released is set first so background loops stop at their next run, then
     * the wake lock and screen are cleared, listeners are dropped and a final statistics report is
     * queued. Both that report and the engine release are posted to the Default handler with a 10
     * ms delay, so the report runs first. Pending work on the shared background handler and on
     * messageHandler is removed, which also cancels buffering timeouts and switch watchdogs.
     */
    @Override
    public final void release() {
        FileLogger.info("NEMediaPlayer", "release player!");
        this.released = true;

        mSourcSwitching = false;
        updateWakeLock(false);
        updateScreenOn();
        DeviceInfo.InstanceHolder.INSTANCE.releaseLocation();

        //release dc
        DCClient.stop();

        // resetListeners runs before any further work, so no listener is called from here on.
        resetListeners();
        if (mIsStatisticsLog) {
            sendStatistics();
        }

        if(realTimeHandler != null) {
            realTimeHandler.removeCallbacksAndMessages(null);
            realTimeHandler = null;
        }

        BackgroundHandlers.getInstance().handler.removeCallbacksAndMessages(null);
        messageHandler.removeCallbacksAndMessages(null);

        // The engine is released on the Default handler thread, not the caller's. If the GSLB
        // reply enabled debug and a URL was recorded, the log uploader uploads the session log
        // before its database is closed.
        HandlerThreadPool.getInstance().getHandler("Default").postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mediaEngine != null) {
                    mediaEngine.release();
                    FileLogger.info("NEMediaPlayer", "release player,mMPEngine release!");
                }
                if (statsLogger != null) {
                    LogUploader logUploader = statsLogger;
                    FileLogger.info("NELogUtils", " uninit: mCurrentLogFileName " + logUploader.currentLogFileName
                            + "#" + logUploader.debugEnabled);
                    if (logUploader.debugEnabled && !"".equals(logUploader.sdkInfo.optString("url"))) {
                        logUploader.uploadLog(logUploader.sdkInfo, logUploader.currentLogFileName, logUploader.latestLog);
                    }
                    if (logUploader.logStore != null) {
                        UploadLogStore logStore = logUploader.logStore;
                        if (logStore.database != null) {
                            logStore.database.close();
                            logStore.database = null;
                        }
                        logUploader.logStore = null;
                    }
                    statsLogger = null;
                }
            }
        }, 10);

        // Restores the uncaught-exception handler that CrashReporter keeps as defaultHandler,
        // undoing the UncaughtHandler installed by initPlayer. The CrashReporter singleton is
        // dropped so a new player starts fresh.
        CrashReporter exceptionCrashHandler = CrashReporter.getInstance();
        Thread.setDefaultUncaughtExceptionHandler(exceptionCrashHandler.defaultHandler);
        exceptionCrashHandler.defaultHandler = null;
        CrashReporter.instance = null;

        wakeLock = null;
        mSurfaceHolder = null;
        mGSLBParam = null;
        appContext = null;
        mPrepared = false;
        errorHandled = false;
        connectionStatus = 0;
        mIsNeteaseLive = false;
        mIsNeitib = false;
        mUrlChangeState = false;
        // Back to the single-URL state, so no fallback is considered until a new GSLB reply
        // arrives.
        mPlayCnt = 1;
        realTimeIntervalMillis = 1000;
    }

    /**
     * Resets the engine, the video size and the one-shot errorHandled latch. The prepared flag and
     * statistics are untouched; resetPlayer clears those for switches.
     */
    @Override
    public final void reset() {
        FileLogger.info("NEMediaPlayer", "reset");
        updateWakeLock(false);
        if (mediaEngine != null) {
            mediaEngine.reset();
        }
        mVideoWidth = 0;
        mVideoHeight = 0;
        errorHandled = false;
    }

    @Override
    public final void setVolume(float leftVolume) {
        FileLogger.info("NEMediaPlayer", "set volume : " + leftVolume);
        mediaEngine.setVolume(leftVolume);
    }

    /**
     * Builds a snapshot from the engine's codec strings, each of the form "mode,type". A string
     * "x,y" yields mode x and type y; a string without a comma yields only the mode, with an empty
     * type; an empty string leaves both fields unset.
     */
    @Override
    public final NEMediaInfo getMediaInfo() {
        FileLogger.info("NEMediaPlayer", "getMediaInfo");
        NEMediaInfo mediaInfo = new NEMediaInfo();
        mediaInfo.mMediaPlayerName = "NELivePlayer";

        String videoDecoderInfo = mediaEngine.getVideoCodecInfo();

        if (!TextUtils.isEmpty(videoDecoderInfo)) {
            String [] mediaInfos = videoDecoderInfo.split(",");
            if(mediaInfos.length >= 2){
                mediaInfo.mVideoDecoderMode = mediaInfos[0];
                mediaInfo.mVideoStreamType  = mediaInfos[1];
            }else{
                if(mediaInfos.length > 0){
                    mediaInfo.mVideoDecoderMode = mediaInfos[0];
                    mediaInfo.mVideoStreamType = "";
                }
            }
        }

        String audioDecoderInfo = mediaEngine.getAudioCodecInfo();
        if (!TextUtils.isEmpty(audioDecoderInfo)) {
            String [] mediaInfos = audioDecoderInfo.split(",");
            if(mediaInfos.length >= 2){
                mediaInfo.mAudioDecoderMode = mediaInfos[0];
                mediaInfo.mAudioStreamType  = mediaInfos[1];
            } else {
                if(mediaInfos.length > 0){
                    mediaInfo.mAudioDecoderMode = mediaInfos[0];
                    mediaInfo.mAudioStreamType = "";
                }
            }
        }

        return mediaInfo;
    }

    // -----------------------------------------------------------
    // Private init
    public NEMediaPlayerImpl(Context context) {
        // Only the application context is kept, so an Activity passed in is not retained.
        appContext = context.getApplicationContext();
        initPlayer();
    }

    /**
     * Sets up process-wide state before the player is usable: a new PlayerContext singleton,
     * external storage paths, the data-collection client, a global uncaught-exception handler and
     * the native libraries. After that come the message handler, the engine and the log uploader.
     * The libraries are loaded before NEMediaPlayerEngine is constructed. Creating another player
     * replaces PlayerContext.instance and the default uncaught handler.
     */
    private void initPlayer() {
        FileLogger.info("NEMediaPlayer", "initPlayer ");
        // The construction time in milliseconds also serves as the create_time reported with
        // statistics.
        sessionId = Long.toString(System.currentTimeMillis());
        // init storage sdk
        (PlayerContext.instance = new PlayerContext()).appContext = appContext.getApplicationContext();
        Context storageContext = PlayerContext.instance.appContext;
        ExternalStorage externalStorage = ExternalStorage.getInstance();
        externalStorage.context = storageContext;
        externalStorage.storageState = ExternalStorage.checkStorageState(storageContext);
        String sdkStorageRoot = null;
        if (!TextUtils.isEmpty(sdkStorageRoot)) {
            File rootDir = new File(sdkStorageRoot);
            if (!rootDir.exists()) {
                rootDir.mkdirs();
            }
            if (rootDir.exists() && !rootDir.isFile()) {
                externalStorage.rootPath = sdkStorageRoot;
                if (!sdkStorageRoot.endsWith("/")) {
                    externalStorage.rootPath = sdkStorageRoot + "/";
                }
            }
        }
        // Without a configured root, storage goes under the external storage directory in a folder
        // named after the app package. The trailing slash lets file names be appended directly.
        if (TextUtils.isEmpty(externalStorage.rootPath)) {
            externalStorage.rootPath = Environment.getExternalStorageDirectory().getPath() + "/"
                    + storageContext.getPackageName() + "/";
        }
        externalStorage.createSubDirs();

        final String appId = "nrtc_player";
        final String appVersion = "v1.4.6";
        SDKOptions sdkOptions = new SDKOptions();
        sdkOptions.outputLog = "rel".equals("dev");
        DCClient.init(PlayerContext.instance.appContext, new ProductInfo(appId, null, appVersion), sdkOptions);

        // init crash and error
        CrashReporter exceptionCrashHandler = CrashReporter.getInstance();
        // UncaughtHandler wraps the CrashReporter singleton; release puts back the handler
        // CrashReporter holds as defaultHandler.
        Thread.setDefaultUncaughtExceptionHandler(new UncaughtHandler(exceptionCrashHandler, appContext));

        // init so
        LibraryLoader.loadNativeLibrary("nelpengine");
        LibraryLoader.loadNativeLibrary("nelprender");
        LibraryLoader.loadNativeLibrary("neliveplayer");

        Looper looper;
        // Events are delivered on the constructing thread's looper if it has one, otherwise on the
        // main looper.
        if ((looper = Looper.myLooper()) != null) {
            messageHandler = new PlayerMessageHandler(this, looper);
        } else if ((looper = Looper.getMainLooper()) != null) {
            messageHandler = new PlayerMessageHandler(this, looper);
        } else {
            messageHandler = null;
        }

        // The statistics handler exists only when statistics were enabled at construction. Later
        // code posts to it only when mIsStatisticsLog is set, which requires the same setting.
        if (PlayerContext.getSettings().statisticsEnabled) {
            statisticsHandler = HandlerThreadPool.getInstance().getHandler("StatisticsHandler");
        }
        mediaEngine = new NEMediaPlayerEngine(this);
        int  level = "rel".equals("dev") ? 2 : 4;
        statsLogger = new LogUploader(level);
        mediaEngine.setLogLevel(level);

        if (PlayerContext.getSettings().statisticsEnabled) {
            HandlerThreadPool.getInstance().getHandler("Default").post(new InitTask(this));
        }
    }

    /**
     * Records 1 (first frame rendered) or 2 (failure before preparation) and sends the connection
     * report on the background handler.
     */
    private void startConnectionStatusThread( int state) {
        FileLogger.info("NEMediaPlayer", "start send connection status thread");
        connectionStatus = state;
        BackgroundHandlers.getInstance().handler.post(connectionStatusRunnable);
    }

    /**
     * Looper-thread dispatcher for native events. It holds the player weakly so queued messages do
     * not keep a released player alive, and it drops every event once the engine's native handle
     * is 0.
     */
    private static final class PlayerMessageHandler extends Handler {
        private final WeakReference<NEMediaPlayerImpl> mWeakPlayer;

        public PlayerMessageHandler( NEMediaPlayerImpl player, Looper looper) {
            super(looper);
            mWeakPlayer = new WeakReference<NEMediaPlayerImpl>(player);
        }

        @Override
        public void handleMessage(final Message msg) {
            final NEMediaPlayerImpl player = mWeakPlayer.get();
            if (player == null || (player.mediaEngine == null) || (player.mediaEngine.getNativeMediaPlayer() == 0)) {
                FileLogger.debug(DEBUG_TAG, "NEMediaPlayer went away with unhandled events in handleMessage");
                return;
            }

            switch (msg.what) {
            case 0:
                return;
            case 1:
                FileLogger.info(DEBUG_TAG, "MEDIA_PREPARED");
                // A non-positive duration after preparation is taken to mean a live stream. That
                // enables the jitter-buffer and buffer-size loops below and the live-only recovery
                // rules.
                player.mPrepared = true;
                if (player.getDuration() <= 0) {
                    player.mIsNeitib = true;
                }
                if (player.preparedListener != null) {
                    player.preparedListener.onPrepared(player);
                }
                // add for statistic log
                FileLogger.debug(DEBUG_TAG, "start statistics thread");
                // netStatsRunnable refills statsData every second, and statsRunnable samples it
                // into the window. statsRunnable starts 1 s later so its first sample sees engine
                // data.
                player.statsData  = new int[8];
                if (player.mIsStatisticsLog) {
                    player.statisticsHandler.post(player.netStatsRunnable);
                    player.statisticsHandler.postDelayed(player.statsRunnable, 1000);
                }

                //add for audio sync and jitter bufsize control thread
                if (player.mIsNeitib) {
                    BackgroundHandlers.getInstance().handler.post(player.mJitterBuffer);
                    BackgroundHandlers.getInstance().handler.post(player.mBufferSizeCtrlRunnable);
                }

                return;

            case 2:
                FileLogger.info(DEBUG_TAG, "MEDIA_PLAYBACK_COMPLETE");
                // Completion drops the wake lock and stops statistics sampling before listeners
                // hear about it.
                player.updateWakeLock(false);

                if (player.mIsStatisticsLog) {
                    player.cancelStatistics();
                }

                player.notifyCompletion();
                return;

            case 3:
                return;

            case 4:
                if (player.seekCompleteListener != null) {
                    player.seekCompleteListener.onSeekComplete(player);
                }
                return;

            case 5:
                FileLogger.info(DEBUG_TAG, "MEDIA_SET_VIDEO_SIZE: w = " + msg.arg1 + " h = " + msg.arg2);
                player.mVideoWidth = msg.arg1;
                player.mVideoHeight = msg.arg2;
                player.notifyVideoSizeChanged(player.mVideoWidth, player.mVideoHeight, player.sar_num, player.sar_den);
                return;

            // For live-host sources the code is kept for the next statistics report.
            // statsErrorCodes is created on demand because statistics may not have been set up.
            case 6:
                if (player.mIsNeteaseLive) {
                    player.lastErrorCode = msg.arg1;
                    if (player.statsErrorCodes == null) {
                        player.statsErrorCodes = new ArrayList<String>();
                    }
                    player.statsErrorCodes.add(Integer.toString(player.lastErrorCode));
                }
                return;

            case 99:
                return;

            // Errors go first to handleError, which may recover by switching URL or answer a
            // definition-switch callback. Only otherwise does the error listener see the error,
            // and completion is signalled if the listener does not claim it.
            case 100:
                FileLogger.info(DEBUG_TAG, "Error (" + msg.arg1 + "," + msg.arg2 + ")");
                if (!player.handleError(msg.arg1, msg.arg2)) {
                    if (player.errorListener == null || !player.errorListener.onError(player, msg.arg1, msg.arg2)) {
                        player.notifyCompletion();
                    }
                    player.updateWakeLock(false);
                }
                return;

            case 200:
                switch (msg.arg1) {
                case NEType.NELP_FIRST_VIDEO_RENDERED:
                    FileLogger.info(DEBUG_TAG, "NELP_FIRST_VIDEO_RENDERED");
                    // The first frame of the new stream ends a definition switch: the caller's
                    // callback succeeds and getCurrentPosition reports real positions again.
                    if (player.mSwitchDefinition) {
                        NECallback<Void> callback = player.mDefinitionHandler;
                        if(callback != null) {
                            callback.onSuccess(null);
                        }
                        player.mSwitchDefinition = false;
                    }
                    player.notifyInfo(msg.arg1, msg.arg2);
                    return;

                case NEType.NELP_BUFFERING_START:
                    FileLogger.info(DEBUG_TAG, "MEDIA_INFO_BUFFERING_START");
                    // Buffering start sets up three independent reactions. A timeout turns into a
                    // buffering error after mPlaybackTimeoutInMs, an auto-switch check runs after
                    // 5 s when definitions exist, and a 1 s debounce keeps short stalls from being
                    // announced. bufferFlag and mBufferingEnd are cleared here, and the end event
                    // sets them.
                    player.bufferFlag.set(false);
                    player.mBufferingEnd = false;
                    // 设置缓冲超时runnable
                    player.bufferTimeoutRunnable =
                            new TimeoutRunnable(player, msg);
                    // With the default timeout this fires after 15000 ms, unless the end event
                    // removes it first.
                    player.messageHandler.postDelayed(player.bufferTimeoutRunnable, player.mPlaybackTimeoutInMs);
                    if (player.playInfoList != null && player.playInfoList.size() > 0) {
                        player.messageHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!player.mBufferingEnd) {        //缓冲超过5s了，需要自动切换流
                                    if(player.playInfoList != null && player.playInfoList.size() > 0) {
                                        player.notifyInfo(NEType.NELP_NET_STATE_BAD, 0);
                                        int index = 0;
                                        // Picks the entry with the smallest definition type value,
                                        // keeping the first one on ties; for example, types [2, 0,
                                        // 1] give index 1. The switch is skipped if that stream is
                                        // already playing, if a switch is running, or if auto
                                        // switching is off. NET_STATE_BAD has already been
                                        // reported either way.
                                        for (int i = 1; i < player.playInfoList.size(); i++) {
                                            if (player.playInfoList.get(i).getDefinitionType() < player.playInfoList.get(index).getDefinitionType()) {
                                                index = i;
                                            }
                                        }
                                        NEDefinitionData.DefinitionType switchDef = NEDefinitionData.DefinitionType.typeOfValue(player.playInfoList.get(index).getDefinitionType());
                                        if (player.mDataSource != null && player.mDataSource.equals(player.playInfoList.get(index).getUrl())) {  //如果当前的url等于要切换的url,则返回
                                            FileLogger.info(DEBUG_TAG, "AutoSwitchDefinition:mDataSource equals sd url,not switch");
                                            return;
                                        }
                                        if (player.mSwitchDefinition) {  //正在切换流,则返回
                                            FileLogger.info(DEBUG_TAG, "AutoSwitchDefinition:in switch definition,not switch");
                                            return;
                                        }
                                        if (player.mAutoSwitchDefinition) {
                                            player.switchDefinition(switchDef,false);
                                            if (player.definitionListener != null) {
                                                player.definitionListener.onAutoSwitchDefinition(switchDef);
                                            }
                                        }
                                    }
                                }
                        }
                        },5000);
                    }

                    final int extra = msg.arg2;
                    // After waiting up to 1000 ms, this thread announces buffering start only if
                    // the end event has not claimed bufferFlag first; getAndSet lets exactly one
                    // side win. The announcement is posted back to messageHandler so listeners
                    // still run on the looper.
                    new Thread(){
                        @Override
                        public void run() {
                            try {
                                synchronized (player.bufferLock) {
                                    player.bufferLock.wait(1000);
                                    if (!player.bufferFlag.getAndSet(true)) {
                                        player.mBufferingStart = true;
                                        player.messageHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                player.notifyInfo(NEType.NELP_BUFFERING_START, extra);
                                            }
                                        });
                                    }

                                }
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }.start();
                    return;
                case NEType.NELP_BUFFERING_END:
                    FileLogger.info(DEBUG_TAG, "MEDIA_INFO_BUFFERING_END");

                    // cancel timeout handler
                    player.mBufferingEnd = true;
                    if (player.bufferTimeoutRunnable != null) {
                        player.messageHandler.removeCallbacks(player.bufferTimeoutRunnable);
                        player.bufferTimeoutRunnable = null;
                    }
                    synchronized (player.bufferLock){
                        // End is announced only when start was announced, meaning the waiting
                        // thread already set the flag. For a stall under 1 s the end side wins and
                        // listeners see neither event. notify wakes the waiting thread early; it
                        // then finds the flag set and stays silent.
                        if (player.bufferFlag.getAndSet(true)){
                            player.notifyInfo(msg.arg1,msg.arg2);
                        }
                        player.bufferLock.notify();
                    }
                    return;

                case NEType.NELP_FIRST_AUDIO_RENDERED:
                    FileLogger.info(DEBUG_TAG, "NELP_FIRST_AUDIO_RENDERED");
                    player.notifyInfo(msg.arg1,msg.arg2);
                    return;

                default:
                    return;
                }

            case 405:
                FileLogger.info(DEBUG_TAG, "media net connect duration = " + msg.arg1);
                player.netConnectDuration = msg.arg1;
                return;

            case 406:
                FileLogger.info(DEBUG_TAG, "media parse stream duration = " + msg.arg1);
                player.parseStreamDuration = msg.arg1;
                return;

            case 407:
                FileLogger.info(DEBUG_TAG, "media receive first pkt duration = " + msg.arg1);
                player.firstPacketDuration = msg.arg1;
                return;

            case 408:
                FileLogger.info(DEBUG_TAG, "media render first frame duration = " + msg.arg1 + " first screen duration = " + msg.arg2);
                player.firstPicRenderDuration = msg.arg1;
                // First-screen time adds the Java-side prepareDuration to the native value. For
                // example, a native 800 ms after a 350 ms prepare (GSLB included) is reported as
                // 1150 ms.
                player.firstScreenDuration = msg.arg2 + (int)player.prepareDuration;
                FileLogger.info(DEBUG_TAG, "mFirstRenderDuration = "+player.firstScreenDuration);
                // For live-host sources with statistics on, the successful connection report is
                // sent now that all timing values are known.
                if (player.mIsNeteaseLive && PlayerContext.getSettings().statisticsEnabled) {
                    player.startConnectionStatusThread(1);
                    return;
                }
                break;

            case 800:
                FileLogger.error(DEBUG_TAG, "MEDIA_VIDEO_PARSE_ERROR");
                if (player.mIsStatisticsLog && player.mPrepared) {
                    player.cancelStatistics();
                }
                if (player.videoParseErrorListener != null) {
                    player.videoParseErrorListener.onVideoParseError(player);
                }
                return;

            // Recovers from a decode error by rebuilding the engine session on the same URL. VOD
            // resumes at the current position through seek-at-start, while live streams start at
            // 0. mediacodec is re-enabled if it was on, the flv format is re-set and the surface
            // re-attached before prepareAsync. The GSLB step and default options of prepareAsync
            // are not repeated.
            case 801:
                FileLogger.error(DEBUG_TAG, "MEDIA_VIDEO_DECODE_ERROR,reset and replay");
                long seekPosition = 0;
                if (!player.mIsNeitib) {
                    seekPosition = player.getCurrentPosition();
                }
                player.reset();
                player.setOption(4, "seek-at-start", seekPosition);

                if (player.mMediaCodecOn) {
                    player.setOption(4, "mediacodec", 1);
                }
                try {
                    if(player.mPlayUrl.contains(".flv")){
                        player.mediaEngine.setFormat("flv");
                    }
                    player.mediaEngine.setDataSource(player.mPlayUrl,null,null);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                player.mediaEngine.setSurface(player.mSurface);

                player.mediaEngine.prepareAsync(player.mDecryptionKey); //prepare again
                return;

            case 1001:
                // The native side reports whether hardware decoding is actually in use. This
                // updates the flag reported in statistics and re-applied after resets.
                player.mMediaCodecOn = msg.arg1 == 1;
                FileLogger.info(DEBUG_TAG, "mMediaCodecOn = " + player.mMediaCodecOn);
                if (player.statisticsReporter == null) {
                    player.statisticsReporter = new StatisticsReporter();
                }
                if (player.statisticsReporter != null) {
                    StatisticsReporter.hardwareEnabled = player.mMediaCodecOn;
                }
                return;

            case 10001:
                // The sample aspect ratio numerator and denominator are kept so every later size
                // notification carries them.
                player.sar_num = msg.arg1;
                player.sar_den = msg.arg2;
                player.notifyVideoSizeChanged(player.mVideoWidth, player.mVideoHeight, player.sar_num, player.sar_den);
                return;

            case 11001:
                FileLogger.info(DEBUG_TAG, "first render duration = " + msg.arg1);
                return;

            case 11002:
                player.notifyInfo(msg.arg1, msg.arg2);
                return;

            default:
                FileLogger.error(DEBUG_TAG, "Unknown message type " + msg.what);
                break;
            }
        }
    }

    /**
     * Decides whether an error is absorbed (true) or passed on to the error listener (false).
     * errorHandled latches on the first call, so later errors are absorbed until reset,
     * resetPlayer or release clears it. A live source that fails before preparation with an unused
     * fallback switches URL. A failure during a definition switch goes to that switch's callback.
     * Otherwise a failure report is sent for pre-preparation live errors and statistics sampling
     * stops.
     */
    private boolean handleError( int what, int extra) {
        FileLogger.error(DEBUG_TAG, "handleError code " + what + "ext" + extra);

        if (errorHandled) {
            return true;
        }
        errorHandled = true;

        if (!mPrepared&& !mUrlChangeState && mIsNeitib
                && mPlayCnt > 1) {
            switchUrl();
            return true;
        }

        if (!mPrepared && mIsNeteaseLive && PlayerContext.getSettings().statisticsEnabled) {
            startConnectionStatusThread(2); //2表示失败
        }

        if (mIsStatisticsLog && mPrepared) {
            cancelStatistics();
        }

        if (mSwitchDefinition) {
            DefinitionUtils.callbackError(mDefinitionHandler);
            mSwitchDefinition = false;
            return true;
        }

        return  false;
    }

    /**
     * Sends one connection report as JSON over HTTP POST on the background handler. It combines
     * the static session fields of StatisticsReporter with this player's startup timings. Status 2
     * (failure) reports first_screen_time as -1. The device location is fetched once per player,
     * and location updates are released right after. Failures are only logged.
     */
    Runnable connectionStatusRunnable = new Runnable() {
        @Override
        public void run() {
            int connectionStatus = NEMediaPlayerImpl.this.connectionStatus;
            if (statisticsReporter == null) {
                statisticsReporter = new StatisticsReporter();
            }

            double latitude  = 0.0;
            double longitude = 0.0;
            if (mLocation == null) {
                mLocation = DeviceInfo.InstanceHolder.INSTANCE.getCurrentLocation();
                DeviceInfo.InstanceHolder.INSTANCE.releaseLocation();
            }
            if (mLocation != null) {
                latitude = mLocation.getLatitude();
                longitude = mLocation.getLongitude();
            }
            statisticsReporter.firstRenderDuration = Integer.toString(firstScreenDuration);
            statisticsReporter.gslbDuration = Integer.toString(gslbDuration);
            statisticsReporter.netConnectDuration = Integer.toString(netConnectDuration);
            statisticsReporter.parseStreamDuration = Integer.toString(parseStreamDuration);
            statisticsReporter.firstPacketDuration = Integer.toString(firstPacketDuration);
            statisticsReporter.firstPicRenderDuration = Integer.toString(firstPicRenderDuration);
            long printTime = System.currentTimeMillis();
            Long.toString(System.currentTimeMillis());
            if(connectionStatus == 2)
                statisticsReporter.firstRenderDuration = Integer.toString(-1);
            try {
                URL url = new URL("http://statistic.live.stream.example/sdkstats/report/type=4?version=1");
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("device_id", StatisticsReporter.deviceId);
                jsonObject.put("session_id", StatisticsReporter.sessionId);
                jsonObject.put("platform", "Android-" + android.os.Build.VERSION.RELEASE);
                jsonObject.put("manufacturer", android.os.Build.MODEL);
                jsonObject.put("network", StatisticsReporter.network);
                jsonObject.put("isp", StatisticsReporter.isp);
                jsonObject.put("sdk_version", StatisticsReporter.sdkVersion);
                jsonObject.put("pull_url",StatisticsReporter.pullUrl);
                jsonObject.put("cdn_type", StatisticsReporter.cdnType);
                jsonObject.put("request_id", StatisticsReporter.requestId);
                jsonObject.put("create_time", StatisticsReporter.createTime);
                jsonObject.put("real_v_res", "0x0");

                if (StatisticsReporter.hardwareEnabled) {
                    jsonObject.put("hardware", "true");
                } else {
                    jsonObject.put("hardware", "false");
                }

                jsonObject.put("first_screen_time", statisticsReporter.firstRenderDuration);
                jsonObject.put("gslb_duration", statisticsReporter.gslbDuration);
                jsonObject.put("net_connect_duration", statisticsReporter.netConnectDuration);
                jsonObject.put("parse_stream_duration", statisticsReporter.parseStreamDuration);
                jsonObject.put("receive_first_pkt_duration", statisticsReporter.firstPacketDuration);
                jsonObject.put("first_pic_render_duration", statisticsReporter.firstPicRenderDuration);
                jsonObject.put("connectStats", Integer.toString(connectionStatus));
                jsonObject.put("print_time", Long.toString(printTime));
                jsonObject.put("userLatitude",latitude);
                jsonObject.put("userLongitude",longitude);

                jsonObject.put("real_v_fps", Long.toString(0));
                jsonObject.put("real_p_v_fps", Integer.toString(0));
                jsonObject.put("real_v_kbps", Integer.toString(0));
                jsonObject.put("real_a_kbps", Integer.toString(0));
                jsonObject.put("real_block_num", Integer.toString(0));
                jsonObject.put("real_flush_buf_num", Integer.toString(0));
                jsonObject.put("block_times", "");

                // JSONObject escapes "/" as "\/"; undoing that keeps URLs in the payload as plain
                // text.
                String s = jsonObject.toString().replace("\\/", "/");
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setDoOutput(true);
                connection.setDoInput(true);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type","application/json;charset=utf-8");
                connection.getOutputStream().write(s.getBytes());
                // Reading the response code completes the exchange; only the status is logged.
                int code = connection.getResponseCode();
                if (code == 200) {
                    FileLogger.info("NEStatisticsLog", "test: in sendConnstatus finished");
                } else {
                    FileLogger.info("NEStatisticsLog", "test: in sendConnstatus, response: " + code);
                }
            } catch (IOException e) {
                FileLogger.error("NEStatisticsLog", "test: in sendConnstatus, recv code is error: " +e.getMessage());
            } catch (Exception e) {
                FileLogger.error("NEStatisticsLog", "test: in sendConnstatus, recv code is error2: " +e.getMessage());
            }
        }
    };

    /**
     * Fires when a buffering stall outlasts mPlaybackTimeoutInMs. Player and message are both held
     * weakly, so a collected player, or an engine without a native handle, makes it a no-op. A
     * stall that is still open becomes NELP_EN_BUFFERING_ERROR and takes the same handleError,
     * listener and completion path as native errors.
     */
    private static final class TimeoutRunnable implements Runnable {
        private final WeakReference<NEMediaPlayerImpl> mWeakPlayer;
        private final WeakReference<Message> mWeakMessage;

        public TimeoutRunnable(NEMediaPlayerImpl player, Message msg) {
            mWeakPlayer = new WeakReference<NEMediaPlayerImpl>(player);
            mWeakMessage = new WeakReference<Message>(msg);
        }

        @Override
        public void run() {
            NEMediaPlayerImpl player = mWeakPlayer.get();
            Message msg = mWeakMessage.get();
            if (player == null || (player.mediaEngine == null) || (msg == null)
                    || (player.mediaEngine.getNativeMediaPlayer() == 0)) {
                FileLogger.debug(DEBUG_TAG, "TimeOutRunnable NEMediaPlayer went away with unhandled events in handleMessage");
                return;
            }
            if (!player.mBufferingEnd) {    // bufferingend message lost
                FileLogger.error(DEBUG_TAG, "buffer time out");
                if (!player.handleError(NEType.NELP_EN_BUFFERING_ERROR, 0)) {
                    if (player.errorListener == null || !player.errorListener.onError(player, NEType.NELP_EN_BUFFERING_ERROR, 0)) {
                        player.notifyCompletion();
                    }
                    player.updateWakeLock(false);
                }
            }
        }
    }

    /**
     * Besides the base listeners, drops the codec selector, the raw frame filters, the definition
     * callback and the real-time listener.
     */
    @Override
    public final void resetListeners() {
        super.resetListeners();
        codecSelector = null;
        mVideoFrameFilterListener = null;
        mAudioFrameFilterListener = null;
        mDefinitionHandler = null;
        realTimeListener = null;
    }

    @Override
    public final void setBufferStrategy( int type) {
        FileLogger.info(DEBUG_TAG, "setBufferStrategy: " + type);
        mediaEngine.setBufferStrategy(type);
    }

    /**
     * mMediaCodecOn remembers the choice so switchContentUrl, switchDefinition and decode-error
     * recovery can re-apply mediacodec after a reset. The engine's 1001 report later overwrites it
     * with the decoder actually used.
     */
    @Override
    public final void setHardwareDecoder( boolean onOff) {
        FileLogger.info(DEBUG_TAG, "setHardwareDecoder: " + onOff);

        if (onOff) {
            setOption(4, "mediacodec", 1);
            mMediaCodecOn = true;
        } else {
            setOption(4, "mediacodec", 0);
            mMediaCodecOn = false;
        }
    }

    /**
     * Maps to start-on-prepared; with it off, the app calls start itself after the prepared event.
     */
    @Override
    public final void setShouldAutoplay( boolean onOff) {
        FileLogger.info(DEBUG_TAG, "setShouldAutoplay: " + onOff);
        setOption(4, "start-on-prepared", onOff ? 1 : 0);
    }

    @Override
    public final void setAutoSwitchDefinition( boolean onOff) {
        FileLogger.info(DEBUG_TAG, "setAutoSwitchDefinition: " + onOff);
        mAutoSwitchDefinition = onOff;
    }

    @Override
    public final void setMute( boolean onOff) {
        FileLogger.info(DEBUG_TAG, "setMute: " + onOff);
        mediaEngine.setMute(onOff);
    }

    @Override
    public final boolean getSnapshot( Bitmap snapshot) {
        FileLogger.info(DEBUG_TAG, "getSnapshot: " + ((snapshot==null)?"null":(Integer.toHexString(snapshot.hashCode()))));
        return mediaEngine.getSnapshot(snapshot);
    }

    @Override
    public final String getVersion(){
        final String version = "v1.4.6";
        FileLogger.info(DEBUG_TAG,"getVersion,VERSION: " + version);
        return version;
    }

    /**
     * Factors outside 0.5 to 2.0 fall back to normal speed: 3.0 becomes 1.0, while 0.5 and 2.0
     * pass unchanged.
     */
    @Override
    public final void setPlaybackSpeed( float factor) {
        FileLogger.info(DEBUG_TAG, "setPlaybackSpeed: " + factor);
        if (factor < 0.5f || factor > 2.0f) {
            factor = 1.0f;
        }
        mediaEngine.setPlaybackSpeed(factor);
    }

    /**
     * The timeout is in seconds, and only 1 to 10 is accepted; anything else is logged and
     * ignored, leaving the 15000 ms default. The buffering watchdog gets 5 s of slack over the
     * network timeout: 4 s gives 9000 ms for the watchdog and 4,000,000 µs for the native option.
     * The option depends on the protocol flags, so it takes effect only after setDataSource. For a
     * source that is neither rtmp nor http, only the watchdog changes.
     */
    @Override
    public final void setPlaybackTimeout(long timeout) {
        FileLogger.info(DEBUG_TAG, "setPlaybackTimeout: " + timeout);
        if (timeout > 0 && timeout <= 10) {
            mPlaybackTimeoutInMs = timeout * 1000 + 5000;
            // the native timeout options are in microseconds
            long timeoutUs = timeout * 1000000L;
            if (mIsNeteaseRtmp) {
                setOption(1, "rw_timeout", timeoutUs);
                return;
            }
            if (mIsNeteaseHttp) {
                setOption(1, "timeout", timeoutUs);
            }
            return;
        }
        FileLogger.info(DEBUG_TAG, "return setPlaybackTimeout: " + timeout);
    }

    /**
     * Accepts the GSLB buffer parameters only as a whole. Each of mT1 to mT12 must be in its range
     * (mT9 may also be 0), mT2 must be below mT3, and mT1 must lie between them. For example, mT2
     * 2000, mT3 6000 and mT1 4000 pass the cross checks, while mT1 1500 fails them. mT13 to mT25
     * are not checked.
     */
    private boolean isBufParasValid() {
        return (mT1 >= 1000 && mT1 <= 10000)
                && (mT2 >= 1000 && mT2 <= 4000)
                && (mT3 >= 4000 && mT3 <= 10000)
                && (mT4 >= 3000 && mT4 <= 10000)
                && (mT5 >= 5000 && mT5 <= 15000)
                && (mT6 >= 5 && mT6 <= 50)
                && (mT7 >= 5 && mT7 <= 30)
                && (mT8 >= 5 && mT8 <= 30)
                && (mT9 == 0 || (mT9 >= 1000 && mT9 <= 10000))
                && (mT10 >= 10000 && mT10 <= 60000)
                && (mT11 >= 8000 && mT11 <= 30000)
                && (mT12 >= 5000 && mT12 <= 20000)
                && (mT2 < mT3)
                && (mT1 >= mT2 && mT1 <= mT3)
                ;
    }

    /**
     * Copies the server's startup and buffer tuning into fields read by prepareAsync, but only for
     * live-host sources; for others down tactics are turned off. Separately, it records whether
     * debug log upload and stream analysis are on, and passes the analyze duration to the engine.
     */
    private void applyDownTactics( GslbResult response) {
        if (response == null) {
            return;
        }
        if (mIsNeitib) {
            mStartupDelay = response.launchDelay;
            mStartupThreshold = response.bufferTime;
            mT1 = response.bufferParam1;
            mT2 = response.bufferParam2;
            mT3 = response.bufferParam3;
            mT4 = response.bufferParam4;
            mT5 = response.bufferParam5;
            mT6 = response.bufferParam6;
            mT7 = response.bufferParam7;
            mT8 = response.bufferParam8;
            mT9 = response.bufferParam9;
            mT10 = response.bufferParam10;
            mT11 = response.bufferParam11;
            mT12 = response.bufferParam12;
            mT13 = response.bufferParam13;
            mT14 = response.bufferParam14;
            mT15 = response.bufferParam15;
            mT16 = response.bufferParam16;
            mT17 = response.bufferParam17;
            mT18 = response.bufferParam18;
            mT19 = response.bufferParam19;
            mT20 = response.bufferParam20;
            mT21 = response.bufferParam21;
            mT22 = response.bufferParam22;
            mT23 = response.bufferParam23;
            mT24 = response.bufferParam24;
            mT25 = response.bufferParam25;
            mUseDownTactics = true;
        } else {
            mUseDownTactics = false;
        }

        statsLogger.debugEnabled = response.debugEnabled;
        // With debug upload on, the current session is queued in the upload_log table after old
        // rows are trimmed.
        if (statsLogger.debugEnabled) {
            LogEntry entry = new LogEntry();
            entry.sdkInfo = statsLogger.sdkInfo.toString();
            entry.sdkLog = statsLogger.currentLogFileName;
            entry.status = 0;
            entry.createTime = statsLogger.sdkInfo.optString("create_time");
            UploadLogStore logStore = statsLogger.getLogStore();
            if (logStore.database != null) {
                Cursor cursor = null;
                try {
                    // keep only the newest records before adding this one
                    cursor = logStore.database.rawQuery("SELECT id FROM upload_log ORDER BY id DESC", null);
                    // Keeps the four newest ids before inserting, so at most five rows remain.
                    // With ids 10 down to 4, position 3 holds id 7, ids below 7 are deleted, and
                    // the new row joins 7 to 10.
                    if (cursor.getCount() > 4) {
                        cursor.moveToPosition(3);
                        int id = cursor.getInt(0);
                        logStore.database.delete("upload_log", "id < ?", new String[]{String.valueOf(id)});
                    }
                    logStore.database.execSQL("INSERT INTO upload_log(sdkInfo,sdkLog,status,createTime) VALUES(?,?,?,?)",
                            new Object[]{entry.sdkInfo, entry.sdkLog, Integer.valueOf(entry.status), entry.createTime});
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
            // latestLog is read back after the insert; release uses it when uploading.
            statsLogger.latestLog = statsLogger.getLogStore().queryLatestLog();
        }

        analyzeEnabled = response.analyzeEnabled;
        mediaEngine.setAnalyzeDuration(response.analyzeDuration);
        FileLogger.info(DEBUG_TAG, "DownTactics finished!");
    }

    /**
     * Down tactics need the reply's rules, and a missing reply or missing rules counts as failure.
     * For live-host sources the CDN type taken from the pull URL list must also be recognised:
     * NULL means no entry was, and that counts as failure.
     */
    private void dealGslbResponse( NEGslbOutParam outParam) {
        if (outParam == null) {
            FileLogger.info(DEBUG_TAG, "dealGslbResponse  outParam == null");
            onGslbFailed();
            return;
        }

        GslbResult retParam = outParam.rules;
        if (retParam == null) {
            FileLogger.info(DEBUG_TAG, "dealGslbResponse  retParam == null");
            onGslbFailed();
            return;
        }

        if (mIsNeitib) {
            switch (outParam.cndType) {
            case NULL:
                onGslbFailed();
                break;
            case SERVER_AUTO:
            case WANGSU:
            case DILIAN:
                applyDownTactics(retParam);
                break;
            default:
                break;
            }
        } else {
            applyDownTactics(retParam);
        }
    }

    /**
     * Failure only disables down tactics; playback continues with the URL chosen so far.
     */
    private void onGslbFailed() {
        mUseDownTactics = false;
        FileLogger.info(DEBUG_TAG, "gslb DownTactics error!");
    }

    /**
     * Stops statistics sampling and, for live streams, the jitter-buffer and buffer-size loops.
     * The partially filled window is not sent here; sendStatistics does that.
     */
    private void cancelStatistics() {
        FileLogger.info(DEBUG_TAG, "cancel statistics");
        if (mIsStatisticsLog) {
            statisticsHandler.removeCallbacksAndMessages(null);
        }
        if (mIsNeitib) {
            BackgroundHandlers.getInstance().handler.removeCallbacks(mJitterBuffer);
            BackgroundHandlers.getInstance().handler.removeCallbacks(mBufferSizeCtrlRunnable);
        }
    }

    /**
     * Stops sampling and sends the partial window on the Default handler after 10 ms. The newest
     * sample is left out, so 25 collected samples go out as 24, and with 0 or 1 samples nothing is
     * sent. The final flag false sets this apart from the full-window report in statsRunnable.
     */
    private void sendStatistics() {
        statisticsHandler.removeCallbacksAndMessages(null);
        HandlerThreadPool.getInstance().getHandler("Default").postDelayed(new Runnable() {
            @Override
            public void run() {
                if (statsLogCount > 1) {
                    StatisticsReporter.sendStatisticsReport(statsTimestamp, mVideoWidth + "x" + mVideoHeight, statsFps,
                            statsSegBandwidth, statsCurBandwidth, statsAuBandwidth, statsNetJitter, statsNetStreamJitter,
                            statsErrorCodes, statsVResolution, statsLogCount - 1, false);
                    statsLogCount = 0;
                    statsErrorCodes.clear();
                }
            }
        }, 10);
    }

    /**
     * Watchdog that prepareAsync posts 3 s after handing the first URL to the engine. If the
     * stream is still not prepared and no switch has happened, it moves to the fallback URL. As an
     * inner class, it reads mUrlChangeState and calls switchUrl on the enclosing instance rather
     * than on the weakly held player.
     */
    private final class SourceSwitchTask implements Runnable {
        private final WeakReference<NEMediaPlayerImpl> mWeakPlayer;

        public SourceSwitchTask( NEMediaPlayerImpl player) {
            mWeakPlayer = new WeakReference<NEMediaPlayerImpl>(player);
        }

        @Override
        public void run() {
            NEMediaPlayerImpl player = mWeakPlayer.get();
            if (player == null) {
                FileLogger.debug(DEBUG_TAG, "NEMediaPlayer went away with unhandled events in SourceSwitchTask");
                return;
            }
            if (!player.mPrepared&& !mUrlChangeState && player.mIsNeitib
                    && player.mPlayCnt > 1) {
                switchUrl();
            }
        }
    }

    /**
     * Hands the parameters to DecryptionTask, started with execute; the outcome goes to
     * decryptionListener.
     */
    @Override
    public final void initDecryption(String flvKeyKey, String path, String inKey,
                               String method, NELivePlayer.OnDecryptionListener decryptionListener) {
        FileLogger.info(DEBUG_TAG, "initDecryption");
        new DecryptionTask(this, flvKeyKey, path, inKey, method, decryptionListener).execute(flvKeyKey);
    }

    /**
     * The key is kept for every later engine prepareAsync, including switches and recovery, and
     * its length is passed to the engine now. FlvKeyCheckTask checks the key asynchronously and
     * reports to the listener. Calling this before prepareAsync makes the key apply to the first
     * preparation.
     */
    @Override
    public final void setDecryptionKey(byte[] decryptionKey, int decryptionKeyLen, NELivePlayer.OnDecryptionListener decryptionListener) {
        FileLogger.info(DEBUG_TAG, "setDecryptionKey: " + decryptionKey + " , " + decryptionKeyLen);
        mDecryptionKey = decryptionKey;
        mDecryptionKeyLen = decryptionKeyLen;
        mediaEngine.setFlvKeyLen(decryptionKeyLen);
        new FlvKeyCheckTask(this,decryptionKey,decryptionListener).execute();
    }

    /**
     * Restarts playback on another URL with the same surface. A pending buffering start is closed
     * for listeners, and the engine and per-stream state are reset (resetPlayer also flushes
     * statistics). mediacodec is re-applied, then the full setDataSource and prepareAsync path
     * runs, GSLB included. mSourcSwitching stops onVideoRelease from broadcasting for the release
     * this causes. Returns 0 once preparation has started, or -1 on IOException.
     */
    @Override
    public final int switchContentUrl( String newUrl) {
        FileLogger.info(DEBUG_TAG, "switchContentUrl,url:" + newUrl);
        if (mBufferingStart) {
            FileLogger.info(DEBUG_TAG,"switchContentUrl:send buffering end msg");
            notifyInfo(NEType.NELP_BUFFERING_END, 0);
            mBufferingStart = false;
        }
        mSourcSwitching = true;
        this.reset();
        resetPlayer();

        FileLogger.info(DEBUG_TAG, "switchUrl");
        Surface surface;
        if (mSurfaceHolder != null) {
            surface = mSurfaceHolder.getSurface();
        } else {
            surface = null;
        }
        mediaEngine.setSurface(surface);

        // re-config "mediacodec" -- on/off
        if (mMediaCodecOn) {
            this.setOption(4, "mediacodec", 1);
        }

        try {
            this.setDataSource(newUrl);
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        }

        this.prepareAsync(); //prepare again
        return 0;
    }

    /**
     * Stores the callback. It is answered on the first rendered frame of the new stream, through
     * handleError, or with an exception from setDataSource.
     */
    @Override
    public final void switchDefinition( NEDefinitionData.DefinitionType type, NECallback<Void> handler) {
        FileLogger.info(DEBUG_TAG, "switchDefinition, definition:" + type);
        mDefinitionHandler = handler;
        switchDefinition(type, true);
    }


    /**
     * Switches to the first index entry with the requested definition and resumes at the current
     * position. isNeed is false for automatic switches, which then report nothing when no entry
     * matches. While mSwitchDefinition is set, getCurrentPosition returns the captured time, and
     * the first rendered frame completes the switch.
     */
    private void switchDefinition( NEDefinitionData.DefinitionType type,boolean isNeed) {
        FileLogger.info(DEBUG_TAG, "switchDefinition, definition:" + type + " isNeedCallback:"+isNeed);

        String streamUrl = null;
        for (PlayInfo info: playInfoList) {
            if (info.getDefinitionType() == type.getValue()) {
                streamUrl = info.getUrl();
                break;
            }
        }
        if (streamUrl == null) {
            if (isNeed) {
                DefinitionUtils.callbackError(mDefinitionHandler);
            }
            return;
        }

        // Captured before mSwitchDefinition is set, so this is the engine's position, or -1 if not
        // yet prepared; it becomes seek-at-start for the new stream.
        mCurSeektime = this.getCurrentPosition();
        mSwitchDefinition = true;
        this.reset();
        resetPlayer();

        FileLogger.debug(DEBUG_TAG, "switchDefinition switchUrl");
        Surface surface;
        if (mSurfaceHolder != null) {
            surface = mSurfaceHolder.getSurface();
        } else {
            surface = null;
        }
        mediaEngine.setSurface(surface);

        this.setOption(4, "seek-at-start", mCurSeektime);

        // re-config "mediacodec" -- on/off
        if (mMediaCodecOn) {
            this.setOption(4, "mediacodec", 1);
        }

        try {
            this.setDataSource(streamUrl);
        } catch (IOException e) {
            e.printStackTrace();
            if (isNeed) {
                if (mDefinitionHandler != null) {
                    mDefinitionHandler.onException(e);
                }
            }
            mSwitchDefinition = false;
        }

        this.prepareAsync(); //prepare again
    }

    /**
     * Per-stream reset used by switches. It flushes statistics if they were running, then clears
     * the prepared flag, the error latch, and the live and fallback state so prepareAsync derives
     * them again from the new URL.
     */
    private void resetPlayer() {
        FileLogger.info(DEBUG_TAG,"resetPlayer");
        if (mIsStatisticsLog) {
            sendStatistics();
        }

        mVideoWidth = 0;
        mVideoHeight = 0;
        mPrepared = false;
        errorHandled = false;
        connectionStatus = 0;
        mIsNeteaseLive = false;
        mIsStatisticsLog = false;
        mIsNeitib = false;
        mUrlChangeState = false;
        mPlayCnt = 1;
    }

    @Override
    public final long getCurrentRealTime() {
        FileLogger.info(DEBUG_TAG,"getCurrentRealTime");
        return computeRealTime();
    }

    @Override
    public final long getCurrentSyncTimestamp() {
        FileLogger.info(DEBUG_TAG,"getCurrentSyncTimestamp");
        return computeSyncTimestamp();
    }

    @Override
    public final void setOnCurrentRealTimeListener(long interval, NELivePlayer.OnCurrentRealTimeListener listener) {
        FileLogger.info(DEBUG_TAG,"setOnCurrentRealTimeListener,interval:" + interval+",listener:"+listener);
        realTimeIntervalMillis = interval;
        if(listener != null) {
            realTimeHandler = HandlerThreadPool.getInstance().getHandler("RealTimeHandler");
            realTimeListener = listener;
            if (realTimeHandler != null) {
                realTimeHandler.post(realTimeRunnable);
            }
        } else if (realTimeHandler != null) {
            realTimeHandler.removeCallbacksAndMessages(null);
            realTimeHandler = null;
        }
    }

    @Override
    public final void setOnCurrentSyncTimestampListener(long interval, NELivePlayer.OnCurrentSyncTimestampListener listener) {
        FileLogger.info(DEBUG_TAG,"setOnCurrentRealTimeListener,interval:" + interval+",listener:"+listener);
        syncTimestampIntervalMillis = interval;
        if(listener != null) {
            syncTimestampHandler = HandlerThreadPool.getInstance().getHandler("SyncTimestampHandler");
            syncTimestampListener = listener;
            if (syncTimestampHandler != null) {
                syncTimestampHandler.post(syncTimestampRunnable);
            }
        } else if (syncTimestampHandler != null) {
            syncTimestampHandler.removeCallbacksAndMessages(null);
            syncTimestampHandler = null;
        }
    }

    /**
     * Synchronized with the RealTimeHandler calls. After an error it keeps returning the last
     * value without asking the engine. Non-positive engine values are reported as 0, and a missing
     * engine as -1.
     */
    public final synchronized long computeRealTime(){
        if (errorHandled) {
            return lastRealTime;
        }
        if(mediaEngine != null) {
            long realTime = mediaEngine.getCurrentRealPosition();
            if (realTime > 0) {
                lastRealTime = realTime;
            } else {
                lastRealTime = 0;
            }
            return lastRealTime;
        }
        return -1;
    }

    /**
     * Same rules as computeRealTime, using the engine's stable position: the last value after an
     * error, 0 for non-positive readings, -1 without an engine.
     */
    public final synchronized long computeSyncTimestamp(){
        if (errorHandled) {
            return lastSyncTimestamp;
        }
        if(mediaEngine != null) {
            long syncTimestamp = mediaEngine.getCurrentStablePosition();
            if (syncTimestamp > 0) {
                lastSyncTimestamp = syncTimestamp;
            } else {
                lastSyncTimestamp = 0;
            }
            return lastSyncTimestamp;
        }
        return -1;
    }

    /**
     * Only NELP_YUV420 registers a native callback (format 0); other formats return -1, while the
     * listener is still stored.
     */
    @Override
    public final int setOnVideoFrameFilterListener( NELivePlayer.NEVideoFormat type, NELivePlayer.OnVideoFrameFilterListener listener){
        FileLogger.info(DEBUG_TAG,"setOnVideoFrameFilterListener:"+type+"#"+listener);
        this.mVideoFrameFilterListener = listener;
        videoRawData = new NELivePlayer.NEVideoRawData();
        if(type == NELivePlayer.NEVideoFormat.NELP_YUV420){
            return mediaEngine.registerGetVideoRawDataCB(0);
        } else {
            return -1;
        }
    }

    /**
     * One NEVideoRawData is reused for every frame, so its fields are overwritten on the next
     * frame; a listener that keeps frame data copies it.
     */
    @Override
    public final void onVideoRawData( byte[] data, int width, int height){
        if((videoRawData != null)&&(mVideoFrameFilterListener!=null)) {
            videoRawData.usrData = data;
            videoRawData.width = width;
            videoRawData.height = height;
            mVideoFrameFilterListener.onVideoFrameFilter(videoRawData);
        }
    }

    @Override
    public final int setOnAudioFrameFilterListener( NELivePlayer.OnAudioFrameFilterListener listener){
        FileLogger.info(DEBUG_TAG,"setOnAudioFrameFilterListener:"+listener);
        this.mAudioFrameFilterListener = listener;
        audioRawData = new NELivePlayer.NEAudioRawData();
        return mediaEngine.registerGetAudioRawDataCB();
    }

    /**
     * One NEAudioRawData is reused for every buffer, so its fields are overwritten on the next
     * call.
     */
    @Override
    public final void onAudioRawData( byte[] data, int sampleRate, int channels, int datasize){
        if((audioRawData != null)&&(mAudioFrameFilterListener!=null)) {
            audioRawData.usrData = data;
            audioRawData.sample_rate = sampleRate;
            audioRawData.channels = channels;
            audioRawData.data_size = datasize;
            mAudioFrameFilterListener.onAudioFrameFilter(audioRawData);
        }
    }

    /**
     * When the engine reports that it released its source, sends a broadcast whose action is
     * prefixed with the package name; nothing is sent during switchContentUrl.
     * releaseBroadcastSent alternates: the first call sends and sets it, the next only clears it,
     * and the third sends again. prepareAsync clears it.
     */
    @Override
    public final void onVideoRelease(){
        FileLogger.info(DEBUG_TAG,"release source success!!!");
        if (mSourcSwitching) {
            return;
        } else {
            if (!releaseBroadcastSent ) {
                if (PlayerContext.getAppContext() != null) {
                    try {
                        Intent intent = new Intent(PlayerContext.getAppContext().getPackageName() + ".ACTION.RECEIVE_NELP_RELEASE_SUCCESS_NOTIFICATION");
                        PlayerContext.getAppContext().sendBroadcast(intent);
                    } catch (Exception ex) {
                        FileLogger.error(DEBUG_TAG, "send release source success notification failed: " + ex.getMessage());
                    }
                } else {
                    FileLogger.error(DEBUG_TAG,"context is null!");
                }
                releaseBroadcastSent = true;
            } else {
                releaseBroadcastSent = false;
            }
        }
    }

    @Override
    public final boolean isPlaying(){
        FileLogger.info(DEBUG_TAG,"isPlaying");
        if (mediaEngine == null) {
            return false;
        }
        return (mediaEngine.isPlay());
    }

    /**
     * Returns null when the name cannot be resolved, which leaves GslbManager.gslbUrl unchanged in
     * prepareAsync.
     */
    private static String resolveHostAddress(String host) {
        String ipStr = null;
        try {
            InetAddress inetAddress = InetAddress.getByName(host);
            ipStr = inetAddress.getHostAddress();
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
        return ipStr;
    }

    int[] statsData;
    /**
     * Latch set by the first handleError and cleared by reset, resetPlayer and release. It also
     * freezes the values returned by computeRealTime and computeSyncTimestamp.
     */
    private boolean errorHandled = false;
    private static final String DEBUG_TAG = "NEMediaPlayer";
    private boolean mMediaCodecOn = false;
    /**
     * Alternating flag for onVideoRelease; cleared by prepareAsync.
     */
    private boolean releaseBroadcastSent = false;
    private final int MODE_ONE = 1;
    private final int MODE_TWO = 2;
    private final int MODE_THREE = 3;
    private final int MODE_FOUR = 4;
    private final int MAGIC_FIRST = 842094169;
    private final int MAGIC_SECOND = 909203026;
    private final int MAGIC_THIRD = 842225234;
    private final int CODE_10001 = 10001;
    private final int CODE_10002 = 10002;
    private final int CODE_10003 = 10003;
    private final int CODE_20001 = 20001;
    private final int CODE_20002 = 20002;
    private final int CODE_20003 = 20003;
    private final int CODE_20004 = 20004;
    private final int ZERO_VALUE = 0;
    private final int ONE_VALUE = 1;
    private final int TWO_VALUE = 2;
    private final int THREE_VALUE = 3;
    private final int CODE_20005 = 20005;
    private final int CODE_20006 = 20006;
    private final int CODE_20007 = 20007;
    private final int CODE_20008 = 20008;
    private final int CODE_20009 = 20009;
    private final int CODE_20010 = 20010;

    private PowerManager.WakeLock wakeLock = null;
    private SurfaceHolder mSurfaceHolder;
    private Surface mSurface;
    /**
     * Looper-thread handler. It also hosts the buffering timeout, the 5 s auto-switch check and
     * the source-switch watchdog.
     */
    private PlayerMessageHandler messageHandler;
    private boolean screenOnWhilePlaying;
    private boolean playing;

    int mVideoWidth;
    int mVideoHeight;
    private int sar_num;
    private int sar_den;

    private String sessionId;

    private Handler statisticsHandler;
    private StatisticsReporter statisticsReporter;

    /**
     * Sample arrays for one statistics window, allocated in prepareAsync with 60 slots each.
     */
    long statsTimestamp[];
    int statsFps[];
    int statsCurBandwidth[];
    int statsAuBandwidth[];
    int statsSegBandwidth[];
    int statsNetJitter[];
    int statsNetStreamJitter[];
    String statsVResolution[];
    ArrayList<String> statsErrorCodes;

    /**
     * Sampling period in seconds; together with statsWindowSize it sets the window length to 60 /
     * 1 = 60 samples.
     */
    int statsIntervalSec = 1;
    private final int statsWindowSize = 60;   // 60 seconds
    /**
     * Next free slot in the sample arrays; reset after each report.
     */
    int statsLogCount;
    boolean mIsStatisticsLog = false;
    private String statsUrlOpenSourceType = "unknown";
    private String mRequestId;
    private boolean mUseDownTactics = false;

    /**
     * Startup delay and threshold in ms from GSLB. They are applied only when delay < threshold,
     * the delay is 100 to 10000 and the threshold is 1000 to below 20000.
     */
    private int mStartupDelay;
    private int mStartupThreshold;
    private int mT1, mT2, mT3, mT4, mT5, mT6, mT7, mT8, mT9, mT10, mT11, mT12, mT13, mT14, mT15, mT16, mT17, mT18,mT19,
            mT20, mT21, mT22, mT23, mT24, mT25;
    private boolean analyzeEnabled;
    private LogUploader statsLogger;

    boolean mPrepared = false;
    /**
     * 0 normal, 1 first frame rendered, 2 failed before preparation.
     */
    private int connectionStatus = 0; //0表示正常
    private boolean mBufferingEnd = false;
    /**
     * Buffering watchdog time in ms; setPlaybackTimeout sets it to seconds × 1000 + 5000.
     */
    private long mPlaybackTimeoutInMs = 15000;
    private boolean mAutoSwitchDefinition = false;
    private boolean mIsNeteaseLive = false;
    boolean mIsNeitib = false;
    private int lastErrorCode;
    /**
     * Resolved address of the GSLB host, filled asynchronously by the static initializer; null
     * until then or if resolution fails.
     */
    private static String gslbHostIp;

    static {
        new Thread(new Runnable() {
            @Override
            public void run() {
                gslbHostIp = resolveHostAddress(GslbManager.gslbHost);
            }
        }).start();
    }

    private String[] mPlayURL;
    private String[] mCndType;
    private boolean[] mCNDURLOk;
    /**
     * Number of GSLB pull URLs kept: the primary and one fallback.
     */
    private final int MAX_CNT = 2;
    /**
     * Count of usable GSLB URLs; a value above 1 enables the fallback switch.
     */
    int mPlayCnt = 1;
    /**
     * Set once switchUrl has run, so the fallback is used only once until resetPlayer or release
     * clears it.
     */
    boolean mUrlChangeState = false;
    private boolean mIsNeteaseRtmp;
    private boolean mIsNeteaseHttp;

    /**
     * bufferLock pairs the 1 s buffering-start waiter with the end event, and bufferFlag records
     * which side claimed the current stall first.
     */
    private final byte[] bufferLock = new byte[0];
    private AtomicBoolean bufferFlag = new AtomicBoolean(false);

    byte[] mDecryptionKey = null;
    private int mDecryptionKeyLen;

    FlvKeyLoader downloadStream;

    /**
     * Set by switchContentUrl to stop onVideoRelease from broadcasting; release clears it.
     */
    private boolean mSourcSwitching;
    /**
     * Set when buffering start was announced; switchContentUrl uses it to send the matching end.
     */
    private boolean mBufferingStart;
    private long mCurSeektime;
    private boolean mSwitchDefinition;
    private NECallback<Void> mDefinitionHandler;

    private long prepareDuration = 0;
    private int firstScreenDuration = 0;
    private int gslbDuration = 0;
    private int netConnectDuration = 0;
    private int parseStreamDuration = 0;
    private int firstPacketDuration = 0;
    private int firstPicRenderDuration = 0;

    private NELivePlayer.OnVideoFrameFilterListener mVideoFrameFilterListener;
    private NELivePlayer.NEVideoRawData videoRawData;

    private NELivePlayer.OnAudioFrameFilterListener mAudioFrameFilterListener;
    private NELivePlayer.NEAudioRawData audioRawData;
    private Handler realTimeHandler;
    private long realTimeIntervalMillis = 1000;      //1秒钟
    private NELivePlayer.OnCurrentRealTimeListener realTimeListener;
    private long lastRealTime;

    private Handler syncTimestampHandler;
    private long syncTimestampIntervalMillis = 1000;      //1秒钟
    private NELivePlayer.OnCurrentSyncTimestampListener syncTimestampListener;
    private long lastSyncTimestamp;

    Location mLocation;
    NEMediaPlayerEngine mediaEngine;
    String mPlayUrl;
    private String mDataSource;

    private NEGslbOutParam mGSLBParam;
    private SegmentUrlProvider segmentUrlProvider;
    private BufferingChecker bufferingChecker;
    private CodecSelector codecSelector;

    /**
     * Runs every 1000 ms on the shared background handler once a live stream is prepared, letting
     * the engine adjust its jitter buffer. It stops when released is set or when cancelStatistics
     * or release remove it.
     */
    private Runnable mJitterBuffer = new Runnable() {
        public void run() {
            if (released) {
                return;
            }
            mediaEngine.adjustJitterBuffer();
            /**
             * 调节时间间隔，* 1000ms;
             */
            BackgroundHandlers.getInstance().handler.postDelayed(mJitterBuffer, 1000);
        }
    };


    /**
     * Same schedule and stop rules as mJitterBuffer, for the engine's buffer-size adjustment.
     */
    private Runnable mBufferSizeCtrlRunnable = new Runnable() {
        public void run() {
            if (released) {
                return;
            }
            mediaEngine.adjustBufferSize();
            BackgroundHandlers.getInstance().handler.postDelayed(mBufferSizeCtrlRunnable, 1000);
        }
    };

    private TimeoutRunnable bufferTimeoutRunnable;

    /**
     * Every statsIntervalSec seconds, copies the latest statsData into the next window slot: index
     * 0 is current bandwidth, 1 fps, 2 segment bandwidth, 3 audio bandwidth, and 4 and 5 the two
     * jitter values. When the 60th slot fills, the full window is reported with final flag true
     * and the window restarts. It keeps rescheduling until released is set or its handler is
     * cleared.
     */
    Runnable statsRunnable = new Runnable() {
        public void run() {
            if (released) {
                return;
            }
            /** 统计数据 */
            if (mIsStatisticsLog) {
                statsTimestamp[statsLogCount] = System.currentTimeMillis();
                statsCurBandwidth[statsLogCount] = statsData[0];
                statsFps[statsLogCount] = statsData[1];
                statsSegBandwidth[statsLogCount] = statsData[2];
                statsAuBandwidth[statsLogCount] = statsData[3];
                statsNetJitter[statsLogCount] = statsData[4];
                statsNetStreamJitter[statsLogCount] = statsData[5];
                statsVResolution[statsLogCount] = mVideoWidth + "x" + mVideoHeight;
                statsLogCount += 1;
                if (statsLogCount == (statsWindowSize / statsIntervalSec)) {
                    StatisticsReporter.sendStatisticsReport(statsTimestamp, mVideoWidth + "x" + mVideoHeight, statsFps,
                            statsSegBandwidth, statsCurBandwidth, statsAuBandwidth, statsNetJitter, statsNetStreamJitter,
                            statsErrorCodes, statsVResolution, statsLogCount, true);
                    statsLogCount = 0;
                    statsErrorCodes.clear();
                }
            }
            statisticsHandler.postDelayed(statsRunnable, statsIntervalSec * 1000);
        }
    };

    /**
     * Has the engine refill statsData every 1000 ms; statsRunnable only reads the array.
     */
    Runnable netStatsRunnable = new Runnable() {
        public void run() {
            if (released) {
                return;
            }
            mediaEngine.getStatisticsData(statsData);
            statisticsHandler.postDelayed(netStatsRunnable, 1000);
        }
    };

    /**
     * Delivers the current real time to the listener every realTimeIntervalMillis on the
     * RealTimeHandler thread. A changed interval applies from the next repost.
     */
    private Runnable realTimeRunnable = new Runnable() {

        @Override
        public void run() {
            if (released) {
                return;
            }
            if(realTimeListener != null) {
                long realTime = computeRealTime();
                realTimeListener.onCurrentRealTime(realTime==0?0:realTime);
            }
            realTimeHandler.postDelayed(realTimeRunnable, realTimeIntervalMillis);
        }
    };

    /**
     * Delivers the sync timestamp every syncTimestampIntervalMillis on the SyncTimestampHandler
     * thread, under the same stop rules as realTimeRunnable.
     */
    private Runnable syncTimestampRunnable = new Runnable() {
        @Override
        public void run() {
            if (released) {
                return;
            }
            if(syncTimestampListener != null) {
                long syncTimestamp = computeSyncTimestamp();
                syncTimestampListener.onCurrentSyncTimestamp(syncTimestamp==0?0:syncTimestamp);
            }
            syncTimestampHandler.postDelayed(syncTimestampRunnable, syncTimestampIntervalMillis);
        }
    };

    /**
     * Scans MediaCodecList (API 16 and up) for decoders whose supported types match the MIME type,
     * ignoring case. Each match is ranked through CodecCandidate.forCodec, and the highest-ranked
     * name is returned, with ties keeping the earliest codec in list order. A best rank below 600
     * returns null, as do an empty MIME type and no candidates. Profile and level are only logged.
     */
    public static final class DefaultCodecSelector implements CodecSelector {
        public static final DefaultCodecSelector DEFAULT = new DefaultCodecSelector();

        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        @Override
        public String selectCodecName(String mimeType, int profile, int level) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
                return null;

            if (TextUtils.isEmpty(mimeType))
                return null;

            FileLogger.info("NEMediaPlayer", String.format(Locale.US, "onSelectCodec: mime=%s, profile=%d, level=%d", mimeType, profile, level));
            ArrayList<CodecCandidate> candidates = new ArrayList<CodecCandidate>();
            CodecCandidate candidate;

            int numCodecs = MediaCodecList.getCodecCount();
            for (int i = 0; i < numCodecs; i++) {
                MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
                FileLogger.debug("NEMediaPlayer", String.format(Locale.US, "  found codec: %s", codecInfo.getName()));
                if (codecInfo.isEncoder())
                    continue;

                String[] types = codecInfo.getSupportedTypes();
                if (types == null)
                    continue;
                for (String type: types) {
                    if (TextUtils.isEmpty(type))
                        continue;
                    FileLogger.debug("NEMediaPlayer", String.format(Locale.US, "    mime: %s", type));

                    if (!type.equalsIgnoreCase(mimeType))
                        continue;

                    candidate = CodecCandidate.forCodec(codecInfo, mimeType);
                    if (candidate == null)
                        continue;

                    candidates.add(candidate);
                    FileLogger.info("NEMediaPlayer", String.format(Locale.US, "candidate codec: %s rank=%d", codecInfo.getName(), candidate.rank));
                    candidate.setMime(mimeType);
                }
            }

            if (candidates.isEmpty())
                return null;

            // For example, ranks 400, 700, 700 select the first 700; ranks 400 and 500 fail the
            // 600 floor, and null is returned.
            candidate = candidates.get(0);
            for (CodecCandidate entry: candidates) {
                if (entry.rank > candidate.rank) {
                    candidate = entry;
                }
            }

            if (candidate.rank < 600) {
                FileLogger.warn("NEMediaPlayer", String.format(Locale.US, "unaccetable codec: %s", candidate.codecInfo.getName()));
                return null;
            }

            FileLogger.info("NEMediaPlayer", String.format(Locale.US, "selected codec: %s rank=%d", candidate.codecInfo.getName(), candidate.rank));
            return candidate.codecInfo.getName();
        }
    }



    /**
     * Supplies the next segment URL when native code sends request 65536 through onNativeInvoke; a
     * null return there throws.
     */
    public interface SegmentUrlProvider {
        String nextSegmentUrl();
    }

    /**
     * While it reports ready, onNativeInvoke answers every native request with true without
     * handling it.
     */
    public interface BufferingChecker {
        boolean isBufferingReady();
    }

    /**
     * Chooses a decoder name for onNativeSelectCodec; null means no choice.
     */
    public interface CodecSelector {
        String selectCodecName(String mimeType, int profile, int level);
    }


}
