/*
 * Builds SM3-with-SM2 X.509 certificates for a root CA and for signing and encryption end-entity
 * certificates, taking keys from an in-memory KeyPair (the BC methods) or from a key index and
 * password handled by the Yunhsm or Pcie helpers. Every generator first calls first(), which
 * rewrites the shared static serial counter and validity dates, then collects an extension list
 * and passes subject, issuer, serial, dates, keys, algorithm name and extensions to the matching
 * GMSSLCertUtils call. Root methods use one DN as issuer and subject and sign with the root's own
 * key, while sign and enc methods sign the subject's public key with the root's key. saveCert
 * writes a finished chain and its keys under one directory as PEM, CER, P12 and keystore files.
 */
package com.ralvalor.pki.gmssl.test;

import com.ralvalor.pki.gmssl.core.utils.GMSSLX509Utils;
import com.ralvalor.pki.gmssl.crypto.sdf.SdfPrivateKey;
import com.ralvalor.pki.gmssl.crypto.utils.GMSSLSM2KeyUtils;
import com.ralvalor.pki.gmssl.keystore.utils.GMSSLKeyStoreUtils;
import com.ralvalor.pki.gmssl.x509.utils.GMSSLCertUtils;
import com.ralvalor.pki.gmssl.x509.utils.GMSSLExtensionUtils;
import com.ralvalor.pki.gmssl.x509.utils.bean.GMSSLSignatureAlgorithm;

import java.io.File;
import java.io.FileWriter;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;

public class GMSSLX509CertUtils {

    /**
     * Shared by all generators and reset by first() before each certificate, so a certificate's
     * serial is the millisecond clock reading taken in that call's first().
     */
    public static AtomicLong serialNumber;
    /**
     * Start of validity for the next certificate, set by first() to one day before the call.
     */
    public static Date noBefore;
    /**
     * End of validity for the next certificate, set by first() to 30 years after noBefore.
     */
    public static Date noAfter;

    /**
     * Resets the serial number counter and the validity period
     * (from yesterday to 30 years later).
     */
    public static void first() {
        // Example: if first() runs at clock time T ms, the certificate gets serial T and the
        // counter moves to T+1, but the next generator call calls first() again and restarts the
        // counter from the new clock reading.
        serialNumber = new AtomicLong(System.currentTimeMillis());
        Date now = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(now);
        calendar.add(Calendar.DATE, -1);
        noBefore = calendar.getTime();
        // The calendar already holds yesterday, so the 30 years count from noBefore: a call at
        // noon on day 10 of a month gives noBefore at noon on day 9 and noAfter at noon on day 9
        // thirty years later.
        calendar.add(Calendar.YEAR, 30);
        noAfter = calendar.getTime();
    }


    /**
     * Self-signed root: the public key is read from the device by index, the private side is a
     * PrivateKey built from the same index and password, and rootDN is both issuer and subject.
     */
    public static X509Certificate genRootCertByYunHsm(String rootDN, int rootPrivateKeyIndex, String rootPrivateKeyPassword) throws Exception {
        first();
        List<Extension> rootExtensions = new ArrayList<Extension>();
        rootExtensions.add(GMSSLExtensionUtils.genRootCertKeyUsageExtension());
        rootExtensions.add(GMSSLExtensionUtils.genBasicConstraintsExtension(1));

        PublicKey rootPublicKey = GMSSLSM2KeyUtils.getSignPublicKeyByYunhsm(rootPrivateKeyIndex);
        PrivateKey rootPrivateKey = GMSSLSM2KeyUtils.genSdfPrivateKey(rootPrivateKeyIndex, rootPrivateKeyPassword);
        X509Certificate rootCert = GMSSLCertUtils.generateCertByYunhsm(
                rootDN, rootDN,
                BigInteger.valueOf(serialNumber.getAndIncrement()), noBefore, noAfter,
                rootPrivateKey, rootPublicKey,
                GMSSLSignatureAlgorithm.SM3_WITH_SM2.getSigAlgName(),
                rootExtensions);

        return rootCert;
    }

