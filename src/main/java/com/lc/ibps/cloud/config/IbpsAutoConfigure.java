/*
 * Wires the platform's shared beans: the bootstrap built from application and mail settings, the
 * log, gateway and client IP filters, a load-balanced RestTemplate, a metrics tag customizer and
 * the validation chain. The validation chain flows from messageSource into the validator bean and
 * then into the method validation post-processor, so constraint messages on method calls resolve
 * through one source. messageSource is a DbMessageSource built from com.lc.messages.* properties,
 * read through EnvUtil after the envUtil bean it depends on. Every Ribbon client gets
 * BasicRibbonConfiguration as its default configuration.
 */
package com.lc.ibps.cloud.config;

import com.lc.ibps.base.core.util.EnvUtil;
import com.lc.ibps.cloud.bootstrap.IbpsBootstrap;
import com.lc.ibps.cloud.filter.ClientAllowIpFilter;
import com.lc.ibps.cloud.filter.GatewayFilter;
import com.lc.ibps.cloud.filter.LogFilter;
import com.lc.ibps.cloud.hibernate.validation.DbMessageSource;
import com.lc.ibps.cloud.ribbon.loadbalancer.BasicRibbonConfiguration;
import com.lc.ibps.cloud.util.MessageSourceUtil;

import io.micrometer.core.instrument.MeterRegistry;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.actuate.autoconfigure.metrics.MeterRegistryCustomizer;
import org.springframework.cloud.client.loadbalancer.LoadBalanced;
import org.springframework.cloud.netflix.ribbon.RibbonClients;
import org.springframework.context.MessageSource;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.DependsOn;
import org.springframework.validation.beanvalidation.LocalValidatorFactoryBean;
import org.springframework.validation.beanvalidation.MethodValidationPostProcessor;
import org.springframework.web.client.RestTemplate;

/**
 * <pre>
 *  
 * 描述：平台应用自动配置类
 * </pre>
 *
 */
@Configuration
@RibbonClients(defaultConfiguration= BasicRibbonConfiguration.class)
public class IbpsAutoConfigure {

	private static final Logger logger = LoggerFactory.getLogger(IbpsAutoConfigure.class);

	@Autowired
	private ApplicationConfig appConfig;
	
	@Autowired
	private MailProperties mailProperties;
	

	@Bean
	public IbpsBootstrap bootstrap() {
		// The exposed bean is whatever hook() returns on the bootstrap built from the injected
		// appConfig and mailProperties.
		return IbpsBootstrap.build(appConfig, mailProperties).hook();
	}

	@Bean
	public LogFilter logFilter() {
		return new LogFilter();
	}

	@Bean
	public GatewayFilter gatewayFilter() {
		return new GatewayFilter();
	}

	@Bean
	public ClientAllowIpFilter clientAllowIpFilter() {
		return new ClientAllowIpFilter();
	}

	@Bean
	@LoadBalanced
	public RestTemplate restTemplate() {
		if (logger.isDebugEnabled()) {
			logger.debug("rest template initial.");
		}
		return new RestTemplate();
	}

	@Bean
	public MeterRegistryCustomizer<MeterRegistry> meterRegistryCustomizer() {
		// Adds an "application" tag carrying the configured application name to every meter in the
		// registry.
		return registry -> registry.config().commonTags("application", appConfig.getName());
	}
	
	/**
	 * 构建国际化消息源，属性从环境变量 com.lc.messages.* 读取
	 *
	 * @return 消息源
	 */
	@Bean("messageSource")
	@DependsOn("envUtil")
	public MessageSource messageSource() {
		// 国际化读取工具
		DbMessageSource source = new DbMessageSource();
		//可以自定义属性
		boolean useCodeAsDefaultMessage = EnvUtil.getProperty("com.lc.messages.use-code-as-default-message", Boolean.class, true);
		// With the default of true, a code that has no message is returned as its own text instead
		// of raising an error.
		source.setUseCodeAsDefaultMessage(useCodeAsDefaultMessage);
		int cacheSeconds = EnvUtil.getProperty("com.lc.messages.cache-seconds", Integer.class, 0);
		source.setCacheSeconds(cacheSeconds);
		
		String defaultEncoding = EnvUtil.getProperty("com.lc.messages.default-encoding","UTF-8");
		source.setDefaultEncoding(defaultEncoding);	

		//添加bean
		MessageSourceUtil.addBeannames(source);
		return source;
	}

	@Bean
	public LocalValidatorFactoryBean validator(MessageSource messageSource) {
		LocalValidatorFactoryBean validator = new LocalValidatorFactoryBean();
		// Bean validation messages are looked up in the injected messageSource, which is the
		// DbMessageSource defined above.
		validator.setValidationMessageSource(messageSource);
		return validator;
	}

	@Bean
	public MethodValidationPostProcessor methodValidationPostProcessor(final LocalValidatorFactoryBean validator) {
		MethodValidationPostProcessor processor = new MethodValidationPostProcessor();
		// The processor takes the underlying validator from the factory bean, so method-level
		// checks share its message source.
		processor.setValidator(validator.getValidator());
		return processor;
	}
}
