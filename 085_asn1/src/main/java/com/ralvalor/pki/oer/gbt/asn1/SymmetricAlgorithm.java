/*
 * Maps a single byte to one of two symmetric algorithm constants. A byte of 0 gives `SGD_SM4_ECB`,
 * a byte of 1 gives `AES_128_CCM`, and any other value throws. The constructor registers both
 * constants with the `Enumerated` base on every instance. After decoding, the bytes after the
 * one-byte code are set as the goal.
 */
package com.ralvalor.pki.oer.gbt.asn1;

import com.ralvalor.pki.oer.base.Enumerated;

import java.math.BigInteger;

import org.bouncycastle.util.BigIntegers;

/**
 * <pre>
 * SymmetricAlgorithm ::= ENUMERATED {
 *     sgdsm4ecb(0),
 *     aes128ccm(1)
 * }
 * </pre>
 */
public class SymmetricAlgorithm extends Enumerated {

    public static final Value SGD_SM4_ECB = new Value(0, "SGD_SM4_ECB");

    public static final Value AES_128_CCM = new Value(1, "AES_128_CCM");

    /**
     * Each instance registers the full set of two values, whichever value it holds.
     */
    public SymmetricAlgorithm(Value value) {
        super(value);
        addValueToList(SGD_SM4_ECB);
        addValueToList(AES_128_CCM);
    }

    public static SymmetricAlgorithm getInstance(byte[] content) throws Exception {
        // Reads the code as unsigned, so a byte of `0xFF` is 255, not -1, and it falls into the
        // exception branch.
        BigInteger head = BigIntegers.fromUnsignedByteArray(content, 0, 1);
        SymmetricAlgorithm symmetricAlgorithm;
        if (head.intValue() == 0) {
            symmetricAlgorithm = new SymmetricAlgorithm(SGD_SM4_ECB);
        } else if (head.intValue() == 1) {
            symmetricAlgorithm = new SymmetricAlgorithm(AES_128_CCM);
        } else {
            throw new Exception("unsupported SymmetricAlgorithm type " + head.intValue());
        }
        // This runs only after a valid code is read. An empty `content` fails on the read above,
        // before this line.
        byte[] remained = new byte[content.length - 1];
        System.arraycopy(content, 1, remained, 0, remained.length);
        symmetricAlgorithm.setGoal(remained);
        return symmetricAlgorithm;
    }
}
