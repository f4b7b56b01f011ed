/*
 * Spring bean definitions that replace Ribbon's load balancer with a
 * BasicZoneAwareLoadBalancerProxy. The proxy is built from the injected client config, rule, ping,
 * server list, filter and list updater. The class also registers a BasicLoadBalancerRandomRule
 * bean.
 */
package com.lc.ibps.cloud.ribbon.loadbalancer;

import com.netflix.client.config.IClientConfig;
import com.netflix.loadbalancer.ILoadBalancer;
import com.netflix.loadbalancer.IPing;
import com.netflix.loadbalancer.IRule;
import com.netflix.loadbalancer.Server;
import com.netflix.loadbalancer.ServerList;
import com.netflix.loadbalancer.ServerListFilter;
import com.netflix.loadbalancer.ServerListUpdater;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Bean;

/**
 * 描述：Ribbon负载均衡配置
 *
 */
public class BasicRibbonConfiguration {

    private static final Logger log = LoggerFactory.getLogger(BasicRibbonConfiguration.class);

    /**
     * Logs which IRule implementation was injected, since the balancer's behaviour depends on it.
     */
    @Bean
    public ILoadBalancer ribbonLoadBalancer(IClientConfig clientConfig, ServerList<Server> serverList, ServerListFilter<Server> serverListFilter, IRule rule, IPing ping, ServerListUpdater serverListUpdater) {
        if (log.isInfoEnabled()) {
            log.info("The ribbon rule is '{}'.", rule.getClass().getName());
        }
        return new BasicZoneAwareLoadBalancerProxy(clientConfig, rule, ping, serverList, serverListFilter, serverListUpdater);
    }

    @Bean
    public BasicLoadBalancerRandomRule BasicLoadBalancerRandomRule() {
        return new BasicLoadBalancerRandomRule();
    }

}
