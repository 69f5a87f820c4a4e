/*
 * Declares the statistics queries: per-template certificate counts filtered by template, RA and
 * start/end time strings, and per-RA counts filtered by RA and time, plus template and RA-name
 * lookups.
 */
package com.ralvalor.pki.ca.securitystatistics.service;

import com.ralvalor.pki.ca.securitystatistics.bean.CertTemplateVO;
import com.ralvalor.pki.ca.securitystatistics.bean.RaNameVO;
import com.ralvalor.pki.ca.securitystatistics.bean.StatisticsCertVO;
import com.ralvalor.pki.ca.securitystatistics.bean.StatisticsRaVO;

import java.util.List;

public interface StatisticsService {

    /**
     * 发证统计
     */
    List<StatisticsCertVO> getCertStatistics(Integer certTemplateId, Integer raId, String startTime, String endTime);

    /**
     *RA统计
     */
    List<StatisticsRaVO> getRaStatistics(Integer raId, String startTime, String endTime);


    /**
     * These lookups take no filter arguments.
     */
    List<CertTemplateVO> getCertTemplate();

    List<RaNameVO> getRaName();
}
