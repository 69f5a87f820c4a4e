/*
 * Converts a Java EC public key into the certificate's point structure in the form the caller asks
 * for. Uncompressed output carries both affine coordinates. Every compressed request carries only
 * x, with the parity of y deciding between the Y0 and Y1 choices, and the x-only and fill types
 * produce null.
 */
package com.ralvalor.pki.oer.gbt.asn1.utils;

import com.ralvalor.pki.oer.base.OctetString;
import com.ralvalor.pki.oer.core.ByteArrayUtils;
import com.ralvalor.pki.oer.gbt.asn1.EccPoint;
import com.ralvalor.pki.oer.gbt.asn1.Uncompressed;
import com.ralvalor.pki.oer.gbt.asn1.utils.enums.EccPointTypeEnum;

import java.math.BigInteger;
import java.security.PublicKey;
import java.security.interfaces.ECPublicKey;

public class EccPointBuilder {
    /**
     * Callers must handle a null return for X_ONLY and FILL; any type not listed here throws.
     */
    public static EccPoint build(PublicKey publicKey, EccPointTypeEnum eccPointType) throws Exception {
        if (eccPointType == EccPointTypeEnum.UNCOMPRESSED) {
            return buildWithUnCompressed(publicKey);
        } else if (eccPointType == EccPointTypeEnum.COMPRESSED_Y || eccPointType == EccPointTypeEnum.COMPRESSED_Y0
                || eccPointType == EccPointTypeEnum.COMPRESSED_Y1) {
            return buildWithCompressed(publicKey);
        } else if (eccPointType == EccPointTypeEnum.X_ONLY || eccPointType == EccPointTypeEnum.FILL) {
            return null;
        } else {
            throw new Exception("unsupported this eccpoint type id =  " + eccPointType.id + " value = " + eccPointType.value);
        }
    }

    private static EccPoint buildWithUnCompressed(PublicKey publicKey) throws Exception {
        EccPoint eccPoint = new EccPoint();
        Uncompressed uncompressed = new Uncompressed();
        // The cast throws ClassCastException for keys that are not
        // java.security.interfaces.ECPublicKey.
        ECPublicKey ecPublicKey = (ECPublicKey) publicKey;
        byte[] x = ByteArrayUtils.changeByteArrayLength(ecPublicKey.getW().getAffineX());
        byte[] y = ByteArrayUtils.changeByteArrayLength(ecPublicKey.getW().getAffineY());
        uncompressed.setX(x);
        uncompressed.setY(y);
        eccPoint.setUncompressed(uncompressed);
        return eccPoint;
    }

    private static EccPoint buildWithCompressed(PublicKey publicKey) throws Exception {
        EccPoint eccPoint = new EccPoint();
        OctetString compressed = new OctetString();
        ECPublicKey ecPublicKey = (ECPublicKey) publicKey;
        byte[] x = ByteArrayUtils.changeByteArrayLength(ecPublicKey.getW().getAffineX());
        BigInteger y = ecPublicKey.getW().getAffineY();
        compressed.setString(x);
        // The length is fixed at 32 bytes, matching the 256-bit curves named in ECPublicUtils.
        compressed.setLength(32);
        // Parity comes from the key, not from the requested type. A request for COMPRESSED_Y0 with
        // an odd y, such as one whose lowest bit is 1, still yields the Y1 choice.
        if (y.testBit(0)){
           eccPoint.setCompressedY1(compressed);
        } else {
            eccPoint.setCompressedY0(compressed);
        }
        return eccPoint;
    }

}
