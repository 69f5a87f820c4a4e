/*
 * Issues and checks X.509 v3 certificates using whichever signing backend is active. The backend
 * is the value of GMSSLPkiCryptoInit.getCryptoType(), read again on every call. Every issuing path
 * ends in the eight-argument generateCert, which builds the certificate and signs it with a
 * ContentSigner. Each backend supplies its own ContentSigner from a factory or constructor.
 * Verification ends in verifyCert(ContentVerifierProvider, byte[]) or decodeCert, with a
 * backend-specific verifier. The overloads that take String names convert them to X500Name with
 * RFC4519Style. For the MINI_PCI_E type, certificates can also be written to and read from device
 * slots.
 */
package com.ralvalor.pki.gmssl.x509.utils;

import com.ralvalor.SafeKey.bean.MiniPcieIndexEnum;
import com.ralvalor.SafeKey.utils.MiniPcieXKFUtils;
import com.ralvalor.pki.gmssl.core.utils.GMSSLX509Utils;
import com.ralvalor.pki.gmssl.crypto.init.GMSSLPkiCryptoInit;
import com.ralvalor.pki.gmssl.crypto.sdf.SdfCryptoType;
import com.ralvalor.pki.gmssl.crypto.sdf.SdfPrivateKey;
import com.ralvalor.pki.gmssl.crypto.utils.GMSSLSM2KeyUtils;
import com.ralvalor.pki.gmssl.crypto.utils.sanc.GMSSLSancContentSigner;
import com.ralvalor.pki.gmssl.crypto.utils.sanc.GMSSLSancContentVerifierProvider;
import com.ralvalor.pki.gmssl.operator.utils.GMSSLContentSignerUtils;
import com.ralvalor.pki.gmssl.operator.utils.GMSSLContentVerifierProviderUtils;
import com.ralvalor.pki.gmssl.operator.utils.GMSSLXkfContentSigner;
import com.ralvalor.pki.gmssl.operator.utils.GMSSLXkfContentVerifierProvider;
import com.ralvalor.pki.gmssl.x509.utils.bean.GMSSLCryptoType;

import java.io.IOException;
import java.math.BigInteger;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Security;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.List;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.RFC4519Style;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.cert.CertException;
import org.bouncycastle.cert.CertIOException;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.ContentVerifierProvider;
import org.bouncycastle.operator.OperatorCreationException;

/**
 * A holder of static methods with no fields of its own. The only shared state is the global crypto
 * type and the JCA provider list. The overloads differ by name type (String or X500Name), by how
 * the issuer key is given (a PrivateKey, or an index and password), and by whether an isWithID or
 * isWithParam flag is passed. Apart from being converted or forwarded, each argument reaches the
 * final builder unchanged.
 */
public class GMSSLCertUtils {
    static {
        // Runs once, when the class loads. The check avoids adding a second provider when one
        // named "BC" is already installed. Registration matters because generateCert and
        // decodeCert both call JcaX509CertificateConverter.setProvider("BC"), which looks the
        // provider up by that name. Converting a built holder into an X509Certificate would fail
        // if no provider named "BC" were installed.
        if (Security.getProvider("BC") == null) {
            // 添加 bc 的 provider
            Security.addProvider(new BouncyCastleProvider());
        }
    }

    /**---------------------------------- 生成证书及验证 start ------------------------------------**/

    /**
     * 生成证书
     *
     * @param issuer
     * @param subject
     * @param serial
     * @param notBefore
     * @param notAfter
     * @param issuerKey
     * @param subjectKey
     * @param algorithm
     * @param extensions
     * @param isWithParam
     * @return
     * @throws Exception
     */
    public static X509Certificate generateCert(String issuer,
                                               String subject,
                                               BigInteger serial,
                                               Date notBefore,
                                               Date notAfter,
                                               PrivateKey issuerKey,
                                               PublicKey subjectKey,
                                               String algorithm,
                                               List<Extension> extensions,
                                               boolean isWithParam) throws Exception {
        // Both names are parsed with RFC4519Style, so a string like "CN=Test CA,O=Dept,C=CN"
        // becomes an X500Name with CN, O and C attributes. A string the style cannot parse fails
        // here, before any key or device is used. The X500Name overload then picks the backend.
        return generateCert(new X500Name(RFC4519Style.INSTANCE, issuer),
                new X500Name(RFC4519Style.INSTANCE, subject),
                serial,
                notBefore,
                notAfter,
                issuerKey,
                subjectKey,
                algorithm,
                extensions,
                isWithParam);
    }

