/*
 * Creates SM2 key pairs and signs X.509 certificates, CRLs and PKCS#10 requests with Bouncy
 * Castle, plus the X.509 extensions that go into them. Callers collect the Extension objects from
 * the gen*Extension factories into lists for generateCert or generateCRL. Those methods and
 * generateP10 all get their signer from genContentSigner, which turns the enum's algorithm name
 * into a JCA signer for the BC crypto type and throws for every other type. Overloads without
 * algorithm or crypto-type arguments default to SM3withSM2 and BC. The only shared state is the
 * Bouncy Castle provider, which is registered when the class initializes, before any method runs.
 */
package com.ralvalor.pki.gmssl.utils.bc;

import com.ralvalor.pki.gmssl.asn1.x509.SubjectInformationAccess;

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

import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.gm.GMObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AccessDescription;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.AuthorityInformationAccess;
import org.bouncycastle.asn1.x509.AuthorityKeyIdentifier;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.CRLDistPoint;
import org.bouncycastle.asn1.x509.CRLNumber;
import org.bouncycastle.asn1.x509.DistributionPoint;
import org.bouncycastle.asn1.x509.DistributionPointName;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.IssuingDistributionPoint;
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
    // Registers the provider only if it is absent, so loading this class more than once does not
    // add a duplicate. Later calls look up "BC" by name (key generation, certificate and CRL
    // conversion, verifier building), and those lookups fail unless this block has run.
    if (Security.getProvider(BouncyCastleProvider.PROVIDER_NAME) == null) {
      Security.addProvider(new BouncyCastleProvider());
    }
  }

  /**
   * Each constant's id is a JCA signature algorithm name. genContentSigner passes it to
   * JcaContentSignerBuilder, and convertAlgorithmIdentifier looks it up to get an ASN.1
   * AlgorithmIdentifier.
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
   * Chooses the signing and verifying backend in genContentSigner and genContentVerifier. Only BC
   * has a working branch there; PCIE and YUNHSUM throw OperatorCreationException.
   */
  public enum ContentCryptoType {
    BC("bc"),
    PCIE("pcie"),
    YUNHSUM("yunhsum");

    private String id;

    public String getId() {
      return id;
    }

    ContentCryptoType(String id) {
      this.id = id;
    }

  }

  /**
   * 产生sm2密钥对
   * 
   * @return
   * @throws NoSuchProviderException
   * @throws NoSuchAlgorithmException
   * @throws InvalidAlgorithmParameterException
   */
  public static KeyPair generateSM2KeyPair() throws NoSuchProviderException,
      NoSuchAlgorithmException, InvalidAlgorithmParameterException {
    // Asks the BC provider for an EC generator and fixes the named curve sm2p256v1, so the keys
    // are on the SM2 curve and not a generic EC curve.
    KeyPairGenerator kpGen = KeyPairGenerator.getInstance("EC", BouncyCastleProvider.PROVIDER_NAME);
    kpGen.initialize(new ECGenParameterSpec("sm2p256v1"), new SecureRandom());

    return kpGen.generateKeyPair();
  }

  /**
   * 生产证书
   * 
   * @param issuer
   * @param subject
   * @param serial
   * @param notBefore
   * @param notAfter
   * @param subjectKey
   * @param issuerKey
   * @param extensions
   * @return
   * @throws CertIOException
   * @throws OperatorCreationException
   * @throws CertificateException
   */
  public static X509Certificate generateCert(String issuer, String subject, BigInteger serial,
      Date notBefore, Date notAfter, PublicKey subjectKey, PrivateKey issuerKey,
      List<Extension> extensions) throws CertIOException, OperatorCreationException,
      CertificateException {

    // Parses both distinguished-name strings into X500Name and calls the private overload with the
    // defaults SM3withSM2 and BC. A malformed DN string fails here, before any signing.
    return generateCert(new X500Name(issuer), new X500Name(subject), serial, notBefore, notAfter,
        subjectKey, issuerKey, extensions, ContentSignatureAlgorithm.SM3_WITH_SM2,
        ContentCryptoType.BC);
  }

  /**
   * 生产证书
   * 
   * @param issuer
   * @param subject
   * @param serial
   * @param notBefore
   * @param notAfter
   * @param subjectKey
   * @param issuerKey
   * @param extensions
   * @return
   * @throws CertIOException
   * @throws OperatorCreationException
   * @throws CertificateException
   */
  public static X509Certificate generateCert(String issuer, String subject, BigInteger serial,
      Date notBefore, Date notAfter, PublicKey subjectKey, PrivateKey issuerKey,
      List<Extension> extensions, ContentSignatureAlgorithm signatureAlgorithm,
      ContentCryptoType contentCryptoType) throws CertIOException, OperatorCreationException,
      CertificateException {

    return generateCert(new X500Name(issuer), new X500Name(subject), serial, notBefore, notAfter,
        subjectKey, issuerKey, extensions, signatureAlgorithm, contentCryptoType);
  }

  /**
   * Creates the certificate in a fixed order: subject key info, then the TBS builder with issuer,
   * serial, validity and subject, then every extension, and then the signature. The issuer private
   * key only signs; nothing here checks that it matches the issuer name.
   */
  private static X509Certificate generateCert(X500Name issuer, X500Name subject, BigInteger serial,
      Date notBefore, Date notAfter, PublicKey subjectKey, PrivateKey issuerKey,
      List<Extension> extensions, ContentSignatureAlgorithm signatureAlgorithm,
      ContentCryptoType contentCryptoType) throws CertIOException, OperatorCreationException,
      CertificateException {

    // The subject's public key is converted by X509Utils into the SubjectPublicKeyInfo structure
    // that the v3 builder needs.
    SubjectPublicKeyInfo subjectPublicKeyInfo = X509Utils.covertSubjectPublicKeyInfo(subjectKey);
    X509v3CertificateBuilder builder = new X509v3CertificateBuilder(issuer, serial, notBefore,
        notAfter, subject, subjectPublicKeyInfo);

    // Extensions must all be added before build(). A null list throws NullPointerException here,
    // and an empty list gives a certificate with no extensions.
    for (Extension extension : extensions) {
      builder.addExtension(extension);
    }

    ContentSigner contentSigner =
        genContentSigner(contentCryptoType, signatureAlgorithm, issuerKey);
    // build() encodes the TBS certificate and signs it with the issuer key through the content
    // signer.
    X509CertificateHolder holder = builder.build(contentSigner);

    // Converts the BC holder into a java.security.cert.X509Certificate through the BC provider, so
    // callers get the standard JCA type.
    return new JcaX509CertificateConverter().setProvider(BouncyCastleProvider.PROVIDER_NAME)
        .getCertificate(holder);
  }

  /**
   * Holds one revoked serial number, its revocation date and an integer CRL reason code.
   * generateCRL reads the private fields directly, which Java allows because this is a nested
   * class.
   */
  public static class CRLEntry {
    private BigInteger userCertificateSerial;
    private Date revocationDate;
    private int reason;

    public CRLEntry(BigInteger userCertificateSerial, Date revocationDate, int reason) {
      this.userCertificateSerial = userCertificateSerial;
      this.revocationDate = revocationDate;
      this.reason = reason;
    }
  }

  public static X509CRL generateCRL(X509Certificate issueCert, PrivateKey issuerKey,
      BigInteger crlNumber, Date nextUpdate, List<Extension> extensions, List<CRLEntry> revoked)
      throws IOException, OperatorCreationException, CRLException {
    // Unlike the generateCert overloads, the full generateCRL overload takes the crypto type
    // before the signature algorithm. Keep that order in mind when calling it directly.
    return generateCRL(issueCert, issuerKey, crlNumber, nextUpdate, extensions, revoked,
        ContentCryptoType.BC, ContentSignatureAlgorithm.SM3_WITH_SM2);
  }

  /**
   * 生产 crl
   * 
   * @param issueCert
   * @param issuerKey
   * @param crlNumber
   * @param nextUpdate
   * @param extensions
   * @param revoked
   * @return
   * @throws IOException
   * @throws OperatorCreationException
   * @throws CRLException
   */
  public static X509CRL generateCRL(X509Certificate issueCert, PrivateKey issuerKey,
      BigInteger crlNumber, Date nextUpdate, List<Extension> extensions, List<CRLEntry> revoked,
      ContentCryptoType contentCryptoType, ContentSignatureAlgorithm signatureAlgorithm)
      throws IOException, OperatorCreationException, CRLException {

    // The CRL issuer is copied from the encoded subject of the issuer certificate, so the CRL's
    // issuer name matches that certificate's subject exactly. thisUpdate is always the current
    // time at the moment of the call.
    X509v2CRLBuilder builder =
        new X509v2CRLBuilder(X500Name.getInstance(issueCert.getSubjectX500Principal().getEncoded()), new Date());

    // 添加扩展
    builder.addExtension(Extension.cRLNumber, false, new CRLNumber(crlNumber));
    // nextUpdate comes from the caller; the code does not check that it is later than thisUpdate.
    builder.setNextUpdate(nextUpdate);

    // The CRL number extension is added first and the caller's extensions follow it. As in
    // generateCert, a null extensions list throws NullPointerException, while a null revoked list
    // only means the CRL has no entries.
    for (Extension extension : extensions) {
      builder.addExtension(extension);
    }

    // 添加 吊销项
    if (revoked != null) {
      for (CRLEntry entry : revoked) {
        // Each entry becomes a revoked-certificate record with its serial, date and reason code.
        // For example, reason 1 (keyCompromise in the CRLReason numbering) is written as a
        // reason-code entry extension.
        builder.addCRLEntry(entry.userCertificateSerial, entry.revocationDate, entry.reason);
      }
    }

    // 获取签名worker
    ContentSigner contentSigner =
        genContentSigner(contentCryptoType, signatureAlgorithm, issuerKey);

    // Builds and signs the CRL with the issuer's private key through the chosen signer.
    X509CRLHolder crlHolder = builder.build(contentSigner);

    return new JcaX509CRLConverter().setProvider(BouncyCastleProvider.PROVIDER_NAME)
        .getCRL(crlHolder);
  }

  /**
   * 生产 pkcs10
   * 
   * @param subject
   * @param publicKey
   * @param privateKey
   * @return
   * @throws OperatorCreationException
   */
  public static PKCS10CertificationRequest generateP10(String subject, PublicKey publicKey,
      PrivateKey privateKey) throws OperatorCreationException {

    // Defaults to BC and SM3withSM2 and passes the arguments on in the full overload's order:
    // subject, crypto type, algorithm, keys.
    return generateP10(subject, ContentCryptoType.BC, ContentSignatureAlgorithm.SM3_WITH_SM2,
        publicKey, privateKey);
  }

  /**
   * 生产 pkcs10
   * 
   * @param subject
   * @param publicKey
   * @param privateKey
   * @return
   * @throws OperatorCreationException
   */
  public static PKCS10CertificationRequest generateP10(String subject,
      ContentCryptoType contentCryptoType, ContentSignatureAlgorithm signatureAlgorithm,
      PublicKey publicKey, PrivateKey privateKey) throws OperatorCreationException {

    // The subject DN string is parsed into X500Name, and the public key goes into the request.
    PKCS10CertificationRequestBuilder requestBuilder =
        new JcaPKCS10CertificationRequestBuilder(new X500Name(subject), publicKey);
    ContentSigner contentSigner =
        genContentSigner(contentCryptoType, signatureAlgorithm, privateKey);

    // The private key signs the request, and a verifier can check that signature with the public
    // key inside it. This method does not check that the two keys form a pair.
    return requestBuilder.build(contentSigner);
  }

  /**
   * 编码p10
   * 
   * @param pkcs10CertificationRequest
   * @return der 编码
   * @throws IOException
   */
  public static byte[] encodeP10(PKCS10CertificationRequest pkcs10CertificationRequest)
      throws IOException {
    return pkcs10CertificationRequest.getEncoded();
  }

  /**
   * 解码p10
   * 
   * @param p10
   * @return
   * @throws IOException
   */
  public static PKCS10CertificationRequest decodeP10(byte[] p10) throws IOException {
    // Parses DER bytes back into a request, so it reverses encodeP10. Bad bytes cause an
    // IOException or a parsing runtime error.
    return new PKCS10CertificationRequest(p10);
  }

  /**
   * 获取签名worker
   * 
   * @param contentCryptoType
   * @param signatureAlgorithm
   * @param privateKey
   * @return
   * @throws OperatorCreationException
   */
  public static ContentSigner genContentSigner(ContentCryptoType contentCryptoType,
      ContentSignatureAlgorithm signatureAlgorithm, PrivateKey privateKey)
      throws OperatorCreationException {
    ContentSigner contentSigner = null;

    // A null contentCryptoType throws NullPointerException at this switch. Only BC builds a
    // signer, so the method either returns a signer or throws and never returns null.
    switch (contentCryptoType) {
      case BC:
        // No provider is named on this builder, so the algorithm name is resolved against the
        // registered JCA providers, and the provider registered in the static block is among them.
        JcaContentSignerBuilder contentSignerBuilder =
            new JcaContentSignerBuilder(signatureAlgorithm.getId());
        contentSigner = contentSignerBuilder.build(privateKey);
        break;
      case PCIE:
        throw new OperatorCreationException("un support crypto type " + contentCryptoType);
      case YUNHSUM:
        throw new OperatorCreationException("un support crypto type " + contentCryptoType);
      default:
        throw new OperatorCreationException("un support crypto type " + contentCryptoType);
    }

    return contentSigner;
  }

  public static ContentSignatureAlgorithm convertContentSignatureAlgorithm(
      AlgorithmIdentifier algorithmIdentifier) {
    // Maps only the SM2-with-SM3 signature OID. Any other OID returns null, and callers must
    // handle that.
    if (GMObjectIdentifiers.sm2sign_with_sm3.equals(algorithmIdentifier.getAlgorithm())) {
      return ContentSignatureAlgorithm.SM3_WITH_SM2;
    }
    return null;
  }

  public static AlgorithmIdentifier convertAlgorithmIdentifier(
      ContentSignatureAlgorithm contentSignatureAlgorithm) {
    // Looks up the AlgorithmIdentifier by the enum's JCA name, for example "SM3withSM2" gives the
    // sm2sign_with_sm3 OID.
    return new DefaultSignatureAlgorithmIdentifierFinder().find(contentSignatureAlgorithm.getId());
  }

  public static ContentVerifier genContentVerifier(ContentCryptoType contentCryptoType,
      ContentSignatureAlgorithm contentSignatureAlgorithm, PublicKey publicKey)
      throws OperatorCreationException {

    // Converts the enum to an AlgorithmIdentifier and hands off to the overload that takes an
    // identifier, so both paths share one verifier-building switch.
    return genContentVerifier(contentCryptoType,
        convertAlgorithmIdentifier(contentSignatureAlgorithm), publicKey);
  }

  public static ContentVerifier genContentVerifier(ContentCryptoType contentCryptoType,
      AlgorithmIdentifier algorithmIdentifier, PublicKey publicKey)
      throws OperatorCreationException {
    ContentVerifier contentVerifier = null;

    switch (contentCryptoType) {
      case BC:
        // The verifier provider is tied to the given public key and the BC provider.
        ContentVerifierProvider verifierProvider =
            new JcaContentVerifierProviderBuilder().setProvider(BouncyCastleProvider.PROVIDER_NAME)
                .build(publicKey);
        // Picks the verifier for the requested algorithm identifier, so the identifier must name
        // an algorithm that fits the key.
        contentVerifier = verifierProvider.get(algorithmIdentifier);
        break;
      case PCIE:
        throw new OperatorCreationException("un support crypto type " + contentCryptoType);
      case YUNHSUM:
        throw new OperatorCreationException("un support crypto type " + contentCryptoType);
      default:
        throw new OperatorCreationException("un support crypto type " + contentCryptoType);
    }

    return contentVerifier;
  }

  /**
   * AuthorityInfoAccess 扩展
   * 
   * @param ldapUrl
   * @return
   * @throws IOException
   */
  public static Extension genAuthorityInfoAccessExtension(String ldapUrl) throws IOException {
    // The URL is turned into bytes with the platform default charset, wrapped in an octet string,
    // and tagged as a URI general name.
    DEROctetString string = new DEROctetString(ldapUrl.getBytes());

    AuthorityInformationAccess issueInfo = new AuthorityInformationAccess(new AccessDescription(
        AccessDescription.id_ad_caIssuers, new GeneralName(GeneralName.uniformResourceIdentifier,
            string)));

    // A single caIssuers access description gives the location of the issuer's certificate. The
    // extension is non-critical.
    return new Extension(Extension.authorityInfoAccess, false, issueInfo.getEncoded());
  }

  /**
   * SubjectInfoAccess 扩展 (id-ad-caRepository)
   * 
   * @param ldapUrl
   * @return
   * @throws IOException
   */
  public static Extension genSubjectInfoAccessExtension(String ldapUrl) throws IOException {
    DEROctetString string = new DEROctetString(ldapUrl.getBytes());

    // Uses the access method id-ad-caRepository from SubjectInformationAccess and the same URI
    // encoding as the authority-information-access extension.
    SubjectInformationAccess subjectInfo =
        new SubjectInformationAccess(
            new AccessDescription(SubjectInformationAccess.id_ad_caRepository, new GeneralName(
                GeneralName.uniformResourceIdentifier, string)));

    return new Extension(Extension.subjectInfoAccess, false, subjectInfo.getEncoded());
  }

  /**
   * 签名证书 扩展
   * 
   * @return
   * @throws IOException
   */
  public static Extension genSignatureCertKeyUsageExtension() throws IOException {
    // The bits are OR-ed together, so the extension allows only signing and non-repudiation and no
    // encryption use. It is marked critical.
    KeyUsage keyUsage = new KeyUsage(KeyUsage.digitalSignature | KeyUsage.nonRepudiation);

    return new Extension(Extension.keyUsage, true, keyUsage.getEncoded());
  }

  /**
   * 加密证书 扩展
   * 
   * @return
   * @throws IOException
   */
  public static Extension genEncryptCertKeyUsageExtension() throws IOException {
    // Sets the encryption bits (keyEncipherment, dataEncipherment, keyAgreement) and no signature
    // bits, so this keeps the encryption certificate's use apart from the signature certificate.
    // It is also critical.
    KeyUsage keyUsage =
        new KeyUsage(KeyUsage.keyEncipherment | KeyUsage.dataEncipherment | KeyUsage.keyAgreement);

    return new Extension(Extension.keyUsage, true, keyUsage.getEncoded());
  }

  public static Extension genAuthorityKeyIdentifierExtension(X509Certificate rootCert)
      throws NoSuchAlgorithmException, CertificateEncodingException, IOException {
    // The no-argument JcaX509ExtensionUtils hashes keys with SHA-1, which is why this method can
    // throw NoSuchAlgorithmException.
    JcaX509ExtensionUtils extUtils = new JcaX509ExtensionUtils();
    // The identifier is derived from the certificate passed in, which should be the issuer of the
    // certificate being built, whatever the parameter name says.
    AuthorityKeyIdentifier authorityKeyIdentifier = extUtils.createAuthorityKeyIdentifier(rootCert);

    return new Extension(Extension.authorityKeyIdentifier, false,
        authorityKeyIdentifier.getEncoded());
  }

  public static Extension genSubjectKeyIdentifierExtension(PublicKey publicKey) throws IOException,
      NoSuchAlgorithmException {
    JcaX509ExtensionUtils extUtils = new JcaX509ExtensionUtils();
    // Derives the key identifier from the subject's public key, so the issuer's subject key
    // identifier can match a child certificate's authority key identifier.
    SubjectKeyIdentifier subjectKeyIdentifier = extUtils.createSubjectKeyIdentifier(publicKey);

    return new Extension(Extension.subjectKeyIdentifier, false, subjectKeyIdentifier.getEncoded());
  }

  public static Extension genBasicConstraintsExtension(int pathLenConstraint) throws IOException {
    // The int constructor marks the subject as a CA with a path length limit. For example, 0
    // allows a CA that issues only end-entity certificates. The extension is critical.
    return new Extension(Extension.basicConstraints, true, new BasicConstraints(pathLenConstraint)
        .getEncoded());
  }

  public static Extension genCRLDistributionPointsExtension(String crlLdapUrl) throws IOException {

    DistributionPointName dpn = genDistributionPointName(crlLdapUrl);
    // A single distribution point that carries only a full name, with no reasons and no CRL
    // issuer. This extension is marked critical.
    CRLDistPoint crlDistPoint = new CRLDistPoint(new DistributionPoint[] {new DistributionPoint(dpn,
        null, null)});

    return new Extension(Extension.cRLDistributionPoints, true, crlDistPoint.getEncoded());
  }

  public static Extension genFreshestCRL(String crlLdapUrl) throws IOException {

    DistributionPointName dpn = genDistributionPointName(crlLdapUrl);
    // Same structure as the CRL distribution points but under the freshestCRL OID and
    // non-critical. It tells where delta CRLs can be found.
    CRLDistPoint crlDistPoint = new CRLDistPoint(new DistributionPoint[] {new DistributionPoint(dpn,
        null, null)});

    return new Extension(Extension.freshestCRL, false, crlDistPoint.getEncoded());
  }

  public static Extension genARLExtension(String arlLdapUrl) throws IOException {
    DistributionPointName dpn = genDistributionPointName(arlLdapUrl);

    // Limits the reasons this CRL covers to cACompromise.
    ReasonFlags reasonFlags = new ReasonFlags(ReasonFlags.cACompromise);

    // The four booleans map, in order, to onlyContainsUserCerts, onlyContainsCACerts, indirectCRL
    // and onlyContainsAttributeCerts; only onlyContainsCACerts is set. Reasons are limited to
    // cACompromise.
    IssuingDistributionPoint point =
        new IssuingDistributionPoint(dpn, false, true, reasonFlags, false, false);

    return new Extension(Extension.issuingDistributionPoint, true, point.getEncoded());

  }

  public static Extension genDRLExtension(int drlNumber) throws IOException {

    // The int is widened to BigInteger and encoded as the base CRL number that this delta CRL
    // builds on. The extension must be critical.
    CRLNumber basecrlnum = new CRLNumber(BigInteger.valueOf(drlNumber));

    return new Extension(Extension.deltaCRLIndicator, true, basecrlnum.getEncoded());

  }

  /**
   * Shared by the CRL-distribution, freshest-CRL and issuing-distribution-point methods, so a
   * change here affects all three extensions.
   */
  public static DistributionPointName genDistributionPointName(String ldapUrl) {
    DEROctetString derOctetString = new DEROctetString(ldapUrl.getBytes());

    GeneralName gn =
        new GeneralName(GeneralName.uniformResourceIdentifier, derOctetString);

    GeneralNames gns = new GeneralNames(gn);

    // Choice 0 is the fullName form, which holds the general names directly and not a name
    // relative to the CRL issuer.
    DistributionPointName dpn = new DistributionPointName(0, gns);

    return dpn;
  }
}
