/*
 * Manages the SDK's file log and uploads pending log files to uploadUrl. The constructor prunes
 * the log directory on a background handler, starts FileLogger and writes a device header whose
 * fields also fill logJson. It then reads every pending row from UploadLogStore on the calling
 * thread. A posted task uploads each row's file with the row's JSON as form fields. uploadLogFile
 * sends one file through MultipartUploader and, on success, deletes the file and its row.
 * deleteUploadedLog and getLogStore share one lazily opened store.
 */
package com.netease.neliveplayer.proxy.upload;

import android.os.Build;

import com.netease.neliveplayer.PlayerContext;
import com.netease.neliveplayer.proxy.location.DeviceInfo;
import com.netease.neliveplayer.proxy.upload.db.LogEntry;
import com.netease.neliveplayer.proxy.upload.db.UploadLogStore;
import com.netease.neliveplayer.util.file.FileUtil;
import com.netease.neliveplayer.util.logging.FileLogger;
import com.netease.neliveplayer.util.storage.StoragePathHelper;
import com.netease.neliveplayer.util.storage.StorageType;
import com.netease.neliveplayer.util.thread.HandlerThreadPool;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传 SDK 日志文件。
 * logJson 中写入的字段：
 * {
 *  'url'          : 流地址
 *  'type'         : 参数类型
 *  'platform'     : 平台号
 *  'create_time'  : 创建时间
 *  'manufacturer' : 手机信息
 *  'device_id'    : 设备ID
 *  'network'      : 网络
 *  'isp'          : ISP
 *  'sdk_version'  : SDK版本
 * }
 */
public final class LogUploader {
    public int logId = -1;
    /**
     * This session's log path, taken from FileLogger so uploadLogFile can tell when it is deleting
     * the file still being written.
     */
    public String currentLogFileName;
    private int logLevel;
    private String logDir;
    /**
     * Used only for the readable header line; logJson gets create_time as epoch milliseconds
     * instead.
     */
    private DateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss:SSS", Locale.CHINA);
    public JSONObject logJson = new JSONObject();
    public UploadLogStore logStore;

    /**
     * Static and read at each uploadLogFile call, so a change applies to every later upload.
     */
    public static String uploadUrl = "http://stats.example/sdklog/uploadsdklog";
    public boolean debugEnabled;

