// Stand-in for the platform framework (com.mbap), which is not part of these plug-ins: only what they call.
package com.mbap.core.util;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

public class CurrentInfo {

    /**
     * 当前线程正在处理的HTTP请求
     */
    public static HttpServletRequest getRequest() {
        return ((ServletRequestAttributes) RequestContextHolder.currentRequestAttributes()).getRequest();
    }
}
