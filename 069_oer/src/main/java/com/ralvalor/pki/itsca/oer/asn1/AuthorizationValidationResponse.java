/*
 * Represents an authorization validation response: a 32-byte request hash, a one-byte response
 * code, confirmed subject attributes, a validity period and an optional geographic region.
 * getInstance reads a one-byte optional bitmap first, then the fixed fields. The nested structures
 * each decode themselves and return their unread tail through getGoal. getSequenceValues sets the
 * optional marker when a region is present and lists the members in declaration order.
 */
package com.ralvalor.pki.itsca.oer.asn1;

import com.ralvalor.pki.itsca.oer.asn1.base.BitByte;
import com.ralvalor.pki.itsca.oer.asn1.base.Int;
import com.ralvalor.pki.itsca.oer.asn1.base.OctetString;
import com.ralvalor.pki.itsca.oer.asn1.base.Sequence;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.bouncycastle.util.BigIntegers;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *
 * <pre>
 *      授权验证响应
 * </pre>
 */
public class AuthorizationValidationResponse extends Sequence {
    private static Logger logger = LoggerFactory.getLogger(AuthorizationValidationResponse.class);
    private OctetString requestHash;
    private Int responseCode;
    private ATSubjectAttributes confirmedSubjectAttributes;
    private ValidityPeriod validityPeriod;
    private GeographicRegion region;


    public AuthorizationValidationResponse() {
        super(false, true);
    }

    /**
     * The hash bytes are wrapped in a 32-byte OctetString, and responseCode is narrowed to one
     * byte, so only its low 8 bits survive.
     */
    public AuthorizationValidationResponse(byte[] requestHash, int responseCode, ATSubjectAttributes confirmedSubjectAttributes, ValidityPeriod validityPeriod, GeographicRegion region) {
        super(false, true);
        logger.info("AuthorizationValidationResponse new");
        this.setRequestHash(requestHash);
        logger.info("AuthorizationValidationResponse new start set code");
        this.setResponseCode(responseCode);
        logger.info("AuthorizationValidationResponse new done set code");
        this.confirmedSubjectAttributes = confirmedSubjectAttributes;
        this.validityPeriod = validityPeriod;
        this.region = region;
    }

    /**
     * Layout: bitmap byte, 32-byte hash, 1-byte response code, subject attributes, validity
     * period, and then the region only when the bitmap reports index 0. Whatever follows becomes
     * the goal.
     */
    public static AuthorizationValidationResponse getInstance(byte[] encode) throws Exception{
        AuthorizationValidationResponse authorizationValidationResponse = new AuthorizationValidationResponse();

        // The leading byte is the optional-field bitmap; it is consumed before the fixed fields
        // are read.
        BigInteger optional = BigIntegers.fromUnsignedByteArray(encode, 0, 1);
        BitByte bitByte = BitByte.setBit(optional.intValue());
        //0.1 读取可选项位图中已设置的位
        List<Integer> usedIndexList = bitByte.readIndexes();

        byte[] goal = new byte[encode.length - 1];
        System.arraycopy(encode, 1, goal, 0, goal.length);
        encode = goal;

        //1 获取 requestHash，requestHash占用32字节
        byte[] shardATRequestHashData = new byte[32];
        System.arraycopy(encode, 0, shardATRequestHashData, 0, shardATRequestHashData.length);
        OctetString shardATRequestHash = new OctetString();
        shardATRequestHash.setString(shardATRequestHashData);
        shardATRequestHash.setLength(32);
        logger.info("getInstance  start set request hash");
        authorizationValidationResponse.setRequestHash(shardATRequestHash);
        goal = new byte[encode.length - 32];
        System.arraycopy(encode, 32, goal, 0, goal.length);
        encode = goal;

        // Read as an unsigned value 0 to 255. For example, 0xC8 gives 200, which
        // setResponseCode(int) narrows back to the same byte pattern.
        BigInteger responseCode = BigIntegers.fromUnsignedByteArray(encode, 0, 1);
        authorizationValidationResponse.setResponseCode(responseCode.shortValue());

        goal = new byte[encode.length - 1];
        System.arraycopy(encode, 1, goal, 0, goal.length);
        encode = goal;

        // Each nested decoder takes the whole remaining array and reports through getGoal how much
        // is left after it.
        ATSubjectAttributes confirmedSubjectAttributes = ATSubjectAttributes.getInstance(encode);
        authorizationValidationResponse.setConfirmedSubjectAttributes(confirmedSubjectAttributes);
        encode = confirmedSubjectAttributes.getGoal();

        ValidityPeriod validityPeriod = ValidityPeriod.getInstance(encode);
        authorizationValidationResponse.setValidityPeriod(validityPeriod);
        encode = validityPeriod.getGoal();

        // 判断可选
        if (usedIndexList.contains(0)) {
            GeographicRegion region = GeographicRegion.getInstance(encode);
            authorizationValidationResponse.setRegion(region);
            encode = region.getGoal();
        }

        // Bytes after the last field are kept for an enclosing decoder.
        authorizationValidationResponse.setGoal(encode);

        return authorizationValidationResponse;
    }

    public byte[] getRequestHash() {
        return requestHash.getString();
    }

    /**
     * Always replaces the field with a new 32-byte OctetString, unlike the overload that keeps the
     * given object.
     */
    public void setRequestHash(byte[] requestHash) {
        this.requestHash = new OctetString(32);
        this.requestHash.setString(requestHash);
    }

    public ValidityPeriod getValidityPeriod() {
        return validityPeriod;
    }

    public void setValidityPeriod(ValidityPeriod validityPeriod) {
        this.validityPeriod = validityPeriod;
    }

    public Int getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(int responseCode) {
        // The cast keeps the low 8 bits: 300 becomes 44.
        this.responseCode = new Int((byte) responseCode, 1);
    }

    public ATSubjectAttributes getConfirmedSubjectAttributes() {
        return confirmedSubjectAttributes;
    }

    public void setConfirmedSubjectAttributes(ATSubjectAttributes confirmedSubjectAttributes) {
        this.confirmedSubjectAttributes = confirmedSubjectAttributes;
    }

    /**
     * The logger is static, so replacing it affects every instance and the static decoder.
     */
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
        Vector vector = new Vector();
        List<Integer> optionals = new ArrayList<>();
        if (region != null) {
            optionals.add(7);
        }

        if (optionals.size() > 0) {
            addOptional(optionals);
        }

        vector.add(requestHash);
        vector.add(responseCode);
        vector.add(confirmedSubjectAttributes);
        vector.add(validityPeriod);
        vector.add(region);
        return vector;
    }
}
