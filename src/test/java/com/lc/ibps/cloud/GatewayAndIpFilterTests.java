/*
 * Sends real HTTP requests through the gateway filter to the shared service, and calls the IP
 * allowlist and blocklist rules directly. A refused request returns the 6001 illegal-request JSON
 * instead of the echoed host name.
 */
package com.lc.ibps.cloud;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lc.ibps.cloud.config.GatewayConfig;
import com.lc.ibps.cloud.config.IpConfig;

import java.util.Collections;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class GatewayAndIpFilterTests extends AbstractWebTest {
	private static final String ILLEGAL_REQUEST = "{\"state\":6001,\"message\":\"非法请求\",\"cause\":\"非法请求\"}";

	@Autowired
	private GatewayConfig gatewayConfig;

	@Autowired
	private IpConfig ipConfig;

	@Test
	void gatewayFilterLetsOnlySecretsAndIgnoredUrlsPass() {
		// Requests with no header or a wrong secret are refused. The gateway secret or the inner
		// header pair lets the request through.
		assertEquals(ILLEGAL_REQUEST, get("/echo/host"));
		assertEquals(ILLEGAL_REQUEST, get("/echo/host", GATEWAY_HEADER, "wrong"));
		assertEquals("localhost", get("/echo/host", GATEWAY_HEADER, GATEWAY_SECRET));
		assertEquals("localhost", get("/echo/host", "X-Authorization-inner", "ibps-inner-secret"));
		// No header is sent, yet /run/state/echo passes, so the test settings list it as an
		// ignored URL.
		assertEquals("localhost", get("/run/state/echo"));
	}

	@Test
	void disabledGatewayLetsAllPass() {
		// The gateway config is the shared bean, so the finally block turns the filter back on for
		// later tests.
		gatewayConfig.setDisable(true);
		try {
			assertEquals("localhost", get("/echo/host"));
		} finally {
			gatewayConfig.setDisable(false);
		}
	}

	@Test
	void allowlistRejectsAddressOutsideItsSegment() {
		assertEquals("localhost", get("/echo/host", GATEWAY_HEADER, GATEWAY_SECRET, "X-Forwarded-For", "127.0.0.1"));
		assertEquals(ILLEGAL_REQUEST, get("/echo/host", GATEWAY_HEADER, GATEWAY_SECRET, "X-Forwarded-For", "127.0.0.2, 127.0.0.1"));
	}

	@Test
	void blocklistBlocksItsSegmentOrEverything() {
		Set<String> blocklist = ipConfig.getBlocklist();
		try {
			ipConfig.setBlocklist(Collections.singleton("127.0.1.0,255.255.255.0"));
			assertTrue(ipConfig.isBlock("127.0.1.9"));
			assertFalse(ipConfig.isBlock("127.0.2.9"));
			ipConfig.setBlocklist(Collections.singleton("0.0.0.0,0.0.0.0"));
			assertTrue(ipConfig.isBlock("127.0.3.9"));
		} finally {
			ipConfig.setBlocklist(blocklist);
		}
	}
}
