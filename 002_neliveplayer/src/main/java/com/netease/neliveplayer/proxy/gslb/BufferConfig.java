/*
 * Adds GSLB-supplied extras to the core's buffer parameters, so one object can be passed anywhere
 * NEBufferParams is expected.
 */
package com.netease.neliveplayer.proxy.gslb;

import com.netease.neliveplayer.core.NEBufferParams;

/**
 * Playback rules that come with a GSLB answer: the core's buffer parameters, the analyze
 * duration, and the log-upload switch.
 */
public class BufferConfig extends NEBufferParams {
    /**
     * The server asks for the logs: the player remembers the URL and the next init uploads them.
     */
    public boolean uploadLog;
    public boolean uploadStatistics;
    public int analyzeDuration;
    public String cmds;
}
