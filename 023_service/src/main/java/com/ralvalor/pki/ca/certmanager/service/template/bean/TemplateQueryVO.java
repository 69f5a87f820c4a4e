/*
 * Holds the name, CA, type and status filters plus paging values for a template search, with no
 * checks of its own.
 */
package com.ralvalor.pki.ca.certmanager.service.template.bean;

import java.io.Serializable;

/**
 * 模板查询条件
 */
public class TemplateQueryVO implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name; // 模板名称
    /**
     * Each boxed filter may be left null independently; the paging fields below are primitive ints
     * that default to 0.
     */
    private Long caId; // CA标识
    private Integer type; // 模板类型
    private Integer status; // 模板状态
    private int pageNo; // 第几页
    /**
     * No bound is applied, so a negative or very large size passes through unchanged.
     */
    private int pageSize; // 每页多少条

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Long getCaId() {
        return caId;
    }

    public void setCaId(Long caId) {
        this.caId = caId;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public int getPageNo() {
        return pageNo;
    }

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }
}
