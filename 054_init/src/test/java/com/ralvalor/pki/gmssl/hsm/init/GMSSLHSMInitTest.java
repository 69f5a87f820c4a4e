/*
 * Runs the key server in the same process and checks the client side of HSM mode against it. The
 * client builds its config from the server's pfx and p7b files, signs and reads public keys by
 * index, reconnects, and falls back to the local key store when the server cannot be reached. A
 * second test shows that when the server has no key store to hand out, initConfigFile reports
 * failure even though an older local key store exists. Both tests share the temporary directory,
 * the server and the static HSM state, which the teardown clears.
 */
package com.ralvalor.pki.gmssl.hsm.init;

import com.ralvalor.pki.gmssl.crypto.init.GMSSLHSMConstants;
import com.ralvalor.pki.gmssl.crypto.init.GMSSLPkiCryptoInit;
import com.ralvalor.pki.gmssl.crypto.sdf.SdfPrivateKey;
import com.ralvalor.pki.gmssl.crypto.utils.GMSSLECKeyUtils;
import com.ralvalor.pki.gmssl.crypto.utils.GMSSLECSignUtils;
import com.ralvalor.pki.gmssl.hsm.server.HsmServerApplication;
import com.ralvalor.pki.gmssl.x509.utils.bean.GMSSLSignatureAlgorithm;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.PublicKey;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.web.context.WebServerApplicationContext;
import org.springframework.context.ConfigurableApplicationContext;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class GMSSLHSMInitTest {

    @TempDir
    static File dir;

    private static File keyDir;

    private static ConfigurableApplicationContext keyServer;
    private static String port;

    /** The key server (055) on a free port: its key stores from "init", then two SM2 key pairs in key.keystore. */
    @BeforeAll
    static void startKeyServer() {
        // Key server files live in dir/hsm, and hsm.path points the server there.
        keyDir = new File(dir, "hsm");
        System.setProperty("hsm.path", keyDir.getPath());
        // the client's config directory is $catalina.home/conf/gmssl-hsm; HSM mode is on while it exists
        System.setProperty("catalina.home", new File(dir, "tomcat").getPath());
        // mkdirs must create the directory, so it must not already exist in this JVM.
        assertTrue(GMSSLHSMConstants.CONFIG_PATH_FILE.mkdirs());

        HsmServerApplication.main(new String[]{"init"});
        keyServer = SpringApplication.run(HsmServerApplication.class, "sm2-2", "--server.port=0");
        // Port 0 lets the server pick a free port, and the real one is read back for the client
        // config.
        port = String.valueOf(((WebServerApplicationContext) keyServer).getWebServer().getPort());
    }

    @AfterAll
    static void stopKeyServer() {
        // Clears the static key store so that later code in this JVM starts without it.
        GMSSLPkiCryptoInit.setHsmKeyStore(null);
        keyServer.close();
    }

    @Test
    void keysFromTheKeyServerSignByIndex() throws Exception {
        String pwd = GMSSLHSMConstants.KEYSTORE_PASSWORD;
        // The same password serves both key stores; the three streams are the server's sign,
        // encryption and trust files.
        assertTrue(GMSSLHSMInit.initConfigFile("127.0.0.1", port, pwd, pwd, new FileInputStream(new File(keyDir, "sign.pfx")),
                new FileInputStream(new File(keyDir, "enc.pfx")), new FileInputStream(new File(keyDir, "trust.p7b"))));

        assertTrue(GMSSLPkiCryptoInit.isHsmServer());
        byte[] data = "hsm server key 1".getBytes();
        String sm3WithSm2 = GMSSLSignatureAlgorithm.SM3_WITH_SM2.getSigAlgName();
        // Index 1 with an empty password, so the signature comes from the key server's first SM2
        // key.
        byte[] signature = GMSSLECSignUtils.sign(new SdfPrivateKey(1, ""), data, null, sm3WithSm2);
        PublicKey publicKey1 = GMSSLECKeyUtils.getPublicKeyFromHardware(1, GMSSLECKeyUtils.SM2p256, false);
        PublicKey publicKey2 = GMSSLECKeyUtils.getPublicKeyFromHardware(2, GMSSLECKeyUtils.SM2p256, false);
        // Only the public key of index 1 verifies the signature; index 2 is a different pair.
        assertTrue(GMSSLECSignUtils.verify(publicKey1, data, signature, null, sm3WithSm2));
        assertFalse(GMSSLECSignUtils.verify(publicKey2, data, signature, null, sm3WithSm2));

        // the saved config and key files serve the later calls
        assertTrue(GMSSLHSMConstants.HSM_KEYSTORE_FILE.isFile());
        assertTrue(GMSSLHSMInit.testHSMConnect());
        GMSSLHSMInit.updateKeyFile();

        // with the key server out of reach, the local key store file serves
        Files.write(GMSSLHSMConstants.CONFIG_FILE.toPath(), new String(Files.readAllBytes(GMSSLHSMConstants.CONFIG_FILE.toPath()))
                .replace("port=" + port, "port=1").getBytes());
        // Clears the in-memory key store so that updateKeyFile must load one again, here from the
        // local file.
        GMSSLPkiCryptoInit.setHsmKeyStore(null);
        GMSSLHSMInit.updateKeyFile();
        assertTrue(GMSSLPkiCryptoInit.isHsmServer());
    }

    @Test
    void aConfigTheKeyServerRejectsIsNotTakenFromTheOldLocalKeyStore() throws Exception {
        String pwd = GMSSLHSMConstants.KEYSTORE_PASSWORD;
        File keys = new File(keyDir, "key.keystore");
        File moved = new File(dir, "key.keystore.moved");
        // an old local key store is there, and the key server has no key store to hand out
        Files.copy(keys.toPath(), GMSSLHSMConstants.HSM_KEYSTORE_FILE.toPath(), StandardCopyOption.REPLACE_EXISTING);
        // With key.keystore renamed away, the server has nothing to serve.
        assertTrue(keys.renameTo(moved));
        try {
            assertFalse(GMSSLHSMInit.initConfigFile("127.0.0.1", port, pwd, pwd, new FileInputStream(new File(keyDir, "sign.pfx")),
                    new FileInputStream(new File(keyDir, "enc.pfx")), new FileInputStream(new File(keyDir, "trust.p7b"))));
        } finally {
            // Restores the file in finally, so the shared server directory is intact for other
            // tests even if the assertion fails.
            assertTrue(moved.renameTo(keys));
        }
    }
}
