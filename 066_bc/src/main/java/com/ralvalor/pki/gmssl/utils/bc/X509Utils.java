/*
 * Static helpers that load certificates and keys from certificate files and PKCS#12 stores, write
 * them back out as DER, PEM or PKCS#12, verify certificate and CRL signatures, and convert between
 * JCA objects and Bouncy Castle ASN.1 structures. Several methods ask for the "BC" provider by
 * name, so they rely on the static block having registered it when the class loads. The three P12
 * readers all go through readKeyStoreFromP12 and then use the first alias. Signature checks take
 * one path: the JCA object is re-parsed into its ASN.1 form, then verify is run over the signed
 * TBS bytes.
 */
package com.ralvalor.pki.gmssl.utils.bc;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Security;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.Set;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.Certificate;
import org.bouncycastle.asn1.x509.CertificateList;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.IssuingDistributionPoint;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.crypto.params.AsymmetricKeyParameter;
import org.bouncycastle.crypto.util.PrivateKeyFactory;
import org.bouncycastle.crypto.util.PublicKeyFactory;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openssl.jcajce.JcaPEMWriter;
import org.bouncycastle.operator.ContentVerifier;
import org.bouncycastle.operator.ContentVerifierProvider;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.bouncycastle.x509.X509CertificatePair;

public class X509Utils {
    static {
        if (Security.getProvider("BC") == null) Security.addProvider(new BouncyCastleProvider());
    }

    public static PublicKey readPublicKeyFromCer(String path) throws Exception {
        X509Certificate certificate = readCertificateFromCer(path);
        return certificate.getPublicKey();
    }

    /**
     * CertificateFactory.generateCertificate accepts either DER bytes or Base64 PEM text, so
     * either form of certificate file can be read here.
     */
    public static X509Certificate readCertificateFromCer(String path) throws Exception {
        try (InputStream inputStream = new FileInputStream(path)) {
            CertificateFactory factory = CertificateFactory.getInstance("X.509", "BC");
            return (X509Certificate) factory.generateCertificate(inputStream);
        }
    }


    /**
     * Uses only the first alias the store enumerates. nextElement throws NoSuchElementException
     * when the store is empty, and any other entries are ignored.
     */
    public static X509Certificate readCertificateFromP12(String filename, char[] pw) throws Exception {
        KeyStore kse = readKeyStoreFromP12(filename, pw);
        String alias = kse.aliases().nextElement();
        return (X509Certificate) kse.getCertificate(alias);
    }

    public static PublicKey readPublicKeyFromP12(String filename, char[] pw) throws Exception {
        KeyStore kse = readKeyStoreFromP12(filename, pw);
        String alias = kse.aliases().nextElement();
        return kse.getCertificate(alias).getPublicKey();
    }

    /**
     * The store password is also used as the key password, so a key protected by a different
     * password cannot be read through this method.
     */
    public static PrivateKey readPrivateKeyFromP12(String filename, char[] pw) throws Exception {
        KeyStore kse = readKeyStoreFromP12(filename, pw);
        String alias = kse.aliases().nextElement();
        return (PrivateKey) kse.getKey(alias, pw);
    }

    /**
     * The file is looked up first as a resource through the system class loader, and only then as
     * a file-system path. A classpath resource with the same name therefore wins over a file. If
     * neither exists, FileInputStream throws FileNotFoundException.
     */
    public static KeyStore readKeyStoreFromP12(String filename, char[] pw) throws Exception {
        KeyStore kse = KeyStore.getInstance("pkcs12", "BC");
        InputStream inputStream = ClassLoader.getSystemResourceAsStream(filename);
        if (inputStream == null) {
            inputStream = new FileInputStream(filename);
        }
        // The try-with-resources block closes whichever stream was opened, whether it came from
        // the classpath or the file system.
        try (InputStream in = inputStream) {
            kse.load(in, pw);
        }
        return kse;
    }


    /**
     * The file name is built as path + name + ".cer" with no separator added, so path needs a
     * trailing separator. For example, "out/" and "ca" give "out/ca.cer", but "out" gives
     * "outca.cer" beside the directory that mkdirs created.
     */
    public static void writeCertificateToCer(String path, String name, X509Certificate certificate) throws Exception {
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        String filename = path + name + ".cer";
        FileOutputStream out = new FileOutputStream(filename);
        out.write(certificate.getEncoded());
        out.close();
        System.out.println(filename + " write certificate done!");
    }

