package com.ralvalor.pki.ca.certmanager.service.racert;

import com.ralvalor.pki.ca.certmanager.dao.CertDao;
import com.ralvalor.pki.ca.certmanager.dao.CertDataDao;
import com.ralvalor.pki.ca.certmanager.dao.DeltaRevokeCertDao;
import com.ralvalor.pki.ca.certmanager.dao.OutdateCertDao;
import com.ralvalor.pki.ca.certmanager.dao.RaCertDao;
import com.ralvalor.pki.ca.certmanager.dao.RaTemplateDao;
import com.ralvalor.pki.ca.certmanager.dao.RevokeCertDao;
import com.ralvalor.pki.ca.certmanager.dao.TemplateDao;
import com.ralvalor.pki.ca.certmanager.dao.models.CertDO;
import com.ralvalor.pki.ca.certmanager.dao.models.CertDataDO;
import com.ralvalor.pki.ca.certmanager.dao.models.DeltaRevokedCertDO;
import com.ralvalor.pki.ca.certmanager.dao.models.RaCertDO;
import com.ralvalor.pki.ca.certmanager.dao.models.RaDO;
import com.ralvalor.pki.ca.certmanager.dao.models.RevokedCertDO;
import com.ralvalor.pki.ca.certmanager.dao.models.TemplateDO;
import com.ralvalor.pki.ca.certmanager.service.crltemplate.CrlTemplateService;
import com.ralvalor.pki.ca.certmanager.service.crltemplate.bean.CrlTemplateExtensionVO;
import com.ralvalor.pki.ca.certmanager.service.kms.KmsService;
import com.ralvalor.pki.ca.certmanager.service.kms.bean.ResponseBean;
import com.ralvalor.pki.ca.certmanager.service.racert.bean.CMPReqCacheVO;
import com.ralvalor.pki.ca.certmanager.service.racert.bean.RACertResponseVO;
import com.ralvalor.pki.ca.certmanager.service.racert.bean.RAServerCertVO;
import com.ralvalor.pki.ca.certmanager.service.task.TaskDataService;
import com.ralvalor.pki.ca.certmanager.service.template.TemplateService;
import com.ralvalor.pki.ca.certmanager.service.template.bean.TemplateInfoVO;
import com.ralvalor.pki.ca.certmanager.service.usercert.bean.UserCertSnVO;
import com.ralvalor.pki.ca.certmanager.service.userca.UserCaService;
import com.ralvalor.pki.ca.certmanager.service.util.ExtensionUtil;
import com.ralvalor.pki.ca.certmanager.service.util.TemplateParamsUtil;
import com.ralvalor.pki.ca.core.Constants;
import com.ralvalor.pki.ca.core.CrlConstants;
import com.ralvalor.pki.ca.core.ca.util.gm.cert.CertUtil;
import com.ralvalor.pki.ca.core.ca.util.gm.cert.RsaAlgUtils;
import com.ralvalor.pki.ca.core.common.ErrorEnum;
import com.ralvalor.pki.ca.core.common.Result;
import com.ralvalor.pki.ca.core.enums.CertStatusEnum;
import com.ralvalor.pki.ca.core.enums.TemplateStatusEnum;
import com.ralvalor.pki.ca.core.enums.TemplateTypeEnum;
import com.ralvalor.pki.ca.core.exception.ServiceException;
import com.ralvalor.pki.ca.core.util.CrlUtil;
import com.ralvalor.pki.ca.core.util.SpringBeanUtil;
import com.ralvalor.pki.ca.core.util.time.IssueTimeUtil;
import com.ralvalor.pki.ca.core.vo.CaInfoVO;
import com.ralvalor.pki.ca.core.vo.IssueCaBaseInfo;
import com.ralvalor.pki.ca.extension.util.ExtensionAttr;
import com.ralvalor.pki.ca.hsm.manager.HsmManager;
import com.ralvalor.pki.ca.ldap.service.vo.LdapOcspUrlVO;
import com.ralvalor.pki.ca.manager.core.configfile.ConfigFileService;
import com.ralvalor.pki.ca.securitymanager.dao.CertIdDao;
import com.ralvalor.pki.ca.securitymanager.dao.CertSnDao;

import java.math.BigInteger;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.bouncycastle.asn1.cmp.ErrorMsgContent;
import org.bouncycastle.asn1.crmf.CertTemplate;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.Extension;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * CMP service for user certificates, issued by the user CA of the certificate template. Issue,
 * update and recovery save the new certificates unconfirmed and cache their serials under the
 * request id in Constants.CMP_REQ_INFO; the confirm message then confirms and publishes them (and
 * revokes the certificates they replace), the error message revokes them. The encryption key pair
 * of a double certificate comes from the KM (kmsQuatetixService or kmsXdjaHttpService, by the
 * configured KM system type), enveloped to the user's signing public key.
 */
@Service
public class OpenApiCMPServiceImpl implements OpenApiCMPService {
    private Logger logger = LoggerFactory.getLogger(this.getClass());

    /** 证书机制：双证书 */
    private static final int CERT_PATTERM_DOUBLE = 2;
    /** 证书下载地址、CRL地址的证书类型：用户证书 */
    private static final int USER_CERT_URL_TYPE = 5;
    /** 证书同步数据类型：用户证书 */
    private static final int TASK_USER_CERT = 1;
    /** 撤销原因：证书被更换 */
    private static final int REASON_SUPERSEDED = 4;
    /** 撤销原因：冻结 */
    private static final int REASON_FREEZE = 6;
    /** 撤销原因：解冻 */
    private static final int REASON_UNFREEZE = 8;

    @Autowired
    private TemplateService templateService;
    @Autowired
    private UserCaService userCaService;
    @Autowired
    private HsmManager hsmService;
    @Autowired
    private CrlTemplateService crlTemplateService;
    @Autowired
    private ConfigFileService configFileService;
    @Autowired
    private TaskDataService taskDataService;
    @Autowired
    private CertSnDao certSnDao;
    @Autowired
    private CertIdDao certIdDao;
    @Autowired
    private CertDao certDao;
    @Autowired
    private CertDataDao certDataDao;
    @Autowired
    private RevokeCertDao revokeCertDao;
    @Autowired
    private DeltaRevokeCertDao deltaRevokeCertDao;
    @Autowired
    private OutdateCertDao outdateCertDao;
    @Autowired
    private RaCertDao raCertDao;
    @Autowired
    private RaTemplateDao raTemplateDao;
    @Autowired
    private TemplateDao templateDao;

