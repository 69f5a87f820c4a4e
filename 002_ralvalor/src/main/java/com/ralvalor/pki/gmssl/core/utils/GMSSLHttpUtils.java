/*
 * Tests whether a TCP connection to host and port can be opened, returning false and logging at
 * debug level on any IOException; the socket is closed in every path, so the probe keeps no
 * connection open.
 */
package com.ralvalor.pki.gmssl.core.utils;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GMSSLHttpUtils {
    private static Logger logger = LoggerFactory.getLogger(GMSSLHttpUtils.class.getName());

    public static boolean isHostConnectivity(String host, int port) {
        Socket socket = new Socket();
        try {
            socket.connect(new InetSocketAddress(host, port));
        } catch (IOException e) {
            logger.debug("isHostConnectivity socket connect {}:{} error", host, port, e);
            return false;
        } finally {
            // A failure to close is only logged and does not change the returned result.
            try {
                socket.close();
            } catch (IOException e) {
                logger.debug("isHostConnectivity socket close {}:{} error", host, port, e);
            }
        }
        return true;
    }
}
