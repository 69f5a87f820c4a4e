/*
 * Writes certificate and keystore files for a Tomcat installation, adds or removes connector ports
 * in its configuration, and stops, starts or restarts it. Most public HTTPS overloads end in one
 * of two list-based methods: openHttpsPortByBC for software keys and openHttpsPortBySdf for keys
 * held in a crypto device. Each of those first calls saveKeyStore to build keystores and export
 * files under <tomcatPath>/conf/cert/<port>/, then asks a fresh ServerXmlResolver to add the
 * connector. If saving throws, no connector is added. Overloads without a tomcatPath read the
 * catalina.home system property. Restarting runs the bin scripts in a child process, or copies and
 * runs a restart.sh script on a background thread.
 */
package com.ralvalor.pki.gmssl.tomcat.utils;

import com.ralvalor.pki.gmssl.core.utils.GMSSLX509Utils;
import com.ralvalor.pki.gmssl.crypto.init.GMSSLHsmKeyStoreUtils;
import com.ralvalor.pki.gmssl.crypto.init.GMSSLPkiCryptoInit;
import com.ralvalor.pki.gmssl.crypto.sdf.SdfPrivateKey;
import com.ralvalor.pki.gmssl.keystore.utils.GMSSLKeyStoreUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 该类主要用于内置Tomcat的端口、证书配置及启停
 */
public class GMSSLTomcatUtils {

    /**
     * Shared by run, restart and runCmd; these three methods report failures only through this log
     * and their boolean results.
     */
    private static Logger logger = LoggerFactory.getLogger(GMSSLTomcatUtils.class);

    /**
     * Type string handed to ServerXmlResolver for every software-key HTTPS port; the four
     * constants below are the sdfType values that the device-based overloads pass through
     * openHttpsPortBySdf to the same resolver.
     */
    public static final String GMSSLV11 = "GMSSLV1.1";

    /**
     * 云服务器密码机-国密标准
     */
    public static final String GMSSLSDFYUNHSMV11 = "GMSSLSDFYUNHSMV1.1";

    /**
     * PCIE国密
     */
    public static final String GMSSLSDFPCIEV11 = "GMSSLSDFPCIEV1.1";

    /**
     * 云服务器密码机-厂商接口
     */
    public static final String GMSSLXDJASDFYUNHSMV11 = "GMSSLXDJASDFYUNHSMV1.1";

    /**
     * PCIE-厂商接口
     */
    public static final String GMSSLXDJASDFPCIEV11 = "GMSSLXDJASDFPCIEV1.1";


    /**
     * 开启内置Tomcat BC国密https端口
     *
     * @param trustCert           信任证书
     * @param serveSignCert       服务器签名证书
     * @param serverEncCert       服务器加密证书
     * @param serverSignPriKey    服务器签名私钥
     * @param serverEncPriKey     服务器加密私钥
     * @param tomcatPath          开启端口的tomcatPath
     * @param port                开启https端口的port
     */
    @Deprecated
    public static void openHttpsPortByBC(X509Certificate trustCert, X509Certificate serveSignCert, X509Certificate serverEncCert, PrivateKey serverSignPriKey, PrivateKey serverEncPriKey, String tomcatPath, int port) throws Exception {
        // Wraps the single trust certificate through the nine-argument overload with clientAuth
        // false and isJKS false, so the result is a one-way BKS port.
        openHttpsPortByBC(trustCert,
                serveSignCert,
                serverEncCert,
                serverSignPriKey,
                serverEncPriKey,
                tomcatPath,
                port,
                false,
                false
        );
    }

    /**
     * Despite the RSA name this passes isJKS true and clientAuth false, so the keystores are
     * written in JKS format and addTomcatHttpsPortWithJks is used; the single trust certificate is
     * wrapped into a one-element list further down.
     */
    @Deprecated
    public static void openHttpsPortByJKSWithRSA(X509Certificate trustCert,
                                                 X509Certificate serveSignCert,
                                                 X509Certificate serverEncCert,
                                                 PrivateKey serverSignPriKey,
                                                 PrivateKey serverEncPriKey,
                                                 String tomcatPath,
                                                 int port) throws Exception {
        openHttpsPortByBC(trustCert,
                serveSignCert,
                serverEncCert,
                serverSignPriKey,
                serverEncPriKey,
                tomcatPath,
                port,
                false,
                true);
    }

    /**
     * When catalina.home is unset, tomcatPath is null, and string concatenation in saveKeyStore
     * then yields a directory beginning with the text "null".
     */
    public static void openHttpsPortByJKSWithRSA(List<X509Certificate> trustCerts,
                                                 X509Certificate serveSignCert,
                                                 X509Certificate serverEncCert,
                                                 PrivateKey serverSignPriKey,
                                                 PrivateKey serverEncPriKey,
                                                 int port) throws Exception {
        String tomcatPath = System.getProperty("catalina.home");
        openHttpsPortByJKSWithRSA(trustCerts,
                serveSignCert,
                serverEncCert,
                serverSignPriKey,
                serverEncPriKey,
                tomcatPath,
                port);
    }

    /**
     * 通过JKS开启nist https端口
     *
     * @param trustCerts             信任证书
     * @param serveCert              服务器证书
     * @param serverPriKey           服务器私钥
     * @param port                   端口
     * @throws Exception
     */
    public static void openHttpsPortByJKSWithNIST(List<X509Certificate> trustCerts,
                                                  X509Certificate serveCert,
                                                  PrivateKey serverPriKey,
                                                  int port) throws Exception {
        // Resolves the Tomcat home and delegates to the five-argument overload, which supplies the
        // tomcatPath explicitly.
        String tomcatPath = System.getProperty("catalina.home");
        openHttpsPortByJKSWithNIST(trustCerts, serveCert, serverPriKey, port, tomcatPath);
    }

    public static void openHttpsPortByJKSWithNIST(List<X509Certificate> trustCerts,
                                                  X509Certificate serveCert,
                                                  PrivateKey serverPriKey,
                                                  int port,
                                                  String tomcatPath) throws Exception {
        // Passing null for the encryption certificate and key makes saveKeyStore take its JKS
        // single-entry branch, so the server store holds only the "sign" alias.
        openHttpsPortByJKSWithRSA(trustCerts, serveCert, null, serverPriKey, null, tomcatPath, port);
    }

