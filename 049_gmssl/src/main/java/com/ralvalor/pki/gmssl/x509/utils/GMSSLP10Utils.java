/*
 * Builds, checks, encodes and stores PKCS#10 certification requests, choosing the signing or
 * verifying back end at run time from the global settings in GMSSLPkiCryptoInit. The generateP10
 * and verifyP10 overloads first ask isHsmServer and then switch on getCryptoType. Each branch
 * turns the caller's key or key handle into a Bouncy Castle ContentSigner or
 * ContentVerifierProvider, and every signing path ends in the shared generateP10(subject,
 * ContentSigner, PublicKey) builder. The decodeP10Verify methods parse bytes or Base64 text, throw
 * IOException when the signature does not check, and return a freshly parsed request. No instance
 * state is kept; apart from the logger, the only shared state is the JVM provider list and the
 * crypto settings, which are read on each call.
 */
package com.ralvalor.pki.gmssl.x509.utils;

import com.ralvalor.pki.gmssl.core.utils.GMSSLByteArrayUtils;
import com.ralvalor.pki.gmssl.core.utils.GMSSLX509Utils;
import com.ralvalor.pki.gmssl.crypto.init.GMSSLHsmKeyStoreBean;
import com.ralvalor.pki.gmssl.crypto.init.GMSSLHsmKeyStoreUtils;
import com.ralvalor.pki.gmssl.crypto.init.GMSSLPkiCryptoInit;
import com.ralvalor.pki.gmssl.crypto.sdf.SdfCryptoType;
import com.ralvalor.pki.gmssl.crypto.sdf.SdfPrivateKey;
import com.ralvalor.pki.gmssl.crypto.utils.GMSSLSM2KeyUtils;
import com.ralvalor.pki.gmssl.crypto.utils.amazon.GMSSLAmazonUtils;
import com.ralvalor.pki.gmssl.crypto.utils.sanc.GMSSLSancContentSigner;
import com.ralvalor.pki.gmssl.crypto.utils.sanc.GMSSLSancContentVerifierProvider;
import com.ralvalor.pki.gmssl.operator.utils.GMSSLContentSignerUtils;
import com.ralvalor.pki.gmssl.operator.utils.GMSSLContentVerifierProviderUtils;
import com.ralvalor.pki.gmssl.operator.utils.GMSSLContentVerifierUtils;
import com.ralvalor.pki.gmssl.operator.utils.GMSSLXkfContentSigner;
import com.ralvalor.pki.gmssl.operator.utils.GMSSLXkfContentVerifierProvider;
import com.ralvalor.pki.gmssl.sdf.SdfSDKException;
import com.ralvalor.pki.gmssl.x509.utils.bean.GMSSLCryptoType;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Security;
import java.security.interfaces.ECPublicKey;
import java.security.spec.InvalidKeySpecException;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.RFC4519Style;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.ContentVerifier;
import org.bouncycastle.operator.ContentVerifierProvider;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.bouncycastle.pkcs.PKCS10CertificationRequestBuilder;
import org.bouncycastle.pkcs.PKCSException;
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequestBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * P10生成和验签工具类
 *
 */
public class GMSSLP10Utils {
    /**
     * Used only by the Bouncy Castle verify helper, to log a failed check just before it throws.
     */
    private static Logger logger = LoggerFactory.getLogger(GMSSLP10Utils.class.getName());

    static {
        // Registers Bouncy Castle once per JVM, and only if no provider named "BC" is present yet.
        // The private decodeP10VerifyByBC asks JcaContentVerifierProviderBuilder for provider "BC"
        // by name, so that lookup depends on this registration. Class initialization runs before
        // any static method here, so the provider is in place on the first call.
        if (Security.getProvider(BouncyCastleProvider.PROVIDER_NAME) == null) {
            Security.addProvider(new BouncyCastleProvider());
        }
    }

    /**
     * 生成pkcs10申请，支持所有加密机所有算法(伴有参数值有关设置)
     * @param subject
     * @param publicKey
     * @param p10Signature 输入data、bssal、mini使用GMSSLContentSignerUtils生成，sdf使用GMSSLSM2KeyUtils生成
     * @param algorithm
     * @param isWithParam
     * @return
     * @throws Exception
     */
    public static PKCS10CertificationRequest generateP10(String subject, PublicKey publicKey, PrivateKey p10Signature, String algorithm, boolean isWithParam) throws Exception{
        // Delegates with a modulus of 256, the default that every overload without an explicit
        // modulus passes in this class.
        return generateP10(subject, publicKey, p10Signature, algorithm, isWithParam, 256);
    }

