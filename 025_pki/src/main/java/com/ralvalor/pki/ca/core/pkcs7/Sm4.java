/*
 * Encrypts with the SM4 block cipher in ECB mode through Bouncy Castle, in two ways. Arbitrary
 * data is encrypted with PKCS#7 padding; a private key value is left-padded with zeros to 32 bytes
 * and encrypted without padding. Both public methods build a cipher and hand it to doFinal, which
 * initialises it for encryption, runs the data through and trims the buffer to the bytes actually
 * written.
 */
package com.ralvalor.pki.ca.core.pkcs7;

import org.bouncycastle.crypto.BufferedBlockCipher;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.paddings.PKCS7Padding;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;

/**
 * SM4 ECB模式加密（软算法）
 */
public class Sm4 {

    /**
     * Target length for the key value. 32 bytes is exactly two 16-byte SM4 blocks, so the unpadded
     * cipher takes it whole.
     */
    private static final int SM2_PRIVATE_KEY_LENGTH = 32;

    private Sm4() {
    }

    /**
     * SM4 ECB加密，PKCS#7填充
     *
     * @param key  16字节密钥
     * @param data 明文
     */
    public static byte[] sm4_encrypt_ecb(byte[] key, byte[] data) {
        // The output is always a whole number of 16-byte blocks. For example, 20 bytes of
        // plaintext become 32, and exactly 16 bytes become 32 because PKCS#7 adds a full block.
        return doFinal(new PaddedBufferedBlockCipher(new SM4Engine(), new PKCS7Padding()), key, data);
    }

    /**
     * SM4 ECB加密SM2私钥：不足32字节时在前面补0，不再填充
     *
     * @param key  16字节密钥
     * @param data SM2私钥（d值）
     */
    public static byte[] sm4_encrypt_ecb_padbefore32byte(byte[] key, byte[] data) {
        byte[] padded = data;
        // Shorter input is right-aligned in a zeroed 32-byte array, so 31 bytes are copied to
        // offset 1 behind one leading zero. Input of 32 bytes or more is used unchanged.
        if (data.length < SM2_PRIVATE_KEY_LENGTH) {
            padded = new byte[SM2_PRIVATE_KEY_LENGTH];
            System.arraycopy(data, 0, padded, SM2_PRIVATE_KEY_LENGTH - data.length, data.length);
        }
        // Without padding the ciphertext is as long as the input: 32 bytes in, 32 bytes out.
        return doFinal(new BufferedBlockCipher(new SM4Engine()), key, padded);
    }

    private static byte[] doFinal(BufferedBlockCipher cipher, byte[] key, byte[] data) {
        cipher.init(true, new KeyParameter(key));
        // getOutputSize is an upper bound that covers buffered bytes and any padding, so out can
        // be longer than what is written.
        byte[] out = new byte[cipher.getOutputSize(data.length)];
        int len = cipher.processBytes(data, 0, data.length, out, 0);
        try {
            // doFinal flushes the last buffered block, padding it when the cipher pads, and
            // returns how many bytes it added.
            len += cipher.doFinal(out, len);
        } catch (InvalidCipherTextException e) {
            // 未填充时明文长度须为分组长度的整数倍
            throw new IllegalArgumentException("SM4加密数据长度错误", e);
        }
        // The buffer is copied only when fewer bytes were written than it holds.
        if (len == out.length) {
            return out;
        }
        byte[] result = new byte[len];
        System.arraycopy(out, 0, result, 0, len);
        return result;
    }
}
