/*
 * Holds an ECC public point as unsigned big-endian coordinates and builds it from three sources: a
 * JCE ECPublicKey, two SM2 BigIntegers, or padded device buffers. The JCE path sizes coordinates
 * from the curve, while the other two always yield 32 bytes. filterHead is package-private so that
 * SdfECCPrivateKey can reuse the same trimming rule.
 */
package com.ralvalor.pki.gmssl.sdf.bean;

import java.math.BigInteger;
import java.security.PublicKey;
import java.security.interfaces.ECPublicKey;

import org.bouncycastle.util.BigIntegers;
import org.bouncycastle.util.encoders.Hex;

/**
 * ECC 公钥，x、y 为无符号大端坐标
 */
public class SdfECCPublicKey {

    /**
     * SM2 坐标长度（字节）
     */
    private static final int SM2_COORDINATE_LENGTH = 32;

    private byte[] x;
    private byte[] y;

    public SdfECCPublicKey(byte[] x, byte[] y) {
        this.x = x;
        this.y = y;
    }

    /**
     * 由 JCE 公钥转换，坐标按曲线域长度输出
     */
    public static SdfECCPublicKey getInstance(PublicKey publicKey) {
        // The cast throws ClassCastException for any non-EC public key, such as an RSA key.
        ECPublicKey ecPublicKey = (ECPublicKey) publicKey;
        // Rounds the field size in bits up to whole bytes: a 256-bit field gives (256+7)/8 = 32,
        // and P-521 gives (521+7)/8 = 66. BigIntegers.asUnsignedByteArray then left-pads each
        // coordinate with zeros to that length.
        int length = (ecPublicKey.getParams().getCurve().getField().getFieldSize() + 7) / 8;
        return new SdfECCPublicKey(BigIntegers.asUnsignedByteArray(length, ecPublicKey.getW().getAffineX()),
                BigIntegers.asUnsignedByteArray(length, ecPublicKey.getW().getAffineY()));
    }

    /**
     * 由 SM2 坐标转换为 32 字节格式
     */
    public static SdfECCPublicKey getInstance(BigInteger x, BigInteger y) {
        // Always 32 bytes: a small coordinate such as x = 1 becomes 31 zero bytes followed by
        // 0x01.
        return new SdfECCPublicKey(BigIntegers.asUnsignedByteArray(SM2_COORDINATE_LENGTH, x),
                BigIntegers.asUnsignedByteArray(SM2_COORDINATE_LENGTH, y));
    }

    /**
     * 设备结构中坐标头部补零（64 字节），去掉头部得到 32 字节坐标
     */
    public static SdfECCPublicKey getInstanceFilterHead(byte[] x, byte[] y) {
        return new SdfECCPublicKey(filterHead(x), filterHead(y));
    }

    /**
     * Keeps the last 32 bytes, which for a 64-byte device buffer means indexes 32 to 63, dropping
     * the leading padding. An input of 32 bytes or fewer is returned as the same array, neither
     * copied nor padded, so a 20-byte input stays 20 bytes.
     */
    static byte[] filterHead(byte[] in) {
        if (in.length <= SM2_COORDINATE_LENGTH) {
            return in;
        }
        byte[] out = new byte[SM2_COORDINATE_LENGTH];
        System.arraycopy(in, in.length - SM2_COORDINATE_LENGTH, out, 0, SM2_COORDINATE_LENGTH);
        return out;
    }

    public byte[] getX() {
        return x;
    }

    public byte[] getY() {
        return y;
    }

    @Override
    public String toString() {
        return "SdfECCPublicKey{x=" + Hex.toHexString(x) + ", y=" + Hex.toHexString(y) + '}';
    }
}