    /**
     * The subject's encryption public key is read by encPrivateKeyIndex; unlike the root method,
     * the signer is passed as root index and password rather than as a PrivateKey, and rootDN
     * becomes the issuer.
     */
    public static X509Certificate genEncCertByYunHsm(String encDN, int encPrivateKeyIndex, String rootDN, int rootPrivateKeyIndex, String rootPrivateKeyPassword) throws Exception {
        first();
        List<Extension> encExtensions = new ArrayList<Extension>();
        encExtensions.add(GMSSLExtensionUtils.genEncryptCertKeyUsageExtension());

        PublicKey encPublicKey = GMSSLSM2KeyUtils.getEncryptPublicKeyByYunhsm(encPrivateKeyIndex);
        X509Certificate encCert = GMSSLCertUtils.generateCertByYunhsm(
                rootDN, encDN,
                BigInteger.valueOf(serialNumber.getAndIncrement()), noBefore, noAfter,
                rootPrivateKeyIndex, rootPrivateKeyPassword,
                encPublicKey, GMSSLSignatureAlgorithm.SM3_WITH_SM2.getSigAlgName(),
                encExtensions);

        return encCert;
    }

    /**
     * Same flow as the encryption variant, but it reads the signing public key at
     * signPrivateKeyIndex and adds the signature key-usage extension.
     */
    public static X509Certificate genSignCertByYunHsm(String signDN, int signPrivateKeyIndex, String rootDN, int rootPrivateKeyIndex, String rootPrivateKeyPassword) throws Exception {
        first();
        List<Extension> signExtensions = new ArrayList<Extension>();
        signExtensions.add(GMSSLExtensionUtils.genSignatureCertKeyUsageExtension());

        PublicKey signPublicKey = GMSSLSM2KeyUtils.getSignPublicKeyByYunhsm(signPrivateKeyIndex);
        X509Certificate signCert = GMSSLCertUtils.generateCertByYunhsm(
                rootDN, signDN,
                BigInteger.valueOf(serialNumber.getAndIncrement()), noBefore, noAfter,
                rootPrivateKeyIndex, rootPrivateKeyPassword,
                signPublicKey, GMSSLSignatureAlgorithm.SM3_WITH_SM2.getSigAlgName(),
                signExtensions);

        return signCert;
    }

    /**
     * Self-signed root from one KeyPair: its private key signs and its public key is certified.
     */
    public static X509Certificate genRootCertByBC(String rootDN, KeyPair rootKeyPair) throws Exception {
        first();
        List<Extension> rootExtensions = new ArrayList<Extension>();
        rootExtensions.add(GMSSLExtensionUtils.genRootCertKeyUsageExtension());
        rootExtensions.add(GMSSLExtensionUtils.genBasicConstraintsExtension(1));

        X509Certificate rootCert = GMSSLCertUtils.generateCertByBC(
                rootDN, rootDN,
                BigInteger.valueOf(serialNumber.getAndIncrement()), noBefore, noAfter,
                rootKeyPair.getPrivate(), rootKeyPair.getPublic(),
                GMSSLSignatureAlgorithm.SM3_WITH_SM2.getSigAlgName(),
                rootExtensions);
        return rootCert;
    }

    public static X509Certificate genSignCertByBC(String signDN, KeyPair signKeyPair, String rootDN, KeyPair caKeyPair) throws Exception {
        // Passes a null ip, so no subject alternative name is added.
        return genSignCertByBC(signDN, signKeyPair, rootDN, caKeyPair, null);
    }

    public static X509Certificate genSignCertByBC(String signDN, KeyPair signKeyPair, String rootDN, KeyPair caKeyPair, String ip) throws Exception {
        first();
        List<Extension> signExtensions = new ArrayList<Extension>();
        signExtensions.add(GMSSLExtensionUtils.genSignatureCertKeyUsageExtension());
        // Only a non-null ip adds a subject alternative name carrying it as an iPAddress general
        // name; an empty string is not null and is still added.
        if (ip != null) {
            Map<Integer, String> map = new HashMap<Integer, String>();
            map.put(GeneralName.iPAddress, ip);
            Extension subjectAlternativeName = GMSSLExtensionUtils.genSubjectAlternativeName(false, map);
            signExtensions.add(subjectAlternativeName);
        }

        // The subject's public key comes from signKeyPair and the signature from caKeyPair's
        // private key; signKeyPair's private key is not used here.
        X509Certificate signCert = GMSSLCertUtils.generateCertByBC(
                rootDN, signDN,
                BigInteger.valueOf(serialNumber.getAndIncrement()), noBefore, noAfter,
                caKeyPair.getPrivate(), signKeyPair.getPublic(),
                GMSSLSignatureAlgorithm.SM3_WITH_SM2.getSigAlgName(),
                signExtensions);

        return signCert;
    }

