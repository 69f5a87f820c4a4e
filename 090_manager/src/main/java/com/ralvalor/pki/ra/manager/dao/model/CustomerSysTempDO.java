/*
 * Maps the customer_sys_temp link table, where each row pairs a third-party system id with a
 * certificate template number. Templates are referenced here only by tempNo, while
 * CustomerSysCertDO stores both a tempId and a tempNo. Nothing in the class stops the same system
 * and template from being paired more than once.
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

@Table("customer_sys_temp")
@Comment("系统模板关联表")
public class CustomerSysTempDO implements Serializable {

    /**
     * A fixed serialVersionUID keeps serialized instances compatible.
     */
    private static final long serialVersionUID = 1L;

    /**
     * id
     */
    @Id
    @Column("id")
    @Comment("")
    private Long id;

    /**
     * 第三方系统主键ID
     */
    @Column("customer_sys_id")
    @ColDefine(type = ColType.INT)
    @Comment("第三方系统主键ID")
    private Long customerSysId;

    /**
     * 模板编号
     */
    @Column("temp_no")
    @ColDefine(type = ColType.VARCHAR)
    @Comment("模板编号")
    private String tempNo;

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
     * The id is boxed and stays null on a new instance until it is set or assigned by the Dao.
     */
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /**
     * Holds the CustomerSysDO id that this pairing belongs to. A boxed null means the link has not
     * been set.
     */
    public Long getCustomerSysId() {
        return customerSysId;
    }

    public void setCustomerSysId(Long customerSysId) {
        this.customerSysId = customerSysId;
    }

    /**
     * The template number is a string, so compare it with equals, not ==.
     */
    public String getTempNo() {
        return tempNo;
    }

    public void setTempNo(String tempNo) {
        this.tempNo = tempNo;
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
}
