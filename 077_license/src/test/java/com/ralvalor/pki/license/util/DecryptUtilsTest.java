/*
 * Tests device serial lookup against a loopback HTTP server that serves an OpenStack-style
 * meta_data.json. It also checks that resolveLicense reports failure for a 64-byte file of zeros.
 */
package com.ralvalor.pki.license.util;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;

import com.ralvalor.pki.license.bean.LicenseResult;
import com.sun.net.httpserver.HttpServer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

class DecryptUtilsTest {

    @Test
    void deviceSnIsTheUuidFromTheMetadataService() throws Exception {
        // Port 0 lets the OS pick a free port on the loopback address; a backlog of 0 means the
        // system default.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/openstack/latest/meta_data.json", exchange -> {
            // The JSON carries name and hostname as well as uuid; the assertion expects only the
            // uuid back.
            byte[] body = "{\"name\": \"ca-1\", \"uuid\": \"5d3c2a1e-0f4b-4c7e-9a21-3b8f6e2d1c90\", \"hostname\": \"ca-1\"}".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        // The property value is host:port, taking the port actually bound by the server started
        // above.
        System.setProperty("license.metadata.host", "127.0.0.1:" + server.getAddress().getPort());
        try {
            assertEquals("5d3c2a1e-0f4b-4c7e-9a21-3b8f6e2d1c90", DecryptUtils.getDeviceSn("none"));
        } finally {
            // Clearing the property and stopping the server in finally keeps later tests from
            // seeing them even if the assertion fails; stop(0) stops without delay.
            System.clearProperty("license.metadata.host");
            server.stop(0);
        }
    }

    @Test
    void licenceIsRefused(@TempDir Path dir) throws Exception {
        // 64 zero bytes: a multiple of 16 long, but with no valid licence content.
        Path licence = Files.write(dir.resolve("device.lic"), new byte[64]);

        LicenseResult result = DecryptUtils.resolveLicense(licence.toString());

        assertFalse(result.isSuccess());
    }
}
