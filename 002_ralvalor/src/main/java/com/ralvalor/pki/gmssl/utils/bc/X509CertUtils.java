/*
 * Builds SM2 key pairs, X.509 certificates, CRLs, PKCS#10 requests and common extensions with
 * Bouncy Castle, and registers the BC provider when the class loads. Certificates, CRLs and
 * requests all follow one flow: fill a builder, add Extension objects supplied by the caller, then
 * sign with a ContentSigner from genContentSigner. genContentVerifier supplies the matching
 * verifier. Both choose an implementation by ContentCryptoType; only BC is implemented, and the
 * other types throw OperatorCreationException. The gen*Extension helpers return already-encoded
 * Extension values that fit the extension lists taken by generateCert and generateCRL.
 */
package com.ralvalor.pki.gmssl.utils.bc;

import com.ralvalor.pki.gmssl.asn1.x509.SubjectInformationAccess;
import com.ralvalor.pki.gmssl.x509.utils.bean.CRLEntry;

import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.CRLException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.security.spec.ECGenParameterSpec;
import java.util.Date;
import java.util.List;

import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.gm.GMObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.RFC4519Style;
import org.bouncycastle.asn1.x509.AccessDescription;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.AuthorityInformationAccess;
import org.bouncycastle.asn1.x509.AuthorityKeyIdentifier;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.CRLDistPoint;
import org.bouncycastle.asn1.x509.CRLNumber;
import org.bouncycastle.asn1.x509.DistributionPoint;
import org.bouncycastle.asn1.x509.DistributionPointName;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.IssuingDistributionPoint;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.asn1.x509.ReasonFlags;
import org.bouncycastle.asn1.x509.SubjectKeyIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.cert.CertIOException;
import org.bouncycastle.cert.X509CRLHolder;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.X509v2CRLBuilder;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CRLConverter;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509ExtensionUtils;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.ContentVerifier;
import org.bouncycastle.operator.ContentVerifierProvider;
import org.bouncycastle.operator.DefaultSignatureAlgorithmIdentifierFinder;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.bouncycastle.pkcs.PKCS10CertificationRequestBuilder;
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequestBuilder;

public class X509CertUtils {

    static {
        // Bouncy Castle is added only when no provider named "BC" is registered, which prevents a
        // second registration; every later lookup of "BC" in this class depends on this step.
        if (null == Security.getProvider("BC")) {
            Security.addProvider(new BouncyCastleProvider());
        }
    }

    /**
     * Maps each signature choice to the JCA algorithm name used by JcaContentSignerBuilder and
     * DefaultSignatureAlgorithmIdentifierFinder; SM3_WITH_SM2 is its only constant.
     */
    public enum ContentSignatureAlgorithm {
        SM3_WITH_SM2("SM3withSM2");

        private String id;

        public String getId() {
            return id;
        }

        ContentSignatureAlgorithm(String id) {
            this.id = id;
        }

        ContentSignatureAlgorithm(AlgorithmIdentifier algorithmIdentifier) {
        }
    }

    /**
     * Chooses which engine signs and verifies; genContentSigner and genContentVerifier act only on
     * BC and reject PCIE and YUNHSM with OperatorCreationException.
     */
    public enum ContentCryptoType {
        /**
         * 使用BC算法
         */
        BC("bc"),

        /**
         * 使用算法卡
         */
        PCIE("pcie"),

        /**
         * 使用加密机
         */
        YUNHSM("yunhsm");

        private String id;

        public String getId() {
            return id;
        }

        ContentCryptoType(String id) {
            this.id = id;
        }
    }

    public static KeyPair generateSM2KeyPair() throws NoSuchProviderException, NoSuchAlgorithmException, InvalidAlgorithmParameterException {
        // Asks BC for the EC generator by name, which is why the provider must already be
        // registered as done in the static block.
        KeyPairGenerator kpGen = KeyPairGenerator.getInstance("EC", "BC");
        // The named curve sm2p256v1 makes this an SM2 key pair, and a fresh SecureRandom supplies
        // the randomness.
        kpGen.initialize(new ECGenParameterSpec("sm2p256v1"), new SecureRandom());
        return kpGen.generateKeyPair();
    }

    //构建证书
    public static X509Certificate generateCert(
            String issuer, String subject, BigInteger serial,
            Date notBefore, Date notAfter, PublicKey subjectKey, PrivateKey issuerKey,
            List<Extension> extensions) throws CertIOException, OperatorCreationException, CertificateException {
        // Both name strings are parsed with RFC4519Style, so attribute keywords follow that
        // style's table; signing defaults to SM3withSM2 through BC.
        return generateCert(
                new X500Name(RFC4519Style.INSTANCE, issuer),
                new X500Name(RFC4519Style.INSTANCE, subject),
                serial, notBefore, notAfter, subjectKey, issuerKey,
                extensions, ContentSignatureAlgorithm.SM3_WITH_SM2,
                ContentCryptoType.BC);
    }

