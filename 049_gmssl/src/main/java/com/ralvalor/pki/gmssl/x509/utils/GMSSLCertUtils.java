/*
 * Builds and checks X.509 certificates with BouncyCastle, choosing how the issuer signature is
 * made or checked from the global crypto configuration in GMSSLPkiCryptoInit. The dispatching
 * generateCert and verifyCert first test isHsmServer, then switch on getCryptoType, and each
 * branch turns the key into a ContentSigner or ContentVerifierProvider for one device family.
 * Every generation path ends in the shared builder that takes a ContentSigner, and every
 * verification path ends in verifyCert over DER bytes. Several backend-named methods route back
 * through the dispatchers under some configurations, so their result depends on that shared state
 * as well as on their name. The decodeCert methods parse bytes and, except the one-argument form,
 * refuse certificates whose signature fails.
 */
package com.ralvalor.pki.gmssl.x509.utils;

import com.ralvalor.SafeKey.bean.MiniPcieIndexEnum;
import com.ralvalor.SafeKey.utils.MiniPcieXKFUtils;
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
import java.security.interfaces.ECPublicKey;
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

public class GMSSLCertUtils {

    static {
        // Registers BouncyCastle only when no provider named "BC" is present yet, so loading this
        // class next to code that already added it does not add a second instance. The converters
        // below look the provider up by that name and would fail without this step.
        if (Security.getProvider("BC") == null) {
            Security.addProvider(new BouncyCastleProvider());
        }
    }

    /**
     * Passes 256 as bits, so this gives the same result as the full String overload called with
     * 256.
     */
    public static X509Certificate generateCert(String issuer, String subject, BigInteger serial, Date notBefore, Date notAfter, PrivateKey issuerKey, PublicKey subjectKey,
                                               String algorithm, List<Extension> extensions, boolean isWithParam) throws Exception {
        return generateCert(issuer, subject, serial, notBefore, notAfter, issuerKey, subjectKey, algorithm, extensions, isWithParam, 256);
    }

    /**
     * Parses both distinguished names with RFC 4519 attribute names, so a string such as
     * "CN=root,O=test" becomes an X500Name before dispatch. A malformed name fails here, before
     * any key or device is used.
     */
    public static X509Certificate generateCert(String issuer, String subject, BigInteger serial, Date notBefore, Date notAfter, PrivateKey issuerKey, PublicKey subjectKey,
                                               String algorithm, List<Extension> extensions, boolean isWithParam, int bits) throws Exception {
        return generateCert(new X500Name(RFC4519Style.INSTANCE, issuer), new X500Name(RFC4519Style.INSTANCE, subject), serial, notBefore, notAfter,
                issuerKey, subjectKey, algorithm, extensions, isWithParam, bits);
    }


    /**
     * Same 256 default as the String overload, for callers that already hold X500Name objects.
     */
    public static X509Certificate generateCert(X500Name issuer, X500Name subject, BigInteger serial, Date notBefore, Date notAfter,
                                                PrivateKey issuerKey, PublicKey subjectKey, String algorithm, List<Extension> extensions, boolean isWithParam) throws Exception {
        return generateCert(issuer, subject, serial, notBefore, notAfter, issuerKey, subjectKey, algorithm, extensions, isWithParam, 256);
    }

