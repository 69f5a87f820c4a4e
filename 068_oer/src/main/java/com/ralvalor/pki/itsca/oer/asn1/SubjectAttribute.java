/*
 * Decodes and encodes a subject attribute record: a header byte whose set bits select optional
 * fields, a verify key that is always present, then up to four optional fields in a fixed order.
 * getInstance takes fields off the front of the byte array in turn. Each parser's getGoal result
 * becomes the input for the next parser, and the bytes left at the end become this object's goal
 * for the enclosing parser. getSequenceValues goes the other way: it registers an optional marker
 * for each non-null field, then lists all five fields in the same order.
 */
package com.ralvalor.pki.itsca.oer.asn1;

import com.ralvalor.pki.itsca.oer.asn1.base.BitByte;
import com.ralvalor.pki.itsca.oer.asn1.base.Sequence;
import com.ralvalor.pki.itsca.oer.utils.ByteArrayUtils;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.bouncycastle.util.BigIntegers;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * SubjectAttribute接口
 */
public class SubjectAttribute extends Sequence {
    private static Logger logger = LoggerFactory.getLogger(SubjectAttribute.class);

    private PublicVerifyKey verifyKey;
    private PublicEncryptionKey encryptionKey;
    private SubjectAssurance assuranceLevel;
    private SequenceOfItsAidList itsAidList;
    private SequenceOfItsAidSspList itsSspList;

    public SubjectAttribute() {
        super(true, true);
    }

    /**
     * The returned object's goal is the bytes that follow the last field read, so a caller parsing
     * a larger structure continues from there. obj must hold at least the header byte.
     */
    public static SubjectAttribute getInstance(byte[] obj) throws Exception {
        ByteArrayUtils.printHexBinary(logger, " SubjectAttribute start data", obj);
        SubjectAttribute subjectAttribute = new SubjectAttribute();
        BigInteger choice = BigIntegers.fromUnsignedByteArray(obj, 0, 1);
        //收集选项
        BitByte bitByte = BitByte.setBit(choice.intValue());
        // readIndexes yields bit positions from the header byte. Positions 1 to 4 select, in
        // order, the encryption key, assurance level, AID list and SSP list; position 0 is only
        // logged.
        List<Integer> integers = bitByte.readIndexes();
        int index = 0;
        // Drops the header byte. index stays 0 throughout, so every copy starts at the front of
        // the current array.
        byte[] dataSpace = new byte[obj.length - 1];
        System.arraycopy(obj, 1, dataSpace, index, dataSpace.length);
        obj = dataSpace;
        //现公钥为必选项
        PublicVerifyKey publicVerifyKey = PublicVerifyKey.getInstance(obj);
        // From here obj holds the bytes after the verify key; the key itself is only stored on the
        // result at the end of the method.
        obj = publicVerifyKey.getGoal();
        ByteArrayUtils.printHexBinary(logger, "SubjectAttribute publicVerifyKey data", publicVerifyKey.getEncode());

        if (integers.contains(0)) {
            logger.debug("SubjectAttribute choice Extension");
        }
        if (integers.contains(1)) {
            logger.debug("SubjectAttribute choice encryptionKey");
            PublicEncryptionKey encryptionKey = PublicEncryptionKey.getInstance(obj);
            subjectAttribute.setEncryptionKey(encryptionKey);
            ByteArrayUtils.printHexBinary(logger, "SubjectAttribute encryptionKey data", encryptionKey.getEncode());
            obj = encryptionKey.getGoal();
        }
        if (integers.contains(2)) {
            logger.debug("SubjectAttribute choice assuranceLevel");
            // The assurance level is a single byte: for a remaining [0x60, a, b], the level gets
            // [0x60] and obj becomes [a, b].
            dataSpace = new byte[1];
            System.arraycopy(obj, index, dataSpace, 0, dataSpace.length);
            SubjectAssurance assuranceLevel = new SubjectAssurance(dataSpace);
            subjectAttribute.setAssuranceLevel(assuranceLevel);
            ByteArrayUtils.printHexBinary(logger, "SubjectAttribute assuranceLevel data", assuranceLevel.getEncode());
            dataSpace = new byte[obj.length - 1];
            System.arraycopy(obj, 1, dataSpace, index, dataSpace.length);
            obj = dataSpace;
        }
        if (integers.contains(3)) {
            logger.debug("SubjectAttribute choice itsAidList");
            SequenceOfItsAidList itsAidList = SequenceOfItsAidList.getInstance(obj);
            subjectAttribute.setItsAidList(itsAidList);
            ByteArrayUtils.printHexBinary(logger, "SubjectAttribute itsAidList data", itsAidList.getEncode());
            obj = itsAidList.getGoal();
        }
        if (integers.contains(4)) {
            logger.debug("SubjectAttribute choice itsSspList");
            SequenceOfItsAidSspList itsSspList = SequenceOfItsAidSspList.getInstance(obj);
            subjectAttribute.setItsSspList(itsSspList);
            ByteArrayUtils.printHexBinary(logger, "SubjectAttribute itsSspList data", itsSspList.getEncode());
            obj = itsSspList.getGoal();
        }

        subjectAttribute.setVerifyKey(publicVerifyKey);
        subjectAttribute.setGoal(obj);
        ByteArrayUtils.printHexBinary(logger, "SubjectAttribute lave data", obj);
        return subjectAttribute;
    }

    public void setVerifyKey(PublicVerifyKey verifyKey) {
        this.verifyKey = verifyKey;
    }

    public void setEncryptionKey(PublicEncryptionKey encryptionKey) {
        this.encryptionKey = encryptionKey;
    }

    public void setAssuranceLevel(SubjectAssurance assuranceLevel) {
        this.assuranceLevel = assuranceLevel;
    }

    public void setItsAidList(SequenceOfItsAidList itsAidList) {
        this.itsAidList = itsAidList;
    }

    public void setItsSspList(SequenceOfItsAidSspList itsSspList) {
        this.itsSspList = itsSspList;
    }

    public PublicVerifyKey getVerifyKey() {
        return verifyKey;
    }

    public PublicEncryptionKey getEncryptionKey() {
        return encryptionKey;
    }

    public SubjectAssurance getAssuranceLevel() {
        return assuranceLevel;
    }

    public SequenceOfItsAidList getItsAidList() {
        return itsAidList;
    }

    public SequenceOfItsAidSspList getItsSspList() {
        return itsSspList;
    }

    /**
     * Marker numbers run downward from 7: encryption key 7, assurance level 6, AID list 5, SSP
     * list 4. addOptional is called only when at least one of these is present, and nothing is
     * registered for the verify key.
     */
    @Override
    public Vector getSequenceValues() {
        Vector vector = new Vector();
        List<Integer> optionals = new ArrayList<>();

        if (encryptionKey != null) {
            optionals.add(7);
        }
        if (assuranceLevel != null) {
            optionals.add(6);
        }
        if (itsAidList != null) {
            optionals.add(5);
        }
        if (itsSspList != null) {
            optionals.add(4);
        }
        if (optionals.size() > 0) {
            addOptional(optionals);
        }
        // All five fields are added in declaration order even when absent, so the vector always
        // has five entries and missing fields appear as null.
        vector.add(verifyKey);
        vector.add(encryptionKey);
        vector.add(assuranceLevel);
        vector.add(itsAidList);
        vector.add(itsSspList);
        return vector;
    }
}
