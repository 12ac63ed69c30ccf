/*
 * Sends one playback statistics report as a JSON POST. Session-wide values such as device,
 * session, network and request ids sit in static fields that callers set first. The per-sample
 * series arrive as arrays, and the method joins each one into a comma-separated string, either
 * whole or cut to the first count entries. The body is posted and the response code is logged.
 * Failures are caught and logged rather than thrown back to the caller.
 */
package com.netease.neliveplayer.proxy.statistics;

import android.os.Build;

import com.netease.neliveplayer.util.logging.FileLogger;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONObject;

public final class StatisticsReporter {
    /**
     * Static session values that sendStatisticsReport copies into the report as they are;
     * org.json's put drops a key whose value is null, so an unset field is left out of the body.
     */
    public static String createTime;
    public static String sdkVersion;
    public static String pullUrl;
    public static String cdnType;
    public static String requestId;
    public static String isp;
    public static String deviceId;
    public static String sessionId;
    public static String network;
    public static boolean hardwareEnabled;
    /**
     * Instance timing values held as strings; sendStatisticsReport is static and does not read
     * them.
     */
    public String firstRenderDuration;
    public String gslbDuration;
    public String netConnectDuration;
    public String parseStreamDuration;
    public String firstPacketDuration;
    public String firstPicRenderDuration;

