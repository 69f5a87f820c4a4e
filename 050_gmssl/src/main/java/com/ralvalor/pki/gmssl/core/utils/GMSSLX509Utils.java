/*
 * Gathers static helpers for SM2 and X.509 work on top of Bouncy Castle. Key conversions go to
 * GMSSLECUtils, mostly with the fixed SM2 curve name. Certificates, CRLs, PKCS#12 key stores and
 * PEM objects are read from a classpath resource or a file path and written back to disk. The
 * readers share readInputStreamFromPath or readPem, which try the system class loader before the
 * file system, so a matching resource wins over a file of the same name. Signature checks re-parse
 * certificates and CRLs into their ASN.1 forms and pass the TBS bytes and signature to verify. The
 * static block must have registered the BC provider, since most members ask for it by name.
 */
package com.ralvalor.pki.gmssl.core.utils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringWriter;
import java.io.Writer;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Security;
import java.security.cert.CRLException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.security.interfaces.ECPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.Certificate;
import org.bouncycastle.asn1.x509.CertificateList;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.IssuingDistributionPoint;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.crypto.params.AsymmetricKeyParameter;
import org.bouncycastle.crypto.util.PrivateKeyFactory;
import org.bouncycastle.crypto.util.PublicKeyFactory;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.jce.spec.ECParameterSpec;
import org.bouncycastle.math.ec.ECPoint;
import org.bouncycastle.openssl.PEMKeyPair;
import org.bouncycastle.openssl.PEMParser;
import org.bouncycastle.openssl.jcajce.JcaPEMKeyConverter;
import org.bouncycastle.openssl.jcajce.JcaPEMWriter;
import org.bouncycastle.operator.ContentVerifier;
import org.bouncycastle.operator.ContentVerifierProvider;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.bouncycastle.util.Arrays;
import org.bouncycastle.util.BigIntegers;
import org.bouncycastle.util.Store;
import org.bouncycastle.util.encoders.Base64;
import org.bouncycastle.x509.X509CertificatePair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * X509转化工具类
 */
public class GMSSLX509Utils {
    
    /**
     * Shared by printPEMObject and printEnvProperties, the only members that log.
     */
    private static Logger logger=LoggerFactory.getLogger(GMSSLX509Utils.class.getName());

    static {
        // Adds Bouncy Castle only when no provider named BC is registered, so repeated class
        // loading never registers it twice. Every getInstance(..., "BC") and setProvider("BC")
        // call below depends on this; without it those calls throw NoSuchProviderException.
        if (Security.getProvider("BC") == null) {
            Security.addProvider(new BouncyCastleProvider());
        }
    }

    //ECC算法位数
    public static final int ECC_KEY_BITS = 256;

    public static final String ECC_ALGORITHM_NAME = "EC";

    /**
     * Passed as the curve name to the GMSSLECUtils conversions below that take one, so all of them
     * build keys on that single curve.
     */
    public static final String ECC_SM2_NAME = GMSSLECUtils.SM2p256;

    /**
     * Type name given to CertificateFactory by readCRLFromCRL; the other factory calls pass the
     * same text as a literal.
     */
    public static final String X509_TYPE_NAME = "X.509";

    /**
     * Block length in bytes that paddingData rounds up to; removePadding undoes the same
     * trailing-byte scheme.
     */
    private static int BLOCK_SIZE = 16;

    /**
     * generate SM2 KeyPair
     * return KeyPair
     */
    public static KeyPair generateSM2KeyPair() throws NoSuchProviderException, NoSuchAlgorithmException,
            InvalidAlgorithmParameterException {
        // The curve is fixed to ECC_SM2_NAME, so callers cannot pick another curve through this
        // method.
        return GMSSLECUtils.generateKeyPair(ECC_SM2_NAME);
    }

    /**
     * convert SM2 PublicKey BitString
     * return PublicKey
     */
    public static PublicKey convertSM2PublicKeyBitString(String publicKey) throws Exception {
        // The String and byte[] overloads make the same GMSSLECUtils call, each with the SM2 curve
        // name added.
        return GMSSLECUtils.convertPublicKeyBitString(publicKey,ECC_SM2_NAME);
    }

    /**
     * convert SM2 PublicKey BitString
     * return PublicKey
     */
    public static PublicKey convertSM2PublicKeyBitString(byte[] publicKey) throws Exception {
        return GMSSLECUtils.convertPublicKeyBitString(publicKey,ECC_SM2_NAME);
    }

    /**
     * convert one SM2 PublicKey to BitString
     * return String
     */
    public static String convertBitStringSM2PublicKey(ECPublicKey publicKey) throws Exception {
        // Unlike the reverse conversion above, no curve name is passed; GMSSLECUtils receives only
        // the key.
        return GMSSLECUtils.convertBitStringPublicKey(publicKey);
    }

    /**
     * convert one SM2 PublicKey to BitString
     * return String
     */
    public static String convertBitStringSM2PublicKey(BigInteger x, BigInteger y) throws Exception {
        // The BigInteger and byte[] coordinate overloads also pass no curve name.
        return GMSSLECUtils.convertBitStringPublicKey(x, y);
    }

    /**
     * convert one SM2 PublicKey to BitString
     * return String
     */
    public static String convertBitStringSM2PublicKey(byte[] x, byte[] y) throws Exception {
        return GMSSLECUtils.convertBitStringPublicKey(x, y);
    }



    /**
     * encode a publicKey Of SM2 compressed or un-compressed
     * return byte[]
     */
    public static byte[] encodeSM2PublicKey(boolean alreadyCompressed, PublicKey publicKey) throws Exception {
        // alreadyCompressed is passed through unchanged; what it changes in the output is decided
        // inside GMSSLECUtils.
        return GMSSLECUtils.encodePublicKey(alreadyCompressed, publicKey);
    }

    /**
     * check whether SM2 public key y is Y0 or Y1
     */
    public static int checkSM2PublicKeyY0Y1(PublicKey publicKey) {
        return GMSSLECUtils.checkPublicKeyY0Y1(publicKey);
    }

