/*
 * Holds one page of a query result for the front end. The setters clamp bad input, setRecordCount
 * derives the page count from the current page size, and getOffset turns the 1-based page number
 * into the index of the first row to fetch.
 */
package com.ralvalor.pki.ca.core.common;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.ralvalor.pki.ca.core.util.json.JSONException;
import com.ralvalor.pki.ca.core.util.json.JsonMapper;

import java.io.Serializable;
import java.util.Collection;

/**
 * 分页信息，用于在controller中返回给前台的分页结果信息
 */
public class PageInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final int DEFAULT_PAGE_SIZE = 20;

    private int pageNo;
    private int pageSize;

    private int pageCount;
    private int recordCount;

    private Collection<?> datas;

    public PageInfo() {
        this.pageNo = 1;
        this.pageSize = DEFAULT_PAGE_SIZE;
    }

    public PageInfo(int pageNo, int recordCount) {
        this(pageNo, DEFAULT_PAGE_SIZE, recordCount);
    }

    public PageInfo(int pageNo, int pageSize, int recordCount) {
        this(pageNo, pageSize, recordCount, null);
    }

    /**
     * setPageSize must run before setRecordCount, because the page count is computed from whatever
     * page size is set at that moment.
     */
    public PageInfo(int pageNo, int pageSize, int recordCount, Collection<?> datas) {
        setPageNo(pageNo);
        setPageSize(pageSize);
        setRecordCount(recordCount);
        this.datas = datas;
    }

    @JsonIgnore
    public int getOffset() {
        // For pageNo 3 and pageSize 20 this gives (3 - 1) * 20 = 40.
        return (pageNo - 1) * pageSize;
    }

    @JsonIgnore
    public int getPageNo() {
        return pageNo;
    }

    /**
     * 设置第几页，页码小于1时取值为1
     * @param pageNo
     */
    public void setPageNo(int pageNo) {
        this.pageNo = pageNo < 1 ? 1 : pageNo;
    }

    @JsonIgnore
    public int getPageSize() {
        return pageSize;
    }

    /**
     * 设置每页记录数，小于1时取默认值
     * @param pageSize
     */
    public void setPageSize(int pageSize) {
        this.pageSize = (pageSize < 1 ? DEFAULT_PAGE_SIZE : pageSize);
    }

    public int getPageCount() {
        return pageCount;
    }

    public int getRecordCount() {
        return recordCount;
    }

    /**
     * 根据记录数自动计算页数
     * @param recordCount
     */
    public void setRecordCount(int recordCount) {
        this.recordCount = recordCount > 0 ? recordCount : 0;
        // Dividing as a double lets a partial last page count as a page: 45 records at pageSize 20
        // give 2.25, which rounds up to 3.
        this.pageCount = (int) Math.ceil(recordCount / (double) pageSize);
    }

    public Collection<?> getDatas() {
        return datas;
    }

    public void setDatas(Collection<?> datas) {
        this.datas = datas;
    }

    @Override
    public String toString() {
        return "PageInfo [pageNo=" + pageNo + ", pageSize=" + pageSize + ", pageCount=" + pageCount + ", recordCount="
                + recordCount + ", datas=" + datas + "]";
    }

    public static void main(String[] args) throws JSONException {
        System.out.println(JsonMapper.alwaysMapper().toJson(new PageInfo()));
    }
}