    @Override
    public UserCertSnVO getUserCertSn() {
        Date nowTime = new Date();
        return new UserCertSnVO(certSnDao.getMaxSn(nowTime), certSnDao.getMaxSn(nowTime));
    }

    @Override
    public Result issueUserCert(PublicKey publicKey, X500Name dn, String tempNo, String tempParas, CertTemplate certTemplate,
                                Long raId, String reqId) {
        UserCertSnVO userCertSnVO = getUserCertSn();
        return doIssueUserDoubleCert(userCertSnVO.getSignSn(), userCertSnVO.getEncSn(), publicKey, dn, tempNo, tempParas,
                certTemplate, raId, reqId);
    }

    @Override
    public Result doIssueUserDoubleCert(BigInteger signSn, BigInteger encSn, PublicKey publicKey, X500Name dn, String tempNo,
                                        String tempParas, CertTemplate certTemplate, Long raId, String reqId) {
        try {
            logger.info("收到CMP用户证书签发请求：reqId={},dn={},tempNo={},tempParas={}", reqId, dn, tempNo, tempParas);
            TemplateInfoVO templateInfoVO = templateService.getTemplatesByCodes(tempNo).get(tempNo);
            if (null == templateInfoVO) {
                logger.info("CMP签发用户证书失败：模板不存在[{}]", tempNo);
                return Result.failure(ErrorEnum.TEMPLATE_NOT_EXIST);
            }
            if (TemplateStatusEnum.NORMAL.getValue() != templateInfoVO.getStatus()) {
                logger.info("CMP签发用户证书失败：模板状态不正常，模板状态为[{}]", templateInfoVO.getStatus());
                return Result.failure(ErrorEnum.TEMPLATE_STATUS_NOT_NORMAL);
            }
            if (TemplateTypeEnum.USER.getValue() != templateInfoVO.getType()) {
                logger.info("CMP签发用户证书失败：模板不是用户证书模板[{}]", tempNo);
                return Result.failure(ErrorEnum.TEMPLATE_TYPE_ERROR);
            }
            Result result = checkRa(raId, templateInfoVO.getId(), dn.toString());
            if (!result.isSuccess()) {
                return result;
            }
            Result paramsResult = TemplateParamsUtil.validity(templateInfoVO, tempParas);
            if (!paramsResult.isSuccess()) {
                logger.info("CMP签发用户证书失败：缺少模板需要参数");
                return Result.failure(ErrorEnum.MISSING_REQUIRED_PARAMETERS);
            }
            result = RsaAlgUtils.checkPublicParams(publicKey, templateInfoVO.getKeyAlg(), templateInfoVO.getKeySize());
            if (!result.isSuccess()) {
                return result;
            }
            result = getIssueCaBaseInfo(templateInfoVO.getCaId());
            if (!result.isSuccess()) {
                return result;
            }
            IssueCaBaseInfo issueCaBaseInfo = (IssueCaBaseInfo) result.getInfo();
            CaInfoVO adminCaInfo = Constants.CA_INFO.get(Constants.ADMIN_CA_ID);

            // The validity comes from the request (without one: from now); the end is cut to the template
            // maximum and the issuing CA certificate.
            boolean hasValidity = null != certTemplate.getValidity();
            Date beginTime = hasValidity ? certTemplate.getValidity().getNotBefore().getDate() : new Date();
            Date endTime = IssueTimeUtil.getUserIssueAfterTime(hasValidity ? certTemplate.getValidity().getNotAfter().getDate()
                    : issueCaBaseInfo.getCert().getNotAfter(), templateInfoVO.getMaxValidity(),
                    issueCaBaseInfo.getCert().getNotAfter(), beginTime);
            boolean isDouble = null != templateInfoVO.getCertPatterm() && CERT_PATTERM_DOUBLE == templateInfoVO.getCertPatterm();
            Map<String, ExtensionAttr> params = (Map<String, ExtensionAttr>) paramsResult.getInfo();

            //签发签名证书
            CertDO signCertDO = newCertDO(templateInfoVO.getId(), templateInfoVO.getCrlTempId(), signSn, issueCaBaseInfo.getId(),
                    isDouble ? CertDO.CertTypeEnum.SIGN.getValue() : CertDO.CertTypeEnum.SINGLE.getValue());
            LdapOcspUrlVO signUrl = crlTemplateService.getDirAndOcspUrl(signSn, dn.toString(), adminCaInfo, issueCaBaseInfo,
                    USER_CERT_URL_TYPE, templateInfoVO.getId(), templateInfoVO.getCrlTempId(), templateInfoVO.getOpenCrl());
            List<Extension> signExtensions = ExtensionUtil.changeExtensionFormat(templateInfoVO.getExtensions(), params,
                    publicKey, dn.toString(), signUrl, true);
            result = hsmService.genX509CertificateV2(dn.toString(), signSn, beginTime, endTime, adminCaInfo, issueCaBaseInfo,
                    publicKey, signExtensions, templateInfoVO.getSignAlg());
            if (!result.isSuccess()) {
                return result;
            }
            X509Certificate signCert = (X509Certificate) result.getInfo();
            countCrlCert(signCertDO);

            X509Certificate encCert = null;
            CertDO encCertDO = null;
            String encPriKey = null;
            if (isDouble) {
                //向KM申请加密密钥对，签发加密证书
                KmsService kmsService = getKmsService();
                if (null == kmsService) {
                    logger.info("CMP签发用户双证书失败：CA没有进行KM服务配置");
                    return Result.failure(ErrorEnum.CA_KM_IS_NOT_INIT);
                }
                ResponseBean responseBean = kmsService.applyEncKey(adminCaInfo, encSn, publicKey, beginTime, endTime,
                        dn.toString(), null, null, templateInfoVO.getKeySize(), null, null, templateInfoVO.getKeyAlg());
                encPriKey = responseBean.getPrivateKeyStr();
                encCertDO = newCertDO(templateInfoVO.getId(), templateInfoVO.getCrlTempId(), encSn, issueCaBaseInfo.getId(),
                        CertDO.CertTypeEnum.ENC.getValue());
                LdapOcspUrlVO encUrl = crlTemplateService.getDirAndOcspUrl(encSn, dn.toString(), adminCaInfo, issueCaBaseInfo,
                        USER_CERT_URL_TYPE, templateInfoVO.getId(), templateInfoVO.getCrlTempId(), templateInfoVO.getOpenCrl());
                List<Extension> encExtensions = ExtensionUtil.changeExtensionFormat(templateInfoVO.getExtensions(), params,
                        responseBean.getEncPublicKey(), dn.toString(), encUrl, false);
                result = hsmService.genX509CertificateV2(dn.toString(), encSn, beginTime, endTime, adminCaInfo, issueCaBaseInfo,
                        responseBean.getEncPublicKey(), encExtensions, templateInfoVO.getSignAlg());
                if (!result.isSuccess()) {
                    return result;
                }
                encCert = (X509Certificate) result.getInfo();
                countCrlCert(encCertDO);
            }

            saveUserCert(signCertDO, signCert, encCertDO, encCert, templateInfoVO.getKeyAlg(), templateInfoVO.getKeySize(),
                    templateInfoVO.getSignAlg(), null, raId);
            cacheRequest(reqId, signSn, isDouble ? encSn : null, templateInfoVO.getKeyAlg(), false);
            logger.info("CMP用户证书签发成功，reqId={},signCert={}", reqId, CertUtil.writeObject(signCert));
            return Result.success(buildResponse(signCert, encCert, encPriKey, issueCaBaseInfo.getCertChain()));
        } catch (Exception e) {
            logger.error("CMP用户证书签发失败：reqId=" + reqId + ",dn=" + dn + ",tempNo=" + tempNo, e);
            throw new ServiceException("CMP签发用户证书失败", e);
        }
    }

