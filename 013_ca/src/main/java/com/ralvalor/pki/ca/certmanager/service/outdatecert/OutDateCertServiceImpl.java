/*
 * Supports archiving of outdated certificates: it queries and deletes outdated-certificate rows by
 * an archive time, and restores an archived certificate, plus its paired certificate if one
 * exists, back into the outdated table. Each method wraps any exception from the DAOs in a
 * ServiceException, so callers see a failure as a thrown exception rather than as a failed Result.
 */
package com.ralvalor.pki.ca.certmanager.service.outdatecert;

import com.ralvalor.pki.ca.certmanager.dao.ArchiveCertDao;
import com.ralvalor.pki.ca.certmanager.dao.OutdateCertDao;
import com.ralvalor.pki.ca.certmanager.dao.models.ArchiveCertDO;
import com.ralvalor.pki.ca.certmanager.dao.models.OutdateCertDO;
import com.ralvalor.pki.ca.certmanager.service.convert.CertConverter;
import com.ralvalor.pki.ca.core.common.Result;
import com.ralvalor.pki.ca.core.exception.ServiceException;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class OutDateCertServiceImpl implements OutDateCertService{
    private Logger logger = LoggerFactory.getLogger(this.getClass());

    @Autowired
    OutdateCertDao outdateCertDao;
    @Autowired
    ArchiveCertDao archiveCertDao;

    public Result deleteOutDateCertBetweenDate(String archiveTime) {
        logger.info("删除需要归档的证书============" + archiveTime);
        try {
            // The archive time string goes to the DAO unparsed, and success is returned whenever
            // the call does not throw.
            outdateCertDao.deleteOutDateCert(archiveTime);
            return Result.success();
        } catch (Exception e) {
            throw new ServiceException("删除需要归档的证书异常", e);
        }
    }

    @Override
    public Result queryOutDateCertToArchive(String archiveTime) {
        logger.info("查询待归档的证书============" + archiveTime);
        Result result = new Result();
        try {
            List<OutdateCertDO> outdateCertList = outdateCertDao.queryOutDateCertToArchive(archiveTime);
            // The DAO list is stored in the Result unfiltered, so an empty list is returned as a
            // normal result.
            result.setInfo(outdateCertList);
            return result;
        } catch (Exception e) {
            throw new ServiceException("查询待归档的证书异常", e);
        }
    }


    @Override
    public Result doRecoveryArchivedCertToOutDateCert(String certSn, Integer keyAlg, long current) {

        // The current value is also written into every log line of this call, so all lines of one
        // restore can be matched up.
        logger.info("|{}|恢复已归档的过期证书 ============ [certSn={}&keyAlg={}] ", current, certSn, keyAlg);

        try {
            List<ArchiveCertDO> archiveCertList = new ArrayList<>();
            ArchiveCertDO archiveCertDO = archiveCertDao.getArchiveCertBySn(certSn);

            // A missing archive row is treated as already restored, so a repeated call with the
            // same serial number returns success without writing anything.
            if (archiveCertDO == null) { //证书已恢复过
                logger.info("|{}|归档证书已恢复过，请勿重复操作 ============ [certSn={}&keyAlg={}] ", current, certSn, keyAlg);
                return Result.success();
            }

            /*添加归档证书*/
            archiveCertList.add(archiveCertDO);
            //双证书，查询配对证书
            if (archiveCertDO.getPairCertId() != null) {
                ArchiveCertDO pairCert = archiveCertDao.getArchiveCertById(archiveCertDO.getPairCertId());
                // If the paired certificate is no longer archived, only the main certificate is
                // restored.
                if (pairCert != null) {
                    archiveCertList.add(pairCert);
                }
            }

            /*更新到过期证书，并删除归档证书*/
            List<OutdateCertDO> outDateCertList = CertConverter.archiveToOutCertList(archiveCertList, current);
            // The outdated rows are saved before any archive row is deleted, so deletion starts
            // only after the batch insert has returned.
            outdateCertDao.saveBatch(outDateCertList);
            for (ArchiveCertDO certDO : archiveCertList) {
                archiveCertDao.deleteArchiveCertById(certDO.getId());
                logger.info("|{}|归档证书恢复 delete archive cert [sn={}]", current,certDO.getSn());
            }

            return Result.success();
        } catch (Exception e) {
            throw new ServiceException("恢复已归档的过期证书异常", e);
        }
    }
}
