/*
 * Checks that every argument of a varargs call is non-null, and that no String argument is empty
 * after trimming.
 */
package com.ralvalor.pki.ra.core.util.params;

/**
 * 参数检查工具
 */
public class CheckUtils {

    /**
     * 所有参数均不为null且不为空串时返回true
     */
    public static boolean checkParamsNotNull(Object... params) {
        // A null array, as from a call passing (Object[]) null, counts as failure. A call with no
        // arguments at all passes the loop and returns true.
        if (params == null) {
            return false;
        }
        for (Object param : params) {
            if (param == null || (param instanceof String && ((String) param).trim().isEmpty())) {
                return false;
            }
        }
        return true;
    }
}
