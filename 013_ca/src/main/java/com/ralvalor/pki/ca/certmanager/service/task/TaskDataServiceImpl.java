/*
 * Records certificates into sync tables: publish records for LDAP, status records for OCSP, and
 * unconfirmed-certificate rows, plus a delete of unconfirmed-sync rows. Each save method checks
 * the type code with its enum and then builds one record for the signing certificate, plus one for
 * the encryption certificate when its id is non-null. The records are written in a single batch
 * call to the matching DAO. A bad type code returns a failure Result without touching the
 * database, while any exception inside a method is rethrown as ServiceException.
 */
package com.ralvalor.pki.ca.certmanager.service.task;

import com.ralvalor.pki.ca.certmanager.dao.CertConfirmDao;
import com.ralvalor.pki.ca.certmanager.dao.CertStatusSyncDao;
import com.ralvalor.pki.ca.certmanager.dao.PublishCertSyncDao;
import com.ralvalor.pki.ca.certmanager.dao.models.CertStatusSyncDO;
import com.ralvalor.pki.ca.certmanager.dao.models.NotConfirmCertSyncDO;
import com.ralvalor.pki.ca.certmanager.dao.models.PublishCertSyncDO;
import com.ralvalor.pki.ca.certmanager.service.task.bean.TaskNormalCertTypeEnum;
import com.ralvalor.pki.ca.certmanager.service.task.bean.TaskRevokeCertTypeEnum;
import com.ralvalor.pki.ca.core.common.ErrorEnum;
import com.ralvalor.pki.ca.core.common.Result;
import com.ralvalor.pki.ca.core.exception.ServiceException;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Spring service whose three DAOs are injected by field, so it only works when obtained from the
 * container.
 */
@Service
public class TaskDataServiceImpl implements TaskDataService {
    private Logger logger = LoggerFactory.getLogger(this.getClass());
    @Autowired
    private PublishCertSyncDao publishCertSyncDao;

    @Autowired
    private CertStatusSyncDao certStatusSyncDao;

    @Autowired
    private CertConfirmDao certConfirmDao;

    @Override
    public Result savePublishCert(Long signCertId,Long encCertId,Integer type,Integer issueCertType) {
        try {
            if (!TaskNormalCertTypeEnum.verifyType(type)){
                logger.debug("向同步数据表保存数据时type错误，type=[{}]",type);
                return Result.failure(ErrorEnum.ILLEGAL_REQUEST_PARAMETER);
            }
            List<PublishCertSyncDO> dbList = buildPublishCertList(signCertId,encCertId,type,issueCertType);
            publishCertSyncDao.saveBatchPublishCert(dbList);
        }catch (Exception e){
            throw new ServiceException("向LDAP同步数据表保存数据时异常",e);
        }
        return Result.success();
    }

    /**
     * Always returns the signing record first, followed by the encryption record only when
     * encCertId is non-null. Type 1 fills certId and issueCertType, type 2 fills manageCertId
     * without issueCertType, and types 3 to 6 each fill one CA-related id on the signing record
     * only. Example: type=1, signCertId=10, encCertId=11 gives two records with certId 10 and 11,
     * the same issueCertType and the same gmtCreate.
     */
    private List<PublishCertSyncDO> buildPublishCertList(Long signCertId,Long encCertId,Integer type,Integer issueCertType){
        PublishCertSyncDO signPublishCertSyncDO = new PublishCertSyncDO();
        PublishCertSyncDO encPublishCertSyncDO = new PublishCertSyncDO();
        // A single timestamp is shared so that a sign/enc pair gets an identical creation time.
        Date nowTime = new Date();
        signPublishCertSyncDO.setGmtCreate(nowTime);
        switch (type){
            case 1 :
                //用户证书同步
                signPublishCertSyncDO.setCertId(signCertId);
                signPublishCertSyncDO.setIssueCertType(issueCertType);
                if (null != encCertId) {
                    encPublishCertSyncDO.setCertId(encCertId);
                    encPublishCertSyncDO.setIssueCertType(issueCertType);
                }
                break;
            case 2:
                //管理证书同步
                signPublishCertSyncDO.setManageCertId(signCertId);
                if (null != encCertId) {
                    encPublishCertSyncDO.setManageCertId(encCertId);
                }
                break;
            case 3:
                //二级CA证书同步
                signPublishCertSyncDO.setCaCertId(signCertId);
                signPublishCertSyncDO.setIssueCertType(issueCertType);
                break;
            case 4:
                //交叉CA证书同步
                signPublishCertSyncDO.setCrossCertId(signCertId);
                signPublishCertSyncDO.setIssueCertType(issueCertType);
                break;
            case 5:
                //外部交叉CA证书同步
                signPublishCertSyncDO.setOuterCrossCertId(signCertId);
                signPublishCertSyncDO.setIssueCertType(issueCertType);
                break;
            case 6:
                //直接子CA证书同步
                signPublishCertSyncDO.setSubCaId(signCertId);
                signPublishCertSyncDO.setIssueCertType(issueCertType);
                break;
            // An unknown type is only logged here, and the signing record is still returned with
            // just gmtCreate set.
            default :
                logger.error("向同步数据表保存数据时type错误");
        }
        List<PublishCertSyncDO> list = new ArrayList<>();
        list.add(signPublishCertSyncDO);
        // The encryption record gets its timestamp only here, so it is set only when the record is
        // actually added to the list.
        if (null != encCertId) {
            encPublishCertSyncDO.setGmtCreate(nowTime);
            list.add(encPublishCertSyncDO);
        }
        return list;
    }

