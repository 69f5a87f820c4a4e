/*
 * Utility methods for X.509 material kept in LDAP: they classify certificates and CRLs, convert
 * between JCA, Bouncy Castle and sun pair types, verify signatures, derive public-key identifiers
 * and DN strings, and escape commas in DNs and slashes in LDAP URLs. Loaders read PEM, DER, p7b
 * and BKS files from a path, a directory tree or the classpath, and writers emit DER or PEM files.
 * Every factory, digest and key-store lookup names the "BC" provider, so the static block below
 * must have registered it first. The methods keep no state between calls.
 */
package com.ralvalor.pki.ldap;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringWriter;
import java.io.Writer;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.Security;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1String;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.oiw.OIWObjectIdentifiers;
import org.bouncycastle.asn1.ocsp.Signature;
import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.RFC4519Style;
import org.bouncycastle.asn1.x509.Certificate;
import org.bouncycastle.asn1.x509.CertificateList;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.IssuingDistributionPoint;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.jcajce.util.MessageDigestUtils;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openssl.PEMKeyPair;
import org.bouncycastle.openssl.PEMParser;
import org.bouncycastle.openssl.jcajce.JcaPEMKeyConverter;
import org.bouncycastle.openssl.jcajce.JcaPEMWriter;
import org.bouncycastle.operator.ContentVerifier;
import org.bouncycastle.operator.ContentVerifierProvider;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.bouncycastle.util.encoders.Base64;
import org.bouncycastle.util.encoders.Hex;
import org.bouncycastle.x509.X509CertificatePair;

public class X509Utils {

    static {
        // Registers Bouncy Castle once per JVM so that each later getInstance(..., "BC") call can
        // find it; a provider already installed under that name is left in place.
        if(Security.getProvider("BC") == null) {
            Security.addProvider(new BouncyCastleProvider());
        }
    }

    public static boolean isCACertificate(X509Certificate certificate) {
        // getBasicConstraints gives -1 for a non-CA certificate and otherwise the path-length
        // limit, so any value of 0 or more means CA; a diagnostic line also goes to standard
        // output.
        int basic = certificate.getBasicConstraints();
        System.out.println(certificate.getSubjectDN().getName() + ": basic constraints is " + basic + " is ca " + (basic >= 0));
        return basic >= 0;
    }

    public static boolean isDRL(X509CRL crl) {
        Set<String> critical = crl.getCriticalExtensionOIDs();
        // Only the critical extension set is checked, so a delta CRL indicator marked non-critical
        // yields false.
        return critical != null && critical.contains(Extension.deltaCRLIndicator.getId());
    }

    public static boolean isARL(X509CRL crl) throws IOException {
        byte[] ext = crl.getExtensionValue(Extension.issuingDistributionPoint.getId());
        if (ext == null) {
            return false;
        }

        // The extension value is DER of an OCTET STRING that wraps the DER of
        // IssuingDistributionPoint, so it is unwrapped twice: first the octets, then the inner
        // structure.
        ASN1InputStream aIn = new ASN1InputStream(ext);
        ASN1OctetString octs = (ASN1OctetString) aIn.readObject();
        aIn = new ASN1InputStream(octs.getOctets());
        ASN1Primitive idp = aIn.readObject();

        IssuingDistributionPoint p = IssuingDistributionPoint.getInstance(idp);

        return p.onlyContainsCACerts();
    }

    public static Certificate convertCertificate(X509Certificate cert) throws CertificateEncodingException, IOException {
        // Round trip through DER into the Bouncy Castle ASN.1 structure, which exposes the TBS
        // part and raw signature bits used by verifyCert.
        return Certificate.getInstance(ASN1Primitive.fromByteArray(cert.getEncoded()));
    }

    public static X509Certificate convertCertificate(Certificate cert) throws Exception {
        CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509", "BC");
        return (X509Certificate) certificateFactory.generateCertificate(new ByteArrayInputStream(cert.getEncoded()));
    }

