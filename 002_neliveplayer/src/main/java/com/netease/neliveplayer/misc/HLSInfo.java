/*
 * Holds a version string and a private-data string behind plain getters and setters. toString
 * wraps each value in single quotes, so an unset field appears as 'null'.
 */
package com.netease.neliveplayer.misc;

public class HLSInfo {
    private String version;
    private String privateData;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getPrivateData() {
        return privateData;
    }

    public void setPrivateData(String privateData) {
        this.privateData = privateData;
    }

    @Override
    public String toString() {
        return "HLSInfo{" +
                "version='" + version + '\'' +
                ", privateData='" + privateData + '\'' +
                '}';
    }
}
