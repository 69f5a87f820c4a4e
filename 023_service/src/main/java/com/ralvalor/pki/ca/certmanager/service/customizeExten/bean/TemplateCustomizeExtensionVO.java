/*
 * Links one custom extension to a template and is the list element passed to
 * CustomizeExtenService.saveTempAndCustomizeExten. It holds the extension id, three Integer flags
 * and the value to encode. The extension's OID, name and encode type are also kept here as
 * descriptive copies.
 */
package com.ralvalor.pki.ca.certmanager.service.customizeExten.bean;

import java.io.Serializable;

public class TemplateCustomizeExtensionVO implements Serializable {

    private static final long serialVersionUID = 1L;

    // 关联自定义扩展项的id
    private Long customizeExtenId;

    // 是否关键项
    private Integer isCritical;

    /**
     * An Integer flag stored as given, like isCritical. This class applies no validation to its
     * values.
     */
    private Integer isClient;

    /**
     * Another Integer flag stored as given, with no range check here.
     */
    private Integer isRequest;

    // 自定义扩展项的值
    private String value;

    // 自定义扩展项的Oid
    private String customizeExtenOid;

    // 自定义扩展项的名称
    private String customizeExtenName;

    // 自定义扩展项的编码类型
    private Integer encodeType;

    /**
     * Leaves every field null.
     */
    public TemplateCustomizeExtensionVO() {

    }

    /**
     * Sets only the link data: the extension id, the three flags and the value. The OID, name and
     * encode type stay null until their setters are called, so they must be filled separately
     * wherever they are shown.
     */
    public TemplateCustomizeExtensionVO(Long customizeExtenId, Integer isCritical, Integer isClient, Integer isRequest, String value) {
        this.customizeExtenId = customizeExtenId;
        this.isCritical = isCritical;
        this.isClient = isClient;
        this.isRequest = isRequest;
        this.value = value;
    }

    public Long getCustomizeExtenId() {
        return customizeExtenId;
    }

    public void setCustomizeExtenId(Long customizeExtenId) {
        this.customizeExtenId = customizeExtenId;
    }

    public Integer getIsCritical() {
        return isCritical;
    }

    public void setIsCritical(Integer isCritical) {
        this.isCritical = isCritical;
    }

    public Integer getIsClient() {
        return isClient;
    }

    public void setIsClient(Integer isClient) {
        this.isClient = isClient;
    }

    public Integer getIsRequest() {
        return isRequest;
    }

    public void setIsRequest(Integer isRequest) {
        this.isRequest = isRequest;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getCustomizeExtenOid() {
        return customizeExtenOid;
    }

    public void setCustomizeExtenOid(String customizeExtenOid) {
        this.customizeExtenOid = customizeExtenOid;
    }

    public String getCustomizeExtenName() {
        return customizeExtenName;
    }

    public void setCustomizeExtenName(String customizeExtenName) {
        this.customizeExtenName = customizeExtenName;
    }

    public Integer getEncodeType() {
        return encodeType;
    }

    public void setEncodeType(Integer encodeType) {
        this.encodeType = encodeType;
    }

    @Override
    public String toString() {
        // Prints both the link data and the descriptive copies, so a half-filled object built with
        // the five-argument constructor shows its OID, name and encode type as null.
        return "TemplateCustomizeExtensionVO{" +
                "customizeExtenId=" + customizeExtenId +
                ", isCritical=" + isCritical +
                ", isClient=" + isClient +
                ", isRequest=" + isRequest +
                ", value='" + value + '\'' +
                ", customizeExtenOid='" + customizeExtenOid + '\'' +
                ", customizeExtenName='" + customizeExtenName + '\'' +
                ", encodeType=" + encodeType +
                '}';
    }
}
