package com.ralvalor.pki.oer.core;

import java.math.BigInteger;

import org.bouncycastle.jce.interfaces.ECPrivateKey;
import org.bouncycastle.jce.interfaces.ECPublicKey;
import org.bouncycastle.math.ec.ECCurve;
import org.bouncycastle.math.ec.ECPoint;
import org.bouncycastle.math.ec.custom.gm.SM2P256V1Curve;
import org.bouncycastle.math.ec.custom.sec.SecP256R1Curve;
import org.bouncycastle.util.BigIntegers;

/**
 * 密钥扩展（ButterFly key）及重构中用到的椭圆曲线点、私钥运算
 */
public class ButterFlyKeyUtils {

    /**
     * *
     * 组装ECPrivate
     *
     * @param curve
     * @param b
     * @return
     * @throws Exception
     */
    public static ECPrivateKey generateECPrivateWithBigInteger(ECCurve curve, BigInteger b) throws Exception{
        // Only P-256 and SM2 curves are handled. Any other curve returns null rather than
        // throwing, so callers must check for null.
        if (curve instanceof SecP256R1Curve) {
            return (ECPrivateKey) BCUtils.convertNISTPPrivateKey(b);
        } else if (curve instanceof SM2P256V1Curve) {
            return (ECPrivateKey) BCUtils.convertSM2PrivateKey(b);
        }
        return null;
    }

    /**
     * *
     * 组装ECPublickey
     *
     * @param curve
     * @param B
     * @return
     * @throws Exception
     */
    public static ECPublicKey generateECPublicWithECPoint(ECCurve curve, ECPoint B) throws Exception{
        // Only P-256 and SM2 curves are handled. Any other curve returns null.
        if (curve instanceof SecP256R1Curve) {
            return (ECPublicKey) BCUtils.convertNISTPPublicKey(B.getAffineXCoord().toBigInteger(), B.getAffineYCoord().toBigInteger());
        } else if (curve instanceof SM2P256V1Curve) {
            return (ECPublicKey) BCUtils.convertSM2PublicKey(B.getAffineXCoord().toBigInteger(), B.getAffineYCoord().toBigInteger());
        }
        return null;
    }

    /**
     * *
     * 将字节转换成整型后取模按大端转换为字节
     *
     * @param fint
     * @param N
     * @return
     */
    public static byte[] mod(byte[] fint, BigInteger N) {
        BigInteger f = BigIntegers.fromUnsignedByteArray(fint);
       // With no length given, leading zero bytes are dropped, so the result can be shorter than
       // N's byte length.
       return BigIntegers.asUnsignedByteArray(f.mod(N));
    }

    /**
     * *
     * 两个ECPoint相加
     *
     * @param P
     * @param F
     * @return
     */
    public static ECPoint addECPoint(ECPoint P, ECPoint F) {
        // The detached point is normalized, so the affine coordinates read later are valid.
        return P.add(F).getDetachedPoint();
    }

    public static ECPublicKey addECPublic(ECPublicKey A, ECPublicKey B) throws Exception {
        // The curve is taken from A only, so B must lie on the same curve.
        ECPoint detachedPoint = A.getQ().add(B.getQ()).getDetachedPoint();
        return generateECPublicWithECPoint(A.getParameters().getCurve(), detachedPoint);
    }

    /**
     * *
     * 对两个私钥值求和后模n
     * (A + B的私钥值) mod n
     * @param A
     * @param B
     * @return
     * @throws Exception
     */
    public static  ECPrivateKey addPrivateKey(BigInteger A, ECPrivateKey B) throws Exception {
        // The order n and the curve come from B, so A must be a scalar for B's curve.
        BigInteger mod = A.add(B.getD()).mod(B.getParameters().getN());
        return generateECPrivateWithBigInteger(B.getParameters().getCurve(),mod);
    }
}
