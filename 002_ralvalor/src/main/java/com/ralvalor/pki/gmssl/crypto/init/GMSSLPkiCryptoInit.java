package com.ralvalor.pki.gmssl.crypto.init;

import com.ralvalor.SafeKey.utils.pool.MiniPcieConnectionPool;
import com.ralvalor.pki.gmssl.crypto.utils.sanc.GMSSLSancConnectionUtils;
import com.ralvalor.pki.gmssl.sdf.pcie.pool.PcieConnectionProviderImpl;
import com.ralvalor.pki.gmssl.sdf.yunhsm.pool.HsmConnectionProviderImpl;
import com.ralvalor.pki.gmssl.x509.utils.bean.GMSSLCryptoType;

/**
 * Holds the process-wide crypto backend choice. Each get*Instance method overwrites it, so the
 * last call wins. BC is the default if none is called.
 */
public class GMSSLPkiCryptoInit {

    private static GMSSLCryptoType cryptoType = GMSSLCryptoType.BC;
    private static int maxTotal = 100;

    /**
     * Instances are thrown away; the constructor only sets the static field.
     */
    private GMSSLPkiCryptoInit(GMSSLCryptoType cryptoType) {
        GMSSLPkiCryptoInit.cryptoType = cryptoType;
    }

    public static GMSSLCryptoType getCryptoType() {
        return cryptoType;
    }

    public static void getBCInstance() {
        new GMSSLPkiCryptoInit(GMSSLCryptoType.BC);
    }

    public static void getXdjaYunHsmInstance() {
        // The provider is set up before the type is switched, so if getInstance throws, cryptoType
        // keeps its previous value.
        HsmConnectionProviderImpl.getInstance();
        new GMSSLPkiCryptoInit(GMSSLCryptoType.XDJA_HSM);
    }

    public static void getPcieInstance() {
        PcieConnectionProviderImpl.getInstance();
        new GMSSLPkiCryptoInit(GMSSLCryptoType.PCI_E);
    }

    public static void getMiniPcieInstance() {
        MiniPcieConnectionPool.getInstance();
        new GMSSLPkiCryptoInit(GMSSLCryptoType.MINI_PCI_E);
    }

    public static void getSancHsmInstance() throws Exception {
        // If init throws, cryptoType is left unchanged.
        GMSSLSancConnectionUtils.init();
        new GMSSLPkiCryptoInit(GMSSLCryptoType.SANC_HSM);
    }

    public static void getSancHsmInstance(String configPath) throws Exception {
        GMSSLSancConnectionUtils.init(configPath);
        new GMSSLPkiCryptoInit(GMSSLCryptoType.SANC_HSM);
    }
}
