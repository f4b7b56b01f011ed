/*
 * Logs the running JVM's name, vendor, version, heap usage, processor count and launch arguments
 * at info level, reading them from the platform management beans. When info is disabled, nothing
 * is queried or logged.
 */
package com.lc.ibps.cloud.monitor.utils;

import java.lang.management.ManagementFactory;
import java.lang.management.MemoryUsage;
import java.lang.management.RuntimeMXBean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * JVM 信息
 *
 */
public class JvmUtil {
	private static final Logger logger = LoggerFactory.getLogger(JvmUtil.class);

	public static void jvmInfo() {
		if (!logger.isInfoEnabled()) {
			return;
		}
		RuntimeMXBean runtime = ManagementFactory.getRuntimeMXBean();
		MemoryUsage heap = ManagementFactory.getMemoryMXBean().getHeapMemoryUsage();
		logger.info("JVM name ==> {}, vendor ==> {}, version ==> {}.", runtime.getVmName(), runtime.getVmVendor(), runtime.getVmVersion());
		// Bytes are divided by 1024 twice with integer division, so 1,610,612,736 becomes 1536MB
		// and any fraction is dropped. getMax returns -1 when no limit is defined, which prints as
		// 0MB.
		logger.info("JVM heap max ==> {}MB, used ==> {}MB.", heap.getMax() / 1024 / 1024, heap.getUsed() / 1024 / 1024);
		logger.info("JVM available processors ==> {}.", Runtime.getRuntime().availableProcessors());
		logger.info("JVM input arguments ==> {}.", runtime.getInputArguments());
	}
}
