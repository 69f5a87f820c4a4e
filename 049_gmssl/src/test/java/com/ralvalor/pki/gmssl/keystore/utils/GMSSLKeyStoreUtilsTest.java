/*
 * Round-trip tests of key store persistence in a temporary directory. A BKS key store holding sign
 * and encryption entries is saved and read back, then written out as PFX. A trust store is saved
 * and parsed from raw bytes, and a private key goes out and back through PEM. Each read is checked
 * by comparing encoded keys or certificates with the originals.
 */
package com.ralvalor.pki.gmssl.keystore.utils;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ralvalor.pki.gmssl.core.utils.GMSSLX509Utils;
import com.ralvalor.pki.gmssl.crypto.utils.GMSSLSM2KeyUtils;
import com.ralvalor.pki.gmssl.crypto.utils.TestCerts;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.cert.X509Certificate;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Key pairs written to and read back from GMSSL key stores, PFX (PKCS#12) and PEM files.
 */
class GMSSLKeyStoreUtilsTest {

    /**
     * JUnit creates and removes this directory around each test.
     */
    @TempDir
    File dir;

    @Test
    void keyStorePfxAndPemRoundTrip() throws Exception {
        KeyPair root = GMSSLSM2KeyUtils.generateSM2KeyPairByBC();
        X509Certificate rootCert = TestCerts.selfSigned(root);
        KeyPair sign = GMSSLSM2KeyUtils.generateSM2KeyPairByBC();
        KeyPair enc = GMSSLSM2KeyUtils.generateSM2KeyPairByBC();
        KeyStore keyStore = GMSSLKeyStoreUtils.generateGMSSLKeyStoreWithBKS("store-pwd", rootCert,
                "sign", sign.getPrivate(), TestCerts.selfSigned(sign), "enc", enc.getPrivate(), TestCerts.selfSigned(enc));

        GMSSLKeyStoreUtils.saveGMSSLKeyStore(keyStore, "store-pwd", dir.getPath(), "server");
        // The store saved under the name server is read from server.keystore.
        KeyStore read = GMSSLKeyStoreUtils.readKeyStoreFromPath(new File(dir, "server.keystore").getPath(), "store-pwd".toCharArray());
        assertArrayEquals(enc.getPrivate().getEncoded(),
                GMSSLKeyStoreUtils.readPrivateKeyFromKeyStore(read, "store-pwd".toCharArray(), "enc").getEncoded());
        // The sign chain holds its own certificate plus the root passed at creation, hence length
        // 2.
        assertEquals(2, read.getCertificateChain("sign").length);

        // The signing entry lands in sign.pfx, named after its alias.
        GMSSLKeyStoreUtils.saveGMSSLPfx(keyStore, "store-pwd", dir.getPath());
        assertArrayEquals(sign.getPrivate().getEncoded(),
                GMSSLX509Utils.readPrivateKeyFromP12(new File(dir, "sign.pfx").getPath(), "store-pwd".toCharArray()).getEncoded());
        // A second reader for the same file returns a list whose first key must be the signing
        // key.
        assertArrayEquals(sign.getPrivate().getEncoded(), GMSSLX509Utils.readPrivateKeyToP12(new File(dir, "sign.pfx").getPath(),
                "store-pwd".toCharArray(), null).get(0).getEncoded());

        KeyStore trustStore = GMSSLKeyStoreUtils.generateGMSSLTrustStoreWithBKS(rootCert);
        GMSSLKeyStoreUtils.saveGMSSLBKSKeyStore(trustStore, "trust-pwd", dir.getPath(), "trust");
        KeyStore readTrust = GMSSLKeyStoreUtils.readKeyStoreFromBytes("trust-pwd".toCharArray(), "BKS",
                Files.readAllBytes(new File(dir, "trust").toPath()));
        // The trust store holds the root under alias ca_0.
        assertEquals(rootCert, GMSSLKeyStoreUtils.readCertificateFromKeyStore(readTrust, "ca_0"));

        // The key is written as root_private.pem in the directory.
        GMSSLX509Utils.writeObjectToPem(dir.getPath(), "root_private", root.getPrivate());
        assertArrayEquals(root.getPrivate().getEncoded(),
                GMSSLX509Utils.readPrivateKeyFromPem(new File(dir, "root_private.pem").getPath()).getEncoded());

        // a missing key store is told apart from a broken one (the key server regenerates it)
        assertThrows(FileNotFoundException.class,
                () -> GMSSLKeyStoreUtils.readKeyStoreFromPath(new File(dir, "none.keystore").getPath(), "x".toCharArray()));
    }
}