    /**
     * 生成证书
     *
     * @param issuer
     * @param subject
     * @param serial
     * @param notBefore
     * @param notAfter
     * @param issuerKey
     * @param subjectKey
     * @param algorithm
     * @param extensions
     * @param isWithParam
     * @return
     * @throws Exception
     */
    public static X509Certificate generateCert(X500Name issuer,
                                               X500Name subject,
                                               BigInteger serial,
                                               Date notBefore,
                                               Date notAfter,
                                               PrivateKey issuerKey,
                                               PublicKey subjectKey,
                                               String algorithm,
                                               List<Extension> extensions,
                                               boolean isWithParam) throws Exception {
        // The crypto type is read once for this call, and each case goes to a backend-specific
        // path. Because this is a switch on an enum, a null crypto type throws
        // NullPointerException instead of falling to the default branch.
        switch (GMSSLPkiCryptoInit.getCryptoType()) {
            // PCI_E needs the issuer key to be an SdfPrivateKey that carries a device index and
            // password, not raw key material.
            case PCI_E:
                // Any other PrivateKey implementation fails here with ClassCastException, before a
                // signer is created.
                SdfPrivateKey pciePrivateKey = (SdfPrivateKey) issuerKey;
                // Only the index and password from the cast key are passed on. generateCertByPcie
                // builds a new SdfPrivateKey from them with genSdfPrivateKey and then gets a PCIe
                // signer from GMSSLContentSignerUtils.
                return generateCertByPcie(issuer,
                        subject,
                        serial,
                        notBefore,
                        notAfter,
                        pciePrivateKey.getIndex(),
                        pciePrivateKey.getStringPassword(),
                        subjectKey,
                        algorithm,
                        extensions,
                        isWithParam);
            // XDJA_HSM has the same rule: issuerKey must be an SdfPrivateKey, or the cast below
            // throws.
            case XDJA_HSM:
                SdfPrivateKey hsmPrivateKey = (SdfPrivateKey) issuerKey;
                // The signer is built here directly from the cast key, with isWithParam passed to
                // the factory. Going through generateCertByYunhsm instead would add a second
                // crypto-type check that cannot match here.
                ContentSigner contentSigner = GMSSLContentSignerUtils.generateContentSignerByYunhsm(algorithm, hsmPrivateKey, isWithParam);
                // Goes straight to the eight-argument builder, so the certificate's signature
                // algorithm is whatever this signer reports.
                return generateCert(issuer,
                        subject,
                        serial, notBefore,
                        notAfter, subjectKey,
                        contentSigner,
                        extensions);
            // MINI_PCI_E does no cast: issuerKey is passed as given to the GMSSLXkfContentSigner
            // constructor.
            case MINI_PCI_E:
                // isWithParam is passed on as that method's isWithID argument.
                return generateCertByMiniPcie(issuer,
                        subject,
                        serial,
                        notBefore,
                        notAfter,
                        issuerKey,
                        subjectKey,
                        algorithm,
                        extensions,
                        isWithParam);
            // SANC_HSM also passes issuerKey uncast; generateCertBySanc wraps it in a
            // GMSSLSancContentSigner together with the algorithm and flag.
            case SANC_HSM:
                return generateCertBySanc(issuer,
                        subject,
                        serial,
                        notBefore,
                        notAfter,
                        issuerKey,
                        subjectKey,
                        algorithm,
                        extensions,
                        isWithParam);
            // Any crypto type not listed above, whatever its value, is signed in software through
            // GMSSLContentSignerUtils.generateContentSignerByBC.
            default:
                // The ten-argument X500Name overload is used, so the three-argument BC signer
                // factory receives isWithParam.
                return generateCertByBC(issuer,
                        subject,
                        serial,
                        notBefore,
                        notAfter,
                        issuerKey,
                        subjectKey,
                        algorithm,
                        extensions,
                        isWithParam);
        }
    }

    /**
     * 验证证书
     *
     * @param verifyKey   签发人公钥
     * @param certificate
     * @return
     * @throws Exception
     */
    public static boolean verifyCert(PublicKey verifyKey,
                                     X509Certificate certificate) throws Exception {
        // Uses the same dispatch as generateCert, so a certificate issued under one crypto type is
        // checked here by that same backend's verifier. verifyKey must be the issuer's public key,
        // not the subject's. A null crypto type throws NullPointerException at this switch.
        switch (GMSSLPkiCryptoInit.getCryptoType()) {
            case PCI_E:
                // PCI_E goes through verifyCertBySdf with SdfCryptoType.PCIE. That method checks
                // once more for SANC_HSM before building an SDF verifier.
                return verifyCertByPCIE(verifyKey, certificate);
            case XDJA_HSM:
                // XDJA_HSM is verified through the SDF path with SdfCryptoType.YUNHSM, the same
                // path verifyCertByYunHsm uses.
                return verifyCertByYunHsm(verifyKey, certificate);
            case MINI_PCI_E:
                // MINI_PCI_E builds a GMSSLXkfContentVerifierProvider from the public key.
                return verifyCertByMiniPcie(verifyKey, certificate);
            case SANC_HSM:
                // SANC_HSM builds a GMSSLSancContentVerifierProvider. verifyCertBySdf also lands
                // here when it is called while the type is SANC_HSM.
                return verifyCertBySanc(verifyKey, certificate);
            default:
                // Any other type checks in software with a BC verifier. The result is false on a
                // signature mismatch; encoding or parsing failures propagate as exceptions.
                return verifyCertByBC(verifyKey, certificate);
        }
    }

    /**---------------------------------- 生成证书及验证 end ------------------------------------**/


    /**---------------------------------- 证书读写硬件 start ------------------------------------**/

    /**
     * 证书写入硬件设备
     *
     * @param index
     * @param password
     * @param certificate
     * @param isEncryptCert
     * @return
     * @throws Exception
     */
    public static boolean writeCertToHardWare(int index,
                                              String password,
                                              X509Certificate certificate,
                                              boolean isEncryptCert) throws Exception {
        // Only MINI_PCI_E can store certificates. Every other crypto type reaches the default
        // branch and throws before any device call is made.
        switch (GMSSLPkiCryptoInit.getCryptoType()) {
            case MINI_PCI_E:
                // One index entry has two certificate slots. isEncryptCert selects the
                // encryption-certificate slot; false selects the signing-certificate slot.
                if (isEncryptCert) {
                    // The certificate is written in DER form from getEncoded().
                    // MiniPcieIndexEnum.getInfoFromIndex turns the caller's index into that
                    // entry's slot, and the password goes to the device unchanged. The boolean
                    // returned is writeCert's own result.
                    return MiniPcieXKFUtils.writeCert(certificate.getEncoded(), MiniPcieIndexEnum.getInfoFromIndex(index).getEncCertIndex(), password);
                } else {
                    // Same write as above, but to the signing-certificate slot of the same index
                    // entry.
                    return MiniPcieXKFUtils.writeCert(certificate.getEncoded(), MiniPcieIndexEnum.getInfoFromIndex(index).getSignCertIndex(), password);
                }
            default:
                // The message names the active crypto type, so a caller can tell which
                // configuration rejected the write.
                throw new Exception("un support writeCertToHardWare  with the crypto " + GMSSLPkiCryptoInit.getCryptoType());
        }
    }

