package com.lc.ibps.base.core.util.string;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 替身：代替 IBPS 基础库的同名类（stand-in for the IBPS base library's StringFormater）。
 */
public class StringFormater {

	/**
	 * 按顺序取出每个匹配：第1组 -> 整个匹配
	 */
	public static Map<String, String> transferKeyAndToReplace(String text, String regex) {
		Map<String, String> result = new LinkedHashMap<>();
		Matcher matcher = Pattern.compile(regex).matcher(text);
		while (matcher.find()) {
			result.put(matcher.group(1), matcher.group());
		}
		return result;
	}

	/**
	 * 每个匹配替换为其第1组在 values 中的值，没有值的保留原样
	 */
	public static String replaceByMap(String text, Map<String, String> values, String regex) {
		Matcher matcher = Pattern.compile(regex).matcher(text);
		StringBuffer buffer = new StringBuffer();
		while (matcher.find()) {
			String value = values.getOrDefault(matcher.group(1), matcher.group());
			matcher.appendReplacement(buffer, Matcher.quoteReplacement(value));
		}
		matcher.appendTail(buffer);
		return buffer.toString();
	}
}