    public static X509Certificate generateCert(X500Name issuer, X500Name subject, BigInteger serial, Date notBefore, Date notAfter,
                                               PrivateKey issuerKey, PublicKey subjectKey, String algorithm, List<Extension> extensions, boolean isWithParam, int bits) throws Exception {


        // The HSM-server check wins over the crypto type. The SdfPrivateKey's index is looked up
        // with getAsymKey, and the private key it returns signs in software through BouncyCastle,
        // so bits is not used here. issuerKey must be an SdfPrivateKey on this path, or the cast
        // throws ClassCastException.
        if (GMSSLPkiCryptoInit.isHsmServer()) {
            SdfPrivateKey privateKey = (SdfPrivateKey) issuerKey;

            GMSSLHsmKeyStoreBean bean = GMSSLHsmKeyStoreUtils.getAsymKey(privateKey.getIndex(), false);
            return generateCertByBC(issuer, subject, serial, notBefore, notAfter, bean.getPrivateKey(), subjectKey, algorithm, extensions, isWithParam);
        }


        ContentSigner contentSigner;
        // Each case turns the issuer key into a signer for one device family. PCI_E, XDJA_HSM,
        // DONGJIN_HSM and AMAZON_HSM cast issuerKey to SdfPrivateKey first. MINI_PCI_E and
        // SANC_HSM pass it uncast to their own signer classes.
        switch (GMSSLPkiCryptoInit.getCryptoType()) {

            case PCI_E:
                SdfPrivateKey pciePrivateKey = (SdfPrivateKey) issuerKey;
                // The index and password are taken out of the key, and generateCertByPcie builds a
                // key from them again with genSdfPrivateKey.
                return generateCertByPcie(issuer, subject, serial, notBefore, notAfter, pciePrivateKey.getIndex(), pciePrivateKey.getStringPassword(), subjectKey, algorithm, extensions, isWithParam);
            case XDJA_HSM:
                SdfPrivateKey hsmPrivateKey = (SdfPrivateKey) issuerKey;
                // Only this case forwards bits to a signer factory; through the 256-default
                // overloads it receives 256.
                contentSigner = GMSSLContentSignerUtils.generateContentSignerByYunhsm(algorithm, hsmPrivateKey, isWithParam, bits);
                return generateCert(issuer, subject, serial, notBefore, notAfter, subjectKey, contentSigner, extensions);
            case DONGJIN_HSM:
                SdfPrivateKey dJPrivateKey = (SdfPrivateKey) issuerKey;
                ContentSigner dJcontentSigner = GMSSLContentSignerUtils.generateContentSignerBySDF(SdfCryptoType.DONGJIN, algorithm, dJPrivateKey, isWithParam);
                return generateCert(issuer, subject, serial, notBefore, notAfter, subjectKey, dJcontentSigner, extensions);
            case MINI_PCI_E:
                return generateCertByMiniPcie(issuer, subject, serial, notBefore, notAfter, issuerKey, subjectKey, algorithm, extensions, isWithParam);
            case SANC_HSM:
                return generateCertBySanc(issuer, subject, serial, notBefore, notAfter, issuerKey, subjectKey, algorithm, extensions, isWithParam);
            case AMAZON_HSM:
                SdfPrivateKey amazonSdfPrivateKey = (SdfPrivateKey) issuerKey;
                // The key's index is passed as a label to getEcPrivateFromLabel. The private key
                // object it yields feeds the Amazon HSM signer, and the certificate is then built
                // by the shared builder like the other cases.
                PrivateKey amazonPrivateKey = GMSSLAmazonUtils.getEcPrivateFromLabel(amazonSdfPrivateKey.getIndex());
                ContentSigner amazonContentSigner = GMSSLContentSignerUtils.generateContentSignerByAmazonHsm(algorithm, amazonPrivateKey, isWithParam);
                return generateCert(issuer, subject, serial, notBefore, notAfter, subjectKey, amazonContentSigner, extensions);
            // Any crypto type not named above, which the existing comment calls the software
            // algorithm, signs with issuerKey as given through BouncyCastle.
            default://软算法

                return generateCertByBC(issuer, subject, serial, notBefore, notAfter, issuerKey, subjectKey, algorithm, extensions, isWithParam);

        }
    }

    /**
     * Verifies with 256 as bits.
     */
    public static boolean verifyCert(PublicKey verifyKey, X509Certificate certificate) throws Exception {

        return verifyCert(verifyKey, certificate, 256);
    }


    /**
     * Mirrors generateCert's dispatch: an HSM server uses BouncyCastle verification whatever the
     * crypto type, and only XDJA_HSM receives bits. False means the signature did not match. Parse
     * errors and failures to create a verifier surface as exceptions instead.
     */
    public static boolean verifyCert(PublicKey verifyKey, X509Certificate certificate, int bits) throws Exception {
        if (GMSSLPkiCryptoInit.isHsmServer()) {
            return verifyCertByBC(verifyKey,certificate);
        }

        switch (GMSSLPkiCryptoInit.getCryptoType()) {
            case PCI_E:
                return verifyCertByPCIE(verifyKey, certificate);
            case XDJA_HSM:
                return verifyCertByYunHsm(verifyKey, certificate, bits);
            case DONGJIN_HSM:
                return verifyCertBySdf(SdfCryptoType.DONGJIN, verifyKey, certificate);
            case MINI_PCI_E:
                return verifyCertByMiniPcie(verifyKey, certificate);
            case SANC_HSM:
                return verifyCertBySanc(verifyKey, certificate);
            case AMAZON_HSM:
                // verifyKey must be an ECPublicKey, or the cast throws. It is converted with
                // convertHsmECPublicKey before the Amazon verifier is built from it.
                ECPublicKey ecPublicKey = GMSSLAmazonUtils.convertHsmECPublicKey((ECPublicKey) verifyKey);
                return verifyCertByAmazon(ecPublicKey, certificate);
            default://软算法
                return verifyCertByBC(verifyKey, certificate);

        }
    }