    public static X509CRL converCRL(CertificateList certificateList) throws Exception {
        CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509", "BC");
        return (X509CRL)certificateFactory.generateCRL(new ByteArrayInputStream(certificateList.getEncoded()));
    }

    public static X509CertificatePair convertCertificatePair(sun.security.provider.certpath.X509CertificatePair pair) throws Exception {
        // Forward and reverse certificates are passed across unchanged; either may be null in a
        // cross-certificate pair.
        return new X509CertificatePair(pair.getForward(), pair.getReverse());
    }

    public static sun.security.provider.certpath.X509CertificatePair convertCertificatePair(X509CertificatePair pair) throws Exception {
        return new sun.security.provider.certpath.X509CertificatePair(pair.getForward(), pair.getReverse());
    }

    public static DERSequence toSequence(ASN1Encodable... o) {
        // Only an explicit null array returns null; a call with no arguments gets an empty array
        // and so an empty sequence.
        if (o != null) {
            ASN1EncodableVector v = new ASN1EncodableVector();

            for (int i = 0; i < o.length; i++) {
                v.add(o[i]);
            }

            return new DERSequence(v);
        }

        return null;
    }

    public static byte[] messageDigest(byte[] b, ASN1ObjectIdentifier hashAlgorithm) throws NoSuchProviderException, NoSuchAlgorithmException {
        // The OID is mapped to a JCA digest name, e.g. idSHA1 to a SHA-1 name; an OID the mapping
        // does not know leads to NoSuchAlgorithmException from the lookup.
        MessageDigest digest = MessageDigest.getInstance(MessageDigestUtils.getDigestName(hashAlgorithm), "BC");
        digest.update(b, 0, b.length);
        return digest.digest();
    }

    public static void writePEM(Object object, Writer writer) throws Exception {
        JcaPEMWriter pw = new JcaPEMWriter(writer);
        pw.writeObject(object);
        pw.flush();
        // Closing the PEM writer also closes the caller's writer, so callers must pass a writer
        // they no longer need.
        pw.close();
    }

    public static void printCertificate(X509Certificate certificate) throws Exception {
        StringWriter writer = new StringWriter();
        writePEM(certificate, writer);
        System.out.println(writer.toString());
    }

    public static void writeCertificate(String path, String name, X509Certificate certificate) throws Exception {
        // path is joined to name without a separator, so it must end with one, e.g. "out/" and
        // "root" give "out/root.cer".
        String filename = path + name + ".cer";
        FileOutputStream out = new FileOutputStream(filename);
        out.write(certificate.getEncoded());
        out.close();
        System.out.println(filename + " write cer done!");

        filename = path +name +".pem";
        FileWriter writer = new FileWriter(filename);
        writePEM(certificate, writer);
        System.out.println(filename + " write pem done!");
    }

    public static void writePrivateKey(String path, String name, KeyPair keyPair) throws Exception {
        // write private key
        String filename = path + name +"_key.pem";
        // Same path joining as writeCertificate; the file name gets the suffix "_key.pem".
        FileWriter writer = new FileWriter(filename);
        writePEM(keyPair, writer);
        System.out.println(filename + " write key pem done!");
    }

    public static PEMParser getPEMParser(String path) throws Exception {
        // The system class loader is tried first, so a classpath resource shadows a file with the
        // same relative path; the caller owns the returned parser and must close it.
        InputStream inputStream = ClassLoader.getSystemResourceAsStream(path);

        if(inputStream == null) {
            inputStream = new FileInputStream(path);
        }

        InputStreamReader reader = new InputStreamReader(inputStream);
        return new PEMParser(reader);
    }

    public static KeyPair getKeyPairFromPEM(String path) throws Exception {
        PEMKeyPair pemPair;
        try (PEMParser pemParser = getPEMParser(path)) {
            // Only the first PEM object is read, and it must be an unencrypted key pair; any other
            // object type fails the cast.
            pemPair = (PEMKeyPair) pemParser.readObject();
        }
        KeyPair keyPair = new JcaPEMKeyConverter().setProvider("BC").getKeyPair(pemPair);

        return keyPair;
    }

