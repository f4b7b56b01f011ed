/*
 * Sets up per-thread request state and the logging MDC for each request, then makes sure that
 * state is cleared when the request ends. doFilter publishes the request and response to
 * RequestContext and to Spring's RequestContextHolder and assigns a fresh id through ContextUtil.
 * It then builds a map of span id, client and server addresses, app version, URL, method, trace
 * id, headers and parameters, which LogUtil.setMDC stores. After the rest of the chain runs, the
 * finally block resets RequestContextHolder, RequestContext, ContextUtil, ThreadContextUtil,
 * TenantContext, RequestLocal and TransactionHelper data, so a reused thread does not carry them
 * into its next request. fillHeaders adds chosen X-Authorization headers to the logged header map.
 */
package com.lc.ibps.cloud.filter;

import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.base.core.util.LogUtil;
import com.lc.ibps.base.core.util.ThreadContextUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.framework.id.UniqueIdUtil;
import com.lc.ibps.base.framework.tx.TransactionHelper;
import com.lc.ibps.base.saas.context.TenantContext;
import com.lc.ibps.base.web.context.ContextUtil;
import com.lc.ibps.base.web.context.RequestContext;
import com.lc.ibps.cloud.config.ApplicationConfig;
import com.lc.ibps.cloud.request.RequestLocal;
import com.lc.ibps.cloud.util.MDCUtil;
import com.lc.ibps.cloud.utils.RequestUtil;

import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.Ordered;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletWebRequest;

/**
 * 日志过滤器
 * 
 * <pre>
 *  1、为每个请求设置日志上下文(MDC)，请求结束后清理线程上下文。
 * </pre>
 * 
 */
public class LogFilter implements Filter, Ordered {
    private static final Logger logger = LoggerFactory.getLogger(LogFilter.class);
    /**
     * Source of the server IP, port and version written to the MDC.
     */
    @Autowired
    private ApplicationConfig applicationConfig;

    @Override
    public void init(FilterConfig filterConfig) throws ServletException {
        if (logger.isDebugEnabled()) {
            logger.debug("{} initial.", this.getClass().getName());
        }
    }

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
        HttpServletRequest httpRequest = (HttpServletRequest) request;
        request.setCharacterEncoding("UTF-8");
        response.setCharacterEncoding("UTF-8");

        String url = httpRequest.getRequestURI();
        String primaryClientIp = httpRequest.getHeader("X-Authorization-client");

        String ip = RequestUtil.getIpAddr(httpRequest);
        // Here any non-blank X-Authorization-client header replaces the derived IP, with no secret
        // check; the value feeds only the clientip MDC entry.
        if (StringUtil.isNotBlank(primaryClientIp)) {
            ip = primaryClientIp;
        }

