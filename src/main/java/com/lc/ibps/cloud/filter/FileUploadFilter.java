/*
 * Rejects multipart requests whose declared body length is greater than a configured byte limit,
 * before any later filter reads them. Requests that are not multipart, and multipart ones within
 * the limit, go straight on to chain.doFilter.
 */
package com.lc.ibps.cloud.filter;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.base.core.exception.BaseException;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.fileupload.servlet.ServletRequestContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;

/**
 * 上传过滤器，用于过滤文件上传的一些参数限制
 * 
 */
public class FileUploadFilter implements Filter {
	private static final Logger logger = LoggerFactory.getLogger(FileUploadFilter.class);
	
	/**
	 * Limit in bytes from file.maxUploadSize, 10240000 when the property is unset.
	 */
	@Value("${file.maxUploadSize:10240000}")	//默认的最大文件大小配置
	private long maxSize;
	
	@Override
	public void init(FilterConfig filterConfig) throws ServletException {
		if (logger.isDebugEnabled()) {
			logger.debug("fileUploadFilter initial.");
		}
	}

	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
		HttpServletRequest httpServletRequest = (HttpServletRequest) request;
		if (httpServletRequest != null && ServletFileUpload.isMultipartContent(httpServletRequest)) {
			ServletRequestContext ctx = new ServletRequestContext(httpServletRequest);
			// The check uses the declared content length rather than counting bytes read, and the
			// comparison is strict, so a body exactly maxSize long is accepted.
			long requestSize = ctx.getContentLength();
			if (requestSize > maxSize) {
				// The failure is thrown as a BaseException, not written to the response. The size
				// is shown in whole megabytes by integer division: the default 10240000 / 1024 =
				// 10000, then / 1024 = 9.
				throw new BaseException(StateEnum.ERROR_SYSTEM_MAXIMUM_FILE_SIZE.getCode(), String.format(StateEnum.ERROR_SYSTEM_MAXIMUM_FILE_SIZE.getText(), maxSize / 1024 / 1024), maxSize / 1024 / 1024);
			}
		}
		chain.doFilter(request, response);
	}

	@Override
	public void destroy() {

	}

}
