/*
 * Builds, signs, verifies, decodes and saves PKCS#10 certification requests, picking the signing
 * or verifying backend from the crypto type that GMSSLPkiCryptoInit reports at call time. The
 * generateP10 and verifyP10 entry points switch on that type and route to per-backend helpers.
 * Each helper makes a ContentSigner or ContentVerifierProvider and ends in the generateP10
 * overloads that take a ContentSigner, where Bouncy Castle builds and signs the request. The
 * decode methods parse DER bytes or Base64 text and check the request's own signature with the BC
 * provider or an SDF device. They throw on a bad signature and otherwise return a freshly parsed
 * request.
 */
package com.ralvalor.pki.gmssl.x509.utils;

import com.ralvalor.pki.gmssl.core.utils.GMSSLByteArrayUtils;
import com.ralvalor.pki.gmssl.core.utils.GMSSLX509Utils;
import com.ralvalor.pki.gmssl.crypto.init.GMSSLPkiCryptoInit;
import com.ralvalor.pki.gmssl.crypto.sdf.SdfCryptoType;
import com.ralvalor.pki.gmssl.crypto.sdf.SdfPrivateKey;
import com.ralvalor.pki.gmssl.crypto.utils.GMSSLSM2KeyUtils;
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
 * GMSSL证书请求工具类
 */
public class GMSSLP10Utils {

    /**
     * Written to only when the BC self-signature check returns false, just before that check
     * throws.
     */
    private static Logger logger = LoggerFactory.getLogger(GMSSLP10Utils.class.getName());

    static {
        // Registers Bouncy Castle under the name "BC" only when no provider of that name exists,
        // so loading this class never adds a duplicate. decodeP10VerifyByBC depends on this
        // because it asks for the provider by that name.
        if(Security.getProvider("BC") == null){
            Security.addProvider(new BouncyCastleProvider());
        }
    }

    /**
     * 生成pkcs10请求
     * @param subject       请求字符串
     * @param publicKey     请求证书的公钥
     * @param privateKey    私钥
     * @param algorithm     算法
     * @return  pkcs10证书请求
     * @throws OperatorCreationException
     */
    public static PKCS10CertificationRequest generateP10(
            String subject,
            PublicKey publicKey,
            PrivateKey privateKey,
            String algorithm,
            boolean isWithParam) throws OperatorCreationException {
        // Parses the DN text with RFC4519Style, then uses the X500Name overload below. That means
        // the same dispatch applies whether the subject arrives as text or as a parsed name.
        return generateP10(new X500Name(RFC4519Style.INSTANCE, subject),
                publicKey,privateKey,algorithm,isWithParam);
    }

    /**
     * 生成pkcs10请求
     * @param subject       请求信息
     * @param publicKey     请求证书的公钥
     * @param privateKey    私钥
     * @param algorithm     算法
     * @return  pkcs10证书请求
     * @throws OperatorCreationException
     */
    public static PKCS10CertificationRequest generateP10(
            X500Name subject,
            PublicKey publicKey,
            PrivateKey privateKey,
            String algorithm,
            boolean isWithParam) throws OperatorCreationException {
        // The crypto type is read on every call rather than cached. A change made through
        // GMSSLPkiCryptoInit therefore reroutes later requests. isWithParam reaches only the
        // MINI_PCI_E and SANC_HSM branches; the others ignore it.
        switch (GMSSLPkiCryptoInit.getCryptoType()) {
            case PCI_E:
                // The PCI_E and XDJA_HSM branches require the given key to be an SdfPrivateKey,
                // and any other PrivateKey fails with ClassCastException. The key is only unpacked
                // into its index and password, and the helper rebuilds an SdfPrivateKey from those
                // two values.
                SdfPrivateKey pciePrivate = (SdfPrivateKey) privateKey;
                return generateP10SignByPcie(subject, publicKey, pciePrivate.getIndex(), pciePrivate.getStringPassword(), algorithm);
            case XDJA_HSM:
                SdfPrivateKey yunHsmPrivateKey = (SdfPrivateKey) privateKey;
                return generateP10SignByYunhsm(subject, publicKey, yunHsmPrivateKey.getIndex(), yunHsmPrivateKey.getStringPassword(), algorithm);
            case MINI_PCI_E:
                // MINI_PCI_E and SANC_HSM hand the key object itself, plus isWithParam, to a
                // device-specific signer without casting it.
                return generateP10ByMiniPcie(subject, publicKey, privateKey, algorithm,isWithParam);
            case SANC_HSM:
                return generateP10BySanc(subject, publicKey, privateKey, algorithm,isWithParam);
            default:
                // Every type not listed above, including any added later to GMSSLCryptoType, falls
                // through to software signing through Bouncy Castle.
                return generateP10SignByBC(subject, publicKey, privateKey, algorithm);
        }
    }

