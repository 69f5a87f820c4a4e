/*
 * Extends the Nutz pager with the rows of one page and clamps the page number to at least one.
 */
package com.ralvalor.pki.backup.common;

import java.util.List;

import org.nutz.dao.pager.Pager;

public class PageInfo<T> extends Pager {

    private static final long serialVersionUID = 1L;

    private List<T> list;

    public PageInfo(int pageNumber, int pageSize, int recordCount) {
        // Calls the overridden setter, so a page number of 0 or -3 is stored as 1, while page size
        // and record count pass through unchecked.
        setPageNumber(pageNumber);
        setPageSize(pageSize);
        setRecordCount(recordCount);
    }

    /**
     * 页码小于1时按1处理
     *
     * @param pageNumber 页码
     * @return Pager
     */
    @Override
    public Pager setPageNumber(int pageNumber) {
        if (pageNumber < 1) {
            pageNumber = 1;
        }
        return super.setPageNumber(pageNumber);
    }


    public List<T> getList() {
        return list;
    }


    public void setList(List<T> list) {
        this.list = list;
    }
}
