/*
 * Builds a temporary Tomcat base with a minimal server.xml and issues an SM2 root plus separate
 * signing and encryption leaf certificates. It then lets GMSSLTomcatUtils add the GM-HTTPS
 * connector on a free port, starts an embedded Catalina, and requests the root URL with a client
 * that trusts only the root. The order matters: the system properties and the connector must be in
 * place before load reads server.xml. Stopping Catalina in finally frees the port even when the
 * request fails.
 */
package com.ralvalor.pki.gmssl.tomcat.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ralvalor.pki.gmssl.crypto.utils.GMSSLSM2KeyUtils;
import com.ralvalor.pki.gmssl.https.GMHttpsClient;
import com.ralvalor.pki.gmssl.keystore.utils.GMSSLKeyStoreUtils;
import com.ralvalor.pki.gmssl.tomcat.utils.GMSSLTomcatUtils;
import com.ralvalor.pki.gmssl.x509.utils.GMSSLCertUtils;
import com.ralvalor.pki.gmssl.x509.utils.GMSSLExtensionUtils;

import java.math.BigInteger;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

import org.apache.catalina.startup.Catalina;
import org.junit.jupiter.api.Test;

/**
 * 049's GMSSLTomcatUtils.openHttpsPortByBC writes a GM-HTTPS connector and its key stores into a
 * Tomcat base; Tomcat started from that server.xml serves GMSSLv1.1 through this plug-in.
 */
class XDJAJSSEImplementationTest {

    @Test
    void tomcatServesTheConnectorWrittenBy049() throws Exception {
        Path base = Files.createTempDirectory("tomcat");
        Files.createDirectories(base.resolve("conf"));
        Files.createDirectories(base.resolve("webapps"));
        // Shutdown port -1 disables Tomcat's shutdown socket, and no Connector is declared here,
        // so the one added below is the only connector.
        Files.write(base.resolve("conf/server.xml"), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<Server port=\"-1\" shutdown=\"SHUTDOWN\">\n"
                + "  <Service name=\"Catalina\">\n"
                + "    <Engine name=\"Catalina\" defaultHost=\"localhost\">\n"
                + "      <Host name=\"localhost\" appBase=\"webapps\" autoDeploy=\"false\"/>\n"
                + "    </Engine>\n"
                + "  </Service>\n"
                + "</Server>\n").getBytes());
        // Catalina resolves conf/server.xml and webapps against these properties, so they must be
        // set before load.
        System.setProperty("catalina.base", base.toString());
        System.setProperty("catalina.home", base.toString());

        // Validity runs from 60000 ms (one minute) ago to 3600000 ms (one hour) ahead, so the
        // certificates are valid at handshake time.
        Date notBefore = new Date(System.currentTimeMillis() - 60000);
        Date notAfter = new Date(System.currentTimeMillis() + 3600000);
        KeyPair root = GMSSLSM2KeyUtils.generateSM2KeyPairByBC();
        KeyPair sign = GMSSLSM2KeyUtils.generateSM2KeyPairByBC();
        KeyPair enc = GMSSLSM2KeyUtils.generateSM2KeyPairByBC();
        // Self-signed: the issuer and subject names are the same, and the certificate is signed
        // with the root's own private key.
        X509Certificate ca = GMSSLCertUtils.generateCertByBC("CN=GM Root", "CN=GM Root", BigInteger.ONE, notBefore, notAfter,
                root.getPrivate(), root.getPublic(), "SM3withSM2", Arrays.asList(
                        GMSSLExtensionUtils.genRootCertKeyUsageExtension(), GMSSLExtensionUtils.genBasicConstraintsExtension(null)));
        // Both leaves are signed by the root key and have serials 2 and 3. They have separate key
        // pairs and key-usage extensions but the same subject, which matches the localhost host
        // name in the request URL.
        X509Certificate signCert = GMSSLCertUtils.generateCertByBC("CN=GM Root", "CN=localhost", BigInteger.valueOf(2), notBefore,
                notAfter, root.getPrivate(), sign.getPublic(), "SM3withSM2",
                Collections.singletonList(GMSSLExtensionUtils.genSignatureCertKeyUsageExtension()));
        X509Certificate encCert = GMSSLCertUtils.generateCertByBC("CN=GM Root", "CN=localhost", BigInteger.valueOf(3), notBefore,
                notAfter, root.getPrivate(), enc.getPublic(), "SM3withSM2",
                Collections.singletonList(GMSSLExtensionUtils.genEncryptCertKeyUsageExtension()));
        int port;
        // Port 0 lets the system choose a free port; the socket is closed at once so that Tomcat
        // can bind the port.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        GMSSLTomcatUtils.openHttpsPortByBC(Collections.singletonList(ca), signCert, encCert, sign.getPrivate(), enc.getPrivate(),
                base.toString(), port);

        Catalina catalina = new Catalina();
        // No shutdown hook, because the test stops Catalina itself in finally.
        catalina.setUseShutdownHook(false);
        catalina.load();
        catalina.start();
        try {
            // The trust store is built from the root certificate alone, so the request succeeds
            // only if the server's chain leads to that root.
            GMHttpsClient client = new GMHttpsClient(null, null, GMSSLKeyStoreUtils.generateGMSSLTrustStoreWithBKS(ca));
            // no web application is deployed, so Tomcat answers 404 once the GM-TLS handshake is done
            assertEquals(404, client.get("https://localhost:" + port + "/").getCode());
        } finally {
            catalina.stop();
        }
    }
}
