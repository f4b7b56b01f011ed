/*
 * Checks how messages are resolved in layers. With dbEnabled on, TestMessageResolver's entries
 * win; codes it lacks fall back to the i18n bundles, and turning the flag off leaves only the
 * bundles. It also checks that the validator resolves {code} messages through this source, and
 * that MessageSourceUtil finds bundles under a folder whose name contains a space.
 */
package com.lc.ibps.cloud;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lc.ibps.cloud.config.DbMessageSourceConfig;
import com.lc.ibps.cloud.util.MessageSourceUtil;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;
import java.util.Set;
import java.util.stream.Collectors;

import javax.validation.ConstraintViolation;
import javax.validation.constraints.NotNull;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.MessageSource;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.context.support.ReloadableResourceBundleMessageSource;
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
		// The flag lives on a shared bean, so the finally block turns it back on.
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
		// The resolver's "zh-CN" entry serves SIMPLIFIED_CHINESE and its language-only "en" entry
		// serves Locale.US.
		assertEquals("来自解析器", messageSource.getMessage("test.override", null, Locale.SIMPLIFIED_CHINESE));
		// The argument {1} changes nothing because the resolver's text has no placeholder.
		assertEquals("from resolver", messageSource.getMessage("test.override", new Object[] {1}, Locale.US));
		// The resolver returns an empty list for test.hello, so the bundle's English text is used.
		assertEquals("hello", messageSource.getMessage("test.hello", null, Locale.US));
		assertEquals("fallback", messageSource.getMessage("test.unknown", null, "fallback", Locale.US));
	}

	@Test
	void validatorReportsConstraintMessageThroughIt() {
		// The validator's message interpolation takes its locale from LocaleContextHolder, so this
		// selects the English texts.
		LocaleContextHolder.setLocale(Locale.US);
		try {
			// Both fields of Form are null, giving two violations. name's {test.override} resolves
			// to "from resolver"; code gets the default NotNull text.
			Set<String> messages = validator.validate(new Form()).stream().map(ConstraintViolation::getMessage)
					.collect(Collectors.toSet());
			assertEquals(2, messages.size());
			assertTrue(messages.contains("from resolver"));
		} finally {
			LocaleContextHolder.resetLocaleContext();
		}
	}

	@Test
	void bundlesAreFoundUnderPathWithSpace(@TempDir Path dir) throws Exception {
		File i18n = dir.resolve("ibps cloud/i18n").toFile();
		i18n.mkdirs();
		Files.write(new File(i18n, "space_en_US.properties").toPath(), "a=b".getBytes());
		Thread thread = Thread.currentThread();
		ClassLoader old = thread.getContextClassLoader();
		// Keeping the old loader as parent leaves the normal classpath visible. The added root is
		// the "ibps cloud" folder, whose URL encodes the space.
		try (URLClassLoader loader = new URLClassLoader(new URL[] {i18n.getParentFile().toURI().toURL()}, old)) {
			thread.setContextClassLoader(loader);
			ReloadableResourceBundleMessageSource source = new ReloadableResourceBundleMessageSource();
			MessageSourceUtil.addBeannames(source);
			// space_en_US.properties is reduced to its base name, without the locale suffix and
			// extension, and prefixed with classpath:.
			assertTrue(source.getBasenameSet().contains("classpath:i18n/space"));
		} finally {
			thread.setContextClassLoader(old);
		}
	}

	static class Form {
		@NotNull(message = "{test.override}")
		String name;

		@NotNull
		String code;
	}
}