    @Override
    public Result doRevokeUserCert(String sn, Integer keyAlg, boolean isPropagation, int revokeReason, String revokeNote,
                                   boolean isEncCert) {
        try {
            if (revokeReason < 0 || revokeReason > 10) {
                logger.info("撤销用户证书失败，撤销理由不正确,reason:" + revokeReason);
                return Result.failure(ErrorEnum.ILLEGAL_REQUEST_PARAMETER);
            }
            Result result = getUserCerts(sn, keyAlg, isEncCert);
            if (!result.isSuccess()) {
                return result;
            }
            List<CertDO> certs = (List<CertDO>) result.getInfo();
            CertDO certDO = certs.get(0);
            Date revokeTime = new Date();
            if (certDO.getNotAfterTime().before(revokeTime)) {
                logger.info("撤销用户证书失败：证书已经过期sn=[{}]", sn);
                return Result.failure(ErrorEnum.CERT_ISSUE_STATUE_EXPIRED);
            }
            if (CertStatusEnum.FROZEN.getValue() == certDO.getStatus()) {
                // A frozen pair is already in the revoked table (reason 6): the rows get the new
                // reason, and their key revocation becomes pending.
                revokeCertDao.updateRevokeCertStatus(certs, revokeReason, revokeTime, revokeNote,
                        RevokedCertDO.KEY_REVOKE_STATUS.NO_KEY_REVOKE.getValue());
                certDao.deleteBatch(certs);
                syncUserCerts(certs, CertStatusEnum.REVOKE.getValue(), revokeReason, revokeTime, true);
            } else {
                revokeUserCerts(certs, revokeReason, revokeNote, RevokedCertDO.IS_REVOKE_KEY.YES_REGOKE_KEY.getValue(), revokeTime);
            }
            logger.info("撤销用户证书成功，sn={},reason={}", sn, revokeReason);
            return Result.success(certDO.getSubject());
        } catch (Exception e) {
            throw new ServiceException("撤销用户证书失败", e);
        }
    }

    @Override
    public Result doFreezeUserCert(String sn, String freezeNote) {
        try {
            Result result = getUserCerts(sn, null, false);
            if (!result.isSuccess()) {
                return result;
            }
            List<CertDO> certs = (List<CertDO>) result.getInfo();
            CertDO certDO = certs.get(0);
            Date freezeTime = new Date();
            if (certDO.getNotAfterTime().before(freezeTime)) {
                return Result.failure(ErrorEnum.CERT_ISSUE_STATUE_EXPIRED);
            }
            if (CertStatusEnum.FROZEN.getValue() == certDO.getStatus()) {
                return Result.failure(ErrorEnum.CERT_ISSUE_STATUE_FREEZE);
            }
            certDao.updateCertStatus(sn, CertStatusEnum.FROZEN.getValue());
            // The frozen pair goes on the CRL as certificateHold (reason 6). Its key is not
            // revoked, so the key revocation is marked done until a revocation makes it pending.
            List<RevokedCertDO> revokedCerts = new ArrayList<>();
            for (CertDO cert : certs) {
                revokedCerts.add(buildRevokedCert(cert, REASON_FREEZE, freezeNote, RevokedCertDO.IS_REVOKE_KEY.YES_REGOKE_KEY.getValue(),
                        RevokedCertDO.KEY_REVOKE_STATUS.YES_KEY_REGOKE.getValue(), freezeTime));
            }
            revokeCertDao.saveCerts(revokedCerts);
            syncUserCerts(certs, CertStatusEnum.FROZEN.getValue(), REASON_FREEZE, freezeTime, false);
            logger.info("冻结用户证书成功，sn={}", sn);
            return Result.success(certDO.getSubject());
        } catch (Exception e) {
            throw new ServiceException("冻结用户证书失败", e);
        }
    }

    @Override
    public Result doUnFreezeUserCert(String sn, String unFreezeNote) {
        try {
            Result result = getUserCerts(sn, null, false);
            if (!result.isSuccess()) {
                return result;
            }
            List<CertDO> certs = (List<CertDO>) result.getInfo();
            CertDO certDO = certs.get(0);
            if (CertStatusEnum.FROZEN.getValue() != certDO.getStatus()) {
                return Result.failure(ErrorEnum.CERT_ISSUE_STATUE_NORMAL);
            }
            certDao.updateCertStatus(sn, CertStatusEnum.NORMAL.getValue());
            revokeCertDao.delete(certDO.getSn(), certDO.getPairCertSn());
            Date unFreezeTime = new Date();
            syncUserCerts(certs, CertStatusEnum.NORMAL.getValue(), REASON_UNFREEZE, unFreezeTime, false);
            logger.info("解冻用户证书成功，sn={},note={}", sn, unFreezeNote);
            return Result.success(certDO.getSubject());
        } catch (Exception e) {
            throw new ServiceException("解冻用户证书失败", e);
        }
    }

