/*
 * Models a certificate request: current time, the certificate body to sign, an optional public
 * encryption key and an optional ITS id. getInstance reads a bitmap byte and skips a version byte,
 * then decodes the time and TbsCert. It reads the key and id only when their bitmap indexes 0 and
 * 1 are set. getSequenceValues sets bitmap positions for the present optionals and lists a version
 * of 2 before the members.
 */
package com.ralvalor.pki.itsca.oer.asn1;

import com.ralvalor.pki.itsca.oer.asn1.base.BitByte;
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
 *      证书请求结构体
 * </pre>
 */
public class CertRequest extends Sequence {
    private static Logger logger = LoggerFactory.getLogger(CertRequest.class);
    private Time32 currentTime;
    private TbsCert tbsCertData;
    private PublicEncryptionKey encryptionKey;
    private OctetString itsId;

    public CertRequest() {
        super(false, true);
    }

    /**
     * Input must be at least 6 bytes (bitmap, version and 4-byte time) before TbsCert decoding
     * begins; shorter input throws.
     */
    public static CertRequest getInstance(byte[] encode) throws Exception{
        BigInteger optional = BigIntegers.fromUnsignedByteArray(encode, 0, 1);
        BitByte bitByte = BitByte.setBit(optional.intValue());
        // 跳过可选项位图和版本号两个字节
        byte[] goal = new byte[encode.length - 1 - 1];
        System.arraycopy(encode, 2, goal, 0, goal.length);
        encode = goal;

        //0.1 读取可选项位图中已设置的位
        List<Integer> usedIndexList = bitByte.readIndexes();

        CertRequest certRequest = new CertRequest();

        // 1. currentTime
        BigInteger currentTimeBy = BigIntegers.fromUnsignedByteArray(encode, 0, 4);
        Time32 currentTime = new Time32(currentTimeBy.longValue());
        goal = new byte[encode.length - 4];
        System.arraycopy(encode, 4, goal, 0, goal.length);
        encode = goal;
        certRequest.setCurrentTime(currentTime);
        // 2. tbsCertData
        // 直接将 encode 作为 tbsCertData，会自行计算 TbsCert 长度
        TbsCert tbsCert = TbsCert.getInstance(encode);
        encode = tbsCert.getGoal();
        certRequest.setTbsCertData(tbsCert);

        // 3. PublicEncryptionKey
        if (usedIndexList.contains(0)) {
            PublicEncryptionKey tempEncryptionKey = PublicEncryptionKey.getInstance(encode);
            certRequest.setEncryptionKey(tempEncryptionKey);
            encode = tempEncryptionKey.getGoal();
        }

        //4 itsId
        if (usedIndexList.contains(1)) {
            OctetString itsId = OctetString.getInstance(encode);
            encode = itsId.getGoal();
            certRequest.setItsId(itsId);
        }

        // 5. 设置 goal
        certRequest.setGoal(encode);
        return certRequest;
    }

    public OctetString getItsId() {
        return itsId;
    }

    public void setItsId(OctetString itsId) {
        this.itsId = itsId;
    }

    /**
     * Wraps raw bytes in a new OctetString; the other overload keeps the given object as is.
     */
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
        Vector vector = new Vector();
        List<Integer> optionals = new ArrayList<>();
        if (null != encryptionKey) {
            optionals.add(7);
        }
        if (null != itsId) {
            optionals.add(6);
        }
        if (optionals.size() > 0) {
            addOptional(optionals);
        }

        vector.add(2);
        vector.add(currentTime);
        vector.add(tbsCertData);
        vector.add(encryptionKey);
        vector.add(itsId);
        return vector;
    }
}
