/*
 * Holds process-wide hardware decoding support flags and fetches them from a server. A caller sets
 * context and listener on the singleton, then runs a FetchTask with the endpoint URL. Its
 * background step posts a device description and records the outcome in state. Its main-thread
 * step parses h264 and h265 support, saves them with WhiteListStore together with an update time,
 * and tells the listener whether H.265 is supported. buildReportJson packs the device details, the
 * current flags and state into a JSON object.
 */
package com.netease.neliveplayer.hwdec;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import com.netease.neliveplayer.hwdec.store.DeviceInfo;
import com.netease.neliveplayer.hwdec.store.WhiteListStore;
import com.netease.neliveplayer.proxy.log.ProxyStarter;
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

public final class HwDecodeWhiteListManager {
    public int state = 0;//0 未上报 2 上报成功 3 上报失败
    /**
     * Both flags start at 2, the same default WhiteListStore.readFlag returns. The server's
     * "support" values replace them, and only 1 counts as supported when the listener is notified.
     */
    public int h265Support = 2;
    public int h264Support = 2;
    /**
     * Must be set before a fetch; when null the flags and update time aren't persisted.
     */
    public Context context;
    public NELivePlayer.OnSupportDecodeListener listener;
    public FetchTask fetchTask = null;
    public HwDecodeWhiteListConfig config;

    private static HwDecodeWhiteListManager instance;

    private HwDecodeWhiteListManager() {
    }

    /**
     * Created lazily on first call, with no locking.
     */
    public static HwDecodeWhiteListManager getInstance() {
        if (instance == null) {
            instance = new HwDecodeWhiteListManager();
        }
        return instance;
    }

    public final void notifyDecodeSupport(boolean isSupport) {
        if (listener != null) {
            listener.onSupportDecode(isSupport);
        }
    }

    /**
     * A JSONException from any put or get ends the build early, so the returned object may lack
     * the later keys.
     */
    public final JSONObject buildReportJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("model", Build.MODEL);
            json.put("osversion", Build.VERSION.RELEASE);
            JSONArray jsonInfoH264 = DeviceInfo.h264Info();
            // Only the first element of each codec info array is sent, as text; a missing array
            // gives an empty string.
            if (null == jsonInfoH264 || (null != jsonInfoH264 && null == jsonInfoH264.get(0))) {
                json.put("avcinfo", "");
            } else {
                json.put("avcinfo", jsonInfoH264.get(0).toString());
            }
            JSONArray jsonInfoH265 = DeviceInfo.h265Info();
            if (null == jsonInfoH265 || (null != jsonInfoH265 && null == jsonInfoH265.get(0))) {
                json.put("hevcinfo", "");
            } else {
                json.put("hevcinfo", jsonInfoH265.get(0).toString());
            }
            json.put("rominfo", DeviceInfo.getRomInfo());

            json.put("h264", h264Support);
            json.put("h265", h265Support);
            json.put("state", state);

        } catch (JSONException e) {
            ProxyStarter.debug("NEMediaWhiteListManager", "build Hwdec Url info json object exception, e=" + e.getMessage());
        }
        return json;
    }


    /**
     * Run with the endpoint URL as the first parameter. doInBackground runs off the main thread
     * and onPostExecute on it, so state changes before the listener is called.
     */
    public final class FetchTask extends AsyncTask<String, Void, String> {

        @Override
        protected final String doInBackground(String... urls) {
            return fetchWhiteList(urls);
        }


        /**
         * A null or empty result (failure, or a 618 response) skips parsing and saving but still
         * notifies with the current h265 flag. So does a parse error.
         */
        @Override
        protected final void onPostExecute(String result) {

            String bizData = null;
            if (!TextUtils.isEmpty(result)) {
                try {
                    // The body is expected as {"data": "..."}, where data is itself a JSON string
                    // such as {"h264":{"support":1},"h265":{"support":0}}; that example notifies
                    // false.
                    JSONObject jsonBiz = new JSONObject(result);
                    bizData = jsonBiz.getString("data");

                    JSONObject jsonRealData = new JSONObject(bizData);
                    JSONObject jsonData = jsonRealData.getJSONObject("h264");
                    // If h265 is missing, h264Support has already changed in memory but is not
                    // persisted.
                    h264Support = jsonData.getInt("support");
                    jsonData = jsonRealData.getJSONObject("h265");
                    h265Support = jsonData.getInt("support");
                } catch (JSONException e) {

                    e.printStackTrace();
                    notifyDecodeSupport(h265Support == 1);
                    return;
                }

                // Stored under the keys that WhiteListStore.readFlag reads back, in the same
                // "key_white_list" file as the update time.
                WhiteListStore.writeFlag(context, "key_support_h264", h264Support);
                WhiteListStore.writeFlag(context, "key_support_h265", h265Support);
                long currentTime = System.currentTimeMillis();
                if (null != context) {
                    SharedPreferences.Editor editor = context.getSharedPreferences("key_white_list", Context.MODE_PRIVATE).edit();
                    editor.putLong("key_last_update_time", currentTime);
                    editor.commit();
                }
            }
            notifyDecodeSupport(h265Support == 1);
        }


        /**
         * Posts the device JSON to urls[0], with 3 s each for connecting and reading. The body
         * is returned only for 200. 618 also sets state 2 but returns null. Any other code or any
         * exception sets state 3.
         */
        private String fetchWhiteList(String... urls) {
            String bizData = null;
            HttpURLConnection httpConnection = null;
            BufferedReader br = null;
            try {
                // Only urls[0] is used. An empty array throws, which the final catch turns into
                // state 3.
                URL url = new URL(urls[0]);
                httpConnection = (HttpURLConnection) url.openConnection();
                httpConnection.setConnectTimeout(3000);
                httpConnection.setReadTimeout(3000);
                httpConnection.setRequestMethod("POST");
                httpConnection.setDoOutput(true);
                httpConnection.setDoInput(true);
                httpConnection.setRequestProperty("Content-Type", "application/json");
                String reqBody = DeviceInfo.buildRequestBody(context);
                OutputStream out = httpConnection.getOutputStream();
                // getBytes encodes with the platform default charset.
                out.write(reqBody.getBytes());
                out.flush();
                int respCode = httpConnection.getResponseCode();
                if (respCode == 200 || respCode == 618) {

                    if (respCode == 200) {
                        StringBuilder responseBuilder = new StringBuilder();
                        // readLine strips line breaks, so a multi-line body is joined with no
                        // separators.
                        br = new BufferedReader(new InputStreamReader(httpConnection.getInputStream()));
                        String inputLine;
                        while ((inputLine = br.readLine()) != null) {
                            responseBuilder.append(inputLine);
                        }
                        bizData = responseBuilder.toString();
                        state = 2;
                    } else if (respCode == 618) {
                        state = 2;
                    }
                } else {
                    state = 3;
                }

            } catch (MalformedURLException e) {
                state = 3;
                e.printStackTrace();
            } catch (ProtocolException e) {
                state = 3;
                e.printStackTrace();
            } catch (IOException e) {
                state = 3;
                e.printStackTrace();
            } catch (Exception e) {
                state = 3;
                e.printStackTrace();
            } finally {
                if (br != null) {
                    try {
                        br.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (httpConnection != null) {
                    httpConnection.disconnect();
                }

            }
            return bizData;
        }

    }
}
