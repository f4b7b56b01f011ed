package com.lc.ibps.base.core.exception;

/**
 * 替身：代替 IBPS 基础库的同名类（stand-in for the IBPS base library's BaseException）。
 * 带状态码的运行时异常。
 */
public class BaseException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	private final int code;

	public BaseException(int code, String message, Object... args) {
		super(message);
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
