/*
 * Fills the SLF4J MDC of the current thread with default logging keys and keeps any value already
 * set. It copies the current context, adds each missing key, then writes the whole map back in one
 * call.
 */
package com.lc.ibps.cloud.util;

import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.framework.id.UniqueIdUtil;
import com.lc.ibps.cloud.config.ApplicationConfig;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.MDC;

public class MDCUtil {

	public static void setDefaultMDC() {
		// The copy is null when the thread has no context yet, so an empty map is started instead.
		Map<String, String> contextMap = MDC.getCopyOfContextMap();
		if(contextMap == null) {
			contextMap = new HashMap<String, String>();
		}

		if(!contextMap.containsKey("threadid")) {
			contextMap.put("threadid", StringUtil.build(Thread.currentThread().getId(),""));
		}
		if(!contextMap.containsKey("operation")) {
			contextMap.put("operation", "NA");
		}
		if(!contextMap.containsKey("traceid")) {
			// When absent, traceid and spanid each get their own fresh id, so on a new thread the
			// two differ.
			contextMap.put("traceid", UniqueIdUtil.getId());
		}
		if(!contextMap.containsKey("spanid")) {
			contextMap.put("spanid", UniqueIdUtil.getId());
		}

		ApplicationConfig applicationConfig = AppUtil.getBean(ApplicationConfig.class);
		// Port and version are written only together with serverip, so a context that already has
		// serverip keeps whatever port and version it had, or none.
		if(!contextMap.containsKey("serverip")) {
			contextMap.put("serverip", applicationConfig.getIpAddress());
			contextMap.put("serverport", StringUtil.build(applicationConfig.getPort(),""));
			contextMap.put("appversion", applicationConfig.getVersion());
		}
		if(!contextMap.containsKey("clientip")) {
			contextMap.put("clientip", "127.0.0.1");
		}
		if(!contextMap.containsKey("url")) {
			contextMap.put("url", "/");
		}
		if(!contextMap.containsKey("method")) {
			contextMap.put("method", "NA");
		}
		if(!contextMap.containsKey("headers")) {
			contextMap.put("headers", "{}");
		}
		if(!contextMap.containsKey("paramters")) {
			contextMap.put("paramters", "{}");
		}
		if(!contextMap.containsKey("uid")) {
			contextMap.put("uid", "NA");
		}
		MDC.setContextMap(contextMap);
	}
}
