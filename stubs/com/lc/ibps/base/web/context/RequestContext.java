package com.lc.ibps.base.web.context;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 替身：代替 IBPS 基础库的同名类（stand-in for the IBPS base library's RequestContext）。
 * 当前线程的HTTP请求和响应。
 */
public class RequestContext {
	private static final ThreadLocal<HttpServletRequest> REQUEST = new ThreadLocal<>();
	private static final ThreadLocal<HttpServletResponse> RESPONSE = new ThreadLocal<>();

	public static void setHttpServletRequest(HttpServletRequest request) {
		REQUEST.set(request);
	}

	public static void setHttpServletResponse(HttpServletResponse response) {
		RESPONSE.set(response);
	}

	public static void clearHttpReqResponse() {
		REQUEST.remove();
		RESPONSE.remove();
	}
}
