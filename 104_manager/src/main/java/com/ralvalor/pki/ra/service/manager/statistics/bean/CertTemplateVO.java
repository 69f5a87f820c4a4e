/*
 * Pairs a template's unique number with its name as two mutable strings; the default constructor
 * leaves both null and the accessors do no checking.
 */
package com.ralvalor.pki.ra.service.manager.statistics.bean;

public class CertTemplateVO {

    private String tempNo;//模版唯一编号
    private String templateName;//模版名称

    public String getTempNo() {
        return tempNo;
    }

    public void setTempNo(String tempNo) {
        this.tempNo = tempNo;
    }

    public String getTemplateName() {
        return templateName;
    }

    public void setTemplateName(String templateName) {
        this.templateName = templateName;
    }
}
