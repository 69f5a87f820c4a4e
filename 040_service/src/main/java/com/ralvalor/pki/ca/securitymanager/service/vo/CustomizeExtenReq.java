/*
 * Holds one custom extension choice sent with a request, a plain serializable bean with no checks.
 * It names the extension by id and carries integer flags for critical, client-editable and
 * client-required, plus a stored value.
 */
package com.ralvalor.pki.ca.securitymanager.service.vo;

import java.io.Serializable;

public class CustomizeExtenReq implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * 自定义扩展项id
     */
    private int customizeExtenId;

    /**
     * 是否关键
     */
    private Integer isCritical;

    /**
     * 是否客户端可修改
     */
    private Integer isClient;

    /**
     * 扩展项值(若客户端可修改为空,一般用户保存)
     */
    private String value;

    /**
     * 客户端是否必须须填写
     */
    private Integer isRequest;

    /**
     * The id is a primitive int, so an unset id reads as 0 rather than null, unlike the Integer
     * flags.
     */
    public int getCustomizeExtenId() {
        return customizeExtenId;
    }

    public void setCustomizeExtenId(int customizeExtenId) {
        this.customizeExtenId = customizeExtenId;
    }

    /**
     * Null when never set, so callers must check before unboxing it.
     */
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

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public Integer getIsRequest() {
        return isRequest;
    }

    public void setIsRequest(Integer isRequest) {
        this.isRequest = isRequest;
    }
}
