/*
 * Writes two info-level startup log lines for the class given to the constructor. The first lists
 * the active profiles merged with those added by CustomPropertySourceFactory. The second gives the
 * application name, class, port and elapsed time. Both methods return without touching the context
 * when info logging is disabled.
 */
package com.lc.ibps.cloud.bootstrap;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

import org.slf4j.Logger;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.core.env.Environment;
import org.springframework.util.StopWatch;

/**
 * 记录启动配置信息和启动耗时。
 */
public class StartupInfoLogger {

	private final Class<?> sourceClass;

	public StartupInfoLogger(Class<?> sourceClass) {
		this.sourceClass = sourceClass;
	}

	public void logStartupProfileInfo(ConfigurableApplicationContext context, Logger logger) {
		if (!logger.isInfoEnabled()) {
			return;
		}
		Environment environment = context.getEnvironment();
		// 环境的激活配置，以及定制加载的配置文件
		Set<String> profiles = new LinkedHashSet<>(Arrays.asList(environment.getActiveProfiles()));
		// The LinkedHashSet keeps the environment's profiles first and in order and drops repeats,
		// so [dev] plus [dev, saas] logs "dev, saas".
		profiles.addAll(CustomPropertySourceFactory.getNewActiveProfiles());
		if (profiles.isEmpty()) {
			logger.info("No active profile set, falling back to default profiles: {}", String.join(", ", environment.getDefaultProfiles()));
		} else {
			logger.info("The following profiles are active: {}", String.join(", ", profiles));
		}
	}

	public void logStarted(ConfigurableApplicationContext context, Logger logger, StopWatch stopWatch) {
		if (logger.isInfoEnabled()) {
			Environment environment = context.getEnvironment();
			// local.server.port is set once the server has bound and takes precedence over the
			// configured server.port. The total covers only tasks the caller has already stopped
			// on the StopWatch.
			logger.info("Started {} ({}) on port(s) {} in {} seconds.", environment.getProperty("spring.application.name"), sourceClass.getName(),
					environment.getProperty("local.server.port", environment.getProperty("server.port")), stopWatch.getTotalTimeSeconds());
		}
	}
}
