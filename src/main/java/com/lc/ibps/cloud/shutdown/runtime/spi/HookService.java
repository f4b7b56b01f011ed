/*
 * Shutdown callbacks implement type to identify themselves and execute to act, receiving the
 * application and mail settings.
 */
package com.lc.ibps.cloud.shutdown.runtime.spi;

import com.lc.ibps.cloud.config.ApplicationConfig;
import com.lc.ibps.cloud.config.MailProperties;

/**
 *
 * <pre>
 * 描述：关闭钩子回调接口，通过 ServiceLoader 加载
 * 构建组：ibps-server
 * </pre>
 */
public interface HookService {

	String type();

	void execute(ApplicationConfig appConfig, MailProperties mailProperties);
}