    /**
     * 生成pkcs10申请，支持所有加密机所有算法(伴有参数值有关设置)
     * @param subject
     * @param publicKey
     * @param p10Signature 输入data、bssal、mini使用GMSSLContentSignerUtils生成，sdf使用GMSSLSM2KeyUtils生成
     * @param algorithm
     * @param isWithParam
     * @param modulus 模值,伴有参数值有关设置
     * @return
     * @throws Exception
     */
    public static PKCS10CertificationRequest generateP10(String subject, PublicKey publicKey, PrivateKey p10Signature, String algorithm, boolean isWithParam, int modulus) throws Exception{
        // Parses the text with RFC4519Style, so attribute names resolve through that style's
        // table. The String overload of generateP10(String, ContentSigner, PublicKey) uses new
        // X500Name(subject) with the default style instead.
        X500Name x500Subject = new X500Name(RFC4519Style.INSTANCE, subject);
        return generateP10(x500Subject, publicKey, p10Signature, algorithm, isWithParam, modulus);
    }

    /**
     * 生成pkcs10申请，支持所有加密机所有算法(伴有参数值有关设置)
     * @param subject
     * @param publicKey
     * @param p10Signature 输入data、bssal、mini使用GMSSLContentSignerUtils生成，sdf使用GMSSLSM2KeyUtils生成
     * @param algorithm
     * @param isWithParam
     * @return
     * @throws Exception
     */
    public static PKCS10CertificationRequest generateP10(X500Name subject, PublicKey publicKey, PrivateKey p10Signature, String algorithm, boolean isWithParam) throws Exception{
        // Same default modulus of 256 as the String form; the subject is already an X500Name, so
        // no parsing happens here.
        return generateP10(subject, publicKey, p10Signature, algorithm, isWithParam, 256);
    }

    /**
     * 生成pkcs10申请，支持所有加密机所有算法(伴有参数值有关设置)
     * @param subject
     * @param publicKey
     * @param p10Signature 输入data、bssal、mini使用GMSSLContentSignerUtils生成，sdf使用GMSSLSM2KeyUtils生成
     * @param algorithm
     * @param isWithParam
     * @param modulus 模值,伴有参数值有关设置
     * @return
     * @throws Exception
     */
    public static PKCS10CertificationRequest generateP10(X500Name subject, PublicKey publicKey, PrivateKey p10Signature, String algorithm, boolean isWithParam, int modulus) throws Exception{
        // Every switch branch, default included, assigns this before the return, so null comes
        // back only if a called builder returns null.
        PKCS10CertificationRequest pkcs10CertificationRequest = null;
        // In server mode the PrivateKey argument must be an SdfPrivateKey; any other type fails
        // the cast with ClassCastException. The key fetched with getAsymKey(index, false) is
        // signed in software through generateP10SignByBC, and isWithParam and modulus play no part
        // on this path.
        if(GMSSLPkiCryptoInit.isHsmServer()){
            //作为密码服务器时, p10Signature为密钥索引
            SdfPrivateKey sdfPrivateKey = (SdfPrivateKey) p10Signature;
            // 从server服务获取密钥
            GMSSLHsmKeyStoreBean stipSignature = GMSSLHsmKeyStoreUtils.getAsymKey(sdfPrivateKey.getIndex(), false);
            // 用取得的私钥经BC签名
            return generateP10SignByBC(subject, publicKey, stipSignature.getPrivateKey(), algorithm);
        } else {
            // Outside server mode the configured crypto type picks the signer. PCI_E and
            // DONGJIN_HSM take index and password from the SdfPrivateKey and ignore isWithParam
            // and modulus. XDJA_HSM is the only branch that forwards modulus. MINI_PCI_E and
            // SANC_HSM pass the key object through unchanged together with isWithParam.
            switch (GMSSLPkiCryptoInit.getCryptoType()){
                case PCI_E:
                    SdfPrivateKey pcieStip = (SdfPrivateKey) p10Signature;
                    pkcs10CertificationRequest = generateP10SignByPcie(subject, publicKey, pcieStip.getIndex(), pcieStip.getStringPassword(), algorithm);
                    break;
                case XDJA_HSM:
                    SdfPrivateKey hsmStipSignature = (SdfPrivateKey) p10Signature;
                    // generateP10SignByYunhsm re-checks server mode and the crypto type before it
                    // signs. Here server mode is off and the type is XDJA_HSM, so it takes its
                    // direct device path and does not call back into this method; no loop can
                    // form.
                    pkcs10CertificationRequest = generateP10SignByYunhsm(subject, publicKey, hsmStipSignature.getIndex(), hsmStipSignature.getStringPassword(), algorithm, modulus);
                    break;
                case DONGJIN_HSM:
                    SdfPrivateKey dJPrivateKey = (SdfPrivateKey) p10Signature;
                    pkcs10CertificationRequest = generateP10SignByDongJin(subject, publicKey, dJPrivateKey.getIndex(), dJPrivateKey.getStringPassword(), algorithm);
                    break;
                case MINI_PCI_E:
                    pkcs10CertificationRequest = generateP10ByMiniPcie(subject, publicKey, p10Signature, algorithm, isWithParam);
                    break;
                case SANC_HSM:
                    pkcs10CertificationRequest = generateP10BySanc(subject, publicKey, p10Signature, algorithm, isWithParam);
                    break;
                case AMAZON_HSM:
                    SdfPrivateKey amazonSdfPrivateKey = (SdfPrivateKey) p10Signature;
                    // The SdfPrivateKey's index is passed to getEcPrivateFromLabel, and the
                    // PrivateKey returned from that lookup, not p10Signature itself, is what the
                    // signer receives.
                    PrivateKey amazonPrivateKey = GMSSLAmazonUtils.getEcPrivateFromLabel(amazonSdfPrivateKey.getIndex());
                    pkcs10CertificationRequest = generateP10SignByAmazon(subject, publicKey, amazonPrivateKey, algorithm, isWithParam);
                    break;
                default:
                    // Covers every crypto type without its own case, so p10Signature must be an
                    // ordinary key that the Bouncy Castle signer for the algorithm accepts.
                    pkcs10CertificationRequest = generateP10SignByBC(subject, publicKey, p10Signature, algorithm);
            }
        }
        return pkcs10CertificationRequest;
    }


