/*
 * Signs and verifies SM2 (SM3withSM2) data, either in software with Bouncy Castle's SM2Signer or
 * through a signing device chosen from the GMSSLPkiCryptoInit settings. The String overloads
 * Base64-decode their input and pass it to the byte[] overloads. Every device signature goes
 * through the five-argument signBySdf or signBySdfHSM, and then the signer-based signBySdf.
 * Verification follows the same chain through the five-argument verifyBySdf or verifyByHSM. At
 * each level, a local keystore server or SANC_HSM (and, in the signer-based methods, AMAZON_HSM)
 * goes to GMSSLECSignUtils with a key index. Other setups run an SDF signer that is released after
 * each use. A DONGJIN_HSM setting replaces whatever device type the caller passed.
 */
package com.ralvalor.pki.gmssl.crypto.utils;

import com.ralvalor.pki.gmssl.core.utils.GMSSLByteArrayUtils;
import com.ralvalor.pki.gmssl.core.utils.GMSSLX509Utils;
import com.ralvalor.pki.gmssl.crypto.init.GMSSLPkiCryptoInit;
import com.ralvalor.pki.gmssl.crypto.sdf.SdfCryptoType;
import com.ralvalor.pki.gmssl.crypto.sdf.SdfECBaseSigner;
import com.ralvalor.pki.gmssl.crypto.sdf.SdfECKeyParameters;
import com.ralvalor.pki.gmssl.crypto.sdf.SdfECSigner;
import com.ralvalor.pki.gmssl.crypto.sdf.SdfEcSignerWithSoftDigest;
import com.ralvalor.pki.gmssl.crypto.sdf.SdfPrivateKey;
import com.ralvalor.pki.gmssl.operator.utils.GMSSLContentVerifierProviderUtils;
import com.ralvalor.pki.gmssl.operator.utils.GMSSLSdfSM2SignerUtils;
import com.ralvalor.pki.gmssl.x509.utils.GMSSLCertUtils;
import com.ralvalor.pki.gmssl.x509.utils.bean.GMSSLCryptoType;
import com.ralvalor.pki.gmssl.x509.utils.bean.GMSSLSignatureAlgorithm;

import java.io.IOException;
import java.io.OutputStream;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.security.interfaces.ECPublicKey;

import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.Certificate;
import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.CryptoException;
import org.bouncycastle.crypto.params.AsymmetricKeyParameter;
import org.bouncycastle.crypto.params.ParametersWithID;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.crypto.signers.SM2Signer;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.ContentVerifier;
import org.bouncycastle.operator.ContentVerifierProvider;

/**
 * SM2签名验签工具类，如果需要调用加密机使用
 */
public class GMSSLSM2SignUtils {

    static{
        // Runs once when the class loads. It adds Bouncy Castle only if no "BC" provider is
        // registered yet, so the provider is never added twice.
        if(Security.getProvider("BC") == null){
            Security.addProvider(new BouncyCastleProvider());
        }
    }

    // 使用 BC 底层签名, base64 编码数据
    public static String signByBC(PrivateKey priKey, String b64Data) throws CryptoException, IOException {
        byte[] data = GMSSLByteArrayUtils.base64Decode(b64Data);
        byte[] signBytes = signByBC(priKey, data);
        return GMSSLByteArrayUtils.base64Encode(signBytes);
    }

    // 使用 BC 底层签名
    public static byte[] signByBC(PrivateKey priKey, byte[] data) throws CryptoException, IOException {
        // The JCA private key is converted to Bouncy Castle EC parameters. A new SecureRandom is
        // supplied on each call, so signing the same data twice gives different signatures.
        AsymmetricKeyParameter cipherParameter = GMSSLX509Utils.convertECPrivateKeyKeyParameters(priKey);
        // 创建签名者
        SM2Signer signer = new SM2Signer();
        // 初始化签名者
        signer.init(true, new ParametersWithRandom(cipherParameter, new SecureRandom()));
        signer.update(data, 0, data.length);
        // 生成签名
        return signer.generateSignature();
    }

    // 使用 SM2 算法对 base64 数据签名(云服务器加密机签名)
    public static String signByYunhsm(int priKeyIndex, String priKeyPwd,
                                                     String b64Data) throws CryptoException, Exception {
        return signBySdf(SdfCryptoType.YUNHSM, priKeyIndex, priKeyPwd, b64Data);
    }

    /**
     * 使用 SM2 算法对 base64 数据签名（PCIE 加密机签名）
     * @param priKeyIndex 私钥索引
     * @param priKeyPwd 私钥密码
     * @param b64Data 待签名数据的 base64 编码
     * @return 生成签名结果，进行 base64 编码
     * @throws CryptoException 加密异常信息
     * @throws Exception 异常的数据
     */
    public static String signByPcie(int priKeyIndex, String priKeyPwd, String b64Data) throws CryptoException, Exception {
        return signBySdf(SdfCryptoType.PCIE, priKeyIndex, priKeyPwd, b64Data);
    }

