/*
 * Runs the key server's init step into a temporary hsm.path, then starts the server with one SM2,
 * one 1024-bit RSA and one symmetric key request. It checks both the resulting key store and
 * mutual-TLS access to that store. A client holding init's client key store gets the exact
 * key.keystore bytes from /v1/keys, and a client without a certificate is refused.
 */
package com.ralvalor.pki.gmssl.hsm.server;

import com.ralvalor.pki.gmssl.GMSSLContext;
import com.ralvalor.pki.gmssl.hsm.server.constant.Constants;
import com.ralvalor.pki.gmssl.keystore.utils.GMSSLKeyStoreUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import org.apache.commons.io.IOUtils;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.web.context.WebServerApplicationContext;
import org.springframework.context.ConfigurableApplicationContext;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class HsmServerApplicationTest {

    @TempDir
    static File dir;

    @Test
    void initThenServeGeneratedKeysToTheClientCertificate() throws Exception {
        // Must be set before init so that the key stores are written under dir.
        System.setProperty("hsm.path", dir.getPath());
        HsmServerApplication.main(new String[]{"init"});

        try (ConfigurableApplicationContext server = SpringApplication.run(HsmServerApplication.class,
                "sm2-1", "rsa-1024-1", "sym-1", "--server.port=0")) {
            File keyFile = new File(dir, "key.keystore");
            char[] pwd = Constants.PWD.toCharArray();
            List<String> aliases = Collections.list(GMSSLKeyStoreUtils.readKeyStoreFromPath(keyFile.getPath(), pwd).aliases());
            // Sorted because key store alias order is not fixed; the three arguments yield two
            // signing and two encryption entries plus one symmetric key.
            Collections.sort(aliases);
            assertEquals(Arrays.asList("asym_enc_1", "asym_enc_2", "asym_sign_1", "asym_sign_2", "sym_1"), aliases);

            KeyStore client = GMSSLKeyStoreUtils.readKeyStoreFromPath(new File(dir, "client.keystore").getPath(), pwd);
            KeyStore trust = GMSSLKeyStoreUtils.readKeyStoreFromPath(new File(dir, "trust.keystore").getPath(), pwd);
            int port = ((WebServerApplicationContext) server).getWebServer().getPort();
            HttpsURLConnection connection = (HttpsURLConnection) new URL("https://127.0.0.1:" + port + "/v1/keys").openConnection();
            // The client certificate and trust come from init's key stores, and GMSSLv1.1 is the
            // protocol name passed to GMSSLContext.
            connection.setSSLSocketFactory(GMSSLContext.getClientInstance(client, pwd, trust, "GMSSLv1.1").getSocketFactory());
            // init's server certificate names no host
            connection.setHostnameVerifier((host, session) -> true);
            try (InputStream in = connection.getInputStream()) {
                // The response body must match key.keystore byte for byte.
                assertArrayEquals(Files.readAllBytes(keyFile.toPath()), IOUtils.toByteArray(in));
            }

            // without a client certificate the key server refuses
            HttpsURLConnection anonymous = (HttpsURLConnection) new URL("https://127.0.0.1:" + port + "/v1/keys").openConnection();
            // A null key store and password mean no client certificate is offered, and the refusal
            // surfaces as an IOException when reading.
            anonymous.setSSLSocketFactory(GMSSLContext.getClientInstance(null, null, trust, "GMSSLv1.1").getSocketFactory());
            anonymous.setHostnameVerifier((host, session) -> true);
            assertThrows(IOException.class, anonymous::getInputStream);
        }
    }
}