    /**
     * p10申请验签：支持所有加密机所有算法
     * @param pkcs10CertificationRequest
     * @return
     * @throws Exception
     */
    public static boolean verifyP10(PKCS10CertificationRequest pkcs10CertificationRequest) throws Exception{
        // Delegates with the default modulus of 256.
        return verifyP10(pkcs10CertificationRequest, 256);
    }

    /**
     * p10申请验签：支持所有加密机所有算法
     * @param pkcs10CertificationRequest
     * @param modulus 模值
     * @return
     * @throws Exception
     */
    public static boolean verifyP10(PKCS10CertificationRequest pkcs10CertificationRequest, int modulus) throws Exception{
        boolean verify;
        SubjectPublicKeyInfo p10SubjectPublicKeyInfo = pkcs10CertificationRequest.getSubjectPublicKeyInfo();
        // Every branch verifies against the key that convertSM2PublicKey builds from the request's
        // own SubjectPublicKeyInfo. Any exception from that conversion propagates before a branch
        // is chosen. A true result shows the request was signed with the private key matching its
        // embedded public key.
        PublicKey p10Key = GMSSLX509Utils.convertSM2PublicKey(p10SubjectPublicKeyInfo);
        // In server mode the check runs in software with Bouncy Castle, whatever crypto type is
        // configured. This matches the signing side, which fetches the key and signs in software.
        if(GMSSLPkiCryptoInit.isHsmServer()){
            //密码机作为加密机时使用bc验签
            ContentVerifierProvider verifierProviderByBC = GMSSLContentVerifierProviderUtils.generateContentVerifierByBC(p10Key);
            verify = pkcs10CertificationRequest.isSignatureValid(verifierProviderByBC);
        }else {
            // Mirrors generateP10's dispatch, so a request is checked by the same back end that
            // would sign it. Modulus reaches only the XDJA_HSM branch. isSignatureValid returns
            // false for a wrong signature, while failures inside a verifier surface as exceptions.
            switch (GMSSLPkiCryptoInit.getCryptoType()){
                case PCI_E:
                    ContentVerifierProvider verifierProviderByPcie = GMSSLContentVerifierProviderUtils.generateContentVerifierByPcie(p10Key);
                    verify = pkcs10CertificationRequest.isSignatureValid(verifierProviderByPcie);
                    break;
                case XDJA_HSM:
                    ContentVerifierProvider verifierProviderByZBHsm = GMSSLContentVerifierProviderUtils.generateContentVerifierBySdf(SdfCryptoType.YUNHSM, p10Key, modulus);
                    verify = pkcs10CertificationRequest.isSignatureValid(verifierProviderByZBHsm);
                    break;
                case DONGJIN_HSM:
                    ContentVerifierProvider verifierProviderByDJHsm = GMSSLContentVerifierProviderUtils.generateContentVerifierBySdf(SdfCryptoType.DONGJIN, p10Key);
                    verify = pkcs10CertificationRequest.isSignatureValid(verifierProviderByDJHsm);
                    break;
                case MINI_PCI_E:
                    verify = verifyP10ByMiniPcie(pkcs10CertificationRequest, p10Key);
                    break;
                case SANC_HSM:
                    verify = verifyP10BySanc(pkcs10CertificationRequest, p10Key);
                    break;
                case AMAZON_HSM:
                    // The cast requires convertSM2PublicKey to have produced an EC public key.
                    // That key passes through convertHsmECPublicKey, and the verifier is built
                    // from the converted key rather than from p10Key.
                    ECPublicKey convertHsmECPublicKey = GMSSLAmazonUtils.convertHsmECPublicKey((ECPublicKey) p10Key);
                    ContentVerifierProvider verifierProviderByAmazon = GMSSLContentVerifierProviderUtils.generateContentVerifierByAmazon(convertHsmECPublicKey);
                    verify = pkcs10CertificationRequest.isSignatureValid(verifierProviderByAmazon);
                    break;
                default:
                    ContentVerifierProvider verifierProviderByBC = GMSSLContentVerifierProviderUtils.generateContentVerifierByBC(p10Key);
                    verify = pkcs10CertificationRequest.isSignatureValid(verifierProviderByBC);
            }
        }
        return verify;
    }