    /**
     * 验签证书请求
     * @param pkcs10CertificationRequest
     * @return
     * @throws Exception
     */
    public static boolean verifyP10(PKCS10CertificationRequest pkcs10CertificationRequest) throws Exception {
        // The embedded key is always converted as an SM2 key, whichever backend then checks the
        // signature.
        SubjectPublicKeyInfo subjectPublicKeyInfo = pkcs10CertificationRequest.getSubjectPublicKeyInfo();
        PublicKey publicKey = GMSSLX509Utils.convertSM2PublicKey(subjectPublicKeyInfo);

        switch (GMSSLPkiCryptoInit.getCryptoType()) {
            case PCI_E:
                ContentVerifierProvider pcieContentVerifierProvider = GMSSLContentVerifierProviderUtils.generateContentVerifierByPcie(publicKey);
                // Bouncy Castle asks the provider for a verifier matching the request's own
                // signature algorithm identifier, then checks the signature over the encoded
                // request info. A wrong signature yields false rather than an exception.
                return pkcs10CertificationRequest.isSignatureValid(pcieContentVerifierProvider);
            case XDJA_HSM:
                ContentVerifierProvider hsmContentVerifierProvider = GMSSLContentVerifierProviderUtils.generateContentVerifierByYunHsm(publicKey);
                return pkcs10CertificationRequest.isSignatureValid(hsmContentVerifierProvider);
            case MINI_PCI_E:
                return verifyP10ByMiniPcie(pkcs10CertificationRequest,publicKey);
            case SANC_HSM:
                return verifyP10BySanc(pkcs10CertificationRequest,publicKey);
            default:
                ContentVerifierProvider bcContentVerifierProvider = GMSSLContentVerifierProviderUtils.generateContentVerifierByBC(publicKey);
                return pkcs10CertificationRequest.isSignatureValid(bcContentVerifierProvider);
        }
    }

    /**
     * Wraps the key in the SANC signer and builds the request from a DN string through the
     * String-subject builder further down.
     */
    private static PKCS10CertificationRequest generateP10BySanc(String subject, PublicKey publicKey, PrivateKey privateKey, String algorithm, boolean isWithParam) throws OperatorCreationException {
        GMSSLSancContentSigner contentSigner = new GMSSLSancContentSigner(algorithm, privateKey, isWithParam);
        return generateP10(subject, contentSigner, publicKey);
    }

    /**
     * Used by the SANC_HSM branch of the dispatcher. The isWithParam flag passes unchanged into
     * the signer's constructor.
     */
    private static PKCS10CertificationRequest generateP10BySanc(X500Name subject, PublicKey publicKey, PrivateKey privateKey, String algorithm, boolean isWithParam) throws OperatorCreationException {
        GMSSLSancContentSigner contentSigner = new GMSSLSancContentSigner(algorithm, privateKey, isWithParam);
        return generateP10(subject, contentSigner, publicKey);
    }

    /**
     * Uses a SANC-specific verifier provider built around the SM2-converted key, in place of the
     * generic provider utilities.
     */
    private static boolean verifyP10BySanc(PKCS10CertificationRequest pkcs10CertificationRequest, PublicKey publicKey) throws Exception {
        GMSSLSancContentVerifierProvider contentVerifierProvider = new GMSSLSancContentVerifierProvider(publicKey);
        return pkcs10CertificationRequest.isSignatureValid(contentVerifierProvider);
    }

