/*
 * Calls the upload-size filter and LogFilter directly with mock requests, and renders a log event
 * through the %msgle and %exle pattern converters. The upload limit and the MDC keys come from the
 * shared test settings.
 */
package com.lc.ibps.cloud;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.cloud.filter.LogFilter;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.Filter;

import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.impl.Log4jLogEvent;
import org.apache.logging.log4j.core.layout.PatternLayout;
import org.apache.logging.log4j.message.SimpleMessage;
import org.junit.jupiter.api.Test;
import org.slf4j.MDC;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

class UploadAndLogFilterTests extends AbstractWebTest {

	@Autowired
	private Filter fileUploadFilter;

	@Autowired
	private LogFilter logFilter;

	@Test
	void uploadOverMaximumSizeIsRefused() throws Exception {
		MockFilterChain chain = new MockFilterChain();
		// A body of exactly 1024*1024 bytes passes: the chain received the request.
		fileUploadFilter.doFilter(multipart(1024 * 1024), new MockHttpServletResponse(), chain);
		assertNotNull(chain.getRequest());

		// One byte over makes the filter throw BaseException instead of writing a response.
		BaseException e = assertThrows(BaseException.class,
				() -> fileUploadFilter.doFilter(multipart(1024 * 1024 + 1), new MockHttpServletResponse(), new MockFilterChain()));
		assertEquals(StateEnum.ERROR_SYSTEM_MAXIMUM_FILE_SIZE.getCode(), e.getCode());
		// The message is the state text formatted with 1, the limit in MB.
		assertEquals(String.format(StateEnum.ERROR_SYSTEM_MAXIMUM_FILE_SIZE.getText(), 1L), e.getMessage());
	}

	@Test
	void requestLogContextIsSetDuringAndClearedAfter() throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest("POST", "/echo/host");
		request.setRemoteAddr("127.0.0.5");
		// The trace header becomes the traceid MDC key. With no X-Forwarded-For, clientip is the
		// remote address.
		request.addHeader("X-Authorization-traceid", "trace-1");
		Map<String, String> seen = new HashMap<>();
		// The chain lambda copies the MDC while the filter is still active, which is the only
		// point where these keys are set.
		logFilter.doFilter(request, new MockHttpServletResponse(), (req, res) -> seen.putAll(MDC.getCopyOfContextMap()));

		assertEquals("trace-1", seen.get("traceid"));
		assertEquals("127.0.0.5", seen.get("clientip"));
		assertEquals("/echo/host", seen.get("url"));
		assertEquals("POST", seen.get("method"));
		// After the filter returns, the MDC must be null or empty, so no keys leak to the next
		// request on this thread.
		Map<String, String> after = MDC.getCopyOfContextMap();
		assertTrue(after == null || after.isEmpty(), String.valueOf(after));
	}

	@Test
	void logConvertersWriteOneLine() {
		// Turning off alwaysWriteExceptions leaves %exle as the only output of the throwable, with
		// | separating it from the message.
		PatternLayout layout = PatternLayout.newBuilder().withPattern("%msgle|%exle").withAlwaysWriteExceptions(false).build();
		LogEvent event = Log4jLogEvent.newBuilder().setMessage(new SimpleMessage("first\nsecond"))
				.setThrown(new IllegalStateException("outer")).build();
		String line = layout.toSerializable(event);

		// The newline in the message is removed without a space, and the exception follows on the
		// same line.
		assertTrue(line.startsWith("firstsecond|java.lang.IllegalStateException: outer"), line);
		assertFalse(line.contains("\n"), line);
	}

	/**
	 * The multipart content type plus a body of size zero bytes is all the filter needs to measure
	 * the upload; the body is never parsed.
	 */
	private static MockHttpServletRequest multipart(int size) {
		MockHttpServletRequest request = new MockHttpServletRequest("POST", "/upload");
		request.setContentType("multipart/form-data; boundary=x");
		request.setContent(new byte[size]);
		return request;
	}
}
