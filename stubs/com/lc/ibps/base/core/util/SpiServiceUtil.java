package com.lc.ibps.base.core.util;

import java.util.ServiceLoader;

/**
 * 替身：代替 IBPS 基础库的同名类（stand-in for the IBPS base library's SpiServiceUtil）。
 */
public class SpiServiceUtil {

	public static <T> ServiceLoader<T> loadAll(Class<T> type) {
		return ServiceLoader.load(type);
	}
}
