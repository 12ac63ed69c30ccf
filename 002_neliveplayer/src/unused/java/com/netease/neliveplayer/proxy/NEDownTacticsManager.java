/*
 * Fetches buffering rules by posting the request JSON from NESDKParam to a fixed endpoint, then
 * blocks the caller until the reply is parsed, an error is reported, or TIME_OUT passes.
 * makeRequest sends and waits on mLock. The AsyncHttpURLConnection callbacks either parse the
 * reply into mOutParams or report an error, and in every case they notify mLock so the wait ends
 * early. mOutParams is the only result channel and is read once the wait ends.
 */
package com.netease.neliveplayer.proxy;

import android.content.Context;
import android.util.Log;

import com.netease.neliveplayer.NELogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class NEDownTacticsManager {
    /**
     * Static, so setInfo on any instance changes the level for all instances. A message is written
     * only when this level is at or below the message's level: level 3 lets DEBUG (3) and ERROR
     * (6) through, while level 6 drops DEBUG.
     */
    private static int mLogLevel = NEDownTacticsManager.NELP_LOG_DEBUG;
    private NELogUtils mNELogUtil;
    private static final String TAG = NEDownTacticsManager.class.getSimpleName();

    private static final String S_URL = "http://sdkrules.live.126.net/sdk/metadata";

    /**
     * Set only by parseHttpResponse on the callback thread; makeRequest returns it as it stands
     * when the wait ends.
     */
    private NEServer2SDKParam mOutParams;
    private static final int TIME_OUT = 3000;
    /**
     * Zero-length array used only as the monitor shared by the waiting caller and the HTTP
     * callbacks.
     */
    private final byte[] mLock = new byte[0];
    private boolean timeOut = false;
    // loglevel
    public static final int NELP_LOG_UNKNOWN = 0;
    public static final int NELP_LOG_DEFAULT = 1;
    public static final int NELP_LOG_VERBOSE = 2;
    public static final int NELP_LOG_DEBUG = 3;
    public static final int NELP_LOG_INFO = 4;
    public static final int NELP_LOG_WARN = 5;
    public static final int NELP_LOG_ERROR = 6;
    public static final int NELP_LOG_FATAL = 7;
    public static final int NELP_LOG_SILENT = 8;


    /** 设置日志Log
     * @param level: 日志等级
     * @param logUtil: NELogUtils实例
     *  */
    public void setInfo(int level, NELogUtils logUtil){
        mLogLevel = level;
        mNELogUtil = logUtil;
    }




    /**
     * Blocks for at most TIME_OUT (3000 ms) once the request is sent. If no reply is parsed in
     * that window, it returns whatever mOutParams already held, which is null on a fresh instance.
     */
    public NEServer2SDKParam makeRequest(String pullUrl, Context mContext) {

        Log.i(TAG, "Connecting to Server : " + S_URL );

        JSONObject sdkParams = NESDKParam.getRequestJSON(mContext, pullUrl);
        Log.i(TAG, "sdkParams = " + sdkParams);

        // create post request
        AsyncHttpURLConnection httpConnection = new AsyncHttpURLConnection(
                "POST", S_URL, sdkParams.toString(),
                new AsyncHttpURLConnection.AsyncHttpEvents() {

                    @Override
                    public void onHttpError(String errorMessage) {
                        Log.i(TAG, "test: in makeRequest, recv code is error: " +errorMessage);
                        if (mNELogUtil != null && mLogLevel <= NELP_LOG_ERROR) {
                            mNELogUtil.logUtil(NELP_LOG_ERROR,"test: in makeRequest, recv code is error: " +errorMessage,"error");
                        }

                        synchronized (mLock) {
                            Log.i(TAG, "down tactics onHttpError notify ");
                            if (mNELogUtil != null && mLogLevel <= NELP_LOG_DEBUG){
                                mNELogUtil.logUtil(NELP_LOG_DEBUG,"down tactics onHttpError notify","debug");
                            }

                            // Wakes makeRequest early on failure and leaves mOutParams unchanged.
                            mLock.notify();
                        }
                    }

                    @Override
                    public void onHttpComplete(String response) {
                        parseHttpResponse(response);
                    }
                });

        // sent while holding the lock, so a quick answer's notify waits for the wait below
        try {
            synchronized (mLock) {
                httpConnection.send();
                if (mNELogUtil != null && mLogLevel <= NELP_LOG_DEBUG){
                    mNELogUtil.logUtil(NELP_LOG_DEBUG,"down tactics request wait","debug");
                }

                // wait releases mLock, which lets a callback enter its synchronized block and call
                // notify.
                mLock.wait(TIME_OUT);
                // Set after the wait whether it ended by notify or by timeout.
                timeOut = true;

                if (mNELogUtil != null && mLogLevel <= NELP_LOG_DEBUG){
                    mNELogUtil.logUtil(NELP_LOG_DEBUG,"down tactics request wait timeout: " + TIME_OUT,"debug");
                }

            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return mOutParams;
    }

    /**
     * Runs on the callback thread. mOutParams becomes null when getDownServerParam rejects the
     * reply, for example a code of 404 or a missing ret.
     */
    private void parseHttpResponse(String response) {
        Log.i(TAG, "down tactics response = " + response);
        try {
            JSONObject jsonResponse = new JSONObject(response);

            mOutParams = NESDKParam.getDownServerParam(jsonResponse);

            if (mOutParams != null) {
                Log.i(TAG, "lannch_delay : " +
                        mOutParams.m_launch_delay);
                Log.i(TAG, "buffer_time : " +
                        mOutParams.m_buffer_time);
                Log.i(TAG, "jitter_buffer : " +
                        mOutParams.m_jitter_buffer_size);
            }

            synchronized (mLock) {
                if (mNELogUtil != null && mLogLevel <= NELP_LOG_DEBUG){
                    mNELogUtil.logUtil(NELP_LOG_DEBUG,"down tactics onHttpComplete notify","debug");
                }

                mLock.notify();
            }
        } catch (JSONException e) {
            e.printStackTrace();

            if (mNELogUtil != null && mLogLevel <= NELP_LOG_ERROR) {
                mNELogUtil.logUtil(NELP_LOG_ERROR,"parse down tactics error: " + e.getMessage(),"error");
            }

            // Notifies on a parse failure too, so a malformed body ends the wait at once instead
            // of after TIME_OUT.
            synchronized (mLock) {
                if (mNELogUtil != null && mLogLevel <= NELP_LOG_DEBUG){
                    mNELogUtil.logUtil(NELP_LOG_DEBUG,"down tactics onHttpComplete notify 2","debug");
                }

                mLock.notify();
            }
        }
    }
}
