/*
 * Nutz entity for ra_template, linking an RA record to a certificate template with a status code
 * and timestamps; the nested enum holds the status codes.
 */
package com.ralvalor.pki.ca.certmanager.dao.models.ra;

import java.util.Date;

import org.nutz.dao.entity.annotation.Column;
import org.nutz.dao.entity.annotation.Comment;
import org.nutz.dao.entity.annotation.Id;
import org.nutz.dao.entity.annotation.Table;

@Table("ra_template")
public class TRATemplate {
    @Id
    @Comment("主键、自增")
    private Long id;

    @Column("ra_id")
    @Comment("RA标识")
    private Long raId;

    @Column("template_id")
    @Comment("模板标识")
    private Long templateId;

    /**
     * Status codes for this link: 1 is normal and 2 is deleted, read through getValue or the
     * public value field.
     */
    public enum  RATEMPLATESTATUSEnum{
        NORMAL(1),DELETE(2);

        public int value;

        RATEMPLATESTATUSEnum(int status){
            this.value=status;
        }

        public int getValue() {
            return value;
        }

    }

    @Column
    @Comment("状态")
    private Integer status;
    @Column
    @Comment("创建时间")
    private Date gmt_create;
    @Column
    @Comment("修改时间")
    private Date gmt_modified;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /**
     * Unboxes to a primitive long, so it throws NullPointerException while raId is unset;
     * getTemplateId and getStatus do the same.
     */
    public long getRaId() {
        return raId;
    }

    public void setRaId(Long raId) {
        this.raId = raId;
    }

    public long getTemplateId() {
        return templateId;
    }

    public void setTemplateId(Long templateId) {
        this.templateId = templateId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Date getGmt_create() {
        return gmt_create;
    }

    public void setGmt_create(Date gmt_create) {
        this.gmt_create = gmt_create;
    }

    public Date getGmt_modified() {
        return gmt_modified;
    }

    public void setGmt_modified(Date gmt_modified) {
        this.gmt_modified = gmt_modified;
    }
}
