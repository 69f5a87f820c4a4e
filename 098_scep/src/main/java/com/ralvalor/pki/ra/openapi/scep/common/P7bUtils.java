/*
 * Converts PKCS#7 certificate chains between lists of X509Certificate, CMS objects and PEM text.
 * To build a chain, createCertChainByCerts makes a certs-only SignedData and passes it through
 * writeP7bPem to writePemObject. Parsing goes through CMSSignedData and ends in
 * getX509CertificateListFromSignedData. The byte[] form of resolveCertChain tries PEM, then
 * line-joined base64, then raw binary, and sorts the result with CertUtils. The static block
 * registers the Bouncy Castle provider that the "BC" lookups here depend on, and most failures are
 * logged and rethrown as a plain Exception that wraps the cause.
 */
package com.ralvalor.pki.ra.openapi.scep.common;

import com.ralvalor.pki.ra.core.util.cert.CertUtils;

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
    private static final Logger logger = LoggerFactory.getLogger(P7bUtils.class);

    static {
        // Needed before getCertListFromB64 asks for provider "BC" and before the certificate
        // converter selects it by name. Security.addProvider does nothing if the provider is
        // already installed.
        Security.addProvider(new BouncyCastleProvider());
    }

    public static final String PKCS7_TYPE = "PKCS7";

    public static final String PKCS_BEGIN_HEADER = "-----BEGIN PKCS7-----";

    public static final String PKCS_END_HEADER = "-----END PKCS7-----";

    /**
     * 将p7b对象转换成Pem格式的字符串
     * @param cmsSignedData
     * @return
     * @throws Exception
     */
    public static String writeP7bPem(CMSSignedData cmsSignedData)throws Exception{
        try {
            // Encodes the whole CMS ContentInfo as DER and labels it PKCS7, so the PEM text is
            // framed by the same header and footer as PKCS_BEGIN_HEADER and PKCS_END_HEADER.
            PemObject pemObject = new PemObject(PKCS7_TYPE,cmsSignedData.toASN1Structure().getEncoded("DER"));
            return writePemObject(pemObject);
        } catch (Exception e) {
            logger.error("将p7b对象转换为Pem格式异常",e);
            throw new Exception("将p7b对象转换为Pem格式异常",e);
        }
    }

    /**
     * 打印pemObject格式，每行64个字符
     * @param pemObject
     * @return
     * @throws Exception
     */
    public static String writePemObject(PemObject pemObject) throws Exception{
        // PemWriter base64-encodes the content in 64-character lines between the BEGIN and END
        // lines. The flush must run before toString, or buffered text would be missing. A failure
        // while closing is only logged, so the text already produced is still returned.
        PemWriter pemWriter = null;
        try {
            StringWriter stringWriter = new StringWriter();
            pemWriter = new PemWriter(stringWriter);
            pemWriter.writeObject(pemObject);
            pemWriter.flush();
            return stringWriter.toString();
        } catch (Exception e) {
            logger.error("打印pemObject对象异常",e);
            throw new Exception("打印pemObject对象异常",e);
        } finally {
            try {
                if(null != pemWriter){
                    pemWriter.close();
                }
            } catch (Exception e) {
                logger.error("关闭文件流异常",e);
            }
        }
    }

    /**
     * 将p7b对象转换成Pem格式的字符串
     * @param contentInfo
     * @return
     * @throws Exception
     */
    public static String writeP7bPem(ContentInfo contentInfo) throws Exception{
        try {
            PemObject pemObject = new PemObject(PKCS7_TYPE,contentInfo.getEncoded("DER"));
            return writePemObject(pemObject);
        } catch (Exception e) {
            logger.error("将p7b对象转换为Pem格式异常",e);
            throw new Exception("将p7b对象转换为Pem格式异常",e);
        }
    }

    /**
     * 根据签名证书，加密证书集合合成证书链
     * @param certificateList
     * @return
     * @throws Exception
     */
    public static String createCertChainByCerts(List<X509Certificate> certificateList) throws Exception{
        CMSSignedDataGenerator gen = new CMSSignedDataGenerator();
        try {
            // Empty content and no signers added to the generator, so the result carries only the
            // certificates: a degenerate certs-only SignedData.
            CMSProcessableByteArray msg= new CMSProcessableByteArray("".getBytes());

            JcaCertStore jcaCertStore = new JcaCertStore(certificateList);
            gen.addCertificates(jcaCertStore);
            CMSSignedData cmsSignedData = gen.generate(msg);
            // toASN1Structure produces a ContentInfo, which selects the ContentInfo overload of
            // writeP7bPem.
            return writeP7bPem(cmsSignedData.toASN1Structure());
        } catch (Exception e) {
            logger.error("创建证书链异常",e);
            throw new Exception("创建证书链异常",e);
        }
    }

    /**
     * 依次按pem、base64、二进制格式解析p7b证书链，并对证书排序
     * @param b
     * @throws Exception
     * @return
     */
    public static  List<X509Certificate> resolveCertChain(byte[] b) throws Exception {
        // Fallback order: if PEM parsing fails for any reason, the bytes are read as base64 text;
        // if that also fails, they are read as binary CMS. An exception from the binary attempt
        // propagates to the caller. The result of every successful path is passed through
        // CertUtils.sortCerts.
        List<X509Certificate> list ;
        InputStream inputStream = null;
        try {
            inputStream = new ByteArrayInputStream(b);
            list = resolvePemCertChain(inputStream);
            return CertUtils.sortCerts(list);
        }catch (Exception e){//第一层，按pem格式解析失败
            logger.error("字节流转换异常",e);
            // A fresh stream is needed because resolvePemCertChain closes the first one and may
            // already have consumed it.
            inputStream = new ByteArrayInputStream(b);
            try{//第二层，按base64格式的证书链解析
                list = resolveBase64CertChain(inputStream);
            }catch (Exception e1){//按二进制格式的证书链解析
                list = resolveByteCertChain(b);
            }
            return CertUtils.sortCerts(list);
        }finally {
            try {
                if(null != inputStream){
                    inputStream.close();
                }
            } catch (Exception e) {
                logger.error("关闭文件流异常",e);
            }
        }
    }

    /**
     * Strips the PKCS7 PEM header, footer and CR/LF, then base64-decodes the rest as CMS. Unlike
     * the byte[] overload, the list is returned in store order and not sorted.
     */
    public static List<X509Certificate> resolveCertChain(String certChain) throws Exception{
        String b64Cert = certChain.replace(P7bUtils.PKCS_BEGIN_HEADER, "");
        b64Cert = b64Cert.replace(P7bUtils.PKCS_END_HEADER,"");
        b64Cert = b64Cert.replace("\r","");
        b64Cert = b64Cert.replace("\n","");
        try {
            CMSSignedData cmsSignedDataResolve = new CMSSignedData(Base64.decode(b64Cert));
            return getX509CertificateListFromSignedData(cmsSignedDataResolve);
        }catch (Exception e){
            throw new Exception("解析证书链异常",e);
        }
    }

    /**
     * 从字节流中获取byte[]
     * @param in
     * @return
     * @throws Exception
     */
    public static byte[] convertBytesFromStream(FileInputStream in) throws Exception{
        // The array is sized by available() and filled by one read call, so the length returned is
        // whatever available() reported.
        try {
            int count = in.available();
            byte[] b = new byte[count];
            in.read(b, 0, count);
            return b;
        } catch (Exception e) {
            logger.error("流读取异常",e);
            throw new Exception("流读取异常",e);
        }
    }

    /**
     * 转换pem格式的证书链
     * @param in
     * @return
     * @throws Exception
     */
    public static List<X509Certificate> resolvePemCertChain(InputStream in) throws Exception{
        // Only the first PEM block is read, and its type label is not checked. If no block is
        // found, readPemObject yields null and getContent fails; the wrapped exception is what
        // sends resolveCertChain(byte[]) on to its base64 attempt. The caller's stream is closed
        // in every case.
        try {
            Reader reader = new InputStreamReader(in);
            PemReader pemReader = new PemReader(reader);
            PemObject pemObject = pemReader.readPemObject();
            CMSSignedData cmsSignedDataResolve = new CMSSignedData(pemObject.getContent());
            return getX509CertificateListFromSignedData(cmsSignedDataResolve);
        } catch (Exception e) {
            throw new Exception("转换pem格式证书链异常",e);
        }finally {
            if(null != in){
                in.close();
            }
        }
    }

    /**
     * 从P7路径证书中获取证书集合
     * @param info
     * @return
     */
    public static List<X509Certificate> getCertListFromB64(byte[] info){
        // Returns null both for null input and when parsing fails; the failure is logged, not
        // thrown. The Bouncy Castle CertificateFactory reads every certificate it finds in the
        // stream.
        if(null == info){
            return null;
        }
        CertificateFactory cf = null;
        List<X509Certificate> certificates = null;
        try {
            InputStream inStream=new ByteArrayInputStream(info);
            cf=CertificateFactory.getInstance("X.509", "BC");
            certificates = (List<X509Certificate>) cf.generateCertificates(inStream);
        } catch (Exception e) {
            logger.error("解析证书链异常",e);
        }
        return certificates;
    }

    /**
     * 转换Base64格式的证书链
     * @param in
     * @return
     * @throws Exception
     */
    public static List<X509Certificate> resolveBase64CertChain(InputStream in) throws Exception{
        // The stream is first flattened into one string with the line breaks removed, so base64
        // wrapped over many lines decodes as a single block.
        try {
            String p7b = readBase64FromFile(in);
            CMSSignedData cmsSignedData = new CMSSignedData(Base64.decode(p7b));
            return getX509CertificateListFromSignedData(cmsSignedData);
        } catch (Exception e) {
            throw new Exception("转换base64格式的证书链异常",e);
        }
    }

    /**
     * 转换二进制格式的证书链
     * @param in
     * @return
     * @throws Exception
     */
    public static List<X509Certificate> resolveByteCertChain(byte[] in) throws Exception{
        // Treats the bytes directly as an encoded CMS SignedData with no text decoding.
        try {
            CMSSignedData cmsSignedData = new CMSSignedData(in);
            return getX509CertificateListFromSignedData(cmsSignedData);
        } catch (Exception e) {
            throw new Exception("转换base64格式的证书链异常",e);
        }
    }

    /**
     * 从cmsSignedData中获取证书链
     * @param cmsSignedData
     * @return
     * @throws Exception
     */
    public static List<X509Certificate> getX509CertificateListFromSignedData(CMSSignedData cmsSignedData) throws Exception{
        // getMatches(null) selects every certificate in the SignedData store. Each holder is
        // converted with the BC provider, so the list keeps store order and is empty when the
        // message carries no certificates.
        List<X509Certificate> certificateList = new ArrayList<X509Certificate>();
        try{
            Store<X509CertificateHolder> store = cmsSignedData.getCertificates();
            Collection c = store.getMatches(null);
            Iterator<X509CertificateHolder> it = c.iterator();
            while (it.hasNext()) {
                X509CertificateHolder x509CertificateHolder =  it.next();
                X509Certificate  x509Certificate = new JcaX509CertificateConverter()
                        .setProvider(BouncyCastleProvider.PROVIDER_NAME)
                        .getCertificate(x509CertificateHolder);
                certificateList.add(x509Certificate);
            }
            return certificateList;
        }catch (Exception e){
            throw new Exception("从cmsSignedData中获取证书链异常",e);
        }
    }

    /**
     * 从文件中读取base64转换的字符串
     * @param in
     * @return
     * @throws Exception
     */
    public static String readBase64FromFile(InputStream in) throws Exception{
        // Concatenates every line with its terminator dropped. The stream passed in is closed in
        // the finally block, so callers cannot read it afterwards.
        StringBuffer stringBuffer = new StringBuffer();
        try {
            BufferedReader br = null;
            String pemStr = "";
            br = new BufferedReader(new InputStreamReader(in));
            while((pemStr = br.readLine()) != null){
                stringBuffer.append(pemStr);
            }
            return stringBuffer.toString();
        } catch (Exception e) {
            throw new Exception("从文件中解析base64字符串",e);
        } finally {
            if(null != in){//关闭文件流
                in.close();
            }
        }
    }

}
