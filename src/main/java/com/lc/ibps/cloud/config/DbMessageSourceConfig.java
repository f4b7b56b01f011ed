/*
 * Binds com.lc.messages settings for database-backed message lookup: a switch that is off by
 * default, a cache name and a cache size limit.
 */
package com.lc.ibps.cloud.config;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;

/**
 * 数据库国际化消息配置
 *
 */
@Configuration
@ConfigurationProperties("com.lc.messages")
public class DbMessageSourceConfig {

	private boolean dbEnabled = false;
	private String cacheName = "com.lc.messages";
	/**
	 * The default size limit is 5,000, and no range check is applied here.
	 */
	private long maximumSize = 5_000;

	public boolean isDbEnabled() {
		return dbEnabled;
	}

	public void setDbEnabled(boolean dbEnabled) {
		this.dbEnabled = dbEnabled;
	}

	public String getCacheName() {
		return cacheName;
	}

	public void setCacheName(String cacheName) {
		this.cacheName = cacheName;
	}

	public long getMaximumSize() {
		return maximumSize;
	}

	public void setMaximumSize(long maximumSize) {
		this.maximumSize = maximumSize;
	}
}
