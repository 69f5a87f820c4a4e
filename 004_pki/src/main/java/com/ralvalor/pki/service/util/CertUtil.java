/*
 * Performs software-only PKI operations through the BouncyCastle provider: generating RSA or SM2
 * key pairs, building and verifying PKCS#10 requests, issuing certificates and CRLs, converting
 * between DER, Base64, PEM, P7B and PKCS#12, and building an enveloped encryption private key. A
 * static block registers the provider at class load, and most factories, signers and ciphers ask
 * for it by name, so that block must run before any of them. An integer code from AlgTypeEnum
 * selects the SM2 or RSA path. Every certificate, request and CRL is signed through the private
 * signer helper, and text input is passed through stripPem before Base64 decoding.
 */
package com.ralvalor.pki.service.util;

import com.ralvalor.pki.common.enums.AlgTypeEnum;
import com.ralvalor.pki.ldap.RFC4519StyleUpperCase;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.gm.GMObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.X500NameBuilder;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.CRLNumber;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.cert.X509CRLHolder;
import org.bouncycastle.cert.X509v2CRLBuilder;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cert.jcajce.JcaX509CRLConverter;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509ExtensionUtils;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.bouncycastle.pkcs.PKCS10CertificationRequestBuilder;
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequestBuilder;
import org.bouncycastle.util.encoders.Base64;

/**
 * 证书相关运算（软算法，BouncyCastle）：密钥产生、申请书解析与生成、证书与CRL签发、证书编码转换、加密私钥数字信封
 */
public class CertUtil {

    /**
     * Provider name used in every getInstance and setProvider call below; it resolves only after
     * the static block has registered the provider.
     */
    private static final String BC = BouncyCastleProvider.PROVIDER_NAME;

    /**
     * Named curve passed to ECGenParameterSpec when an SM2 key pair is requested.
     */
    private static final String SM2_CURVE = "sm2p256v1";

    /**
     * RSA modulus size in bits used when generateKeyPair gets a null keyLength.
     */
    private static final int DEFAULT_RSA_LENGTH = 2048;

    static {
        // Registers the provider only when none under this name is installed yet, so loading the
        // class again or another class registering it first does not add a second instance.
        if (null == Security.getProvider(BC)) {
            Security.addProvider(new BouncyCastleProvider());
        }
    }

    /**
     * 产生密钥对
     *
     * @param alg       算法，见 AlgTypeEnum
     * @param keyLength RSA密钥长度，为空时2048
     */
    public static KeyPair generateKeyPair(int alg, Integer keyLength) throws Exception {
        KeyPairGenerator generator;
        // Only the exact SM2 code takes the EC branch; every other code, including unknown ones,
        // falls through to RSA.
        if (AlgTypeEnum.SM2.alg == alg) {
            generator = KeyPairGenerator.getInstance("EC", BC);
            generator.initialize(new ECGenParameterSpec(SM2_CURVE), new SecureRandom());
        } else {
            generator = KeyPairGenerator.getInstance("RSA", BC);
            // A null keyLength gives a 2048-bit modulus; for example keyLength 4096 gives a
            // 4096-bit modulus. keyLength is ignored on the SM2 branch.
            generator.initialize(null == keyLength ? DEFAULT_RSA_LENGTH : keyLength, new SecureRandom());
        }
        return generator.generateKeyPair();
    }

    /**
     * 公钥算法
     */
    public static int getAlg(PublicKey publicKey) {
        // Any key that is not an RSAPublicKey is reported as SM2, so the result is only meaningful
        // for the two key types this class creates.
        return publicKey instanceof RSAPublicKey ? AlgTypeEnum.RSA.alg : AlgTypeEnum.SM2.alg;
    }

    /**
     * 密钥长度：RSA为模长，SM2为256
     */
    public static int getKeyLength(PublicKey publicKey) {
        // For RSA this is the real modulus size, e.g. 2048 for a default key; for any other key it
        // returns 256 without inspecting the curve.
        return publicKey instanceof RSAPublicKey ? ((RSAPublicKey) publicKey).getModulus().bitLength() : 256;
    }

    /**
     * Maps an algorithm code to the JCA signature algorithm name stored on the enum; signer uses
     * this to pick the signing algorithm.
     */
    public static String getSignAlgName(int alg) {
        return AlgTypeEnum.getByAlg(alg).signAlgName;
    }

