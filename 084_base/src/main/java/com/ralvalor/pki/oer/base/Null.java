/*
 * Builds an OER NULL from bytes through fromByteArray; getValues returns null, so it supplies no
 * values.
 */
package com.ralvalor.pki.oer.base;

import java.util.Vector;

/**
 * OER 规范中的 NULL 类型，没有编码内容
 */
public class Null extends OERObject {

    public static Null getInstance(byte[] obj) {
        Null aNull = new Null();
        aNull.fromByteArray(obj);
        return aNull;
    }

    @Override
    public Vector getValues() {
        return null;
    }
}
