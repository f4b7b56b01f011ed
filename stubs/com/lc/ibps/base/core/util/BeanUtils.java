package com.lc.ibps.base.core.util;

import cn.hutool.core.util.ObjectUtil;

/**
 * 替身：代替 IBPS 基础库的同名类（stand-in for the IBPS base library's BeanUtils）。
 */
public class BeanUtils {

	/**
	 * 是否为空：null、空字符串、空集合、空Map、空数组
	 */
	public static boolean isEmpty(Object o) {
		return ObjectUtil.isEmpty(o);
	}

	public static boolean isNotEmpty(Object o) {
		return !isEmpty(o);
	}

	/**
	 * type 是否为 parent 或其子类
	 */
	public static boolean isInherit(Class<?> type, Class<?> parent) {
		return parent.isAssignableFrom(type);
	}
}
