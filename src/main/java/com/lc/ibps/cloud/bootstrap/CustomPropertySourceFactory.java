/*
 * Property source factory that loads YAML configuration files by resolved name. Placeholders such
 * as {active} and {discovery} in a source name are resolved, and the file is looked up under
 * classpath:config/. A yml or yaml file is flattened into Properties, and its profile name is
 * recorded in a static set exposed by getNewActiveProfiles. application-saas.yml is loaded only
 * when db.tenant.enabled in application-common.yml is true. Missing resources yield an empty
 * source instead of an error, and other formats go to the default factory.
 */
package com.lc.ibps.cloud.bootstrap;

import cn.hutool.core.io.FileUtil;
import cn.hutool.core.io.IORuntimeException;

import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.string.StringFormater;
import com.lc.ibps.base.core.util.string.StringUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.config.YamlPropertiesFactoryBean;
import org.springframework.core.env.PropertiesPropertySource;
import org.springframework.core.env.PropertySource;
import org.springframework.core.io.InputStreamResource;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.DefaultPropertySourceFactory;
import org.springframework.core.io.support.EncodedResource;
import org.springframework.data.util.Pair;

/**
 * 定制加载配置
 */
public class CustomPropertySourceFactory extends DefaultPropertySourceFactory {

	private static final Logger LOGGER = LoggerFactory.getLogger(CustomPropertySourceFactory.class);

	/**
	 * 存放配置文件的环境变量配置。
	 */
	private static final Set<String> newActiveProfiles = new HashSet<>();

	public static Set<String> getNewActiveProfiles() {
		return newActiveProfiles;
	}

	/**
	 * @param name
	 * @param resource
	 * @return
	 * @throws IOException
	 */
	@Override
	public PropertySource<?> createPropertySource(String name, EncodedResource resource) throws IOException {
		// A null name falls back to the resource's file name.
		String sourceName = Optional.ofNullable(name).orElse(resource.getResource().getFilename());
		Pair<String, Resource> pair = replaceSourceName(resource, sourceName);

		// Missing files give an empty source named after the resolved name, so optional configs do
		// not fail startup.
		if (!pair.getSecond().exists()) {
			return new PropertiesPropertySource(pair.getFirst(), new Properties());
		}

		if (pair.getFirst().endsWith(".yml") || pair.getFirst().endsWith(".yaml")) {
			// Compared with the resolved name, so only this exact file name takes the saas branch.
			if ("application-saas.yml".equals(pair.getFirst())) {
				if (isSaas()) {
					newActiveProfiles.add("saas");
					Properties propertiesFromYaml = loadYaml(pair.getSecond());
					logging(pair);
					return new PropertiesPropertySource(pair.getFirst(), propertiesFromYaml);
				} else {
					return new PropertiesPropertySource(pair.getFirst(), new Properties());
				}
			} else {
				// The profile name is derived from the file name, e.g. "application-dev.yml" gives
				// "dev"; a name without the prefix, like "common.yaml", gives "common".
				newActiveProfiles.add(pair.getFirst().replaceFirst("application-", "").replace(".yml", "").replace(".yaml", ""));
				Properties propertiesFromYaml = loadYaml(pair.getSecond());
				logging(pair);
				return new PropertiesPropertySource(pair.getFirst(), propertiesFromYaml);
			}
		}
		// Non-YAML sources use the original name and resource, not the resolved pair.
		return super.createPropertySource(name, resource);
	}

