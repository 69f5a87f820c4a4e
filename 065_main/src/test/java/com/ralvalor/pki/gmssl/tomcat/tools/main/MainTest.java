/*
 * Builds a throwaway Tomcat directory with a minimal server.xml and creates SM2 root, sign and enc
 * certificates. It fills an in-memory BKS key store with the sign and enc private keys, then runs
 * Main.main on a JSON config that points at the packaged certificate files. The key store is
 * installed through GMSSLPkiCryptoInit as process-wide state, so the @AfterEach hook resets it
 * after every test. Success is judged from two outputs: the rewritten server.xml (new port and SSL
 * implementation attribute) and the key store written under conf/cert/<port>. That key store's
 * sign and enc entries must match the generated certificates byte for byte.
 */
package com.ralvalor.pki.gmssl.tomcat.tools.main;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralvalor.pki.ca.core.pkcs7.SM2EnvelopedData;
import com.ralvalor.pki.gmssl.crypto.init.GMSSLHSMConstants;
import com.ralvalor.pki.gmssl.crypto.init.GMSSLPkiCryptoInit;
import com.ralvalor.pki.gmssl.crypto.utils.GMSSLSM2EncryptUtils;
import com.ralvalor.pki.gmssl.crypto.utils.GMSSLSM2KeyUtils;
import com.ralvalor.pki.gmssl.crypto.utils.GMSSLSM4ECBEncryptUtils;
import com.ralvalor.pki.gmssl.keystore.utils.GMSSLKeyStoreUtils;
import com.ralvalor.pki.gmssl.x509.utils.GMSSLCertUtils;
import com.ralvalor.pki.gmssl.x509.utils.GMSSLExtensionUtils;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.cms.CMSObjectIdentifiers;
import org.bouncycastle.asn1.cms.EncryptedContentInfo;
import org.bouncycastle.asn1.gm.GMObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.CMSAbsentContent;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.util.encoders.Base64;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Main adds a GM-HTTPS port from its JSON config: the enc certificate comes out of its SM2
 * envelope (decrypted with the key at encKeyIndex), the sign certificate out of the p7b chain,
 * and 049's GMSSLTomcatUtils writes the key stores and the connector. The keys sit in the soft HSM
 * key store, as the key server hands it to the program.
 */
class MainTest {

    /**
     * Ties the key store aliases asym_sign_3 and asym_enc_3 to the encKeyIndex written into the
     * config. Changing one without the other makes Main look for keys under aliases that were
     * never stored.
     */
    private static final int KEY_INDEX = 3;

    @AfterEach
    void clearHsmKeyStore() {
        // The HSM key store is static state, so clearing it stops this test's keys from being
        // visible to later tests in the same JVM.
        GMSSLPkiCryptoInit.setHsmKeyStore(null);
    }

