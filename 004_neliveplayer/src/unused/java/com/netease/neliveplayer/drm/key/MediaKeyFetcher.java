/*
 * Fetches a media decryption key. fetchKey runs requestKey on a new background thread, and
 * deliverResult posts the outcome to the main thread. requestKey checks the request fields and
 * parses the transferToken's fields with TokenParams. It then POSTs the token as JSON to the URL
 * in the shared static config and, on code 200, hex-decodes the returned transferKey and decrypts
 * it with the token's nonce and time. Failures are reported through the KeyResult status codes.
 * release sets a flag that stops pending callbacks, and both release and the delivery check lock
 * the fetcher instance.
 */
package com.netease.neliveplayer.drm.key;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.netease.neliveplayer.drm.support.logging.core.NELogger;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Scanner;

import org.json.JSONException;
import org.json.JSONObject;

public class MediaKeyFetcher {
    /**
     * Static, so every fetcher shares it. The constructor creates a default only when none is set
     * yet, and setConfig replaces it for all instances, including ones already built.
     */
    public static DecryptionKeyRequest config;

    /**
     * Written by release under the instance lock and read by the delivery runnable inside the same
     * lock on the main thread. Once release has returned, no delivery that runs afterwards reaches
     * the callback.
     */
    public volatile boolean released = false;
    public Handler mainHandler;

