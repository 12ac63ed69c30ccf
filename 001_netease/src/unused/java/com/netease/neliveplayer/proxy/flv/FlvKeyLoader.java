/*
 * Checks whether an FLV video, local or over HTTP(S), has an encrypted-metadata header that
 * matches a given key, and separately fetches and unwraps a content decryption key from a remote
 * key service. initEncryption picks initLocalFLVFile or initHttpFLVFile by URL scheme. Each of
 * those reads about the first 200 bytes and hands them to verifyKeyHeader, whose integer result
 * code is passed back unchanged; sha1Hex supplies the key digest that the header is compared
 * against. The key path works on an instance: callers set transferToken, keySource and shiftSeed,
 * then call fetchDecryptKey, which records its outcome in decryptKey, responseCode and
 * keyTimedOut.
 */
package com.netease.neliveplayer.proxy.flv;

import android.net.Uri;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Scanner;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

import com.netease.neliveplayer.proxy.crypto.ByteCipher;
import com.netease.neliveplayer.proxy.crypto.KeyPadder;
import com.netease.neliveplayer.util.logging.FileLogger;

/**
 * The static methods share no state; the instance fields are inputs and outputs of fetchDecryptKey
 * and extractParam, so one instance should not serve two concurrent fetches.
 */
public final class FlvKeyLoader {
    /**
     * Sent as the only field of the JSON request body in fetchDecryptKey, and scanned by
     * extractParam; it must be non-null before extractParam is called.
     */
    public String transferToken;
    /**
     * Base64 text taken from the "transferKey" field of a successful key response; it is
     * overwritten on each successful fetch.
     */
    private String transferKey;
    /**
     * Its default-charset bytes go through KeyPadder.normalizeKey to form the AES key; if it is
     * null, fetchDecryptKey ends in its generic catch and returns null.
     */
    public String keySource;
    /**
     * Parsed with Long.parseLong as the rotation seed; a null or non-numeric value makes the fetch
     * return null, and zero or negative values skip the rotation.
     */
    public String shiftSeed;

    /**
     * Result of the last fetchDecryptKey call; every error branch resets it to null, so it never
     * keeps a key from an earlier call after a failed one.
     */
    private byte[] decryptKey;


    public String accid;
    public String token;
    public String appKey;


    public String flvKey;
    /**
     * Holds the "code" from the last parsed response (optInt gives 0 when absent); if the request
     * fails before parsing, the previous value stays.
     */
    public int responseCode;
    /**
     * Set to true on any IOException during a fetch, not only timeouts; nothing in this class sets
     * it back to false.
     */
    public boolean keyTimedOut;