    /**
     * 从设备中读取证书
     *
     * @param index
     * @param isEncryptCert
     * @return
     * @throws Exception
     */
    public static X509Certificate readCertFromHardWare(int index,
                                                       boolean isEncryptCert) throws Exception {
        // The read path mirrors writeCertToHardWare: only MINI_PCI_E is handled, the same
        // index-to-slot mapping is used, and no password is passed.
        switch (GMSSLPkiCryptoInit.getCryptoType()) {
            case MINI_PCI_E:
                if (isEncryptCert) {
                    // Reads the raw certificate bytes from the encryption-certificate slot of the
                    // mapped index entry.
                    byte[] certEncode = MiniPcieXKFUtils.readCert(MiniPcieIndexEnum.getInfoFromIndex(index).getEncCertIndex());
                    // The device returns encoded bytes, so they are parsed into an X509Certificate
                    // before returning. Malformed bytes make
                    // GMSSLX509Utils.readCertificateFromCerByte fail rather than return a partial
                    // result.
                    return GMSSLX509Utils.readCertificateFromCerByte(certEncode);
                } else {
                    // Reads from the signing-certificate slot; a certificate written with
                    // isEncryptCert false is read back this way.
                    byte[] certEncode = MiniPcieXKFUtils.readCert(MiniPcieIndexEnum.getInfoFromIndex(index).getSignCertIndex());
                    return GMSSLX509Utils.readCertificateFromCerByte(certEncode);
                }
            default:
                // Same rejection as the write path, with the active crypto type in the message.
                throw new Exception("un support readCertFromHardWare  with the crypto " + GMSSLPkiCryptoInit.getCryptoType());
        }
    }

    /**---------------------------------- 证书读写硬件 end ------------------------------------**/


    /**---------------------------------- Sanc 签名/验签 start ------------------------------------**/

    /**
     * 使用 Sanc 签名证书
     *
     * @param issuer
     * @param subject
     * @param serial
     * @param notBefore
     * @param notAfter
     * @param issuerKey   签发人私钥使用 Sanc 的私钥封装
     * @param subjectKey
     * @param algorithm
     * @param extensions
     * @param isWithParam
     * @return
     */
    public static X509Certificate generateCertBySanc(String issuer,
                                                     String subject,
                                                     BigInteger serial,
                                                     Date notBefore,
                                                     Date notAfter,
                                                     PrivateKey issuerKey,
                                                     PublicKey subjectKey,
                                                     String algorithm,
                                                     List<Extension> extensions,
                                                     boolean isWithParam) throws CertIOException, CertificateException {
        // This String overload only converts both names with RFC4519Style and goes to the Sanc
        // X500Name overload, which is not tied to the global crypto type.
        return generateCertBySanc(new X500Name(RFC4519Style.INSTANCE, issuer),
                new X500Name(RFC4519Style.INSTANCE, subject),
                serial,
                notBefore,
                notAfter,
                issuerKey,
                subjectKey,
                algorithm,
                extensions,
                isWithParam);
    }

    /**
     * 使用 Sanc 签名证书
     *
     * @param issuer
     * @param subject
     * @param serial
     * @param notBefore
     * @param notAfter
     * @param issuerKey   签发人密钥使用 Sanc 的密钥封装
     * @param subjectKey
     * @param algorithm
     * @param extensions
     * @param isWithParam
     * @return
     */
    public static X509Certificate generateCertBySanc(X500Name issuer,
                                                     X500Name subject,
                                                     BigInteger serial,
                                                     Date notBefore,
                                                     Date notAfter,
                                                     PrivateKey issuerKey,
                                                     PublicKey subjectKey,
                                                     String algorithm,
                                                     List<Extension> extensions,
                                                     boolean isWithParam) throws CertIOException, CertificateException {
        // 签名器
        GMSSLSancContentSigner contentSigner = new GMSSLSancContentSigner(algorithm, issuerKey, isWithParam);
        // The signer is already bound to issuerKey, algorithm and isWithParam. The builder only
        // asks it for its algorithm identifier and signature bytes, so the certificate's signature
        // algorithm is whatever GMSSLSancContentSigner reports.
        return generateCert(issuer,
                subject,
                serial,
                notBefore,
                notAfter,
                subjectKey,
                contentSigner,
                extensions);
    }

    /**
     * 验证证书
     *
     * @param publicKey   签发人公钥
     * @param certificate
     * @return
     */
    public static boolean verifyCertBySanc(PublicKey publicKey,
                                           X509Certificate certificate) throws Exception {
        // The verifier provider is built from the issuer's public key alone; the certificate is
        // not given to it here.
        GMSSLSancContentVerifierProvider contentVerifierProvider = new GMSSLSancContentVerifierProvider(publicKey);
        // The certificate is re-encoded to DER, parsed into an X509CertificateHolder, and its
        // signature checked with the Sanc provider.
        return verifyCert(contentVerifierProvider, certificate);
    }

    /**---------------------------------- Sanc 签名/验签 end ------------------------------------**/

    /**
     * ---------------------------------- minipcie 签名/验签 start ------------------------------------
     **/

    /**
     * 使用 minipcie 签名证书
     *
     * @param issuer
     * @param subject
     * @param serial
     * @param notBefore
     * @param notAfter
     * @param issuerKey
     * @param subjectPublicKey
     * @param algorithm
     * @param extensions
     * @param isWithID
     * @return
     */
    public static X509Certificate generateCertByMiniPcie(String issuer,
                                                         String subject,
                                                         BigInteger serial,
                                                         Date notBefore,
                                                         Date notAfter,
                                                         PrivateKey issuerKey,
                                                         PublicKey subjectPublicKey,
                                                         String algorithm,
                                                         List<Extension> extensions,
                                                         boolean isWithID) throws CertIOException, CertificateException {
        // Converts both names with RFC4519Style; the flag is passed unchanged as isWithID.
        return generateCertByMiniPcie(new X500Name(RFC4519Style.INSTANCE, issuer),
                new X500Name(RFC4519Style.INSTANCE, subject),
                serial,
                notBefore,
                notAfter,
                issuerKey,
                subjectPublicKey,
                algorithm,
                extensions,
                isWithID);
    }