    /**
     * check whether SM2 y is Y0 or Y1
     */
    public static int checkSM2PublicKeyY0Y1(BigInteger y_coord) {
        return GMSSLECUtils.checkPublicKeyY0Y1(y_coord);
    }

    /**
     * from an encode x509 public key return PublicKey
     * return PublicKey[x:y]
     */
    public static PublicKey decodeSM2PublicKey(byte[] encode) throws Exception {
        // Makes exactly the same call as convertSM2PublicKey(byte[]), so both methods return the
        // same result for the same bytes.
        return GMSSLECUtils.convertPublicKey(encode,ECC_SM2_NAME);
    }

    /**
     * from x and the Y0/Y1 indicator (int) reset publicKey
     * return PublicKey
     */
    public static PublicKey convertSM2PublicKey(int Y_tilde, byte[] publicKey) throws Exception {
        // Y_tilde goes to GMSSLECUtils together with the x bytes and the curve name;
        // checkSM2PublicKeyY0Y1 returns an int of the same kind from a full key.
        return GMSSLECUtils.convertPublicKey(Y_tilde,publicKey,ECC_SM2_NAME);
    }

    /**
     * from encoded publicKey reset publicKey
     * return PublicKey
     */
    public static PublicKey convertSM2PublicKey(byte[] publicKey) throws Exception {
        return GMSSLECUtils.convertPublicKey(publicKey,ECC_SM2_NAME);
    }

    /**
     * from x , y reset publicKey
     * return PublicKey
     */
    public static PublicKey convertSM2PublicKey(byte[] x, byte[] y) throws Exception {
        return GMSSLECUtils.convertPublicKey(x,y,ECC_SM2_NAME);
    }

    /**
     * from x , y reset publicKey
     * return PublicKey
     */
    public static PublicKey convertSM2PublicKey(BigInteger x, BigInteger y) throws Exception {
        return GMSSLECUtils.convertPublicKey(x,y,ECC_SM2_NAME);
    }

    /**
     * from SM2 ECParameterSpec , Point reset publicKey
     * return PublicKey
     */
    public static PublicKey convertSM2PublicKey(ECParameterSpec ecSpec, ECPoint point) throws Exception {
        return GMSSLECUtils.convertPublicKey(ecSpec,point,ECC_SM2_NAME);
    }

    /**
     * from SM2 privateKey(Encode) reset privateKey
     * return PrivateKey
     */
    public static PrivateKey convertSM2PrivateKey(byte[] privateKey_d) throws Exception {
        // The byte[] and BigInteger overloads both forward the private value with the SM2 curve
        // name.
        return GMSSLECUtils.convertPrivateKey(privateKey_d,ECC_SM2_NAME);
    }

    /**
     * from SM2 privateKey(s) reset privateKey
     * return PrivateKey
     */
    public static PrivateKey convertSM2PrivateKey(BigInteger s) throws Exception {
        return GMSSLECUtils.convertPrivateKey(s,ECC_SM2_NAME);
    }

    /**
     * from SM2 privateKey(Encode) reset KeyPair
     * return KeyPair
     */
    public static KeyPair convertSM2KeyPair(byte[] privateKey_d) throws Exception {
        // Builds the whole pair from the private value alone, so no public key input is needed.
        return GMSSLECUtils.convertKeyPair(privateKey_d,ECC_SM2_NAME);
    }

    /**
     * from SM2 privateKey(s) reset KeyPair
     * return KeyPair
     */
    public static KeyPair convertSM2KeyPair(BigInteger s) throws Exception {
        return GMSSLECUtils.convertKeyPair(s,ECC_SM2_NAME);
    }

    /**
     * from SM2 privateKey reset KeyPair
     * return KeyPair
     */
    public static KeyPair convertSM2KeyPair(PrivateKey key) throws Exception {
        return GMSSLECUtils.convertKeyPair(key,ECC_SM2_NAME);
    }

    /**
     * from SM2 privateKey reset PublicKey
     * return PublicKey
     */
    public static PublicKey convertSM2PublicKey(PrivateKey key) throws Exception {
        // Returns the public key GMSSLECUtils rebuilds from the private key on the SM2 curve.
        return GMSSLECUtils.convertPublicKey(key,ECC_SM2_NAME);
    }

    /**
     * from certificated public key reset PublicKey
     * return PublicKey
     */
    public static PublicKey convertSM2PublicKey(SubjectPublicKeyInfo publicKeyInfo)
            throws IOException, InvalidKeySpecException, NoSuchAlgorithmException {
        // No curve name is passed here, unlike the raw-byte overloads;
        // convertPublicKey(SubjectPublicKeyInfo) below makes the identical call.
        return GMSSLECUtils.convertPublicKey(publicKeyInfo);
    }

    /**
     * from certificated privateKey reset PrivateKey
     * return PrivateKey
     */
    public static PrivateKey convertPrivateKeyEncode(byte[] privateKeyInfo) throws Exception {
        // Takes the encoded private key bytes, while convertPrivateKey takes the already parsed
        // PrivateKeyInfo; neither passes a curve name.
        return GMSSLECUtils.convertPrivateKeyEncode(privateKeyInfo);
    }

    /**
     * from PrivateKeyInfo reset PrivateKey
     * return PrivateKey
     */
    public static PrivateKey convertPrivateKey(PrivateKeyInfo privateKeyInfo) throws Exception {
        return GMSSLECUtils.convertPrivateKey(privateKeyInfo);
    }

    /**
     * from certificated public key reset PublicKey
     * return PublicKey
     */
    public static PublicKey convertPublicKey(SubjectPublicKeyInfo publicKeyInfo) throws IOException,
            InvalidKeySpecException, NoSuchAlgorithmException{
        return GMSSLECUtils.convertPublicKey(publicKeyInfo);
    }

