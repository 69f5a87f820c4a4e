/*
 * Holds an ordered list of OER objects, appended with addOERObject, and lists them for encoding
 * after a two-entry header.
 */
package com.ralvalor.pki.itsca.oer.asn1.base;

import java.io.IOException;
import java.util.Vector;

/**
 * SequenceOf
 */
public class SequenceOf extends OERObject {

    protected Vector objects = new Vector();

    public void addOERObject(OERObject oerObject) {
        objects.add(oerObject);
    }

    public static SequenceOf getInstance(byte[] obj) throws Exception {
        SequenceOf sequenceOf = new SequenceOf();
        sequenceOf.fromByteArray(obj);
        return sequenceOf;
    }

    @Override
    public Vector getValues() throws IOException {
        Vector vector = new Vector();
        // Values are a constant 1, then the element count, then the elements: two objects a and b
        // give [1, 2, a, b].
        vector.add(1);
        vector.add(objects.size());
        for (Object object : objects) {
            vector.add(object);
        }
        return vector;
    }
}
