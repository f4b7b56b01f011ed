/*
 * Resolves Spring message codes to text and MessageFormat objects, with every result cached in a
 * Caffeine cache from LocalCaffeineCacheEngine. When database lookup is enabled in
 * DbMessageSourceConfig and an IMessageResolver bean is present, messages come from that resolver,
 * one language at a time. Otherwise, or when the resolver has nothing for a code, the parent
 * resource-bundle lookup is used. All three paths share one cache but use separate keys: the bare
 * code, code + ".primary" and code + ".without.arguments.primary". Each key maps to a small map
 * from language code to value.
 */
package com.lc.ibps.cloud.hibernate.validation;

import com.github.benmanes.caffeine.cache.Cache;
import com.lc.ibps.api.base.validation.IMessageResolver;
import com.lc.ibps.api.base.validation.LocaleMessage;
import com.lc.ibps.base.core.cache.LocalCaffeineCacheEngine;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.cloud.config.DbMessageSourceConfig;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.support.ReloadableResourceBundleMessageSource;
import org.springframework.lang.Nullable;

/**
 * 数据库消息
 */
public class DbMessageSource extends ReloadableResourceBundleMessageSource {

    private final static Logger log = LoggerFactory.getLogger(DbMessageSource.class);


    @Autowired
    private DbMessageSourceConfig dbMessageSourceConfig;
    @Autowired(required = false)
    private IMessageResolver messageResolver;

    /**
     * Entries are written to the cache only when the inherited cacheMillis is positive. With zero
     * or a negative value, lookups still read the cache but store nothing, so every call resolves
     * again.
     */
    private boolean cachable() {
        return this.getCacheMillis() > 0;
    }

    private boolean enabled() {
        return dbMessageSourceConfig.isDbEnabled();
    }

    /**
     * Uses the configured cache name and maximum size, and sets expiry to cacheMillis in
     * milliseconds.
     */
    private Cache<String, Object> getOrCreateCaffeineCache() {
        return LocalCaffeineCacheEngine.getOrCreateCache(dbMessageSourceConfig.getCacheName(), dbMessageSourceConfig.getMaximumSize(), this.getCacheMillis(), TimeUnit.MILLISECONDS);
    }

    /**
     * With a resolver present, the pattern string is taken from resolveCode's MessageFormat.
     * Database messages are therefore served here too, and the arguments-free lookup never reaches
     * the ".without.arguments.primary" cache.
     */
    @Override
    protected String resolveCodeWithoutArguments(String code, Locale locale) {
        if (enabled()) {
            if (BeanUtils.isEmpty(messageResolver)) {
                return resolveCodeWithoutArgumentsCached(code, locale);
            } else {
                MessageFormat messageFormat = resolveCode(code, locale);
                return messageFormat == null ? null : messageFormat.toPattern();
            }
        } else {
            return resolveCodeWithoutArgumentsCached(code, locale);
        }
    }

    /**
     * The map is keyed by language only, so zh_CN and zh_TW share one entry. Example: for code "a"
     * and locale zh_CN with nothing cached, the parent resolves the code and {"zh": pattern} is
     * stored under "a.without.arguments.primary".
     */
    private String resolveCodeWithoutArgumentsCached(String code, Locale locale) {
        Cache<String, Object> localeCache = getOrCreateCaffeineCache();
        String key = StringUtil.build(code, ".without.arguments.primary");
        Map<String, String> localeMap = (Map<String, String>) LocalCaffeineCacheEngine.get(localeCache, key);
        if (log.isDebugEnabled())
            log.debug(">>>>>>>>>>>>>>>>>>>>>localeMap={}", localeMap);
        String mf = null;
        Map<String, String> newLocaleMap = new HashMap<>(4);
        if (null == localeMap || localeMap.size() == 0) {
            mf = super.resolveCodeWithoutArguments(code, locale);
            newLocaleMap.put(locale.getLanguage(), mf);
            if (this.cachable()) {
                LocalCaffeineCacheEngine.put(localeCache, key, newLocaleMap);
            }
        } else {
            mf = localeMap.get(locale.getLanguage());
            // A blank or null cached value, such as a stored null from a failed parent lookup,
            // triggers resolution again instead of being returned.
            if (StringUtil.isBlank(mf)) {
                mf = super.resolveCodeWithoutArguments(code, locale);
                // Mutates the cached map in place and then stores it again, which also restarts
                // its expiry.
                localeMap.put(locale.getLanguage(), mf);
                if (this.cachable()) {
                    LocalCaffeineCacheEngine.put(localeCache, key, localeMap);
                }
            }
        }
        return mf;
    }