    /**
     * Wraps the key with the algorithm and isWithParam in a GMSSLSancContentSigner. This String
     * form reaches generateP10(String, ContentSigner, PublicKey), so the subject is parsed with
     * the default X500Name style.
     */
    private static PKCS10CertificationRequest generateP10BySanc(String subject, PublicKey publicKey, PrivateKey p10Signature, String algorithm, boolean isWithParam) throws Exception{
        GMSSLSancContentSigner gmsslSancContentSigner = new GMSSLSancContentSigner(algorithm, p10Signature, isWithParam);
        return generateP10(subject, gmsslSancContentSigner, publicKey);
    }

    /**
     * X500Name form; this is the overload that generateP10's SANC_HSM case resolves to, and it
     * uses the subject as given.
     */
    private static PKCS10CertificationRequest generateP10BySanc(X500Name subject, PublicKey publicKey, PrivateKey p10Signature, String algorithm, boolean isWithParam) throws Exception{
        GMSSLSancContentSigner gmsslSancContentSigner = new GMSSLSancContentSigner(algorithm, p10Signature, isWithParam);
        return generateP10(subject, gmsslSancContentSigner, publicKey);
    }

    /**
     * Returns isSignatureValid's result directly, so a wrong signature yields false rather than an
     * exception.
     */
    private static boolean verifyP10BySanc(PKCS10CertificationRequest pkcs10CertificationRequest, PublicKey p10PublicKey) throws Exception{
        GMSSLSancContentVerifierProvider gmsslSancContentVerifierProvider = new GMSSLSancContentVerifierProvider(p10PublicKey);
        return pkcs10CertificationRequest.isSignatureValid(gmsslSancContentVerifierProvider);
    }

    /**
     * Same shape as the SANC_HSM helpers but with GMSSLXkfContentSigner; the String subject goes
     * through the default X500Name style.
     */
    private static PKCS10CertificationRequest generateP10ByMiniPcie(String subject, PublicKey publicKey, PrivateKey p10Signature, String algorithm, boolean isWithParam) throws Exception{
        GMSSLXkfContentSigner xkfContentSigner = new GMSSLXkfContentSigner(algorithm, p10Signature, isWithParam);
        return generateP10(subject, xkfContentSigner, publicKey);
    }

    /**
     * X500Name form; this is the overload that generateP10's MINI_PCI_E case resolves to.
     */
    private static PKCS10CertificationRequest generateP10ByMiniPcie(X500Name subject, PublicKey publicKey, PrivateKey p10Signature, String algorithm, boolean isWithParam) throws Exception{
        GMSSLXkfContentSigner xkfContentSigner = new GMSSLXkfContentSigner(algorithm, p10Signature, isWithParam);
        return generateP10(subject, xkfContentSigner, publicKey);
    }

    private static boolean verifyP10ByMiniPcie(PKCS10CertificationRequest pkcs10CertificationRequest, PublicKey p10PublicKey) throws Exception{
        GMSSLXkfContentVerifierProvider gmsslXkfContentVerifierProvider = new GMSSLXkfContentVerifierProvider(p10PublicKey);
        // A wrong signature gives false; errors raised by the provider propagate to verifyP10.
        return pkcs10CertificationRequest.isSignatureValid(gmsslXkfContentVerifierProvider);
    }

    /**
     * 生成pkcs10申请,使用BC，不使用加密机(支持输入算法)
     * @param subject
     * @param publicKey
     * @param bcSignature
     * @param algorithm
     * @return
     * @throws Exception
     */
    public static PKCS10CertificationRequest generateP10SignByBC(String subject, PublicKey publicKey, PrivateKey bcSignature, String algorithm) throws Exception{
        // Builds a software signer for the named algorithm around the given key, then parses the
        // subject with the default X500Name style in the shared builder.
        ContentSigner contentSigner = GMSSLContentSignerUtils.generateContentSignerByBC(algorithm, bcSignature);
        return generateP10(subject, contentSigner, publicKey);
    }

    /**
     * 生成pkcs10申请,使用BC，不使用加密机(支持输入算法)
     * @param subject
     * @param publicKey
     * @param bcSignature
     * @param algorithm
     * @return
     * @throws Exception
     */
    public static PKCS10CertificationRequest generateP10SignByBC(X500Name subject, PublicKey publicKey, PrivateKey bcSignature, String algorithm) throws Exception{
        // X500Name form, used by both the server-mode path and the default branch of generateP10.
        ContentSigner contentSigner = GMSSLContentSignerUtils.generateContentSignerByBC(algorithm, bcSignature);
        return generateP10(subject, contentSigner, publicKey);
    }

    /**
     * 生成pkcs10申请,使用亚马逊密码机(支持输入算法)
     * @param subject
     * @param publicKey
     * @param bcSignature
     * @param algorithm
     * @return
     * @throws Exception
     */
    public static PKCS10CertificationRequest generateP10SignByAmazon(X500Name subject, PublicKey publicKey, PrivateKey bcSignature, String algorithm, boolean isWithParam) throws Exception{
        // Forwards isWithParam to the signer factory. It expects an already resolved PrivateKey,
        // which generateP10 obtains from getEcPrivateFromLabel.
        ContentSigner contentSigner = GMSSLContentSignerUtils.generateContentSignerByAmazonHsm(algorithm, bcSignature, isWithParam);
        return generateP10(subject, contentSigner, publicKey);
    }

