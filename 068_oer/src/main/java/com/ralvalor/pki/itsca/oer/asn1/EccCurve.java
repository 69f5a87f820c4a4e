/*
 * Maps the one-byte curve enumeration to shared Value constants: 0 for SM2, 1 for NIST P-256 and 2
 * for brainpool P256r1. Each instance registers all three values with the Enumerated base in its
 * constructor. Decoding accepts only bytes 0 to 2 and throws for anything else. The bytes after
 * the first are kept as the goal.
 */
package com.ralvalor.pki.itsca.oer.asn1;

import com.ralvalor.pki.itsca.oer.asn1.base.Enumerated;

import java.math.BigInteger;

import org.bouncycastle.util.BigIntegers;

/**
 * <pre>
 * EccCurve ::= ENUMERATED {
 *     sgdsm2(0),
 *     nistP256(1),
 *     brainpoolP256r1(2)
 * }
 * </pre>
 * 取值与 EccCurveTypeEnum 的 id 一致
 */
public class EccCurve extends Enumerated {

    public static final Value SGD_SM2 = new Value(0, "SGD_SM2");

    public static final Value NIST_P_256 = new Value(1, "NIST_P_256");

    public static final Value BRAINPOOL_P_256_R1 = new Value(2, "BRAINPOOL_P_256_R1");

    public EccCurve(Value value) {
        super(value);
        // The values are registered per instance, so every EccCurve knows the full set of allowed
        // values however it was created.
        addValueToList(SGD_SM2);
        addValueToList(NIST_P_256);
        addValueToList(BRAINPOOL_P_256_R1);
    }

    public static EccCurve getInstance(byte[] content) throws Exception {
        BigInteger head = BigIntegers.fromUnsignedByteArray(content, 0, 1);
        EccCurve eccCurve;
        switch (head.intValue()) {
            case 0:
                eccCurve = new EccCurve(SGD_SM2);
                break;
            case 1:
                eccCurve = new EccCurve(NIST_P_256);
                break;
            case 2:
                eccCurve = new EccCurve(BRAINPOOL_P_256_R1);
                break;
            default:
                throw new Exception("unsupported EccCurve type " + head.intValue());
        }
        // For example, input 01 AA BB gives NIST_P_256 with goal AA BB. A single-byte input leaves
        // an empty goal.
        byte[] remained = new byte[content.length - 1];
        System.arraycopy(content, 1, remained, 0, remained.length);
        eccCurve.setGoal(remained);
        return eccCurve;
    }
}
