/*
 * Loads, parses, orders and checks X.509 certificates and PEM key pairs with BouncyCastle, which
 * the static block registers so that every "BC" lookup resolves. Certificates come from DER or PEM
 * files, from PEM or bare Base64 strings, and from PKCS#7 bundles. getCertFromStr strips the
 * armour and line breaks, then tries a full-string parse before a Base64 decode. sortCertChain
 * orders a list root first by matching issuer names to subjects, and verifyCertChainSign expects
 * that order. The single-certificate parsers other than getX509CertificateFromFile return null on
 * failure, while key reading, file writing, P7B loading and getX509CertificateFromFile throw.
 */
package com.ralvalor.pki.ocsp.core.ocsp.util;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.CharArrayWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.net.URL;
import java.security.KeyPair;
import java.security.Security;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openssl.PEMDecryptorProvider;
import org.bouncycastle.openssl.PEMEncryptedKeyPair;
import org.bouncycastle.openssl.PEMKeyPair;
import org.bouncycastle.openssl.PEMParser;
import org.bouncycastle.openssl.PEMWriter;
import org.bouncycastle.openssl.jcajce.JcaPEMKeyConverter;
import org.bouncycastle.openssl.jcajce.JcePEMDecryptorProviderBuilder;
import org.bouncycastle.util.Store;
import org.bouncycastle.util.encoders.Base64;

public class CertUtils {

    /**
     * getCertFromStr removes these markers along with the line breaks.
     */
    public final static String CERT_HEAD = "-----BEGIN CERTIFICATE-----";    //证书开头
    public final static String CERT_TAIL = "-----END CERTIFICATE-----";        //证书结尾

    static {
        // Runs once when the class loads; addProvider leaves an already installed provider with
        // the same name in place.
        Security.addProvider(new BouncyCastleProvider());
    }

    /**
     *  读密钥对
     * @return
     */
    public static KeyPair getRootKeyPair(String path) {
        // A missing file gives null; any read or conversion failure is rethrown as a
        // RuntimeException that carries the cause's text.
        try {
            File file = new File(path);
            if (!file.exists()) {
                return null;
            }
            PEMParser pemParser = new PEMParser(new FileReader(file));
            Object object;
            try {
                // Only the first PEM object in the file is read.
                object = pemParser.readObject();
            } finally {
                pemParser.close();
            }
            // Built with a null password; it is used only when the PEM object is an encrypted key
            // pair.
            PEMDecryptorProvider decProv = (new JcePEMDecryptorProviderBuilder()).build(null);
            JcaPEMKeyConverter converter = (new JcaPEMKeyConverter()).setProvider("BC");
            KeyPair kp = null;
            if (object instanceof PEMEncryptedKeyPair) {
                kp = converter.getKeyPair(((PEMEncryptedKeyPair) object).decryptKeyPair(decProv));
            } else {
                // Any other object type, such as a certificate or an unencrypted PKCS#8 key, fails
                // this cast and surfaces as the RuntimeException.
                kp = converter.getKeyPair((PEMKeyPair) object);
            }
            return kp;
        } catch (Exception e) {
            throw new RuntimeException("读取公钥私服时异常：" + e);
        }
    }

    /**
     *  根据 pemobj 对象, 将obj对象（证书，密钥等）写入 一个文件
     * @param obj
     * @param path
     */
    public static void writeObjToFile(Object obj, String path) {
        // The PEM text is built in memory first, so the target file is opened only after encoding
        // has succeeded.
        CharArrayWriter out = new CharArrayWriter();
        PEMWriter pw = new PEMWriter(out);
        File file = new File(path);
        // getParentFile() is null for a bare file name, so the path must include a directory.
        file.getParentFile().mkdirs();
        FileOutputStream fos = null;
        try {
            pw.writeObject(obj);
            pw.close();
            fos = new FileOutputStream(path);
            fos.write(out.toString().getBytes());
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException("写入文件失败");
        } finally {
            // closeQuietly covers the case where write throws before the explicit close.
            IOUtils.closeQuietly(fos);
        }
    }

