/*
 * Scheduled job that revokes certificates whose issuance was not confirmed within a configured
 * time. It reads timed-out rows from the unconfirmed-certificate table and splits them into
 * user-certificate and management-certificate ids. Each matching certificate is then moved into
 * its revoked table. Along the way the job collects a status-sync record and a publish-sync record
 * for every certificate, and a delta-revocation record for user certificates whose CRL template
 * has a nonzero delta period. After both groups are processed, it deletes the unconfirmed rows and
 * saves the collected sync and delta batches. Any exception is rethrown as a ServiceException.
 */
package com.ralvalor.pki.ca.certmanager.service.task;

import com.ralvalor.pki.ca.certmanager.dao.CertConfirmDao;
import com.ralvalor.pki.ca.certmanager.dao.CertDao;
import com.ralvalor.pki.ca.certmanager.dao.CertStatusSyncDao;
import com.ralvalor.pki.ca.certmanager.dao.DeltaRevokeCertDao;
import com.ralvalor.pki.ca.certmanager.dao.ManagerCertDao;
import com.ralvalor.pki.ca.certmanager.dao.PublishCertSyncDao;
import com.ralvalor.pki.ca.certmanager.dao.RevokeCertDao;
import com.ralvalor.pki.ca.certmanager.dao.RevokeManagerCertDao;
import com.ralvalor.pki.ca.certmanager.dao.TemplateDao;
import com.ralvalor.pki.ca.certmanager.dao.models.CertDO;
import com.ralvalor.pki.ca.certmanager.dao.models.CertStatusSyncDO;
import com.ralvalor.pki.ca.certmanager.dao.models.DeltaRevokedCertDO;
import com.ralvalor.pki.ca.certmanager.dao.models.ManageCertDO;
import com.ralvalor.pki.ca.certmanager.dao.models.NotConfirmCertSyncDO;
import com.ralvalor.pki.ca.certmanager.dao.models.PublishCertSyncDO;
import com.ralvalor.pki.ca.certmanager.dao.models.RevokedCertDO;
import com.ralvalor.pki.ca.certmanager.dao.models.RevokedManageCertDO;
import com.ralvalor.pki.ca.certmanager.dao.models.TemplateDO;
import com.ralvalor.pki.ca.certmanager.service.crltemplate.CrlTemplateService;
import com.ralvalor.pki.ca.certmanager.service.crltemplate.bean.CrlTemplateExtensionVO;
import com.ralvalor.pki.ca.core.common.Result;
import com.ralvalor.pki.ca.core.enums.CertStatusEnum;
import com.ralvalor.pki.ca.core.exception.ServiceException;
import com.ralvalor.pki.ca.core.util.json.JsonUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class CertConfirmServiceImpl implements CertConfirmService {

    private Logger logger = LoggerFactory.getLogger(this.getClass());
    @Resource
    private CertConfirmDao certConfirmDao;
    @Resource
    private CertDao certDao;
    @Resource
    private ManagerCertDao managerCertDao;
    @Resource
    private RevokeCertDao revokeCertDao;
    @Resource
    private RevokeManagerCertDao revokeManagerCertDao;
    @Resource
    private CertStatusSyncDao certStatusSyncDao;
    @Resource
    private PublishCertSyncDao publishCertSyncDao;
    @Resource
    private DeltaRevokeCertDao deltaRevokeCertDao;
    @Resource
    TemplateDao templateDao;

    @Resource
    CrlTemplateService crlTemplateService;

    /**
     * Confirmation timeout in seconds; doExecute multiplies it by 1000 to compare against
     * millisecond timestamps.
     */
    @Value("${cert.confirm.overtime}")
    private long certConfirmOvertime;


    /**
     * All records written in one run share the same creation time, built from nowTime, so revoked,
     * status-sync, publish and delta rows of one run carry identical timestamps.
     */
    @Override
    public void doExecute() {
        try {
            long nowTime = System.currentTimeMillis();
            if(logger.isDebugEnabled()){
                logger.debug("==>开始执行证书确认调度任务，时间戳：{}",nowTime);
            }
            // 超时时间：当前时间-证书确认超时间隔
            long overtime =nowTime - certConfirmOvertime*1000;
            // 获取未确认的证书同步列表中，超过确认时间的信息列表
            List<NotConfirmCertSyncDO> overtimeCerts = certConfirmDao.queryTimeOutData(overtime);
            // Returns early without touching any table when nothing has timed out.
            if(overtimeCerts.isEmpty()){
                logger.debug("==>证书确认调度任务执行完成，没有确认超时证书，时间戳：{}",nowTime);
                return;
            }
            // 对用户证书ID与管理证书ID分组
            List<Long> userCertIds =new ArrayList<>();
            List<Long> manageCertIds=new ArrayList<>();
            // A row is checked for both ids independently, so a row that carries both a
            // certificate id and a management id feeds both groups, and a row with neither adds to
            // neither.
            for(NotConfirmCertSyncDO item:overtimeCerts){
                if(null != item.getCertId()){
                    userCertIds.add(item.getCertId());
                }
                if(null != item.getManageId()){
                    manageCertIds.add(item.getManageId());
                }
            }

            List<DeltaRevokedCertDO> deltaRevokedCerts = new ArrayList<>() ;//delta
            List<CertStatusSyncDO> certStatusSyncList = new ArrayList<>() ; // cert_status_sync
            List<PublishCertSyncDO> publishCertList =  new ArrayList<>();  //publish_cert_sync

            // These holders are reassigned on every iteration; each pass adds a new instance to
            // its list, so no entry is shared.
            DeltaRevokedCertDO deltaRevokedCert = null;
            CertStatusSyncDO certStatus = null;
            PublishCertSyncDO publishCert = null;

            if(!userCertIds.isEmpty()){
                // 查询用户超时证书
                List<CertDO> userCerts= certDao.queryCertByIds(userCertIds);
                // 如果存在超时证书，则新增加吊销表数据，然后删除超时证书表数据
                if(!userCerts.isEmpty()){

                    List<RevokedCertDO> revokeCerts = new ArrayList<>();
                    RevokedCertDO revokeCert = null;
                    // Each user certificate is copied into a revoked record with its validity
                    // window mapped by hand, the key-revoke flags set and revoke reason code 9,
                    // the same code written to the status-sync record below.
                    for(CertDO cert:userCerts){
                        revokeCert = new RevokedCertDO();
                        BeanUtils.copyProperties(cert,revokeCert);
                        revokeCert.setBeforeTime(cert.getNotBeforeTime());
                        revokeCert.setAfterTime(cert.getNotAfterTime());
                        revokeCert.setIsRevokeKey(RevokedCertDO.IS_REVOKE_KEY.YES_REGOKE_KEY.getValue());
                        revokeCert.setKeyRevokedStatus(RevokedCertDO.KEY_REVOKE_STATUS.NO_KEY_REVOKE.getValue());
                        revokeCert.setRevokeReason(9);
                        revokeCert.setGmtCreate(new Date(nowTime));

                        revokeCerts.add(revokeCert);

                        // The certificate's template decides two things: whether a
                        // delta-revocation entry is made, through its CRL template id, and the
                        // issueCertType on the publish-sync record.
                        TemplateDO templateDO = templateDao.getTemplateById(cert.getTemplateId());
                        Long crlTempIdByCertTempId = templateDO.getCrlTempId();
                        // A CRL template id of -1 means no delta-revocation entry for this
                        // certificate.
                        if(crlTempIdByCertTempId == -1){
                            //delta 表不用操作
                        }else{
                            Result result = crlTemplateService.getCrlTemplateById(crlTempIdByCertTempId);
                            // A failed CRL template lookup is only logged; crlTemplate becomes
                            // null, so the certificate is still revoked but gets no delta entry.
                            if(!result.isSuccess()){
                                logger.info("查找CRL模板信息失败:"+JsonUtils.object2Json(result));
                            }
                            CrlTemplateExtensionVO crlTemplate = result.isSuccess() ? (CrlTemplateExtensionVO) result.getInfo() : null;
                            Integer drlPeriod = crlTemplate == null ? null : crlTemplate.getCrlConfig().getDrlPeriod();
                            // A delta period of null or 0 means delta CRLs are not in use for this
                            // template, so no delta entry is made.
                            if(drlPeriod==null || drlPeriod==0){
                                //delta 表不用操作
                            }else {
                                deltaRevokedCert = new DeltaRevokedCertDO();
                                deltaRevokedCert.setSn(cert.getSn());
                                deltaRevokedCert.setCaCertId(cert.getCaCertId());
                                deltaRevokedCert.setKeyAlg(cert.getPublicKeyAlg());
                                deltaRevokedCert.setRevokeReason(revokeCert.getRevokeReason());
                                deltaRevokedCert.setGmtCreate(revokeCert.getGmtCreate());
                                // This CRL template id comes from the certificate record itself,
                                // not from the id just resolved through the certificate template.
                                deltaRevokedCert.setCrlTempId(cert.getCrlTempId());

                                deltaRevokedCert.setSegmentNo(cert.getSegmentNo());

                                deltaRevokedCerts.add(deltaRevokedCert);
                            }
                        }
                        // Status-sync and publish-sync records are made for every revoked user
                        // certificate, whether or not a delta entry was made.
                        certStatus = new CertStatusSyncDO();
                        certStatus.setCertId(cert.getId());
                        certStatus.setStatus(CertStatusEnum.REVOKE.getValue());
                        certStatus.setRevokeReason(9);
                        certStatus.setGmtCreate(revokeCert.getGmtCreate());
                        certStatusSyncList.add(certStatus);

                        publishCert = new PublishCertSyncDO();
                        publishCert.setCertId(cert.getId());
                        publishCert.setGmtCreate(revokeCert.getGmtCreate());
                        publishCert.setIssueCertType(templateDO.getIssueCertType());
                        publishCertList.add(publishCert);
                    }

                    // Here the source rows are deleted before the revoked rows are saved, the
                    // reverse of the order used by the archive service.
                    certDao.deleteBatch(userCerts);
                    revokeCertDao.saveCerts(revokeCerts);
                    if(logger.isDebugEnabled()){
                        logger.debug("==>证书确认调度任务执行中，本次撤销{}个用户证书，时间戳：{}",userCerts.size(),nowTime);
                    }
                }
            }
            // Management certificates take the same revoke path, but without any template lookup,
            // delta entry, key-revoke flags or issueCertType, and with the status and publish
            // records keyed by manageCertId instead of certId.
            if(!manageCertIds.isEmpty()){
                // 查询管理证书
                List<ManageCertDO> manageCerts = managerCertDao.queryCertByIds(manageCertIds);
                // 如果存在管理证书，则新增吊销管理证书表记录，然后删除管理证书表记录
                if(!manageCerts.isEmpty()){

                    List<RevokedManageCertDO> revokeCerts = new ArrayList<>();
                    RevokedManageCertDO revokeCert = null;
                    for(ManageCertDO cert:manageCerts){
                        revokeCert = new RevokedManageCertDO();
                        BeanUtils.copyProperties(cert,revokeCert);
                        revokeCert.setRevokeReason(9);
                        revokeCert.setGmtCreate(new Date(nowTime));
                        revokeCerts.add(revokeCert);

                        certStatus = new CertStatusSyncDO();
                        certStatus.setManageCertId(cert.getId());

                        certStatus.setStatus(CertStatusEnum.REVOKE.getValue());
                        certStatus.setRevokeReason(9);
                        certStatus.setGmtCreate(revokeCert.getGmtCreate());
                        certStatusSyncList.add(certStatus);

                        publishCert = new PublishCertSyncDO();
                        publishCert.setManageCertId(cert.getId());
                        publishCert.setGmtCreate(revokeCert.getGmtCreate());
                        publishCertList.add(publishCert);
                    }

                    managerCertDao.deleteBatch(manageCerts);
                    revokeManagerCertDao.saveBatch(revokeCerts);
                    if(logger.isDebugEnabled()){
                        logger.debug("==>证书确认调度任务执行中，本次撤销{}个管理证书，时间戳：{}",manageCerts.size(),nowTime);
                    }
                }
            }
            //然后清理未确认证书表
            logger.info("=============certConfirmDao.deleteBatch===============");
            // Every timed-out unconfirmed row is deleted, even one whose certificate id matched no
            // live certificate, so such rows are not picked up again on the next run.
            certConfirmDao.deleteBatch(overtimeCerts);
            // The status and publish batches are saved even when they are empty, for example when
            // no ids matched a certificate; only the delta batch is guarded by an emptiness check.
            certStatusSyncDao.saveBatchCertStatus(certStatusSyncList);
            publishCertSyncDao.saveBatchPublishCert(publishCertList);
            if(!CollectionUtils.isEmpty(deltaRevokedCerts)){
                deltaRevokeCertDao.saveBatch(deltaRevokedCerts);
            }
            logger.info("==>证书确认调度任务执行完成，本次共清理{}条超时未确认证书数据，时间戳：{}",overtimeCerts.size(),nowTime);
        }
        catch (Exception e){
            throw  new ServiceException("执行证书确认调度业务失败",e);
        }

    }
}
