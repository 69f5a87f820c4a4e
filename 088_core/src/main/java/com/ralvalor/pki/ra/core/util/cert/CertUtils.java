/*
 * Converts between certificates, keys and their text forms, and opens enveloped data. Parsing runs
 * through one Bouncy Castle provider instance held in BC. Certificate chains are ordered by
 * sortCerts, which matches subject and issuer names in isIssuer. Envelopes are opened by taking
 * the first recipient's encrypted key and unwrapping it with an RSA or SM2 private key, in
 * software or through a cryptographic device; the resulting symmetric key is passed to
 * decryptContent. DN text comes from DnUtil and the upper-case RFC4519 style.
 */
package com.ralvalor.pki.ra.core.util.cert;

import com.ralvalor.ca.asn1.SM2EnvelopedData;
import com.ralvalor.pki.gmssl.crypto.utils.GMSSLSM2EncryptUtils;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.security.Key;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.ECPublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.cmp.CMPCertificate;
import org.bouncycastle.asn1.cms.EncryptedContentInfo;
import org.bouncycastle.asn1.cms.KeyTransRecipientInfo;
import org.bouncycastle.asn1.cms.RecipientInfo;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.Certificate;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x9.X9ObjectIdentifiers;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openssl.jcajce.JcaPEMWriter;
import org.bouncycastle.util.encoders.Base64;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 证书工具：证书与字符串的转换、证书信息、公私钥转换、证书链排序和数字信封解密
 */
public class CertUtils {

    private static final Logger logger = LoggerFactory.getLogger(CertUtils.class);

    /**
     * The provider object is passed straight to each getInstance call, so it works without being
     * registered in java.security.Security.
     */
    private static final BouncyCastleProvider BC = new BouncyCastleProvider();

    /**
     * SM2公钥曲线
     */
    private static final ASN1ObjectIdentifier SM2_CURVE = new ASN1ObjectIdentifier("1.2.156.10197.1.301");

    /**
     * SM4 分组密码
     */
    private static final String SM4_OID_PREFIX = "1.2.156.10197.1.104";

    /**
     * PEM或Base64编码的证书转为X509Certificate，解析失败返回null
     */
    public static X509Certificate getCertFromStr(String str) {
        if (str == null) {
            return null;
        }
        // Strips PEM header and footer lines and all whitespace, so PEM and bare Base64 decode the
        // same way; labels may contain only upper-case letters and spaces.
        String b64 = str.replaceAll("-----(BEGIN|END)[A-Z ]*-----", "").replaceAll("\\s", "");
        try {
            CertificateFactory factory = CertificateFactory.getInstance("X.509", BC);
            // Any failure, including bad Base64 or bytes that are not a certificate, is logged and
            // turned into null below.
            return (X509Certificate) factory.generateCertificate(new ByteArrayInputStream(Base64.decode(b64)));
        } catch (Exception e) {
            logger.error("证书字符串转换证书异常", e);
            return null;
        }
    }

    /**
     * 解析p7b证书链（Base64、PEM或DER），按证书链顺序（用户证书在前，根证书在后）返回
     */
    public static List<X509Certificate> getCertListFromB64(byte[] p7b) throws Exception {
        // The bytes are read as text first. The character class here also allows digits, so labels
        // such as PKCS7 are stripped too.
        String str = new String(p7b, "UTF-8").replaceAll("-----(BEGIN|END)[A-Z0-9 ]*-----", "").replaceAll("\\s", "");
        byte[] der;
        try {
            der = Base64.decode(str);
        } catch (Exception e) {
            // Text that does not decode as Base64 is taken to be raw DER, so the original bytes
            // are parsed instead.
            der = p7b;
        }
        CertificateFactory factory = CertificateFactory.getInstance("X.509", BC);
        // generateCertificates returns every certificate found in the input, whether it is a
        // PKCS#7 bundle or a run of certificates.
        Collection<? extends java.security.cert.Certificate> certs = factory.generateCertificates(
                new ByteArrayInputStream(der));
        List<X509Certificate> list = new ArrayList<X509Certificate>();
        for (java.security.cert.Certificate cert : certs) {
            list.add((X509Certificate) cert);
        }
        return sortCerts(list);
    }

