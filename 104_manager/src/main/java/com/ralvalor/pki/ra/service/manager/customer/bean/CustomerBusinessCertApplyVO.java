/*
 * Carries one request to issue a business certificate for a customer application system, and is
 * the argument type of issCustomerBusinessCertByKeyStore in CustomerSysService. It is a plain
 * mutable bean: every field is a wrapper type or a String with a getter and setter, so an unset
 * value stays null. It declares no validation annotations, so any checks are left to the code that
 * reads it. Compared with CustomerCertIssueApplyVO, it has no numeric template id but adds a
 * certificate return format.
 */
package com.ralvalor.pki.ra.service.manager.customer.bean;

public class CustomerBusinessCertApplyVO {

    /**
     * 用户系统id
     */
    private Long customerSysId;

    /**
     * 客户才用系统编号
     */
    private String customerSysNumber;


    /**
     * 证书申请DN
     */
    private String certDn;

    /**
     * 证书有效期
     */
    private Integer certValidity;

    /**
     * 签名算法
     */
    private String signAlg;

    /**
     * 密钥长度
     */
    private Integer privateKeyLength;

    /**
     * 模板编号
     */
    private String tempNo;

    /**
     * 模板参数
     */
    private String tempParas;

    /**
     * 证书返回格式
     */
    private Integer certFormat;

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

    public String getTempNo() {
        return tempNo;
    }

    public void setTempNo(String tempNo) {
        this.tempNo = tempNo;
    }

    public String getTempParas() {
        return tempParas;
    }

    public void setTempParas(String tempParas) {
        this.tempParas = tempParas;
    }

    /**
     * Returned as an Integer, so callers must handle null when the request set no format; this
     * class declares no code values for it.
     */
    public Integer getCertFormat() {
        return certFormat;
    }

    public void setCertFormat(Integer certFormat) {
        this.certFormat = certFormat;
    }

    /**
     * Prints all nine fields, including the DN and template parameters, so any log line built from
     * this object contains them in full; null fields appear as the text null.
     */
    @Override
    public String toString() {
        return "CustomerBusinessCertApplyVO{" +
                "customerSysId=" + customerSysId +
                ", customerSysNumber='" + customerSysNumber + '\'' +
                ", certDn='" + certDn + '\'' +
                ", certValidity=" + certValidity +
                ", signAlg='" + signAlg + '\'' +
                ", privateKeyLength='" + privateKeyLength + '\'' +
                ", tempNo='" + tempNo + '\'' +
                ", tempParas='" + tempParas + '\'' +
                ", certFormat=" + certFormat +
                '}';
    }
}
