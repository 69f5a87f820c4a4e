/*
 * Carries one save of template choices for a customer system, which it names by id. It passes two
 * template-number strings: the newly selected templates and those already bound. It is the
 * argument of saveCustomerTemplates.
 */
package com.ralvalor.pki.ra.service.manager.customer.bean;

import java.io.Serializable;

/**
 * 保存客户系统模板VO
 */
public class CustomerTemplateSaveVO implements Serializable {

    private Long customsysId;
    /**
     * Each string may hold several template numbers; this class does not fix how they are
     * separated.
     */
    private String tempCanNos;// 新勾选的模板
    private String tempAuthNos;// 已经和安全花名单绑定的模板

    public Long getCustomsysId() {
        return customsysId;
    }

    public void setCustomsysId(Long customsysId) {
        this.customsysId = customsysId;
    }

    public String getTempCanNos() {
        return tempCanNos;
    }

    public void setTempCanNos(String tempCanNos) {
        this.tempCanNos = tempCanNos;
    }

    public String getTempAuthNos() {
        return tempAuthNos;
    }

    public void setTempAuthNos(String tempAuthNos) {
        this.tempAuthNos = tempAuthNos;
    }

    @Override
    public String toString() {
        return "CustomerTemplateSaveVO{" +
                "customsysId=" + customsysId +
                ", tempCanNos='" + tempCanNos + '\'' +
                ", tempAuthNos='" + tempAuthNos + '\'' +
                '}';
    }
}
