/*
 * Registers the file upload filter for every request path at order 40, so it runs after filters
 * with lower order values, such as the hostname filter at -1.
 */
package com.lc.ibps.cloud.config;

import com.lc.ibps.cloud.filter.FileUploadFilter;

import javax.servlet.Filter;

import org.springframework.boot.web.servlet.FilterRegistrationBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class FileUploadConfig {
	@Bean
	public FilterRegistrationBean<Filter> fileUploadFilterRegistration(){
		FilterRegistrationBean<Filter> registration=new FilterRegistrationBean<Filter>();
		// Calling the bean method here returns the container's fileUploadFilter singleton, because
		// @Configuration classes proxy their @Bean methods.
		registration.setFilter(fileUploadFilter());
		registration.addUrlPatterns(new String[] {"/*"});
		registration.setName("fileUploadFilter");
		registration.setOrder(40);
		return registration;
	}
	
	@Bean
	public Filter fileUploadFilter(){
		return new FileUploadFilter();
	}
}