    public LogUploader(int logLevel) {
        this.logLevel = logLevel;
        logDir = StoragePathHelper.getStoragePath(StorageType.TYPE_LOG);
        debugEnabled = PlayerContext.getSettings().debugEnabled;
        HandlerThreadPool.getInstance().getHandler("NELogUtils").post(new Runnable() {
            @Override
            public void run() {
                //日志目录超过 10MB 时删除最旧的五分之一文件
                if (logDir != null) {
                    // Pruning starts only above 10 * 1024 * 1024 = 10,485,760 bytes.
                    long fileSize = FileUtil.getDirectorySize(new File(logDir));
                    if (fileSize > 10 * 1024 * 1024) {
                        File[] oldFiles = new File(logDir).listFiles();
                        // Keyed by lastModified; files with the same timestamp take the next free
                        // key, so each one keeps its entry.
                        TreeMap<Long, String> map = new TreeMap<Long, String>();
                        for (int i = 0; i < oldFiles.length; i++) {
                            long key = oldFiles[i].lastModified();
                            while (map.containsKey(key)) key++;
                            map.put(key, oldFiles[i].getAbsolutePath());
                        }
                        // Integer division: 23 files gives 4 deletions, and fewer than 5 files
                        // deletes none even above the limit.
                        int deleteNums = map.entrySet().size() / 5;
                        for (int i = 0; i < deleteNums; i++) {
                            // pollFirstEntry takes the smallest key, the oldest modification time,
                            // so the oldest files go first.
                            Map.Entry<Long, String> entry = map.pollFirstEntry();
                            File f = new File(entry.getValue());
                            f.delete();
                        }
                    }
                }
            }
        });
        FileLogger.init(logDir, logLevel);
        currentLogFileName = FileLogger.getLogFilePath();
        try {
            logJson.put("url", "no_pull_url");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Besides writing the header into the log, this fills logJson with the device fields.
        FileLogger.debug("NELogUtils", buildLogHeader());
        // Rows are read here on the constructor's thread; only the uploads run on the handler.
        final List<LogEntry> logs = getLogStore().queryAllLogs();

        HandlerThreadPool.getInstance().getHandler("NELogUtils").post(new Runnable() {
            @Override
            public void run() {
                try {
                    for (LogEntry log : logs) {
                        // Each row has its own try, so a row with unparsable JSON does not stop
                        // the rest.
                        try {
                            JSONObject logObj = new JSONObject(log.content);
                            File logFile = new File(log.filePath);
                            if (logFile.exists()) {
                                uploadLogFile(logObj, log.filePath, log.id);
                            } else {
                                // A row whose file is gone is removed without any upload.
                                deleteUploadedLog(log.id);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }


    /**
     * Deletes the upload_log row with this id; does nothing when the store has no open database.
     */
    private void deleteUploadedLog(int logId) {
        UploadLogStore store = getLogStore();
        if (store.database != null) {
            store.database.delete("upload_log", "id = ?", new String[]{String.valueOf(logId)});
        }
    }

    /**
     * Opens the store on first use with the application context and reuses it afterwards.
     */
    public final UploadLogStore getLogStore() {
        if (this.logStore == null) {
            this.logStore = new UploadLogStore();
            this.logStore.openDatabase(PlayerContext.getAppContext());
        }
        return this.logStore;
    }

    /**
     * Every key of logObj becomes a form field holding its value's toString, so
     * {"type":1,"platform":0} sends type="1" and platform="0"; the file goes in part sdkLog.
     * Because fileParts always holds that one entry, hasFile is always true and an upload is
     * always attempted.
     */
    public final void uploadLogFile(final JSONObject logObj, final String path, int logId) {
        String url = uploadUrl;
        Map<String, String> formFields = new HashMap<String, String>();
        Iterator<String> iter = logObj.keys();
        while (iter.hasNext()) {
            String key = iter.next();
            String value = logObj.opt(key).toString();
            formFields.put(key, value);
        }
        HashMap<String, String> fileParts = new HashMap<String, String>();
        fileParts.put("sdkLog", path);
        MultipartUploader httpUploader = new MultipartUploader(url, formFields, fileParts);
        boolean hasForm = httpUploader.hasFormFields();
        boolean hasFile = httpUploader.fileParts.size() > 0;
        if (hasForm || hasFile) {
            boolean success = httpUploader.upload(hasFile, hasForm);
            if (success) {
                // Only a successful upload removes the file and its row; on failure both stay for
                // the next constructor run. File logging stops only when the removed file is this
                // session's own log.
                if (path.equals(currentLogFileName)) {
                    FileLogger.disable();
                }
                File logFile = new File(path);
                if (logFile.exists()) {
                    boolean deleted = logFile.delete();
                    FileLogger.info("NELogUtils", "delete log file: " + deleted + "  " + path);
                }
                // -1 means the file has no row to remove.
                if (logId != -1) {
                    deleteUploadedLog(logId);
                }
            }
        }

    }

    /**
     * Builds the "key = value" text header for the log file and, as a side effect, stores type 1,
     * platform 0, create_time, manufacturer, device_id, network, isp and sdk_version in logJson.
     * model, cpuABI and osVersion appear only in the text. Any exception is swallowed and the text
     * built so far is returned.
     */
    private String buildLogHeader() {
        StringBuilder builder = new StringBuilder();
        try {
            logJson.put("type", 1);
            logJson.put("platform", 0);

            String timeStr = timeFormat.format(new Date());
            builder.append("create_time" + " = " + timeStr + "\n");
            logJson.put("create_time", System.currentTimeMillis());

            builder.append("vendor" + " = " + android.os.Build.MANUFACTURER + "\n");
            logJson.put("manufacturer", Build.MANUFACTURER);

            builder.append("model" + " = " + android.os.Build.MODEL + "\n");

            builder.append("cpuABI" + " = " + android.os.Build.CPU_ABI + "\n");

            builder.append("osVersion" + " = " + android.os.Build.VERSION.RELEASE + "\n");

            String deviceId = DeviceInfo.InstanceHolder.INSTANCE.getDeviceId();
            builder.append("device_id" + " = " + deviceId + "\n");
            logJson.put("device_id", deviceId);

            String network = DeviceInfo.InstanceHolder.INSTANCE.getNetworkType();
            builder.append("network" + " = " + network + "\n");
            logJson.put("network", network);

            String isp = DeviceInfo.InstanceHolder.INSTANCE.getOperatorName();
            builder.append("isp" + " = " + isp + "\n");
            // isp is left out of logJson when it is null or the literal string "null", though the
            // text line above still shows it.
            if (isp != null && !"null".equals(isp)) {
                logJson.put("isp", isp);
            }

            builder.append("sdk_version = v1.4.6-and\n");
            logJson.put("sdk_version", "v1.4.6-and");

            builder.append("\r\n");


        } catch (Exception e) {

        }
        return builder.toString();
    }
}
