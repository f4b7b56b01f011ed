/*
 * Binds two secret values under the client.secret prefix through setters, one for gateway traffic
 * and one for internal calls.
 */
package com.lc.ibps.cloud.config;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;

/**
 * 网关和内部调用的秘钥配置
 *
 */
@Configuration
@ConfigurationProperties("client.secret")
public class SecrectConfig {

	/**
	 * Both fields start non-null, so the getters return null only if a setter was given null.
	 */
	private String gatewaySecretValue = "";

	private String innerSecretValue = "";

	public String getGatewaySecretValue() {
		return gatewaySecretValue;
	}

	public void setGatewaySecretValue(String gatewaySecretValue) {
		this.gatewaySecretValue = gatewaySecretValue;
	}

	public String getInnerSecretValue() {
		return innerSecretValue;
	}

	public void setInnerSecretValue(String innerSecretValue) {
		this.innerSecretValue = innerSecretValue;
	}
}
