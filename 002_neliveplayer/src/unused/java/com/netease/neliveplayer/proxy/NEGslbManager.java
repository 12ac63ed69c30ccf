/*
 * Asks a load-balancing endpoint which pull url and cdn type to use for a stream, and writes the
 * answer into a caller-supplied NEGslbOutParam. makeRequest seeds that output with the input url,
 * posts {pullUrl, sdkParas}, and waits on mLock up to TIME_OUT. The HTTP callbacks either parse
 * the reply or report failure, and they always notify mLock. testConnectRoomServer probes the
 * addresses in mRoomServerArray one at a time on background threads, sharing mLock, mIndex and
 * timeOut with makeRequest. Results reach the caller only through the fields of outParam.
 */
package com.netease.neliveplayer.proxy;

import android.content.Context;
import android.util.Log;

import com.netease.neliveplayer.NELogUtils;
import com.netease.neliveplayer.util.string.StringUtil;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NEGslbManager {
    /**
     * Static, so a level set through any instance applies to all instances; messages are logged
     * when this value is at or below their level.
     */
    private static int mLogLevel = NEGslbManager.NELP_LOG_DEBUG;
    private NELogUtils mNELogUtil;
    private static final String TAG = NEGslbManager.class.getSimpleName();
    private static final String GSLB_URL = "http://gslb.live.126.net/getpullurl";
    private NEGslbOutParam mOutParam;

    private static final String PULL_URL = "pullUrl";
    private static final String SDKPARAS = "sdkParas";
    private static final int TIME_OUT = 3000;
    /**
     * Zero-length array used only as the monitor shared by makeRequest, the HTTP callbacks and the
     * probe threads.
     */
    private final byte[] mLock = new byte[0];
    /**
     * Becomes true once makeRequest's wait ends; testConnectRoomServer checks it under mLock to
     * stop probing.
     */
    private boolean timeOut = false;
    /**
     * Position in mRoomServerArray of the next address to probe; testConnectRoomServer advances it
     * after each failed probe.
     */
    private int mIndex;
    private JSONArray mRoomServerArray;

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

    /** 查询url对应的拉流地址
     * @param: pullUrl: 输入流地址
     * @param outParam: 返回值，参考NEGslbOutParam
     *  */
    public void makeRequest(String pullUrl, NEGslbOutParam outParam, Context mContext) {
        // outParam.url starts as pullUrl, so a caller whose wait ends without a usable reply still
        // gets the input url. The callback thread may write outParam after this method has
        // returned.
        mOutParam = outParam;
        mOutParam.url = pullUrl;

        // Request body shape: {"pullUrl": url, "sdkParas": request JSON from NESDKParam}.
        JSONObject jsonParam = new JSONObject();
        JSONObject sdkParam = NESDKParam.getRequestJSON(mContext ,pullUrl);

        try {
            jsonParam.put(PULL_URL, pullUrl);
            jsonParam.put(SDKPARAS, sdkParam);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // create post request
        AsyncHttpURLConnection httpConnection = new AsyncHttpURLConnection(
                "POST", GSLB_URL, jsonParam.toString(),
                new AsyncHttpURLConnection.AsyncHttpEvents() {

                    @Override
                    public void onHttpError(String errorMessage) {

                        if (mNELogUtil != null && mLogLevel <= NELP_LOG_ERROR) {
                            mNELogUtil.logUtil(NELP_LOG_ERROR,"test: in makeRequest, recv code is error: " +errorMessage,"error");
                        }
                        synchronized (mLock) {

                            if (mNELogUtil != null && mLogLevel <= NELP_LOG_DEBUG){
                                mNELogUtil.logUtil(NELP_LOG_DEBUG,"gslb onHttpError notify","debug");
                            }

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
                    mNELogUtil.logUtil(NELP_LOG_DEBUG,"gslb request wait","debug");
                }

                // wait releases mLock so a callback or a probe thread can notify. It ends on the
                // first notify or after 3000 ms.
                mLock.wait(TIME_OUT);
                // Set true on either outcome, which cancels any probe thread that has not yet
                // taken mLock.
                timeOut = true;

                if (mNELogUtil != null && mLogLevel <= NELP_LOG_DEBUG){
                    mNELogUtil.logUtil(NELP_LOG_DEBUG,"gslb request wait timeout: " + TIME_OUT,"debug");
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Any failure here, including a JSONException or a null result from getServerParam, goes to
     * the catch, which still notifies so makeRequest stops waiting.
     */
    private void parseHttpResponse(String response) {

        try {
            JSONObject jsonResponse = new JSONObject(response);

            mOutParam.retSDKParam = NESDKParam
                    .getServerParam(jsonResponse);

            mOutParam.requestID = mOutParam.retSDKParam.requestID;

            // 无拉流地址
            if (StringUtil.isEmpty(mOutParam.retSDKParam.pullUrl)) {
                // With no url in the reply, the input url is kept, but cdnType is still set from
                // the two recognised labels. Any other label leaves cdnType untouched.
                if ("CNC".equals(mOutParam.retSDKParam.cdnType)) {
                    mOutParam.cdnType = NEGslbOutParam.CND_TYPE.WANGSU;
                } else if ("dnion".equals(mOutParam.retSDKParam.cdnType)) {
                    mOutParam.cdnType = NEGslbOutParam.CND_TYPE.DILIAN;
                }
            } else {
                // A returned url replaces the input url. "Unknown" is mapped only in this branch,
                // giving CND_TYPE.SERVER_AUTO.
                mOutParam.url = mOutParam.retSDKParam.pullUrl;
                if ("CNC".equals(mOutParam.retSDKParam.cdnType)) {
                    mOutParam.cdnType = NEGslbOutParam.CND_TYPE.WANGSU;
                } else if ("dnion".equals(mOutParam.retSDKParam.cdnType)) {
                    mOutParam.cdnType = NEGslbOutParam.CND_TYPE.DILIAN;
                } else if ("Unknown".equals(mOutParam.retSDKParam.cdnType)) {
                    mOutParam.cdnType = NEGslbOutParam.CND_TYPE.SERVER_AUTO;
                }
            }

            synchronized (mLock) {

                if (mNELogUtil != null && mLogLevel <= NELP_LOG_DEBUG){
                    mNELogUtil.logUtil(NELP_LOG_DEBUG,"gslb onHttpComplete notify","debug");
                }

                mLock.notify();
            }
        } catch (Exception e) {

            if (mNELogUtil != null && mLogLevel <= NELP_LOG_ERROR) {
                mNELogUtil.logUtil(NELP_LOG_ERROR,"parse gslb error: " + e.getMessage(),"error");
            }


            synchronized (mLock) {

                if (mNELogUtil != null && mLogLevel <= NELP_LOG_DEBUG){
                    mNELogUtil.logUtil(NELP_LOG_DEBUG,"gslb onHttpComplete notify 2","debug");
                }
                mLock.notify();
            }
        }
    }

    /**
     * Each call starts a new thread that probes one address. A failure starts another thread for
     * the address at mIndex and then increments mIndex.
     */
    private void testConnectRoomServer(final String roomServer,
                                       final String token) {
        new Thread() {
            public void run() {
                Socket socket = null;
                try {
                    // Holds mLock for the whole probe, so probes run one at a time and the timeOut
                    // check cannot interleave with makeRequest setting it.
                    synchronized (mLock) {
                        if (timeOut) {
                            Log.d(TAG,
                                    "because timeout so gslb testRoomServer cancel  "
                                            + mIndex + " " + roomServer);
                            return;
                        }
                        // Host and port come from the URI. An address without an explicit port
                        // yields port -1, which makes InetSocketAddress throw, and that counts as
                        // a failed probe.
                        URI uri = new URI(roomServer);
                        InetSocketAddress isa = new InetSocketAddress(
                                uri.getHost(), uri.getPort());
                        socket = new Socket();
                        // Waits at most 1000 ms to connect, which bounds how long each probe holds
                        // mLock.
                        socket.connect(isa, 1000);
                        if (socket.isConnected()) {
                            Log.d(TAG, "gslb testRoomServer success:  "
                                    + mIndex + " " + roomServer);

                            // A reachable address wakes makeRequest before TIME_OUT.
                            mLock.notify();
                        } else {
                            if (mIndex < mRoomServerArray.length() - 1) {
                                testConnectRoomServer(
                                        mRoomServerArray.optString(mIndex++),
                                        token);
                            }
                        }
                    }
                } catch (Exception e) {
                    // Example with three addresses and mIndex 0: a failure probes entry 0 and
                    // leaves mIndex at 1, the next failure probes entry 1 and leaves 2, then 2 < 2
                    // is false, so the last failure notifies instead of probing again.
                    if (mIndex < mRoomServerArray.length() - 1) {
                        testConnectRoomServer(
                                mRoomServerArray.optString(mIndex++), token);
                    } else {
                        synchronized (mLock) {
                            mLock.notify();
                        }
                    }
                } finally {
                    // Closes the socket on every exit after it was created; on the early timeOut
                    // return it is still null and nothing is closed.
                    if (socket != null) {
                        try {
                            socket.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }.start();
    }
}