    /**
     * Same flow as the SANC helpers, but with the MINI_PCI_E signer and a DN string subject.
     */
    private static PKCS10CertificationRequest generateP10ByMiniPcie(String subject, PublicKey publicKey, PrivateKey privateKey, String algorithm, boolean isWithParam) throws OperatorCreationException {
        GMSSLXkfContentSigner contentSigner = new GMSSLXkfContentSigner(algorithm,privateKey, isWithParam);
        return generateP10(subject,contentSigner,publicKey);
    }

    /**
     * Used by the MINI_PCI_E branch of the dispatcher, which passes isWithParam through.
     */
    private static PKCS10CertificationRequest generateP10ByMiniPcie(X500Name subject, PublicKey publicKey, PrivateKey privateKey, String algorithm, boolean isWithParam) throws OperatorCreationException {
        GMSSLXkfContentSigner contentSigner = new GMSSLXkfContentSigner(algorithm,privateKey, isWithParam);
        return generateP10(subject,contentSigner,publicKey);
    }

    /**
     * Checks the request with a MINI_PCI_E verifier provider built around the SM2-converted key.
     */
    private static boolean verifyP10ByMiniPcie(PKCS10CertificationRequest pkcs10CertificationRequest, PublicKey publicKey) throws Exception {
        GMSSLXkfContentVerifierProvider contentVerifierProvider = new GMSSLXkfContentVerifierProvider(publicKey);
        return pkcs10CertificationRequest.isSignatureValid(contentVerifierProvider);
    }

    /**
     * Bc生成证书请求
     * @param subjectDn
     * @param publicKey
     * @param algorithm
     * @return
     * @throws OperatorCreationException
     */
    public static PKCS10CertificationRequest generateP10SignByBC(String subjectDn, PublicKey publicKey, PrivateKey privateKey, String algorithm) throws OperatorCreationException {
        // Software signing: the algorithm name and key go to GMSSLContentSignerUtils, and the
        // resulting signer produces the request's signature.
        ContentSigner contentSigner = GMSSLContentSignerUtils.generateContentSignerByBC(algorithm, privateKey);
        return generateP10(subjectDn, contentSigner, publicKey);
    }

    public static PKCS10CertificationRequest generateP10SignByBC(X500Name subject, PublicKey publicKey, PrivateKey privateKey, String algorithm) throws OperatorCreationException {
        // X500Name twin of the method above; the dispatcher's default branch lands here.
        ContentSigner contentSigner = GMSSLContentSignerUtils.generateContentSignerByBC(algorithm, privateKey);
        return generateP10(subject, contentSigner, publicKey);
    }

    /**
     * Yunhsm生成证书请求
     * @param subjectDn
     * @param publicKey
     * @param privateKeyIndex
     * @param privateKeyPassword
     * @param algorithm
     * @return
     * @throws OperatorCreationException
     */
    public static PKCS10CertificationRequest generateP10SignByYunhsm(String subjectDn, PublicKey publicKey, int privateKeyIndex, String privateKeyPassword, String algorithm) throws OperatorCreationException {
        // Rebuilds the device key reference from its index and password, so callers never hold an
        // SdfPrivateKey themselves.
        SdfPrivateKey sdfPrivateKey = GMSSLSM2KeyUtils.genSdfPrivateKey(privateKeyIndex, privateKeyPassword);
        // Under SANC_HSM this re-enters the dispatcher with isWithParam false. The trace runs:
        // generateP10(String) parses with RFC4519Style, the switch takes SANC_HSM, and
        // generateP10BySanc signs. The SANC branch never calls back here, so the re-entry cannot
        // loop.
        if(GMSSLPkiCryptoInit.getCryptoType() == GMSSLCryptoType.SANC_HSM){
            return generateP10(subjectDn,publicKey,sdfPrivateKey,algorithm,false);
        }
        // Any other crypto type signs through the XDJA_HSM-style signer, whatever type is actually
        // configured.
        ContentSigner contentSigner = GMSSLContentSignerUtils.generateContentSignerByYunhsm(algorithm, sdfPrivateKey);
        return generateP10(subjectDn, contentSigner, publicKey);
    }

