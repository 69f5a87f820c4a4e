package com.ralvalor.pki.itsca.oer.asn1;

import com.ralvalor.pki.itsca.oer.asn1.base.Enumerated;

import java.io.IOException;
import java.math.BigInteger;

import org.bouncycastle.util.BigIntegers;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A one-byte enumerated value: 0 is SGD_SM3 and 1 is SHA_256.
 */
public class HashAlgorithm extends com.ralvalor.pki.itsca.oer.asn1.base.Enumerated {

    private static Logger logger = LoggerFactory.getLogger(HashAlgorithm.class);
    public static final Enumerated.Value SGD_SM3 = new Enumerated.Value(0, "SGD_SM3");

    public static final Enumerated.Value SHA_256 = new Enumerated.Value(1, "SHA_256");

    public HashAlgorithm(Value value) {
        super(value);
        // Every instance registers both known values before it is used.
        addValueToList(SGD_SM3);
        addValueToList(SHA_256);
    }

    public static HashAlgorithm getInstance(byte[] content) throws Exception {
        BigInteger head = BigIntegers.fromUnsignedByteArray(content, 0, 1);
        HashAlgorithm hashAlgorithm;
        // Any byte other than 0 or 1 throws. Otherwise the byte is consumed and the rest is kept
        // as the goal.
        if (head.intValue() == 0) {
            hashAlgorithm = new HashAlgorithm(SGD_SM3);
        } else if (head.intValue() == 1) {
            hashAlgorithm = new HashAlgorithm(SHA_256);
        } else {
            logger.error("HashAlgorithm choice is error " + head.intValue());
            throw new Exception("unsupported HashAlgorithm type " + head.intValue());
        }
        byte[] remained = new byte[content.length - 1];
        System.arraycopy(content, 1, remained, 0, remained.length);
        hashAlgorithm.setGoal(remained);

        return hashAlgorithm;
    }

    @Override
    public Value readValue() throws IOException {
        return super.readValue();
    }
}
