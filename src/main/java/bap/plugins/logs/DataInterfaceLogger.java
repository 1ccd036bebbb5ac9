package bap.plugins.logs;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * BAP 数据接口日志记录类
 * 使用该类将接口相关的日志写入 dataInterfaceLogger。
 *
 */
public class DataInterfaceLogger {

	/**
	 * 接口数据对应的日志输出记录器 dataInterfaceLogger
	 */
	public static final Logger logger = LoggerFactory.getLogger("dataInterfaceLogger");

	/**
	 * 以 INFO 级别记录信息。
	 * 
	 */
	public static void record(String msg) {
		logger.info(msg);
	}

	/**
	 * 以 INFO 级别记录信息及异常。
	 * 
	 */
	public static void record(String msg, Throwable t) {
		// The throwable and its stack trace are logged at INFO, not ERROR.
		logger.info(msg, t);
	}

	/**
	 * Writes one sample INFO line through the named logger.
	 */
	public static void main(String[] args) {
		DataInterfaceLogger.record("接口分类日志记录");
	}

}