    /**
     * The caller owns the returned parser. Closing it also closes the wrapped reader and stream.
     * The reader uses the platform default charset, which is enough for ASCII PEM text.
     */
    public static PEMParser readPem(String pemFile) throws Exception {
        InputStream in = ClassLoader.getSystemResourceAsStream(pemFile);
        // A null resource means nothing matched on the classpath. FileInputStream then throws
        // FileNotFoundException if the path does not exist either.
        if (in == null)
            in = new FileInputStream(pemFile);
        InputStreamReader r = new InputStreamReader(in);
        return new PEMParser(r);
    }

    /**
     * Reads only the first PEM object, which must be an unencrypted key pair. Any other object
     * type fails the cast with ClassCastException.
     */
    public static KeyPair readKeyPairFromPEM(String pemFile) throws Exception {
        PEMParser pr = GMSSLX509Utils.readPem(pemFile);
        PEMKeyPair certholder;
        try {
            // readObject returns null at end of input, and the cast accepts null, so an empty file
            // reaches the converter as null.
            certholder = (PEMKeyPair) pr.readObject();
        } finally {
            // The parser is closed before conversion because only the parsed object is needed from
            // it.
            pr.close();
        }
        KeyPair keyPair = new JcaPEMKeyConverter().setProvider("BC").getKeyPair(certholder);
        return keyPair;
    }

    /**
     * Takes the first PEM object as a certificate holder and re-parses its DER encoding through
     * the BC X.509 CertificateFactory to get a JCA X509Certificate.
     */
    public static X509Certificate readCertificateFromPEM(String pemFile) throws Exception {

        PEMParser pr = GMSSLX509Utils.readPem(pemFile);
        // A first object that is not a certificate fails the cast. A file with no PEM block gives
        // null, and the getEncoded call on the next lines then throws NullPointerException.
        X509CertificateHolder certholder = (X509CertificateHolder) pr.readObject();
        CertificateFactory fact = CertificateFactory.getInstance("X.509", "BC");
        InputStream cis = new ByteArrayInputStream(certholder.getEncoded());
        X509Certificate certificate = (X509Certificate) fact.generateCertificate(cis);
        cis.close();
        return certificate;
    }

    /**
     * The X.509 CertificateFactory reads both DER and Base64 input with BEGIN/END markers. The
     * stream is closed in finally even when parsing throws.
     */
    public static X509Certificate readCertificateFromCer(String certFilePath) throws Exception {
        InputStream inStream = GMSSLX509Utils.readInputStreamFromPath(certFilePath);
        try {
            return GMSSLX509Utils.readCertificateFromCerInputStream(inStream);
        } finally {
            inStream.close();
        }
    }

    /**
     * Parses a single CRL from the resource or file. The stream is closed in finally whether or
     * not generateCRL succeeds.
     */
    public static X509CRL readCRLFromCRL(String crlFilePath) throws Exception {
        InputStream crlStream = GMSSLX509Utils.readInputStreamFromPath(crlFilePath);
        CertificateFactory factory = CertificateFactory.getInstance(GMSSLX509Utils.X509_TYPE_NAME, "BC");
        try {
            return (X509CRL) factory.generateCRL(crlStream);
        } finally {
            crlStream.close();
        }
    }

    /**
     * Wraps the bytes in an in-memory stream, which needs no closing. Only the first certificate
     * in the bytes is returned.
     */
    public static X509Certificate readCertificateFromCerByte(byte[] certEncodeByte)
            throws CertificateException, NoSuchProviderException {
        InputStream inStream = new ByteArrayInputStream(certEncodeByte);
        return GMSSLX509Utils.readCertificateFromCerInputStream(inStream);
    }

    /**
     * Reads one certificate from the stream's current position and leaves the stream open. Closing
     * it is the caller's job, as readCertificateFromCer does.
     */
    public static X509Certificate readCertificateFromCerInputStream(InputStream inputStream)
            throws CertificateException, NoSuchProviderException {
        CertificateFactory cf = CertificateFactory.getInstance("X.509", "BC");
        X509Certificate x509Certificate = (X509Certificate) cf.generateCertificate(inputStream);
        return x509Certificate;
    }

    /**
     * Returns the certificate under the first alias the store lists. An empty store makes
     * nextElement throw NoSuchElementException, and an alias without a certificate yields null.
     */
    public static X509Certificate readCertificateFromP12(String certFilePath, char[] password)
            throws Exception {
        KeyStore ks = GMSSLX509Utils.readKeyStoreFromP12(certFilePath, password);
        String alia = ks.aliases().nextElement();
        return (X509Certificate) ks.getCertificate(alia);
    }

    /**
     * The stream opened here is closed inside readKeyStoreFromP12(InputStream, char[]).
     */
    public static List<X509Certificate> readCertificatesFromP12(String certFilePath, char[] password)
            throws Exception {
        InputStream in = GMSSLX509Utils.readInputStreamFromPath(certFilePath);
        return GMSSLX509Utils.readCertificatesFromP12(in, password);
    }

    /**
     * The list holds at most one entry: the certificate under the first alias.
     */
    public static List<X509Certificate> readCertificatesFromP12(InputStream in, char[] password)
            throws Exception {
        KeyStore ks = GMSSLX509Utils.readKeyStoreFromP12(in, password);
        List<X509Certificate> list = new ArrayList<X509Certificate>();
        // Checking hasMoreElements first turns an empty store into an empty list, where the
        // single-certificate readers throw NoSuchElementException.
        if (ks.aliases().hasMoreElements()) {
            String alia = ks.aliases().nextElement();
            list.add((X509Certificate) ks.getCertificate(alia));
        }
        return list;
    }

    /**
     * The file must hold a certificate, not a bare key; only that certificate's public key is
     * returned.
     */
    public static PublicKey readPublicKeyFromCer(String pubKeyPath)
            throws Exception {
        X509Certificate x509Certificate = GMSSLX509Utils.readCertificateFromCer(pubKeyPath);
        return x509Certificate.getPublicKey();
    }

