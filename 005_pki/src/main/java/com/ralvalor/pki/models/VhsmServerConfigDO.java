/*
 * Maps one vhsm_server_config row, a named server address and port, to a serializable bean.
 * VhsmServerConfigDao reads and writes it: save forces status to NOT on insert, and setCurrent
 * rewrites status across all rows so that one config is marked as in use. The class holds values
 * only.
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

/**
 * VHSM服务器配置，status 为1的为当前使用的配置
 */
@Table("vhsm_server_config")
@Comment("VHSM服务器配置")
public class VhsmServerConfigDO implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Primary key for nutz. VhsmServerConfigDao.save treats a null id as a new row and a non-null
     * id as an update.
     */
    @Id
    @Column("id")
    @Comment("主键，自增")
    private Long id;

    /**
     * A display name with no uniqueness check here.
     */
    @Column("name")
    @ColDefine(type = ColType.VARCHAR)
    @Comment("配置名称")
    private String name;

    /**
     * Kept as text, so a host name or an IP address string is stored alike, with no format check.
     */
    @Column("ip")
    @ColDefine(type = ColType.VARCHAR)
    @Comment("服务器地址")
    private String ip;

    /**
     * Boxed and unchecked here, so null or values outside the TCP port range 1 to 65535 are stored
     * as given.
     */
    @Column("port")
    @ColDefine(type = ColType.INT)
    @Comment("服务器端口")
    private Integer port;

    /**
     * VhsmServerConfigDao writes this column only with IsOrNotEnum IS or NOT. save sets NOT on
     * insert, and setCurrent sets IS on one row and NOT on every other.
     */
    @Column("status")
    @ColDefine(type = ColType.INT)
    @Comment("是否当前使用，1-是；2-否")
    private Integer status;

    /**
     * On insert, VhsmServerConfigDao.save sets both timestamps to the same Date. Later saves, and
     * setCurrent for the chosen row, refresh only gmtModified.
     */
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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public Integer getPort() {
        return port;
    }

    public void setPort(Integer port) {
        this.port = port;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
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