    /**
     * 通过JKS开启双向认证nist https端口
     *
     * @param trustCerts             信任证书
     * @param serveCert              服务器证书
     * @param serverPriKey           服务器私钥
     * @param port                   端口
     * @throws Exception
     */
    public static void openHttpsPortByYJKSWithClientAuth(List<X509Certificate> trustCerts,
                                                         X509Certificate serveCert,
                                                         PrivateKey serverPriKey,
                                                         int port) throws Exception {
        // The keystores are saved directly here instead of going through openHttpsPortByBC,
        // because that method never consults clientAuth once isJKS is true; this is the only
        // method that reaches addTomcatHttpsPortWithClientAuthByJKS.
        String tomcatPath = System.getProperty("catalina.home");
        saveKeyStore(trustCerts,
                serveCert,
                null,
                serverPriKey,
                null,
                tomcatPath,
                String.valueOf(port),
                true);
        ServerXmlResolver serverXmlResolver = new ServerXmlResolver();
        serverXmlResolver.addTomcatHttpsPortWithClientAuthByJKS(tomcatPath, GMSSLV11, port);
    }


    /**
     * Same call as the seven-argument openHttpsPortByJKSWithRSA: JKS keystores with a one-way
     * connector, using the caller's tomcatPath.
     */
    public static void openHttpsPortByJKSWithNist(List<X509Certificate> trustCerts,
                                                  X509Certificate serveSignCert,
                                                  X509Certificate serverEncCert,
                                                  PrivateKey serverSignPriKey,
                                                  PrivateKey serverEncPriKey,
                                                  String tomcatPath,
                                                  int port) throws Exception {
        openHttpsPortByBC(trustCerts,
                serveSignCert,
                serverEncCert,
                serverSignPriKey,
                serverEncPriKey,
                tomcatPath,
                port,
                false,
                true
        );
    }

    /**
     * Resolves tomcatPath from catalina.home, then takes the JKS, one-way path with both key
     * pairs.
     */
    public static void openHttpsPortByJKSWithNist(List<X509Certificate> trustCerts,
                                                  X509Certificate serveSignCert,
                                                  X509Certificate serverEncCert,
                                                  PrivateKey serverSignPriKey,
                                                  PrivateKey serverEncPriKey,
                                                  int port) throws Exception {
        String tomcatPath = System.getProperty("catalina.home");
        openHttpsPortByBC(trustCerts,
                serveSignCert,
                serverEncCert,
                serverSignPriKey,
                serverEncPriKey,
                tomcatPath,
                port,
                false,
                true
        );
    }

    /**
     *
     * 通过JKS开启内置Tomcat https端口
     *
     * @param trustCerts         信任证书
     * @param serveSignCert         服务器签名证书
     * @param serverEncCert         服务器加密证书
     * @param serverSignPriKey   服务器签名私钥
     * @param serverEncPriKey    服务器加密私钥
     * @param tomcatPath         开启端口的tomcatPath
     * @param port               开启https端口的port
     */
    public static void openHttpsPortByJKSWithRSA(List<X509Certificate> trustCerts,
                                                 X509Certificate serveSignCert,
                                                 X509Certificate serverEncCert,
                                                 PrivateKey serverSignPriKey,
                                                 PrivateKey serverEncPriKey,
                                                 String tomcatPath,
                                                 int port) throws Exception {

        // Fixes isJKS to true, so clientAuth false here has no effect on the connector chosen.
        openHttpsPortByBC(trustCerts,
                serveSignCert,
                serverEncCert,
                serverSignPriKey,
                serverEncPriKey,
                tomcatPath,
                port,
                false,
                true);
    }


    /**
     * One-way BKS port on the Tomcat found through catalina.home.
     */
    public static void openHttpsPortByBC(List<X509Certificate> trustCert, X509Certificate serveSignCert, X509Certificate serverEncCert, PrivateKey serverSignPriKey, PrivateKey serverEncPriKey, int port) throws Exception {
        String tomcatPath = System.getProperty("catalina.home");
        openHttpsPortByBC(trustCert,
                serveSignCert,
                serverEncCert,
                serverSignPriKey,
                serverEncPriKey,
                tomcatPath,
                port,
                false,
                false
        );
    }

    /**
     * One-way BKS port with an explicit tomcatPath; identical to the previous overload apart from
     * the source of the path.
     */
    public static void openHttpsPortByBC(List<X509Certificate> trustCert, X509Certificate serveSignCert, X509Certificate serverEncCert, PrivateKey serverSignPriKey, PrivateKey serverEncPriKey, String tomcatPath, int port) throws Exception {
        openHttpsPortByBC(trustCert,
                serveSignCert,
                serverEncCert,
                serverSignPriKey,
                serverEncPriKey,
                tomcatPath,
                port,
                false,
                false
        );
    }


    /**
     * Sets clientAuth true with isJKS false, the only combination in openHttpsPortByBC that
     * selects addTomcatHttpsPortWithClientAuth.
     */
    public static void openHttpsPortByBCWithClientAuth(List<X509Certificate> trustCert, X509Certificate serveSignCert, X509Certificate serverEncCert, PrivateKey serverSignPriKey, PrivateKey serverEncPriKey, String tomcatPath, int port) throws Exception {
        openHttpsPortByBC(trustCert,
                serveSignCert,
                serverEncCert,
                serverSignPriKey,
                serverEncPriKey,
                tomcatPath,
                port,
                true,
                false
        );
    }

