/*
 * Calls the hostname filter directly with mock requests. It runs in a context of its own because
 * the force-domain properties differ from the shared web settings. The allowed hosts are localhost
 * and subdomains of example.com; any other host gets the 6002 illegal-domain JSON.
 */
package com.lc.ibps.cloud;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import javax.servlet.Filter;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

@SpringBootTest(classes = IbpsCloudApplication.class, properties = {"com.lc.ibps.domain.force.enabled=true",
		"com.lc.ibps.domain.force.allow=localhost,*.example.com"})
class HostnameFilterTests {
	private static final String ILLEGAL_DOMAIN = "{\"state\":6002,\"message\":\"非法域名访问\",\"cause\":\"非法域名访问\"}";

	// Several Filter beans exist in this context, and the field name selects which one is
	// injected.
	@Autowired
	private Filter hostnameFilter;

	/**
	 * The result written by the filter, or null when it passed the request on.
	 */
	private String filter(String host) throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest("GET", "/health");
		// MockHttpServletRequest derives the server name from the Host header and drops the port.
		request.addHeader("Host", host);
		MockHttpServletResponse response = new MockHttpServletResponse();
		MockFilterChain chain = new MockFilterChain();
		hostnameFilter.doFilter(request, response, chain);
		// MockFilterChain records a request only when the filter passes it on; null therefore
		// means the filter stopped the request and wrote its own body.
		return chain.getRequest() == null ? response.getContentAsString() : null;
	}

	@Test
	void onlyAllowedDomainsPass() throws Exception {
		// The port plays no part: localhost and a.example.com match, while an IP literal and
		// other.test do not.
		assertNull(filter("localhost:8080"));
		assertNull(filter("a.example.com:8080"));
		assertEquals(ILLEGAL_DOMAIN, filter("127.0.0.1:8080"));
		assertEquals(ILLEGAL_DOMAIN, filter("other.test"));
	}
}
