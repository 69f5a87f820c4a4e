/*
 * Serializable value object that carries a CA certificate's display data: its DN, serial number,
 * signature algorithm name, type and status in raw and display forms, validity bounds and common
 * name. It holds no logic beyond accessors and toString.
 */
package com.ralvalor.pki.api.system.vo;

import java.io.Serializable;

/**
 * ca系统基础信息
 */
public class CaBaseInfoVO implements Serializable {

    /**
     * Fixed serialization version; changing it makes previously serialized instances fail to
     * deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = 2069528829378045124L;

    /*  ca 名称  */
    private String dn;

    /*  ca 序列号  */
    private String sn;

    /*  ca 算法  */
    private String signAlgName;

    /* 根CA 中间CA 外部CA */
    private String caTypeStr;

    /*  ca 状态  */
    private String certStatus;

    /*  ca CA状态返回给前端*/
    private String certStatusStr;

    /*  有效期开始时间  */
    private String beforeTime;

    /*  有效期结束时间   */
    private String afterTime;

    /*  CA类型   */
    private Integer caType;

    /*  CA通用名称   */
    private String cnValue;

    public String getDn() {
        return dn;
    }

    public void setDn(String dn) {
        this.dn = dn;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getSignAlgName() {
        return signAlgName;
    }

    public void setSignAlgName(String signAlgName) {
        this.signAlgName = signAlgName;
    }

    public String getCaTypeStr() {
        return caTypeStr;
    }

    public void setCaTypeStr(String caTypeStr) {
        this.caTypeStr = caTypeStr;
    }

    /**
     * certStatus holds the raw status while certStatusStr holds the form returned to the front
     * end; they are set independently and nothing here keeps them consistent.
     */
    public String getCertStatus() {
        return certStatus;
    }

    public void setCertStatus(String certStatus) {
        this.certStatus = certStatus;
    }

    public String getCertStatusStr() {
        return certStatusStr;
    }

    public void setCertStatusStr(String certStatusStr) {
        this.certStatusStr = certStatusStr;
    }

    /**
     * Validity bounds are stored as strings, not dates, so any comparison needs parsing by the
     * caller.
     */
    public String getBeforeTime() {
        return beforeTime;
    }

    public void setBeforeTime(String beforeTime) {
        this.beforeTime = beforeTime;
    }

    public String getAfterTime() {
        return afterTime;
    }

    public void setAfterTime(String afterTime) {
        this.afterTime = afterTime;
    }

    /**
     * caType is numeric and caTypeStr holds a text label; neither setter updates the other.
     */
    public Integer getCaType() {
        return caType;
    }

    public void setCaType(Integer caType) {
        this.caType = caType;
    }

    public String getCnValue() {
        return cnValue;
    }

    public void setCnValue(String cnValue) {
        this.cnValue = cnValue;
    }

    @Override
    public String toString() {
        // Prints every field; null fields appear as null, string fields are quoted and the numeric
        // caType is not.
        return "CaBaseInfoVO{" +
                "dn='" + dn + '\'' +
                ", sn='" + sn + '\'' +
                ", signAlgName='" + signAlgName + '\'' +
                ", caTypeStr='" + caTypeStr + '\'' +
                ", certStatus='" + certStatus + '\'' +
                ", certStatusStr='" + certStatusStr + '\'' +
                ", beforeTime='" + beforeTime + '\'' +
                ", afterTime='" + afterTime + '\'' +
                ", caType=" + caType +
                ", cnValue='" + cnValue + '\'' +
                '}';
    }
}
