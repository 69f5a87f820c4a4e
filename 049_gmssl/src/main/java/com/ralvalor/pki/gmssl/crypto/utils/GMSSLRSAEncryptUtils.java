/*
 * Performs RSA PKCS#1 v1.5 encryption and decryption on the back end chosen at run time: the
 * HSM-server key store, the PCIE or YUNHSM SDF device, the SANC_HSM connection, or software. On
 * device paths the block is padded or unpadded in software, and only the raw modular operation
 * runs on the device. On device paths decrypt expects an SdfPrivateKey handle and uses its index
 * to address the encryption key. The Base64 helpers at the end call GMSSLRSAUtils directly with no
 * device selection.
 */
package com.ralvalor.pki.gmssl.crypto.utils;

import com.quatetix.devicev4.api.ISDSCrypto;
import com.quatetix.devicev4.gb.struct.key.IRSArefPublicKey;
import com.ralvalor.pki.gmssl.core.utils.GMSSLByteArrayUtils;
import com.ralvalor.pki.gmssl.core.utils.GMSSLRSAUtils;
import com.ralvalor.pki.gmssl.crypto.init.GMSSLHsmKeyStoreUtils;
import com.ralvalor.pki.gmssl.crypto.init.GMSSLPkiCryptoInit;
import com.ralvalor.pki.gmssl.crypto.sdf.SdfCryptoType;
import com.ralvalor.pki.gmssl.crypto.sdf.SdfPrivateKey;
import com.ralvalor.pki.gmssl.crypto.utils.sanc.GMSSLSancConnectionUtils;
import com.ralvalor.pki.gmssl.crypto.utils.sanc.GMSSLSancConverUtils;
import com.ralvalor.pki.gmssl.crypto.utils.sanc.GMSSLSancKeyTypeEnum;
import com.ralvalor.pki.gmssl.operator.utils.GMSSLPKCS1Encodeing;
import com.ralvalor.pki.gmssl.sdf.SdfSDK;
import com.ralvalor.pki.gmssl.sdf.bean.SdfRSAPublicKey;

import java.math.BigInteger;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;

import org.bouncycastle.util.BigIntegers;

/**
 * rsa 加解密工具类，PKCS#1 v1.5 填充。密码设备中只做公钥、私钥运算，填充在软件中完成。
 */
public class GMSSLRSAEncryptUtils {

    /**
     * 根据密码设备类型使用公钥加密
     */
    public static byte[] encrypt(PublicKey publicKey, byte[] data) throws Exception {
        // The HSM-server check comes before the device switch, so in that mode encryption runs in
        // software with the given public key.
        if (GMSSLPkiCryptoInit.isHsmServer()) {
            return GMSSLRSAUtils.encryptDataPKCS1Padding(publicKey, data);
        }
        switch (GMSSLPkiCryptoInit.getCryptoType()) {
            case PCI_E:
                // PCI_E and XDJA_HSM map to the PCIE and YUNHSM SDF types and share encryptBySdf.
                return encryptBySdf(SdfCryptoType.PCIE, publicKey, data);
            case XDJA_HSM:
                return encryptBySdf(SdfCryptoType.YUNHSM, publicKey, data);
            case SANC_HSM: {
                // The key is converted to the device's reference form to learn its bit length. The
                // block is PKCS#1-padded to that length, and only the public-key operation runs
                // over the connection.
                IRSArefPublicKey refPublicKey = GMSSLSancConverUtils.converRSARefPublicKey(publicKey);
                byte[] block = GMSSLPKCS1Encodeing.encodeBlock(data, 0, data.length, refPublicKey.getBits());
                return GMSSLSancConnectionUtils.getCryptConnection().rsaPublicKeyOperation(refPublicKey, block);
            }
            default:
                // Any other crypto type falls back to software.
                return GMSSLRSAUtils.encryptDataPKCS1Padding(publicKey, data);
        }
    }

