/*
 * Base for web tests that boots the whole application on a random port with test.properties and
 * hands subclasses a REST client and the application config. Spring's test context cache reuses
 * that started service for each subclass with matching settings. Anything a test changes on these
 * shared beans therefore stays changed for later tests unless the test restores it.
 */
package com.lc.ibps.cloud;

import com.lc.ibps.cloud.config.ApplicationConfig;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.context.SpringBootTest.WebEnvironment;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.test.context.TestPropertySource;

/**
 * One started service shared by the tests whose settings agree.
 */
@SpringBootTest(classes = IbpsCloudApplication.class, webEnvironment = WebEnvironment.RANDOM_PORT)
@TestPropertySource("classpath:test.properties")
public abstract class AbstractWebTest {
	/**
	 * Header name and secret the gateway filter accepts in the test settings.
	 * GatewayAndIpFilterTests and RibbonLoadBalancerTests send them.
	 */
	protected static final String GATEWAY_HEADER = "X-Authorization-gateway";
	protected static final String GATEWAY_SECRET = "ibps-gateway-secret";

	@Autowired
	protected TestRestTemplate restTemplate;

	@Autowired
	protected ApplicationConfig appConfig;

	/**
	 * GET with the given headers, given as name, value pairs.
	 */
	protected String get(String url, String... headers) {
		HttpHeaders httpHeaders = new HttpHeaders();
		// headers must come in pairs; an odd count throws ArrayIndexOutOfBoundsException when it
		// reads the value after the last name.
		for (int i = 0; i < headers.length; i += 2) {
			httpHeaders.add(headers[i], headers[i + 1]);
		}
		// Only the body is returned, so the error JSON a filter writes is compared as plain text.
		return restTemplate.exchange(url, HttpMethod.GET, new HttpEntity<>(httpHeaders), String.class).getBody();
	}
}
