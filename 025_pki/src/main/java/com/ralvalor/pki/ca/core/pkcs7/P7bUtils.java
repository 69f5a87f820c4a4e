/*
 * Converts between lists of X509Certificate and certificate-only CMS SignedData bundles (p7b). For
 * writing, createCertChainByCerts puts the certificates into a JcaCertStore and generates
 * SignedData around empty content, and writePemObject emits it DER-encoded under a PKCS7 PEM
 * label. For reading, resolveCertChain(byte[]) tries PEM, then line-joined Base64, then raw DER,
 * and each path ends in getX509CertificateListFromSignedData, which converts each holder with the
 * BC provider. The static initializer registers that provider when the class loads, and the
 * lookups by the name "BC" rely on it.
 */
package com.ralvalor.pki.ca.core.pkcs7;

import com.ralvalor.pki.ca.core.util.CertUtils;
import com.ralvalor.pki.ca.core.util.FileUtils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.security.Security;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.util.Store;
import org.bouncycastle.util.encoders.Base64;
import org.bouncycastle.util.io.pem.PemObject;
import org.bouncycastle.util.io.pem.PemReader;
import org.bouncycastle.util.io.pem.PemWriter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class P7bUtils {


    public static final String PKCS7_TYPE = "PKCS7";

    public static final String PKCS_BEGIN_HEADER = "-----BEGIN PKCS7-----";
    public static final String PKCS_END_HEADER = "-----END PKCS7-----";

    private static Logger logger = LoggerFactory.getLogger(P7bUtils.class);
    static {
        Security.addProvider(new BouncyCastleProvider());
    }

    /**
     * 将P7b对象写为pem格式
     * @param cmsSignedData p7b对象
     * @return pem格式字符串
     * @throws Exception
     */
    public static String writeP7bPem(CMSSignedData cmsSignedData) throws Exception {
        try {
            // toASN1Structure gives the ContentInfo wrapper, so the PEM body is the full DER
            // ContentInfo, the same bytes the ContentInfo overload writes.
            PemObject pemObject = new PemObject(PKCS7_TYPE, cmsSignedData.toASN1Structure().getEncoded(ASN1Encoding.DER));
            return writePemObject(pemObject);
        } catch (Exception e) {
            throw new Exception("将p7b对象转换为Pem格式异常", e);
        }
    }

    /**
     * 打印一个pemObject对象
     * @param pemObject pem对象
     * @return 返回pem对象的字符串格式
     * @throws Exception
     */
    public static String writePemObject(PemObject pemObject) throws Exception {
        // Declared outside the try so the finally block can close it; the StringWriter itself
        // holds no resource.
        PemWriter pemWriter = null;
        try {
            StringWriter stringWriter = new StringWriter();
            pemWriter = new PemWriter(stringWriter);
            pemWriter.writeObject(pemObject);
            // PemWriter buffers its output, so it must be flushed before the StringWriter is read,
            // or the returned text could be cut short.
            pemWriter.flush();
            return stringWriter.toString();
        } catch (Exception e) {
            throw new Exception("打印pemObject对象异常", e);
        } finally {
            if (null != pemWriter) {
                pemWriter.close();
            }
        }
    }

    /**
     * 将P7b对象写为pem格式
     * @param contentInfo p7b对象
     * @return pem格式字符串
     * @throws Exception
     */
    public static String writeP7bPem(ContentInfo contentInfo) throws Exception {
        try {
            PemObject pemObject = new PemObject(PKCS7_TYPE, contentInfo.getEncoded(ASN1Encoding.DER));
            return writePemObject(pemObject);
        } catch (Exception e) {
            throw new Exception("将p7b对象转换为Pem格式异常", e);
        }
    }
    
	/**
	 * 根据证书集合创建证书链
	 * @throws Exception
	 */
	public static String createCertChainByCerts(List<X509Certificate> certificateList) throws Exception {
		CMSSignedDataGenerator gen = new CMSSignedDataGenerator();

		try {
			// No signer is added to the generator, so the output carries only the certificate set;
			// the empty array only fills the required content argument and is not encapsulated.
			CMSProcessableByteArray msg = new CMSProcessableByteArray("".getBytes());

            // 将证书集封装为证书管理器
            JcaCertStore jcaCertStore = new JcaCertStore(certificateList);
            // 添加证书集
            gen.addCertificates((Store) jcaCertStore);

            // 生成data
            CMSSignedData cmsSignedData = gen.generate(msg);

            // Goes through the ContentInfo overload, which gives the same PEM text as passing
            // cmsSignedData directly.
            return writeP7bPem(cmsSignedData.toASN1Structure());
		} catch (Exception e) {
			throw new Exception("创建证书链异常", e);
		}
	}

    /**
     * 转换证书链
     * @param b 证书链
     * @return 证书列表
     * @throws Exception
     */
	public static List<X509Certificate> resolveCertChain(byte[] b) throws Exception {
        List<X509Certificate> list;
		// 解析Pem格式证书链
		try {
			InputStream inputStream = new ByteArrayInputStream(b);
			// First attempt is PEM; resolvePemCertChain closes inputStream whether it succeeds or
			// fails.
			list = resolvePemCertChain(inputStream);
		} catch (Exception e) {
            // 解析base64格式系统证书链
            InputStream inputStream = new ByteArrayInputStream(b);
            // A new stream over the same bytes is needed because the PEM attempt closed its own.
            // If the Base64 attempt also fails, the bytes are parsed as raw DER, and a failure
            // there goes to the caller.
            try {
                list = resolveBase64CertChain(inputStream);
            } catch (Exception e1) {
                list = resolveByteCertChain(b);
            }
		}
        // Only this overload passes the list through CertUtils.sortCerts; the String overload
        // returns certificates in the order stored in the SignedData.
        return CertUtils.sortCerts(list);
	}

    /**
     * 转换证书链
     * @param certChain 证书链
     * @return 证书列表
     * @throws Exception
     */
    public static List<X509Certificate> resolveCertChain(String certChain) throws Exception {
        // 先去除头尾
        String b64Cert = certChain.replace(PKCS_BEGIN_HEADER, "");
        // Example: "-----BEGIN PKCS7-----\r\n<body>\r\n-----END PKCS7-----" is reduced to "<body>"
        // before decoding; spaces and tabs are left in place.
        b64Cert = b64Cert.replace(PKCS_END_HEADER, "");
        b64Cert = b64Cert.replace("\r", "");
        b64Cert = b64Cert.replace("\n", "");
        try {
            CMSSignedData cmsSignedDataResolve = new CMSSignedData(Base64.decode(b64Cert));
            return getX509CertificateListFromSignedData(cmsSignedDataResolve);
        } catch (Exception e) {
            throw new Exception("解析证书链异常", e);
        }
    }
	
    public static byte[] convertBytesFromStream(FileInputStream in) throws Exception {
        try {
            // The array is sized from what available() reports at call time and filled by a single
            // read call.
            int count = in.available(); /* 取得输入流的字节数  */
            byte[] b = new byte[count];  /*用来保存输入流的字节信息  */
            /*将输入流中的字节读入b-0指定的数组*/
            in.read(b, 0, count); 
            return b;
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            throw new Exception("流读取异常", e);
        }
    }

    /**
     * 将一个PEM文件解析为证书链
     * @param in pem文件流
     * @return 证书链
     * @throws Exception
     */
    public static List<X509Certificate> resolvePemCertChain(InputStream in) throws Exception {
        try {
            Reader reader = new InputStreamReader(in);
            PemReader pemReader = new PemReader(reader);
            // Only the first PEM block is read, whatever its label, and later blocks are ignored.
            // With no PEM block, readPemObject yields null, and the failure that follows is
            // reported as the wrapped exception below.
            PemObject pemObject = pemReader.readPemObject();
            CMSSignedData cmsSignedDataResolve = new CMSSignedData(pemObject.getContent());
            return getX509CertificateListFromSignedData(cmsSignedDataResolve);
        } catch (Exception e) {
            throw new Exception("转换pem格式证书链异常", e);
        } finally {
            if (null != in) {
                // Closes the caller's stream on success and failure alike.
                in.close();
            }
        }
    }
    
    public static List<X509Certificate> getCertListFromB64(byte[] info) {
		CertificateFactory cf = null;
		List<X509Certificate> certificates = null;
		try {
			InputStream inStream = new ByteArrayInputStream(info);
			// Looks up the BC provider by name, which the static initializer registered.
			cf = CertificateFactory.getInstance("X.509", "BC");
			certificates = (List<X509Certificate>) cf.generateCertificates(inStream);
		} catch (Exception e) {
			// Any parse failure is logged and swallowed, so callers get null instead of an
			// exception and must check for it.
			logger.error(e.getMessage(), e);
		}
		return certificates;

	}

    /**
     * base64解析证书链
     *
     * @param in 证书链base64文件流
     * @return 证书链
     * @throws Exception
     */
    public static List<X509Certificate> resolveBase64CertChain(InputStream in) throws Exception {
        try {
            // 读取base的文件内容
            String p7b = readBase64FromFile(in);
            CMSSignedData cmsSignedData = new CMSSignedData(Base64.decode(p7b));
            return getX509CertificateListFromSignedData(cmsSignedData);
        } catch (Exception e) {
            throw new Exception("转换base64格式的证书链异常", e);
        }
    }
    
    /**
     * byte解析证书链
     *
     * @param in 证书链字节
     * @return 证书链
     * @throws Exception
     */
    public static List<X509Certificate> resolveByteCertChain(byte[] in) throws Exception {
        try {
            // Expects the bytes to be the encoded ContentInfo itself, with no text wrapping.
            CMSSignedData cmsSignedData = new CMSSignedData(in);
            return getX509CertificateListFromSignedData(cmsSignedData);
        } catch (Exception e) {
            throw new Exception("转换base64格式的证书链异常", e);
        }
    }
    

    /**
     * 从CMSSignedData提取出证书链
     * @param cmsSignedData 携带数据和证书链的待签对象
     * @return 证书链
     * @throws Exception
     */
    public static List<X509Certificate> getX509CertificateListFromSignedData(CMSSignedData cmsSignedData) throws Exception {
        List<X509Certificate> certificateList = new ArrayList<X509Certificate>();
        try {
            Store<X509CertificateHolder> store = cmsSignedData.getCertificates();
            // A null selector matches every certificate in the store; an empty certificate set
            // gives an empty list, not an error.
            Collection collection = store.getMatches(null);
            Iterator<X509CertificateHolder> it = collection.iterator();

            while (it.hasNext()) {
                X509CertificateHolder x509CertificateHolder = it.next();
                X509Certificate x509Certificate = new JcaX509CertificateConverter()
                        .setProvider("BC").getCertificate(x509CertificateHolder);
                certificateList.add(x509Certificate);
            }
            return certificateList;
        } catch (Exception e) {
            throw new Exception("从cmsSignedData中获取证书链异常", e);
        }
    }

    /**
     * 从文件读取内容为字符串
     * @param in 文件流
     * @return base64字符串
     * @throws Exception
     */
    public static String readBase64FromFile(InputStream in) throws Exception {
        StringBuffer stringBuffer = new StringBuffer();
        try {
            BufferedReader br = null;
            String pemStr = "";
            br = new BufferedReader(new InputStreamReader(in));
            // readLine strips line terminators, so "AB\r\nCD" becomes "ABCD"; empty input gives an
            // empty string, and the stream is left open.
            while ((pemStr = br.readLine()) != null) {
                stringBuffer.append(pemStr);
            }
            return stringBuffer.toString();
        } catch (Exception e) {
            throw new Exception("从文件中解析base64字符串", e);
        }
    }

    // byte --> p7b
    public static void saveP7bByteToFile(byte[] content, String path) throws Exception {
        // 解析B64证书，获取证书集合
        List<X509Certificate> certList = CertUtils.getCertListFromB64(content);
        // 重新封装为p7b信封证书
        String p7bStr = createCertChainByCerts(certList);
        // 存储p7b字符串至文件
        FileUtils.save(p7bStr, path);
    }

}
