// Stand-in for the platform framework (com.mbap), which is not part of these plug-ins: only what they call.
package com.mbap.util.lang;

import org.apache.commons.lang3.StringUtils;

public class StringUtil {

    public static boolean isBlank(CharSequence cs) {
        return StringUtils.isBlank(cs);
    }

    public static boolean isNotBlank(CharSequence cs) {
        return StringUtils.isNotBlank(cs);
    }

    public static boolean isNotEmpty(CharSequence cs) {
        return StringUtils.isNotEmpty(cs);
    }
}
