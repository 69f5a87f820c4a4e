/*
 * Decodes and encodes the subject attribute sequence of a certificate: a mandatory verify key
 * followed by up to four optional fields. getInstance reads a one-byte presence bitmap, then
 * parses the fields in schema order. Each field decoder consumes its own bytes and hands the
 * unread tail forward through getGoal. getSequenceValues goes the other way: it marks which
 * optional fields are set for the Sequence base and lists all five values in the same order. The
 * setters are how getInstance fills the object, and how callers build one before encoding.
 */
package com.ralvalor.pki.oer.gbt.asn1;

import com.ralvalor.pki.oer.base.BitByte;
import com.ralvalor.pki.oer.base.Sequence;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.bouncycastle.util.BigIntegers;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Description:
 *  行标中定义的证书属性
 * <pre>
 * SubjectAttribute ::= SEQUENCE {
 * 		verifyKeyIndicator PublicVerifyKey,
 * 		encryptionKey PublicEncryptionKey optional,
 * 		assuranceLevel SubjectAssurance optional,
 * 		  -- 用户可选的，用户保证级别
 * 		-- 可选项用户保证级别def：证书持有者保证级别
 * 		itsAidList  SequenceOfItsAidList optional,
 * 		  -- 授权票据（用以标准的，ITS AID(s)） 
 * 		itsSspList   SequenceOfItsAidSspList optional,
 * 		  -- ITS AID(s) 服务相关权限，一般用于描述特殊权限 
 * 		  -- 备注：ITS AID(s)和ITS AID SSP(s)是需要一一对应的
 *
 * 	}(CONSTRAINED BY {-- 不可如果ItsAidList，那有ItsAidSspList选项和ItsAidList都是有--})
 * </pre>
 */
public class SubjectAttribute extends Sequence {

    private static Logger logger = LoggerFactory.getLogger(SubjectAttribute.class);

    /** 公钥指示器*/
    private PublicVerifyKey verifyKey;

    /** 用以交换密钥信息的公钥*/
    private PublicEncryptionKey encryptionKey;

    /** 证书持有者保证级别*/
    private SubjectAssurance assuranceLevel;

    /** 授权票据（用以标准的，ITS AID(s)）*/
    private SequenceOfItsAidList itsAidList;

    /** ITS AID(s) 服务相关权限，一般用于描述特殊权限*/
    private SequenceOfItsAidSspList itsSspList;

    public SubjectAttribute() {
        super(true, true);
    }

    /**
     * 通过解码获取证书属性
     * @param encodeData 编码后的证书属性
     * @return 证书属性
     */
    public static SubjectAttribute getInstance(byte[] encodeData) throws Exception {
        SubjectAttribute subjectAttribute = new SubjectAttribute();
        byte[] goal;
        byte[] subbyte;
        //读取可选项字段
        BigInteger optionBit = BigIntegers.fromUnsignedByteArray(encodeData, 0, 1);
        // The first byte is the optional-field bitmap. BitByte turns it into the list of set
        // positions, and positions 1 to 4 below decide whether encryptionKey, assuranceLevel,
        // itsAidList and itsSspList are read.
        BitByte bit = BitByte.setBit(optionBit.intValue());
        List<Integer> indexes = bit.readIndexes();
        // The body after the bitmap byte starts with the verify key, which is always parsed
        // whatever the bitmap says.
        subbyte = new byte[encodeData.length - 1];
        System.arraycopy(encodeData, 1, subbyte, 0, subbyte.length);
        goal = subbyte;
        //验证密钥
        PublicVerifyKey verifyKey = PublicVerifyKey.getInstance(goal);
        // Each field decoder exposes its unread tail through getGoal, so goal must be advanced
        // after every field or the next decoder would start inside the previous field.
        goal = verifyKey.getGoal();
        if (indexes.contains(0)) {
        }
        //用以交换密钥信息的公钥
        if (indexes.contains(1)) {
            PublicEncryptionKey encryptionKey = PublicEncryptionKey.getInstance(goal);
            subjectAttribute.setEncryptionKey(encryptionKey);
            goal = encryptionKey.getGoal();
        }
        //证书持有者保证级别
        if (indexes.contains(2)) {
            // The assurance level is exactly one byte: with a 10-byte goal, byte 0 becomes the
            // SubjectAssurance and the remaining 9 bytes become the new goal.
            subbyte = new byte[1];
            System.arraycopy(goal, 0, subbyte, 0, subbyte.length);
            SubjectAssurance subjectAssurance = new SubjectAssurance(subbyte);
            subjectAttribute.setAssuranceLevel(subjectAssurance);
            subbyte = new byte[goal.length - 1];
            System.arraycopy(goal, 1, subbyte, 0, subbyte.length);
            goal = subbyte;
        }
        //授权票据（用以标准的，ITS AID(s)）
        if (indexes.contains(3)) {
            // Parsed only after the optional key and assurance fields, because the bytes must be
            // consumed in schema order.
            SequenceOfItsAidList sequenceOfItsAidList = SequenceOfItsAidList.getInstance(goal);
            subjectAttribute.setItsAidList(sequenceOfItsAidList);
            goal = sequenceOfItsAidList.getGoal();
        }
        // Position 4 gates the SSP list, which is the last field, so whatever remains after it
        // belongs to the enclosing structure.
        if (indexes.contains(4)) {
            SequenceOfItsAidSspList aidSspList = SequenceOfItsAidSspList.getInstance(goal);
            subjectAttribute.setItsSspList(aidSspList);
            goal = aidSspList.getGoal();
        }

        //保存验证密钥
        subjectAttribute.setVerifyKey(verifyKey);
        //setGoal
        subjectAttribute.setGoal(goal);
        // The goal stored on the result holds the bytes after the last present field, so an
        // enclosing decoder can continue from there.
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
     * 获取证书属性
     * @return 使用Vector返回证书属性的值列表
     */
    @Override
    public Vector getSequenceValues() {
        // Builds the encoder's view: the bit numbers of present optional fields, then all five
        // values in schema order, with nulls left in place for absent fields.
        Vector vector = new Vector();
        // 可选项标记位：encryptionKey=7, assuranceLevel=6, itsAidList=5, itsSspList=4
        List<Integer> optionMap = new ArrayList<Integer>();
        if (encryptionKey != null) {
            optionMap.add(7);
        }
        if (assuranceLevel != null) {
            optionMap.add(6);
        }
        if (itsAidList != null) {
            optionMap.add(5);
        }
        if (itsSspList != null) {
            optionMap.add(4);
        }
        // addOptional is called only when at least one optional field is set; an object with only
        // verifyKey set leaves optionMap empty and skips the call.
        if (optionMap.size() > 0) {
            addOptional(optionMap);
        }
        vector.add(verifyKey);
        vector.add(encryptionKey);
        vector.add(assuranceLevel);
        vector.add(itsAidList);
        vector.add(itsSspList);
        return vector;
    }

}