    @Test
    void addsHttpsPortFromConfig() throws Exception {
        Path tomcat = Files.createTempDirectory("tomcat");
        Files.createDirectories(tomcat.resolve("conf"));
        // The starting server.xml holds only an HTTP connector on 8080, so the later check for
        // port 8443 can pass only if Main adds a new connector.
        Files.write(tomcat.resolve("conf/server.xml"), ("<Server port=\"-1\"><Service name=\"Catalina\">"
                + "<Connector port=\"8080\" protocol=\"HTTP/1.1\"/><Engine name=\"Catalina\" defaultHost=\"localhost\"/>"
                + "</Service></Server>").getBytes());

        KeyPair root = GMSSLSM2KeyUtils.generateSM2KeyPairByBC();
        KeyPair sign = GMSSLSM2KeyUtils.generateSM2KeyPairByBC();
        KeyPair enc = GMSSLSM2KeyUtils.generateSM2KeyPairByBC();
        // The root key both signs and is certified, so the root is self-signed. Sign and enc are
        // both issued by the root with subject CN=server and differ only in their key-usage
        // extension.
        X509Certificate ca = cert(root, root, "CN=GM Root", GMSSLExtensionUtils.genRootCertKeyUsageExtension());
        X509Certificate signCert = cert(root, sign, "CN=server", GMSSLExtensionUtils.genSignatureCertKeyUsageExtension());
        X509Certificate encCert = cert(root, enc, "CN=server", GMSSLExtensionUtils.genEncryptCertKeyUsageExtension());

        // Loading with null stream and password gives an empty BKS store from the Bouncy Castle
        // provider, ready for entries.
        KeyStore hsmKeyStore = KeyStore.getInstance("BKS", "BC");
        hsmKeyStore.load(null, null);
        char[] hsmPassword = GMSSLHSMConstants.KEYSTORE_PASSWORD.toCharArray();
        // Both entries are protected with the GMSSLHSMConstants password, so a reader using that
        // constant can open them. Each entry carries its own certificate as a one-element chain.
        hsmKeyStore.setKeyEntry("asym_sign_" + KEY_INDEX, sign.getPrivate(), hsmPassword, new X509Certificate[]{signCert});
        hsmKeyStore.setKeyEntry("asym_enc_" + KEY_INDEX, enc.getPrivate(), hsmPassword, new X509Certificate[]{encCert});
        GMSSLPkiCryptoInit.setHsmKeyStore(hsmKeyStore);

        // the enc certificate in an SM2 envelope: SM4 key encrypted to the enc key, certificate under SM4/ECB
        byte[] sm4Key = new byte[16];
        // A fresh 16-byte key matches the 128-bit SM4 key size and differs on every run.
        new SecureRandom().nextBytes(sm4Key);
        // Version 1 envelope with one recipient: the SM4 key is encrypted to the enc public key,
        // and the content uses PKCS5 padding. Only the holder of the enc private key at index 3
        // can recover the certificate.
        SM2EnvelopedData envelope = new SM2EnvelopedData(new ASN1Integer(1),
                new DERSet(new DERSequence(new DEROctetString(GMSSLSM2EncryptUtils.encryptASN1ByBC(enc.getPublic(), sm4Key)))),
                new EncryptedContentInfo(CMSObjectIdentifiers.data, new AlgorithmIdentifier(GMObjectIdentifiers.sms4_ecb),
                        new DEROctetString(GMSSLSM4ECBEncryptUtils.encryptByBCWithPKCS5Padding(sm4Key, encCert.getEncoded()))));
        File encFile = tomcat.resolve("enc.env").toFile();
        // The envelope is written as Base64 text of its DER encoding, not as raw DER.
        Files.write(encFile.toPath(), Base64.encode(envelope.getEncoded()));

        // A certs-only SignedData with no signers and absent content, carrying the sign
        // certificate followed by the root.
        CMSSignedDataGenerator p7b = new CMSSignedDataGenerator();
        p7b.addCertificates(new JcaCertStore(Arrays.asList(signCert, ca)));
        File signFile = tomcat.resolve("sign.p7b").toFile();
        Files.write(signFile.toPath(), Base64.encode(p7b.generate(new CMSAbsentContent()).getEncoded()));

        int port = 8443;
        File config = tomcat.resolve("config.json").toFile();
        // The config holds a single Tomcat object; encKeyIndex and httpsPort are JSON numbers, the
        // rest strings, and the file is written as UTF-8.
        Files.write(config.toPath(), ("{\"Tomcat\":{\"tomcatPath\":\"" + tomcat + "\",\"rootCertPath\":\"\",\"signCertPath\":\""
                + signFile + "\",\"encCertPath\":\"" + encFile + "\",\"encKeyIndex\":" + KEY_INDEX
                + ",\"encPriKey\":\"123456\",\"httpsPort\":" + port + ",\"cryptoType\":\"XDJA_HSM\"}}").getBytes("UTF-8"));

        // Main receives the config path as its only argument.
        Main.main(new String[]{config.getPath()});

        String serverXml = new String(Files.readAllBytes(tomcat.resolve("conf/server.xml")), "UTF-8");
        // Passing the file content as the failure message prints the whole server.xml when the
        // port is missing.
        assertTrue(serverXml.contains("port=\"" + port + "\""), serverXml);
        assertTrue(serverXml.contains("sslImplementationName=\"com.ralvalor.pki.gmssl.tomcat.plugin.XDJAJSSEImplementation\""));
        // Main is expected to write the key store at conf/cert/8443/server.keystore, readable with
        // the literal password "password".
        KeyStore serverKeyStore = GMSSLKeyStoreUtils.readKeyStoreFromPath(
                tomcat.resolve("conf/cert/" + port + "/server.keystore").toString(), "password".toCharArray());
        assertArrayEquals(signCert.getEncoded(), serverKeyStore.getCertificate("sign").getEncoded());
        // Comparing encodings proves the enc certificate came out of the envelope intact, not
        // merely that an entry exists.
        assertArrayEquals(encCert.getEncoded(), serverKeyStore.getCertificate("enc").getEncoded());
    }

    /**
     * Every certificate gets issuer DN CN=GM Root, which holds here because the root key is the
     * only issuer. The nanoTime serial keeps serials apart. Validity runs from one minute before
     * now to one hour after: at time T, notBefore is T-60000 ms and notAfter is T+3600000 ms,
     * which tolerates small clock differences.
     */
    private static X509Certificate cert(KeyPair issuer, KeyPair subject, String subjectDn, Extension keyUsage) throws Exception {
        return GMSSLCertUtils.generateCertByBC("CN=GM Root", subjectDn, BigInteger.valueOf(System.nanoTime()),
                new Date(System.currentTimeMillis() - 60000), new Date(System.currentTimeMillis() + 3600000),
                issuer.getPrivate(), subject.getPublic(), "SM3withSM2", Collections.singletonList(keyUsage));
    }
}
