/*
 * Reports whether a TCP connection to host:port can be opened: true on success, false on any
 * IOException, and the socket is closed on both paths.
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
            // connect is given no timeout, so an unreachable host can block until the operating
            // system gives up.
            socket.connect(new InetSocketAddress(host, port));
        } catch (IOException e) {
            logger.debug("isHostConnectivity socket connect {}:{} error", host, port, e);
            return false;
        } finally {
            try {
                // A failure to close is only logged and does not change the result.
                socket.close();
            } catch (IOException e) {
                logger.debug("isHostConnectivity socket close {}:{} error", host, port, e);
            }
        }
        return true;
    }

}
