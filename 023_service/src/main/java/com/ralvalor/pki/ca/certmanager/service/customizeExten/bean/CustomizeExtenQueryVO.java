/*
 * Holds the filter and paging values for a paged search of custom extensions, passed to
 * CustomizeExtenService.getCustomizeExtenList. It carries data only, through plain getters and
 * setters, with no validation or defaults of its own.
 */
package com.ralvalor.pki.ca.certmanager.service.customizeExten.bean;

import java.io.Serializable;

/**
 * 功能描述： 自定义扩展项查询条件
 */
public class CustomizeExtenQueryVO implements Serializable {

    private static final long serialVersionUID = 1L;

    private String customizeExtenName; //自定义扩展项名称
    private String customizeExtenOid; //自定义扩展项Oid
    /**
     * Encode type and status are boxed Integers, so an unset filter stays null and can be told
     * apart from a real value.
     */
    private Integer encodeType; //编码方式
    private Integer useStatus; //状态
    /**
     * Page number and page size are primitives, so when the caller never sets them they default to
     * 0 rather than null.
     */
    private int pageNo; //页数
    private int pageSize; //每页大小

    public String getCustomizeExtenName() {
        return customizeExtenName;
    }

    public void setCustomizeExtenName(String customizeExtenName) {
        this.customizeExtenName = customizeExtenName;
    }

    public String getCustomizeExtenOid() {
        return customizeExtenOid;
    }

    public void setCustomizeExtenOid(String customizeExtenOid) {
        this.customizeExtenOid = customizeExtenOid;
    }

    public Integer getEncodeType() {
        return encodeType;
    }

    public void setEncodeType(Integer encodeType) {
        this.encodeType = encodeType;
    }

    public Integer getUseStatus() {
        return useStatus;
    }

    public void setUseStatus(Integer useStatus) {
        this.useStatus = useStatus;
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

    @Override
    public String toString() {
        // Prints every field, including nulls as "null", which makes it usable for logging the
        // whole query.
        return "CustomizeExtenQueryVO{" +
                "customizeExtenName='" + customizeExtenName + '\'' +
                ", customizeExtenOid='" + customizeExtenOid + '\'' +
                ", encodeType=" + encodeType +
                ", useStatus=" + useStatus +
                ", pageNo=" + pageNo +
                ", pageSize=" + pageSize +
                '}';
    }
}