    /**
     * In the trimmed mode every array is read at indices 0 to count-1, so count must be at least 1
     * and no larger than the shortest array. In the full mode each array is joined at its own
     * length, so each must hold at least one element.
     */
    public static void sendStatisticsReport(long[] printTimes, String realVideoRes, int[] videoFps, int[] playVideoFps, int[] videoKbps, int[] audioKbps, int[] blockNums, int[] flushBufferNums, ArrayList<String> blockTimes, String[] resolutions, int count, boolean useFullArrays) {
        HttpURLConnection connection = null;
        try {
            // A new URL and connection are made for each report; the code keeps no pooling and
            // makes no retries.
            URL url = new URL("http://statistic.live.example/sdkstats/report/type=4?version=1");
            JSONObject report = new JSONObject();
            report.put("device_id", deviceId);
            report.put("session_id", sessionId);
            report.put("platform", "Android-" + Build.VERSION.RELEASE);
            report.put("manufacturer", Build.MODEL);
            report.put("network", network);
            report.put("isp", isp);
            report.put("sdk_version", sdkVersion);
            report.put("pull_url", pullUrl);
            report.put("cdn_type", cdnType);
            report.put("request_id", requestId);
            report.put("create_time", createTime);
            report.put("real_v_res", realVideoRes);
            // hardware is sent as the string "true" or "false", not as a JSON boolean.
            if (hardwareEnabled)
                report.put("hardware", "true");
            else
                report.put("hardware", "false");

            // Join either the whole arrays or only their first "count" entries.
            if (useFullArrays) {
                // Every series follows the same pattern: the first element, then each middle
                // element followed by ", ", then the last element with no separator. A series of
                // one element gives that element once.
                String joined = printTimes.length > 1 ? Long.toString(printTimes[0]) + ", " : "";
                // Trace for printTimes {5, 7, 9}: the seed is "5, ", the loop adds "7, " for index
                // 1 only, and the last element gives "5, 7, 9". For {4} the seed is empty and the
                // result is "4". An empty array makes the last index -1, which throws; the catch
                // below handles it, and no report is sent.
                for (int index = 1; index < printTimes.length - 1; index++) {
                    joined = joined + printTimes[index] + ", ";
                }
                report.put("print_time", joined + Long.toString(printTimes[printTimes.length - 1]));
                joined = videoFps.length > 1 ? Integer.toString(videoFps[0]) + ", " : "";
                for (int index = 1; index < videoFps.length - 1; index++) {
                    joined = joined + videoFps[index] + ", ";
                }
                report.put("real_v_fps", joined + videoFps[videoFps.length - 1]);
                joined = playVideoFps.length > 1 ? Integer.toString(playVideoFps[0]) + ", " : "";
                for (int index = 1; index < playVideoFps.length - 1; index++) {
                    joined = joined + playVideoFps[index] + ", ";
                }
                report.put("real_p_v_fps", joined + playVideoFps[playVideoFps.length - 1]);
                joined = videoKbps.length > 1 ? Integer.toString(videoKbps[0]) + ", " : "";
                for (int index = 1; index < videoKbps.length - 1; index++) {
                    joined = joined + videoKbps[index] + ", ";
                }
                report.put("real_v_kbps", joined + videoKbps[videoKbps.length - 1]);
                joined = audioKbps.length > 1 ? Integer.toString(audioKbps[0]) + ", " : "";
                for (int index = 1; index < audioKbps.length - 1; index++) {
                    joined = joined + audioKbps[index] + ", ";
                }
                report.put("real_a_kbps", joined + audioKbps[audioKbps.length - 1]);
                joined = blockNums.length > 1 ? Integer.toString(blockNums[0]) + ", " : "";
                for (int index = 1; index < blockNums.length - 1; index++) {
                    joined = joined + blockNums[index] + ", ";
                }
                report.put("real_block_num", joined + blockNums[blockNums.length - 1]);
                joined = flushBufferNums.length > 1 ? Integer.toString(flushBufferNums[0]) + ", " : "";
                for (int index = 1; index < flushBufferNums.length - 1; index++) {
                    joined = joined + flushBufferNums[index] + ", ";
                }
                report.put("real_flush_buf_num", joined + flushBufferNums[flushBufferNums.length - 1]);
                // resolutions are Strings, so a null entry is joined as the text "null".
                joined = resolutions.length > 1 ? resolutions[0] + ", " : "";
                for (int index = 1; index < resolutions.length - 1; index++) {
                    joined = joined + resolutions[index] + ", ";
                }
                report.put("resolution", joined + resolutions[resolutions.length - 1]);
            } else {
                // Same joining, bounded by count instead of each array's length. With count 3 and
                // videoFps {30, 25, 28, 29}, real_v_fps becomes "30, 25, 28" and the fourth value
                // is dropped. A count of 1 gives element 0 alone. A count of 0 indexes -1, which
                // throws, and the report is abandoned through the catch.
                String joined = count > 1 ? Long.toString(printTimes[0]) + ", " : "";
                for (int index = 1; index < count - 1; index++) {
                    joined = joined + printTimes[index] + ", ";
                }
                report.put("print_time", joined + Long.toString(printTimes[count - 1]));
                joined = count > 1 ? Integer.toString(videoFps[0]) + ", " : "";
                for (int index = 1; index < count - 1; index++) {
                    joined = joined + videoFps[index] + ", ";
                }
                report.put("real_v_fps", joined + videoFps[count - 1]);
                joined = count > 1 ? Integer.toString(playVideoFps[0]) + ", " : "";
                for (int index = 1; index < count - 1; index++) {
                    joined = joined + playVideoFps[index] + ", ";
                }
                report.put("real_p_v_fps", joined + playVideoFps[count - 1]);
                joined = count > 1 ? Integer.toString(videoKbps[0]) + ", " : "";
                for (int index = 1; index < count - 1; index++) {
                    joined = joined + videoKbps[index] + ", ";
                }
                report.put("real_v_kbps", joined + videoKbps[count - 1]);
                joined = count > 1 ? Integer.toString(audioKbps[0]) + ", " : "";
                for (int index = 1; index < count - 1; index++) {
                    joined = joined + audioKbps[index] + ", ";
                }
                report.put("real_a_kbps", joined + audioKbps[count - 1]);
                joined = count > 1 ? Integer.toString(blockNums[0]) + ", " : "";
                for (int index = 1; index < count - 1; index++) {
                    joined = joined + blockNums[index] + ", ";
                }
                report.put("real_block_num", joined + blockNums[count - 1]);
                joined = count > 1 ? Integer.toString(flushBufferNums[0]) + ", " : "";
                for (int index = 1; index < count - 1; index++) {
                    joined = joined + flushBufferNums[index] + ", ";
                }
                report.put("real_flush_buf_num", joined + flushBufferNums[count - 1]);
                joined = count > 1 ? resolutions[0] + ", " : "";
                for (int index = 1; index < count - 1; index++) {
                    joined = joined + resolutions[index] + ", ";
                }
                report.put("resolution", joined + resolutions[count - 1]);
            }
            // block_times is always sent, as an empty string when the list is empty. For ["t1",
            // "t2", "t3"] the text starts as "t1", gains ", " because the size is at least 2, the
            // loop adds "t2, ", and the last entry closes it as "t1, t2, t3"; a single entry stays
            // "t1".
            String blockTimesText = "";
            if (blockTimes.size() > 0) {
                String[] blockTimeArray = blockTimes.toArray(new String[0]);
                blockTimesText = blockTimeArray[0];
                if (blockTimes.size() >= 2) {
                    blockTimesText = blockTimesText + ", ";
                    for (int index = 1; index < blockTimes.size() - 1; index++) {
                        blockTimesText = blockTimesText + blockTimeArray[index] + ", ";
                    }
                    blockTimesText = blockTimesText + blockTimeArray[blockTimes.size() - 1];
                }
            }
            report.put("block_times", blockTimesText);
            // org.json escapes forward slashes as \/, so a pull URL would otherwise appear as
            // http:\/\/...; this replace restores plain slashes across the whole body.
            String body = report.toString().replace("\\/", "/");
            connection = (HttpURLConnection) url.openConnection();
            // doOutput and the request method must be set before the connection opens;
            // getOutputStream below is what opens it.
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json;charset=utf-8");
            OutputStream outputStream = connection.getOutputStream();
            // getBytes() uses the platform default charset, which is UTF-8 on Android and matches
            // the declared content type.
            outputStream.write(body.getBytes());
            outputStream.close();
            // getResponseCode sends the request and waits for the status line. Only 200 is treated
            // as success; any other code, including other 2xx codes, is logged as an error, and
            // the response body is never read.
            int responseCode = connection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK)
                FileLogger.info("NEStatisticsLog", "send statistics log finished");
            else
                FileLogger.error("NEStatisticsLog", "test: in sendStatisticLog, response: " + responseCode);
        } catch (IOException e) {
            // Network and stream failures, including a malformed URL, end up here; nothing is
            // retried.
            FileLogger.error("NEStatisticsLog", "test: in sendLog, recv code is error: " + e.getMessage());
        } catch (Exception e) {
            // JSON errors, plus index errors from a short array or a bad count, end up here, so
            // they do not reach the caller.
            FileLogger.error("NEStatisticsLog", "test: in sendLog, recv code is error2: " + e.getMessage());
        } finally {
            // disconnect runs whether the send succeeded or failed after the connection opened;
            // connection stays null when the failure came before openConnection.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
