/*
 * Resizes SM2 key byte arrays: one method keeps the trailing 32 bytes, and the other two delegate
 * to GMSSLByteArrayUtils.
 */
package com.ralvalor.pki.ca.core.ca.util.gm;

import com.ralvalor.pki.gmssl.core.utils.GMSSLByteArrayUtils;

public class Sm2AlgUtil {
    /**
     * 取公钥/私钥末尾32字节，转为国密标准的32字节格式
     * @param key
     * @return
     */
    public static byte[] convertPointFormat(byte[] key){
        byte[] bytes = new byte[32];
        for (int index = 0; index < 32; index++) {
            // Copies from the end, so a 33-byte key with a leading zero yields its last 32 bytes.
            bytes[31 - index] = key[key.length - 1 - index];
        }
        return bytes;
    }

    /**
     * 将国密32字节原始公钥头部补零，转换为64字节格式
     * @param originalPk
     * @return
     */
    public static byte[] convert32To64PointFormat(byte[] originalPk) {
       return  GMSSLByteArrayUtils.fillByteArrayWithZeroInHead(originalPk);
    }
    
    public static byte[] convert64To32PointFormat(byte[] originalPk) {
        return GMSSLByteArrayUtils.filterByteArrayZeroInHead(originalPk);
     }
      
}
