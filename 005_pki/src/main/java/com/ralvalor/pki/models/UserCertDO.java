/*
 * Maps one row of the user_cert table, which links a user and a device to a certificate by their
 * numeric ids and records the creation time. Nutz reads and writes it through the @Table and
 * @Column bindings, and the class only holds the values.
 */
package com.ralvalor.pki.models;

import java.io.Serializable;
import java.util.Date;

import org.nutz.dao.entity.annotation.ColDefine;
import org.nutz.dao.entity.annotation.ColType;
import org.nutz.dao.entity.annotation.Column;
import org.nutz.dao.entity.annotation.Comment;
import org.nutz.dao.entity.annotation.Id;
import org.nutz.dao.entity.annotation.Table;

@Table("user_cert")
@Comment("")
public class UserCertDO implements Serializable {

    /**
     * A fixed serialVersionUID stops Java serialization from deriving one from the class shape, so
     * adding a field later does not by itself make earlier serialized instances unreadable.
     */
    private static final long serialVersionUID = 1L;

    /**
     *  ID
    */
    @Id
    @Column("id")
    @Comment("")
    private Long id;

    /**
     *  设备表ID
    */
    @Column("device_id")
    @ColDefine(type=ColType.INT)
    @Comment("设备表ID")
    private Long deviceId;

    /**
     *  用户表ID
    */
    @Column("user_id")
    @ColDefine(type=ColType.INT)
    @Comment("用户表ID")
    private Long userId;

    /**
     *  证书ID,双证书时为签名证书ID
    */
    @Column("cert_id")
    @ColDefine(type=ColType.INT)
    @Comment("证书ID,双证书时为签名证书ID")
    private Long certId;

    /**
     *  创建时间
    */
    @Column("gmt_create")
    @ColDefine(type=ColType.DATETIME)
    @Comment("创建时间")
    private Date gmtCreate;


    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(Long deviceId) {
        this.deviceId = deviceId;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public Long getCertId() {
        return certId;
    }

    public void setCertId(Long certId) {
        this.certId = certId;
    }

    /**
     * Returns the stored Date itself, so changes the caller makes to it reach this object.
     */
    public Date getGmtCreate() {
        return gmtCreate;
    }

    public void setGmtCreate(Date gmtCreate) {
        this.gmtCreate = gmtCreate;
    }

}
