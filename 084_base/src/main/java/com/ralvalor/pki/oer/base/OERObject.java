/*
 * Base class for OER values, handling both encoding and decoding. For encoding, getEncode asks the
 * subclass for its value list, writes each entry (recursing into nested objects), then optionally
 * puts a length prefix in front. For decoding, fromByteArray loads the input, and readInt and
 * readBytes consume it from a cursor. After each read, the unread tail is copied into goal so the
 * next field can start from it. Subclass getInstance methods may instead set goal directly.
 */
package com.ralvalor.pki.oer.base;

import com.ralvalor.pki.oer.core.ByteArrayUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.util.Vector;

import org.bouncycastle.util.BigIntegers;

/**
 * OER 规范中所有类型的基类
 * <p>
 * 编码：getValues 返回的值按顺序写出，Integer 写为一个字节，byte[] 原样写出，OERObject 写出其编码，
 * null 表示不存在的字段而不写出；设置了长度前缀时在内容前加上长度（小于 128 时一个字节，
 * 否则 0x80 加长度字节数，其后为长度）。
 * <p>
 * 解码：各类型的 getInstance 解析自身的字节，余下的字节放入 goal，交给下一个字段继续解析。
 */
public abstract class OERObject {

    /** 解析后余下的字节 */
    private byte[] goal;

    /** 长度前缀，-1 表示没有 */
    private int lengthPrefix = -1;

    /** fromByteArray 读入的数据及读取位置 */
    private byte[] data;
    private int position;

    /** 获取待编码的值列表 */
    public abstract Vector getValues() throws IOException;

    public byte[] getEncode() throws IOException {
        Vector values = getValues();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (values != null) {
            for (Object value : values) {
                if (value == null) {
                    continue;
                }
                if (value instanceof OERObject) {
                    out.write(((OERObject) value).getEncode());
                } else if (value instanceof byte[]) {
                    out.write((byte[]) value);
                } else if (value instanceof Integer) {
                    // ByteArrayOutputStream.write(int) keeps only the low eight bits, so an
                    // Integer entry always becomes exactly one byte.
                    out.write((Integer) value);
                } else {
                    throw new IOException("unsupported oer value " + value.getClass().getName());
                }
            }
        }
        byte[] content = out.toByteArray();
        if (lengthPrefix == -1) {
            return content;
        }
        // The prefix written is the number given to setLengthPrefix, not the measured content
        // length, so the caller must set it to match.
        return ByteArrayUtils.buildUpByte(encodeLength(lengthPrefix), content);
    }

    /**
     * 长度前缀：小于 128 时为一个字节；否则首字节为 0x80 加其后长度字节的个数
     */
    private static byte[] encodeLength(int length) {
        if (length < 128) {
            return new byte[]{(byte) length};
        }
        // For example, 300 gives the unsigned bytes 01 2C, so the prefix is 82 01 2C, while 127 is
        // the single byte 7F.
        byte[] len = BigIntegers.asUnsignedByteArray(BigInteger.valueOf(length));
        return ByteArrayUtils.buildUpByte(new byte[]{(byte) (0x80 + len.length)}, len);
    }

    public void setLengthPrefix(int length) {
        this.lengthPrefix = length;
    }

    public byte[] getGoal() {
        return goal;
    }

    public void setGoal(byte[] goal) {
        this.goal = goal;
    }

    /**
     * 读入待解析的数据，未读取的部分即为 goal
     */
    public void fromByteArray(byte[] data) {
        this.data = data;
        this.position = 0;
        this.goal = data;
    }

    /**
     * 读取一个长度（格式同长度前缀）
     */
    public int readInt() throws IOException {
        int first = readBytes(1)[0] & 0xFF;
        if (first < 128) {
            return first;
        }
        // A header of 0x80, or one announcing more than four length bytes, is rejected. A decoded
        // length above Integer.MAX_VALUE is rejected too, so the result always fits a non-negative
        // int.
        if (first == 128 || first - 128 > 4) {
            throw new IOException("unsupported oer length header " + first);
        }
        BigInteger length = BigIntegers.fromUnsignedByteArray(readBytes(first - 128));
        if (length.compareTo(BigInteger.valueOf(Integer.MAX_VALUE)) > 0) {
            throw new IOException("oer length " + length + " too large");
        }
        return length.intValue();
    }

    /**
     * 读取 len 个字节，余下的字节成为 goal
     */
    public byte[] readBytes(int len) throws IOException {
        if (data == null || len < 0 || len > data.length - position) {
            throw new IOException("oer data too short to read " + len + " bytes");
        }
        byte[] bytes = new byte[len];
        System.arraycopy(data, position, bytes, 0, len);
        position += len;
        // The tail is a fresh copy on each read, but right after fromByteArray goal is the
        // caller's array itself.
        goal = new byte[data.length - position];
        System.arraycopy(data, position, goal, 0, goal.length);
        return bytes;
    }
}