    /**
     * 开启内置Tomcat BC国密https端口
     * <p>
     *
     * @param trustCert            信任证书
     * @param serveSignCert           服务器签名证书
     * @param serverEncCert           服务器加密证书
     * @param serverSignPriKey     服务器签名私钥
     * @param serverEncPriKey      服务器加密私钥
     * @param tomcatPath           开启端口的tomcatPath
     * @param port                 开启https端口的port
     * @param clientAuth           是否开启双向认证, 为true时,开启双向认证
     * @param isJKS                是否生成JKS格式的证书, 为false时, 生产BKS格式的证书
     * @throws Exception           抛出异常, 调用者处理
     */
    public static void openHttpsPortByBC(X509Certificate trustCert, X509Certificate serveSignCert, X509Certificate serverEncCert, PrivateKey serverSignPriKey, PrivateKey serverEncPriKey, String tomcatPath, int port, boolean clientAuth, boolean isJKS) throws Exception {
        // Wraps the single trust certificate in a new list so that every path shares the
        // list-based implementation; a null certificate is added to the list as it is.
        List<X509Certificate> trustCerts = new ArrayList<>();
        trustCerts.add(trustCert);
        openHttpsPortByBC(trustCerts, serveSignCert, serverEncCert, serverSignPriKey, serverEncPriKey, tomcatPath, port, clientAuth, isJKS);
    }

    /**
     * 开启内置Tomcat BC国密https端口
     * <p>
     *
     * @param trustCerts           信任证书
     * @param serveSignCert           服务器签名证书
     * @param serverEncCert           服务器加密证书
     * @param serverSignPriKey     服务器签名私钥
     * @param serverEncPriKey      服务器加密私钥
     * @param tomcatPath           开启端口的tomcatPath
     * @param port                 开启https端口的port
     * @param clientAuth           是否开启双向认证, 为true时,开启双向认证
     * @param isJKS                是否生成JKS格式的证书, 为false时, 生产BKS格式的证书
     * @throws Exception           抛出异常, 调用者处理
     */
    public static void openHttpsPortByBC(List<X509Certificate> trustCerts, X509Certificate serveSignCert, X509Certificate serverEncCert, PrivateKey serverSignPriKey, PrivateKey serverEncPriKey, String tomcatPath, int port, boolean clientAuth, boolean isJKS) throws Exception {

        // The resolver is created before the keystores are saved, but it is used only after
        // saveKeyStore has returned without an exception.
        ServerXmlResolver serverXmlResolver = new ServerXmlResolver();
        saveKeyStore(trustCerts,
                serveSignCert,
                serverEncCert,
                serverSignPriKey,
                serverEncPriKey,
                tomcatPath,
                String.valueOf(port),
                isJKS);
        // Connector choice: isJKS true always selects the JKS connector whatever clientAuth is;
        // otherwise clientAuth picks between the two-way and one-way BKS connectors, both typed
        // GMSSLV11.
        if (isJKS) {
            serverXmlResolver.addTomcatHttpsPortWithJks(tomcatPath, port);
        } else {
            if (clientAuth) {
                serverXmlResolver.addTomcatHttpsPortWithClientAuth(tomcatPath, GMSSLV11, port);
            } else {
                serverXmlResolver.addTomcatHttpsPort(tomcatPath, GMSSLV11, port);
            }
        }
    }

    /**
     * 开启内置Tomcat 云服务器密码机 国密https端口
     *
     * @param trustCert            信任证书
     * @param serveSignCert           服务器签名证书
     * @param serverEncCert           服务器加密证书
     * @param caServerPrivateKeyIndex    服务器私钥索引
     * @param caServerPrivateKeyPassword 服务器私钥口令
     * @param tomcatPath           开启端口的tomcatPath
     * @param port                 开启https端口的port
     */
    public static void openHttpsPortByYunHsm(X509Certificate trustCert, X509Certificate serveSignCert, X509Certificate serverEncCert, int caServerPrivateKeyIndex, String caServerPrivateKeyPassword, String tomcatPath, int port) throws Exception {
        // Cloud-HSM variant: one-way connector typed GMSSLSDFYUNHSMV11, with the trust certificate
        // wrapped into a list by the single-certificate openHttpsPortBySdf.
        openHttpsPortBySdf(trustCert,
                serveSignCert,
                serverEncCert,
                caServerPrivateKeyIndex,
                caServerPrivateKeyPassword,
                tomcatPath,
                port,
                false,
                GMSSLSDFYUNHSMV11
        );
    }

    public static void openHttpsPortByYunHsm(List<X509Certificate> trustCerts, X509Certificate serveSignCert, X509Certificate serverEncCert, int caServerPrivateKeyIndex, String caServerPrivateKeyPassword, int port) throws Exception {
        // Reads catalina.home, then opens a one-way device-backed port of type GMSSLSDFYUNHSMV11.
        String tomcatPath = System.getProperty("catalina.home");
        openHttpsPortBySdf(trustCerts,
                serveSignCert,
                serverEncCert,
                caServerPrivateKeyIndex,
                caServerPrivateKeyPassword,
                tomcatPath,
                port,
                false,
                GMSSLSDFYUNHSMV11
        );
    }

    public static void openHttpsPortByYunHsm(List<X509Certificate> trustCerts, X509Certificate serveSignCert, X509Certificate serverEncCert, int caServerPrivateKeyIndex, String caServerPrivateKeyPassword, String tomcatPath, int port) throws Exception {
        // Same as the previous overload but with a caller-supplied tomcatPath.
        openHttpsPortBySdf(trustCerts,
                serveSignCert,
                serverEncCert,
                caServerPrivateKeyIndex,
                caServerPrivateKeyPassword,
                tomcatPath,
                port,
                false,
                GMSSLSDFYUNHSMV11
        );
    }

    public static void openHttpsPortByYunHsmWithClientAuth(List<X509Certificate> trustCerts, X509Certificate serveSignCert, X509Certificate serverEncCert, int caServerPrivateKeyIndex, String caServerPrivateKeyPassword, String tomcatPath, int port) throws Exception {
        // Passes isClientAuth true, so on the device path addTomcatHttpsPortWithClientAuth
        // receives GMSSLSDFYUNHSMV11.
        openHttpsPortBySdf(trustCerts,
                serveSignCert,
                serverEncCert,
                caServerPrivateKeyIndex,
                caServerPrivateKeyPassword,
                tomcatPath,
                port,
                true,
                GMSSLSDFYUNHSMV11
        );
    }