    /**
     * Expects the first PEM object to be a public key structure (a PUBLIC KEY block).
     * SubjectPublicKeyInfo.getInstance rejects objects it cannot read as that structure, and the
     * result goes through the SM2 SubjectPublicKeyInfo conversion.
     */
    public static PublicKey readPublicKeyFromPem(String pubKeyPemPath)
            throws Exception {
        PEMParser pr = GMSSLX509Utils.readPem(pubKeyPemPath);
        SubjectPublicKeyInfo pemPair = SubjectPublicKeyInfo.getInstance(pr.readObject());
        return GMSSLX509Utils.convertSM2PublicKey(pemPair);
    }

    /**
     * Uses the first alias, like readCertificateFromP12. Here getPublicKey is called on the result
     * directly, so an alias with no certificate throws NullPointerException instead of returning
     * null.
     */
    public static PublicKey readPublicKeyFromP12(String p12FilePath, char[] password)
            throws Exception {
        KeyStore ks = GMSSLX509Utils.readKeyStoreFromP12(p12FilePath, password);
        String alia = ks.aliases().nextElement();
        return ks.getCertificate(alia).getPublicKey();
    }

    /**
     * As in readKeyPairFromPEM, the first PEM object must be a key pair. Only its PrivateKeyInfo
     * is converted; the public half is dropped.
     */
    public static PrivateKey readPrivateKeyFromPem(String priFilePath)
            throws Exception {
        PEMParser pr = GMSSLX509Utils.readPem(priFilePath);
        PEMKeyPair certholder;
        try {
            certholder = (PEMKeyPair) pr.readObject();
        } finally {
            pr.close();
        }
        return new JcaPEMKeyConverter().setProvider("BC").getPrivateKey(certholder.getPrivateKeyInfo());
    }

    /**
     * The store password also unlocks the key entry. getKey returns null for a certificate-only
     * alias, and the cast lets that null through to the caller.
     */
    public static PrivateKey readPrivateKeyFromP12(String filePath, char[] password) throws Exception {
        KeyStore ks = GMSSLX509Utils.readKeyStoreFromP12(filePath, password);
        String alia = ks.aliases().nextElement();
        return (PrivateKey) ks.getKey(alia, password);
    }

    public static KeyStore readKeyStoreFromP12(String filePath, char[] password)
            throws Exception {
        InputStream in = GMSSLX509Utils.readInputStreamFromPath(filePath);
        return GMSSLX509Utils.readKeyStoreFromP12(in, password);
    }

    /**
     * Shared lookup for the file readers: a system class-loader resource with this name takes
     * priority over a file at the same path. The caller owns and must close the returned stream.
     */
    public static InputStream readInputStreamFromPath(String filePath)
            throws FileNotFoundException {
        InputStream in = ClassLoader.getSystemResourceAsStream(filePath);
        if (in == null)
            in = new FileInputStream(filePath);
        return in;
    }

    public static KeyStore readKeyStoreFromP12(InputStream in, char[] password)
            throws Exception {
        // The BC PKCS#12 implementation is asked for by name, so the static provider registration
        // must already have run.
        KeyStore ks = KeyStore.getInstance("pkcs12", "BC");
        // The caller's stream is closed here, whether or not the load succeeds.
        try {
            ks.load(in, password);
        } finally {
            in.close();
        }
        return ks;
    }

    /**
     * Parses the stream as binary CMS SignedData and converts each embedded certificate, in store
     * order, into a JCA certificate. Output of createCertChainByCerts is Base64 text and has to be
     * decoded to DER before it is passed here.
     */
    public static List<X509Certificate> getCertsByCertChain(InputStream in)
            throws CMSException,
            CertificateException, IOException {
        List<X509Certificate> certificateList = new ArrayList<X509Certificate>();
        CMSSignedData cmsSignedData = new CMSSignedData(in);
        Store<X509CertificateHolder> certificateStore = cmsSignedData.getCertificates();
        // A null selector matches every certificate in the store.
        Collection<X509CertificateHolder> certificateCollection = certificateStore.getMatches(null);
        Iterator<X509CertificateHolder> it = certificateCollection.iterator();
        while (it.hasNext()) {
            X509CertificateHolder certificateHolder = it.next();
            X509Certificate x509Certificate =
                    new JcaX509CertificateConverter().setProvider("BC").getCertificate(certificateHolder);
            certificateList.add(x509Certificate);
        }
        in.close();
        return certificateList;
    }

