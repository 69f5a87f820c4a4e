/*
 * Wraps one TCP socket. The constructor validates the address and prepares a socket, and
 * `connection()` connects it. `processing()` sends one newline-terminated request and reads one
 * reply, and `close()` shuts the socket down. Callers call these in the order `connection()`,
 * `processing()`, `close()`.
 */
package com.ralvalor.datamigration.dirapi;

import com.ralvalor.datamigration.dirapi.exception.DirCryptoException;
import com.ralvalor.datamigration.fileapi.utils.FileUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class SocketWrap {

    Socket client;

    private String ip;

    private int port;


    SocketWrap(String ip, int port) throws DirCryptoException {
        if (!validIp(ip)) {
            throw new DirCryptoException("ip address is an illegal argument");
        }
        if (port <= 0 || port > 65535) {
            throw new DirCryptoException("port is incorrect");
        }
        this.ip = ip;
        this.port = port;
        initSocket();
    }


    private boolean validIp(String ipAddress) throws DirCryptoException {
        if (null == ipAddress || "".equals(ipAddress)) {
            throw new DirCryptoException("socket ip can not be null");
        }
        String ipReg = "([1-9]|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])(\\.(\\d|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])){3}";
        Pattern pattern = Pattern.compile(ipReg);
        Matcher matcher = pattern.matcher(ipAddress);
        return matcher.matches();
    }

    private void initSocket() throws DirCryptoException {
        try {
            client = new Socket();
            // Reads wait at most 10 seconds. A failure in any of these options becomes a
            // DirCryptoException.
            client.setSoTimeout(10000);
            client.setReuseAddress(true);
            client.setKeepAlive(true);
        } catch (Exception e) {
            throw new DirCryptoException("init socket error");
        }
    }

    void connection() throws DirCryptoException {
        try {
            // A closed socket cannot connect again, so after `close()` a fresh one is created. The
            // connect attempt itself waits up to 1000 ms.
            if (client != null && client.isClosed()) {
                initSocket();
            }
            client.connect(new InetSocketAddress(ip, port), 1000);
        } catch (IOException e) {
            throw new DirCryptoException("connect server error:" + e.getMessage());
        }
    }


    /**
     * A nonzero write status or an empty reply becomes a DirCryptoException, so callers get either
     * a non-empty string or an exception.
     */
    String processing(IRequest request) throws Exception {
        //write
        int sock = write(request.toRequestBody());
        if (sock != 0) {
            throw new DirCryptoException("write data error");
        }
        //read
        String response = read();
        if (null == response || "".equals(response)) {
            throw new DirCryptoException("read data error");
        }
        return response;
    }

    private int write(byte[] requestBody) {

        try {
            // The newline ends the request. The method returns 0 on success and -1 on any
            // IOException.
            String finish = "\n";
            BufferedOutputStream writer = new BufferedOutputStream(client.getOutputStream());
            writer.write(requestBody);
            writer.write(finish.getBytes());
            writer.flush();
        } catch (IOException e) {
            return -1;
        }
        return 0;
    }

    private String read() throws DirCryptoException {
        try {
            BufferedInputStream reader = new BufferedInputStream(client.getInputStream());
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] bufferByte = new byte[8192];
            int bufferLen;
            // Only one read call is made, so the reply is what that call returns, at most 8192
            // bytes, decoded with the platform default charset. End of stream gives an empty
            // string.
            if ((bufferLen = reader.read(bufferByte)) == -1) {
                return "";
            }
            out.write(bufferByte, 0, bufferLen);
            return new String(out.toByteArray());
        } catch (Exception e) {
            throw new DirCryptoException("read data from socket error cause by:" + e.getMessage());
        }

    }

    /**
     * Input is shut down before output. Any exception from these steps is rethrown as a
     * DirCryptoException.
     */
    void close() throws DirCryptoException {
        try {
            client.shutdownInput();
            client.shutdownOutput();
            FileUtils.close(client);
        } catch (Exception e) {
            throw new DirCryptoException("close socket error cause by:" + e.getMessage());
        }
    }

}