    /**
     * 使用 minipcie 签名证书
     *
     * @param issuer
     * @param subject
     * @param serial
     * @param notBefore
     * @param notAfter
     * @param issuerKey
     * @param subjectPublicKey
     * @param algorithm
     * @param extensions
     * @return
     */
    public static X509Certificate generateCertByMiniPcie(X500Name issuer,
                                                         X500Name subject,
                                                         BigInteger serial,
                                                         Date notBefore,
                                                         Date notAfter,
                                                         PrivateKey issuerKey,
                                                         PublicKey subjectPublicKey,
                                                         String algorithm,
                                                         List<Extension> extensions,
                                                         boolean isWithID) throws CertIOException, CertificateException {
        // The issuer key is given to GMSSLXkfContentSigner without a type check, so any
        // requirement on its class is enforced there, if anywhere.
        GMSSLXkfContentSigner contentSigner = new GMSSLXkfContentSigner(algorithm, issuerKey, isWithID);
        // The eight-argument builder does the rest; nothing in this path reads the global crypto
        // type.
        return generateCert(issuer,
                subject,
                serial,
                notBefore,
                notAfter,
                subjectPublicKey,
                contentSigner,
                extensions);
    }

    /**
     * minpcie 验签证书
     *
     * @param publicKey
     * @param certificate
     * @return
     * @throws Exception
     */
    public static boolean verifyCertByMiniPcie(PublicKey publicKey,
                                               X509Certificate certificate) throws Exception {
        // Creates the verifier from the issuer's public key; it is used the same way as the Sanc
        // and BC verifiers.
        GMSSLXkfContentVerifierProvider contentVerifierProvider = new GMSSLXkfContentVerifierProvider(publicKey);
        // Returns false on a signature mismatch. Encoding problems in the certificate propagate as
        // exceptions.
        return verifyCert(contentVerifierProvider, certificate);
    }

    /**
     * ---------------------------------- minipcie 签名/验签 end ------------------------------------
     **/


    /**---------------------------------- bouncy 签名/验签 start ------------------------------------**/

    /**
     * 使用 bc 签名证书
     *
     * @param issuer
     * @param subject
     * @param serial
     * @param notBefore
     * @param notAfter
     * @param issuerKey        签发人私钥
     * @param subjectPublicKey
     * @param algorithm
     * @param extensions
     * @return
     */
    public static X509Certificate generateCertByBC(String issuer,
                                                   String subject,
                                                   BigInteger serial,
                                                   Date notBefore,
                                                   Date notAfter,
                                                   PrivateKey issuerKey,
                                                   PublicKey subjectPublicKey,
                                                   String algorithm,
                                                   List<Extension> extensions) throws Exception {
        // This overload takes no flag and passes false explicitly to the ten-argument X500Name
        // overload. That means it uses the three-argument generateContentSignerByBC with false,
        // not the two-argument factory used by the nine-argument X500Name overload.
        return generateCertByBC(new X500Name(RFC4519Style.INSTANCE, issuer),
                new X500Name(RFC4519Style.INSTANCE, subject),
                serial,
                notBefore,
                notAfter,
                issuerKey,
                subjectPublicKey,
                algorithm,
                extensions,
                false);
    }

    /**
     * 使用 bc 签名证书
     *
     * @param issuer
     * @param subject
     * @param serial
     * @param notBefore
     * @param notAfter
     * @param issuerKey        签发人私钥
     * @param subjectPublicKey
     * @param algorithm
     * @param extensions
     * @param isWithID
     * @return
     */
    public static X509Certificate generateCertByBC(String issuer,
                                                   String subject,
                                                   BigInteger serial,
                                                   Date notBefore,
                                                   Date notAfter,
                                                   PrivateKey issuerKey,
                                                   PublicKey subjectPublicKey,
                                                   String algorithm,
                                                   List<Extension> extensions,
                                                   boolean isWithID) throws Exception {

        // Converts both names and passes isWithID unchanged to the ten-argument X500Name overload.
        return generateCertByBC(new X500Name(RFC4519Style.INSTANCE, issuer),
                new X500Name(RFC4519Style.INSTANCE, subject),
                serial,
                notBefore,
                notAfter,
                issuerKey,
                subjectPublicKey,
                algorithm,
                extensions,
                isWithID);
    }

    /**
     * 使用 bc 签名证书
     *
     * @param issuer
     * @param subject
     * @param serial
     * @param notBefore
     * @param notAfter
     * @param issuerKey        签发人私钥
     * @param subjectPublicKey
     * @param algorithm
     * @param extensions
     * @return
     */
    public static X509Certificate generateCertByBC(X500Name issuer,
                                                   X500Name subject,
                                                   BigInteger serial,
                                                   Date notBefore,
                                                   Date notAfter,
                                                   PrivateKey issuerKey,
                                                   PublicKey subjectPublicKey,
                                                   String algorithm,
                                                   List<Extension> extensions) throws Exception {

        // Uses the two-argument BC signer factory, which takes no flag; the issuer key is a
        // software PrivateKey.
        ContentSigner contentSigner = GMSSLContentSignerUtils.generateContentSignerByBC(algorithm, issuerKey);
        // The certificate is built and signed in software; the global crypto type is not read
        // anywhere on this path.
        return generateCert(issuer,
                subject,
                serial,
                notBefore,
                notAfter,
                subjectPublicKey,
                contentSigner,
                extensions);
    }

