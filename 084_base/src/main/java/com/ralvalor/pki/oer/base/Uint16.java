/*
 * Holds a value in 0..65535; the constructor rejects anything outside that range. getInstance
 * reads two big-endian bytes from the front of a buffer and stores the rest as goal. getValues
 * writes the same two bytes back.
 */
package com.ralvalor.pki.oer.base;

import java.io.IOException;
import java.util.Vector;

/**
 * Uint16 ::= INTEGER (0..65535)，编码为两个字节（大端）
 */
public class Uint16 extends OERObject {

    private int value;

    public Uint16(int value) throws IOException {
        if (value < 0 || value > 0xFFFF) {
            throw new IOException("uint16 value out of range " + value);
        }
        this.value = value;
    }

    public static Uint16 getInstance(byte[] data) throws Exception {
        if (data.length < 2) {
            throw new Exception("oer uint16 needs 2 bytes, got " + data.length);
        }
        // For example, 01 2C FF parses to 300, leaving goal FF.
        Uint16 uint16 = new Uint16(((data[0] & 0xFF) << 8) | (data[1] & 0xFF));
        byte[] goal = new byte[data.length - 2];
        System.arraycopy(data, 2, goal, 0, goal.length);
        uint16.setGoal(goal);
        return uint16;
    }

    @Override
    public Vector getValues() {
        Vector vector = new Vector();
        vector.add(new byte[]{(byte) (value >> 8), (byte) value});
        return vector;
    }
}
