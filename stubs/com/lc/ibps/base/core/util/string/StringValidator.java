package com.lc.ibps.base.core.util.string;

import cn.hutool.core.lang.Validator;
import cn.hutool.core.util.ReUtil;

import java.util.Set;

import org.springframework.util.AntPathMatcher;

/**
 * 替身：代替 IBPS 基础库的同名类（stand-in for the IBPS base library's StringValidator）。
 */
public class StringValidator {
	private static final AntPathMatcher PATH_MATCHER = new AntPathMatcher();

	/**
	 * 输入中是否能找到正则的匹配，输入为null时为否
	 */
	public static boolean valid(String regex, String input) {
		return ReUtil.contains(regex, input);
	}

	/**
	 * Host、Origin 或 Referer 的值（可带协议、端口、路径）是否为 IPv4 地址
	 */
	public static boolean isIp(String input) {
		if (input == null) {
			return false;
		}
		String host = input.replaceFirst("^[a-zA-Z][a-zA-Z0-9+.-]*://", "").split("[:/?#]", 2)[0];
		return Validator.isIpv4(host);
	}

	/**
	 * url 是否匹配任一 Ant 路径
	 */
	public static boolean isMatchUrl(String url, Set<String> patterns) {
		for (String pattern : patterns) {
			if (PATH_MATCHER.match(pattern, url)) {
				return true;
			}
		}
		return false;
	}
}
