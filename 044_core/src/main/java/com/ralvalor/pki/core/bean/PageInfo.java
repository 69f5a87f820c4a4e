package com.ralvalor.pki.core.bean;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.ralvalor.pki.core.exception.JSONException;
import com.ralvalor.pki.core.utils.JsonMapper;

import java.io.Serializable;
import java.util.Collection;

/**
 * @see 分页数据
 *  
 */
public class PageInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 默认分页大小 */
    public static final int DEFAULT_PAGE_SIZE = 20;

    /** 页 */
    private int pageNo;

    /** 分页大小 */
    private int pageSize;

    /** 总页数 */
    private int pageCount;

    /** 总记录数 */
    private int recordCount;

    /** 数据 */
    private Collection<?> datas;

    /**
     * 分页信息
     */
    public PageInfo() {
        // recordCount and pageCount start at 0 here.
        this.pageNo = 1;
        this.pageSize = DEFAULT_PAGE_SIZE;
    }

    /**
     * @param pageNo
     *            页
     * @param recordCount
     *            总记录数
     */
    public PageInfo(int pageNo, int recordCount) {
        this(pageNo, DEFAULT_PAGE_SIZE, recordCount);
    }

    /**
     * @param pageNo
     *            页
     * @param pageSize
     *            分页大小
     * @param recordCount
     *            总记录数
     */
    public PageInfo(int pageNo, int pageSize, int recordCount) {
        this(pageNo, pageSize, recordCount, null);
    }

    /**
     * @param pageNo
     *            页
     * @param pageSize
     *            分页大小
     * @param recordCount
     *            总记录数
     * @param datas
     *            总集合对象
     */
    public PageInfo(int pageNo, int pageSize, int recordCount, Collection<?> datas) {
        // Order matters: pageSize must be set before recordCount, because setRecordCount divides
        // by the current pageSize to get pageCount.
        this.setPageNo(pageNo);
        this.setPageSize(pageSize);
        this.setRecordCount(recordCount);
        this.datas = datas;
    }

    /**
     * @return 偏移量
     */
    @JsonIgnore
    public int getOffset() {
        // pageNo is at least 1, so the offset is never negative. Example: page 3 with size 20
        // gives offset 40.
        return (pageNo - 1) * pageSize;
    }

    /**
     * @return 页
     */
    @JsonIgnore
    public int getPageNo() {
        return pageNo;
    }

    /**
     * @param pageNo
     *            页
     */
    public void setPageNo(int pageNo) {
        // Page numbers below 1 are clamped to 1.
        this.pageNo = (pageNo < 1) ? 1 : pageNo;
    }

    /**
     * @return 分页大小
     */
    @JsonIgnore
    public int getPageSize() {
        return pageSize;
    }

    /**
     * @param pageSize
     *            分页大小
     */
    public void setPageSize(int pageSize) {
        // A size below 1 falls back to 20. pageCount is not recomputed here, so a later size
        // change leaves it stale until setRecordCount runs again.
        this.pageSize = (pageSize < 1) ? DEFAULT_PAGE_SIZE : pageSize;
    }

    /**
     * @return 总页数
     */
    public int getPageCount() {
        return pageCount;
    }

    /**
     * @return 总记录数
     */
    public int getRecordCount() {
        return recordCount;
    }

    /**
     * @param recordCount
     *            总记录数
     */
    public void setRecordCount(int recordCount) {
        this.recordCount = (recordCount > 0) ? recordCount : 0;
        // Example: 41 records at size 20 give ceil(2.05) = 3 pages, and 0 records give 0 pages.
        this.pageCount = (int) Math.ceil((double) recordCount / (double) this.pageSize);
    }

    /**
     * 获取 数据
     * @return datas 数据
     */
    public Collection<?> getDatas() {
        return datas;
    }

    /**
     * 设置 数据
     * @param datas
     *            数据
     */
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