    /**
     * 根据密码设备类型使用私钥解密；使用密码设备时 privateKey 为 SdfPrivateKey，使用其加密密钥
     */
    public static byte[] decrypt(PrivateKey privateKey, byte[] data) throws Exception {
        if (GMSSLPkiCryptoInit.isHsmServer()) {
            // In HSM-server mode, the handle's index selects the encryption key (isEncKey true)
            // from the key store, and decryption runs in software.
            SdfPrivateKey sdfPrivateKey = (SdfPrivateKey) privateKey;
            return GMSSLRSAUtils.decryptDataPKCS1Padding(GMSSLHsmKeyStoreUtils.getAsymKey(sdfPrivateKey.getIndex(), true).getPrivateKey(), data);
        }
        switch (GMSSLPkiCryptoInit.getCryptoType()) {
            case PCI_E:
                // A private key that is not an SdfPrivateKey fails this cast with
                // ClassCastException.
                return decryptBySdf(SdfCryptoType.PCIE, (SdfPrivateKey) privateKey, data);
            case XDJA_HSM:
                return decryptBySdf(SdfCryptoType.YUNHSM, (SdfPrivateKey) privateKey, data);
            case SANC_HSM: {
                SdfPrivateKey sancPrivate = (SdfPrivateKey) privateKey;
                ISDSCrypto cryptConnection = GMSSLSancConnectionUtils.getCryptConnection();
                // The public key is fetched only for its bit length, which unpadding needs.
                int bits = cryptConnection.getRSAPublicKey(sancPrivate.getIndex(), GMSSLSancKeyTypeEnum.ENCRYPT.getKeyType()).getBits();
                byte[] block = cryptConnection.rsaPrivateKeyOperation(sancPrivate.getIndex(), GMSSLSancKeyTypeEnum.ENCRYPT.getKeyType(), data);
                // The raw output is left-padded to the modulus length before the PKCS#1 block is
                // decoded.
                return GMSSLPKCS1Encodeing.decodeBlock(toBlock(block, bits), bits);
            }
            default:
                return GMSSLRSAUtils.decryptDataPKCS1Padding(privateKey, data);
        }
    }

    private static byte[] encryptBySdf(SdfCryptoType sdfCryptoType, PublicKey publicKey, byte[] data) throws Exception {
        // publicKey must be an RSAPublicKey, and its bit length sets the padded block size.
        SdfRSAPublicKey sdfPublicKey = SdfRSAPublicKey.getInstance((RSAPublicKey) publicKey);
        byte[] block = GMSSLPKCS1Encodeing.encodeBlock(data, 0, data.length, sdfPublicKey.getBits());
        SdfSDK sdfSDK = sdfCryptoType.getSdfSDK();
        // release runs in finally, so it follows every successful init even when the operation
        // throws.
        sdfSDK.init();
        try {
            return sdfSDK.externalPublicKeyOperationRsa(sdfPublicKey, block);
        } finally {
            sdfSDK.release();
        }
    }

    private static byte[] decryptBySdf(SdfCryptoType sdfCryptoType, SdfPrivateKey privateKey, byte[] data) throws Exception {
        SdfSDK sdfSDK = sdfCryptoType.getSdfSDK();
        sdfSDK.init();
        try {
            // The handle's index and password address the device's encryption key, and the
            // exported public key supplies the bit length.
            int bits = sdfSDK.exportEncPublicKeyRsa(privateKey.getIndex()).getBits();
            byte[] block = sdfSDK.internalPrivateKeyOperationRsa(privateKey.getIndex(), privateKey.getPassword(), data);
            return GMSSLPKCS1Encodeing.decodeBlock(toBlock(block, bits), bits);
        } finally {
            sdfSDK.release();
        }
    }

    /**
     * 设备输出按模长补齐前导 0
     */
    private static byte[] toBlock(byte[] output, int bits) {
        // The byte length is (bits + 7) / 8, so a 2048-bit key gives 256. A 255-byte device result
        // with a dropped leading zero is restored to 256 bytes. BigInteger(1, …) reads the output
        // as unsigned.
        return BigIntegers.asUnsignedByteArray((bits + 7) / 8, new BigInteger(1, output));
    }

    /**
     * 使用BC公钥加密，参数及结果均为 base64
     */
    public static String encryptDataByBC(PublicKey publicKey, String base64Data) throws Exception {
        // Base64 is decoded, passed to encryptData, and the result is Base64-encoded again.
        return GMSSLByteArrayUtils.base64Encode(GMSSLRSAUtils.encryptData(publicKey, GMSSLByteArrayUtils.base64Decode(base64Data)));
    }

    public static String decryptDataByBC(PrivateKey privateKey, String base64Data) throws Exception {
        // The result is the Base64 form of the decrypted bytes, not text.
        return GMSSLByteArrayUtils.base64Encode(GMSSLRSAUtils.decryptData(privateKey, GMSSLByteArrayUtils.base64Decode(base64Data)));
    }

    public static String decryptDataPKCS1ByBC(PrivateKey privateKey, String base64Data) throws Exception {
        // Same as above, but through the PKCS#1-padding decryption.
        return GMSSLByteArrayUtils.base64Encode(GMSSLRSAUtils.decryptDataPKCS1Padding(privateKey, GMSSLByteArrayUtils.base64Decode(base64Data)));
    }
}
