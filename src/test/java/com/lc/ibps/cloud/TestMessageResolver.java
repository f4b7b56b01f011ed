/*
 * Test resolver bean used by the message source. It returns test.override in zh-CN and en, an
 * empty list for any other code, and null from the lookup by language.
 */
package com.lc.ibps.cloud;

import com.lc.ibps.api.base.validation.IMessageResolver;
import com.lc.ibps.api.base.validation.LocaleMessage;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.springframework.stereotype.Component;

/**
 * The caller's message resolver: knows only test.override.
 */
@Component
public class TestMessageResolver implements IMessageResolver {

	@Override
	public List<LocaleMessage> getMessages(String code) {
		if ("test.override".equals(code)) {
			// The hyphenated and language-only tags still match zh_CN and en_US locales, as
			// MessageSourceTests shows.
			return Arrays.asList(new LocaleMessage("zh-CN", "来自解析器"), new LocaleMessage("en", "from resolver"));
		}
		return Collections.emptyList();
	}

	@Override
	public LocaleMessage getMessages(String language, String code) {
		return null;
	}
}
