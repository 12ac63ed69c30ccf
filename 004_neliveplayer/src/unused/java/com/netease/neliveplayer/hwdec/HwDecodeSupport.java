/*
 * Decides whether the device supports hardware decoding and reports the H.265 answer to a
 * listener. checkSupport uses the values cached in WhiteListPrefs while the last update is younger
 * than config.updateInterval. Otherwise QueryTask posts device details to config.serverUrl on a
 * worker thread, and parseResponse stores and reports the reply on the main thread. init must come
 * first because checkSupport needs the context and config it sets. decodeState and the two support
 * values are written by checkSupport, the task and parseResponse, and buildDeviceJson reads them.
 */
package com.netease.neliveplayer.hwdec;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import com.netease.neliveplayer.prefs.DeviceInfo;
import com.netease.neliveplayer.prefs.WhiteListPrefs;
import com.netease.neliveplayer.internal.util.log.impl.NELogger;
import com.netease.neliveplayer.sdk.NELivePlayer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HwDecodeSupport {
    public Context context;
    public DecodeConfig config;
    public NELivePlayer.OnSupportDecodeListener listener;

    //state -> 0:未查询;1:查询中;2:获取成功;3:获取失败
    public int decodeState = 0;
    /**
     * Only the value 1 is reported as supported. The initial 2 is also the default read from
     * prefs, and old OS versions set 0.
     */
    public int h265Support = 2;
    public int h264Support = 2;

    public static HwDecodeSupport instance;
    public QueryTask queryTask = null;

    public static HwDecodeSupport getInstance() {
        if (null == instance) {
            instance = new HwDecodeSupport();
        }

        return instance;
    }

    public void init(Context context, DecodeConfig config) {
        this.context = context;
        this.config = config;

        this.checkSupport();
    }

    /**
     * init runs checkSupport at once, and the cached and old-OS paths notify synchronously, so the
     * listener must be set before init to hear that first answer.
     */
    public void setOnSupportDecodeListener(NELivePlayer.OnSupportDecodeListener listener) {
        this.listener = listener;
    }

    public JSONObject getJsonInfo() {
        return this.buildDeviceJson();
    }


    /**
     * Without a listener the result is dropped, and nothing replays it later.
     */
    public final void notifyDecodeSupport(boolean supported) {
        if (null != listener) {
            listener.onSupportDecode(supported);
        }
    }


    public final void checkSupport() {
        if (null == context) {
            throw new IllegalArgumentException("The input argument CONTEXT can't be null!");
        }

        // Below API 16 there is no query at all: every call sets state 2, marks both codecs as 0
        // and reports false, whatever the current state.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            decodeState = 2;
            h265Support = 0;
            h264Support = 0;
            notifyDecodeSupport(false);
            return;
        }

        // Only state 0 starts work. States 1, 2 and 3 return here without doing anything, so a
        // failed query is not retried by a later call.
        if (decodeState == 0) {
            h264Support = WhiteListPrefs.getInt(context, "key_support_h264", 2);
            h265Support = WhiteListPrefs.getInt(context, "key_support_h265", 2);
            long lastUpdateTime = WhiteListPrefs.getLong(context, "key_last_update_time", 0L);

            // For example, with an interval of one day and the last update three hours ago, the
            // cached values are reported and no request is sent. The stored default time of 0
            // makes the first run go past this check.
            if (System.currentTimeMillis() - lastUpdateTime < config.updateInterval) {
                decodeState = 2;
                notifyDecodeSupport((h265Support == 1));
                return;
            }

            // With skipRequest set, the state stays 0 and the listener is not called, though the
            // cached values are already loaded into the fields.
            if (!config.skipRequest) {
                if (queryTask == null) {
                    queryTask = new QueryTask();
                    queryTask.execute(config.serverUrl);
                    decodeState = 1;
                }
            }
        }
    }

    /**
     * doInBackground runs on a worker thread; onPostExecute runs on the main thread, so listener
     * calls that follow a query arrive there.
     */
    public class QueryTask extends AsyncTask<String, Void, String> {
        @Override
        public String doInBackground(String... url) {
            BufferedReader reader = null;
            HttpURLConnection connection = null;
            String result = null;
            try {
                URL urlObject = new URL(url[0]);
                connection = (HttpURLConnection) urlObject.openConnection();
                // The connect and read timeouts are 3 seconds each; a timeout lands in the
                // IOException branch as state 3.
                connection.setConnectTimeout(3000);
                connection.setReadTimeout(3000);
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setDoInput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                // The request body is built from the outer instance's context, so init must have
                // set it.
                String deviceJson = DeviceInfo.buildRequestJson(getContext(HwDecodeSupport.this));
                OutputStream writeStream = connection.getOutputStream();
                writeStream.write(deviceJson.getBytes());
                writeStream.flush();
                // Reading the response code completes the request.
                int code = connection.getResponseCode();
                if (code == 200) {
                    StringBuilder builder = new StringBuilder();
                    reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                    String temp = null;
                    while ((temp = reader.readLine()) != null) {
                        builder.append(temp);
                    }
                    // Lines are joined without separators, which is harmless for a JSON body.
                    result = builder.toString();
                    setDecodeState(2);
                } else {
                    // A 618 reply counts as success but leaves result null. parseResponse then
                    // skips parsing and storing and reports the values already held.
                    if (code == 618) {
                        //618 也视为获取成功
                        setDecodeState(2);
                    } else {
                        setDecodeState(3);
                    }
                }
            } catch (MalformedURLException e) {
                // Every failure path sets state 3 and returns a null result, so parseResponse only
                // notifies with the in-memory values.
                setDecodeState(3);
                e.printStackTrace();
            } catch (ProtocolException e) {
                setDecodeState(3);
                e.printStackTrace();
            } catch (IOException e) {
                setDecodeState(3);
                e.printStackTrace();
            } catch (Exception e) {
                setDecodeState(3);
                e.printStackTrace();
            } finally {
                // The reader and the connection are released whether the request succeeded or not.
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (null != connection) {
                    connection.disconnect();
                }
            }
            return result;
        }

        @Override
        public void onPostExecute(String result) {
            parseResponse(result);
        }
    }

    public final void parseResponse(String response) {
        // A null or empty reply writes nothing to prefs and keeps no timestamp, so a later run
        // queries again.
        if (!TextUtils.isEmpty(response)) {
            try {
                JSONObject responseObj = new JSONObject(response);
                // "data" is read as text and parsed again. org.json's getString turns a nested
                // object into its text, so both a nested object and a string holding JSON are
                // accepted.
                JSONObject dataObj = new JSONObject(responseObj.getString("data"));
                JSONObject h264Obj = dataObj.getJSONObject("h264");
                // If the h265 part is missing after this line, h264Support keeps the new value in
                // memory, but nothing is stored.
                h264Support = h264Obj.getInt("support");
                JSONObject h265Obj = dataObj.getJSONObject("h265");
                h265Support = h265Obj.getInt("support");
            } catch (JSONException e) {
                e.printStackTrace();
                // A reply without the expected fields counts as a failed query.
                setDecodeState(3);
                notifyDecodeSupport((h265Support == 1));
                return;
            }

            // Values and the timestamp are stored only after both codecs parsed, so later
            // checkSupport calls inside the interval use this cache.
            WhiteListPrefs.putInt(context, "key_support_h264", h264Support);
            WhiteListPrefs.putInt(context, "key_support_h265", h265Support);
            WhiteListPrefs.putLong(context, "key_last_update_time", System.currentTimeMillis());
        }

        // For example, data {"h264":{"support":1},"h265":{"support":0}} stores 1 and 0 and reports
        // false.
        notifyDecodeSupport((h265Support == 1));
    }

    private void setDecodeState(int state) {
        decodeState = state;
    }

    /**
     * The inner task reads the outer instance's context through this method.
     */
    private Context getContext(HwDecodeSupport hwDec) {
        return hwDec.context;
    }

    /**
     * Builds a snapshot of the device details and the current support values and state. On
     * JSONException the error is logged and the fields put so far are returned.
     */
    public final JSONObject buildDeviceJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("model", Build.MODEL);
            json.put("osversion", Build.VERSION.RELEASE);
            JSONArray avcJson = DeviceInfo.getAvcInfo();
            String avcInfo = "";
            // Only the first codec entry is sent. An empty array sends "", as a missing one does.
            if (avcJson != null && avcJson.length() > 0 && avcJson.get(0) != null) {
                avcInfo = avcJson.get(0).toString();
            }
            json.put("avcinfo", avcInfo);
            JSONArray hevcJson = DeviceInfo.getHevcInfo();
            String hevcInfo = "";
            if (hevcJson != null && hevcJson.length() > 0 && hevcJson.get(0) != null) {
                hevcInfo = hevcJson.get(0).toString();
            }
            json.put("hevcinfo", hevcInfo);
            json.put("rominfo", DeviceInfo.getRomInfo());
            json.put("h264", h264Support);
            json.put("h265", h265Support);
            // The state is read at call time, so it shows 1 while a query is still running.
            json.put("state", decodeState);
        } catch (JSONException e) {
            String errorInfo = String.format(
                    "build Hwdec Url info json object exception, e=%s",
                    e.getMessage());
            NELogger.error("NEMediaWhiteListManager", errorInfo);
        }
        return json;
    }
}
