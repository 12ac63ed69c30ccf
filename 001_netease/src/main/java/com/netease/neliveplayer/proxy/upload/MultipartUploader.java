/*
 * Sends one multipart/form-data POST built by hand: text form fields first, then each file part
 * streamed from disk, then a closing delimiter. The constructor copies both maps. Callers check
 * hasFormFields and the fileParts size, then pass those flags to upload. upload returns true only
 * for an HTTP 200 response whose body was read without an exception. Every failure, including a
 * missing file, is printed and becomes false.
 */
package com.netease.neliveplayer.proxy.upload;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class MultipartUploader {
    private String url;
    private Map<String, String> formFields = new HashMap<String, String>();
    /**
     * Maps part name to local file path; package-visible, and LogUploader reads its size before
     * calling upload.
     */
    Map<String, String> fileParts = new HashMap<String, String>();

    /**
     * Entries are copied into this object's own maps, so later edits to the caller's maps do not
     * change what is sent.
     */
    public MultipartUploader(String url, Map<String, String> formFields, Map<String, String> fileParts) {
        this.fileParts.putAll(fileParts);
        this.url = url;
        this.formFields.putAll(formFields);
    }

    final boolean hasFormFields() {
        if (formFields.size() > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Note the argument order, file flag first. Timeouts are 3 s to connect and 4 s to read. The
     * response text is collected into result, but the return value reflects only the status and a
     * clean read.
     */
    final boolean upload(boolean hasFilePart, boolean hasFormFields) {
        boolean isOK = false;
        String result = "";
        BufferedReader reader = null;
        HttpURLConnection conn = null;
        try {
            URL urlObj = new URL(url);
            conn = (HttpURLConnection) urlObj.openConnection();
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            conn.setConnectTimeout(3000);
            conn.setReadTimeout(4000);

            conn.setRequestMethod("POST");
            conn.setRequestProperty("Charset", "utf-8");
            conn.setRequestProperty("connection", "Keep-Alive");
            // The delimiter lines written below must stay in step with this boundary; changing one
            // without the other makes the body unparsable for the server.
            conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + "---------------------------7df2ad12508cc");
            DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
            if (hasFormFields) {
                dos.write(buildFormFields().getBytes());
            }
            if (hasFilePart) {
                Iterator<String> keyIterator = fileParts.keySet().iterator();
                String key;
               while (keyIterator.hasNext()){
                   StringBuffer sb = new StringBuffer("");
                   key = keyIterator.next();
                   String filePath = fileParts.get(key);
                   // Only the text after the last slash is sent as the file name:
                   // "/sdcard/log/a.log" gives "a.log", and a path with no slash is sent whole
                   // because lastIndexOf returns -1.
                   String fileName = filePath.substring(filePath.lastIndexOf("/") + 1);
                   sb.append("-----------------------------7df2ad12508cc\r\n");
                   sb.append("Content-Disposition: form-data; name=\"" + key + "\"; filename=\"" + fileName + "\"\r\n");
                   sb.append("Content-Type:application/octet-stream;charset=utf-8\r\n\r\n");
                   dos.write(sb.toString().getBytes());
                   // 上传文件
                   File file = new File(filePath);

                   // A missing file throws here, and the catch below then makes upload return
                   // false.
                   FileInputStream fis = new FileInputStream(file);
                   try {
                       byte[] buffer = new byte[10000];
                       int len = 0;
                       while ((len = fis.read(buffer)) != -1) {
                           dos.write(buffer, 0, len);
                       }
                       // Ends the file's bytes with CRLF so the next delimiter starts on its own
                       // line.
                       dos.write("\r\n".getBytes());
                   } finally {
                       fis.close();
                   }
               }
            }
            // The closing delimiter, ending in two extra hyphens, is written even when neither
            // flag was set.
            dos.write("-----------------------------7df2ad12508cc--\r\n".getBytes());
            dos.flush();
            dos.close();

            int res = conn.getResponseCode();
            if (res != HttpURLConnection.HTTP_OK) {
                conn.disconnect();
            } else {
                InputStream inputStream = conn.getInputStream();
                reader = new BufferedReader(new InputStreamReader(inputStream));
                String line;
                while ((line = reader.readLine()) != null) {
                    result += line;
                }
                isOK = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
                if (conn != null) {
                    conn.disconnect();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return isOK;
    }

    /**
     * For each field emits a delimiter, a Content-Disposition line naming it, a blank line and the
     * value, so {"type":"1"} yields those four lines for type. With no fields the result is an
     * empty string.
     */
    private String buildFormFields() {
        StringBuilder builder = new StringBuilder();
        if (hasFormFields()) {
            Iterator<String> keyIterator = formFields.keySet().iterator();
            String key;
            while (keyIterator.hasNext()) {
                key = keyIterator.next();
                StringBuffer sb = new StringBuffer();
                sb.append("-----------------------------7df2ad12508cc\r\n");
                sb.append("Content-Disposition: form-data; name=\"" + key + "\"\r\n");
                sb.append("\r\n").append(formFields.get(key) + "\r\n");
                builder.append(sb.toString());
            }
        }
        return builder.toString();
    }
}
