/*
 * Maps one row of template_extension through Nutz DAO annotations, linking a template id to an
 * extension id with a criticality flag, the extension's value and a creation time. The class holds
 * data only, and it does not override toString, so printing an instance shows the default class
 * name and hash.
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

@Table(value = "template_extension")
@Comment("")
public class TemplateExtensionDO implements Serializable {
    
    /**
     * Fixed at 1L; changing it makes previously serialized instances fail to deserialize.
     */
    private static final long serialVersionUID = 1L;
    
    @Id
    @Column("id")
    @Comment(value = "主键")
    private Long id;
    
    @Column("template_id")
    @ColDefine(type = ColType.INT)
    @Comment(value = "模板id")
    private Long templateId;
    
    @Column("extension_id")
    @ColDefine(type = ColType.INT)
    @Comment(value = "扩展项id")
    private Long extensionId;
    
    /**
     * The flag is kept as a boxed Integer rather than a boolean, so null is possible and callers
     * must decide how to read it.
     */
    @Column("is_critical")
    @ColDefine(type = ColType.INT)
    @Comment(value = "是否关键")
    private Integer isCritical;
    
    @Column("value")
    @ColDefine(type = ColType.VARCHAR)
    @Comment(value = "扩展项值")
    private String value;
    
    /**
     * Only a creation time is kept; there is no modification timestamp, and nothing here sets this
     * one.
     */
    @Column("gmt_create")
    @ColDefine(type = ColType.DATETIME)
    @Comment(value = "创建时间")
    private Date gmtCreate;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getTemplateId() {
        return templateId;
    }

    public void setTemplateId(Long templateId) {
        this.templateId = templateId;
    }

    public Long getExtensionId() {
        return extensionId;
    }

    public void setExtensionId(Long extensionId) {
        this.extensionId = extensionId;
    }

    public Integer getIsCritical() {
        return isCritical;
    }

    public void setIsCritical(Integer isCritical) {
        this.isCritical = isCritical;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public Date getGmtCreate() {
        return gmtCreate;
    }

    public void setGmtCreate(Date gmtCreate) {
        this.gmtCreate = gmtCreate;
    }
}
