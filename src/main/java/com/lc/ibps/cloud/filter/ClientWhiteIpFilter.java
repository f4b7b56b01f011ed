/*
 * Servlet filter that lets a request through only when its client IP is accepted by IpConfig. The
 * address comes from RequestUtil.getIpAddr. An empty allowlist, or an address IpConfig.isAllow
 * accepts, continues down the chain. Any other address gets an ILLEGAL_REQUEST APIResult written
 * as JSON, and the chain stops there. The class carries @Deprecated, and its logic and order value
 * of 1 match ClientAllowIpFilter line for line.
 */
package com.lc.ibps.cloud.filter;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.cloud.config.IpConfig;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.cloud.utils.RequestUtil;

import java.io.IOException;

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

/**
 * 
 * 请求过滤器，只验证请求IP是否在ip白名单中。
 * 
 */
@Deprecated
public class ClientWhiteIpFilter implements Filter, Ordered {
    private static final Logger logger = LoggerFactory.getLogger(ClientWhiteIpFilter.class);
    @Autowired
    private IpConfig ipConfig;

    @Override
    public void init(FilterConfig filterConfig) throws ServletException {
        if (logger.isDebugEnabled()) {
            logger.debug("clientWhiteIpFilter initial.");
        }
    }

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
        HttpServletRequest httpRequest = (HttpServletRequest) request;
        HttpServletResponse httpResponse = (HttpServletResponse) response;
        // Set before parameters are read or the writer is obtained; once either has happened these
        // calls no longer take effect.
        httpRequest.setCharacterEncoding("UTF-8");
        httpResponse.setCharacterEncoding("UTF-8");
        String ip = RequestUtil.getIpAddr(httpRequest);
        if (logger.isDebugEnabled()) {
            logger.debug("client white ip filter.");
            logger.debug("request ip is {}.", ip);
        }
        // With no allowlist entries every IP passes; isAllow runs only for a non-empty list.
        if (BeanUtils.isEmpty(ipConfig.getAllowlist()) || ipConfig.isAllow(ip)) {
            if (logger.isDebugEnabled()) {
                logger.debug("execute next filter.");
            }
            chain.doFilter(request, response);
        } else {
            // Rejected requests never reach chain.doFilter; the result reuses the ILLEGAL_REQUEST
            // text for both message and cause.
            APIResult<Object> result = new APIResult<Object>();
            result.setState(StateEnum.ILLEGAL_REQUEST.getCode());
            result.setMessage(StateEnum.ILLEGAL_REQUEST.getText());
            result.setCause(StateEnum.ILLEGAL_REQUEST.getText());

            // The rejected IP is logged at error level with the cause.
            logger.error("{}:{}", result.getCause(), ip);

            response.setContentType("application/json");
            // JSON comes from APIResult.toString(), and no HTTP status is changed.
            response.getWriter().print(result.toString());
            response.getWriter().flush();
        }
    }

    @Override
    public void destroy() {

    }

    @Override
    public int getOrder() {
        // Order 1.
        return 1;
    }
}
