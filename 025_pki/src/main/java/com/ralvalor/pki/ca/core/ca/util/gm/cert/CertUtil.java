/*
 * Static helpers for a certificate authority that turn PEM and Base64 text into Bouncy Castle and
 * JCA objects and back: X.509 certificates, PKCS#10 requests, public keys and private keys. Text
 * input is normalised by stripping PEM labels and line breaks (real ones, and in several parsers
 * backslash-escaped ones too), then Base64-decoded and handed to BC parsers. The static
 * initializer registers the BC provider these parsers rely on. Chain helpers resolve certificates
 * through P7bUtils, order them root first with sortCertChain and take the last one as the user
 * certificate, and verifyCertChainSign expects that same order. CA private keys are kept in
 * PKCS#12 stores under Constants paths and aliases, and each read must use the path and alias that
 * its save used.
 */
package com.ralvalor.pki.ca.core.ca.util.gm.cert;

import com.ralvalor.pki.ca.core.Constants;
import com.ralvalor.pki.ca.core.RFC4519StyleUpperCase;
import com.ralvalor.pki.ca.core.ca.util.gm.GMBaseUtil;
import com.ralvalor.pki.ca.core.exception.ServiceException;
import com.ralvalor.pki.ca.core.pkcs7.EnvelopedDataUtil;
import com.ralvalor.pki.ca.core.pkcs7.P7bUtils;
import com.ralvalor.pki.ca.core.pkcs7.SM2EnvelopedData;
import com.ralvalor.pki.ca.core.util.DnUtil;
import com.ralvalor.pki.ca.core.util.FileUtils;
import com.ralvalor.pki.gmssl.core.utils.GMSSLX509Utils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.CharArrayWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.ECPublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.naming.NamingException;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.gm.GMObjectIdentifiers;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.nist.NISTNamedCurves;
import org.bouncycastle.asn1.pkcs.CertificationRequest;
import org.bouncycastle.asn1.sec.SECObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.jcajce.provider.asymmetric.ec.BCECPublicKey;
import org.bouncycastle.jce.ECNamedCurveTable;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.jce.spec.ECParameterSpec;
import org.bouncycastle.jce.spec.ECPublicKeySpec;
import org.bouncycastle.math.ec.ECCurve;
import org.bouncycastle.openssl.PEMDecryptorProvider;
import org.bouncycastle.openssl.PEMEncryptedKeyPair;
import org.bouncycastle.openssl.PEMKeyPair;
import org.bouncycastle.openssl.PEMParser;
import org.bouncycastle.openssl.PEMWriter;
import org.bouncycastle.openssl.jcajce.JcaPEMKeyConverter;
import org.bouncycastle.openssl.jcajce.JcaPEMWriter;
import org.bouncycastle.openssl.jcajce.JcePEMDecryptorProviderBuilder;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.bouncycastle.pkcs.PKCS10CertificationRequestBuilder;
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequestBuilder;
import org.bouncycastle.util.BigIntegers;
import org.bouncycastle.util.encoders.Base64;
import org.bouncycastle.util.io.pem.PemObject;
import org.bouncycastle.util.io.pem.PemReader;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Mostly static helpers; the date and extension getters near the end are instance methods and need
 * a CertUtil instance.
 */
public class CertUtil extends GMBaseUtil {

    /**
     * 证书起始标签
     */
    public final static String CERT_HEAD = "-----BEGIN CERTIFICATE-----";

    /**
     * 证书结束标签
     */
    public final static String CERT_TAIL = "-----END CERTIFICATE-----";

    /**
     * p10请求起始标签
     */
    public final static String P10_HEAD = "-----BEGIN CERTIFICATE REQUEST-----";

    /**
     * p10请求结束标签
     */
    public final static String P10_TAIL = "-----END CERTIFICATE REQUEST-----";

    /**
     * PEM labels of a SubjectPublicKeyInfo block; they are removed before Base64 decoding in
     * getPublicKeyBySubjectKeyInfo and convertSM2PublicKey.
     */
    public final static String PUBLIC_KEY_HEAD = "-----BEGIN PUBLIC KEY-----";
    public final static String PUBLIC_KEY_TAIL = "-----END PUBLIC KEY-----";

    /**
     * SM2算法BC签名
     */
    public final static String SM2_BC_NAME = "EC";

    /**
     * RSA BC算法签名
     */
    public final static String RSA_BC_NAME = "RSA";

    public static Logger logger = LoggerFactory.getLogger(CertUtil.class);


    static {
        // Registers Bouncy Castle when the class loads; the getInstance, setProvider and verify
        // calls in this class that name "BC" depend on it.
        Security.addProvider(new BouncyCastleProvider());
    }

