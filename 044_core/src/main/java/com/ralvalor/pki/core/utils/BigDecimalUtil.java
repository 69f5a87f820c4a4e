/*
 * Rounds a double to a given number of decimal places, rounding halves up.
 */
package com.ralvalor.pki.core.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 数值计算
 */
public class BigDecimalUtil {

    private BigDecimalUtil() {
    }

    /**
     * 四舍五入保留scale位小数
     */
    public static double round(double value, int scale) {
        // valueOf starts from the double's shortest decimal string, so 2.675 at scale 2 becomes
        // 2.68 rather than 2.67.
        return BigDecimal.valueOf(value).setScale(scale, RoundingMode.HALF_UP).doubleValue();
    }
}
