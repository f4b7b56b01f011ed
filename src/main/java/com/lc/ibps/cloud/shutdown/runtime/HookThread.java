/*
 * A thread that reports that this instance is going down. It first logs the application name and
 * port at warn level. It then runs, in turn, every HookService that SpiServiceUtil loads. Each
 * service receives the same ApplicationConfig and MailProperties. The service list is loaded when
 * the thread object is built, not when it runs.
 */
package com.lc.ibps.cloud.shutdown.runtime;

import com.lc.ibps.base.core.util.SpiServiceUtil;
import com.lc.ibps.cloud.config.ApplicationConfig;
import com.lc.ibps.cloud.config.MailProperties;
import com.lc.ibps.cloud.shutdown.runtime.spi.HookService;

import java.util.Iterator;
import java.util.ServiceLoader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *
 * <pre>
 * 描述：掉线报警
 * 构建组：ibps-server
 * </pre>
 */
public class HookThread extends Thread {
    protected static final Logger logger = LoggerFactory.getLogger(HookThread.class);

    protected ServiceLoader<HookService> hookServices = SpiServiceUtil.loadAll(HookService.class);

    protected ApplicationConfig appConfig;

    protected MailProperties mailProperties;

    /**
     * The public constructors chain here, so both set appConfig; with the one-argument form,
     * mailProperties stays null.
     */
    private HookThread() {

    }

    public HookThread(ApplicationConfig appConfig) {
        this();
        this.appConfig = appConfig;
    }

    public HookThread(ApplicationConfig appConfig, MailProperties mailProperties) {
        this();
        this.appConfig = appConfig;
        this.mailProperties = mailProperties;
    }

    @Override
    public void run() {
        logger.warn("Hook: {} Shutdown on port(s) {}.", appConfig.getName(), appConfig.getPort());

        Iterator<HookService> hookServiceIterator = hookServices.iterator();
        HookService hookService = null;
        // Services run one after another on this thread with no catch, so an exception from one
        // skips those after it.
        while (hookServiceIterator.hasNext()) {
            hookService = hookServiceIterator.next();
            logger.info("Hook service of type {} executing.", hookService.type());
            hookService.execute(this.appConfig, this.mailProperties);
        }
    }

}
