/*
 * Turns an upload-size failure into an APIResult with state 500 and a cause text that names the
 * configured limit in bytes. createExceptionResult tries four detectors in turn, looking only at
 * the throwable and its direct cause. It first checks by exception type, Spring MVC's
 * MaxUploadSizeExceededException and then any MultipartException. It then checks by known
 * container message text. Each detector is paired with a parser that extracts the exception or
 * message for its result builder. Limits come from Spring Boot's MultipartProperties, and null is
 * returned when no detector matches.
 */
package com.lc.ibps.cloud.util;

import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.ExceptionUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.cloud.entity.APIResult;

import org.springframework.boot.autoconfigure.web.servlet.MultipartProperties;
import org.springframework.util.unit.DataSize;
import org.springframework.web.multipart.MaxUploadSizeExceededException;
import org.springframework.web.multipart.MultipartException;

public class MultipartUtil {
	/**
	 * 创建文件大小异常结果.
	 */
	public static APIResult<Object> createExceptionResult(MultipartProperties multipartProperties, Throwable throwable) {
		// MaxUploadSizeExceededException is a subclass of MultipartException, so it must be tested
		// before the broader MultipartException check or it would take the generic path.
		if(isWebMultipartException(throwable)) { // Web MVC 文件大小异常
			return createWebMultipartExceptionResult(multipartProperties, parseWebMultipartException(throwable));
		}

		if(isUndertowMultipartException(throwable)) { // 内嵌tomcat/undertow 文件大小异常
			return createUndertowMultipartExceptionResult(multipartProperties, parseUndertowMultipartException(throwable));
		}
		// This is reached only when neither the throwable nor its cause is a MultipartException,
		// so this branch matches purely on the message text of either one.
		if(isUndertowMultipartExceptionMessage(throwable)) { // 通过message判断出的内嵌tomcat/undertow 文件大小异常
			return createUndertowMultipartExceptionResult(multipartProperties, parseUndertowMultipartExceptionMessage(throwable));
		}
		if(isJettyMultipartExceptionMessage(throwable)) { // 通过message判断出的内嵌jetty 文件大小异常
			return createJettyMultipartExceptionResult(multipartProperties, parseJettyMultipartExceptionMessage(throwable));
		}
		// Callers receive null for any other throwable, including one whose matching exception is
		// nested deeper than the direct cause.
		return null;
	}

	/**
	 * 创建Jetty文件大小异常.
	 */
	private static APIResult<Object> createJettyMultipartExceptionResult(MultipartProperties multipartProperties, final String exMessage) {
		APIResult<Object> result = new APIResult<Object>();
		// State 500 is set on every result built here, whichever limit was exceeded.
		result.setState(500);
		StringBuilder errBuilder = new StringBuilder();

		// The full Jetty phrase is checked first; a message that contains only "max filesize" is
		// reported against the total request limit instead.
		if(exMessage.contains("Multipart Mime part file exceeds max filesize")) { // 单文件超过文件大小
			DataSize maxFileSize = multipartProperties.getMaxFileSize();
			String message = "上传文件过大[单文件大小不得超过%s]";
			// A 10MB max-file-size gives toBytes 10485760, which is the number formatted into the
			// message.
			errBuilder.append(String.format(message, StringUtil.build(maxFileSize.toBytes(), "")));
		} else if(exMessage.contains("max filesize")) { // 总上传文件超过大小
			DataSize maxRequestSize = multipartProperties.getMaxRequestSize();
			String message = "上传文件过大[总上传文件大小不得超过%s]";
			errBuilder.append(String.format(message, StringUtil.build(maxRequestSize.toBytes(), "")));
		} else {
			// Messages that match neither phrase are passed through unchanged as the cause.
			errBuilder.append(exMessage);
		}
		result.setCause(errBuilder.toString());
		return result;
	}

