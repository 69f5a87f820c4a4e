/*
 * Moves expired certificates into the archive store and lists archived certificates page by page.
 * doArchiveOutDateCert reads the expired rows for an archive time through OutDateCertService and
 * converts them with CertConverter, stamped with the caller's clock value. It saves them in one
 * batch and only then deletes the expired rows matching the same archive time. Recovery is handed
 * entirely to OutDateCertService. The list query turns the query DTO into a filter entity, pages
 * it through ArchiveCertDao, then replaces the page's entity list with view objects filled in with
 * user CA data.
 */
package com.ralvalor.pki.ca.certmanager.service.archivecert;

import com.ralvalor.pki.ca.certmanager.dao.ArchiveCertDao;
import com.ralvalor.pki.ca.certmanager.dao.OutdateCertDao;
import com.ralvalor.pki.ca.certmanager.dao.models.ArchiveCertDO;
import com.ralvalor.pki.ca.certmanager.service.archivecert.bean.ArchiveCertListVO;
import com.ralvalor.pki.ca.certmanager.service.archivecert.bean.ArchiveCertQueryDTO;
import com.ralvalor.pki.ca.certmanager.service.convert.CertConverter;
import com.ralvalor.pki.ca.certmanager.service.outdatecert.OutDateCertService;
import com.ralvalor.pki.ca.certmanager.service.userca.UserCaService;
import com.ralvalor.pki.ca.core.common.PageInfo;
import com.ralvalor.pki.ca.core.common.Result;
import com.ralvalor.pki.ca.core.exception.ServiceException;
import com.ralvalor.pki.ca.securitymanager.dao.dto.UserCaBaseDTO;

import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ArchiveCertServiceImpl implements ArchiveCertService{

    private final static Logger log = LoggerFactory.getLogger(ArchiveCertServiceImpl.class);

    @Autowired
    private OutDateCertService outDateCertService;

    @Autowired
    private ArchiveCertDao archiveCertDao;

    @Autowired
    private OutdateCertDao outdateCertDao;

    @Autowired
    private UserCaService userCaService;

    /**
     * 归档过期证书
     * @param archiveTime 归档时间
     */
    @Override
    public Result doArchiveOutDateCert(String archiveTime, long current) {
        // 查询待归档的过期证书
        Result result = outDateCertService.queryOutDateCertToArchive(archiveTime);
        // The result's info is read as a raw list of expired certificate rows; a null or empty
        // list ends the run as a success with nothing saved or deleted.
        if(null == result.getInfo() || CollectionUtils.isEmpty((List) result.getInfo())){
            log.info("[ArchiveCertServiceImpl#doArchiveOutDateCert]archiveTime {} need archive 's outDateCert is null.", archiveTime);
            return Result.success();
        }
        // 转化归档证书列表
        List<ArchiveCertDO> archiveCertList = CertConverter.outToArchiveCertList((List) result.getInfo(), current);
        // 保存数据库
        archiveCertDao.saveBatch(archiveCertList);
        // Deletion comes after saveBatch, so if the save throws, the delete is never reached and
        // the expired rows stay in place; the delete selects rows by archiveTime again rather than
        // by the ids just saved.
        log.info("删除需要归档的证书============{}", archiveTime);
        // 根据归档时间删除过期证书表
        outdateCertDao.deleteOutDateCert(archiveTime);
        log.info("归档成功============{}", archiveTime);
        return Result.success();
    }

    /**
     * 归档证书恢复到过期证书表
     * @param sn 证书sn
     * @param keyAlg 密钥算法
     */
    @Override
    public Result recoveryArchivedCert(String sn, Integer keyAlg, long current) {
        // Nothing is done here beyond forwarding the serial number, key algorithm and timestamp,
        // and returning that service's result as is.
        return outDateCertService.doRecoveryArchivedCertToOutDateCert(sn, keyAlg, current);
    }

    /**
     * 查询归档证书列表
     */
    @Override
    public Result queryArchiveCertList(ArchiveCertQueryDTO query) {
        PageInfo pageInfo;
        try{
            // Non-blank subject and sn from the query become a filter entity, while CA id and
            // paging go as separate arguments; any failure in the DAO call is wrapped in a
            // ServiceException.
            pageInfo = archiveCertDao.queryArchiveCertList(CertConverter.queryToArchiveDO(query),query.getCaId(), query.getPageNo(), query.getPageSize());
        }catch (Exception e){
            log.error("分页查询归档证书列表异常");
            throw new ServiceException("分页查询归档证书列表异常，", e);
        }

        // An empty page is returned with its datas exactly as the DAO produced them.
        if(CollectionUtils.isNotEmpty(pageInfo.getDatas())){
            List<ArchiveCertDO> archiveCertList = (List<ArchiveCertDO>) pageInfo.getDatas();
            List<ArchiveCertListVO> archiveCertListVOS = CertConverter.dataListToArchiveVOList(archiveCertList);
            // 转化user_ca信息
            for (ArchiveCertListVO vo : archiveCertListVOS) {
                // Each row makes one user CA lookup by its CA certificate id; the info is cast to
                // UserCaBaseDTO, whose id and name fill the row's caId and userCA fields.
                UserCaBaseDTO userCaDTO = (UserCaBaseDTO) userCaService.getUserCaBaseInfoByCaCertId(vo.getCaCertId()).getInfo();
                vo.setCaId(userCaDTO.getUserCaId());
                vo.setUserCA(userCaDTO.getUserCaName());
            }

            // From here the page carries ArchiveCertListVO objects instead of ArchiveCertDO, so
            // callers of this method find view objects in datas.
            pageInfo.setDatas(archiveCertListVOS);
        }

        return Result.success(pageInfo);
    }
}