    /**
     * 解析并验证证书申请书，支持PEM（可无换行）或Base64
     */
    public static PKCS10CertificationRequest parseP10(String p10) throws Exception {
        // stripPem removes the BEGIN/END markers and all whitespace, so PEM with or without line
        // breaks and bare Base64 decode to the same DER.
        byte[] der = Base64.decode(stripPem(p10));
        PKCS10CertificationRequest request = new PKCS10CertificationRequest(der);
        // Verifies the request's self-signature with the public key it carries, which proves the
        // requester holds the matching private key; on failure the method throws instead of
        // returning the request.
        if (!request.isSignatureValid(new JcaContentVerifierProviderBuilder().setProvider(BC)
                .build(request.getSubjectPublicKeyInfo()))) {
            throw new IllegalArgumentException("证书申请书签名验证失败");
        }
        return request;
    }

    public static PublicKey getPublicKey(SubjectPublicKeyInfo publicKeyInfo) throws Exception {
        // Only the rsaEncryption OID selects the RSA factory; any other algorithm OID is handed to
        // the EC factory.
        String keyAlg = publicKeyInfo.getAlgorithm().getAlgorithm().equals(
                PKCSObjectIdentifiers.rsaEncryption) ? "RSA" : "EC";
        return KeyFactory.getInstance(keyAlg, BC)
                .generatePublic(new X509EncodedKeySpec(publicKeyInfo.getEncoded()));
    }

    /**
     * 读取PKCS#8编码的私钥
     */
    public static PrivateKey readPrivateKey(byte[] pkcs8, int alg) throws Exception {
        // The code must match the key actually encoded in the PKCS#8 bytes, otherwise the chosen
        // factory rejects the encoding and an exception propagates.
        return KeyFactory.getInstance(AlgTypeEnum.SM2.alg == alg ? "EC" : "RSA", BC)
                .generatePrivate(new PKCS8EncodedKeySpec(pkcs8));
    }

    /**
     * 生成证书申请书
     */
    public static PKCS10CertificationRequest generateP10(X500Name subject, KeyPair keyPair) throws Exception {
        // The request carries the subject and public key; it is then signed with the private key
        // using the algorithm derived from the public key, so both halves must belong to the same
        // pair.
        PKCS10CertificationRequestBuilder builder = new JcaPKCS10CertificationRequestBuilder(subject,
                keyPair.getPublic());
        return builder.build(signer(keyPair.getPrivate(), getAlg(keyPair.getPublic())));
    }

    /**
     * 签发证书
     *
     * @param issuerCert 签发者证书，为空时自签发
     * @param keyUsage   密钥用法，见 KeyUsage
     */
    public static X509Certificate issueCert(X509Certificate issuerCert, PrivateKey issuerKey, int issuerAlg,
                                            X500Name subject, PublicKey publicKey, BigInteger sn,
                                            Date notBefore, Date notAfter, boolean isCa, int keyUsage)
            throws Exception {
        // With no issuer certificate the issuer name equals the subject, making the result
        // self-signed, and issuerKey must then be the subject's own private key. Otherwise the
        // issuer name is rebuilt from the issuer certificate's encoded subject, keeping its RDN
        // order and encoding.
        X500Name issuer = null == issuerCert ? subject : X500Name.getInstance(issuerCert.getSubjectX500Principal()
                .getEncoded());
        X509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(issuer, sn, notBefore, notAfter,
                subject, publicKey);
        JcaX509ExtensionUtils extensionUtils = new JcaX509ExtensionUtils();
        // A CA gets path length 0, so it may sign end-entity certificates but no further CA; an
        // end entity gets cA=false. The extension is marked critical.
        builder.addExtension(Extension.basicConstraints, true, isCa ? new BasicConstraints(0) :
                new BasicConstraints(false));
        // keyUsage is a bit mask built from KeyUsage constants, e.g. KeyUsage.digitalSignature |
        // KeyUsage.keyEncipherment.
        builder.addExtension(Extension.keyUsage, true, new KeyUsage(keyUsage));
        // Subject key identifier is derived from the subject public key; the authority key
        // identifier below uses the same helper, so it matches an issuer certificate that was made
        // here.
        builder.addExtension(Extension.subjectKeyIdentifier, false,
                extensionUtils.createSubjectKeyIdentifier(publicKey));
        // A self-signed certificate gets no authority key identifier.
        if (null != issuerCert) {
            builder.addExtension(Extension.authorityKeyIdentifier, false,
                    extensionUtils.createAuthorityKeyIdentifier(issuerCert.getPublicKey()));
        }
        // Signs with the issuer key and issuer algorithm code, then converts the BouncyCastle
        // holder to a JCA X509Certificate.
        return new JcaX509CertificateConverter().setProvider(BC)
                .getCertificate(builder.build(signer(issuerKey, issuerAlg)));
    }

