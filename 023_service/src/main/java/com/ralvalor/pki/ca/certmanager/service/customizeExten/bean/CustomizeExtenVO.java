/*
 * Carries one custom extension between callers and the service, for both create and update. Bean
 * Validation annotations require a non-blank name and OID and an encode type from 1 to 5, but they
 * apply only when a validator runs on the object. The creation time is kept as preformatted text,
 * so its setter takes a Date and its getter returns a String.
 */
package com.ralvalor.pki.ca.certmanager.service.customizeExten.bean;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.validation.constraints.Max;
import javax.validation.constraints.Min;
import javax.validation.constraints.NotNull;

import org.hibernate.validator.constraints.NotBlank;

/**
 * 功能描述： 自定义扩展项 VO
 */
public class CustomizeExtenVO implements Serializable {

    private static final long serialVersionUID = 1L;

    // ID
    private long id;

    @NotBlank
    // 自定义扩展项名称
    private String customizeExtenName;

    @NotBlank
    // 自定义扩展项Oid
    private String customizeExtenOid;

    @NotNull
    @Max(5)
    @Min(1)
    // 编码方式
    private Integer encodeType;

    // 状态
    private Integer useStatus;

    // 自定义扩展项描述
    private String customizeExtenDesc;

    // 创建时间
    private String gmtCreate;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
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

    public Integer getEncodeType() {
        return encodeType;
    }

    public void setEncodeType(Integer encodeType) {
        this.encodeType = encodeType;
    }

    public Integer getUseStatus() {
        return useStatus;
    }

    public void setUseStatus(Integer useStatus) {
        this.useStatus = useStatus;
    }

    public String getCustomizeExtenDesc() {
        return customizeExtenDesc;
    }

    public void setCustomizeExtenDesc(String customizeExtenDesc) {
        this.customizeExtenDesc = customizeExtenDesc;
    }

    public String getGmtCreate() {
        return gmtCreate;
    }

    /**
     * The setter takes a Date and the getter returns the formatted String, so the stored value
     * cannot be read back as a Date.
     */
    public void setGmtCreate(Date gmtCreate) {
        if (gmtCreate != null) {
            // The Date is formatted with dots between the date parts and a 24-hour clock, so
            // 2:05:09 pm shows as "14:05:09" after the date. A new formatter per call avoids
            // sharing a SimpleDateFormat, which is not thread-safe.
            this.gmtCreate = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss").format(gmtCreate);
        }else {
            // Passing null clears an earlier value instead of leaving it in place.
            this.gmtCreate = null;
        }

    }

    @Override
    public String toString() {
        return "CustomizeExtenVO{" +
                "id=" + id +
                ", customizeExtenName='" + customizeExtenName + '\'' +
                ", customizeExtenOid='" + customizeExtenOid + '\'' +
                ", encodeType=" + encodeType +
                ", useStatus=" + useStatus +
                ", customizeExtenDesc='" + customizeExtenDesc + '\'' +
                ", gmtCreate='" + gmtCreate + '\'' +
                '}';
    }
}