    @Override
    public Result userCertUpdate(String signSn, CertTemplate certTemplate, PublicKey publicKey, X500Name dn, Long raId, String reqId) {
        return doUpdateUserCert(getUserCertSn(), signSn, certTemplate, publicKey, dn, raId, reqId);
    }

    /**
     * Reissues the pair of the given signing serial under the new serials. The new signing
     * certificate takes the new public key when one is given, else the old one; a double pair gets
     * a new encryption key pair from the KM. Extensions are carried over from the old
     * certificates. The old pair is revoked when the new one is confirmed.
     */
    @Override
    public Result doUpdateUserCert(UserCertSnVO userCertSnVO, String oldSignSn, CertTemplate certTemplate, PublicKey publicKey,
                                   X500Name dn, Long raId, String reqId) {
        try {
            Result result = getUserCerts(oldSignSn, null, false);
            if (!result.isSuccess()) {
                return result;
            }
            List<CertDO> oldCerts = (List<CertDO>) result.getInfo();
            CertDO oldSignDO = oldCerts.get(0);
            CertDO oldEncDO = oldCerts.size() > 1 ? oldCerts.get(1) : null;
            Date nowTime = new Date();
            if (oldSignDO.getNotAfterTime().before(nowTime)) {
                return Result.failure(ErrorEnum.CERT_ISSUE_STATUE_EXPIRED);
            }
            if (CertStatusEnum.FROZEN.getValue() == oldSignDO.getStatus()) {
                return Result.failure(ErrorEnum.CERT_ISSUE_STATUE_FREEZE);
            }
            TemplateDO templateDO = templateDao.getTemplateById(oldSignDO.getTemplateId());
            if (null == templateDO) {
                return Result.failure(ErrorEnum.TEMPLATE_NOT_EXIST);
            }
            if (TemplateStatusEnum.NORMAL.getValue() != templateDO.getStatus()) {
                return Result.failure(ErrorEnum.TEMPLATE_STATUS_NOT_NORMAL);
            }
            result = checkRa(raId, templateDO.getId(), dn.toString());
            if (!result.isSuccess()) {
                return result;
            }
            result = getIssueCaBaseInfo(templateDO.getCaId());
            if (!result.isSuccess()) {
                return result;
            }
            IssueCaBaseInfo issueCaBaseInfo = (IssueCaBaseInfo) result.getInfo();
            CaInfoVO adminCaInfo = Constants.CA_INFO.get(Constants.ADMIN_CA_ID);

            X509Certificate oldSignCert = CertUtil.getCertFromStr(certDataDao.queryCertDataById(oldSignDO.getId()).getData());
            PublicKey signPublicKey = null != publicKey ? publicKey : oldSignCert.getPublicKey();
            Date beginTime = nowTime;
            Date endTime = oldSignCert.getNotAfter();
            if (null != certTemplate && null != certTemplate.getValidity()) {
                beginTime = certTemplate.getValidity().getNotBefore().getDate();
                endTime = IssueTimeUtil.getUserIssueAfterTime(certTemplate.getValidity().getNotAfter().getDate(),
                        templateDO.getMaxValidity(), issueCaBaseInfo.getCert().getNotAfter(), beginTime);
            }

            BigInteger signSn = userCertSnVO.getSignSn();
            CertDO signCertDO = newCertDO(templateDO.getId(), oldSignDO.getCrlTempId(), signSn, issueCaBaseInfo.getId(), oldSignDO.getType());
            signCertDO.setOldCertId(oldSignDO.getId());
            LdapOcspUrlVO signUrl = crlTemplateService.getDirAndOcspUrl(signSn, dn.toString(), adminCaInfo, issueCaBaseInfo,
                    USER_CERT_URL_TYPE, templateDO.getId(), oldSignDO.getCrlTempId(), templateDO.getOpenCrl());
            List<Extension> signExtensions = ExtensionUtil.updateExtension(CertUtil.genExtensions(oldSignCert), signUrl,
                    dn.toString(), signPublicKey);
            result = hsmService.genX509CertificateV2(dn.toString(), signSn, beginTime, endTime, adminCaInfo, issueCaBaseInfo,
                    signPublicKey, signExtensions, templateDO.getSignAlg());
            if (!result.isSuccess()) {
                return result;
            }
            X509Certificate signCert = (X509Certificate) result.getInfo();
            countCrlCert(signCertDO);

            X509Certificate encCert = null;
            CertDO encCertDO = null;
            String encPriKey = null;
            BigInteger encSn = null;
            if (null != oldEncDO) {
                KmsService kmsService = getKmsService();
                if (null == kmsService) {
                    return Result.failure(ErrorEnum.CA_KM_IS_NOT_INIT);
                }
                encSn = userCertSnVO.getEncSn();
                ResponseBean responseBean = kmsService.applyEncKey(adminCaInfo, encSn, signPublicKey, beginTime, endTime,
                        dn.toString(), null, null, templateDO.getKeySize(), null, null, templateDO.getKeyAlg());
                encPriKey = responseBean.getPrivateKeyStr();
                X509Certificate oldEncCert = CertUtil.getCertFromStr(certDataDao.queryCertDataById(oldEncDO.getId()).getData());
                encCertDO = newCertDO(templateDO.getId(), oldEncDO.getCrlTempId(), encSn, issueCaBaseInfo.getId(),
                        CertDO.CertTypeEnum.ENC.getValue());
                encCertDO.setOldCertId(oldEncDO.getId());
                LdapOcspUrlVO encUrl = crlTemplateService.getDirAndOcspUrl(encSn, dn.toString(), adminCaInfo, issueCaBaseInfo,
                        USER_CERT_URL_TYPE, templateDO.getId(), oldEncDO.getCrlTempId(), templateDO.getOpenCrl());
                List<Extension> encExtensions = ExtensionUtil.updateExtension(CertUtil.genExtensions(oldEncCert), encUrl,
                        dn.toString(), responseBean.getEncPublicKey());
                result = hsmService.genX509CertificateV2(dn.toString(), encSn, beginTime, endTime, adminCaInfo, issueCaBaseInfo,
                        responseBean.getEncPublicKey(), encExtensions, templateDO.getSignAlg());
                if (!result.isSuccess()) {
                    return result;
                }
                encCert = (X509Certificate) result.getInfo();
                countCrlCert(encCertDO);
            }

            saveUserCert(signCertDO, signCert, encCertDO, encCert, templateDO.getKeyAlg(), templateDO.getKeySize(),
                    templateDO.getSignAlg(), null, raId);
            cacheRequest(reqId, signSn, encSn, templateDO.getKeyAlg(), false);
            logger.info("CMP用户证书更新成功，reqId={},oldSignSn={},newSignSn={}", reqId, oldSignSn, signSn.toString(16));
            return Result.success(buildResponse(signCert, encCert, encPriKey, issueCaBaseInfo.getCertChain()));
        } catch (Exception e) {
            throw new ServiceException("CMP更新用户证书失败", e);
        }
    }

