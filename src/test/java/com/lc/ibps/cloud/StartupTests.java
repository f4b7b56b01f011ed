package com.lc.ibps.cloud;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lc.ibps.cloud.dispose.AbstractDisposableBean;

import io.micrometer.core.instrument.MeterRegistry;

import java.lang.management.ManagementFactory;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * Checks the started service: /health answers UP through every filter, startup writes the process
 * id to the pid file, an AbstractDisposableBean's execute runs when its context closes, and meters
 * carry the application tag.
 */
class StartupTests extends AbstractWebTest {

	@Autowired
	private ConfigurableApplicationContext context;

	@Autowired
	private MeterRegistry meterRegistry;

	@Test
	void healthIsUpThroughAllFilters() {
		// /health passes with no gateway header, so the filters must let it through
		// unauthenticated.
		assertEquals("{\"status\":\"UP\"}", get("/health"));
	}

	@Test
	void startupRunWritesThePidFile() throws Exception {
		// On HotSpot, RuntimeMXBean's name has the form pid@host, so the text before @ is the pid.
		String pid = ManagementFactory.getRuntimeMXBean().getName().split("@")[0];
		// The file must hold exactly the pid, with no trailing newline.
		assertEquals(pid, new String(Files.readAllBytes(Paths.get(appConfig.getPidFileFullPath())), StandardCharsets.UTF_8));
	}

	@Test
	void disposableBeanExecutesOnClose() {
		// The child context sees the shared beans through its parent, and closing it destroys only
		// the child, leaving the shared service running.
		AnnotationConfigApplicationContext child = new AnnotationConfigApplicationContext();
		child.setParent(context);
		child.register(Disposable.class);
		child.refresh();
		Disposable disposable = child.getBean(Disposable.class);
		child.close();
		assertTrue(disposable.executed);
	}

	@Test
	void metersAreTaggedWithTheApplicationName() {
		// jvm.memory.used is a Micrometer JVM meter, and its application tag must be ibps-cloud.
		assertEquals("ibps-cloud", meterRegistry.get("jvm.memory.used").meter().getId().getTag("application"));
	}

	static class Disposable extends AbstractDisposableBean {
		boolean executed;

		@Override
		protected void execute() {
			executed = true;
		}
	}
}
