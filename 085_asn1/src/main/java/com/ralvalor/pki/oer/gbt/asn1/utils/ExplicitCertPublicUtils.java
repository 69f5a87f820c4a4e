/*
 * Thin helpers for key reconstruction. The first returns the private scalar d unchanged, and the
 * other two pass their keys to the add methods of ButterFlyKeyUtils.
 */
package com.ralvalor.pki.oer.gbt.asn1.utils;

import com.ralvalor.pki.oer.core.ButterFlyKeyUtils;

import java.math.BigInteger;

import org.bouncycastle.jce.interfaces.ECPrivateKey;
import org.bouncycastle.jce.interfaces.ECPublicKey;

public class ExplicitCertPublicUtils {

    public static BigInteger buildReconstructionValue(ECPrivateKey s) throws Exception {
        return s.getD();
    }

    public static ECPublicKey buildReconstructionPublicKey(ECPublicKey S, ECPublicKey B) throws Exception {
        return ButterFlyKeyUtils.addECPublic(S, B);
    }

    public static ECPrivateKey buildEcPrivateKey(BigInteger s, ECPrivateKey bPrivateKey) throws Exception {
        return ButterFlyKeyUtils.addPrivateKey(s, bPrivateKey);
    }
}
