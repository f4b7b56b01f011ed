package com.lc.ibps.base.core.bootstrap;

import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

/**
 * 替身：代替 IBPS 基础库的同名类（stand-in for the IBPS base library's BootstrapFactory）。
 * 启动初始化只记录日志，并打印容器中的 bean 信息。
 */
@Component
public class BootstrapFactory implements ApplicationContextAware {
	private static final Logger logger = LoggerFactory.getLogger(BootstrapFactory.class);

	private ApplicationContext applicationContext;

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) {
		this.applicationContext = applicationContext;
	}

	public void initialization() {
		logger.info("Bootstrap initialization finished.");
	}

	public void printBeanInfo() {
		String[] beanNames = applicationContext.getBeanDefinitionNames();
		logger.info("Bean count ==> {}.", beanNames.length);
		logger.info("Bean names ==> {}.", Arrays.toString(beanNames));
	}
}