    /**
     * Same as the signing variant without the ip option, using the encryption key-usage extension.
     */
    public static X509Certificate genEncCertByBC(String encDN, KeyPair encKeyPair, String rootDN, KeyPair caKeyPair) throws Exception {
        first();
        List<Extension> encExtensions = new ArrayList<Extension>();
        encExtensions.add(GMSSLExtensionUtils.genEncryptCertKeyUsageExtension());

        X509Certificate encCert = GMSSLCertUtils.generateCertByBC(
                rootDN, encDN,
                BigInteger.valueOf(serialNumber.getAndIncrement()), noBefore, noAfter,
                caKeyPair.getPrivate(), encKeyPair.getPublic(),
                GMSSLSignatureAlgorithm.SM3_WITH_SM2.getSigAlgName(),
                encExtensions);

        return encCert;
    }

    /**
     * The public key is read by index, and the signer is passed as index and password instead of a
     * PrivateKey object.
     */
    public static X509Certificate genRootCertByPCIE(String rootDN, int rootPrivateKeyIndex, String rootPrivateKeyPassword) throws Exception {
        first();
        List<Extension> rootExtensions = new ArrayList<Extension>();
        rootExtensions.add(GMSSLExtensionUtils.genRootCertKeyUsageExtension());
        rootExtensions.add(GMSSLExtensionUtils.genBasicConstraintsExtension(1));

        PublicKey rootPublicKey = GMSSLSM2KeyUtils.getSignPublicKeyByPcie(rootPrivateKeyIndex);
        X509Certificate rootCert = GMSSLCertUtils.generateCertByPcie(
                rootDN, rootDN,
                BigInteger.valueOf(serialNumber.getAndIncrement()), noBefore, noAfter,
                rootPrivateKeyIndex, rootPrivateKeyPassword,
                rootPublicKey,GMSSLSignatureAlgorithm.SM3_WITH_SM2.getSigAlgName(),
                rootExtensions);

        return rootCert;
    }

    /**
     * Certifies the encryption public key at encPrivateKeyIndex, signed with the root key index
     * and password.
     */
    public static X509Certificate genEncCertByPCIE(String encDN, int encPrivateKeyIndex, String rootDN, int rootPrivateKeyIndex, String rootPrivateKeyPassword) throws Exception {
        first();
        List<Extension> encExtensions = new ArrayList<Extension>();
        encExtensions.add(GMSSLExtensionUtils.genEncryptCertKeyUsageExtension());

        PublicKey encPublicKey = GMSSLSM2KeyUtils.getEncryptPublicKeyByPcie(encPrivateKeyIndex);
        X509Certificate encCert = GMSSLCertUtils.generateCertByPcie(
                rootDN, encDN,
                BigInteger.valueOf(serialNumber.getAndIncrement()), noBefore, noAfter,
                rootPrivateKeyIndex, rootPrivateKeyPassword,
                encPublicKey, GMSSLSignatureAlgorithm.SM3_WITH_SM2.getSigAlgName(),
                encExtensions);

        return encCert;
    }