    /**
     * 使用 SM2 算法对 base64 数据签名 (加密机签名)
     *
     * @param sdfCryptoType sdf 加密机类型，如 YUNHSM、PCIE
     * @param priKeyIndex 私钥索引
     * @param priKeyPwd 私钥密码
     * @param b64Data 待签名数据的 base64 编码
     * @return 生成签名结果，进行 base64 编码
     * @throws CryptoException 加密异常信息
     * @throws Exception 异常信息
     */
    public static String signBySdf(SdfCryptoType sdfCryptoType, int priKeyIndex, String priKeyPwd, String b64Data)
            throws CryptoException, Exception {
        byte[] data = GMSSLByteArrayUtils.base64Decode(b64Data);
        byte[] signBytes = signBySdf(sdfCryptoType, priKeyIndex, priKeyPwd, data);
        return GMSSLByteArrayUtils.base64Encode(signBytes);
    }

    // 使用 SM2 算法签名
    public static byte[] signBySdf(SdfCryptoType sdfCryptoType, int priKeyIndex, String priKeyPwd, byte[] data)
            throws CryptoException, Exception {

        // A null userId means the key parameters are passed without a ParametersWithID wrapper on
        // the device path. GMSSLECSignUtils gets the null as it is.
        return signBySdf(sdfCryptoType, null, priKeyIndex, priKeyPwd, data);
    }

    // 使用 SM2 算法签名，带用户ID
    public static byte[] signBySdfWithUserId(SdfCryptoType sdfCryptoType, int priKeyIndex, String priKeyPwd,
                                             byte[] userId, byte[] data) throws CryptoException, Exception {

        return signBySdf(sdfCryptoType, userId, priKeyIndex, priKeyPwd, data);
    }


    // 使用 SM2 算法进行验签 base64 数据
    public static boolean verifyByBC(PublicKey pubKey, String b64Data, String b64Sign) throws IOException {
        byte[] data = GMSSLByteArrayUtils.base64Decode(b64Data);
        byte[] signBytes = GMSSLByteArrayUtils.base64Decode(b64Sign);
        return verifyByBC(pubKey, data, signBytes);
    }

    // 使用 SM2 算法进行验签
    public static boolean verifyByBC(PublicKey pubKey, byte[] data, byte[] signBytes) throws IOException {
        // Verification needs no randomness, so the public-key parameters go to init directly. As
        // with signBySdf, no user ID means SM2Signer's default ID.
        AsymmetricKeyParameter cipherParameter = GMSSLX509Utils.convertECPublicKeyParameters(pubKey);
        // 创建签名者
        SM2Signer signer = new SM2Signer();
        // 初始化签名者
        signer.init(false, cipherParameter);
        signer.update(data, 0, data.length);
        // 验证签名
        return signer.verifySignature(signBytes);
    }

    // 使用 SM2 算法进行验签 base64 数据（云服务器验签）
    public static boolean verifyByYunhsm(PublicKey pubKey, String b64Data, String b64Sign) throws Exception {
        return verifyBySdf(SdfCryptoType.YUNHSM, pubKey, b64Data, b64Sign);
    }

    // 使用 SM2 算法进行验签 base64 数据 (PCIE 加密机验签)
    public static boolean verifyByPcie(PublicKey pubKey, String b64Data, String b64Sign) throws Exception {
        return verifyBySdf(SdfCryptoType.PCIE, pubKey, b64Data, b64Sign);
    }

    // 使用 SM2 算法进行验签 base64 数据
    public static boolean verifyBySdf(SdfCryptoType sdfCryptoType, PublicKey pubKey, String b64Data, String b64Sign) throws Exception {
        byte[] data = GMSSLByteArrayUtils.base64Decode(b64Data);
        byte[] sign = GMSSLByteArrayUtils.base64Decode(b64Sign);
        return verifyBySdf(sdfCryptoType, pubKey, data, sign);
    }

    // 使用 SM2 算法进行验签
    public static boolean verifyBySdf(SdfCryptoType sdfCryptoType, PublicKey pubKey, byte[] data, byte[] signBytes) throws Exception {
        return verifyBySdf(sdfCryptoType, null, pubKey, data, signBytes);
    }

    // 使用 SM2 算法进行验签，带用户ID
    public static boolean verifyBySdfWithUserId(SdfCryptoType sdfCryptoType, PublicKey pubKey, byte[] userId,
                                                byte[] data, byte[] signBytes) throws Exception {
        return verifyBySdf(sdfCryptoType, userId, pubKey, data, signBytes);
    }

