package com.ralvalor.pki.gmssl.crypto.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ralvalor.pki.gmssl.crypto.init.GMSSLPkiCryptoInit;
import com.ralvalor.pki.gmssl.sdf.yunhsm.utils.GMSSLSancHsmUtils;
import com.ralvalor.pki.gmssl.x509.utils.bean.YunHsmExceptionEnum;

import java.net.ServerSocket;
import java.nio.file.Files;

/**
 * Points the Sanc HSM configuration at a temporary catalina.home and a local port, then switches
 * the library to the Sanc HSM (served by the stubs/ stand-in).
 */
public class SancHsmFixture {

    private static ServerSocket hsmPort;

    public static synchronized void connect() throws Exception {
        if (hsmPort == null) {
            hsmPort = new ServerSocket(0);
            System.setProperty("catalina.home", Files.createTempDirectory("sanc-home").toString());
        }
        assertEquals(YunHsmExceptionEnum.NORMAL,
                GMSSLSancHsmUtils.initConfigAndTestConnect("127.0.0.1", hsmPort.getLocalPort(), "access-password", false));
        GMSSLPkiCryptoInit.getSancHsmInstance();
    }
}