    /**
     * 使用 bc 签名证书
     *
     * @param issuer
     * @param subject
     * @param serial
     * @param notBefore
     * @param notAfter
     * @param issuerKey        签发人私钥
     * @param subjectPublicKey
     * @param algorithm
     * @param extensions
     * @param isWithID
     * @return
     */
    public static X509Certificate generateCertByBC(X500Name issuer,
                                                   X500Name subject,
                                                   BigInteger serial,
                                                   Date notBefore,
                                                   Date notAfter,
                                                   PrivateKey issuerKey,
                                                   PublicKey subjectPublicKey,
                                                   String algorithm,
                                                   List<Extension> extensions,
                                                   boolean isWithID) throws Exception {

        // The three-argument factory takes isWithID. Calling it with false is how the flagless
        // String overload reaches this method.
        ContentSigner contentSigner = GMSSLContentSignerUtils.generateContentSignerByBC(algorithm, issuerKey, isWithID);
        // Same final builder as every other issuing path.
        return generateCert(issuer,
                subject,
                serial,
                notBefore,
                notAfter,
                subjectPublicKey,
                contentSigner,
                extensions);
    }
    /**---------------------------------- bouncy 签名/验签 end ------------------------------------**/


    /**---------------------------------- 云 HSM 签名/验签 start ------------------------------------**/

    /**
     * 使用 yunhsm 签发证书
     *
     * @param issuer
     * @param subject
     * @param serial
     * @param notBefore
     * @param notAfter
     * @param issuerKeyIndex
     * @param issuerKeyPassword
     * @param subjectPublicKey
     * @param algorithm
     * @param extensions
     * @return
     */
    public static X509Certificate generateCertByYunhsm(String issuer,
                                                       String subject,
                                                       BigInteger serial,
                                                       Date notBefore,
                                                       Date notAfter,
                                                       int issuerKeyIndex,
                                                       String issuerKeyPassword,
                                                       PublicKey subjectPublicKey,
                                                       String algorithm,
                                                       List<Extension> extensions) throws Exception {
        // Builds an SdfPrivateKey from the device key index and password, so the caller does not
        // need to create one.
        SdfPrivateKey sdfPrivateKey = GMSSLSM2KeyUtils.genSdfPrivateKey(issuerKeyIndex, issuerKeyPassword);
        // Goes to the String overload that takes a PrivateKey. That overload chooses between the
        // SANC_HSM route and the Yunhsm signer.
        return generateCertByYunhsm(issuer,
                subject,
                serial,
                notBefore,
                notAfter,
                sdfPrivateKey,
                subjectPublicKey,
                algorithm,
                extensions);
    }

    /**
     * 使用 yunhsm 签发证书
     *
     * @param issuer
     * @param subject
     * @param serial
     * @param notBefore
     * @param notAfter
     * @param issuerKeyIndex
     * @param issuerKeyPassword
     * @param subjectPublicKey
     * @param algorithm
     * @param extensions
     * @param isWithID
     * @return
     */
    public static X509Certificate generateCertByYunhsm(String issuer,
                                                       String subject,
                                                       BigInteger serial,
                                                       Date notBefore,
                                                       Date notAfter,
                                                       int issuerKeyIndex,
                                                       String issuerKeyPassword,
                                                       PublicKey subjectPublicKey,
                                                       String algorithm,
                                                       List<Extension> extensions,
                                                       boolean isWithID) throws Exception {
        // Same key creation as above, for callers that also pass isWithID.
        SdfPrivateKey sdfPrivateKey = GMSSLSM2KeyUtils.genSdfPrivateKey(issuerKeyIndex, issuerKeyPassword);
        // Goes to the overload with the isWithID parameter, which does the same SANC_HSM check.
        return generateCertByYunhsm(issuer,
                subject,
                serial,
                notBefore,
                notAfter,
                sdfPrivateKey,
                subjectPublicKey,
                algorithm,
                extensions,
                isWithID);
    }

    /**
     * Signs with an SDF-style private key and String names, and no flag. The certificate may still
     * be signed by the Sanc backend, depending on the global crypto type.
     */
    public static X509Certificate generateCertByYunhsm(String issuer,
                                                       String subject,
                                                       BigInteger serial,
                                                       Date notBefore,
                                                       Date notAfter,
                                                       PrivateKey sdfPrivateKey,
                                                       PublicKey subjectPublicKey,
                                                       String algorithm,
                                                       List<Extension> extensions) throws Exception {
        // While SANC_HSM is active, a Yunhsm request is sent to the Sanc signer instead of the
        // Yunhsm factory.
        if (GMSSLPkiCryptoInit.getCryptoType() == GMSSLCryptoType.SANC_HSM) {
            // This is the general dispatcher; under SANC_HSM it goes to generateCertBySanc with
            // isWithParam set to false.
            return generateCert(issuer,
                    subject,
                    serial,
                    notBefore,
                    notAfter,
                    sdfPrivateKey,
                    subjectPublicKey,
                    algorithm,
                    extensions,
                    false);
        } else {
            // Any other crypto type uses the two-argument Yunhsm factory with the given key.
            ContentSigner contentSigner = GMSSLContentSignerUtils.generateContentSignerByYunhsm(algorithm, sdfPrivateKey);
            // Because this overload takes String names, they are converted here with RFC4519Style
            // before the eight-argument builder is called.
            return GMSSLCertUtils.generateCert(new X500Name(RFC4519Style.INSTANCE, issuer),
                    new X500Name(RFC4519Style.INSTANCE, subject),
                    serial,
                    notBefore,
                    notAfter,
                    subjectPublicKey,
                    contentSigner,
                    extensions);
        }
    }

