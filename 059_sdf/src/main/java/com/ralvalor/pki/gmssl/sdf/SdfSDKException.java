/*
 * Checked exception for SDF failures, built from a message, a cause, or an interface name and
 * device return code.
 */
package com.ralvalor.pki.gmssl.sdf;

import com.ralvalor.pki.gmssl.sdf.bean.SdfApiCode;

public class SdfSDKException extends Exception {

    public SdfSDKException(String message) {
        super(message);
    }

    /**
     * Example: errCode 0x01000001 gives "name error, ret = 16777217 HEX = 1000001 : 未知错误", with no
     * leading zeros in the hex.
     */
    public SdfSDKException(String interfaceName, int errCode) {
        super(interfaceName + " error, ret = " + errCode + " HEX = " + Integer.toHexString(errCode) + " : " + SdfApiCode.apiCodeToString(errCode));
    }

    public SdfSDKException(Throwable cause) {
        super(cause);
    }

    public SdfSDKException(String message, Throwable cause) {
        super(message, cause);
    }
}
