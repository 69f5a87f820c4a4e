/*
 * Base for OER SEQUENCE types. Subclasses supply field values through getSequenceValues and mark
 * present optional fields with addOptional. getValues then prepends the preamble byte when the
 * type is extensible or has optionals.
 */
package com.ralvalor.pki.oer.base;

import java.util.List;
import java.util.Vector;

/**
 * OER 规范中的 SEQUENCE 类型
 * <p>
 * 有扩展标记或可选字段时，编码以一个前导字节开始：可扩展时最高位为扩展位，
 * 其后各位依次表示可选字段是否存在。addOptional 的位号 7 表示第一个可选字段，6 表示第二个，
 * 以此类推；可扩展时整体后移一位，以让出扩展位。
 */
public abstract class Sequence extends OERObject {

    /** 是否带扩展标记 */
    private boolean extension;

    /** 是否有可选字段 */
    private boolean optional;

    /** 前导字节 */
    private int preamble;

    public Sequence(boolean extension, boolean optional) {
        this.extension = extension;
        this.optional = optional;
    }

    /**
     * @param indexes 存在的可选字段的位号
     */
    public void addOptional(List<Integer> indexes) {
        for (Integer index : indexes) {
            // For example, index 7 sets 0x80 without extension but 0x40 with it.
            preamble |= 1 << (extension ? index - 1 : index);
        }
    }

    /** 获取各字段的值，不存在的可选字段为 null */
    public abstract Vector getSequenceValues();

    @Override
    public Vector getValues() {
        // 每次编码时重新计算前导字节
        preamble = 0;
        Vector sub = getSequenceValues();
        Vector vector = new Vector();
        if (extension || optional) {
            // The preamble is captured only after getSequenceValues runs, so addOptional calls
            // made inside it are included, while earlier calls were cleared by the reset. Null
            // fields stay in the vector, and getEncode skips them.
            vector.add(preamble);
        }
        for (Object obj : sub) {
            vector.add(obj);
        }
        return vector;
    }
}
