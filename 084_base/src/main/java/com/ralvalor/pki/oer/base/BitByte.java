/*
 * Holds one preamble byte and reports which of its eight bits are set. Bits are numbered from the
 * most significant bit, which is index 0.
 */
package com.ralvalor.pki.oer.base;

import java.util.ArrayList;
import java.util.List;

/**
 * SEQUENCE 前导字节的位图，下标 0 为最高位
 */
public class BitByte {

    private int bits;

    public static BitByte setBit(int value) {
        BitByte bitByte = new BitByte();
        // Only the low eight bits are kept, so 0x1A0 is stored as 0xA0.
        bitByte.bits = value & 0xFF;
        return bitByte;
    }

    /**
     * @return 已置位的下标，如 0xA0 返回 [0, 2]
     */
    public List<Integer> readIndexes() {
        List<Integer> indexes = new ArrayList<>();
        for (int i = 0; i < 8; i++) {
            if ((bits & (0x80 >> i)) != 0) {
                indexes.add(i);
            }
        }
        return indexes;
    }
}
