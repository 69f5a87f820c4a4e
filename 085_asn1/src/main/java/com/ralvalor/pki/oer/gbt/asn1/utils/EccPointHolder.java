/*
 * Parses an encoded point back into an OEREccPoint holding the point type, a Java public key and a
 * hex string. EccPoint.getInstance does the parsing, while the first input byte alone chooses the
 * branch. Compressed points go through ECPublicUtils with the matching parity, and uncompressed
 * ones go through the curve-specific converters in BCUtils. The overloads map an EccCurve value,
 * or no curve at all, onto the enum, with SM2 as the fallback.
 */
package com.ralvalor.pki.oer.gbt.asn1.utils;

import com.ralvalor.pki.oer.core.BCUtils;
import com.ralvalor.pki.oer.gbt.asn1.EccCurve;
import com.ralvalor.pki.oer.gbt.asn1.EccPoint;
import com.ralvalor.pki.oer.gbt.asn1.Uncompressed;
import com.ralvalor.pki.oer.gbt.asn1.utils.bean.OEREccPoint;
import com.ralvalor.pki.oer.gbt.asn1.utils.enums.EccCurveTypeEnum;
import com.ralvalor.pki.oer.gbt.asn1.utils.enums.EccPointTypeEnum;

import java.math.BigInteger;
import java.security.PublicKey;

import org.bouncycastle.util.BigIntegers;
import org.bouncycastle.util.encoders.Hex;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EccPointHolder {
	public static final String ECC_SM2_NAME = "sm2p256v1";
	public static final String BRAINPOOL_P_256_R1 = "brainpoolP256r1";
	public static final String NIST_P_256 = "secp256r1";


    private static Logger logger = LoggerFactory.getLogger(EccPointHolder.class);

    /**
     * @return 点值为空时返回null
     * @throws Exception
     */
    public static OEREccPoint build(byte[] eccPointByte) throws Exception {
        // With no curve given, the point is always read on the SM2 curve.
        return build(eccPointByte, EccCurveTypeEnum.SGD_SM2);
    }

    public static OEREccPoint build(byte[] eccPointByte, EccCurve curveTypeEnum) throws Exception {
        // Only the Brainpool and NIST indices are matched; any other curve index is treated as
        // SM2.
        if(curveTypeEnum.readValue().getIndex() == EccCurve.BRAINPOOL_P_256_R1.getIndex()){
            return build(eccPointByte, EccCurveTypeEnum.BRAINPOOL_P_256_R1);
        }  else if(curveTypeEnum.readValue().getIndex() == EccCurve.NIST_P_256.getIndex()){
            return build(eccPointByte, EccCurveTypeEnum.NIST_P_256);
        }else{
            return build(eccPointByte, EccCurveTypeEnum.SGD_SM2);
        }
    }
    public static OEREccPoint build(byte[] eccPointByte, EccCurveTypeEnum curveTypeEnum) throws Exception {
        EccPoint eccPoint = EccPoint.getInstance(eccPointByte);
        // The first byte picks the branch. For example, 0x82 gives 130 − 128 = 2 and the
        // compressed Y0 path, 0x84 gives 4 and the uncompressed path, and 0x80 or 0x81 give 0 or 1
        // and return null.
        BigInteger choice = BigIntegers.fromUnsignedByteArray(eccPointByte, 0, 1);
        OEREccPoint oerEccPoint = new OEREccPoint();
        if ((choice.intValue() - 128) == 0 || ((choice.intValue() - 128) == 1)) { //表示一点值为0，默认为空的值
            return null;
        } else if ((choice.intValue() - 128) == 2) {
            oerEccPoint.setEccPointType(EccPointTypeEnum.COMPRESSED_Y0);
            oerEccPoint.setPublicKey(ECPublicUtils.decodePoint(false, eccPoint.getCompressedY0().getString(), curveTypeEnum));
            // For compressed points the hex string holds only the x bytes; the uncompressed branch
            // uses the encoding of the whole coordinate structure instead.
            oerEccPoint.setPublicKeyStr(Hex.toHexString(eccPoint.getCompressedY0().getString()));
            return oerEccPoint;
        } else if ((choice.intValue() - 128) == 3) {
            oerEccPoint.setEccPointType(EccPointTypeEnum.COMPRESSED_Y1);
            oerEccPoint.setPublicKey(ECPublicUtils.decodePoint(true, eccPoint.getCompressedY1().getString(), curveTypeEnum));
            oerEccPoint.setPublicKeyStr(Hex.toHexString(eccPoint.getCompressedY1().getString()));
            return oerEccPoint;
        } else if ((choice.intValue() - 128) == 4) {
            oerEccPoint.setEccPointType(EccPointTypeEnum.UNCOMPRESSED);
            oerEccPoint.setPublicKey(getUncompressed(eccPoint.getUncompressed(), curveTypeEnum));
            oerEccPoint.setPublicKeyStr(Hex.toHexString(eccPoint.getUncompressed().getEncode()));
            return oerEccPoint;
        } else {
            // Any first byte outside 0x80 to 0x84 ends here, and the message shows the raw value,
            // e.g. 133 for 0x85.
            throw new Exception("unsupported this eccpoint type id =  " + choice.intValue());
        }
    }

    /**
     * Coordinates are read as unsigned big-endian integers, so a leading byte of 0x80 or above
     * does not make them negative. Any curve other than SM2 and NIST P-256 is sent to the
     * Brainpool converter.
     */
    private static PublicKey getUncompressed(Uncompressed uncompressed, EccCurveTypeEnum curveTypeEnum) throws Exception {
        byte[] x = uncompressed.getX().getString();
        byte[] y = uncompressed.getY().getString();
        if (curveTypeEnum == EccCurveTypeEnum.SGD_SM2) {
            return BCUtils.convertSM2PublicKey(BigIntegers.fromUnsignedByteArray(x), BigIntegers.fromUnsignedByteArray(y));
        } else if (curveTypeEnum == EccCurveTypeEnum.NIST_P_256) {
            return BCUtils.convertNISTPPublicKey(BigIntegers.fromUnsignedByteArray(x), BigIntegers.fromUnsignedByteArray(y));
        } else {
            return BCUtils.convertBRAINPOOLPublicKey(BigIntegers.fromUnsignedByteArray(x), BigIntegers.fromUnsignedByteArray(y));
        }
    }
}