    /**
     * 生成pkcs10申请,使用智链密码机，不使用加密机(支持输入算法)
     * @param subject
     * @param publicKey
     * @param privateKeyIndex
     * @param privateKeyPassword
     * @param algorithm
     * @return
     * @throws Exception
     */
    public static PKCS10CertificationRequest generateP10SignByYunhsm(String subject, PublicKey publicKey, int privateKeyIndex, String privateKeyPassword, String algorithm) throws Exception{
        // Wraps index and password into one SdfPrivateKey before the type check, so the same
        // handle serves both paths below.
        SdfPrivateKey sdfPrivateKey = GMSSLSM2KeyUtils.genSdfPrivateKey(privateKeyIndex, privateKeyPassword);
        // 密码服务器及其他密码机类型交由通用生成方法处理
        if(GMSSLPkiCryptoInit.isHsmServer() ||
           GMSSLPkiCryptoInit.getCryptoType() == GMSSLCryptoType.AMAZON_HSM ||
           GMSSLPkiCryptoInit.getCryptoType() == GMSSLCryptoType.SANC_HSM ||
           GMSSLPkiCryptoInit.getCryptoType() == GMSSLCryptoType.DONGJIN_HSM){
            // Server mode and the AMAZON_HSM, SANC_HSM and DONGJIN_HSM types go back through the
            // general generateP10 with isWithParam false, and generateP10 dispatches on the type
            // again. generateP10 calls a Yunhsm method only for XDJA_HSM, which never takes this
            // branch, so the round trip cannot recurse.
            return generateP10(subject, publicKey, sdfPrivateKey, algorithm, false);
        }else{
            // Every other type, including XDJA_HSM, PCI_E, MINI_PCI_E and any type without its own
            // case, signs here through the two-argument Yunhsm signer factory.
            ContentSigner contentSigner = GMSSLContentSignerUtils.generateContentSignerByYunhsm(algorithm, sdfPrivateKey);
            return generateP10(subject, contentSigner, publicKey);
        }
    }

    /**
     * 生成pkcs10申请,使用智链密码机，不使用加密机(支持输入算法)
     * @param subject
     * @param publicKey
     * @param privateKeyIndex
     * @param privateKeyPassword
     * @param algorithm
     * @return
     * @throws Exception
     */
    public static PKCS10CertificationRequest generateP10SignByYunhsm(X500Name subject, PublicKey publicKey, int privateKeyIndex, String privateKeyPassword, String algorithm) throws Exception{
        // Adds the default modulus of 256 and defers to the six-argument form.
        return generateP10SignByYunhsm(subject, publicKey, privateKeyIndex, privateKeyPassword, algorithm, 256);
    }

    /**
     * 生成pkcs10申请,使用智链密码机，不使用加密机(支持输入算法)
     * @param subject
     * @param publicKey
     * @param privateKeyIndex
     * @param privateKeyPassword
     * @param algorithm
     * @param modulus 模值,伴有参数值有关设置
     * @return
     * @throws Exception
     */
    public static PKCS10CertificationRequest generateP10SignByYunhsm(X500Name subject, PublicKey publicKey, int privateKeyIndex, String privateKeyPassword, String algorithm, int modulus) throws Exception{
        // Uses the same routing as the String form. This is the overload that generateP10's
        // XDJA_HSM case calls, and its direct path passes isWithParam false and the caller's
        // modulus to the four-argument signer factory.
        SdfPrivateKey sdfPrivateKey = GMSSLSM2KeyUtils.genSdfPrivateKey(privateKeyIndex, privateKeyPassword);
        // 密码服务器及其他密码机类型交由通用生成方法处理
        if(GMSSLPkiCryptoInit.isHsmServer() ||
           GMSSLPkiCryptoInit.getCryptoType() == GMSSLCryptoType.AMAZON_HSM ||
           GMSSLPkiCryptoInit.getCryptoType() == GMSSLCryptoType.SANC_HSM ||
           GMSSLPkiCryptoInit.getCryptoType() == GMSSLCryptoType.DONGJIN_HSM){
            return generateP10(subject, publicKey, sdfPrivateKey, algorithm, false);
        }else{
            ContentSigner contentSigner = GMSSLContentSignerUtils.generateContentSignerByYunhsm(algorithm, sdfPrivateKey, false, modulus);
            return generateP10(subject, contentSigner, publicKey);
        }
    }