    // 使用加密机验证证书签名
    public static boolean verifyCertByYunHsm(X509Certificate x509Certificate, PublicKey pubKey) throws Exception {
        // A local keystore server, SANC_HSM or DONGJIN_HSM uses plain certificate verification.
        // Every other type checks the certificate's signature over its DER-encoded TBSCertificate
        // with the YUNHSM verifier below.
        if(GMSSLPkiCryptoInit.isHsmServer() ||
                GMSSLPkiCryptoInit.getCryptoType() == GMSSLCryptoType.SANC_HSM ||
                GMSSLPkiCryptoInit.getCryptoType() == GMSSLCryptoType.DONGJIN_HSM) {
            return GMSSLCertUtils.verifyCert(pubKey, x509Certificate);
        }else {
            try {
                Certificate certificate = GMSSLX509Utils.convertCertificate(x509Certificate);
                return verify(certificate.getSignatureAlgorithm(), pubKey, certificate.getTBSCertificate().getEncoded(),
                        certificate.getSignature().getOctets());
            } catch (Exception e) {
                // Any parsing or verification failure is wrapped with its cause kept. A signature
                // that is simply wrong returns false instead.
                throw new Exception("exception processing signature: " + e, e);
            }
        }
    }
    public static boolean verify(AlgorithmIdentifier sigAlgId, PublicKey sigPubKey, byte[] data, byte[] sig) throws Exception {
        // The verifier provider is always built for YUNHSM, whatever crypto type is configured.
        // The algorithm identifier picks the verifier, so it should be the one taken from the
        // signed object.
        ContentVerifierProvider provider = GMSSLContentVerifierProviderUtils.generateContentVerifierBySdf(SdfCryptoType.YUNHSM, sigPubKey);
        ContentVerifier verifier = provider.get(sigAlgId);
        OutputStream output = verifier.getOutputStream();
        output.write(data);
        // The stream is closed before verify so that all written data has reached the verifier.
        output.close();
        return verifier.verify(sig);
    }

    public static byte[] signBySdf(SdfCryptoType sdfCryptoType, byte[] userId, int priKeyIndex, String priKeyPwd, byte[] data)
            throws CryptoException, Exception {
        // Uses the algorithm name of SM3_WITH_SM2. On this branch the key is referred to by index
        // alone, and priKeyPwd is not used.
        if ( GMSSLPkiCryptoInit.isHsmServer() ||
                GMSSLPkiCryptoInit.getCryptoType() == GMSSLCryptoType.SANC_HSM) {
            return GMSSLECSignUtils.sign(new SdfPrivateKey(priKeyIndex), data, userId, GMSSLSignatureAlgorithm.SM3_WITH_SM2.getSigAlgName());
        } else {
            // A DONGJIN_HSM setting replaces the caller's device type, so a YUNHSM or PCIE request
            // still runs on the DONGJIN signer.
            if(GMSSLPkiCryptoInit.getCryptoType() == GMSSLCryptoType.DONGJIN_HSM){
                sdfCryptoType = SdfCryptoType.DONGJIN;
            }
            // The signer is built by GMSSLSdfSM2SignerUtils for the device type. signBySdfHSM
            // differs only in building an SdfECSigner directly.
            SdfECBaseSigner ecSigner = GMSSLSdfSM2SignerUtils.generateSM2Signer(sdfCryptoType);
            return signBySdf(ecSigner, userId, priKeyIndex, priKeyPwd, data);
        }
    }

    public static byte[] signBySdfHSM(SdfCryptoType sdfCryptoType, byte[] userId, int priKeyIndex, String priKeyPwd, byte[] data)
            throws CryptoException, Exception {
        if ( GMSSLPkiCryptoInit.isHsmServer() ||
                GMSSLPkiCryptoInit.getCryptoType() == GMSSLCryptoType.SANC_HSM) {
            return GMSSLECSignUtils.sign(new SdfPrivateKey(priKeyIndex), data, userId, GMSSLSignatureAlgorithm.SM3_WITH_SM2.getSigAlgName());
        } else {
            if(GMSSLPkiCryptoInit.getCryptoType() == GMSSLCryptoType.DONGJIN_HSM){
                sdfCryptoType = SdfCryptoType.DONGJIN;
            }
            SdfECSigner sdfECSigner = new SdfECSigner(sdfCryptoType);
            return signBySdf(sdfECSigner, userId, priKeyIndex, priKeyPwd, data);
        }
    }

