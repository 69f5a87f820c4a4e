/*
 * Holds a value in 0..255; unlike Uint16, an out-of-range value raises IllegalArgumentException
 * rather than IOException.
 */
package com.ralvalor.pki.oer.base;

import java.util.Vector;

/**
 * Uint8 ::= INTEGER (0..255)，编码为一个字节
 */
public class Uint8 extends OERObject {

    private int value;

    public Uint8(int value) {
        if (value < 0 || value > 0xFF) {
            throw new IllegalArgumentException("uint8 value out of range " + value);
        }
        this.value = value;
    }

    public static Uint8 getInstance(byte[] data) throws Exception {
        if (data.length < 1) {
            throw new Exception("oer uint8 needs 1 byte");
        }
        // Masking with 0xFF reads the byte as unsigned, so 0xFF becomes 255 rather than -1. The
        // remaining bytes become goal.
        Uint8 uint8 = new Uint8(data[0] & 0xFF);
        byte[] goal = new byte[data.length - 1];
        System.arraycopy(data, 1, goal, 0, goal.length);
        uint8.setGoal(goal);
        return uint8;
    }

    public int getValue() {
        return value;
    }

    @Override
    public Vector getValues() {
        Vector vector = new Vector();
        // Emitted as an Integer, which getEncode writes as one byte.
        vector.add(value);
        return vector;
    }
}
