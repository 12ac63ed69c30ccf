package com.netease.neliveplayer.proxy.log;

/**
 * Stand-in written from its callers (sdk/NELivePlayer.init writes it; LogManager, LogCleanupTask
 * read it): the log settings, with only the fields they use.
 */
public final class LogConfig {
    public String thirdUserId;
    public String logDir;
    public String uploadUrl;
    public boolean uploadDisabled;
    public int fileLogLevel;
    public int consoleLogLevel;
    public long maxFileSize;
    public int maxFileCount;
    /**
     * LogManager waits this many seconds before uploading the pending logs.
     */
    public int uploadFileCount;
}
