/*
 * Paging input, defaulting to page 1 with 10 rows.
 */
package com.ralvalor.pki.common.bean;

/**
 * 分页查询参数
 */
public class Page {

    private int pageNo = 1;

    private int pageSize = 10;

    public Page() {
    }

    /**
     * A null argument keeps its default, so Page(null, 20) gives page 1 with size 20.
     */
    public Page(Integer pageNo, Integer pageSize) {
        if (null != pageNo) {
            this.pageNo = pageNo;
        }
        if (null != pageSize) {
            this.pageSize = pageSize;
        }
    }

    public int getPageNo() {
        return pageNo;
    }

    public int getPageSize() {
        return pageSize;
    }
}