    /**
     * 开启内置Tomcat PCIE 国密https端口
     *
     * @param trustCert            信任证书
     * @param serveSignCert           服务器签名证书
     * @param serverEncCert           服务器加密证书
     * @param caServerPrivateKeyIndex    服务器私钥索引
     * @param caServerPrivateKeyPassword 服务器私钥口令
     * @param tomcatPath           开启端口的tomcatPath
     * @param port                 开启https端口的port
     */
    public static void openHttpsPortByPCIE(X509Certificate trustCert, X509Certificate serveSignCert, X509Certificate serverEncCert, int caServerPrivateKeyIndex, String caServerPrivateKeyPassword, String tomcatPath, int port) throws Exception {
        // PCIE variant of the one-way device port, typed GMSSLSDFPCIEV11.
        openHttpsPortBySdf(trustCert,
                serveSignCert,
                serverEncCert,
                caServerPrivateKeyIndex,
                caServerPrivateKeyPassword,
                tomcatPath,
                port,
                false,
                GMSSLSDFPCIEV11
        );
    }

    public static void openHttpsPortByPCIE(List<X509Certificate> trustCerts, X509Certificate serveSignCert, X509Certificate serverEncCert, int caServerPrivateKeyIndex, String caServerPrivateKeyPassword, String tomcatPath, int port) throws Exception {
        // List form of the one-way PCIE port.
        openHttpsPortBySdf(trustCerts,
                serveSignCert,
                serverEncCert,
                caServerPrivateKeyIndex,
                caServerPrivateKeyPassword,
                tomcatPath,
                port,
                false,
                GMSSLSDFPCIEV11
        );
    }

    public static void openHttpsPortByPCIEWithClientAuth(List<X509Certificate> trustCerts, X509Certificate serveSignCert, X509Certificate serverEncCert, int caServerPrivateKeyIndex, String caServerPrivateKeyPassword, String tomcatPath, int port) throws Exception {
        // Two-way PCIE port; the client-auth flag only matters when the code is not running as an
        // HSM server, since that branch in openHttpsPortBySdf always opens a one-way port.
        openHttpsPortBySdf(trustCerts,
                serveSignCert,
                serverEncCert,
                caServerPrivateKeyIndex,
                caServerPrivateKeyPassword,
                tomcatPath,
                port,
                true,
                GMSSLSDFPCIEV11
        );
    }


    /**
     * 开启内置Tomcat 云服务器密码机(厂商接口) 国密https端口
     *
     * @param trustCert            信任证书
     * @param serveSignCert           服务器签名证书
     * @param serverEncCert           服务器加密证书
     * @param caServerPrivateKeyIndex    服务器私钥索引
     * @param caServerPrivateKeyPassword 服务器私钥口令
     * @param tomcatPath           开启端口的tomcatPath
     * @param port                 开启https端口的port
     */
    public static void openHttpsPortByXDJAYunHsm(X509Certificate trustCert, X509Certificate serveSignCert, X509Certificate serverEncCert, int caServerPrivateKeyIndex, String caServerPrivateKeyPassword, String tomcatPath, int port) throws Exception {
        // One-way device port typed GMSSLXDJASDFYUNHSMV11.
        openHttpsPortBySdf(trustCert,
                serveSignCert,
                serverEncCert,
                caServerPrivateKeyIndex,
                caServerPrivateKeyPassword,
                tomcatPath,
                port,
                false,
                GMSSLXDJASDFYUNHSMV11
        );

    }

    public static void openHttpsPortByXDJAYunHsm(List<X509Certificate> trustCerts, X509Certificate serveSignCert, X509Certificate serverEncCert, int caServerPrivateKeyIndex, String caServerPrivateKeyPassword, String tomcatPath, int port) throws Exception {
        // List form of the GMSSLXDJASDFYUNHSMV11 one-way port.
        openHttpsPortBySdf(trustCerts,
                serveSignCert,
                serverEncCert,
                caServerPrivateKeyIndex,
                caServerPrivateKeyPassword,
                tomcatPath,
                port,
                false,
                GMSSLXDJASDFYUNHSMV11
        );

    }


    /**
     * 开启内置Tomcat PCIE(厂商接口) 国密https端口
     *
     * @param trustCert            信任证书
     * @param serveSignCert           服务器签名证书
     * @param serverEncCert           服务器加密证书
     * @param caServerPrivateKeyIndex    服务器私钥索引
     * @param caServerPrivateKeyPassword 服务器私钥口令
     * @param tomcatPath           开启端口的tomcatPath
     * @param port                 开启https端口的port
     */
    public static void openHttpsPortByXDJAPCIE(X509Certificate trustCert, X509Certificate serveSignCert, X509Certificate serverEncCert, int caServerPrivateKeyIndex, String caServerPrivateKeyPassword, String tomcatPath, int port) throws Exception {
        // One-way device port typed GMSSLXDJASDFPCIEV11.
        openHttpsPortBySdf(trustCert,
                serveSignCert,
                serverEncCert,
                caServerPrivateKeyIndex,
                caServerPrivateKeyPassword,
                tomcatPath,
                port,
                false,
                GMSSLXDJASDFPCIEV11
        );
    }

    public static void openHttpsPortByXDJAPCIE(List<X509Certificate> trustCerts, X509Certificate serveSignCert, X509Certificate serverEncCert, int caServerPrivateKeyIndex, String caServerPrivateKeyPassword, String tomcatPath, int port) throws Exception {
        // List form of the GMSSLXDJASDFPCIEV11 one-way port.
        openHttpsPortBySdf(trustCerts,
                serveSignCert,
                serverEncCert,
                caServerPrivateKeyIndex,
                caServerPrivateKeyPassword,
                tomcatPath,
                port,
                false,
                GMSSLXDJASDFPCIEV11
        );
    }

