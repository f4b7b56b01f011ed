/*
 * Per-request data: client IP, a maximum timeout and load-balancing strings under caller-chosen
 * keys.
 */
package com.lc.ibps.cloud.request;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RequestLocalModel {

    /**
     * A ConcurrentHashMap, so threads sharing the model can read and write it concurrently, and a
     * null key or value throws NullPointerException.
     */
    private Map<String, String> cacheModelInfo = new ConcurrentHashMap<>();

    private String ip;

    private int maxTimeOut;

    public void putLoadBalance(String key, String data) {
        cacheModelInfo.put(key, data);
    }

    public String getLoadBalance(String key) {
        return cacheModelInfo.get(key);
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public int getMaxTimeOut() {
        return maxTimeOut;
    }

    public void setMaxTimeOut(int maxTimeOut) {
        this.maxTimeOut = maxTimeOut;
    }
}
