/*
 * Picks a request's client address: the first X-Forwarded-For entry when that header is present,
 * else the socket's remote address.
 */
package com.lc.ibps.cloud.utils;

import com.lc.ibps.base.core.util.string.StringUtil;

import javax.servlet.http.HttpServletRequest;

/**
 * 请求工具
 *
 */
public class RequestUtil {

	/**
	 * 客户端IP：X-Forwarded-For 的第一个地址，没有则为远程地址
	 */
	public static String getIpAddr(HttpServletRequest request) {
		String forwardedFor = request.getHeader("X-Forwarded-For");
		if (StringUtil.isNotBlank(forwardedFor)) {
			return forwardedFor.split(",")[0].trim();
		}
		return request.getRemoteAddr();
	}
}
