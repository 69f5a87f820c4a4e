/*
 * Describes one certificate extension: a name, an OID, a list of AttrType elements, and two
 * Integer flags for whether the extension is required and whether custom content is allowed. The
 * flags are Integers, not Booleans, and no code here fixes which values mean yes.
 */
package com.ralvalor.pki.ra.service.manager.certapply.bean;

import java.util.List;

public class Extension {
    private String attrName;
    private String attrOid;
    /**
     * May be null. The list reference is stored and returned without copying.
     */
    private List<AttrType> attrTypeList;
    //是否必填
    private Integer attrRequired;
    //是否允许自定义内容
    private Integer attrCustomize;

    public Integer getAttrCustomize() {
        return attrCustomize;
    }

    public void setAttrCustomize(Integer attrCustomize) {
        this.attrCustomize = attrCustomize;
    }

    public Integer getAttrRequired() {
        return attrRequired;
    }

    public void setAttrRequired(Integer attrRequired) {
        this.attrRequired = attrRequired;
    }

    public String getAttrName() {
        return attrName;
    }

    public void setAttrName(String attrName) {
        this.attrName = attrName;
    }

    public String getAttrOid() {
        return attrOid;
    }

    public void setAttrOid(String attrOid) {
        this.attrOid = attrOid;
    }

    public List<AttrType> getAttrTypeList() {
        return attrTypeList;
    }

    public void setAttrTypeList(List<AttrType> attrTypeList) {
        this.attrTypeList = attrTypeList;
    }

    @Override
    public String toString() {
        // The nested list prints through List.toString, which calls each AttrType's toString.
        return "Extension{" +
                "attrName='" + attrName + '\'' +
                ", attrOid='" + attrOid + '\'' +
                ", attrTypeList=" + attrTypeList +
                ", attrRequired=" + attrRequired +
                ", attrCustomize=" + attrCustomize +
                '}';
    }
}
