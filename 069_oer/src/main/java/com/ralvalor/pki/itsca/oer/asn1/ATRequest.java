/*
 * Holds two unsigned 16-bit values and a 32-byte hash. getInstance decodes them from OER bytes in
 * a fixed order, with no optional bitmap, and stores the unread tail as the goal.
 * getSequenceValues lists the same three members in the same order for encoding.
 */
package com.ralvalor.pki.itsca.oer.asn1;

import com.ralvalor.pki.itsca.oer.asn1.base.OctetString;
import com.ralvalor.pki.itsca.oer.asn1.base.Sequence;
import com.ralvalor.pki.itsca.oer.asn1.base.Uint16;

import java.math.BigInteger;
import java.util.Vector;

import org.bouncycastle.util.BigIntegers;

/**
 *
 * <pre>
 *      申请数据结构
 *   - 功能描述      ：申请数据结构
 * </pre>
 */
public class ATRequest extends Sequence {
    private Uint16 i;
    private Uint16 j;
    private OctetString shardATRequestHash;


    public ATRequest() {
        super(false, false);
    }

    /**
     * Reads exactly 2 + 2 + 32 = 36 bytes. The remainder, possibly empty, is kept as the goal for
     * the caller. Input shorter than 36 bytes throws a runtime exception from the array sizing or
     * copying.
     */
    public static ATRequest getInstance(byte[] encode) throws Exception{
        BigInteger optional;
        //0.1 解码OER编码的大端字节数组
        optional = BigIntegers.fromUnsignedByteArray(encode, 0, 2);
        //0.2 构建i
        Uint16 i = new Uint16(optional.intValue());
        // Each field is consumed by copying the remaining bytes into a new array, so the next read
        // starts again at offset 0.
        byte[] goal = new byte[encode.length - 2];
        System.arraycopy(encode, 2, goal, 0, goal.length);
        encode = goal;

        optional = BigIntegers.fromUnsignedByteArray(encode, 0, 2);
        Uint16 j = new Uint16(optional.intValue());
        goal = new byte[encode.length - 2];
        System.arraycopy(encode, 2, goal, 0, goal.length);
        encode = goal;

        //1 获取 shardATRequestHash，shardATRequestHash占用32字节
        byte[] shardATRequestHashData = new byte[32];
        System.arraycopy(encode, 0, shardATRequestHashData, 0, shardATRequestHashData.length);
        OctetString shardATRequestHash = new OctetString();
        shardATRequestHash.setString(shardATRequestHashData);
        shardATRequestHash.setLength(32);
        goal = new byte[encode.length - 32];
        System.arraycopy(encode, 32, goal, 0, goal.length);
        encode = goal;

        ATRequest atRequest = new ATRequest();
        atRequest.setI(i);
        atRequest.setJ(j);
        atRequest.setShardATRequestHash(shardATRequestHash);

        //2 设置goal
        atRequest.setGoal(encode);
        return atRequest;
    }

    public Uint16 getI() {
        return i;
    }

    public void setI(Uint16 i) {
        this.i = i;
    }

    public Uint16 getJ() {
        return j;
    }

    public void setJ(Uint16 j) {
        this.j = j;
    }

    public OctetString getShardATRequestHash() {
        return shardATRequestHash;
    }

    public void setShardATRequestHash(OctetString shardATRequestHash) {
        this.shardATRequestHash = shardATRequestHash;
    }

    @Override
    public Vector getSequenceValues() {
        Vector vector = new Vector();

        vector.add(i);
        vector.add(j);
        vector.add(shardATRequestHash);
        return vector;
    }
}