    //构建证书
    public static X509Certificate generateCert(
            String issuer, String subject, BigInteger serial,
            Date notBefore, Date notAfter, PublicKey subjectKey, PrivateKey issuerKey,
            List<Extension> extensions, ContentSignatureAlgorithm signatureAlgorithm,
            ContentCryptoType contentCryptoType) throws CertIOException, OperatorCreationException, CertificateException {
        // Same RFC4519Style parsing as above, but the caller picks the signature algorithm and the
        // crypto type.
        return generateCert(
                new X500Name(RFC4519Style.INSTANCE, issuer),
                new X500Name(RFC4519Style.INSTANCE, subject),
                serial, notBefore, notAfter, subjectKey, issuerKey,
                extensions, signatureAlgorithm,
                contentCryptoType);
    }

    private static X509Certificate generateCert(
            X500Name issuer, X500Name subject, BigInteger serial,
            Date notBefore, Date notAfter, PublicKey subjectKey, PrivateKey issuerKey,
            List<Extension> extensions, ContentSignatureAlgorithm signatureAlgorithm, ContentCryptoType contentCryptoType) throws CertIOException, OperatorCreationException, CertificateException {
        // Rebuilds the key's standard encoded form as a Bouncy Castle SubjectPublicKeyInfo, so any
        // JCA public key with an X.509 encoding can be used here.
        SubjectPublicKeyInfo subjectPublicKeyInfo = SubjectPublicKeyInfo.getInstance(subjectKey.getEncoded());

        // 构建证书对象，参数：颁发机构、序列号、有效期起始日期、有效期终止日期、需签名的目标证书的主体信息、需验签的目标证书的公钥信息
        X509v3CertificateBuilder builder = new X509v3CertificateBuilder(issuer, serial, notBefore, notAfter, subject, subjectPublicKeyInfo);

        // 添加证书扩展项
        for (Extension extension : extensions) {
            // Extensions are added in list order; an empty list gives a certificate with no
            // extensions, while a null list throws NullPointerException.
            builder.addExtension(extension);
        }

        // 使用签发者私钥签名
        ContentSigner contentSigner = genContentSigner(contentCryptoType, signatureAlgorithm, issuerKey);
        // Signing happens here, over the assembled certificate body, using the issuer's private
        // key held by the signer.
        X509CertificateHolder holder = builder.build(contentSigner);
        // Converts the Bouncy Castle holder into a JCA X509Certificate through the BC provider.
        return new JcaX509CertificateConverter().setProvider("BC").getCertificate(holder);
    }

    public static X509CRL generateCRL(
            X509Certificate issueCert, PrivateKey issuerKey, BigInteger crlNumber,
            Date thisUpdate, Date nextUpdate, List<Extension> extensions, List<CRLEntry> revoked)
            throws IOException, OperatorCreationException, CRLException {
        return generateCRL(
                issueCert, issuerKey, crlNumber, thisUpdate, nextUpdate,
                extensions, revoked, ContentCryptoType.BC, ContentSignatureAlgorithm.SM3_WITH_SM2);
    }

    public static X509CRL generateCRL(
            X509Certificate issueCert, PrivateKey issuerKey, BigInteger crlNumber,
            Date thisUpdate, Date nextUpdate, List<Extension> extensions, List<CRLEntry> revoked,
            ContentCryptoType contentCryptoType, ContentSignatureAlgorithm signatureAlgorithm)
            throws IOException, OperatorCreationException, CRLException {
        // The issuer name is taken from the encoded form of the issuing certificate's subject.
        X509v2CRLBuilder builder = new X509v2CRLBuilder(X500Name.getInstance(issueCert.getSubjectX500Principal().getEncoded()), thisUpdate);
        // A non-critical CRL number is always added from crlNumber, e.g. 5 gives CRL number 5,
        // before any caller extensions.
        builder.addExtension(Extension.cRLNumber, false, new CRLNumber(crlNumber));
        builder.setNextUpdate(nextUpdate);

        // Unlike revoked, this list is not null-checked, so a null value throws
        // NullPointerException.
        for (Extension extension : extensions) {
            builder.addExtension(extension);
        }
        // A null revoked list produces a CRL with no entries.
        if (null != revoked) {
            for (CRLEntry entry : revoked) {
                // Each serial is held as hexadecimal text and parsed in base 16, e.g. "1A2B"
                // becomes 6699; a non-hex string throws NumberFormatException, and the reason
                // value is passed unchanged as the entry's reason code.
                builder.addCRLEntry(new BigInteger(entry.getUserCertificateSerial(), 16), entry.getRevocationDate(), entry.getReason());
            }
        }
        // The CRL is signed with the issuer's key after all entries and extensions are in place,
        // so nothing can be added after build.
        ContentSigner contentSigner = genContentSigner(contentCryptoType, signatureAlgorithm, issuerKey);
        X509CRLHolder crlHolder = builder.build(contentSigner);
        // 将CRL转化为用于存放和传输的数据对象
        JcaX509CRLConverter crlConverter = new JcaX509CRLConverter();
        return crlConverter.setProvider("BC").getCRL(crlHolder);
    }


