/*
 * Builds and reads PKCS#7/CMS SignedData structures: it wraps certificate lists into a
 * certificate-only SignedData rendered as PEM, and it extracts certificate lists from PEM, base64
 * or DER input. resolveCertChain tries the parsers in turn. All of them end in
 * getX509CertificateListFromSignedData, and the result is then passed to CertUtils.sortCerts.
 * verifySignedData checks the first signer of a base64 SignedData against a caller-supplied key,
 * through either the HSM helper or the BC helper. The static initializer registers the Bouncy
 * Castle provider that the "BC" lookups below depend on.
 */
package com.ralvalor.pki.ra.core.pkcs7;

import com.ralvalor.pki.ra.core.common.CommonVariable;
import com.ralvalor.pki.ra.core.util.cert.CertUtils;
import com.ralvalor.pki.ra.core.util.cert.HsmUtils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.Security;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.SignedData;
import org.bouncycastle.asn1.pkcs.SignerInfo;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cms.CMSException;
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

public class SignedDataUtils {

    static {
        // Running at class load makes the "BC" name resolvable for JcaX509CertificateConverter and
        // MessageDigest.getInstance. If the provider is already installed, addProvider leaves it
        // in place and returns -1.
        Security.addProvider(new BouncyCastleProvider());
    }

    /**
     * The PEM label yields "-----BEGIN PKCS7-----" and "-----END PKCS7-----" lines, the same
     * markers the base64 parsers strip off.
     */
    public static final String PKCS7_TYPE = "PKCS7";
    private static Logger logger = LoggerFactory.getLogger(SignedDataUtils.class);

    public static String writeP7bPem(ContentInfo p7b) throws Exception {
        PemWriter pemWriter = null;
        try {
            // The whole ContentInfo is DER-encoded, and PemWriter base64-encodes it between the
            // header and footer lines.
            PemObject pemObject = new PemObject(PKCS7_TYPE, p7b.getEncoded(ASN1Encoding.DER));
            StringWriter stringWriter = new StringWriter();
            pemWriter = new PemWriter(stringWriter);
            pemWriter.writeObject(pemObject);
            // Flushing before reading the StringWriter makes sure any buffered PEM text is in the
            // returned string.
            pemWriter.flush();

            return stringWriter.toString();

        } catch (Exception e) {
            // Any failure is rethrown wrapped. The finally block still closes the writer and only
            // logs a failure to close.
            throw new Exception("将p7b对象转换为Pem格式异常", e);
        } finally {
            try {
                if (null != pemWriter) {
                    pemWriter.close();
                }
            } catch (Exception e) {
            	logger.error("关闭文件流异常", e);
            }
        }
    }

    /**
     * No signer is added to the generator, so the resulting SignedData carries only the given
     * certificates.
     */
    public static String createCertChainByCerts(List<X509Certificate> certificateList) throws Exception {
        CMSSignedDataGenerator gen = new CMSSignedDataGenerator();
        try {
            // generate needs a content object. An empty byte array is supplied because nothing is
            // signed over it.
            CMSProcessableByteArray msg = new CMSProcessableByteArray("".getBytes());
            JcaCertStore jcaCertStore = new JcaCertStore(certificateList);
            gen.addCertificates(jcaCertStore);
            CMSSignedData cmsSignedData = gen.generate(msg);

            return writeP7bPem(cmsSignedData.toASN1Structure());
        } catch (Exception e) {
            throw new Exception("创建证书链异常", e);
        }
    }

    /**
     * Tries base64/PEM text first, then a PEM reader, then raw (or base64) bytes.
     */
    public static List<X509Certificate> resolveCertChain(byte[] signedData) throws Exception {
        // The empty list is replaced by whichever parser succeeds. If all three fail, the
        // exception from resolveByteCertChain propagates to the caller.
        List<X509Certificate> x509Certificates = new ArrayList<X509Certificate>();
        try {
            InputStream inputStream = new ByteArrayInputStream(signedData);
            // Each attempt gets a new ByteArrayInputStream because the base64 and PEM parsers read
            // their stream to the end and close it.
            x509Certificates = resolveBase64CertChain(inputStream);
        } catch (Exception e) {
            InputStream inputStream = new ByteArrayInputStream(signedData);
            try {
                x509Certificates = resolvePemCertChain(inputStream);
            } catch (Exception e1) {
                // This is the last resort: resolveByteCertChain tries raw DER first, then treats
                // the bytes as base64 text.
                x509Certificates = resolveByteCertChain(signedData);
            }
        }

        // Example: for a raw DER file, the base64 attempt fails on the binary text. PemReader then
        // finds no header and returns null, so getContent throws. resolveByteCertChain then parses
        // the DER directly, and the list is sorted here.
        return CertUtils.sortCerts(x509Certificates);
    }