    /**
     * 生成pkcs10申请,使用东进密码机，不使用加密机(支持输入算法)
     * @param subject
     * @param publicKey
     * @param keyIndex
     * @param keyPassword
     * @param algorithm
     * @return
     * @throws Exception
     */
    public static PKCS10CertificationRequest generateP10SignByDongJin(X500Name subject, PublicKey publicKey, int keyIndex, String keyPassword, String algorithm) throws Exception{
        // Signs through the generic SDF signer fixed to SdfCryptoType.DONGJIN. Unlike the Yunhsm
        // methods, it does not re-check server mode or the crypto type before signing.
        SdfPrivateKey sdfPrivateKey = GMSSLSM2KeyUtils.genSdfPrivateKey(keyIndex, keyPassword);
        ContentSigner contentSigner = GMSSLContentSignerUtils.generateContentSignerBySDF(SdfCryptoType.DONGJIN, algorithm, sdfPrivateKey);
        return generateP10(subject, contentSigner, publicKey);
    }

    /**
     * 生成pkcs10申请,使用三未信安密码机，不使用加密机(支持输入算法)
     * @param subject
     * @param publicKey
     * @param privateKeyIndex
     * @param privateKeyPassword
     * @param algorithm
     * @return
     * @throws Exception
     */
    public static PKCS10CertificationRequest generateP10SignByPcie(String subject, PublicKey publicKey, int privateKeyIndex, String privateKeyPassword, String algorithm) throws Exception{
        // Index and password become an SdfPrivateKey handle for the PCIe signer factory; the
        // String subject is parsed with the default X500Name style.
        SdfPrivateKey sdfPrivateKey = GMSSLSM2KeyUtils.genSdfPrivateKey(privateKeyIndex, privateKeyPassword);
        ContentSigner contentSigner = GMSSLContentSignerUtils.generateContentSignerByPcie(algorithm, sdfPrivateKey);
        return generateP10(subject, contentSigner, publicKey);
    }


    /**
     * 生成pkcs10申请,使用三未信安密码机，不使用加密机(支持输入算法)
     * @param subject
     * @param publicKey
     * @param privateKeyIndex
     * @param privateKeyPassword
     * @param algorithm
     * @return
     * @throws Exception
     */
    public static PKCS10CertificationRequest generateP10SignByPcie(X500Name subject, PublicKey publicKey, int privateKeyIndex, String privateKeyPassword, String algorithm) throws Exception{
        // X500Name form, called by generateP10's PCI_E case.
        SdfPrivateKey sdfPrivateKey = GMSSLSM2KeyUtils.genSdfPrivateKey(privateKeyIndex, privateKeyPassword);
        ContentSigner contentSigner = GMSSLContentSignerUtils.generateContentSignerByPcie(algorithm, sdfPrivateKey);
        return generateP10(subject, contentSigner, publicKey);
    }

    /**
     * 生成pkcs10申请
     * @param subject
     * @param contentSigner
     * @param publicKey
     * @return
     * @throws Exception
     */
    public static PKCS10CertificationRequest generateP10(String subject, ContentSigner contentSigner, PublicKey publicKey) throws Exception{
        //创建申请包装builder
        PKCS10CertificationRequestBuilder jcaPKCS10CertificationRequestBuilder = new JcaPKCS10CertificationRequestBuilder(new X500Name(subject), publicKey);
        //生成P10申请
        PKCS10CertificationRequest pkcs10 = jcaPKCS10CertificationRequestBuilder.build(contentSigner);
        // build signs the encoded request info with contentSigner, so the signature algorithm
        // recorded in the request is whatever that signer reports as its AlgorithmIdentifier.
        return pkcs10;
    }

    /**
     * 生成pkcs10申请
     * @param subject
     * @param contentSigner
     * @param publicKey
     * @return
     * @throws Exception
     */
    public static PKCS10CertificationRequest generateP10(X500Name subject, ContentSigner contentSigner, PublicKey publicKey) throws Exception{
        //创建申请包装builder
        PKCS10CertificationRequestBuilder jcaPKCS10CertificationRequestBuilder = new JcaPKCS10CertificationRequestBuilder(subject, publicKey);
        //生成P10申请
        PKCS10CertificationRequest pkcs10 = jcaPKCS10CertificationRequestBuilder.build(contentSigner);
        // Shared end point for every X500Name signing path in this class; the subject goes into
        // the request unchanged.
        return pkcs10;
    }

    /**
     * 编码pkcs10
     * @param pkcs10CertificationRequest
     * @return
     */
    public static byte[] encodeP10(PKCS10CertificationRequest pkcs10CertificationRequest) throws IOException{
        // Returns the ASN.1 encoding of the whole request, the same bytes that decodeP10(byte[])
        // accepts back.
        return pkcs10CertificationRequest.getEncoded();
    }

    /**
     * base64的p10字符串解码
     * @param p10
     * @return
     */
    public static PKCS10CertificationRequest decodeP10(String p10) throws IOException {
        // GMSSLByteArrayUtils decodes the Base64 text before parsing. No signature check is made,
        // so a tampered request still parses.
        return new PKCS10CertificationRequest(GMSSLByteArrayUtils.base64Decode(p10));
    }

    /**
     * p10字节数组解码
     * @param p10
     * @return
     */
    public static PKCS10CertificationRequest decodeP10(byte[] p10) throws IOException {
        // Parses only; malformed input surfaces as IOException, and the signature is not checked.
        return new PKCS10CertificationRequest(p10);
    }

