/*
 * Serializable form object for one certificate template: save and update take it as input, and
 * lookups return it as the template's detail. Its Bean Validation checks are split by groups named
 * for save, update and status update. Constraints that name no group (code length, name length,
 * baseDn, issueCertType, extension count) run only when the Default group is validated. Jackson
 * skips id, isInner and both timestamps. toString renders the fields with Chinese labels and turns
 * the key location and type codes into text.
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

/**
 * @description 模板信息类
 */
public class TemplateInfoVO implements Serializable {

  /**
   * A fixed serialVersionUID keeps earlier serialized instances readable as long as the field
   * layout stays compatible; changing it makes them fail to deserialize.
   */
  private static final long serialVersionUID = 1L;

  /**
   * 模板ID
   */
  private Long id;

  /**
   * CA ID
   */
  private Long caId;

  /**
   * 模板编码，必须字段，模板如果被引用后禁用模板编辑
   */
  @NotEmpty(groups = {UpdateTemplate.class, UpdateTemplateStatus.class})
  @Size(min = 4, max = 4)
  private String code;

  /**
   * 模板名称，必须字段，模板如果被引用后禁用模板编辑
   */
  @NotEmpty(groups = {SaveTemplate.class, UpdateTemplate.class})
  @Size(max = 30)
  private String name;

  /**
   * 证书机制，非必填，模板如果被引用后禁用模板编辑
   * 1：单证书；2：双证书
   */
  private Integer certPatterm;

  /**
   * 密钥算法 1：SM2
   * 2：RSA
   */
  @NotNull(groups = {SaveTemplate.class, UpdateTemplate.class})
  @Range(min = 1, max = 2)
  private Integer keyAlg;

  /**
   * 密钥长度，限定为256
   */
  @NotNull(groups = {SaveTemplate.class, UpdateTemplate.class})
  @Range(min = 256, max = 256)
  private Integer keySize;

  /**
   * 签名算法，1：SM3_SM2
   */
  @NotEmpty(groups = {SaveTemplate.class, UpdateTemplate.class})
  @Range(min = 1, max = 1)
  private String signAlg;

  /**
   * 签名算法字符串
   */
  private String signAlgStr;

  /**
   * 密钥生成位置，1：密钥管理中心；2：终端实体
   */
  @NotNull(groups = {SaveTemplate.class, UpdateTemplate.class})
  @Range(min = 1, max = 2)
  private Integer keyLocation;

  /**
   * 证书最大有效期，不超过99999
   */
  @NotNull(groups = {SaveTemplate.class, UpdateTemplate.class})
  @Range(max = 99999)
  private Integer maxValidity;

  /**
   * 模板类型，1：用户证书模板；2：CA证书模板；3：交叉证书模板
   */
  @NotNull(groups = {SaveTemplate.class, UpdateTemplate.class})
  @Range(min = 1, max = 3)
  private Integer type;

  /**
   * 是否内置模板(1否  2是)
   */
  private Integer isInner;

  /**
   * 模板的状态
   * 1：待启用；2：正常；3：停用
   */
  @NotNull(groups = {UpdateTemplateStatus.class})
  @Range(min = 2, max = 3, groups = {UpdateTemplateStatus.class})
  private Integer status;

  /**
   * 是否引用CRL模板
   */
  private Boolean openCrl;

  /**
   * baseDN
   */
  @NotBlank
  private String baseDn;

  /**
   * 证书发放类型 1:下发证书， 0：不下发， 2：下发普通证书
   */
  @NotNull
  @Range(min = 0, max = 2)
  private Integer issueCertType;

  /**
   * The userCA field is declared further down; Java allows a member to be used before its
   * declaration.
   */
  public String getUserCA() {
    return userCA;
  }

  public void setUserCA(String userCA) {
    this.userCA = userCA;
  }

  /**
   * 对应的CA证书编码，为了方便对单个CA证书
   * 进行为ca证书生成模板。
   */
  private String userCA;

  /**
   * 描述
   */
  private String note;

  /**
   * 创建时间
   */
  private Date gmtCreate;

  /**
   * 修改时间
   */
  private Date gmtModified;

  /**
   * 为CA证书生成模板的时候使用字段：CA签名算法，非空时使用
   */
  private String caSignAlg;

  /**
   * 为CA证书生成模板的时候使用字段：CA主题，非空时使用
   */
  private String caSubject;

  /**
   * 为CA证书生成模板的时候使用字段：是否包含OCSP访问URL地址，非空时使用
   */
  private Boolean showOcsp;

  /**
   * 为CA证书生成模板的时候使用字段：是否包含LDAP访问URL地址，非空时使用
   */
  private Boolean showLdap;

  /**
   * 为CA证书生成模板的时候使用字段：CA证书路径长度，非空时使用
   */
  private Integer caPathLength;

  /**
   * 用户证书默认有效期，单位：天，为用户证书生成模板的时候使用字段
   */
  private Integer userValidity;

  /**
   * CA证书默认有效期，单位：天，为CA证书生成模板的时候使用字段
   */
  private Integer caValidity;

  /**
   * 交叉证书默认有效期，单位：天，为交叉证书生成模板的时候使用字段
   */
  private Integer crossValidity;
  /**
   * 关联CRL模板ID
   */
  private Long crlTempId;

