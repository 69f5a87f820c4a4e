/*
 * Serves four read-only statistics queries by mapping each StatisticsDao row to a view object. The
 * DAO does the counting and filtering; this class only copies properties across with
 * BeanUtils.copyProperties. That call copies same-named readable and writable properties, so view
 * fields with no matching DTO property keep their defaults. The only adjustments are the null-name
 * fallback in the customer list and the explicit field mapping for templates.
 */
package com.ralvalor.pki.ra.service.manager.statistics;

import com.ralvalor.pki.ra.manager.dao.StatisticsDao;
import com.ralvalor.pki.ra.manager.dao.model.CertTempDO;
import com.ralvalor.pki.ra.manager.dto.StatisticsCertDTO;
import com.ralvalor.pki.ra.manager.dto.StatisticsCustomerDTO;
import com.ralvalor.pki.ra.manager.dto.StatisticsUserDTO;
import com.ralvalor.pki.ra.service.manager.statistics.bean.CertTemplateVO;
import com.ralvalor.pki.ra.service.manager.statistics.bean.StatisticsCertVO;
import com.ralvalor.pki.ra.service.manager.statistics.bean.StatisticsCustomerVO;
import com.ralvalor.pki.ra.service.manager.statistics.bean.StatisticsUserVO;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 统计：接入实体证书、模板证书、用户数量；时间为 yyyy-MM-dd，起止须同时给出
 */
@Service
public class StatisticsServiceImpl implements StatisticsService {

    @Autowired
    StatisticsDao statisticsDao;

    /**
     * @param customerSysName 接入实体名称（模糊匹配）
     * @param startTime       起始日期
     * @param endTime         结束日期
     */
    @Override
    public List<StatisticsCustomerVO> getCustomerCertStatistics(String customerSysName, String startTime, String endTime) {
        List<StatisticsCustomerVO> list = new ArrayList<>();
        // Each DTO row, including the total row, becomes exactly one view row in the same order.
        for (StatisticsCustomerDTO dto : statisticsDao.getCustomerCertCount(customerSysName, startTime, endTime)) {
            StatisticsCustomerVO vo = new StatisticsCustomerVO();
            BeanUtils.copyProperties(dto, vo);
            // 合计行没有接入实体名称，以其标识“合计”展示
            if (null == vo.getCustomerSysName()) {
                // For example, a row whose name is null and whose number field holds the total
                // label shows that label in the name column.
                vo.setCustomerSysName(vo.getCustomerSysNumber());
            }
            list.add(vo);
        }
        return list;
    }

    /**
     * @param certTemplateName 模板名称（精确匹配）
     * @param startTime        起始日期
     * @param endTime          结束日期
     */
    @Override
    public List<StatisticsCertVO> getCertStatistics(String certTemplateName, String startTime, String endTime) {
        List<StatisticsCertVO> list = new ArrayList<>();
        // Rows are copied one-for-one without further filtering; the template-name match happens
        // in the query.
        for (StatisticsCertDTO dto : statisticsDao.getCertCount(certTemplateName, startTime, endTime)) {
            StatisticsCertVO vo = new StatisticsCertVO();
            BeanUtils.copyProperties(dto, vo);
            list.add(vo);
        }
        return list;
    }

    @Override
    public List<StatisticsUserVO> getUserStatistics(String startTime, String endTime) {
        List<StatisticsUserVO> list = new ArrayList<>();
        // Start and end dates are passed straight to the DAO without any checks here.
        for (StatisticsUserDTO dto : statisticsDao.getUserCount(startTime, endTime)) {
            StatisticsUserVO vo = new StatisticsUserVO();
            BeanUtils.copyProperties(dto, vo);
            list.add(vo);
        }
        return list;
    }

    @Override
    public List<CertTemplateVO> getCertTemplate() {
        List<CertTemplateVO> list = new ArrayList<>();
        // The fields are set by hand because the template name is called tempName on the entity
        // but templateName on the view, so copyProperties would not copy it.
        for (CertTempDO certTempDO : statisticsDao.getTemplate()) {
            CertTemplateVO vo = new CertTemplateVO();
            vo.setTempNo(certTempDO.getTempNo());
            vo.setTemplateName(certTempDO.getTempName());
            list.add(vo);
        }
        return list;
    }
}
