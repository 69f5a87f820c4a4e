/*
 * Holds one certificate template as it passes between requests and the template service:
 * TemplateService saves and updates it, returns it by type or code, and returns maps of it from
 * getTemplatesByCodes. Which Bean Validation checks run depends on the group given to the
 * validator: SaveTemplate, UpdateTemplate, UpdateTemplateStatus, or Default for annotations with
 * no groups attribute. Some ranges pin a single value: keySize accepts only 256, and signAlg,
 * though a String, passes Hibernate Validator's @Range only when it reads as the number 1. Getters
 * marked @JsonIgnore keep their properties out of JSON in both directions.
 */
package com.ralvalor.pki.ca.certmanager.service.template.bean;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.ralvalor.pki.ca.certmanager.service.customizeExten.bean.TemplateCustomizeExtensionVO;
import com.ralvalor.pki.ca.certmanager.service.template.bean.groups.SaveTemplate;
import com.ralvalor.pki.ca.certmanager.service.template.bean.groups.UpdateTemplate;
import com.ralvalor.pki.ca.certmanager.service.template.bean.groups.UpdateTemplateStatus;
import com.ralvalor.pki.ca.securitymanager.service.vo.ExtensionVO;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import javax.validation.Valid;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

import org.hibernate.validator.constraints.NotBlank;
import org.hibernate.validator.constraints.NotEmpty;
import org.hibernate.validator.constraints.Range;

public class TemplateInfoVO implements Serializable {

    /**
     * Fixed at 1 so serialized instances stay compatible when fields are added; changing it breaks
     * deserialization of earlier forms.
     */
    private static final long serialVersionUID = 1L;

    private Long id;

    @NotEmpty(groups = {UpdateTemplate.class, UpdateTemplateStatus.class})
    @Size(min = 4, max = 4)
    private String code;

    /**
     * Required when saving or updating; the 30-character cap sits in Default, so a 31-character
     * name fails only when Default is validated.
     */
    @NotEmpty(groups = {SaveTemplate.class, UpdateTemplate.class})
    @Size(max = 30)
    private String name;

    /**
     * 模板来源
     */
    private Integer certPatterm;

    /**
     * 密钥生成算法
     */
    @NotNull(groups = {SaveTemplate.class, UpdateTemplate.class})
    @Range(min = 1, max = 2)
    private Integer keyAlg;

    /**
     * 密钥长度
     */
    @NotNull(groups = {SaveTemplate.class, UpdateTemplate.class})
    @Range(min = 256, max = 256)
    private Integer keySize;

    /**
     * 签名算法
     */
    @NotEmpty(groups = {SaveTemplate.class, UpdateTemplate.class})
    @Range(min=1,max = 1)
    private String signAlg;

    /**
     * 签名算法名称
     */
    private String signAlgStr;

    /**
     * 密钥生成位置
     */
    @NotNull(groups = {SaveTemplate.class, UpdateTemplate.class})
    @Range(min=1,max = 2)
    private Integer keyLocation;

    @NotNull(groups = {SaveTemplate.class, UpdateTemplate.class})
    @Range(max = 99999)
    private Integer maxValidity;

    @NotNull(groups = {SaveTemplate.class, UpdateTemplate.class})
    @Range(min=1,max = 3)
    private Integer type;

    private Integer isInner;

    /**
     * Both checks belong only to UpdateTemplateStatus, where 2 and 3 pass and 1 or 4 is refused;
     * no constraint in the save, update or Default groups looks at status.
     */
    @NotNull(groups = UpdateTemplateStatus.class)
    @Range(min=2,max = 3,groups = UpdateTemplateStatus.class)
    private Integer status;

    /**
     * 是否开启crl
     */
    private Boolean openCrl;

    /**
     * base dn
     */
    @NotBlank
    private String baseDn;

    /**
     * 简档说明
     */
    private String note;

    private Date gmtCreate;

    private Date gmtModified;

    /**
     * CA签名算法
     */
    private String caSignAlg;

    /**
     * With caSignAlg, showOcsp, showLdap, caPathLength and the three validity fields below, this
     * matches a TemplateCodeInfoVO field by name and type; none of them is validated.
     */
    private String caSubject;
    /**
     * 是否显示OCSP路径
     */
    private Boolean showOcsp;

    /**
     * 显示ldap路径 模板
     */
    private Boolean showLdap;

    /**
     * ca证书路径长度
     */
    private Integer caPathLength;

    private Integer userValidity;

    /**
     * ca证书有效期
     */
    private Integer caValidity;

    /**
     * 交叉证书有效期
     */
    private Integer crossValidity;

