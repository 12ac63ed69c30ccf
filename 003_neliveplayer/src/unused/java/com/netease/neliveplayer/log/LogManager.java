package com.netease.neliveplayer.log;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.netease.neliveplayer.common.storage.LogPathProvider;
import com.netease.neliveplayer.threads.HandlerThreadManager;
import com.netease.neliveplayer.common.zip.ZipUtils;
import com.netease.neliveplayer.core.device.DeviceInfoProvider;
import com.netease.neliveplayer.core.log.writer.file.LogFileNames;
import com.netease.neliveplayer.core.log.writer.print.Logger;
import com.netease.neliveplayer.sdk.NELivePlayer;
import com.netease.neliveplayer.util.storage.StorageType;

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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用来做上传管理
 */
public class LogManager {
    public boolean initialized;
    public Context context;
    public LogConfig config;
    public NELivePlayer.OnDataUploadListener uploadListener;
    public JSONObject info = new JSONObject();
    public DateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss:SSS", Locale.CHINA);
    public DateFormat fileNameFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss-SSS", Locale.CHINA);
    public boolean disabled;

    public static LogManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public static class InstanceHolder {
        public final static LogManager INSTANCE = new LogManager();
    }

    /**
     * 初始化日志参数
     */
    public void init(Context context, final LogConfig config) {
        // Only the first call has any effect; later configs and contexts are ignored.
        if (!initialized) {
            this.initialized = true;
            this.config = config;
            // Context must be set before uploadPendingLogs, which reads SharedPreferences through
            // it.
            this.context = context;
            this.disabled = config.disableUpload;
            // Device info is built before the writer starts and written through Logger only after
            // LogWriter.init.
            String sdkInfo = buildDeviceInfo();
            uploadPendingLogs();
            LogFileCleaner.getInstance().init(context, config);
            LogWriter.init(config.logDir, config.logLevel, config.maxFileSize, config.printToConsole, false);
            logSdkInfo(sdkInfo);
        }
    }


    /**
     * 开始记录pull_url
     */
    public void startLogging(String pullUrl, boolean continuePreviousLog) {
        if (disabled) {
            return;
        }
        // The upload flag and URL persist in preferences and are only acted on by
        // uploadPendingLogs during a later init.
        if (continuePreviousLog) {
            setUploadEnabled(continuePreviousLog);
            setLastPlayUrl(pullUrl);
        }
    }

    public void setLogListener(NELivePlayer.OnLogListener listener) {
        LogWriter.setLogListener(listener);
    }

    public void setDataUploadListener(NELivePlayer.OnDataUploadListener listener) {
        this.uploadListener = listener;
    }

