/*
 * Converts between PEM text, bare Base64 and BouncyCastle/JCA objects for SM2 certificates,
 * PKCS#10 requests, public keys and PKCS#7 chains, and also creates SM2 key pairs and signed
 * requests. The static block registers the BouncyCastle provider when the class loads, and every
 * "BC" lookup below depends on it. Most parsers strip PEM head, tail and line breaks,
 * Base64-decode, then hand the bytes to a BouncyCastle factory. Many of them print the stack trace
 * and return null instead of throwing, so callers must check for null. getCertFromStr feeds all
 * the string-based accessors (version, serial, issuer, subject, validity, extensions);
 * sortCertChain produces the root-first order that verifyCertChainSign expects.
 */
package com.ralvalor.pki.core.ca.util.gm.cert;

import com.ralvalor.pki.ca.core.exception.ServiceException;
import com.ralvalor.pki.ca.core.pkcs7.EnvelopedDataUtil;
import com.ralvalor.pki.ca.core.pkcs7.SM2EnvelopedData;
import com.ralvalor.pki.ca.core.ca.util.gm.GMBaseUtil;
import com.ralvalor.pki.gmssl.core.utils.GMSSLX509Utils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.CharArrayWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECGenParameterSpec;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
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
import org.bouncycastle.openssl.jcajce.JcePEMDecryptorProviderBuilder;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.bouncycastle.pkcs.PKCS10CertificationRequestBuilder;
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequestBuilder;
import org.bouncycastle.util.BigIntegers;
import org.bouncycastle.util.Store;
import org.bouncycastle.util.encoders.Base64;
import org.bouncycastle.util.io.pem.PemObject;
import org.bouncycastle.util.io.pem.PemReader;

public class CertUtil extends GMBaseUtil {
    public static final String P10_HEAD = "-----BEGIN CERTIFICATE REQUEST-----";
    public static final String P10_TAIL = "-----END CERTIFICATE REQUEST-----";
    public static final String CERT_HEAD = "-----BEGIN CERTIFICATE-----";
    public static final String CERT_TAIL = "-----END CERTIFICATE-----";
    public static final String PUBLIC_KEY_HEAD = "-----BEGIN PUBLIC KEY-----";
    public static final String PUBLIC_KEY_TAIL = "-----END PUBLIC KEY-----";


    static {
        // Once this runs, "BC" resolves for every static method here; addProvider leaves the
        // provider list unchanged if a provider with that name is already installed.
        Security.addProvider(new BouncyCastleProvider());
    }