    /**
     *  file to x509_cert
     * @param file
     * @return
     */
    public static X509Certificate getCertFromStandFile(File file) {
        CertificateFactory cf = null;
        FileInputStream fis = null;
        X509Certificate x509Cert = null;
        try {
            // The X.509 factory reads DER or PEM input; any failure, including a missing file,
            // prints the stack trace and returns null.
            fis = new FileInputStream(file);
            cf = CertificateFactory.getInstance("X.509", "BC");
            x509Cert = (X509Certificate) cf.generateCertificate(fis);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            IOUtils.closeQuietly(fis);
        }
        return x509Cert;
    }

    /**
     * Reads a PEM-armoured PKCS#7 file (path resolved by getFileFromPath), strips the PKCS7
     * markers, Base64-decodes the rest and returns every certificate in the CMS store, in the
     * store's order; any failure propagates to the caller.
     */
    public static List<X509Certificate> getX509CertificateListFromP7B(String path) throws Exception {
        File p7f = CertUtils.getFileFromPath(path);
        String p7b = FileUtils.readFileToString(p7f, "UTF-8");
        p7b = p7b.replaceFirst("-----BEGIN PKCS7-----", "");
        p7b = p7b.replaceFirst("-----END PKCS7-----", "");
        List<X509Certificate> caCerts = new ArrayList<X509Certificate>();
        CMSSignedData cmsSignedData = new CMSSignedData(Base64.decode(p7b));
        Store<X509CertificateHolder> store = cmsSignedData.getCertificates();
        // A null selector matches every certificate in the store.
        Collection<X509CertificateHolder> collection = store.getMatches(null);
        Iterator<X509CertificateHolder> it = collection.iterator();
        while (it.hasNext()) {
            X509CertificateHolder x509CertificateHolder = it.next();
            X509Certificate x509Certificate = new JcaX509CertificateConverter().
                    setProvider("BC").getCertificate(x509CertificateHolder);
            caCerts.add(x509Certificate);
        }
        return caCerts;
    }

    /**
     * Prefers a classpath resource with that name and otherwise treats the path as a filesystem
     * path; the file's existence is not checked here.
     */
    public static File getFileFromPath(String path) {
        URL systemResource = ClassLoader.getSystemResource(path);
        String filePath;
        if (systemResource != null) {
            filePath = systemResource.getPath();
        } else {
            filePath = path;
        }
        return new File(filePath);
    }

    /**
     *  file to x509_cert
     * @param file
     * @return
     */
    public static X509Certificate getCertFromB64File(File file) {
        CertificateFactory cf = null;
        X509Certificate x509Cert = null;
        try {
            // Joins all lines without separators, then relies on getCertFromStr to remove the PEM
            // markers; any failure returns null without logging.
            FileReader fr = new FileReader(file);
            BufferedReader br = new BufferedReader(fr);
            StringBuffer sb = new StringBuffer();
            String line = null;
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
            fr.close();
            br.close();

            return getCertFromStr(sb.toString());
        } catch (Exception e) {
            return null;
        }

    }

    /**
     * Same parse as getCertFromStandFile, but it throws instead of returning null and closes the
     * stream in all cases.
     */
    public static X509Certificate getX509CertificateFromFile(File file) throws Exception{
        InputStream is = new FileInputStream(file);
        try {
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509", "BC");
            X509Certificate certificate = (X509Certificate) certificateFactory.generateCertificate(is);
            return certificate ;
        } finally {
            is.close();
        }
    }

    /**
     *  String to x509_cert
     * @param str
     * @return
     */
    public static X509Certificate getCertFromStr(String str) {
        // Removes the armour and both real line breaks and escaped backslash-r and backslash-n
        // text, so a JSON-escaped PEM string also ends up as bare Base64.
        str = str.replace(CERT_HEAD, "").replace(CERT_TAIL, "");
        str = str.replace("\r", "").replace("\n", "");
        str = str.replace("\\r", "").replace("\\n", "");
        X509Certificate x509Cert = null;
        // Each parse path prints a stack trace when it fails, so a successful Base64 fallback can
        // still leave one in the log.
        x509Cert = getCertFromFullStr(str);
        if (x509Cert == null) {
            x509Cert = getCertFromB64(str);
        }
        return x509Cert;
    }