    public static PKCS10CertificationRequest generateP10(String subject, PublicKey publicKey, PrivateKey privateKey) throws OperatorCreationException {
        return generateP10(
                subject, ContentCryptoType.BC, ContentSignatureAlgorithm.SM3_WITH_SM2, publicKey, privateKey);
    }

    /**
     * The subject is parsed with X500Name's default style, not RFC4519Style as in generateCert;
     * publicKey goes into the request and privateKey signs it, so the two must form a pair for the
     * request's signature to verify.
     */
    public static PKCS10CertificationRequest generateP10(String subject, ContentCryptoType contentCryptoType, ContentSignatureAlgorithm signatureAlgorithm,
                                                         PublicKey publicKey, PrivateKey privateKey) throws OperatorCreationException {
        //构建P10对象
        PKCS10CertificationRequestBuilder requestBuilder = new JcaPKCS10CertificationRequestBuilder(new X500Name(subject), publicKey);
        //设置签名算法
        ContentSigner contentSigner = genContentSigner(
                contentCryptoType, signatureAlgorithm, privateKey);
        //签名
        return requestBuilder.build(contentSigner);
    }

    public static byte[] encodeP10(PKCS10CertificationRequest pkcs10CertificationRequest) throws IOException {
        // Returns the DER encoding, which decodeP10 turns back into an equal request.
        return pkcs10CertificationRequest.getEncoded();
    }

    public static PKCS10CertificationRequest decodeP10(byte[] p10) throws IOException {
        // Bytes that are not a well-formed request cause an IOException.
        return new PKCS10CertificationRequest(p10);
    }

    public static ContentSigner genContentSigner(ContentCryptoType contentCryptoType, ContentSignatureAlgorithm signatureAlgorithm,
                                                 PrivateKey privateKey) throws OperatorCreationException {
        // A null contentCryptoType throws NullPointerException at this switch before any case is
        // tried.
        switch (contentCryptoType) {
            case BC:
                // No provider is set on this builder, so any installed provider that supports the
                // algorithm name may supply the signature engine.
                JcaContentSignerBuilder contentSignerBuilder = new JcaContentSignerBuilder(signatureAlgorithm.getId());
                return contentSignerBuilder.build(privateKey);
            case PCIE:
                throw new OperatorCreationException("un support crypto type " + contentCryptoType);
            case YUNHSM:
                throw new OperatorCreationException("un support crypto type " + contentCryptoType);
            default:
                throw new OperatorCreationException("un support crypto type " + contentCryptoType);
        }
    }

    public static ContentSignatureAlgorithm convertContentSignatureAlgorithm(AlgorithmIdentifier algorithmIdentifier) {
        // Only the SM2-with-SM3 signature OID is recognised; any other algorithm returns null, so
        // callers must check the result.
        if (GMObjectIdentifiers.sm2sign_with_sm3.equals(algorithmIdentifier.getAlgorithm())) {
            return ContentSignatureAlgorithm.SM3_WITH_SM2;
        }
        return null;
    }

    public static AlgorithmIdentifier convertAlgorithmIdentifier(ContentSignatureAlgorithm signatureAlgorithm) {
        // Looks up the standard AlgorithmIdentifier for the enum's JCA name, the reverse of
        // convertContentSignatureAlgorithm for SM3withSM2.
        return new DefaultSignatureAlgorithmIdentifierFinder().find(signatureAlgorithm.getId());
    }

    public static ContentVerifier genContentVerifier(
            ContentCryptoType contentCryptoType, ContentSignatureAlgorithm signatureAlgorithm, PublicKey publicKey) throws OperatorCreationException {
        // Converts the enum to an AlgorithmIdentifier and delegates, so both overloads share one
        // verifier path.
        return genContentVerifier(contentCryptoType, convertAlgorithmIdentifier(signatureAlgorithm), publicKey);
    }

