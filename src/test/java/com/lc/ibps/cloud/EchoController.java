package com.lc.ibps.cloud;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * Test endpoint: answers the host name the request was sent to.
 */
@RestController
public class EchoController {

	@GetMapping({"/echo/host", "/run/state/echo"})
	public String host(HttpServletRequest request) {
		// The server name comes from the Host header, so tests see which host was called.
		return request.getServerName();
	}
}