    /**
     * algorithm SHA1
     *
     * @param data 需要计算摘要的字节数组
     * @return 十六进制摘要字符串，data 为 null 时返回 null
     */
    private static String sha1Hex(byte[] data) {
        // Null input is passed through, so callers comparing the result must guard; here flvKey is
        // already checked non-null in initEncryption.
        if (data == null) return null;
        try {
            MessageDigest messageDigest;
            messageDigest = MessageDigest.getInstance("SHA1");
            messageDigest.update(data);
            byte[] messageDigestBytes = messageDigest.digest();
            String sha1String = "";
            for (int i = 0; i < messageDigestBytes.length; i++) {
                // Adding 0x100 forces three hex digits, and dropping the first one zero-pads: byte
                // 0x0A becomes 0x10A, then "10a", then "0a". The result is 40 lowercase hex
                // characters, which is the form verifyKeyHeader compares with the header's private
                // data.
                sha1String += Integer.toString((messageDigestBytes[i] & 0xFF) +0x100, 16).substring(1);
            }
            return sha1String;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 初始化解密模块
     *
     * @param mrl    url地址
     * @param flvKey 解密key
     * @return 0 normal playback (file is not encrypted)
     * 1 if decryption successes
     * 2 protocol not supported
     * 3 key mismatch
     * 4 source not found or invalid input
     * 6 io exception
     * 7 source is not flv encrypted
     * 8 version is high, must update SDK
     */
    public static int initEncryption(String mrl, byte[] flvKey) {
        // The checks run in a fixed order, so a URL containing the live host substring returns 4
        // even when the key is also null.
        FileLogger.info("NEMediaDecryption", "initEncryption mrl: " + mrl);
        if(mrl!=null && mrl.contains(".live.126.net")) {
            FileLogger.error("NEMediaDecryption", "直播视频不支持解密接口，请勿调用!");
            return 4;
        }
        if (flvKey == null) {
            FileLogger.error("NEMediaDecryption", "key is null!");
            return 4;
        }

        if (mrl == null || mrl.isEmpty()) {
            FileLogger.error("NEMediaDecryption", "the input url is null!");
            return 4;
        }
        // A plain path such as "/sdcard/a.flv" parses with a null scheme and falls to the
        // local-file branch; any scheme other than http or https returns 2.
        Uri uri = Uri.parse(mrl);
        String scheme = uri.getScheme();
        if (scheme != null) {
            if (scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https")) {
                return initHttpFLVFile(mrl, flvKey);
            } else {
                FileLogger.error("NEMediaDecryption", "the protocal " + scheme + " unsupport");
                return 2;
            }
        } else {
            File file = new File(mrl);
            if (file.exists()) {
                return initLocalFLVFile(mrl, flvKey);
            } else {
                // A scheme-less string that names no existing file is treated as invalid input,
                // not as a protocol error.
                return 4;
            }
        }


    }

    /**
     * init local flv file, check flv key
     *
     * @param mrl    本地文件路径
     * @param flvKey 解密key
     * @return initEncryption return code
     */
    private static int initLocalFLVFile(String mrl, byte[] flvKey) {
        File file = new File(mrl);
        InputStream in = null;
        ByteArrayOutputStream bos = null;
        try {
            in = new FileInputStream(file);
            bos = new ByteArrayOutputStream();
            // The loop reads until at least 200 bytes are collected or the stream ends. Because
            // each read can add up to 200 bytes, the total can reach 399, for example 150 after
            // one read plus 200 after the next.
            int sum = 0;
            int count = 0;
            byte[] buffer = new byte[200];
            while (sum < 200) {
                count = in.read(buffer);
                FileLogger.info("NEMediaDecryption", "initLocalFLVFile in.read result: " + count + ",sum:" + sum);
                if (count <= 0) {
                    break;
                }
                bos.write(buffer, 0, count);
                sum += count;
                if (sum > 200) {
                    break;
                }
            }
            // verifyKeyHeader needs more than 150 bytes, so a file shorter than that gives code 7
            // here.
            return verifyKeyHeader(bos.toByteArray(), flvKey);

        } catch (FileNotFoundException e) {
            // A file that vanished between the existence check and opening the stream falls back
            // to code 4.
            return 4;
        } catch (IOException e) {
            e.printStackTrace();
            return 4;
        } finally {
            // A return inside finally replaces the try's result, so a failure to close either
            // stream turns any verification result into 6. When bos was never created the result
            // is 4.
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    return 6;
                }
            } else {
                FileLogger.error("NEMediaDecryption", "the url cannot connected");
                return 4;
            }
            if (in != null) {
                try {
                    in.close();

                } catch (IOException e) {
                    return 6;
                }
            } else {
                return 4;
            }
        }

    }

