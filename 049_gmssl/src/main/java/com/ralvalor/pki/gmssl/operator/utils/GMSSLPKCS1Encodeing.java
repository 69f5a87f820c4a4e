/*
 * Builds and strips PKCS#1 v1.5 padding blocks for a key whose size in bits is passed as modules.
 * Both encoders build a block of (modules+7)/8 bytes laid out as 0x00, type, padding, 0x00,
 * message. Type 2 uses random non-zero padding and type 1 uses 0xFF padding. decodeBlock accepts
 * either type and returns the message. The block-size helpers all derive from that byte length and
 * reserve HEADER_LENGTH bytes of overhead.
 */
package com.ralvalor.pki.gmssl.operator.utils;

import java.security.SecureRandom;

import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.util.Arrays;

public class GMSSLPKCS1Encodeing {
    /**
     * Counted against the block without its leading zero: one type byte, at least eight padding
     * bytes and the zero separator.
     */
    private static final int HEADER_LENGTH = 10;     //头的长度

    /**
     * 得到塞变换操作算法使用的输入数据块的长度
     */
    private static int getEngineInputBlockSize(boolean forEncryption, int modules) {
        // For modules=2048 the key is 256 bytes, so the result is 255 when encrypting and 256 when
        // decrypting.
        return forEncryption ? (modules + 7) / 8 - 1 : (modules + 7) / 8;
    }

    /**
     * 得到塞变换操作算法使用的输出数据块的长度
     */
    private static int getEngineOutputBlockSize(boolean forEncryption, int modules) {
        return forEncryption ? (modules + 7) / 8 : (modules + 7) / 8 - 1;
    }

    /**
     * 得到塞变换操作输入数据块PKCS1Encoding封装后的长度
     */
    private static int getInputBlockSize(boolean forEncryption, int modules) {
        return forEncryption ?
                getEngineInputBlockSize(forEncryption, modules) - HEADER_LENGTH :
                getEngineInputBlockSize(forEncryption, modules);
    }

    private static int getOutputBlockSize(boolean forEncryption, int modules) {
        return forEncryption ?
                getEngineOutputBlockSize(forEncryption, modules) :
                getEngineOutputBlockSize(forEncryption, modules) - HEADER_LENGTH;
    }

    /**
     * PKCS1Encoding公钥加密封装
     */
    public static byte[] encodeBlock(byte[] in, int inOff, int inLen, int modules) {
        // For modules=2048 the limit is 255-10=245 bytes, which leaves exactly eight padding bytes
        // in the 256-byte block.
        if (inLen > getInputBlockSize(true, modules)) {
            throw new IllegalArgumentException("input data too large");
        }
        SecureRandom random = new SecureRandom();
        byte[] block = new byte[getEngineInputBlockSize(true, modules) + 1];
        // Filling the whole block with random bytes supplies the padding; the header, separator
        // and message then overwrite their positions.
        random.nextBytes(block);
        /**
         * PKCS1.5封装格式
         * 0x00 0x02 非0随机填充字节 0x00 明文消息
         */
        block[0] = 0;					//第一个字节
        block[1] = 2;					//第二个字节

        //填充字节必须为非0，所以如果为0，将0变成随机值（1～255）
        for (int i = 2; i != (block.length - inLen - 1); i++) {
            while (block[i] == 0) {
                // A zero here would be read as the separator on decode, so it is redrawn until
                // non-zero; the cast keeps only the low eight bits.
                block[i] = (byte) random.nextInt();
            }
        }

        //0x00
        block[block.length - inLen - 1] = 0;

        System.arraycopy(in, inOff, block, block.length - inLen, inLen);

        return block;
    }

    /**
     * PKCS1Encoding私钥解密
     */
    public static byte[] decodeBlock(byte[] block, int modules) throws InvalidCipherTextException {
            // Drops the leading byte. For modules=2048, data holds block[1..255], so block must be
            // at least 256 bytes long.
            byte[] data = new byte[(modules / 8) - 1];
            System.arraycopy(block, 1, data, 0, data.length);

			/* determine the block type */
            byte type = data[0];

			/* locate the start of the data */
            int start = findStart(type, data);

            start++;
            // A start below 10 means fewer than eight padding bytes precede the separator. The
            // block must also begin with 0x00 and carry type 1 or 2.
            if(start < HEADER_LENGTH || block[0] != 0 || (type != 1 && type != 2)){
                // Clears the copied block before failing.
                org.bouncycastle.util.Arrays.fill(data, (byte)0);
                throw new InvalidCipherTextException("block incorrect");
            }

			/* extract the data itself */
            byte[] retval = new byte[data.length - start];
            System.arraycopy(data, start, retval, 0, retval.length);
            return retval;
    }

    /**
     * PKCS1Encoding私钥加密封装
     */
    public static byte[] encodePrivateBlock(byte[] in, int inOff, int inLen, int modules) {
        // Same size limit and layout as encodeBlock, but with type 1 and fixed 0xFF padding, so
        // equal inputs always give equal blocks.
        if (inLen > getInputBlockSize(true, modules)) {
            throw new IllegalArgumentException("input data too large");
        }
        SecureRandom random = new SecureRandom();
        byte[] block = new byte[getEngineInputBlockSize(true, modules) + 1];
        random.nextBytes(block);
        /**
         * PKCS1.5封装格式
         * 0x00 0x01 0xFF填充字节 0x00 明文消息
         */
        block[0] = 0;					//第一个字节
        block[1] = 1;					//第二个字节

        //填充字节全部为0xFF
        for (int i = 2; i != (block.length - inLen - 1); i++) {
            block[i] = (byte) 0xFF;
        }

        //0x00
        block[block.length - inLen - 1] = 0;

        System.arraycopy(in, inOff, block, block.length - inLen, inLen);

        return block;
    }

    /**
     * 查找填充之后第一个0x00分隔字节的位置，类型为01时填充必须全为0xFF，否则返回-1
     */
    private static int findStart(byte type, byte[] in){
        int start = -1;
        boolean padErr = false;

        // Scans from index 1, past the type byte, to the end without stopping at the first zero;
        // the single & operators evaluate every term on each pass.
        for (int i = 1; i != in.length; i++) {
            byte b = in[i];
            if (b == 0 & start < 0) {
                start = i;
            }
            // For type 1, any byte before the first zero that is not 0xFF marks the padding as
            // bad; message bytes after the separator are not checked.
            padErr |= ((type == 1) & ((start < 0) & (b != (byte) 0xFF)));
        }
        // Also returns -1 when no zero byte is found at all.
        return (padErr) ? -1 : start;
    }
}