        // Cleanup is in finally so it still runs when setup or a downstream filter throws.
        try {
            // 设置HTTP的请求和响应给全局。
            RequestContext.setHttpServletRequest(httpRequest);
            RequestContext.setHttpServletResponse((HttpServletResponse) response);

            // A new id per request; it is read back as spanid below, so setId must come before
            // getId.
            ContextUtil.setId(UniqueIdUtil.getId());

            ServletWebRequest servletWebRequest = new ServletWebRequest(httpRequest, (HttpServletResponse) response);
            // Lets Spring code that reads RequestContextHolder reach this request on the current
            // thread until the finally block resets it.
            RequestContextHolder.setRequestAttributes(servletWebRequest);
            String spanid = ContextUtil.getId();
            Map<String, String> outContextMap = new HashMap<String, String>();

            outContextMap.put("spanid", spanid);
            outContextMap.put("clientip", ip);
            outContextMap.put("serverip", applicationConfig.getIpAddress());
            // The port is turned into a String for the map.
            outContextMap.put("serverport", StringUtil.build(applicationConfig.getPort(), ""));
            outContextMap.put("appversion", applicationConfig.getVersion());

            outContextMap.put("url", url);
            outContextMap.put("method", httpRequest.getMethod());

            String headerTraceId = httpRequest.getHeader("X-Authorization-traceid");
            // An incoming trace id is kept so one trace can span calls; a new id is generated only
            // when the header is missing or blank.
            headerTraceId = StringUtil.isBlank(headerTraceId) ? UniqueIdUtil.getId() : headerTraceId;
            outContextMap.put("traceid", headerTraceId);

            Enumeration<String> headers = httpRequest.getHeaderNames();
            Map<String, String> headerMap = new HashMap<String, String>();
            if (headers.hasMoreElements()) {
                String headerName = headers.nextElement();
                headerMap.put(headerName, httpRequest.getHeader(headerName));
            }

            // fillHeaders adds a header only when its key is not yet in the map and its value is
            // not blank, so it never overwrites a captured value.
            fillHeaders(httpRequest, headerMap);

            // Headers and the parameter map are serialized to JSON strings because every MDC value
            // in this map is a String.
            outContextMap.put("headers", JacksonUtil.toJsonString(headerMap));
            outContextMap.put("paramters", JacksonUtil.toJsonString(httpRequest.getParameterMap()));
            // The entries must be in place before chain.doFilter, so log lines written further
            // down on this thread carry them.
            LogUtil.setMDC(outContextMap);
            // 设置MDC配置
            MDCUtil.setDefaultMDC();

            if (logger.isDebugEnabled()) {
                logger.debug("client log filter.");
                logger.debug("execute next filter.");
            }

            // Everything below runs after the rest of the chain returns or throws.
            chain.doFilter(request, response);
        } finally {
            /**
             * 清除掉线程里面的东西
             */
            // 清除掉
            RequestContextHolder.resetRequestAttributes();
            // Drops the request and response that RequestContext held for this thread.
            RequestContext.clearHttpReqResponse();
            // 清除掉
            ContextUtil.cleanAll();
            // 清除掉信息
            ThreadContextUtil.cleanAll();
            // 清除租户上下文
            TenantContext.clear();

            // Removes any client IP that GatewayFilter stored in ribbon-proxy mode, so it cannot
            // leak into another request on the same thread.
            RequestLocal.remove();

            // Transaction data left on the thread is cleared last.
            TransactionHelper.clearTransactionData();
        }
    }

    /**
     * 将前端的，填充到header当中去
     * 
     * @param httpRequest
     * @param headerMap
     */
    private void fillHeaders(HttpServletRequest httpRequest, Map<String, String> headerMap) {
        // Each of the five headers is copied under its own name, only when the map lacks the key
        // and the value is not blank.
        String headerSystemId = httpRequest.getHeader("X-Authorization-systemid");
        if (!headerMap.containsKey("X-Authorization-systemid") && StringUtil.isNotBlank(headerSystemId)) {
            headerMap.put("X-Authorization-systemid", headerSystemId);
        }
        String headerApiPrefix = httpRequest.getHeader("X-Authorization-api-prefix");
        if (!headerMap.containsKey("X-Authorization-api-prefix") && StringUtil.isNotBlank(headerApiPrefix)) {
            headerMap.put("X-Authorization-api-prefix", headerApiPrefix);
        }
        String headerAuthorization = httpRequest.getHeader("X-Authorization-access_token");
        if (!headerMap.containsKey("X-Authorization-access_token") && StringUtil.isNotBlank(headerAuthorization)) {
            headerMap.put("X-Authorization-access_token", headerAuthorization);
        }

        // The underscore and hyphen spellings of the access token header are copied as separate
        // keys, so both can appear.
        String headerAuthorizationNormal = httpRequest.getHeader("X-Authorization-access-token");
        if (!headerMap.containsKey("X-Authorization-access-token") && StringUtil.isNotBlank(headerAuthorizationNormal)) {
            headerMap.put("X-Authorization-access-token", headerAuthorizationNormal);
        }

        String headerTenant = httpRequest.getHeader("X-Authorization-tenantid");
        if (!headerMap.containsKey("X-Authorization-tenantid") && StringUtil.isNotBlank(headerTenant)) {
            headerMap.put("X-Authorization-tenantid", headerTenant);
        }

    }

    @Override
    public void destroy() {

    }

    @Override
    public int getOrder() {
        // Order -1, equal to HostnameFilter.
        return -1;
    }

}
