/*
 * Maps rows of the template_user_cert table through Nutz, tying a user certificate serial number
 * to a template and a flag for whether CRL is opened separately for it. It is not Serializable,
 * unlike the other models.
 */
package com.ralvalor.pki.ca.certmanager.dao.models;

import org.nutz.dao.entity.annotation.ColDefine;
import org.nutz.dao.entity.annotation.ColType;
import org.nutz.dao.entity.annotation.Column;
import org.nutz.dao.entity.annotation.Comment;
import org.nutz.dao.entity.annotation.Id;
import org.nutz.dao.entity.annotation.Table;

@Table("template_user_cert")
public class TemplateUserCertDO {

    @Id
    @Column("id")
    @Comment("主键、自增")
    private Long id;
    /**
     * Column width is 32 characters, so longer serial numbers will not fit.
     */
    @Column("sn")
    @ColDefine(type = ColType.VARCHAR,width = 32)
    @Comment("证书sn")
    private String sn;
    /**
     * Primitive boolean stored in a one-digit INT column; it defaults to false, so a new object
     * never carries null for this flag.
     */
    @Column("open_crl")
    @ColDefine(type = ColType.INT,width = 1)
    @Comment("是否单独开启crl")
    private boolean openCrl;
    @Column("template_id")
    @ColDefine(type = ColType.INT,width = 20)
    @Comment("模板id")
    private Long templateId;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public boolean isOpenCrl() {
        return openCrl;
    }

    public void setOpenCrl(boolean openCrl) {
        this.openCrl = openCrl;
    }

    public Long getTemplateId() {
        return templateId;
    }

    public void setTemplateId(Long templateId) {
        this.templateId = templateId;
    }
}
