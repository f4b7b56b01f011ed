/*
 * Holds application settings bound from the com.lc.app prefix, plus the name, port and client IP
 * injected from other keys through @Value. The ribbon flags and the per-host weight map are plain
 * bound values. getOrderedWeight turns the weight map into a new map sorted by weight.
 */
package com.lc.ibps.cloud.config;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;

/**
 * 应用配置
 *
 */
@Configuration
@ConfigurationProperties("com.lc.app")
public class ApplicationConfig {

	/**
	 * These three are injected from fixed keys and have no setters, so prefix binding does not
	 * change them.
	 */
	@Value("${spring.application.name}")
	private String name;

	@Value("${server.port}")
	private int port;

	@Value("${spring.cloud.client.ip-address}")
	private String ipAddress;

	private String id;

	private String version;

	/**
	 * 进程号文件路径
	 */
	private String pidFileFullPath;

	/**
	 * 是否按客户端IP保持调用同一服务
	 */
	private boolean ribbonProxy = false;

	/**
	 * 是否优先调用与客户端IP相同主机上的服务
	 */
	private boolean ribbonLocalProxy = false;

	/**
	 * 主机的权重
	 */
	private Map<String, Integer> weight = new HashMap<>(16);

	public String getName() {
		return name;
	}

	public int getPort() {
		return port;
	}

	public String getIpAddress() {
		return ipAddress;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getPidFileFullPath() {
		return pidFileFullPath;
	}

	public void setPidFileFullPath(String pidFileFullPath) {
		this.pidFileFullPath = pidFileFullPath;
	}

	public boolean isRibbonProxy() {
		return ribbonProxy;
	}

	public void setRibbonProxy(boolean ribbonProxy) {
		this.ribbonProxy = ribbonProxy;
	}

	public boolean isRibbonLocalProxy() {
		return ribbonLocalProxy;
	}

	public void setRibbonLocalProxy(boolean ribbonLocalProxy) {
		this.ribbonLocalProxy = ribbonLocalProxy;
	}

	/**
	 * Replaces the default empty map; pass a non-null map, since getOrderedWeight streams it
	 * directly.
	 */
	public void setWeight(Map<String, Integer> weight) {
		this.weight = weight;
	}

	/**
	 * 按权重从高到低排列的主机
	 */
	public Map<String, Integer> getOrderedWeight() {
		// A fresh LinkedHashMap is built on each call so its insertion order records the sort; the
		// stored map is never reordered.
		Map<String, Integer> orderedWeight = new LinkedHashMap<>();
		// Sorts entries by weight, highest first: {a=1, b=5, c=3} gives {b=5, c=3, a=1}. Hosts
		// with equal weight keep the HashMap's iteration order, and a null weight value would
		// throw during comparison.
		weight.entrySet().stream()
				.sorted(Map.Entry.<String, Integer>comparingByValue().reversed())
				.forEachOrdered(entry -> orderedWeight.put(entry.getKey(), entry.getValue()));
		return orderedWeight;
	}
}