    /**
     * 裁剪证书中的头和尾
     * 不管是单向证书还是双向证书，堆证书的base64的判断应该 是  BEGIN CERTIFICATE
     * @param fullB64Cert
     * @return
     */
    public static String fullB64toStr(String fullB64Cert) {
        String b64Cert = null;
        // Null or empty input gives null, not an empty string.
        if ((null == fullB64Cert) || (0 == fullB64Cert.length())) {
            return null;
        }

        try {
            // Only the certificate head and tail are removed, then CR and LF, leaving one Base64
            // line; e.g. HEAD, CRLF, "MIIB", CRLF, "AQ==", CRLF, TAIL becomes "MIIBAQ==".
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
     * 生成密钥对
     *
     * @return
     */
    public static KeyPair createSm2KeyPair() {
        // 生成随机的secureRandom
        SecureRandom random = new SecureRandom();
        KeyPairGenerator keyPairGenerator;
        try {
            // An "EC" generator from the BC provider, set up with the named curve sm2p256v1,
            // yields SM2 keys; any failure is printed and null is returned.
            keyPairGenerator = KeyPairGenerator.getInstance("EC", "BC");
            keyPairGenerator.initialize(new ECGenParameterSpec("sm2p256v1"), random);
            KeyPair keyPair = keyPairGenerator.generateKeyPair();
            return keyPair;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 写入根证书私钥的指定位置
     *
     * @param privateKey
     */
    public static void writeRootPri(PrivateKey privateKey) {
        // Writes the key as PEM to a fixed file path and replaces whatever that file held.
        writeObjToFile(privateKey, "/home/appuser/conf/ca/private.key");
    }

    public static void writeObjToFile(Object obj, String path) {
        // The object is PEM-encoded into memory first, so an encoding failure never opens the
        // file; any failure becomes a RuntimeException without the cause attached.
        CharArrayWriter out = new CharArrayWriter();
        PEMWriter pw = new PEMWriter(out);
        FileOutputStream fos = null;
        try {
            pw.writeObject(obj);
            // Closing the PEMWriter flushes its text into the CharArrayWriter; reading out before
            // this could give incomplete text.
            pw.close();
            fos = new FileOutputStream(path);
            fos.write(out.toString().getBytes());
            fos.close();
        } catch (Exception e) {
            throw new RuntimeException("写入文件失败");
        } finally {
            // Covers the case where write throws before the close in the try block; a second close
            // after success does no harm.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ignored) {
                }
            }
        }

    }

    /**
     * 证书转成字符串
     *
     * @param obj
     * @return
     */
    public static String writeObject(Object obj) throws Exception {
        // The result is the PEM text from GMSSLX509Utils.writePEM, head and tail lines included.
        StringWriter stringWriter = new StringWriter();
        GMSSLX509Utils.writePEM(obj, stringWriter);
        return stringWriter.toString();
    }

    /**
     * 证书转成byte[]
     *
     * @param x509cert
     * @return
     */
    public static byte[] writeObjectToByteArray(X509Certificate x509cert) throws Exception {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        OutputStreamWriter outputStreamWriter = new OutputStreamWriter(byteArrayOutputStream);
        GMSSLX509Utils.writePEM(x509cert, outputStreamWriter);
        return byteArrayOutputStream.toByteArray();
    }

    public static PublicKey getPublicKeyFromP10(String p10) {
        try {
            // Accepts the request with or without head and tail; real CR/LF and the two-character
            // sequences \r and \n are all stripped before decoding. Only IOException is turned
            // into null; other exceptions propagate.
            p10 = p10.replace(P10_TAIL, "").replace(P10_HEAD, "");
            p10 = p10.replace("\r", "").replace("\n", "");
            p10 = p10.replace("\\r", "").replace("\\n", "");
            //转换
            PKCS10CertificationRequest re = new PKCS10CertificationRequest(Base64.decode(p10));
            // The BC converter turns the request's SubjectPublicKeyInfo into a JCA PublicKey, so
            // an SM2 key comes back as a BC EC key.
            JcaPEMKeyConverter converter = new JcaPEMKeyConverter().setProvider("BC");
            PublicKey publicKey = converter.getPublicKey(re.getSubjectPublicKeyInfo());
            return publicKey;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String getp10StrFromBr(BufferedReader br) throws IOException {
        PemReader pemReader = new PemReader(br);
        // Only the first PEM block in the reader is read; the return value is its DER content as
        // single-line Base64 with no head or tail.
        PemObject pemObject = pemReader.readPemObject();
        PKCS10CertificationRequest re = new PKCS10CertificationRequest(pemObject.getContent());
        JcaPEMKeyConverter converter = new JcaPEMKeyConverter().setProvider("BC");
        // 校验P10中的公钥可被解析
        converter.getPublicKey(re.getSubjectPublicKeyInfo());
        return Base64.toBase64String(pemObject.getContent());
    }

    /**
     * 获得P10中的主题
     *
     * @param p10 不带头的base64
     * @return
     */
    public static Object getDnFromP10(String p10) {
        try {
            // 转化P10
            PKCS10CertificationRequest re = new PKCS10CertificationRequest(Base64.decode(p10));
            return re.getSubject().toString();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * 生成p10
     *
     * @return P10
     */
    public static PKCS10CertificationRequest createSm2P10(X500Name subject, PublicKey publicKey, PrivateKey privateKey) {
        try {
            // The request covers subject and publicKey and is signed with SM3WITHSM2 by
            // privateKey, which must match publicKey for the request signature to verify; any
            // failure is rethrown with its cause.
            PKCS10CertificationRequestBuilder csrBuilder = new JcaPKCS10CertificationRequestBuilder(subject, publicKey);
            ContentSigner signerBuilder = new JcaContentSignerBuilder("SM3WITHSM2").setProvider("BC")
                    .build(privateKey);
            final PKCS10CertificationRequest pkcs10CertificationRequest = csrBuilder.build(signerBuilder);
            return pkcs10CertificationRequest;
        } catch (Exception e) {
            throw new RuntimeException("生成P10出现异常", e);
        }
    }


    /**
     * 下载证书链的时候需要，对证书链重新排序
     *
     * @param certList
     * @return
     */
    public static X509Certificate[] sortCertChain(List<X509Certificate> certList) {
        // The result is root-first: the self-issued cert goes to index 0, every other cert is
        // keyed by its issuer string, and each later slot takes the cert whose issuer equals the
        // previous subject. E.g. [user(issuer Sub), root, sub(issuer Root)] gives map {Root→sub,
        // Sub→user}, then slot 1 = sub and slot 2 = user. Exactly one self-issued cert and
        // distinct issuers are expected; a later duplicate overwrites the earlier one.
        X509Certificate[] x509Certs = new X509Certificate[certList.size()];
        Map<String, Object> map = new HashMap<String, Object>();
        String rootSubejct = "";
        for (int i = 0; i < certList.size(); i++) {
            X509Certificate cert = certList.get(i);
            String subject = cert.getSubjectDN().toString();
            String issuer = cert.getIssuerDN().toString();
            // The self-issued test ignores case, while the map lookups below match the exact
            // toString form.
            if (subject.toLowerCase().equals(issuer.toLowerCase())) {
                x509Certs[0] = cert;
                rootSubejct = issuer;
            } else {
                map.put(issuer, cert);
            }
        }
        for (int i = 1; i < certList.size(); i++) {
            // A missing link gives null here, and the next line then throws NullPointerException.
            X509Certificate cert = (X509Certificate) map.get(rootSubejct);
            x509Certs[i] = cert;
            rootSubejct = cert.getSubjectDN().toString();
        }
        return x509Certs;
    }

    /**
     * 验证证书链
     *
     * @param x509Certs
     * @return
     */
    public static boolean verifyCertChainSign(X509Certificate[] x509Certs) {
        // Expects the root-first order from sortCertChain: cert i is checked against the public
        // key of cert i-1. The root's own signature is not checked, a one-element array gives
        // true, and an empty array throws.
        X509Certificate rootCert = x509Certs[0];
        //根证书不需验证
        for (int i = 1; i < x509Certs.length; i++) {
            X509Certificate userCert = x509Certs[i];
            try {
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
     * 获得私钥
     *
     * @param path
     * @return
     */
    public PrivateKey getRootPrivateKey(String path) {
        // Reads the first PEM object. An encrypted key pair is decrypted with a provider built
        // from a null password; anything else is cast to PEMKeyPair. So a bare PKCS#8 key or a
        // certificate fails, and that failure is wrapped in ServiceException.
        try {
            PEMParser pemParser = new PEMParser(new FileReader(path));
            Object object;
            try {
                object = pemParser.readObject();
            } finally {
                pemParser.close();
            }
            PEMDecryptorProvider decProv = new JcePEMDecryptorProviderBuilder().build(null);
            JcaPEMKeyConverter converter = new JcaPEMKeyConverter().setProvider("BC");
            KeyPair kp = null;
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
     * 传入带头尾的证书，返回X509Certificate
     *
     * @param str
     * @return
     */
    public static X509Certificate getCertFromStr(String str) {
        // Strips head, tail, real line breaks and literal \r / \n sequences. The stripped text is
        // tried first directly with the X.509 factory, then as Base64-decoded DER; if both fail,
        // the result is null.
        str = str.replace(CERT_HEAD, "").replace(CERT_TAIL, "");
        str = str.replace("\r", "").replace("\n", "");
        str = str.replace("\\r", "").replace("\\n", "");
        X509Certificate x509Cert = null;
        //尝试用带证书头尾的字符串读取证书
        x509Cert = CertUtil.getCertFromFullStr(str);
        if (x509Cert == null) {
            //尝试用不带证书头尾的字符串读取证书
            x509Cert = CertUtil.getCertFromB64(str);
        }
        return x509Cert;
    }


    /**
     * 传入base64编码的证书字符串（没有头尾），返回X509Certificate
     *
     * @param b64
     * @return
     */
    public static X509Certificate getCertFromB64(String b64) {
        CertificateFactory cf = null;
        X509Certificate x509Cert = null;
        try {
            // Any failure, bad Base64 included, is printed and gives null.
            cf = CertificateFactory.getInstance("X.509", "BC");
            byte[] bsCert = Base64.decode(b64);
            InputStream inStream = new ByteArrayInputStream(bsCert);
            x509Cert = (X509Certificate) cf.generateCertificate(inStream);
            return x509Cert;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String getPublicKeyStrBySubjectKeyInfo(String br) throws Exception {
        StringReader stringReader = new StringReader(br);
        PemReader pemReader = new PemReader(stringReader);
        PemObject pemObject = pemReader.readPemObject();
        // Takes the PEM public-key block's SubjectPublicKeyInfo and returns only its BIT STRING
        // bytes (for an uncompressed EC point 04‖X‖Y) as Base64, dropping the algorithm
        // identifier.
        SubjectPublicKeyInfo subjectPublicKeyInfo = SubjectPublicKeyInfo.getInstance(pemObject.getContent());
        return Base64.toBase64String(subjectPublicKeyInfo.getPublicKeyData().getBytes());
    }

    public static void main(String[] args) throws Exception {
        System.out.println(Integer.MAX_VALUE);
    }

    /**
     * 解析公钥byte
     *
     * @param str
     * @return
     */
    public static String getPublicKeyStrKeyByBr(String str) throws Exception {
        // Tries three forms in turn: PEM SubjectPublicKeyInfo gives the raw key bits; any other
        // PEM block gives its whole content. Failing both, the input is parsed as a raw SM2 point
        // only to validate it and is returned unchanged; if that also fails, the exception
        // propagates.
        try {
            System.out.println(str);
            return CertUtil.getPublicKeyStrBySubjectKeyInfo(str);
        } catch (Exception e) {
            try {
                return CertUtil.getPublicKeyStrByBase64(str);
            } catch (Exception e1) {
                convertSM2PublicKey(str);
                return str;
            }
        }
    }

    public static String getPublicKeyStrByBase64(String br) throws Exception {
        StringReader reader = new StringReader(br);
        PemReader pemReader = new PemReader(reader);
        // Unlike getPublicKeyStrBySubjectKeyInfo, this returns the whole DER of the first PEM
        // block, so a PUBLIC KEY block keeps its algorithm identifier; input with no PEM block
        // makes pemObject null and throws.
        PemObject pemObject = pemReader.readPemObject();
        return Base64.toBase64String(pemObject.getContent());
    }


    /**
     * 根据证书文件读入X509Certificate
     *
     * @param
     * @return
     */
    public static X509Certificate getCertFromB64File(File file) {
        CertificateFactory cf = null;
        X509Certificate x509Cert = null;
        try {
            // Lines are concatenated without separators and decoded as bare Base64, so the file is
            // expected to hold no PEM head or tail; any failure gives null.
            FileReader fr = new FileReader(file);
            BufferedReader br = new BufferedReader(fr);
            StringBuffer sb = new StringBuffer();
            String line = null;
            try {
                while ((line = br.readLine()) != null) {
                    sb.append(line);
                }
            } finally {
                fr.close();
                br.close();
            }
            byte[] bsCert = Base64.decode(sb.toString());
            InputStream inStream = new ByteArrayInputStream(bsCert);
            cf = CertificateFactory.getInstance("X.509", "BC");
            x509Cert = (X509Certificate) cf.generateCertificate(inStream);
            return x509Cert;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * 将full字符串转换成java的X509Certificate
     *
     * @param str
     */
    public static X509Certificate getCertFromFullStr(String str) {
        CertificateFactory cf = null;
        X509Certificate x509Cert = null;
        try {
            cf = CertificateFactory.getInstance("X.509", "BC");
            // The string's bytes go straight to the BC X.509 factory; any parse failure gives
            // null.
            InputStream inStream = new ByteArrayInputStream(str.getBytes());
            x509Cert = (X509Certificate) cf.generateCertificate(inStream);
            return x509Cert;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * 裁剪证书中的头和尾
     *
     * @param b64Cert
     * @return
     */
    public static byte[] fullB64ToBytes(String b64Cert) {
        byte[] bsCert = null;
        try {
            // Same stripping as fullB64toStr, but the result is decoded to DER bytes; null input
            // or bad Base64 is printed and gives null.
            b64Cert = b64Cert.replace(CERT_HEAD, "");
            b64Cert = b64Cert.replace(CERT_TAIL, "");
            b64Cert = b64Cert.replace("\r", "");
            b64Cert = b64Cert.replace("\n", "");
            bsCert = Base64.decode(b64Cert);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bsCert;
    }


    /**
     * 为证书加上头和尾，并按64字符换行
     *
     * @return
     */
    public static String strToFullB64(String cert) {
        StringBuffer sb = new StringBuffer();
        String certb64tmp = "";
        try {
            certb64tmp = cert;
            int flag; //标识 为64倍数返回0
            // The flag avoids a blank line before the tail. With 130 chars there are two 64-char
            // lines, each ending in CRLF, then the 2-char remainder, then CRLF and the tail. With
            // 128 chars the remainder is empty and the tail follows the last CRLF directly. An
            // empty string gives the head, CRLF, then the tail; null gives null.
            if ((certb64tmp.length() % 64) == 0) {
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
                sb.insert(0, CERT_HEAD + "\r\n");
                sb.append(CERT_TAIL);
            } else {
                sb.insert(0, CERT_HEAD + "\r\n");
                sb.append("\r\n" + CERT_TAIL);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return sb.toString();

    }




    /**
     * 输入一串证书，返回P7B格式证书链
     *
     * @param certificateList
     * @return
     * @throws CertificateEncodingException
     * @throws IOException
     */
    public static String createCertChainByCerts(List<X509Certificate> certificateList) throws CertificateEncodingException, IOException {
        CMSSignedDataGenerator gen = new CMSSignedDataGenerator();
        try {
            // Builds a CMS SignedData with no signers and empty content, so only the certificate
            // set carries data; the result is its DER as single-line Base64 (P7B), or null on any
            // failure.
            CMSProcessableByteArray msg = new CMSProcessableByteArray("".getBytes());
            JcaCertStore jcaCertStore = new JcaCertStore(certificateList);
            gen.addCertificates(jcaCertStore);
            CMSSignedData signedData = gen.generate(msg);
            return new String(Base64.encode(signedData.getEncoded()));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * 输入B64编码的P7B格式证书链，返回List<X509Certificate>格式
     *
     * @param p7b
     * @return
     * @throws CMSException
     * @throws CertificateException
     */
    public static List<X509Certificate> getCertsByCertChain(String p7b) throws CMSException, CertificateException {
        List<X509Certificate> certificateList = new ArrayList<X509Certificate>();
        CMSSignedData cmsSignedData = new CMSSignedData(Base64.decode(p7b));
        Store<X509CertificateHolder> store = cmsSignedData.getCertificates();
        // A null selector matches every certificate. The list keeps the order in which the store
        // returns them, with no sorting, so sort it with sortCertChain before verifyCertChainSign.
        Collection collection = store.getMatches(null);
        Iterator<X509CertificateHolder> it = collection.iterator();
        while (it.hasNext()) {
            X509CertificateHolder x509CertificateHolder = it.next();
            X509Certificate x509Certificate = new JcaX509CertificateConverter().setProvider("BC")
                    .getCertificate(x509CertificateHolder);
            certificateList.add(x509Certificate);
        }
        return certificateList;

    }


    /**
     * 输入一串证书，返回CMS格式证书链
     *
     * @param certificateList
     * @return
     * @throws CertificateEncodingException
     * @throws IOException
     */
    public static CMSSignedData createCMSSignedDataByCerts(List<X509Certificate> certificateList) throws CertificateEncodingException, IOException {
        CMSSignedDataGenerator gen = new CMSSignedDataGenerator();
        X509Certificate[] chain = new X509Certificate[certificateList.size()];
        for (int i = 0; i < certificateList.size(); i++) {
            chain[i] = certificateList.get(i);
        }
        try {
            // Same degenerate SignedData as createCertChainByCerts, returned as an object instead
            // of Base64; null on failure.
            CMSProcessableByteArray msg = new CMSProcessableByteArray("".getBytes());
            JcaCertStore jcaCertStore = new JcaCertStore(certificateList);
            gen.addCertificates(jcaCertStore);
            return gen.generate(msg);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 获得证书版本号
     *
     * @param certStr
     * @return
     */
    public static int getVersionByCertStr(String certStr) {
        // If getCertFromStr returns null, this throws NullPointerException; a v3 certificate gives
        // 3.
        X509Certificate x509Certificate = CertUtil.getCertFromStr(certStr);
        return x509Certificate.getVersion();
    }


    /**
     * 获得证书序列号
     *
     * @return
     */
    public static String getSNByCertStr(String certStr) {
        X509Certificate x509Certificate = CertUtil.getCertFromStr(certStr);
        // Lowercase hex without leading zeros, e.g. serial 255 gives "ff".
        return x509Certificate.getSerialNumber().toString(16);
    }

    /**
     * 获得证书 issuer
     *
     * @return
     */
    public static String getIssuerByCertStr(String certStr) {
        X509Certificate x509Certificate = CertUtil.getCertFromStr(certStr);
        // getName() gives the RFC 2253 form, which can differ from the getIssuerDN().toString()
        // strings that sortCertChain compares.
        return x509Certificate.getIssuerX500Principal().getName();
    }

    public static String getIssuerByX509Cert(X509Certificate cert) {
        return cert.getIssuerX500Principal().getName();
    }

    /**
     * 获得证书 Subject
     *
     * @return
     */
    public static String getSubjectByCertStr(String certStr) {
        X509Certificate x509Certificate = CertUtil.getCertFromStr(certStr);
        return x509Certificate.getSubjectX500Principal().getName();
    }

    public static String getSubjectByX509Cert(X509Certificate x509Certificate) {
        return x509Certificate.getSubjectX500Principal().getName();
    }

    /**
     * 获得证书 notbefortime
     *
     * @return
     */
    public String getNotbeforeTimeByCertStr(String certStr) {
        X509Certificate x509Certificate = CertUtil.getCertFromStr(certStr);
        // The text comes from Date.toString, in the JVM's default time zone.
        return x509Certificate.getNotBefore().toString();
    }

    /**
     * 获得证书 notAftertime
     *
     * @return
     */
    public String getNotAfterTimeByCertStr(String certStr) {
        X509Certificate x509Certificate = CertUtil.getCertFromStr(certStr);
        return x509Certificate.getNotAfter().toString();
    }

    /**
     * 获得证书 主体密钥标识符扩展
     *
     * @return
     */
    public String getSubjectPublicKeyInfoByCertStr(String certStr) {
        X509Certificate x509Certificate = CertUtil.getCertFromStr(certStr);
        // getExtensionValue returns the DER OCTET STRING wrapping the extension, so the string
        // holds those encoded bytes decoded with the platform charset, not a hex identifier.
        return null == x509Certificate.getExtensionValue(Extension.subjectKeyIdentifier.toString())
                ? null : new String(x509Certificate.getExtensionValue(Extension.subjectKeyIdentifier.toString()));
    }

    /**
     * 获得证书 主体密钥标识符扩展
     *
     * @return
     */
    public String getIssuerUniqueIdByCertStr(String certStr) {
        X509Certificate x509Certificate = CertUtil.getCertFromStr(certStr);
        // Reads the same subject key identifier extension as getSubjectPublicKeyInfoByCertStr and
        // returns the same value.
        return null == x509Certificate.getExtensionValue(Extension.subjectKeyIdentifier.toString())
                ? null : new String(x509Certificate.getExtensionValue(Extension.subjectKeyIdentifier.toString()));
    }

    /**
     * 设备证书中加密证书分离
     * 根据签名证书和加密证书生成增强型数字信封（适用sm2）
     *
     * @param signCert
     * @param encCert
     * @return
     * @throws Exception
     */
    public static Map<String, Object> enPEncCert(X509Certificate signCert, X509Certificate encCert) throws Exception {
        Map<String, Object> result = new HashMap<>();

        // The map holds signCert as PEM, both serials in hex, and under "encCert" the DER of an
        // SM2 enveloped data, in Base64, that EnvelopedDataUtil builds from encCert.
        result.put("signCert", CertUtil.writeObject(signCert));
        result.put("signSn", signCert.getSerialNumber().toString(16));
        result.put("encSn", encCert.getSerialNumber().toString(16));

        SM2EnvelopedData sm2EnvelopedData = EnvelopedDataUtil.getEnvelopedData(EnvelopedDataUtil.SM2_ALG, encCert);
        result.put("encCert", new String(Base64.toBase64String(sm2EnvelopedData.getEncoded("DER"))));
        return result;
    }


    /**
     * 生成扩展信息
     */
    public static List<org.bouncycastle.asn1.x509.Extension> genExtensions(X509Certificate cert) throws CertificateEncodingException, IOException {
        List<org.bouncycastle.asn1.x509.Extension> extensions = new ArrayList<>();
        // The certificate is re-parsed as a BC holder; each returned Extension keeps its
        // criticality and encoded value, in the holder's OID order.
        X509CertificateHolder holder = new X509CertificateHolder(cert.getEncoded());

        @SuppressWarnings("rawtypes")
        List list = holder.getExtensionOIDs();
        for (Object e : list) {
            extensions.add(holder.getExtension((ASN1ObjectIdentifier) e));
        }

        return extensions;
    }

    public static PublicKey convertSM2PublicKey(String base64) throws Exception {
        base64 = base64.replace(PUBLIC_KEY_HEAD, "").replace(PUBLIC_KEY_TAIL, "");
        base64 = base64.replace("\r", "").replace("\n", "");
        base64 = base64.replace("\\r", "").replace("\\n", "");
        // 32 is the byte size of one coordinate, so X is bytes 1–32 and Y is bytes 33–64; the
        // leading byte is skipped unchecked. The body must be a raw point, not a
        // SubjectPublicKeyInfo, and fewer than 65 bytes throws.
        int digestLen = 32;
        // 65字节公钥  04+x(32byte)+y(32byte)
        byte[] b = Base64.decode(base64);
        byte[] x = new byte[digestLen];
        //源数组；源数组中的起始位置；目标数组；目标数组中的起始位置；要复制的数组元素的数量；
        System.arraycopy(b, 1, x, 0, digestLen);
        byte[] y = new byte[digestLen];
        System.arraycopy(b, digestLen + 1, y, 0, digestLen);
        return convertSM2PublicKey(x, y);
    }

    public static String convertBitStringSM2PublicKey(ECPublicKey publicKey) throws Exception {
        // Takes W's affine coordinates; the result is the Base64 form that
        // convertSM2PublicKey(String) reads back.
        return convertBitStringSM2PublicKey(publicKey.getW().getAffineX(), publicKey.getW().getAffineY());
    }

    public static String convertBitStringSM2PublicKey(BigInteger x, BigInteger y) throws Exception {
        // Each coordinate is left-padded with zeros to 32 bytes for the check below.
        return convertBitStringSM2PublicKey(BigIntegers.asUnsignedByteArray(32, x), BigIntegers.asUnsignedByteArray(32, y));
    }


    public static String convertBitStringSM2PublicKey(byte[] x, byte[] y) throws Exception {
        if (x.length != 32 || y.length != 32) {
            throw new Exception("x or y length error " + "x: " + x.length + " y: " + y.length);
        }
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        // 0x04 plus two 32-byte coordinates makes 65 bytes, which encode to 88 Base64 characters.
        outputStream.write(0x04);
        outputStream.write(x);
        outputStream.write(y);

        String encodeBase64 = new String(Base64.encode(outputStream.toByteArray()));
        return encodeBase64;
    }


    /**
     * 国密转换
     *
     * @param x 长度 32
     * @param y 长度 32
     * @return
     * @throws Exception
     */
    public static PublicKey convertSM2PublicKey(byte[] x, byte[] y) throws Exception {
        // Builds a BC EC public key on the named curve sm2p256v1 from the unsigned big-endian
        // coordinates.
        ECParameterSpec ecParameterSpec = ECNamedCurveTable.getParameterSpec("sm2p256v1");
        ECCurve curve = ecParameterSpec.getCurve();
        ECPublicKeySpec ecPublicKeySpec = new ECPublicKeySpec(curve.createPoint(
                BigIntegers.fromUnsignedByteArray(x),
                BigIntegers.fromUnsignedByteArray(y)), ecParameterSpec);
        System.out.println("==========" + ecPublicKeySpec.getClass().getName().toString());
        return new BCECPublicKey("sm2p256v1", ecPublicKeySpec, BouncyCastleProvider.CONFIGURATION);
    }

}
