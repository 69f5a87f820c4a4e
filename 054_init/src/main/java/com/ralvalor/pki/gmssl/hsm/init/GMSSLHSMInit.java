/*
 * Loads client keys for the crypto layer from a key server, but only while CONFIG_PATH_FILE
 * exists; otherwise every public method returns false or does nothing. A GMSSLHSMConfig, either
 * built from caller inputs or parsed from the saved config file, supplies the client and trust
 * stores for a mutual-TLS GET to /v1/keys. A successful reply is read as a BKS store with a fixed
 * password and, on request, written to HSM_KEYSTORE_PATH. initConfigFile and updateKeyFile install
 * that store in GMSSLPkiCryptoInit. The testHSMConnect methods only report whether a store came
 * back.
 */
package com.ralvalor.pki.gmssl.hsm.init;

import com.ralvalor.pki.gmssl.crypto.init.GMSSLHSMConstants;
import com.ralvalor.pki.gmssl.crypto.init.GMSSLPkiCryptoInit;
import com.ralvalor.pki.gmssl.http.GMSSLHttpsClient;
import com.ralvalor.pki.gmssl.http.bean.GMSSLHttpRequest;
import com.ralvalor.pki.gmssl.http.bean.GMSSLHttpResponse;
import com.ralvalor.pki.gmssl.http.bean.GMSSLHttpsClientConfig;
import com.ralvalor.pki.gmssl.http.exception.GMSSLHttpException;
import com.ralvalor.pki.gmssl.keystore.utils.GMSSLKeyStoreUtils;

