package com.lc.ibps.cloud;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.lc.ibps.cloud.config.DbMessageSourceConfig;

import java.util.Locale;

import javax.validation.constraints.NotNull;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.MessageSource;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.validation.beanvalidation.LocalValidatorFactoryBean;

class MessageSourceTests extends AbstractWebTest {

	@Autowired
	private MessageSource messageSource;

	@Autowired
	private DbMessageSourceConfig dbMessageSourceConfig;

	@Autowired
	private LocalValidatorFactoryBean validator;

	@Test
	void bundleResolvesCodeInTwoLocales() {
		dbMessageSourceConfig.setDbEnabled(false);
		try {
			assertEquals("你好", messageSource.getMessage("test.hello", null, Locale.SIMPLIFIED_CHINESE));
			assertEquals("from bundle", messageSource.getMessage("test.override", null, Locale.US));
		} finally {
			dbMessageSourceConfig.setDbEnabled(true);
		}
	}

	@Test
	void resolverWinsAndUnknownCodeFallsBackToBundle() {
		assertEquals("来自解析器", messageSource.getMessage("test.override", null, Locale.SIMPLIFIED_CHINESE));
		assertEquals("from resolver", messageSource.getMessage("test.override", new Object[] {1}, Locale.US));
		assertEquals("hello", messageSource.getMessage("test.hello", null, Locale.US));
	}

	@Test
	void validatorReportsConstraintMessageThroughIt() {
		LocaleContextHolder.setLocale(Locale.US);
		try {
			assertEquals("from resolver", validator.validate(new Form()).iterator().next().getMessage());
		} finally {
			LocaleContextHolder.resetLocaleContext();
		}
	}

	static class Form {
		@NotNull(message = "{test.override}")
		String name;
	}
}