    public static X509Certificate getX509CertificateFromPEM(String path) throws Exception {
        X509CertificateHolder holder;
        try (PEMParser pemParser = getPEMParser(path)) {
            // Only the first object is used; the holder's DER is parsed again by the BC factory to
            // get a JCA certificate.
            holder = (X509CertificateHolder) pemParser.readObject();
        }
        CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509", "BC");
        InputStream inputStream = new ByteArrayInputStream(holder.getEncoded());
        X509Certificate certificate = (X509Certificate) certificateFactory.generateCertificate(inputStream);

        return certificate;
    }

    public static X509Certificate getX509CertificateFromCer(String path) throws Exception {
        X509Certificate certificate;
        // Unlike getPEMParser, this looks only on the classpath; the factory accepts DER or PEM
        // input.
        try (InputStream inputStream = ClassLoader.getSystemResourceAsStream(path)) {
            certificate = (X509Certificate)CertificateFactory.getInstance("X.509", "BC").
                    generateCertificate(inputStream);
        }

        return certificate;
    }

    public static boolean verifyCert(X509Certificate cert, PublicKey publicKey) throws Exception{
        ContentVerifierProvider verifierProvider = new JcaContentVerifierProviderBuilder()
                .setProvider("BC").build(publicKey);

        try {
            Certificate certificate = X509Utils.convertCertificate(cert);
            // The verifier is chosen by the certificate's outer signature algorithm, so a key of
            // another type fails here and is rethrown below.
            ContentVerifier verifier = verifierProvider.get(certificate.getSignatureAlgorithm());
            OutputStream out = verifier.getOutputStream();
            // The signed bytes are the DER of the TBSCertificate; a false return means the
            // signature does not match this key, while an exception means it could not be checked.
            byte[] encoded = certificate.getTBSCertificate().getEncoded();
            out.write(encoded);
            return verifier.verify(certificate.getSignature().getOctets());
        } catch (Exception e) {
            throw new Exception("exception processing signature: " + e, e);
        }
    }

    /**
     * 用签发者证书的公钥验证证书签名
     * @param issuer 签发者证书
     * @param cert   被验证的证书
     */
    public static boolean verifyCert(X509Certificate issuer, X509Certificate cert) throws Exception {
        // Delegates with the issuer's public key; a mismatched key algorithm throws rather than
        // returning false.
        return verifyCert(cert, issuer.getPublicKey());
    }

    /**
     * 证书链中任一证书的公钥能验证该证书的签名即为通过；某证书无法处理（如算法不同）时换下一张
     * @param certs 证书链
     * @param cert  被验证的证书
     */
    public static boolean verifyCert(List<X509Certificate> certs, X509Certificate cert) {
        // Candidates are tried in list order and the first that verifies wins; an empty list gives
        // false.
        for (X509Certificate issuer : certs) {
            try {
                if (verifyCert(cert, issuer.getPublicKey())) {
                    return true;
                }
            } catch (Exception e) {
                // a key of another algorithm cannot process this signature, so try the next one
            }
        }
        return false;
    }

    /**
     * 取结构体签名中携带的第一张证书（签名者证书）
     */
    public static X509Certificate getCertFromSignature(Signature signature) throws Exception {
        ASN1Sequence certs = signature.getCerts();
        if (certs == null || certs.size() == 0) {
            throw new Exception("signature carries no certificate");
        }
        // Only the first entry is decoded; any further certificates in the sequence are ignored.
        return convertCertificate(Certificate.getInstance(certs.getObjectAt(0)));
    }

    /**
     * 证书公钥的标识：公钥位串的SHA-1摘要（十六进制），同一密钥的证书得到同一标识
     */
    public static String getKeyFromCertificate(X509Certificate certificate) throws Exception {
        // Re-parsing the encoded key gives the raw subjectPublicKey bits without algorithm
        // parameters, so the same key in different certificates yields the same 40-hex-character
        // SHA-1 identifier.
        SubjectPublicKeyInfo info = SubjectPublicKeyInfo.getInstance(certificate.getPublicKey().getEncoded());
        return Hex.toHexString(messageDigest(info.getPublicKeyData().getBytes(), OIWObjectIdentifiers.idSHA1));
    }