import java.io.FileInputStream;
import java.io.IOException;
import java.security.KeyStore;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GMSSLHSMInit {

    private static Logger logger = LoggerFactory.getLogger(GMSSLHSMInit.class);

    /**
     * One password reads the server reply, writes the local copy and reads that copy back, so the
     * saved file always opens with the same value.
     */
    private static final String HSM_KEYSTORE_PASSWORD = GMSSLHSMConstants.KEYSTORE_PASSWORD;

    public static boolean isHSMOpen() {
        boolean exists = GMSSLHSMConstants.CONFIG_PATH_FILE.exists();
        if(logger.isDebugEnabled()) {
            logger.debug("hsm open {}", exists);
        }
        return exists;
    }

    /**
     * The keystore is fetched before the config is saved, so a config that fails to connect is not
     * saved. Exceptions are logged and turn into false. A config the server rejects is not saved
     * either and gives false.
     */
    public static boolean initConfigFile(String ip,
                                         String port,
                                         String signPfxPassword,
                                         String encPfxPassword,
                                         FileInputStream signPfxStream,
                                         FileInputStream encPfxStream,
                                         FileInputStream trustP7bStream) {
        if(isHSMOpen()) {
            try {
                GMSSLHSMConfig gmsslhsmConfig = generateConfig(ip, port, signPfxPassword, encPfxPassword,
                        signPfxStream, encPfxStream, trustP7bStream);
                KeyStore keystore = getKeystoreFromServer(gmsslhsmConfig, true);
                if(keystore == null) {
                    return false;
                }
                // The store is installed and already written to HSM_KEYSTORE_PATH before
                // saveConfig runs. If saving throws, both stay in place, yet the method returns
                // false.
                GMSSLPkiCryptoInit.setHsmKeyStore(keystore);
                gmsslhsmConfig.saveConfig();
                return true;
            } catch (Exception e) {
                logger.error("init hsm connection error!", e);
            }
        }
        return false;
    }

    /**
     * The parsed config has null streams, so the client and trust material come from the files
     * saveConfig wrote. A malformed config file raises IOException to the caller instead of
     * falling back.
     */
    public static void updateKeyFile() throws Exception {
        if(isHSMOpen()) {
            GMSSLHSMConfig gmsslhsmConfig = GMSSLHSMConfig.parseConfig(GMSSLHSMConstants.CONFIG_FILE_PATH);
            getKeystore(gmsslhsmConfig);
        }
    }

    /**
     * Passes false, so the returned store is neither saved nor installed; every exception is
     * logged and gives false.
     */
    public static boolean testHSMConnect(String ip, String port, String signPfxPassword, String encPfxPassword,
                                         FileInputStream signPfxStream, FileInputStream encPfxStream, FileInputStream trustP7bStream) {
        if(isHSMOpen()) {
            GMSSLHSMConfig gmsslhsmConfig = null;
            try {
                gmsslhsmConfig = generateConfig(ip, port, signPfxPassword, encPfxPassword,
                        signPfxStream, encPfxStream, trustP7bStream);
                KeyStore keyStore = getKeystoreFromServer(gmsslhsmConfig, false);
                boolean isConnect = keyStore != null;
                if(logger.isDebugEnabled()) {
                    logger.debug("test connect ip={}, port={}, isConnect={}", gmsslhsmConfig.getIp(), gmsslhsmConfig.getPort(), isConnect);
                }
                return isConnect;
            } catch (Exception e) {
                logger.error("test hsm connection error!", e);
            }
        }
        return false;
    }

    /**
     * Same test against the saved config, but exceptions propagate instead of becoming false.
     */
    public static boolean testHSMConnect() throws Exception {
        if(isHSMOpen()) {
            GMSSLHSMConfig gmsslhsmConfig = GMSSLHSMConfig.parseConfig(GMSSLHSMConstants.CONFIG_FILE_PATH);
            KeyStore keyStore = getKeystoreFromServer(gmsslhsmConfig, false);
            boolean isConnect = keyStore != null;
            if(logger.isDebugEnabled()) {
                logger.debug("test connect ip={}, port={}, isConnect={}", gmsslhsmConfig.getIp(), gmsslhsmConfig.getPort(), isConnect);
            }
            return isConnect;
        }
        return false;
    }

    /**
     * Container formats and the BC provider are fixed; only address, passwords and streams come
     * from the caller.
     */
    private static GMSSLHSMConfig generateConfig(String ip,
                                                 String port,
                                                 String signPfxPassword,
                                                 String encPfxPassword,
                                                 FileInputStream signPfxStream,
                                                 FileInputStream encPfxStream,
                                                 FileInputStream trustP7bStream) throws IOException {
        GMSSLHSMConfig config = new GMSSLHSMConfig();
        config.setIp(ip);
        config.setPort(port);
        config.setSignStream(signPfxStream);
        config.setSignType("PKCS12");
        config.setSignProvider("BC");
        config.setSignPassword(signPfxPassword);

        config.setEncStream(encPfxStream);
        config.setEncType("PKCS12");
        config.setEncProvider("BC");
        config.setEncPassword(encPfxPassword);

        config.setTrustStream(trustP7bStream);
        config.setTrustType("PKCS7");
        config.setTrustProvider("BC");
        // toString writes the empty value as "trustPassword=", which parseConfigStr accepts as its
        // one allowed empty value.
        config.setTrustPassword("");

        // Kept for the config file only; getKeystoreFromServer uses the constant directly.
        config.setKeyStorePassword(HSM_KEYSTORE_PASSWORD);

        if(logger.isDebugEnabled()) {
            logger.debug("generate gmssl hsm config ip={}, port={}", config.getIp(), config.getPort());
        }

        return config;
    }

    /**
     * Prefers the server and falls back to the local copy saved by an earlier successful fetch. A
     * non-200 reply or a caught GMSSLHttpException leads to the fallback. Other exceptions, such
     * as IOException from reading the pfx or p7b streams, propagate to the caller.
     */
    private static void getKeystore(GMSSLHSMConfig config) throws Exception {
        KeyStore keystore = null;
        try {
            keystore = getKeystoreFromServer(config, true);
        } catch (GMSSLHttpException e) {
            logger.error("get hsm server keyStore error, now use local keyStore!", e);
        }
        if(logger.isDebugEnabled()) {
            logger.debug("get gmssl hsm keystore from server keystore isNull {}", keystore == null);
        }
        if(keystore == null) {
            keystore = getKeystoreFromFile();
            if(logger.isDebugEnabled()) {
                logger.debug("get gmssl hsm keystore from config keystore isNull {}", keystore == null);
            }
            if(keystore == null) {
                logger.error("Fail to get keyStore from HSM-SERVER and Can`t find local file. \nNow will be exit.\n" +
                        "You can You can manually place files under {} and restart application", GMSSLHSMConstants.HSM_KEYSTORE_PATH);
                // With neither store available, the process exits with status -1 and nothing is
                // installed.
                System.exit(-1);
                return;
            }
        }
        GMSSLPkiCryptoInit.setHsmKeyStore(keystore);
        if(logger.isDebugEnabled()) {
            logger.debug("set gmssl hsm keystore success");
        }
    }

    /**
     * Reading both stores also swaps the config's streams for in-memory copies, which saveConfig
     * relies on later. Only status 200 with a body counts as success. Any other response is logged
     * and gives null, while exceptions from the client or the store parser propagate.
     */
    private static KeyStore getKeystoreFromServer(GMSSLHSMConfig config, boolean isSaveKeyStore) throws Exception {
        GMSSLHttpsClientConfig clientConfig = new GMSSLHttpsClientConfig();

        KeyStore clientKeyStore = config.getKeyStore();

        KeyStore trustKeyStore = config.getTrustKeyStore();
        clientConfig.setTrustStore(trustKeyStore);

        clientConfig.setTrustStorePassword(config.getTrustPassword());
        clientConfig.setTrustStoreType("BKS");
        clientConfig.setSslProtocol("GMSSLv1.1");

        clientConfig.setClientKeyStoreType("BKS");
        clientConfig.setSslEnabled(true);
        clientConfig.setClientKeyStore(clientKeyStore);
        clientConfig.setClientKeyStorePassword(HSM_KEYSTORE_PASSWORD);
        // 密钥服务器 init 所生成的服务器证书不带主机名，对端由信任库（trust.p7b）认定，不校验主机名
        clientConfig.setHostnameVerifier((host, session) -> true);

        GMSSLHttpsClient gmsslHttpsClient = new GMSSLHttpsClient(clientConfig);
        GMSSLHttpRequest request = new GMSSLHttpRequest();
        String url = "https://$IP$:$PORT$/v1/keys".replace("$IP$", config.getIp())
                .replace("$PORT$", config.getPort());
        request.setUrl(url);
        GMSSLHttpResponse response = gmsslHttpsClient.get(request);
        byte[] body = response.getBody();
        if(logger.isDebugEnabled()) {
            logger.debug("get gmssl hsm keystore from server response statusCode={},  statusMessage={}", response.getStatusCode(), response.getStatusMessage());
        }
        if(response.getStatusCode() == 200 && body != null) {
            KeyStore keyStore = GMSSLKeyStoreUtils.readKeyStoreFromBytes(HSM_KEYSTORE_PASSWORD.toCharArray(),
                    "BKS", body);
            // Saved with the same password that getKeystoreFromFile uses to read it back.
            if(isSaveKeyStore) {
                GMSSLKeyStoreUtils.saveGMSSLKeyStoreFullName(keyStore, HSM_KEYSTORE_PASSWORD,
                        GMSSLHSMConstants.HSM_KEYSTORE_PATH);
            }
            return keyStore;
        }
        logger.error("get hsm server keyStore error, now use local keyStore! statusCode={}, body isNull={}", response.getStatusCode(), body == null);
        return null;
    }

    /**
     * Returns null rather than throwing when HSM_KEYSTORE_FILE is absent, which getKeystore treats
     * as having no local copy.
     */
    private static KeyStore getKeystoreFromFile() throws Exception {
        if(GMSSLHSMConstants.HSM_KEYSTORE_FILE.exists()) {
            return GMSSLKeyStoreUtils.readKeyStoreFromPath(GMSSLHSMConstants.HSM_KEYSTORE_PATH,
                    HSM_KEYSTORE_PASSWORD.toCharArray());
        }
        return null;
    }

}