    /**
     * 通过SDF密码设备开启内置Tomcat 国密https端口
     *
     * @param trustCert            信任证书
     * @param serveSignCert           服务器签名证书
     * @param serverEncCert           服务器加密证书
     * @param caServerPrivateKeyIndex    服务器私钥索引
     * @param caServerPrivateKeyPassword 服务器私钥口令
     * @param tomcatPath           开启端口的tomcatPath
     * @param port                 开启https端口的port
     * @param isClientAuth         是否开启双向
     * @param sdfType              密码设备类型
     */
    public static void openHttpsPortBySdf(X509Certificate trustCert, X509Certificate serveSignCert, X509Certificate serverEncCert, int caServerPrivateKeyIndex, String caServerPrivateKeyPassword, String tomcatPath, int port, boolean isClientAuth, String sdfType) throws Exception {
        // Converts the single trust certificate to a one-element list so that the HSM-server check
        // and file layout are handled once, in the list overload.
        List<X509Certificate> trustCerts = new ArrayList<>();
        trustCerts.add(trustCert);
        openHttpsPortBySdf(trustCerts,
                serveSignCert,
                serverEncCert,
                caServerPrivateKeyIndex,
                caServerPrivateKeyPassword,
                tomcatPath,
                port,
                isClientAuth,
                sdfType);
    }

    /**
     * 通过SDF密码设备开启内置Tomcat 国密https端口
     *
     * @param trustCerts           信任证书
     * @param serveSignCert           服务器签名证书
     * @param serverEncCert           服务器加密证书
     * @param caServerPrivateKeyIndex    服务器私钥索引
     * @param caServerPrivateKeyPassword 服务器私钥口令
     * @param tomcatPath           开启端口的tomcatPath
     * @param port                 开启https端口的port
     * @param isClientAuth         是否开启双向
     * @param sdfType              密码设备类型
     */
    public static void openHttpsPortBySdf(List<X509Certificate> trustCerts, X509Certificate serveSignCert, X509Certificate serverEncCert, int caServerPrivateKeyIndex, String caServerPrivateKeyPassword, String tomcatPath, int port, boolean isClientAuth, String sdfType) throws Exception {

        // On an HSM server the private keys are loaded from the HSM keystore by index, with second
        // argument false for the sign key and true for the enc key. The port is then opened
        // through the software-key path as one-way BKS, so isClientAuth, sdfType and the key
        // password are not used on this branch.
        if (GMSSLPkiCryptoInit.isHsmServer()) {
            PrivateKey signPrivateKey = GMSSLHsmKeyStoreUtils.getAsymKey(caServerPrivateKeyIndex, false).getPrivateKey();
            PrivateKey encPrivateKey = GMSSLHsmKeyStoreUtils.getAsymKey(caServerPrivateKeyIndex, true).getPrivateKey();
            openHttpsPortByBC(trustCerts,
                    serveSignCert,
                    serverEncCert,
                    signPrivateKey,
                    encPrivateKey,
                    tomcatPath,
                    port,
                    false,
                    false);
            // Returning here keeps the device-key code below from writing the keystores a second
            // time.
            return;
        }

        ServerXmlResolver serverXmlResolver = new ServerXmlResolver();
        // A single SdfPrivateKey carrying the index and password stands in for both the sign and
        // enc keys; saveKeyStore detects it with instanceof and writes the device key reference
        // instead of PEM private keys or P12 files.
        SdfPrivateKey sdfPrivateKey = new SdfPrivateKey(caServerPrivateKeyIndex, caServerPrivateKeyPassword);
        saveKeyStore(trustCerts,
                serveSignCert,
                serverEncCert,
                sdfPrivateKey,
                sdfPrivateKey,
                tomcatPath,
                String.valueOf(port),
                false);
        // Unlike openHttpsPortByBC, this path always writes BKS (isJKS false) and hands the device
        // type string to the resolver instead of GMSSLV11.
        if (isClientAuth) {
            serverXmlResolver.addTomcatHttpsPortWithClientAuth(tomcatPath, sdfType, port);
        } else {
            serverXmlResolver.addTomcatHttpsPort(tomcatPath, sdfType, port);
        }
    }

    /**
     * 根据服务器密钥库和信任密钥库开启BKS格式的HTTPS 单向/双向认证端口
     * @param serverKeyStore          服务器密钥库
     * @param trustKeyStore           信任密钥库
     * @param port                    端口
     * @param isClientAuth            是否开启双向认证
     * @param serverKeyStorePassword  服务器密钥库口令
     * @param trustKeyStorePassword   信任密钥库口令
     * @throws Exception
     */
    public static void openHttpsPortByKeyStoreWithBKS(KeyStore serverKeyStore, KeyStore trustKeyStore, int port, boolean isClientAuth, String serverKeyStorePassword, String trustKeyStorePassword) throws Exception {
        String tomcatPath = System.getProperty("catalina.home");
        // Store file names embed the passwords, e.g. passwords "abc" and "xyz" give
        // "signAndEncCert_abc" and "ca_xyz"; the same names are passed to the resolver so the
        // connector refers to the files just written.
        String serverKeyStoreName = "signAndEncCert_" + serverKeyStorePassword;
        String trustKeyStoreName = "ca_" + trustKeyStorePassword;
        ServerXmlResolver serverXmlResolver = new ServerXmlResolver();

        // The final true selects the BKS save calls in the private saveKeyStore.
        saveKeyStore(tomcatPath,
                serverKeyStore,
                trustKeyStore,
                port,
                serverKeyStorePassword,
                trustKeyStorePassword,
                serverKeyStoreName,
                trustKeyStoreName,
                true
                );
        // The resolver receives the same passwords and file names used when saving, so both calls
        // must stay in agreement.
        serverXmlResolver.addTomcatHttpsPort(tomcatPath, GMSSLV11, port, false, isClientAuth,  serverKeyStorePassword, trustKeyStorePassword, serverKeyStoreName, trustKeyStoreName);
    }

