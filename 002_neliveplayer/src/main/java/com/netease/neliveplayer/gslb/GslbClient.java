/*
 * Wraps the NELPGslb SDK for the player. Configuration calls pass straight through, and
 * queryStates turns SDK states into integers. queryDetail converts one SDK detail result into the
 * proxy's GslbResult and hands it to a GslbResultCallback. The static enabled flag is read at the
 * start of each queryDetail call. When it is off, or when the SDK returns nothing usable, the
 * caller receives a fallback result that points only at the requested URL. The object queryDetail
 * returns is what cancelQuery later takes.
 */
package com.netease.neliveplayer.gslb;

import android.content.Context;
import android.text.TextUtils;

import com.netease.gslb.sdk.NELPGslb;
import com.netease.gslb.sdk.NELPGslbDetailResult;
import com.netease.gslb.sdk.NELPGslbQueryDetailResultListener;
import com.netease.gslb.sdk.NELPGslbResult;
import com.netease.gslb.sdk.NELPGslbState;
import com.netease.neliveplayer.proxy.gslb.BufferConfig;
import com.netease.neliveplayer.proxy.gslb.GslbResponse;
import com.netease.neliveplayer.proxy.gslb.GslbResult;
import com.netease.neliveplayer.proxy.gslb.GslbResultCallback;
import com.netease.neliveplayer.proxy.gslb.GslbStatInfo;
import com.netease.neliveplayer.proxy.gslb.NEGslbServerModel;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public final class GslbClient {
    /**
     * Volatile so that a change made by setEnabled on one thread is seen by queryDetail on
     * another. It starts true, so lookups go to the SDK until it is switched off.
     */
    private static volatile boolean enabled = true;

    public static void init(Context context) {
        NELPGslb.init(context);
    }

    /**
     * Affects only queryDetail calls made after the change. A query already handed to the SDK
     * still finishes through the normal conversion path in its listener.
     */
    public static void setEnabled(boolean enabled) {
        GslbClient.enabled = enabled;
    }

    public static void setResultValidity(int interval) {
        NELPGslb.setResultValidity(interval);
    }

    public static void setGslbRequestUrl(String url) {
        NELPGslb.setGslbRequestUrl(url);
    }

    public static void addPullUrls(List<String> urlList) {
        NELPGslb.addPullUrls(urlList);
    }

    public static void removePullUrls(List<String> urlList) {
        NELPGslb.removePullUrls(urlList);
    }

    public static void refresh() {
        NELPGslb.refresh();
    }

    /**
     * Rebuilds the SDK state map with integer codes: COMPLETED becomes 2, RUNNING becomes 1, and
     * every other state becomes 0. The LinkedHashMap keeps the source map's iteration order, so
     * {a: RUNNING, b: COMPLETED} yields {a: 1, b: 2}.
     */
    public static Map<String, Integer> queryStates() {
        Map<String, NELPGslbState> srcMap = NELPGslb.queryState();
        Map<String, Integer> outMap = new LinkedHashMap<>();
        for (Map.Entry<String, NELPGslbState> entry : srcMap.entrySet()) {
            int gslbState;
            switch (entry.getValue()) {
                case COMPLETED:
                    gslbState = 2;
                    break;
                case RUNNING:
                    gslbState = 1;
                    break;
                // Any enum constant not matched above lands here and is reported as 0.
                default:
                    gslbState = 0;
                    break;
            }
            outMap.put(entry.getKey(), gslbState);
        }
        return outMap;
    }

    public static Object queryDetail(final String originalUrl, final GslbResultCallback callback) {
        // When disabled, the callback runs synchronously on the caller's thread before this method
        // returns. The placeholder Object returned was never handed to the SDK.
        if (!enabled) {
            callback.onResult(buildFallbackResult(originalUrl));
            return new Object();
        }

        // The SDK calls the listener later. The requestUrl it passes, not originalUrl, is what
        // goes into both the normal and the fallback result.
        return NELPGslb.queryDetailResult(originalUrl, new NELPGslbQueryDetailResultListener() {
            @Override
            public void onResult(String requestUrl, NELPGslbDetailResult detailResult) {
                // Any exception, a null or empty server list, or missing response JSON makes the
                // lookup degrade to the fallback built from requestUrl. The caller still gets a
                // callback with one server.
                if (detailResult == null || detailResult.exception != null ||
                        detailResult.gslbResults == null || detailResult.gslbResults.size() == 0 || detailResult.responseJson == null) {
                    // 内部异常
                    callback.onResult(buildFallbackResult(requestUrl));
                    return;
                }

                GslbResult result = new GslbResult();
                // url
                result.url = requestUrl;
                // start/end time
                result.startTime = detailResult.responseJson.optLong("time");
                result.endTime = detailResult.gslbHttpEndTime;
                // response
                result.response = new GslbResponse();
                // Marked successful because this branch is reached only with a non-empty server
                // list and no exception.
                result.response.success = true;
                result.response.serverModels = new LinkedList<>();
                // Copies each SDK entry in list order into a server model, and the SDK's weight
                // lands in the sn field. The cast is unchecked, so a list holding another type
                // fails inside this loop with ClassCastException.
                for (NELPGslbResult oldResult : (List<NELPGslbResult>) detailResult.gslbResults) {
                    NEGslbServerModel serverModel = new NEGslbServerModel();
                    serverModel.url = oldResult.url;
                    serverModel.priority = oldResult.priority;
                    serverModel.sn = oldResult.weight;
                    serverModel.cdnType = oldResult.cdnType;
                    result.response.serverModels.add(serverModel);
                }

                // stat info
                result.statInfo = new GslbStatInfo();
                // optString gives an empty string rather than null when requestId is missing. The
                // timing and status fields that follow are copied from the SDK result without
                // conversion.
                result.statInfo.requestId = detailResult.responseJson.optString("requestId");
                result.statInfo.userRequestTime = detailResult.taskAddTime;
                result.statInfo.httpStartTime = detailResult.gslbHttpStartTime;
                result.statInfo.httpEndTime = detailResult.gslbHttpEndTime;
                // The boolean urlSorted is stored as 1 or 0.
                result.statInfo.localSortEnable = detailResult.urlSorted ? 1 : 0;
                result.statInfo.localSortEndTime = detailResult.urlSortEndTime;
                result.statInfo.httpStatusCode = detailResult.httpResponseCode;
                if (detailResult.exception instanceof SocketTimeoutException) {
                    result.statInfo.errorCode = 4;
                } else if (detailResult.exception instanceof IOException) {
                    result.statInfo.errorCode = 3;
                } else if (detailResult.exception instanceof IllegalArgumentException) {
                    result.statInfo.errorCode = 2;
                } else if (detailResult.exception != null) {
                    result.statInfo.errorCode = 100;
                }
                result.statInfo.resultDiffFromServer = 0;

                // extra
                try {
                    // rules
                    BufferConfig config = null;
                    // Buffer rules are nested twice. responseJson.sdkParasRet must carry code 200,
                    // its ret object holds rules as a JSON string, and that string is parsed
                    // again. If any level is missing, config stays null and extra is set to null.
                    JSONObject sdkParasRet = detailResult.responseJson.optJSONObject("sdkParasRet");
                    if (sdkParasRet != null && sdkParasRet.optInt("code") == 200) {
                        JSONObject retJson = sdkParasRet.optJSONObject("ret");
                        String rules = retJson != null ? retJson.optString("rules") : null;
                        // Rejects both an empty value and the literal text "null", which is what a
                        // JSON null turns into through optString.
                        if (!TextUtils.isEmpty(rules) && !rules.equals("null")) {
                            JSONObject jsonObj = new JSONObject(rules);
                            config = new BufferConfig();
                            // Each missing key reads as 0 through optInt, so a partial rules
                            // object yields zeros for every absent field. Keys prefixed a_ fill
                            // the matching a-prefixed fields.
                            config.launchDelay = jsonObj.optInt("launch_delay");
                            config.bufferTime = jsonObj.optInt("buffer_time");
                            config.jitterBufSize = jsonObj.optInt("jitter_buffer_size");
                            config.jitterBufMin = jsonObj.optInt("jitter_buffer_min");
                            config.jitterBufMax = jsonObj.optInt("jitter_buffer_max");
                            config.jitterBufUpDur = jsonObj.optInt("jitter_buffer_up_duration");
                            config.jitterBufDownDur = jsonObj.optInt("jitter_buffer_down_duration");
                            config.jitterBufUpH = jsonObj.optInt("jitter_buffer_up_h");
                            config.jitterBufUpL = jsonObj.optInt("jitter_buffer_up_l");
                            config.jitterBufDown = jsonObj.optInt("jitter_buffer_down");
                            config.flushBufSize = jsonObj.optInt("flush_buffer_size");
                            config.flushBufDurH = jsonObj.optInt("flush_buffer_duration_h");
                            config.flushBufDurM = jsonObj.optInt("flush_buffer_duration_m");
                            config.flushBufDurL = jsonObj.optInt("flush_buffer_duration_l");
                            config.aBufTime = jsonObj.optInt("a_buffer_time");
                            config.aJitterBufSize = jsonObj.optInt("a_jitter_buffer_size");
                            config.aJitterBufMin = jsonObj.optInt("a_jitter_buffer_min");
                            config.aJitterBufMax = jsonObj.optInt("a_jitter_buffer_max");
                            config.aJitterBufUpDur = jsonObj.optInt("a_jitter_buffer_up_duration");
                            config.aJitterBufDownDur = jsonObj.optInt("a_jitter_buffer_down_duration");
                            config.aJitterBufUpH = jsonObj.optInt("a_jitter_buffer_up_h");
                            config.aJitterBufUpL = jsonObj.optInt("a_jitter_buffer_up_l");
                            config.aJitterBufDown = jsonObj.optInt("a_jitter_buffer_down");
                            config.aFlushBufSize = jsonObj.optInt("a_flush_buffer_size");
                            config.aFlushBufDurH = jsonObj.optInt("a_flush_buffer_duration_h");
                            config.aFlushBufDurM = jsonObj.optInt("a_flush_buffer_duration_m");
                            config.aFlushBufDurL = jsonObj.optInt("a_flush_buffer_duration_l");
                            // Both flags are true for any nonzero value, so 2 counts as true, and
                            // false when the key is absent. The key uploadstatistics is spelled
                            // all in lower case.
                            config.uploadLog = jsonObj.optInt("uploadLog") != 0;
                            config.uploadStatistics = jsonObj.optInt("uploadstatistics") != 0;
                            config.analyzeDuration = jsonObj.optInt("analyze_duration");
                            // cmds becomes an empty string when the key is absent.
                            config.cmds = jsonObj.optString("cmds");
                        }
                    }
                    // Reached only if parsing succeeded. A JSONException from malformed rules
                    // skips this assignment, so extra keeps its initial value, and the result is
                    // still delivered below.
                    result.extra = config;
                } catch (Exception e) {
                    // ignore
                }
                // Runs on whichever thread the SDK uses to call the listener; nothing here
                // switches threads.
                callback.onResult(result);
            }
        });
    }

    /**
     * Takes the object returned by queryDetail. The placeholder returned while disabled was never
     * registered with the SDK.
     */
    public static void cancelQuery(Object cancelArg) {
        NELPGslb.cancelQuery(cancelArg);
    }

    /**
     * Builds the degraded result: success false, a single server whose url is the requested URL,
     * and null statInfo and extra. Consumers of a GslbResult must cope with those nulls.
     */
    private static GslbResult buildFallbackResult(String url) {
        GslbResponse resp = new GslbResponse();
        resp.success = false;
        NEGslbServerModel server = new NEGslbServerModel();
        server.url = url;
        resp.serverModels = new ArrayList<>(1);
        resp.serverModels.add(server);
        GslbResult fallbackResult = new GslbResult();
        fallbackResult.url = url;
        fallbackResult.response = resp;
        fallbackResult.statInfo = null;
        fallbackResult.extra = null;
        return fallbackResult;
    }

}
