/*
 * Parses a message whose first byte is a version number that must equal 3, followed by a Payload,
 * and lists version then payload for encoding. getInstance strips the version byte and passes the
 * rest to Payload.getInstance. It adopts the payload's leftover bytes as its own goal, so an
 * enclosing parser can continue from there.
 */
package com.ralvalor.pki.itsca.oer.asn1;

import com.ralvalor.pki.itsca.oer.asn1.base.Sequence;

import java.math.BigInteger;
import java.util.Vector;

import org.bouncycastle.util.BigIntegers;

/**
 * <pre>
 * SecuredMessage ::= SEQUENCE {
 *     version Uint8 (3),
 *     payload Payload
 * }
 * </pre>
 */
public class SecuredMessage extends Sequence {

    private static final int VERSION = 3;

    /**
     * Defaults to 3, so a message built with the no-argument constructor encodes the supported
     * version without a call to setVersion.
     */
    private int version = VERSION;
    private Payload payload;

    public SecuredMessage() {
        super(false, false);
    }

    public static SecuredMessage getInstance(byte[] content) throws Exception {
        // Only the first byte is read, unsigned, so values run 0 to 255; for example 0x03 passes
        // and 0x02 throws before any payload byte is touched.
        BigInteger version = BigIntegers.fromUnsignedByteArray(content, 0, 1);
        if (version.intValue() != VERSION) {
            throw new Exception("unsupported SecuredMessage version " + version.intValue());
        }
        // content must hold at least one byte; everything after it is copied and passed on.
        byte[] subContent = new byte[content.length - 1];
        System.arraycopy(content, 1, subContent, 0, subContent.length);
        Payload payload = Payload.getInstance(subContent);
        SecuredMessage securedMessage = new SecuredMessage();
        securedMessage.setVersion(version.intValue());
        securedMessage.setPayload(payload);
        securedMessage.setGoal(payload.getGoal());
        return securedMessage;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public Payload getPayload() {
        return payload;
    }

    public void setPayload(Payload payload) {
        this.payload = payload;
    }

    @Override
    public Vector getSequenceValues() {
        Vector values = new Vector();
        values.add(version);
        values.add(payload);
        return values;
    }
}
