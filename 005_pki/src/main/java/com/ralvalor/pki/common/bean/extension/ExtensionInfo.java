/*
 * One certificate template extension: name, OID, input flag, critical flag and value, held for
 * binding to and from other layers.
 */
package com.ralvalor.pki.common.bean.extension;

/**
 * 证书模板扩展项：扩展名称、OID、是否需输入、是否关键及取值
 */
public class ExtensionInfo {

    private String name;

    private String oid;

    private Integer isInput;

    private Integer isCritical;

    private String value;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOid() {
        return oid;
    }

    public void setOid(String oid) {
        this.oid = oid;
    }

    public Integer getIsInput() {
        return isInput;
    }

    /**
     * The input and critical flags are Integer codes whose allowed values are not defined here,
     * and either may be null.
     */
    public void setIsInput(Integer isInput) {
        this.isInput = isInput;
    }

    public Integer getIsCritical() {
        return isCritical;
    }

    public void setIsCritical(Integer isCritical) {
        this.isCritical = isCritical;
    }

    public String getValue() {
        return value;
    }

    /**
     * The value is kept as free text.
     */
    public void setValue(String value) {
        this.value = value;
    }
}
