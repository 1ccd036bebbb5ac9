// Stand-in for the platform framework (com.mbap), which is not part of these plug-ins: only what they call.
package com.mbap.core.logger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 平台日志记录器：EXCEPTION_LOGGER 以 ERROR 级别记录异常及其堆栈。
 */
public class LoggerBox {

    public static final LoggerBox EXCEPTION_LOGGER = new LoggerBox("exceptionLogger");

    private final Logger logger;

    private LoggerBox(String name) {
        this.logger = LoggerFactory.getLogger(name);
    }

    public void record(String msg, Throwable t) {
        logger.error(msg, t);
    }
}
