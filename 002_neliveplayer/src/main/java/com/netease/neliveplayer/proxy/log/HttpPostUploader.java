/*
 * Builds and sends one multipart/form-data POST request made of text fields, files read from disk
 * and an optional JSON part, and reports whether the server answered HTTP 200. The caller fills
 * the maps through the constructor. It then checks hasTextParams, fileParams and jsonData itself
 * and passes the three results to upload, which writes only the parts whose flag is set. Every
 * part starts with the shared boundary line, and the body ends with that boundary followed by two
 * dashes.
 */
package com.netease.neliveplayer.proxy.log;

import android.util.Log;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

public final class HttpPostUploader {
    private String url;//请求的url
    private Map<String, String> textParams = new HashMap<>();//请求参数
    /**
     * Maps a form field name to a local file path. It is package-visible so callers can check its
     * size before they call upload.
     */
    Map<String, String> fileParams = new HashMap<>();//上传文件的参数
    /**
     * When non-null and the JSON flag is set, this is sent as a part named sdkLog. The constructor
     * sets it to null, so it stays null unless it is assigned directly.
     */
    JSONArray jsonData;
    /**
     * The same boundary appears in the Content-Type header and before every part. Changing it in
     * only one place leaves the server unable to split the body.
     */
    private static final String BOUNDARY = "---------------------------7df2ad12508cc";
    private static final String PREFIX = "--", LINE_END = "\r\n";
    private static final String MULTIPART_FORM_DATA = "multipart/form-data";
    private static final String CHARSET = "utf-8";
    /**
     * 构造函数
     *
     * @param postUrl    接口的URL
     * @param textParams 普通数据
     * @param fileParams 文件路径
     */
    public HttpPostUploader(String postUrl, Map<String, String> textParams, Map<String, String> fileParams) {
        this.url = postUrl;
        // Entries are copied into this object's own maps, so later changes to the caller's maps do
        // not alter the request. Only textParams is checked for null here.
        this.fileParams.putAll(fileParams);
        if (textParams != null) this.textParams.putAll(textParams);
        jsonData = null;
    }

    final boolean hasTextParams() {
        return (textParams.size() > 0);
    }

    /**
     * The flags, not the map contents, decide which parts are written. The result is true only
     * when the response code is 200; any exception is caught and printed, and false is returned.
     */
    final boolean upload(boolean hasTextParams, boolean hasFileParams, boolean hasJsonParams) {
        HttpURLConnection urlConnection = null;
        boolean success = false;
        try {
            //建立连接
            URL uri = new URL(url);
            urlConnection = (HttpURLConnection) uri.openConnection();
            urlConnection.setDoOutput(true);
            urlConnection.setDoInput(true);
            urlConnection.setUseCaches(false);//设置不要缓存
            //设置连接信息
            urlConnection.setConnectTimeout(5000);
            urlConnection.setReadTimeout(5000);
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Charset", CHARSET);
            urlConnection.setRequestProperty("connection", "Keep-Alive");
            urlConnection.setRequestProperty("Content-Type", MULTIPART_FORM_DATA + ";boundary=" + BOUNDARY);

            //发送请求参数

            DataOutputStream out = new DataOutputStream(urlConnection.getOutputStream());

            if (hasTextParams) {
                out.write(buildTextParts().getBytes());
            }

            //发送文件数据
            if (hasFileParams) {
                for (String key : fileParams.keySet()) {
                    StringBuffer stringBuffer = new StringBuffer();
                    String filePath = fileParams.get(key);
                    // The file name is the text after the last slash, so "/sdcard/log/a.zip" gives
                    // "a.zip". With no slash, lastIndexOf returns -1 and the whole path is used.
                    String fileName = filePath.substring(filePath.lastIndexOf("/") + 1);
                    stringBuffer.append(PREFIX + BOUNDARY + LINE_END)
                            .append("Content-Disposition: form-data; name=\"" + key
                                    + "\"; filename=\"" + fileName + "\"" + LINE_END);
                    stringBuffer.append("Content-Type:application/octet-stream;charset=" + CHARSET + LINE_END + LINE_END);

                    out.write(stringBuffer.toString().getBytes());
                    FileInputStream in = new FileInputStream(new File(filePath));
                    int bytes = 0;
                    // The file is copied in chunks of up to 10000 bytes. The finally block closes
                    // the input even when a write fails.
                    byte[] bufferOut = new byte[10000];
                    try {
                        while ((bytes = in.read(bufferOut)) != -1) {
                            out.write(bufferOut, 0, bytes);
                        }
                    } finally {
                        in.close();
                    }
                    // Each file part ends with CRLF before the next boundary line.
                    out.write(LINE_END.getBytes());
                }
            }

            if (hasJsonParams) {
                StringBuffer stringBuffer = new StringBuffer();
                String key = "sdkLog";
                // The filename is "cmd_" followed by the current time in milliseconds.
                String fileName = "cmd_" + System.currentTimeMillis();
                stringBuffer.append(PREFIX + BOUNDARY + LINE_END)
                        .append("Content-Disposition: form-data; name=\"" + key
                                + "\"; filename=\"" + fileName + "\"" + LINE_END);
                stringBuffer.append("Content-Type:application/octet-stream;charset=" + CHARSET + LINE_END + LINE_END);
                out.write(stringBuffer.toString().getBytes());
                out.write(jsonData.toString().getBytes());
                out.write(LINE_END.getBytes());
            }
            //最后一行结束行
            byte[] end_data = (PREFIX + BOUNDARY + PREFIX + LINE_END).getBytes();
            out.write(end_data);
            out.flush();
            out.close();
            //get response data
            int respCode = urlConnection.getResponseCode();
            if (respCode == HttpURLConnection.HTTP_OK) {
                success = true;
            } else {
                Log.i("HttpPostData", "upload postData error code=" + respCode);
                urlConnection.disconnect();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The input stream is closed and the connection is disconnected whether the upload
            // succeeded or not. On an HTTP error status, getInputStream throws; that exception is
            // caught and printed.
            try {
                if (urlConnection != null) {
                    try {
                        urlConnection.getInputStream().close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    urlConnection.disconnect();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return success;
    }

    /**
     * 构建普通参数部分的字符串
     */
    private String buildTextParts() {
        // Each entry becomes a boundary line, a Content-Disposition line, a blank line, and then
        // the value followed by CRLF. For example, {"type":"1"} yields the boundary line, then
        // name="type", a blank line and "1". An empty map yields "". The order of the parts
        // follows the HashMap's iteration order.
        StringBuilder parts = new StringBuilder();
        StringBuffer stringBuffer;
        if (hasTextParams()) {
            for (String key : textParams.keySet()) {
                stringBuffer = new StringBuffer();
                stringBuffer.append(PREFIX + BOUNDARY + LINE_END).append("Content-Disposition: form-data; name=\"" + key + "\"" + LINE_END)
                        .append(LINE_END)
                        .append(textParams.get(key) + LINE_END);

                parts.append(stringBuffer.toString());
            }
        }
        return parts.toString();
    }
}