    /**
     * 证书链排序：用户证书在前，逐级到根证书；不在链上的证书按原顺序附在最后
     */
    public static List<X509Certificate> sortCerts(List<X509Certificate> certs) {
        // Works on a copy, so the caller's list is left unchanged; an empty input gives an empty
        // result.
        List<X509Certificate> rest = new ArrayList<X509Certificate>(certs);
        List<X509Certificate> sorted = new ArrayList<X509Certificate>();
        X509Certificate current = null;
        // The chain starts at the first certificate that issued no other certificate in the list.
        // For example, in [root, CA, user] the root issued CA and CA issued user, so user is
        // chosen.
        for (X509Certificate cert : rest) {
            boolean issuesOther = false;
            for (X509Certificate other : rest) {
                // Compared by reference, so a certificate is never matched against itself.
                if (other != cert && isIssuer(cert, other)) {
                    issuesOther = true;
                    break;
                }
            }
            if (!issuesOther) {
                current = cert;
                break;
            }
        }
        // Walks upward: each round moves the current certificate to the result and picks, from
        // those left, the first one that issued it. For the example the order becomes user, CA,
        // root.
        while (current != null) {
            sorted.add(current);
            rest.remove(current);
            X509Certificate next = null;
            for (X509Certificate cert : rest) {
                if (isIssuer(cert, current)) {
                    next = cert;
                    break;
                }
            }
            current = next;
        }
        // Certificates the walk did not reach keep their input order at the end. When every
        // certificate issues another, none is chosen as a start and this appends all of them.
        sorted.addAll(rest);
        return sorted;
    }

    private static boolean isIssuer(X509Certificate issuer, X509Certificate cert) {
        // True when the issuer's subject names the cert's issuer. A self-signed cert never counts
        // as issued here, so the walk stops at a root.
        return issuer.getSubjectX500Principal().equals(cert.getIssuerX500Principal())
                && !cert.getSubjectX500Principal().equals(cert.getIssuerX500Principal());
    }

    /**
     * 证书主题DN（RFC4519风格大写）
     */
    public static String getSubjectByX509Cert(X509Certificate cert) {
        // The encoded principal is re-read in the upper-case RFC4519 style, whose toString lists
        // RDNs from last to first.
        return DnUtil.getRFC4519X500Name(X500Name.getInstance(cert.getSubjectX500Principal().getEncoded())).toString();
    }

    /**
     * 证书颁发者DN（RFC4519风格大写）
     */
    public static String getIssuerByX509Cert(X509Certificate cert) {
        return DnUtil.getRFC4519X500Name(X500Name.getInstance(cert.getIssuerX500Principal().getEncoded())).toString();
    }

    /**
     * 证书转为PEM字符串
     */
    public static String writeObject(Object obj) throws Exception {
        StringWriter writer = new StringWriter();
        JcaPEMWriter pemWriter = new JcaPEMWriter(writer);
        pemWriter.writeObject(obj);
        // Closing flushes the PEM writer's buffer; without it the StringWriter could still be
        // empty when it is read.
        pemWriter.close();
        return writer.toString();
    }

    /**
     * 证书公钥算法：RSA、SM2 或 NISTP256
     */
    public static String getKeyAlg(X509Certificate cert) {
        return getKeyAlg(cert.getPublicKey());
    }

    private static String getKeyAlg(PublicKey publicKey) {
        if (publicKey instanceof RSAPublicKey) {
            return "RSA";
        }
        SubjectPublicKeyInfo info = SubjectPublicKeyInfo.getInstance(publicKey.getEncoded());
        // For EC keys the algorithm parameters hold the named-curve OID; a match with the SM2
        // curve means SM2.
        if (SM2_CURVE.equals(info.getAlgorithm().getParameters())) {
            return "SM2";
        }
        // Every other non-RSA key is reported as NISTP256, without its curve being checked.
        return "NISTP256";
    }

    /**
     * 证书公钥长度（位）
     */
    public static int getPublicKeyLength(X509Certificate cert) {
        return getPublicKeyLength(cert.getPublicKey());
    }

    private static int getPublicKeyLength(PublicKey publicKey) {
        if (publicKey instanceof RSAPublicKey) {
            // For example, a 2048-bit modulus gives 2048.
            return ((RSAPublicKey) publicKey).getModulus().bitLength();
        }
        // Non-RSA keys are read as EC keys, and the curve's field size is the length, e.g. 256 for
        // SM2 or P-256.
        return ((ECPublicKey) publicKey).getParams().getCurve().getField().getFieldSize();
    }

