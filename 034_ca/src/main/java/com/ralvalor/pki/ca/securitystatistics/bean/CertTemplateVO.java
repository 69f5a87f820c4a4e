/*
 * Pairs a certificate template's key with its name for statistics results. Both fields are boxed
 * and start null, so a missing id can be told apart from 0.
 */
package com.ralvalor.pki.ca.securitystatistics.bean;

import java.io.Serializable;

/**
 * 统计用证书模板
 */
public class CertTemplateVO implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer id; // 模板主键
    private String templateName; // 模板名称

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getTemplateName() {
        return templateName;
    }

    public void setTemplateName(String templateName) {
        this.templateName = templateName;
    }
}
