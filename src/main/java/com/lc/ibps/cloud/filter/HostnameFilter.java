/*
 * Rejects requests addressed by a raw IP or by a hostname that IpConfig flags against the
 * forceAllow list, but only while com.lc.ibps.domain.force.enabled is true. doFilter reads the
 * Host, Origin and Referer headers and tests each one with IpConfig.isIp and
 * IpConfig.isBlockHostname. If enforcement is off or no header is flagged, the request continues.
 * Otherwise an ILLEGAL_DOMAIN APIResult is written as JSON and the chain stops. Its order value of
 * -1 is the lowest of these filters, equal to LogFilter's.
 */
package com.lc.ibps.cloud.filter;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.cloud.config.IpConfig;
import com.lc.ibps.cloud.entity.APIResult;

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
import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.Ordered;

/**
 * 
 * 必须为自定义的域名。不允许通过IP或者未允许的域名访问。
 * 
 */
public class HostnameFilter implements Filter, Ordered {
    private static final Logger logger = LoggerFactory.getLogger(HostnameFilter.class);
    /**
     * Supplies isIp and isBlockHostname; forceAllow, which is empty by default, is passed to
     * isBlockHostname on every call.
     */
    @Autowired
    private IpConfig ipConfig;
    /**
     * 是否启用验证。
     */
    @Value("${com.lc.ibps.domain.force.enabled:false}")
    private boolean forceEnabled;
    /**
     * 域名白名单。
     */
    @Value("${com.lc.ibps.domain.force.allow:}")
    private String forceAllow;

    @Override
    public void init(FilterConfig filterConfig) throws ServletException {
        if (logger.isDebugEnabled()) {
            logger.debug("hostnameFilter initial.");
        }
    }

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
        HttpServletRequest httpRequest = (HttpServletRequest) request;
        request.setCharacterEncoding("UTF-8");
        response.setCharacterEncoding("UTF-8");

        // Origin and Referer may be absent, in which case the IpConfig checks receive null for
        // them and their result decides.
        String host = httpRequest.getHeader("Host");
        String origin = httpRequest.getHeader("Origin");
        String referer = httpRequest.getHeader("Referer");
        if (logger.isDebugEnabled()) {
            logger.debug("Request from host is {}.", host);
            logger.debug("Request from origin is {}.", origin);
            logger.debug("Request from referer is {}.", referer);
        }
        // Any single flagged header rejects the request; for example, a Host that passes but a
        // Referer that isIp accepts still fails. With forceEnabled false the short-circuit skips
        // all six checks.
        if (!forceEnabled || !(ipConfig.isIp(host) || ipConfig.isIp(origin) || ipConfig.isIp(referer) || ipConfig.isBlockHostname(forceAllow, host) || ipConfig
                .isBlockHostname(forceAllow, origin) || ipConfig.isBlockHostname(forceAllow, referer))) {
            if (logger.isDebugEnabled()) {
                logger.debug("execute next filter.");
            }
            chain.doFilter(request, response);
        } else {
            // Unlike the other rejecting filters, this path logs nothing.
            APIResult<Object> result = new APIResult<Object>();
            result.setState(StateEnum.ILLEGAL_DOMAIN.getCode());
            result.setMessage(StateEnum.ILLEGAL_DOMAIN.getText());
            result.setCause(StateEnum.ILLEGAL_DOMAIN.getText());

            response.setContentType("application/json");
            // The chain is not called; the JSON body comes from APIResult.toString().
            response.getWriter().print(result.toString());
            response.getWriter().flush();
        }
    }

    @Override
    public void destroy() {

    }

    @Override
    public int getOrder() {
        // Order -1.
        return -1;
    }
}
