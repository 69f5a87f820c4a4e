package com.ralvalor.pki.gmssl.operator.utils;

import com.ralvalor.pki.gmssl.crypto.sdf.SdfContentVerifierProvider;
import com.ralvalor.pki.gmssl.crypto.sdf.SdfCryptoType;

import java.security.PublicKey;

import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.operator.ContentVerifierProvider;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;

/**
 * ContentVerifierProvider 生成工具
 */
public class GMSSLContentVerifierProviderUtils {

    /**
     * 通过 BC 生成 SM2 签名验签器
     * @param publicKey
     * @return
     * @throws OperatorCreationException
     */
    public static ContentVerifierProvider generateContentVerifierByBC(PublicKey publicKey) throws OperatorCreationException {
        // Converts the key to its encoded SubjectPublicKeyInfo so both BC overloads build the
        // verifier from the same structure.
        return generateContentVerifierByBC(SubjectPublicKeyInfo.getInstance(publicKey.getEncoded()));
    }

    /**
     * 通过 BC 生成 SM2 签名验签器
     * @param subjectPublicKeyInfo
     * @return
     * @throws OperatorCreationException
     */
    public static ContentVerifierProvider generateContentVerifierByBC(SubjectPublicKeyInfo subjectPublicKeyInfo) throws OperatorCreationException {
        // The provider is looked up by the name "BC", so Bouncy Castle must be registered with
        // java.security.Security before this runs.
        return new JcaContentVerifierProviderBuilder()
                .setProvider("BC")
                .build(subjectPublicKeyInfo);
    }

    /**
     * 通过加密机生成 SM2 签名验签器
     *   #
     *   设备为加密机时，使用国密 SDF 接口实现 SM2 的签名验签
     *
     * @param publicKey
     * @return
     */
    public static ContentVerifierProvider generateContentVerifierByYunHsm(PublicKey publicKey){
        // Only fixes the device type to YUNHSM. All the work happens in
        // generateContentVerifierBySdf.
        return generateContentVerifierBySdf(SdfCryptoType.YUNHSM, publicKey);
    }

    /**
     * 通过密码卡生成 SM2 签名验签器
     *   #
     *   设备为密码卡时，使用国密 SDF 接口实现 SM2 的签名验签
     *
     * @param publicKey
     * @return
     */
    public static ContentVerifierProvider generateContentVerifierByPcie(PublicKey publicKey){
        // Same as above, with the device type fixed to PCIE.
        return generateContentVerifierBySdf(SdfCryptoType.PCIE, publicKey);
    }

    /**
     * 通过密码设备生成 SM2 签名验签器
     * @param platform 密码设备类型
     * @param publicKey
     * @return
     */
    public static ContentVerifierProvider generateContentVerifierBySdf(SdfCryptoType platform,PublicKey publicKey){
        return new SdfContentVerifierProvider(platform, publicKey);
    }

    /**
     * 通过 HSM 密码设备生成 SM2 签名验签器
     * @param platform 密码设备类型
     * @param publicKey
     * @return
     */
    public static ContentVerifierProvider generateContentVerifierBySdfHSM(SdfCryptoType platform, PublicKey publicKey){
        // Differs from generateContentVerifierBySdf only by the extra false argument handed to the
        // SdfContentVerifierProvider constructor.
        return new SdfContentVerifierProvider(platform, publicKey,false);
    }
}
