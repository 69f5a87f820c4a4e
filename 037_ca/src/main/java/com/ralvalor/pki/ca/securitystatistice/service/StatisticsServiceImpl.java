/*
 * Turns statistics query results into view objects: certificate counts per template, operation
 * counts per RA, and the template and RA id/name pairs used as filter choices. Each method runs
 * one StatisticsDao query and copies each returned row into a new VO, keeping the DAO's order. An
 * empty result gives an empty list.
 */
package com.ralvalor.pki.ca.securitystatistice.service;

import com.ralvalor.pki.ca.certmanager.dao.TemplateDao;
import com.ralvalor.pki.ca.certmanager.dao.models.RaDO;
import com.ralvalor.pki.ca.certmanager.dao.models.TemplateDO;
import com.ralvalor.pki.ca.securitystatistics.bean.CertTemplateVO;
import com.ralvalor.pki.ca.securitystatistics.bean.RaNameVO;
import com.ralvalor.pki.ca.securitystatistics.bean.StatisticsCertVO;
import com.ralvalor.pki.ca.securitystatistics.bean.StatisticsRaVO;
import com.ralvalor.pki.ca.securitystatistics.dao.StatisticsDao;
import com.ralvalor.pki.ca.securitystatistics.dao.models.StatisticsCertDTO;
import com.ralvalor.pki.ca.securitystatistics.dao.models.StatisticsRaDTO;
import com.ralvalor.pki.ca.securitystatistics.service.StatisticsService;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * @Description: 证书查询接口实现类
 */
@Service
public class StatisticsServiceImpl implements StatisticsService {
    /**
     * Every method's data comes from this DAO; a null list returned by it would make the for-each
     * loops throw NullPointerException.
     */
    @Autowired
    StatisticsDao statisticsDao;
    @Autowired
    TemplateDao templateDao;



    @Override
    public List<StatisticsCertVO> getCertStatistics(Integer certTemplateId, Integer raID, String startTime,
                                                    String endTime) {
       // The template, RA and time filters go to the DAO unchanged, so their meaning when null or
       // empty depends on its query.
       List<StatisticsCertDTO> dtoList= statisticsDao.getCertStatistics(certTemplateId, raID, startTime, endTime);
       List<StatisticsCertVO> voList=new ArrayList<>();
        for (StatisticsCertDTO certDTO : dtoList) {
            StatisticsCertVO vo=new StatisticsCertVO();
            // Names differ between DTO and VO: templateName becomes certTemplateName, and
            // total/revoked/expired/normal gain a Count suffix.
            vo.setCertTemplateName(certDTO.getTemplateName());
            vo.setTotalCount(certDTO.getTotal());
            vo.setRevokedCount(certDTO.getRevoked());
            vo.setExpiredCount(certDTO.getExpired());
            vo.setNormalCount(certDTO.getNormal());
            voList.add(vo);
        }
        return voList;
    }

    @Override
    public List<StatisticsRaVO> getRaStatistics(Integer raID, String startTime, String endTime) {
      // One VO is built per returned RA row, with the RA name and its sign, update, revoke and
      // total counts copied as they are.
      List<StatisticsRaDTO> dtoList= statisticsDao.getRaStatistics(raID,startTime,endTime);
      List<StatisticsRaVO> voList=new ArrayList<>();
        for (StatisticsRaDTO statisticsRaDTO : dtoList) {
            StatisticsRaVO vo=new StatisticsRaVO();
            vo.setRaName(statisticsRaDTO.getRaName());
            vo.setRevokedCount(statisticsRaDTO.getRevokedCount());
            vo.setSignCount(statisticsRaDTO.getSignCount());
            vo.setUpdateCount(statisticsRaDTO.getUpdateCount());
            vo.setTotalCount(statisticsRaDTO.getTotalCount());
            voList.add(vo);
        }
        return voList;
    }

    @Override
    public List<CertTemplateVO> getCertTemplate() {
        List<TemplateDO> templateList = statisticsDao.getTemplate();
        List<CertTemplateVO> list=new ArrayList<>();
        for (TemplateDO templateDO : templateList) {
            CertTemplateVO vo = new CertTemplateVO();
            // intValue() unboxes the id, so a null id throws NullPointerException; if the id type
            // is wider than int, large values are truncated.
            vo.setId(templateDO.getId().intValue());
            vo.setTemplateName(templateDO.getName());
            list.add(vo);
        }
        return list;
    }

    @Override
    public List<RaNameVO> getRaName() {
        List<RaDO> raDOList =statisticsDao.getRaName();
        List<RaNameVO> voList = new ArrayList<>();
        for (RaDO raDO : raDOList) {
            RaNameVO raNameVO = new RaNameVO();
            // RA ids are converted the same way as template ids, with the same null and range
            // behaviour.
            raNameVO.setId(raDO.getId().intValue());
            raNameVO.setRaName(raDO.getRaName());
            voList.add(raNameVO);
        }
        return voList;
    }
}