    /**
     * CA证书映射中没有以keyStr为键的项时，找到含有该公钥证书的CA证书链，返回以该链最后一张证书为键的项；找不到时返回null
     * @param caMap  CA证书标识 - 配置信息映射（键取自每条证书链的最后一张证书）
     * @param caList 配置的CA证书链列表
     * @param keyStr 证书公钥标识
     */
    public static List<Object> getListFromCAToOCSPMap(Map<String, Object> caMap, List<List<X509Certificate>> caList,
                                                      String keyStr) throws Exception {
        // Chains are scanned in caList order and the first chain holding a matching certificate
        // decides the result; identifiers are recomputed per certificate on each call.
        for (List<X509Certificate> chain : caList) {
            for (X509Certificate cert : chain) {
                if (getKeyFromCertificate(cert).equals(keyStr)) {
                    // A chain that matches but whose last certificate has no entry in caMap also
                    // yields null, without trying later chains.
                    return (List<Object>) caMap.get(getKeyFromCertificate(chain.get(chain.size() - 1)));
                }
            }
        }
        return null;
    }

    public static String getSubjectByX509Cert(X509Certificate certificate) {
        // Parsing the encoded principal with the project style fixes how attribute names are
        // rendered in the returned string; the issuer variants below work the same way.
        return X500Name.getInstance(RFC4519StyleUpperCase.INSTANCE, certificate.getSubjectX500Principal().getEncoded()).toString();
    }

    public static String getIssuerByX509Cert(X509Certificate certificate) {
        return X500Name.getInstance(RFC4519StyleUpperCase.INSTANCE, certificate.getIssuerX500Principal().getEncoded()).toString();
    }

    public static String getIssuerByX509CRL(X509CRL crl) {
        return X500Name.getInstance(RFC4519StyleUpperCase.INSTANCE, crl.getIssuerX500Principal().getEncoded()).toString();
    }

    /**
     * DN中第一个CN的值，没有CN时返回null
     */
    public static String getCommonName(String dn) {
        // The string is parsed with the same style used by the getters above; a malformed DN makes
        // the X500Name constructor throw.
        return getCommonName(new X500Name(RFC4519StyleUpperCase.INSTANCE, dn));
    }

    public static String getCommonName(X500Name name) {
        // Only the first CN RDN is read and, if it is multi-valued, only its first attribute; a
        // value that is not an ASN.1 string falls back to toString.
        RDN[] rdns = name.getRDNs(RFC4519Style.cn);
        if (rdns.length == 0) {
            return null;
        }
        ASN1Encodable value = rdns[0].getFirst().getValue();
        return value instanceof ASN1String ? ((ASN1String) value).getString() : value.toString();
    }

    /** 逗号前面是 "属性名=" 的位置才是RDN分隔符 */
    private static final Pattern RDN_START = Pattern.compile("^\\s*([A-Za-z][A-Za-z0-9-]*|\\d+(\\.\\d+)*)\\s*=.*", Pattern.DOTALL);

    /**
     * DN的值中含有未转义的","时LDAP无法正确解析，将其转义为"\,"；已转义的逗号不变。
     * 传入的是完整DN（如 "CN=a,b,O=c"）时只转义值中的逗号，得到 "CN=a\,b,O=c"；
     * 传入的是单个值（如 "a,b"）时转义全部逗号，得到 "a\,b"
     */
    public static String transformCommaInDNValues(String dn) {
        List<String> parts = new ArrayList<>();
        int start = 0;
        for (int i = 0; i < dn.length(); i++) {
            char c = dn.charAt(i);
            // A backslash skips the next character, so an already escaped comma never splits; a
            // trailing backslash just ends the loop.
            if (c == '\\') {
                i++;
            } else if (c == ',') {
                parts.add(dn.substring(start, i));
                start = i + 1;
            }
        }
        parts.add(dn.substring(start));

        // The input counts as a DN only if its first piece starts with an attribute name; e.g.
        // "CN=x, y" splits into "CN=x" and " y", and " y" has no "=", so the result is "CN=x\, y".
        boolean isDn = RDN_START.matcher(parts.get(0)).matches();
        StringBuilder sb = new StringBuilder(parts.get(0));
        for (int i = 1; i < parts.size(); i++) {
            String part = parts.get(i);
            // For a non-DN input every split comma is escaped; an empty string gives one empty
            // piece and is returned as is.
            sb.append(isDn && RDN_START.matcher(part).matches() ? "," : "\\,").append(part);
        }
        return sb.toString();
    }