    /**
     * Stores the certificate's DER encoding on a Mini PCI-E device. MiniPcieIndexEnum maps the
     * logical index to two slots, one for the encryption certificate and one for the signing
     * certificate, and isEncryptCert picks between them. The boolean is whatever writeCert
     * returns. Every other crypto type throws before anything is written.
     */
    public static boolean writeCertToHardWare(int index, String password, X509Certificate certificate, boolean isEncryptCert) throws Exception {

        switch (GMSSLPkiCryptoInit.getCryptoType()) {

            case MINI_PCI_E:
                if (isEncryptCert) {
                    return MiniPcieXKFUtils.writeCert(certificate.getEncoded(), MiniPcieIndexEnum.getInfoFromIndex(index).getEncCertIndex(), password);
                } else {
                    return MiniPcieXKFUtils.writeCert(certificate.getEncoded(), MiniPcieIndexEnum.getInfoFromIndex(index).getSignCertIndex(), password);
                }
            default:
                throw new Exception("un support writeCertToHardWare  with the crypto " + GMSSLPkiCryptoInit.getCryptoType());


        }

    }

    /**
     * Reverse of writeCertToHardWare. It reads raw bytes from the slot chosen by index and
     * isEncryptCert and parses them with readCertificateFromCerByte. Crypto types other than
     * MINI_PCI_E throw.
     */
    public static X509Certificate readCertFromHardWare(int index, boolean isEncryptCert) throws Exception {
        switch (GMSSLPkiCryptoInit.getCryptoType()) {

            case MINI_PCI_E:
                if (isEncryptCert) {
                    byte[] certEncode = MiniPcieXKFUtils.readCert(MiniPcieIndexEnum.getInfoFromIndex(index).getEncCertIndex());
                    return GMSSLX509Utils.readCertificateFromCerByte(certEncode);
                } else {
                    byte[] certEncode = MiniPcieXKFUtils.readCert(MiniPcieIndexEnum.getInfoFromIndex(index).getSignCertIndex());
                    return GMSSLX509Utils.readCertificateFromCerByte(certEncode);
                }
            default:
                throw new Exception("un support writeCertToHardWare  with the crypto " + GMSSLPkiCryptoInit.getCryptoType());


        }

    }


    /**
     * String-name entry for Sanc signing. It parses both names in RFC 4519 style and delegates to
     * the X500Name form.
     */
    public static X509Certificate generateCertBySanc(String issuer, String subject, BigInteger serial, Date notBefore, Date notAfter, PrivateKey issuerKey, PublicKey subjectKey,
                                                     String algorithm, List<Extension> extensions, boolean isWithParam) throws CertIOException, CertificateException {
        return generateCertBySanc(new X500Name(RFC4519Style.INSTANCE, issuer), new X500Name(RFC4519Style.INSTANCE, subject), serial, notBefore, notAfter,
                issuerKey, subjectKey, algorithm, extensions, isWithParam);

    }


    public static X509Certificate generateCertByAmazonHsm(X500Name issuer, X500Name subject, BigInteger serial, Date notBefore, Date notAfter,
                                                          PrivateKey issuerKey, PublicKey subjectKey, String algorithm, List<Extension> extensions, boolean isWithParam) throws CertIOException, CertificateException {
        GMSSLSancContentSigner contentSigner = new GMSSLSancContentSigner(algorithm, issuerKey, isWithParam);
        return generateCert(issuer, subject, serial, notBefore, notAfter, subjectKey, contentSigner, extensions);
    }

    /**
     * Signs with a GMSSLSancContentSigner that receives issuerKey without a cast. The generateCert
     * dispatcher reaches here through the String overload for SANC_HSM.
     */
    public static X509Certificate generateCertBySanc(X500Name issuer, X500Name subject, BigInteger serial, Date notBefore, Date notAfter,
                                                     PrivateKey issuerKey, PublicKey subjectKey, String algorithm, List<Extension> extensions, boolean isWithParam) throws CertIOException, CertificateException {
        GMSSLSancContentSigner contentSigner = new GMSSLSancContentSigner(algorithm, issuerKey, isWithParam);
        return generateCert(issuer, subject, serial, notBefore, notAfter, subjectKey, contentSigner, extensions);
    }

