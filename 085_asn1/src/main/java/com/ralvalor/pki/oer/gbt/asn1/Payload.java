/*
 * Parses and encodes a payload choice of signed or encrypted data. The first byte minus 0x80
 * selects the branch, the rest is parsed by that branch, and its remainder becomes the goal. Each
 * constructor records the matching choice index.
 */
package com.ralvalor.pki.oer.gbt.asn1;

import com.ralvalor.pki.oer.base.Choice;

import java.math.BigInteger;
import java.util.Vector;

import org.bouncycastle.util.BigIntegers;

/**
 * <pre>
 * Payload ::= CHOICE {
 *     unsecuredData Opaque,
 *     signedData SignedData,
 *     encData EncryptedData,
 *     ...
 * }
 * </pre>
 * 支持 signedData 与 encData 两种
 */
public class Payload extends Choice {

    private SignedData signedData;
    private EncryptedData encData;

    public Payload(SignedData signedData) {
        // Index 1 matches the tag byte 0x81 used for signed data when parsing.
        addIndex(1);
        this.signedData = signedData;
    }

    public Payload(EncryptedData encData) {
        addIndex(2);
        this.encData = encData;
    }

    public static Payload getInstance(byte[] content) throws Exception {
        BigInteger head = BigIntegers.fromUnsignedByteArray(content, 0, 1);
        byte[] subContent = new byte[content.length - 1];
        System.arraycopy(content, 1, subContent, 0, subContent.length);
        Payload payload;
        // 0x81 gives signed data and 0x82 encrypted data; 0x80 for unsecured data, or any other
        // byte, throws with the byte value.
        if (head.intValue() - 0x80 == 1) {
            SignedData signedData = SignedData.getInstance(subContent);
            payload = new Payload(signedData);
            payload.setGoal(signedData.getGoal());
        } else if (head.intValue() - 0x80 == 2) {
            EncryptedData encData = EncryptedData.getInstance(subContent);
            payload = new Payload(encData);
            payload.setGoal(encData.getGoal());
        } else {
            throw new Exception("unsupported Payload type " + head.intValue());
        }
        return payload;
    }

    public SignedData getSignedData() {
        return signedData;
    }

    public EncryptedData getEncData() {
        return encData;
    }

    @Override
    public Vector getChoiceValues() {
        Vector values = new Vector();
        // Both slots are returned; the branch not chosen is null.
        values.add(signedData);
        values.add(encData);
        return values;
    }
}