    /**
     * Same as the flagless overload above, except that isWithID is passed on in both branches.
     */
    public static X509Certificate generateCertByYunhsm(String issuer,
                                                       String subject,
                                                       BigInteger serial,
                                                       Date notBefore,
                                                       Date notAfter,
                                                       PrivateKey sdfPrivateKey,
                                                       PublicKey subjectPublicKey,
                                                       String algorithm,
                                                       List<Extension> extensions,
                                                       boolean isWithID) throws Exception {
        // The SANC_HSM check comes before any Yunhsm signer is created, so no Yunhsm factory call
        // is made in that mode.
        if (GMSSLPkiCryptoInit.getCryptoType() == GMSSLCryptoType.SANC_HSM) {
            // The general dispatcher goes to generateCertBySanc, and isWithID becomes its
            // isWithParam.
            return generateCert(issuer,
                    subject,
                    serial,
                    notBefore,
                    notAfter,
                    sdfPrivateKey,
                    subjectPublicKey,
                    algorithm,
                    extensions,
                    isWithID);
        } else {
            // Outside SANC_HSM, the three-argument Yunhsm factory is given the key and isWithID.
            ContentSigner contentSigner = GMSSLContentSignerUtils.generateContentSignerByYunhsm(algorithm, sdfPrivateKey, isWithID);
            // Converts the names with RFC4519Style, then signs through the shared builder.
            return GMSSLCertUtils.generateCert(new X500Name(RFC4519Style.INSTANCE, issuer),
                    new X500Name(RFC4519Style.INSTANCE, subject),
                    serial,
                    notBefore,
                    notAfter,
                    subjectPublicKey,
                    contentSigner,
                    extensions);
        }
    }

    /**
     * 使用 yunhsm 签发证书
     *
     * @param issuer
     * @param subject
     * @param serial
     * @param notBefore
     * @param notAfter
     * @param sdfPrivateKey    使用传入的 sdf 密钥对签名证书
     * @param subjectPublicKey
     * @param algorithm
     * @param extensions
     * @param isWithID
     * @return
     */
    public static X509Certificate generateCertByYunhsm(X500Name issuer,
                                                       X500Name subject,
                                                       BigInteger serial,
                                                       Date notBefore,
                                                       Date notAfter,
                                                       PrivateKey sdfPrivateKey,
                                                       PublicKey subjectPublicKey,
                                                       String algorithm,
                                                       List<Extension> extensions,
                                                       boolean isWithID) throws CertIOException, OperatorCreationException, CertificateException {

        // Unlike the String overloads above, this one never checks the crypto type; it always asks
        // the Yunhsm factory for a signer.
        ContentSigner contentSigner = GMSSLContentSignerUtils.generateContentSignerByYunhsm(algorithm, sdfPrivateKey, isWithID);
        // The signer already holds the key, so only names, serial, dates, subject key and
        // extensions are passed on.
        return GMSSLCertUtils.generateCert(issuer,
                subject,
                serial,
                notBefore,
                notAfter,
                subjectPublicKey,
                contentSigner,
                extensions);
    }

    /**---------------------------------- 云 HSM 签名/验签  end ------------------------------------**/


    /**---------------------------------- pcie 签名/验签 start ------------------------------------**/

    /**
     * 使用 pcie 签名证书
     *
     * @param issuer            颁发者 dn
     * @param subject           证书持有者 dn
     * @param serial
     * @param notBefore
     * @param notAfter
     * @param issuerKeyIndex    pcie 密钥索引
     * @param issuerKeyPassword pcie 密钥密码
     * @param subjectPublicKey
     * @param algorithm
     * @param extensions
     * @return
     */
    public static X509Certificate generateCertByPcie(String issuer,
                                                     String subject,
                                                     BigInteger serial,
                                                     Date notBefore,
                                                     Date notAfter,
                                                     int issuerKeyIndex,
                                                     String issuerKeyPassword,
                                                     PublicKey subjectPublicKey,
                                                     String algorithm,
                                                     List<Extension> extensions) throws Exception {

        // Turns the PCIe key index and password into an SdfPrivateKey, which is the key object the
        // PCIe signer factory takes.
        SdfPrivateKey sdfPrivateKey = GMSSLSM2KeyUtils.genSdfPrivateKey(issuerKeyIndex, issuerKeyPassword);
        // The two-argument PCIe factory takes no flag. The eleven-argument overloads pass isWithID
        // to the three-argument factory instead.
        ContentSigner contentSigner = GMSSLContentSignerUtils.generateContentSignerByPcie(algorithm, sdfPrivateKey);
        // Converts both names with RFC4519Style here, because this overload does not go through
        // the X500Name PCIe overload.
        return generateCert(new X500Name(RFC4519Style.INSTANCE, issuer),
                new X500Name(RFC4519Style.INSTANCE, subject),
                serial,
                notBefore,
                notAfter,
                subjectPublicKey,
                contentSigner,
                extensions);
    }

    /**
     * 使用 pcie 签名证书
     *
     * @param issuer
     * @param subject
     * @param serial
     * @param notBefore
     * @param notAfter
     * @param issuerKeyIndex
     * @param issuerKeyPassword
     * @param subjectPublicKey
     * @param algorithm
     * @param extensions
     * @param isWithID
     * @return
     */
    public static X509Certificate generateCertByPcie(String issuer,
                                                     String subject,
                                                     BigInteger serial,
                                                     Date notBefore,
                                                     Date notAfter,
                                                     int issuerKeyIndex,
                                                     String issuerKeyPassword,
                                                     PublicKey subjectPublicKey,
                                                     String algorithm,
                                                     List<Extension> extensions,
                                                     boolean isWithID) throws Exception {
        // Converts the names and passes the index, password and flag unchanged to the X500Name
        // overload.
        return generateCertByPcie(new X500Name(RFC4519Style.INSTANCE, issuer),
                new X500Name(RFC4519Style.INSTANCE, subject),
                serial,
                notBefore,
                notAfter,
                issuerKeyIndex,
                issuerKeyPassword,
                subjectPublicKey,
                algorithm,
                extensions,
                isWithID);
    }