    /**
     * init http flv file
     *
     * @param mrl    http(s) 地址
     * @param flvKey 解密key
     * @return initEncryption return code
     */
    private static int initHttpFLVFile(String mrl, byte[] flvKey) {
        FileLogger.info("NEMediaDecryption", "initHTTPFLVFile mrl: " + mrl);

        InputStream in = null;
        ByteArrayOutputStream bos = null;
        try {
            URL url = new URL(mrl);
            HttpURLConnection connection = null;
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            // Connect and read each get up to 10 seconds; a timeout surfaces as an IOException and
            // returns 6, whereas the local path maps read errors to 4.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // Only status 200 is accepted; redirects or partial-content responses are reported as
            // code 4 without reading the body.
            if (connection.getResponseCode() == 200) {
                in = connection.getInputStream();
                int sum = 0;
                int count = 0;
                bos = new ByteArrayOutputStream();
                byte[] buffer = new byte[200];
                while (sum < 200) {
                    count = in.read(buffer);
                    FileLogger.info("NEMediaDecryption", "initHTTPFLVFile in.read result: " + count + ",sum:" + sum);
                    if (count <= 0) {
                        break;
                    }
                    bos.write(buffer, 0, count);
                    sum += count;
                    if (sum > 200) {
                        break;
                    }
                }
                return verifyKeyHeader(bos.toByteArray(), flvKey);
            } else {
                return 4;
            }

        } catch (MalformedURLException e) {
            return 4;

        } catch (IOException e) {
            return 6;
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    return 6;
                }
            } else {
                FileLogger.error("NEMediaDecryption", "the url cannot connected");
            }
            if (in != null) {
                try {
                    in.close();

                } catch (IOException e) {
                    return 6;
                }
            } else {
                FileLogger.error("NEMediaDecryption", "the url cannot connected");

            }
        }

    }


    /**
     * @param fileBytes 文件头部字节
     * @param flvKey    解密key
     * @return  0 normal playback (file is not encrypted)
     *          1 if decryption successes
     *
     *          3 key mismatch
     *          4 not an flv file
     *          6 io exception
     *          7 source is not flv encrypted
     *          8 version is high, must update SDK
     * 校验点播文件头信息是否为加密头，以及flvkey的sha1编码是否正确
     */
    private static int verifyKeyHeader(byte[] fileBytes, byte[] flvKey) {
        int offset = 0;
        int idxCount = 0;
        byte tagType = 0;
        String version = null;
        String privateData = null;
        // Header layout read here: bytes 0-12 are the FLV header plus the first previous-tag-size,
        // byte 13 is the first tag's type, bytes 14-16 its payload size, and byte 24 begins the
        // script payload. Short inputs of 150 bytes or fewer go straight to 7.
        if (fileBytes.length > 150) {
            try {
                if (fileBytes[0] != 'F' || fileBytes[1] != 'L' || fileBytes[2] != 'V') {
                    FileLogger.error("NEMediaDecryption", "只有点播flv文件才能调用该接口");
                    return 4;
                }
                // A clear 0x02 flag bit in byte 4 means the file is played normally and gets 0,
                // before any metadata is examined.
                if ((fileBytes[4] & 0x02) != 2) {
                    return 0;
                }
                // Type 18 is the FLV script-data tag; the low five bits are masked so that the
                // upper flag bits do not matter.
                if ((fileBytes[13] & 0x1F) != 18) {//数据帧type
                    return 7;
                }
                if (((fileBytes[14] & 0xFF) << 16 | (fileBytes[15] & 0xFF) << 8 | (fileBytes[16] & 0xFF)) < 100) {
                    return 7;
                }
                // The AMF0 string marker 2, then a 16-bit length of 10, then the bytes
                // "onMetaData", followed by marker 8 for an ECMA array whose 32-bit count sits at
                // bytes 38-41.
                tagType = fileBytes[24];
                if (tagType != 2) {
                    return 7;
                }
                FileLogger.info("NEMediaDecryption", "check keyType == 2");

                int len = (fileBytes[25] & 0xFF) << 8 | (fileBytes[26] & 0xFF);
                if (len != 10) {
                    return 7;
                }
                if (fileBytes[27] != 'o' || fileBytes[28] != 'n' || fileBytes[29] != 'M'
                        || fileBytes[30] != 'e' || fileBytes[31] != 't' || fileBytes[32] != 'a'
                        || fileBytes[33] != 'D' || fileBytes[34] != 'a' || fileBytes[35] != 't'
                        || fileBytes[36] != 'a' || fileBytes[37] != 8) {
                    return 7;
                }
                idxCount = (fileBytes[38] & 0xFF) << 24 | (fileBytes[39] & 0xFF) << 16
                        | (fileBytes[40] & 0xFF) << 8 | (fileBytes[41] & 0xFF);
                // At least two array entries are required, because exactly the first two are
                // examined below.
                if (idxCount < 2) {
                    return 7;
                }


                for (int i = 0; i < 2; i++) {
                    FileLogger.info("NEMediaDecryption", "check idx " + i);
                    // offset is relative to byte 42. Each entry is a 2-byte name length, the name,
                    // then a string value marked 2 with its own 2-byte length. For example,
                    // "ntsversion" (10 bytes) leaves offset 12, its value marker is at byte 54,
                    // and a value "0" starts at byte 57, leaving offset 16 for the next entry at
                    // byte 58.
                    len = (fileBytes[offset + 42] & 0xFF) << 8 | (fileBytes[offset + 42 + 1] & 0xFF);
                    offset += 2;
                    byte[] keyBuf = new byte[len];
                    System.arraycopy(fileBytes, offset + 42, keyBuf, 0, len);

                    offset += len;
                    String mapKey = "";
                    mapKey = new String(keyBuf,"UTF-8");

                    if (mapKey.equals("ntsversion")) {
                        FileLogger.info("NEMediaDecryption", "check ntsversion start");
                        if (fileBytes[offset + 42] != 2) {
                            return 7;
                        }
                        len = (fileBytes[offset + 42 + 1] & 0xFF) << 8 | (fileBytes[offset + 42 + 2] & 0xFF);
                        offset += 3;
                        // The version value must end within the first 100 bytes; the private-data
                        // value has no such bound and relies on the IndexOutOfBoundsException
                        // catch when it runs past the buffer.
                        if (offset + 42 + len > 100) {
                            return 7;
                        }
                        byte[] data = new byte[len];
                        System.arraycopy(fileBytes, offset + 42, data, 0, len);
                        offset += len;
                        version = new String(data,"UTF-8");
                        FileLogger.info("NEMediaDecryption", "check ntsversion end");
                    } else if (mapKey.equals("ntsprivatedata")) {
                        FileLogger.info("NEMediaDecryption", "check ntsprivatedata start");
                        if (fileBytes[offset + 42] != 2) {
                            FileLogger.info("NEMediaDecryption", "check meta[start + offset] != 2 ENCRYPTION_META_CHECK_ERROR");
                            return 7;
                        }
                        len = (fileBytes[offset + 42 + 1] & 0xFF) << 8 | (fileBytes[offset + 42 + 2] & 0xFF);
                        offset += 3;
                        byte[] data = new byte[len];
                        System.arraycopy(fileBytes, offset + 42, data, 0, len);
                        offset += len;
                        try {
                            privateData = new String(data, "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            FileLogger.info("NEMediaDecryption", "check " + e.toString());
                        }
                        FileLogger.info("NEMediaDecryption", "check ntsprivatedata end");
                    }
                }
                // A missing version entry counts as version 0, so a header with only private data
                // still passes this stage.
                int versionNum = 0;
                if (version != null) {
                    versionNum = Integer.parseInt(version);
                    FileLogger.info("NEMediaDecryption", "check version = " + versionNum);
                }
                //只支持版本 0，其他版本需要更新SDK
                if (versionNum > 0 ) {
                    return 8;
                }
                if (versionNum != 0) {
                    return 8;
                }
                FileLogger.info("NEMediaDecryption", " check getSHA1Key(flvKey).equals(privateData)");
                // The stored private data must equal the lowercase SHA-1 hex of flvKey; if no
                // private-data entry was found, privateData stays null, equals is false, and 3 is
                // returned.
                if (!(sha1Hex(flvKey).equals(privateData))) {
                    return 3;
                }

                return 1;


            } catch (IOException e) {
                return 6;
            } catch (IndexOutOfBoundsException e) {
                return 7;
            } catch (NumberFormatException e) {
                return 8;
            }

        }
        return 7;
    }


    /**
     * Posts transferToken with the accid, Token and AppKey headers. On a 200 response it
     * Base64-decodes the returned transferKey, AES/ECB-decrypts it with a key derived from
     * keySource, XORs it with that key through ByteCipher, and rotates it by shiftSeed. It returns
     * the result or null, keeping the same value in decryptKey.
     */
    public byte[] fetchDecryptKey(String accid, String token, String appKey) {
        HttpURLConnection conn = null;
        try {
            // get 将url写为string类型
            URL url = new URL("https://vcloud.163.com//app/vod/encrypt/getKey");

            // 获取HttpURLConnection连接对象
            conn = (HttpURLConnection) url.openConnection();
            // Only a 2-second connect timeout is set; no read timeout is set, so reading the
            // response can wait as long as the platform default allows.
            conn.setConnectTimeout(2000);
            //设置为post形式并发送键值给服务器端
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setRequestMethod("POST");

            //写请求方头
            conn.setRequestProperty("Content-Type", "application/json" + ";charset=utf-8");
            conn.setRequestProperty("accid", accid);
            conn.setRequestProperty("Token", token);
            conn.setRequestProperty("AppKey", appKey);
            JSONObject obj = new JSONObject();
            try {
                obj.put("transferToken", transferToken);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String text = obj.toString();
            // JSONObject escapes "/" as "\/", so the escaping is undone here to send any slashes
            // in transferToken literally.
            text = text.replace("\\/", "/");
            OutputStream outputStream = conn.getOutputStream();
            outputStream.write(text.getBytes());//开始传送

            InputStream inputStream = conn.getInputStream();
            // The \A delimiter makes the whole stream a single token, so next() returns the entire
            // body; an empty body becomes "", which the JSONObject constructor rejects, ending in
            // the generic catch.
            Scanner scanner = new Scanner(inputStream).useDelimiter("\\A");
            String response = scanner.hasNext() ? scanner.next() : "";
            if (response == null) {
                FileLogger.error("NEMediaDecryption", "get key response is null");
                decryptKey = null;
                return decryptKey;
            }
            JSONObject jsonObject = new JSONObject(response);
            responseCode = jsonObject.optInt("code");
            FileLogger.info("NEMediaDecryption", "code = " + responseCode);
            if (responseCode != 200) {
                String msg = jsonObject.optString("msg");
                FileLogger.info("NEMediaDecryption", "msg: " + msg);
            }
            // Every listed service code only logs a message and clears the key. Any other non-200
            // code reaches the final else and also yields null.
            if (responseCode == 400) {
                // 响应码“400”请求数据错误
                FileLogger.error("NEMediaDecryption", "请求报文格式错误，报文构造不正确或者没有完整发送");
                decryptKey = null;
            } else if (responseCode == 700) {
                // 响应码“700”服务器内部错误
                FileLogger.error("NEMediaDecryption", "服务器内部出现错误，请稍后重试或者将完整错误信息发送给客服人员帮忙解决");
                decryptKey = null;
            } else if (responseCode == 710) {
                // 响应码“710”表示权限认证失败
                FileLogger.error("NEMediaDecryption", "权限认证失败，请参考文档中的接口鉴权部分");
                decryptKey = null;
            } else if (responseCode == 711) {
                // 响应码 “711”，请求参数不合法
                FileLogger.error("NEMediaDecryption", "请求参数非法");
                decryptKey = null;
            } else if (responseCode == 720) {
                // 响应码“720”访问失败，余额不足
                FileLogger.error("NEMediaDecryption", "访问失败，余额不足");
                decryptKey = null;
            } else if (responseCode == 721) {
                // 响应码“721”服务未开通
                FileLogger.error("NEMediaDecryption", "服务未开通，请前往开通页面申请服务开通");
                decryptKey = null;
            } else if (responseCode == 722) {
                // 响应码“722”服务开通审核中
                FileLogger.error("NEMediaDecryption", "服务开通审核中，请联系客服人员开通服务");
                decryptKey = null;
            } else if (responseCode == 723) {
                // 响应码“723”，请求的次数超过了配额限制
                FileLogger.error("NEMediaDecryption", "请求的次数超过了配额限制");
                decryptKey = null;
            } else if (responseCode == 724) {
                // 响应码“724”，transferToken无效
                FileLogger.error("NEMediaDecryption", "transferToken无效");
                decryptKey = null;
            } else if (responseCode == 727) {
                // 727 accid参数或token参数错误
                FileLogger.error("NEMediaDecryption", "accid参数或token参数错误");
                decryptKey = null;
            } else {
                if (responseCode == 200) {
                    String ret = jsonObject.optString("ret");
                    // optString returns "" rather than null when "ret" is missing, so this check
                    // always passes, and a missing "ret" fails in the JSONObject constructor and
                    // yields null.
                    if (ret != null) {
                        JSONObject retobj = new JSONObject(ret);
                        transferKey = retobj.optString("transferKey");
                        new KeyCache();
                        new ByteCipher();
                        byte[] sourceBytes = keySource.getBytes();
                        // Parsed before any decryption, so a bad seed aborts the fetch even when
                        // the response itself was valid.
                        long seed = Long.parseLong(shiftSeed);
                        byte[] encryptedKey = Base64.decode(transferKey, Base64.DEFAULT);
                        byte[] aesKey = KeyPadder.normalizeKey(sourceBytes);
                        String transformation = "AES/ECB/PKCS5Padding";
                        Cipher cipher = Cipher.getInstance(transformation);
                        SecretKeySpec keySpec = new SecretKeySpec(aesKey, "AES");
                        // 只有 ECB 模式不需要 IV
                        if (!transformation.toUpperCase().contains("ECB")) {
                            throw new Exception(transformation + " requires iv");
                        }
                        cipher.init(Cipher.DECRYPT_MODE, keySpec);
                        // doFinal strips PKCS5 padding and throws if the key or padding does not
                        // match; that exception is caught generically and the method returns null.
                        byte[] plainKey = cipher.doFinal(encryptedKey);
                        ByteCipher.xorBytes(plainKey, aesKey);
                        FileLogger.info("NEEncrypt", "shift-srcLen = " + plainKey.length);
                        // 三次翻转实现按 seed 循环移位
                        if (plainKey.length != 0 && seed > 0) {
                            // shift is in [0, length-1], so split is always at least 1. With
                            // length 5 and seed 7, shift is 2 and split is 3. If reverseBytes
                            // reverses an inclusive range, [a b c d e] becomes [c b a d e], then
                            // [c b a e d], then [d e a b c], a right rotation by 2. When shift is
                            // 0 the middle range is empty and the key comes out unchanged.
                            int shift = (int) (seed % plainKey.length);
                            int split = plainKey.length - shift;
                            if (split != 0) {
                                ByteCipher.reverseBytes(plainKey, 0, split - 1);
                                ByteCipher.reverseBytes(plainKey, split, plainKey.length - 1);
                                ByteCipher.reverseBytes(plainKey, 0, plainKey.length - 1);
                            }
                        }
                        decryptKey = plainKey;
                    }

                } else {
                    decryptKey = null;
                }
                // These closes run only in the non-error-code branch; in every case the finally
                // below still disconnects.
                inputStream.close();
                conn.disconnect();
            }
        } catch (IOException e) {
            // Any IOException lands here, including an HTTP error status that makes getInputStream
            // throw, not only a timeout.
            FileLogger.error("NEMediaDecryption", "get key timeout");
            keyTimedOut = true;
            decryptKey = null;
        } catch (Exception e) {
            decryptKey = null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return decryptKey;
    }


    /**
     * 从 transferToken 中取出 key 之后、下一个 '&' 之前的参数值
     */
    public String extractParam(String key) {
        // indexOf matches the key anywhere in the token, not just at a parameter boundary, so
        // "id=" would also match inside "accid=".
        int start = transferToken.indexOf(key);
        String value = null;
        if (start == -1) {
            return value;
        }

        String queryCutStr = transferToken.substring(start);
        char first = queryCutStr.charAt(0);
        int firstAnd = queryCutStr.indexOf('&');

        // When no '&' follows, the value runs to the end; for "a=1&b=2" and key "b=" the cut is
        // "b=2", which gives "2".
        if (firstAnd == -1) {
            value = queryCutStr.substring(key.length());
        } else {
            int idx = 0;
            // idx ends one past the first '&'. For key "a=", cut "a=1&b=2" stops with idx 4, and
            // substring(2, 3) gives "1"; the value is empty when '&' directly follows the key.
            while (first != '&') {
                first = queryCutStr.charAt(idx++);
            }
            value = queryCutStr.substring(key.length(), idx - 1);
        }
        return value;


    }
}
