/*
 * Carries one request to issue a customer application system certificate, and is the argument type
 * of issCustomerCertByKeyStore in CustomerSysService. It holds the JSON fields listed in the class
 * comment, plus the system number and a numeric template id kept beside the template number. Every
 * field is a nullable wrapper type or String behind a getter and setter, with no validation
 * annotations.
 */
package com.ralvalor.pki.ra.service.manager.customer.bean;

/**
 * <pre>
 *      证书请求参数
 *      {
 *          customerSysId : 用户应用系统ID
 *          certDn : 证书请求DN
 *          certValidity ：证书有效期
 *          signAlg : 签名算法
 *          privateKeyLength : 密钥长度
 *          tempNo : 模板编号
 *          tempParas : 模板参数
 *      }
 *
 * </pre>
 */
public class CustomerCertIssueApplyVO {

    /** 用户系统id */
    private Long customerSysId;

    /** 客户才用系统编号 */
    private String customerSysNumber;

    /** 证书申请DN */
    private String certDn;

    /** 证书有效期 */
    private Integer certValidity;

    /** 签名算法 */
    private String signAlg;

    /** 密钥长度 */
    private Integer privateKeyLength;

    /** 模板ID */
    private Long tempId;

    /** 模板编号 */
    private String tempNo;

    /** 模板参数 */
    private String tempParas;

    public Long getCustomerSysId() {
        return customerSysId;
    }

    public void setCustomerSysId(Long customerSysId) {
        this.customerSysId = customerSysId;
    }

    public String getCustomerSysNumber() {
        return customerSysNumber;
    }

    public void setCustomerSysNumber(String customerSysNumber) {
        this.customerSysNumber = customerSysNumber;
    }

    public String getCertDn() {
        return certDn;
    }

    public void setCertDn(String certDn) {
        this.certDn = certDn;
    }

    public Integer getCertValidity() {
        return certValidity;
    }

    public void setCertValidity(Integer certValidity) {
        this.certValidity = certValidity;
    }

    public String getSignAlg() {
        return signAlg;
    }

    public void setSignAlg(String signAlg) {
        this.signAlg = signAlg;
    }

    public Integer getPrivateKeyLength() {
        return privateKeyLength;
    }

    public void setPrivateKeyLength(Integer privateKeyLength) {
        this.privateKeyLength = privateKeyLength;
    }

    /**
     * A template can be given by this numeric id and also by tempNo; the bean does not tie the two
     * together, so a caller may set either, both or neither.
     */
    public Long getTempId() {
        return tempId;
    }

    public void setTempId(Long tempId) {
        this.tempId = tempId;
    }

    public String getTempNo() {
        return tempNo;
    }

    public void setTempNo(String tempNo) {
        this.tempNo = tempNo;
    }

    /**
     * Held as one plain string. This class overrides no toString, so logging the bean prints the
     * default class name and hash code rather than these fields.
     */
    public String getTempParas() {
        return tempParas;
    }

    public void setTempParas(String tempParas) {
        this.tempParas = tempParas;
    }
}
