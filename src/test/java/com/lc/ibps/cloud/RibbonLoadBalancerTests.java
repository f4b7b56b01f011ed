package com.lc.ibps.cloud;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.lc.ibps.cloud.request.RequestLocal;
import com.lc.ibps.cloud.request.RequestLocalModel;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.web.client.RestTemplate;

class RibbonLoadBalancerTests extends AbstractWebTest {

	@Autowired
	private RestTemplate loadBalanced;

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
		assertEquals("127.0.0.1", call());

		newRequestFrom("127.0.0.1");
		assertEquals("localhost", call());
		assertEquals("localhost", call());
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