    @Override
    public Result saveSyncStatusCert(Long signCertId, Long encCertId, Integer type, Integer status,Integer revokeReason,Date revokeDate) {
        try {
            if (!TaskRevokeCertTypeEnum.verifyType(type)){
                logger.debug("向OCSP同步数据表保存数据时type错误，type=[{}]",type);
                return Result.failure(ErrorEnum.ILLEGAL_REQUEST_PARAMETER);
            }
            List<CertStatusSyncDO> dbList = buildSyncStatusCertList(signCertId,encCertId,status,type,revokeReason,revokeDate);
            certStatusSyncDao.saveBatchCertStatus(dbList);
        }catch (Exception e){
            throw new ServiceException("向OCSP同步数据表保存数据时异常",e);
        }
        return Result.success();
    }

    @Override
    public Result saveCertConfirmStatus(Long certId, Long managerId) {
        try {
            NotConfirmCertSyncDO notConfirmCertSyncDO = new NotConfirmCertSyncDO();
            notConfirmCertSyncDO.setCertId(certId);
            notConfirmCertSyncDO.setManageId(managerId);
            notConfirmCertSyncDO.setGmtCreate(new Date());
            certConfirmDao.insert(notConfirmCertSyncDO);
        }catch (Exception e){
            throw new ServiceException("向调度任务同步");
        }
        return Result.success();
    }

    @Override
    public int deleteNoConfirmCertSync(Long userSignCertId, Long manageSignCertId) {
        try {
            return certStatusSyncDao.deleteNotConfirmCertSync(userSignCertId,manageSignCertId);
        }catch (Exception e){
            throw new ServiceException("从30s超时时间表中删除数据时异常",e);
        }
    }

    /**
     * Status and revokeReason are copied onto both records. Type 1 sets certId, 2 sets
     * manageCertId, 3 sets crossCertId, 4 sets subCertId and 5 sets rootCertId. Only types 1 and 2
     * set an id on the encryption record. The parameter order is status before type, unlike the
     * public method.
     */
    private List<CertStatusSyncDO> buildSyncStatusCertList(Long signCertId, Long encCertId, Integer status,Integer type,Integer revokeReason,Date revokeDate) {
        CertStatusSyncDO signCertStatusSyncDo = new CertStatusSyncDO();
        CertStatusSyncDO encCertStatusSyncDo = new CertStatusSyncDO();
        // gmtCreate takes the revocation date when one is given and falls back to now. Example:
        // revokeDate=2020-01-05 gives both records gmtCreate 2020-01-05.
        Date nowTime = null != revokeDate ? revokeDate : new Date();
        signCertStatusSyncDo.setStatus(status);
        signCertStatusSyncDo.setGmtCreate(nowTime);
        signCertStatusSyncDo.setRevokeReason(revokeReason);
        switch (type) {
            case 1:
                //个人证书状态同步
                signCertStatusSyncDo.setCertId(signCertId);
                if (null != encCertId) {
                    encCertStatusSyncDo.setCertId(encCertId);
                }
                break;
            case 2:
                //管理证书状态同步
                signCertStatusSyncDo.setManageCertId(signCertId);
                if (null != encCertId) {
                    encCertStatusSyncDo.setManageCertId(encCertId);
                }
                break;
            case 3:
                //交叉证书状态同步
                signCertStatusSyncDo.setCrossCertId(signCertId);
                break;
            case 4 :
                //直接子CA证书状态同步
                signCertStatusSyncDo.setSubCertId(signCertId);
                break;
            case 5 :
                //根CA证书状态同步
                signCertStatusSyncDo.setRootCertId(signCertId);
                break;
            default:
                logger.error("向OCSP同步数据表保存数据时type错误");
        }
        List<CertStatusSyncDO> list = new ArrayList<>();
        list.add(signCertStatusSyncDo);
        if (null != encCertId) {
            encCertStatusSyncDo.setStatus(status);
            encCertStatusSyncDo.setGmtCreate(nowTime);
            encCertStatusSyncDo.setRevokeReason(revokeReason);
            list.add(encCertStatusSyncDo);
        }
        return list;
    }
}
