/*
 * Carries the values returned by TemplateService.generateTemplateCode: validity periods for user,
 * CA and cross certificates, the CA signing algorithm and subject, the OCSP and LDAP display
 * flags, the CA path length and a list of custom extensions. It is a plain serializable holder
 * with no validation or logic, so every field stays null until its setter is called.
 */
package com.ralvalor.pki.ca.certmanager.service.template.bean;

import com.ralvalor.pki.ca.certmanager.service.customizeExten.bean.CustomizeExtenVO;

import java.io.Serializable;
import java.util.List;

public class TemplateCodeInfoVO implements Serializable {
    /**
     * Fixed at 1 so serialized instances stay compatible when fields are added; changing it makes
     * earlier serialized forms fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 有效期 - 个人
     */
    private Integer userValidity;
    /**
     * 有效期 - CA
     */
    private Integer caValidity;
    /**
     * 交叉证书有效期
     */
    private Integer crossValidity;
    /**
     * CA签名算法
     */
    private String caSignAlg;
    /**
     * CA主题
     */
    private String caSubject;
    /**
     * 是否显示OCSP
     */
    private Boolean showOcsp;
    /**
     * 是否显示LDAP
     */
    private Boolean showLdap;
    /**
     * CA路径长度
     */
    private Integer caPathLength;

    /**
     * 证书中自定义扩展项
     */
    private List<CustomizeExtenVO> customizeExtenVOList;

    /**
     * All values are boxed, so a getter returns null for anything never set, and unboxing that
     * into an int throws NullPointerException.
     */
    public Integer getUserValidity() {
        return userValidity;
    }

    public void setUserValidity(Integer userValidity) {
        this.userValidity = userValidity;
    }

    public Integer getCaValidity() {
        return caValidity;
    }

    public void setCaValidity(Integer caValidity) {
        this.caValidity = caValidity;
    }

    public Integer getCrossValidity() {
        return crossValidity;
    }

    public void setCrossValidity(Integer crossValidity) {
        this.crossValidity = crossValidity;
    }

    public String getCaSignAlg() {
        return caSignAlg;
    }

    public void setCaSignAlg(String caSignAlg) {
        this.caSignAlg = caSignAlg;
    }

    public String getCaSubject() {
        return caSubject;
    }

    public void setCaSubject(String caSubject) {
        this.caSubject = caSubject;
    }

    public Boolean getShowOcsp() {
        return showOcsp;
    }

    public void setShowOcsp(Boolean showOcsp) {
        this.showOcsp = showOcsp;
    }

    public Boolean getShowLdap() {
        return showLdap;
    }

    public void setShowLdap(Boolean showLdap) {
        this.showLdap = showLdap;
    }

    public Integer getCaPathLength() {
        return caPathLength;
    }

    public void setCaPathLength(Integer caPathLength) {
        this.caPathLength = caPathLength;
    }

    /**
     * Returns the stored list itself, so a caller that adds or removes elements changes this bean.
     */
    public List<CustomizeExtenVO> getCustomizeExtenVOList() {
        return customizeExtenVOList;
    }

    public void setCustomizeExtenVOList(List<CustomizeExtenVO> customizeExtenVOList) {
        this.customizeExtenVOList = customizeExtenVOList;
    }

    /**
     * Lists every field; the extension list prints through each CustomizeExtenVO's own toString.
     */
    @Override
    public String toString() {
        return "TemplateCodeInfoVO{" +
                "userValidity=" + userValidity +
                ", caValidity=" + caValidity +
                ", crossValidity=" + crossValidity +
                ", caSignAlg='" + caSignAlg + '\'' +
                ", caSubject='" + caSubject + '\'' +
                ", showOcsp=" + showOcsp +
                ", showLdap=" + showLdap +
                ", caPathLength=" + caPathLength +
                ", customizeExtenVOList=" + customizeExtenVOList +
                '}';
    }
}
