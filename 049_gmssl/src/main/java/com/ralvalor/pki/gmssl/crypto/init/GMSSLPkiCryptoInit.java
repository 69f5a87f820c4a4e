/*
 * Holds the process-wide choice of crypto backend in static state. Each get*Instance method first
 * sets up that backend's connection pool, provider or library. It then builds a throwaway instance
 * whose constructor records the backend type, so if setup throws, the type stays as it was. The
 * type starts as BC. A key store from the key service can be set separately, and while it is set
 * isHsmServer reports true whatever the type.
 */
package com.ralvalor.pki.gmssl.crypto.init;

import com.amazonaws.cloudhsm.jce.jni.exception.ProviderInitializationException;
import com.amazonaws.cloudhsm.jce.provider.CloudHsmProvider;
import com.ralvalor.SafeKey.utils.pool.MiniPcieConnectionPool;
import com.ralvalor.pki.gmssl.crypto.utils.sanc.GMSSLSancConnectionUtils;
import com.ralvalor.pki.gmssl.sdf.pcie.pool.PcieConnectionProviderImpl;
import com.ralvalor.pki.gmssl.sdf.yunhsm.YunhsmSdfSDKUtils;
import com.ralvalor.pki.gmssl.sdf.yunhsm.pool.HsmConnectionProviderImpl;
import com.ralvalor.pki.gmssl.sdf.yunhsm.pool.HsmType;
import com.ralvalor.pki.gmssl.sdf.yunhsm.pool.HsmUtils;
import com.ralvalor.pki.gmssl.x509.utils.bean.GMSSLCryptoType;

import java.security.KeyStore;
import java.security.Security;

public class GMSSLPkiCryptoInit {

    /**
     * Written only by the private constructor, so each factory call replaces the backend chosen by
     * any earlier call.
     */
    private static GMSSLCryptoType cryptoType = GMSSLCryptoType.BC;
    private static int maxTotal = 100;
    /**
     * 密钥服务（HSM server）下发的密钥库；设置后各工具类在软件中使用其中的密钥
     */
    private static KeyStore hsmKeyStore;

    /**
     * The object is not kept; building it is how the static type gets set.
     */
    private GMSSLPkiCryptoInit(GMSSLCryptoType cryptoType) {
        GMSSLPkiCryptoInit.cryptoType = cryptoType;
    }

    public static GMSSLCryptoType getCryptoType() {
        return cryptoType;
    }

    /**
     * HSM-server mode is on while a key store from the key service is set. It is checked before
     * the crypto type everywhere.
     */
    public static boolean isHsmServer() {
        return hsmKeyStore != null;
    }

    public static void setHsmKeyStore(KeyStore keyStore) {
        hsmKeyStore = keyStore;
    }

    /**
     * Package-private, so only classes in this package can read the key store.
     */
    static KeyStore getHsmKeyStore() {
        return hsmKeyStore;
    }

    public static void getBCInstance() {
        new GMSSLPkiCryptoInit(GMSSLCryptoType.BC);
    }

    public static void getXdjaYunHsmInstance() {
        HsmConnectionProviderImpl.getInstance();
        new GMSSLPkiCryptoInit(GMSSLCryptoType.XDJA_HSM);
    }

    /**
     * 适配第三方密码机：加载第三方函数库，使用 catalina.home 下 conf/hsm 的配置，之后按云密码机的流程调用
     */
    public static void getHsmInstance() {
        HsmUtils.setHsmType();
        HsmUtils.resetHsmconfigPath(YunhsmSdfSDKUtils.getConfigPath(HsmType.HSM));
        HsmConnectionProviderImpl.getInstance();
        new GMSSLPkiCryptoInit(GMSSLCryptoType.XDJA_HSM);
    }

    public static void getDongJinHsmInstance() {
        com.ralvalor.pki.gmssl.dongjin.pool.HsmConnectionProviderImpl.getInstance();
        new GMSSLPkiCryptoInit(GMSSLCryptoType.DONGJIN_HSM);
    }

    /**
     * The CloudHSM provider logs in implicitly with the HSM_USER and HSM_PASSWORD system
     * properties, so they are set before the provider is registered.
     */
    public static void getAmazonHsmInstance(String userName, String password) throws ProviderInitializationException {
        System.setProperty("HSM_USER", userName);
        System.setProperty("HSM_PASSWORD", password);
        // The provider is registered only once; later calls just overwrite the two properties and
        // the type.
        if (Security.getProvider(CloudHsmProvider.PROVIDER_NAME) == null) {
            Security.addProvider(new CloudHsmProvider());
        }
        new GMSSLPkiCryptoInit(GMSSLCryptoType.AMAZON_HSM);
    }

    public static void getPcieInstance() {
        PcieConnectionProviderImpl.getInstance();
        new GMSSLPkiCryptoInit(GMSSLCryptoType.PCI_E);
    }

    public static void getMiniPcieInstance() {
        MiniPcieConnectionPool.getInstance();
        new GMSSLPkiCryptoInit(GMSSLCryptoType.MINI_PCI_E);
    }

    /**
     * Without a path, GMSSLSancConnectionUtils.init is called with no arguments. Errors from
     * either overload propagate and leave the type unchanged.
     */
    public static void getSancHsmInstance() throws Exception {
        GMSSLSancConnectionUtils.init();
        new GMSSLPkiCryptoInit(GMSSLCryptoType.SANC_HSM);
    }

    public static void getSancHsmInstance(String configPath) throws Exception {
        GMSSLSancConnectionUtils.init(configPath);
        new GMSSLPkiCryptoInit(GMSSLCryptoType.SANC_HSM);
    }
}
