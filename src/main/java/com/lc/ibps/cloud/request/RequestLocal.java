/*
 * Holds the current request's RequestLocalModel in a TransmittableThreadLocal, so it can follow
 * work into TTL-wrapped thread pools. remove() clears it from the current thread.
 */
package com.lc.ibps.cloud.request;

import com.alibaba.ttl.TransmittableThreadLocal;

public class RequestLocal {

    private static final ThreadLocal<RequestLocalModel> CURRENT_LOCAL = new TransmittableThreadLocal<>();

    public static RequestLocalModel current() {
        return CURRENT_LOCAL.get();
    }

    public static void setCurrent(RequestLocalModel current) {
        CURRENT_LOCAL.set(current);
    }

    public static void remove() {
        CURRENT_LOCAL.remove();
    }
}
