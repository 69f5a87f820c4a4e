/*
 * Maps one row of the customer_sys table to a serializable Nutz entity that describes a
 * third-party system: its identifier, name, IP address, contact details and an optional cap on how
 * many certificates can be issued for it. Its id is the value that CustomerSysCertDO and
 * CustomerSysTempDO store in customerSysId. Its customerSysNumber is copied into certificate rows
 * as a separate string.
 */
package com.ralvalor.pki.ra.manager.dao.model;

import java.io.Serializable;
import java.util.Date;

import org.nutz.dao.entity.annotation.ColDefine;
import org.nutz.dao.entity.annotation.ColType;
import org.nutz.dao.entity.annotation.Column;
import org.nutz.dao.entity.annotation.Comment;
import org.nutz.dao.entity.annotation.Id;
import org.nutz.dao.entity.annotation.Table;

/**
 * 第三方系统信息表
 */
@Table(value = "customer_sys")
@Comment("第三方系统信息表")
public class CustomerSysDO implements Serializable {

    /**
     * A fixed serialVersionUID keeps serialized instances compatible across recompiles.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 主键
     */
    @Id
    @Column("id")
    @Comment("主键")
    private long id;

    /**
     * 系统标识
     */
    @Column("customer_sys_number")
    @ColDefine(type = ColType.VARCHAR)
    @Comment("系统标识")
    private String customerSysNumber;

    /**
     * 系统名称
     */
    @Column("customer_sys_name")
    @ColDefine(type = ColType.VARCHAR)
    @Comment("系统名称")
    private String customerSysName;

    /**
     * 系统IP
     */
    @Column("customer_sys_ip")
    @ColDefine(type = ColType.VARCHAR)
    @Comment("系统IP")
    private String customerSysIp;

    /**
     * 证书数量上限
     */
    @Column("cert_count")
    @ColDefine(type = ColType.INT)
    @Comment("可签发证书数量上限，空为不限")
    private Integer certCount;

    /**
     * 联系方式
     */
    @Column("customer_sys_contact")
    @ColDefine(type = ColType.VARCHAR)
    @Comment("联系方式")
    private String customerSysContact;

    /**
     * 创建时间
     */
    @Column("gmt_create")
    @ColDefine(type = ColType.DATETIME)
    @Comment("创建时间")
    private Date gmtCreate;

    /**
     * 更新时间
     */
    @Column("gmt_update")
    @ColDefine(type = ColType.DATETIME)
    @Comment("更新时间")
    private Date gmtUpdate;

    /**
     * The id is a primitive long, so an instance that has not been saved reads 0 rather than null.
     * Code that needs to tell a new record from a stored one has to treat 0 as "not yet assigned".
     */
    public long getId() {
        return id;
    }

    public void setId(long id) {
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

    /**
     * The IP address is free text. Neither the getter nor the setter checks its format.
     */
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

    public Date getGmtCreate() {
        return gmtCreate;
    }

    public void setGmtCreate(Date gmtCreate) {
        this.gmtCreate = gmtCreate;
    }

    public Date getGmtUpdate() {
        return gmtUpdate;
    }

    public void setGmtUpdate(Date gmtUpdate) {
        this.gmtUpdate = gmtUpdate;
    }

    /**
     * A null cap means there is no limit, so test for null before unboxing. For example, "issued <
     * getCertCount()" throws NullPointerException for an unlimited system instead of evaluating to
     * true.
     */
    public Integer getCertCount() {
        return certCount;
    }

    public void setCertCount(Integer certCount) {
        this.certCount = certCount;
    }
}