    public static byte[] convertBytesFromStream(FileInputStream in) throws Exception {
        try {
            // The array is sized from available(), the byte count the stream reports as readable
            // without blocking. The stream is not closed here, so the caller keeps ownership of
            // it.
            int count = in.available();
            byte[] b = new byte[count];
            in.read(b, 0, count);
            return b;
        } catch (Exception e) {
            throw new Exception("流读取异常", e);
        }
    }

    public static List<X509Certificate> resolvePemCertChain(InputStream in) throws Exception {
        try {
            Reader reader = new InputStreamReader(in);
            PemReader pemReader = new PemReader(reader);
            // Only the first PEM object is read. Input with no PEM header makes readPemObject
            // return null, so getContent fails and the wrapped exception sends resolveCertChain to
            // its byte fallback.
            PemObject pemObject = pemReader.readPemObject();

            CMSSignedData cmsSignedDataResolve = new CMSSignedData(pemObject.getContent());
            return getX509CertificateListFromSignedData(cmsSignedDataResolve);
        } catch (Exception e) {
            throw new Exception("转换pem格式证书链异常", e);
        } finally {

            // The caller's stream is closed on success and on failure alike.
            try {
                if (null != in) {
                    in.close();
                }
            } catch (Exception e) {
            	logger.error("关闭文件流异常", e);
            }
        }
    }

    public static List<X509Certificate> resolveBase64CertChain(InputStream in) throws Exception {
        try {
            // readBase64FromFile joins the lines without separators, so the base64 body becomes
            // one continuous string.
            String p7b = readBase64FromFile(in);
            // Only the first occurrence of each marker is removed, so the input is expected to
            // hold a single PEM block or bare base64.
            p7b = p7b.replaceFirst("-----BEGIN PKCS7-----", "");
            p7b = p7b.replaceFirst("-----END PKCS7-----", "");

            // A failure here or during certificate extraction is wrapped, and resolveCertChain
            // takes that as the signal to try the PEM reader.
            CMSSignedData cmsSignedData = new CMSSignedData(Base64.decode(p7b));

            return getX509CertificateListFromSignedData(cmsSignedData);
        } catch (Exception e) {
            throw new Exception("转换base64格式的证书链异常", e);
        }
    }

    public static List<X509Certificate> resolveByteCertChain(byte[] in) throws Exception {
        CMSSignedData cmsSignedData = null;
        try {
            // DER is tried first. If it does not parse, the same bytes are base64-decoded with no
            // PEM markers removed.
            cmsSignedData = new CMSSignedData(in);
        } catch (Exception e) {
            cmsSignedData = new CMSSignedData(Base64.decode(in));
        }

        return getX509CertificateListFromSignedData(cmsSignedData);
    }

    /**
     * Follows the same steps as resolveBase64CertChain but takes the text directly. It throws CMS
     * and certificate exceptions unwrapped and leaves the list in store order, unsorted.
     */
    public static List<X509Certificate> getCertsByCertChain(String p7b) throws CMSException,
            CertificateException {
        p7b = p7b.replaceFirst("-----BEGIN PKCS7-----", "");
        p7b = p7b.replaceFirst("-----END PKCS7-----", "");

        List<X509Certificate> certificateList = new ArrayList<X509Certificate>();
        CMSSignedData cmsSignedData = new CMSSignedData(Base64.decode(p7b));

        Store<X509CertificateHolder> store = cmsSignedData.getCertificates();
        // A null selector matches every certificate in the store.
        Collection<X509CertificateHolder> collection = store.getMatches(null);
        Iterator<X509CertificateHolder> it = collection.iterator();

        while (it.hasNext()) {
            X509CertificateHolder x509CertificateHolder = it.next();
            X509Certificate x509Certificate = new JcaX509CertificateConverter().setProvider("BC").getCertificate(x509CertificateHolder);
            certificateList.add(x509Certificate);
        }

        return certificateList;
    }

    /**
     * Conversion failures are wrapped in one exception, so no partial list is returned. The order
     * is whatever the store yields, with no sorting.
     */
    public static List<X509Certificate> getX509CertificateListFromSignedData(CMSSignedData cmsSignedData) throws Exception {
        List<X509Certificate> certificateList = new ArrayList<X509Certificate>();
        try {
            Store<X509CertificateHolder> store = cmsSignedData.getCertificates();
            Collection<X509CertificateHolder> collection = store.getMatches(null);
            Iterator<X509CertificateHolder> it = collection.iterator();

            while (it.hasNext()) {
                X509CertificateHolder x509CertificateHolder = it.next();
                X509Certificate x509Certificate = new JcaX509CertificateConverter().setProvider("BC").getCertificate(x509CertificateHolder);
                certificateList.add(x509Certificate);
            }

            return certificateList;
        } catch (Exception e) {
            throw new Exception("从cmsSignedData中获取证书链异常", e);
        }
    }

