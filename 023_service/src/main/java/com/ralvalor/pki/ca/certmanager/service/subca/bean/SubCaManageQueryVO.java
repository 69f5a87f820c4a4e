/*
 * Holds a name filter and paging values for listing subordinate CA organizations.
 */
package com.ralvalor.pki.ca.certmanager.service.subca.bean;

import java.io.Serializable;

/**
 * 下级CA机构查询条件
 */
public class SubCaManageQueryVO implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name; // 下级CA名称
    /**
     * Primitive ints, so missing paging values arrive as 0; no lower or upper bound is enforced
     * here.
     */
    private int pageNo; // 第几页
    private int pageSize; // 每页多少条

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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