    public final void logSdkInfo(String info) {
        try {
            // Resets the url field to its placeholder until updateUrlInfo sets the last play URL.
            this.info.put("url", "no_pull_url");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Logger.log("NELogManager", info);
    }

    public final String buildDeviceInfo() {
        StringBuilder info = new StringBuilder();
        try {
            this.info.put("url", "no_pull_url");
            this.info.put("type", 1);
            this.info.put("platform", 0);

            String createTime = timeFormat.format(new Date());
            info.append("create_time = " + createTime + "\n");
            this.info.put("create_time", System.currentTimeMillis());

            info.append("vendor = " + Build.MANUFACTURER + "\n");
            this.info.put("manufacturer", Build.MANUFACTURER);

            info.append("model = " + Build.MODEL + "\n");
            info.append("cpuABI = " + Build.CPU_ABI + "\n");
            info.append("osVersion = " + Build.VERSION.RELEASE + "\n");

            String deviceId = DeviceInfoProvider.getInstance().getDeviceId();
            info.append("device_id = " + deviceId + "\n");
            this.info.put("device_id", deviceId);

            String network = DeviceInfoProvider.getInstance().getNetworkType();
            info.append("network = " + network + "\n");
            this.info.put("network", network);

            info.append("sdk_version = " + "v3.2.1-and" + "\n");
            this.info.put("sdk_version", "v3.2.1-and");

            // Falls back to "unknown" when there is no config or no third user id.
            this.info.put("third_user_id", config == null || config.thirdUserId == null ? "unknown" : config.thirdUserId);

            info.append("\r\n");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return info.toString();
    }

    public final void updateUrlInfo() {
        try {
            this.info.put("url", getLastPlayUrl() == null ? "no_pull_url" : getLastPlayUrl());
            this.info.put("third_user_id", config == null || config.thirdUserId == null ? "unknown" : config.thirdUserId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public final void uploadPendingLogs() {
        // Reads config directly, so config must not be null here.
        if (!config.disableUpload) {
            if (isUploadEnabled()) {
                try {
                    // The flag is cleared before uploading, so a failed upload is not attempted
                    // again by the next init.
                    setUploadEnabled(false);
                    updateUrlInfo();
                    uploadLogFiles();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }


    public final void uploadLogFiles() {
        if (config == null) {
            return;
        }
        // Info fields are copied now, before the delay, so later changes to info are not sent.
        final Map infoMap = toMap();

        final List<String> logFiles = new ArrayList<String>();
        File file = new File(config.logDir);
        File[] files = file.listFiles();
        for (int i = 0; i < files.length; i++) {
            // The file still being written is left out of the upload.
            if (!files[i].getAbsolutePath().contains(LogFileNames.getCurrentFileName())) {
                logFiles.add(files[i].getAbsolutePath());
            }
        }
        if (logFiles.size() == 0) {
            return;
        }
        Handler handler = HandlerThreadManager.getInstance().getHandler("NELogManager");
        handler.postDelayed(new Runnable() {
            public void run() {
                boolean success;
                // Without a listener all files go in one zip under "sdkLog", and the zip is
                // deleted whether or not the upload succeeded.
                if (uploadListener == null) {
                    String filePath = zipLogFiles(logFiles);
                    Map<String, String> filesMap = new HashMap<String, String>();
                    filesMap.put("sdkLog", filePath);
                    LogUploader uploader = new LogUploader(config.uploadUrl, infoMap, filesMap, null);
                    success = uploader.upload();
                    boolean isDelete = new File(filePath).delete();
                    Log.i("NELogManager", "delete zip log file: " + isDelete + "  " + filePath);
                } else {
                    // With a listener each file is passed on its own, keyed sdkLog0 to sdkLogN-1.
                    Map<String, String> files = new HashMap<String, String>();
                    for (int i = 0; i < logFiles.size(); i++) {
                        files.put("sdkLog" + i, logFiles.get(i));
                    }
                    success = uploadListener.onDocumentUpload(config.uploadUrl, infoMap, files);
                }
                // Log files are deleted only after a successful upload; otherwise they stay for a
                // later one.
                if (success) {
                    for (String fileName : logFiles) {
                        File f = new File(fileName);
                        if (f.exists())
                            Log.i("NELogManager", "delete log file: " + f.delete() + "  " + f.getAbsolutePath());
                    }
                }
            }
        }, config.uploadDelaySeconds * 1000);


    }

    public final Map<String, String> toMap() {
        Map<String, String> map = new HashMap<String, String>();
        Iterator<?> iterator = info.keys();
        while (iterator.hasNext()) {
            String key = (String) iterator.next();
            // Every value is sent as its string form, so create_time becomes its decimal digits.
            map.put(key, info.opt(key).toString());
        }
        return map;
    }

    /**
     * 生成zip日志文件
     */
    public final String zipLogFiles(List<String> files) {
        String zipFileName = "player-" + fileNameFormat.format(new Date());
        String zippedFileName = LogPathProvider.getWritePath(zipFileName, StorageType.TYPE_LOG) + ".zip";
        try {
            ZipUtils.zip(files, zippedFileName);
        } catch (Exception e) {
            Logger.log("NELogManager", "zip or upload error");
            // A broken zip is removed, so the upload fails and the log files are kept.
            new File(zippedFileName).delete();
        }
        return zippedFileName;
    }

    public final boolean isUploadEnabled() {
        // Returns false when the flag was never saved.
        return getBoolean("key_upload_log", false);
    }

    public final void setUploadEnabled(boolean enabled) {
        saveBoolean("key_upload_log", enabled);
    }

    public final void setLastPlayUrl(String url) {
        saveString("key_last_play_url", url);
    }

    public final String getLastPlayUrl() {
        return getString("key_last_play_url");
    }

    public final void saveString(String key, String value) {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putString(key, value);
        // apply writes to disk in the background.
        editor.apply();
    }

    public final String getString(String key) {
        return getPrefs().getString(key, null);
    }

    public final void saveBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public final boolean getBoolean(String key, boolean defaultVal) {
        return getPrefs().getBoolean(key, defaultVal);
    }

    public final SharedPreferences getPrefs() {
        // Valid only after init has set context.
        return context.getSharedPreferences("NEPlayer_Config", Context.MODE_PRIVATE);
    }
}
