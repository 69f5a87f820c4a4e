/*
 * Generates a 16-byte session key and returns it encrypted under a key-encryption key (KEK) chosen
 * by index. A local keystore server or an AMAZON_HSM setup does this in software from 16 random
 * bytes and an SM4 or AES-128 key. XDJA_HSM, DONGJIN_HSM and PCI_E devices do it themselves
 * through their SDF SDK. The two public wrappers only fix the SDF algorithm id.
 */
package com.ralvalor.pki.gmssl.crypto.utils;

import com.amazonaws.cloudhsm.jce.provider.attributes.KeyType;
import com.ralvalor.pki.gmssl.crypto.init.GMSSLHsmKeyStoreBean;
import com.ralvalor.pki.gmssl.crypto.init.GMSSLHsmKeyStoreUtils;
import com.ralvalor.pki.gmssl.crypto.init.GMSSLPkiCryptoInit;
import com.ralvalor.pki.gmssl.crypto.sdf.SdfSymmetricKeyParameters;
import com.ralvalor.pki.gmssl.crypto.utils.amazon.GMSSLAmazonUtils;
import com.ralvalor.pki.gmssl.dongjin.DongJinSdfSDK;
import com.ralvalor.pki.gmssl.sdf.SdfSDK;
import com.ralvalor.pki.gmssl.sdf.bean.SdfAlgIdSymmetric;
import com.ralvalor.pki.gmssl.sdf.pcie.PcieSdfSDK;
import com.ralvalor.pki.gmssl.sdf.yunhsm.YunhsmSdfSDK;

import java.security.Key;

/**
 * 加密机会话密钥工具类
 */
public class GMSSLKeKUtils {

    /**
     * 使用KEK密钥加密生成会话密钥（使用 SM4 ECB 算法）
     *
     * @param kekIndex KEK密钥索引
     * @return 结果为长度为16的byte数组
     * @throws Exception 异常
     */
    public static byte[] generateKeyWithKeKBySM4ECB(int kekIndex) throws Exception {
        return generateKek(kekIndex, SdfAlgIdSymmetric.SGD_SM4_ECB);
    }

    /**
     * 使用KEK密钥加密生成会话密钥（使用 SM1 ECB 算法）
     *
     * @param kekIndex KEK密钥索引
     * @return 结果为长度为16的byte数组
     * @throws Exception 异常
     */
    public static byte[] generateKeyWithKeKBySM1ECB(int kekIndex) throws Exception {
        return generateKek(kekIndex, SdfAlgIdSymmetric.SGD_SM1_ECB);
    }

    /**
     * Picks the path from GMSSLPkiCryptoInit: the isHsmServer check comes first, then the
     * configured crypto type, so a server setup never reaches the switch.
     */
    public static byte[] generateKek(int kekIndex, SdfAlgIdSymmetric sdfAlgIdSymmetric) throws Exception {
        // The key comes from the local keystore entry at kekIndex and is always encrypted with SM4
        // ECB, whatever the algorithm argument is. Sixteen bytes is exactly one SM4 block, so no
        // padding is needed and the result is also 16 bytes.
        if (GMSSLPkiCryptoInit.isHsmServer()) {
            byte[] bytes = com.ralvalor.pki.gmssl.core.utils.GMSSLRandomUtils.generateRandom(16);
            GMSSLHsmKeyStoreBean bean = GMSSLHsmKeyStoreUtils.getSymKey(kekIndex);
            return GMSSLSM4ECBEncryptUtils.encryptByBCWithNoPadding(bean.getSecretKey().getEncoded(), bytes);
        }
        switch (GMSSLPkiCryptoInit.getCryptoType()) {
            case XDJA_HSM:{
                // Each device case builds a new SDK object for this call and passes it the numeric
                // algorithm id and the KEK index.
                SdfSDK yunhsmSdfSDK = new YunhsmSdfSDK();
                return yunhsmSdfSDK.generateKeyWithKek(sdfAlgIdSymmetric.getId(), kekIndex);
            }
            case DONGJIN_HSM:{
                SdfSDK sdfSDK = new DongJinSdfSDK();
                return sdfSDK.generateKeyWithKek(sdfAlgIdSymmetric.getId(), kekIndex);
            }

            case PCI_E:{
                SdfSDK pcieSdfSDK = new PcieSdfSDK();
                return pcieSdfSDK.generateKeyWithKek(sdfAlgIdSymmetric.getId(), kekIndex);
            }
            case AMAZON_HSM:{
                // The CloudHSM key is looked up by the index turned into text (index 3 becomes
                // "3") and must be an AES key.
                Key aesKey = GMSSLAmazonUtils.getKeyByUsingAttributesMap(String.valueOf(kekIndex), KeyType.AES);
                byte[] random = com.ralvalor.pki.gmssl.core.utils.GMSSLRandomUtils.generateRandom(16);
                return GMSSLAES128ECBEncryptUtils.encrypt(aesKey.getEncoded(), random, SdfSymmetricKeyParameters.PaddingType.NoPadding);
            }
            default:
                // Any type without a case here fails, including SANC_HSM when the server flag is
                // off.
                throw new Exception("generateKek method un support the crypto type " + GMSSLPkiCryptoInit.getCryptoType());
        }
    }
}
