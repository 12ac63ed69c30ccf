/*
 * Holds one entry of an SEI extension array as SeiHandle fills it: sessionId from key s, uniqueid
 * from key u, and sendContent as the Base64-decoded UTF-8 text of key c.
 */
package com.netease.neliveplayer.api;

public class SeiExModel {
    public String sessionId;
    public long uniqueid;
    public String sendContent;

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
