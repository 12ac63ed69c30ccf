/*
 * Builds playback statistics reports as JSON, posts them over HTTP to a fixed stats endpoint, and
 * tells the player whether each post succeeded. Session descriptors live in static fields set by
 * setStaticsInfo and setCodecType, so every instance shares them and every report copies them.
 * setInfo supplies the logger and threshold. sendConnStatus sends one connection-status record
 * with zeroed metrics and is the only method that stores the player, so sendLog relies on it
 * having run first. Both senders make the request synchronously on the caller's thread.
 */
package com.netease.neliveplayer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class NEStatisticsLog {

    private static final String TAG = "NEStaticsLog";

    /**
     * Levels rise with severity: a message is written only when the threshold in mLogLevel is at
     * or below the message's level.
     */
    public static final int NELP_LOG_UNKNOWN = 0;
    public static final int NELP_LOG_DEFAULT = 1;

    public static final int NELP_LOG_VERBOSE = 2;
    public static final int NELP_LOG_DEBUG = 3;
    public static final int NELP_LOG_INFO = 4;
    public static final int NELP_LOG_WARN = 5;
    public static final int NELP_LOG_ERROR = 6;
    public static final int NELP_LOG_FATAL = 7;
    public static final int NELP_LOG_SILENT = 8;

    /**
     * Static, so setInfo on any instance changes the threshold for all of them. The default DEBUG
     * (3) lets both INFO (4) and ERROR (6) messages through.
     */
    private static int mLogLevel = NELP_LOG_DEBUG;

    private String mLogPath;
    /**
     * Receives the success or error callback after each post. Only sendConnStatus assigns it, so
     * it stays null until that method has run once.
     */
    private NEMediaPlayer mPlayer;
    /**
     * May be null, and each logging site checks for that before calling it.
     */
    private NELogUtils mNELogUtil;

    /**
     * Shared by all instances and overwritten by each setStaticsInfo call. Every report sends the
     * latest values.
     */
    public static String mCreateTime;
    public static String mSessionID;
    public static String mSDKVersion;
    public static String mMediaFileName;
    public static String mCDNType;
    public static String mRequestID;
    public static String mIsp;
    public static String mDeviceID;
    public static String mNetworkType;
    /**
     * Written by both setCodecType and setStaticsInfo, so whichever runs later decides the
     * "hardware" field.
     */
    public static boolean mHardware;
    public static String mCustomerID;


    /**
     * Stores the log destination, the shared threshold and the logger. Until this runs, mNELogUtil
     * is null and nothing is logged.
     */
    public void setInfo(String logPath, int logLevel, NELogUtils logUtil) {
        mLogPath = logPath;
        mLogLevel = logLevel;
        mNELogUtil = logUtil;
    }

    public void setCodecType(boolean isHardware) {
        mHardware = isHardware;
    }

    /**
     * cdnType is reported as "cdn_type" and networkType as "network". Keep the two apart when
     * calling.
     */
    public void setStaticsInfo(String createTime, String version, String mediaFileName, String cdnType,
                               String requestID, String isp, String deviceID, String networkType,
                               String sessionID, boolean isHardware) {

        mCreateTime = createTime;
        mSDKVersion = version;
        mMediaFileName = mediaFileName;
        mCDNType = cdnType;
        // A null request id is replaced with "unknown", so the report always carries a
        // "request_id" value. Org.json drops a key whose value is null, which can happen to the
        // other fields set here.
        if (requestID == null) {
            mRequestID = "unknown";
        } else {
            mRequestID = requestID;
        }
        mIsp = isp;
        mDeviceID = deviceID;
        mSessionID = sessionID;
        mNetworkType = networkType;
        mHardware = isHardware;
    }

    public void sendLogOnce(String real_v_res) {

        long sendTime = System.currentTimeMillis();
        String sendTimeString = Long.toString(sendTime);


    }

    // send connect status
    public void sendConnStatus(NEMediaPlayer player, long print_time, int phone_power_percent, int isSucceed) {
        // The player is stored before the request starts, so later sendLog calls report their
        // result to the same player.
        mPlayer = player;

        long sendTime = System.currentTimeMillis();
        String sendTimeString = Long.toString(sendTime);

        // 上报日志
        try
        {
            // Both senders post to the same endpoint, and the body's keys tell the two kinds of
            // report apart.
            String request_url = "http://stats.example/sdkstats/report/type=4?version=1";
            URL url = new URL(request_url);

            JSONObject job = new JSONObject();
            job.put("device_id", mDeviceID);
            job.put("session_id", mSessionID);
            String platForm = "Android-" + android.os.Build.VERSION.RELEASE;
            job.put("platform", platForm);
            job.put("manufacturer", android.os.Build.MODEL);
            job.put("network", mNetworkType);
            job.put("isp", mIsp);
            job.put("sdk_version", mSDKVersion);
            job.put("pull_url", mMediaFileName);
            job.put("cdn_type", mCDNType);
            job.put("request_id", mRequestID);
            job.put("create_time", mCreateTime);
            // A connection-status record carries the same keys as a full report, with the
            // resolution set to "0x0" and the rate, traffic and block counters set to "0".
            job.put("real_v_res", "0x0");

            // The codec flag is sent as the string "true" or "false", not as a JSON boolean.
            if (mHardware == true) {
                job.put("hardware", "true");
            } else {
                job.put("hardware", "false");
            }
            // The caller's isSucceed code is sent unchanged as a decimal string under
            // "connectStats"; its meaning is not interpreted here.
            job.put("connectStats", Integer.toString(isSucceed));
            String print_time_collect = Long.toString(print_time);
            job.put("print_time", print_time_collect);

            String real_v_fps_collect = Long.toString(0);
            job.put("real_v_fps", real_v_fps_collect);

            String real_p_v_fps_collect = Integer.toString(0);
            job.put("real_p_v_fps", real_p_v_fps_collect);

            String real_v_kbps_collect = Integer.toString(0);
            job.put("real_v_kbps", real_v_kbps_collect);

            String real_a_kbps_collect = Integer.toString(0);
            job.put("real_a_kbps", real_a_kbps_collect);

            String real_block_num_collect = Integer.toString(0);
            job.put("real_block_num", real_block_num_collect);

            String real_flush_buf_num_collect = Integer.toString(0);
            job.put("real_flush_buf_num", real_flush_buf_num_collect);

            String UidTxBits_collect = Integer.toString(0);
            job.put("app_upstream", UidTxBits_collect);

            String UidRxBits_collect = Integer.toString(0);
            job.put("app_downstream", UidRxBits_collect);

            String TotalRxBits_collect = Integer.toString(0);
            job.put("phone_downstream", TotalRxBits_collect);

            String phone_power_percent_collect = Integer.toString(phone_power_percent);
            job.put("phone_power", phone_power_percent_collect);


            // JSONObject.toString escapes each "/" as "\/", and this undoes that so the pull URL
            // is sent as written.
            String requestCommand = job.toString().replace("\\/", "/");

            // The JSON string goes out as the body of a POST.
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json;charset=utf-8");

            OutputStream outputStream = connection.getOutputStream();
            // The stream is closed before getResponseCode, so the whole body is written before the
            // status is read.
            outputStream.write(requestCommand.getBytes());
            outputStream.close();

            // Only status 200 counts as success. Any other code, including other 2xx codes, takes
            // the error path.
            int code = connection.getResponseCode();
            connection.disconnect();
            if (code == 200) {
                // With the default threshold DEBUG (3), INFO (4) passes and this line is logged.
                // Raising the threshold to WARN (5) hides it but still lets the ERROR (6) message
                // below through.
                if (mNELogUtil != null && mLogLevel <= NELP_LOG_INFO) {
                    mNELogUtil.logUtil(NELP_LOG_INFO, "test: in sendConnstatus finished", "info");
                }

                mPlayer.sendConnectionStatusFinished();
            } else {
                if (mNELogUtil != null && mLogLevel <= NELP_LOG_ERROR) {
                    mNELogUtil.logUtil(NELP_LOG_ERROR, "test: in sendConnstatus, response: " + code, "error");
                }

                mPlayer.sendConnectionStatusError();
            }

        } catch (IOException ioe) {
            // I/O failures while connecting, writing or reading the status land here. The player
            // is told first, and the log line is written after.
            mPlayer.sendConnectionStatusError();

            if (mNELogUtil != null && mLogLevel <= NELP_LOG_ERROR) {
                mNELogUtil.logUtil(NELP_LOG_ERROR, "test: in sendConnstatus, recv code is error: " + ioe.getMessage(), "error");
            }
        } catch (Exception e) {
            // Catches any other failure, such as a JSONException from put or a missing player. It
            // ends in the same error callback.
            mPlayer.sendConnectionStatusError();

            if (mNELogUtil != null && mLogLevel <= NELP_LOG_ERROR) {
                mNELogUtil.logUtil(NELP_LOG_ERROR, "test: in sendConnstatus, recv code is error2: " + e.getMessage(), "error");
            }
        }
    }

    // 上报日志
    public void sendLog(long[] print_time, String real_v_res, int[] real_v_fps,
                        int[] real_p_v_fps, int[] real_v_kbps, int[] real_a_kbps,
                        int[] real_block_num, int[] real_flush_buf_num, int[] UidTxBits, int[] UidRxBits,
                        int[] TotalRxBits, int[] phone_power_percent) {

        // 上报日志
        try
        {
            // Takes one array per metric, plus the resolution string, and sends one report of the
            // same shape as sendConnStatus, this time with real values.
            String request_url = "http://stats.example/sdkstats/report/type=4?version=1";
            URL url = new URL(request_url);

            JSONObject job = new JSONObject();
            job.put("device_id", mDeviceID);
            job.put("session_id", mSessionID);
            String platForm = "Android-" + android.os.Build.VERSION.RELEASE;
            job.put("platform", platForm);
            job.put("manufacturer", android.os.Build.MODEL);
            job.put("network", mNetworkType);
            job.put("isp", mIsp);
            job.put("sdk_version", mSDKVersion);
            job.put("pull_url", mMediaFileName);
            job.put("cdn_type", mCDNType);
            job.put("request_id", mRequestID);
            job.put("create_time", mCreateTime);
            // The resolution string is sent exactly as the caller passes it.
            job.put("real_v_res", real_v_res);

            if (mHardware == true) {
                job.put("hardware", "true");
            } else {
                job.put("hardware", "false");
            }
            // Joins the array into one string with ", " between elements. The first element gets a
            // separator only when more follow, the loop adds the middle ones, and the last is
            // appended bare. For example, {5, 7, 9} becomes "5, 7, 9".
            String print_time_collect = print_time.length > 1 ? Long.toString(print_time[0]) + ", " : "";
            for (int i = 1; i < (print_time.length - 1); i++)
                print_time_collect = print_time_collect + print_time[i] + ", ";
            // A one-element array skips the prefix and loop, so {5} becomes "5". An empty array
            // makes index -1 throw, and the general catch turns that into onStatisticsLogError.
            print_time_collect = print_time_collect + Long.toString(print_time[print_time.length - 1]);
            job.put("print_time", print_time_collect);

            // Every metric below uses the same join. Only the JSON key differs, for example
            // UidTxBits goes out as "app_upstream" and TotalRxBits as "phone_downstream".
            String real_v_fps_collect = real_v_fps.length > 1 ? Integer.toString(real_v_fps[0]) + ", " : "";
            for (int i = 1; i < (real_v_fps.length - 1); i++)
                real_v_fps_collect = real_v_fps_collect + real_v_fps[i] + ", ";
            real_v_fps_collect = real_v_fps_collect + real_v_fps[real_v_fps.length - 1];
            job.put("real_v_fps", real_v_fps_collect);

            String real_p_v_fps_collect = real_p_v_fps.length > 1 ? Integer.toString(real_p_v_fps[0]) + ", " : "";
            for (int i = 1; i < (real_p_v_fps.length - 1); i++)
                real_p_v_fps_collect = real_p_v_fps_collect + real_p_v_fps[i] + ", ";
            real_p_v_fps_collect = real_p_v_fps_collect + real_p_v_fps[real_p_v_fps.length - 1];
            job.put("real_p_v_fps", real_p_v_fps_collect);

            String real_v_kbps_collect = real_v_kbps.length > 1 ? Integer.toString(real_v_kbps[0]) + ", " : "";
            for (int i = 1; i < (real_v_kbps.length - 1); i++)
                real_v_kbps_collect = real_v_kbps_collect + real_v_kbps[i] + ", ";
            real_v_kbps_collect = real_v_kbps_collect + real_v_kbps[real_v_kbps.length - 1];
            job.put("real_v_kbps", real_v_kbps_collect);

            String real_a_kbps_collect = real_a_kbps.length > 1 ? Integer.toString(real_a_kbps[0]) + ", " : "";
            for (int i = 1; i < (real_a_kbps.length - 1); i++)
                real_a_kbps_collect = real_a_kbps_collect + real_a_kbps[i] + ", ";
            real_a_kbps_collect = real_a_kbps_collect + real_a_kbps[real_a_kbps.length - 1];
            job.put("real_a_kbps", real_a_kbps_collect);

            String real_block_num_collect = real_block_num.length > 1 ? Integer.toString(real_block_num[0]) + ", " : "";
            for (int i = 1; i < (real_block_num.length - 1); i++)
                real_block_num_collect = real_block_num_collect + real_block_num[i] + ", ";
            real_block_num_collect = real_block_num_collect + real_block_num[real_block_num.length - 1];
            job.put("real_block_num", real_block_num_collect);

            String real_flush_buf_num_collect = real_flush_buf_num.length > 1 ? Integer.toString(real_flush_buf_num[0]) + ", " : "";
            for (int i = 1; i < (real_flush_buf_num.length - 1); i++)
                real_flush_buf_num_collect = real_flush_buf_num_collect + real_flush_buf_num[i] + ", ";
            real_flush_buf_num_collect = real_flush_buf_num_collect + real_flush_buf_num[real_flush_buf_num.length - 1];
            job.put("real_flush_buf_num", real_flush_buf_num_collect);

            // Traffic arrays are renamed on the wire: UidTxBits goes out as "app_upstream" and
            // UidRxBits as "app_downstream".
            String UidTxBits_collect = UidTxBits.length > 1 ? Integer.toString(UidTxBits[0]) + ", " : "";
            for (int i = 1; i < (UidTxBits.length - 1); i++)
                UidTxBits_collect = UidTxBits_collect + UidTxBits[i] + ", ";
            UidTxBits_collect = UidTxBits_collect + UidTxBits[UidTxBits.length - 1];
            job.put("app_upstream", UidTxBits_collect);

            String UidRxBits_collect = UidRxBits.length > 1 ? Integer.toString(UidRxBits[0]) + ", " : "";
            for (int i = 1; i < (UidRxBits.length - 1); i++)
                UidRxBits_collect = UidRxBits_collect + UidRxBits[i] + ", ";
            UidRxBits_collect = UidRxBits_collect + UidRxBits[UidRxBits.length - 1];
            job.put("app_downstream", UidRxBits_collect);

            String TotalRxBits_collect = TotalRxBits.length > 1 ? Integer.toString(TotalRxBits[0]) + ", " : "";
            for (int i = 1; i < (TotalRxBits.length - 1); i++)
                TotalRxBits_collect = TotalRxBits_collect + TotalRxBits[i] + ", ";
            TotalRxBits_collect = TotalRxBits_collect + TotalRxBits[TotalRxBits.length - 1];
            job.put("phone_downstream", TotalRxBits_collect);

            String phone_power_percent_collect = phone_power_percent.length > 1 ? Integer.toString(phone_power_percent[0]) + ", " : "";
            for (int i = 1; i < (phone_power_percent.length - 1); i++)
                phone_power_percent_collect = phone_power_percent_collect + phone_power_percent[i] + ", ";
            phone_power_percent_collect = phone_power_percent_collect + phone_power_percent[phone_power_percent.length - 1];
            job.put("phone_power", phone_power_percent_collect);

            // Undoes the "\/" escaping from JSONObject.toString so URLs in the body stay as
            // written.
            String requestCommand = job.toString().replace("\\/", "/");

            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json;charset=utf-8");

            OutputStream outputStream = connection.getOutputStream();
            outputStream.write(requestCommand.getBytes());
            // Closing the stream before asking for the status makes sure the full body has been
            // sent.
            outputStream.close();

            int code = connection.getResponseCode();
            connection.disconnect();
            // The early return keeps the success path from also reaching the error callback below.
            if (code == 200) {
                if (mNELogUtil != null && mLogLevel <= NELP_LOG_INFO) {
                    mNELogUtil.logUtil(NELP_LOG_INFO, "send statistics log finished", "info");
                }

                mPlayer.onStatisticsLogFinished();

                return;
            }

            // Any status other than 200 is logged with its code and reported to the player as an
            // error.
            if (mNELogUtil != null && mLogLevel <= NELP_LOG_ERROR) {
                mNELogUtil.logUtil(NELP_LOG_ERROR, "test: in sendStatisticLog, response: " + code, "error");
            }

            mPlayer.onStatisticsLogError();

        } catch (IOException ioe) {
            // I/O failures report the error to the player first and then log the exception
            // message.
            mPlayer.onStatisticsLogError();

            if (mNELogUtil != null && mLogLevel <= NELP_LOG_ERROR) {
                mNELogUtil.logUtil(NELP_LOG_ERROR, "test: in sendLog, recv code is error: " + ioe.getMessage(), "error");
            }
        } catch (Exception e) {
            // Other failures, such as a JSONException, an empty metric array or a player that was
            // never set by sendConnStatus, end here.
            mPlayer.onStatisticsLogError();

            if (mNELogUtil != null && mLogLevel <= NELP_LOG_ERROR) {
                mNELogUtil.logUtil(NELP_LOG_ERROR, "test: in sendLog, recv code is error2: " + e.getMessage(), "error");
            }
        }
    }
}
