package com.lc.ibps.base.core.encrypt;

import cn.hutool.crypto.digest.DigestUtil;

/**
 * 替身：代替 IBPS 基础库的同名类（stand-in for the IBPS base library's EncryptUtil）。
 */
public class EncryptUtil {

	/**
	 * MD5 摘要，小写十六进制
	 */
	public static String encryptMd5(byte[] data) {
		return DigestUtil.md5Hex(data);
	}
}