    /**
     * Key recovery: the KM returns the encryption key of the pair enveloped to the new signing
     * public key, and a new signing certificate is issued for that key, paired with the existing
     * encryption certificate. On confirmation the encryption certificate is re-paired and the old
     * signing certificate is revoked.
     */
    @Override
    public Result doRecoveryUserDoubleCert(String signCertSn, PublicKey publicKey, X500Name dn, Long raId, String reqId) {
        try {
            Result result = getUserCerts(signCertSn, null, false);
            if (!result.isSuccess()) {
                return result;
            }
            List<CertDO> oldCerts = (List<CertDO>) result.getInfo();
            if (oldCerts.size() != 2) {
                logger.info("恢复用户加密密钥失败：不是双证书，sn=[{}]", signCertSn);
                return Result.failure(ErrorEnum.CERT_ISSUE_STATUE_EXCEPTION);
            }
            CertDO oldSignDO = oldCerts.get(0);
            CertDO encDO = oldCerts.get(1);
            Date nowTime = new Date();
            if (oldSignDO.getNotAfterTime().before(nowTime)) {
                return Result.failure(ErrorEnum.CERT_ISSUE_STATUE_EXPIRED);
            }
            if (CertStatusEnum.FROZEN.getValue() == oldSignDO.getStatus()) {
                return Result.failure(ErrorEnum.CERT_ISSUE_STATUE_FREEZE);
            }
            TemplateDO templateDO = templateDao.getTemplateById(oldSignDO.getTemplateId());
            if (null == templateDO) {
                return Result.failure(ErrorEnum.TEMPLATE_NOT_EXIST);
            }
            if (TemplateStatusEnum.NORMAL.getValue() != templateDO.getStatus()) {
                return Result.failure(ErrorEnum.TEMPLATE_STATUS_NOT_NORMAL);
            }
            result = checkRa(raId, templateDO.getId(), dn.toString());
            if (!result.isSuccess()) {
                return result;
            }
            result = getIssueCaBaseInfo(templateDO.getCaId());
            if (!result.isSuccess()) {
                return result;
            }
            IssueCaBaseInfo issueCaBaseInfo = (IssueCaBaseInfo) result.getInfo();
            CaInfoVO adminCaInfo = Constants.CA_INFO.get(Constants.ADMIN_CA_ID);
            KmsService kmsService = getKmsService();
            if (null == kmsService) {
                return Result.failure(ErrorEnum.CA_KM_IS_NOT_INIT);
            }
            ResponseBean responseBean = kmsService.restoreEncKey(adminCaInfo, new BigInteger(encDO.getSn(), 16), publicKey,
                    templateDO.getKeyAlg());

            X509Certificate oldSignCert = CertUtil.getCertFromStr(certDataDao.queryCertDataById(oldSignDO.getId()).getData());
            X509Certificate encCert = CertUtil.getCertFromStr(certDataDao.queryCertDataById(encDO.getId()).getData());
            BigInteger signSn = certSnDao.getMaxSn(nowTime);
            CertDO signCertDO = newCertDO(templateDO.getId(), oldSignDO.getCrlTempId(), signSn, issueCaBaseInfo.getId(),
                    CertDO.CertTypeEnum.SIGN.getValue());
            signCertDO.setOldCertId(oldSignDO.getId());
            LdapOcspUrlVO signUrl = crlTemplateService.getDirAndOcspUrl(signSn, dn.toString(), adminCaInfo, issueCaBaseInfo,
                    USER_CERT_URL_TYPE, templateDO.getId(), oldSignDO.getCrlTempId(), templateDO.getOpenCrl());
            List<Extension> signExtensions = ExtensionUtil.updateExtension(CertUtil.genExtensions(oldSignCert), signUrl,
                    dn.toString(), publicKey);
            result = hsmService.genX509CertificateV2(dn.toString(), signSn, nowTime, oldSignCert.getNotAfter(), adminCaInfo,
                    issueCaBaseInfo, publicKey, signExtensions, templateDO.getSignAlg());
            if (!result.isSuccess()) {
                return result;
            }
            X509Certificate signCert = (X509Certificate) result.getInfo();
            countCrlCert(signCertDO);

            saveUserCert(signCertDO, signCert, null, null, templateDO.getKeyAlg(), templateDO.getKeySize(),
                    templateDO.getSignAlg(), encDO, raId);
            cacheRequest(reqId, signSn, new BigInteger(encDO.getSn(), 16), templateDO.getKeyAlg(), true);
            logger.info("CMP用户加密密钥恢复成功，reqId={},signSn={}", reqId, signSn.toString(16));
            return Result.success(buildResponse(signCert, encCert, responseBean.getPrivateKeyStr(), issueCaBaseInfo.getCertChain()));
        } catch (Exception e) {
            throw new ServiceException("CMP恢复用户加密密钥失败", e);
        }
    }

    @Override
    public Result getServerCertInfoBySignSn(String signSn, Integer alg) {
        Map<String, Object> serverCert = raCertDao.queryServerCertInfoBySignSn(signSn, alg);
        if (null == serverCert || null == serverCert.get("raId") || null == serverCert.get("certData")) {
            logger.info("获取RA服务器证书信息失败：没有找到RA服务器证书，signSn=[{}]", signSn);
            return Result.failure(ErrorEnum.GET_RA_SERVICE_CERT_ERROR);
        }
        int status = ((Number) serverCert.get("status")).intValue();
        if (CertStatusEnum.NORMAL.getValue() != status) {
            logger.info("获取RA服务器证书信息失败：证书状态为[{}]，signSn=[{}]", status, signSn);
            return Result.failure(ErrorEnum.CERT_ISSUE_STATUE_EXCEPTION);
        }
        RAServerCertVO raServerCertVO = new RAServerCertVO();
        raServerCertVO.setRaId(((Number) serverCert.get("raId")).longValue());
        raServerCertVO.setServerCert((String) serverCert.get("certData"));
        raServerCertVO.setStatus(status);
        raServerCertVO.setX509Cert(CertUtil.getCertFromStr(raServerCertVO.getServerCert()));
        return Result.success(raServerCertVO);
    }

