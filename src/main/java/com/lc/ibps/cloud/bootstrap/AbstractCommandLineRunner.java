/*
 * Startup runner for a Spring Boot servlet application. A static block sets log4j2, nacos and
 * sentinel system properties before any instance exists. When Spring calls run after startup, the
 * steps go in a fixed order: initLog, init, checkFontOfSim, the subclass hook ext, then printLog.
 * init hands the servlet context to AppFileUtil and triggers BootstrapFactory initialization.
 * printLog reports JVM, locale and IP details, writes the process id to a pid file and, at trace
 * level only, prints the security user with a masked password.
 */
package com.lc.ibps.cloud.bootstrap;

import cn.hutool.core.io.FileUtil;
import cn.hutool.core.io.IORuntimeException;

import com.lc.ibps.base.core.bootstrap.BootstrapFactory;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.web.util.AppFileUtil;
import com.lc.ibps.cloud.config.ApplicationConfig;
import com.lc.ibps.cloud.monitor.utils.JvmUtil;

import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.lang.management.ManagementFactory;

import javax.servlet.ServletContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.CommandLineRunner;
import org.springframework.boot.autoconfigure.security.SecurityProperties;
import org.springframework.boot.web.servlet.support.SpringBootServletInitializer;
import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.context.i18n.LocaleContextHolder;

public abstract class AbstractCommandLineRunner extends SpringBootServletInitializer implements CommandLineRunner, ApplicationListener<ContextRefreshedEvent> {
	private final static Logger logger = LoggerFactory.getLogger(AbstractCommandLineRunner.class);

	@Autowired
	protected ApplicationConfig appConfig;

	/**
	 * Resolved from spring.cloud.client.ip-address with no default, and used only for the IP line
	 * in printLog.
	 */
	@Value("${spring.cloud.client.ip-address}")
	protected String clientAssress;

	/**
	 * Optional: stays null when no ServletContext bean exists, and is passed to AppFileUtil.init
	 * as is.
	 */
	@Autowired(required = false)
	private ServletContext servletContext;

	/**
	 * Optional: when absent, printLog skips the security trace line.
	 */
	@Autowired(required = false)
	private SecurityProperties securityProperties;

	static {
		//log4j2 线程上下文可继承
		System.setProperty("log4j2.isThreadContextMapInheritable", "true");
		//配置关闭nacos自带的日志配置
		System.setProperty("nacos.logging.default.config.enabled", "false");
		//配置sentinel的配置文件名称
		System.setProperty("csp.sentinel.config.file", "classpath:config/sentinel.properties");
	}

	/**
	 * Reacts to an event.
	 *
	 * @param event the ApplicationEvent to respond to
	 */
	@Override
	public void onApplicationEvent(ContextRefreshedEvent event) {
	}

	/**
	 * Callback used to run the bean.
	 *
	 * @param args incoming main method arguments
	 * @throws Exception on error
	 */
	@Override
	public void run(String... args) throws Exception {
		// ext runs after init, so subclass logic sees the BootstrapFactory already initialized;
		// printLog runs last, so the pid file is written only after every earlier step has
		// returned without throwing.
		initLog();
		init();
		checkFontOfSim();
		ext();
		printLog();
	}

	/**
	 * Subclass hook that runs between the font check and printLog.
	 */
	protected abstract void ext();

	/**
	 * 日志初始化，子类可覆盖
	 */
	protected void initLog() {
	}

	protected void init() {
		AppFileUtil.init(servletContext);

		//获取bootstrap的bean对象
		BootstrapFactory bootstrap = AppUtil.getBean(BootstrapFactory.class);
		//初始化
		bootstrap.initialization();
		//打印bean信息
		bootstrap.printBeanInfo();
	}

	/**
	 * 记录进程号
	 */
	protected void savePid() {
		//进程号
		String name = ManagementFactory.getRuntimeMXBean().getName();
		// get pid
		String pid = name.split("@")[0];

		// pid 文件的路径
		String fullFilePath = appConfig.getPidFileFullPath();
		// The pid is the part of the runtime MXBean name before '@', e.g. "12345@host" gives
		// "12345".
		File pidFile = null;
		try {
			//此工具将返回该文件，如果传入的文件路径中的目录不存在，则会自动创建目录，自动创建文件，但是不保证文件一定可用
			pidFile = FileUtil.touch(fullFilePath);

			//是否可用
			if (null != pidFile && pidFile.isFile() && pidFile.canRead()) {
				// Written only when touch produced a readable regular file; otherwise nothing is
				// written, but the pid and path are still logged below.
				FileUtil.writeString(pid, pidFile, "UTF-8");
			}
		} catch (IORuntimeException e) {
			logger.error("pidfile write error", e);
			// A pid file that cannot be created or written stops the whole JVM with status 1
			// during startup.
			System.exit(1);
		}

		if (logger.isInfoEnabled()) {
			logger.info("PID ==> {}.", pid);
			logger.info("pidfile ==> {}.", fullFilePath);
		}
	}

	protected void printLog() {
		/********************************* JVM *********************************/
		JvmUtil.jvmInfo();

		// 本地语言
		if (logger.isInfoEnabled()) {
			logger.info("Locale language ==> {}.", LocaleContextHolder.getLocale().getLanguage());
			logger.info("Locale ip address ==> {}.", clientAssress);
		}

		savePid();

		// The password is never logged in clear, only as a row of stars of the same length.
		if (BeanUtils.isNotEmpty(securityProperties) && logger.isTraceEnabled()) {
			logger.trace("Security actuator user name:{}, password:{}", securityProperties.getUser().getName(), parserPassword(securityProperties.getUser().getPassword()));
		}
	}

	/**
	 * 转义密码
	 *
	 * @param password
	 * @return
	 */
	private String parserPassword(String password) {
		if (StringUtil.isBlank(password)) {
			return "";
		}
		// One star per character, e.g. "secret" gives "******", so only the length shows; a blank
		// password gives "".
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < password.length(); i++) {
			builder.append("*");
		}
		return builder.toString();
	}

	protected void checkFontOfSim() {
		Font[] fonts;
		GraphicsEnvironment genv;  //创建图形环境
		boolean isSim = false;
		try {
			genv = GraphicsEnvironment.getLocalGraphicsEnvironment();
			fonts = genv.getAllFonts();//获取当前java虚拟机的全部字体
			for (Font font : fonts) {
				// A match anywhere in a font name counts, so any font whose name contains this
				// string suppresses the warning.
				if (font.getFontName().contains("宋体")) {
					isSim = true;
				}
			}
			if (!isSim) {
				logger.warn("System font is not installed of '宋体'.");
			}
		} catch (Exception e) {
			// Any failure while querying fonts is logged and startup continues.
			logger.error("Get environment fonts error", e);
		}
	}

}
