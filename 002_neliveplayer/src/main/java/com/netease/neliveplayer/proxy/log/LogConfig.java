/*
 * Plain holder with public fields and no validation or defaults, so until init writes them,
 * readers see Java's zero values: null strings, 0 numbers and false.
 */
package com.netease.neliveplayer.proxy.log;

/**
 * The log settings: sdk/NELivePlayer.init writes them; LogManager and LogCleanupTask
 * read them.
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
    public int uploadDelay;
}