    /**
     * 校验公钥的算法和长度是否与模板一致
     *
     * @param keyAlg    模板密钥算法（KeyAlgEnum的值，如"2"，或其名称，如"SM2"）
     * @param keyLength 模板密钥长度
     */
    public static Boolean checkPublicKey(PublicKey publicKey, String keyAlg, Integer keyLength) {
        // A null key or algorithm gives false rather than an exception. A null keyLength skips the
        // length check below.
        if (publicKey == null || keyAlg == null) {
            return false;
        }
        String alg = getKeyAlg(publicKey);
        int length = getPublicKeyLength(publicKey);
        // An all-digit keyAlg is taken as an id and mapped to an algorithm name through
        // KeyAlgEnum; any other value is compared as a name.
        String algName = keyAlg.matches("\\d+")
                ? com.ralvalor.pki.ra.core.commonenum.KeyAlgEnum.getValueFromId(Integer.parseInt(keyAlg)) : keyAlg;
        // keyLength is unboxed for the comparison with the computed bit length.
        return alg.equals(algName) && (keyLength == null || keyLength == length);
    }

    /**
     * 证书转为CMP证书数组
     */
    public static CMPCertificate[] getCMPCert(X509Certificate cert) throws CertificateEncodingException {
        // The certificate is re-parsed from its DER encoding, and an encoding failure propagates
        // as CertificateEncodingException.
        return new CMPCertificate[]{new CMPCertificate(Certificate.getInstance(cert.getEncoded()))};
    }

    /**
     * 按签名算法名（SHA256withRSA、SM3withSM2等）解析PKCS#8编码的私钥
     */
    public static PrivateKey getPrivateBybytes(String sigAlgName, byte[] priKey) throws Exception {
        // The check ignores case: any name containing RSA picks the RSA key factory, and every
        // other name, SM2 included, picks EC.
        String keyAlg = sigAlgName.toUpperCase().contains("RSA") ? "RSA" : "EC";
        return KeyFactory.getInstance(keyAlg, BC).generatePrivate(new PKCS8EncodedKeySpec(priKey));
    }

    /**
     * Base64编码的 SubjectPublicKeyInfo 转为公钥
     */
    public static PublicKey getPublicKeyBySubjectPublicInfo(String subjectPublicInfo) {
        try {
            // Any failure, from Base64 decoding to key generation, is rethrown as
            // IllegalArgumentException with the cause attached.
            return getPublicKeyFromSubjectPublicKey(SubjectPublicKeyInfo.getInstance(Base64.decode(subjectPublicInfo)), "BC");
        } catch (Exception e) {
            throw new IllegalArgumentException("公钥格式错误", e);
        }
    }

    /**
     * SubjectPublicKeyInfo 转为公钥
     */
    public static PublicKey getPublicKeyFromSubjectPublicKey(SubjectPublicKeyInfo keyInfo, String provider)
            throws Exception {
        // Only the id-ecPublicKey algorithm OID selects EC; every other algorithm is tried as RSA.
        String alg = X9ObjectIdentifiers.id_ecPublicKey.equals(keyInfo.getAlgorithm().getAlgorithm()) ? "EC" : "RSA";
        // The name BC uses the held provider instance; any other name must belong to a provider
        // registered with the JCA.
        KeyFactory factory = "BC".equals(provider) ? KeyFactory.getInstance(alg, BC) : KeyFactory.getInstance(alg, provider);
        return factory.generatePublic(new X509EncodedKeySpec(keyInfo.getEncoded()));
    }

    /**
     * 用软件私钥解开数字信封（Base64），返回Base64编码的内容
     */
    public static String getDataByEnvelopData(String envelopedData, PrivateKey privateKey) {
        return getDataByEnvelopData(envelopedData, privateKey, true);
    }

    /**
     * 同上；padded为false时内容以ECB无填充加密（KM返回的SM2加密私钥，32字节）
     */
    public static String getDataByEnvelopData(String envelopedData, PrivateKey privateKey, boolean padded) {
        try {
            // The Base64 text is parsed as an SM2 enveloped data structure.
            SM2EnvelopedData envelope = SM2EnvelopedData.getInstance(envelopedData);
            // Only the first recipient's encrypted symmetric key is used.
            byte[] encryptedKey = getKeyTransRecipientInfo(envelope).getEncryptedKey().getOctets();
            byte[] symKey;
            // The private key's algorithm decides how the symmetric key was wrapped: RSA with
            // PKCS#1 v1.5 padding, or otherwise an SM2 ciphertext in ASN.1 form.
            if ("RSA".equals(privateKey.getAlgorithm())) {
                Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding", BC);
                cipher.init(Cipher.DECRYPT_MODE, privateKey);
                symKey = cipher.doFinal(encryptedKey);
            } else {
                symKey = GMSSLSM2EncryptUtils.decryptASN1ByBC(privateKey, encryptedKey);
            }
            // The unwrapped symmetric key decrypts the content, which is returned as Base64.
            return Base64.toBase64String(decryptContent(envelope.getEncryptedContentInfo(), symKey, padded));
        } catch (Exception e) {
            // Every failure, a wrong key included, surfaces as IllegalStateException with its
            // cause.
            throw new IllegalStateException("解开数字信封失败", e);
        }
    }

