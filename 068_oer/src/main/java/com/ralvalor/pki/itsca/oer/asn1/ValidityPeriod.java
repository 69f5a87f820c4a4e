/*
 * Decodes and encodes a validity period that is either an end time alone or a start-and-end pair.
 * The first byte is a tag of 0x80 plus the branch number. getInstance reads the branch, stores it
 * and keeps the unread tail as goal. getChoiceValues supplies both fields for encoding after the
 * inherited tag.
 */
package com.ralvalor.pki.itsca.oer.asn1;

import com.ralvalor.pki.itsca.oer.asn1.base.Choice;
import com.ralvalor.pki.itsca.oer.utils.ByteArrayUtils;

import java.math.BigInteger;
import java.util.Vector;

import org.bouncycastle.util.BigIntegers;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * ValidityPeriod接口
 */
public class ValidityPeriod extends Choice {
    private static Logger logger = LoggerFactory.getLogger(ValidityPeriod.class);

    private Time32 timeEnd;
    private TimeStartAndEnd timeStartAndEnd;

    /**
     * Any tag other than 0x80 or 0x81 is logged and then throws an Exception.
     */
    public static ValidityPeriod getInstance(byte[] obj) throws Exception {
        ByteArrayUtils.printHexBinary(logger, "ValidityPeriod start data ", obj);
        ValidityPeriod validityPeriod = new ValidityPeriod();
        //解析CHOICE
        BigInteger choice = BigIntegers.fromUnsignedByteArray(obj, 0, 1);

        if (choice.intValue() - 0x80 == 0) {
            logger.debug("ValidityPeriod choice timeEnd");
            // Branch 0 reads four big-endian unsigned bytes after the tag: for [0x80, 00, 00, 01,
            // 00, rest], the end time is 256 and goal becomes rest. The input needs at least five
            // bytes.
            BigInteger time = BigIntegers.fromUnsignedByteArray(obj, 1, 4);
            Time32 time32 = new Time32(time.longValue());
            //经过砍数据平后的goal
            byte[] dataSpace = new byte[obj.length - 1 - 4];
            System.arraycopy(obj, 5, dataSpace, 0, dataSpace.length);
            obj = dataSpace;
            ByteArrayUtils.printHexBinary(logger, "ValidityPeriod timeEnd data ", time32.getEncode());
            validityPeriod.setTimeEnd(time32);
            validityPeriod.setGoal(obj);
        } else if (choice.intValue() - 0x80 == 1) {
            logger.debug("ValidityPeriod choice timeStartAndEnd");
            //经过砍数据平后的goal
            byte[] dataSpace = new byte[obj.length - 1];
            System.arraycopy(obj, 1, dataSpace, 0, dataSpace.length);
            obj = dataSpace;
            TimeStartAndEnd timeStartAndEnd = TimeStartAndEnd.getInstance(obj);
            validityPeriod.setTimeStartAndEnd(timeStartAndEnd);
            validityPeriod.setGoal(timeStartAndEnd.getGoal());
            ByteArrayUtils.printHexBinary(logger, "ValidityPeriod timeEnd data ", timeStartAndEnd.getEncode());
        } else {
            logger.error("ValidityPeriod choice is error " + choice.intValue());
            throw new Exception("不支持的类型");
        }
        ByteArrayUtils.printHexBinary(logger, "ValidityPeriod lave data ", validityPeriod.getGoal());
        return validityPeriod;
    }

    public Time32 getTimeEnd() {
        return timeEnd;
    }

    public void setTimeEnd(Time32 timeEnd) {
        this.timeEnd = timeEnd;
    }

    public TimeStartAndEnd getTimeStartAndEnd() {
        return timeStartAndEnd;
    }

    public void setTimeStartAndEnd(TimeStartAndEnd timeStartAndEnd) {
        // Moves the inherited tag from 0x80 to 0x81; setTimeEnd leaves the tag alone because
        // branch 0 is the base value. Each call adds one more to the tag.
        addIndex(1);
        this.timeStartAndEnd = timeStartAndEnd;
    }

    @Override
    public Vector getChoiceValues() {
        Vector vector = new Vector();
        vector.add(timeEnd);
        vector.add(timeStartAndEnd);
        return vector;
    }
}
