/*
 * Fetches playback buffering rules for a stream from a remote rules service and hands them to the
 * player. setInfo stores the SDK version and network type in static fields, along with the log
 * level and logger. It must run before getDownTactics, which reads those statics. getDownTactics
 * blocks the calling thread while it POSTs a JSON description of the stream, SDK and network. It
 * then parses the reply's "ret" string as a second JSON object, copies each key that is present
 * into a matching field, and calls onDownTacticsFinished with all of them. A non-200 status or any
 * exception instead ends in onDownTacticsError, and an opened connection is disconnected in every
 * case.
 */
package com.netease.neliveplayer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class NEDownTactics {
    private NEMediaPlayer mPlayer;
    private int mLogLevel;
    private String mLogPath;
    private NELogUtils mNELogUtils;
    /**
     * Static, so a path set through any instance is shared by all instances.
     */
    private static String mFilePath;
    /**
     * Keeps its value between calls and is only replaced when the reply contains
     * ip_center_schedule.
     */
    private boolean m_use_ip_center_schedule = false;
    /**
     * These video fields and the m_a_ audio fields below start at 0 and keep their last value when
     * a reply omits the key, so a second call can mix old and new rules.
     */
    private int m_launch_delay;
    private int m_buffer_time;
    private int m_jitter_buffer_size;
    private int m_jitter_buffer_min;
    private int m_jitter_buffer_max;
    private int m_jitter_buffer_up_duration;
    private int m_jitter_buffer_down_duration;
    private int m_jitter_buffer_up_h;
    private int m_jitter_buffer_up_l;
    private int m_jitter_buffer_down;
    private int m_flush_buffer_size;
    private int m_flush_buffer_duration_h;
    private int m_flush_buffer_duration_m;
    private int m_flush_buffer_duration_l;
    private int m_a_buffer_time;
    private int m_a_jitter_buffer_size;
    private int m_a_jitter_buffer_min;
    private int m_a_jitter_buffer_max;
    private int m_a_jitter_buffer_up_duration;
    private int m_a_jitter_buffer_down_duration;
    private int m_a_jitter_buffer_up_h;
    private int m_a_jitter_buffer_up_l;
    private int m_a_jitter_buffer_down;
    private int m_a_flush_buffer_size;
    private int m_a_flush_buffer_duration_h;
    private int m_a_flush_buffer_duration_m;
    private int m_a_flush_buffer_duration_l;
    /**
     * Static even though setInfo writes them through this, so the last setInfo call on any
     * instance sets the version and network type used by every instance.
     */
    private static String mSDKVersion;
    private static String mNetworkType;
    /**
     * Not written by getDownTactics, whose local variable of the same name shadows it.
     */
    public JSONObject value;
    /**
     * Holds the raw rules JSON text from the last reply that had a "ret" key; a reply without one
     * parses the older text again.
     */
    public String rules;
    /**
     * Log levels in rising severity; a message is written only when its level is at least the
     * configured mLogLevel.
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
    private static final String TAG = "NEDownTactics";

    public void setFileName(String mLogPath){
        mFilePath = mLogPath;
    }

    /**
     * Must be called before getDownTactics: with a null network type, contentEquals throws, and
     * getDownTactics turns that into onDownTacticsError.
     */
    public void setInfo(String mSDKVersion,String mNetworkType,int mLogLevel,String mLogPath,NELogUtils mLogUtils){
        this.mSDKVersion = mSDKVersion;
        this.mNetworkType = mNetworkType;
        this.mLogLevel = mLogLevel;
        this.mLogPath = mLogPath;
        this.mNELogUtils = mLogUtils;
    }

    /**
     * Runs synchronously on the caller's thread; with 30-second connect and read timeouts, one
     * call can block for tens of seconds.
     */
    public void getDownTactics(NEMediaPlayer mPlayer,int mLogLevel,String mDomainUrl){
        this.mPlayer = mPlayer;
        this.mLogLevel = mLogLevel;
        HttpURLConnection connUrl = null;
        try {
            String path = "https://rules.sdk.example/sdkrules";
            URL url = new URL(path);
            JSONObject sendjson = new JSONObject();
            sendjson.put("domainUrl",mDomainUrl);
            int sdk_type = 1;
            sendjson.put("sdk_type",sdk_type);
            sendjson.put("sdk_version",mSDKVersion);
            // Maps the case-sensitive network name to a code: WIFI 1, 2G 2, 3G 3, 4G 4; anything
            // else, such as "wifi" or "5G", stays 0.
            int network = 0;
            if(mNetworkType.contentEquals("WIFI")){
                network = 1;
            }else if(mNetworkType.contentEquals("2G")){
                network = 2;
            }else if(mNetworkType.contentEquals("3G")){
                network = 3;
            }else if(mNetworkType.contentEquals("4G")){
                network = 4;
            }
            sendjson.put("network",network);
            int platform = 2;
            sendjson.put("platform",platform);
            // JSONObject escapes '/', the server expects plain slashes
            String content = sendjson.toString().replace("\\/","/");

            // setDoOutput lets the connection carry a request body, which is written before
            // getResponseCode sends the request and waits for the status.
            connUrl = (HttpURLConnection) url.openConnection();
            connUrl.setDoOutput(true);
            connUrl.setDoInput(true);
            connUrl.setRequestMethod("POST");
            connUrl.setRequestProperty("Content-Type", "application/json;charset=utf-8");
            int ConTime = 30000;
            connUrl.setConnectTimeout(ConTime);
            connUrl.setReadTimeout(ConTime);
            OutputStream os = connUrl.getOutputStream();
            os.write(content.getBytes());
            os.close();
            int responseCode = connUrl.getResponseCode ();

            // Only exactly 200 counts as success; any other code, including other 2xx codes, goes
            // to the error branch.
            if (responseCode == 200){
                InputStream inStream = connUrl.getInputStream();
                ByteArrayOutputStream outStream = new ByteArrayOutputStream();
                // Reads the body in 1024-byte chunks until read returns -1; the finally closes the
                // stream even when a read fails.
                byte[] buffer = new byte[1024];
                int len = 0;
                try {
                    while ((len = inStream.read(buffer)) != -1) {
                        outStream.write(buffer, 0, len);
                    }
                } finally {
                    inStream.close();
                }
                // Decodes the bytes with the platform default charset.
                String jsonString = outStream.toString();
                outStream.close();

                JSONObject value = new JSONObject(jsonString);

                // The rules arrive as a string inside "ret", so they are parsed a second time
                // below; the String cast fails if "ret" holds any other JSON type.
                if(value.has("ret")) {
                    rules = (String) value.get("ret");
                }

                value = new JSONObject(rules);

                // The flag must be the string "true"; "false" or any other string clears it, while
                // a JSON boolean fails the String cast and ends in onDownTacticsError.
                if(value.has("ip_center_schedule")) {
                    if(((String) value.get("ip_center_schedule")).equals("true")){
                        m_use_ip_center_schedule = true;
                    }else{
                        m_use_ip_center_schedule = false;
                    }
                }
                // Each (int) cast unboxes an Integer; a value parsed as Long or Double, such as
                // 1.5, throws ClassCastException and reports an error instead of finishing.
                if(value.has("launch_delay")){
                    m_launch_delay = (int) value.get("launch_delay");
                }
                if(value.has("buffer_time")){
                    m_buffer_time = (int) value.get("buffer_time");
                }
                if(value.has("jitter_buffer_size")){
                    m_jitter_buffer_size = (int) value.get("jitter_buffer_size");
                }
                if(value.has("jitter_buffer_min")){
                    m_jitter_buffer_min = (int) value.get("jitter_buffer_min");
                }
                if(value.has("jitter_buffer_max")){
                    m_jitter_buffer_max = (int) value.get("jitter_buffer_max");
                }
                if(value.has("jitter_buffer_up_duration")){
                    m_jitter_buffer_up_duration = (int) value.get("jitter_buffer_up_duration");
                }
                if(value.has("jitter_buffer_down_duration")){
                    m_jitter_buffer_down_duration = (int) value.get("jitter_buffer_down_duration");
                }
                if(value.has("jitter_buffer_up_h")){
                    m_jitter_buffer_up_h = (int) value.get("jitter_buffer_up_h");
                }
                if(value.has("jitter_buffer_up_l")){
                    m_jitter_buffer_up_l = (int) value.get("jitter_buffer_up_l");
                }
                if(value.has("jitter_buffer_down")){
                    m_jitter_buffer_down = (int) value.get("jitter_buffer_down");
                }
                if(value.has("flush_buffer_size")){
                    m_flush_buffer_size = (int) value.get("flush_buffer_size");
                }
                if(value.has("flush_buffer_duration_h")){
                    m_flush_buffer_duration_h = (int) value.get("flush_buffer_duration_h");
                }
                if(value.has("flush_buffer_duration_m")){
                    m_flush_buffer_duration_m = (int) value.get("flush_buffer_duration_m");
                }
                if(value.has("flush_buffer_duration_l")){
                    m_flush_buffer_duration_l = (int) value.get("flush_buffer_duration_l");
                }
                if(value.has("a_buffer_time")){
                    m_a_buffer_time = (int) value.get("a_buffer_time");
                }
                if(value.has("a_jitter_buffer_size")){
                    m_a_jitter_buffer_size = (int) value.get("a_jitter_buffer_size");
                }
                if(value.has("a_jitter_buffer_min")){
                    m_a_jitter_buffer_min = (int) value.get("a_jitter_buffer_min");
                }
                if(value.has("a_jitter_buffer_max")){
                    m_a_jitter_buffer_max = (int) value.get("a_jitter_buffer_max");
                }
                if(value.has("a_jitter_buffer_up_duration")){
                    m_a_jitter_buffer_up_duration = (int) value.get("a_jitter_buffer_up_duration");
                }
                if(value.has("a_jitter_buffer_down_duration")){
                    m_a_jitter_buffer_down_duration = (int) value.get("a_jitter_buffer_down_duration");
                }
                if(value.has("a_jitter_buffer_up_h")){
                    m_a_jitter_buffer_up_h = (int) value.get("a_jitter_buffer_up_h");
                }
                if(value.has("a_jitter_buffer_up_l")){
                    m_a_jitter_buffer_up_l = (int) value.get("a_jitter_buffer_up_l");
                }
                if(value.has("a_jitter_buffer_down")){
                    m_a_jitter_buffer_down = (int) value.get("a_jitter_buffer_down");
                }
                if(value.has("a_flush_buffer_size")){
                    m_a_flush_buffer_size = (int) value.get("a_flush_buffer_size");
                }
                if(value.has("a_flush_buffer_duration_h")){
                    m_a_flush_buffer_duration_h = (int) value.get("a_flush_buffer_duration_h");
                }
                if(value.has("a_flush_buffer_duration_m")){
                    m_a_flush_buffer_duration_m = (int) value.get("a_flush_buffer_duration_m");
                }
                if(value.has("a_flush_buffer_duration_l")){
                    m_a_flush_buffer_duration_l = (int) value.get("a_flush_buffer_duration_l");
                }

                // The empty branch skips logging when a logger exists and the level is above INFO;
                // otherwise INFO is logged, so level 4 logs and level 5 does not.
                if(mNELogUtils != null && mLogLevel > NELP_LOG_INFO) {
                } else {
                    if(mNELogUtils != null) {
                        mNELogUtils.logUtil(NELP_LOG_INFO, "down tactics finished", "info");
                    }
                }

                // Passes all 28 values in this fixed order, so adding a rule means changing this
                // call and the player's method signature together.
                mPlayer.onDownTacticsFinished(m_use_ip_center_schedule,m_launch_delay,m_buffer_time,m_jitter_buffer_size,
                        m_jitter_buffer_min,m_jitter_buffer_max,m_jitter_buffer_up_duration,m_jitter_buffer_down_duration,
                        m_jitter_buffer_up_h,m_jitter_buffer_up_l,m_jitter_buffer_down,m_flush_buffer_size,
                        m_flush_buffer_duration_h,m_flush_buffer_duration_m,m_flush_buffer_duration_l,
                        m_a_buffer_time,m_a_jitter_buffer_size,m_a_jitter_buffer_min,m_a_jitter_buffer_max,
                        m_a_jitter_buffer_up_duration,m_a_jitter_buffer_down_duration,m_a_jitter_buffer_up_h,
                        m_a_jitter_buffer_up_l,m_a_jitter_buffer_down,m_a_flush_buffer_size,m_a_flush_buffer_duration_h,
                        m_a_flush_buffer_duration_m,m_a_flush_buffer_duration_l);

            }else{
                // The error callback runs before logging, and the ERROR line is skipped only when
                // the level is FATAL or SILENT.
                mPlayer.onDownTacticsError();
                if(mNELogUtils != null && mLogLevel > NELP_LOG_ERROR) {
                } else {
                    if(mNELogUtils != null) {
                        mNELogUtils.logUtil(NELP_LOG_ERROR, "down tactics finished", "error");
                    }
                }
            }
        } catch (IOException e){
            // Covers network failures such as timeouts, refused connections or a failed write of
            // the request body.
            mPlayer.onDownTacticsError();
            if(mNELogUtils != null && mLogLevel > NELP_LOG_ERROR) {
            } else {
                if(mNELogUtils != null) {
                    mNELogUtils.logUtil(NELP_LOG_ERROR,"liveplayer down tactics error:IOException: "+e.getMessage(), "error");
                }
            }
        } catch (Exception e)  {
            // Catches everything else, including JSON parse errors, failed casts and a null
            // network type, so every failure reaches onDownTacticsError.
            mPlayer.onDownTacticsError();
            if(mNELogUtils != null && mLogLevel > NELP_LOG_ERROR) {
            } else {
                if(mNELogUtils != null) {
                    mNELogUtils.logUtil(NELP_LOG_ERROR,"liveplayer down tactics error:Exception:"+e.getMessage(), "error");
                }
            }
        } finally {
            // connUrl stays null if URL creation or openConnection failed, so disconnect runs only
            // for a connection that was opened.
            if (connUrl != null) {
                connUrl.disconnect();
            }
        }

    }

}