    public static ContentVerifier genContentVerifier(
            ContentCryptoType contentCryptoType, AlgorithmIdentifier algorithmIdentifier, PublicKey publicKey) throws OperatorCreationException {
        // 验证实现者
        switch (contentCryptoType) {
            case BC:
                // The provider is bound to this public key and uses BC, so every verifier it
                // returns checks signatures against that key only.
                ContentVerifierProvider verifierProvider = new JcaContentVerifierProviderBuilder().setProvider("BC").build(publicKey);
                // If BC cannot handle the given algorithm identifier, this throws
                // OperatorCreationException.
                return verifierProvider.get(algorithmIdentifier);
            case PCIE:
                throw new OperatorCreationException("un support crypto type " + contentCryptoType);
            case YUNHSM:
                throw new OperatorCreationException("un support crypto type " + contentCryptoType);
            default:
                throw new OperatorCreationException("un support crypto type " + contentCryptoType);
        }
    }

    /**
     * 认证信息访问扩展项生成，参数代表生成该扩展相关联的证书的CA证书的访问URL
     *
     * @param ldapUrl
     * @return
     * @throws IOException
     */
    public static Extension genAuthorityInfoAccessExtension(String ldapUrl) throws IOException {
        // The URL's bytes in the platform default charset are wrapped in an octet string and
        // stored under the URI tag of a GeneralName.
        ASN1OctetString instance = new DEROctetString(ldapUrl.getBytes());
        AuthorityInformationAccess issueInfo = new AuthorityInformationAccess(
                new AccessDescription(
                        AccessDescription.id_ad_caIssuers,
                        new GeneralName(GeneralName.uniformResourceIdentifier, instance)));
        // Non-critical, with one caIssuers access description holding the given URL.
        return new Extension(Extension.authorityInfoAccess, false, issueInfo.getEncoded());
    }

    /**
     * 主体信息访问扩展项生成，参数代表CA资料库的访问URL
     *
     * @param ldapUrl
     * @return
     * @throws IOException
     */
    public static Extension genSubjectInfoAccessExtension(String ldapUrl) throws IOException {
        // Same URL encoding as the authority access extension, but placed under the caRepository
        // access method.
        ASN1OctetString instance = new DEROctetString(ldapUrl.getBytes());
        SubjectInformationAccess subjectInfo = new SubjectInformationAccess(
                new AccessDescription(
                        SubjectInformationAccess.id_ad_caRepository,
                        new GeneralName(GeneralName.uniformResourceIdentifier, instance)));
        // Non-critical, with one caRepository access description.
        return new Extension(Extension.subjectInfoAccess, false, subjectInfo.getEncoded());
    }

    public static Extension genRootCertKeyUsageExtension() throws IOException {
        // Marked critical, with bits for signing certificates and signing CRLs, so the key is
        // limited to issuer work.
        KeyUsage keyUsage = new KeyUsage(KeyUsage.keyCertSign | KeyUsage.cRLSign);
        return new Extension(Extension.keyUsage, true, keyUsage.getEncoded());
    }

    public static Extension genSignatureCertKeyUsageExtension() throws IOException {
        // Marked critical, with the digital signature and non-repudiation bits.
        KeyUsage keyUsage = new KeyUsage(KeyUsage.digitalSignature | KeyUsage.nonRepudiation);
        return new Extension(Extension.keyUsage, true, keyUsage.getEncoded());
    }

    public static Extension genOCSPCertExtendedKeyUsageExtension() throws IOException {
        // Marked critical, with OCSP signing as the only purpose.
        return new Extension(Extension.extendedKeyUsage, true, new ExtendedKeyUsage(KeyPurposeId.id_kp_OCSPSigning).getEncoded());
    }

    public static Extension genEncryptCertKeyUsageExtension() throws IOException {
        // Marked critical, with key agreement, key encipherment and data encipherment, and no
        // signing bits.
        KeyUsage keyUsage = new KeyUsage(KeyUsage.keyAgreement | KeyUsage.keyEncipherment | KeyUsage.dataEncipherment);
        return new Extension(Extension.keyUsage, true, keyUsage.getEncoded());
    }

    /**
     * 生成授权机构密钥标识符扩展项
     */
    public static Extension genAuthorityKeyIdentifierExtension(X509Certificate rootCert) throws NoSuchAlgorithmException, CertificateEncodingException, IOException {
        JcaX509ExtensionUtils extUtils = new JcaX509ExtensionUtils();
        // Derived from the certificate passed in, so this must be the issuer's certificate, not
        // the certificate being built.
        AuthorityKeyIdentifier authorityKeyIdentifier = extUtils.createAuthorityKeyIdentifier(rootCert);
        return new Extension(Extension.authorityKeyIdentifier, false, authorityKeyIdentifier.getEncoded());
    }

