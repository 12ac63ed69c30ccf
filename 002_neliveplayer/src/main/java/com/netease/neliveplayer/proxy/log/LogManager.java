/*
 * Collects device details into a JSON object and, when a stored preference flag asks for it,
 * uploads the files in the configured log directory. buildDeviceInfo fills logJson and returns a
 * readable summary. uploadPendingLogs clears the flag, turns logJson into form fields and lists
 * the log files. After the configured delay on a background handler, it either zips and posts them
 * with HttpPostUploader or hands them to the upload listener, and it deletes the originals on
 * success. context and config must be set first, because preferences are read through context and
 * the directory through config.
 */
package com.netease.neliveplayer.proxy.log;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.netease.neliveplayer.proxy.device.DeviceInfo;
import com.netease.neliveplayer.sdk.NELivePlayer;
import com.netease.neliveplayer.util.file.ZipUtil;
import com.netease.neliveplayer.util.storage.StorageManager;
import com.netease.neliveplayer.util.storage.StorageType;
import com.netease.neliveplayer.util.thread.HandlerThreadPool;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

@SuppressWarnings({"WeakerAccess"})
public final class LogManager {

    public Context context;
    public LogConfig config;
    public boolean initialized;
    // Shared by buildDeviceInfo, which fills it, and uploadPendingLogs, which sends each key as a
    // text form field.
    public JSONObject logJson;
    // When set, this replaces the built-in zip-and-POST path, and its return value decides whether
    // the log files are deleted.
    public NELivePlayer.OnDataUploadListener uploadListener;


    private LogManager() {
        this.logJson = new JSONObject();
        // The fixed locale keeps timestamps independent of the device's default locale.
        this.timeFormat = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss:SSS", Locale.CHINA);
        this.fileNameFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss-SSS", Locale.CHINA);
    }

    public boolean uploadDisabled;

