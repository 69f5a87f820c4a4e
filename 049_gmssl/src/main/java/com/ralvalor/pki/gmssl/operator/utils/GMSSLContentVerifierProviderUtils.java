/*
 * Builds BouncyCastle ContentVerifierProvider objects that check signatures against a given public
 * key, choosing the backend: the JCA provider registered as "CloudHSM", the JCA provider "BC", or
 * an SdfContentVerifierProvider bound to an SdfCryptoType. The BC method that takes a PublicKey
 * converts it to SubjectPublicKeyInfo and delegates to the other BC method. The YunHsm and Pcie
 * variants fix the device type and go through the two-argument SDF method, which supplies a bits
 * value of 256. All methods are static and share no state.
 */
package com.ralvalor.pki.gmssl.operator.utils;

import com.ralvalor.pki.gmssl.crypto.sdf.SdfContentVerifierProvider;
import com.ralvalor.pki.gmssl.crypto.sdf.SdfCryptoType;

import java.security.PublicKey;

import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.operator.ContentVerifierProvider;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;

/**
 * <p>Title:GMSSLContentVerifierProviderUtils</p>
 */
public class GMSSLContentVerifierProviderUtils {

    /**
     * 亚马逊云服务器使用公钥构建ContentVerifierProvider签名验证器
     *
     * @param publicKey 公钥
     * @return ContentVerifierProvider 签名验证器
     * @throws OperatorCreationException
     */
    public static ContentVerifierProvider generateContentVerifierByAmazon(PublicKey publicKey) throws OperatorCreationException {
        // Lookup is by provider name, so this relies on a provider registered under "CloudHSM" in
        // java.security.Security, which GMSSLAmazonHsmUtils.testConnect adds when it is missing.
        ContentVerifierProvider contentVerifierProvider = new JcaContentVerifierProviderBuilder()
                .setProvider("CloudHSM").build(publicKey);
        return contentVerifierProvider;
    }

    /**
     * 使用BC通过公钥构建ContentVerifierProvider签名验证器
     *
     * @param publicKey 公钥
     * @return ContentVerifierProvider 签名验证器
     * @throws OperatorCreationException
     */
    public static ContentVerifierProvider generateContentVerifierByBC(PublicKey publicKey) throws OperatorCreationException {
        // Public keys from the standard JCA encode as DER SubjectPublicKeyInfo, so parsing them
        // here lets both BC entry points share one code path.
        SubjectPublicKeyInfo info = SubjectPublicKeyInfo.getInstance(publicKey.getEncoded());
        return generateContentVerifierByBC(info);
    }

    /**
     * 使用BC通过公钥构建ContentVerifierProvider签名验证器
     *
     * @param info 公钥
     * @return ContentVerifierProvider 签名验证器
     * @throws OperatorCreationException
     */
    public static ContentVerifierProvider generateContentVerifierByBC(SubjectPublicKeyInfo info) throws OperatorCreationException {
        ContentVerifierProvider contentVerifierProvider = new JcaContentVerifierProviderBuilder()
                .setProvider("BC").build(info);
        return contentVerifierProvider;
    }

    /**
     * 获取云服务器签名验证器
     *
     * @param publicKey 公钥
     * @return ContentVerifierProvider 签名验证器
     */
    public static ContentVerifierProvider generateContentVerifierByYunHsm(PublicKey publicKey) {
        return generateContentVerifierBySdf(SdfCryptoType.YUNHSM, publicKey);
    }

    /**
     * 获取PCIE密码机签名验证器
     *
     * @param publicKey 公钥
     * @return ContentVerifierProvider 签名验证器
     */
    public static ContentVerifierProvider generateContentVerifierByPcie(PublicKey publicKey) {
        return generateContentVerifierBySdf(SdfCryptoType.PCIE, publicKey);
    }

    public static ContentVerifierProvider generateContentVerifierBySdf(SdfCryptoType sdfCryptoType, PublicKey publicKey) {
        // Supplies 256 as the bits argument, so callers that do not choose a value get this
        // default.
        return generateContentVerifierBySdf(sdfCryptoType, publicKey, 256);
    }

    public static ContentVerifierProvider generateContentVerifierBySdf(SdfCryptoType sdfCryptoType, PublicKey publicKey, int bits) {
        return new SdfContentVerifierProvider(sdfCryptoType, publicKey, bits);
    }

    /**
     * 获取密码机签名验证器
     *
     * @param sdfCryptoType 密码设备类型
     * @param publicKey     公钥
     * @return ContentVerifierProvider 签名验证器
     */
    public static ContentVerifierProvider generateContentVerifierBySdfHSM(SdfCryptoType sdfCryptoType, PublicKey publicKey) {
        // Passes false in place of a bit count, which selects a different
        // SdfContentVerifierProvider constructor from the generateContentVerifierBySdf methods.
        return new SdfContentVerifierProvider(sdfCryptoType, publicKey, false);
    }

}
