/*
 * Holds one page of query results: the total record count, the page count and the rows of the
 * current page. Each value is set separately; nothing here works out pageCount from recordCount,
 * so the caller must keep the two consistent.
 */
package com.ralvalor.pki.ra.service.manager;

import java.util.List;

/**
 * 分页查询结果：总记录数、总页数与当前页数据
 */
public class PageResp {

    /**
     * 总记录数
     */
    private int recordCount;

    /**
     * 总页数
     */
    private int pageCount;

    /**
     * 当前页数据
     */
    private List<?> datas;

    public int getRecordCount() {
        return recordCount;
    }

    public void setRecordCount(int recordCount) {
        this.recordCount = recordCount;
    }

    public int getPageCount() {
        return pageCount;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public List<?> getDatas() {
        return datas;
    }

    /**
     * Typed List<?>, so a page of any element type can be stored without conversion.
     */
    public void setDatas(List<?> datas) {
        this.datas = datas;
    }
}
