/*
 * Collects playback samples into a SampleBuffer and uploads them as JSON. setPlayer sends a
 * one-off connection report right away. addSample fills the buffer and, when it is full, sends a
 * non-final batch and resets it; finish sends what remains, tagged with a finish reason. Batches
 * are dropped until a non-null PlaybackReport is set, because flush needs it for the common
 * fields. Uploads run later on the "player_stat" handler and go either to config.listener or as an
 * HTTP POST to config.url. config is static and shared by every instance; the public methods lock
 * only the instance.
 */
package com.netease.neliveplayer.proxy.statistics;

import android.location.Location;
import android.os.Build;

import com.netease.neliveplayer.PlaybackReport;
import com.netease.neliveplayer.core.NEStatisticsInfo;
import com.netease.neliveplayer.proxy.device.DeviceInfo;
import com.netease.neliveplayer.proxy.gslb.GslbResult;
import com.netease.neliveplayer.proxy.gslb.GslbStatInfo;
import com.netease.neliveplayer.proxy.gslb.NEGslbServerModel;
import com.netease.neliveplayer.proxy.log.ProxyStarter;
import com.netease.neliveplayer.util.thread.HandlerThreadPool;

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

/**
 * 采样数据管理
 */
public final class StatisticsManager {
    /**
     * 全局上报相关配置
     */
    public static StatisticsConfig config;

    /**
     * Its size is fixed at construction from config.intervalSeconds, so later changes to that
     * value do not affect this instance.
     */
    private SampleBuffer buffer;
    /**
     * Set by finish and written only into the final batch, as play_finish_reason.
     */
    private int playFinishReason;
    private PlaybackReport playerInfo;

    /**
     * 用户地址信息
     */
    private Location location;
    /**
     * Like location, fetched lazily in buildConnectionStatus and kept once it is non-null; a null
     * result is retried on the next report.
     */
    private String address;

    /**
     * 解码信息 Json 对象
     */
    private JSONObject hwdecInfo;

    /**
     * GSLB的相关信息
     */
    private GslbResult gslbResult;

    /**
     * 本次session 是否被disable，为disable的session不处理任何存储/统计逻辑
     */
    private boolean disabled;

    /**
     * The first instance creates the shared default config if none exists, so capacity is 60
     * unless intervalSeconds was set earlier. addSample needs a capacity of at least 1 to have a
     * slot to write.
     */
    public StatisticsManager() {
        if (config == null) {
            config = new StatisticsConfig();
        }
        buffer = new SampleBuffer(config.intervalSeconds);
    }

    /**
     * Used only by buildConnectionStatus, which runs in setPlayer, so it must be set before
     * setPlayer to appear in the connection report.
     */
    public synchronized void setHwdecInfo(JSONObject hwdecInfo) {
        if (isDisabled()) {
            return;
        }

        this.hwdecInfo = hwdecInfo;
    }

    /**
     * Feeds gslb_info and the gslb_* fields of the connection report and request_id in every
     * batch. Set it before setPlayer for the connection report to include it.
     */
    public synchronized void setGslbResult(GslbResult gslbResult) {
        if (isDisabled()) {
            return;
        }

        this.gslbResult = gslbResult;
    }

    /**
     * Each non-null call builds and sends a new connection report. A null call sends nothing and
     * makes later flushes drop their batches.
     */
    public synchronized void setPlayer(PlaybackReport playerInfo) {
        if (isDisabled()) {
            return;
        }

        this.playerInfo = playerInfo;

        if (this.playerInfo != null) {
            String statInfoJson = this.buildConnectionStatus();
            upload(statInfoJson);
        }
    }

