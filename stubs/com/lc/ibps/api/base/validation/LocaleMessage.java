package com.lc.ibps.api.base.validation;

/**
 * 替身：代替 IBPS 基础库的同名类（stand-in for the IBPS base library's LocaleMessage）。
 * 语言（如 en、zh_CN、zh-CN）及其消息。
 */
public class LocaleMessage {
	private final String locale;
	private final String message;

	public LocaleMessage(String locale, String message) {
		this.locale = locale;
		this.message = message;
	}

	public String getLocale() {
		return locale;
	}

	public String getMessage() {
		return message;
	}
}
