/*
 * Picks the backend server for a Ribbon call and keeps that choice sticky for one caller IP and
 * service within the request-local model. proxy checks the ribbon-proxy switch and then hands off
 * to proxyServer. proxyServer builds a key from the caller IP and the service name. getServer then
 * looks for a stored server hash that still matches a live list entry. If none matches,
 * putCloseServer picks a server and putServer records it, so getServer and putServer must hash the
 * same way.
 */
package com.lc.ibps.cloud.ribbon.loadbalancer;

import com.lc.ibps.base.core.encrypt.EncryptUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.cloud.config.ApplicationConfig;
import com.lc.ibps.cloud.request.RequestLocal;
import com.lc.ibps.cloud.request.RequestLocalModel;
import com.netflix.loadbalancer.Server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 *
 * <pre>
 * 描述：随机策略
 * 构建组：ibps-server
 * </pre>
 */
public class BasicLoadBalancerRandomRule {
	private Logger logger = LoggerFactory.getLogger(BasicLoadBalancerRandomRule.class);

	@Autowired
	private ApplicationConfig applicationConfig;

	/**
	 * 获取实际的代理Server
	 *
	 * @param servers
	 * @return
	 */
	public Server proxy(List<Server> servers, Server server) {
		// When the proxy switch is off, the server Ribbon already chose passes through unchanged.
		if (applicationConfig.isRibbonProxy()) {
			return proxyServer(servers, server);
		}
		return server;
	}

	/**
	 * 获取实际的代理Server
	 *
	 * @param servers
	 * @return
	 */
	private Server proxyServer(List<Server> servers, Server server) {
		// With no candidate list or no chosen server there is nothing to choose between, so the
		// input is returned as is.
		if (BeanUtils.isEmpty(servers) || BeanUtils.isEmpty(server)) {
			return server;
		}
		if (logger.isDebugEnabled()) {
			logger.debug("loadbalance server for {} in {}", server.getMetaInfo().getAppName(), servers);
		}
		RequestLocalModel requestLocal = RequestLocal.current();
		// Without a request-local model there is nowhere to remember the choice, so the original
		// server is used.
		if (requestLocal == null) {
			String serviceName = server.getMetaInfo().getAppName();
			String address = server.getHostPort();
			if (logger.isDebugEnabled()) {
				logger.debug("default loadbalance server for {} of {}", serviceName, address);
			}
			return server;
		}
		try {
			if (logger.isDebugEnabled()) {
				logger.debug("start");
			}
			String ip = requestLocal.getIp();
			if (logger.isDebugEnabled()) {
				logger.debug("loadbalance server from {} for {}", ip, server.getMetaInfo().getAppName());
			}
			// 检查是否存在
			String appName = server.getMetaInfo().getAppName();
			// The key hashes "ip_appName", so one caller gets one remembered server per service.
			String key = EncryptUtil.encryptMd5(StringUtil.build(ip, "_", appName).getBytes());

			// A single server is still recorded, so the key is already filled if more instances
			// appear later.
			if (servers.size() == 1) {
				putServer(key, requestLocal, server);
				if (logger.isDebugEnabled()) {
					logger.debug("only one server available");
				}
				return server;
			}

			// A stored choice is reused only while a server in the current list hashes to it; if
			// that instance has left, getServer returns null and a new one is picked.
			Server oldServer = getServer(key, requestLocal, servers);
			if (oldServer != null) {
				if (logger.isDebugEnabled()) {
					logger.debug("load old server");
				}
				return oldServer;
			}

			server = putCloseServer(key, requestLocal, servers, server);
			if (logger.isDebugEnabled()) {
				logger.debug("load new server");
			}
		} finally {
			if (logger.isDebugEnabled()) {
				logger.debug("end");
			}
		}
		return server;
	}

	/**
	 * Stores the MD5 of "host:port_appName" under the caller key; getServer recomputes the same
	 * string for every candidate to find a match.
	 */
	private void putServer(String key, RequestLocalModel requestLocal, Server server) {
		String serviceName = server.getMetaInfo().getAppName();
		String address = server.getHostPort();
		String md5 = EncryptUtil.encryptMd5(StringUtil.build(address, "_", serviceName).getBytes());
		requestLocal.putLoadBalance(key, md5);
		if (logger.isDebugEnabled()) {
			logger.debug("loadbalance server for {} of {}", serviceName, address);
		}
	}

	private Server putCloseServer(String key, RequestLocalModel requestLocal, List<Server> servers, Server server) {
		String ip = requestLocal.getIp();
		Server closeServer = null;
		List<Server> closeServers = new ArrayList<Server>();
		// 获取本地开启服务列表
		if (applicationConfig.isRibbonLocalProxy()) {
			for (Server tserver : servers) {
				String host = tserver.getHost();
				// 只保留与请求IP相同且可用的服务
				if (ip.equals(host) && (tserver.isAlive() || tserver.isReadyToServe())) {
					closeServers.add(tserver);
					if (logger.isDebugEnabled()) {
						logger.debug("loadbalance for local server {} of {}", tserver.getMetaInfo().getAppName(), host);
					}
				}
			}
		}
		// With no local candidate, weight-map keys are walked in the order getOrderedWeight gives,
		// and the first listed host that is alive wins. Two servers on one host collapse to the
		// later one in serversMap.
		if (BeanUtils.isEmpty(closeServers)) {
			Map<String, Integer> weight = applicationConfig.getOrderedWeight();
			if (logger.isDebugEnabled()) {
				logger.debug("loadbalance server weight map {}", weight);
			}
			Map<String, Server> serversMap = new LinkedHashMap<>();
			for (Server tserver : servers) {
				String host = tserver.getHost();
				serversMap.put(host, tserver);
			}
			for (String weightHost : weight.keySet()) {
				closeServer = serversMap.get(weightHost);
				if (!BeanUtils.isNotEmpty(closeServer) || !closeServer.isAlive()) {
					continue;
				}
				if (logger.isDebugEnabled()) {
					logger.debug("loadbalance for server {} of {} weight={}.", closeServer.getMetaInfo().getAppName(), weightHost, weight.get(weightHost));
				}
				break;
			}
			// 默认使用原始选中的服务
			if (BeanUtils.isEmpty(closeServer) || !closeServer.isAlive()) {
				closeServer = server;
			}
		} else {
			if (closeServers.size() == 1) {
				closeServer = closeServers.get(0);
			} else {
				// Several local candidates are chosen uniformly at random; for example, with three
				// of them, idx is 0, 1 or 2.
				Random rand = new Random();
				int idx = rand.nextInt(closeServers.size());
				closeServer = closeServers.get(idx);
			}
		}

		putServer(key, requestLocal, closeServer);
		return closeServer;
	}

	/**
	 * Returns null both when nothing is stored for the key and when the stored hash matches no
	 * current server.
	 */
	private Server getServer(String key, RequestLocalModel requestLocal, List<Server> servers) {
		String val = requestLocal.getLoadBalance(key);
		if (StringUtil.isEmpty(val)) {
			return null;
		}
		for (Server server : servers) {
			String address = server.getHostPort();
			String serviceName = server.getMetaInfo().getAppName();
			String md5 = EncryptUtil.encryptMd5(StringUtil.build(address, "_", serviceName).getBytes());
			if (val.equals(md5)) {
				if (logger.isDebugEnabled()) {
					logger.debug("loadbalance server for {} of {}", serviceName, address);
				}
				return server;
			}
		}
		return null;
	}
}
