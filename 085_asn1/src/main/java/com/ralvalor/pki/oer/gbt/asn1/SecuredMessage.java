/*
 * Models the outer message: a one-byte version followed by a payload. Decoding reads the `Uint8`
 * version and rejects anything other than 3. It then parses the payload from the bytes after the
 * version and keeps the payload's leftover bytes as its own goal. For encoding,
 * `getSequenceValues` lists version then payload.
 */
package com.ralvalor.pki.oer.gbt.asn1;

import com.ralvalor.pki.oer.base.Sequence;
import com.ralvalor.pki.oer.base.Uint8;

import java.util.Vector;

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
     * version without calling `setVersion`.
     */
    private Uint8 version = new Uint8(VERSION);
    private Payload payload;

    public SecuredMessage() {
        super(false, false);
    }

    public static SecuredMessage getInstance(byte[] content) throws Exception {
        Uint8 version = Uint8.getInstance(content);
        // The check runs before the payload is parsed, so a message with version 2, for example,
        // fails at once with an exception that names the value 2.
        if (version.getValue() != VERSION) {
            throw new Exception("unsupported SecuredMessage version " + version.getValue());
        }
        Payload payload = Payload.getInstance(version.getGoal());
        SecuredMessage securedMessage = new SecuredMessage();
        securedMessage.setVersion(version);
        securedMessage.setPayload(payload);
        securedMessage.setGoal(payload.getGoal());
        return securedMessage;
    }

    public Uint8 getVersion() {
        return version;
    }

    /**
     * Replaces the default with no check against `VERSION`, unlike the decode path.
     */
    public void setVersion(Uint8 version) {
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