    public static byte[] signBySdf(SdfECBaseSigner ecSigner, byte[] userId, int priKeyIndex, String priKeyPwd, byte[] data)
            throws CryptoException, Exception {
        // AMAZON_HSM is also sent to GMSSLECSignUtils here, so for that type the signer passed in
        // is never initialized and this branch does not call release on it.
        if ( GMSSLPkiCryptoInit.isHsmServer() ||
                GMSSLPkiCryptoInit.getCryptoType() == GMSSLCryptoType.AMAZON_HSM ||
                GMSSLPkiCryptoInit.getCryptoType() == GMSSLCryptoType.SANC_HSM) {
            return GMSSLECSignUtils.sign(new SdfPrivateKey(priKeyIndex), data,
                    userId, GMSSLSignatureAlgorithm.SM3_WITH_SM2.getSigAlgName());
        } else {
            // The device private key is made from its index and password. SdfECKeyParameters then
            // wraps it as the signing parameters.
            SdfPrivateKey priKey = GMSSLSM2KeyUtils.genSdfPrivateKey(priKeyIndex, priKeyPwd);
            SdfECKeyParameters pubKeyParams = new SdfECKeyParameters(priKey);
            CipherParameters cipherParameter;
            // A non-null userId is attached with ParametersWithID so that the signer uses it in
            // the SM2 digest. With a null userId the plain key parameters are used.
            if(userId != null) {
                cipherParameter = new ParametersWithID(pubKeyParams, userId);
            }else {
                cipherParameter = pubKeyParams;
            }
            try {
                // 初始化签名者
                ecSigner.init(true, cipherParameter);
                ecSigner.update(data, 0, data.length);
                // 生成签名
                return ecSigner.generateSignature();
            } finally {
                // release runs even when init or signing throws. Every caller in this class builds
                // a new signer for each call.
                ecSigner.release();
            }
        }
    }

    public static boolean verifyBySdf(SdfCryptoType sdfCryptoType, byte[] userId, PublicKey pubKey, byte[] data, byte[] signBytes)
            throws Exception {
        if ( GMSSLPkiCryptoInit.isHsmServer() ||
                GMSSLPkiCryptoInit.getCryptoType() == GMSSLCryptoType.AMAZON_HSM ||
                GMSSLPkiCryptoInit.getCryptoType() == GMSSLCryptoType.SANC_HSM) {
            // Like signing, the server, AMAZON_HSM and SANC_HSM settings verify through
            // GMSSLECSignUtils with the public key and the optional userId.
            return GMSSLECSignUtils.verify(pubKey, data, signBytes, userId, GMSSLSignatureAlgorithm.SM3_WITH_SM2.getSigAlgName());
        } else {
            if(GMSSLPkiCryptoInit.getCryptoType() == GMSSLCryptoType.DONGJIN_HSM){
                sdfCryptoType = SdfCryptoType.DONGJIN;
            }
            // Verification here uses SdfEcSignerWithSoftDigest. verifyByHSM uses SdfECSigner
            // instead.
            SdfEcSignerWithSoftDigest ecSigner = new SdfEcSignerWithSoftDigest(sdfCryptoType);
            return verifyBySdf(ecSigner, userId, pubKey, data, signBytes);
        }
    }

    //验签
    public static boolean verifyByHSM(SdfCryptoType sdfCryptoType, byte[] userId, PublicKey pubKey, byte[] data, byte[] signBytes)
            throws Exception {
        // Unlike the other dispatch methods, this one skips the server and SANC checks. The
        // signer-based overload below still sends those setups to GMSSLECSignUtils.
        if(GMSSLPkiCryptoInit.getCryptoType() == GMSSLCryptoType.DONGJIN_HSM){
            sdfCryptoType = SdfCryptoType.DONGJIN;
        }
        SdfECSigner sdfECSigner = new SdfECSigner(sdfCryptoType);
        return verifyBySdf(sdfECSigner, userId, pubKey, data, signBytes);
    }

    public static boolean verifyBySdf(SdfECBaseSigner ecSigner, byte[] userId, PublicKey pubKey, byte[] data, byte[] signBytes)
            throws Exception {
        if ( GMSSLPkiCryptoInit.isHsmServer() ||
                GMSSLPkiCryptoInit.getCryptoType() == GMSSLCryptoType.AMAZON_HSM ||
                GMSSLPkiCryptoInit.getCryptoType() == GMSSLCryptoType.SANC_HSM) {
            return GMSSLECSignUtils.verify(pubKey, data, signBytes, userId, GMSSLSignatureAlgorithm.SM3_WITH_SM2.getSigAlgName());
        } else {
            // The public key must be an ECPublicKey; any other key type fails here with a
            // ClassCastException before the device is touched.
            SdfECKeyParameters pubKeyParams = new SdfECKeyParameters((ECPublicKey) pubKey);
            CipherParameters cipherParameter ;
            if (userId != null) {
                cipherParameter = new ParametersWithID(pubKeyParams, userId);
            } else {
                cipherParameter = pubKeyParams;
            }
            try {
                ecSigner.init(false, cipherParameter);
                ecSigner.update(data, 0, data.length);
                return ecSigner.verifySignature(signBytes);
            } finally {
                // The signer is released whether verification returns true, returns false or
                // throws.
                ecSigner.release();
            }
        }
    }

}