	private void logging(Pair<String, Resource> pair) throws IOException {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("Loading properties from {}", pair.getFirst());
		}
	}

	/**
	 * 判断是否为saas模式。
	 * 读取 application-common.yml 中的 db.tenant.enabled，没有配置为否
	 *
	 * @return
	 */
	private boolean isSaas() throws IOException {
		String sourceName = "classpath:config/application-common.yml";
		String value = getPropertyString(sourceName, "db.tenant.enabled");
		if (StringUtil.isBlank(value)) {
			return false;
		}
		// Only "true", in any case, yields true; any other text is false.
		return Boolean.valueOf(value);
	}

	/**
	 * 替换配置文件的名称
	 *
	 * @param resource
	 * @param sourceName
	 * @return
	 */
	private Pair<String, Resource> replaceSourceName(EncodedResource resource, String sourceName) throws IOException {
		final String patternVariableAll = "\\{(.*?)\\}";
		// Each key of the returned map is treated as a variable name: "active" and "discovery" get
		// values, and any other name resolves to "".
		Map<String, String> allMap = StringFormater.transferKeyAndToReplace(sourceName, patternVariableAll);
		if (BeanUtils.isNotEmpty(allMap)) {
			Map<String, String> valueMap = new HashMap<>();
			for (Map.Entry<String, String> entry : allMap.entrySet()) {
				String variable = entry.getKey();
				Object value = null;
				switch (variable) {
					case "active":
						value = getActive();
						break;
					case "discovery":
						value = getDiscovery();
						break;
					default:
						break;
				}
				if(BeanUtils.isEmpty(value)){
					value = "";
				}
				valueMap.put(variable, value.toString());
			}
			// E.g. "application-{active}.yml" with active "prod" becomes "application-prod.yml",
			// which is then opened from classpath:config/.
			sourceName = StringFormater.replaceByMap(sourceName, valueMap, patternVariableAll) ;
			Resource configResource = createInputStream(StringUtil.build("classpath:config/", sourceName));
			if (BeanUtils.isEmpty(configResource)) {
				// When the resolved file cannot be opened, the resolved name is kept but paired
				// with the original resource.
				return Pair.of(sourceName, resource.getResource());
			}
			return Pair.of(sourceName, configResource);
		}

		return Pair.of(sourceName, resource.getResource());
	}

	/**
	 * 获取启动环境变量
	 * 1、系统属性 SPRING_PROFILES_ACTIVE
	 * 2、系统属性 spring.profiles.active
	 * 3、bootstrap.yml 中的 spring.profiles.active
	 * 4、application.yml 中的 spring.profiles.active
	 * 都没有为dev
	 *
	 * @return
	 */
	private String getActive() throws IOException {
		String active = "dev";
		// The uppercase name is checked first as a system property, then the dotted form, then the
		// two YAML files, then "dev".
		String activeValue = System.getProperty("SPRING_PROFILES_ACTIVE");
		if (StringUtil.isBlank(activeValue)) {
			activeValue = System.getProperty("spring.profiles.active");
		}
		final String property = "spring.profiles.active";
		if (StringUtil.isBlank(activeValue)) {
			String sourceName = "classpath:config/bootstrap.yml";
			activeValue = getPropertyString(sourceName, property);
		}
		if (StringUtil.isBlank(activeValue)) {
			String sourceName = "classpath:config/application.yml";
			activeValue = getPropertyString(sourceName, property);
		}
		return StringUtil.isBlank(activeValue) ? active : activeValue;
	}

	private String getPropertyString(String sourceName, final String property) throws IOException {
		Resource resource = createInputStream(sourceName);
		if (BeanUtils.isEmpty(resource)) {
			return null;
		}
		Properties propertiesFromYaml = loadYaml(resource);
		PropertiesPropertySource propertiesPropertySource = new PropertiesPropertySource(sourceName,	propertiesFromYaml);
		// YAML keys are flattened, so nested db/tenant/enabled is read as "db.tenant.enabled".
		Object value = propertiesPropertySource.getProperty(property);
		if (BeanUtils.isNotEmpty(value)) {
			String val = value.toString();
			final String patternVariableAll = "\\$\\{(.*?)\\}";
			Map<String, String> allMap = StringFormater.transferKeyAndToReplace(val, patternVariableAll);
			if(BeanUtils.isNotEmpty(allMap)){
				for (Map.Entry<String, String> entry : allMap.entrySet()) {
					String variable = entry.getKey();
					String[] arr = variable.split(":");
					// For "${PROFILE:dev}", the system property PROFILE is returned if set and not
					// blank, otherwise "dev".
					val = System.getProperty(arr[0]);
					// ${name:default} 取系统属性，没有则取默认值
					if(StringUtil.isBlank(val) && arr.length > 1) {
						val = arr[1];
					}
				}
			}
			return val;
		}
		return null;
	}

	private Resource createInputStream(String sourceName) {
		InputStream inputStream = null;
		try {
			inputStream = FileUtil.getInputStream(sourceName);
		} catch (IORuntimeException ignored) {
			// An unreadable path yields null rather than an exception, and callers treat null as
			// "not found".
			return null;
		}
		if (BeanUtils.isEmpty(inputStream)) {
			return null;
		}
		return new InputStreamResource(inputStream);
	}

	/**
	 * Checks run in order and the last class found wins, e.g. with both consul and nacos on the
	 * classpath the result is "nacos"; with none of them present it is "consul".
	 */
	private String getDiscovery() {
		String discovery = "consul";
		try {
			Class.forName("org.springframework.cloud.consul.ConsulProperties");
			discovery = "consul";
		} catch (ClassNotFoundException e) {

		}
		try {
			Class.forName("org.springframework.cloud.netflix.eureka.EnableEurekaClient");
			discovery = "eureka";
		} catch (ClassNotFoundException e) {

		}

		try {
			Class.forName("com.alibaba.cloud.nacos.NacosDiscoveryProperties");
			discovery = "nacos";
		} catch (ClassNotFoundException e) {

		}

		try {
			Class.forName("org.springframework.cloud.zookeeper.ZookeeperProperties");
			discovery = "zookeeper";
		} catch (ClassNotFoundException e) {

		}
		return discovery;
	}

	private Properties loadYaml(Resource resource) throws IOException {
		YamlPropertiesFactoryBean factory = new YamlPropertiesFactoryBean();
		factory.setResources(resource);
		factory.afterPropertiesSet();
		return factory.getObject();
	}
}
