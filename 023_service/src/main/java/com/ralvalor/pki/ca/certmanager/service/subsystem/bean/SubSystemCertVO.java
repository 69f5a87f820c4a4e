/*
 * Carries a subsystem certificate request: the subject DN, public key info, PKCS#10 request,
 * maximum validity, an optional subject alternative name and a device type. Bean Validation
 * annotations mark the required fields, but they take effect only when a validator is run on the
 * object, for example through @Valid on a controller parameter. The bean is Serializable and
 * prints all of its fields in toString.
 */
package com.ralvalor.pki.ca.certmanager.service.subsystem.bean;

import com.ralvalor.pki.ca.extension.util.ExtensionAttr;

import java.io.Serializable;

import javax.validation.constraints.NotNull;

import org.hibernate.validator.constraints.NotBlank;

public class SubSystemCertVO implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 用户主题（DN）
     */
    @NotBlank
    private String dn;

    /**
     * 证书公钥信息
     */
    @NotBlank
    private String subjectPublicKeyInfo;

    /**
     * p10请求
     */
    @NotBlank
    private String p10;


    @NotNull
    private Long maxValidity;

    /**
     * Has no constraint, so it may be null.
     */
    private ExtensionAttr subjectAlternativeName;

    /**
     * 设备类型
     */
    @NotNull
    private Integer deviceType;

    public String getDn() {
        return dn;
    }

    public void setDn(String dn) {
        this.dn = dn;
    }

    public String getSubjectPublicKeyInfo() {
        return subjectPublicKeyInfo;
    }

    public void setSubjectPublicKeyInfo(String subjectPublicKeyInfo) {
        this.subjectPublicKeyInfo = subjectPublicKeyInfo;
    }

    public String getP10() {
        return p10;
    }

    public void setP10(String p10) {
        this.p10 = p10;
    }

    public Long getMaxValidity() {
        return maxValidity;
    }

    public void setMaxValidity(Long maxValidity) {
        this.maxValidity = maxValidity;
    }

    public Integer getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(Integer deviceType) {
        this.deviceType = deviceType;
    }

    public ExtensionAttr getSubjectAlternativeName() {
        return subjectAlternativeName;
    }

    public void setSubjectAlternativeName(ExtensionAttr subjectAlternativeName) {
        this.subjectAlternativeName = subjectAlternativeName;
    }

    /**
     * Prints every field, including the full p10 and public key strings, so a logged request
     * carries their whole text.
     */
    @Override
    public String toString() {
        return "SubSystemCertVO{" +
                "dn='" + dn + '\'' +
                ", subjectPublicKeyInfo='" + subjectPublicKeyInfo + '\'' +
                ", p10='" + p10 + '\'' +
                ", maxValidity=" + maxValidity +
                ", subjectAlternativeName=" + subjectAlternativeName +
                ", deviceType=" + deviceType +
                '}';
    }
}
