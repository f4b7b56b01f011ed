package com.lc.ibps.base.core.util;

import org.slf4j.MDC;

/**
 * 替身：代替 IBPS 基础库的同名类（stand-in for the IBPS base library's ThreadContextUtil）。
 */
public class ThreadContextUtil {

	/**
	 * 清空当前线程的日志上下文(MDC)
	 */
	public static void cleanAll() {
		MDC.clear();
	}
}
