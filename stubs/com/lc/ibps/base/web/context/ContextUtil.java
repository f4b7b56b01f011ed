package com.lc.ibps.base.web.context;

/**
 * 替身：代替 IBPS 基础库的同名类（stand-in for the IBPS base library's ContextUtil）。
 * 当前线程的请求ID。
 */
public class ContextUtil {
	private static final ThreadLocal<String> ID = new ThreadLocal<>();

	public static void setId(String id) {
		ID.set(id);
	}

	public static String getId() {
		return ID.get();
	}

	public static void cleanAll() {
		ID.remove();
	}
}
