/*
 * Extends the Nutz Pager with the list of rows for one page and raises any page number below 1 to
 * 1.
 */
package com.ralvalor.pki.ra.manager.page;

import java.util.List;

import org.nutz.dao.pager.Pager;

/**
 * 分页信息
 */
public class PageInfo<T> extends Pager {
    private static final long serialVersionUID = 1L;
    private List<T> list;

    /**
     * 供JSON反序列化（如Redis缓存的分页）使用
     */
    public PageInfo() {
    }

    /**
     * 分页信息
     *
     * @param pageNumber  当前页码
     * @param pageSize    每页的条数
     * @param recordCount 总的条数
     */
    public PageInfo(int pageNumber, int pageSize, int recordCount) {
        // The constructor goes through the overriding setter, so new PageInfo<>(0, 10, 50) starts
        // at page 1, not 0.
        this.setPageNumber(pageNumber);
        this.setPageSize(pageSize);
        this.setRecordCount(recordCount);
    }

    @Override
    public Pager setPageNumber(int pn) {
        // 如果页码小于1，则设为1
        if (pn < 1) {
            pn = 1;
        }
        return super.setPageNumber(pn);
    }

    public List<T> getList() {
        return list;
    }

    public void setList(List<T> list) {
        this.list = list;
    }

}