    /**
     * Builds a SignedData with no signers over empty content, used only as a container for the
     * certificates, and returns its DER encoding as Base64 text. Any failure is printed and turned
     * into a null return, so callers must check for null.
     */
    public static String createCertChainByCerts(List<X509Certificate> certificateList) {
        CMSSignedDataGenerator gen = new CMSSignedDataGenerator();
        try {
            // Empty content is enough because nothing is signed; with no signer infos added,
            // generate only packs the certificates.
            CMSProcessableByteArray msg = new CMSProcessableByteArray("".getBytes());
            JcaCertStore jcaCertStore = new JcaCertStore(certificateList);
            gen.addCertificates(jcaCertStore);
            CMSSignedData sigData = gen.generate(msg);
            return new String(Base64.encode(sigData.getEncoded()));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Writes the key's toString text, not a PEM or DER encoding, to keyPath/fileName.pem and
     * overwrites any existing file. The directory must already exist, because nothing here creates
     * it.
     */
    public static void writeSdfPrivateKey(String keyPath, String fileName, PrivateKey privateKey)
            throws IOException {
        keyPath = keyPath + File.separator;
        FileWriter fileWritter = new FileWriter(keyPath + fileName + ".pem", false);
        fileWritter.write(privateKey.toString());
        fileWritter.close();
    }

    /**
     * Writes the raw DER bytes with a .cer suffix; readCertificateFromCer can read the file back.
     */
    public static void writeCertificateToCer(String filePath, String fileName,
                                             X509Certificate certificate)
            throws Exception {
        writeObject(filePath, fileName, ".cer", certificate.getEncoded());
    }

    /**
     * Writes the raw DER bytes with a .crl suffix, which readCRLFromCRL can parse back.
     */
    public static void writeCRLToCrl(String filePath, String fileName,
                                     X509CRL crl)
            throws Exception {
        writeObject(filePath, fileName, ".crl", crl.getEncoded());
    }

    /**
     * Creates the directory if needed, then joins filePath, fileName and suffix with no separator.
     * filePath must therefore end with one. For example, "out/" and "ca" give "out/ca.cer", but
     * "out" and "ca" give "outca.cer" beside the directory.
     */
    private static void writeObject(String filePath, String fileName, String suffix, byte[] encode)
            throws IOException, CRLException {
        File file = new File(filePath);
        if (!file.exists())
            file.mkdirs();
        String fileFullName = filePath + fileName + suffix;
        FileOutputStream fos = new FileOutputStream(fileFullName);
        fos.write(encode);
        fos.close();
    }

    /**写入文件*/
    public static void writeFile(String path, String fileName, byte[] bytes) throws IOException {
        GMSSLFileUtils.writeFile(path, fileName, bytes);
    }

    public static void writeCertificateToPem(String filePath, String fileName,
                                             X509Certificate certificate)
            throws Exception {
        GMSSLX509Utils.writeObjectToPem(filePath, fileName, certificate);
    }

    public static void writePrivateKeyToPem(String filePath, String fileName,
                                            PrivateKey privateKey) throws Exception {
        GMSSLX509Utils.writeObjectToPem(filePath, fileName, privateKey);
    }

    /**
     * Writes PEM text through writeObjectToFile with fileName used exactly as given, so no suffix
     * is added.
     */
    public static void writePrivateKeyToDat(String filePath, String fileName, PrivateKey privateKey) throws Exception {
        GMSSLX509Utils.writeObjectToFile(filePath, fileName, privateKey);
    }

    /**
     * Same as writePrivateKeyToDat: the key is written as PEM text under the unchanged file name.
     */
    public static void writePublicKeyToDat(String filePath, String fileName, PublicKey privateKey) throws Exception {
        GMSSLX509Utils.writeObjectToFile(filePath, fileName, privateKey);
    }

    public static void writePublicKeyToPem(String filePath, String fileName,
                                           PublicKey publicKey) throws Exception {
        GMSSLX509Utils.writeObjectToPem(filePath, fileName, publicKey);
    }

    /**
     * Only adds the .pem suffix; writeObjectToFile supplies the separator and creates the
     * directory.
     */
    public static void writeObjectToPem(String filePath, String fileName,
                                        Object object) throws Exception {
        writeObjectToFile(filePath, fileName + ".pem", object);
    }

    /**
     * Unlike writeObject, this inserts File.separator between directory and name, so filePath
     * needs no trailing separator. For example, "out" and "ca.pem" give "out/ca.pem" on Unix-like
     * systems.
     */
    public static void writeObjectToFile(String filePath, String fileName,
                                         Object object) throws Exception {
        File file = new File(filePath);
        if (!file.exists())
            file.mkdirs();
        String fileFullName = filePath + File.separator + fileName;
        FileWriter fw = new FileWriter(fileFullName);
        writePEM(object, fw);
        fw.close();
    }

    /**
     * Renders the object as PEM text in memory and logs it at info level with the note; nothing is
     * written to disk.
     */
    public static void printPEMObject(String note, Object object) throws Exception {
        StringWriter fw = new StringWriter();
        writePEM(object, fw);
        logger.info("pem object {} : \n{}", note, fw.toString());
    }

    /**
     * JcaPEMWriter picks the PEM block type from the object's class. Closing it also closes the
     * supplied writer, so callers cannot write to it afterwards. For a StringWriter the close has
     * no effect, which lets printPEMObject still read the text.
     */
    public static void writePEM(Object object, Writer writer) throws Exception {
        JcaPEMWriter pw = new JcaPEMWriter(writer);
        pw.writeObject(object);
        pw.flush();
        pw.close();
    }

    /**
     * Loads the PKCS#12 file and calls getKey for every alias, with the store password as the key
     * password. Certificate-only aliases add null entries to the list, and a key that needs a
     * different password makes getKey throw.
     */
    public static List<PrivateKey> readPrivateKeyToP12(String p12FileFullName, char[] password,
                                                        X509Certificate[] x509Certificates)
            throws Exception {
        KeyStore keyStore;
        keyStore = KeyStore.getInstance("PKCS12", "BC");
        InputStream in = GMSSLX509Utils.readInputStreamFromPath(p12FileFullName);
        try {
            keyStore.load(in, password);
        } finally {
            in.close();
        }
        Enumeration enumAliases = keyStore.aliases();
        List<PrivateKey> keys = new ArrayList<PrivateKey>();
        while (enumAliases.hasMoreElements()) {
            String keyAlias = (String) enumAliases.nextElement();
            PrivateKey privateKey = (PrivateKey) keyStore.getKey(keyAlias, password);
            keys.add(privateKey);
        }
        return keys;
    }

    /**
     * Builds a new in-memory store with one key entry and its chain and saves it as p12FilePath +
     * keyAlias + ".p12" with no separator inserted. The same password protects both the entry and
     * the file.
     */
    public static void writePrivateKeyToP12(String p12FilePath, String keyAlias, char[] password,
                                            PrivateKey privateKey, X509Certificate[] x509Certificates)
            throws Exception {
        KeyStore keyStore;
        keyStore = KeyStore.getInstance("PKCS12", "BC");
        // load(null, null) initializes an empty store. setKeyEntry and store throw
        // KeyStoreException on a KeyStore that was never loaded.
        keyStore.load(null, null);
        keyStore.setKeyEntry(keyAlias, privateKey, password, x509Certificates);
        FileOutputStream fos = new FileOutputStream(p12FilePath + keyAlias + ".p12");
        keyStore.store(fos, password);
        fos.close();
    }

    /**
     * Copies one alias into a fresh store: the certificate first, then the key with its chain when
     * getKey finds one. setKeyEntry on the same alias replaces the certificate entry written just
     * before it.
     */
    public static void writeKeyStoreToP12(KeyStore keyStore, char[] password, String p12FilePath, String keyAlias)
            throws Exception {
        KeyStore ks;
        ks = KeyStore.getInstance("PKCS12", "BC");
        ks.load(null, null);
        ks.setCertificateEntry(keyAlias, keyStore.getCertificate(keyAlias));
        if (keyStore.getKey(keyAlias, password) != null) {
            ks.setKeyEntry(keyAlias, keyStore.getKey(keyAlias, password), password,
                    keyStore.getCertificateChain(keyAlias));
        }
        FileOutputStream fos = new FileOutputStream(p12FilePath + keyAlias + ".p12");
        ks.store(fos, password);
        fos.close();
    }

    /**
     * Copies every alias of the source store into a fresh one saved as p12FileFullName + ".p12".
     * Each key must open with the store password, otherwise getKey throws.
     */
    public static void writeKeyStoreToP12(KeyStore keyStore, char[] password, String p12FileFullName)
            throws Exception {
        KeyStore ks;
        ks = KeyStore.getInstance("PKCS12", "BC");
        ks.load(null, null);
        Enumeration<String> aliasEnum = keyStore.aliases();
        while (aliasEnum.hasMoreElements()) {
            String keyAlias = aliasEnum.nextElement();
            // The checks skip aliases that lack a certificate or a key, so null is never passed to
            // the setters. For an alias with both, the key entry overrides the certificate entry.
            if (keyStore.getCertificate(keyAlias) != null) {
                ks.setCertificateEntry(keyAlias, keyStore.getCertificate(keyAlias));
            }
            if (keyStore.getKey(keyAlias, password) != null) {
                ks.setKeyEntry(keyAlias, keyStore.getKey(keyAlias, password), password,
                        keyStore.getCertificateChain(keyAlias));
            }
        }
        FileOutputStream fos = new FileOutputStream(p12FileFullName + ".p12");
        ks.store(fos, password);
        fos.close();
    }

    /**读取某个文件为 byte[]*/
    @Deprecated
    public static byte[] readFileToByte(String path) throws IOException {
        // Kept only as a forwarding call; the file helpers here and below all live in
        // GMSSLFileUtils.
        return GMSSLFileUtils.readFileToByte(path);
    }

    /**
     * 目录递归拷贝
     */
    @Deprecated
    public static void copyDir(String sourcePath, String bakPath)
            throws IOException {
        GMSSLFileUtils.copyDir(sourcePath, bakPath);
    }

    /**
     * 文件的拷贝
     */
    @Deprecated
    public static void copyFile(String oldPath, String newPath) throws IOException {
        GMSSLFileUtils.copyFile(oldPath, newPath);
    }

    @Deprecated
    public static void copyFile(InputStream inputStream, String newPath) throws IOException {
        GMSSLFileUtils.copyFile(inputStream, newPath);
    }

    /**
     * 删除文件夹
     */
    @Deprecated
    public static boolean deleteDirectory(String sPath) {
        return GMSSLFileUtils.deleteDirectory(sPath);
    }

    /**
     * 删除文件
     */
    @Deprecated
    public static boolean deleteFile(String sPath) {
        return GMSSLFileUtils.deleteFile(sPath);
    }
    /************************************************************** 验签/验证部分 ***********************************************/

    /**
     * verify X509Certificate signature with the given public-key
     * @param certificate : need clear signature
     * @param verifyPublicKey : from user certificated , or example:SM2 PublicKey formcert .
     * return boolean
     */
    public static boolean verifyCert(X509Certificate certificate, PublicKey verifyPublicKey) throws Exception {
        //verify the TBS part of the certificate against its signature
        try {
            // Re-parses the JCA certificate into its ASN.1 form to get the exact TBS bytes, the
            // outer signature algorithm and the signature value, then checks them with verify.
            Certificate cert = convertCertificate(certificate);
            // getOctets returns the content bytes of the signature BIT STRING, which is the form
            // verify expects.
            return verify(cert.getSignatureAlgorithm(),verifyPublicKey,cert.getTBSCertificate().getEncoded(),cert.getSignature().getOctets());
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, such as an unsupported algorithm or a key of the wrong type, is
            // rethrown wrapped. A false return therefore only means the signature did not match.
            throw new Exception("exception processing signature: " + e, e);
        }
    }

    /**
     * verify X509CRL signature with the given public-key
     * @param x509CRL : need clear signature
     * @param verifyPublicKey : from user certificated , or example:SM2 PublicKey formcert .
     * return boolean
     */
    public static boolean verifyCRL(X509CRL x509CRL, PublicKey verifyPublicKey) throws Exception {
        //verify the TBS part of the CRL against its signature
        try {
            org.bouncycastle.asn1.x509.CertificateList certList = convertCRL(x509CRL);
            // Same steps as verifyCert, applied to the TBSCertList encoding; here the cause is
            // rethrown without being printed first.
            return verify(certList.getSignatureAlgorithm(),verifyPublicKey,certList.getTBSCertList().getEncoded(),certList.getSignature().getOctets());
        } catch (Exception e) {
            throw new Exception("exception processing signature: " + e, e);
        }
    }

    /**
     * verify X509Certificate signature in (user certificate | user verify sign's Certificate)  public-key
     * @param certificate : need clear signature[TBS.byte[] -> signature]
     * @param verifyPublicKeyList : List of User certificated ( public-key contain ) .
     * return boolean - if exists PublicKey verify success , return true .
     */
    public static boolean verifyCert(X509Certificate certificate, List<X509Certificate> verifyPublicKeyList) throws Exception {
        // Tries each certificate's public key in list order and stops at the first match; an empty
        // list returns false. The single-key overload throws on error, so one unusable key ends
        // the loop with an exception instead of moving on.
        boolean result = false;
        for(int i = 0 ; i < verifyPublicKeyList.size() ; i++){
            result = verifyCert(certificate , verifyPublicKeyList.get(i).getPublicKey());
            if(result){
                return true;
            }
        }
        return false;
    }

    /**
     * verify data by Signature with else or origin : signature algorithm
     * @param algorithmIdentifier : Signature-Algorithm
     * @param verifyPublicKey : Signature need PublicKey
     * @param clearByte : signature(before-signed clear-data -> there is TBS.byte[]
     * @param signature : signature data
     */
    public static boolean verify(AlgorithmIdentifier algorithmIdentifier,PublicKey verifyPublicKey, byte[] clearByte, byte[] signature)throws Exception{
        //build JcaContentVerifierProviderBuilder and verify the clear data
        ContentVerifierProvider verifierProvider = new JcaContentVerifierProviderBuilder().setProvider("BC").build(verifyPublicKey);
        // The algorithm identifier selects the digest and signature scheme; get throws
        // OperatorCreationException when the provider cannot build a verifier for it.
        ContentVerifier verifier = verifierProvider.get(algorithmIdentifier);

        // The clear bytes must be written and the stream closed before verify is called, since the
        // verifier collects the signed data through this stream.
        OutputStream sOut = verifier.getOutputStream();
        sOut.write(clearByte);
        sOut.close();
        return verifier.verify(signature);
    }

    /**
     * convert JCE publicKey (ECPublicKey) to BC-PublicKey-ECCPublicKeyParameters
     * return AsymmetricKeyParameter(ECPublicKeyParameters)
     */
    public static AsymmetricKeyParameter convertECPublicKeyParameters(PublicKey publicKey) throws IOException {
        // Goes through the X.509 SubjectPublicKeyInfo encoding, so any JCA key whose getEncoded
        // yields that structure is accepted, not only EC keys.
        return PublicKeyFactory.createKey(SubjectPublicKeyInfo.getInstance(publicKey.getEncoded()));
    }

    /**
     * convert JCE privateKey (ECPrivateKey) to BC-PrivateKey-ECCPrivateKeyParameters
     * return AsymmetricKeyParameter(ECPrivateKeyParameters)
     */
    public static AsymmetricKeyParameter convertECPrivateKeyKeyParameters(PrivateKey privateKey) throws IOException {
        // Goes the same way through the PKCS#8 PrivateKeyInfo encoding returned by getEncoded.
        return PrivateKeyFactory.createKey(PrivateKeyInfo.getInstance(privateKey.getEncoded()));
    }

    /**
     * convert JCE-ECPublicKey to BC-SubjectPublicKeyInfo
     * return SubjectPublicKeyInfo
     */
    public static SubjectPublicKeyInfo convertSubjectPublicKeyInfo(PublicKey publicKey) {
        return SubjectPublicKeyInfo.getInstance(publicKey.getEncoded());
    }

    /**
     * convert JCE-X509Certificate to BC-Certificate
     * return Certificate
     */
    public static org.bouncycastle.asn1.x509.Certificate convertCertificate(X509Certificate certificate) throws CertificateEncodingException, IOException {
        // Parses the DER encoding, so the result keeps the exact signed TBS bytes that verifyCert
        // needs.
        return org.bouncycastle.asn1.x509.Certificate.getInstance(ASN1Primitive.fromByteArray(certificate.getEncoded()));
    }

    /**
     * convert BC-Certificate to JCE-X509Certificate to
     * return X509Certificate
     */
    public static X509Certificate convertCertificate(org.bouncycastle.asn1.x509.Certificate certificate) throws Exception {
        CertificateFactory  cf = CertificateFactory.getInstance("X.509", "BC");
        // The BC CertificateFactory rebuilds a JCA certificate from the structure's DER encoding.
        return (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(certificate.getEncoded()));
    }

    /**
     * convert BC-X509CertificateHolder to JCE-X509Certificate
     * return X509Certificate
     */
    public static X509Certificate convertCertificate(X509CertificateHolder certificateHolder) throws Exception {
        // Goes through the ASN.1 structure and then the factory route of the overload above.
        return convertCertificate(certificateHolder.toASN1Structure());
    }

    /**
     * convert BC-CertificateList to JCE-X509CRL to
     * return X509CRL
     */
    public static X509CRL convertCRL(org.bouncycastle.asn1.x509.CertificateList certificateList) throws Exception {
        CertificateFactory cf = CertificateFactory.getInstance("X.509", "BC");
        // The CRL is rebuilt from the structure's encoding by the BC factory, mirroring
        // convertCertificate.
        return (X509CRL) cf.generateCRL(new ByteArrayInputStream(certificateList.getEncoded()));
    }

    /**
     * convert JCE-X509CRL to BC-CertificateList
     * return CertificateList
     */
    public static org.bouncycastle.asn1.x509.CertificateList convertCRL(X509CRL x509CRL) throws Exception {
        return CertificateList.getInstance(ASN1Primitive.fromByteArray(x509CRL.getEncoded()));
    }

    /**
     * Copies only the forward and reverse certificates between the JDK-internal sun.security pair
     * and the Bouncy Castle pair; the overload below does the reverse.
     */
    public static X509CertificatePair convertCertificatePair(sun.security.provider.certpath.X509CertificatePair x509CertificatePair) throws Exception {
        return new X509CertificatePair(x509CertificatePair.getForward(), x509CertificatePair.getReverse());
    }

    public static sun.security.provider.certpath.X509CertificatePair convertCertificatePair(X509CertificatePair x509CertificatePair) throws Exception {
        return new sun.security.provider.certpath.X509CertificatePair(x509CertificatePair.getForward(), x509CertificatePair.getReverse());
    }

    /**
     * 对 BC 产生的签名R S 进行DER编码
     * */
    public static byte[] derSignatureEncode(byte[] r,byte[] s) throws IOException {
        // fromUnsignedByteArray reads the bytes as positive big-endian numbers, so a leading byte
        // of 0x80 or more is not taken as a sign bit.
        return derSignatureEncode(BigIntegers.fromUnsignedByteArray(r),BigIntegers.fromUnsignedByteArray(s));
    }

    /**
     * Produces SEQUENCE { INTEGER r, INTEGER s }. ASN1Integer adds a leading zero byte when the
     * high bit is set, so the output length varies with the values.
     */
    public static byte[] derSignatureEncode(BigInteger r ,BigInteger s) throws IOException {
        ASN1EncodableVector v = new ASN1EncodableVector();
        v.add(new ASN1Integer(r));
        v.add(new ASN1Integer(s));
        DERSequence seq = new DERSequence(v);
        return seq.getEncoded("DER");
    }

    /**BC 签名的SM2 DER 解码*/
    public static BigInteger[] derSignatureDecode(byte[] signature) throws IOException {
        // Any element count other than two returns null rather than throwing; elements that are
        // not INTEGERs still make getInstance throw.
        ASN1Sequence seq = ASN1Sequence.getInstance(ASN1Primitive.fromByteArray(signature));
        if (seq.size() != 2)
        {
            return null;
        }
        BigInteger r = ASN1Integer.getInstance(seq.getObjectAt(0)).getValue();
        BigInteger s = ASN1Integer.getInstance(seq.getObjectAt(1)).getValue();
        // Re-encoding r and s and comparing the bytes accepts only the exact DER form: input that
        // parses to the same numbers but differs byte for byte returns null. constantTimeAreEqual
        // is also false when the lengths differ.
        byte[] expectedEncoding = derSignatureEncode(r, s);
        if (!Arrays.constantTimeAreEqual(expectedEncoding, signature))
        {
            return null;
        }
        return new BigInteger[] { r, s };
    }

    //对称加密的数据补位
    public static byte[] paddingData(byte[] data, boolean jsonString) {
        // addInt is always 1 to 16, so a 16-byte input gets a whole extra block. For example, 20
        // bytes give 16 - 20 % 16 = 12 pad bytes and 32 bytes in total.
        int addInt = BLOCK_SIZE - data.length % BLOCK_SIZE;
        byte[] plainText = new byte[data.length + addInt];
        System.arraycopy(data, 0, plainText, 0, data.length);
        byte addByte;
        // With jsonString true each pad byte equals the pad count, 12 in the example, as in
        // PKCS#7. Otherwise it is the count minus one, 11, so a full extra block is filled with
        // the value 15.
        if (!jsonString) {
            addByte = (byte) (addInt - 1);
        } else {
            addByte = (byte) addInt;
        }
        int offset = data.length;
        for (int i = 0; i < addInt; i++) {
            plainText[offset++] = addByte;
        }
        return plainText;
    }

    public static byte[] removePadding(byte[] encData, byte[] decData, boolean jsonString) {
        // Reads the pad count from the last decrypted byte only and subtracts it from encData's
        // length, so both arrays must be the same length. Example: 32 bytes ending in 12 keep 20
        // with jsonString true; ending in 11 with jsonString false, they remove 11 + 1 = 12 and
        // also keep 20.
        int padNum = decData[decData.length - 1];
        byte[] decTextBytes;
        if (jsonString) {
            // Masking with 0xFF undoes the sign extension of the byte, so 0x80 counts as 128, not
            // -128.
            decTextBytes = new byte[encData.length - ((padNum & 0xFF))];
        } else {
            decTextBytes = new byte[encData.length - (((padNum & 0xFF) + 1))];
        }
        System.arraycopy(decData, 0, decTextBytes, 0, decTextBytes.length);
        return decTextBytes;
    }

    /** 检查证书是否是CA证书*/
    public static boolean isCACertificate(X509Certificate certificate) {
        // getBasicConstraints returns -1 for a certificate that is not a CA, and 0 or more (the
        // path-length limit, or Integer.MAX_VALUE when unlimited) for a CA. Any non-negative value
        // therefore means CA.
        int label = certificate.getBasicConstraints();
        if (label >= 0) {
            return true;
        } else {
            return false;
        }
    }

    /** 判断是否是增量CRL*/
    public static boolean isDRL(X509CRL x509CRL) {
        // Only a critical deltaCRLIndicator counts. getCriticalExtensionOIDs returns null when the
        // CRL has no extensions, hence the null check.
        Set<String> critical = x509CRL.getCriticalExtensionOIDs();
        return critical != null && critical.contains(Extension.deltaCRLIndicator.getId());
    }

    /** 判断是否是一个ARL*/
    public static boolean isARL(X509CRL x509CRL) throws IOException {
        // getExtensionValue returns the value still wrapped in a DER OCTET STRING. It is therefore
        // read twice: once to unwrap the octets, then again to parse them as the distribution
        // point.
        byte[] idp = x509CRL.getExtensionValue(Extension.issuingDistributionPoint.getId());
        if (idp == null) {
            return false;
        }
        ASN1InputStream aIn = new ASN1InputStream(idp);
        ASN1OctetString octs = (ASN1OctetString) aIn.readObject();
        aIn = new ASN1InputStream(octs.getOctets());
        ASN1Primitive derObj = aIn.readObject();
        IssuingDistributionPoint issuingDistributionPoint = IssuingDistributionPoint.getInstance(derObj);
        // True only when onlyContainsCACerts is set; a CRL without the extension is never treated
        // as an ARL here.
        return issuingDistributionPoint.onlyContainsCACerts();
    }

    /** 打印出环境变量*/
    public static void printEnvProperties(){

        // Logs every environment variable and system property at error level, one key=value line
        // each, then a fixed completion line at info level.
        logger.error("ENV============================================");
        Map<String, String> envMap = System.getenv();
        Iterator<Map.Entry<String, String>> envIterator = envMap.entrySet().iterator();
        while (envIterator.hasNext()) {
            Map.Entry<String, String> item = envIterator.next();
            logger.error(item.getKey() + "=" + item.getValue());
        }
        logger.error("Properties============================================");
        Iterator<Map.Entry<Object, Object>> iterator = System.getProperties().entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Object, Object> next = iterator.next();
            logger.error(next.getKey() + "=" + next.getValue());
        }
        logger.info("EXAMPLE GMSSL TOMCAT PLUGIN contextInitialized done!");
    }
}
