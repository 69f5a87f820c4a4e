/*
 * Drives DirectoryCryptoApi over real loopback sockets: each test binds a ServerSocket on a free
 * port and runs a peer thread that accepts one connection per client call, reads one line as the
 * JSON request and writes back a JSON reply. The first test checks that the three request types
 * reach the peer with the expected keys and that the replies come back as the response beans. The
 * others check that construction and calls fail with DirCryptoException on a host name, on a port
 * with no listener, or on bad arguments, and that the instance still works afterwards.
 */
package com.ralvalor.datamigration.dirapi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ralvalor.datamigration.dirapi.bean.EncryptDirParams;
import com.ralvalor.datamigration.dirapi.exception.DirCryptoException;
import com.ralvalor.datamigration.dirapi.response.CancelTaskResponse;
import com.ralvalor.datamigration.dirapi.response.EncryptDirResponse;
import com.ralvalor.datamigration.dirapi.response.QueryProgressResponse;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The directory crypto client against a small local peer that reads one request line per
 * connection and answers in the service's JSON form.
 */
class DirectoryCryptoApiTest {

    @Test
    void encryptQueryAndCancelAgainstLocalPeer() throws Exception {
        // The peer thread fills this list and the test thread reads it only after join, which
        // orders those writes before the reads.
        List<JSONObject> requests = new ArrayList<>();
        try (ServerSocket server = new ServerSocket(0)) {
            Thread peer = new Thread(() -> {
                // Three accepts, one each for encryptDir, queryProgress and cancelTaskById, so
                // request index 0 is the encrypt, 1 the query and 2 the cancel.
                for (int i = 0; i < 3; i++) {
                    try (Socket socket = server.accept()) {
                        // readLine stops at the newline that ends each request line.
                        JSONObject request = JSON.parseObject(new BufferedReader(new InputStreamReader(socket.getInputStream())).readLine());
                        requests.add(request);
                        JSONObject reply = new JSONObject();
                        reply.put("task_id", "task-1");
                        reply.put("code", 0);
                        // Only the query reply carries task_done and processed; the encrypt and
                        // cancel replies hold just task_id and code.
                        if ("query".equals(request.getString("req_type"))) {
                            reply.put("task_done", true);
                            reply.put("processed", 2);
                        }
                        OutputStream out = socket.getOutputStream();
                        out.write(reply.toJSONString().getBytes());
                        out.flush();
                    } catch (Exception e) {
                        // Any socket or parse failure ends the peer loop; the join below waits at
                        // most 5000 ms for it.
                        return;
                    }
                }
            });
            peer.start();

            DirectoryCryptoApi api = new DirectoryCryptoApi("127.0.0.1", server.getLocalPort());
            EncryptDirResponse encrypt = api.encryptDir(new EncryptDirParams("/data/in", Arrays.asList(".txt", ".docx"), 2));
            QueryProgressResponse progress = api.queryProgress(encrypt.getTask_id());
            CancelTaskResponse cancel = api.cancelTaskById(encrypt.getTask_id());
            // Waits up to 5000 ms so the requests list is complete before the assertions read it.
            peer.join(5000);

            assertEquals("task-1", encrypt.getTask_id());
            assertTrue(progress.isTask_done());
            assertEquals(2, progress.getProcessed());
            assertEquals(0, cancel.getCode());
            assertEquals("encrypt", requests.get(0).getString("req_type"));
            assertEquals("/data/in", requests.get(0).getString("dir"));
            assertEquals(Arrays.asList(".txt", ".docx"), requests.get(0).getJSONArray("file_extensions").toJavaList(String.class));
            assertEquals(2, requests.get(0).getIntValue("kek_index"));
            assertEquals("task-1", requests.get(2).getString("task_id"));
            assertEquals("cancel", requests.get(2).getString("req_type"));
        }
    }

    @Test
    void refusesBadAddressAndClosedPort() throws Exception {
        // A host given as a name rather than an IP literal is expected to be refused by the
        // constructor itself.
        assertThrows(DirCryptoException.class, () -> new DirectoryCryptoApi("localhost", 9000));
        int closedPort;
        // Binds a free port and closes it at once, leaving a port number with nothing listening on
        // it.
        try (ServerSocket server = new ServerSocket(0)) {
            closedPort = server.getLocalPort();
        }
        DirectoryCryptoApi api = new DirectoryCryptoApi("127.0.0.1", closedPort);
        assertThrows(DirCryptoException.class, () -> api.queryProgress("task-1"));
    }

    @Test
    void instanceStaysUsableAfterRefusedCall() throws Exception {
        try (ServerSocket server = new ServerSocket(0)) {
            Thread peer = new Thread(() -> {
                for (int i = 0; i < 3; i++) {
                    try (Socket socket = server.accept()) {
                        String line = new BufferedReader(new InputStreamReader(socket.getInputStream())).readLine();
                        // A connection closed without a request line is skipped, so a refused call
                        // that opens a socket does not use up the reply meant for the real query.
                        if (line == null) {
                            continue;
                        }
                        JSONObject reply = new JSONObject();
                        reply.put("task_id", "task-1");
                        reply.put("code", 0);
                        reply.put("task_done", true);
                        OutputStream out = socket.getOutputStream();
                        out.write(reply.toJSONString().getBytes());
                        out.flush();
                    } catch (Exception e) {
                        return;
                    }
                }
            });
            // If fewer than three connections arrive, the peer stays blocked in accept until the
            // server socket closes; as a daemon it cannot keep the JVM alive.
            peer.setDaemon(true);
            peer.start();

            DirectoryCryptoApi api = new DirectoryCryptoApi("127.0.0.1", server.getLocalPort());
            // Null params and an empty task id must both be refused, and the same instance must
            // still answer the query that follows.
            assertThrows(DirCryptoException.class, () -> api.encryptDir(null));
            assertThrows(DirCryptoException.class, () -> api.queryProgress(""));
            assertTrue(api.queryProgress("task-1").isTask_done());
        }
    }
}