    /**
     * base64的p10字符串解码,秘钥由BC校验
     * @param p10
     * @return
     */
    public static PKCS10CertificationRequest decodeP10VerifyByBC(String p10) throws IOException{
        // Verifies one parsed instance, then decodes the same Base64 text again and returns a new
        // instance built from those bytes. A failed check throws IOException before the second
        // decode happens.
        PKCS10CertificationRequest pkcs10CertificationRequest = decodeP10(GMSSLByteArrayUtils.base64Decode(p10));
        decodeP10VerifyByBC(pkcs10CertificationRequest);
        return new PKCS10CertificationRequest(GMSSLByteArrayUtils.base64Decode(p10));
    }

    /**
     * p10字节数组解码,密钥由BC校验
     * @param p10
     * @return
     */
    public static PKCS10CertificationRequest decodeP10VerifyByBC(byte[] p10) throws IOException{
        PKCS10CertificationRequest pkcs10CertificationRequest = decodeP10(p10);

        // Throws IOException when the check fails, so reaching the return means the bytes carry a
        // signature valid under their own public key.
        decodeP10VerifyByBC(pkcs10CertificationRequest);
        // Returns a fresh request parsed from the same array rather than the instance that was
        // just verified.
        return new PKCS10CertificationRequest(p10);
    }

    private static void decodeP10VerifyByBC(PKCS10CertificationRequest pkcs10CertificationRequest) throws IOException {
        // Unlike verifyP10, this passes the SubjectPublicKeyInfo as it is, without
        // convertSM2PublicKey, and lets the Bouncy Castle provider choose the verifier from the
        // request's algorithm identifier.
        SubjectPublicKeyInfo subjectPublicKeyInfo = pkcs10CertificationRequest.getSubjectPublicKeyInfo();
        boolean verify;
        try {
            // Any exception from building the provider or checking the signature, an unsupported
            // algorithm for example, is wrapped in IOException and keeps its cause.
            ContentVerifierProvider verifierProvider = new JcaContentVerifierProviderBuilder()
                    .setProvider("BC").build(subjectPublicKeyInfo);

            verify = pkcs10CertificationRequest.isSignatureValid(verifierProvider);
        }catch (Exception e){
            throw new IOException("verify error", e);
        }
        // A signature that is simply wrong is logged at info level and also rejected with
        // IOException. Callers see the same exception type for both outcomes and can tell them
        // apart only by message.
        if(!verify) {
            logger.info("pkcs10 verify={}", verify);
            throw new IOException("can not verify");
        }
    }

    /**
     * base64的p10字符串解码,密钥由智链密码机校验
     * @param p10
     * @return
     * @throws IOException
     * @throws SdfSDKException
     * @throws InvalidKeySpecException
     * @throws NoSuchAlgorithmException
     */
    public static PKCS10CertificationRequest decodeP10VerifyByYunhsm(String p10) throws IOException, SdfSDKException, InvalidKeySpecException, NoSuchAlgorithmException{
        // Goes through the byte-array SDF method, so server mode still falls back to Bouncy Castle
        // verification.
        return decodeP10VerifyBySDF(SdfCryptoType.YUNHSM, GMSSLByteArrayUtils.base64Decode(p10));
    }

    /**
     * p10字节数组解码,密钥由智链密码机校验
     * @param p10
     * @return
     * @throws IOException
     * @throws SdfSDKException
     * @throws InvalidKeySpecException
     * @throws NoSuchAlgorithmException
     */
    public static PKCS10CertificationRequest decodeP10VerifyByYunhsm(byte[] p10) throws IOException, SdfSDKException, InvalidKeySpecException, NoSuchAlgorithmException{
        // Fixes the device type to SdfCryptoType.YUNHSM; the server-mode fallback applies as in
        // the Base64 form.
        return decodeP10VerifyBySDF(SdfCryptoType.YUNHSM, p10);
    }

    /**
     * base64的p10字符串解码,密钥由三未信安pcie密码机校验
     * @param p10
     * @return
     * @throws IOException
     * @throws SdfSDKException
     * @throws InvalidKeySpecException
     * @throws NoSuchAlgorithmException
     */
    public static PKCS10CertificationRequest decodeP10VerifyByPCIE(String p10) throws IOException, SdfSDKException, InvalidKeySpecException, NoSuchAlgorithmException{
        // Decodes the Base64 text and then follows the byte-array SDF path with
        // SdfCryptoType.PCIE.
        return decodeP10VerifyBySDF(SdfCryptoType.PCIE, GMSSLByteArrayUtils.base64Decode(p10));
    }

    /**
     * p10字节数组解码,密钥由三未信安pcie密码机校验
     * @param p10
     * @return
     * @throws IOException
     * @throws SdfSDKException
     * @throws InvalidKeySpecException
     * @throws NoSuchAlgorithmException
     */
    public static PKCS10CertificationRequest decodeP10VerifyByPCIE(byte[] p10) throws IOException, SdfSDKException, InvalidKeySpecException, NoSuchAlgorithmException{
        // Fixes the device type to SdfCryptoType.PCIE and inherits the server-mode fallback of the
        // byte-array SDF method.
        return decodeP10VerifyBySDF(SdfCryptoType.PCIE, p10);
    }