	/**
	 * 创建 内嵌 tomcat或者 undertow 文件大小异常
	 */
	private static APIResult<Object> createUndertowMultipartExceptionResult(MultipartProperties multipartProperties, final String exMessage) {
		APIResult<Object> result = new APIResult<Object>();
		result.setState(500);
		StringBuilder errBuilder = new StringBuilder();
		// The longer phrase contains the shorter one, so this test must come first. The per-file
		// limit is reported for it, and the request limit only for other messages that contain the
		// shorter phrase.
		if(exMessage.contains("Connection terminated as request was larger than")) { // 单文件超过文件大小
			DataSize maxFileSize = multipartProperties.getMaxFileSize();
			String message = "上传文件过大[单文件大小不得超过%s]";
			errBuilder.append(String.format(message, StringUtil.build(maxFileSize.toBytes(), "")));
		} else if(exMessage.contains("as request was larger than")) { // 总上传文件超过大小
			DataSize maxRequestSize = multipartProperties.getMaxRequestSize();
			String message = "上传文件过大[总上传文件大小不得超过%s]";
			errBuilder.append(String.format(message, StringUtil.build(maxRequestSize.toBytes(), "")));
		} else {
			errBuilder.append(exMessage);
		}
		result.setCause(errBuilder.toString());
		return result;
	}

	/**
	 * 创建 内嵌 tomcat或者 undertow 文件大小异常
	 */
	private static APIResult<Object> createUndertowMultipartExceptionResult(MultipartProperties multipartProperties, final MultipartException ex) {
		APIResult<Object> result = new APIResult<Object>();
		result.setState(500);
		StringBuilder errBuilder = new StringBuilder();

		// Unlike the string overload, this takes its text from ExceptionUtil.analysisCause on the
		// exception rather than from a message, then applies the same phrase checks.
		String error = ExceptionUtil.analysisCause(ex);
		if(error.contains("Connection terminated as request was larger than")) { // 单文件超过文件大小
			DataSize maxFileSize = multipartProperties.getMaxFileSize();
			String message = "上传文件过大[单文件大小不得超过%s]";
			errBuilder.append(String.format(message, StringUtil.build(maxFileSize.toBytes(), "")));
		} else if(error.contains("as request was larger than")) { // 总上传文件超过大小
			DataSize maxRequestSize = multipartProperties.getMaxRequestSize();
			String message = "上传文件过大[总上传文件大小不得超过%s]";
			errBuilder.append(String.format(message, StringUtil.build(maxRequestSize.toBytes(), "")));
		} else {
			errBuilder.append(error);
		}
		result.setCause(errBuilder.toString());
		return result;
	}

	/**
	 * 创建 Web MVC 文件大小异常
	 */
	public static APIResult<Object> createWebMultipartExceptionResult(MultipartProperties multipartProperties, MaxUploadSizeExceededException ex) {
		// The text always names the per-file limit and is built without reading the exception
		// argument.
		APIResult<Object> result = new APIResult<Object>();
		result.setState(500);
		StringBuilder errBuilder = new StringBuilder();

		String message = "上传文件过大[单文件大小不得超过%s]";
		DataSize maxFileSize = multipartProperties.getMaxFileSize();
		errBuilder.append(String.format(message, StringUtil.build(maxFileSize.toBytes(), "")));
		result.setCause(errBuilder.toString());
		return result;
	}

	/**
	 * 判断是否是 Web MVC 文件大小异常.
	 */
	private static boolean isWebMultipartException(Throwable throwable) {
		// MaxUploadSizeExceededException 及其子类
		return BeanUtils.isInherit(throwable.getClass(), MaxUploadSizeExceededException.class) ||
				(throwable.getCause()!=null && BeanUtils.isInherit(throwable.getCause().getClass(), MaxUploadSizeExceededException.class));
	}

	/**
	 * 解析 Web MVC 文件大小异常
	 */
	private static MaxUploadSizeExceededException parseWebMultipartException(Throwable throwable) {
		// MaxUploadSizeExceededException 及其子类
		if( BeanUtils.isInherit(throwable.getClass(), MaxUploadSizeExceededException.class)) {
			// The throwable itself wins over its cause when both qualify.
			return (MaxUploadSizeExceededException)throwable;
		} else if(throwable.getCause()!=null && BeanUtils.isInherit(throwable.getCause().getClass(), MaxUploadSizeExceededException.class)) {
			return (MaxUploadSizeExceededException)throwable.getCause();
		}
		// This is not reached from createExceptionResult, which calls the parser only after
		// isWebMultipartException is true.
		return null;
	}