    /**
     * 签发CRL
     *
     * @param revoked 序列号（十六进制） -> 吊销时间
     */
    public static X509CRL issueCrl(X509Certificate caCert, PrivateKey caKey, int caAlg, BigInteger crlNumber,
                                   Date thisUpdate, Date nextUpdate, Map<String, Date> revoked)
            throws Exception {
        // The CRL issuer name is the CA certificate's subject, taken from its encoding.
        X509v2CRLBuilder builder = new X509v2CRLBuilder(X500Name.getInstance(
                caCert.getSubjectX500Principal().getEncoded()), thisUpdate);
        builder.setNextUpdate(nextUpdate);
        // Keys are hex serial numbers, e.g. "1A2B" becomes 6699; every entry gets reason code 0. A
        // key with a non-hex character throws NumberFormatException, and an empty map yields a CRL
        // with no entries.
        for (Map.Entry<String, Date> entry : revoked.entrySet()) {
            builder.addCRLEntry(new BigInteger(entry.getKey(), 16), entry.getValue(), 0);
        }
        // The CRL number is supplied by the caller and written as a non-critical extension.
        builder.addExtension(Extension.cRLNumber, false, new CRLNumber(crlNumber));
        // Authority key identifier comes from the CA public key, so it matches the CA
        // certificate's subject key identifier when both were produced here.
        builder.addExtension(Extension.authorityKeyIdentifier, false,
                new JcaX509ExtensionUtils().createAuthorityKeyIdentifier(caCert.getPublicKey()));
        // Signing uses the caller's algorithm code, which must match caKey.
        X509CRLHolder holder = builder.build(signer(caKey, caAlg));
        return new JcaX509CRLConverter().setProvider(BC).getCRL(holder);
    }

    public static X509CRL readCrl(byte[] data) throws Exception {
        // PEM is detected by a BEGIN marker within the first 64 bytes; any other input is taken as
        // DER.
        byte[] der = isPem(data) ? Base64.decode(stripPem(new String(data, StandardCharsets.US_ASCII))) : data;
        return (X509CRL) CertificateFactory.getInstance("X.509", BC).generateCRL(new ByteArrayInputStream(der));
    }

    /**
     * 读取证书：DER、Base64或PEM
     */
    public static X509Certificate readCert(String cert) throws Exception {
        // Accepts Base64 or PEM text, decodes it to DER and delegates to the byte-array overload.
        return readCert(Base64.decode(stripPem(cert)));
    }

    /**
     * Parses DER through the provider's X.509 factory.
     */
    public static X509Certificate readCert(byte[] der) throws Exception {
        return (X509Certificate) CertificateFactory.getInstance("X.509", BC)
                .generateCertificate(new ByteArrayInputStream(der));
    }

    /**
     * 读取证书链：P7B（DER或PEM）或多个PEM证书
     */
    public static List<X509Certificate> readCerts(byte[] data) throws Exception {
        CertificateFactory factory = CertificateFactory.getInstance("X.509", BC);
        byte[] content = data;
        String text = new String(data, StandardCharsets.US_ASCII);
        // Only PKCS7 PEM armour is removed here; DER P7B and concatenated certificate PEM blocks
        // are passed unchanged to generateCertificates, which parses those forms itself.
        if (text.contains("-----BEGIN PKCS7-----")) {
            content = Base64.decode(stripPem(text));
        }
        List<X509Certificate> certs = new ArrayList<>();
        Collection<? extends Certificate> collection =
                factory.generateCertificates(new ByteArrayInputStream(content));
        for (Certificate certificate : collection) {
            // Each entry from the X.509 factory is cast to X509Certificate; order follows the
            // collection returned by the factory.
            certs.add((X509Certificate) certificate);
        }
        return certs;
    }

    public static String toBase64(X509Certificate cert) throws Exception {
        // Single-line Base64 of the DER encoding, with no PEM markers.
        return Base64.toBase64String(cert.getEncoded());
    }

