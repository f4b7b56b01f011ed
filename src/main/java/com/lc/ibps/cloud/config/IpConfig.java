package com.lc.ibps.cloud.config;

import com.github.benmanes.caffeine.cache.Cache;
import com.lc.ibps.base.core.cache.LocalCaffeineCacheEngine;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.core.util.string.StringValidator;
import com.lc.ibps.cloud.util.IpV4Util;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;

/**
 * ip限制配置
 *
 */
@Configuration
@ConfigurationProperties("ip")
public class IpConfig {
	private static final Logger logger = LoggerFactory.getLogger(IpConfig.class);
	private static final String ALL_IP= "0.0.0.0,0.0.0.0";
	/**
	 * Entries are "address,mask" pairs bound from ip.blocklist; malformed entries are logged and
	 * skipped at check time.
	 */
	private Set<String> blocklist = new HashSet<>(16);
	
	private Set<String> allowlist = new HashSet<>(16);

	private String cacheName= "com.lc.ip.config";
	/**
	 * One cache, created with this size and a duration in minutes, serves all four checks, which
	 * stay apart by key prefix.
	 */
	private long maximumSize= 100;
	private long duration= 30;


	public Set<String> getBlocklist() {
		return blocklist;
	}

	public void setBlocklist(Set<String> blocklist) {
		this.blocklist = blocklist;
	}

	public Set<String> getAllowlist() {
		return allowlist;
	}

	public void setAllowlist(Set<String> allowlist) {
		this.allowlist = allowlist;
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

	public boolean isAllow(String ip) {
		Cache<String, Object> cache = getOrCreateCaffeineCache();
		String key = StringUtil.build("allowlist:", ip);
		Boolean cacheRtn = (Boolean) LocalCaffeineCacheEngine.get(cache, key);

		if (cacheRtn != null) {
			return cacheRtn;
		}
		
		boolean rtn = isAllowInner(ip);
		cache.put(key, rtn);
		return rtn;
	}
	
	private boolean isAllowInner(String ip) {
		// An empty address is allowed here, while isBlockInner reports the same empty address as
		// blocked.
		if(BeanUtils.isEmpty(ip)){
			return true;
		}
		if (getAllowlist().contains(ALL_IP)) {
			return true;
		}

		String[] sourceArray = null;

		for (String source : getAllowlist()) {
			sourceArray = source.split(",");
			// 数据是否合法
			if (sourceArray.length != 2) {
				if (logger.isWarnEnabled()) {
					logger.warn("Illegal ip data [{}], right format is [{}].", source, ALL_IP);
				}
				continue;
			}

			// The first part is passed as the address and the second as its numeric value from
			// getIpV4Value; the first entry for which checkSameSegment holds ends the loop.
			if (IpV4Util.checkSameSegment(sourceArray[0], IpV4Util.getIpV4Value(sourceArray[1]), ip)) {
				return true;
			}
		}

		// An empty allowlist, or one holding only malformed entries, allows no non-empty address.
		return false;
	}

	public boolean isBlock(String ip) {
		Cache<String, Object> cache = getOrCreateCaffeineCache();
		String key = StringUtil.build("blocklist:", ip);
		Boolean cacheRtn = (Boolean) LocalCaffeineCacheEngine.get(cache, key);

		if (cacheRtn != null) {
			return cacheRtn;
		}
		
		boolean rtn = isBlockInner(ip);
		cache.put(key, rtn);
		return rtn;
	}
	
	private boolean isBlockInner(String ip) {
		
		if(BeanUtils.isEmpty(ip)){
			return true;
		}
		if (getBlocklist().contains(ALL_IP)) {
			// 全部阻止
			return true;
		}

		String[] sourceArray = null;
		for (String source : getBlocklist()) {
			sourceArray = source.split(",");
			// 数据是否合法
			if (sourceArray.length != 2) {
				if (logger.isWarnEnabled()) {
					logger.warn("Illegal ip data [{}], right format is [{}].", source, ALL_IP);
				}
				continue;
			}

			if (IpV4Util.checkSameSegment(sourceArray[0], IpV4Util.getIpV4Value(sourceArray[1]), ip)) {
				// IP在限制列表里面，则阻止访问
				return true;
			}
		}
		// 不在黑名单列表，允许访问
		return false;
	}
	
	/**
	 * Results of StringValidator.isIp are cached under the "hostname.ip:" prefix in the same cache
	 * as the address checks.
	 */
	public boolean isIp(String input) {
		Cache<String, Object> cache = getOrCreateCaffeineCache();
		String key = StringUtil.build("hostname.ip:", input);
		Boolean cacheRtn = (Boolean) LocalCaffeineCacheEngine.get(cache, key);

		if (cacheRtn != null) {
			return cacheRtn;
		}
		
		boolean rtn = StringValidator.isIp(input);
		cache.put(key, rtn);
		return rtn;
	}
	
	

	/**
	 * 域名是否限制(黑名单)
	 * 
	 * @param domainListStr 允许的域名列表，逗号分隔
	 * @param input 待检查的域名
	 * @return 是否阻止访问
	 */
	public boolean isBlockHostname(String domainListStr, String input) {
		// The key is built from input alone, so while an entry is cached, a later call with a
		// different domainListStr gets the earlier answer.
		Cache<String, Object> cache = getOrCreateCaffeineCache();
		String key = StringUtil.build("block.hostname:", input);
		Boolean cacheRtn = (Boolean) LocalCaffeineCacheEngine.get(cache, key);

		if (cacheRtn != null) {
			return cacheRtn;
		}
		
		boolean rtn = isBlockHostnameInner(domainListStr, input);
		cache.put(key, rtn);
		return rtn;
	}
	private boolean isBlockHostnameInner(String domainListStr, String input) {
		// A blank list or a blank input is never blocked.
		if(StringUtil.isBlank(domainListStr) || StringUtil.isBlank(input)) {
			return false;
		}
		// 判断域名是否允许访问
		String patternVariableAny = "[\\*]{1}";
		// Splitting "a.com,,b.com" gives three items, and the blank middle one is skipped below.
		String[] domainListArray = domainListStr.split(",");
		for(String domain : domainListArray) {
			if(StringUtil.isBlank(domain)) {
				continue;
			}
			
			// Each domain is first tested against the single-asterisk pattern; when it matches,
			// "/" is prepended, and the resulting string is then used as the pattern checked
			// against input.
			boolean isContainAny = StringValidator.valid(patternVariableAny, domain);
			
			if(isContainAny) {
				domain  = StringUtil.build("/",domain);
			}
			boolean isMatch = StringValidator.valid(domain, input);
			// One matching domain allows the input, so the method returns true only after every
			// non-blank domain fails to match.
			if(isMatch) {
				return false;
			}
		}
		//不是允许的，阻止访问
		return true;
	}
	
}
