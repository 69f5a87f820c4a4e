/*
 * Stand-in for the DongJin SJJ1805 HSM SDK helper com.dj.SJJ1805.HsmSJJ1805Utils (vendor library,
 * not available here).
 */
package com.dj.SJJ1805;

import java.nio.charset.StandardCharsets;

public class HsmSJJ1805Utils {

    /**
     * ASCII bytes up to the first zero byte
     */
    public static String asciiToString(byte[] ascii) {
        int length = 0;
        while (length < ascii.length && ascii[length] != 0) {
            length++;
        }
        return new String(ascii, 0, length, StandardCharsets.US_ASCII);
    }
}
