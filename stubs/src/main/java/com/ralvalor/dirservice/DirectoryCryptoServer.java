/*
 * Stand-in for the directory encryption service whose client is 002's DirectoryCryptoApi (the service
 * itself can't be had). It reads one JSON request line per connection and answers one JSON object:
 * - encrypt {dir, file_extensions, kek_index} -> {task_id, code}: a task encrypts in place every file
 *   under dir (sub-directories too) whose name ends with a listed extension, in the format of 002's
 *   SingleFileCryptoApi: SM4-CBC of the PKCS#7-padded content under a new session key, which the YunHSM
 *   device stand-in makes and wraps (SM4-ECB) with its KEK at kek_index, in an envelope naming that index;
 *   002 decrypts each file with that index and SGD_SM4_ECB;
 * - query {task_id} -> {task_id, code, task_done, processed}: the files encrypted so far;
 * - cancel {task_id} -> {task_id, code}: the task stops before its next file.
 * code is 0 on success; an unknown task id, a missing directory or a bad request get code 1 and desc.
 * The device is the one of $YUNHSMSDK_CONF, as the programs open it. Start: DirectoryCryptoServer <port>
 * (listens on 127.0.0.1).
 */
package com.ralvalor.dirservice;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ralvalor.pcie.SoftSdfCore;
import com.ralvalor.yunhsmsdf.SoftYunHsm;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.cms.EncryptedContentInfo;
import org.bouncycastle.asn1.gm.GMObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;

public final class DirectoryCryptoServer {

    private static final int ERROR = 1;

    private static final int SGD_SM4_ECB = 0x401;

    private static final int SGD_SM4_CBC = 0x402;

    /**
     * content type of SingleFileCryptoApi's envelopes
     */
    private static final ASN1ObjectIdentifier DATA = new ASN1ObjectIdentifier("1.2.156.10197.6.1.4.2.1");

    private static final class Task {
        final AtomicLong processed = new AtomicLong();
        volatile boolean done;
        volatile boolean cancelled;
    }

    private final SoftSdfCore device;

    private final Map<String, Task> tasks = new ConcurrentHashMap<>();

    private DirectoryCryptoServer(SoftSdfCore device) {
        this.device = device;
    }

    public static void main(String[] args) throws IOException {
        if (args.length != 1) {
            System.out.println("usage: DirectoryCryptoServer <port>   (the device of $YUNHSMSDK_CONF)");
            return;
        }
        DirectoryCryptoServer server = new DirectoryCryptoServer(SoftYunHsm.device());
        try (ServerSocket socket = new ServerSocket(Integer.parseInt(args[0]), 50, InetAddress.getLoopbackAddress())) {
            System.out.println("directory encryption service on 127.0.0.1:" + socket.getLocalPort());
            while (true) {
                Socket client = socket.accept();
                new Thread(() -> server.serve(client)).start();
            }
        }
    }

    private void serve(Socket client) {
        try (Socket connection = client) {
            String line = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)).readLine();
            JSONObject reply = new JSONObject();
            try {
                answer(JSON.parseObject(line), reply);
                reply.put("code", 0);
            } catch (Exception e) {
                reply.put("code", ERROR);
                reply.put("desc", e.getMessage());
            }
            connection.getOutputStream().write(reply.toJSONString().getBytes(StandardCharsets.UTF_8));
            connection.getOutputStream().flush();
        } catch (IOException e) {
            System.err.println("request failed: " + e);
        }
    }

    private void answer(JSONObject request, JSONObject reply) throws IOException {
        String type = request.getString("req_type");
        if ("encrypt".equals(type)) {
            Path dir = Paths.get(request.getString("dir"));
            if (!Files.isDirectory(dir)) {
                throw new IOException("no directory " + dir);
            }
            List<String> extensions = request.getJSONArray("file_extensions").toJavaList(String.class);
            int kekIndex = request.getIntValue("kek_index");
            String id = UUID.randomUUID().toString();
            Task task = new Task();
            tasks.put(id, task);
            new Thread(() -> run(task, dir, extensions, kekIndex)).start();
            reply.put("task_id", id);
            return;
        }
        String id = request.getString("task_id");
        reply.put("task_id", id);
        Task task = id == null ? null : tasks.get(id);
        if (task == null) {
            throw new IOException("unknown task id " + id);
        }
        if ("query".equals(type)) {
            reply.put("task_done", task.done);
            reply.put("processed", task.processed.get());
        } else if ("cancel".equals(type)) {
            task.cancelled = true;
        } else {
            throw new IOException("unknown req_type " + type);
        }
    }

    private void run(Task task, Path dir, List<String> extensions, int kekIndex) {
        try (Stream<Path> walk = Files.walk(dir)) {
            List<Path> files = walk.filter(Files::isRegularFile).filter(file -> extensions.stream()
                    .anyMatch(extension -> file.getFileName().toString().endsWith(extension))).collect(Collectors.toList());
            for (Path file : files) {
                if (task.cancelled) {
                    break;
                }
                Files.write(file, encrypt(Files.readAllBytes(file), kekIndex));
                task.processed.incrementAndGet();
            }
        } catch (Exception e) {
            System.err.println("task in " + dir + " stopped: " + e);
        } finally {
            task.done = true;
        }
    }

    /**
     * SingleFileCryptoApi's envelope: version 5, one recipient (version 5, the KEK index as text, sms4_ecb,
     * the wrapped session key), and the content encrypted with sms4_cbc, its IV as the parameters
     */
    private byte[] encrypt(byte[] plain, int kekIndex) throws Exception {
        Object[] sessionKey = device.generateKeyWithKek(128, SGD_SM4_ECB, kekIndex);
        long handle = (Long) sessionKey[0];
        byte[] iv = device.random(16);
        int pad = 16 - plain.length % 16;
        byte[] padded = Arrays.copyOf(plain, plain.length + pad);
        Arrays.fill(padded, plain.length, padded.length, (byte) pad);
        byte[] content = device.encrypt(handle, SGD_SM4_CBC, iv, padded);
        device.destroyKey(handle);
        DERSequence recipient = new DERSequence(new ASN1Encodable[]{new ASN1Integer(5),
                new DEROctetString(String.valueOf(kekIndex).getBytes()), new AlgorithmIdentifier(GMObjectIdentifiers.sms4_ecb),
                new DEROctetString((byte[]) sessionKey[1])});
        EncryptedContentInfo contentInfo = new EncryptedContentInfo(DATA,
                new AlgorithmIdentifier(GMObjectIdentifiers.sms4_cbc, new DEROctetString(iv)), new DEROctetString(content));
        return new DERSequence(new ASN1Encodable[]{new ASN1Integer(5), new DERSet(recipient), contentInfo}).getEncoded();
    }
}