    /**
     * 使用 pcie 签名证书
     *
     * @param issuer
     * @param subject
     * @param serial
     * @param notBefore
     * @param notAfter
     * @param issuerKeyIndex
     * @param issuerKeyPassword
     * @param subjectPublicKey
     * @param algorithm
     * @param extensions
     * @param isWithID
     * @return
     */
    public static X509Certificate generateCertByPcie(X500Name issuer,
                                                     X500Name subject,
                                                     BigInteger serial,
                                                     Date notBefore,
                                                     Date notAfter,
                                                     int issuerKeyIndex,
                                                     String issuerKeyPassword,
                                                     PublicKey subjectPublicKey,
                                                     String algorithm,
                                                     List<Extension> extensions,
                                                     boolean isWithID) throws CertIOException, OperatorCreationException, CertificateException {

        // A new SdfPrivateKey is built on every call from the index and password. The general
        // dispatcher's PCI_E branch also arrives here, after unpacking its cast key.
        SdfPrivateKey sdfPrivateKey = GMSSLSM2KeyUtils.genSdfPrivateKey(issuerKeyIndex, issuerKeyPassword);
        // isWithID goes to the PCIe signer factory; the global crypto type is not read on this
        // path.
        ContentSigner contentSigner = GMSSLContentSignerUtils.generateContentSignerByPcie(algorithm, sdfPrivateKey, isWithID);
        // Same eight-argument builder as every other issuing path.
        return generateCert(issuer,
                subject,
                serial,
                notBefore,
                notAfter,
                subjectPublicKey,
                contentSigner,
                extensions);
    }

    /**---------------------------------- pcie 签名/验签 end ------------------------------------**/


    /**---------------------------------- 使用签名器生成证书 start ------------------------------------**/

    /**
     * 自定义签名器生成证书
     *
     * @param issuer
     * @param subject
     * @param serial
     * @param notBefore
     * @param notAfter
     * @param subjectPublicKey
     * @param contentSigner
     * @param extensions
     * @return
     * @throws CertIOException
     * @throws CertificateException
     */
    public static X509Certificate generateCert(X500Name issuer,
                                               X500Name subject,
                                               BigInteger serial,
                                               Date notBefore,
                                               Date notAfter,
                                               PublicKey subjectPublicKey,
                                               ContentSigner contentSigner,
                                               List<Extension> extensions) throws CertIOException, CertificateException {
        // 主体公钥信息
        SubjectPublicKeyInfo subjectPublicKeyInfo = GMSSLX509Utils.convertSubjectPublicKeyInfo(subjectPublicKey);
        // 证书构建器
        X509v3CertificateBuilder builder = new X509v3CertificateBuilder(issuer,
                serial,
                notBefore,
                notAfter,
                subject,
                subjectPublicKeyInfo);
        // A null list and an empty list both give a certificate with no extensions; neither is an
        // error.
        if (extensions != null) {
            // Extensions are added in list order. Each one carries its own OID, criticality flag
            // and encoded value, which this loop passes on without checking.
            for (Extension extension : extensions) {
                // A CertIOException thrown here stops the build before anything is signed.
                builder.addExtension(extension);
            }
        }
        // 使用签名器签名证书
        X509CertificateHolder holder = builder.build(contentSigner);
        // builder.build has already called the signer on the encoded to-be-signed structure and
        // put its signature into the holder. This line only converts the holder to a JCA
        // X509Certificate through the "BC" provider registered in the static block.
        return new JcaX509CertificateConverter().setProvider("BC").getCertificate(holder);
    }

    /**---------------------------------- 使用签名器生成证书 end ------------------------------------**/


    /**---------------------------------- 使用验签器解码证书 start ------------------------------------**/

    /**
     * bouncy 对 cer 编码的证书进行解码
     *
     * @param publicKey
     * @param certEncode
     * @return
     * @throws OperatorCreationException
     * @throws CertificateException
     * @throws IOException
     * @throws CertException
     */
    public static X509Certificate decodeCertByBC(PublicKey publicKey,
                                                 byte[] certEncode) throws OperatorCreationException, CertificateException, IOException, CertException {
        // Creates a software verifier for the issuer's public key; failing to create it throws
        // OperatorCreationException.
        ContentVerifierProvider contentVerifierProvider = GMSSLContentVerifierProviderUtils.generateContentVerifierByBC(publicKey);
        // Unlike verifyCertByBC, decoding throws CertException on a bad signature instead of
        // returning false.
        return decodeCert(contentVerifierProvider, certEncode);
    }

    /**
     * yun-hsm 对 cer 编码的证书进行解码
     *
     * @param publicKey
     * @param certEncode
     * @return
     * @throws CertificateException
     * @throws IOException
     * @throws CertException
     */
    public static X509Certificate decodeCertByYunhsm(PublicKey publicKey,
                                                     byte[] certEncode) throws CertificateException, IOException, CertException {
        // Same as decodeCertByPcie except for the SdfCryptoType passed, YUNHSM.
        return decodeCertBySdf(SdfCryptoType.YUNHSM, publicKey, certEncode);
    }

    /**
     * pcie 对 cer 编码的证书进行解码
     *
     * @param publicKey
     * @param certEncode
     * @return
     * @throws CertificateException
     * @throws IOException
     * @throws CertException
     */
    public static X509Certificate decodeCertByPcie(PublicKey publicKey,
                                                   byte[] certEncode) throws CertificateException, IOException, CertException {
        // Only the SdfCryptoType differs from the Yunhsm decode; both go through the same SDF
        // verifier factory.
        return decodeCertBySdf(SdfCryptoType.PCIE, publicKey, certEncode);
    }

    /**
     * sdf 对 cer 编码的证书进行解码
     *
     * @param sdfCryptoType
     * @param publicKey
     * @param certEncode
     * @return
     * @throws CertificateException
     * @throws IOException
     * @throws CertException
     */
    public static X509Certificate decodeCertBySdf(SdfCryptoType sdfCryptoType,
                                                  PublicKey publicKey,
                                                  byte[] certEncode) throws CertificateException, IOException, CertException {
        // The SDF verifier factory chooses the verifier from sdfCryptoType. This path ignores the
        // global crypto type, unlike verifyCertBySdf.
        ContentVerifierProvider contentVerifierProvider = GMSSLContentVerifierProviderUtils.generateContentVerifierBySdf(sdfCryptoType, publicKey);
        // Verification and conversion both happen in decodeCert, so a certificate whose signature
        // fails is never returned.
        return decodeCert(contentVerifierProvider, certEncode);
    }