    @Override
    public Result doAckCertIssueStatus(String reqId) {
        logger.info("CMP收到用户证书确认消息，reqId={}", reqId);
        try {
            CMPReqCacheVO cmpReqCacheVO = (CMPReqCacheVO) Constants.CMP_REQ_INFO.get(reqId);
            if (null == cmpReqCacheVO) {
                return Result.failure(ErrorEnum.CERT_ISSUE_STATUE_EXCEPTION);
            }
            int n = cmpReqCacheVO.isRecoveryKey() ? certDao.updateRecoverySignCertStatus(cmpReqCacheVO.getSignSn())
                    : certDao.updatePriCertStatus(cmpReqCacheVO.getSignSn(), cmpReqCacheVO.getEncSn());
            int expected = cmpReqCacheVO.isRecoveryKey() || null == cmpReqCacheVO.getEncSn() ? 1 : 2;
            if (n != expected) {
                logger.error("用户证书确认失败：确认的证书数量为{}，reqId={}", n, reqId);
                return Result.failure(ErrorEnum.CERT_ISSUE_STATUE_EXCEPTION);
            }
            CertDO signCert = certDao.getCertBySn(cmpReqCacheVO.getSignSn());
            CertDO oldSignCert = null == signCert.getOldCertId() ? null : certDao.getCertById(signCert.getOldCertId());
            if (cmpReqCacheVO.isRecoveryKey()) {
                // The encryption certificate now pairs with the new signing certificate; only the
                // old signing certificate is revoked, its key stays.
                certDao.updateOldCertPairInfo(cmpReqCacheVO.getEncSn(), signCert.getId(), signCert.getSn());
                if (null != oldSignCert) {
                    List<CertDO> olds = new ArrayList<>();
                    olds.add(oldSignCert);
                    revokeUserCerts(olds, REASON_SUPERSEDED, "密钥恢复", RevokedCertDO.IS_REVOKE_KEY.NO_REVOKE_KEY.getValue(), new Date());
                }
            } else if (null != oldSignCert) {
                List<CertDO> olds = certDao.getCertsBySignSn(oldSignCert.getSn());
                revokeUserCerts(olds, REASON_SUPERSEDED, "证书更新", RevokedCertDO.IS_REVOKE_KEY.YES_REGOKE_KEY.getValue(), new Date());
            }
            TemplateDO templateDO = templateDao.getTemplateById(signCert.getTemplateId());
            taskDataService.savePublishCert(signCert.getId(), signCert.getPairCertId(), TASK_USER_CERT, templateDO.getIssueCertType());
            taskDataService.deleteNoConfirmCertSync(signCert.getId(), null);
            Constants.CMP_REQ_INFO.remove(reqId);
            return Result.success();
        } catch (Exception e) {
            throw new ServiceException("确认CMP用户证书状态失败", e);
        }
    }

    @Override
    public Result doErrorAckCertIssueStatus(String reqId, ErrorMsgContent errorMsgContent) {
        try {
            CMPReqCacheVO cmpReqCacheVO = (CMPReqCacheVO) Constants.CMP_REQ_INFO.get(reqId);
            if (null == cmpReqCacheVO) {
                return Result.failure(ErrorEnum.CERT_ISSUE_STATUE_EXCEPTION);
            }
            logger.error("CMP协议返回用户证书异常确认消息[reqId={},errorCode={}]", reqId,
                    null == errorMsgContent ? null : errorMsgContent.getErrorCode());
            // The unconfirmed certificates of the request are revoked; a new encryption key goes
            // with them, a recovered one stays with its confirmed certificate.
            List<CertDO> newCerts = new ArrayList<>();
            newCerts.add(certDao.getCertBySignSnNoAck(cmpReqCacheVO.getSignSn(), String.valueOf(cmpReqCacheVO.getKeyAlg())));
            if (!cmpReqCacheVO.isRecoveryKey() && null != cmpReqCacheVO.getEncSn()) {
                newCerts.add(certDao.getCertBySignSnNoAck(cmpReqCacheVO.getEncSn(), String.valueOf(cmpReqCacheVO.getKeyAlg())));
            }
            taskDataService.deleteNoConfirmCertSync(newCerts.get(0).getId(), null);
            revokeUserCerts(newCerts, 0, "证书写卡失败", RevokedCertDO.IS_REVOKE_KEY.YES_REGOKE_KEY.getValue(), new Date());
            Constants.CMP_REQ_INFO.remove(reqId);
            return Result.success();
        } catch (Exception e) {
            throw new ServiceException("处理CMP用户证书异常确认消息失败", e);
        }
    }

    /**
     * Returns when the certificate was last issued (a certificate update issues a new one), for
     * the confirmed certificate of the serial and key algorithm.
     */
    @Override
    public Result getCertLastUpdateTime(String sn, Integer keyAlg, Integer version) {
        CertDO certDO = certDao.getCertBySignSn(sn, keyAlg);
        if (null == certDO) {
            return Result.failure(ErrorEnum.CERT_ISSUE_STATUE_EXCEPTION);
        }
        return Result.success(certDO.getGmtCreate());
    }

    /**
     * 校验RA：RA存在、证书DN以RA的baseDn结尾、模板已绑定到该RA
     */
    private Result checkRa(Long raId, Long templateId, String dn) {
        RaDO raDO = raTemplateDao.getRaDoById(raId);
        if (null == raDO) {
            logger.info("CMP用户证书操作失败, RA信息为空");
            return Result.failure(ErrorEnum.RA_INFO_NOT_EXIST);
        }
        if (!dn.toLowerCase().endsWith(raDO.getBaseDn().toLowerCase())) {
            logger.info("CMP用户证书操作失败: 用户的DN[{}]和RA的BaseDn[{}]不一致", dn, raDO.getBaseDn());
            return Result.failure(ErrorEnum.USER_DN_NOT_SAME_RA_BASEDN);
        }
        if (!raTemplateDao.verifyRATemplateRelate(raId, templateId)) {
            logger.info("CMP用户证书操作失败: RA[{}]和模板[{}]没有绑定关系", raId, templateId);
            return Result.failure(ErrorEnum.RA_TEMPLATE_RELATE_DELETE);
        }
        return Result.success();
    }

