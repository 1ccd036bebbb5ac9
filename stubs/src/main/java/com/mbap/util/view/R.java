// Stand-in for the platform framework (com.mbap), which is not part of these plug-ins: only what they call.
package com.mbap.util.view;

import lombok.Getter;

/**
 * REST应答：Spring MVC 将其写为含 code、message、data 的JSON。
 */
@Getter
public class R {

    private final int code;
    private final String message;
    private final Object data;

    private R(RCode rCode, Object data) {
        this.code = rCode.code();
        this.message = rCode.message();
        this.data = data;
    }

    public static R SUCCESS(Object data) {
        return new R(RCode.SUCCESS, data);
    }

    public static R ERROR() {
        return new R(RCode.FAIL, null);
    }
}
