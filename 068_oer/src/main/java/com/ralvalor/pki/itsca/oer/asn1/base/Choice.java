/*
 * Base for CHOICE types: a running tag, starting at 0x80, is written ahead of the subclass's
 * branch values.
 */
package com.ralvalor.pki.itsca.oer.asn1.base;

import java.util.Vector;

/**
 * Choice接口类
 */
public abstract class Choice extends OERObject {
    //CHOICE标签：0x80加所选分支的序号
    protected int choice = 128;

    /**
     * Adds to the current tag rather than replacing it, so repeated calls accumulate.
     */
    public void addIndex(int index) {
        choice += index;
    }

    @Override
    public Vector getValues() {
        Vector vector = new Vector();
        vector.add(choice);
        Vector subs = getChoiceValues();
        for (Object object : subs) {
            vector.add(object);
        }
        return vector;
    }

    public abstract Vector getChoiceValues();

}
