/*
 * Holds the paging values and optional role name filter for a role list query, starting at page 1
 * with 10 rows.
 */
package com.ralvalor.pki.vo.role;

/**
 * 角色分页查询条件
 */
public class RoleListQueryVO {

    /** 角色名称 */
    private String name;

    /** 页码 */
    private Integer pageNo = 1;

    /** 分页大小 */
    private Integer pageSize = 10;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getPageNo() {
        return pageNo;
    }

    /**
     * A null passed here overrides the default of 1.
     */
    public void setPageNo(Integer pageNo) {
        this.pageNo = pageNo;
    }

    public Integer getPageSize() {
        return pageSize;
    }

    public void setPageSize(Integer pageSize) {
        this.pageSize = pageSize;
    }
}
