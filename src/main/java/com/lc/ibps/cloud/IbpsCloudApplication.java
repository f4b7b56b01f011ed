/*
 * Starts the Spring Boot service, scanning components under com.lc.ibps and loading the common,
 * {active}-named and saas YAML files through CustomPropertySourceFactory; main hands the actual
 * startup to IbpsApplication.run.
 */
package com.lc.ibps.cloud;

import com.lc.ibps.cloud.bootstrap.AbstractCommandLineRunner;
import com.lc.ibps.cloud.bootstrap.CustomPropertySourceFactory;
import com.lc.ibps.cloud.bootstrap.IbpsApplication;

import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.PropertySource;

/**
 * 服务启动类
 */
@SpringBootApplication(scanBasePackages = "com.lc.ibps")
@PropertySource(factory = CustomPropertySourceFactory.class, value = {"classpath:config/application-common.yml", "classpath:config/application-{active}.yml",
		"classpath:config/application-saas.yml"})
public class IbpsCloudApplication extends AbstractCommandLineRunner {

	public static void main(String[] args) {
		IbpsApplication.run(IbpsCloudApplication.class, args);
	}

	// Overrides the runner's ext hook with no extra startup work.
	@Override
	protected void ext() {
	}
}
