package com.ralvalor.pki.itsca.oer.asn1;

import com.ralvalor.pki.itsca.oer.asn1.base.Int;

/**
 * Longitude ::= INTEGER (-1799999999..1800000001)，单位 0.1 微度，编码为 4 个字节
 */
public class Longitude extends Int {
    public Longitude(int value) {
        super(value, 4);
    }
}
