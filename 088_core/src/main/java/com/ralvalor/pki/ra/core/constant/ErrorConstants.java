package com.ralvalor.pki.ra.core.constant;

/**
 * 错误码常量池
 */
public class ErrorConstants {

    /**
     * 调用openApi失败异常
     */
    public static final int RA_SEND_OPEN_API_ERROR = 20000;
}
