package com.ralvalor.pki.ra.service.manager.statistics;

import com.ralvalor.pki.ra.service.manager.statistics.bean.CertTemplateVO;
import com.ralvalor.pki.ra.service.manager.statistics.bean.StatisticsCertVO;
import com.ralvalor.pki.ra.service.manager.statistics.bean.StatisticsCustomerVO;
import com.ralvalor.pki.ra.service.manager.statistics.bean.StatisticsUserVO;

import java.util.List;

/**
 * These methods return plain lists instead of Result wrappers. Only the customer and certificate
 * statistics take a randomKey. User statistics are filtered by code or name and template alone.
 */
public interface StatisticsService {

    /**
     * 客户证书统计
     * @param codeName 客户编号或者名称
     * @param certTempNo 证书模版唯一编号
     * @return 证书签发前5的客户统计信息
     */
    List<StatisticsCustomerVO> getCustomerCertStatistics(String codeName, String certTempNo, String randomKey);

    /**
     * 证书统计
     * @param codeName 客户编号或者名称
     * @param certTempNo 证书模版唯一编号
     * @return 证书模版使用前5的统计信息
     */
    List<StatisticsCertVO> getCertStatistics(String codeName, String certTempNo, String randomKey);


    /**
     * 获取用户注册统计
     * @param codeName 客户编号或者名称
     * @param certTempNo 证书模版或者客户编号
     * @return 用户注册记录统计
     */
    List<StatisticsUserVO> getUserStatistics(String codeName, String certTempNo);

    /**
     * 获取证书模版
     * @return
     */
    List<CertTemplateVO> getCertTemplate();
}
