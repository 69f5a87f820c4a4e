// Stand-in for the mini-PCIe (XKF) card SDK's SM2 public key (32-byte x and y).
package com.ralvalor.SafeKey;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.interfaces.ECPublicKey;

import org.bouncycastle.jce.ECNamedCurveTable;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.jce.spec.ECNamedCurveParameterSpec;
import org.bouncycastle.jce.spec.ECPublicKeySpec;
import org.bouncycastle.util.BigIntegers;
import org.bouncycastle.util.encoders.Hex;

public class Sm2PublicKey {

    public byte[] x;
    public byte[] y;

    public Sm2PublicKey(byte[] x, byte[] y) {
        this.x = BigIntegers.asUnsignedByteArray(32, new BigInteger(1, x));
        this.y = BigIntegers.asUnsignedByteArray(32, new BigInteger(1, y));
    }

    public Sm2PublicKey(PublicKey publicKey) {
        this(((ECPublicKey) publicKey).getW().getAffineX().toByteArray(),
                ((ECPublicKey) publicKey).getW().getAffineY().toByteArray());
    }

    /** @param stdName curve name, e.g. sm2p256v1 */
    public PublicKey getPublicKey(String stdName) throws Exception {
        ECNamedCurveParameterSpec spec = ECNamedCurveTable.getParameterSpec(stdName);
        return KeyFactory.getInstance("EC", new BouncyCastleProvider()).generatePublic(new ECPublicKeySpec(
                spec.getCurve().createPoint(new BigInteger(1, x), new BigInteger(1, y)), spec));
    }

    @Override
    public String toString() {
        return "Sm2PublicKey{x=" + Hex.toHexString(x) + ", y=" + Hex.toHexString(y) + "}";
    }
}
