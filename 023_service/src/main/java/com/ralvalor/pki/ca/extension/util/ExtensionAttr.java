/*
 * Holds one certificate extension attribute as plain strings: its OID, display name, encoding
 * type, value and two flags for whether it is customized and whether it is required. Every field
 * is a String with a matching getter and setter. Values keep whatever text the caller stored, and
 * nothing here checks or converts them.
 */
package com.ralvalor.pki.ca.extension.util;

import java.io.Serializable;

/**
 * 证书扩展项属性（模板中以JSON数组保存）
 */
public class ExtensionAttr implements Serializable {

    private static final long serialVersionUID = 1L;

    private String attrOid; // 扩展项OID
    private String attrName; // 扩展项名称
    private String attrType; // 编码类型
    private String attrValue; // 扩展项值
    /**
     * Both flags are strings rather than booleans, so callers have to agree on the text that means
     * yes or no.
     */
    private String attrCustomize; // 是否自定义扩展项
    private String attrRequired; // 是否必填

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

    public String getAttrCustomize() {
        return attrCustomize;
    }

    public void setAttrCustomize(String attrCustomize) {
        this.attrCustomize = attrCustomize;
    }

    public String getAttrRequired() {
        return attrRequired;
    }

    public void setAttrRequired(String attrRequired) {
        this.attrRequired = attrRequired;
    }
}