    /**
     * base64的p10字符串解码,密钥由加密机(智链密码机、三未信安pcie密码机)校验
     * @param p10
     * @return
     * @throws IOException
     * @throws SdfSDKException
     * @throws InvalidKeySpecException
     * @throws NoSuchAlgorithmException
     */
    public static PKCS10CertificationRequest decodeP10VerifyBySDF(SdfCryptoType sdfCryptoType, String p10) throws IOException, SdfSDKException, InvalidKeySpecException, NoSuchAlgorithmException{
        // Decodes the text, verifies it with the device verifier for the given type, and returns a
        // fresh instance decoded again from the same text. This form calls the device check
        // directly, without asking isHsmServer.
        PKCS10CertificationRequest pkcs10CertificationRequest = decodeP10(p10);

        decodeP10VerifyBySDF(pkcs10CertificationRequest, sdfCryptoType);
        return new PKCS10CertificationRequest(GMSSLByteArrayUtils.base64Decode(p10));
    }

    /**
     * p10字节数组解码,密钥由加密机(智链密码机、三未信安pcie密码机)校验
     * @param p10
     * @return
     * @throws IOException
     * @throws SdfSDKException
     * @throws InvalidKeySpecException
     * @throws NoSuchAlgorithmException
     */
    public static PKCS10CertificationRequest decodeP10VerifyBySDF(SdfCryptoType sdfCryptoType, byte[] p10) throws IOException, SdfSDKException, InvalidKeySpecException, NoSuchAlgorithmException{
        // In server mode the request is checked in software and sdfCryptoType is ignored, matching
        // verifyP10's server branch.
        if(GMSSLPkiCryptoInit.isHsmServer()){
            return decodeP10VerifyByBC(p10);
        }else {
            PKCS10CertificationRequest pkcs10CertificationRequest = decodeP10(p10);
            decodeP10VerifyBySDF(pkcs10CertificationRequest, sdfCryptoType);
            // Returns a new instance parsed from the original array, not the one that was
            // verified.
            return new PKCS10CertificationRequest(p10);
        }
    }

    private static void decodeP10VerifyBySDF(PKCS10CertificationRequest pkcs10CertificationRequest, SdfCryptoType sdfCryptoType) throws InvalidKeySpecException, NoSuchAlgorithmException, IOException, SdfSDKException {
        SubjectPublicKeyInfo subjectPublicKeyInfo = pkcs10CertificationRequest.getSubjectPublicKeyInfo();
        // Converts the key once; the provider below captures it, so every verifier it creates
        // checks against this request's own key.
        PublicKey publicKey = GMSSLX509Utils.convertSM2PublicKey(subjectPublicKeyInfo);
        // A minimal provider with no associated certificate. Its get builds a verifier for
        // whatever algorithm identifier the request carries, so the device type fixes the hardware
        // and the request fixes the algorithm.
        ContentVerifierProvider provider = new ContentVerifierProvider() {
            @Override
            public boolean hasAssociatedCertificate() {
                return false;
            }

            @Override
            public X509CertificateHolder getAssociatedCertificate() {
                return null;
            }

            @Override
            public ContentVerifier get(AlgorithmIdentifier algorithm) throws OperatorCreationException {
                return GMSSLContentVerifierUtils.generateContentVerifierBySdf(sdfCryptoType, algorithm, publicKey);
            }
        };
        boolean verify;
        // PKCSException from processing is rethrown as SdfSDKException, while a plain false result
        // becomes IOException. Callers can therefore tell a processing failure from a wrong
        // signature by the exception type.
        try {
            verify = pkcs10CertificationRequest.isSignatureValid(provider);
        } catch (PKCSException e) {
            throw new SdfSDKException("verify error", e);
        }
        if(!verify) {
            throw new IOException("can not verify");
        }
    }

    /**
     * Writes csr as PEM into keyPath, creating the directory tree first if it is missing. The
     * mkdirs result is not checked, so a directory that cannot be created shows up later as an
     * IOException from FileWriter.
     */
    public static void writeP10ToFile(String keyPath, String name, Object csr) throws Exception{
        File rsaCsrDir = new File(keyPath);
        if(!rsaCsrDir.exists()){
            rsaCsrDir.mkdirs();
        }
        // For example, keyPath "out/csr" and name "user1" give "out/csr/user1.p10" on a system
        // whose separator is "/". A file with that name is overwritten.
        String rsaCsrName = keyPath+File.separator+name+".p10";
        // try-with-resources closes the writer even if writePEM throws. FileWriter encodes with
        // the platform default charset.
        try (FileWriter rsaCsr = new FileWriter(rsaCsrName)) {
            GMSSLX509Utils.writePEM(csr, rsaCsr);
        }
    }
}
