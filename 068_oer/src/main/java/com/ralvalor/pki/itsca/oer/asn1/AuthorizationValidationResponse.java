/*
 * Decodes and builds an authorization validation response: a preamble byte of optional flags, a
 * 32-byte request hash, a one-byte response code, the confirmed subject attributes, a validity
 * period and an optional region. getInstance walks the input from front to back. It cuts off each
 * fixed-width field by copying the rest into a fresh array. Nested types parse their own bytes
 * with getInstance and hand back what follows through getGoal. Whatever is left after the last
 * field is stored with setGoal. getSequenceValues gives the Sequence base the same fields in the
 * same order and registers an optional marker when a region is set.
 */
package com.ralvalor.pki.itsca.oer.asn1;

import com.ralvalor.pki.itsca.oer.asn1.base.BitByte;
import com.ralvalor.pki.itsca.oer.asn1.base.Int;
import com.ralvalor.pki.itsca.oer.asn1.base.OctetString;
import com.ralvalor.pki.itsca.oer.asn1.base.Sequence;
import com.ralvalor.pki.itsca.oer.utils.ByteArrayUtils;

import java.io.IOException;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.bouncycastle.util.BigIntegers;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *<pre>
 * AuthorizationValidationResponse ::= SEQUENCE {
 *      requestHash HashedId32,
 *      responseCode AuthorizationValidationResponseCode,
 *      confirmedSubjectAttributes ATSubjectAttributes,
 *      validityPeriod ValidityPeriod,
 *      ...,
 *      region GeographicRegion OPTIONAL
 *  }
 *</pre>
 */
public class AuthorizationValidationResponse extends Sequence {
    /**
     * Shared by every instance and by the static getInstance; setLogger replaces it for all of
     * them at once.
     */
    private static Logger logger = LoggerFactory.getLogger(AuthorizationValidationResponse.class);

    // 32字节
    private OctetString requestHash;
    // 1
    private Int responseCode;

    private ATSubjectAttributes confirmedSubjectAttributes;

    private ValidityPeriod validityPeriod;

    /**
     * Optional; null means absent, and getSequenceValues checks that to decide whether to register
     * its optional marker.
     */
    private GeographicRegion region;

    public AuthorizationValidationResponse(){
        super(false,true);
    }

    /**
     * Leaves validityPeriod null; use the five-argument constructor or setValidityPeriod to supply
     * one.
     */
    public AuthorizationValidationResponse(byte[] requestHash, int responseCode, ATSubjectAttributes confirmedSubjectAttributes, GeographicRegion region) {
        super(false,true);
        logger.info("AuthorizationValidationResponse new");
        this.setRequestHash(requestHash);
        logger.info("AuthorizationValidationResponse new start set code");
        this.setResponseCode(responseCode);
        logger.info("AuthorizationValidationResponse new done set code");
        this.confirmedSubjectAttributes = confirmedSubjectAttributes;
        this.region = region;
    }

    public AuthorizationValidationResponse(byte[] requestHash, int responseCode, ATSubjectAttributes confirmedSubjectAttributes, ValidityPeriod validityPeriod, GeographicRegion region) {
        super(false, true);
        this.setRequestHash(requestHash);
        this.setResponseCode(responseCode);
        this.confirmedSubjectAttributes = confirmedSubjectAttributes;
        this.validityPeriod = validityPeriod;
        this.region = region;
    }

