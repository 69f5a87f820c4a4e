/*
 * Holds the registration data of a customer application system, and is the type that
 * registerCustomerInfo and updateCustomerInfo in CustomerSysService accept. Constraint annotations
 * limit the system number, the name and the certificate cap. They apply only when a Bean
 * Validation validator checks the bean, and under that standard a null value passes each of them,
 * so every field may be left empty.
 */
package com.ralvalor.pki.ra.service.manager.customer.bean;

import java.util.List;

import javax.validation.constraints.Pattern;
import javax.validation.constraints.Size;

import org.hibernate.validator.constraints.Range;

public class CustomerSysVO {

    private Integer id;
    /**
     * The lookaheads require at least one digit and one ASCII letter anywhere in the value, and
     * the whole value must be 5 to 15 characters of any kind. For example, ab123 matches, abcde
     * fails for lacking a digit, and a1 fails for being too short.
     */
    @Pattern(regexp = "^(?=.*[0-9])(?=.*[a-zA-Z])(.{5,15})$")
    private String customerSysNumber;
    @Size(min = 1, max = 120)
    private String customerSysName;
    private String customerSysIp;
    private String customerSysContact;
    /**
     * Both bounds are inclusive, so 0 and 10000000 are rejected while 1 and 9999999 pass.
     */
    @Range(min = 1, max = 9999999, message = "可以为空；不为空时范围在1到9999999")
    private Integer maxCertCount;
    /**
     * Holds several scope codes as strings; toString prints the list's own text between single
     * quotes.
     */
    private List<String> inSysScope;//  10-web服务 ；20-业务系统 ；30-用户管理系统 ；40-用户设备终端
    /**
     * Has no constraint, unlike maxCertCount, so validation accepts any value, including
     * negatives.
     */
    private Integer issuableNum;
    private String gmtCreate;
    private String gmtUpdate;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getCustomerSysNumber() {
        return customerSysNumber;
    }

    public void setCustomerSysNumber(String customerSysNumber) {
        this.customerSysNumber = customerSysNumber;
    }

    public String getCustomerSysName() {
        return customerSysName;
    }

    public void setCustomerSysName(String customerSysName) {
        this.customerSysName = customerSysName;
    }

    public String getCustomerSysIp() {
        return customerSysIp;
    }

    public void setCustomerSysIp(String customerSysIp) {
        this.customerSysIp = customerSysIp;
    }

    public String getCustomerSysContact() {
        return customerSysContact;
    }

    public void setCustomerSysContact(String customerSysContact) {
        this.customerSysContact = customerSysContact;
    }

    public String getGmtCreate() {
        return gmtCreate;
    }

    public void setGmtCreate(String gmtCreate) {
        this.gmtCreate = gmtCreate;
    }

    public String getGmtUpdate() {
        return gmtUpdate;
    }

    public void setGmtUpdate(String gmtUpdate) {
        this.gmtUpdate = gmtUpdate;
    }

    public Integer getMaxCertCount() {
        return maxCertCount;
    }

    public void setMaxCertCount(Integer maxCertCount) {
        this.maxCertCount = maxCertCount;
    }

    public List<String> getInSysScope() {
        return inSysScope;
    }

    public void setInSysScope(List<String> inSysScope) {
        this.inSysScope = inSysScope;
    }

    public Integer getIssuableNum() {
        return issuableNum;
    }

    public void setIssuableNum(Integer issuableNum) {
        this.issuableNum = issuableNum;
    }

    @Override
    public String toString() {
        return "CustomerSysVO{" +
                "id=" + id +
                ", customerSysNumber='" + customerSysNumber + '\'' +
                ", customerSysName='" + customerSysName + '\'' +
                ", customerSysIp='" + customerSysIp + '\'' +
                ", customerSysContact='" + customerSysContact + '\'' +
                ", maxCertCount=" + maxCertCount +
                ", inSysScope='" + inSysScope + '\'' +
                ", issuableNum=" + issuableNum +
                ", gmtCreate='" + gmtCreate + '\'' +
                ", gmtUpdate='" + gmtUpdate + '\'' +
                '}';
    }
}