    /**
     * full b64 证书去掉头尾
     *
     * @param fullB64Cert
     * @return
     */
    public static String fullB64toStr(String fullB64Cert) {
        // Null or empty input returns null. Otherwise the labels and CR/LF are removed and the
        // rest is returned without checking that it is valid Base64. Escaped backslash sequences
        // are left in place.
        String b64Cert = null;
        if (fullB64Cert == null || fullB64Cert.length() == 0) {
            return null;
        }
        try {
            //去掉文件头,去掉文件尾,去回车换行
            b64Cert = fullB64Cert.replace(CERT_HEAD, "");
            b64Cert = b64Cert.replace(CERT_TAIL, "");
            b64Cert = b64Cert.replace("\r", "");
            b64Cert = b64Cert.replace("\n", "");

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return b64Cert;
    }

    /**
     * 根据证书链获取证书
     *
     * @param certChainPem
     * @return
     * @throws Exception
     */
    public static X509Certificate getUserCertByCertChain(String certChainPem) throws Exception {
        // The chain is sorted root first, so the last array element is the end-entity certificate;
        // a one-certificate chain returns that certificate.
        List<X509Certificate> certList = P7bUtils.resolveCertChain(certChainPem);
        X509Certificate[] certArray = CertUtil.sortCertChain(certList);
        return certArray[certArray.length - 1];
    }

    /**
     * 根据证书链获取包含公钥的证书
     *
     * @param path 证书链文件路径
     * @return
     * @throws Exception
     */
    public static X509Certificate getUserCertByCertChainPath(String path) throws Exception {
        String certChainPem = FileUtils.read(path);
        return getUserCertByCertChain(certChainPem);
    }

    /**
     * Reads PEM certificates from the stream through P7bUtils and returns the last one after
     * root-first sorting.
     */
    public static X509Certificate getUserCertByCertChain(InputStream in) throws Exception {
        List<X509Certificate> certList = P7bUtils.resolvePemCertChain(in);
        X509Certificate[] certArray = CertUtil.sortCertChain(certList);
        return certArray[certArray.length - 1];
    }

    /**
     * Parses Base64 input with P7bUtils.getCertListFromB64; unlike the other overloads it declares
     * no checked exception.
     */
    public static X509Certificate getUserCertByCertChain(byte[] in) {
        List<X509Certificate> certList = P7bUtils.getCertListFromB64(in);
        X509Certificate[] certArray = CertUtil.sortCertChain(certList);
        return certArray[certArray.length - 1];
    }


    public static X509Certificate getUserCertByCertChain(File file) throws Exception {
        // try-with-resources closes the file stream even when parsing or sorting throws.
        try (InputStream in = new FileInputStream(file)) {
            List<X509Certificate> certList = P7bUtils.resolvePemCertChain(in);
            X509Certificate[] certArray = CertUtil.sortCertChain(certList);
            return certArray[certArray.length - 1];
        }
    }


    /**
     * 生成SM2密钥对
     *
     * @return
     */
    public static KeyPair createSm2KeyPair() {
        SecureRandom random = new SecureRandom();
        try {
            // Initialised with the named SM2 curve. Any failure is logged and null is returned.
            KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance("EC", "BC");
            keyPairGenerator.initialize(new ECGenParameterSpec(GMSSLX509Utils.ECC_SM2_NAME), random);
            KeyPair keyPair = keyPairGenerator.generateKeyPair();
            return keyPair;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * 将 “根” 私钥写入文件
     *
     * @param privateKey
     */
    public static void writeRootPri(PrivateKey privateKey) {
        //私钥写入文件
        CertUtil.writeObjToFile(privateKey, Constants.CA_ROOT_PRIVATE_PATH + "private.key");
    }

    /**
     * 将  对象 写入文件
     *
     * @param obj
     */
    public static void writeObjToFile(Object obj, String path) {
        // getParentFile returns null for a bare file name, which would make exists() throw
        // NullPointerException, so the path needs a directory part.
        File file = new File(path).getParentFile();
        if (!file.exists()) {
            file.mkdirs();
        }
        // The object is first rendered as PEM into memory, and the PEMWriter is closed to flush it
        // before the file is opened; the text is then written using the platform default charset.
        CharArrayWriter out = new CharArrayWriter();
        PEMWriter pw = new PEMWriter(out);
        FileOutputStream fos = null;
        try {
            pw.writeObject(obj);
            pw.close();
            fos = new FileOutputStream(path);
            fos.write(out.toString().getBytes());
            fos.close();
        } catch (Exception e) {
            throw new RuntimeException("写入文件失败");
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * 把对象以PEM格式写入文件
     *
     * @param obj
     * @param path
     */
    public static void writeObjToPem(Object obj, String path) {
        // Creates the parent directories first, so, as with writeObjToFile, the path needs a
        // directory part; FileWriter overwrites any existing file.
        new File(path).getParentFile().mkdirs();
        JcaPEMWriter pw = null;
        FileWriter writer = null;
        try {
            File file = new File(path);
            writer = new FileWriter(file);
            pw = new JcaPEMWriter(writer);
            pw.writeObject(obj);
        } catch (Exception e) {
            // Write failures are logged and rethrown as a RuntimeException.
            e.printStackTrace();
            throw new RuntimeException("写入文件失败", e);
        } finally {
            try {
                if (pw != null) {
                    pw.flush();
                    pw.close();
                    writer.close();
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }


    /**
     * obj 转 PEM字符串
     *
     * @param obj
     * @return
     * @throws Exception
     */
    public static String writeObject(Object obj) throws Exception {
        // Null returns null; otherwise the PEM text produced by GMSSLX509Utils.writePEM is
        // returned.
        if (null == obj)
            return null;
        StringWriter stringWriter = new StringWriter();
        GMSSLX509Utils.writePEM(obj, stringWriter);
        return stringWriter.toString();
    }

    /**
     * obj 转 byte[]
     *
     * @param certificate
     * @return
     * @throws Exception
     */
    public static byte[] writeObjectToByteArray(X509Certificate certificate) throws Exception {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        OutputStreamWriter outputStreamWriter = new OutputStreamWriter(byteArrayOutputStream);
        GMSSLX509Utils.writePEM(certificate, outputStreamWriter);
        return byteArrayOutputStream.toByteArray();
    }

    public static PublicKey getPublicKeyFromP10(String p10) {
        PublicKey publicKey = null;
        try {
            // Strips the request labels, real CR/LF and the two-character sequences backslash-r
            // and backslash-n, leaving Base64 of the DER request.
            p10 = p10.replace(P10_TAIL, "");
            p10 = p10.replace(P10_HEAD, "");
            p10 = p10.replace("\r", "");
            p10 = p10.replace("\n", "");
            p10 = p10.replace("\\r", "");
            p10 = p10.replace("\\n", "");
            PKCS10CertificationRequest re = new PKCS10CertificationRequest(Base64.decode(p10));
            JcaPEMKeyConverter converter = new JcaPEMKeyConverter().setProvider("BC");
            publicKey = converter.getPublicKey(re.getSubjectPublicKeyInfo());
            return publicKey;

        } catch (IOException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    /**
     * 从br中获取P10
     *
     * @param br
     * @return
     */
    public static String getp10StrFromBr(BufferedReader br) throws IOException {
        PemReader pemReader = new PemReader(br);

        // Only the first PEM object in the reader is used. readPemObject returns null when none is
        // found, and getContent then throws NullPointerException.
        PemObject pemObject = pemReader.readPemObject();
        PKCS10CertificationRequest re = new PKCS10CertificationRequest(pemObject.getContent());
        JcaPEMKeyConverter converter = new JcaPEMKeyConverter().setProvider("BC");
        // The converted public key is discarded. The call only makes a request with an unreadable
        // key fail here, before its DER is returned as Base64 without PEM labels.
        converter.getPublicKey(re.getSubjectPublicKeyInfo());
        return Base64.toBase64String(pemObject.getContent());
    }

    /**
     * 返回 DN对象
     *
     * @param p10
     * @return
     */
    public static Object getDnFromP10(String p10) {
        try {
            p10 = p10.replace(P10_TAIL, "");
            p10 = p10.replace(P10_HEAD, "");
            p10 = p10.replace("\r", "");
            p10 = p10.replace("\n", "");
            p10 = p10.replace("\\r", "");
            p10 = p10.replace("\\n", "");
            // Uses the same normalisation as getPublicKeyFromP10, but here any exception is
            // printed and wrapped in RuntimeException.
            PKCS10CertificationRequest re = new PKCS10CertificationRequest(Base64.decode(p10));
            return getDnByPKCS10(re);
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    /**
     * 获取P10req中的DN
     *
     * @param pkcs10
     * @return
     * @throws NamingException
     * @throws CertificateEncodingException
     * @throws IOException
     */
    public static String getDnByPKCS10(PKCS10CertificationRequest pkcs10) throws NamingException, CertificateEncodingException, IOException {

        // Re-encodes the request and parses it as CertificationRequest to reach the raw
        // CertificationRequestInfo sequence.
        CertificationRequest certificationRequest = CertificationRequest.getInstance(pkcs10.getEncoded());
        byte[] encoded = certificationRequest.getCertificationRequestInfo().getEncoded();
        ASN1Sequence seq = ASN1Sequence.getInstance(encoded);
        int seqStart = 0;
        // CertificationRequestInfo is SEQUENCE { version INTEGER, subject Name, subjectPKInfo, [0]
        // attributes }. Its first element is the untagged version, so seqStart becomes -1 and the
        // lookup at 2 + (-1) = 1 picks the subject Name. Only a tagged first element would keep
        // the offset at 0 and read index 2.
        if (!(seq.getObjectAt(0) instanceof ASN1TaggedObject)) {
            seqStart = -1;
        }

        // The Name is decoded with RFC4519StyleUpperCase and then passed to DnUtil.reverseDnSeq,
        // which produces the returned string.
        ASN1Encodable objectAt = seq.getObjectAt(2 + seqStart);
        X500Name x500Name = X500Name.getInstance(RFC4519StyleUpperCase.INSTANCE, objectAt.toASN1Primitive());
        return DnUtil.reverseDnSeq(x500Name);
    }


    public static PKCS10CertificationRequest createP10(X500Name subject, PublicKey publicKey, PrivateKey privateKey, String algName) {
        try {
            PKCS10CertificationRequestBuilder csrBuilder = new JcaPKCS10CertificationRequestBuilder(subject, publicKey);
            // The signer uses the BC provider and the JCA signature algorithm named by algName,
            // signing with privateKey, which must pair with publicKey for the request's
            // self-signature to verify. Any failure becomes a RuntimeException.
            ContentSigner signerBuilder = new JcaContentSignerBuilder(algName).setProvider("BC").build(privateKey);

            PKCS10CertificationRequest pkcs10CertificationRequest = csrBuilder.build(signerBuilder);
            return pkcs10CertificationRequest;
        } catch (Exception e) {
            throw new RuntimeException("生成P10出现异常", e);
        }
    }

    /**
     * 证书链排序，返回由 根证书-...-父证书-用户证书 的证书链
     *
     * @param certList
     * @return
     */
    public static X509Certificate[] sortCertChain(List<X509Certificate> certList) {

        X509Certificate[] x509Certs = new X509Certificate[certList.size()];
        Map<String, Object> map = new HashMap<>();
        String rootSubejct = "";

        // A single certificate is returned as is, without the self-signed check. An empty list
        // yields an empty array, so the getUserCertByCertChain callers then fail when they index
        // length - 1.
        if (1 == certList.size()) {
            x509Certs[0] = certList.get(0);
            return x509Certs;
        }

        // A certificate whose subject and issuer strings match, ignoring case, is taken as the
        // root and put first, and its issuer string becomes the first lookup key. Every other
        // certificate is stored in the map under its exact issuer string.
        for (int i = 0; i < certList.size(); i++) {
            X509Certificate cert = certList.get(i);
            String subject = cert.getSubjectDN().toString();
            String issuer = cert.getIssuerDN().toString();
            if (subject.toLowerCase().equals(issuer.toLowerCase())) {
                x509Certs[0] = cert;
                rootSubejct = issuer;
                continue;
            } else {
                map.put(issuer, cert);
            }
        }
        // Starting from the root subject, each pass fetches the certificate issued by the current
        // subject and moves on to its subject. Example: root R (issuer R), I (issuer R) and U
        // (issuer I) give the map {R→I, I→U}; pass 1 gets I, pass 2 gets U, and the result is [R,
        // I, U]. With no self-signed certificate, or no child for a subject, map.get returns null
        // and getSubjectDN throws NullPointerException. Certificates sharing an issuer overwrite
        // each other in the map.
        for (int i = 1; i < certList.size(); i++) {
            X509Certificate cert = (X509Certificate) map.get(rootSubejct);
            x509Certs[i] = cert;
            rootSubejct = cert.getSubjectDN().toString();
        }
        return x509Certs;
    }

    /**
     * 验证证书链签名
     *
     * @param x509Certs
     * @return
     */
    public static boolean verifyCertChainSign(X509Certificate[] x509Certs) {
        // Expects the root-first order produced by sortCertChain. The first certificate is not
        // checked against itself. A one-element array returns true, and an empty one throws
        // ArrayIndexOutOfBoundsException.
        X509Certificate rootCert = x509Certs[0];
        for (int i = 1; i < x509Certs.length; i++) {
            X509Certificate userCert = x509Certs[i];
            try {
                // Each certificate is verified with the previous certificate's public key, and
                // that certificate then becomes the next verifier; the first failure prints the
                // error and returns false.
                userCert.verify(rootCert.getPublicKey(), "BC");
                rootCert = userCert;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    /**
     * 公钥转换
     *
     * @param signPublicKey
     * @param modulus
     * @return
     * @throws Exception
     */
    public static PublicKey convertPublicKey(Integer keyAlg, PublicKey signPublicKey, String modulus) throws Exception {
        // The RSA branch depends on the key type. Otherwise the curve comes from the CA's keyAlg,
        // not from the key passed in, and non-SM2 settings fall back to secp256r1.
        if (signPublicKey instanceof RSAPublicKey) {
            return RsaAlgUtils.getRsaPublicKey(modulus);
        } else if (keyAlg.intValue() == RsaAlgUtils.SM2_ALG.intValue()) {
            return CertUtil.convertSM2PublicKey(modulus);
        }
        return CertUtil.convertECPublicKey(modulus, NISTNamedCurves.getName(SECObjectIdentifiers.secp256r1));
    }

    /**
     * The decoded bytes must hold a leading byte followed by 32-byte X and 32-byte Y, at least 65
     * bytes; the leading byte is skipped unchecked and any extra bytes are ignored. An unknown
     * curve name makes getParameterSpec return null, and getCurve then throws.
     */
    public static PublicKey convertECPublicKey(String base64, String algName) throws Exception {
        int digestLen = 32;
        byte[] b = Base64.decode(base64);
        byte[] x = new byte[digestLen];
        // Input shorter than 65 bytes makes System.arraycopy throw IndexOutOfBoundsException.
        System.arraycopy(b, 1, x, 0, digestLen);
        byte[] y = new byte[digestLen];
        System.arraycopy(b, digestLen + 1, y, 0, digestLen);
        return convertECPublicKey(x, y, algName);
    }

    public static PublicKey convertECPublicKey(byte[] x, byte[] y, String algName) throws Exception {
        ECParameterSpec ecParameterSpec = ECNamedCurveTable.getParameterSpec(algName);
        ECCurve curve = ecParameterSpec.getCurve();
        // Coordinates are read as unsigned big-endian integers and placed on the named curve's
        // parameters.
        ECPublicKeySpec ecPublicKeySpec = new ECPublicKeySpec(curve.createPoint(BigIntegers.fromUnsignedByteArray(x),
                BigIntegers.fromUnsignedByteArray(y)), ecParameterSpec);
        return new BCECPublicKey(algName, ecPublicKeySpec, BouncyCastleProvider.CONFIGURATION);
    }


    public static PrivateKey getRootPrivateKey(String path) {
        try {
            Object object;
            try (PEMParser pemParser = new PEMParser(new FileReader(path))) {
                object = pemParser.readObject();
            }
            // Only the first PEM object in the file is read, and the decryptor is built with a
            // null password.
            PEMDecryptorProvider decProv = new JcePEMDecryptorProviderBuilder().build(null);
            JcaPEMKeyConverter converter = new JcaPEMKeyConverter().setProvider("BC");
            KeyPair kp = null;
            // An encrypted PEM key pair is decrypted first. Anything other than a PEMKeyPair, such
            // as a bare PKCS#8 private key, fails the cast, and every failure is reported as
            // ServiceException with the original message.
            if (object instanceof PEMEncryptedKeyPair) {
                kp = converter.getKeyPair(((PEMEncryptedKeyPair) object).decryptKeyPair(decProv));
            } else {
                kp = converter.getKeyPair((PEMKeyPair) object);
            }
            return kp.getPrivate();
        } catch (Exception e) {
            throw new ServiceException("读取公钥私服时异常：" + e.getMessage());
        }

    }

    /**
     * 从字符串解析X509证书
     * 兼容带头尾和不带头尾
     *
     * @param str 证书
     * @return
     */
    public static X509Certificate getCertFromStr(String str) {
        // Removes the certificate labels plus real and escaped line breaks, so input with or
        // without header and footer ends up as bare Base64.
        str = str.replace(CERT_HEAD, "").replace(CERT_TAIL, "");
        str = str.replace("\r", "").replace("\n", "");
        str = str.replace("\\r", "").replace("\\n", "");
        X509Certificate x509Cert = null;
        // The bare text is first given to the certificate factory; if that parse fails,
        // getCertFromB64 decodes it and parses the DER. Both helpers print the error and return
        // null, so a string neither accepts yields null, and the getters below that call this
        // method then throw NullPointerException.
        x509Cert = getCertFromFullStr(str);
        if (x509Cert == null) {
            x509Cert = getCertFromB64(str);
        }
        return x509Cert;
    }

    /**
     * 从base64字符串解析X509证书
     *
     * @param b64
     * @return
     */
    public static X509Certificate getCertFromB64(String b64) {
        // 通过工厂类获取 X509Certificate
        CertificateFactory cf = null;
        X509Certificate x509Cert = null;
        try {
            // Invalid Base64 or a failed parse is caught, printed, and null is returned.
            cf = CertificateFactory.getInstance("X.509", "BC");
            //解码 b64 证书
            byte[] bsCert = Base64.decode(b64);

            InputStream inStream = new ByteArrayInputStream(bsCert);
            x509Cert = (X509Certificate) cf.generateCertificate(inStream);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return x509Cert;
    }


    public static String getPublicKeyStrBySubjectKeyInfo(String br) throws Exception {
        StringReader stringReader = new StringReader(br);
        PemReader pemReader = new PemReader(stringReader);
        // With no PEM block in the string, readPemObject returns null and getContent throws
        // NullPointerException, which getPublicKeyStrKeyByBr catches before trying its next form.
        PemObject pemObject = pemReader.readPemObject();
        SubjectPublicKeyInfo subjectPublicKeyInfo = SubjectPublicKeyInfo.getInstance(pemObject.getContent());
        // Returns only the contents of the SubjectPublicKeyInfo BIT STRING, not the whole
        // structure. For an uncompressed EC key that is the 65-byte point that
        // convertSM2PublicKey(String) can read back.
        return Base64.toBase64String(subjectPublicKeyInfo.getPublicKeyData().getBytes());
    }


    public static PublicKey getPublicKeyBySubjectKeyInfo(Integer alg, String subjectPublicInfo) throws Exception {
        String pubKeyPEM = subjectPublicInfo.replace(PUBLIC_KEY_HEAD, "");
        pubKeyPEM = pubKeyPEM.replace(PUBLIC_KEY_TAIL, "");
        pubKeyPEM = pubKeyPEM.replace("\r", "").replace("\n", "");
        pubKeyPEM = pubKeyPEM.replace("\\r", "").replace("\\n", "");
        byte[] encoded = Base64.decode(pubKeyPEM);

        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(encoded);
        // An alg equal to EnvelopedDataUtil.RSA_ALG selects the RSA key factory, and any other
        // value selects EC. A null alg throws NullPointerException when unboxed.
        String algStr = EnvelopedDataUtil.RSA_ALG.intValue() == alg ? CertUtil.RSA_BC_NAME : CertUtil.SM2_BC_NAME;
        KeyFactory kf = KeyFactory.getInstance(algStr, "BC");
        PublicKey pubkey = kf.generatePublic(keySpec);
        return pubkey;
    }

    public static String getPublicKeyStrKeyByBr(String str) throws Exception {
        // Tries three forms in turn. A PEM SubjectPublicKeyInfo returns the Base64 of its key
        // bits. If that fails, any PEM block returns the Base64 of its content. With no PEM block
        // at all, str must decode as a raw SM2 point through convertSM2PublicKey, whose exception
        // then propagates; on success str itself is returned unchanged.
        try {
            return getPublicKeyStrBySubjectKeyInfo(str);
        } catch (Exception e) {
            try {
                return getPublicKeyStrByBase64(str);
            } catch (Exception e1) {
                // 校验是否为SM2裸公钥，解析失败时抛出异常
                convertSM2PublicKey(str);
            }
        }
        return str;
    }

    public static String getPublicKeyStrByBase64(String br) throws Exception {
        java.io.StringReader reader = new java.io.StringReader(br);
        PemReader pemReader = new PemReader(reader);
        // Returns the Base64 of the first PEM block's content with its labels removed, whatever
        // the block type.
        PemObject pemObject = pemReader.readPemObject();
        return Base64.toBase64String(pemObject.getContent());
    }

    /**
     * 从文件读取X509证书
     *
     * @param file 证书文件
     * @return
     */
    public static X509Certificate getCertFromB64File(File file) {
        // 通过工厂类获取 X509Certificate
        CertificateFactory cf = null;
        X509Certificate x509Cert = null;
        try {
            //读取证书文件
            FileReader fr = new FileReader(file);
            BufferedReader br = new BufferedReader(fr);
            StringBuffer sb = new StringBuffer();
            String line = null;
            try {
                // Lines are joined with no separator, dropping the breaks, before getCertFromStr
                // strips the labels; a read failure is printed and null is returned.
                while ((line = br.readLine()) != null) {
                    sb.append(line);
                }
            } finally {
                fr.close();
                br.close();
            }
            return CertUtil.getCertFromStr(sb.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static X509Certificate getCertFromFullStr(String str) {
        CertificateFactory cf = null;
        X509Certificate x509Cert = null;
        try {
            cf = CertificateFactory.getInstance("X.509", "BC");
            // String.getBytes uses the platform default charset. A parse failure prints the error
            // and returns null.
            InputStream inStream = new ByteArrayInputStream(str.getBytes());
            x509Cert = (X509Certificate) cf.generateCertificate(inStream);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return x509Cert;
    }

    /**
     * PEM证书转字节数组
     *
     * @param b64Cert
     * @return
     */
    public static byte[] fullB64ToBytes(String b64Cert) {
        byte[] bsCert = null;
        try {
            //去掉文件头,去掉文件尾,去回车换行
            b64Cert = b64Cert.replace(CERT_HEAD, "");
            b64Cert = b64Cert.replace(CERT_TAIL, "");
            b64Cert = b64Cert.replace("\r", "");
            b64Cert = b64Cert.replace("\n", "");
            // Unlike fullB64toStr, escaped backslash sequences are not removed here. Null input or
            // invalid Base64 is caught, printed, and null is returned.
            bsCert = Base64.decode(b64Cert);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bsCert;
    }

    /**
     * 把base64的证书格式化为PEM格式
     *
     * @param cert
     * @return
     */
    public static String strToFullB64(String cert) {
        StringBuffer sb = new StringBuffer();
        String certb64tmp = "";
        int flag = 0;
        try {
            certb64tmp = cert;
            // flag records whether the length is an exact multiple of 64. For 130 characters, two
            // 64-character lines end in CRLF, the 2-character remainder follows, flag is 1, and a
            // CRLF precedes the trailer. For 128 characters both lines already end in CRLF, the
            // remainder is empty, flag is 0, and the trailer follows directly. Null input is
            // caught and returns null.
            if (certb64tmp.length() % 64 == 0) {
                flag = 0;
            } else {
                flag = 1;
            }
            int i = 0;
            for (i = 0; i < certb64tmp.length() / 64; i++) {
                sb.append(certb64tmp.substring(i * 64, (i + 1) * 64) + "\r\n");
            }
            sb.append(certb64tmp.substring(i * 64));
            if (flag == 0) {
                sb.insert(0, "-----BEGIN CERTIFICATE-----\r\n");
                sb.append("-----END CERTIFICATE-----");
            } else {
                sb.insert(0, "-----BEGIN CERTIFICATE-----\r\n");
                sb.append("\r\n-----END CERTIFICATE-----");
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    public static int getVersionByCertStr(String certStr) {
        // Returns X509Certificate.getVersion, which is 1, 2 or 3.
        X509Certificate x509Certificate = getCertFromStr(certStr);
        return x509Certificate.getVersion();
    }


    public static String getSNByCertStr(String certStr) {
        X509Certificate x509Certificate = getCertFromStr(certStr);
        // The serial number is lowercase hexadecimal without leading zeros, so serial 255 gives
        // "ff"; enPEncCert formats its serial numbers the same way.
        return x509Certificate.getSerialNumber().toString(16);
    }

    public static String getIssuerByCertStr(String certStr) throws NamingException {
        X509Certificate x509Certificate = getCertFromStr(certStr);
        // Takes the RFC 2253 text of the issuer from the X500Principal and passes it through
        // DnUtil.getRFC4519X500Name, unlike getIssuerByX509Cert, which decodes the issuer straight
        // from the TBS bytes.
        String issuerName = x509Certificate.getIssuerX500Principal().getName();
        return DnUtil.getRFC4519X500Name(issuerName).toString();
    }

    public static String getIssuerByX509Cert(X509Certificate cert) throws NamingException, CertificateEncodingException {
        byte[] encoded = cert.getTBSCertificate();
        ASN1Sequence seq = ASN1Sequence.getInstance(encoded);
        int seqStart = 0;
        // A TBSCertificate opens with an explicitly tagged [0] version for v2 and v3 certificates,
        // so the offset stays 0 and the elements run version, serial, signature, issuer at 3,
        // validity, subject at 5. A v1 certificate omits the tag, seqStart becomes -1, and the
        // issuer is at index 2.
        if (!(seq.getObjectAt(0) instanceof ASN1TaggedObject)) {
            seqStart = -1;
        }

        // The Name is decoded with RFC4519StyleUpperCase, and its toString is returned without the
        // reordering applied in getDnByPKCS10.
        ASN1Encodable objectAt = seq.getObjectAt(3 + seqStart);
        X500Name x500Name = X500Name.getInstance(RFC4519StyleUpperCase.INSTANCE, objectAt.toASN1Primitive());
        return x500Name.toString();

    }

    public static String getSubjectByCertStr(String certStr) throws NamingException, CertificateEncodingException {
        X509Certificate x509Certificate = getCertFromStr(certStr);
        return getSubjectByX509Cert(x509Certificate);
    }

    public static String getSubjectByX509Cert(X509Certificate x509Certificate) throws NamingException, CertificateEncodingException {
        byte[] encoded = x509Certificate.getTBSCertificate();
        ASN1Sequence seq = ASN1Sequence.getInstance(encoded);
        int seqStart = 0;
        if (!(seq.getObjectAt(0) instanceof ASN1TaggedObject)) {
            seqStart = -1;
        }

        // The subject sits two places after the issuer: index 5 when the version tag is present, 4
        // for a v1 certificate.
        ASN1Encodable objectAt = seq.getObjectAt(5 + seqStart);
        X500Name x500Name = X500Name.getInstance(RFC4519StyleUpperCase.INSTANCE, objectAt.toASN1Primitive());
        return x500Name.toString();
    }

    /**
     * Date.toString renders the instant in the JVM default time zone; getNotAfterTimeByCertStr
     * does the same for the end of validity.
     */
    public String getNotbeforeTimeByCertStr(String certStr) {
        X509Certificate x509Certificate = getCertFromStr(certStr);
        return x509Certificate.getNotBefore().toString();
    }

    public String getNotAfterTimeByCertStr(String certStr) {
        X509Certificate x509Certificate = getCertFromStr(certStr);
        return x509Certificate.getNotAfter().toString();
    }

    public String getSubjectPublicKeyInfoByCertStr(String certStr) {
        X509Certificate x509Certificate = getCertFromStr(certStr);
        // Returns the DER bytes of the subject key identifier extension, still wrapped in their
        // OCTET STRING, decoded as a platform-charset string, or null when the extension is
        // absent.
        return null == x509Certificate.getExtensionValue(Extension.subjectKeyIdentifier.toString()) ? null :
                new String(x509Certificate.getExtensionValue(Extension.subjectKeyIdentifier.toString()));
    }

    public String getIssuerUniqueIdByCertStr(String certStr) {
        X509Certificate x509Certificate = getCertFromStr(certStr);
        // Reads the same subject key identifier extension as the method above and returns it the
        // same way.
        return null == x509Certificate.getExtensionValue(Extension.subjectKeyIdentifier.toString()) ? null :
                new String(x509Certificate.getExtensionValue(Extension.subjectKeyIdentifier.toString()));

    }

    public static String getBasicConstraints(String certStr) {
        X509Certificate x509Certificate = getCertFromStr(certStr);
        // Applies the same raw-bytes-as-string conversion to the basic constraints extension,
        // returning null when it is absent.
        return null == x509Certificate.getExtensionValue(Extension.basicConstraints.toString()) ? null :
                new String(x509Certificate.getExtensionValue(Extension.basicConstraints.toString()));
    }

    /**
     * 按顺序返回签名证书、序列号及加密证书信息
     *
     * @param signCert
     * @param encCert
     * @return
     * @throws Exception
     */
    public static Map<String, Object> enPEncCert(X509Certificate signCert, X509Certificate encCert, Integer keyAlg) throws Exception {
        Map<String, Object> result = new HashMap<>();
        // signCert is stored as PEM text and both serial numbers as lowercase hex. What encCert
        // holds depends on the global Constants.BASE_ALG_TYPE, not on keyAlg.
        result.put("signCert", CertUtil.writeObject(signCert));
        //X.509证书序列号，转十六进制字符串
        result.put("signSn", signCert.getSerialNumber().toString(16));
        result.put("encSn", encCert.getSerialNumber().toString(16));
        // NIST算法直接导出加密证书，否则导出数字信封
        if (Constants.BASE_ALG_TYPE.intValue() == RsaAlgUtils.NIST_ALG.intValue()) {
            result.put("encCert", writeObject(encCert));
        } else {
            // Outside NIST mode, EnvelopedDataUtil.getEnvelopedData wraps the encryption
            // certificate for keyAlg, and the result is stored as Base64 of its DER encoding
            // rather than PEM.
            SM2EnvelopedData sm2EnvelopedData = EnvelopedDataUtil.getEnvelopedData(keyAlg, encCert);
            result.put("encCert", new String(Base64.toBase64String(sm2EnvelopedData.getEncoded("DER"))));
        }
        return result;
    }

    public static String formatEncCert(X509Certificate encCert, Integer keyAlg) throws Exception {
        // Produces the same value as the encCert entry of enPEncCert, so the two must stay in
        // step.
        if (Constants.BASE_ALG_TYPE.intValue() == RsaAlgUtils.NIST_ALG.intValue()) {
            return CertUtil.writeObject(encCert);
        } else {
            SM2EnvelopedData sm2EnvelopedData = EnvelopedDataUtil.getEnvelopedData(keyAlg, encCert);
            return new String(Base64.toBase64String(sm2EnvelopedData.getEncoded("DER")));
        }
    }

    public static List<Extension> genExtensions(X509Certificate cert) throws CertificateEncodingException, IOException {
        List<Extension> extensions = new ArrayList<>();
        X509CertificateHolder holder = new X509CertificateHolder(cert.getEncoded());
        // Extensions are copied in the certificate's own order and keep their critical flags; a
        // certificate without extensions gives an empty list.
        List list = holder.getExtensionOIDs();
        for (Object e : list) {
            extensions.add(holder.getExtension((ASN1ObjectIdentifier) e));
        }
        return extensions;
    }

    public static PublicKey convertSM2PublicKey(String base64) throws Exception {
        // Accepts the Base64 with or without PUBLIC KEY labels and with real or escaped line
        // breaks.
        base64 = base64.replace(PUBLIC_KEY_HEAD, "").replace(PUBLIC_KEY_TAIL, "");
        base64 = base64.replace("\r", "").replace("\n", "");
        base64 = base64.replace("\\r", "").replace("\\n", "");
        int digestLen = 32;
        // The decoded bytes must be a leading byte followed by 32-byte X and 32-byte Y, as written
        // by convertBitStringSM2PublicKey. The leading byte is not checked, input under 65 bytes
        // throws IndexOutOfBoundsException, and any extra bytes are ignored.
        byte[] b = Base64.decode(base64);
        byte[] x = new byte[digestLen];
        System.arraycopy(b, 1, x, 0, digestLen);
        byte[] y = new byte[digestLen];
        System.arraycopy(b, digestLen + 1, y, 0, digestLen);
        return convertSM2PublicKey(x, y);
    }

    public static String convertBitStringSM2PublicKey(ECPublicKey publicKey) throws Exception {
        return convertBitStringSM2PublicKey(publicKey.getW().getAffineX(), publicKey.getW().getAffineY());
    }

    /**
     * asUnsignedByteArray(32, ...) throws IllegalArgumentException if a coordinate needs more than
     * 32 bytes.
     */
    public static String convertBitStringSM2PublicKey(BigInteger x, BigInteger y) throws Exception {
        // Each coordinate is left-padded with zero bytes to exactly 32 bytes.
        return convertBitStringSM2PublicKey(BigIntegers.asUnsignedByteArray(32, x), BigIntegers.asUnsignedByteArray(32, y));
    }

    public static String convertBitStringSM2PublicKey(byte[] x, byte[] y) throws Exception {
        // Only 32-byte coordinates are accepted; any other length throws before output is built.
        if (x.length != 32 || y.length != 32)
            throw new Exception("x or y length error x: " + x.length + " y: " + y.length);

        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        // Writes the uncompressed point form: one 0x04 byte, then X, then Y, 65 bytes in all,
        // which Base64 turns into 88 characters.
        outputStream.write(4);
        outputStream.write(x);
        outputStream.write(y);
        return new String(Base64.encode(outputStream.toByteArray()));
    }

    public static PublicKey convertSM2PublicKey(byte[] x, byte[] y) throws Exception {
        // Builds the point on the named SM2 curve and wraps it as a BC EC public key carrying that
        // curve name; convertECPublicKey(byte[], byte[], String) does the same for any named
        // curve.
        ECParameterSpec ecParameterSpec = ECNamedCurveTable.getParameterSpec(GMSSLX509Utils.ECC_SM2_NAME);
        ECCurve curve = ecParameterSpec.getCurve();
        ECPublicKeySpec ecPublicKeySpec = new ECPublicKeySpec(curve.createPoint(BigIntegers.fromUnsignedByteArray(x),
                BigIntegers.fromUnsignedByteArray(y)), ecParameterSpec);
        return new BCECPublicKey(GMSSLX509Utils.ECC_SM2_NAME, ecPublicKeySpec, BouncyCastleProvider.CONFIGURATION);
    }

    /**
     * 从文件读取私钥
     *
     * @param path
     * @return
     */
    public static PrivateKey getPrivateKey(String path) {
        try {
            File file = new File(path);
            // A missing file returns null instead of throwing, so callers must check for null.
            if (!file.exists()) {
                return null;
            }
            Object object;
            try (PEMParser pemParser = new PEMParser(new FileReader(file))) {
                object = pemParser.readObject();
            }
            PEMDecryptorProvider decProv = new JcePEMDecryptorProviderBuilder().build(null);
            JcaPEMKeyConverter converter = new JcaPEMKeyConverter().setProvider("BC");
            KeyPair kp = null;
            // Uses the same conversion as getRootPrivateKey, so a PEM block that is not a key pair
            // fails the cast and becomes ServiceException.
            if (object instanceof PEMEncryptedKeyPair) {
                kp = converter.getKeyPair(((PEMEncryptedKeyPair) object).decryptKeyPair(decProv));
            } else {
                kp = converter.getKeyPair((PEMKeyPair) object);
            }
            return kp.getPrivate();
        } catch (Exception e) {
            throw new ServiceException("读取私钥时异常：" + e.getMessage());
        }
    }


    public static PublicKey getPublicKey(String path) {
        try {
            File file = new File(path);
            // A missing file returns null rather than throwing.
            if (!file.exists()) {
                return null;
            }
            Object obj;
            try (PEMParser parser = new PEMParser(new FileReader(file))) {
                obj = parser.readObject();
            }
            // PEMParser returns a SubjectPublicKeyInfo for a PUBLIC KEY block. For other block
            // types getInstance throws an exception outside the IOException catch, which
            // propagates unwrapped.
            SubjectPublicKeyInfo info = SubjectPublicKeyInfo.getInstance(obj);
            JcaPEMKeyConverter converter = new JcaPEMKeyConverter().setProvider("BC");
            return converter.getPublicKey(info);
        } catch (IOException e) {
            throw new ServiceException("读取公钥时异常：" + e.getMessage());
        }
    }

    /**
     * 公钥算法：RSA为Constants.RSA_ALG，SM2曲线的EC公钥为Constants.SM2_ALG，其它EC公钥为Constants.NIST_ALG
     */
    public static int getKeyAlgFromPublicKey(PublicKey publicKey) {
        // RSA is recognised by key type; every other key is classified by its encoded algorithm
        // parameters.
        if (publicKey instanceof RSAPublicKey) {
            return Constants.RSA_ALG;
        }
        SubjectPublicKeyInfo keyInfo = SubjectPublicKeyInfo.getInstance(publicKey.getEncoded());
        // Only a key whose algorithm parameters are the named-curve OID sm2p256v1 counts as SM2.
        // Keys on other curves, keys with explicit curve parameters, and any other non-RSA type
        // all return NIST_ALG.
        if (GMObjectIdentifiers.sm2p256v1.equals(keyInfo.getAlgorithm().getParameters())) {
            return Constants.SM2_ALG;
        }
        return Constants.NIST_ALG;
    }

    /**
     * P10申请中的公钥算法，取值同getKeyAlgFromPublicKey
     */
    public static int getKeyAlgFromP10(String p10) {
        // Parsing failures from getPublicKeyFromP10 surface as RuntimeException.
        return getKeyAlgFromPublicKey(getPublicKeyFromP10(p10));
    }

    /**
     * 以口令保护的P12密钥库保存CA根证书私钥（config.path下的private.jks）
     */
    public static void saveRootPrivateKey(X509Certificate rootCert, PrivateKey privateKey) throws Exception {
        // The path is the configured private-key directory joined directly with the JKS file-name
        // constant, while the store written is PKCS12; readRootPrivateKey uses the same path and
        // alias.
        savePrivateKeyToP12(Constants.CA_CERT_PRIVATE_PATH + Constants.CA_CERT_PRIVATE_FILE_NAME_JKS,
                Constants.CA_ROOT_CERT_ALIAS, rootCert, privateKey);
    }

    public static PrivateKey readRootPrivateKey() throws Exception {
        return readPrivateKeyFromP12(Constants.CA_CERT_PRIVATE_PATH + Constants.CA_CERT_PRIVATE_FILE_NAME_JKS,
                Constants.CA_ROOT_CERT_ALIAS);
    }

    /**
     * 以口令保护的P12密钥库保存CA服务器签名、加密证书私钥
     */
    public static void saveServerPrivateKey(X509Certificate signCert, PrivateKey signPrivateKey,
                                            X509Certificate encCert, PrivateKey encPrivateKey) throws Exception {
        // Signing and encryption keys go to two separate stores with their own file names and
        // aliases. The first save completes before the second starts, so a failure in the second
        // leaves the first file already written.
        savePrivateKeyToP12(Constants.CA_CERT_PRIVATE_PATH + Constants.CA_SERVER_SIGN_PRIVATE_FILE_NAME_JKS,
                Constants.CA_SERVER_SIGN_CERT_ALIAS, signCert, signPrivateKey);
        savePrivateKeyToP12(Constants.CA_CERT_PRIVATE_PATH + Constants.CA_SERVER_ENC_PRIVATE_FILE_NAME_JKS,
                Constants.CA_SERVER_ENC_CERT_ALIAS, encCert, encPrivateKey);
    }

    /**
     * isSign true reads the signing store; false reads the encryption store.
     */
    public static PrivateKey readCaServerPrivateKey(boolean isSign) throws Exception {
        if (isSign) {
            return readPrivateKeyFromP12(Constants.CA_CERT_PRIVATE_PATH + Constants.CA_SERVER_SIGN_PRIVATE_FILE_NAME_JKS,
                    Constants.CA_SERVER_SIGN_CERT_ALIAS);
        }
        return readPrivateKeyFromP12(Constants.CA_CERT_PRIVATE_PATH + Constants.CA_SERVER_ENC_PRIVATE_FILE_NAME_JKS,
                Constants.CA_SERVER_ENC_CERT_ALIAS);
    }

    /**
     * 以口令保护的P12密钥库保存用户CA证书私钥（config.path下&lt;caId&gt;/private.jks）
     */
    public static void saveUserCaCertPrivateKey(X509Certificate caCert, PrivateKey privateKey, Long caId) throws Exception {
        // The root and user CA stores share the file name and alias; only the directory differs,
        // because the user CA goes in a subdirectory named by caId.
        savePrivateKeyToP12(Constants.CA_CERT_PRIVATE_PATH + caId + File.separator + Constants.CA_CERT_PRIVATE_FILE_NAME_JKS,
                Constants.CA_ROOT_CERT_ALIAS, caCert, privateKey);
    }

    public static PrivateKey readUserCaCertPrivateKey(Long caId) throws Exception {
        return readPrivateKeyFromP12(Constants.CA_CERT_PRIVATE_PATH + caId + File.separator + Constants.CA_CERT_PRIVATE_FILE_NAME_JKS,
                Constants.CA_ROOT_CERT_ALIAS);
    }

    private static void savePrivateKeyToP12(String path, String alias, X509Certificate cert, PrivateKey privateKey) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12", BouncyCastleProvider.PROVIDER_NAME);
        // load(null, null) starts an empty store, so the file written holds only this one entry
        // and replaces whatever was at the path.
        keyStore.load(null, null);
        // The same Constants secret protects the key entry and, when stored, the whole keystore;
        // the stored chain is only the single given certificate.
        keyStore.setKeyEntry(alias, privateKey, Constants.SAFE_SECRET_STRING.toCharArray(), new X509Certificate[]{cert});
        File file = new File(path);
        // Missing parent directories are created, and the output stream overwrites any existing
        // file.
        if (null != file.getParentFile() && !file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            keyStore.store(out, Constants.SAFE_SECRET_STRING.toCharArray());
        }
    }

    private static PrivateKey readPrivateKeyFromP12(String path, String alias) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12", BouncyCastleProvider.PROVIDER_NAME);
        try (FileInputStream in = new FileInputStream(path)) {
            // The store is opened with the same Constants secret used when saving, and a missing
            // file throws FileNotFoundException.
            keyStore.load(in, Constants.SAFE_SECRET_STRING.toCharArray());
        }
        // getKey returns null when the alias is absent, so a store saved under a different alias
        // yields null rather than an exception.
        return (PrivateKey) keyStore.getKey(alias, Constants.SAFE_SECRET_STRING.toCharArray());
    }

}