    /**
     * 签发CA（模板所属用户CA）信息，缓存中没有时从数据库加载
     */
    private Result getIssueCaBaseInfo(Long caId) {
        IssueCaBaseInfo issueCaBaseInfo = Constants.CA_INFO.get(caId);
        if (null == issueCaBaseInfo) {
            Result result = userCaService.getIssueUserCaBaseInfoByCaId(caId);
            if (!result.isSuccess()) {
                return result;
            }
            issueCaBaseInfo = (IssueCaBaseInfo) result.getInfo();
            Constants.CA_INFO.put(caId, issueCaBaseInfo);
        }
        if (null == issueCaBaseInfo.getCert() || issueCaBaseInfo.getCert().getNotAfter().before(new Date())) {
            logger.info("签发用户证书失败：签发CA证书不存在或已过期, caId={}", caId);
            return Result.failure(ErrorEnum.CA_ROOT_CERT_EXPIRED);
        }
        return Result.success(issueCaBaseInfo);
    }

    /**
     * The confirmed certificates of the pair holding the serial, signing (or single) first. A
     * serial in no live row is looked up among the revoked and expired ones for the error.
     */
    private Result getUserCerts(String sn, Integer keyAlg, boolean isEncCert) {
        List<CertDO> certs = certDao.getCertsBySignSn(sn);
        CertDO snCert = null;
        for (CertDO cert : certs) {
            if (cert.getSn().equals(sn) && (null == keyAlg || keyAlg.equals(cert.getPublicKeyAlg()))) {
                snCert = cert;
            }
        }
        if (null == snCert || isEncCert != (CertDO.CertTypeEnum.ENC.getValue() == snCert.getType())) {
            if (null != revokeCertDao.getRevokeCertBySn(sn)) {
                return Result.failure(ErrorEnum.CERT_ISSUE_STATUE_REVOKED);
            }
            if (null != outdateCertDao.getOutDateCertBySn(sn)) {
                return Result.failure(ErrorEnum.CERT_ISSUE_STATUE_EXPIRED);
            }
            logger.info("用户证书操作失败：没有找到正常状态的证书，sn=[{}]", sn);
            return Result.failure(ErrorEnum.CERT_ISSUE_STATUE_EXCEPTION);
        }
        List<CertDO> pair = new ArrayList<>();
        for (CertDO cert : certs) {
            if (CertDO.CertTypeEnum.ENC.getValue() != cert.getType()) {
                pair.add(0, cert);
            } else {
                pair.add(cert);
            }
        }
        return Result.success(pair);
    }

    private KmsService getKmsService() {
        int kmSystemType = configFileService.getConfigInfo().getKmSystemType();
        if (1 == kmSystemType) {
            return (KmsService) SpringBeanUtil.getBean("kmsQuatetixService");
        } else if (2 == kmSystemType) {
            return (KmsService) SpringBeanUtil.getBean("kmsXdjaHttpService");
        }
        return null;
    }

    /**
     * A certificate row with its id, serial and CRL segment. With the common CRL template (0) the
     * segment follows the serial; with another template it follows the template's certificate
     * count, which countCrlCert raises once the certificate is issued.
     */
    private CertDO newCertDO(Long templateId, Long crlTempId, BigInteger sn, Long caCertId, int type) {
        CertDO certDO = new CertDO();
        certDO.setId(certIdDao.getMaxId(new Date()));
        certDO.setSn(sn.toString(16));
        certDO.setCaCertId(caCertId);
        certDO.setTemplateId(templateId);
        certDO.setType(type);
        if (null != crlTempId && crlTempId != -1L) {
            Result result = crlTemplateService.getCrlTemplateById(crlTempId);
            if (result.isSuccess()) {
                int maxCertNumber = ((CrlTemplateExtensionVO) result.getInfo()).getCrlConfig().getCrlMaxCertNumber().intValue();
                int segmentNo = crlTempId.longValue() == CrlConstants.COMMON_CRL_TEMPLATE_ID.longValue()
                        ? CrlUtil.computeSnFragmentantation(sn, maxCertNumber)
                        : crlTemplateService.getCertCountByCache(crlTempId) / maxCertNumber;
                certDO.setCrlTempId(crlTempId);
                certDO.setSegmentNo(String.valueOf(segmentNo));
            }
        }
        return certDO;
    }

    private void countCrlCert(CertDO certDO) {
        if (null != certDO.getCrlTempId() && certDO.getCrlTempId().longValue() != CrlConstants.COMMON_CRL_TEMPLATE_ID.longValue()) {
            crlTemplateService.increaseCertCount(certDO.getCrlTempId());
        }
    }

    /**
     * Saves the new certificate rows (unconfirmed), their data and RA links, and queues the
     * signing certificate for the confirmation timeout. pairedEncCert is the existing encryption
     * row a recovered signing certificate pairs with.
     */
    private void saveUserCert(CertDO signCertDO, X509Certificate signCert, CertDO encCertDO, X509Certificate encCert,
                              Integer keyAlg, Integer keySize, String signAlg, CertDO pairedEncCert, Long raId) throws Exception {
        Date nowTime = new Date();
        List<CertDataDO> certDatas = new ArrayList<>();
        List<RaCertDO> raCerts = new ArrayList<>();
        fillCertDO(signCertDO, signCert, keyAlg, keySize, signAlg, nowTime);
        if (null != encCertDO) {
            fillCertDO(encCertDO, encCert, keyAlg, keySize, signAlg, nowTime);
            encCertDO.setPairCertId(signCertDO.getId());
            encCertDO.setPairCertSn(signCertDO.getSn());
            signCertDO.setPairCertId(encCertDO.getId());
            signCertDO.setPairCertSn(encCertDO.getSn());
        } else if (null != pairedEncCert) {
            signCertDO.setPairCertId(pairedEncCert.getId());
            signCertDO.setPairCertSn(pairedEncCert.getSn());
        }
        certDao.save(signCertDO);
        certDatas.add(buildCertData(signCertDO.getId(), signCert, nowTime));
        raCerts.add(buildRaCert(raId, signCertDO.getId(), nowTime));
        if (null != encCertDO) {
            certDao.save(encCertDO);
            certDatas.add(buildCertData(encCertDO.getId(), encCert, nowTime));
            raCerts.add(buildRaCert(raId, encCertDO.getId(), nowTime));
        }
        certDataDao.saveBatch(certDatas);
        raCertDao.saveBatch(raCerts);
        taskDataService.saveCertConfirmStatus(signCertDO.getId(), null);
    }

