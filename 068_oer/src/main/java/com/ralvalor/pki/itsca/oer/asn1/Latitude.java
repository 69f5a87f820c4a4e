package com.ralvalor.pki.itsca.oer.asn1;

import com.ralvalor.pki.itsca.oer.asn1.base.Int;

/**
 * Latitude ::= INTEGER (-900000000..900000001)，单位 0.1 微度，编码为 4 个字节
 */
public class Latitude extends Int {
    public Latitude(int value) {
        super(value, 4);
    }
}
