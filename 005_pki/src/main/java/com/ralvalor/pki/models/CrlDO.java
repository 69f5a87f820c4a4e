/*
 * Maps a row of the crl table with Nutz DAO annotations: the owning CA certificate id, a name, a
 * serial string, two update timestamps and a creation time. Neither constructor sets the primary
 * key, so id is null until it is assigned through setId or by the persistence layer. The
 * six-argument constructor fills every other column in one call. The no-argument constructor
 * leaves every field null, for the setters to fill.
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

@Table("crl")
@Comment("")
public class CrlDO implements Serializable {
    private static final long serialVersionUID = 1L;

    @Id //主键
    @Column("id")
    @Comment("主键，自增")
    private Long id;

    /**
     * This is a plain numeric link to a CA certificate row, and no foreign-key constraint is
     * declared here. Consistency between the two tables therefore rests on the callers.
     */
    @Column("ca_cert_id")
    @ColDefine(type = ColType.INT)
    @Comment("所属CA的ID")
    private Long caCertId;

    @Column("name")
    @ColDefine(type = ColType.VARCHAR)
    @Comment("名称")
    private String name;

    /**
     * The serial is stored as text rather than a number, so ordering and comparison follow string
     * rules; for example, "10" sorts before "9".
     */
    @Column("sn")
    @ColDefine(type = ColType.VARCHAR)
    @Comment("序列号")
    private String sn;

    @Column("this_update_time")
    @ColDefine(type = ColType.DATETIME)
    @Comment("本次更新时间")
    private Date thisUpdateTime;

    /**
     * Nothing here checks that this comes after thisUpdateTime; any two dates are accepted.
     */
    @Column("new_update_time")
    @ColDefine(type = ColType.DATETIME)
    @Comment("下次更新时间")
    private Date newUpdateTime;

    @Column("gmt_create")
    @ColDefine(type = ColType.DATETIME)
    @Comment("创建时间")
    private Date gmtCreate;

    public CrlDO() {
    }

    /**
     * The arguments follow column order after id. The two update dates are adjacent parameters of
     * the same type, so swapping thisUpdateTime and newUpdateTime still compiles and stores them
     * reversed.
     */
    public CrlDO(Long caCertId, String name, String sn, Date thisUpdateTime, Date newUpdateTime, Date gmtCreate) {
        this.caCertId = caCertId;
        this.name = name;
        this.sn = sn;
        this.thisUpdateTime = thisUpdateTime;
        this.newUpdateTime = newUpdateTime;
        this.gmtCreate = gmtCreate;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getCaCertId() {
        return caCertId;
    }

    public void setCaCertId(Long caCertId) {
        this.caCertId = caCertId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public Date getThisUpdateTime() {
        return thisUpdateTime;
    }

    public void setThisUpdateTime(Date thisUpdateTime) {
        this.thisUpdateTime = thisUpdateTime;
    }

    public Date getNewUpdateTime() {
        return newUpdateTime;
    }

    public void setNewUpdateTime(Date newUpdateTime) {
        this.newUpdateTime = newUpdateTime;
    }

    public Date getGmtCreate() {
        return gmtCreate;
    }

    public void setGmtCreate(Date gmtCreate) {
        this.gmtCreate = gmtCreate;
    }

    @Override
    public String toString() {
        // String fields are quoted and null fields print as the word null; embedded quotes are not
        // escaped.
        return "CrlDO{" +
                "id=" + id +
                ", caCertId=" + caCertId +
                ", name='" + name + '\'' +
                ", sn='" + sn + '\'' +
                ", thisUpdateTime=" + thisUpdateTime +
                ", newUpdateTime=" + newUpdateTime +
                ", gmtCreate=" + gmtCreate +
                '}';
    }
}