    /**
     * 生成密钥标识符扩展项，参数代表为哪张证书生成该扩展项
     */
    public static Extension genSubjectKeyIdentifierExtension(PublicKey publicKey) throws IOException, NoSuchAlgorithmException {
        JcaX509ExtensionUtils extUtils = new JcaX509ExtensionUtils();
        // The identifier is computed as a hash of the key's encoded form, which is why a missing
        // digest can raise NoSuchAlgorithmException.
        SubjectKeyIdentifier subjectKeyIdentifier = extUtils.createSubjectKeyIdentifier(publicKey);
        return new Extension(Extension.subjectKeyIdentifier, false, subjectKeyIdentifier.getEncoded());
    }

    /**
     * 生成基本限制扩展项，参数为证书路径长度约束
     */
    public static Extension genBasicConstraintsExtension(int pathLenConstraint) throws IOException {
        // The int constructor marks the subject as a CA with this path length, e.g. 0 allows it to
        // sign only end-entity certificates; marked critical.
        return new Extension(Extension.basicConstraints, true, new BasicConstraints(pathLenConstraint).getEncoded());
    }

    /**
     * 生成CRL分发点扩展项
     */
    public static Extension genCRLDistributionPointsExtension(String crlLdapUrl) throws IOException {
        DistributionPointName dpn = genDistributionPointName(crlLdapUrl);
        // One distribution point holding only a full name, with no reasons or CRL issuer.
        CRLDistPoint crlDistPoint = new CRLDistPoint(new DistributionPoint[]{new DistributionPoint(dpn, null, null)});
        // Marked critical.
        return new Extension(Extension.cRLDistributionPoints, true, crlDistPoint.getEncoded());
    }

    /**
     * 生成最新CRL（增量CRL分发点）扩展项
     */
    public static Extension genFreshestCRL(String crlLdapUrl) throws IOException {
        DistributionPointName dpn = genDistributionPointName(crlLdapUrl);
        CRLDistPoint crlDistPoint = new CRLDistPoint(new DistributionPoint[]{new DistributionPoint(dpn, null, null)});
        // Same structure as the CRL distribution point, but non-critical and under the
        // freshest-CRL OID, which points to where delta CRLs are found.
        return new Extension(Extension.freshestCRL, false, crlDistPoint.getEncoded());
    }

    /**
     * 生成CRL的颁发分发点扩展项
     */
    public static Extension genARLExtension(String arlLdapUrl) throws IOException {
        // The URL becomes the full name of the issuing distribution point.
        DistributionPointName dpn = genDistributionPointName(arlLdapUrl);
        //仅包含CA证书吊销原因的标识
        ReasonFlags reasonFlags = new ReasonFlags(ReasonFlags.cACompromise);
        // After the name the arguments are onlyContainsUserCerts, onlyContainsCACerts,
        // onlySomeReasons, indirectCRL and onlyContainsAttributeCerts; only onlyContainsCACerts is
        // set true here.
        IssuingDistributionPoint point = new IssuingDistributionPoint(dpn, false, true, reasonFlags, false, false);
        // Marked critical, so this CRL declares that it covers only CA certificates, for the
        // CA-compromise reason.
        return new Extension(Extension.issuingDistributionPoint, true, point.getEncoded());
    }

    /**
     * 生成差异CRL扩展项，参数代表增量CRL的基准
     */
    public static Extension genDRLExtension(int drlNumber) throws IOException {
        // The int is widened to a BigInteger base CRL number, e.g. 12 marks this CRL as a delta on
        // base CRL 12.
        CRLNumber basecrlnum = new CRLNumber(BigInteger.valueOf(drlNumber));
        // Marked critical.
        return new Extension(Extension.deltaCRLIndicator, true, basecrlnum.getEncoded());
    }

    public static DistributionPointName genDistributionPointName(String ldapUrl) {
        // The bytes come from the platform default charset, in the same URI form used by the
        // access extensions.
        DEROctetString instance = new DEROctetString(ldapUrl.getBytes());
        GeneralName gn = new GeneralName(GeneralName.uniformResourceIdentifier, instance);
        GeneralNames gns = new GeneralNames(gn);
        // Choice 0 is the fullName form of a distribution point name, holding the single URI.
        return new DistributionPointName(0, gns);
    }

}