	/**
	 * 判断是否是 内嵌Tomcat或者undertow 文件大小异常
	 */
	private static boolean isUndertowMultipartException(Throwable throwable) {
		// 所有 MultipartException 子类
		return BeanUtils.isInherit(throwable.getClass(), MultipartException.class) ||
				(throwable.getCause()!=null && BeanUtils.isInherit(throwable.getCause().getClass(), MultipartException.class));
	}

	/**
	 * 解析 内嵌Tomcat或者undertow 文件大小异常
	 */
	private static MultipartException parseUndertowMultipartException(Throwable throwable) {
		// 所有 MultipartException 子类
		if(BeanUtils.isInherit(throwable.getClass(), MultipartException.class)) {
			return (MultipartException)throwable;
		} else if((throwable.getCause()!=null && BeanUtils.isInherit(throwable.getCause().getClass(), MultipartException.class))) {
			return (MultipartException)throwable.getCause();
		}
		return null;
	}

	/**
	 * 判断是否是 内嵌Tomcat或者undertow,且是文件大小超过阈值的异常信息。
	 */
	private static boolean isUndertowMultipartExceptionMessage(Throwable throwable) {
		// This includes the type test, so it is true for any MultipartException on the throwable
		// or its cause, as well as for the connection-terminated message text.
		return isUndertowMultipartException(throwable) || (throwable.getMessage()!=null && throwable.getMessage().contains("Connection terminated as request was larger than")) ||
				(throwable.getCause()!=null && throwable.getCause().getMessage()!=null && throwable.getCause().getMessage().contains("Connection terminated as request was larger than"));
	}

	/**
	 * 解析 内嵌Tomcat或者undertow,且是文件大小超过阈值的异常信息。
	 */
	private static String parseUndertowMultipartExceptionMessage(Throwable throwable) {
		// Type checks come before message checks, so a MultipartException's own message is
		// returned whatever its text.
		if(BeanUtils.isInherit(throwable.getClass(), MultipartException.class)) { // 多文件异常类
			return throwable.getMessage();
		} else if((throwable.getCause()!=null && BeanUtils.isInherit(throwable.getCause().getClass(), MultipartException.class))) { // 多文件异常类
			return throwable.getCause().getMessage();
		} else if(throwable.getMessage()!=null && throwable.getMessage().contains("Connection terminated as request was larger than")) { // 单文件超过文件大小
			return throwable.getMessage();
		} else if((throwable.getCause()!=null && throwable.getCause().getMessage()!=null && throwable.getCause().getMessage().contains("Connection terminated as request was larger than"))) { // 单文件超过文件大小
			return throwable.getCause().getMessage();
		}
		return null;
	}

	/**
	 * 判断是否是 内嵌Jetty,且是文件大小超过阈值的异常信息。
	 */
	private static boolean isJettyMultipartExceptionMessage(Throwable throwable) {
		// Matches only the per-file Jetty phrase, on the throwable or its direct cause.
		return (throwable.getMessage()!=null && throwable.getMessage().contains("Multipart Mime part file exceeds max filesize")) ||
				(throwable.getCause()!=null && throwable.getCause().getMessage()!=null && throwable.getCause().getMessage().contains("Multipart Mime part file exceeds max filesize"));
	}

	/**
	 * 解析是否是 内嵌Jetty,且是文件大小超过阈值的异常信息。
	 */
	private static String parseJettyMultipartExceptionMessage(Throwable throwable) {
		// The throwable's own message is preferred over its cause's when both contain the phrase.
		if(throwable.getMessage()!=null && throwable.getMessage().contains("Multipart Mime part file exceeds max filesize")) { // 单文件超过文件大小
			return throwable.getMessage();
		} else if((throwable.getCause()!=null && throwable.getCause().getMessage()!=null && throwable.getCause().getMessage().contains("Multipart Mime part file exceeds max filesize"))) { // 单文件超过文件大小
			return throwable.getCause().getMessage();
		}
		return null;
	}
}