    @Override
    protected MessageFormat resolveCode(String code, Locale locale) {
        if (this.enabled()) {

            if (BeanUtils.isEmpty(this.messageResolver)) {
                return resolveCodeCacheed(code, locale);
            } else {
                // Resolver results live under the bare code, apart from the ".primary" bundle
                // entries, so bundle and database formats never overwrite each other.
                Cache<String, Object> localeCache = getOrCreateCaffeineCache();
                Map<String, MessageHolder> localeMap =
                        (Map<String, MessageHolder>) LocalCaffeineCacheEngine.get(localeCache, code);

                if (log.isDebugEnabled())
                    log.debug(">>>>>>>>>>>>>>>>>>>>>localeMap={}", localeMap);
                Map<String, MessageHolder> newLocaleMap = new HashMap<>(4);
                // On a cache miss, every locale for the code is fetched in one call. An empty
                // result falls back to the bundle path and caches nothing under the bare code.
                if (null == localeMap || localeMap.size() == 0) {

                    List<LocaleMessage> localeMessages = messageResolver.getMessages(code);
                    if (BeanUtils.isEmpty(localeMessages)) {
                        return resolveCodeCacheed(code, locale);
                    }
                    for (LocaleMessage localeMessage : localeMessages) {
                        String sourceLocale = localeMessage.getLocale();
                        Locale messageLocale = null;
                        // Parses locale strings: "zh-cn" and "zh_CN" both become language "zh"
                        // with country "CN", and "en" becomes a language-only locale. Entries that
                        // share a language overwrite each other, and the last one wins.
                        if (sourceLocale.contains("-")) {
                            String[] localeArray = sourceLocale.split("-");
                            messageLocale = new Locale(localeArray[0].toLowerCase(), localeArray[1].toUpperCase());
                        } else if (sourceLocale.contains("_")) {
                            String[] localeArray = sourceLocale.split("_");
                            messageLocale = new Locale(localeArray[0].toLowerCase(), localeArray[1].toUpperCase());
                        } else {
                            messageLocale = new Locale(sourceLocale.toLowerCase());
                        }

                        String msg = localeMessage.getMessage();

                        newLocaleMap.put(messageLocale.getLanguage(), new MessageHolder(msg, messageLocale));


                        if (this.cachable() && logger.isDebugEnabled()) {
                            log.debug("Added message [" + msg + "] for code [" + code + "] and Locale [" + messageLocale + "]");
                        }
                    }

                    // Reassigned so that the lookup below sees the freshly loaded messages even
                    // when caching is off.
                    localeMap = newLocaleMap;
                    if (this.cachable()) {
                        LocalCaffeineCacheEngine.put(localeCache, code, newLocaleMap);
                    }
                }
                MessageHolder holder = localeMap.get(locale.getLanguage());
                // When the language is missing from the batch result, a single-language query is
                // tried. If that also returns nothing, the bundle path is used.
                if (null == holder) {

                    LocaleMessage localeMessage = messageResolver.getMessages(locale.getLanguage(), code);

                    if (BeanUtils.isEmpty(localeMessage)) {
                        return resolveCodeCacheed(code, locale);
                    }

                    String msg = localeMessage.getMessage();

                    MessageHolder messageHolder = new MessageHolder(msg, locale);
                    if (this.cachable()) {
                        // Writing into localeMap updates the cached map directly when it came from
                        // the cache, so no further put is needed.
                        localeMap.put(locale.getLanguage(), new MessageHolder(msg, locale));
                        if (logger.isDebugEnabled()) {
                            log.debug("Added message [" + msg + "] for code [" + code + "] and Locale [" + locale + "]");
                        }
                    }
                    return messageHolder.getMessageFormat();
                } else {
                    return holder.getMessageFormat();
                }
            }
        } else {
            return resolveCodeCacheed(code, locale);
        }
    }

    /**
     * Mirrors resolveCodeWithoutArgumentsCached but stores MessageFormat objects under code +
     * ".primary". A null cached format counts as missing and is resolved again.
     */
    private MessageFormat resolveCodeCacheed(String code, Locale locale) {
        Cache<String, Object> localeCache = getOrCreateCaffeineCache();
        String key = StringUtil.build(code, ".primary");
        Map<String, MessageFormat> localeMap =
                (Map<String, MessageFormat>) LocalCaffeineCacheEngine.get(localeCache, key);

        if (log.isDebugEnabled())
            log.debug(">>>>>>>>>>>>>>>>>>>>>localeMap={}", localeMap);
        MessageFormat mf = null;
        Map<String, MessageFormat> newLocaleMap = new HashMap<>(4);
        if (null == localeMap || localeMap.size() == 0) {
            mf = super.resolveCode(code, locale);
            newLocaleMap.put(locale.getLanguage(), mf);
            if (this.cachable()) {
                LocalCaffeineCacheEngine.put(localeCache, key, newLocaleMap);
            }
        } else {
            mf = localeMap.get(locale.getLanguage());
            if (BeanUtils.isEmpty(mf)) {
                mf = super.resolveCode(code, locale);
                localeMap.put(locale.getLanguage(), mf);
                if (this.cachable()) {
                    LocalCaffeineCacheEngine.put(localeCache, key, localeMap);
                }
            }
        }
        return mf;
    }

    /**
     * Pairs a message with the locale it was loaded for and builds its MessageFormat lazily on the
     * first getMessageFormat call. The result is kept in a volatile field, so later calls reuse
     * it.
     */
    protected class MessageHolder {



        private final String message;

        private final Locale locale;

        @Nullable
        private volatile MessageFormat cachedFormat;


        public MessageHolder(String message, Locale locale) {

            this.message = message;
            this.locale = locale;
        }

        @SuppressWarnings("unused")
        public String getMessage() {

            return message;
        }

        public MessageFormat getMessageFormat() {

            // Reads the field once into a local variable. Two threads racing here may each build a
            // format from the same message and locale, and the last write is the one kept.
            MessageFormat messageFormat = this.cachedFormat;
            if (messageFormat == null) {
                messageFormat = createMessageFormat(this.message, this.locale);
                this.cachedFormat = messageFormat;
            }
            return messageFormat;
        }

        @Override
        public String toString() {

            return this.message;
        }
    }
}