    /**
     * Verification counterpart used by the dispatcher for SANC_HSM. The result comes from
     * verifyCert over the certificate's re-encoded bytes.
     */
    public static boolean verifyCertBySanc(PublicKey publicKey, X509Certificate certificate) throws Exception {
        GMSSLSancContentVerifierProvider contentVerifierProvider = new GMSSLSancContentVerifierProvider(publicKey);
        return verifyCert(contentVerifierProvider, certificate);
    }

    /**
     * String-name form of Mini PCI-E signing; parses the names and delegates.
     */
    public static X509Certificate generateCertByMiniPcie(String issuer, String subject, BigInteger serial, Date notBefore, Date notAfter,
                                                         PrivateKey issuerKey, PublicKey subjectKey, String algorithm, List<Extension> extensions, boolean isWithParam) throws CertIOException, CertificateException {
        return generateCertByMiniPcie(new X500Name(RFC4519Style.INSTANCE, issuer), new X500Name(RFC4519Style.INSTANCE, subject), serial, notBefore, notAfter,
                issuerKey, subjectKey, algorithm, extensions, isWithParam);

    }

    /**
     * Mini PCI-E signing uses a GMSSLXkfContentSigner built from the issuer key as given. The
     * dispatcher uses this path for MINI_PCI_E.
     */
    public static X509Certificate generateCertByMiniPcie(X500Name issuer, X500Name subject, BigInteger serial, Date notBefore, Date notAfter,
                                                         PrivateKey issuerKey, PublicKey subjectKey, String algorithm, List<Extension> extensions, boolean isWithParam) throws CertIOException, CertificateException {
        GMSSLXkfContentSigner contentSigner = new GMSSLXkfContentSigner(algorithm, issuerKey,isWithParam);
        return generateCert(issuer, subject, serial, notBefore, notAfter, subjectKey, contentSigner, extensions);
    }

    /**
     * Mini PCI-E verification through GMSSLXkfContentVerifierProvider, reached from the verifyCert
     * dispatcher.
     */
    public static boolean verifyCertByMiniPcie(PublicKey publicKey, X509Certificate certificate) throws Exception {
        GMSSLXkfContentVerifierProvider contentVerifierProvider = new GMSSLXkfContentVerifierProvider(publicKey);
        return verifyCert(contentVerifierProvider, certificate);
    }

    /**
     * Forwards to the X500Name overload with isWithParam set to false.
     */
    public static X509Certificate generateCertByBC(String issuer, String subject, BigInteger serial, Date notBefore, Date notAfter,
                                                   PrivateKey issuerKey, PublicKey subjectKey, String algorithm, List<Extension> extensions) throws Exception {
        return generateCertByBC(new X500Name(RFC4519Style.INSTANCE, issuer), new X500Name(RFC4519Style.INSTANCE, subject), serial, notBefore, notAfter,
                issuerKey, subjectKey, algorithm, extensions, false);

    }

    public static X509Certificate generateCertByBC(String issuer, String subject, BigInteger serial, Date notBefore, Date notAfter,
                                                   PrivateKey issuerKey, PublicKey subjectKey, String algorithm, List<Extension> extensions, boolean isWithParam) throws Exception {
        return generateCertByBC(new X500Name(RFC4519Style.INSTANCE, issuer), new X500Name(RFC4519Style.INSTANCE, subject), serial, notBefore, notAfter,
                issuerKey, subjectKey, algorithm, extensions, isWithParam);

    }

    /**
     * Builds the signer with the two-argument BC factory, which takes no isWithParam. The
     * HSM-server branch of the X500Name generateCertByYunhsm uses this overload.
     */
    public static X509Certificate generateCertByBC(X500Name issuer, X500Name subject, BigInteger serial, Date notBefore, Date notAfter,
                                                   PrivateKey issuerKey, PublicKey subjectKey, String algorithm, List<Extension> extensions) throws Exception {
        ContentSigner contentSigner = GMSSLContentSignerUtils.generateContentSignerByBC(algorithm, issuerKey);
        return generateCert(issuer, subject, serial, notBefore, notAfter, subjectKey, contentSigner, extensions);
    }

    /**
     * Software signing used by the dispatcher's default case and its HSM-server branch.
     * isWithParam reaches the signer factory here.
     */
    public static X509Certificate generateCertByBC(X500Name issuer, X500Name subject, BigInteger serial, Date notBefore, Date notAfter,
                                                   PrivateKey issuerKey, PublicKey subjectKey, String algorithm, List<Extension> extensions, boolean isWithParam) throws Exception {
        ContentSigner contentSigner = GMSSLContentSignerUtils.generateContentSignerByBC(algorithm, issuerKey, isWithParam);
        return generateCert(issuer, subject, serial, notBefore, notAfter, subjectKey, contentSigner, extensions);
    }


