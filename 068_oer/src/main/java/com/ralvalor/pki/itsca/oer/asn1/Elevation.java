/*
 * Holds an elevation as a Uint16, passing the int unchanged to its constructor.
 */
package com.ralvalor.pki.itsca.oer.asn1;

import com.ralvalor.pki.itsca.oer.asn1.base.Uint16;

import java.io.IOException;

/**
 *<pre>
 * Elevation ::= Uint16
 *</pre>
 */
public class Elevation extends Uint16 {

    public Elevation(int value) throws IOException {
        super(value);
    }
}
