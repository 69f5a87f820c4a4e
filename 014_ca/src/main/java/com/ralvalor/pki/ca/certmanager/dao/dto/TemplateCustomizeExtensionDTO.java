/*
 * Carries one custom extension attached to a certificate template, pairing the template id with
 * the extension's id, name, OID, three Integer flags, its value and the chosen encoding. It is a
 * plain mutable holder: each setter stores its argument as given with no checks, so nulls and any
 * Integer codes pass through unchanged, and toString is the only method that reads every field at
 * once.
 */
package com.ralvalor.pki.ca.certmanager.dao.dto;

public class TemplateCustomizeExtensionDTO {
    /**
     * 模板ID
     */
    private Long templateId;
    /**
     * 其他扩展id
     */
    private Long customizeExtenId;
    /**
     * 其他扩展名称
     */
    private String customizeExtenName;
    /**
     * 其他扩展OID
     */
    private String customizeExtenOid;
    /**
     * 是否关键扩展
     */
    private Integer isCritical;
    /**
     * 是否实体可见
     */
    private Integer isClient;
    /**
     * 是否记入请求文件
     */
    private Integer isRequest;
    /**
     * 扩展值
     */
    private String value;
    /**
     * 编码方式，对应模板管理中每一个扩展选择不同的编码方式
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

    /**
     * Returns the encoding code kept for this extension. It is an Integer that nothing here limits
     * to a known set, and it is null when never set.
     */
    public Integer getEncodeType() {
        return encodeType;
    }

    public void setEncodeType(Integer encodeType) {
        this.encodeType = encodeType;
    }

    @Override
    public String toString() {
        // Builds a one-line dump in field order. String fields are wrapped in single quotes and
        // numbers are not. String concatenation renders null as the text null, so an unset name
        // shows as customizeExtenName='null', the same as a name whose text is literally null.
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
