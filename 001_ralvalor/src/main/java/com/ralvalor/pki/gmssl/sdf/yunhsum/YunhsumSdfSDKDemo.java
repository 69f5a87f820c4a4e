/*
 * Runs one encrypt-and-decrypt round trip: it initializes the SDK and exports the encryption
 * public key at index 20. It encrypts a 16-character string outside the device with that key and
 * logs each part of the cipher. It then gets access to the private key at the same index and
 * decrypts inside the device, logging the result.
 */
package com.ralvalor.pki.gmssl.sdf.yunhsum;

import com.ralvalor.pki.gmssl.core.utils.GMSSLByteArrayUtils;
import com.ralvalor.pki.gmssl.sdf.bean.SdfECCCipher;
import com.ralvalor.pki.gmssl.sdf.bean.SdfECCPublicKey;
import com.ralvalor.pki.gmssl.sdf.yunhsm.YunhsmSdfSDK;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class YunhsumSdfSDKDemo {

    private static Logger logger = LoggerFactory.getLogger(YunhsumSdfSDKDemo.class.getName());

    public static void main(String[] args) throws Exception {
        YunhsmSdfSDK sdfSDK = new YunhsmSdfSDK();
        sdfSDK.init();

        SdfECCPublicKey eccPublicKey = sdfSDK.exportEncPublicKeyEcc(20);

        byte[] data = "1234567812345678".getBytes();
        SdfECCCipher cipher = sdfSDK.externalEncryptECC(eccPublicKey, data);

        GMSSLByteArrayUtils.printHexBinary(logger, "cipher X : ", cipher.getX());
        GMSSLByteArrayUtils.printHexBinary(logger, "cipher Y : ", cipher.getY());
        GMSSLByteArrayUtils.printHexBinary(logger, "cipher M : ", cipher.getM());
        System.out.println("cipher L : " + cipher.getL());
        GMSSLByteArrayUtils.printHexBinary(logger, "cipher C : ", cipher.getC());


        // Access to key 20 is requested before the internal decrypt, which uses that same index.
        sdfSDK.checkPrivateKeyAccessRight(20, "PASSWORD_PLACEHOLDER".getBytes());
        // Passes data.length (16) as the length argument, taken from the original input.
        byte[] d = sdfSDK.internalDecryptECC(20, "PASSWORD_PLACEHOLDER".getBytes(), data.length, cipher);

        GMSSLByteArrayUtils.printHexBinary(logger, "data : ", d);
    }

}
