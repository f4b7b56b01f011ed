/*
 * Log4j2 pattern converter, used in layouts as %exle or %exceptionLogEvent. It writes the event's
 * throwable as a single-line stack trace via Hutool, so each exception stays on one log line.
 * Events without a throwable append nothing.
 */
package com.lc.ibps.cloud.log;

import cn.hutool.core.exceptions.ExceptionUtil;

import java.util.Objects;

import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.config.plugins.Plugin;
import org.apache.logging.log4j.core.pattern.ConverterKeys;
import org.apache.logging.log4j.core.pattern.LogEventPatternConverter;

/**
 * 异常堆栈自定义转换
 */
@Plugin(name = "ExceptionLogEventPatternConverter", category = "Converter")
@ConverterKeys({"exle", "exceptionLogEvent"})
public class ExceptionLogEventPatternConverter extends LogEventPatternConverter {
    private final static ExceptionLogEventPatternConverter INSTANCE = new ExceptionLogEventPatternConverter();

    // Options are ignored, and every pattern gets the one shared stateless instance.
    public static ExceptionLogEventPatternConverter newInstance(final String[] options) {
        return INSTANCE;
    }

    private ExceptionLogEventPatternConverter() {
        super("exceptionLogEvent", "exceptionLogEvent");
    }

    @Override
    public void format(final LogEvent logEvent, final StringBuilder toAppendTo) {
        Throwable thrown = logEvent.getThrown();
        if (Objects.nonNull(thrown)) {
            toAppendTo.append(ExceptionUtil.stacktraceToOneLineString(thrown));
        }
    }
}
