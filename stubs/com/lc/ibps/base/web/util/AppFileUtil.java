package com.lc.ibps.base.web.util;

import javax.servlet.ServletContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 替身：代替 IBPS 基础库的同名类（stand-in for the IBPS base library's AppFileUtil）。
 * 记录应用根路径。
 */
public class AppFileUtil {
	private static final Logger logger = LoggerFactory.getLogger(AppFileUtil.class);

	private static String appRootPath;

	public static void init(ServletContext servletContext) {
		appRootPath = servletContext == null ? System.getProperty("user.dir") : servletContext.getRealPath("/");
		logger.info("Application root path ==> {}.", appRootPath);
	}
}