  /**
   * 模板参数列表
   */
  @Valid
  @NotNull(groups = {SaveTemplate.class, UpdateTemplate.class})
  @Size(min = 1)
  private List<ExtensionVO> extensions;
  /**
   * 自定义参数列表
   */
  private List<TemplateCustomizeExtensionVO> customizeExtens;

  @JsonIgnore
  public Long getId() {
    return id;
  }

  public void setId(Long id) {
    this.id = id;
  }

  public Long getCaId() {
    return caId;
  }

  public void setCaId(Long caId) {
    this.caId = caId;
  }

  /**
   * code must be non-empty under UpdateTemplate and UpdateTemplateStatus. The exactly-4-characters
   * rule names no group, so it runs only in Default validation and lets null pass: "AB12" passes,
   * "AB123" fails.
   */
  public String getCode() {
    return code;
  }

  public void setCode(String code) {
    this.code = code;
  }

  /**
   * name is required under SaveTemplate and UpdateTemplate; the 30-character limit applies only
   * under the Default group.
   */
  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  /**
   * The property name certPatterm is used as spelled, so JSON and bean binding use that spelling.
   * The field has no constraints; its comment gives 1 for single and 2 for dual certificates.
   */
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

  /**
   * A range of 256 to 256 allows exactly one value, so 2048 fails validation.
   */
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

  /**
   * Only 1 or 2 pass validation; keyLocationDesc turns these codes into the text that toString
   * prints.
   */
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

  /**
   * Accepted values are 1 to 3; typeDesc turns them into labels for toString.
   */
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

  /**
   * The 2..3 range applies only to the UpdateTemplateStatus group, so a status change can set 2 or
   * 3 but never back to 1; save and update do not check status.
   */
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
   * Non-null and 0 to 2 are checked only in Default validation; a validation run limited to the
   * save or update group leaves issueCertType unchecked.
   */
  public Integer getIssueCertType() {
    return issueCertType;
  }

  public void setIssueCertType(Integer issueCertType) {
    this.issueCertType = issueCertType;
  }

  /**
   * Nulls print as "null", and each default validity is followed by the day unit, so a
   * userValidity of 365 prints as 用户证书模板默认有效期365天. Status, caId, userCA, isInner, openCrl,
   * showOcsp, showLdap and issueCertType are not included.
   */
  @Override
  public String toString() {
    return "模板信息{" +
               "模板ID：" + id +
               ", 模板编码：" + code +
               ", 模板名称：" + name +
               ", 证书机制：" + certPatterm +
               ", 密钥算法：" + keyAlg +
               ", 密钥长度：" + keySize +
               ", 签名算法：" + signAlgStr +
               ", 密钥产生位置：" + this.keyLocationDesc(keyLocation) +
               ", 最大有效期：" + maxValidity +
               ", 模板类型：" + this.typeDesc(type) +
               ", 自定义baseDn：" + baseDn +
               ", 模板描述：" + note +
               ", 创建时间：" + gmtCreate +
               ", 修改时间：" + gmtModified +
               ", CA签名算法：" + caSignAlg +
               ", CA证书主题：" + caSubject +
               ", CA证书路径长度：" + caPathLength +
               ", 用户证书模板默认有效期" + userValidity + "天" +
               ", CA证书模板默认有效期" + caValidity + "天" +
               ", 交叉证书模板默认有效期" + crossValidity + "天" +
               ", 关联CRL模板ID：" + crlTempId +
               ", 扩展项列表：" + extensions +
               ", 自定义扩展项集合：" + customizeExtens +
               '}';
  }

  /**
   * The null check comes first so the later comparisons never unbox null. Codes other than 1 and 2
   * return null, which toString prints as "null".
   */
  private String keyLocationDesc(Integer keyLocation) {
    if (keyLocation == null) {
      return null;
    } else if (keyLocation == 1) {
      return "密钥管理中心";
    } else if (keyLocation == 2) {
      return "终端实体";
    } else {
      return null;
    }
  }

  /**
   * Maps 1 to 否 and 2 to 是; any other code yields null.
   */
  private String isInnerDesc(Integer isInner) {
    if (isInner == 1) {
      return "否";
    } else if (isInner == 2) {
      return "是";
    } else {
      return null;
    }
  }

  /**
   * Same pattern as keyLocationDesc: null returns early, and 1, 2 and 3 map to labels, for example
   * 2 gives CA证书模板.
   */
  private String typeDesc(Integer type) {
    if (type == null) {
      return null;
    } else if (type == 1) {
      return "用户证书模板";
    } else if (type == 2) {
      return "CA证书模板";
    } else if (type == 3) {
      return "交叉证书模板";
    } else {
      return null;
    }
  }

  /**
   * Maps 1 to 待启用, 2 to 正常 and 3 to 停用; any other code yields null.
   */
  private String statusDesc(Integer status) {
    if (status == 1) {
      return "待启用";
    } else if (status == 2) {
      return "正常";
    } else if (status == 3) {
      return "停用";
    } else {
      return null;
    }
  }

  /**
   * Takes a primitive boolean and returns 是 for true and 否 for false; showOcspDesc and
   * showLdapDesc below use the same mapping.
   */
  private String openCrlDesc(boolean openCrl) {
    if (openCrl) {
      return "是";
    } else {
      return "否";
    }
  }

  private String showOcspDesc(boolean showOcsp) {
    if (showOcsp) {
      return "是";
    } else {
      return "否";
    }
  }

  private String showLdapDesc(boolean showLdap) {
    if (showLdap) {
      return "是";
    } else {
      return "否";
    }
  }

}
