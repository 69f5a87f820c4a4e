/*
 * Decodes and builds a certificate request: a preamble byte of optional flags, a version byte, a
 * four-byte current time, a TbsCert, an optional encryption key and an optional itsId string.
 * getInstance removes the fixed-width parts itself and lets TbsCert, PublicEncryptionKey and
 * OctetString parse their own bytes and return the remainder through getGoal. The two optional
 * fields are decoded only when BitByte reports their indexes. Bytes after the last field become
 * this object's goal. getSequenceValues registers optional markers for the fields that are set and
 * lists the values in the same order for the Sequence base.
 */
package com.ralvalor.pki.itsca.oer.asn1;

import com.ralvalor.pki.itsca.oer.asn1.base.BitByte;
import com.ralvalor.pki.itsca.oer.asn1.base.OctetString;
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
 *<pre>
 * CertRequest ::= SEQUENCE {
 *      version INTEGER (2..2) ( Constrained to be equal to 2 ),
 *      currentTime Time32,
 *      tbsData TbsCert,
 *      encryptionKey PublicEncryptionKey OPTIONAL,
 *      ...,
 *      itsId UTF8String (SIZE(0..32)) OPTIONAL
 * }
 *</pre>
 */
public class CertRequest extends Sequence {

    /**
     * One logger shared by all instances and by the static getInstance.
     */
    private static Logger logger = LoggerFactory.getLogger(CertRequest.class);

    private Time32 currentTime;
    private TbsCert tbsCertData;
    private PublicEncryptionKey encryptionKey;
    /**
     * Optional; null means absent, and it is decoded only when BitByte reports index 1.
     */
    private OctetString itsId;


    public OctetString getItsId() {
        return itsId;
    }

    public void setItsId(OctetString itsId) {
        this.itsId = itsId;
    }

    /**
     * Wraps the bytes in an OctetString without setting a fixed length.
     */
    public void setItsId(byte[] itsId) {
        this.itsId = new OctetString();
        this.itsId.setString(itsId);
    }

    public CertRequest(){
        super(false, true);
    }

    public static CertRequest getInstance(byte[] sourceData) throws Exception {
        ByteArrayUtils.printHexBinary(logger, "CertRequest start data", sourceData);

        // total optional
        BigInteger bigInteger = BigIntegers.fromUnsignedByteArray(sourceData, 0, 1);
        // optional describe 1
        BitByte bitByte = BitByte.setBit(bigInteger.intValue());
        // due with version 1
        byte[] buffer = new byte[sourceData.length - 1 - 1];
        // Skips both the preamble and the version byte; the version is not read or checked, so a
        // 10-byte input leaves 8.
        System.arraycopy(sourceData, 1 + 1, buffer, 0, buffer.length);
        sourceData = buffer;

        //得到 optional bitByte 的下标list
        List<Integer> indexList = bitByte.readIndexes();

        // CertRequest
        CertRequest obj = new CertRequest();

        // currentTime 4
        BigInteger bigIntegerTime = BigIntegers.fromUnsignedByteArray(sourceData, 0, 4);
        // The four bytes are read as an unsigned big-endian number, e.g. 00 00 01 00 gives 256;
        // longValue keeps values above the int range positive.
        Time32 time32 = new Time32(bigIntegerTime.longValue());
        ByteArrayUtils.printHexBinary(logger, "CertRequest currentTime data", time32.getEncode());

        // due with time 4
        buffer = new byte[sourceData.length - 4];
        System.arraycopy(sourceData, 4, buffer, 0, buffer.length);
        sourceData = buffer;

        // Currenttime set
        obj.setCurrentTime(time32);

        // TbsCert
        TbsCert tbsCert = TbsCert.getInstance(sourceData);

        // 剩下的部分，留下要再次处理
        sourceData = tbsCert.getGoal();

        // obj tbsCertData set
        obj.setTbsCertData(tbsCert);
        ByteArrayUtils.printHexBinary(logger, "CertRequest tbsCert data", tbsCert.getEncode());


        // encryptionKey
        // 是否存在可选项
        if (indexList.contains(0)) {
            // Decoded only when BitByte reports index 0; PublicEncryptionKey parses its own bytes
            // and returns the rest as its goal.
            PublicEncryptionKey encryptionKey = PublicEncryptionKey.getInstance(sourceData);

            obj.setEncryptionKey(encryptionKey);

            // 剩下的部分，留下要再次处理
            sourceData = encryptionKey.getGoal();
        }
        ByteArrayUtils.printHexBinary(logger, "CertRequest tbsCert lave data", sourceData);

        // 可扩展的部分
        // itsId
        // 是否存在可选项
        if (indexList.contains(1)) {
            // OctetString.getInstance reads the string's length and content itself, and its goal
            // is what follows.
            OctetString itsId = OctetString.getInstance(sourceData);

            ByteArrayUtils.printHexBinary(logger, "CertRequest itsId data", itsId.getEncode());

            // 剩下的部分，留下要再次处理
            sourceData = itsId.getGoal();

            obj.setItsId(itsId);
        }


        ByteArrayUtils.printHexBinary(logger, "CertRequest lave data", sourceData);

        // Any bytes after the last field are kept for the caller rather than rejected.
        obj.setGoal(sourceData);

        return obj;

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
        Vector v = new Vector();

        List<Integer> optionalList = new ArrayList<>();
        if (null != this.encryptionKey) {
            optionalList.add(7);
        }
        if (null != this.itsId) {
            optionalList.add(6);
        }

        if( optionalList.size() > 0) {
            this.addOptional(optionalList);
        }

        // version 固定为 2
        v.add(2);
        v.add(currentTime);
        v.add(tbsCertData);
        v.add(encryptionKey);
        v.add(itsId);
        return v;
    }
}
