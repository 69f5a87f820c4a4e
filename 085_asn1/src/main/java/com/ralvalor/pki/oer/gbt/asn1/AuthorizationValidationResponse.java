/*
 * Decodes and encodes a sequence of a 32-byte request hash, a one-byte response code, confirmed
 * subject attributes and an optional geographic region. getInstance reads the input from front to
 * back. It slices off each fixed field itself and hands the rest to the ATSubjectAttributes and
 * GeographicRegion parsers, whose getGoal returns what they left unread. getSequenceValues lists
 * the fields in the same order for the Sequence base, and flags the region when it is present.
 */
package com.ralvalor.pki.oer.gbt.asn1;

import com.ralvalor.pki.oer.base.BitByte;
import com.ralvalor.pki.oer.base.Int;
import com.ralvalor.pki.oer.base.OctetString;
import com.ralvalor.pki.oer.base.Sequence;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.bouncycastle.util.BigIntegers;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AuthorizationValidationResponse extends Sequence {
    private static Logger logger = LoggerFactory.getLogger(AuthorizationValidationResponse.class);

    private OctetString requestHash;
    private Int responseCode;
    private ATSubjectAttributes confirmedSubjectAttributes;

    private GeographicRegion region;

    public AuthorizationValidationResponse() {
        super(false, true);
    }

    /**
     * Stores the subject attributes and region as given; the hash and code go through the
     * converting setters.
     */
    public AuthorizationValidationResponse(byte[] requestHash, int responseCode, ATSubjectAttributes subjectAttributes, GeographicRegion region
    ) {
        super(false, true);
        setRequestHash(requestHash);
        setResponseCode(responseCode);
        this.confirmedSubjectAttributes = subjectAttributes;
        this.region = region;
    }


    public static AuthorizationValidationResponse getInstance(byte[] content) throws Exception {
        AuthorizationValidationResponse authorizationValidationResponse = new AuthorizationValidationResponse();

        // Byte 0 is a presence header; readIndexes turns it into a list of set bit indexes, and
        // only index 0 (region) is consulted.
        BigInteger head = BigIntegers.fromUnsignedByteArray(content, 0, 1);
        BitByte beanBit = BitByte.setBit(head.intValue());
        List<Integer> bitList = beanBit.readIndexes();
        // Drop the header so the hash starts at offset 0; input shorter than the 34 fixed bytes (1
        // header, 32 hash, 1 code) makes one of these array copies throw a runtime exception.
        byte[] includeBytes = new byte[content.length - 1];
        System.arraycopy(content, 1, includeBytes, 0, includeBytes.length);
        content = includeBytes;
        // The hash is a fixed 32 bytes at original offsets 1 to 32; no length prefix is read.
        byte[] requestHash = new byte[32];
        System.arraycopy(content, 0, requestHash, 0, requestHash.length);
        OctetString octetString = new OctetString();
        octetString.setString(requestHash);
        octetString.setLength(32);
        authorizationValidationResponse.setRequestHash(octetString);
        includeBytes = new byte[content.length - requestHash.length];
        System.arraycopy(content, requestHash.length, includeBytes, 0, includeBytes.length);
        content = includeBytes;
        // The response code is the single unsigned byte at original offset 33; the short cast
        // resolves to setResponseCode(int), which keeps it as a one-byte Int.
        BigInteger responseCode = BigIntegers.fromUnsignedByteArray(content, 0, 1);
        authorizationValidationResponse.setResponseCode((short) responseCode.intValue());
        includeBytes = new byte[content.length - 1];
        System.arraycopy(content, 1, includeBytes, 0, includeBytes.length);
        content = includeBytes;
        ATSubjectAttributes atSubjectAttributes = ATSubjectAttributes.getInstance(content);
        authorizationValidationResponse.setConfirmedSubjectAttributes(atSubjectAttributes);
        // ATSubjectAttributes consumes its own encoding; its goal is the remainder, where region
        // parsing or the caller continues.
        content = atSubjectAttributes.getGoal();
        if (bitList.contains(0)) {
            GeographicRegion geographicRegion = GeographicRegion.getInstance(content);
            authorizationValidationResponse.setRegion(geographicRegion);
            content = geographicRegion.getGoal();
        }
        // Unconsumed bytes are exposed as this object's goal so an enclosing parser can keep
        // reading.
        authorizationValidationResponse.setGoal(content);
        return authorizationValidationResponse;

    }

    public byte[] getRequestHash() {
        return requestHash.getString();
    }

    public void setRequestHash(byte[] requestHash) {
        // Builds the OctetString with argument 32, the size getInstance reads for the hash.
        this.requestHash = new OctetString(32);
        this.requestHash.setString(requestHash);
    }

    public Int getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = new Int((byte) responseCode, 1);
    }

    public ATSubjectAttributes getConfirmedSubjectAttributes() {
        return confirmedSubjectAttributes;
    }

    public void setConfirmedSubjectAttributes(ATSubjectAttributes confirmedSubjectAttributes) {
        this.confirmedSubjectAttributes = confirmedSubjectAttributes;
    }

    public static void setLogger(Logger logger) {
        AuthorizationValidationResponse.logger = logger;
    }

    public void setRequestHash(OctetString requestHash) {
        this.requestHash = requestHash;
    }

    public void setResponseCode(Int responseCode) {
        this.responseCode = responseCode;
    }

    public GeographicRegion getRegion() {
        return region;
    }

    public void setRegion(GeographicRegion region) {
        this.region = region;
    }

    @Override
    public Vector getSequenceValues() {
        Vector values = new Vector();
        List<Integer> optionalIndexes = new ArrayList<>();
        if (region != null) {
            // Region is the only optional member and is flagged with index 7 here, while
            // getInstance checks index 0 of readIndexes; a change to either numbering must be
            // matched in the other.
            optionalIndexes.add(0b0000_0111);
        }
        if (optionalIndexes.size() > 0) {
            addOptional(optionalIndexes);
        }
        // Order must match the read order in getInstance: hash, code, attributes, region.
        values.add(requestHash);
        values.add(responseCode);
        values.add(confirmedSubjectAttributes);
        values.add(region);
        return values;
    }

}