    /**
     * A Long, unlike LinkCrlTempReq's primitive ids, so it stays null rather than 0 when unset;
     * nothing validates it.
     */
    private Long crlTempId;
    /**
     * 扩展项 - 签发简档用
     */
    @Valid
    // @Valid 使列表中每个扩展项也被级联校验
    @NotNull(groups = {SaveTemplate.class, UpdateTemplate.class})
    @Size(min = 1)
    private List<ExtensionVO> extensions;

    /**
     * 自定义扩展
     */
    private List<TemplateCustomizeExtensionVO> customizeExtens;

    @JsonIgnore
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getCertPatterm() {
        return certPatterm;
    }

    public void setCertPatterm(Integer certPatterm) {
        this.certPatterm = certPatterm;
    }

    public Integer getKeyAlg() {
        return keyAlg;
    }

    public void setKeyAlg(Integer keyAlg) {
        this.keyAlg = keyAlg;
    }

    public Integer getKeySize() {
        return keySize;
    }

    public void setKeySize(Integer keySize) {
        this.keySize = keySize;
    }

    public String getSignAlg() {
        return signAlg;
    }

    public void setSignAlg(String signAlg) {
        this.signAlg = signAlg;
    }

    public String getSignAlgStr() {
        return signAlgStr;
    }

    public void setSignAlgStr(String signAlgStr) {
        this.signAlgStr = signAlgStr;
    }

    public Integer getKeyLocation() {
        return keyLocation;
    }

    public void setKeyLocation(Integer keyLocation) {
        this.keyLocation = keyLocation;
    }

    public Integer getMaxValidity() {
        return maxValidity;
    }

    public void setMaxValidity(Integer maxValidity) {
        this.maxValidity = maxValidity;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    @JsonIgnore
    public Integer getIsInner() {
        return isInner;
    }

    public void setIsInner(Integer isInner) {
        this.isInner = isInner;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public Boolean getOpenCrl() {
        return openCrl;
    }

    public void setOpenCrl(Boolean openCrl) {
        this.openCrl = openCrl;
    }

    public String getBaseDn() {
        return baseDn;
    }

    public void setBaseDn(String baseDn) {
        this.baseDn = baseDn;
    }

    @JsonIgnore
    public Date getGmtCreate() {
        return gmtCreate;
    }

    public void setGmtCreate(Date gmtCreate) {
        this.gmtCreate = gmtCreate;
    }

    @JsonIgnore
    public Date getGmtModified() {
        return gmtModified;
    }

    public void setGmtModified(Date gmtModified) {
        this.gmtModified = gmtModified;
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

    public List<ExtensionVO> getExtensions() {
        return extensions;
    }

    /**
     * Stores the given list itself, so later changes to that list show up in this bean.
     */
    public void setExtensions(List<ExtensionVO> extensions) {
        this.extensions = extensions;
    }

    public List<TemplateCustomizeExtensionVO> getCustomizeExtens() {
        return customizeExtens;
    }

    public void setCustomizeExtens(List<TemplateCustomizeExtensionVO> customizeExtens) {
        this.customizeExtens = customizeExtens;
    }

    public Long getCrlTempId() {
        return crlTempId;
    }

    public void setCrlTempId(Long crlTempId) {
        this.crlTempId = crlTempId;
    }

    /**
     * Prints every field, including the id, isInner and timestamps that JSON hides, with each list
     * element through its own toString.
     */
    @Override
    public String toString() {
        return "TemplateInfoVO{" +
                "id=" + id +
                ", code='" + code + '\'' +
                ", name='" + name + '\'' +
                ", certPatterm=" + certPatterm +
                ", keyAlg=" + keyAlg +
                ", keySize=" + keySize +
                ", signAlg='" + signAlg + '\'' +
                ", signAlgStr='" + signAlgStr + '\'' +
                ", keyLocation=" + keyLocation +
                ", maxValidity=" + maxValidity +
                ", type=" + type +
                ", isInner=" + isInner +
                ", status=" + status +
                ", openCrl=" + openCrl +
                ", baseDn='" + baseDn + '\'' +
                ", note='" + note + '\'' +
                ", gmtCreate=" + gmtCreate +
                ", gmtModified=" + gmtModified +
                ", caSignAlg='" + caSignAlg + '\'' +
                ", caSubject='" + caSubject + '\'' +
                ", showOcsp=" + showOcsp +
                ", showLdap=" + showLdap +
                ", caPathLength=" + caPathLength +
                ", userValidity=" + userValidity +
                ", caValidity=" + caValidity +
                ", crossValidity=" + crossValidity +
                ", crlTempId=" + crlTempId +
                ", extensions=" + extensions +
                ", customizeExtens=" + customizeExtens +
                '}';
    }
}
