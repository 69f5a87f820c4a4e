/*
 * Prepares shared test infrastructure once per JVM and feeds its locations into Spring's dynamic
 * properties. It drops the MySQL test database, makes a temporary directory for config and static
 * files, and starts a loopback JSON-RPC stub. The directory field doubles as the done-once flag,
 * so later calls only re-add the four properties.
 */
package com.ralvalor.pki;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.springframework.test.context.DynamicPropertyRegistry;

/**
 * 测试环境（每个JVM一次）：清空测试库 t_006_pki、临时配置目录、模拟的rpc系统管理服务
 */
final class TestEnv {

    static final String DB_URL = "jdbc:mysql://127.0.0.1:3306/t_006_pki?useUnicode=true&characterEncoding=utf8"
            + "&useSSL=false&createDatabaseIfNotExist=true";

    private static Path dir;

    private static HttpServer rpcServer;

    private TestEnv() {
    }

    static synchronized void register(DynamicPropertyRegistry registry) throws Exception {
        if (null == dir) {
            // Connects without selecting a database so the drop works whether or not the test
            // database exists; the application's own URL recreates it through
            // createDatabaseIfNotExist.
            try (Connection connection = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/?useSSL=false",
                    "pki", "pki"); Statement statement = connection.createStatement()) {
                statement.execute("DROP DATABASE IF EXISTS t_006_pki");
            }
            dir = Files.createTempDirectory("t_006_pki");
            rpcServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            rpcServer.createContext("/", exchange -> {
                // The reply always carries id 1, with result "echo true" when the request body
                // contains sys.time and "echo false" otherwise.
                byte[] body = ("{\"jsonrpc\":\"2.0\",\"id\":1,\"result\":\"echo "
                        + new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8).contains("sys.time")
                        + "\"}").getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            });
            rpcServer.start();
        }
        registry.add("db.master.url", () -> DB_URL);
        // Only paths under the temp directory are given; the conf and static folders are not
        // created here.
        registry.add("cams.config.path", () -> dir.resolve("conf").toString());
        registry.add("cams.static.path", () -> dir.resolve("static").toString());
        registry.add("rpc.server.url", () -> "http://127.0.0.1:" + rpcServer.getAddress().getPort() + "/rpc");
    }

    private static byte[] readAll(java.io.InputStream in) throws java.io.IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        for (int read; (read = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }
}
