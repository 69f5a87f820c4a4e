/*
 * Form and view bean for one custom extension, with Bean Validation rules on the input fields and
 * a creation time that is turned into display text as it is set. The setter takes a Date while the
 * getter returns a String, so the two do not form a matching property pair for tools that pair
 * accessors by type.
 */
package com.ralvalor.pki.ca.certmanager.service.customizeExten.bean;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.validation.constraints.Max;
import javax.validation.constraints.Min;
import javax.validation.constraints.NotNull;

import org.hibernate.validator.constraints.NotBlank;

public class CustomizeExtenVO implements Serializable {

    private static final long serialVersionUID = 1L;


    /**
     * Primitive long, so an unset id reads as 0 rather than null.
     */
    private long id;

    @NotBlank
    private String customizeExtenName;
    @NotBlank
    private String customizeExtenOid;
    /**
     * Required and limited to 1 through 6 inclusive; 0, 7 and null all fail validation.
     */
    @NotNull
    @Max(6)
    @Min(1)
    private Integer encodeType;
    private Integer useStatus;
    private String customizeExtenDesc;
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
     * Formats as year.month.day hour:minute:second on a 24-hour clock in the JVM default time
     * zone, so half past two in the afternoon ends in 14:30:00. A new formatter is built per call,
     * so no SimpleDateFormat is shared between threads. Null clears the field.
     */
    public void setGmtCreate(Date gmtCreate) {
        if (gmtCreate != null) {
            this.gmtCreate = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss").format(gmtCreate);
        } else {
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