    /**
     * Fills one buffer slot from the snapshot and flushes and resets once the buffer is full. A
     * null snapshot adds nothing and does not advance count.
     */
    public synchronized void addSample(NEStatisticsInfo info) {
        if (isDisabled()) {
            return;
        }

        if (info == null) {
            return;
        }

        // count is always below capacity here, because reaching capacity triggers a reset at the
        // end of this method.
        int i = buffer.count;
        // Wall-clock milliseconds at the time the sample is recorded, later joined into
        // print_time.
        buffer.timestamps[i] = System.currentTimeMillis();
        buffer.videoReceiveBitRates[i] = info.videoReceiveBitRate;
        buffer.videoReceiveFrameRates[i] = info.videoReceiveFrameRate;
        buffer.videoDecodeFrameRates[i] = info.videoDecodeFrameRate;
        buffer.videoPlayFrameRates[i] = info.videoPlayFrameRate;
        buffer.audioReceiveBitrates[i] = info.audioReceiveBitrate;
        buffer.blockCounts[i] = info.blockCount;
        buffer.flushBufferCounts[i] = info.flushBuffer;
        buffer.bsContents[i] = info.bsContent;
        buffer.decodeTimes[i] = info.decodeTime;
        buffer.ptsDiffs[i] = info.ptsDiff;
        buffer.displayTimeDiffs[i] = info.displayTimeDiff;

        buffer.timeDelays[i] = info.timeDelay;
        buffer.videoCacheDurations[i] = info.videoCacheDuration;
        buffer.videoCacheBytes[i] = info.videoCacheBytes;
        buffer.videoCachePackets[i] = info.videoCachePackets;
        buffer.audioCacheDurations[i] = info.audioCacheDuration;
        buffer.audioCacheBytes[i] = info.audioCacheBytes;
        buffer.audioCachePackets[i] = info.audioCachePackets;
        buffer.avPtsDiffs[i] = info.avPtsDiff;

        // For example, width 1280 and height 720 give "1280x720".
        String resolution = info.videoWidth + "x" + info.videoHeight;
        buffer.resolutions[i] = resolution;

        // 卡顿时长需要再转换一次
        ArrayList<Long> blockDurations = info.getBlockDuration();
        // Stall durations build up over the whole batch; for example, [120, 45] in one sample and
        // [30] in the next end up as "120", "45", "30".
        if (blockDurations != null && !blockDurations.isEmpty()) {
            for (long duration : blockDurations) {
                buffer.blockDurations.add(Long.toString(duration));
            }
        }

        ++buffer.count;

        // With capacity 60, the 60th sample sends a non-final batch. The reset runs even when
        // flush returned early for a null playerInfo, so that batch is lost.
        if (buffer.count == buffer.capacity) {
            flush(false);
            resetBuffer();
        }
    }

    /**
     * Collection is off when config.disabled is true, as the StatisticsConfig field comment states,
     * or when this session is disabled.
     */
    private boolean isDisabled() {
        return config.disabled || disabled;
    }

    /**
     * Sends the final batch with the given reason. When no sample has been added since the last
     * reset, it returns before storing the reason and nothing is sent.
     */
    public synchronized void finish(int reason) {
        if (isDisabled()) {
            return;
        }

        if (this.buffer.count == 0) {
            return;
        }

        playFinishReason = reason;
        flush(true);

        resetBuffer();
    }

    /**
     * The arrays keep their old values. They are safe to reuse because every reader stops at count
     * and addSample writes each array before count advances past that slot.
     */
    private void resetBuffer() {
        this.buffer.count = 0;              // 采样计数
        this.buffer.blockDurations.clear();     // 清空卡顿时长
    }

    /**
     * Without playerInfo, fillCommonInfo has nothing to read, so the batch is skipped. The caller
     * still resets the buffer.
     */
    private void flush(boolean finished) {
        if (playerInfo == null) {
            return;
        }

        String data = buildStatisticsJson(buffer, finished);
        upload(data);
    }

