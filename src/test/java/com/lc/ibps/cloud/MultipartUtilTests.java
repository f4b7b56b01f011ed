package com.lc.ibps.cloud;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.lc.ibps.cloud.util.MultipartUtil;

import org.junit.jupiter.api.Test;
import org.springframework.boot.autoconfigure.web.servlet.MultipartProperties;
import org.springframework.web.multipart.MaxUploadSizeExceededException;
import org.springframework.web.multipart.MultipartException;

/**
 * Checks how MultipartUtil maps upload-size errors from Spring MVC and from Tomcat, Undertow or
 * Jetty messages to a result whose cause names the exceeded limit. The limits come from a default
 * MultipartProperties.
 */
class MultipartUtilTests {
	/**
	 * 1048576 and 10485760 are Spring Boot's default limits: 1MB per file and 10MB per request.
	 */
	private static final String SINGLE_FILE = "上传文件过大[单文件大小不得超过1048576]";
	private static final String REQUEST = "上传文件过大[总上传文件大小不得超过10485760]";

	private final MultipartProperties properties = new MultipartProperties();

	private String cause(Throwable throwable) {
		return MultipartUtil.createExceptionResult(properties, throwable).getCause();
	}

	@Test
	void webMvcMaximumSizeGivesSingleFileMessage() {
		assertEquals(SINGLE_FILE, cause(new MaxUploadSizeExceededException(1L)));
		// The same exception wrapped as a cause still matches, so the cause chain is searched.
		assertEquals(SINGLE_FILE, cause(new IllegalStateException(new MaxUploadSizeExceededException(1L))));
	}

	@Test
	void tomcatOrUndertowMessagesGiveTheirLimit() {
		// The number in the message chooses the text: 10485760 matches the request limit and
		// 1048576 the file limit, whether the message is on the top exception or a cause.
		assertEquals(REQUEST, cause(new MultipartException("parse", new IllegalStateException("UT000020: as request was larger than 10485760"))));
		assertEquals(SINGLE_FILE, cause(new MultipartException("Connection terminated as request was larger than 1048576")));
		assertEquals(SINGLE_FILE, cause(new IllegalStateException("UT000020: Connection terminated as request was larger than 1048576")));
	}

	@Test
	void jettyMessagesGiveSingleFileMessage() {
		// Jetty's message carries no size, yet both the direct and the wrapped form give the
		// single-file text.
		assertEquals(SINGLE_FILE, cause(new IllegalStateException("Multipart Mime part file exceeds max filesize")));
		assertEquals(SINGLE_FILE, cause(new RuntimeException(new IllegalStateException("Multipart Mime part file exceeds max filesize"))));
	}

	@Test
	void unrelatedExceptionGivesNull() {
		// null means the exception is not an upload-size error.
		assertNull(MultipartUtil.createExceptionResult(properties, new IllegalStateException("other")));
	}
}
