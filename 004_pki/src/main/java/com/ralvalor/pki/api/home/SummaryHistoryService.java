package com.ralvalor.pki.api.home;

import com.ralvalor.pki.common.bean.Result;
import com.ralvalor.pki.vo.home.EthernetTrendVO;
import com.ralvalor.pki.vo.home.TrendVO;

/**
 * Dates are passed as Strings throughout, and algorithm types as int or Integer.
 */
public interface SummaryHistoryService {

    /**
     * 保存历史记录，基于指定摘要
     *
     * @param date                    对应日期
     * @param algType                 对应算法
     * @param serial                  对应流水号
     * */
    void saveHistory(String date, int algType, String serial);

    /**
     * 清除指定天数前的历史
     *
     * @param date                    天数
     * */
    void clearHistory(String date);


    /**
     * 设备证书最新签名向下趋势
     *
     * @param trendVO 签发和吊销趋势请求参数
     * @return 设备证书签发和吊销趋势
     */
    Result getHistory(TrendVO trendVO);


    /**
     * 获取单一算法的的系统或用户证书签发吊销的趋势
     * @param ethernetTrendVO
     * @return
     */
    Result getEthernetHistory(EthernetTrendVO ethernetTrendVO);


    /**
     * 是否存在
     * @param date
     * @param algType
     * @return
     */
    boolean existByDateAndType(String date, Integer algType);
}
