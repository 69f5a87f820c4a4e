/*
 * Uint16 subtype; its constructor hands the integer unchanged to Uint16.
 */
package com.ralvalor.pki.oer.gbt.asn1;

import com.ralvalor.pki.oer.base.Uint16;

import java.io.IOException;

public class Elevation extends Uint16 {
    public Elevation(int integer) throws IOException {
        super(integer);
    }
}