    private void fillCertDO(CertDO certDO, X509Certificate cert, Integer keyAlg, Integer keySize, String signAlg, Date nowTime)
            throws Exception {
        certDO.setSubject(CertUtil.getSubjectByX509Cert(cert));
        certDO.setIssuer(CertUtil.getIssuerByX509Cert(cert));
        certDO.setPublicKeyAlg(keyAlg);
        certDO.setPrivateKeySize(keySize);
        certDO.setNotBeforeTime(cert.getNotBefore());
        certDO.setNotAfterTime(cert.getNotAfter());
        certDO.setKeyNotBeforeTime(cert.getNotBefore());
        certDO.setKeyNotAfterTime(cert.getNotAfter());
        certDO.setSignAlg(signAlg);
        certDO.setStatus(CertStatusEnum.NORMAL.getValue());
        certDO.setConfirmationStatus(Constants.ISSUE_CERT_NO_ACK);
        certDO.setFrozenNum(0);
        certDO.setGmtCreate(nowTime);
    }

    private CertDataDO buildCertData(Long id, X509Certificate cert, Date nowTime) throws Exception {
        CertDataDO certDataDO = new CertDataDO();
        certDataDO.setId(id);
        certDataDO.setData(CertUtil.writeObject(cert));
        certDataDO.setGmtCreate(nowTime);
        return certDataDO;
    }

    private RaCertDO buildRaCert(Long raId, Long certId, Date nowTime) {
        RaCertDO raCertDO = new RaCertDO();
        raCertDO.setRaId(raId);
        raCertDO.setCertId(certId);
        raCertDO.setGmtCreate(nowTime);
        return raCertDO;
    }

    private void cacheRequest(String reqId, BigInteger signSn, BigInteger encSn, Integer keyAlg, boolean isRecovery) {
        CMPReqCacheVO cmpReqCacheVO = new CMPReqCacheVO(signSn.toString(16), null == encSn ? null : encSn.toString(16), keyAlg, false);
        cmpReqCacheVO.setRecoveryKey(isRecovery);
        Constants.CMP_REQ_INFO.put(reqId, cmpReqCacheVO);
    }

    private RACertResponseVO buildResponse(X509Certificate signCert, X509Certificate encCert, String encPriKey, String certChain)
            throws Exception {
        if (null != encCert) {
            return new RACertResponseVO(signCert, encCert, encPriKey, certChain);
        }
        RACertResponseVO raCertResponseVO = new RACertResponseVO();
        raCertResponseVO.setSignCert(CertUtil.writeObject(signCert));
        raCertResponseVO.setExtraCertsP7b(certChain);
        return raCertResponseVO;
    }

    private RevokedCertDO buildRevokedCert(CertDO certDO, int revokeReason, String revokeNote, int isRevokeKey,
                                           int keyRevokedStatus, Date revokeTime) {
        RevokedCertDO revokedCertDO = new RevokedCertDO();
        BeanUtils.copyProperties(certDO, revokedCertDO);
        revokedCertDO.setBeforeTime(certDO.getNotBeforeTime());
        revokedCertDO.setAfterTime(certDO.getNotAfterTime());
        revokedCertDO.setIsRevokeKey(isRevokeKey);
        revokedCertDO.setKeyRevokedStatus(keyRevokedStatus);
        revokedCertDO.setRevokeReason(revokeReason);
        revokedCertDO.setRevokeNote(StringUtils.isBlank(revokeNote) ? "" : revokeNote);
        revokedCertDO.setGmtCreate(revokeTime);
        revokedCertDO.setGmtModified(null);
        return revokedCertDO;
    }

    /**
     * Moves the rows to the revoked table (their key revocation pending when isRevokeKey says so)
     * and records the change for the delta CRL, the OCSP status sync and the publication.
     */
    private void revokeUserCerts(List<CertDO> certs, int revokeReason, String revokeNote, int isRevokeKey, Date revokeTime) {
        List<RevokedCertDO> revokedCerts = new ArrayList<>();
        for (CertDO cert : certs) {
            revokedCerts.add(buildRevokedCert(cert, revokeReason, revokeNote, isRevokeKey,
                    RevokedCertDO.KEY_REVOKE_STATUS.NO_KEY_REVOKE.getValue(), revokeTime));
        }
        revokeCertDao.saveCerts(revokedCerts);
        certDao.deleteBatch(certs);
        syncUserCerts(certs, CertStatusEnum.REVOKE.getValue(), revokeReason, revokeTime, true);
    }

    private void syncUserCerts(List<CertDO> certs, int status, int reason, Date time, boolean publish) {
        saveDelta(certs, reason, time);
        CertDO first = certs.get(0);
        Long secondId = certs.size() > 1 ? certs.get(1).getId() : null;
        taskDataService.saveSyncStatusCert(first.getId(), secondId, TASK_USER_CERT, status, reason, time);
        if (publish) {
            TemplateDO templateDO = templateDao.getTemplateById(first.getTemplateId());
            taskDataService.savePublishCert(first.getId(), secondId, TASK_USER_CERT,
                    null == templateDO ? null : templateDO.getIssueCertType());
        }
    }

    /**
     * Records the change for the next delta CRL when the certificate's CRL template issues one.
     */
    private void saveDelta(List<CertDO> certs, int reason, Date time) {
        Long crlTempId = certs.get(0).getCrlTempId();
        if (null == crlTempId || crlTempId == -1L) {
            return;
        }
        Result result = crlTemplateService.getCrlTemplateById(crlTempId);
        if (!result.isSuccess()) {
            return;
        }
        Integer drlPeriod = ((CrlTemplateExtensionVO) result.getInfo()).getCrlConfig().getDrlPeriod();
        if (null == drlPeriod || drlPeriod == 0) {
            return;
        }
        List<DeltaRevokedCertDO> deltas = new ArrayList<>();
        for (CertDO cert : certs) {
            DeltaRevokedCertDO delta = new DeltaRevokedCertDO(cert.getSn(), cert.getPublicKeyAlg(), reason, time,
                    cert.getCrlTempId(), cert.getSegmentNo());
            delta.setCaCertId(cert.getCaCertId());
            deltas.add(delta);
        }
        deltaRevokeCertDao.saveBatch(deltas);
    }
}