    /**
     * LDAP URL中DN部分（主机端口后的"/"与"?"之间）的"/"编码为"%2F"，例如
     * "ldap://h:389/cn=a/b,c=CN?cACertificate;binary" 得到 "ldap://h:389/cn=a%2Fb,c=CN?cACertificate;binary"
     */
    public static String encodeUrlSlash(String url) {
        int scheme = url.indexOf("://");
        // Without "://" the search starts at index 0, so the first "/" anywhere begins the DN.
        int dnStart = url.indexOf('/', scheme < 0 ? 0 : scheme + 3);
        if (dnStart < 0) {
            return url;
        }
        // Only the first "?" after the DN start ends it, so later parts such as filters keep their
        // slashes.
        int dnEnd = url.indexOf('?', dnStart);
        if (dnEnd < 0) {
            dnEnd = url.length();
        }
        return url.substring(0, dnStart + 1)
                + url.substring(dnStart + 1, dnEnd).replace("/", "%2F")
                + url.substring(dnEnd);
    }

    /**
     * 读取p7b证书链，支持PEM（-----BEGIN PKCS7-----）和DER编码，顺序与p7b中存放的一致
     */
    public static List<X509Certificate> getX509CertificateListFromP7B(String path) throws Exception {
        byte[] data = java.nio.file.Files.readAllBytes(new File(path).toPath());
        // ISO-8859-1 maps every byte to one character, so binary DER passes through the marker
        // check without decoding errors.
        String text = new String(data, "ISO-8859-1");
        if (text.contains("-----BEGIN")) {
            // Marker lines and all whitespace are removed before Base64 decoding, leaving the DER
            // of the PKCS#7 structure.
            data = Base64.decode(text.replaceAll("-----(BEGIN|END)[^-]*-----", "").replaceAll("\\s", ""));
        }
        List<X509Certificate> certificates = new ArrayList<>();
        CMSSignedData cmsSignedData = new CMSSignedData(data);
        // A null selector matches every certificate in the store.
        for (Object holder : cmsSignedData.getCertificates().getMatches(null)) {
            certificates.add(new JcaX509CertificateConverter().setProvider("BC")
                    .getCertificate((X509CertificateHolder) holder));
        }
        return certificates;
    }

    /**
     * path为p7b文件时读取该文件；为目录时逐个读取目录（含子目录）下除ca.pem以外的文件，每个p7b一条证书链
     */
    public static List<List<X509Certificate>> getX509CertificateListFromAllP7B(String path) throws Exception {
        List<List<X509Certificate>> lists = new ArrayList<>();
        File file = new File(path);
        // A non-directory path is read as one p7b file; a file that is not p7b makes CMSSignedData
        // throw and aborts the whole load.
        if (!file.isDirectory()) {
            lists.add(getX509CertificateListFromP7B(path));
            return lists;
        }
        for (File f : sortedFiles(file)) {
            if (f.isDirectory()) {
                lists.addAll(getX509CertificateListFromAllP7B(f.getPath()));
            } else if (!"ca.pem".equalsIgnoreCase(f.getName())) {
                lists.add(getX509CertificateListFromP7B(f.getPath()));
            }
        }
        return lists;
    }

    /**
     * Chains are concatenated in order with no removal of duplicates.
     */
    public static List<X509Certificate> convertNestListToList(List<List<X509Certificate>> lists) {
        List<X509Certificate> certificates = new ArrayList<>();
        for (List<X509Certificate> list : lists) {
            certificates.addAll(list);
        }
        return certificates;
    }