    /**
     *  String to x509_cert
     * @param str
     * @return
     */
    public static X509Certificate getCertFromFullStr(String str) {
        CertificateFactory cf = null;
        X509Certificate x509Cert = null;
        try {
            // Passes the string's bytes straight to the factory, so it succeeds only on text the
            // factory can read as a certificate.
            cf = CertificateFactory.getInstance("X.509", "BC");
            InputStream inStream = new ByteArrayInputStream(str.getBytes());
            x509Cert = (X509Certificate) cf.generateCertificate(inStream);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return x509Cert;
    }

    /**
     * base64 字符 to x509_cert
     *
     * @param b64
     * @return
     */
    public static X509Certificate getCertFromB64(String b64) {
        CertificateFactory cf = null;
        X509Certificate x509Cert = null;
        try {
            cf = CertificateFactory.getInstance("X.509", "BC");
            // Base64 decode errors are caught like parse errors and also give null.
            byte[] bsCert = Base64.decode(b64);
            InputStream inStream = new ByteArrayInputStream(bsCert);
            x509Cert = (X509Certificate) cf.generateCertificate(inStream);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return x509Cert;
    }

    /**
     *  证书链排序
     *
     * @param certList
     * @return
     */
    public static X509Certificate[] sortCertChain(List<X509Certificate> certList) {
        // Puts the self-signed certificate (subject equals issuer, ignoring case) at index 0 and
        // keys every other certificate by its issuer name, then follows the chain by looking up
        // each placed certificate's subject. For example, [user issued by B, root A, B issued by
        // A] gives A at 0, then map {B to user, A to B}; A finds B at 1, and B finds user at 2.
        X509Certificate[] x509Certs = new X509Certificate[certList.size()];
        Map<String, Object> map = new HashMap<String, Object>();
        String rootSubejct = "";// 默认的ca根证书名称
        Set<String> subjects = new HashSet<String>();
        for (int i = 0; i < certList.size(); i++) {
            X509Certificate cert = certList.get(i);
            String subject = cert.getSubjectDN().toString();
            String issuer = cert.getIssuerDN().toString();
            subjects.add(subject);
            if (subject.toLowerCase().equals(issuer.toLowerCase())) {
                x509Certs[0] = cert;
                rootSubejct = issuer;
            } else {
                // A second certificate from the same issuer replaces the first, so the map keeps
                // one child per issuer.
                map.put(issuer, cert);
            }
        }
        //只有根证书直接返回
        if (map.isEmpty()) {
            // An empty input list also ends here, returning a zero-length array.
            return x509Certs;
        }
        // 无自签名根证书时，以签发者不在列表中的证书开头
        for (int i = 0; x509Certs[0] == null && i < certList.size(); i++) {
            X509Certificate cert = certList.get(i);
            // Issuer names are compared exactly here, while self-signed detection above ignores
            // case.
            if (!subjects.contains(cert.getIssuerDN().toString())) {
                x509Certs[0] = cert;
                rootSubejct = cert.getSubjectDN().toString();
            }
        }
        for (int i = 1; i < certList.size(); i++) {
            // Each step needs a map entry for the current subject; a missing link leaves cert
            // null, and the next line throws NullPointerException.
            X509Certificate cert = (X509Certificate) map.get(rootSubejct);
            x509Certs[i] = cert;
            rootSubejct = cert.getSubjectDN().toString();
        }
        return x509Certs;
    }

    /**
     *  验证排序后的证书链
     *
     * @param x509Certs
     * @return
     */
    public static boolean verifyCertChainSign(X509Certificate[] x509Certs) {
        // Expects root-first order: each certificate is verified with the public key of the one
        // before it, so index 2 is checked against index 1's key. Zero or one certificate returns
        // true, and index 0 is used only as a key source.
        if (x509Certs.length > 1) {
            X509Certificate rootCert = x509Certs[0];
            for (int i = 1; i < x509Certs.length; i++) {
                X509Certificate userCert = x509Certs[i];
                try {
                    // Throws on a signature mismatch or an unavailable algorithm, and either case
                    // returns false at the first failing link.
                    userCert.verify(rootCert.getPublicKey(), "BC");
                    rootCert = userCert;
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
            }
        }
        return true;
    }
}
