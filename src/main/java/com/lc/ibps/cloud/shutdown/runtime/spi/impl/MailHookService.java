/*
 * The "mail" shutdown hook, which emails an offline alert for this instance. It fills a
 * MailAccount from MailProperties and splits the notify-to list. The subject is built from the
 * instance id, name, IP and port. The body is also written to a temporary .log file under
 * /tmp/stack/, which is attached to the mail and then deleted. The hook returns without sending
 * when the properties are empty or no recipient is set.
 */
package com.lc.ibps.cloud.shutdown.runtime.spi.impl;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.date.DateUtil;
import cn.hutool.core.io.FileUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.extra.mail.MailAccount;
import cn.hutool.extra.mail.MailUtil;

import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.cloud.config.ApplicationConfig;
import com.lc.ibps.cloud.config.MailProperties;
import com.lc.ibps.cloud.shutdown.runtime.spi.HookService;

import java.io.File;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *
 * <pre>
 * 描述：发送邮件回调接口实现
 * 构建组：ibps-server
 * </pre>
 */
public class MailHookService implements HookService {
    private static final Logger logger = LoggerFactory.getLogger(MailHookService.class);

    private static final String TYPE = "mail";

    @Override
    public String type() {
        return TYPE;
    }

    @Override
    public void execute(ApplicationConfig appConfig, MailProperties mailProperties) {
        if (BeanUtils.isEmpty(mailProperties)) {
            logger.warn("mail setting is null.");
            return;
        }
        MailAccount mailAccount = new MailAccount();
        mailAccount.setHost(mailProperties.getHost());
        mailAccount.setPort(mailProperties.getPort());
        mailAccount.setFrom(mailProperties.getMailAddress());
        mailAccount.setUser(mailProperties.getUsername());
        mailAccount.setPass(mailProperties.getPassword());

        String hookNotifyTos = mailProperties.getNotifyTo();
        // A blank recipient setting ends the hook before any file is created.
        if (StrUtil.isBlank(hookNotifyTos)) {
            return;
        }

        List<String> hookNotifyToList = splitAddress(hookNotifyTos);
        if (logger.isDebugEnabled()) {
            for (String hookNotifyTo : hookNotifyToList) {
                logger.debug("Hook notify to email {}!", hookNotifyTo);
            }
        }

        StringBuilder subject = new StringBuilder();
        // The subject reads "【id:name:ip:port】" inside the alert text, identifying which instance
        // went offline.
        subject.append("IBPS服务【").append(appConfig.getId()).append(":").append(appConfig.getName()).append(":").append(appConfig.getIpAddress()).append(":").append(appConfig.getPort()).append("】已下线！！！");
        StringBuilder content = new StringBuilder();
        content.append(subject).append("\t\n").append("下线时间：").append(DateUtil.now()).append("\t\n").append("请及时处理！").append(DateUtil.now()).append("\t\n");
        // The directory is created if missing, so the temporary file can be written on a fresh
        // host.
        File stackFileDir = new File("/tmp/stack/");
        FileUtil.mkdir(stackFileDir);
        File stackFile = FileUtil.createTempFile("ibps-v3-", ".log", stackFileDir, true);
        FileUtil.writeString(content.toString(), stackFile, "UTF-8");
        // Send failures are only logged, so the attachment is still deleted afterwards and the
        // shutdown sequence goes on.
        try {
            MailUtil.send(mailAccount, hookNotifyToList, subject.toString(), content.toString(), false, stackFile);
        } catch (Exception e) {
            logger.warn("{}", e.getMessage());
        }
        FileUtil.del(stackFile);
    }

    /**
     * A comma takes precedence over a semicolon: "a;b,c" splits on commas into ["a;b", "c"], while
     * "a; b" gives ["a", "b"]. Text with neither separator becomes a one-element list.
     */
    private List<String> splitAddress(String addresses) {
        if (StrUtil.isBlank(addresses)) {
            return null;
        }

        List<String> result;
        if (StrUtil.contains(addresses, ',')) {
            result = StrUtil.splitTrim(addresses, ',');
        } else if (StrUtil.contains(addresses, ';')) {
            result = StrUtil.splitTrim(addresses, ';');
        } else {
            result = CollUtil.newArrayList(addresses);
        }
        return result;
    }

}
