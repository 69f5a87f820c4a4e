package com.ralvalor.pki.api.home;

import com.ralvalor.pki.common.bean.Result;
import com.ralvalor.pki.vo.home.EthernetTrendVO;
import com.ralvalor.pki.vo.home.TrendVO;

import java.util.List;

public interface SummaryDetailService {

    /**
     * 保存一条摘要明细
     * @param id                    摘要ID
     * @param detailType            明细类型
     * @param subType               子类型
     * */
    void saveDetail(Long id, Integer detailType, String subType);

    /**
     * Takes an untyped List, so its element type is not checked at compile time.
     */
    void saveDetailList(List list, Integer type, Long summaryId);


    /**
     * 清除摘要
     * @param date 摘要对应日期
     * */
    void clearDetail(String date);

    /**
     * 获取签发和吊销的趋势
     * @param trendVO 请求参数
     * @return
     */
    Result getDetail(TrendVO trendVO);

    /**
     * 获取用户证书签发吊销的趋势
     * @param ethernetTrendVO 请求参数
     * @return
     */
    Result getEthernetDetail(EthernetTrendVO ethernetTrendVO);

    /**
     * Returns plain strings, not a Result.
     */
    List<String> getSubTypeByType(Integer type);
}