    public MediaKeyFetcher() {
        if (config == null) {
            config = new DecryptionKeyRequest();
        }
        // Bound to the main looper, so callbacks run on the main thread whatever thread finishes
        // the fetch.
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public static void setConfig(DecryptionKeyRequest config) {
        // Stores a new DecryptionKeyRequest built from the argument's url and appSecret rather
        // than the argument itself. A null argument throws NullPointerException.
        MediaKeyFetcher.config = new DecryptionKeyRequest(config.url, config.appSecret);
    }

    /**
     * Returns at once. Each call starts its own thread, so parallel calls can deliver their
     * callbacks in any order. The lock covers only starting the thread, not the request itself.
     */
    public synchronized void fetchKey(final KeyRequest request, final KeyCallback callback) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                KeyResult result = requestKey(request);
                deliverResult(result, callback);
            }
        };
        Thread thread = new Thread(r, "getKeyRequest");
        thread.start();
    }

    /**
     * Blocks on network I/O, so it must run off the main thread, as fetchKey does. The key field
     * is set only on success and stays null for every other status.
     */
    public final KeyResult requestKey(KeyRequest request) {
        KeyResult keyResult = new KeyResult();
        if (request == null || TextUtils.isEmpty(request.transferToken)
                || TextUtils.isEmpty(request.accid)
                || TextUtils.isEmpty(request.appKey)
                || TextUtils.isEmpty(request.token)) {
            NELogger.error("NEMediaDecryption", "invalid NEMediaDecryptionParams!");
            keyResult.status = KeyResult.GET_KEY_FAILED;
            return keyResult;
        }

        // parse returns -1 if any of its six keys is missing. Only time and nonce are used
        // afterwards, as decryption inputs.
        TokenParams tokenParams = new TokenParams(request.transferToken);
        if (tokenParams.parse() < 0) {
            NELogger.error("NEMediaDecryption", "the input transferToken is invalid, please check and try again!");
            keyResult.status = KeyResult.GET_KEY_FAILED;
            return keyResult;
        }

        URL url = null;
        try {
            url = new URL(config.url);
        } catch (MalformedURLException e) {
            NELogger.error("NEMediaDecryption", "getKeyUrl malformed!");
            keyResult.status = KeyResult.GET_KEY_FAILED;
            return keyResult;
        }

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("transferToken", request.transferToken);
        } catch (JSONException e) {
            NELogger.error("NEMediaDecryption", "json put transferToken error!");
            e.printStackTrace();
            keyResult.status = KeyResult.GET_KEY_FAILED;
            return keyResult;
        }

        HttpURLConnection httpURLConnection = null;
        try {
            httpURLConnection = (HttpURLConnection) url.openConnection();
            // Connect and read timeouts of 2000 ms each, so a server that never replies ends as
            // GET_KEY_TIMEOUT.
            httpURLConnection.setConnectTimeout(2000);
            httpURLConnection.setReadTimeout(2000);
            httpURLConnection.setDoOutput(true);
            httpURLConnection.setDoInput(true);
            httpURLConnection.setRequestMethod("POST");
            httpURLConnection.setRequestProperty("Content-Type", "application/json;charset=utf-8");
            httpURLConnection.setRequestProperty("accid", request.accid);
            httpURLConnection.setRequestProperty("Token", request.token);
            httpURLConnection.setRequestProperty("AppKey", request.appKey);

            String data = jsonObject.toString();
            // org.json escapes '/' as "\/" when serializing, and this replace turns those back
            // into plain slashes in the request body.
            data = data.replace("\\/", "/");//去除url中的\\/ 转换为使用/
            // getBytes uses the platform default charset.
            httpURLConnection.getOutputStream().write(data.getBytes());

            // For an HTTP error status getInputStream throws an IOException, which the IOException
            // branch below reports as GET_KEY_TOKEN_FAILED.
            InputStream in = httpURLConnection.getInputStream();
            // An empty body comes back as "", which then fails JSON parsing and gives
            // GET_KEY_TOKEN_FAILED.
            String getKeyResponseStr = readStream(in);
            if (getKeyResponseStr == null) {
                NELogger.error("NEMediaDecryption", "get key response is null");
                keyResult.status = KeyResult.GET_KEY_TOKEN_FAILED;
                return keyResult;
            }
            JSONObject responseJsonObject = null;
            try {
                responseJsonObject = new JSONObject(getKeyResponseStr);
            } catch (JSONException e) {
                NELogger.error("NEMediaDecryption", "NSJSONSerialization response is null");
                keyResult.status = KeyResult.GET_KEY_TOKEN_FAILED;
                return keyResult;
            }
            // This is the code field inside the JSON body, not the HTTP status. optInt yields 0
            // when the field is absent, and 0 falls to the default case, giving
            // GET_KEY_TOKEN_FAILED.
            int dataCode = responseJsonObject.optInt("code");
            String requestId = responseJsonObject.optString("requestId");
            NELogger.info("NEMediaDecryption", "code = " + dataCode + " requestId=" + requestId);
            if (dataCode == 200) {
                String retStr = responseJsonObject.optString("ret");
                if (retStr == null) {
                    keyResult.status = KeyResult.GET_KEY_FAILED;
                    return keyResult;
                }
                // "ret" carries a JSON object serialized as a string, so it is parsed a second
                // time. A JSONException here is caught by the generic Exception branch.
                JSONObject retJson = new JSONObject(retStr);
                String transferKey = retJson.optString("transferKey");

                TokenDecryptor tokenDecryptor = new TokenDecryptor();
                // Long.parseLong throws NumberFormatException on a non-numeric time value. That
                // exception, like any decode or decrypt exception, is caught by the generic branch
                // and gives GET_KEY_TOKEN_FAILED.
                byte[] clearKey = tokenDecryptor.decrypt(HexCodec.decode(transferKey),
                        tokenParams.nonce.getBytes(), Long.parseLong(tokenParams.time));

                keyResult.status = KeyResult.GET_KEY_SUCCESS;
                keyResult.key = clearKey;
            } else if (dataCode != 200) {
                String msg = responseJsonObject.optString("msg");
                NELogger.info("NEMediaDecryption", "msg: " + msg);
                // Only code 727 maps to GET_KEY_FAILED, the same status as the local validation
                // failures. Every other non-200 code, listed or not, gives GET_KEY_TOKEN_FAILED.
                switch (dataCode) {
                    case 400:
                        NELogger.error("NEMediaDecryption", "请求报文格式错误，报文构造不正确或者没有完整发送");
                        keyResult.status = KeyResult.GET_KEY_TOKEN_FAILED;
                        break;
                    case 700:
                        NELogger.error("NEMediaDecryption", "服务器内部出现错误，请稍后重试或者将完整错误信息发送给客服人员帮忙解决");
                        keyResult.status = KeyResult.GET_KEY_TOKEN_FAILED;
                        break;
                    case 710:
                        NELogger.error("NEMediaDecryption", "权限认证失败，请参考文档中的接口鉴权部分");
                        keyResult.status = KeyResult.GET_KEY_TOKEN_FAILED;
                        break;
                    case 711:
                        NELogger.error("NEMediaDecryption", "请求参数非法");
                        keyResult.status = KeyResult.GET_KEY_TOKEN_FAILED;
                        break;
                    case 720:
                        NELogger.error("NEMediaDecryption", "访问失败，余额不足");
                        keyResult.status = KeyResult.GET_KEY_TOKEN_FAILED;
                        break;
                    case 721:
                        NELogger.error("NEMediaDecryption", "服务未开通，请前往开通页面申请服务开通");
                        keyResult.status = KeyResult.GET_KEY_TOKEN_FAILED;
                        break;
                    case 722:
                        NELogger.error("NEMediaDecryption", "服务开通审核中，请联系客服人员开通服务");
                        keyResult.status = KeyResult.GET_KEY_TOKEN_FAILED;
                        break;
                    case 723:
                        NELogger.error("NEMediaDecryption", "请求的次数超过了配额限制");
                        keyResult.status = KeyResult.GET_KEY_TOKEN_FAILED;
                        break;
                    case 724:
                        NELogger.error("NEMediaDecryption", "transferToken无效");
                        keyResult.status = KeyResult.GET_KEY_TOKEN_FAILED;
                        break;
                    case 727:
                        NELogger.error("NEMediaDecryption", "accid参数或token参数错误");
                        keyResult.status = KeyResult.GET_KEY_FAILED;
                        break;
                    default:
                        keyResult.status = KeyResult.GET_KEY_TOKEN_FAILED;
                }
            }
            in.close();
        } catch (SocketTimeoutException e) {
            NELogger.error("NEMediaDecryption", "get key timeout");
            keyResult.status = KeyResult.GET_KEY_TIMEOUT;
            return keyResult;
        } catch (IOException e) {
            NELogger.error("NEMediaDecryption", "get key connect failed!");
            keyResult.status = KeyResult.GET_KEY_TOKEN_FAILED;
            return keyResult;
        } catch (Exception e) {
            NELogger.error("NEMediaDecryption", "cal key failed!");
            keyResult.status = KeyResult.GET_KEY_TOKEN_FAILED;
            return keyResult;
        } finally {
            // finally also runs on the returns inside the try, so the connection is disconnected
            // on success and on every failure after it was opened.
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        }
        return keyResult;
    }

    public final String readStream(InputStream is) {
        // "\\A" matches only at the start of input, so the single token is the entire stream.
        Scanner s = new Scanner(is).useDelimiter("\\A");
        return s.hasNext() ? s.next() : "";
    }

    public synchronized void release() {
        released = true;
    }

    /**
     * Called on the fetch thread; the callback itself runs later on the main thread. With a null
     * callback the result is dropped.
     */
    public final void deliverResult(final KeyResult result, final KeyCallback callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (MediaKeyFetcher.this) {
                    if (callback != null && !released) {
                        // status is one of the KeyResult codes; key is non-null only with
                        // GET_KEY_SUCCESS.
                        callback.onKeyResult(result.status, result.key);
                    }
                }
            }
        });
    }

    /**
     * Reads values from the transferToken text, which holds key=value pairs separated by '&'. It
     * is an inner class, so instances are created through a fetcher, as requestKey does.
     */
    public class TokenParams {
        public String raw;
        public String time;
        public String nonce;
        public String checksum;
        public String algo;
        public String tag;
        public String expire;

        public TokenParams(String raw) {
            this.raw = raw;
        }

        /**
         * Fills the fields in a fixed order and stops at the first missing key, leaving the later
         * fields null. Returns 0 only when all six keys are found.
         */
        public int parse() {
            if ((time = findValue("time=")) == null) {
                return -1;
            }
            if ((nonce = findValue("nonce=")) == null) {
                return -1;
            }
            if ((algo = findValue("algo=")) == null) {
                return -1;
            }
            if ((checksum = findValue("checksum=")) == null) {
                return -1;
            }
            if ((tag = findValue("tag=")) == null) {
                return -1;
            }
            if ((expire = findValue("expire=")) == null) {
                return -1;
            }
            return 0;
        }

        // Returns the text after key up to the next '&' (or the end), or null if key is absent.
        public final String findValue(String key) {
            int index = raw.indexOf(key);
            if (index == -1) {
                return null;
            }
            String subStr = raw.substring(index);
            char f = subStr.charAt(0);
            int find = subStr.indexOf('&');
            String item = null;
            if (find == -1) {
                item = subStr.substring(key.length());
            } else {
                // For raw "nonce=ab&time=17" and key "nonce=", the loop stops after reading the
                // '&' at index 8 with i = 9, so the substring from 6 to 8 gives "ab". For key
                // "time=", subStr is "time=17", which has no '&', so the branch above returns
                // "17".
                int i = 0;
                while (f != '&') {
                    f = subStr.charAt(i++);
                }
                item = subStr.substring(key.length(), i - 1);
            }
            return item;
        }
    }

    /**
     * These status codes, together with key, are what the callback receives.
     */
    public class KeyResult {
        static final int GET_KEY_SUCCESS = 1;
        static final int GET_KEY_FAILED = 4;
        static final int GET_KEY_TIMEOUT = 5;
        static final int GET_KEY_TOKEN_FAILED = 6;

        public int status;
        public byte[] key;

        public KeyResult() {}
    }
}
