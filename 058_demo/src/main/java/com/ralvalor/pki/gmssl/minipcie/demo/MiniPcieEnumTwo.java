/*
 * Drives the JNI API directly. It calls EnumDev args[0] times and prints each return code with its
 * error text, then opens device 0 and runs SM1 once over one fixed 16-byte block with a fixed key.
 */
package com.ralvalor.pki.gmssl.minipcie.demo;

import com.ralvalor.SafeKey.JNIAPI;
import com.ralvalor.SafeKey.XkfApiCode;
import com.ralvalor.pki.gmssl.core.utils.GMSSLByteArrayUtils;

public class MiniPcieEnumTwo {

    public static void main(String[] args) throws Exception {
        int count = Integer.valueOf(args[0]);
        int[] devEnum = new int[1];
        JNIAPI jniapi = new JNIAPI();
        for (int i=0 ; i< count  ; i++){
            // The flag value is 16 + 256 = 272, and it is the same on every call.
            int ret = jniapi.EnumDev(16 + (1 << 8), devEnum);
            if (ret != 0) {
                System.out.println("enum error! +  ret = " + ret + " error message  " + XkfApiCode.getErrorMessage(ret));
            } else {
                System.out.println("enum success! ret = " + ret);
            }
        }
        long[] handle = new long[1];
        int ret = jniapi.OpenDev(0, handle);
        if (ret != 0) {
            System.out.println("OpenDev error! +  ret = " + ret + " error message  " + XkfApiCode.getErrorMessage(ret));
        } else {
            System.out.println("OpenDev success! ret = " + ret);
        }
        byte[] key = GMSSLByteArrayUtils.hexDecode("0123456789abcdeffedcba9876543210");
        byte[] data = GMSSLByteArrayUtils.hexDecode("0123456789abcdeffedcba9876543210");
        byte[] outIV = GMSSLByteArrayUtils.hexDecode("9203a010b50c4e3ca2897308a9d48c2e");
        byte[] out = new byte[16];
        // Runs even if OpenDev failed; handle[0] starts at 0 from the array's default.
        ret = jniapi.SM1KEY(handle[0], key, data, data.length, 1, out, null);
        if (ret != 0) {
            System.out.println("sm1 error! +  ret = " + ret + " error message  " + XkfApiCode.getErrorMessage(ret));
        } else {
            System.out.println("sm1 success! ret = " + ret);
        }
    }
}
