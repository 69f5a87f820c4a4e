// Stand-in for the mini-PCIe (XKF) card SDK's SM2 private key (32-byte d).
package com.ralvalor.SafeKey;

import java.math.BigInteger;
import java.security.PrivateKey;
import java.security.interfaces.ECPrivateKey;

import org.bouncycastle.util.BigIntegers;

public class Sm2PrivateKey {

    public byte[] d;

    public Sm2PrivateKey(byte[] d) {
        this.d = BigIntegers.asUnsignedByteArray(32, new BigInteger(1, d));
    }

    public Sm2PrivateKey(PrivateKey privateKey) {
        this(((ECPrivateKey) privateKey).getS().toByteArray());
    }

    @Override
    public String toString() {
        // the key value stays on the card side
        return "Sm2PrivateKey{bits=256}";
    }
}
