/*
 * Static launcher that times SpringApplication.run with a StopWatch and disables Spring Boot's own
 * startup-info log. StartupInfoLogger then reports the active profiles, and once the watch stops,
 * the started message with the elapsed time. The context is returned to the caller.
 */
package com.lc.ibps.cloud.bootstrap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.SpringApplication;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.util.StopWatch;

/**
 * 启动入口，记录启动配置信息和启动耗时。
 */
public class IbpsApplication {
	static Logger logger = LoggerFactory.getLogger(IbpsApplication.class);

	public static ConfigurableApplicationContext run(Class<?> primarySource, String... args) {
		StopWatch stopWatch = new StopWatch();
		stopWatch.start();
		SpringApplication app = new SpringApplication(primarySource);
		app.setLogStartupInfo(false);
		//ES netty 不设置可用处理器数
		System.setProperty("es.set.netty.runtime.available.processors","false");
		// The Elasticsearch netty property is already set here, so it is in place while the
		// context builds.
		ConfigurableApplicationContext context = app.run(args);
		StartupInfoLogger startupInfoLogger = new StartupInfoLogger(primarySource);
		startupInfoLogger.logStartupProfileInfo(context, logger);
		stopWatch.stop();

		// The watch stops after the profile log, so the reported time covers the context startup
		// and that log call.
		startupInfoLogger.logStarted(context, logger, stopWatch);
		return context;
	}
}