    /**
     * 使用验签器解码证书
     *
     * @param contentVerifierProvider
     * @param certEncode
     * @return
     * @throws IOException
     * @throws CertException
     * @throws CertificateException
     */
    public static X509Certificate decodeCert(ContentVerifierProvider contentVerifierProvider,
                                             byte[] certEncode) throws IOException, CertException, CertificateException {
        // 证书包装类
        X509CertificateHolder holder = new X509CertificateHolder(certEncode);
        // 证书验签
        if (!holder.isSignatureValid(contentVerifierProvider)) {
            // The bytes have already parsed as a certificate here; only the signature check
            // failed. Malformed input instead fails earlier, in the X509CertificateHolder
            // constructor, with an IOException.
            throw new CertException("certificate signature is invalid");
        }
        // 转化原始的证书格式
        return new JcaX509CertificateConverter().setProvider("BC").getCertificate(holder);
    }

    /**---------------------------------- 使用验签器解码证书 end ------------------------------------**/

    /**---------------------------------- 证书使用验签器 验签 start ------------------------------------**/

    /**
     * 证书使用 bc 验签
     *
     * @param publicKey
     * @param cert
     * @return
     * @throws OperatorCreationException
     * @throws CertificateException
     * @throws IOException
     * @throws CertException
     */
    public static boolean verifyCertByBC(PublicKey publicKey,
                                         X509Certificate cert) throws Exception {
        // Same software verifier as decodeCertByBC, but used through the boolean verifyCert.
        ContentVerifierProvider contentVerifierProvider = GMSSLContentVerifierProviderUtils.generateContentVerifierByBC(publicKey);
        // Only the signature is checked here. Validity dates, names and extensions are not looked
        // at.
        return verifyCert(contentVerifierProvider, cert);
    }

    /**
     * 证书使用云hsm 验签
     *
     * @param publicKey
     * @param cert
     * @return
     * @throws CertificateException
     * @throws IOException
     * @throws CertException
     */
    public static boolean verifyCertByYunHsm(PublicKey publicKey,
                                             X509Certificate cert) throws Exception {
        // Uses the SDF path with YUNHSM, like the XDJA_HSM branch of the general verifyCert.
        return verifyCertBySdf(SdfCryptoType.YUNHSM, publicKey, cert);
    }

    /**
     * 证书使用 PCIE验签
     *
     * @param publicKey
     * @param cert
     * @return
     * @throws CertificateException
     * @throws CertException
     * @throws IOException
     */
    public static boolean verifyCertByPCIE(PublicKey publicKey,
                                           X509Certificate cert) throws Exception {
        // Uses the SDF path with PCIE. The SANC_HSM check inside verifyCertBySdf still applies.
        return verifyCertBySdf(SdfCryptoType.PCIE, publicKey, cert);
    }

    /**
     * 证书使用 sdf 验签
     *
     * @param sdfCryptoType
     * @param publicKey
     * @param cert
     * @return
     * @throws CertificateException
     * @throws CertException
     * @throws IOException
     */
    public static boolean verifyCertBySdf(SdfCryptoType sdfCryptoType,
                                          PublicKey publicKey,
                                          X509Certificate cert) throws Exception {
        // The global crypto type overrides the requested sdfCryptoType: while SANC_HSM is active,
        // the SDF verifier is never built.
        if (GMSSLPkiCryptoInit.getCryptoType() == GMSSLCryptoType.SANC_HSM) {
            // Resolves to the PublicKey overload, the general dispatcher, whose SANC_HSM case
            // calls verifyCertBySanc. The call does not come back here.
            return verifyCert(publicKey, cert);
        } else {
            // Outside SANC_HSM, sdfCryptoType selects the SDF verifier created for this public
            // key.
            ContentVerifierProvider contentVerifierProvider = GMSSLContentVerifierProviderUtils.generateContentVerifierBySdf(sdfCryptoType, publicKey);
            // Resolves to the ContentVerifierProvider overload, because the static type of the
            // first argument is ContentVerifierProvider.
            return verifyCert(contentVerifierProvider, cert);
        }
    }

    /**
     * 使用验签器对证书进行验签
     *
     * @param verifierProvider
     * @param cert
     * @return
     * @throws CertificateException
     * @throws CertException
     * @throws IOException
     */
    public static boolean verifyCert(ContentVerifierProvider verifierProvider,
                                     X509Certificate cert) throws Exception {
        // getEncoded() gives the certificate's DER bytes and may throw
        // CertificateEncodingException. Those bytes are parsed again as a BouncyCastle holder so
        // that any ContentVerifierProvider can check them.
        return verifyCert(verifierProvider, cert.getEncoded());
    }

    /**
     * 使用验签器验签
     *
     * @param verifierProvider
     * @param cert
     * @return
     * @throws CertificateException
     * @throws CertException
     * @throws IOException
     */
    public static boolean verifyCert(ContentVerifierProvider verifierProvider,
                                     byte[] cert) throws Exception {
        // Malformed bytes throw IOException here instead of returning false, so false always means
        // the bytes parsed but the signature did not match.
        X509CertificateHolder holder = new X509CertificateHolder(cert);
        // isSignatureValid verifies the signature over the encoded to-be-signed part using a
        // verifier chosen for the certificate's signature algorithm. This is the last step of
        // every boolean verification path in this class.
        return holder.isSignatureValid(verifierProvider);
    }

    /**---------------------------------- 证书使用验签器 验签 end ------------------------------------**/

}
