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
     * @param customerSysName 接入实体名称（模糊匹配）
     * @param startTime 起始日期
     * @return 证书签发前5的客户统计信息
     */
    List<StatisticsCustomerVO> getCustomerCertStatistics(String customerSysName, String startTime, String endTime);

    /**
     * 证书统计
     * @param certTemplateName 模板名称（精确匹配）
     * @param startTime 起始日期
     * @return 证书模版使用前5的统计信息
     */
    List<StatisticsCertVO> getCertStatistics(String certTemplateName, String startTime, String endTime);


    /**
     * 获取用户注册统计
     * @param startTime
     * @param endTime
     * @return 用户注册记录统计
     */
    List<StatisticsUserVO> getUserStatistics(String startTime, String endTime);

    /**
     * 获取证书模版
     * @return
     */
    List<CertTemplateVO> getCertTemplate();
}
