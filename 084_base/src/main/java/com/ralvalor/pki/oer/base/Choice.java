/*
 * Base for OER choice types: the choice tag starts at 128 and addIndex adds an offset to it, so
 * addIndex(2) gives 130; getValues emits the tag and then each value from getChoiceValues.
 */
package com.ralvalor.pki.oer.base;

import java.util.Vector;

/**
 * OER 规范中选择类型
 */
public abstract class Choice extends OERObject{

    /** 默认为 0x80*/
    protected int choice = 128;

    /**
     * @param offset 值为 Choice 和实际值的差值
     */
    public void addIndex(int offset){
        choice += offset;
    }

    /** 获取选择类型值*/
    public abstract Vector getChoiceValues();

    @Override
    public Vector getValues(){
        Vector vector = new Vector();
        vector.add(choice);

        Vector sub = getChoiceValues();
        for(Object obj :sub)
            vector.add(obj);
        return vector;
    }

}
