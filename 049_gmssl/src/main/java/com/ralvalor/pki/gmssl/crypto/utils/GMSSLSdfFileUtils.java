/*
 * Writes a byte array into a new file inside the SDF device chosen by GMSSLPkiCryptoInit. Only
 * PCI_E, XDJA_HSM and DONGJIN_HSM are accepted. The SDK is opened, the file is created with
 * exactly data.length bytes and filled from offset 0, and the session is released even if either
 * step fails.
 */
package com.ralvalor.pki.gmssl.crypto.utils;

import com.ralvalor.pki.gmssl.crypto.init.GMSSLPkiCryptoInit;
import com.ralvalor.pki.gmssl.crypto.sdf.SdfCryptoType;
import com.ralvalor.pki.gmssl.sdf.AbstractSdfSDK;

/**
 * 密码设备内的文件操作
 */
public class GMSSLSdfFileUtils {

    /**
     * 在当前密码设备中创建与 data 等长的文件并写入 data
     */
    public static void createAndWriteFile(String fileName, byte[] data) throws Exception {
        SdfCryptoType sdfCryptoType;
        // Hsm server mode is not consulted here; only the device type decides.
        switch (GMSSLPkiCryptoInit.getCryptoType()) {
            case PCI_E:
                sdfCryptoType = SdfCryptoType.PCIE;
                break;
            case XDJA_HSM:
                sdfCryptoType = SdfCryptoType.YUNHSM;
                break;
            case DONGJIN_HSM:
                sdfCryptoType = SdfCryptoType.DONGJIN;
                break;
            default:
                throw new Exception("createAndWriteFile un support the crypto type " + GMSSLPkiCryptoInit.getCryptoType());
        }
        AbstractSdfSDK sdfSDK = (AbstractSdfSDK) sdfCryptoType.getSdfSDK();
        sdfSDK.init();
        try {
            // The file is sized to data before writing, so writing all of data at offset 0 fills
            // it completely.
            sdfSDK.createFile(fileName, data.length);
            sdfSDK.writeFile(fileName, 0, data);
        } finally {
            sdfSDK.release();
        }
    }
}