    public static PKCS10CertificationRequest generateP10SignByYunhsm(X500Name subject, PublicKey publicKey, int privateKeyIndex, String privateKeyPassword, String algorithm) throws OperatorCreationException {
        // X500Name twin of the method above, with the same SANC_HSM reroute; this is the method
        // the dispatcher's XDJA_HSM branch calls.
        SdfPrivateKey sdfPrivateKey = GMSSLSM2KeyUtils.genSdfPrivateKey(privateKeyIndex, privateKeyPassword);
        if(GMSSLPkiCryptoInit.getCryptoType() == GMSSLCryptoType.SANC_HSM){
            return generateP10(subject,publicKey,sdfPrivateKey,algorithm,false);
        }
        ContentSigner contentSigner = GMSSLContentSignerUtils.generateContentSignerByYunhsm(algorithm, sdfPrivateKey);
        return generateP10(subject, contentSigner, publicKey);
    }

    /**
     * PCIE生成证书请求
     * @param subjectDn
     * @param publicKey
     * @param privateKeyIndex
     * @param privateKeyPassword
     * @param algorithm
     * @return
     * @throws OperatorCreationException
     */
    public static PKCS10CertificationRequest generateP10SignByPcie(String subjectDn, PublicKey publicKey, int privateKeyIndex, String privateKeyPassword, String algorithm) throws OperatorCreationException {
        // Unlike the Yunhsm variant, there is no SANC_HSM check here: the PCIE signer is always
        // used.
        SdfPrivateKey sdfPrivateKey = GMSSLSM2KeyUtils.genSdfPrivateKey(privateKeyIndex, privateKeyPassword);
        ContentSigner contentSigner = GMSSLContentSignerUtils.generateContentSignerByPcie(algorithm, sdfPrivateKey);
        return generateP10(subjectDn, contentSigner, publicKey);
    }

    /**
     * X500Name twin called by the dispatcher's PCI_E branch.
     */
    public static PKCS10CertificationRequest generateP10SignByPcie(X500Name subject, PublicKey publicKey, int privateKeyIndex, String privateKeyPassword, String algorithm) throws OperatorCreationException {
        SdfPrivateKey sdfPrivateKey = GMSSLSM2KeyUtils.genSdfPrivateKey(privateKeyIndex, privateKeyPassword);
        ContentSigner contentSigner = GMSSLContentSignerUtils.generateContentSignerByPcie(algorithm, sdfPrivateKey);
        return generateP10(subject, contentSigner, publicKey);
    }

    public static PKCS10CertificationRequest generateP10(String subjectDn, ContentSigner contentSigner,  PublicKey publicKey) throws OperatorCreationException {
        // Parses the DN with X500Name's default style, not the RFC4519Style used at the top of the
        // class. build() signs the DER of the request info with contentSigner and records that
        // signer's algorithm identifier in the request. No attributes are added.
        PKCS10CertificationRequestBuilder requestBuilder = new JcaPKCS10CertificationRequestBuilder(new X500Name(subjectDn), publicKey);
        PKCS10CertificationRequest pkcs10 = requestBuilder.build(contentSigner);
        return pkcs10;
    }

    public static PKCS10CertificationRequest generateP10(X500Name subject,  ContentSigner contentSigner,  PublicKey publicKey) throws OperatorCreationException {
        // Final step for every generation path in this class: the subject and public key form the
        // request info, and the supplied signer alone decides how the signature is made.
        PKCS10CertificationRequestBuilder requestBuilder = new JcaPKCS10CertificationRequestBuilder(subject, publicKey);
        PKCS10CertificationRequest pkcs10 = requestBuilder.build(contentSigner);
        return pkcs10;
    }