    /**
     * Writes PEM text, yet it uses the same ".cer" name as writeCertificateToCer. Calling both
     * with the same path and name makes the later call overwrite the earlier file.
     */
    public static void writeCertificateToPem(String path, String name, X509Certificate certificate) throws Exception {
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        String filename = path + name + ".cer";
        FileWriter writer = new FileWriter(filename);
        writePEM(certificate, writer);
        writer.close();
        System.out.println(filename + " write certificate done!");
    }

    /**
     * Closing the JcaPEMWriter also closes the Writer passed in, so the caller cannot write to
     * that Writer afterwards.
     */
    public static void writePEM(Object object, Writer writer) throws Exception {
        JcaPEMWriter pw = new JcaPEMWriter(writer);
        pw.writeObject(object);
        pw.flush();
        pw.close();
    }

    /**
     * Copies a single alias into a new, empty BC PKCS#12 store and writes it to path + alias +
     * ".p12". One password is used to read the key, to protect the key entry and to protect the
     * whole store.
     */
    public static void writeKeyStoreToP12(KeyStore keyStore, char[] password, String path, String alias) throws Exception {
        KeyStore write = KeyStore.getInstance("PKCS12", "BC");
        // load(null, null) initialises an empty store. Without this call, the setCertificateEntry
        // and setKeyEntry calls would throw KeyStoreException.
        write.load(null, null);
        write.setCertificateEntry(alias, keyStore.getCertificate(alias));
        // When a key exists, setKeyEntry replaces the certificate entry that was just stored under
        // the same alias with a key entry that holds the full chain.
        if (keyStore.getKey(alias, password) != null) {
            write.setKeyEntry(alias, keyStore.getKey(alias, password), password, keyStore.getCertificateChain(alias));
        }
        try (FileOutputStream out = new FileOutputStream(path + alias + ".p12")) {
            write.store(out, password);
        }
    }

    @SuppressWarnings("Duplicates")
    public static void writeKeyStoreToP12(KeyStore keyStore, char[] password, String p12file) throws Exception {
        KeyStore write = KeyStore.getInstance("PKCS12", "BC");
        write.load(null, null);
        Enumeration<String> aliases = keyStore.aliases();
        while (aliases.hasMoreElements()) {
            String alias = aliases.nextElement();
            if (keyStore.getCertificate(alias) != null) {
                write.setCertificateEntry(alias, keyStore.getCertificate(alias));
            }
            if (keyStore.getKey(alias, password) != null) {
                write.setKeyEntry(alias, keyStore.getKey(alias, password), password, keyStore.getCertificateChain(alias));
            }
        }
        try (FileOutputStream out = new FileOutputStream(p12file + ".p12")) {
            write.store(out, password);
        }
    }


    /**
     * Returns false only when the signature was checked and does not match. Parsing errors,
     * unsupported algorithms and bad keys are all rethrown wrapped in a plain Exception.
     */
    public static boolean verifyCert(X509Certificate cert, PublicKey publicKey) throws Exception {
        try {
            Certificate certificate = convertCertificate(cert);
            return verify(certificate.getSignatureAlgorithm(), publicKey, certificate.getTBSCertificate().getEncoded(), certificate.getSignature().getOctets());
        } catch (Exception e) {
            throw new Exception("exception processing signature: " + e, e);
        }
    }

    public static boolean verifyCRL(X509CRL crl, PublicKey publicKey) throws Exception {
        try {
            CertificateList certificateList = converCRL(crl);
            return verify(certificateList.getSignatureAlgorithm(), publicKey, certificateList.getTBSCertList().getEncoded(), certificateList.getSignature().getOctets());
        } catch (Exception e) {
            throw new Exception("exception processing signature: " + e, e);
        }
    }

    /**
     * The algorithm comes from the signed object's AlgorithmIdentifier, not from the key. The
     * encoded bytes are streamed into the BC verifier, and the stream must be closed before verify
     * is called on the expected signature bytes.
     */
    public static boolean verify(AlgorithmIdentifier algorithmIdentifier,
                                 PublicKey publicKey, byte[] encoded, byte[] expected) throws Exception {
        ContentVerifierProvider verifierProvider = new JcaContentVerifierProviderBuilder().setProvider("BC").build(publicKey);
        ContentVerifier verifier = verifierProvider.get(algorithmIdentifier);
        OutputStream out = verifier.getOutputStream();
        out.write(encoded);
        out.close();
        return verifier.verify(expected);
    }


