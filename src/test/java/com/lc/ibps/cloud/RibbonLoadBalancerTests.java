/*
 * Calls the test service through a load-balanced RestTemplate under the client name ibps-echo, so
 * the echoed host name shows which server Ribbon picked. Each test puts the caller's IP in
 * RequestLocal, which BasicLoadBalancerRandomRule reads along with appConfig's local-proxy flag
 * and weight map. clear resets both after every test.
 */
package com.lc.ibps.cloud;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.lc.ibps.cloud.request.RequestLocal;
import com.lc.ibps.cloud.request.RequestLocalModel;
import com.lc.ibps.cloud.ribbon.loadbalancer.BasicLoadBalancerRandomRule;
import com.netflix.loadbalancer.Server;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cloud.netflix.ribbon.SpringClientFactory;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.web.client.RestTemplate;

class RibbonLoadBalancerTests extends AbstractWebTest {

	@Autowired
	private RestTemplate loadBalanced;

	@Autowired
	private SpringClientFactory clientFactory;

	@AfterEach
	void clear() {
		RequestLocal.remove();
		appConfig.setRibbonLocalProxy(false);
	}

	@Test
	void clientKeepsItsServerPrefersLocalHostElseHighestWeight() {
		appConfig.setRibbonLocalProxy(true);
		newRequestFrom("127.0.0.1");
		assertEquals("127.0.0.1", call());
		appConfig.setRibbonLocalProxy(false);
		// The flag is now off, but the same RequestLocal keeps its earlier server.
		assertEquals("127.0.0.1", call());

		// A new request with the flag off gets localhost, the highest-weight server in the test
		// settings, on every call.
		newRequestFrom("127.0.0.1");
		assertEquals("localhost", call());
		assertEquals("localhost", call());
	}

	@Test
	void deadWeightedServerFallsBackToChosenOne() {
		Server chosen = new Server("localhost", 80);
		Server dead = new Server("127.0.0.1", 80);
		dead.setAlive(false);
		Map<String, Integer> weight = appConfig.getOrderedWeight();
		appConfig.setWeight(Collections.singletonMap("127.0.0.1", 1));
		newRequestFrom("127.0.0.1");
		// Gets the rule instance from the ibps-echo client's own Ribbon context.
		BasicLoadBalancerRandomRule rule = clientFactory.getInstance("ibps-echo", BasicLoadBalancerRandomRule.class);
		try {
			// The weighted server is marked not alive, so proxy returns the server it was given,
			// the same instance.
			assertSame(chosen, rule.proxy(Arrays.asList(chosen, dead), chosen));
		} finally {
			appConfig.setWeight(weight);
		}
	}

	private void newRequestFrom(String ip) {
		RequestLocalModel current = new RequestLocalModel();
		current.setIp(ip);
		RequestLocal.setCurrent(current);
	}

	private String call() {
		HttpHeaders headers = new HttpHeaders();
		headers.add(GATEWAY_HEADER, GATEWAY_SECRET);
		return loadBalanced.exchange("http://ibps-echo/echo/host", HttpMethod.GET, new HttpEntity<>(headers), String.class).getBody();
	}
}
