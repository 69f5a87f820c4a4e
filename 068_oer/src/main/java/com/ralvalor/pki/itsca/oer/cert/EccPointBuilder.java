/*
 * Converts a Java public key into an EccPoint structure in the form chosen by an EccPointType.
 * build sends UNCOMPRESSED to a path that stores both affine coordinates in an Uncompressed. It
 * sends all three compressed types to a path that stores only x and picks compressedY0 or
 * compressedY1 from the parity of y. X_ONLY and FILL produce no point, and any other type throws.
 * Both building paths cast the key to ECPublicKey, so a key of another kind fails with
 * ClassCastException. Both pass each coordinate through ByteArrayUtils.changeByteArrayLength,
 * whose existing comments state it yields 32 bytes.
 */
package com.ralvalor.pki.itsca.oer.cert;

import com.ralvalor.pki.itsca.oer.asn1.EccPoint;
import com.ralvalor.pki.itsca.oer.asn1.Uncompressed;
import com.ralvalor.pki.itsca.oer.asn1.base.OctetString;
import com.ralvalor.pki.itsca.oer.cert.bean.EccPointType;
import com.ralvalor.pki.itsca.oer.utils.ByteArrayUtils;

import java.math.BigInteger;
import java.security.PublicKey;
import java.security.interfaces.ECPublicKey;

/**
 * 基于现有的公钥，创建 EccPoint
 *
 * 当前支持 压缩公钥和非压缩公钥
 */
public class EccPointBuilder {

    /**
     * Chooses the building path only from the requested point type. Nothing in this method checks
     * the key itself.
     */
    public static EccPoint build(PublicKey publicKey, EccPointType type) throws Exception {
        if (type == EccPointType.UNCOMPRESSED) {
            return buildWithUnCompressed(publicKey);
        } else if (type == EccPointType.COMPRESSED_Y || type == EccPointType.COMPRESSED_Y0 || type == EccPointType.COMPRESSED_Y1) {
            // COMPRESSED_Y, COMPRESSED_Y0 and COMPRESSED_Y1 take the same path. Whether the result
            // is Y0 or Y1 comes from the key's y, not from the type requested.
            return buildWithCompressed(publicKey);
        } else if (type == EccPointType.X_ONLY || type == EccPointType.FILL) {
            // No EccPoint is built for these two choices, so the caller receives null.
            return null;
        } else {
            throw new Exception("不支持的类型 " + type.id + "  " + type.value);
        }
    }

    /**
     * 创建非压缩公钥
     */
    private static EccPoint buildWithUnCompressed(PublicKey publicKey) throws Exception {
        // 构造 EccPoint 结构
        EccPoint eccPoint = new EccPoint();

        // 构造 EccPointUncompressed 结构
        Uncompressed uncompressed = new Uncompressed();

        // 获取非压缩格式的公钥
        ECPublicKey ecPublicKey = (ECPublicKey) publicKey;

        // 转换 x y 的大小，以保证 x y 都为 规定的字节长度 32字节
        byte[] x = ByteArrayUtils.changeByteArrayLength(ecPublicKey.getW().getAffineX());
        byte[] y = ByteArrayUtils.changeByteArrayLength(ecPublicKey.getW().getAffineY());

        ByteArrayUtils.printHexBinary(5, "x OCTET STRING", null);
        ByteArrayUtils.printHexBinary(5, "x", x);
        uncompressed.setX(x);
        ByteArrayUtils.printHexBinary(5, "y OCTET STRING", null);
        ByteArrayUtils.printHexBinary(5, "y", y);
        uncompressed.setY(y);

        ByteArrayUtils.printHexBinary(5, "Uncompressed", uncompressed.getEncode());
        eccPoint.setUncompressed(uncompressed);

        return eccPoint;
    }

    /**
     * 创建压缩公钥
     */
    private static EccPoint buildWithCompressed(PublicKey publicKey) throws Exception {
        // 构造 EccPoint 结构
        EccPoint eccPoint = new EccPoint();

        // 构造压缩公钥的 OctetString 结构
        OctetString compressed = new OctetString();

        ECPublicKey ecPublicKey = (ECPublicKey) publicKey;

        // 转换 x 的大小，以保证 x 为 规定的字节长度 32字节
        byte[] x = ByteArrayUtils.changeByteArrayLength(ecPublicKey.getW().getAffineX());
        // y 的最后的一位决定 y0 或 y1
        BigInteger y = ecPublicKey.getW().getAffineY();
        compressed.setString(x);
        compressed.setLength(32);

        // The lowest bit of y sets the choice. For example, y ending in binary 1 (odd) gives
        // compressedY1, and y ending in 0 (even) gives compressedY0.
        if (y.testBit(0)) {
            eccPoint.setCompressedY1(compressed);
        } else {
            eccPoint.setCompressedY0(compressed);
        }

        ByteArrayUtils.printHexBinary(5, "compressed ", x);

        return eccPoint;
    }
}