    /**
     * Parses the key's X.509 SubjectPublicKeyInfo encoding into a lightweight Bouncy Castle
     * parameter object. The overload below does the same from the PKCS#8 PrivateKeyInfo encoding
     * of a private key.
     */
    public static AsymmetricKeyParameter convertECPublicKeyParameters(PublicKey publicKey) throws IOException {
        return PublicKeyFactory.createKey(SubjectPublicKeyInfo.getInstance(publicKey.getEncoded()));
    }

    public static AsymmetricKeyParameter convertECPublicKeyParameters(PrivateKey privateKey) throws IOException {
        return PrivateKeyFactory.createKey(PrivateKeyInfo.getInstance(privateKey.getEncoded()));
    }

    public static SubjectPublicKeyInfo covertSubjectPublicKeyInfo(PublicKey publicKey) {
        return SubjectPublicKeyInfo.getInstance(publicKey.getEncoded());
    }

    /**
     * Converts by round-tripping through DER: the JCA certificate's encoding is parsed as an ASN.1
     * Certificate. The reverse overload re-parses the DER encoding through the BC
     * CertificateFactory.
     */
    public static Certificate convertCertificate(X509Certificate cert) throws CertificateEncodingException, IOException {
        return Certificate.getInstance(ASN1Primitive.fromByteArray(cert.getEncoded()));
    }

    public static X509Certificate convertCertificate(Certificate cert) throws Exception {
        CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509", "BC");
        return (X509Certificate) certificateFactory.generateCertificate(new ByteArrayInputStream(cert.getEncoded()));
    }


    /**
     * Does the same DER round trip as the certificate converters, here for CRLs in each direction.
     */
    public static X509CRL converCRL(CertificateList certificateList) throws Exception {
        CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509", "BC");
        return (X509CRL) certificateFactory.generateCRL(new ByteArrayInputStream(certificateList.getEncoded()));
    }

    public static CertificateList converCRL(X509CRL certificateList) throws Exception {
        return CertificateList.getInstance(ASN1Primitive.fromByteArray(certificateList.getEncoded()));
    }

    /**
     * Builds the Bouncy Castle pair from the forward and reverse certificates of the JDK pair. The
     * overload below does the reverse conversion.
     */
    public static X509CertificatePair convertCertificatePair(sun.security.provider.certpath.X509CertificatePair pair) throws Exception {
        return new X509CertificatePair(pair.getForward(), pair.getReverse());
    }

    public static sun.security.provider.certpath.X509CertificatePair convertCertificatePair(X509CertificatePair pair) throws Exception {
        return new sun.security.provider.certpath.X509CertificatePair(pair.getForward(), pair.getReverse());
    }

    /**
     * getBasicConstraints returns -1 when the certificate is not a CA. Otherwise it returns the
     * path length limit, or Integer.MAX_VALUE when there is no limit. So a CA with a path length
     * of 0 still returns true.
     */
    public static boolean isCACertificate(X509Certificate certificate){
        int basic = certificate.getBasicConstraints();
        return basic >= 0;
    }

    /**
     * Only the critical extension set is checked, so a delta CRL indicator marked non-critical
     * gives false. getCriticalExtensionOIDs returns null when the CRL has no extensions, which is
     * why the null check comes first.
     */
    public static boolean isDRL(X509CRL crl){
        Set<String> critical = crl.getCriticalExtensionOIDs();
        return critical != null && critical.contains(Extension.deltaCRLIndicator.getId());
    }

    /**
     * getExtensionValue returns the extension value still wrapped in a DER OCTET STRING. The code
     * therefore reads that wrapper first and then parses its contents as the
     * IssuingDistributionPoint. The result is true only when onlyContainsCACerts is set.
     */
    public static boolean isARL(X509CRL crl) throws IOException {
        byte[] ext = crl.getExtensionValue(Extension.issuingDistributionPoint.getId());
        if(ext == null){
            return false;
        }
        ASN1InputStream aIn = new ASN1InputStream(ext);
        ASN1OctetString octs = (ASN1OctetString) aIn.readObject();
        aIn = new ASN1InputStream(octs.getOctets());
        ASN1Primitive idp = aIn.readObject();
        IssuingDistributionPoint p = IssuingDistributionPoint.getInstance(idp);
        return p.onlyContainsCACerts();
    }

}
