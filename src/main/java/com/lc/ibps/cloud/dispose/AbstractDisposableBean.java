/*
 * Gives Spring-managed beans a shutdown hook: when the container destroys the bean, destroy logs
 * the application name and port taken from the injected ApplicationConfig, then calls the
 * subclass's execute.
 */
package com.lc.ibps.cloud.dispose;

import com.lc.ibps.cloud.config.ApplicationConfig;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * 第一个销毁接口（不是找到的销毁类中第一位的意思）
 * 
 */
public abstract class AbstractDisposableBean implements DisposableBean {
    /**
     * logger
     */
    private static final Logger logger = LoggerFactory.getLogger(AbstractDisposableBean.class);

    /**
     * 配置
     */
    @Autowired
    protected ApplicationConfig appConfig;

    public void destroy() throws Exception {
        logger.info("Dispose: {} destroy on port(s) {}.", appConfig.getName(), appConfig.getPort());
        execute();
    }

    /**
     * Subclasses put their shutdown work here; it runs after the dispose log line.
     */
    protected abstract void execute();
}
