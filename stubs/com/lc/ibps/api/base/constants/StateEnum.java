package com.lc.ibps.api.base.constants;

/**
 * 替身：代替 IBPS 基础库的同名类（stand-in for the IBPS base library's StateEnum）。
 * 请求状态码及其提示。
 */
public enum StateEnum {
	ILLEGAL_REQUEST(6001, "非法请求"),
	ILLEGAL_DOMAIN(6002, "非法域名访问"),
	ERROR_SYSTEM_MAXIMUM_FILE_SIZE(6003, "上传文件过大，不得超过%dMB");

	private final int code;
	private final String text;

	StateEnum(int code, String text) {
		this.code = code;
		this.text = text;
	}

	public int getCode() {
		return code;
	}

	public String getText() {
		return text;
	}
}
