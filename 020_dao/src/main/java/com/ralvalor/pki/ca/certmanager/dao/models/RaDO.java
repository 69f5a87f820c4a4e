/*
 * Maps one row of the ra table, which describes a registration authority: its name, network
 * address, base DN and a free-text note, plus creation and modification times. The class holds no
 * logic, and Nutz Dao reads and writes it through the annotations.
 */
package com.ralvalor.pki.ca.certmanager.dao.models;

import java.io.Serializable;
import java.util.Date;

import org.nutz.dao.entity.annotation.ColDefine;
import org.nutz.dao.entity.annotation.ColType;
import org.nutz.dao.entity.annotation.Column;
import org.nutz.dao.entity.annotation.Comment;
import org.nutz.dao.entity.annotation.Id;
import org.nutz.dao.entity.annotation.Table;

/**
 * <p>
 * RA表
 * </p>
 */
@Table("ra")
@Comment("RA表")
public class RaDO implements Serializable {


    private static final long serialVersionUID = 1L;

    /**
     * Auto-increment key; the database assigns it on insert, so it is null before then.
     */
    @Id
    @Column("id")
    @Comment("主键、自增")
    private Long id;

    /**
     * The Java property is raName but the column is name, so raw SQL, and anything else that works
     * on column names, must use name rather than raName.
     */
    @Column("name")
    @ColDefine(type = ColType.VARCHAR)
    @Comment("名称")
    private String raName;

    /**
     * Stored as plain text with no format check, so any string is kept exactly as given, including
     * null or a malformed address.
     */
    @Column("ip")
    @ColDefine(type = ColType.VARCHAR)
    @Comment("ip地址")
    private String ip;

    /**
     * The base DN text is stored as given; nothing here checks its syntax.
     */
    @Column("base_dn")
    @ColDefine(type = ColType.VARCHAR)
    @Comment("RA的BaseDN")
    private String baseDn;

    @Column("note")
    @ColDefine(type = ColType.VARCHAR)
    @Comment("备注")
    private String note;

    @Column("gmt_create")
    @ColDefine(type = ColType.DATETIME)
    @Comment("创建时间")
    private Date gmtCreate;

    @Column("gmt_modified")
    @ColDefine(type = ColType.DATETIME)
    @Comment("修改时间")
    private Date gmtModified;


    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getRaName() {
        return raName;
    }

    public void setRaName(String raName) {
        this.raName = raName;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getBaseDn() {
        return baseDn;
    }

    public void setBaseDn(String baseDn) {
        this.baseDn = baseDn;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public Date getGmtCreate() {
        return gmtCreate;
    }

    public void setGmtCreate(Date gmtCreate) {
        this.gmtCreate = gmtCreate;
    }

    public Date getGmtModified() {
        return gmtModified;
    }

    public void setGmtModified(Date gmtModified) {
        this.gmtModified = gmtModified;
    }
}