    /**
     * 根据服务器密钥库和信任密钥库开启JKS格式的HTTPS 单向/双向认证端口
     * @param serverKeyStore          服务器密钥库
     * @param trustKeyStore           信任密钥库
     * @param port                    端口
     * @param isClientAuth            是否开启双向认证
     * @param serverKeyStorePassword  服务器密钥库口令
     * @param trustKeyStorePassword   信任密钥库口令
     * @throws Exception
     */
    public static void openHttpsPortByKeyStoreWithJKS(KeyStore serverKeyStore, KeyStore trustKeyStore, int port, boolean isClientAuth, String serverKeyStorePassword, String trustKeyStorePassword) throws Exception {
        String tomcatPath = System.getProperty("catalina.home");
        // Same naming rule as the BKS variant; a password change renames the files.
        String serverKeyStoreName = "signAndEncCert_" + serverKeyStorePassword;
        String trustKeyStoreName = "ca_" + trustKeyStorePassword;
        ServerXmlResolver serverXmlResolver = new ServerXmlResolver();

        // The final false makes saveKeyStore write both stores with the JKS save method.
        saveKeyStore(tomcatPath,
                serverKeyStore,
                trustKeyStore,
                port,
                serverKeyStorePassword,
                trustKeyStorePassword,
                serverKeyStoreName,
                trustKeyStoreName,
                false
        );
        serverXmlResolver.addTomcatHttpsPort(tomcatPath, GMSSLV11, port, false, isClientAuth, serverKeyStorePassword, trustKeyStorePassword, serverKeyStoreName, trustKeyStoreName);
    }

    private static void saveKeyStore(String tomcatPath, KeyStore serverKeyStore, KeyStore trustKeyStore, int port, String serverKeyStorePassword, String trustKeyStorePassword, String serverKeyStoreName, String trustKeyStoreName, boolean isBks) throws Exception {
        // Per-port directory, e.g. tomcatPath "/opt/tomcat" and port 8443 give
        // "/opt/tomcat/conf/cert/8443/" on Unix; the result of mkdirs is not checked.
        String path = tomcatPath + File.separator + "conf" + File.separator + "cert" + File.separator + port + File.separator;
        File pathf = new File(path);
        if (!pathf.exists()) {
            pathf.mkdirs();
        }
        // The server store and the trust store are saved in the same format, BKS or JKS, chosen by
        // the single flag.
        if (isBks) {
            GMSSLKeyStoreUtils.saveGMSSLBKSKeyStore(serverKeyStore, serverKeyStorePassword, path, serverKeyStoreName);
            GMSSLKeyStoreUtils.saveGMSSLBKSKeyStore(trustKeyStore, trustKeyStorePassword, path, trustKeyStoreName);
        } else {
            GMSSLKeyStoreUtils.saveGMSSLJKSKeyStore(serverKeyStore, serverKeyStorePassword, path, serverKeyStoreName);
            GMSSLKeyStoreUtils.saveGMSSLJKSKeyStore(trustKeyStore, trustKeyStorePassword, path, trustKeyStoreName);
        }
    }

    /**
     * 开启内置Tomcat Http端口
     *
     * @param tomcatPath          开启端口的tomcatPath
     * @param port                开启http端口的port
     */
    public static void openHttpPort(String tomcatPath, int port) throws Exception {
        // Adds a plain HTTP connector only; no certificate files are written.
        ServerXmlResolver serverXmlResolver = new ServerXmlResolver();
        serverXmlResolver.addTomcatHttpPort(tomcatPath, port);
    }

    /**
     * 关闭内置Tomcat端口
     *
     * @param tomcatPath          关闭端口的tomcatPath
     * @param port                要关闭的port
     */
    public static void closeTomcatPort(String tomcatPath, int port) throws Exception {
        ServerXmlResolver serverXmlResolver = new ServerXmlResolver();
        // Only the connector entry for the port is passed to the resolver; the files under
        // conf/cert/<port> are not deleted here.
        serverXmlResolver.closeTomcatPort(tomcatPath, port);
    }

    /**
     * 重启TOMCAT
     *
     * @param tomcatPath          tomcat所在路径
     */
    @Deprecated
    public static boolean restartTomcat(String tomcatPath) {
        // Startup runs only if shutdown returned true; run returns false only when a Java
        // exception occurs, so a script that exits with an error still counts as success.
        if (shutdownTomcat(tomcatPath)) {
            return startupTomcat(tomcatPath);
        }
        return false;
    }

    /**
     * 重启tomcat
     *
     * @param tomcatPath          tomcat所在路径
     * @param shutdownShellPath   shutdown.sh所在目录
     */
    @Deprecated
    public static boolean restartTomcat(String tomcatPath, String shutdownShellPath) {
        // With isUseShutdownSh true on non-Windows systems, run builds "sh
        // <shutdownShellPath>/shutdown.sh <tomcatPath>" and executes it from shutdownShellPath;
        // startup still uses the script under tomcatPath/bin.
        if (run(tomcatPath, "shutdown.sh " + tomcatPath, true, shutdownShellPath)) {
            return startupTomcat(tomcatPath);
        }
        return false;
    }

    /**
     * 关闭tomcat
     *
     * @param tomcatPath          tomcat所在路径
     */
    public static boolean shutdownTomcat(String tomcatPath) {
        // run appends ".bat" or ".sh" to "shutdown" according to the operating system and uses the
        // script in <tomcatPath>/bin.
        return run(tomcatPath, "shutdown", false);
    }

    /**
     * 启动Tomcat
     *
     * @param tomcatPath          tomcat所在路径
     */
    public static boolean startupTomcat(String tomcatPath) {
        // The word "startup" has no "shut" in it, so run logs the start message for this call.
        return run(tomcatPath, "startup", false);
    }

    /**
     * 保存密钥库
     *
     * @param trustCert          信任证书
     * @param serveSignCert         服务器签名证书
     * @param serverEncCert         服务器加密证书
     * @param serverSignPriKey   服务器签名私钥
     * @param serverEncPriKey    服务器加密私钥
     * @param path               保存密钥库的path
     * @param port               端口, 作为保存目录名
     * @param isJks              是否生成JKS格式的密钥库
     * @throws Exception         抛出异常，调用者处理
     */
    private static void saveKeyStore(X509Certificate trustCert, X509Certificate serveSignCert, X509Certificate serverEncCert, PrivateKey serverSignPriKey, PrivateKey serverEncPriKey, String path, String port, boolean isJks) throws Exception {
        // Single-certificate form; wraps the certificate and delegates to the list-based
        // saveKeyStore with the same path and port.
        List<X509Certificate> certs = new ArrayList<>();
        certs.add(trustCert);
        saveKeyStore(certs,
                serveSignCert,
                serverEncCert,
                serverSignPriKey,
                serverEncPriKey,
                path,
                port,
                isJks);
    }

