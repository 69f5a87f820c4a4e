/*
 * Holds one page of a query result together with the numbers needed to fetch it.
 */
package com.ralvalor.pki.bean;

import java.util.List;

/**
 * 分页结果：页码、分页大小、总记录数及当前页数据
 */
public class PageInfo<T> {

    private int pageNumber;

    private int pageSize;

    private int total;

    private List<T> list;

    public PageInfo(int pageNumber, int pageSize, int total) {
        // A page number below 1 is raised to 1, so 0 or -5 become page 1; pageSize is not checked.
        this.pageNumber = pageNumber < 1 ? 1 : pageNumber;
        this.pageSize = pageSize;
        this.total = total;
    }

    /**
     * 偏移量，页码从1开始
     */
    public int getOffset() {
        // Example: page 3 with size 10 gives an offset of (3 - 1) * 10 = 20, so rows 21 to 30 are
        // read.
        return (pageNumber - 1) * pageSize;
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public int getPageSize() {
        return pageSize;
    }

    public int getTotal() {
        return total;
    }

    public List<T> getList() {
        return list;
    }

    public void setList(List<T> list) {
        this.list = list;
    }
}
