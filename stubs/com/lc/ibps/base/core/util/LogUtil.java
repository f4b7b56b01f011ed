package com.lc.ibps.base.core.util;

import java.util.Map;

import org.slf4j.MDC;

/**
 * 替身：代替 IBPS 基础库的同名类（stand-in for the IBPS base library's LogUtil）。
 */
public class LogUtil {

	/**
	 * 放入日志上下文(MDC)
	 */
	public static void setMDC(Map<String, String> contextMap) {
		for (Map.Entry<String, String> entry : contextMap.entrySet()) {
			MDC.put(entry.getKey(), entry.getValue());
		}
	}
}
