/*
 * Collects playback statistics into a fixed-size batch and serialises them to JSON strings. It
 * uploads those strings on a background handler thread, either through a configured uploader
 * callback or with an HTTP POST to the configured URL. Each new PlayerInfo triggers one
 * connection-status report. Periodic samples are sent whenever the batch fills, and the remainder
 * is sent as a finish report. The public entry points synchronise on the instance, and they
 * serialise the batch to a String before it is reset, so the background thread never reads the
 * sample arrays. All instances share one static StatisticsConfig, which supplies the capacity, the
 * URL, the uploader, the third-party user id and a global disable flag.
 */
package com.netease.neliveplayer.internal.statistics;

import android.location.Location;
import android.os.Build;

import com.netease.neliveplayer.PlayerInfo;
import com.netease.neliveplayer.core.NEStatisticsInfo;
import com.netease.neliveplayer.internal.device.LocalStorageManager;
import com.netease.neliveplayer.internal.gslb.ConnInfo;
import com.netease.neliveplayer.internal.gslb.GslbInfo;
import com.netease.neliveplayer.internal.gslb.GslbServers;
import com.netease.neliveplayer.internal.log.Logger;
import com.netease.neliveplayer.internal.log.core.impl.NELogger;
import com.netease.neliveplayer.proxy.gslb.NEGslbServerModel;
import com.netease.neliveplayer.util.thread.HandlerThreadManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StatisticsReporter {
    /**
     * Shared by every reporter instance. It is read again on each upload and each isDisabled
     * check, so replacing it affects reporters that already exist, except for their batch
     * capacity.
     */
    public static StatisticsConfig config;

    public PlayerInfo playerInfo;
    public ConnInfo connInfo;
    public StatisticsSamples samples;
    /**
     * Per-instance switch. It is combined with config.disabled in isDisabled, so either flag alone
     * stops all recording and reporting.
     */
    public boolean disabled;
    public String userAddress;
    public Location location;
    public JSONObject hwdecInfo;
    /**
     * Finish reason for the sample batch, written by reportFinish. The connection-status report
     * reads the reason from playerInfo instead.
     */
    public int playFinishReason;

    public static void setConfig(StatisticsConfig config) {
        StatisticsReporter.config = config;
    }

    /**
     * Creates a default config if none has been set yet, then sizes the batch from
     * config.capacity.
     */
    public StatisticsReporter() {
        if (config == null) {
            config = new StatisticsConfig();
        }
        samples = new StatisticsSamples(config.capacity);
    }

    public static StatisticsConfig getConfig() {
        return config;
    }

    public synchronized void setHwdecInfo(JSONObject hwdecInfo) {
        if (isDisabled()) {
            return;
        }
        this.hwdecInfo = hwdecInfo;
    }

    /**
     * Like the other setters, this silently ignores the value while reporting is disabled.
     */
    public synchronized void setConnInfo(ConnInfo info) {
        if (isDisabled()) {
            return;
        }
        connInfo = info;
    }

    /**
     * Every call sends a connection-status report right away. Calling it repeatedly sends repeated
     * reports, and each one uses whatever connInfo and hwdecInfo are set at that moment.
     */
    public synchronized void setPlayerInfo(PlayerInfo info) {
        if (isDisabled()) {
            return;
        }
        playerInfo = info;
        reportConnStatus();
    }

    /**
     * Appends one sample and flushes the batch once it is full. With capacity 10, the 10th call
     * sends samples 0 to 9 as a non-finish report and then empties the batch. This keeps
     * sampleCount below capacity before every addSample, which addSample depends on.
     */
    public synchronized void recordStatistics(NEStatisticsInfo neStatisticsInfo) {
        if (isDisabled()) {
            return;
        }
        if (neStatisticsInfo == null) {
            return;
        }
        addSample(neStatisticsInfo);
        if (samples.sampleCount == samples.capacity) {
            // The payload string is built synchronously inside sendSamples, so resetting
            // immediately afterwards cannot clear data before it is serialised.
            sendSamples(false);
            resetSamples();
        }
    }

    /**
     * Sends whatever is left in the batch, marked as the finish report with the given reason.
     */
    public synchronized void reportFinish(int playFinishReason) {
        if (isDisabled()) {
            return;
        }
        // With an empty batch nothing is sent, not even the finish reason. This also means
        // buildStatisticsInfo is only reached with at least one sample.
        if (samples.sampleCount == 0) {
            return;
        }
        this.playFinishReason = playFinishReason;
        sendSamples(true);
        resetSamples();
    }

    /**
     * config must be non-null here. The constructor guarantees that unless setConfig(null) is
     * called later.
     */
    public final boolean isDisabled() {
        return config.disabled || disabled;
    }

    /**
     * Only the count and the block-duration list are reset. The array contents stay and are
     * overwritten by later samples.
     */
    public final void resetSamples() {
        samples.sampleCount = 0;
        samples.blockDurations.clear();
    }

    /**
     * Without playerInfo the batch is dropped rather than sent, because putDeviceInfo dereferences
     * playerInfo. The callers still reset the batch afterwards.
     */
    public final void sendSamples(boolean isFinish) {
        if (playerInfo == null) {
            return;
        }
        uploadAsync(buildStatisticsInfo(samples, isFinish));
    }

    /**
     * Writes every metric into slot sampleCount and then advances the count. The caller must
     * ensure sampleCount < capacity, or the array writes go out of bounds.
     */
    public final void addSample(NEStatisticsInfo neStatisticsInfo) {
        int i = samples.sampleCount;
        samples.timestamps[i] = System.currentTimeMillis();
        samples.videoRecvKbps[i] = neStatisticsInfo.videoReceiveBitRate;
        samples.videoRecvFps[i] = neStatisticsInfo.videoReceiveFrameRate;
        samples.videoDecodeFps[i] = neStatisticsInfo.videoDecodeFrameRate;
        samples.videoPlayFps[i] = neStatisticsInfo.videoPlayFrameRate;
        samples.audioRecvKbps[i] = neStatisticsInfo.audioReceiveBitrate;
        samples.blockCounts[i] = neStatisticsInfo.blockCount;
        samples.flushBufferCounts[i] = neStatisticsInfo.flushBuffer;
        samples.bsContents[i] = neStatisticsInfo.bsContent;
        samples.decodeTimes[i] = neStatisticsInfo.decodeTime;
        samples.ptsDiffs[i] = neStatisticsInfo.ptsDiff;
        samples.displayTimeDiffs[i] = neStatisticsInfo.displayTimeDiff;
        samples.timeDelays[i] = neStatisticsInfo.timeDelay;
        samples.videoCacheDurations[i] = neStatisticsInfo.videoCacheDuration;
        samples.videoCacheBytes[i] = neStatisticsInfo.videoCacheBytes;
        samples.videoCachePackets[i] = neStatisticsInfo.videoCachePackets;
        samples.audioCacheDurations[i] = neStatisticsInfo.audioCacheDuration;
        samples.audioCacheBytes[i] = neStatisticsInfo.audioCacheBytes;
        samples.audioCachePackets[i] = neStatisticsInfo.audioCachePackets;
        samples.avPtsDiffs[i] = neStatisticsInfo.avPtsDiff;
        // Stored as text such as "1280x720" for a 1280 by 720 frame.
        samples.resolutions[i] = "" + neStatisticsInfo.videoWidth + "x" + neStatisticsInfo.videoHeight;
        // Block durations are appended to the batch-wide list rather than stored per slot, so one
        // sample may add zero or many entries.
        ArrayList<Long> blockDurations = neStatisticsInfo.getBlockDuration();
        if (blockDurations != null && !blockDurations.isEmpty()) {
            for (long blockDuration : blockDurations) {
                samples.blockDurations.add(Long.toString(blockDuration));
            }
        }
        samples.sampleCount += 1;
    }

    /**
     * Sends a one-off connection report built from playerInfo. Nothing is sent until playerInfo is
     * set.
     */
    public final void reportConnStatus() {
        if (playerInfo == null) {
            return;
        }
        uploadAsync(buildConnStatusInfo());

    }

    /**
     * Queues the upload on the handler named "player_stat" and returns immediately. The data
     * string is captured by the Runnable, so it is independent of later changes to the samples.
     */
    public final void uploadAsync(final String data) {
        HandlerThreadManager.getInstance().getHandler("player_stat").post(new Runnable() {
            @Override
            public void run() {
                // The uploader is looked up when the task runs, not when it is queued, so a config
                // swapped in between decides where the data goes.
                if (getConfig().uploader != null) {
                    getConfig().uploader.onDataUpload(getConfig().url, data);
                } else {
                    postData(data);
                }
            }
        });
    }

    /**
     * Performs a blocking HTTP POST of the JSON text to config.url. It runs only on the handler
     * thread through uploadAsync. Failures are logged and swallowed, with no retry. The -1
     * defaults remain in the log line when the request fails before a response arrives or the body
     * is not read.
     */
    public final void postData(String data) {
        HttpURLConnection connection = null;
        int recvResponse = -1;
        int recvCode = -1;
        try {
            URL url = new URL(config.url);
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json;charset=utf-8");
            OutputStream os = connection.getOutputStream();
            os.write(data.getBytes());
            os.flush();
            os.close();
            // Success is logged only when both the HTTP status is 200 and the JSON body's "code"
            // is also 200. Any other status skips reading the body.
            recvResponse = connection.getResponseCode();
            if (recvResponse == 200) {
                InputStream inputStream = connection.getInputStream();
                // The delimiter "\A" matches only at the start of input, so next() returns the
                // whole response body as one token. An empty body gives "", and parsing that as
                // JSON throws, which the generic catch logs.
                Scanner sc = new Scanner(inputStream).useDelimiter("\\A");
                String response = sc.hasNext() ? sc.next() : "";
                NELogger.debug("NEStatisticsManager", "response string: " + response);
                JSONObject resultJson = new JSONObject(response);
                recvCode = resultJson.optInt("code");
                if (recvCode == 200) {
                    Logger.info("NEStatisticsManager", "send statistics log finished, data:" + data);
                }
            }
            NELogger.debug("NEStatisticsManager", "sendData, response: " + recvResponse + " code: " + recvCode);
        } catch (IOException e) {
            NELogger.debug("NEStatisticsManager", "sendData, recv code is error: " + e.getMessage());
        } catch (Exception e) {
            NELogger.debug("NEStatisticsManager", "sendData, recv code is error2: " + e.getMessage());
        } finally {
            // Both the input stream and the connection are released, even after an exception.
            // Closing the input stream can itself throw when no response was obtained, so that is
            // caught separately and disconnect still runs.
            if (connection != null) {
                try {
                    connection.getInputStream().close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                connection.disconnect();
            }
        }
    }

    /**
     * Adds the device, session and stream identification fields shared by both report types.
     * playerInfo must be non-null, so both callers check it first. request_id falls back to
     * "unknown" when any link in connInfo.gslbInfo.requestId is missing.
     */
    public final void putDeviceInfo(JSONObject statisticsInfo) throws JSONException {
        String requestId = "unknown";
        if (connInfo != null && connInfo.gslbInfo != null && connInfo.gslbInfo.requestId != null) {
            requestId = connInfo.gslbInfo.requestId;
        }
        String realResolution = "" + playerInfo.width + "x" + playerInfo.height;

        statisticsInfo.put("device_id", LocalStorageManager.getInstance().getDeviceId());
        statisticsInfo.put("third_user_id", config.thirdUserId);
        statisticsInfo.put("session_id", playerInfo.sessionId);
        statisticsInfo.put("platform", "Android-" + Build.VERSION.RELEASE);
        statisticsInfo.put("manufacturer", Build.MODEL);
        statisticsInfo.put("network", LocalStorageManager.getInstance().getNetwork());
        statisticsInfo.put("isp", LocalStorageManager.getInstance().getIsp());
        statisticsInfo.put("sdk_version", playerInfo.sdkVersion);
        statisticsInfo.put("orig_pull_url", playerInfo.origPullUrl);
        statisticsInfo.put("pull_url", playerInfo.pullUrl);
        statisticsInfo.put("cdn_type", playerInfo.cdnType);
        statisticsInfo.put("request_id", requestId);
        statisticsInfo.put("create_time", playerInfo.createTime);
        statisticsInfo.put("real_v_res", realResolution);
        statisticsInfo.put("hardware", Boolean.toString(playerInfo.hardware));
    }

    /**
     * Returns the GSLB server list as a JSON array of priority, time, url and cdn_type objects. It
     * returns null when there is no connInfo, no server set, the set is flagged unavailable, the
     * list is empty, or building it throws.
     */
    public final JSONArray buildGslbServers() {
        GslbServers gslbServers;
        if (connInfo == null || (gslbServers = connInfo.gslbServers) == null) {
            return null;
        }
        if (!gslbServers.available) {
            return null;
        }
        JSONArray serverList;
        try {
            serverList = new JSONArray();
            for (NEGslbServerModel model : gslbServers.servers) {
                JSONObject serverInfo = new JSONObject();
                serverInfo.put("priority", model.priority);
                serverInfo.put("time", model.useTime);
                serverInfo.put("url", model.url);
                serverInfo.put("cdn_type", model.cdnType);
                serverList.put(serverInfo);
            }
            // An empty array is turned into null, so the caller's put leaves gslb_info out instead
            // of writing [].
            if (serverList.length() > 0) {
                return serverList;
            } else {
                return null;
            }
        } catch (JSONException e) {
            NELogger.debug("NEStatisticsManager", "build Gslb Url info json object exception, e=" + e.getMessage());
            return null;
        }
    }

    /**
     * Adds the GSLB server list and timing fields. gslb_error_code is set to 1 when there is no
     * GSLB info. A JSON failure partway through is only logged, so the report may carry some of
     * these fields but not others.
     */
    public final void putGslbInfo(JSONObject statisticsInfo) {
        try {
            // org.json's put with a null value removes the key, so a null list means gslb_info is
            // simply absent.
            statisticsInfo.put("gslb_info", buildGslbServers());
            if (connInfo != null && connInfo.gslbInfo != null) {
                GslbInfo gslbInfo = connInfo.gslbInfo;
                statisticsInfo.put("gslb_user_request", gslbInfo.userRequest);
                statisticsInfo.put("gslb_http_start", gslbInfo.httpStart);
                statisticsInfo.put("gslb_http_end", gslbInfo.httpEnd);
                statisticsInfo.put("gslb_local_sort_enable", gslbInfo.localSortEnable);
                statisticsInfo.put("gslb_local_sort_end", gslbInfo.localSortEnd);
                statisticsInfo.put("gslb_http_status_code", gslbInfo.httpStatusCode);
                statisticsInfo.put("gslb_error_code", gslbInfo.errorCode);
                statisticsInfo.put("gslb_result_diff_from_server", gslbInfo.resultDiffFromServer);
            } else {
                statisticsInfo.put("gslb_error_code", 1);
            }
        } catch (JSONException e) {
            NELogger.debug("NEStatisticsManager", "build Gslb Statistics info json object exception, e=" + e.getMessage());
        }
    }

    /**
     * Builds the single connection-status report. Device and GSLB fields are combined with the
     * startup timing durations, and every periodic metric is written as zero. Errors are logged,
     * and whatever fields were added before the failure are still returned.
     */
    public final String buildConnStatusInfo() {
        long printTime = System.currentTimeMillis();
        boolean hasGpsLocation = false;
        double lat = 0, lon = 0;

        // Location and user address are fetched only on first use and then cached on this
        // instance, so later reports reuse the first values obtained.
        if (location == null) {
            location = LocalStorageManager.getInstance().getLocation();
        }
        if (userAddress == null) {
            userAddress = LocalStorageManager.getInstance().getUserAddress();
        }

        if (location != null) {
            hasGpsLocation = true;
            lat = location.getLatitude();
            lon = location.getLongitude();
        }

        JSONObject objInfo = new JSONObject();
        try {
            putDeviceInfo(objInfo);
            objInfo.put("print_time", Long.toString(printTime));
            objInfo.put("first_screen_time", Long.toString(playerInfo.firstScreenTime));
            objInfo.put("gslb_duration", Long.toString(playerInfo.gslbDuration));
            objInfo.put("net_connect_duration", Long.toString(playerInfo.netConnectDuration));
            objInfo.put("parse_stream_duration", Long.toString(playerInfo.parseStreamDuration));
            objInfo.put("receive_first_pkt_duration", Long.toString(playerInfo.receiveFirstPktDuration));
            objInfo.put("first_pic_render_duration", Long.toString(playerInfo.firstPicRenderDuration));
            objInfo.put("connectStats", Integer.toString(playerInfo.connectStatus));
            // A finish reason is added only for connect status 2, and it is read from playerInfo
            // rather than the playFinishReason field.
            if (playerInfo.connectStatus == 2) {
                objInfo.put("play_finish_reason", Integer.toString(playerInfo.playFinishReason));

            }

            if (hasGpsLocation) {
                objInfo.put("userLatitude", lat);
                objInfo.put("userLongitude", lon);
            }
            if (userAddress != null) {
                objInfo.put("userAddress", userAddress);
            }
            if (hwdecInfo != null) {
                objInfo.put("hwdec_info", hwdecInfo);
            }
            // The periodic metric keys are filled with "0" in this report, presumably so it
            // carries the same keys as the sample report.
            objInfo.put("real_v_fps", Long.toString(0));
            objInfo.put("real_p_v_fps", Integer.toString(0));
            objInfo.put("real_v_kbps", Integer.toString(0));
            objInfo.put("real_a_kbps", Integer.toString(0));
            objInfo.put("real_block_num", Integer.toString(0));
            objInfo.put("real_flush_buf_num", Integer.toString(0));
            objInfo.put("block_times", Integer.toString(0));
            objInfo.put("bs_content", Integer.toString(0));
            objInfo.put("decode_time", Long.toString(0));
            objInfo.put("pts_diff", Long.toString(0));
            objInfo.put("display_time_diff", Long.toString(0));
            objInfo.put("time_delay", Long.toString(0));
            // GSLB fields go last. putGslbInfo catches its own JSON errors, so a failure there
            // does not cut short the fields above.
            putGslbInfo(objInfo);
        } catch (Exception e) {
            NELogger.error("NEStatisticsManager", "buildConnStatusInfo error: " + e.toString());
        }
        NELogger.debug("NEStatisticsManager", "buildConnStatusInfo: " + objInfo);
        // org.json escapes "/" as "\/" when serialising. Replacing the escape keeps URLs in the
        // payload literal, and the result is still valid JSON.
        return objInfo.toString().replace("\\/", "/");
    }

    /**
     * Two decimal places in the device's default locale, for example 1.5f becomes "1.50".
     */
    public final String formatFloat(float value) {
        return String.format(Locale.getDefault(), "%.02f", value);
    }

    /**
     * Turns the batch into one JSON object. Each metric key holds a ", "-joined string of that
     * metric's value for every sample. At least one sample is required. Both callers ensure this:
     * recordStatistics sends only a full batch, and reportFinish returns early when the batch is
     * empty.
     */
    public final String buildStatisticsInfo(StatisticsSamples samples, boolean finish) {
        JSONObject objInfo = new JSONObject();
        try {
            putDeviceInfo(objInfo);
            // Only the finish report carries play_finish_reason, taken from the field that
            // reportFinish set.
            if (finish) {
                objInfo.put("play_finish_reason", Integer.toString(playFinishReason));
            }

            // print_time
            String print_time = samples.sampleCount > 1 ? Long.toString(samples.timestamps[0]) + ", " : "";
            // Every metric uses the same join. For more than one sample, the first value plus ", "
            // is the seed, the loop adds indices 1 to count-2 each followed by ", ", and the last
            // value is appended without a separator. For values 5, 7 and 9 this gives "5, 7, 9".
            // With one sample the seed is "", the loop does not run, and the result is just "5".
            for (int i = 1; i < samples.sampleCount - 1; i++) {
                print_time += samples.timestamps[i] + ", ";
            }
            print_time += Long.toString(samples.timestamps[samples.sampleCount - 1]);
            objInfo.put("print_time", print_time);

            // real_v_fps
            String real_v_fps = samples.sampleCount > 1 ? Integer.toString(samples.videoRecvFps[0]) + ", " : "";
            for (int i = 1; i < samples.sampleCount - 1; i++) {
                real_v_fps += samples.videoRecvFps[i] + ", ";
            }
            real_v_fps += Integer.toString(samples.videoRecvFps[samples.sampleCount - 1]);
            objInfo.put("real_v_fps", real_v_fps);

            // real_p_v_fps
            String real_p_v_fps = samples.sampleCount > 1 ? Integer.toString(samples.videoPlayFps[0]) + ", " : "";
            for (int i = 1; i < samples.sampleCount - 1; i++) {
                real_p_v_fps += samples.videoPlayFps[i] + ", ";
            }
            real_p_v_fps += Integer.toString(samples.videoPlayFps[samples.sampleCount - 1]);
            objInfo.put("real_p_v_fps", real_p_v_fps);

            // real_v_kbps
            String real_v_kbps = samples.sampleCount > 1 ? Integer.toString(samples.videoRecvKbps[0]) + ", " : "";
            for (int i = 1; i < samples.sampleCount - 1; i++) {
                real_v_kbps += samples.videoRecvKbps[i] + ", ";
            }
            real_v_kbps += Integer.toString(samples.videoRecvKbps[samples.sampleCount - 1]);
            objInfo.put("real_v_kbps", real_v_kbps);

            // real_a_kbps
            String real_a_kbps = samples.sampleCount > 1 ? Integer.toString(samples.audioRecvKbps[0]) + ", " : "";
            for (int i = 1; i < samples.sampleCount - 1; i++) {
                real_a_kbps += samples.audioRecvKbps[i] + ", ";
            }
            real_a_kbps += Integer.toString(samples.audioRecvKbps[samples.sampleCount - 1]);
            objInfo.put("real_a_kbps", real_a_kbps);

            // real_block_num
            String real_block_num = samples.sampleCount > 1 ? Integer.toString(samples.blockCounts[0]) + ", " : "";
            for (int i = 1; i < samples.sampleCount - 1; i++) {
                real_block_num += samples.blockCounts[i] + ", ";
            }
            real_block_num += Integer.toString(samples.blockCounts[samples.sampleCount - 1]);
            objInfo.put("real_block_num", real_block_num);

            // real_flush_buf_num
            String real_flush_buf_num = samples.sampleCount > 1 ? Integer.toString(samples.flushBufferCounts[0]) + ", " : "";
            for (int i = 1; i < samples.sampleCount - 1; i++) {
                real_flush_buf_num += samples.flushBufferCounts[i] + ", ";
            }
            real_flush_buf_num += Integer.toString(samples.flushBufferCounts[samples.sampleCount - 1]);
            objInfo.put("real_flush_buf_num", real_flush_buf_num);
            // resolution
            String resolution = samples.sampleCount > 1 ? samples.resolutions[0] + ", " : "";
            // Resolution strings go through the same join, for example "1280x720, 1920x1080".
            for (int i = 1; i < samples.sampleCount - 1; i++) {
                resolution += samples.resolutions[i] + ", ";
            }
            resolution += samples.resolutions[samples.sampleCount - 1];
            objInfo.put("resolution", resolution);

            // bs_content
            String bs_content = samples.sampleCount > 1 ? Integer.toString(samples.bsContents[0]) + ", " : "";
            for (int i = 1; i < samples.sampleCount - 1; i++) {
                bs_content += samples.bsContents[i] + ", ";
            }
            bs_content += Integer.toString(samples.bsContents[samples.sampleCount - 1]);
            objInfo.put("bs_content", bs_content);

            // decode_time
            String decode_time = samples.sampleCount > 1 ? Long.toString(samples.decodeTimes[0]) + ", " : "";
            for (int i = 1; i < samples.sampleCount - 1; i++) {
                decode_time += samples.decodeTimes[i] + ", ";
            }
            decode_time += Long.toString(samples.decodeTimes[samples.sampleCount - 1]);
            objInfo.put("decode_time", decode_time);

            // pts_diff
            String pts_diff = samples.sampleCount > 1 ? Long.toString(samples.ptsDiffs[0]) + ", " : "";
            for (int i = 1; i < samples.sampleCount - 1; i++) {
                pts_diff += samples.ptsDiffs[i] + ", ";
            }
            pts_diff += Long.toString(samples.ptsDiffs[samples.sampleCount - 1]);
            objInfo.put("pts_diff", pts_diff);

            // display_time_diff
            String display_time_diff = samples.sampleCount > 1 ? Long.toString(samples.displayTimeDiffs[0]) + ", " : "";
            for (int i = 1; i < samples.sampleCount - 1; i++) {
                display_time_diff += samples.displayTimeDiffs[i] + ", ";
            }
            display_time_diff += Long.toString(samples.displayTimeDiffs[samples.sampleCount - 1]);
            objInfo.put("display_time_diff", display_time_diff);

            // time_delay
            String time_delay = samples.sampleCount > 1 ? Long.toString(samples.timeDelays[0]) + ", " : "";
            for (int i = 1; i < samples.sampleCount - 1; i++) {
                time_delay += samples.timeDelays[i] + ", ";
            }
            time_delay += Long.toString(samples.timeDelays[samples.sampleCount - 1]);
            objInfo.put("time_delay", time_delay);

            //v_cache_duration
            String v_cache_duration = samples.sampleCount > 1 ? Long.toString(samples.videoCacheDurations[0]) + ", " : "";
            for (int i = 1; i < samples.sampleCount - 1; i++) {
                v_cache_duration += samples.videoCacheDurations[i] + ", ";
            }
            v_cache_duration += Long.toString(samples.videoCacheDurations[samples.sampleCount - 1]);
            objInfo.put("v_cache_duration", v_cache_duration);

            //v_cache_bytes
            String v_cache_bytes = samples.sampleCount > 1 ? Long.toString(samples.videoCacheBytes[0]) + ", " : "";
            for (int i = 1; i < samples.sampleCount - 1; i++) {
                v_cache_bytes += samples.videoCacheBytes[i] + ", ";
            }
            v_cache_bytes += Long.toString(samples.videoCacheBytes[samples.sampleCount - 1]);
            objInfo.put("v_cache_bytes", v_cache_bytes);

            //v_cache_packets
            String v_cache_packets = samples.sampleCount > 1 ? Long.toString(samples.videoCachePackets[0]) + ", " : "";
            for (int i = 1; i < samples.sampleCount - 1; i++) {
                v_cache_packets += samples.videoCachePackets[i] + ", ";
            }
            v_cache_packets += Long.toString(samples.videoCachePackets[samples.sampleCount - 1]);
            objInfo.put("v_cache_packets", v_cache_packets);

            //a_cache_duration
            String a_cache_duration = samples.sampleCount > 1 ? Long.toString(samples.audioCacheDurations[0]) + ", " : "";
            for (int i = 1; i < samples.sampleCount - 1; i++) {
                a_cache_duration += samples.audioCacheDurations[i] + ", ";
            }
            a_cache_duration += Long.toString(samples.audioCacheDurations[samples.sampleCount - 1]);
            objInfo.put("a_cache_duration", a_cache_duration);

            //a_cache_bytes
            String a_cache_bytes = samples.sampleCount > 1 ? Long.toString(samples.audioCacheBytes[0]) + ", " : "";
            for (int i = 1; i < samples.sampleCount - 1; i++) {
                a_cache_bytes += samples.audioCacheBytes[i] + ", ";
            }
            a_cache_bytes += Long.toString(samples.audioCacheBytes[samples.sampleCount - 1]);
            objInfo.put("a_cache_bytes", a_cache_bytes);

            //a_cache_packets
            String a_cache_packets = samples.sampleCount > 1 ? Long.toString(samples.audioCachePackets[0]) + ", " : "";
            for (int i = 1; i < samples.sampleCount - 1; i++) {
                a_cache_packets += samples.audioCachePackets[i] + ", ";
            }
            a_cache_packets += Long.toString(samples.audioCachePackets[samples.sampleCount - 1]);
            objInfo.put("a_cache_packets", a_cache_packets);

            //av_pts_diff
            String av_pts_diff = samples.sampleCount > 1 ? formatFloat(samples.avPtsDiffs[0]) + ", " : "";
            // Float values are formatted to two decimals before joining, unlike the integer and
            // long metrics, which are appended as they are.
            for (int i = 1; i < samples.sampleCount - 1; i++) {
                av_pts_diff += formatFloat(samples.avPtsDiffs[i]) + ", ";
            }
            av_pts_diff += formatFloat(samples.avPtsDiffs[samples.sampleCount - 1]);
            objInfo.put("av_pts_diff", av_pts_diff);

            // Block durations are joined on their own, since their count is independent of
            // sampleCount. An empty list gives "". One entry gives just that entry. Three entries
            // a, b and c give "a, b, c".
            String block_times = "";
            if (samples.blockDurations.size() > 0) {
                String[] blockDurations = samples.blockDurations.toArray(new String[0]);
                block_times = blockDurations[0];
                if (blockDurations.length >= 2) {
                    block_times += ", ";
                    for (int i = 1; i < blockDurations.length - 1; i++) {
                        String blockDuration = blockDurations[i];
                        block_times += blockDuration + ", ";
                    }
                    block_times += blockDurations[blockDurations.length - 1];
                }
            }
            // block_times is always present, even when empty, unlike gslb_info.
            objInfo.put("block_times", block_times);
        } catch (Exception e) {
            NELogger.error("NEStatisticsManager", "buildStatisticsData = " + e.toString());
        }
        NELogger.debug("NEStatisticsManager", "buildStatisticsInfo: " + objInfo);
        // The same slash unescaping as the connection report, so URLs in the device fields stay
        // readable.
        return objInfo.toString().replace("\\/", "/");
    }
}