    /**
     * 编码证书请求
     * @param pkcs10CertificationRequest
     * @return 编码后的PCKS10
     * @throws IOException
     */
    public static byte[] encodeP10(PKCS10CertificationRequest pkcs10CertificationRequest) throws IOException {
        // Returns the DER encoding; it is not Base64-encoded, so decodeP10(String) cannot read it
        // back without a Base64 step in between.
        return pkcs10CertificationRequest.getEncoded();
    }

    /**
     * 解码P10
     * @param base64P10
     * @return
     * @throws IOException
     */
    public static PKCS10CertificationRequest decodeP10(String base64P10) throws IOException {
        // The text is Base64-decoded first. Bytes that do not parse as a certification request
        // make Bouncy Castle throw IOException.
        return new PKCS10CertificationRequest(GMSSLByteArrayUtils.base64Decode(base64P10));
    }

    public static PKCS10CertificationRequest decodeP10(byte[] p10) throws IOException {
        return new PKCS10CertificationRequest(p10);
    }

    /**
     * A successful return means the signature checked out with the BC provider; any failure
     * surfaces as IOException.
     */
    public static PKCS10CertificationRequest decodeP10VerifyByBC(String base64P10) throws IOException {
        // The text is Base64-decoded twice. The request that was verified is discarded, and a
        // second request parsed from the same bytes is returned.
        PKCS10CertificationRequest pkcs10CertificationRequest = decodeP10(GMSSLByteArrayUtils.base64Decode(base64P10));
        decodeP10VerifyByBC(pkcs10CertificationRequest);
        return new PKCS10CertificationRequest(GMSSLByteArrayUtils.base64Decode(base64P10));
    }

    /**
     * Byte-array twin of the method above: it parses once to verify, then parses again for the
     * return value.
     */
    public static PKCS10CertificationRequest decodeP10VerifyByBC(byte[] p10) throws IOException {
        PKCS10CertificationRequest pkcs10CertificationRequest = decodeP10(p10);
        decodeP10VerifyByBC(pkcs10CertificationRequest);
        return new PKCS10CertificationRequest(p10);
    }

    private static void decodeP10VerifyByBC(PKCS10CertificationRequest pkcs10CertificationRequest) throws IOException {
        SubjectPublicKeyInfo subjectPublicKeyInfo = pkcs10CertificationRequest.getSubjectPublicKeyInfo();
        boolean verify;
        try {
            // Builds the verifier straight from the SubjectPublicKeyInfo through the JCA provider
            // named "BC". There is no SM2 conversion here, unlike the SDF path.
            ContentVerifierProvider verifierProvider = new JcaContentVerifierProviderBuilder().setProvider("BC").build(subjectPublicKeyInfo);
            verify = pkcs10CertificationRequest.isSignatureValid(verifierProvider);
        } catch (PKCSException | OperatorCreationException e) {
            throw new IOException("verify error", e);
        }
        // An invalid signature is logged and then raised as IOException, so these methods never
        // return an unverified request.
        if (!verify) {
            logger.info("pkcs10 verify={}", verify);
            throw new IOException("can not verify");
        }
    }

    /**
     * Fixed to SdfCryptoType.YUNHSM. The Base64 text is decoded here, before the shared SDF path
     * runs.
     */
    public static PKCS10CertificationRequest decodeP10VerifyByYunhsm(String base64P10) throws IOException, SdfSDKException, InvalidKeySpecException, NoSuchAlgorithmException {
        return decodeP10VerifyBySDF(SdfCryptoType.YUNHSM, GMSSLByteArrayUtils.base64Decode(base64P10));
    }

    /**
     * Byte-array form of the YUNHSM wrapper above.
     */
    public static PKCS10CertificationRequest decodeP10VerifyByYunhsm(byte[] p10) throws IOException, SdfSDKException, InvalidKeySpecException, NoSuchAlgorithmException {
        return decodeP10VerifyBySDF(SdfCryptoType.YUNHSM, p10);
    }

