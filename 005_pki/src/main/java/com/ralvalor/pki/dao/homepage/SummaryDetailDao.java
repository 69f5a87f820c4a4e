/*
 * Stores and queries the fine-grained rows of summary_detail, each keyed by summary date, type,
 * optional subtype and summary_time. Reads filter by date and type and return rows in ascending
 * summary_time order. Deletion targets a type at one exact timestamp. saveList and getSubType
 * support bulk writes and listing the subtypes present for one day.
 */
package com.ralvalor.pki.dao.homepage;

import com.ralvalor.pki.config.BaseDao;
import com.ralvalor.pki.models.SummaryDetailDO;

import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.nutz.dao.Cnd;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.stereotype.Repository;
import org.springframework.util.CollectionUtils;

/**
 * @Description: 统计详细信息的数量管理
 */
@Repository
public class SummaryDetailDao extends BaseDao {

    public void insert(SummaryDetailDO summaryDO) {
        daoTemplate.insert(summaryDO);
    }

    public void clearByDate(String date) {
        daoTemplate.delete(SummaryDetailDO.class, date);
    }

    /**
     * 根据日期,类型,子类型取对象
     */
    public List<SummaryDetailDO> getList(String date, Integer summaryType, String summarySubType){
        Cnd cnd = Cnd.where("summaryDate","=",date).and("summaryType","=",summaryType);
        // A null or empty subtype adds no filter, so rows of every subtype for that date and type
        // are returned.
        if (StringUtils.isNotEmpty(summarySubType)) {
            cnd = cnd.and("summarySubType", "=", summarySubType);
        }
        return daoTemplate.query(SummaryDetailDO.class, cnd.orderBy("summary_time","asc"));

    }

    public void delete(Integer summaryType, Long summaryTime) {
        String sql = "delete from summary_detail " +
                "where summary_type = :summaryType " +
                "and summary_time = :summaryTime ";
        MapSqlParameterSource params = new MapSqlParameterSource();
        params.addValue("summaryType", summaryType);
        // summaryTime is epoch milliseconds converted to a Date for the comparison, so it must
        // match the stored summary_time exactly. It must not be null, because it is unboxed.
        params.addValue("summaryTime", new Date(summaryTime));
        daoTemplate.deleteBySql(sql, params);
    }

    public void saveList(List dataList){
        // A null or empty list returns without touching the database.
        if(CollectionUtils.isEmpty(dataList)){
            return;
        }
        for(Object object : dataList){
            // The list is raw, so each element is inserted one at a time according to its own
            // entity mapping.
            daoTemplate.insert(object);
        }
    }

    public List<String> getSubType(Integer summaryType, String date) {
        String sql = "select distinct summary_sub_type " +
                "from summary_detail " +
                "where summary_type = :summaryType " +
                "and summary_date = :summaryDate";
        MapSqlParameterSource params = new MapSqlParameterSource();
        params.addValue("summaryType", summaryType);
        params.addValue("summaryDate", date);
        // Reads only the summary_sub_type column, giving each distinct subtype once for that type
        // and day.
        return daoTemplate.queryColumnForList(sql, params, "summary_sub_type");
    }
}
