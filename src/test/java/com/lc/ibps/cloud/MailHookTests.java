/*
 * Runs the shutdown hook's mail step against an in-process GreenMail SMTP server that is started
 * fresh on a free port for each test. The MailProperties built here point at that server, while
 * appConfig supplies the application details used in the subject.
 */
package com.lc.ibps.cloud;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;
import com.lc.ibps.cloud.config.MailProperties;
import com.lc.ibps.cloud.shutdown.runtime.HookThread;

import javax.mail.internet.MimeMessage;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class MailHookTests extends AbstractWebTest {

	private GreenMail greenMail;

	@BeforeEach
	void startMailServer() {
		greenMail = new GreenMail(ServerSetupTest.SMTP.dynamicPort());
		greenMail.start();
	}

	@AfterEach
	void stopMailServer() {
		greenMail.stop();
	}

	@Test
	void shutdownHookMailsEachNotifyAddress() throws Exception {
		MailProperties mail = new MailProperties();
		mail.setHost("localhost");
		mail.setPort(greenMail.getSmtp().getPort());
		mail.setMailAddress("ibps@localhost");
		// The two semicolon-separated recipients should yield two separate messages.
		mail.setNotifyTo("ops@localhost;dev@localhost");

		// run() executes on this thread, not as a JVM shutdown hook, so the mail has been sent
		// before the assertions.
		new HookThread(appConfig, mail).run();

		MimeMessage[] messages = greenMail.getReceivedMessages();
		assertEquals(2, messages.length);
		for (MimeMessage message : messages) {
			assertTrue(message.getSubject().contains(":ibps-cloud:"), message.getSubject());
		}

		// With no recipients, the count must stay at 2, meaning nothing new was sent.
		mail.setNotifyTo(null);
		new HookThread(appConfig, mail).run();
		assertEquals(2, greenMail.getReceivedMessages().length);
	}
}
