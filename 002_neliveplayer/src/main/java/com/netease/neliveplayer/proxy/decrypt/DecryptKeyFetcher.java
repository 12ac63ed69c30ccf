/*
 * Fetches a content decryption key on a background thread and delivers the outcome on the main
 * thread. requestKey starts a worker that runs fetchKey. fetchKey validates the request, splits
 * the transfer token into named fields and POSTs the token to the URL in the shared static config.
 * It then decrypts the returned transferKey with an AES key built from the token's nonce, then
 * XORs it and rotates it by the token's time. The result is posted through KeyResultDelivery,
 * which drops it once cancel has been called.
 */
package com.netease.neliveplayer.proxy.decrypt;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;

import com.netease.neliveplayer.proxy.log.ProxyStarter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Scanner;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取解密 KEY
 */
public final class DecryptKeyFetcher {
    // 业务自定义的获取Key的url
    public static KeyUrlConfig config;
    // 取消获取密钥的标识
    volatile boolean cancelled = false;
    // 保持 UI 与线程通信的 handler
    Handler handler;

    /**
     * config is static and shared by every fetcher, so an empty KeyUrlConfig is installed only if
     * nothing was set yet. A later assignment by the caller replaces it for all instances. The
     * handler is bound to the main looper so callbacks run on the UI thread.
     */
    public DecryptKeyFetcher() {
        if (config == null) {
            config = new KeyUrlConfig();
        }
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * 获取解密的步骤
     * <ul>
     * <li>1. 参数校验</li>
     * <li>2. 解析获得 分权片段</li>
     * <li>3. 通过分配片段，向服务器请求 KEY</li>
     * <li>4. 使用标准化的密钥</li>
     * <li>5. 通过解码后的逆运算，会原始数据</li>
     * </ul>
     * 
     * @param request 密钥请求
     * @param callback 表示请求解密key 的回调被实现
     */
    public synchronized void requestKey(final KeyRequest request, final KeyCallback callback) {
        // Each call starts its own thread, so concurrent requests on one fetcher run in parallel
        // and may deliver in any order. synchronized only serializes thread creation.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                KeyResult result = fetchKey(request);
                // Posting to the handler moves the callback onto the main thread. If the fetcher
                // is cancelled before the posted runnable executes, nothing is delivered.
                handler.post(new KeyResultDelivery(DecryptKeyFetcher.this, callback, result));
            }
        }, "getKeyRequest");
        thread.start();
    }

    /**
     * 取消请求
     */
    public synchronized void cancel() {
        // The flag is never reset, so a cancelled fetcher suppresses every later result, including
        // those from requests started afterwards. synchronized pairs with the lock
        // KeyResultDelivery takes on the fetcher.
        cancelled = true;
    }

    /**
     * 获取解密 key
     *
     * @param request 获取秘钥的方式及信息
     * @return 解密后的密钥 或 秘钥获取错误状态
     */
    KeyResult fetchKey(KeyRequest request) {
        // status starts at 0 and key at null. Every path below sets a status before returning.
        KeyResult result = new KeyResult();
        // 1. 参数校验
        if (request == null || TextUtils.isEmpty(request.transferToken)) {
            ProxyStarter.error("NEMediaDecryption",
                    "invalid NEMediaDecryptionParams!");
            result.status = 4;
            return result;
        }

        // A request that has a transfer token but lacks accid, appKey or token also fails with
        // status 4 before any network work. These three values are sent as request headers below.
        if (TextUtils.isEmpty(request.accid)
                || TextUtils.isEmpty(request.appKey)
                || TextUtils.isEmpty(request.token)) {
            ProxyStarter.error("NEMediaDecryption",
                    "invalid NEMediaDecryptionParams!");
            result.status = 4;
            return result;
        }

        // 2. 解析获得 分权片段
        TransferTokenParser transferTokenParse = new TransferTokenParser(
                request.transferToken);
        // parse needs all six fields: time, nonce, algo, checksum, tag and expire. Any one missing
        // gives status 4.
        if (transferTokenParse.parse() < 0) {
            ProxyStarter.error("NEMediaDecryption",
                    "the input transferToken is invalid, please check and try again!");
            result.status = 4;
            return result;
        }

        // 3. 通过分配片段，向服务器请求 KEY
        URL keyUrl;
        try {
            // The URL always comes from the shared static config, and one that cannot be parsed
            // gives status 4 here.
            keyUrl = new URL(config.url);
        } catch (MalformedURLException e) {
            ProxyStarter.error("NEMediaDecryption", "getKeyUrl malformed!");
            result.status = 4;
            return result;
        }
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("transferToken", request.transferToken);
        } catch (JSONException e) {
            ProxyStarter.error("NEMediaDecryption",
                    "json put transferToken error!");
            e.printStackTrace();
            result.status = 4;
            return result;
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection)keyUrl.openConnection();
            // Connect and read each time out after 2000 ms. Either case surfaces as
            // SocketTimeoutException and status 5.
            conn.setConnectTimeout(2000);
            conn.setReadTimeout(2000);
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type",
                    "application/json;charset=utf-8");
            // accid, Token and AppKey travel as headers, while the JSON body carries only the
            // transfer token.
            conn.setRequestProperty("accid", request.accid);
            conn.setRequestProperty("Token", request.token);
            conn.setRequestProperty("AppKey", request.appKey);
            // 将 \/ 替换为 /
            String content = jsonObj.toString().replace("\\/", "/");
            OutputStream os = conn.getOutputStream();
            // getBytes uses the platform default charset, which on Android is UTF-8, matching the
            // declared content type.
            os.write(content.getBytes());
            InputStream is = conn.getInputStream();
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // body as one token. An empty body yields an empty string, which then fails JSON
            // parsing with status 6.
            Scanner scanner = new Scanner(is).useDelimiter("\\A");
            String response = scanner.hasNext() ? scanner.next() : "";

            // 服务器返回有误
            if (response == null) {
                ProxyStarter.error("NEMediaDecryption",
                        "get key response is null");
                result.status = 6;
                return result;
            }
            // 解析服务器返回的信息, 密钥是否获得成功
            JSONObject response_obj = null;
            try {
                response_obj = new JSONObject(response);
            } catch (JSONException e) {
                ProxyStarter.error("NEMediaDecryption",
                        "NSJSONSerialization response is null");
                result.status = 6;
                return result;
            }
            // optInt gives 0 when code is missing, which falls to the default branch and status 6.
            int code = response_obj.optInt("code");
            String requestId = response_obj.optString("requestId");
            ProxyStarter.info("NEMediaDecryption", "code = " + code + " requestId=" + requestId);
            String msg = null;
            if (code != 200) {
                msg = response_obj.optString("msg");
                ProxyStarter.info("NEMediaDecryption", "msg: " + msg);
            }

            // 3.1 服务器 KEY 错误码处理
            switch (code) {
                case 400:
                    ProxyStarter.error("NEMediaDecryption",
                            "\u8bf7\u6c42\u62a5\u6587\u683c\u5f0f\u9519\u8bef\uff0c\u62a5\u6587\u6784\u9020\u4e0d\u6b63\u786e\u6216\u8005\u6ca1\u6709\u5b8c\u6574\u53d1\u9001");
                    result.status = 6;
                    break;
                case 700:
                    ProxyStarter.error("NEMediaDecryption",
                            "\u670d\u52a1\u5668\u5185\u90e8\u51fa\u73b0\u9519\u8bef\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5\u6216\u8005\u5c06\u5b8c\u6574\u9519\u8bef\u4fe1\u606f\u53d1\u9001\u7ed9\u5ba2\u670d\u4eba\u5458\u5e2e\u5fd9\u89e3\u51b3");
                    result.status = 6;
                    break;
                case 710:
                    ProxyStarter.error("NEMediaDecryption", "\u6743\u9650\u8ba4\u8bc1\u5931\u8d25\uff0c\u8bf7\u53c2\u8003\u6587\u6863\u4e2d\u7684\u63a5\u53e3\u9274\u6743\u90e8\u5206");
                    result.status = 6;
                    break;
                case 711:
                    ProxyStarter.error("NEMediaDecryption", "\u8bf7\u6c42\u53c2\u6570\u975e\u6cd5");
                    result.status = 6;
                    break;
                case 720:
                    ProxyStarter.error("NEMediaDecryption", "\u8bbf\u95ee\u5931\u8d25\uff0c\u4f59\u989d\u4e0d\u8db3");
                    result.status = 6;
                    break;
                case 721:
                    ProxyStarter.error("NEMediaDecryption", "\u670d\u52a1\u672a\u5f00\u901a\uff0c\u8bf7\u524d\u5f80\u5f00\u901a\u9875\u9762\u7533\u8bf7\u670d\u52a1\u5f00\u901a");
                    result.status = 6;
                    break;
                case 722:
                    ProxyStarter.error("NEMediaDecryption", "\u670d\u52a1\u5f00\u901a\u5ba1\u6838\u4e2d\uff0c\u8bf7\u8054\u7cfb\u5ba2\u670d\u4eba\u5458\u5f00\u901a\u670d\u52a1");
                    result.status = 6;
                    break;
                case 723:
                    ProxyStarter.error("NEMediaDecryption", "\u8bf7\u6c42\u7684\u6b21\u6570\u8d85\u8fc7\u4e86\u914d\u989d\u9650\u5236");
                    result.status = 6;
                    break;
                case 724:
                    ProxyStarter.error("NEMediaDecryption", "transferToken\u65e0\u6548");
                    result.status = 6;
                    break;
                // 727 is the only server error code reported as status 4, the same status as the
                // local parameter checks. Every other listed code, and any unlisted one, gives 6.
                case 727:
                    ProxyStarter.error("NEMediaDecryption", "accid\u53c2\u6570\u6216token\u53c2\u6570\u9519\u8bef");
                    result.status = 4;
                    break;
                case 200:
                    // 3.2 获得密钥字符串
                    String ret = response_obj.optString("ret");
                    if (ret == null) {
                        result.status = 4;
                        return result;
                    }
                    // ret is itself a JSON string that must parse into an object holding
                    // transferKey. A parse failure here is caught below as a generic Exception,
                    // giving status 6.
                    JSONObject retObj = new JSONObject(ret);
                    String transferKey = retObj.optString("transferKey");
                    byte[] nonceBytes = transferTokenParse.nonce.getBytes();
                    // A non-numeric time field throws NumberFormatException, which also ends in
                    // status 6.
                    long time = Long.parseLong(transferTokenParse.time);
                    byte[] encryptedKey = Base64.decode(transferKey, Base64.DEFAULT);

                    // 3. 使用标准化的密钥
                    byte[] cipherKey = KeyNormalizer.normalizeKey(nonceBytes);
                    String mode = "AES/ECB/PKCS5Padding";
                    String transformation = mode.toUpperCase();
                    Cipher cipher = null;
                    SecretKeySpec keySpec = null;

                    // 3.1 密钥解码
                    cipher = Cipher.getInstance(mode);
                    keySpec = new SecretKeySpec(cipherKey, "AES");

                    if (transformation.contains("ECB")) {
                        cipher.init(Cipher.DECRYPT_MODE, keySpec);
                    } else {
                        throw new Exception(mode + " requires iv");
                    }

                    // doFinal decrypts and strips PKCS5 padding, and a padding failure throws and
                    // becomes status 6. The plaintext then goes through shift, using the token's
                    // time as the rotation count.
                    byte[] data = cipher.doFinal(encryptedKey);

                    // 4、 使用 KEY 前处理
                    data = shift(data, time, cipherKey);
                    result.status = 1;
                    result.key = data;
                    break;
                default:
                    result.status = 6;
                    break;
            }
            is.close();
        } catch (SocketTimeoutException e) {
            ProxyStarter.error("NEMediaDecryption", "get key timeout");
            result.status = 5;
            return result;
        } catch (IOException e) {
            ProxyStarter
                    .error("NEMediaDecryption", "get key connect failed!");
            result.status = 6;
            return result;
        } catch (Exception e) {
            ProxyStarter.error("NEMediaDecryption", "cal key failed!");
            result.status = 6;
            return result;
        } finally {
            // Runs on every exit, including the early returns inside the try, so the connection is
            // disconnected in all cases.
            if (conn != null) {
                conn.disconnect();
            }
        }
        return result;
    }

    /**
     * 密钥的前处理 xor和shift算法
     *
     * @param data 处理的数据
     * @param shiftCount 循环移位的字节数
     * @param xorKey 异或用的密钥
     * @return 处理完的密钥
     */
    private static byte[] shift(byte[] data, long shiftCount,
            byte xorKey[]) {
        // The XOR runs before the length and count checks, so the data is XORed with the cipher
        // key even when no rotation follows.
        XorCipher.xor(data, xorKey);
        ProxyStarter.info("NEEncrypt", "shift-srcLen = " + data.length);
        // An empty array or a non-positive time leaves the XORed data unrotated.
        if (data.length == 0 || shiftCount <= 0) {
            return data;
        }
        // 余数计数
        shiftCount = shiftCount % data.length;
        int count = (int)shiftCount;
        int move = data.length - count;
        if (move == 0) {
            return data;
        }
        // Reversing the first move bytes, then the last count bytes, then the whole array rotates
        // right by count. With data abcde and time 7, count is 7 % 5 = 2 and move is 3; the three
        // steps give cbade, then cbaed, then deabc.
        XorCipher.reverseRange(data, 0, move - 1);
        XorCipher.reverseRange(data, move, data.length - 1);
        XorCipher.reverseRange(data, 0, data.length - 1);
        return data;
    }

    /**
     * 解密 KEY 结果
     * 
     */
    final class KeyResult {
        // 状态码：1 成功，4 参数错误，5 超时，6 获取失败
        int status;
        /**
         * Holds the processed key only when status is 1; on every other path it stays null.
         */
        byte[] key;
    }

    /**
     * 私有类 解析传输 Token
     * <p>
     * 只有一个 transferToken 存放必要的 KEY 解密算法必要的参数
     * transferTokenParse 为 transferToken 解析类
     * </p>
     */
    private final class TransferTokenParser {
        private String token;
        String time;
        String nonce;
        String checksum;
        String algo;
        String tag;
        String expire;

        // 构造致传输 token
        TransferTokenParser(String token) {
            this.token = token;
        }

        /**
         * 解析秘钥分权片段 通过 这个五个片段建立秘钥
         *
         * @return 如果解析成功 返回0 或 返回 -1
         */
        int parse() {
            // Fields are checked in this order and parsing stops at the first missing one, leaving
            // later fields null.
            time = extractParam("time=");
            if (time == null) {
                return -1;
            }
            nonce = extractParam("nonce=");
            if (nonce == null) {
                return -1;
            }
            algo = extractParam("algo=");
            if (algo == null) {
                return -1;
            }
            checksum = extractParam("checksum=");
            if (checksum == null) {
                return -1;
            }
            tag = extractParam("tag=");
            if (tag == null) {
                return -1;
            }
            expire = extractParam("expire=");
            if (expire == null) {
                return -1;
            }
            return 0;
        }

        /**
         * 提取 name 之后、'&' 之前的参数值
         * 
         * @param name 参数名（含等号）
         * @return 参数值，不存在时返回 null
         */
        String extractParam(String name) {
            // Finds the first occurrence of name anywhere in the token and returns the text after
            // it, up to the next '&' or to the end when no '&' follows. For "time=12&nonce=ab",
            // "time=" gives "12" and "nonce=" gives "ab". "time=&x" gives an empty string, not
            // null.
            String extractedParam = null;
            int pos = token.indexOf(name);
            if (pos != -1) {
                int i = 0;
                String subStr = token.substring(pos);
                char c = subStr.charAt(i++);
                if (subStr.indexOf('&') == -1) {
                    extractedParam = subStr.substring(name.length());
                } else {
                    while (c != '&') {
                        c = subStr.charAt(i++);
                    }
                    extractedParam = subStr.substring(name.length(), i - 1);
                }
            }
            return extractedParam;
        }
    }
}
