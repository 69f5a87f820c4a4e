/*
 * A 64-bit timestamp type; the constructor hands the value straight to Uint64.
 */
package com.ralvalor.pki.itsca.oer.asn1;

import com.ralvalor.pki.itsca.oer.asn1.base.Uint64;

import java.io.IOException;

/**
 * 64位时间戳
 */
public class Time64 extends Uint64 {

    public Time64(long value) throws IOException {
        super(value);
    }
}
