package com.lc.ibps.base.core.util;

/**
 * 替身：代替 IBPS 基础库的同名类（stand-in for the IBPS base library's ExceptionUtil）。
 */
public class ExceptionUtil {

	/**
	 * 异常及其各层原因的类名和消息
	 */
	public static String analysisCause(Throwable throwable) {
		StringBuilder builder = new StringBuilder();
		for (Throwable t : cn.hutool.core.exceptions.ExceptionUtil.getThrowableList(throwable)) {
			if (builder.length() > 0) {
				builder.append(" Caused by: ");
			}
			builder.append(t.getClass().getName()).append(": ").append(t.getMessage());
		}
		return builder.toString();
	}
}