    /**
     * Certifies the signing public key at signPrivateKeyIndex, signed with the root key index and
     * password.
     */
    public static X509Certificate genSignCertByPCIE(String signDN, int signPrivateKeyIndex, String rootDN, int rootPrivateKeyIndex, String rootPrivateKeyPassword) throws Exception {
        first();
        List<Extension> signExtensions = new ArrayList<Extension>();
        signExtensions.add(GMSSLExtensionUtils.genSignatureCertKeyUsageExtension());

        PublicKey signPublicKey = GMSSLSM2KeyUtils.getSignPublicKeyByPcie(signPrivateKeyIndex);
        X509Certificate signCert = GMSSLCertUtils.generateCertByPcie(
                rootDN, signDN,
                BigInteger.valueOf(serialNumber.getAndIncrement()), noBefore, noAfter,
                rootPrivateKeyIndex, rootPrivateKeyPassword,
                signPublicKey, GMSSLSignatureAlgorithm.SM3_WITH_SM2.getSigAlgName(),
                signExtensions);

        return signCert;
    }


    /**
     * Writes the CA, sign and enc certificates, their public keys and the server and trust
     * keystores under path; private key files depend on the sign key's type.
     */
    public static void saveCert(X509Certificate caCert, X509Certificate caServerSignCert,
                                X509Certificate caServerEncCert, PrivateKey caServerSignPriKey,
                                PrivateKey caServerEncPriKey, String path) throws Exception {
        // The trailing separator lets later concatenation such as path + "ca_server_key.pem" land
        // inside the directory.
        path = path + File.separator;
        File pathf = new File(path);
        if (!pathf.exists()) {
            pathf.mkdirs();
        }

        String password = "password";
        String signAlias = "sign";
        String encAlias = "enc";

        // The server keystore holds the CA certificate plus sign and enc entries under their
        // aliases, and the trust store holds only the CA certificate; both are built before any
        // file is written so every branch can save them.
        KeyStore serverKeyStore = GMSSLKeyStoreUtils.generateGMSSLKeyStore(password,
                caCert, signAlias, caServerSignPriKey, caServerSignCert,
                encAlias, caServerEncPriKey, caServerEncCert);

        KeyStore trustKeyStore = GMSSLKeyStoreUtils.generateGMSSLTrustStore(caCert);

        GMSSLX509Utils.writeCertificateToPem(path, "ca", caCert);
        GMSSLX509Utils.writeObjectToPem(path, "ca_public", caCert.getPublicKey());
        GMSSLX509Utils.writeCertificateToCer(path, "ca", caCert);

        GMSSLX509Utils.writeCertificateToPem(path, "sign", caServerSignCert);
        GMSSLX509Utils.writeObjectToPem(path, "sign_public", caServerSignCert.getPublicKey());
        // For an SdfPrivateKey, the key's toString text goes to ca_server_key.pem, and the
        // private-key PEMs and the sign and enc P12 files are skipped, so caServerEncPriKey then
        // reaches disk only inside the server keystore.
        if (caServerSignPriKey instanceof SdfPrivateKey
                ) {
            FileWriter fileWritter = new FileWriter(path + "ca_server_key.pem", false);
            fileWritter.write(caServerSignPriKey.toString());
            fileWritter.close();

        } else {
            GMSSLX509Utils.writeObjectToPem(path, "sign_private", caServerSignPriKey);
            GMSSLX509Utils.writeObjectToPem(path, "enc_private", caServerEncPriKey);
            // The same server keystore is written twice, under the base names sign and enc.
            GMSSLX509Utils.writeKeyStoreToP12(serverKeyStore, "password".toCharArray(), path, "sign");
            GMSSLX509Utils.writeKeyStoreToP12(serverKeyStore, "password".toCharArray(), path, "enc");

        }
        GMSSLX509Utils.writeCertificateToCer(path, "sign", caServerSignCert);

        GMSSLX509Utils.writeCertificateToPem(path, "enc", caServerEncCert);
        GMSSLX509Utils.writeCertificateToCer(path, "enc", caServerEncCert);


        // Both keystores are saved with the same fixed literal password under base names server
        // and trust, whichever branch ran above.
        GMSSLKeyStoreUtils.saveGMSSLKeyStore(serverKeyStore, "password", path, "server");
        GMSSLKeyStoreUtils.saveGMSSLKeyStore(trustKeyStore, "password", path, "trust");

        GMSSLX509Utils.writeKeyStoreToP12(trustKeyStore, "password".toCharArray(), path, "trust");

    }
}