    /**
     * Builds an SdfPrivateKey from the key index and password with genSdfPrivateKey. It then
     * continues with the PrivateKey overload that has no isWithParam.
     */
    public static X509Certificate generateCertByYunhsm(String issuer, String subject, BigInteger serial, Date notBefore, Date notAfter, int issuerKeyIndex,
                                                       String issuerKeyPassword, PublicKey subjectKey, String algorithm, List<Extension> extensions) throws Exception {

        SdfPrivateKey sdfPrivateKey = GMSSLSM2KeyUtils.genSdfPrivateKey(issuerKeyIndex, issuerKeyPassword);
        return generateCertByYunhsm(issuer, subject, serial, notBefore, notAfter, sdfPrivateKey, subjectKey, algorithm, extensions);
    }

    /**
     * Same as the overload above, but isWithParam is forwarded.
     */
    public static X509Certificate generateCertByYunhsm(String issuer, String subject, BigInteger serial, Date notBefore, Date notAfter, int issuerKeyIndex,
                                                       String issuerKeyPassword, PublicKey subjectKey, String algorithm, List<Extension> extensions, boolean isWithParam) throws Exception {


        SdfPrivateKey sdfPrivateKey = GMSSLSM2KeyUtils.genSdfPrivateKey(issuerKeyIndex, issuerKeyPassword);
        return generateCertByYunhsm(issuer, subject, serial, notBefore, notAfter, sdfPrivateKey, subjectKey, algorithm, extensions, isWithParam);
    }

    /**
     * The result depends on global configuration, not only on the name. On an HSM server, and for
     * AMAZON_HSM, SANC_HSM or DONGJIN_HSM, the call goes to the generateCert dispatcher with
     * isWithParam false, and that dispatcher casts the key to SdfPrivateKey where its branch needs
     * it. Only the remaining types sign through the Yunhsm factory, which here receives neither
     * isWithParam nor bits.
     */
    public static X509Certificate generateCertByYunhsm(String issuer, String subject, BigInteger serial, Date notBefore, Date notAfter,
                                                       PrivateKey sdfPrivateKey, PublicKey subjectKey, String algorithm, List<Extension> extensions) throws Exception {


        if (GMSSLPkiCryptoInit.isHsmServer() || GMSSLPkiCryptoInit.getCryptoType() == GMSSLCryptoType.AMAZON_HSM || GMSSLPkiCryptoInit.getCryptoType() == GMSSLCryptoType.SANC_HSM) {
            return generateCert(issuer, subject, serial, notBefore, notAfter, sdfPrivateKey, subjectKey, algorithm, extensions, false);
        }

        if (GMSSLPkiCryptoInit.getCryptoType() == GMSSLCryptoType.DONGJIN_HSM) {
            return generateCert(issuer, subject, serial, notBefore, notAfter, sdfPrivateKey, subjectKey, algorithm, extensions, false);
        }


        // Names are parsed only here, after the routing checks, because the dispatcher calls above
        // take the String form.
        ContentSigner contentSigner = GMSSLContentSignerUtils.generateContentSignerByYunhsm(algorithm, sdfPrivateKey);
        return generateCert(new X500Name(RFC4519Style.INSTANCE, issuer), new X500Name(RFC4519Style.INSTANCE, subject), serial, notBefore, notAfter, subjectKey, contentSigner, extensions);

    }

    /**
     * Same routing as the overload without the flag, but isWithParam is forwarded on both the
     * dispatcher path and the Yunhsm signer path. Bits is not forwarded, so the dispatcher applies
     * 256.
     */
    public static X509Certificate generateCertByYunhsm(String issuer, String subject, BigInteger serial, Date notBefore, Date notAfter,
                                                       PrivateKey sdfPrivateKey, PublicKey subjectKey, String algorithm, List<Extension> extensions, boolean isWithParam) throws Exception {


        if (GMSSLPkiCryptoInit.isHsmServer() || GMSSLPkiCryptoInit.getCryptoType() == GMSSLCryptoType.AMAZON_HSM || GMSSLPkiCryptoInit.getCryptoType() == GMSSLCryptoType.SANC_HSM) {
            return generateCert(issuer, subject, serial, notBefore, notAfter, sdfPrivateKey, subjectKey, algorithm, extensions, isWithParam);
        }

        if (GMSSLPkiCryptoInit.getCryptoType() == GMSSLCryptoType.DONGJIN_HSM) {
            return generateCert(issuer, subject, serial, notBefore, notAfter, sdfPrivateKey, subjectKey, algorithm, extensions, isWithParam);
        }


        ContentSigner contentSigner = GMSSLContentSignerUtils.generateContentSignerByYunhsm(algorithm, sdfPrivateKey, isWithParam);
        return generateCert(new X500Name(RFC4519Style.INSTANCE, issuer), new X500Name(RFC4519Style.INSTANCE, subject), serial, notBefore, notAfter, subjectKey, contentSigner, extensions);

    }

