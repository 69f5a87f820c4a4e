/*
 * Pairs an RA id with the template ids to grant it, sent as one comma-separated string.
 */
package com.ralvalor.pki.ca.certmanager.service.ra.bean;

import java.io.Serializable;

/**
 * 保存RA授权模板请求
 */
public class RATemplateSaveReq implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id; // RA主键
    /**
     * Kept as raw text with no splitting or parsing here, so this bean does not reject empty or
     * malformed lists.
     */
    private String templateIds; // 模板ID，以逗号分隔

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTemplateIds() {
        return templateIds;
    }

    public void setTemplateIds(String templateIds) {
        this.templateIds = templateIds;
    }
}
