package com.lc.ibps.base.saas.context;

/**
 * 替身：代替 IBPS 基础库的同名类（stand-in for the IBPS base library's TenantContext）。
 * 本工程没有多租户，只清除自己的线程变量。
 */
public class TenantContext {
	private static final ThreadLocal<String> TENANT = new ThreadLocal<>();

	public static void clear() {
		TENANT.remove();
	}
}