    /**
     * Unlike the String forms, this checks only isHsmServer, not the crypto type. Under any other
     * configuration, including AMAZON_HSM, SANC_HSM or DONGJIN_HSM, it builds a Yunhsm signer. On
     * an HSM server the key-store key signs through the BC overload that takes no isWithParam.
     */
    public static X509Certificate generateCertByYunhsm(X500Name issuer, X500Name subject, BigInteger serial, Date notBefore, Date notAfter,
                                                       PrivateKey sdfPrivateKey, PublicKey subjectKey, String algorithm, List<Extension> extensions, boolean isWithParam) throws Exception {


        if (GMSSLPkiCryptoInit.isHsmServer()) {
            SdfPrivateKey privateKey = (SdfPrivateKey) sdfPrivateKey;

            GMSSLHsmKeyStoreBean bean = GMSSLHsmKeyStoreUtils.getAsymKey(privateKey.getIndex(), false);
            return generateCertByBC(issuer, subject, serial, notBefore, notAfter, bean.getPrivateKey(), subjectKey, algorithm, extensions);
        }

        ContentSigner contentSigner = GMSSLContentSignerUtils.generateContentSignerByYunhsm(algorithm, sdfPrivateKey, isWithParam);
        return generateCert(issuer, subject, serial, notBefore, notAfter, subjectKey, contentSigner, extensions);

    }

    /**
     * PCI-E signing from a key index and password, using the signer factory without isWithParam.
     * No generateCertByPcie overload checks the configured crypto type.
     */
    public static X509Certificate generateCertByPcie(String issuer, String subject, BigInteger serial, Date notBefore, Date notAfter, int issuerKeyIndex,
                                                     String issuerKeyPassword, PublicKey subjectKey, String algorithm, List<Extension> extensions) throws Exception {


        SdfPrivateKey sdfPrivateKey = GMSSLSM2KeyUtils.genSdfPrivateKey(issuerKeyIndex, issuerKeyPassword);
        ContentSigner contentSigner = GMSSLContentSignerUtils.generateContentSignerByPcie(algorithm, sdfPrivateKey);
        return generateCert(new X500Name(RFC4519Style.INSTANCE, issuer), new X500Name(RFC4519Style.INSTANCE, subject), serial, notBefore, notAfter, subjectKey, contentSigner, extensions);
    }

    /**
     * Parses both names in RFC 4519 style and forwards isWithParam to the X500Name form.
     */
    public static X509Certificate generateCertByPcie(String issuer, String subject, BigInteger serial, Date notBefore, Date notAfter, int issuerKeyIndex,
                                                     String issuerKeyPassword, PublicKey subjectKey, String algorithm, List<Extension> extensions, boolean isWithParam) throws Exception {
        return generateCertByPcie(new X500Name(RFC4519Style.INSTANCE, issuer), new X500Name(RFC4519Style.INSTANCE, subject), serial, notBefore, notAfter, issuerKeyIndex, issuerKeyPassword, subjectKey, algorithm, extensions, isWithParam);
    }

    /**
     * The index and password become an SdfPrivateKey, which becomes a PCI-E signer with
     * isWithParam, which goes to the shared builder.
     */
    public static X509Certificate generateCertByPcie(X500Name issuer, X500Name subject, BigInteger serial, Date notBefore, Date notAfter, int issuerKeyIndex,
                                                     String issuerKeyPassword, PublicKey subjectKey, String algorithm, List<Extension> extensions, boolean isWithParam) throws CertIOException, OperatorCreationException, CertificateException {
        SdfPrivateKey sdfPrivateKey = GMSSLSM2KeyUtils.genSdfPrivateKey(issuerKeyIndex, issuerKeyPassword);
        ContentSigner contentSigner = GMSSLContentSignerUtils.generateContentSignerByPcie(algorithm, sdfPrivateKey, isWithParam);
        return generateCert(issuer, subject, serial, notBefore, notAfter, subjectKey, contentSigner, extensions);
    }

