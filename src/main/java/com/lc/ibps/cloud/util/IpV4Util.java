/*
 * Converts dotted IPv4 strings to 32-bit ints and tests whether two addresses share a segment
 * under a mask. It rejects non-IPv4 input before masking.
 */
package com.lc.ibps.cloud.util;

import cn.hutool.core.lang.Validator;
import cn.hutool.core.net.NetUtil;

/**
 * IPv4 工具
 *
 */
public class IpV4Util {

	/**
	 * IPv4 地址的32位值
	 */
	public static int getIpV4Value(String ip) {
		return (int) NetUtil.ipv4ToLong(ip);
	}

	/**
	 * 两个地址在掩码下是否为同一网段，任一不是IPv4地址时为否
	 */
	public static boolean checkSameSegment(String ip, int mask, String otherIp) {
		if (!Validator.isIpv4(ip) || !Validator.isIpv4(otherIp)) {
			return false;
		}
		return (getIpV4Value(ip) & mask) == (getIpV4Value(otherIp) & mask);
	}
}
