/*
 * Finds a servlet request's client IP, preferring the proxy header.
 */
package bap.plugins.util;

import com.mbap.util.lang.StringUtil;

import javax.servlet.http.HttpServletRequest;

/**
 * 通用工具
 */
public class ToolsUtil {

    /**
     * 取得请求方IP：经过代理时取 X-Forwarded-For 的第一个地址，否则取连接的远端地址
     */
    public static String getIPAddress(HttpServletRequest request) {
        String ip = request.getHeader("X-Forwarded-For");
        if (StringUtil.isNotBlank(ip)) {
            return ip.split(",")[0].trim();
        }
        return request.getRemoteAddr();
    }
}
