/*
 * Nutz entity for the template_extension table, linking one certificate template to one extension
 * item with a criticality flag, a string value and a creation time. Nutz reads the annotations to
 * map fields to columns and to build the table definition.
 */
package com.ralvalor.pki.ca.certmanager.dao.models.openapi;

import java.io.Serializable;
import java.sql.Date;

import org.nutz.dao.entity.annotation.ColDefine;
import org.nutz.dao.entity.annotation.ColType;
import org.nutz.dao.entity.annotation.Column;
import org.nutz.dao.entity.annotation.Comment;
import org.nutz.dao.entity.annotation.Id;
import org.nutz.dao.entity.annotation.Table;

/**
 * 证书模板扩展项表
 *
 */

@Table("template_extension")
@Comment("证书模板扩展项表")
public class TemplateExtension implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @Column("id")
    @Comment("主键、自增")
    private Long id;

    @Column("template_id")
    @ColDefine(type = ColType.INT)
    @Comment("模板ID")
    private Long templateId;

    @Column("extension_id")
    @ColDefine(type = ColType.INT)
    @Comment("扩展项ID")
    private Long extensionId;

    /**
     * Only 1 (critical) and 2 (not critical) are meaningful here; a Boolean-style 0 matches
     * neither.
     */
    @Column("is_critical")
    @ColDefine(type = ColType.INT)
    @Comment("是否关键，1-是；2-否")
    private Integer isCritical;

    @Column("value")
    @ColDefine(type = ColType.VARCHAR)
    @Comment("扩展项值")
    private String value;

    /**
     * Typed as java.sql.Date, unlike the java.util.Date used by the ra entities.
     */
    @Column("gmt_create")
    @ColDefine(type = ColType.DATETIME)
    @Comment("创建时间")
    private Date gmtCreate;

    /**
     * Accessors keep the field name's lowercase first letter (setid, gettemplateId), so callers
     * must use these exact spellings.
     */
    public void setid(Long id) {
        this.id = id;
    }

    public Long getid() {
        return this.id;
    }

    public void settemplateId(Long templateId) {
        this.templateId = templateId;
    }

    public Long gettemplateId() {
        return this.templateId;
    }

    public void setextensionId(Long extensionId) {
        this.extensionId = extensionId;
    }

    public Long getextensionId() {
        return this.extensionId;
    }

    public void setisCritical(Integer isCritical) {
        this.isCritical = isCritical;
    }

    public Integer getisCritical() {
        return this.isCritical;
    }

    public void setvalue(String value) {
        this.value = value;
    }

    public String getvalue() {
        return this.value;
    }

    public void setgmtCreate(Date gmtCreate) {
        this.gmtCreate = gmtCreate;
    }

    public Date getgmtCreate() {
        return this.gmtCreate;
    }

}
