/*
 * Wraps Ribbon's zone-aware balancer so that each pick made by the configured rule passes through
 * BasicLoadBalancerRandomRule.proxy together with the currently reachable servers. Whatever proxy
 * returns is the server callers receive.
 */
package com.lc.ibps.cloud.ribbon.loadbalancer;

import com.netflix.client.config.IClientConfig;
import com.netflix.loadbalancer.IPing;
import com.netflix.loadbalancer.IRule;
import com.netflix.loadbalancer.Server;
import com.netflix.loadbalancer.ServerList;
import com.netflix.loadbalancer.ServerListFilter;
import com.netflix.loadbalancer.ServerListUpdater;
import com.netflix.loadbalancer.ZoneAwareLoadBalancer;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * 描述：Ribbon负载均衡代理，在选中的服务上按客户端IP代理
 *
 */
public class BasicZoneAwareLoadBalancerProxy extends ZoneAwareLoadBalancer<Server> {

	/**
	 * Field injection means this rule is set only when the balancer is created as a Spring bean;
	 * chooseServer relies on it.
	 */
	@Autowired
	private BasicLoadBalancerRandomRule basicLoadBalancerRandomRule;

	public BasicZoneAwareLoadBalancerProxy(IClientConfig clientConfig, IRule rule, IPing ping, ServerList<Server> serverList, ServerListFilter<Server> filter,
			ServerListUpdater serverListUpdater) {
		super(clientConfig, rule, ping, serverList, filter, serverListUpdater);
	}

	@Override
	public Server chooseServer(Object key) {
		Server server = super.chooseServer(key);
		// The parent's zone-aware pick is made first and given to proxy along with the reachable
		// list, so proxy decides whether to keep it.
		return basicLoadBalancerRandomRule.proxy(getReachableServers(), server);
	}
}