    /**
     * 保存密钥库
     *
     * @param trustCerts         信任证书列表
     * @param serveSignCert         服务器签名证书
     * @param serverEncCert         服务器加密证书
     * @param serverSignPriKey   服务器签名私钥
     * @param serverEncPriKey    服务器加密私钥
     * @param path               保存密钥库的path
     * @param port               端口, 作为保存目录名
     * @param isJKS              是否生成JKS格式的密钥库
     * @throws Exception         抛出异常，调用者处理
     */
    public static void saveKeyStore(List<X509Certificate> trustCerts, X509Certificate serveSignCert, X509Certificate serverEncCert, PrivateKey serverSignPriKey, PrivateKey serverEncPriKey, String path, String port, boolean isJKS) throws Exception {
        // The parameter is rebound from the Tomcat root to the per-port directory, so every file
        // below is written relative to <path>/conf/cert/<port>/.
        path = path + File.separator + "conf" + File.separator + "cert" + File.separator + port + File.separator;
        File pathf = new File(path);
        if (!pathf.exists()) {
            pathf.mkdirs();
        }
        // This literal protects the generated server store; the P12 exports and the final saves
        // below repeat the same literal, so changing one without the others leaves files under
        // different passwords.
        String password = "password";
        String signAlias = "sign";
        String encAlias = "enc";

        KeyStore serverKeyStore;

        /*
         * 利用服务器证书和CA根证书，生产服务器证书的JKS格式密钥库
         */
        if (isJKS) {
            // For JKS, a null encryption certificate produces a store with only the "sign" entry;
            // otherwise both the "sign" and "enc" entries are stored with type "JKS".
            if (null == serverEncCert) {
                serverKeyStore = GMSSLKeyStoreUtils.generateGMSSLKeyStoreWithJKS(password, trustCerts, signAlias, serverSignPriKey, serveSignCert);
            } else {
                serverKeyStore = GMSSLKeyStoreUtils.generateGMSSLKeyStoreWithType(password, trustCerts, signAlias, serverSignPriKey, serveSignCert, encAlias, serverEncPriKey, serverEncCert, "JKS");
            }

        } else {
            /*
             * 利用服务器证书和CA根证书，生产服务器证书的BKS格式密钥库
             */
            serverKeyStore = GMSSLKeyStoreUtils.generateGMSSLKeyStoreWithType(password, trustCerts, signAlias, serverSignPriKey, serveSignCert, encAlias, serverEncPriKey, serverEncCert, "BKS");
        }

        // Every trust certificate is exported under its list index, e.g. two certificates give
        // ca_0 and ca_1 in PEM and CER form plus ca_public_0 and ca_public_1 for their public
        // keys; an empty list writes none of these.
        for (int i = 0; i < trustCerts.size(); i++) {
            /*
             * 保存信任证书和信任公钥
             */
            GMSSLX509Utils.writeCertificateToPem(path, "ca_" + i, trustCerts.get(i));
            GMSSLX509Utils.writeObjectToPem(path, "ca_public_" + i, trustCerts.get(i).getPublicKey());
            GMSSLX509Utils.writeCertificateToCer(path, "ca_" + i, trustCerts.get(i));
        }

        /*
         * 保存签名证书和签名证书公钥
         */
        GMSSLX509Utils.writeCertificateToPem(path, "sign", serveSignCert);
        // The sign certificate is dereferenced here, so a null serveSignCert fails at this point,
        // after the trust files have already been written.
        GMSSLX509Utils.writeObjectToPem(path, "sign_public", serveSignCert.getPublicKey());

        //生成信任密钥库
        KeyStore trustKeyStore;
        if (isJKS) {
            // The trust store format follows the same isJKS flag as the server store.
            trustKeyStore = GMSSLKeyStoreUtils.generateGMSSLTrustStoreWithJKS(trustCerts);
        } else {
            trustKeyStore = GMSSLKeyStoreUtils.generateGMSSLTrustStoreWithBKS(trustCerts);
        }

        // Device keys cannot be exported, so only the key reference is written; in this branch no
        // PEM private keys or P12 files are written and the trust store is not printed.
        if (serverSignPriKey instanceof SdfPrivateKey) {
            /*
             * 保存密码设备中的私钥信息
             */
            GMSSLX509Utils.writeSdfPrivateKey(path, "ca_server_key", serverSignPriKey);
        } else {
            /*
             * 保存服务器签名和加密私钥
             */
            GMSSLX509Utils.writeObjectToPem(path, "sign_private", serverSignPriKey);
            if (null != serverEncCert) {
                // The "enc" P12 file is written from the whole server store, the same store later
                // exported as "sign", so both files hold every entry.
                GMSSLX509Utils.writeKeyStoreToP12(serverKeyStore, "password".toCharArray(), path, "enc");
                GMSSLX509Utils.writeObjectToPem(path, "enc_private", serverEncPriKey);
            }
            //打印信任密钥库
            GMSSLKeyStoreUtils.printGMSSLKeyStore(trustKeyStore, password);
            //保存服务器证书和信任证书的P12密钥库
            GMSSLX509Utils.writeKeyStoreToP12(serverKeyStore, "password".toCharArray(), path, "sign");
            // Unlike the other P12 calls, this one takes no separate file name; the target is
            // built from the directory plus "/trust".
            GMSSLX509Utils.writeKeyStoreToP12(trustKeyStore, "password".toCharArray(), path + "/trust");
        }

        /*
         * 保存服务器签名和加密证书
         */
        if (null != serverEncCert) {
            // The encryption certificate is exported only when present; the sign CER below is
            // written in both cases.
            GMSSLX509Utils.writeCertificateToPem(path, "enc", serverEncCert);
            GMSSLX509Utils.writeCertificateToCer(path, "enc", serverEncCert);
        }
        GMSSLX509Utils.writeCertificateToCer(path, "sign", serveSignCert);

        /*
         *保存服务器密钥库和信任密钥库
         */
        GMSSLKeyStoreUtils.saveGMSSLKeyStore(serverKeyStore, "password", path, "server");
        // Both stores are saved under the fixed names "server" and "trust" with the fixed
        // password, so they overwrite the previous files for the same port.
        GMSSLKeyStoreUtils.saveGMSSLKeyStore(trustKeyStore, "password", path, "trust");

    }