    /**
     * 收集设备信息，写入 logJson 并返回文本形式
     */
    public final String buildDeviceInfo() {
        // Text lines look like "vendor = <manufacturer>". Model, CPU ABI and OS version go only
        // into the text, not into logJson.
        StringBuilder deviceInfo = new StringBuilder();

        try {
            // A placeholder URL; uploadPendingLogs replaces it with the last stored play URL.
            logJson.put("url", "no_pull_url");
            logJson.put("type", 1);
            logJson.put("platform", 0);
            String date = this.timeFormat.format(new Date());
            deviceInfo.append("create_time = ").append(date).append("\n");
            // The JSON keeps epoch milliseconds, while the text keeps the formatted time.
            logJson.put("create_time", System.currentTimeMillis());
            deviceInfo.append("vendor = ").append(Build.MANUFACTURER).append("\n");
            logJson.put("manufacturer", Build.MANUFACTURER);
            deviceInfo.append("model = ").append(Build.MODEL).append("\n");
            deviceInfo.append("cpuABI = ").append(Build.CPU_ABI).append("\n");
            deviceInfo.append("osVersion = ").append(Build.VERSION.RELEASE).append("\n");
            String deviceId = DeviceInfo.InstanceHolder.instance.getDeviceId();
            deviceInfo.append("device_id = ").append(deviceId).append("\n");
            logJson.put("device_id", deviceId);
            String networkName = DeviceInfo.InstanceHolder.instance.getNetworkTypeName();
            deviceInfo.append("network = ").append(networkName).append("\n");
            logJson.put("network", networkName);
            String operatorName = DeviceInfo.InstanceHolder.instance.getOperatorName();
            deviceInfo.append("isp = ").append(operatorName).append("\n");
            // The isp key is left out of the JSON when the name is null or the literal string
            // "null", but the text still shows it.
            if (operatorName != null && !"null".equals(operatorName)) {
                logJson.put("isp", operatorName);
            }
            deviceInfo.append("sdk_version = v2.4.5-and\n");
            logJson.put("sdk_version", "v2.4.5-and");

            logJson.put("third_user_id", this.config != null && this.config.thirdUserId != null ? this.config.thirdUserId : "unknown");

            deviceInfo.append("\r\n");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return deviceInfo.toString();
    }

    public final void uploadPendingLogs() {
        // Uploading happens only when the config allows it and the preference key_upload_log is
        // true. The flag reads as false if it was never stored.
        if (config.uploadDisabled || !getPreferences().getBoolean("key_upload_log", false)) {
            return;
        }

        try {
            // The flag is cleared before any upload runs. A failed upload is not retried on the
            // next call unless something sets the flag again.
            setUploadLogEnabled(false);

            try {
                //url
                logJson.put("url", getLastPlayUrl() == null ? "no_pull_url" : getLastPlayUrl());
                //third user id
                logJson.put("third_user_id", this.config != null && this.config.thirdUserId != null ? this.config.thirdUserId : "unknown");
            } catch (Exception e) {
                e.printStackTrace();
            }

            //process map
            if (this.config != null) {
                //processJsonData
                Map<String, String> logParams = new HashMap<>();
                // Every JSON value is converted with toString, so the integer 1 becomes the field
                // value "1".
                Iterator<String> keys = logJson.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    Object value = logJson.opt(key);
                    logParams.put(key, value.toString());
                }

                // The list is final so the delayed Runnable can read it. Files with
                // player_log_mapped in their path are never uploaded.
                final List<String> logFiles = new ArrayList<>();
                File[] files = new File(this.config.logDir).listFiles();
                for (int i = 0; i < files.length; i++) {
                    String path = files[i].getAbsolutePath();
                    if (!path.contains("player_log_mapped")) {
                        logFiles.add(files[i].getAbsolutePath());
                    }
                }

                //延迟上传收集到的文件
                if (logFiles.size() != 0) {
                    // The upload runs on the named handler thread after uploadDelay seconds; for
                    // example, 30 becomes 30000 ms.
                    Handler handler = HandlerThreadPool.getInstance().getHandler("NELogManager");
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            boolean success;

                            if (uploadListener == null) {
                                //zip
                                String zipFilePath = zipLogs(logFiles);
                                //fileParams
                                Map<String, String> fileParams = new HashMap<>();
                                fileParams.put("sdkLog", zipFilePath);

                                //uploader
                                HttpPostUploader uploader = new HttpPostUploader(LogManager.this.config.uploadUrl, logParams, fileParams);
                                boolean hasTextParams = uploader.hasTextParams();
                                boolean hasFileParams = uploader.fileParams.size() > 0;
                                // The uploader was just constructed, so jsonData is null and no
                                // JSON part is sent.
                                boolean hasJsonParams = uploader.jsonData != null;

                                //upload
                                success = hasTextParams || hasFileParams || hasJsonParams;
                                if (success) {
                                    success = uploader.upload(hasTextParams, hasFileParams, hasJsonParams);
                                }

                                //delete zip file
                                boolean deleted = new File(zipFilePath).delete();
                                Log.i("NELogManager", "delete zip log file: " + deleted + "  " + zipFilePath);
                            } else {
                                //fileParams
                                Map<String, String> fileParams = new HashMap<>();
                                for (int i = 0; i < logFiles.size(); i++) {
                                    // In the listener path, each file is passed uncompressed under
                                    // keys sdkLog0, sdkLog1 and so on.
                                    fileParams.put("sdkLog" + i, logFiles.get(i));
                                }

                                success = LogManager.this.uploadListener.onDocumentUpload(LogManager.this.config.uploadUrl, logParams, fileParams);
                            }

                            //dispose
                            if (success) {
                                for (String logFile : logFiles) {
                                    File file = new File(logFile);
                                    if (file.exists()) {
                                        boolean delete = file.delete();
                                        Log.i("NELogManager", "delete log file: " + delete + "  " + logFile);
                                    }
                                }
                            }
                        }
                    }, this.config.uploadDelay * 1000);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Builds a zip path from the log storage directory, "player-" and a fileNameFormat timestamp,
    // plus ".zip". It creates the parent directory if needed and zips the files into it. A zip
    // failure is only logged, and the path is still returned.
    final String zipLogs(List<String> logFiles) {
        String fileName = "player-" + this.fileNameFormat.format(new Date());
        StringBuilder logFilePathBuilder = new StringBuilder();
        // The name is appended directly to the storage path, so it lands inside that directory
        // only if the path ends with a separator.
        String logFilePath = new StringBuilder(StorageManager.getInstance().getPath(StorageType.TYPE_LOG)).append(fileName).toString();
        new File(logFilePath);
        //确保父目录存在
        if (TextUtils.isEmpty(logFilePath)) {
            logFilePath = null;
        } else {
            File parentFile = new File(logFilePath).getParentFile();
            if (parentFile != null && !parentFile.exists()) {
                parentFile.mkdirs();
            }
        }
        String zipLogFile = logFilePathBuilder.append(logFilePath).append(".zip").toString();
        try {
            ZipUtil.zip(logFiles, zipLogFile);
        } catch (Exception e) {
            ProxyStarter.info("NELogManager", "zip or upload error");
        }
        return zipLogFile;
    }

    private DateFormat timeFormat;
    private DateFormat fileNameFormat;

    // apply writes the preference in the background without waiting.
    public final void setUploadLogEnabled(boolean enabled) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putBoolean("key_upload_log", enabled);
        editor.apply();
    }

    private String getLastPlayUrl() {
        return getPreferences().getString("key_last_play_url", null);
    }

    // Every preference read and write goes through the private "NEPlayer_Config" file.
    public final SharedPreferences getPreferences() {
        return this.context.getSharedPreferences("NEPlayer_Config", Context.MODE_PRIVATE);
    }

    public static final class InstanceHolder {
        public static final LogManager INSTANCE = new LogManager();
    }
}
