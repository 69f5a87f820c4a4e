/*
 * Computes hashes for this package: SM3 through the public methods, and SHA-2 through the
 * package-private digest and digestByBC that the SHA utility classes call. digest reads
 * GMSSLPkiCryptoInit on every call, so a change of device type applies from the next hash on. The
 * device route opens the selected SdfSDK, runs hashInit, hashUpdate and hashFinal, then releases
 * it. The software route asks MessageDigest for BC by provider name.
 */
package com.ralvalor.pki.gmssl.crypto.utils;

import com.ralvalor.SafeKey.utils.MiniPcieXKFUtils;
import com.ralvalor.pki.gmssl.core.utils.GMSSLByteArrayUtils;
import com.ralvalor.pki.gmssl.crypto.init.GMSSLPkiCryptoInit;
import com.ralvalor.pki.gmssl.crypto.sdf.SdfCryptoType;
import com.ralvalor.pki.gmssl.sdf.SdfSDK;
import com.ralvalor.pki.gmssl.sdf.bean.SdfAlgIdHash;

import java.security.MessageDigest;
import java.security.Security;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * sm3 摘要工具类。摘要在当前密码设备上计算：PCI-E 卡、云密码机、东进密码机用设备的杂凑运算，
 * 迷你PCI-E卡用卡内 SM3，其余（BC、密钥服务、三未、亚马逊）用BC软算法，结果相同。
 */
public class GMSSLSM3DigestUtils {

    static {
        // Adds BC only when absent, so a provider already installed is kept; without it
        // getInstance by provider name would throw NoSuchProviderException.
        if (Security.getProvider(BouncyCastleProvider.PROVIDER_NAME) == null) {
            Security.addProvider(new BouncyCastleProvider());
        }
    }

    private static final String SM3 = "SM3";

    public static byte[] digest(byte[] data) throws Exception {
        return digest(SdfAlgIdHash.SGD_SM3, SM3, data);
    }

    public static byte[] digestByBC(byte[] data) throws Exception {
        return digestByBC(SM3, data);
    }

    /**
     * @param base64Data base64原文
     * @return base64摘要
     */
    public static String digestByBC(String base64Data) throws Exception {
        return GMSSLByteArrayUtils.base64Encode(digestByBC(GMSSLByteArrayUtils.base64Decode(base64Data)));
    }

    /**
     * 使用当前的密码设备计算摘要，同 digest
     */
    public static byte[] digestByYunhsm(byte[] data) throws Exception {
        // Despite the name, follows the current device type exactly like digest; in hsm server
        // mode or with a software type it gives the same bytes as digestByBC.
        return digest(data);
    }

    /**
     * @param base64Data base64原文
     * @return base64摘要
     */
    public static String digestByYunhsm(String base64Data) throws Exception {
        return GMSSLByteArrayUtils.base64Encode(digest(GMSSLByteArrayUtils.base64Decode(base64Data)));
    }

    /**
     * 按当前密码设备类型计算 algId 摘要，软算法时使用BC的 bcAlgorithm
     */
    static byte[] digest(SdfAlgIdHash algId, String bcAlgorithm, byte[] data) throws Exception {
        // Hsm server mode skips the switch entirely, even when the configured type is a device.
        if (GMSSLPkiCryptoInit.isHsmServer()) {
            return digestByBC(bcAlgorithm, data);
        }
        switch (GMSSLPkiCryptoInit.getCryptoType()) {
            case PCI_E:
                return digestBySdf(SdfCryptoType.PCIE, algId, data);
            case XDJA_HSM:
                return digestBySdf(SdfCryptoType.YUNHSM, algId, data);
            case DONGJIN_HSM:
                return digestBySdf(SdfCryptoType.DONGJIN, algId, data);
            case MINI_PCI_E:
                // The card hashes SM3 only.
                if (algId == SdfAlgIdHash.SGD_SM3) {
                    return MiniPcieXKFUtils.sm3(data);
                }
                return digestByBC(bcAlgorithm, data);
            default:
                return digestByBC(bcAlgorithm, data);
        }
    }

    static byte[] digestByBC(String bcAlgorithm, byte[] data) throws Exception {
        // Creates a fresh MessageDigest per call, so no digest state is shared between threads.
        return MessageDigest.getInstance(bcAlgorithm, BouncyCastleProvider.PROVIDER_NAME).digest(data);
    }

    /**
     * Each call opens and releases its own device session, with release in finally so a failing
     * hash step still frees it; hashFinal gets the output length from algId.
     */
    private static byte[] digestBySdf(SdfCryptoType sdfCryptoType, SdfAlgIdHash algId, byte[] data) throws Exception {
        SdfSDK sdfSDK = sdfCryptoType.getSdfSDK();
        sdfSDK.init();
        try {
            sdfSDK.hashInit(algId);
            sdfSDK.hashUpdate(data);
            return sdfSDK.hashFinal(algId.getDigestLength());
        } finally {
            sdfSDK.release();
        }
    }
}