    /**
     * 运行sh及相关脚本
     *
     * @param tomcatPath          tomcat所在路径
     * @param shName              脚本名
     * @param isUseShutdownSh     是否使用shPath中的脚本
     * @param shPath              脚本所在目录
     */
    private static boolean run(String tomcatPath, String shName, boolean isUseShutdownSh, String... shPath) {
        // Returns true once the script has been launched and waited for without a Java exception;
        // the script's exit value is never read.
        Runtime rt = Runtime.getRuntime();
        Process ps = null;
        try {
            String os = System.getProperty("os.name");
            // The log message is chosen by checking whether the script name contains "shut", so
            // "shutdown.sh <path>" also logs the shutdown message.
            if (shName.contains("shut")) {
                logger.info("=================开始关闭Tomcat=================");
            } else {
                logger.info("=================开始启动Tomcat=================");
            }

            if (os.startsWith("Windows")) {
                ps = rt.exec("cmd /c " + tomcatPath + File.separator + "bin" + File.separator + shName + ".bat", null
                        , new File(tomcatPath));
            } else {
                if (isUseShutdownSh) {
                    // shPath is varargs; if isUseShutdownSh is true and no directory is passed,
                    // shPath[0] throws, the catch logs the error and run returns false.
                    ps = rt.exec("sh " + shPath[0] + File.separator + shName, null, new File(shPath[0]));
                } else {
                    ps = rt.exec("sh " + tomcatPath + File.separator + "bin" + File.separator + shName + ".sh", null,
                            new File(tomcatPath));
                }
            }

            InputStream is = ps.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            // The call blocks until the script exits; the reader wrapped around stdout is only
            // closed, never read.
            ps.waitFor();
            is.close();
            reader.close();
            ps.destroy();
            logger.info("=================完成=================");
        } catch (Exception e) {
            logger.error(shName + " tomcat is error ", e);
            return false;
        }
        return true;
    }

    public static boolean restartTomcat() {
        // Same shutdown-then-startup sequence as restartTomcat(String), using catalina.home as the
        // Tomcat path.
        String tomcatPath = System.getProperty("catalina.home");
        if (shutdownTomcat(tomcatPath)) {
            return startupTomcat(tomcatPath);
        }
        return false;
    }


    public static boolean restartTomcatWithSh() {
        // A missing classpath resource gives a null stream; that only causes a failure if
        // restart.sh is absent from bin and must be copied, and the failure surfaces only in the
        // background task's log.
        InputStream resourceAsStream = GMSSLTomcatUtils.class.getClassLoader().getResourceAsStream("restart.sh");
        return restart(resourceAsStream);
    }


    /**
     * Always returns true right after submitting the task, so the caller learns nothing about
     * whether the restart worked; the actual steps run later on the executor's thread.
     */
    private static boolean restart(final InputStream inputStream) {
        final String home = System.getProperty("catalina.home");
        logger.debug("Restart Tomcat Begin {}", home);
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    // The placeholder is replaced with catalina.home, e.g. "/opt/tomcat" gives
                    // "/opt/tomcat/bin/restart.sh".
                    String restartCMDPath = "$CATALINA_HOME/bin/restart.sh";
                    restartCMDPath = restartCMDPath.replace("$CATALINA_HOME", home);
                    File restartFile = new File(restartCMDPath);

                    // The bundled script is copied only when no file exists, so an existing
                    // restart.sh in bin is run unchanged.
                    if (!restartFile.exists()) {
                        logger.debug("restart.sh 文件不存在，复制文件...");
                        Files.copy(inputStream, restartFile.toPath());
                        logger.debug("restart.sh 复制文件成功...");
                    }

                    // setExecutable with ownerOnly true grants execute permission to the owner
                    // only; the chmod 755 below then also grants it to group and others, and its
                    // result is only logged.
                    boolean chmod = restartFile.setExecutable(true, true);
                    logger.debug("restart.sh 添加可执行权限 {}", chmod);

                    runCmd("chmod 755 " + restartCMDPath);
                    // The script starts no earlier than 9000 ms after submission, well after
                    // restart has returned to its caller.
                    long millis = 9000L;
                    logger.debug("Restart Tomcat Sleep {}ms", millis);
                    Thread.sleep(millis);

                    logger.debug("Restart Tomcat Weak Up {}ms", millis);

                    runCmd(restartCMDPath);

                } catch (Exception e) {
                    logger.error("重启tomcat失败", e);
                    // The exception is wrapped and thrown inside the task; since the Future
                    // returned by submit is discarded, the error is visible only through the log
                    // line above.
                    throw new RuntimeException("重启tomcat失败", e);
                } finally {
                    // The stream is closed on success and on failure, whether or not it was needed
                    // for copying.
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException ignored) {
                        }
                    }
                }
            }
        });
        // shutdown stops the executor from accepting new tasks, but the submitted task still runs
        // to completion on its thread.
        executorService.shutdown();
        return true;
    }


    private static void runCmd(String cmd) throws IOException, InterruptedException {
        logger.debug("Start Run Cmd {}", cmd);
        // Runtime.exec(String) splits the command on whitespace, so a catalina.home that contains
        // spaces breaks both the chmod and the script invocation.
        Process process = Runtime.getRuntime().exec(cmd);
        StringBuilder output = new StringBuilder();

        BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));

        String line;
        // Standard output is read fully before waitFor, so the collected text is complete once the
        // loop ends; standard error is not read.
        while ((line = reader.readLine()) != null) {
            output.append(line + "\n");
        }
        reader.close();

        int exitVal = process.waitFor();
        // A non-zero exit value is only logged and no exception is thrown, so callers cannot tell
        // that the command failed.
        if (exitVal == 0) {
            logger.debug("Run Cmd Success!", cmd);
            logger.debug("Run Cmd output is {}", output.toString());
        } else {
            logger.error("Run Cmd Fail! exitVal = {}", exitVal);
        }
    }

}
