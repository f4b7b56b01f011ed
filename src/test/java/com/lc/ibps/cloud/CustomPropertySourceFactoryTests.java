/*
 * Checks how CustomPropertySourceFactory resolves an {active} location and when it loads the saas
 * file. load reads from the normal test classpath. loadFrom writes files into a temporary config
 * folder, installs a class loader that sees only that folder as the thread's context loader, and
 * loads through it. The factory also records profile names, which the tests read back through its
 * static getNewActiveProfiles.
 */
package com.lc.ibps.cloud;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lc.ibps.cloud.bootstrap.CustomPropertySourceFactory;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.core.env.PropertySource;
import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.support.EncodedResource;

class CustomPropertySourceFactoryTests {

	@TempDir
	Path classpath;

	private PropertySource<?> load(String location) throws Exception {
		// The name argument is null, so the source's name comes from the factory; the tests expect
		// the resolved file name, such as application-dev.yml.
		return new CustomPropertySourceFactory().createPropertySource(null, new EncodedResource(new ClassPathResource(location)));
	}

	/**
	 * Loads the location with only the temporary folder, holding the given config files, on the classpath.
	 */
	private PropertySource<?> loadFrom(String location, String... nameAndContent) throws Exception {
		// The temporary folder lives for the whole test method, so files written by earlier calls
		// stay visible; later steps delete files to change what is found.
		Files.createDirectories(classpath.resolve("config"));
		for (int i = 0; i < nameAndContent.length; i += 2) {
			Files.write(classpath.resolve("config").resolve(nameAndContent[i]), nameAndContent[i + 1].getBytes(StandardCharsets.UTF_8));
		}
		Thread thread = Thread.currentThread();
		ClassLoader original = thread.getContextClassLoader();
		// The null parent hides the application's own config files, so only the written files can
		// be found. The trailing slash makes URLClassLoader treat the URL as a directory.
		try (URLClassLoader loader = new URLClassLoader(new URL[] {new File(classpath.toString() + "/").toURI().toURL()}, null)) {
			// A ClassPathResource built without a loader uses the thread's context class loader,
			// so this swap decides which files the factory sees.
			thread.setContextClassLoader(loader);
			return load(location);
		} finally {
			// Restores the loader so that later loads use the normal classpath again.
			thread.setContextClassLoader(original);
		}
	}

	@Test
	void activeProfileFileIsLoaded() throws Exception {
		// On the normal classpath, {active} resolves to dev. The ${user.dir} placeholder comes
		// back unexpanded because the raw source does not resolve placeholders.
		PropertySource<?> source = load("config/application-{active}.yml");
		assertEquals("application-dev.yml", source.getName());
		assertEquals("${user.dir}/target/ibps-cloud.pid", source.getProperty("com.lc.app.pid-file-full-path"));
		assertEquals(false, load("config/application-common.yml").getProperty("db.tenant.enabled"));
		assertTrue(CustomPropertySourceFactory.getNewActiveProfiles().contains("dev"));
		assertTrue(CustomPropertySourceFactory.getNewActiveProfiles().contains("common"));
	}

	@Test
	void activeComesFromSystemPropertyThenBootstrapThenApplication() throws Exception {
		// bootstrap.yml names b and application.yml names a; the value comes from
		// application-b.yml, so bootstrap wins over application.
		assertEquals("b", loadFrom("config/application-{active}.yml", "bootstrap.yml", "spring.profiles.active: b",
				"application.yml", "spring.profiles.active: a", "application-b.yml", "from: b").getProperty("from"));
		// The system property s wins even though bootstrap.yml, still present, names b.
		System.setProperty("spring.profiles.active", "s");
		try {
			assertEquals("s", loadFrom("config/application-{active}.yml", "application-s.yml", "from: s").getProperty("from"));
		} finally {
			System.clearProperty("spring.profiles.active");
		}
		// With bootstrap.yml gone, application.yml's a is used.
		Files.delete(classpath.resolve("config/bootstrap.yml"));
		assertEquals("a", loadFrom("config/application-{active}.yml", "application-a.yml", "from: a").getProperty("from"));
	}

	@Test
	void activeFromPlaceholderDefaultElseDev() throws Exception {
		// ${ibps.none:p} has no ibps.none key, so its default p is used, giving application-p.yml.
		assertEquals("application-p.yml", loadFrom("config/application-{active}.yml", "application.yml", "spring.profiles.active: ${ibps.none:p}").getName());
		Files.delete(classpath.resolve("config/application.yml"));
		// When no file names a profile, dev is the fallback.
		assertEquals("application-dev.yml", loadFrom("config/application-{active}.yml").getName());
	}

	@Test
	void saasFileIsLoadedOnlyForTenantMode() throws Exception {
		// With tenant mode off, application-saas.yml exists but is not read, and saas is not
		// recorded as a profile.
		PropertySource<?> off = loadFrom("config/application-saas.yml", "application-common.yml", "db.tenant.enabled: false", "application-saas.yml", "saas: tenant");
		assertEquals(null, off.getProperty("saas"));
		assertFalse(CustomPropertySourceFactory.getNewActiveProfiles().contains("saas"));

		// The saas file written by the first call is still in the folder, so only the tenant flag
		// changes here.
		PropertySource<?> on = loadFrom("config/application-saas.yml", "application-common.yml", "db.tenant.enabled: true");
		assertEquals("tenant", on.getProperty("saas"));
		assertTrue(CustomPropertySourceFactory.getNewActiveProfiles().contains("saas"));
	}
}
