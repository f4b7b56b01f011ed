/*
 * Holds ApplicationConfig and MailProperties and registers a JVM shutdown hook thread built from
 * them. Because hook returns this, build(...).hook() chains in one expression.
 */
package com.lc.ibps.cloud.bootstrap;

import com.lc.ibps.cloud.config.ApplicationConfig;
import com.lc.ibps.cloud.config.MailProperties;
import com.lc.ibps.cloud.shutdown.runtime.HookThread;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public class IbpsBootstrap {
	private final static Logger logger = LoggerFactory.getLogger(IbpsBootstrap.class);

	private ApplicationConfig appConfig;
	private MailProperties mailProperties;

	@Autowired
	public IbpsBootstrap(ApplicationConfig appConfig , MailProperties mailProperties) {
		this.appConfig = appConfig;
		this.mailProperties = mailProperties;
	}

	public static IbpsBootstrap build(ApplicationConfig appConfig, MailProperties mailProperties){
		return new IbpsBootstrap(appConfig, mailProperties);
	}

	/*********************** 注册关闭钩子 **************************/
	public IbpsBootstrap hook(){
		logger.info("add shutdown hook.");
		// Each call registers one more hook thread; the JVM runs it at shutdown with the config
		// and mail settings captured here.
		Runtime.getRuntime().addShutdownHook(new HookThread(appConfig, mailProperties));

		return this;
	}
}
