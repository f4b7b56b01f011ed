package com.lc.ibps.base.core.cache;

import com.github.benmanes.caffeine.cache.Cache;
import com.github.benmanes.caffeine.cache.Caffeine;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

/**
 * 替身：代替 IBPS 基础库的同名类（stand-in for the IBPS base library's LocalCaffeineCacheEngine）。
 * 按名称保存本地 Caffeine 缓存。
 */
public class LocalCaffeineCacheEngine {
	private static final Map<String, Cache<String, Object>> CACHES = new ConcurrentHashMap<>();

	/**
	 * 获取名称对应的缓存，首次调用时按最大数量和写入后过期时间（大于0时）创建
	 */
	public static Cache<String, Object> getOrCreateCache(String name, long maximumSize, long duration, TimeUnit unit) {
		return CACHES.computeIfAbsent(name, key -> {
			Caffeine<Object, Object> builder = Caffeine.newBuilder().maximumSize(maximumSize);
			if (duration > 0) {
				builder.expireAfterWrite(duration, unit);
			}
			return builder.build();
		});
	}

	public static Object get(Cache<String, Object> cache, String key) {
		return cache.getIfPresent(key);
	}

	public static void put(Cache<String, Object> cache, String key, Object value) {
		cache.put(key, value);
	}
}
