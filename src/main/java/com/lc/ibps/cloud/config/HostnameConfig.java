/*
 * Registers the hostname filter for every request path with order -1, so it runs before filters
 * with higher order values, such as the file upload filter at 40; the registration reuses the
 * container's hostnameFilter bean.
 */
package com.lc.ibps.cloud.config;

import com.lc.ibps.cloud.filter.HostnameFilter;

import javax.servlet.Filter;

import org.springframework.boot.web.servlet.FilterRegistrationBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class HostnameConfig {
	@Bean
	public FilterRegistrationBean<Filter> hostnameFilterRegistration(){
		FilterRegistrationBean<Filter> registration=new FilterRegistrationBean<Filter>();
		registration.setFilter(hostnameFilter());
		registration.addUrlPatterns(new String[] {"/*"});
		registration.setName("hostnameFilter");
		registration.setOrder(-1);
		return registration;
	}
	
	@Bean
	public Filter hostnameFilter(){
		return new HostnameFilter();
	}
}
