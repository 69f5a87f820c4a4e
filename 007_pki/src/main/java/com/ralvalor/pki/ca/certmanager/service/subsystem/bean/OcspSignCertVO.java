/*
 * Carries the input for issuing an OCSP signing certificate: the subject DN, the Base64 public key
 * info, the Base64 P10 request, the validity, an optional subject alternative name and the issuing
 * CA id. The NotBlank and NotNull annotations take effect only when a Bean Validation validator
 * checks the object, and the setters themselves accept any value.
 */
package com.ralvalor.pki.ca.certmanager.service.subsystem.bean;

import com.ralvalor.pki.ca.extension.util.ExtensionAttr;

import java.io.Serializable;

import javax.validation.constraints.NotNull;

import org.hibernate.validator.constraints.NotBlank;

/**
 *@Description: OCSP 证书相关接口传输的VO对象
 */
public class OcspSignCertVO implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 要签发的证书的dn
     */
    @NotBlank
    private String dn;
    /**
     * base64格式的subject证书的SubjectPublicKeyInfo
     */
    @NotBlank
    private String subjectPublicKeyInfo;
    /**
     *  base64格式的p10数据
     */
    @NotBlank
    private String p10;
    /**
     * 有效天数
     */
    @NotNull
    private Long maxValidity;
    /**
     * 需要添加的拓展属性
     */
    private ExtensionAttr subjectAlternativeName;
    /**
     * 签发机构ID
     */
    private Long caId;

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

    /**
     * Validity is a number of days held as a Long. The NotNull constraint rejects null but not
     * zero or negative values.
     */
    public Long getMaxValidity() {
        return maxValidity;
    }

    public void setMaxValidity(Long maxValidity) {
        this.maxValidity = maxValidity;
    }

    public ExtensionAttr getSubjectAlternativeName() {
        return subjectAlternativeName;
    }

    public void setSubjectAlternativeName(ExtensionAttr subjectAlternativeName) {
        this.subjectAlternativeName = subjectAlternativeName;
    }

    /**
     * caId carries no validation annotation, so it may still be null after a passing check.
     */
    public Long getCaId() {
        return caId;
    }

    public void setCaId(Long caId) {
        this.caId = caId;
    }

    @Override
    public String toString() {
        // Prints every field, including the full Base64 key and P10 strings, so the result can be
        // long; the extension field uses its own toString.
        return "OcspSignCertVO{" +
                "dn='" + dn + '\'' +
                ", subjectPublicKeyInfo='" + subjectPublicKeyInfo + '\'' +
                ", p10='" + p10 + '\'' +
                ", maxValidity=" + maxValidity +
                ", subjectAlternativeName=" + subjectAlternativeName +
                ", caId=" + caId +
                '}';
    }
}
