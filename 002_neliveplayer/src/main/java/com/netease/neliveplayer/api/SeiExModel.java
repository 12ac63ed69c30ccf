/*
 * Holds one extension entry from an SEI payload: SeiHandle fills sessionId from the JSON key "s",
 * uniqueid from "u", and sendContent from "c" after Base64-decoding it as UTF-8.
 */
package com.netease.neliveplayer.api;

public class SeiExModel {


    private String sessionId;
    private long uniqueid;
    private String sendContent;

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public long getUniqueid() {
        return uniqueid;
    }

    public void setUniqueid(long uniqueid) {
        this.uniqueid = uniqueid;
    }

    public String getSendContent() {
        return sendContent;
    }

    public void setSendContent(String sendContent) {
        this.sendContent = sendContent;
    }
}
