// Stand-in for the platform framework (com.mbap), which is not part of these plug-ins: only what they call.
package com.mbap.util.date;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

    /**
     * 按给定格式返回当前时间
     */
    public static String format(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }
}
