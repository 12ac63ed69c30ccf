/*
 * Receives the gslb HTTP client's callbacks for one GslbManager and fills in that manager's output
 * holder. On success it stores requestId and pullUrls. If an sdkParasRet object is present, it
 * parses its rules into a GslbResult on outParam.rules. Each outcome (HTTP error, parsed response,
 * or parse failure) ends by calling notify on the manager's lock while holding it, which wakes one
 * thread waiting on that lock.
 */
package com.netease.neliveplayer.proxy.gslb;

import com.netease.neliveplayer.util.logging.FileLogger;

import org.json.JSONObject;

public final class GslbManagerListener implements GslbHttpClient.GslbHttpListener {
    /**
     * outParam on this manager must be set before a response arrives, because onHttpComplete
     * writes into it. If it is null, the writes throw, and the catch turns that into a logged
     * parse error followed by a notify.
     */
    final GslbManager manager;

    public GslbManagerListener(GslbManager gslbManager) {
        this.manager = gslbManager;
    }

    @Override
    public final void onHttpError(String message) {
        FileLogger.error("NEGslbManager", "test: in makeRequest, recv code is error: " + message);
        // notify is legal only while holding the lock, otherwise IllegalMonitorStateException is
        // thrown. This path writes no result, so outParam keeps whatever it already held.
        synchronized (this.manager.lock) {
            FileLogger.debug("NEGslbManager", "gslb onHttpError notify");
            this.manager.lock.notify();
        }
    }

    @Override
    public final void onHttpComplete(String response) {
        try {
            JSONObject responseJson = new JSONObject(response);
            // optString returns an empty string for a missing key and optJSONArray returns null,
            // so a response without these keys leaves requestId empty and pullUrls null rather
            // than failing.
            this.manager.outParam.requestId = responseJson.optString("requestId");
            this.manager.outParam.pullUrls = responseJson.optJSONArray("pullUrls");
            JSONObject sdkParams = responseJson.optJSONObject("sdkParasRet");
            // Without sdkParasRet, rules is left untouched and keeps any earlier value. With it,
            // rules is always overwritten; it becomes null when code is not 200 (a missing code
            // reads as 0), when ret is missing, or when rules is empty or the text "null".
            if (sdkParams != null) {
                NEGslbOutParam outParam = this.manager.outParam;
                GslbResult gslbResult;
                if (sdkParams == null)
                    gslbResult = null;
                else if (sdkParams.optInt("code") != 200)
                    gslbResult = null;
                else {
                    JSONObject ret = sdkParams.optJSONObject("ret");
                    if (ret == null)
                        gslbResult = null;
                    else {
                        // rules arrives as a string holding JSON, not as a nested object, so it is
                        // parsed a second time. A JSON null can come back from optString as the
                        // text "null", hence the extra check.
                        String rulesText = ret.optString("rules");
                        if (rulesText == null || rulesText.length() == 0 || rulesText.equals("null"))
                            gslbResult = null;
                        else {
                            // A rules string that is not valid JSON throws here. The catch below
                            // logs it and still notifies, and outParam.rules keeps its earlier
                            // value because the assignment after this block is never reached.
                            JSONObject rulesJson = new JSONObject(rulesText);
                            GslbResult parsed = new GslbResult();
                            // optInt yields 0 for a missing or non-numeric key, so any absent
                            // tuning value becomes 0 rather than failing the parse.
                            parsed.launchDelay = rulesJson.optInt("launch_delay");
                            parsed.bufferTime = rulesJson.optInt("buffer_time");
                            parsed.jitterBufferSize = rulesJson.optInt("jitter_buffer_size");
                            parsed.jitterBufferMin = rulesJson.optInt("jitter_buffer_min");
                            parsed.jitterBufferMax = rulesJson.optInt("jitter_buffer_max");
                            parsed.jitterBufferUpDuration = rulesJson.optInt("jitter_buffer_up_duration");
                            parsed.jitterBufferDownDuration = rulesJson.optInt("jitter_buffer_down_duration");
                            parsed.jitterBufferUpH = rulesJson.optInt("jitter_buffer_up_h");
                            parsed.jitterBufferUpL = rulesJson.optInt("jitter_buffer_up_l");
                            parsed.jitterBufferDown = rulesJson.optInt("jitter_buffer_down");
                            parsed.flushBufferSize = rulesJson.optInt("flush_buffer_size");
                            parsed.flushBufferDurationH = rulesJson.optInt("flush_buffer_duration_h");
                            parsed.flushBufferDurationM = rulesJson.optInt("flush_buffer_duration_m");
                            parsed.flushBufferDurationL = rulesJson.optInt("flush_buffer_duration_l");
                            parsed.audioBufferTime = rulesJson.optInt("a_buffer_time");
                            parsed.audioJitterBufferSize = rulesJson.optInt("a_jitter_buffer_size");
                            parsed.audioJitterBufferMin = rulesJson.optInt("a_jitter_buffer_min");
                            parsed.audioJitterBufferMax = rulesJson.optInt("a_jitter_buffer_max");
                            parsed.audioJitterBufferUpDuration = rulesJson.optInt("a_jitter_buffer_up_duration");
                            parsed.audioJitterBufferDownDuration = rulesJson.optInt("a_jitter_buffer_down_duration");
                            parsed.audioJitterBufferUpH = rulesJson.optInt("a_jitter_buffer_up_h");
                            parsed.audioJitterBufferUpL = rulesJson.optInt("a_jitter_buffer_up_l");
                            parsed.audioJitterBufferDown = rulesJson.optInt("a_jitter_buffer_down");
                            parsed.audioFlushBufferSize = rulesJson.optInt("a_flush_buffer_size");
                            parsed.audioFlushBufferDurationH = rulesJson.optInt("a_flush_buffer_duration_h");
                            parsed.audioFlushBufferDurationM = rulesJson.optInt("a_flush_buffer_duration_m");
                            parsed.audioFlushBufferDurationL = rulesJson.optInt("a_flush_buffer_duration_l");
                            // Both flags are ints in the response, and the second key is all
                            // lowercase; any non-zero value, for example 2, counts as true.
                            parsed.uploadLog = rulesJson.optInt("uploadLog") != 0;
                            parsed.uploadStatistics = rulesJson.optInt("uploadstatistics") != 0;
                            parsed.analyzeDuration = rulesJson.optInt("analyze_duration");
                            gslbResult = parsed;
                        }
                    }
                }
                outParam.rules = gslbResult;
            }
            // The notify comes after all fields are written. Because the writes happen before the
            // lock is released, a thread woken on the same lock sees the finished result.
            synchronized (this.manager.lock) {
                FileLogger.debug("NEGslbManager", "gslb onHttpComplete notify");
                this.manager.lock.notify();
            }
        } catch (Exception e) {
            FileLogger.error("NEGslbManager", "parse gslb error: " + e.getMessage());
            // Failures still notify so the waiting side is released; fields written before the
            // failure, such as requestId, stay set.
            synchronized (this.manager.lock) {
                FileLogger.debug("NEGslbManager", "gslb onHttpComplete notify 2");
                this.manager.lock.notify();
            }
        }
    }
}
