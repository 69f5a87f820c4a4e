/*
 * Describes one custom extension as configured in a certificate template. It links a template id
 * to an extension id, name and OID, and carries the extension's flags, value and encoding type.
 * Fields are only set and read, with no checks, so any of them may be null. Unlike
 * CustomizeExtenReq, it does not implement Serializable, and it uses Long ids.
 */
package com.ralvalor.pki.ca.securitymanager.service.vo;

/**
 * 证书模板中自定义扩展对象
 */
public  class TemplateCustomizeExtensionDTO {

    /**
     * Boxed Long, so an absent template link is null rather than 0.
     */
    private Long templateId;
    /**
     * A Long here while CustomizeExtenReq holds an int, so copying between them needs a conversion
     * that may narrow the value.
     */
    private Long customizeExtenId;
    private String customizeExtenName;
    private String customizeExtenOid;
    private Integer isCritical;
    private Integer isClient;
    private Integer isRequest;
    private String value;
    /**
     * Kept as a raw Integer code; this class defines no mapping from the code to an encoding.
     */
    private Integer encodeType;

    public Long getTemplateId() {
        return templateId;
    }

    public void setTemplateId(Long templateId) {
        this.templateId = templateId;
    }

    public Long getCustomizeExtenId() {
        return customizeExtenId;
    }

    public void setCustomizeExtenId(Long customizeExtenId) {
        this.customizeExtenId = customizeExtenId;
    }

    public String getCustomizeExtenName() {
        return customizeExtenName;
    }

    public void setCustomizeExtenName(String customizeExtenName) {
        this.customizeExtenName = customizeExtenName;
    }

    public String getCustomizeExtenOid() {
        return customizeExtenOid;
    }

    public void setCustomizeExtenOid(String customizeExtenOid) {
        this.customizeExtenOid = customizeExtenOid;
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

    public Integer getEncodeType() {
        return encodeType;
    }

    public void setEncodeType(Integer encodeType) {
        this.encodeType = encodeType;
    }

    /**
     * Includes every field in the output, value among them.
     */
    @Override
    public String toString() {
        return "TemplateCustomizeExtensionDTO{" +
                "templateId=" + templateId +
                ", customizeExtenId=" + customizeExtenId +
                ", customizeExtenName='" + customizeExtenName + '\'' +
                ", customizeExtenOid='" + customizeExtenOid + '\'' +
                ", isCritical=" + isCritical +
                ", isClient=" + isClient +
                ", isRequest=" + isRequest +
                ", value='" + value + '\'' +
                ", encodeType=" + encodeType +
                '}';
    }
}
