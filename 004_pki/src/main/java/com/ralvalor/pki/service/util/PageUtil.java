/*
 * Converts a PageInfo page into the map the front end reads, with keys pageNo, pageSize,
 * totalCount and dataList. A LinkedHashMap keeps that insertion order in serialised output. The
 * two-argument form lets the caller swap in a converted list while keeping the page's counters.
 */
package com.ralvalor.pki.service.util;

import com.ralvalor.pki.bean.PageInfo;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 分页结果转为前端使用的结构（与 CertDao.queryCertList 一致）：pageNo、pageSize、totalCount、dataList
 */
public class PageUtil {

    public static Map<String, Object> toMap(PageInfo<?> pageInfo, List<?> dataList) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("pageNo", pageInfo.getPageNumber());
        map.put("pageSize", pageInfo.getPageSize());
        map.put("totalCount", pageInfo.getTotal());
        map.put("dataList", dataList);
        return map;
    }

    /**
     * Uses the page's own list as dataList.
     */
    public static Map<String, Object> toMap(PageInfo<?> pageInfo) {
        return toMap(pageInfo, pageInfo.getList());
    }
}
