/*
 * Holds one extension attribute of a certificate template as plain bean properties, with no
 * parsing or checking of its own.
 */
package com.ralvalor.pki.ra.service.manager.certapply.bean;

/**
 * 证书模板扩展属性（模板tempParas的JSON数组元素）
 */
public class ExtensionAttr {

    /**
     * 扩展属性OID
     */
    private String attrOid;

    /**
     * 扩展属性名称
     */
    private String attrName;

    /**
     * 属性值类型，多个以#分隔
     */
    private String attrType;

    /**
     * 属性值
     */
    private String attrValue;

    /**
     * 是否必填 1-必填
     */
    private Integer attrRequired;

    /**
     * 是否自定义 1-自定义
     */
    private Integer attrCustomize;

    public String getAttrOid() {
        return attrOid;
    }

    public void setAttrOid(String attrOid) {
        this.attrOid = attrOid;
    }

    public String getAttrName() {
        return attrName;
    }

    public void setAttrName(String attrName) {
        this.attrName = attrName;
    }

    /**
     * Returns the raw string. A caller that needs the individual types must split it on '#', so a
     * value such as "A#B" gives two entries.
     */
    public String getAttrType() {
        return attrType;
    }

    public void setAttrType(String attrType) {
        this.attrType = attrType;
    }

    public String getAttrValue() {
        return attrValue;
    }

    public void setAttrValue(String attrValue) {
        this.attrValue = attrValue;
    }

    /**
     * Boxed, so it may be null; comparing it to an int literal with == unboxes it and throws a
     * NullPointerException on null. The same holds for attrCustomize.
     */
    public Integer getAttrRequired() {
        return attrRequired;
    }

    public void setAttrRequired(Integer attrRequired) {
        this.attrRequired = attrRequired;
    }

    public Integer getAttrCustomize() {
        return attrCustomize;
    }

    public void setAttrCustomize(Integer attrCustomize) {
        this.attrCustomize = attrCustomize;
    }
}
