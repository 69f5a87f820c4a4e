/*
 * Holds one element of an extension item, with a number, a name and a content string, each a plain
 * unvalidated property. Extension keeps a list of these.
 */
package com.ralvalor.pki.ra.service.manager.certapply.bean;

public class AttrType {
    //拓展项元素编号
    private String attrTypeNo;
    //拓展项元素名称
    private String attrTypeName;
    //拓展项元素内容
    private String attrTypeValue;

    public String getAttrTypeNo() {
        return attrTypeNo;
    }

    public void setAttrTypeNo(String attrTypeNo) {
        this.attrTypeNo = attrTypeNo;
    }

    public String getAttrTypeName() {
        return attrTypeName;
    }

    public void setAttrTypeName(String attrTypeName) {
        this.attrTypeName = attrTypeName;
    }

    public String getAttrTypeValue() {
        return attrTypeValue;
    }

    public void setAttrTypeValue(String attrTypeValue) {
        this.attrTypeValue = attrTypeValue;
    }

    @Override
    public String toString() {
        // Each value is wrapped in single quotes, so a null field prints as 'null' and cannot be
        // told apart from the literal text null.
        return "AttrType{" +
                "attrTypeNo='" + attrTypeNo + '\'' +
                ", attrTypeName='" + attrTypeName + '\'' +
                ", attrTypeValue='" + attrTypeValue + '\'' +
                '}';
    }
}
