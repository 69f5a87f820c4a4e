/*
 * Decodes the certificate validity period choice. A leading tag byte selects either a single
 * 4-byte end time or a nested start-and-end structure. Whatever follows the chosen alternative is
 * left as the goal for the enclosing decoder.
 */
package com.ralvalor.pki.oer.gbt.asn1;

import com.ralvalor.pki.oer.base.Choice;

import java.math.BigInteger;
import java.util.Vector;

import org.bouncycastle.util.BigIntegers;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ValidityPeriod extends Choice {

    private static Logger logger = LoggerFactory.getLogger(ValidityPeriod.class);

    /** 证书结束日期*/
    private Time32 timeEnd;

    /** 证书有效期 */
    private TimeStartAndEnd timeStartAndEnd;

    /**
     * 根据byte创建证书有效期.
     * @param bt byte类型数据
     * @return ValidityPeriod证书有效期
     */
    public static ValidityPeriod getInstance(byte[] bt) throws Exception {
        ValidityPeriod validityPeriod = new ValidityPeriod();
        byte[] goal = bt;
        //获取choice
        BigInteger intC = BigIntegers.fromUnsignedByteArray(bt, 0, 1);
        // A tag of 0x80 selects the end-time alternative.
        if(intC.intValue() - 0x80 == 0){
            //time end
            BigInteger intT = BigIntegers.fromUnsignedByteArray(bt, 1, 4);
            // Bytes 1 to 4 are read as one big-endian unsigned value, so {0x00, 0x00, 0x01, 0x00}
            // gives Time32(256).
            Time32 time32 = new Time32(intT.longValue());

            // The goal skips the tag plus four time bytes: a 6-byte input leaves one byte.
            byte[] subbyte= new byte[goal.length - 1 - 4 ];
            System.arraycopy(bt,5, subbyte,0,subbyte.length);
            goal = subbyte;

            validityPeriod.setTimeEnd(time32);
            validityPeriod.setGoal(goal);

        } else if(intC.intValue() - 0x80 == 1){
            //TimeStartAndEnd
            byte[] subbyte= new byte[goal.length - 1 ];
            // A tag of 0x81 selects TimeStartAndEnd. Only the tag is stripped here, and the nested
            // decoder determines how many bytes it consumes.
            System.arraycopy(bt,1, subbyte,0,subbyte.length);
            goal = subbyte;

            TimeStartAndEnd timeStartAndEnd = TimeStartAndEnd.getInstance(goal);
            validityPeriod.setTimeStartAndEnd(timeStartAndEnd);
            validityPeriod.setGoal(timeStartAndEnd.getGoal());

        }else{
            // Any tag other than 0x80 or 0x81 ends decoding with an exception.
            logger.error("ValidityPeriod choice is error " +intC.intValue());
            throw new Exception("unsupported ValidityPeriod type "+ intC.intValue());
        }
        return validityPeriod;
    }

    public Time32 getTimeEnd() {
        return timeEnd;
    }

    public void setTimeEnd(Time32 timeEnd) {
        this.timeEnd = timeEnd;
    }

    public TimeStartAndEnd getTimeStartAndEnd(){
        return timeStartAndEnd;
    }

    public void setTimeStartAndEnd(TimeStartAndEnd timeStartAndEnd) {
        // Records choice index 1 with the Choice base when the start-and-end alternative is set.
        addIndex(1);
        this.timeStartAndEnd = timeStartAndEnd;
    }

    @Override
    public Vector getChoiceValues(){
        Vector vector = new Vector();
        // Values are listed in choice order, with the unselected alternative left as null.
        vector.add(timeEnd);
        vector.add(timeStartAndEnd);
        return vector;

    }
}
