/*
 * Reads a JSON configuration, recovers an encryption certificate from an SM2 digital envelope,
 * splits a PKCS#7 signing chain into the signing certificate and the remaining certificates, and
 * hands all of them to GMSSLTomcatUtils to open an HTTPS port. addHttpsPort drives this in order:
 * getTomcatProperties yields paths and key settings, getEncCertByEnvelopData decrypts the envelope
 * into certificate text, getCertFromStr turns that text into an X509Certificate, and
 * getCertsByCertChain unpacks the chain. getCertFromStr tries three decoders in turn, and each
 * returns null on failure instead of throwing. The static initializer registers BouncyCastle under
 * "BC", which the chain converter looks up by name.
 */
package com.ralvalor.pki.gmssl.tomcat.tools.main;

import com.alibaba.fastjson.JSONObject;
import com.ralvalor.pki.ca.core.pkcs7.SM2EnvelopedData;
import com.ralvalor.pki.gmssl.core.utils.GMSSLX509Utils;
import com.ralvalor.pki.gmssl.crypto.utils.GMSSLSM2EncryptUtils;
import com.ralvalor.pki.gmssl.crypto.utils.GMSSLSM4ECBEncryptUtils;
import com.ralvalor.pki.gmssl.tomcat.utils.GMSSLTomcatUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.security.Security;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.cms.EncryptedContentInfo;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.util.Store;
import org.bouncycastle.util.encoders.Base64;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ResolveCertUtils {

    private static Logger logger = LoggerFactory.getLogger(ResolveCertUtils.class);

    // 证书头
    public static final String CERT_HEAD = "-----BEGIN CERTIFICATE-----";
    // 证书尾
    public static final String CERT_TAIL = "-----END CERTIFICATE-----";

    // 公钥头
    public static final String PUBLIC_KEY_HEAD = "-----BEGIN PUBLIC KEY-----";
    // 公钥尾
    public static final String PUBLIC_KEY_TAIL = "-----END PUBLIC KEY-----";

    static {

        // Registers the provider only when none is present under "BC"; getCertsByCertChain selects
        // it by that name through setProvider, so the lookup there depends on this registration.
        if (Security.getProvider("BC") == null) {
            Security.addProvider(new BouncyCastleProvider());
        }

    }

    /**
     * GMTomcat增加https端口
     * 流程： 
     * 1、获取配置信息
     * 2、解析加密证书（根据文件中的数字信封）
     * 3、解析签名证书链(从证书链中取出与加密证书主题相同的签名证书，其余作为根证书)
     * 4、增加https端口
     * 
     * @param confPath
     * @throws Exception
     */
    public static void addHttpsPort(String confPath) throws Exception {

        // STEP 1: 获取配置文件信息
        TomcatPropertiesEntry tomcatProperties = null;
        // Only an IOException from reading the file is handled here; malformed JSON or a missing
        // "Tomcat" object raises a runtime exception that propagates out of addHttpsPort.
        try {
            tomcatProperties = ResolveCertUtils.getTomcatProperties(confPath);
        } catch (IOException e) {
            logger.error("获取配置信息失败", e);
            // Failures in steps 1 to 3 all end this way, logging and returning normally, so a
            // caller cannot tell from the return alone whether a port was opened.
            return;
        }

        System.out.println(tomcatProperties.toString());

        // STEP 2： 解析加密证书
        X509Certificate encCert;
        try {
             // The envelope file holds Base64 text; its raw bytes go straight to
             // getEncCertByEnvelopData, which does the decoding.
             byte[] encData = GMSSLX509Utils.readFileToByte(tomcatProperties.getEncCertPath());
             String cert =
             ResolveCertUtils.getEncCertByEnvelopData( tomcatProperties.getEncKeyIndex(),
             tomcatProperties.getEncPriKey(), encData);
            // 加密证书B64
            encCert = ResolveCertUtils.getCertFromStr(cert);
            // getCertFromStr signals an undecodable certificate with null rather than an
            // exception, so this check is the only place step 2 notices it.
            if (encCert == null) {
                logger.error("解析加密证书失败");
                return;
            }
        } catch (Exception e) {
            logger.error("解析加密证书链失败", e);
            return;
        }

        // STEP 3： 解析签名证书
        X509Certificate sign = null;
        List<X509Certificate> rootCerts = new ArrayList<X509Certificate>();

        try {
            // file2String returns null instead of throwing when the file cannot be read; the parse
            // failure that follows is caught by the handler below.
            String signCert = ResolveCertUtils.file2String(new File(tomcatProperties.getSignCertPath()), "utf-8");

            List<X509Certificate> certs = ResolveCertUtils.getCertsByCertChain(signCert);
            for (X509Certificate cert : certs) {
                // Matching is by subject name only: a certificate whose subject equals the
                // encryption certificate's becomes the signing certificate (the last one if
                // several match), and every other chain entry is collected as a root.
                if (cert.getSubjectX500Principal().equals(encCert.getSubjectX500Principal())) {
                    sign = cert;
                } else {
                    rootCerts.add(cert);
                }
            }

        } catch (Exception e) {
            logger.error("解析签名证书链失败", e);
            return;
        }
        // Exceptions from opening the port are not caught here and reach the caller.
        GMSSLTomcatUtils.openHttpsPortByYunHsm(rootCerts, sign, encCert, tomcatProperties.getEncKeyIndex(),
                tomcatProperties.getEncPriKey(), tomcatProperties.getTomcatPath(), tomcatProperties.getHttpsPort());

    }

    /**
     * Like addHttpsPort, this goes through getCertFromStr, which tolerates PEM headers, line
     * breaks and hex input.
     */
    public X509Certificate getEncCert(int keyIndex, String priKeyPwd, String path) throws Exception {

        // 数字信封base64
        byte[] data = GMSSLX509Utils.readFileToByte(path);
        // Repeats step 2 of addHttpsPort through the same static helpers and returns null when the
        // decrypted text is not a certificate.
        String cert = ResolveCertUtils.getEncCertByEnvelopData(keyIndex, priKeyPwd, data);
        return ResolveCertUtils.getCertFromStr(cert);
    }

    /**
     * 解析证书链
     * 
     * @param p7b
     * @return
     * @throws CMSException
     * @throws CertificateException
     */
    public static List<X509Certificate> getCertsByCertChain(String p7b) throws CMSException, CertificateException {
        List<X509Certificate> certificateList = new ArrayList<X509Certificate>();

        // The string is Base64-decoded directly, with no header removal, and the result is parsed
        // as CMS SignedData.
        CMSSignedData cmsSignedData = new CMSSignedData(Base64.decode(p7b));
        Store<X509CertificateHolder> store = cmsSignedData.getCertificates();
        // A null selector matches every certificate in the store, so all embedded certificates are
        // returned in the order the store yields them.
        Collection collection = store.getMatches(null);
        for (Iterator it = collection.iterator(); it.hasNext();) {
            X509CertificateHolder x509CertificateHolder = (X509CertificateHolder) it.next();
            // Each holder is converted with a converter bound to the provider registered as "BC"
            // in the static block.
            X509Certificate x509Certificate = new JcaX509CertificateConverter().setProvider("BC")
                    .getCertificate(x509CertificateHolder);
            certificateList.add(x509Certificate);
        }

        return certificateList;

    }

    public static String file2String(File file, String encoding) {

        InputStreamReader reader = null;
        StringWriter writer = new StringWriter();

        try {
            // A null or blank encoding falls back to the platform default charset.
            if (encoding != null && !"".equals(encoding.trim())) {
                reader = new InputStreamReader(new FileInputStream(file), encoding);
            } else {
                reader = new InputStreamReader(new FileInputStream(file));
            }

            // 将输入流写入输出流
            char[] buffer = new char[2048];
            int n = 0;
            // Copies in 2048-character chunks until read returns -1 at end of stream; any failure
            // prints the stack trace and yields null.
            while (-1 != (n = reader.read(buffer))) {
                writer.write(buffer, 0, n);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // The reader is closed on every path, and closing it also closes the FileInputStream
            // it wraps.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // 返回转换结果
        if (writer != null) {
            return writer.toString();
        } else {
            return null;
        }

    }

    public static TomcatPropertiesEntry getTomcatProperties(String confPath) throws IOException {
        TomcatPropertiesEntry propertiesEntry = new TomcatPropertiesEntry();

        File file = new File(confPath);
        // The file must hold a JSON object with a "Tomcat" member; each setter below reads one key
        // from it, and an absent key yields null.
        String jsonString = FileUtils.readFileToString(file, "UTF-8");

        JSONObject dataJson = JSONObject.parseObject(jsonString);
        JSONObject tomcatProperties = dataJson.getJSONObject("Tomcat");

        propertiesEntry.setTomcatPath(tomcatProperties.getString("tomcatPath"));
        propertiesEntry.setRootCertPath(tomcatProperties.getString("rootCertPath"));
        propertiesEntry.setSignCertPath(tomcatProperties.getString("signCertPath"));
        propertiesEntry.setEncCertPath(tomcatProperties.getString("encCertPath"));
        // getInteger returns an Integer object, so a missing key gives null here rather than zero.
        propertiesEntry.setEncKeyIndex(tomcatProperties.getInteger("encKeyIndex"));
        propertiesEntry.setEncPriKey(tomcatProperties.getString("encPriKey"));
        propertiesEntry.setHttpsPort(tomcatProperties.getInteger("httpsPort"));
        propertiesEntry.setCryptoType(tomcatProperties.getString("cryptoType"));
        return propertiesEntry;
    }

    /**
     * 解密数字信封
     * 
     * @param data
     * @return
     * @throws Exception
     */
    public static String getEncCertByEnvelopData(int keyIndex, String priKeyPwd, byte[] data) throws Exception {

        // The input bytes are Base64 text and are decoded before the ASN.1 envelope is parsed.
        SM2EnvelopedData envelopedData = SM2EnvelopedData.getInstance(Base64.decode(data));
        // 接收者信息
        ASN1Set recipientInfos = envelopedData.getRecipientInfos();
        // Only the first recipient info is read; within its sequence the loop keeps the last
        // DEROctetString element as the encrypted symmetric key.
        ASN1Sequence derSequence = (ASN1Sequence) recipientInfos.getObjectAt(0);
        DEROctetString pwdSymmetricKey = null;
        for (int i = 0; i < derSequence.size(); i++) {
            Object object = null;
            if ((object = derSequence.getObjectAt(i)) instanceof DEROctetString) {
                pwdSymmetricKey = (DEROctetString) object;
            }
        }
        // 加密内容信息
        EncryptedContentInfo encryptedContentInfo = envelopedData.getEncryptedContentInfo();
        // 加密后的数据
        ASN1OctetString encryptedContent = encryptedContentInfo.getEncryptedContent();
        // 加密证书密钥(SM2)加密后的(SM4)密钥
        String base64Enc = Base64.toBase64String(pwdSymmetricKey.getOctets());
        // The key octets are re-encoded as Base64 and decrypted with the private key at keyIndex
        // using priKeyPwd; the result is the SM4 key for the content.
        String symmetricKey = GMSSLSM2EncryptUtils.decryptASN1ByYunhsm(keyIndex, priKeyPwd, base64Enc);
        // The encrypted content is likewise passed as Base64 and decrypted in ECB mode with PKCS7
        // padding; the returned string is the certificate text that getCertFromStr parses.
        String encCert = GMSSLSM4ECBEncryptUtils.decryptByBCWithPKCS7Padding(symmetricKey,
                new String(Base64.toBase64String(encryptedContent.getOctets())));

        return encCert;
    }

    /**
     * 将B64的证书 或16进制的证书内容 --> 证书恢复为证书对象
     * 
     * @param str
     * @return
     */
    public static X509Certificate getCertFromStr(String str) {
        // 去除头尾
        str = str.replace(CERT_HEAD, "").replace(CERT_TAIL, "");
        // Real CR and LF characters go first, then the next step removes the two-character
        // escapes, so "MIIB\\r\\nAbc" ends as "MIIBAbc".
        str = str.replace("\r", "").replace("\n", "");
        // 文件中原来是"\r\n"，这里处理之后，变成了\\r\\n
        str = str.replace("\\r", "").replace("\\n", "");

        // Decoders run in the order Base64, raw string bytes, then hex; the first non-null result
        // wins, and null is returned when all three fail.
        X509Certificate x509Cert = ResolveCertUtils.getCertFromB64(str);
        if (x509Cert == null) {
        	x509Cert = ResolveCertUtils.getCertFromNormalStr(str);
        }
        if (x509Cert == null) {
        	x509Cert = ResolveCertUtils.getCertFromStr16(str);
        }
        return x509Cert;
    }

    /**
     * B64 --> Certificate
     * 
     * @param b64
     * @return
     */
    private synchronized static X509Certificate getCertFromB64(String b64) {
        // The three decoders are synchronized static methods sharing the class lock, so concurrent
        // calls run one at a time; each call builds a fresh BouncyCastleProvider rather than using
        // the registered one.
        try {
            // 取得证书工厂
            CertificateFactory cf = CertificateFactory.getInstance("X.509", new BouncyCastleProvider());

            // A hex string is also made of valid Base64 characters, so it decodes to bytes that
            // are not a certificate; any resulting exception is caught and the null return lets
            // getCertFromStr try the next decoder.
            byte[] bsCert = Base64.decode(b64);
            InputStream inStream = new ByteArrayInputStream(bsCert);
            X509Certificate x509Cert = (X509Certificate) cf.generateCertificate(inStream);

            return x509Cert;

        } catch (Exception e) {
        	System.err.println("getCertFromB64 error: " + e.toString());
            return null;
        }
    }
    
    /**
     * 原始字符串 --> 证书（将str转成16进制数组，然后转证书）
     * @param str
     * @return
     */
    private synchronized static X509Certificate getCertFromStr16(String str) {
    	byte[] bs = hex2byte(str);
    	try {
            // 取得证书工厂
            CertificateFactory cf = CertificateFactory.getInstance("X.509", new BouncyCastleProvider());

            // When hex2byte returned null, this constructor throws, and the catch below turns that
            // into a null result.
            InputStream inStream = new ByteArrayInputStream(bs);
            X509Certificate x509Cert = (X509Certificate) cf.generateCertificate(inStream);

            return x509Cert;

        } catch (Exception e) {
        	System.err.println("getCertFromFullStr error: " + e.toString());
            return null;
        }
    }
    
    public static byte[] hex2byte(String str) {
    	if (null == str || str.equals("")) {
    		return null;
    	}
    	str = str.trim();
    	StringBuffer sb = new StringBuffer(str);
    	int len = sb.length();
    	// Each byte needs two hex digits, so odd lengths are rejected; trimming happens after the
    	// empty check, so an all-space string reaches here with length zero and also returns null.
    	if (len == 0 || len % 2 == 1) {
    		return null;
    	}
    	byte[] b = new byte[len/2];
    	try {
    		for (int i = 0; i < len; i+=2) {
            	// Each pair is parsed as a hex literal, e.g. "3082" gives 0x30 and then 0x82,
            	// stored as (byte) 0x82 = -126; a non-hex pair makes decode throw and the whole
            	// result becomes null.
            	b[i/2] = (byte) Integer.decode("0x" + sb.substring(i, i+2)).intValue();
    		}
    		return b;
    	} catch (Exception e) {
    		return null;
    	}
    }
    
    
    /**
     * 原始字符串 --> 证书
     * @param str
     * @return
     */
    private synchronized static X509Certificate getCertFromNormalStr(String str) {
    	try {
            // 取得证书工厂
            CertificateFactory cf = CertificateFactory.getInstance("X.509", new BouncyCastleProvider());

            // getBytes uses the platform default charset, and this path succeeds only when the
            // remaining text is a form CertificateFactory can parse on its own.
            InputStream inStream = new ByteArrayInputStream(str.getBytes());
            X509Certificate x509Cert = (X509Certificate) cf.generateCertificate(inStream);

            return x509Cert;

        } catch (Exception e) {
        	System.err.println("getCertFromFullStr error: " + e.toString());
            return null;
        }
    }

}
