package com.lc.ibps.base.framework.id;

import cn.hutool.core.util.IdUtil;

/**
 * 替身：代替 IBPS 基础库的同名类（stand-in for the IBPS base library's UniqueIdUtil）。
 */
public class UniqueIdUtil {

	/**
	 * 每次调用生成新的唯一ID
	 */
	public static String getId() {
		return IdUtil.getSnowflakeNextIdStr();
	}
}