    /**
     * Every generation path ends here. The subject key becomes a SubjectPublicKeyInfo through
     * GMSSLX509Utils. Issuer, serial, validity dates and subject go into a version 3 builder as
     * given.
     */
    public static X509Certificate generateCert(X500Name issuer, X500Name subject, BigInteger serial, Date notBefore, Date notAfter, PublicKey subjectKey, ContentSigner contentSigner, List<Extension> extensions) throws CertIOException, CertificateException {
        SubjectPublicKeyInfo subjectPublicKeyInfo = GMSSLX509Utils.convertSubjectPublicKeyInfo(subjectKey);
        X509v3CertificateBuilder builder = new X509v3CertificateBuilder(issuer, serial, notBefore, notAfter, subject, subjectPublicKeyInfo);

        // A null list means the certificate carries no extensions. Otherwise each extension is
        // added in list order.
        if (extensions != null) {
            for (Extension extension : extensions) {
                builder.addExtension(extension);
            }
        }

        // The TBS structure is signed here with contentSigner, so the device or key behind that
        // signer is used at this point, and its failures surface from this call.
        X509CertificateHolder holder = builder.build(contentSigner);

        // Turns the BouncyCastle holder into a JCA certificate through the "BC" provider
        // registered in the static block.
        return new JcaX509CertificateConverter().setProvider("BC").getCertificate(holder);
    }

    /**
     * Parses the bytes and checks the signature with a BC verifier built from publicKey. A
     * certificate comes back only when the signature verifies; otherwise CertException is thrown.
     */
    public static X509Certificate decodeCertByBC(PublicKey publicKey, byte[] certEncode) throws OperatorCreationException, CertificateException, IOException, CertException {

        ContentVerifierProvider contentVerifierProvider = GMSSLContentVerifierProviderUtils.generateContentVerifierByBC(publicKey);

        return decodeCert(contentVerifierProvider, certEncode);
    }

    /**
     * An HSM server checks in software. Any other configuration uses the YUNHSM SDF verifier,
     * whatever crypto type is set.
     */
    public static X509Certificate decodeCertByYunhsm(PublicKey publicKey, byte[] certEncode) throws Exception {
        if (GMSSLPkiCryptoInit.isHsmServer()) {

            return decodeCertByBC(publicKey, certEncode);
        }

        return decodeCertBySdf(SdfCryptoType.YUNHSM, publicKey, certEncode);
    }

    /**
     * Always uses the PCIE SDF verifier, with no HSM-server or crypto-type check.
     */
    public static X509Certificate decodeCertByPcie(PublicKey publicKey, byte[] certEncode) throws CertificateException, IOException, CertException {


        return decodeCertBySdf(SdfCryptoType.PCIE, publicKey, certEncode);
    }

    /**
     * Builds a verifier for the given SDF family without a bits argument, then parses and checks
     * through decodeCert.
     */
    public static X509Certificate decodeCertBySdf(SdfCryptoType sdfCryptoType, PublicKey publicKey, byte[] certEncode) throws CertificateException, IOException, CertException {

        ContentVerifierProvider contentVerifierProvider = GMSSLContentVerifierProviderUtils.generateContentVerifierBySdf(sdfCryptoType, publicKey);

        return decodeCert(contentVerifierProvider, certEncode);
    }


    /**
     * Parses without checking any signature. Malformed bytes make the holder constructor throw
     * IOException.
     */
    public static X509Certificate decodeCert(byte[] certEncode) throws IOException, CertException, CertificateException {

        X509CertificateHolder holder = new X509CertificateHolder(certEncode);

        return new JcaX509CertificateConverter().setProvider("BC").getCertificate(holder);
    }

    /**
     * Unlike verifyCert, a failed check throws CertException with a message instead of returning
     * false. Callers therefore get a certificate only when the supplied verifier accepts its
     * signature.
     */
    public static X509Certificate decodeCert(ContentVerifierProvider contentVerifierProvider, byte[] certEncode) throws IOException, CertException, CertificateException {


        X509CertificateHolder holder = new X509CertificateHolder(certEncode);
        // isSignatureValid itself throws CertException when the provider cannot create a verifier
        // for the certificate's signature algorithm.
        if (!holder.isSignatureValid(contentVerifierProvider)) {
            throw new CertException("certificate signature verification failed");
        }

        return new JcaX509CertificateConverter().setProvider("BC").getCertificate(holder);
    }

