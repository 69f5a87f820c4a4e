/*
 * Decodes and encodes a certificate request: a presence header, one unread byte, a four-byte time,
 * a TbsCert, and two optional members, an encryption key and an ID octet string. getInstance reads
 * the fixed-size parts itself. TbsCert, PublicEncryptionKey and OctetString parse their own parts,
 * and each exposes its leftover bytes through getGoal for the next step. getSequenceValues emits
 * the members in the same order.
 */
package com.ralvalor.pki.oer.gbt.asn1;

import com.ralvalor.pki.oer.base.BitByte;
import com.ralvalor.pki.oer.base.OctetString;
import com.ralvalor.pki.oer.base.Sequence;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.bouncycastle.util.BigIntegers;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CertRequest extends Sequence {
    private static Logger logger = LoggerFactory.getLogger(CertRequest.class);
    private Time32 currentTime;
    private TbsCert tbsCertData;
    private PublicEncryptionKey encryptionKey;
    private OctetString itsId;

    public CertRequest() {
        super(false, true);
    }

    public static CertRequest getInstance(byte[] content) throws Exception {
        // Byte 0 is the presence header: readIndexes index 0 marks the encryption key and index 1
        // the ID.
        BigInteger head = BigIntegers.fromUnsignedByteArray(content, 0, 1);
        BitByte beanBit = BitByte.setBit(head.intValue());
        // Skips two bytes, the header and the byte after it, which is never read;
        // getSequenceValues puts the constant 2 in that slot.
        byte[] bytesWithoutHead = new byte[content.length - 1 - 1];
        System.arraycopy(content, 2, bytesWithoutHead, 0, bytesWithoutHead.length);
        content = bytesWithoutHead;
        List<Integer> bitList = beanBit.readIndexes();
        CertRequest certRequest = new CertRequest();

        // The time is a four-byte unsigned big-endian value; for example, 00 00 01 00 gives 256.
        BigInteger timestamp = BigIntegers.fromUnsignedByteArray(content, 0, 4);
        Time32 time32 = new Time32(timestamp.longValue());
        bytesWithoutHead = new byte[content.length - 4];
        System.arraycopy(content, 4, bytesWithoutHead, 0, bytesWithoutHead.length);
        content = bytesWithoutHead;
        certRequest.setCurrentTime(time32);
        TbsCert tbsCert = TbsCert.getInstance(content);
        content = tbsCert.getGoal();
        certRequest.setTbsCertData(tbsCert);
        // Optional members must be read in this order, key before ID, because each starts where
        // the previous goal ends.
        if (bitList.contains(0)) {
            PublicEncryptionKey encryptionKey = PublicEncryptionKey.getInstance(content);
            certRequest.setEncryptionKey(encryptionKey);
            content = encryptionKey.getGoal();
        }
        if (bitList.contains(1)) {
            OctetString itsId = OctetString.getInstance(content);
            content = itsId.getGoal();
            certRequest.setItsId(itsId);
        }
        // Leftover bytes become this object's goal for an enclosing parser.
        certRequest.setGoal(content);
        return certRequest;

    }

    public OctetString getItsId() {
        return itsId;
    }

    public void setItsId(OctetString itsId) {
        this.itsId = itsId;
    }

    public void setItsId(byte[] itsId) {
        this.itsId = new OctetString();
        this.itsId.setString(itsId);
    }

    public Time32 getCurrentTime() {
        return currentTime;
    }

    public void setCurrentTime(Time32 currentTime) {
        this.currentTime = currentTime;
    }

    public TbsCert getTbsCertData() {
        return tbsCertData;
    }

    public void setTbsCertData(TbsCert tbsCertData) {
        this.tbsCertData = tbsCertData;
    }

    public PublicEncryptionKey getEncryptionKey() {
        return encryptionKey;
    }

    public void setEncryptionKey(PublicEncryptionKey encryptionKey) {
        this.encryptionKey = encryptionKey;
    }

    @Override
    public Vector getSequenceValues() {
        Vector values = new Vector();
        List<Integer> optionalIndexes = new ArrayList<>();
        // The encoder flags the key with 7 and the ID with 6, while getInstance tests 0 and 1;
        // keep both numberings in step.
        if (null != encryptionKey) {
            optionalIndexes.add(0b0000_0111);
        }
        if (null != itsId) {
            optionalIndexes.add(0b0000_0110);
        }
        if (optionalIndexes.size() > 0) {
            addOptional(optionalIndexes);
        }
        values.add(2);
        values.add(currentTime);
        values.add(tbsCertData);
        values.add(encryptionKey);
        values.add(itsId);
        return values;
    }
}
