/*
 * Rebuilds Bouncy Castle EC public keys from raw coordinate bytes. Each method looks up the named
 * curve's parameters and puts the SEC 1 format byte (0x02 or 0x03 for compressed, 0x04 for
 * uncompressed) ahead of the point bytes. The curve then decodes the point, which is wrapped with
 * the curve parameters as an "EC" key. The first method picks the curve from an enum and reads
 * only compressed x values; the second takes a curve name and also accepts uncompressed data.
 */
package com.ralvalor.pki.oer.gbt.asn1.utils;

import com.ralvalor.pki.oer.core.ByteArrayUtils;
import com.ralvalor.pki.oer.gbt.asn1.utils.enums.EccCurveTypeEnum;
import com.ralvalor.pki.oer.gbt.asn1.utils.enums.EccPointTypeEnum;

import java.security.interfaces.ECPublicKey;

import org.bouncycastle.jcajce.provider.asymmetric.ec.BCECPublicKey;
import org.bouncycastle.jce.ECNamedCurveTable;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.jce.spec.ECParameterSpec;
import org.bouncycastle.jce.spec.ECPublicKeySpec;
import org.bouncycastle.math.ec.ECCurve;
import org.bouncycastle.math.ec.ECPoint;

public class ECPublicUtils {
	public static final String ECC_SM2_NAME = "sm2p256v1";
	public static final String BRAINPOOL_P_256_R1 = "brainpoolP256r1";
	public static final String NIST_P_256 = "secp256r1";


    /**
     * isOdd selects the parity of y: true gives prefix 0x03 and false gives 0x02. x must hold only
     * the x coordinate, at the curve's field length.
     */
    public static ECPublicKey decodePoint(boolean isOdd, byte[] x, EccCurveTypeEnum typeEnum){
        String curveName;

        // Only SGD_SM2 and NIST_P_256 are matched; every other value, including null, falls
        // through to brainpoolP256r1.
        if (typeEnum == EccCurveTypeEnum.SGD_SM2) {
            curveName = ECC_SM2_NAME;
        } else if (typeEnum == EccCurveTypeEnum.NIST_P_256) {
            curveName = NIST_P_256;
        }else {
            curveName = BRAINPOOL_P_256_R1;
        }

        ECParameterSpec ecParameterSpec = ECNamedCurveTable.getParameterSpec(curveName);
        ECCurve curve = ecParameterSpec.getCurve();

        byte[] encode;
        if (isOdd) {
            byte[]  bytes = {0x03};
            encode = ByteArrayUtils.buildUpByte(bytes,x);
        } else {
            byte[]  bytes = {0x02};
            encode = ByteArrayUtils.buildUpByte(bytes,x);
        }
        // Decoding throws if the bytes do not describe a point on the chosen curve.
        ECPoint ecPoint = curve.decodePoint(encode);

        ECPublicKeySpec ecPublicKeySpec = new ECPublicKeySpec(ecPoint, ecParameterSpec);
        ECPublicKey publicKey = new BCECPublicKey("EC", ecPublicKeySpec, BouncyCastleProvider.CONFIGURATION);
        return publicKey;
    }

    /**
     * For UNCOMPRESSED, data must be x followed by y. stdName must be a name that
     * ECNamedCurveTable knows; otherwise getParameterSpec returns null and getCurve fails. Other
     * point types, such as COMPRESSED_Y, reach the default branch and throw.
     */
    public static ECPublicKey decodePoint(EccPointTypeEnum type, byte[] data, String stdName) throws Exception {

        ECParameterSpec ecParameterSpec = ECNamedCurveTable.getParameterSpec(stdName);
        ECCurve curve = ecParameterSpec.getCurve();

        byte[] encode;
        switch (type) {
            case UNCOMPRESSED:
                byte[]  uncompressedPrefix = {0x04};
                encode = ByteArrayUtils.buildUpByte(uncompressedPrefix, data);
                break;
            case COMPRESSED_Y0:
                byte[]  compressedY0Prefix = {0x02};
                encode = ByteArrayUtils.buildUpByte(compressedY0Prefix, data);
                break;
            case COMPRESSED_Y1:
                byte[]  compressedY1Prefix = {0x03};
                encode = ByteArrayUtils.buildUpByte(compressedY1Prefix, data);
                break;
            default:
                throw new Exception("eccPoint type is error " + type.value);
        }

        ECPoint ecPoint = curve.decodePoint(encode);
        ECPublicKeySpec ecPublicKeySpec = new ECPublicKeySpec(ecPoint, ecParameterSpec);
        ECPublicKey publicKey = new BCECPublicKey("EC", ecPublicKeySpec, BouncyCastleProvider.CONFIGURATION);
        return publicKey;
    }
}
