/*
 * Carries one subsystem listing entry: certificate DN, signing and encryption serial numbers,
 * application type, status and key algorithm. It carries no table annotations. Validity times are
 * held as Date in notBefore and notAfter, and the two String time getters build their text from
 * those Dates through DateTimeUtil.dateToWebStr.
 */
package com.ralvalor.pki.ca.certmanager.dao.models;

import com.ralvalor.pki.ca.core.util.time.DateTimeUtil;

import java.io.Serializable;
import java.util.Date;

public class SubSystemListDO implements Serializable {

    /** 版本序列化  */
    private static final long serialVersionUID = 1L;

    /** 主键 */
    private Long id;

    /** 证书主体 */
    private String certDN;

    /** 签名证书序列号 */
    private String signSn;

    /** 加密证书序列号 **/
    private String encSn;

    /** 应用类型 */
    private Integer deviceType;

    /** 应用状态 */
    private Integer status;

    /** 公钥算法 **/
    private Integer keyAlg;

    /** 签名证书开始时间 */
    private String notBeforeTime;

    /** 签名证书结束时间 */
    private String notAfterTime;

    private Date notBefore;

    private Date notAfter;

    public Long getId() {
        return id;
    }
    public void setId(Long id) {
        this.id = id;
    }
    public String getCertDN() {
        return certDN;
    }
    public void setCertDN(String certDN) {
        this.certDN = certDN;
    }
    public String getSignSn() {
        return signSn;
    }
    public void setSignSn(String signSn) {
        this.signSn = signSn;
    }
    public String getEncSn() {
        return encSn;
    }
    public void setEncSn(String encSn) {
        this.encSn = encSn;
    }
    public Integer getDeviceType() {
        return deviceType;
    }
    public void setDeviceType(Integer deviceType) {
        this.deviceType = deviceType;
    }
    public Integer getStatus() {
        return status;
    }
    public void setStatus(Integer status) {
        this.status = status;
    }
    /**
     * Formats notBefore instead of returning the notBeforeTime field. A value passed to
     * setNotBeforeTime is stored but never comes back from here, so set notBefore to change this
     * result.
     */
    public String getNotBeforeTime() {
        return DateTimeUtil.dateToWebStr(notBefore);
    }
    public void setNotBeforeTime(String notBeforeTime) {
        this.notBeforeTime = notBeforeTime;
    }
    /**
     * Works the same way for the end time: the result comes from notAfter, and the notAfterTime
     * string is not read.
     */
    public String getNotAfterTime() {
        return DateTimeUtil.dateToWebStr(notAfter);
    }
    public void setNotAfterTime(String notAfterTime) {
        this.notAfterTime = notAfterTime;
    }

    public Date getNotBefore() {
        return notBefore;
    }

    /**
     * This is the Date that getNotBeforeTime formats. If it is left null, that getter hands null
     * to dateToWebStr.
     */
    public void setNotBefore(Date notBefore) {
        this.notBefore = notBefore;
    }

    public Date getNotAfter() {
        return notAfter;
    }

    public void setNotAfter(Date notAfter) {
        this.notAfter = notAfter;
    }

    public Integer getKeyAlg() {
        return keyAlg;
    }

    public void setKeyAlg(Integer keyAlg) {
        this.keyAlg = keyAlg;
    }
}
