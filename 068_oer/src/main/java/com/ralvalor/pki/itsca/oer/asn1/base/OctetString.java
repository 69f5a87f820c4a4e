package com.ralvalor.pki.itsca.oer.asn1.base;

import com.ralvalor.pki.itsca.oer.utils.ByteArrayUtils;

import java.io.IOException;
import java.math.BigInteger;
import java.util.Vector;

import org.bouncycastle.util.BigIntegers;

/**
 * 以8位元组为界的字符串（Opaque、octet string），如：
 * Opaque (OCTET STRING) ::= IEEE1609Dot2BaseTypes::Opaque
 * <p>
 *
 * Opaque        ::= OCTET STRING
 * Opaque 和OCTET STRING 作为可变长字符串时带有长度前缀
 *
 * @see OERObject
 */
public class OctetString extends OERObject{

    /**
     * 字符串长度，如果为 -1 则为可变长度并带长度前缀，否则为固定长度
     * <p>
     * For instance Opaque HashedId8 := OCTET STRING (SIZE(8))
     */
    private int length = -1;

    /**
     * 字符串
     */
    private byte[] string;

    public OctetString() {
    }

    public OctetString(int length) {
        this.length = length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public byte[] getString() {
        return string;
    }

    public void setString(byte[] string) {

        // Only fixed-length strings are resized via changeByteArrayLength; with length -1 the
        // array is kept as given.
        if(this.length != -1 && string.length != this.length) {
            this.string = ByteArrayUtils.changeByteArrayLength(string, this.length);
        } else {
            this.string = string;
        }
    }

    /**
     * Fixed-length read: the first len bytes are the value and the rest becomes goal for the next
     * field. E.g. 5 bytes with len 3 leave 2 in goal.
     */
    public static OctetString getInstance(byte[] data, int len) throws Exception {

        byte[] goal = new byte[len];
        System.arraycopy(data, 0, goal, 0, goal.length);
        OctetString octetString = new OctetString();
        octetString.setString(goal);
        // Set after setString, so the copied value is never resized.
        octetString.setLength(len);

        goal = new byte[data.length - len];
        System.arraycopy(data, len, goal, 0, goal.length);
        octetString.setGoal(goal);

        return octetString;
    }

    /**
     * 解析可变长度字符串：首字节小于 128 时即为长度；
     * 大于 128 时减去 128 为其后长度字节的个数；等于 128 时不支持
     *
     * @param data
     * @return
     * @throws Exception
     */
    public static OctetString getInstance(byte[] data) throws Exception {

        BigInteger length = BigIntegers.fromUnsignedByteArray(data, 0, 1);
        OctetString opaque = new OctetString();
        // Long form: 0x82 means two length bytes follow, so 82 01 00 gives length 256 with the
        // value at offset 3.
        if (length.intValue() - 128 > 0) {
            // 从第二个字节起表示长度
            BigInteger len = BigIntegers.fromUnsignedByteArray(data, 1, length.intValue() - 128);
            int available = data.length - 1 - (length.intValue() - 128);
            // Checked before allocating, so a declared length beyond the buffer fails with a
            // message rather than an array error.
            if (available < 0 || len.compareTo(BigInteger.valueOf(available)) > 0) {
                throw new Exception("oer OctetString length " + len + " exceeds available data " + Math.max(available, 0));
            }
            byte[] goal = new byte[len.intValue()];
            System.arraycopy(data, 1 + (length.intValue() - 128), goal, 0, goal.length);
            opaque.setString(goal);
            byte[] dest = new byte[data.length - 1 - (length.intValue() - 128) - len.intValue()];

            System.arraycopy(data, 1 + (length.intValue() - 128) + len.intValue(), dest, 0, dest.length);
            opaque.setGoal(dest);
        } else if (length.intValue() - 128 < 0) {   // 小于128时首字节即为长度
            // Short form: 0x05 means five value bytes starting at offset 1.
            if (length.intValue() > data.length - 1) {
                throw new Exception("oer OctetString length " + length.intValue() + " exceeds available data " + (data.length - 1));
            }
            byte[] goal = new byte[length.intValue()];
            System.arraycopy(data, 1, goal, 0, goal.length);
            opaque.setString(goal);
            byte[] dest = new byte[data.length - 1 - (length.intValue())];
            System.arraycopy(data, 1 + (length.intValue()), dest, 0, dest.length);
            opaque.setGoal(dest);
        } else {
            throw new Exception("unsupported this oer OctetString  header  " + length.intValue());
        }

        return opaque;
    }

    @Override
    public Vector getValues() throws IOException {
        Vector vector = new Vector();

        // 已经指定长度
        if(this.length != -1) {

            // A shorter fixed string passes unchanged; only a longer one is rejected.
            if(string.length > length) {
                throw new IOException("string len:" + string.length + " is greater than " + length);
            }
        } else {
            // Side effect: variable-length strings get a length prefix taken from the current
            // array.
            setLengthPrefix(string.length);
        }
        vector.add(string);
        return vector;
    }
}
