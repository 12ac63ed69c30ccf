/*
 * Describes one candidate server for stream switching: its url, priority, time of switching to it,
 * switch count and cdn type. Equality and hashCode use only url and cdnType, so priority, useTime
 * and sn can change without changing a model's place in a set or map.
 */
package com.netease.neliveplayer.proxy.gslb;

import java.util.Arrays;

public class NEGslbServerModel {

    public String url;
    public int priority = 1;   // 优先级
    public int useTime;        // 切流到此服务时间，初始为0
    public int sn;             // 切流记数，初始为0
    public String cdnType= ""; // cdn的类型

    public static int hash(Object... values) {
        return Arrays.hashCode(values);
    }

    /**
     * Compares two strings safely when either is null: two nulls count as equal, and null never
     * equals a non-null string.
     */
    private boolean equals(String a, String b) {
        return (a == b) || (a != null && a.equals(b));
    }

    @Override
    public String toString() {
        return "NEGslbServerModel{" +
                "url='" + url + '\'' +
                ", priority=" + priority +
                ", useTime=" + useTime +
                ", sn=" + sn +
                ", cdnType=" + cdnType +
                '}';
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || NEGslbServerModel.class != obj.getClass()) return false;
        NEGslbServerModel server = (NEGslbServerModel) obj;
        return equals(url, server.url) &&
                equals(cdnType, server.cdnType);
    }

    @Override
    public int hashCode() {
        return hash(url, cdnType);
    }
}