    public static String toPem(X509Certificate cert) throws Exception {
        return toPem("CERTIFICATE", cert.getEncoded());
    }

    public static String toPem(String type, byte[] der) {
        // Header, body lines and footer each end with '\n', including the final line.
        StringBuilder pem = new StringBuilder("-----BEGIN ").append(type).append("-----\n");
        String base64 = Base64.toBase64String(der);
        // Splits the Base64 into 64-character lines; a 1000-character string gives 15 full lines
        // and one 40-character line (15 × 64 = 960).
        for (int i = 0; i < base64.length(); i += 64) {
            pem.append(base64, i, Math.min(base64.length(), i + 64)).append('\n');
        }
        return pem.append("-----END ").append(type).append("-----\n").toString();
    }

    /**
     * 证书链编码为P7B（DER）
     */
    public static byte[] toP7b(List<X509Certificate> certs) throws Exception {
        // Builds a certificates-only SignedData: no signer is added and the content is empty, so
        // the structure just carries the chain.
        CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
        generator.addCertificates(new JcaCertStore(certs));
        CMSSignedData signedData = generator.generate(new CMSProcessableByteArray(new byte[0]));
        return signedData.getEncoded();
    }

    /**
     * 私钥及证书链编码为PKCS#12
     */
    public static byte[] toP12(PrivateKey privateKey, X509Certificate[] chain, char[] password) throws Exception {
        // PKCS#12 keystore from the BouncyCastle provider.
        KeyStore keyStore = KeyStore.getInstance("PKCS12", BC);
        // Loading with null stream and password initialises an empty store, which must happen
        // before setKeyEntry.
        keyStore.load(null, null);
        // The single entry uses alias "1"; the same password protects the key entry and the file.
        // chain[0] must be the certificate for privateKey.
        keyStore.setKeyEntry("1", privateKey, password, chain);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        keyStore.store(out, password);
        return out.toByteArray();
    }

    /**
     * 加密私钥数字信封（GM/T 0010 SM2EnvelopedKey 结构）：随机SM4密钥经签名公钥加密，加密私钥经SM4-ECB加密
     * <pre>
     * SEQUENCE { symAlgID AlgorithmIdentifier, symEncryptedKey OCTET STRING,
     *            publicKey BIT STRING, encryptedPrivateKey BIT STRING }
     * </pre>
     * SM2私钥为32字节私钥值，RSA私钥为PKCS#8编码
     */
    public static String envelopePrivateKey(PublicKey signPublicKey, KeyPair encKeyPair) throws Exception {
        // A fresh 16-byte SM4 key is generated for every envelope.
        byte[] symKey = new byte[16];
        new SecureRandom().nextBytes(symKey);
        // The session key is encrypted under the signature public key: SM2 encryption for an SM2
        // key, RSA PKCS#1 v1.5 for anything else.
        Cipher keyCipher = AlgTypeEnum.SM2.alg == getAlg(signPublicKey) ? Cipher.getInstance("SM2", BC)
                : Cipher.getInstance("RSA/ECB/PKCS1Padding", BC);
        keyCipher.init(Cipher.ENCRYPT_MODE, signPublicKey);
        byte[] encryptedSymKey = keyCipher.doFinal(symKey);

        // An EC private value is written as exactly 32 big-endian bytes via toFixedLength; an RSA
        // key is carried as its PKCS#8 encoding.
        byte[] privateKey = encKeyPair.getPrivate() instanceof ECPrivateKey
                ? toFixedLength(((ECPrivateKey) encKeyPair.getPrivate()).getS(), 32)
                : encKeyPair.getPrivate().getEncoded();
        // With PKCS5 padding a 32-byte SM2 private value encrypts to 48 bytes, since a full
        // padding block is appended.
        Cipher sm4 = Cipher.getInstance("SM4/ECB/PKCS5Padding", BC);
        sm4.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(symKey, "SM4"));
        byte[] encryptedPrivateKey = sm4.doFinal(privateKey);

