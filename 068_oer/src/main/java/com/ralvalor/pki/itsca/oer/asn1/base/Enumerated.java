/*
 * Holds one enumerated value and the allowed values that subclasses register with addValueToList.
 * readValue checks the current value against that list by index only. Encoding writes the index as
 * a single byte.
 */
package com.ralvalor.pki.itsca.oer.asn1.base;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * OER 规范中的枚举类型，编码为一个字节的枚举值
 */
public class Enumerated extends OERObject {

    /**
     * 枚举值
     */
    public static class Value {

        private int index;

        private String desc;

        public Value(int index, String desc) {
            this.index = index;
            this.desc = desc;
        }

        public int getIndex() {
            return index;
        }

        public String getDesc() {
            return desc;
        }

        @Override
        public String toString() {
            return desc;
        }
    }

    private Value value;

    /** 子类登记的可取值 */
    private List<Value> values = new ArrayList<>();

    public Enumerated(Value value) {
        this.value = value;
    }

    protected void addValueToList(Value value) {
        values.add(value);
    }

    /**
     * @return 当前值；不在登记的可取值中时抛出异常
     */
    public Value readValue() throws IOException {
        // Only the index is compared. A value whose index is registered passes even if its
        // description differs, and the held instance is returned, not the registered one.
        for (Value v : values) {
            if (v.getIndex() == value.getIndex()) {
                return value;
            }
        }
        // The same exception is thrown when no values were registered at all.
        throw new IOException("unknown enumerated value " + value.getIndex() + " " + value.getDesc());
    }

    @Override
    public Vector getValues() {
        Vector vector = new Vector();
        // The Integer goes to ByteArrayOutputStream.write(int), which keeps only the low 8 bits.
        // For example, index 3 is written as 0x03.
        vector.add(value.getIndex());
        return vector;
    }
}
