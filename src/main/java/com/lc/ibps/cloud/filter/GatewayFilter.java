/*
 * Restricts the service to requests that come through the gateway or from other internal callers.
 * doFilter compares the X-Authorization-gateway and X-Authorization-inner headers with the secrets
 * held by SecrectConfig. A match lets the X-Authorization-client header replace the client IP
 * derived from the request. When ApplicationConfig reports a ribbon proxy, that IP is stored in
 * RequestLocal for the current thread. The request proceeds if the check is disabled, the URI is
 * on the ignore list, or either secret matched; otherwise an ILLEGAL_REQUEST JSON result ends it.
 */
package com.lc.ibps.cloud.filter;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.cloud.config.ApplicationConfig;
import com.lc.ibps.cloud.config.GatewayConfig;
import com.lc.ibps.cloud.config.SecrectConfig;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.cloud.request.RequestLocal;
import com.lc.ibps.cloud.request.RequestLocalModel;
import com.lc.ibps.cloud.utils.RequestUtil;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.core.Ordered;

/**
 * 必须通过网关访问，仅允许忽略列表中的地址或 携带网关/内部秘钥的请求访问
 * 
 */
public class GatewayFilter implements Filter, Ordered {
    private static final Logger logger = LoggerFactory.getLogger(GatewayFilter.class);
    @Autowired
    private GatewayConfig gatewayConfig;
    @Autowired
    private ApplicationConfig applicationConfig;
    /**
     * Injected lazily, so the secrets bean is resolved on first use inside doFilter rather than
     * when this filter is built.
     */
    @Autowired
    @Lazy
    private SecrectConfig secrectConfig;

    @Override
    public void init(FilterConfig filterConfig) throws ServletException {
        if (logger.isDebugEnabled()) {
            logger.debug("gatewayFilter initial.");
        }
    }

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
        HttpServletRequest httpRequest = (HttpServletRequest) request;
        request.setCharacterEncoding("UTF-8");
        response.setCharacterEncoding("UTF-8");

        String url = httpRequest.getRequestURI();
        String fromGateway = httpRequest.getHeader("X-Authorization-gateway");
        String fromInner = httpRequest.getHeader("X-Authorization-inner");
        String primaryClientIp = httpRequest.getHeader("X-Authorization-client");

        // isNotBlank is tested first, so an absent or blank header is never compared and counts as
        // not authorized.
        boolean gatewayAuthorized = StringUtil.isNotBlank(fromGateway) && secrectConfig.getGatewaySecretValue().equals(fromGateway);
        boolean innerAuthorized = StringUtil.isNotBlank(fromInner) && secrectConfig.getInnerSecretValue().equals(fromInner);

        String ip = RequestUtil.getIpAddr(httpRequest);
        // The forwarded client IP is used only after a secret has matched; a request without a
        // valid secret keeps the RequestUtil.getIpAddr address even if it sends
        // X-Authorization-client.
        if ((gatewayAuthorized || innerAuthorized) && StringUtil.isNotBlank(primaryClientIp)) {
            ip = primaryClientIp;
        }
        if (logger.isDebugEnabled()) {
            logger.debug("client gateway filter.");
            logger.debug("invoke from gateway is {}.", fromGateway);
            logger.debug("invoke from inner is {}.", fromInner);
        }

        // RequestLocal is filled only in ribbon-proxy mode, and before the allow or deny decision,
        // so it is set even for requests that are then rejected; this filter does not remove it.
        if (applicationConfig.isRibbonProxy()) {
            RequestLocalModel current = new RequestLocalModel();
            current.setIp(ip);
            RequestLocal.setCurrent(current);
        }

        // Any one condition is enough, so a disabled check or an ignored URI admits requests that
        // carry neither header.
        if (gatewayConfig.isDisable() || gatewayConfig.isIgnore(url) || gatewayAuthorized || innerAuthorized) {
            if (logger.isDebugEnabled()) {
                logger.debug("execute next filter.");
            }
            chain.doFilter(request, response);
        } else {
            APIResult<Object> result = new APIResult<Object>();
            result.setState(StateEnum.ILLEGAL_REQUEST.getCode());
            result.setMessage(StateEnum.ILLEGAL_REQUEST.getText());
            result.setCause(StateEnum.ILLEGAL_REQUEST.getText());

            // The rejection log records the URI, not the client IP.
            logger.error("{}:{}", result.getCause(), url);

            response.setContentType("application/json");
            // The chain is not called; the ILLEGAL_REQUEST result goes out as JSON with no status
            // change.
            response.getWriter().print(result.toString());
            response.getWriter().flush();
        }
    }

    @Override
    public void destroy() {

    }

    @Override
    public int getOrder() {
        // Order 0, between the -1 filters and the IP filters at 1.
        return 0;
    }

}