        ASN1EncodableVector vector = new ASN1EncodableVector();
        // Fields are added in the order of the SEQUENCE shown in the Javadoc; reordering would
        // break parsers of that structure.
        vector.add(new AlgorithmIdentifier(GMObjectIdentifiers.sms4_ecb));
        vector.add(new DEROctetString(encryptedSymKey));
        // Only the raw public key bits are taken out of the SubjectPublicKeyInfo, not the whole
        // structure.
        vector.add(new DERBitString(SubjectPublicKeyInfo.getInstance(encKeyPair.getPublic().getEncoded())
                .getPublicKeyData().getBytes()));
        vector.add(new DERBitString(encryptedPrivateKey));
        // Result is Base64 of the DER-encoded sequence.
        return Base64.toBase64String(new DERSequence(vector).getEncoded());
    }

    /**
     * 解析DN字符串（RFC 4514 顺序，如 CN=x,O=y,C=CN）
     */
    public static X500Name parseDn(String dn) {
        // Parses with RFC4519StyleUpperCase, the same style dn, getBaseDn and buildDn use, so
        // strings produced by one can be read by the others.
        return new X500Name(RFC4519StyleUpperCase.INSTANCE, dn);
    }

    /**
     * DN字符串（RFC 4514 顺序）
     */
    public static String dn(X500Principal principal) {
        // Re-parses the principal's encoding with the shared style so the printed form matches
        // what parseDn accepts.
        return X500Name.getInstance(RFC4519StyleUpperCase.INSTANCE, principal.getEncoded()).toString();
    }

    /**
     * 证书主题去掉CN后的DN，作为该CA下用户证书的BaseDn
     */
    public static String getBaseDn(X509Certificate caCert) {
        // Keeps every RDN whose first attribute is not CN, whole multi-valued RDNs included; a
        // subject with CN, O and C yields a DN of just O and C.
        X500NameBuilder builder = new X500NameBuilder(RFC4519StyleUpperCase.INSTANCE);
        for (RDN rdn : X500Name.getInstance(caCert.getSubjectX500Principal().getEncoded()).getRDNs()) {
            if (!BCStyle.CN.equals(rdn.getFirst().getType())) {
                builder.addMultiValuedRDN(rdn.getTypesAndValues());
            }
        }
        return builder.build().toString();
    }

    /**
     * 由BaseDn及通用名称组成用户DN
     */
    public static X500Name buildDn(String cn, String baseDn) {
        X500NameBuilder builder = new X500NameBuilder(RFC4519StyleUpperCase.INSTANCE);
        // A null or empty baseDn gives a DN holding only the CN.
        if (null != baseDn && !baseDn.isEmpty()) {
            for (RDN rdn : parseDn(baseDn).getRDNs()) {
                builder.addMultiValuedRDN(rdn.getTypesAndValues());
            }
        }
        // CN is appended after all base RDNs, so it is the last RDN in the encoded name.
        return builder.addRDN(BCStyle.CN, cn).build();
    }

    public static Date addYears(Date date, int years) {
        // Uses the default time zone; adding years to 29 February lands on 28 February in a
        // non-leap year, and a negative value subtracts years.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.YEAR, years);
        return calendar.getTime();
    }

    private static ContentSigner signer(PrivateKey privateKey, int alg) throws Exception {
        // Signature algorithm name comes from the enum via getSignAlgName, so issuing and request
        // building fail if alg does not match the key type.
        return new JcaContentSignerBuilder(getSignAlgName(alg)).setProvider(BC).build(privateKey);
    }

    private static byte[] toFixedLength(BigInteger value, int length) {
        // toByteArray may add a leading 0x00 sign byte (33 bytes for a value with the top bit set)
        // or give fewer than 32 bytes when high bytes are zero.
        byte[] bytes = value.toByteArray();
        byte[] fixed = new byte[length];
        int copy = Math.min(bytes.length, length);
        // Copies the low-order bytes right-aligned: a 33-byte array drops its first byte, a
        // 31-byte array lands at offset 1 leaving fixed[0] as 0.
        System.arraycopy(bytes, bytes.length - copy, fixed, length - copy, copy);
        return fixed;
    }

    private static boolean isPem(byte[] data) {
        // Only the first 64 bytes are read, and Math.min keeps shorter arrays in bounds.
        return new String(data, 0, Math.min(data.length, 64), StandardCharsets.US_ASCII).contains("-----BEGIN");
    }

    private static String stripPem(String pem) {
        // Removes "-----...-----" markers made of uppercase letters, digits and spaces, then every
        // whitespace character, leaving bare Base64.
        return pem.replaceAll("-----[A-Z0-9 ]+-----", "").replaceAll("\\s", "");
    }
}
