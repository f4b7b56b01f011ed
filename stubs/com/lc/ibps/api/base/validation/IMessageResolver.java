package com.lc.ibps.api.base.validation;

import java.util.List;

/**
 * 替身：代替 IBPS 基础库的同名接口（stand-in for the IBPS base library's IMessageResolver）。
 * 由使用本工程的程序提供实现，从数据库等处读取国际化消息。
 */
public interface IMessageResolver {

	/**
	 * 获取编码在各语言下的消息
	 */
	List<LocaleMessage> getMessages(String code);

	/**
	 * 获取编码在指定语言下的消息
	 */
	LocaleMessage getMessages(String language, String code);
}