    /**
     * 将p7b（文件或目录，见getX509CertificateListFromAllP7B）中的证书以PEM格式写入pemPath，覆盖原有内容
     */
    public static void convertP7BToCaPemJson(String p7bPath, String pemPath) throws Exception {
        List<X509Certificate> certificates = convertNestListToList(getX509CertificateListFromAllP7B(p7bPath));
        // The FileWriter truncates pemPath; all certificates are written back to back into one PEM
        // file.
        JcaPEMWriter pw = new JcaPEMWriter(new FileWriter(pemPath));
        for (X509Certificate certificate : certificates) {
            pw.writeObject(certificate);
        }
        pw.close();
    }

    /**
     * 将证书以PEM格式追加到文件末尾，文件不存在时新建
     */
    public static void appendCertificateToPem(String pemPath, X509Certificate certificate) throws Exception {
        // The append-mode writer is closed by writePEM after the single certificate.
        writePEM(certificate, new FileWriter(pemPath, true));
    }

    /**
     * 读取文件中的全部证书（PEM或DER，PEM可以有多张）
     */
    public static List<X509Certificate> getX509CertificateListFromFile(String path) throws Exception {
        List<X509Certificate> certificates = new ArrayList<>();
        try (InputStream in = new FileInputStream(path)) {
            // generateCertificates reads every certificate in the stream, so a PEM file with
            // several blocks gives several entries.
            for (java.security.cert.Certificate c : CertificateFactory.getInstance("X.509", "BC").generateCertificates(in)) {
                certificates.add((X509Certificate) c);
            }
        }
        return certificates;
    }

    /**
     * path为PEM文件时读取其证书；为目录时读取目录下每个PEM文件的证书；path不存在时返回空列表
     */
    public static List<X509Certificate> getX509CertificateFromAllPEM(String path) throws Exception {
        List<X509Certificate> certificates = new ArrayList<>();
        if (path == null || !new File(path).exists()) {
            return certificates;
        }
        File file = new File(path);
        // Directories are not walked recursively: subdirectories fail the isFile check and are
        // skipped.
        List<File> files = file.isDirectory() ? sortedFiles(file) : Arrays.asList(file);
        for (File f : files) {
            if (f.isFile()) {
                // Each file contributes only its first PEM object, which must be a certificate.
                certificates.add(getX509CertificateFromPEM(f.getPath()));
            }
        }
        return certificates;
    }

    /**
     * 读取BKS格式的密钥库文件
     */
    public static KeyStore readKeyStoreFromPath(String path, char[] password) throws Exception {
        try (InputStream in = new FileInputStream(path)) {
            // The password both checks the store's integrity and unlocks it; a wrong password
            // makes load throw.
            KeyStore keyStore = KeyStore.getInstance("BKS", "BC");
            keyStore.load(in, password);
            return keyStore;
        }
    }

    /**
     * path为密钥库文件时读取该文件；为目录时读取目录下每个密钥库文件；path不存在时返回空列表
     */
    public static List<KeyStore> readAllKeyStoreFromPath(String path, char[] password) throws Exception {
        List<KeyStore> keyStores = new ArrayList<>();
        if (path == null || !new File(path).exists()) {
            return keyStores;
        }
        File file = new File(path);
        // The same password is used for every store, and subdirectories are skipped as in
        // getX509CertificateFromAllPEM.
        List<File> files = file.isDirectory() ? sortedFiles(file) : Arrays.asList(file);
        for (File f : files) {
            if (f.isFile()) {
                keyStores.add(readKeyStoreFromPath(f.getPath(), password));
            }
        }
        return keyStores;
    }

    private static List<File> sortedFiles(File dir) {
        // listFiles returns null when the path is not a readable directory; that case becomes an
        // empty list instead of a NullPointerException.
        File[] files = dir.listFiles();
        List<File> list = files == null ? new ArrayList<File>() : new ArrayList<>(Arrays.asList(files));
        // A null comparator sorts by File's natural order, the lexicographic order of path names.
        list.sort(null);
        return list;
    }
}