    /**
     * Fixed to SdfCryptoType.PCIE; otherwise identical to the YUNHSM wrappers.
     */
    public static PKCS10CertificationRequest decodeP10VerifyByPCIE(String base64P10) throws IOException, SdfSDKException, InvalidKeySpecException, NoSuchAlgorithmException {
        return decodeP10VerifyBySDF(SdfCryptoType.PCIE, GMSSLByteArrayUtils.base64Decode(base64P10));
    }

    public static PKCS10CertificationRequest decodeP10VerifyByPCIE(byte[] p10) throws IOException, SdfSDKException, InvalidKeySpecException, NoSuchAlgorithmException {
        return decodeP10VerifyBySDF(SdfCryptoType.PCIE, p10);
    }

    /**
     * Caller chooses the SDF device type. The request is parsed and verified, and the returned
     * object is parsed again from a second Base64 decode of the same text.
     */
    public static PKCS10CertificationRequest decodeP10VerifyBySDF(SdfCryptoType sdfCryptoType, String base64P10) throws IOException, SdfSDKException, InvalidKeySpecException, NoSuchAlgorithmException {
        PKCS10CertificationRequest pkcs10CertificationRequest = decodeP10(base64P10);
        decodeP10VerifyBySDF(pkcs10CertificationRequest, sdfCryptoType);
        return new PKCS10CertificationRequest(GMSSLByteArrayUtils.base64Decode(base64P10));
    }

    public static PKCS10CertificationRequest decodeP10VerifyBySDF(SdfCryptoType sdfCryptoType, byte[] p10) throws IOException, SdfSDKException, InvalidKeySpecException, NoSuchAlgorithmException {
        // Verifies on one parsed instance, then returns a separate instance parsed from the same
        // bytes.
        PKCS10CertificationRequest pkcs10CertificationRequest = decodeP10(p10);
        decodeP10VerifyBySDF(pkcs10CertificationRequest, sdfCryptoType);
        return new PKCS10CertificationRequest(p10);
    }

    private static void decodeP10VerifyBySDF(PKCS10CertificationRequest pkcs10CertificationRequest, SdfCryptoType sdfCryptoType) throws InvalidKeySpecException, NoSuchAlgorithmException, IOException, SdfSDKException {
        SubjectPublicKeyInfo subjectPublicKeyInfo = pkcs10CertificationRequest.getSubjectPublicKeyInfo();
        // Converting to SM2 may throw InvalidKeySpecException or NoSuchAlgorithmException; these
        // reach the caller unwrapped.
        PublicKey publicKey = GMSSLX509Utils.convertSM2PublicKey(subjectPublicKeyInfo);

        // A one-off provider with no associated certificate. Each call to get builds an SDF
        // verifier for the requested algorithm identifier, using the device type and converted key
        // captured from this method.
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
                // Bouncy Castle calls this with the algorithm identifier stored in the request, so
                // the SDF verifier matches whatever algorithm the request was signed with.
                return GMSSLContentVerifierUtils.generateContentVerifierBySdf(sdfCryptoType, algorithm, publicKey);
            }
        };

        boolean verify;
        try {
            verify = pkcs10CertificationRequest.isSignatureValid(provider);
        } catch (PKCSException e) {
            throw new SdfSDKException("verify error", e);
        }
        if (!verify) {
            throw new IOException("can not verify");
        }
    }

    /**
     * Creates the directory if it is missing; the result of mkdirs is not checked, so a failure
     * shows up only when the writer opens the file. Example: path "/tmp/req" and name "req1" give
     * "/tmp/req/req1.p10" on a Unix-style separator. FileWriter replaces any existing file and
     * uses the platform's default charset, and try-with-resources closes it even if the PEM write
     * throws.
     */
    public static void writeP10ToFile(String path, String name, Object object) throws Exception {
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        String filename = path + File.separator + name + ".p10";
        try (FileWriter writer = new FileWriter(filename)) {
            GMSSLX509Utils.writePEM(object, writer);
        }
    }
}