    public static String readBase64FromFile(InputStream in) throws Exception {
        StringBuffer stringBuffer = new StringBuffer();
        try {

            BufferedReader br = null;
            String pemStr = "";
            br = new BufferedReader(new InputStreamReader(in));
            // readLine drops line terminators, so the returned string has no line breaks.
            while ((pemStr = br.readLine()) != null) {
                stringBuffer.append(pemStr);
            }
            return stringBuffer.toString();
        } catch (Exception e) {
            throw new Exception("从文件中解析base64字符串", e);

        } finally {
            try {
                if (null != in) {
                    in.close();
                }
            } catch (Exception e) {
            	logger.error("关闭文件流异常", e);
            }
        }
    }


    /**
     * data must be base64 of a DER PKCS#7 ContentInfo wrapping SignedData. Any certificates inside
     * it are ignored, and the key comes from the caller.
     */
    public static boolean verifySignedData(String data, PublicKey publicKey) throws Exception {
        org.bouncycastle.asn1.pkcs.ContentInfo contentInfo = org.bouncycastle.asn1.pkcs.ContentInfo.getInstance(Base64.decode(data));
        // The outer content must be a SignedData; getInstance throws if it is not.
        SignedData signedData = SignedData.getInstance(contentInfo.getContent().toASN1Primitive());


        ASN1Encodable asn1Encodable = signedData.getContentInfo().getContent();
        // The signed content must be embedded as an OCTET STRING. Without signed attributes these
        // octets are what gets verified.
        byte[] sourceData = ASN1OctetString.getInstance(asn1Encodable.toASN1Primitive()).getOctets();
        // Only the first SignerInfo is checked, and any later signers are ignored. An empty
        // SignerInfo set makes getObjectAt throw rather than return false.
        SignerInfo signerInfo = SignerInfo.getInstance(signedData.getSignerInfos().getObjectAt(0));
        AlgorithmIdentifier digestAlgorithm = signerInfo.getDigestAlgorithm();
        // These are the raw signature bytes that are passed unchanged to the verification helper.
        byte[] signData = signerInfo.getEncryptedDigest().getOctets();
        AlgorithmIdentifier digestEncryptionAlgorithm = signerInfo.getDigestEncryptionAlgorithm();

        // With signed attributes the signature covers their DER encoding, and the messageDigest
        // attribute must match the digest of the content.
        ASN1Set signedAttributes = signerInfo.getAuthenticatedAttributes();
        if (null != signedAttributes) {
            Attribute digestAttribute = new AttributeTable(signedAttributes).get(CMSAttributes.messageDigest);
            // The digest algorithm is looked up by OID through the BC provider. For example, a
            // SHA-256 OID yields a 32-byte digest, which is compared with the attribute's first
            // value.
            byte[] contentDigest = MessageDigest.getInstance(digestAlgorithm.getAlgorithm().getId(), "BC").digest(sourceData);
            // A missing messageDigest attribute or a digest mismatch returns false instead of
            // throwing, so verification stops before any signature check.
            if (null == digestAttribute || !MessageDigest.isEqual(contentDigest,
                    ASN1OctetString.getInstance(digestAttribute.getAttrValues().getObjectAt(0)).getOctets())) {
                return false;
            }
            sourceData = signedAttributes.getEncoded(ASN1Encoding.DER);
        }

        // 签名算法可写作 rsaEncryption，也可写作 sha1/sha256/sha512WithRSAEncryption（RFC 5652 两者皆可），
        // 后者按 rsaEncryption 处理，摘要算法仍取 digestAlgorithm
        String encryptionOid = digestEncryptionAlgorithm.getAlgorithm().getId();
        // For example, a sha256WithRSAEncryption OID is passed on as rsaEncryption alongside the
        // SHA-256 OID from digestAlgorithm. Any OID not listed here passes through unchanged.
        if (PKCSObjectIdentifiers.sha1WithRSAEncryption.getId().equals(encryptionOid)
                || PKCSObjectIdentifiers.sha256WithRSAEncryption.getId().equals(encryptionOid)
                || PKCSObjectIdentifiers.sha512WithRSAEncryption.getId().equals(encryptionOid)) {
            encryptionOid = PKCSObjectIdentifiers.rsaEncryption.getId();
        }

        boolean result;
        // Any nonzero flag selects the HSM path, and zero selects the BC software path. Both paths
        // receive the digest OID, the normalized signature OID, the key, the verified bytes and
        // the raw signature.
        if (0 != CommonVariable.getIsHsm()) {

            result = HsmUtils.verifyByYunHsmWithOid(digestAlgorithm.getAlgorithm().getId(),
                    encryptionOid, publicKey, sourceData, signData);

        } else {

            result = HsmUtils.verifyByBCWithOid(digestAlgorithm.getAlgorithm().getId(),
                    encryptionOid, publicKey, sourceData, signData);

        }

        return result;
    }
}
