/*
 * Holds a list of OER objects for encoding; getValues emits the fixed value 1, then the object
 * count, then each object in insertion order, and getInstance decodes through fromByteArray.
 */
package com.ralvalor.pki.oer.base;

import java.io.IOException;
import java.util.Vector;

public class SequenceOf extends OERObject{

    protected Vector objects = new Vector();

    /**
     * 添加 OER 对象
     *
     * @param oerObject
     */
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

        vector.add(1);  // Sequence 固定值

        vector.add(objects.size());
        for(Object obj :objects)
            vector.add(obj);
        return vector;
    }


}
