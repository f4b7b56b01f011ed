/*
 * Registers message bundle basenames with a Spring ReloadableResourceBundleMessageSource by
 * scanning every classpath directory that matches the configured i18n folder. Each file found
 * there becomes a basename with its language part removed, so all language variants of one bundle
 * map to a single basename. A name found under several classpath roots is added only once.
 */
package com.lc.ibps.cloud.util;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.io.FileUtil;
import cn.hutool.core.io.IORuntimeException;
import cn.hutool.core.util.ClassLoaderUtil;
import cn.hutool.core.util.URLUtil;

import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.EnvUtil;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.net.URL;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.support.ReloadableResourceBundleMessageSource;

public class MessageSourceUtil {
	private static Logger logger = LoggerFactory.getLogger(MessageSourceUtil.class);
	public static void addBeannames(final ReloadableResourceBundleMessageSource source) {
		String messageString = EnvUtil.getProperty("com.lc.messages.langs", "zh_CN,en_US");
		// Languages come from a comma list that defaults to zh_CN and en_US; spaces around entries
		// are kept, so " zh_CN" would not match a file name.
		Set<String> messageSet = new HashSet<>(Arrays.asList(messageString.split(",")));

		String i18nDir = EnvUtil.getProperty("com.lc.messages.dir", "i18n");
		String i18nBeannameFmt = EnvUtil.getProperty("com.lc.messages.beanname.fmt", "classpath:%s/%s");

		List<URL> urls = getResources(i18nDir);
		Set<String> sourceSet = new HashSet<String>();
		if(BeanUtils.isNotEmpty(urls)) {
			if(logger.isInfoEnabled()) {
				logger.info("Starting to load message source.");
			}
			for (URL url: urls) {
				// Only resources that decode to an existing directory on disk are scanned;
				// anything else is skipped.
				File i18nFile = new File(URLUtil.getDecodedPath(url));
				if(!FileUtil.exist(i18nFile) || !FileUtil.isDirectory(i18nFile)) continue;

				File[] messageFiles = i18nFile.listFiles(new FileFilter() {
					@Override
					public boolean accept(File pathname) {
						return FileUtil.isFile(pathname);
					}
				});
				if(BeanUtils.isEmpty(messageFiles)) continue;

				for (File messageFile : messageFiles) {
					String name = messageFile.getName();
					// Splitting at the first dot keeps only the leading part, so
					// res_zh_CN.properties gives res_zh_CN and a.b.properties gives a.
					name = name.split("\\.")[0]; // 文件名(去除后缀)
					name = createBeanname(messageSet, i18nBeannameFmt, i18nDir, name);

					if(!sourceSet.contains(name)) {
						sourceSet.add(name);
						source.addBasenames(name);
						if(logger.isDebugEnabled()) {
							logger.debug("Add message source {}", name);
						}
					}
				}
			}
			if(logger.isInfoEnabled()) {
				logger.info("Finished of load message source.");
			}
		}
	}

	/**
	 * 获取指定路径下的资源.
	 */
	private static List<URL> getResources(String resource) {
		Enumeration<URL> resources;
		try {
			resources = ClassLoaderUtil.getClassLoader().getResources(resource);
		} catch (IOException e) {
			throw new IORuntimeException(e);
		}
		return CollUtil.newArrayList(resources);
	}

	private static String createBeanname(Set<String> messageSet, String i18nBeannameFmt, String i18nDir, String name) {
		// 如果是多语言处理，只取主名字，比如res_zh_CN，则取名为res。
		for (String lang : messageSet) {
			// Each language is used as a regular expression and is removed wherever it appears in
			// the name, not only at the end.
			name = name.replaceAll(lang, "");
		}
		if(name.endsWith("_")) {
			name = name.substring(0, name.length() - 1);
		}

		// With the default settings, res becomes classpath:i18n/res.
		return String.format(i18nBeannameFmt, i18nDir, name);
	}
}
