/*
 * Binds mail server, port, sender account and recipient settings under com.lc.mail. Each field
 * stays null when its key is absent, so any reader must handle missing values.
 */
package com.lc.ibps.cloud.config;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;

/**
 * 邮件配置，用于服务下线通知
 *
 */
@Configuration
@ConfigurationProperties("com.lc.mail")
public class MailProperties {

	private String host;

	/**
	 * Boxed Integer, so an unset port stays null rather than becoming 0.
	 */
	private Integer port;

	/**
	 * 发件人地址
	 */
	private String mailAddress;

	private String username;

	private String password;

	/**
	 * 通知地址，以逗号或分号分隔
	 */
	private String notifyTo;

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public Integer getPort() {
		return port;
	}

	public void setPort(Integer port) {
		this.port = port;
	}

	public String getMailAddress() {
		return mailAddress;
	}

	public void setMailAddress(String mailAddress) {
		this.mailAddress = mailAddress;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * Returned as one unsplit string; callers must split it on its separators themselves.
	 */
	public String getNotifyTo() {
		return notifyTo;
	}

	public void setNotifyTo(String notifyTo) {
		this.notifyTo = notifyTo;
	}
}