    public static AuthorizationValidationResponse getInstance(byte[] sourceData)throws Exception{
        AuthorizationValidationResponse obj = new AuthorizationValidationResponse();

        ByteArrayUtils.printHexBinary(logger, "AuthorizationValidationRequest start data", sourceData);
        // total optional
        BigInteger bigInteger = BigIntegers.fromUnsignedByteArray(sourceData, 0, 1);
        // The first byte is read unsigned and handed to BitByte; its readIndexes list later
        // decides whether a region follows.
        BitByte bitByte = BitByte.setBit(bigInteger.intValue());
        //optional describe
        List<Integer> indexList = bitByte.readIndexes();
        // Drops the preamble byte; each later step shrinks sourceData the same way, e.g. a
        // 100-byte input becomes 99, then 67 after the hash and 66 after the code.
        byte[] buffer = new byte[sourceData.length - 1];
        System.arraycopy(sourceData, 1, buffer, 0, buffer.length);
        sourceData = buffer;

        // requestHash 32
        buffer = new byte[32];
        // System.arraycopy throws an index exception if fewer than 32 bytes follow the preamble.
        System.arraycopy(sourceData, 0, buffer, 0, buffer.length);
        OctetString requestHash = new OctetString();
        requestHash.setString(buffer);

        logger.info("getInstance  start set request hash");

        obj.setRequestHash(requestHash.getString());

        ByteArrayUtils.printHexBinary(logger, "AuthorizationValidationRequest requestHash data", requestHash.getEncode());
        buffer = new byte[sourceData.length - 32];
        System.arraycopy(sourceData, 32, buffer, 0, buffer.length);
        sourceData = buffer;


        // responseCode 1
        BigInteger bigIntegerCode = BigIntegers.fromUnsignedByteArray(sourceData, 0, 1);
        int code = bigIntegerCode.intValue();
        // The short widens to int, so the int overload runs and wraps the code in a one-byte Int.
        obj.setResponseCode((short) code);
        buffer = new byte[sourceData.length - 1];
        System.arraycopy(sourceData, 1, buffer, 0, buffer.length);
        sourceData = buffer;

        // ATSubjectAttributes
        ATSubjectAttributes atSubjectAttributes = ATSubjectAttributes.getInstance(sourceData);
        ByteArrayUtils.printHexBinary(logger, "AuthorizationValidationRequest ATSubjectAttributes data", atSubjectAttributes.getEncode());

        obj.setConfirmedSubjectAttributes(atSubjectAttributes);

        // 下次的数据
        sourceData = atSubjectAttributes.getGoal();

        ValidityPeriod validityPeriod = ValidityPeriod.getInstance(sourceData);
        obj.setValidityPeriod(validityPeriod);
        sourceData = validityPeriod.getGoal();

        // The region is decoded only when BitByte reports index 0; otherwise the bytes after the
        // validity period go straight to goal.
        if (indexList.contains(0)) {
            GeographicRegion geographicRegion = GeographicRegion.getInstance(sourceData);
            ByteArrayUtils.printHexBinary(logger, "AuthorizationValidationRequest geographicRegion data", geographicRegion.getEncode());
            obj.setRegion(geographicRegion);

            sourceData = geographicRegion.getGoal();
        }

        // Bytes after the last field are kept for the caller rather than rejected.
        obj.setGoal(sourceData);
        ByteArrayUtils.printHexBinary(logger, "AuthorizationValidationRequest lave data", sourceData);

        return obj;
    }

    public byte[] getRequestHash() {
        return requestHash.getString();
    }

    /**
     * Always wraps the bytes in a fresh 32-length OctetString; an IOException from getEncode while
     * logging is printed, not thrown, so the setter does not pass it on.
     */
    public void setRequestHash(byte[] requestHash) {
        this.requestHash = new OctetString(32);
        this.requestHash.setString(requestHash);
        try {
            ByteArrayUtils.printHexBinary(logger,"requestHash", this.requestHash.getEncode());
        } catch (IOException e) {
            e.printStackTrace();
        }
        System.out.println("");
    }

    public int getResponseCode() {
        return this.responseCode.getValue();
    }

    public void setResponseCode(int responseCode) {
        // Only the low eight bits of the argument reach the one-byte Int, e.g. 300 becomes 44.
        this.responseCode = new Int( (byte)responseCode, Byte.BYTES);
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

    /**
     * Stores the OctetString as given, without the 32-length wrapper that the byte[] overload
     * builds.
     */
    public void setRequestHash(OctetString requestHash) {
        this.requestHash = requestHash;
    }

    public void setResponseCode(Int responseCode) {
        this.responseCode = responseCode;
    }

    public ValidityPeriod getValidityPeriod() {
        return validityPeriod;
    }

    public void setValidityPeriod(ValidityPeriod validityPeriod) {
        this.validityPeriod = validityPeriod;
    }

    public GeographicRegion getRegion() {
        return region;
    }

    public void setRegion(GeographicRegion region) {
        this.region = region;
    }

    @Override
    public Vector getSequenceValues() {
        Vector v = new Vector();

        List<Integer> optionalList = new ArrayList<>();
        if (null != this.region) {
            optionalList.add(7);
        }
        if( optionalList.size() > 0) {
            this.addOptional(optionalList);
        }

        v.add(requestHash);
        v.add(responseCode);
        v.add(confirmedSubjectAttributes);
        v.add(validityPeriod);
        v.add(region);
        return v;
    }
}