    /**
     * Network work is posted to a handler thread, so the caller's thread and this instance's lock
     * are not held during I/O. config is read when the task runs, not when it is posted.
     */
    private void upload(final String payload) {
        HandlerThreadPool.getInstance().getHandler("player_stat").post(new Runnable() {
            @Override
            public void run() {
                // A listener replaces the HTTP request completely; the URL is only passed to it.
                if (config.listener != null) {
                    config.listener.onDataUpload(config.url, payload);
                    return;
                }

                HttpURLConnection connection = null;
                try {
                    // Any failure from here on, such as a bad or missing URL or a network error,
                    // is caught below and only logged. The payload is not retried.
                    URL url = new URL(config.url);
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setDoOutput(true);//允许输出流
                    connection.setDoInput(true);//允许输入流
                    connection.setRequestMethod("POST");//请求方式
                    connection.setRequestProperty("Content-Type", "application/json;charset=utf-8");
                    //获取输出流
                    OutputStream os = connection.getOutputStream();
                    // Encodes with the platform default charset, which on Android is UTF-8,
                    // matching the declared Content-Type.
                    os.write(payload.getBytes());
                    os.flush();
                    os.close();


                    int responseCode = connection.getResponseCode();
                    int code = -1;
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        // 根据返回值判定数据发送是否成功
                        InputStream respStream = connection.getInputStream();
                        // The "\A" delimiter makes the whole body one token. An empty body gives
                        // "", which makes the JSONObject constructor throw; the generic catch
                        // below logs it.
                        Scanner scanner = new Scanner(respStream).useDelimiter("\\A");
                        String responseStr = scanner.hasNext() ? scanner.next() : "";
                        ProxyStarter.debug("NEStatisticsManager", "response string: " + responseStr);
                        JSONObject responseJson = new JSONObject(responseStr);
                        // optInt yields 0 when "code" is absent. Success is logged only when the
                        // body's code is 200, not just the HTTP status.
                        code = responseJson.optInt("code");
                        if (code == 200) {
                            ProxyStarter.writeLog("NEStatisticsManager", "send statistics log finished, data:" + payload);
                        }
                    }

                    ProxyStarter.debug("NEStatisticsManager", "sendData, response: " + responseCode + " code: " + code);

                } catch (IOException e) {
                    ProxyStarter.debug("NEStatisticsManager", "sendData, recv code is error: " + e.getMessage());
                } catch (Exception e) {
                    ProxyStarter.debug("NEStatisticsManager", "sendData, recv code is error2: " + e.getMessage());
                } finally {
                    // getInputStream can throw here, for example after an error status or a failed
                    // connect. That is caught so that disconnect still runs.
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
        });
    }

    /**
     * 填充公共信息
     */
    private void fillCommonInfo(JSONObject infoJson) throws JSONException {
        // Dereferences playerInfo without a check. Both callers run only when it is non-null:
        // setPlayer checks it and flush returns early. request_id stays "unknown" unless the GSLB
        // stat info carries one.
        String gslbRequestId = "unknown";
        if (gslbResult != null && gslbResult.statInfo != null && gslbResult.statInfo.requestId != null) {
            gslbRequestId = gslbResult.statInfo.requestId;
        }

        String realResolution = playerInfo.videoWidth + "x" + playerInfo.videoHeight;

        // 添加设备信息
        infoJson.put("device_id", DeviceInfo.InstanceHolder.instance.getDeviceId());

        // 添加第三方用户标识
        infoJson.put("third_user_id", StatisticsManager.config.thirdUserId);

        // 本次播放的标识ID
        infoJson.put("session_id", playerInfo.sessionId);

        // 初始化传入的信息
        infoJson.put("platform", "Android-" + Build.VERSION.RELEASE);
        infoJson.put("manufacturer", Build.MODEL);
        infoJson.put("network", DeviceInfo.InstanceHolder.instance.getNetworkTypeName());
        infoJson.put("isp", DeviceInfo.InstanceHolder.instance.getOperatorName());

        infoJson.put("sdk_version", playerInfo.sdkVersion);

        infoJson.put("orig_pull_url", playerInfo.origPullUrl);
        infoJson.put("pull_url", playerInfo.pullUrl);
        infoJson.put("cdn_type", playerInfo.cdnType);

        infoJson.put("request_id", gslbRequestId);

        infoJson.put("create_time", playerInfo.createTime);


        // 增加最终分辨率信息
        infoJson.put("real_v_res", realResolution);

        // 增加是否使用硬解
        infoJson.put("hardware", Boolean.toString(playerInfo.hardwareDecode));
    }

    /**
     * 构造GSLB服务器列表的Json数组，无数据时返回null
     */
    private JSONArray buildGslbInfo() {
        // Returns null when there is no result, when the response is not successful, when the
        // server list is empty, or when building the JSON fails.
        if (gslbResult == null || gslbResult.response == null) {
            return null;
        }

        if (!gslbResult.response.success) {
            return null;
        }

        JSONArray urlJsonObjectArray = null;
        try {
            urlJsonObjectArray = new JSONArray();
            for (NEGslbServerModel item : gslbResult.response.serverModels) {
                JSONObject urlJsonObject = new JSONObject();
                urlJsonObject.put("priority", item.priority);
                urlJsonObject.put("time", item.useTime);
                urlJsonObject.put("url", item.url);
                urlJsonObject.put("cdn_type", item.cdnType);
                urlJsonObjectArray.put(urlJsonObject);
            }

            // An empty array is turned into null so that the gslb_info key is dropped instead of
            // sent as an empty array.
            if (urlJsonObjectArray.length() <= 0) {
                urlJsonObjectArray = null;
            }
        } catch (JSONException e) {
            ProxyStarter.debug("NEStatisticsManager", "build Gslb Url info json object exception, e=" + e.getMessage());

            urlJsonObjectArray = null;
        }

        return urlJsonObjectArray;
    }

    /**
     * Builds the one-off connection report: common fields, startup timings, optional location,
     * address and decoder info, and GSLB stats. The sample fields are set to "0" because no batch
     * data belongs in it.
     */
    private String buildConnectionStatus() {
        long currentTime = System.currentTimeMillis();
        String time = Long.toString(currentTime);

        boolean userHasAddress = false;
        double u_Latitude = 0, u_Longitude = 0;
        // The location lookup is done at most once per successful result. Latitude and longitude
        // are written only when a location was obtained.
        if (location == null) {
            location = DeviceInfo.InstanceHolder.instance.getCurrentLocation();
        }

        if (address == null) {
            address = DeviceInfo.InstanceHolder.instance.getCurrentAddress();
        }

        if (location != null) {
            userHasAddress = true;
            u_Latitude = location.getLatitude();
            u_Longitude = location.getLongitude();
        }

        JSONObject infoJson = new JSONObject();
        try {
            fillCommonInfo(infoJson);

            infoJson.put("print_time", time);               // 数据采样时间
            infoJson.put("first_screen_time", Long.toString(playerInfo.firstScreenTime));  // 秒开时间
            infoJson.put("gslb_duration", Long.toString(playerInfo.gslbDuration));  // GSLB耗时
            infoJson.put("net_connect_duration", Long.toString(playerInfo.netConnectDuration));  // 网络建联时间
            infoJson.put("parse_stream_duration", Long.toString(playerInfo.parseStreamDuration));  // 解析流耗时
            infoJson.put("receive_first_pkt_duration", Long.toString(playerInfo.receiveFirstPacketDuration));  // 接收首帧包时间
            infoJson.put("first_pic_render_duration", Long.toString(playerInfo.firstPicRenderDuration));  // 解码并渲染显示首帧时间


            infoJson.put("connectStats", Integer.toString(playerInfo.connectStatus)); // 连接状态
            // Reads the finish reason from playerInfo, not from the playFinishReason field that
            // finish sets.
            if (playerInfo.connectStatus == 2) { // 连接状态为2时需额外上报
                infoJson.put("play_finish_reason", Integer.toString(playerInfo.playFinishReason));// 播放结束原因
            }

            if (userHasAddress) {
                infoJson.put("userLatitude", u_Latitude);
                infoJson.put("userLongitude", u_Longitude);
            }

            if (this.address != null) {
                infoJson.put("userAddress", this.address);
            }

            if (hwdecInfo != null) {
                infoJson.put("hwdec_info", hwdecInfo);
            }

            // 以下采样字段先填充默认值
            infoJson.put("real_v_fps", Long.toString(0));
            infoJson.put("real_p_v_fps", Integer.toString(0));
            infoJson.put("real_v_kbps", Integer.toString(0));
            infoJson.put("real_a_kbps", Integer.toString(0));
            infoJson.put("real_block_num", Integer.toString(0));
            infoJson.put("real_flush_buf_num", Integer.toString(0));
            infoJson.put("block_times", Integer.toString(0));
            infoJson.put("bs_content", Integer.toString(0));
            infoJson.put("decode_time", Long.toString(0));
            infoJson.put("pts_diff", Long.toString(0));
            infoJson.put("display_time_diff", Long.toString(0));
            infoJson.put("time_delay", Long.toString(0));

            // The inner try keeps a GSLB JSON failure from discarding the other fields. A failure
            // in the outer block stops at that point, and the partial object is still returned.
            try {
                JSONArray gslbInfoArr = buildGslbInfo();
                // org.json removes the key when the value is null, so gslb_info is absent when
                // buildGslbInfo returns null.
                infoJson.put("gslb_info", gslbInfoArr);

                if (gslbResult != null && gslbResult.statInfo != null) {
                    GslbStatInfo statInfo = gslbResult.statInfo;
                    infoJson.put("gslb_user_request", statInfo.userRequestTime);
                    infoJson.put("gslb_http_start", statInfo.httpStartTime);
                    infoJson.put("gslb_http_end", statInfo.httpEndTime);
                    infoJson.put("gslb_local_sort_enable", statInfo.localSortEnable);
                    infoJson.put("gslb_local_sort_end", statInfo.localSortEndTime);
                    infoJson.put("gslb_http_status_code", statInfo.httpStatusCode);
                    infoJson.put("gslb_error_code", statInfo.errorCode);
                    infoJson.put("gslb_result_diff_from_server", statInfo.resultDiffFromServer);
                } else {
                    // Without stat info, gslb_error_code is reported as 1 and the other gslb_*
                    // timing fields are left out.
                    infoJson.put("gslb_error_code", 1);
                }
            } catch (JSONException e) {
                ProxyStarter.debug("NEStatisticsManager", "build Gslb Statistics info json object exception, e=" + e.getMessage());
            }
        } catch (Exception exp) {
            ProxyStarter.error("NEStatisticsManager", "buildConnStatusInfo error: " + exp.toString());
        }

        ProxyStarter.debug("NEStatisticsManager", "buildConnStatusInfo: " + infoJson);
        // Android's org.json writes "/" as "\/". The replace turns it back so that URLs read
        // plainly in the payload.
        return infoJson.toString().replace("\\/", "/");
    }

    /**
     * Two decimal places with the device locale's decimal mark; for example, 1.5 becomes "1.50" in
     * an English locale.
     */
    private static String formatFloat(float v) {
        return String.format(Locale.getDefault(), "%.02f", v);
    }

    /**
     * 构造Json字符串
     */
    private String buildStatisticsJson(final SampleBuffer buffer, boolean isFinished) {
        // Each per-sample field becomes a single string of the first count values, joined with ",
        // " in sample order. Callers pass count of at least 1: finish returns on 0, and addSample
        // flushes only at capacity.
        JSONObject jsonObject = new JSONObject();
        try {
            fillCommonInfo(jsonObject);
            // 仅在finished为true时上报此字段
            if (isFinished) {
                jsonObject.put("play_finish_reason", Integer.toString(playFinishReason));// 播放结束原因
            }
            int count = buffer.count;
            long[] timestamps = buffer.timestamps;
            // Join pattern used for every field below. For count 3 with values a, b, c: the head
            // gives "a, ", the loop adds "b, " for i=1, and the tail adds "c", giving "a, b, c".
            // For count 1, the head and the loop add nothing and only the tail "a" remains.
            String print_time = count > 1 ? Long.toString(timestamps[0]) + ", " : "";
            for (int i = 1; i < count - 1; ++i) {
                print_time += timestamps[i] + ", ";
            }
            print_time += Long.toString(timestamps[count - 1]);
            jsonObject.put("print_time", print_time); //采样时间

            int[] realVFps = buffer.videoReceiveFrameRates;
            String real_v_fps = count > 1 ? Integer.toString(realVFps[0]) + ", " : "";
            for (int i = 1; i < count - 1; ++i) {
                real_v_fps += realVFps[i] + ", ";
            }
            real_v_fps += realVFps[count - 1];
            jsonObject.put("real_v_fps", real_v_fps); // 真实视频帧fps

            int[] realPVFps = buffer.videoPlayFrameRates;
            String real_p_v_fps = count > 1 ? Integer.toString(realPVFps[0]) + ", " : "";
            for (int i = 1; i < count - 1; ++i) {
                real_p_v_fps += realPVFps[i] + ", ";
            }
            real_p_v_fps += realPVFps[count - 1];
            jsonObject.put("real_p_v_fps", real_p_v_fps); // 真实播放视频帧fps

            int[] realVKbps = buffer.videoReceiveBitRates;
            String real_v_kbps = count > 1 ? Integer.toString(realVKbps[0]) + ", " : "";
            for (int i = 1; i < count - 1; ++i) {
                real_v_kbps += realVKbps[i] + ", ";
            }
            real_v_kbps += realVKbps[count - 1];
            jsonObject.put("real_v_kbps", real_v_kbps); // 真实视频码率kbps

            int[] realAKbps = buffer.audioReceiveBitrates;
            String real_a_kbps = count > 1 ? Integer.toString(realAKbps[0]) + ", " : "";
            for (int i = 1; i < count - 1; ++i) {
                real_a_kbps += realAKbps[i] + ", ";
            }
            real_a_kbps += realAKbps[count - 1];
            jsonObject.put("real_a_kbps", real_a_kbps); // 真实音频码率

            int[] realBlockNum = buffer.blockCounts;
            String real_block_num = count > 1 ? Integer.toString(realBlockNum[0]) + ", " : "";
            for (int i = 1; i < count - 1; ++i) {
                real_block_num += realBlockNum[i] + ", ";
            }
            real_block_num += realBlockNum[count - 1];
            jsonObject.put("real_block_num", real_block_num); // 真实卡顿次数

            int[] realFlushBufNum = buffer.flushBufferCounts;
            String real_flush_buf_num = count > 1 ? Integer.toString(realFlushBufNum[0]) + ", " : "";
            for (int i = 1; i < count - 1; ++i) {
                real_flush_buf_num += realFlushBufNum[i] + ", ";
            }
            real_flush_buf_num += realFlushBufNum[count - 1];
            jsonObject.put("real_flush_buf_num", real_flush_buf_num); // 真实缓存请求次数

            String[] realResolutions = buffer.resolutions;
            String real_resolution = count > 1 ? realResolutions[0] + ", " : "";
            for (int i = 1; i < count - 1; ++i) {
                real_resolution += realResolutions[i] + ", ";
            }
            real_resolution += realResolutions[count - 1];
            jsonObject.put("resolution", real_resolution);  // 最终分辨率

            // 额外增加的信息
            int[] bsContents = buffer.bsContents;
            String bs_content = count > 1 ? Integer.toString(bsContents[0]) + ", " : "";
            for (int i = 1; i < count - 1; ++i) {
                bs_content += bsContents[i] + ", ";
            }
            bs_content += bsContents[count - 1];
            jsonObject.put("bs_content", bs_content);

            long[] decodeTimes = buffer.decodeTimes;
            String decode_time = count > 1 ? Long.toString(decodeTimes[0]) + ", " : "";
            for (int i = 1; i < count - 1; ++i) {
                decode_time += decodeTimes[i] + ", ";
            }
            decode_time += decodeTimes[count - 1];
            jsonObject.put("decode_time", decode_time);

            long[] ptsDiffs = buffer.ptsDiffs;
            String pts_diff = count > 1 ? Long.toString(ptsDiffs[0]) + ", " : "";
            for (int i = 1; i < count - 1; ++i) {
                pts_diff += ptsDiffs[i] + ", ";
            }
            pts_diff += ptsDiffs[count - 1];
            jsonObject.put("pts_diff", pts_diff);

            long[] displayTimeDiffs = buffer.displayTimeDiffs;
            String display_time_diff = count > 1 ? Long.toString(displayTimeDiffs[0]) + ", " : "";
            for (int i = 1; i < count - 1; ++i) {
                display_time_diff += displayTimeDiffs[i] + ", ";
            }
            display_time_diff += displayTimeDiffs[count - 1];
            jsonObject.put("display_time_diff", display_time_diff);

            long[] timeDelays = buffer.timeDelays;
            String time_delay = count > 1 ? Long.toString(timeDelays[0]) + ", " : "";
            for (int i = 1; i < count - 1; ++i) {
                time_delay += timeDelays[i] + ", ";
            }
            time_delay += timeDelays[count - 1];
            jsonObject.put("time_delay", time_delay);

            long[] videoCacheDurations = buffer.videoCacheDurations;
            String v_cache_duration = count > 1 ? Long.toString(videoCacheDurations[0]) + ", " : "";
            for (int i = 1; i < count - 1; ++i) {
                v_cache_duration += videoCacheDurations[i] + ", ";
            }
            v_cache_duration += videoCacheDurations[count - 1];
            jsonObject.put("v_cache_duration", v_cache_duration);

            long[] videoCacheBytes = buffer.videoCacheBytes;
            String v_cache_bytes = count > 1 ? Long.toString(videoCacheBytes[0]) + ", " : "";
            for (int i = 1; i < count - 1; ++i) {
                v_cache_bytes += videoCacheBytes[i] + ", ";
            }
            v_cache_bytes += videoCacheBytes[count - 1];
            jsonObject.put("v_cache_bytes", v_cache_bytes);

            long[] videoCachePackets = buffer.videoCachePackets;
            String v_cache_packets = count > 1 ? Long.toString(videoCachePackets[0]) + ", " : "";
            for (int i = 1; i < count - 1; ++i) {
                v_cache_packets += videoCachePackets[i] + ", ";
            }
            v_cache_packets += videoCachePackets[count - 1];
            jsonObject.put("v_cache_packets", v_cache_packets);

            long[] audioCacheDurations = buffer.audioCacheDurations;
            String a_cache_duration = count > 1 ? Long.toString(audioCacheDurations[0]) + ", " : "";
            for (int i = 1; i < count - 1; ++i) {
                a_cache_duration += audioCacheDurations[i] + ", ";
            }
            a_cache_duration += audioCacheDurations[count - 1];
            jsonObject.put("a_cache_duration", a_cache_duration);

            long[] audioCacheBytes = buffer.audioCacheBytes;
            String a_cache_bytes = count > 1 ? Long.toString(audioCacheBytes[0]) + ", " : "";
            for (int i = 1; i < count - 1; ++i) {
                a_cache_bytes += audioCacheBytes[i] + ", ";
            }
            a_cache_bytes += audioCacheBytes[count - 1];
            jsonObject.put("a_cache_bytes", a_cache_bytes);

            long[] audioCachePackets = buffer.audioCachePackets;
            String a_cache_packets = count > 1 ? Long.toString(audioCachePackets[0]) + ", " : "";
            for (int i = 1; i < count - 1; ++i) {
                a_cache_packets += audioCachePackets[i] + ", ";
            }
            a_cache_packets += audioCachePackets[count - 1];
            jsonObject.put("a_cache_packets", a_cache_packets);

            float[] avPtsDiffs = buffer.avPtsDiffs;
            // Same join as above, but each float goes through formatFloat first.
            String av_pts_diff = count > 1 ? formatFloat(avPtsDiffs[0]) + ", " : "";
            for (int i = 1; i < count - 1; ++i) {
                av_pts_diff += formatFloat(avPtsDiffs[i]) + ", ";
            }
            av_pts_diff += formatFloat(avPtsDiffs[count - 1]);
            jsonObject.put("av_pts_diff", av_pts_diff);

            // Built from every stall duration collected in the batch, independent of count. For
            // example, ["120","45","30"] gives "120, 45, 30", ["120"] gives "120", and no stalls
            // give "".
            ArrayList<String> blkDurLst = buffer.blockDurations;
            String block_times = "";
            if (blkDurLst.size() > 0) {
                String[] array = blkDurLst.toArray(new String[0]);
                block_times += array[0];
                if (array.length >= 2) {
                    block_times += ", ";
                    for (int i = 1; i < array.length - 1; ++i) {
                        block_times += array[i] + ", ";
                    }
                    block_times += array[array.length - 1];
                }
            }
            jsonObject.put("block_times", block_times);   // 卡顿时长，可为空

        } catch (Exception e) {
            ProxyStarter.error("NEStatisticsManager", "buildStatisticsData = " + e.toString());
        }

        ProxyStarter.debug("NEStatisticsManager", "buildStatisticsInfo: " + jsonObject);
        return jsonObject.toString().replace("\\/", "/");
    }
}
