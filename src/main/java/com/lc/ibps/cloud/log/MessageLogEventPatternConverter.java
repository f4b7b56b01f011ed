/*
 * Log4j2 pattern converter, used as %msgle or %messageLogEvent. It writes the event's formatted
 * message with all line breaks removed, so a multi-line message occupies one log line. A null,
 * empty or whitespace-only message appends nothing.
 */
package com.lc.ibps.cloud.log;

import cn.hutool.core.util.StrUtil;

import com.lc.ibps.base.core.util.string.StringUtil;

import java.util.Objects;

import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.config.plugins.Plugin;
import org.apache.logging.log4j.core.pattern.ConverterKeys;
import org.apache.logging.log4j.core.pattern.LogEventPatternConverter;
import org.apache.logging.log4j.message.Message;

/**
 * 消息体自定义转换
 */
@Plugin(name = "MessageLogEventPatternConverter", category = "Converter")
@ConverterKeys({"msgle", "messageLogEvent"})
public class MessageLogEventPatternConverter extends LogEventPatternConverter {
    private final static MessageLogEventPatternConverter INSTANCE = new MessageLogEventPatternConverter();

    // Options are ignored, and the single shared instance holds no state.
    public static MessageLogEventPatternConverter newInstance(final String[] options) {
        return INSTANCE;
    }

    private MessageLogEventPatternConverter() {
        super("messageLogEvent", "messageLogEvent");
    }

    @Override
    public void format(final LogEvent logEvent, final StringBuilder toAppendTo) {
        Message msg = logEvent.getMessage();
        if (Objects.nonNull(msg) && StringUtil.isNotBlank(msg.getFormattedMessage())) {
            toAppendTo.append(StrUtil.removeAllLineBreaks(msg.getFormattedMessage()));
        }
    }
}
