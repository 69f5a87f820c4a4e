/*
 * Builds certificate template codes as "T" followed by the sequence number, zero-padded to six
 * digits.
 */
package com.ralvalor.pki.ca.core.util;

/**
 * 证书模板编码生成
 */
public class TemplateCodeUtil {

    private static final String TEMPLATE_CODE_PREFIX = "T";

    private TemplateCodeUtil() {
    }

    /**
     * 由模板编码序号生成模板编码，序号不足6位时左补0，如 1 生成 T000001
     */
    public static String generate(long seq) {
        // Numbers longer than six digits are not cut: 1234567 gives T1234567.
        return TEMPLATE_CODE_PREFIX + String.format("%06d", seq);
    }
}
