/*
 * Keeps one history row per summary date, type and optional subtype. Range queries and an
 * existence check let callers read trends and decide whether a day has already been recorded.
 */
package com.ralvalor.pki.dao.homepage;

import com.ralvalor.pki.config.BaseDao;
import com.ralvalor.pki.models.SummaryHistoryDO;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.nutz.dao.Cnd;
import org.springframework.stereotype.Repository;

/**
 * @Description: 统计数量的历史记录管理
 */
@Repository
public class SummaryHistoryDao extends BaseDao {

    public void insert(SummaryHistoryDO summaryDO) {
        daoTemplate.insert(summaryDO);
    }

    public void clearByDate(String date) {
        daoTemplate.delete(SummaryHistoryDO.class, date);
    }

    /**
     * 起始日期到结束日期内，类型，子类型取对象
     */
    public List<SummaryHistoryDO> getListByDate(String startString, String endString, Integer summaryType, String summarySubType){
        // Both ends of the range are inclusive. Results come back in ascending date order, oldest
        // first.
        Cnd cnd = Cnd.where("summaryDate",">=",startString).and("summaryDate","<=",endString).and("summaryType","=", summaryType);
        // A null or empty subtype leaves the subtype unfiltered.
        if (StringUtils.isNotEmpty(summarySubType)) {
            cnd = cnd.and("summarySubType", "=", summarySubType);
        }
        return daoTemplate.query(SummaryHistoryDO.class, cnd.orderBy("summaryDate","asc"));

    }

    /**
     * 根据日期，类型判断Summary对象是否存在
     */
    public boolean existByDateAndType(String summaryDate, Integer summaryType) {
        Cnd cnd = Cnd.where("summaryDate","=",summaryDate).and("summaryType","=",summaryType);
        // Any count above zero means at least one row of that type exists for the date.
        return daoTemplate.count(SummaryHistoryDO.class, cnd)>0;
    }
}
