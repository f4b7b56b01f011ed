package com.lc.ibps.base.core.util.string;

import cn.hutool.core.util.StrUtil;

/**
 * 替身：代替 IBPS 基础库的同名类（stand-in for the IBPS base library's StringUtil）。
 */
public class StringUtil {

	public static boolean isBlank(String str) {
		return StrUtil.isBlank(str);
	}

	public static boolean isNotBlank(String str) {
		return StrUtil.isNotBlank(str);
	}

	public static boolean isEmpty(String str) {
		return StrUtil.isEmpty(str);
	}

	/**
	 * 拼接各部分的字符串值
	 */
	public static String build(Object... parts) {
		StringBuilder builder = new StringBuilder();
		for (Object part : parts) {
			builder.append(part);
		}
		return builder.toString();
	}
}
