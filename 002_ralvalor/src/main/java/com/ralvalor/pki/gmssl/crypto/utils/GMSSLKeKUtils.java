/*
 * Asks the XDJA hardware security module to generate a symmetric key wrapped under the
 * key-encryption key at a given index, returning the wrapped key bytes; two shortcuts fix the
 * algorithm to SM4 or SM1 in ECB mode. XDJA_HSM is the only supported crypto type; any other
 * throws a plain Exception.
 */
package com.ralvalor.pki.gmssl.crypto.utils;

import com.ralvalor.pki.gmssl.crypto.init.GMSSLPkiCryptoInit;
import com.ralvalor.pki.gmssl.sdf.SdfSDK;
import com.ralvalor.pki.gmssl.sdf.bean.SdfAlgIdSymmetric;
import com.ralvalor.pki.gmssl.sdf.yunhsm.YunhsmSdfSDK;

/**
 * kek工具类
 *
 */
public class GMSSLKeKUtils {

    /**
     * 生成 SM4的密钥，用的是KEK加密
     *
     * @param kekIndex kek的索引
     * @return
     * @throws Exception
     */
    public static byte[] generateKeyWithKeKBySM4ECB(int kekIndex) throws Exception {
        return generateKek(kekIndex, SdfAlgIdSymmetric.SGD_SM4_ECB);
    }

    /**
     * 生成 SM1的密钥，用的是KEK加密
     *
     * @param kekIndex kek的索引
     * @return
     * @throws Exception
     */
    public static byte[] generateKeyWithKeKBySM1ECB(int kekIndex) throws Exception {
        return generateKek(kekIndex, SdfAlgIdSymmetric.SGD_SM1_ECB);
    }

    /**
     * 使用KEK加密生成密钥
     *
     * @param keKIndex            kek的索引
     * @param sdfAlgIdSymmetric 算法类型
     * @return
     * @throws Exception
     */
    public static byte[] generateKek(int keKIndex, SdfAlgIdSymmetric sdfAlgIdSymmetric) throws Exception {
        switch (GMSSLPkiCryptoInit.getCryptoType()) {
            case XDJA_HSM:

                // A new SDK object is created on each call; the algorithm id goes first and the
                // KEK index second.
                SdfSDK sdfSDk = new YunhsmSdfSDK();

                return sdfSDk.generateKeyWithKek(sdfAlgIdSymmetric.getId(), keKIndex);
            default:
                throw new Exception("generateKek method un support the crypto type " + GMSSLPkiCryptoInit.getCryptoType());
        }
    }
}