    /**
     * The verifyCert dispatcher converts the key with convertHsmECPublicKey before calling this.
     * Called directly, the key is used as given.
     */
    public static boolean verifyCertByAmazon(PublicKey publicKey, X509Certificate cert) throws Exception {
        ContentVerifierProvider contentVerifierProvider = GMSSLContentVerifierProviderUtils.generateContentVerifierByAmazon(publicKey);
        return verifyCert(contentVerifierProvider, cert);

    }


    /**
     * BouncyCastle software verification, used by the HSM-server branch and the default case of
     * the dispatcher.
     */
    public static boolean verifyCertByBC(PublicKey publicKey, X509Certificate cert) throws Exception {
        ContentVerifierProvider contentVerifierProvider = GMSSLContentVerifierProviderUtils.generateContentVerifierByBC(publicKey);
        return verifyCert(contentVerifierProvider, cert);

    }

    /**
     * 通过签名机验证证书
     *
     * @param publicKey
     * @param cert
     * @return
     * @throws Exception
     */
    public static boolean verifyCertByYunHsm(PublicKey publicKey, X509Certificate cert) throws Exception {

        // Passes 256 as bits.
        return verifyCertByYunHsm(publicKey, cert, 256);

    }

    /**
     * 通过签名机验证证书
     *
     * @param publicKey
     * @param cert
     * @return
     * @throws Exception
     */
    public static boolean verifyCertByYunHsm(PublicKey publicKey, X509Certificate cert, int bits) throws Exception {

        // Delegates with the YUNHSM family. Under HSM-server, AMAZON_HSM or SANC_HSM
        // configuration, verifyCertBySdf routes elsewhere and drops bits.
        return verifyCertBySdf(SdfCryptoType.YUNHSM, publicKey, cert, bits);

    }

    /**
     * 通过智能密码钥匙验证证书
     *
     * @param publicKey
     * @param cert
     * @return
     * @throws Exception
     */
    public static boolean verifyCertByPCIE(PublicKey publicKey, X509Certificate cert) throws Exception {

        // Uses the PCIE family through the overload that supplies 256 as bits.
        return verifyCertBySdf(SdfCryptoType.PCIE, publicKey, cert);
    }


    public static boolean verifyCertBySdf(SdfCryptoType sdfCryptoType, PublicKey publicKey, X509Certificate cert) throws Exception {

        // Supplies 256 as bits.
        return verifyCertBySdf(sdfCryptoType, publicKey, cert, 256);
    }

    public static boolean verifyCertBySdf(SdfCryptoType sdfCryptoType, PublicKey publicKey, X509Certificate cert, int bits) throws Exception {

        // On an HSM server, or for AMAZON_HSM or SANC_HSM, the call goes back to the verifyCert
        // dispatcher, and sdfCryptoType and bits are dropped. That dispatcher sends these three
        // cases to BC, Amazon and Sanc verification, none of which calls this method again, so
        // there is no loop.
        if (GMSSLPkiCryptoInit.isHsmServer() || GMSSLPkiCryptoInit.getCryptoType() == GMSSLCryptoType.AMAZON_HSM || GMSSLPkiCryptoInit.getCryptoType() == GMSSLCryptoType.SANC_HSM) {
            return verifyCert(publicKey, cert);

        } else {
            // Other configurations build an SDF verifier for the requested family with bits.
            ContentVerifierProvider contentVerifierProvider = GMSSLContentVerifierProviderUtils.generateContentVerifierBySdf(sdfCryptoType, publicKey, bits);
            return verifyCert(contentVerifierProvider, cert);
        }

    }

    /**
     * Re-encodes the JCA certificate to DER and checks it through the byte overload. getEncoded
     * throws CertificateEncodingException if encoding fails.
     */
    public static boolean verifyCert(ContentVerifierProvider verifierProvider, X509Certificate cert) throws Exception {

        return verifyCert(verifierProvider, cert.getEncoded());
    }

    /**
     * Returns false for a signature mismatch. Malformed bytes throw IOException from the holder
     * constructor, and a provider that cannot handle the algorithm yields CertException.
     */
    public static boolean verifyCert(ContentVerifierProvider verifierProvider, byte[] cert) throws Exception {
        X509CertificateHolder holder = new X509CertificateHolder(cert);

        return holder.isSignatureValid(verifierProvider);
    }


}
