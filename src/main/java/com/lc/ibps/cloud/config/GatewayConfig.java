/*
 * Holds the client.gateway settings and decides whether a request URL skips gateway handling. Two
 * sets feed that decision: ignoreUrls, which comes from configuration, and ignoreUrls0, which the
 * constructor fills with fixed paths. isIgnore reads a named Caffeine cache first. Only on a miss
 * does it run the exact-then-pattern match in isIgnoreInner, and it stores the boolean result for
 * later calls.
 */
package com.lc.ibps.cloud.config;

import com.github.benmanes.caffeine.cache.Cache;
import com.lc.ibps.base.core.cache.LocalCaffeineCacheEngine;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.core.util.string.StringValidator;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;

/**
 * 网关微服务配置
 *
 */
@Configuration
@ConfigurationProperties("client.gateway")
public class GatewayConfig {
	
	private boolean disable= false;

	/**
	 * Paths set from configuration; setIgnoreUrls replaces this whole set and leaves the built-in
	 * paths in ignoreUrls0 untouched.
	 */
	private Set<String> ignoreUrls = new HashSet<>(16);	

    private Set<String> ignoreUrls0 = new HashSet<>(16);	
	private String cacheName= "com.lc.gateway";
	private long maximumSize= 5_000;
	/**
	 * Lifetime of cache entries, passed as minutes when the cache is created.
	 */
	private long duration= 30;
	
	public GatewayConfig() {
		this.addDefaultIgnoreUrls();
	}

	public void addDefaultIgnoreUrls() {
		ignoreUrls0.add("/health");
		ignoreUrls0.add("/favicon.ico");
		ignoreUrls0.add("/cat/s/router");
	    ignoreUrls0.add("/web/base/info");
	    ignoreUrls0.add("/web/run/state");
	    ignoreUrls0.add("/web/update/pool");
	    ignoreUrls0.add("/run/state/**");
	    ignoreUrls0.add("/run/thread/state/**");
	}
	
	public boolean isDisable() {
		return disable;
	}

	public void setDisable(boolean disable) {
		this.disable = disable;
	}
	
	public Set<String> getIgnoreUrls() {
		return ignoreUrls;
	}
	
	public Set<String> getIgnoreUrls0() {
		return ignoreUrls0;
	}

	public void setIgnoreUrls(Set<String> ignoreUrls) {
		this.ignoreUrls = ignoreUrls;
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


	public long getDuration() {
		return duration;
	}


	public void setDuration(long duration) {
		this.duration = duration;
	}
	
	private Cache<String, Object> getOrCreateCaffeineCache() {
		return LocalCaffeineCacheEngine.getOrCreateCache(getCacheName(), getMaximumSize(), getDuration(), TimeUnit.MINUTES);
	}

	/**
	 * Both true and false results are cached under "ignore:" plus the URL, so repeat calls for a
	 * URL are answered from the cache without reading either set again.
	 */
	public boolean isIgnore(String url) {
		Cache<String, Object> cache = getOrCreateCaffeineCache();
		String key = StringUtil.build("ignore:", url);
		Boolean cacheRtn = (Boolean) LocalCaffeineCacheEngine.get(cache, key);

		if (cacheRtn != null) {
			return cacheRtn;
		}
		
		boolean rtn = isIgnoreInner(url);
		cache.put(key, rtn);
		return rtn;
	}

	private boolean isIgnoreInner(String url) {
		if (BeanUtils.isEmpty(getIgnoreUrls()) && BeanUtils.isEmpty(getIgnoreUrls0())) {
			return false;
		}
		if ((BeanUtils.isNotEmpty(getIgnoreUrls()) && getIgnoreUrls().contains(url)) || (BeanUtils.isNotEmpty(getIgnoreUrls0()) && getIgnoreUrls0().contains(url))) {
			return true;
		}
		
		return StringValidator.isMatchUrl(url, getIgnoreUrls()) || StringValidator.isMatchUrl(url, getIgnoreUrls0());
	}
	
}
