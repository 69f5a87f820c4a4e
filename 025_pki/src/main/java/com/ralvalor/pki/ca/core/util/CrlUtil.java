/*
 * Computes which fixed-size fragment a certificate serial number falls into.
 */
package com.ralvalor.pki.ca.core.util;

import java.math.BigInteger;

/**
 * Crl问题处理Util
 * 
 */
public class CrlUtil {

    /**
     * 该算法用来计算当前序列号应该属于的分散点,以便快速定位:
     * (序列号 - 0x10000000) / 分散点大小
     * @param fragmentSize
     *            当前的分散点大小
     */
    public static int computeSnFragmentantation(BigInteger sn, int fragmentSize) {
        // Integer division truncates: serial 0x10000100 with size 256 gives 1, and a fragmentSize
        // of zero throws.
        Long n = (sn.longValue() - 0x10000000L) / fragmentSize;
        return n.intValue();
    }
}