    /**
     * 用软件私钥（PKCS#8编码）解开数字信封
     *
     * @param envelopedData Base64编码的信封字节
     * @param keyAlgName    系统密钥算法名（RSA、SM2、NISTP256）
     */
    public static String getDataFromEnvelopDataByBc(byte[] priKey, byte[] envelopedData, String keyAlgName)
            throws Exception {
        // Only RSA, in any case, builds an RSA key; SM2, NISTP256 and any other name build an EC
        // key.
        String keyAlg = "RSA".equalsIgnoreCase(keyAlgName) ? "RSA" : "EC";
        PrivateKey privateKey = KeyFactory.getInstance(keyAlg, BC).generatePrivate(new PKCS8EncodedKeySpec(priKey));
        // The envelope bytes hold Base64 text, so they are turned into a string before parsing;
        // the content is decrypted with padding.
        return getDataByEnvelopData(new String(envelopedData, "UTF-8"), privateKey);
    }

    /**
     * 用密码设备中的SM2私钥（索引+口令）解开数字信封（Base64），返回Base64编码的内容
     */
    public static String getEncCertByEnvelopDataByHsm(int keyIndex, String priKeyPwd, String envelopedData)
            throws Exception {
        SM2EnvelopedData envelope = SM2EnvelopedData.getInstance(envelopedData);
        byte[] encryptedKey = getKeyTransRecipientInfo(envelope).getEncryptedKey().getOctets();
        // The device call takes and returns Base64, so the encrypted key is encoded on the way in
        // and the result is decoded on the way out.
        byte[] symKey = Base64.decode(GMSSLSM2EncryptUtils.decryptASN1ByYunhsm(keyIndex, priKeyPwd,
                Base64.toBase64String(encryptedKey)));
        // Content decryption here always expects padding.
        return Base64.toBase64String(decryptContent(envelope.getEncryptedContentInfo(), symKey, true));
    }

    private static KeyTransRecipientInfo getKeyTransRecipientInfo(SM2EnvelopedData envelope) {
        // Only the first entry of the recipient set is read.
        ASN1Encodable info = envelope.getRecipientInfos().getObjectAt(0);
        // A bare SEQUENCE is already a KeyTransRecipientInfo. Otherwise the entry is a
        // RecipientInfo choice, and its inner info is unwrapped first.
        if (info.toASN1Primitive() instanceof org.bouncycastle.asn1.ASN1Sequence) {
            return KeyTransRecipientInfo.getInstance(info);
        }
        return KeyTransRecipientInfo.getInstance(RecipientInfo.getInstance(info).getInfo());
    }

    /**
     * 按内容加密算法（SM4或AES；带IV参数时为CBC，否则为ECB）解密信封内容
     */
    private static byte[] decryptContent(EncryptedContentInfo contentInfo, byte[] symKey, boolean padded) throws Exception {
        AlgorithmIdentifier alg = contentInfo.getContentEncryptionAlgorithm();
        String oid = alg.getAlgorithm().getId();
        // Maps the OID arc to a cipher name. An OID under neither arc is passed to Bouncy Castle
        // as the algorithm name itself.
        String name = oid.startsWith(SM4_OID_PREFIX) ? "SM4"
                : oid.startsWith(NISTObjectIdentifiers.aes.getId()) ? "AES" : alg.getAlgorithm().getId();
        Key key = new SecretKeySpec(symKey, name);
        Cipher cipher;
        ASN1Encodable params = alg.getParameters();
        // An OCTET STRING parameter is read as the IV and selects CBC with PKCS#5 padding; padded
        // has no effect in this branch.
        if (params != null && params.toASN1Primitive() instanceof ASN1OctetString) {
            cipher = Cipher.getInstance(name + "/CBC/PKCS5Padding", BC);
            cipher.init(Cipher.DECRYPT_MODE, key,
                    new IvParameterSpec(((ASN1OctetString) params.toASN1Primitive()).getOctets()));
        } else {
            // Without an IV, ECB is used. padded=false selects NoPadding, so the content length
            // must be a multiple of the block size, e.g. 32 bytes for 16-byte SM4 blocks.
            cipher = Cipher.getInstance(name + (padded ? "/ECB/PKCS5Padding" : "/ECB/NoPadding"), BC);
            cipher.init(Cipher.DECRYPT_MODE, key);
        }
        return cipher.doFinal(contentInfo.getEncryptedContent().getOctets());
    }
}
