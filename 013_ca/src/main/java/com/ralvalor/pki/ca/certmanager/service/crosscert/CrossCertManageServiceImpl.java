/*
 * Manages cross certificates for this CA. It can generate a PKCS#10 request from the admin CA key,
 * or issue a cross certificate from either a submitted request or an uploaded CA certificate. It
 * also revokes issued cross certificates, lists local and imported external ones, imports an
 * external cross-certificate chain, parses an uploaded certificate and builds certificate detail
 * maps. Each issuing path runs the same way: look up and check the template, resolve the issuing
 * CA, compute validity, serial and extensions, sign through the HSM manager, store through
 * saveCrossCert, then queue a publish task. The static Constants.CA_INFO map is shared state. It
 * is read for the admin CA and filled lazily with issuing CA info.
 */
package com.ralvalor.pki.ca.certmanager.service.crosscert;

import com.ralvalor.pki.ca.certmanager.dao.CrossCertDao;
import com.ralvalor.pki.ca.certmanager.dao.OuterCrossCertDao;
import com.ralvalor.pki.ca.certmanager.dao.TemplateDao;
import com.ralvalor.pki.ca.certmanager.dao.models.CrossCertDO;
import com.ralvalor.pki.ca.certmanager.dao.models.OuterCrossCertDO;
import com.ralvalor.pki.ca.certmanager.dao.models.TemplateDO;
import com.ralvalor.pki.ca.certmanager.service.crltemplate.CrlTemplateService;
import com.ralvalor.pki.ca.certmanager.service.crosscert.bean.CrossCertApplyVO;
import com.ralvalor.pki.ca.certmanager.service.crosscert.bean.CrossCertQueryVO;
import com.ralvalor.pki.ca.certmanager.service.crosscert.bean.CrossCertTypeEnum;
import com.ralvalor.pki.ca.certmanager.service.crosscert.bean.CrossCertVO;
import com.ralvalor.pki.ca.certmanager.service.crosscert.bean.UploadCertVO;
import com.ralvalor.pki.ca.certmanager.service.racert.bean.RevokeCertVO;
import com.ralvalor.pki.ca.certmanager.service.task.TaskDataService;
import com.ralvalor.pki.ca.certmanager.service.template.TemplateService;
import com.ralvalor.pki.ca.certmanager.service.template.bean.TemplateInfoVO;
import com.ralvalor.pki.ca.certmanager.service.userca.UserCaService;
import com.ralvalor.pki.ca.certmanager.service.util.CertContentInfoUtil;
import com.ralvalor.pki.ca.certmanager.service.util.DicDataConverUtil;
import com.ralvalor.pki.ca.certmanager.service.util.ExtensionUtil;
import com.ralvalor.pki.ca.certmanager.service.util.TemplateParamsUtil;
import com.ralvalor.pki.ca.core.Constants;
import com.ralvalor.pki.ca.core.ca.util.gm.cert.CertUtil;
import com.ralvalor.pki.ca.core.common.ErrorEnum;
import com.ralvalor.pki.ca.core.common.PageInfo;
import com.ralvalor.pki.ca.core.common.Result;
import com.ralvalor.pki.ca.core.enums.CertStatusEnum;
import com.ralvalor.pki.ca.core.enums.P10typeEnum;
import com.ralvalor.pki.ca.core.enums.TemplateStatusEnum;
import com.ralvalor.pki.ca.core.exception.DAOException;
import com.ralvalor.pki.ca.core.exception.ServiceException;
import com.ralvalor.pki.ca.core.pkcs7.P7bUtils;
import com.ralvalor.pki.ca.core.util.CertUtils;
import com.ralvalor.pki.ca.core.util.DnUtil;
import com.ralvalor.pki.ca.core.util.time.DateTimeUtil;
import com.ralvalor.pki.ca.core.util.time.IssueTimeUtil;
import com.ralvalor.pki.ca.core.vo.CaInfoVO;
import com.ralvalor.pki.ca.core.vo.IssueCaBaseInfo;
import com.ralvalor.pki.ca.core.vo.P10VO;
import com.ralvalor.pki.ca.hsm.manager.HsmManager;
import com.ralvalor.pki.ca.ldap.service.vo.LdapOcspUrlVO;
import com.ralvalor.pki.ca.securitymanager.dao.CaCertDao;
import com.ralvalor.pki.ca.securitymanager.dao.CertSnDao;
import com.ralvalor.pki.ca.securitymanager.dao.dto.UserCaBaseDTO;

import java.math.BigInteger;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.bouncycastle.util.Strings;
import org.bouncycastle.util.encoders.Hex;
import org.nutz.dao.pager.Pager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * The Spring-injected DAOs and services are stateless collaborators. The only cross-call state
 * this bean touches is the static Constants.CA_INFO map, which both issuing methods read and
 * write.
 */
@Service
public class CrossCertManageServiceImpl implements ICrossCertManageService {

    private Logger logger = LoggerFactory.getLogger(this.getClass());

    @Autowired
    private HsmManager hsmService;

    @Autowired
    private CaCertDao caCertDao;

    @Autowired
    private TemplateService templateService;

    @Autowired
    private CrlTemplateService crlTemplateService;

    @Resource
    private CertSnDao certSnDao;

    @Resource
    private CrossCertDao crossCertDao;

    @Resource
    private OuterCrossCertDao outerCrossCertDao;

    @Autowired
    private TaskDataService taskDataService;

    @Autowired
    private DicDataConverUtil dicDataConverUtil;

    @Autowired
    CertContentInfoUtil certContentInfoUtil;

    /**
     * Used as a raw string prefix in front of "p10/". It must end with a path separator, or the
     * request file is written beside the intended directory instead of inside it.
     */
    @Value("${config.path}")
    private String configPath;

    @Autowired
    TemplateDao templateDao;

    @Autowired
    UserCaService userCaService;


    /**
     * Only proceeds when caCertDao reports the current CA as root. It builds the request from the
     * admin CA's own subject, key algorithm and key size, so the other CA can certify this CA's
     * existing key. The request is written to disk as PEM, and only its file name is returned. Any
     * failure after the permission check is rethrown wrapped in ServiceException.
     */
    @Override
    public Result createCrossCertApplyP10() {
        // 本级CA不是根CA，没有权限签发交叉证书
        if(!caCertDao.currentIsRootCa()){
            logger.info("本级CA不是根CA,没有权限签发交叉证书");
            return Result.failure(ErrorEnum.PERMISSION_ACCESS_ERROR);
        }
        try {
            // 生成p10
            CaInfoVO caInfoVO = (CaInfoVO) Constants.CA_INFO.get(Constants.ADMIN_CA_ID);
            X509Certificate rootCert = caInfoVO.getCaCert();
            String subject = CertUtil.getSubjectByX509Cert(rootCert);
            Integer privateKeySize = caInfoVO.getPrivateKeySize();
            Integer keyIndex = caInfoVO.getCaPwdBean().getKeyIndex();
            String privateKeyPin = caInfoVO.getCaPwdBean().getPrivateKeyPin();
            P10VO createP10VO = new P10VO();
            createP10VO.setDn(subject);
            createP10VO.setAlg(caInfoVO.getKeyAlg());
            createP10VO.setAlgLength(privateKeySize);
            // Compared with intValue() so that two Integer objects are compared by value rather
            // than by identity. A software (BC) device gets the actual key objects. Any other
            // device gets a key index and PIN that select the key inside the device.
            if (Constants.CRYPT_DEVICE_TYPE.intValue() == Constants.CRYPT_DEVICE_BC.intValue()) {
                // 软件密码设备直接使用CA证书公钥和CA私钥
                createP10VO.setPublicKey(caInfoVO.getCaCert().getPublicKey());
                createP10VO.setPrivateKey(caInfoVO.getRootPrivateKey());
            } else {
                createP10VO.setKeyIndex(keyIndex);
                createP10VO.setPrivateKeyPin(privateKeyPin);
            }
            // The Cross request type tells genP10 which kind of request to build.
            PKCS10CertificationRequest p10 = hsmService.genP10(createP10VO, P10typeEnum.Cross.getValue());
            // The name is "CertReq_" plus the current time formatted by dateToZipStr, plus ".p10".
            // The same name is returned to the caller, so it can locate the file under
            // configPath/p10/.
            String p10Name = "CertReq_" + DateTimeUtil.dateToZipStr(new Date()) + ".p10";
            CertUtil.writeObjToPem(p10, configPath + "p10/" + p10Name);
            Map<String, String> map = new HashMap<>();
            map.put("p10Name", p10Name);
            return Result.success(map, p10Name);
        } catch (Exception e) {
            throw new ServiceException("生成交叉证书p10申请书失败", e);
        }
    }

    /**
     * Issues a cross certificate for the public key in a submitted PKCS#10 request. The admin CA
     * signs it, the serial is freshly allocated, and validity is bounded using the admin CA
     * certificate. Validation failures return failure Results. Errors from signing or storing are
     * thrown as ServiceException.
     */
    @Override
    public Result doIssueCrossCert(CrossCertApplyVO crossCertApplyVO) {
        String tempCode = crossCertApplyVO.getTempCode();
        Map<String, TemplateInfoVO> templateByCodesMap = null;
        try {
            // A ServiceException from the template lookup is logged and propagated unchanged, not
            // converted into a failure Result.
            templateByCodesMap = templateService.getTemplatesByCodes(new String[]{tempCode});
        } catch (ServiceException e) {
            logger.error("查询模板信息异常");
            throw e;
        }
        TemplateInfoVO templateInfoVO = templateByCodesMap.get(tempCode);
        if (null == templateInfoVO) {
            logger.debug("签发交叉证书失败，模板不存在");
            return Result.failure(ErrorEnum.TEMPLATE_NOT_EXIST);
        }
        // A template that exists but is not in NORMAL status is reported with the same
        // TEMPLATE_NOT_EXIST error as a missing one.
        if (TemplateStatusEnum.NORMAL.getValue() != templateInfoVO.getStatus()) {
            logger.info("查询模板信息结果：模板状态不正常，模板状态为[{}]", templateInfoVO.getStatus());
            return Result.failure(ErrorEnum.TEMPLATE_NOT_EXIST);
        }

        // 验证模板参数是否完整
        Result result = TemplateParamsUtil.validity(templateInfoVO, crossCertApplyVO.getTempParas());
        if (!result.isSuccess()) {
            logger.info("签发交叉证书失败：缺少模板需要参数");
            return Result.failure(ErrorEnum.MISSING_REQUIRED_PARAMETERS);
        }
        // 根据签发模板的caId获取签发CA信息
        IssueCaBaseInfo issueCaBaseInfo = (IssueCaBaseInfo) Constants.CA_INFO.get(templateInfoVO.getCaId());
        if (issueCaBaseInfo == null) {
            Result userCaBaseInfoByCaId = userCaService.getIssueUserCaBaseInfoByCaId(templateInfoVO.getCaId());
            if(!userCaBaseInfoByCaId.isSuccess()){
                return userCaBaseInfoByCaId;
            }
            issueCaBaseInfo = (IssueCaBaseInfo) userCaBaseInfoByCaId.getInfo();
            Constants.CA_INFO.put(templateInfoVO.getCaId(), issueCaBaseInfo);
        }
        // 获取本级管理CA,签发交叉证书的是本级管理CA
        CaInfoVO caInfoVO = (CaInfoVO) Constants.CA_INFO.get(Constants.ADMIN_CA_ID);
        X509Certificate rootCert = caInfoVO.getCaCert();

        // Issuance needs both a base DN and a certificate for the admin CA. An admin certificate
        // whose notAfter is already past is refused before any key use.
        if (StringUtils.isBlank(caInfoVO.getBaseDn()) || null == caInfoVO.getCaCert()) {
            logger.debug("签发交叉证书失败：未查到CA基本信息[{}]", crossCertApplyVO.toString());
            return Result.failure(ErrorEnum.CA_BASEINFO_GET_FAIL);
        } else if (caInfoVO.getCaCert().getNotAfter().before(new Date())) {
            logger.debug("签发交叉证书失败：CA根证书已过期[{}]", crossCertApplyVO.toString());
            return Result.failure(ErrorEnum.CA_ROOT_CERT_EXPIRED);
        }
        // 校验证书主体dn是否符合x500规范(X500规范：就是多个不同字段组成且：key = value)
        try {
            // The DN is parsed only to validate it. The parsed name is discarded, and the raw
            // string is used from here on.
            DnUtil.getRFC4519X500Name(crossCertApplyVO.getCertDn());
        } catch (Exception e) {
            logger.debug("签发交叉证书失败：DN不符合X500规范[{}]", crossCertApplyVO.toString());
            return Result.failure(ErrorEnum.DN_FORMAT_FAIL);
        }
        //验证签名公钥是否合法
        PublicKey signPublicKey = CertUtil.getPublicKeyFromP10(crossCertApplyVO.getP10());
        if (null == signPublicKey) {
            logger.debug("签发交叉证书失败：p10格式不正确[{}]", crossCertApplyVO.toString());
            return Result.failure(ErrorEnum.P10_FORMAT_ERROR);
        }
        // 签发证书
        try {
            Date nowTime = new Date();
            // 获取最终有效期:交叉证书使用的是本级CA证书
            Date endTime = IssueTimeUtil.getCorrectTime(crossCertApplyVO.getValidity(), templateInfoVO.getMaxValidity(), rootCert.getNotAfter(), nowTime);
            // 获取证书序列号
            BigInteger signSn = certSnDao.getMaxSn(nowTime);
            // 获取证书扩展项
            LdapOcspUrlVO signLdapOcspUrlVO = crlTemplateService.getDirAndOcspUrl(signSn, crossCertApplyVO.getCertDn(), caInfoVO,issueCaBaseInfo,
                          3, templateInfoVO.getId(),null,null);
            List<Extension> signExtensions = ExtensionUtil.changeExtensionFormat(templateInfoVO.getExtensions(), (Map) result.getInfo(), signPublicKey, crossCertApplyVO.getCertDn(), signLdapOcspUrlVO, true);
            // 签发交叉证书
            X509Certificate signCert = hsmService.genX509Certificate(crossCertApplyVO.getCertDn(), signSn, nowTime, endTime,
                    caInfoVO, issueCaBaseInfo, signPublicKey, signExtensions, templateInfoVO.getSignAlg());
            // A DAOException from storing or publishing gets a storage-specific message here. The
            // outer catch then wraps it once more, so the storage message appears as the cause of
            // "签发交叉证书失败".
            try {
                CrossCertDO crossCertDO = this.saveCrossCert(issueCaBaseInfo.getId(), signCert, templateInfoVO);
                //放入发布表中
                taskDataService.savePublishCert(crossCertDO.getId(), null, 4,templateInfoVO.getIssueCertType());
            } catch (DAOException e) {
                throw new ServiceException("保存交叉证书信息失败，", e);
            }
            logger.info("签发交叉证书成功：dn= " + crossCertApplyVO.getCertDn() + ",signCert=" + CertUtil.writeObject(signCert));
            Map<String, Object> resultMap = new HashMap<>();
            resultMap.put("certName", "CrossCA_" + DateTimeUtil.dateToZipStr(nowTime) + ".p7b");
            // The serial is reported in lowercase hex without padding. For example, serial 255
            // becomes "ff". The same string is the Result message.
            resultMap.put("sn", signSn.toString(16));
            resultMap.put("keyAlg", templateInfoVO.getKeyAlg());
            return Result.success(resultMap, signSn.toString(16));
        } catch (Exception e) {
            throw new ServiceException("签发交叉证书失败", e);
        }
    }

    /**
     * Marks a stored cross certificate as revoked (status 3). It records the reason and note, then
     * queues a status-sync task. On success it returns the certificate subject. All failures
     * outside the early returns are wrapped in ServiceException.
     */
    @Override
    public Result doRevokeCrossCert(RevokeCertVO revokeCertVO) {
        try {
            // Reasons 0 through 10 inclusive are accepted. For example, 11 or -1 is rejected
            // before any database access.
            if (revokeCertVO.getRevokeReason() < 0 || revokeCertVO.getRevokeReason() > 10) {
                logger.info("撤销证书失败，撤销理由不正确,reason:" + revokeCertVO.getRevokeReason());
                return Result.failure(ErrorEnum.ILLEGAL_REQUEST_PARAMETER);
            }
            Date revokeTime = new Date();
            // 获取交叉证书信息
            CrossCertDO crossCertDO = crossCertDao.getCrossCert(revokeCertVO.getId());
            // 验证交叉证书状态
            if (null == crossCertDO) {
                logger.error("撤销交叉证书失败：没有找到交叉证书，sn=[{}]", revokeCertVO.getSn());
                return Result.failure(ErrorEnum.CERT_ISSUE_STATUE_EXCEPTION);
            } else if (crossCertDO.getStatus() == 3) {
                logger.error("撤销交叉证书失败：证书已经被撤销，sn=[{}]", revokeCertVO.getSn());
                return Result.failure(ErrorEnum.CERT_ISSUE_STATUE_REVOKED);
            } else if (crossCertDO.getAfterTime().before(revokeTime)) {
                logger.error("撤销交叉证书失败：证书已过期，sn=[{}]", revokeCertVO.getSn());
                return Result.failure(ErrorEnum.CERT_ISSUE_STATUE_EXPIRED);
            }
            // 修改交叉证书状态,保存修改表
            crossCertDO.setStatus(3);
            crossCertDO.setRevokeReason(revokeCertVO.getRevokeReason());

            // A blank note is stored as an empty string, so the stored note is never null after
            // revocation.
            if (StringUtils.isNotBlank(revokeCertVO.getRevokeNote())) {
                crossCertDO.setRevokeNote(revokeCertVO.getRevokeNote());
            } else {
                crossCertDO.setRevokeNote("");
            }
            crossCertDO.setGmtModified(revokeTime);
            // The record is updated before the sync task is queued. If queuing throws, the status
            // change has already been written by the DAO call.
            crossCertDao.updateCrossCert(crossCertDO);
            //放入发布表中
            taskDataService.saveSyncStatusCert(crossCertDO.getId(), null, 3, CertStatusEnum.REVOKE.getValue(), revokeCertVO.getRevokeReason(), revokeTime);
            logger.info("撤销交叉证书成功");
            return Result.success(crossCertDO.getSubject());
        } catch (Exception e) {
            throw new ServiceException("撤销交叉证书失败", e);
        }
    }

    /**
     * Re-signs an existing CA certificate, keeping its subject DN, public key and serial number,
     * so the result is a cross certificate for that CA. Validity is bounded by the issuing CA
     * certificate, not by the admin CA certificate. The template's CRL settings are passed to the
     * URL lookup.
     */
    @Override
    public Result doIssueCrossCertByCaCert(CrossCertApplyVO crossCertApplyVO) {
        // 获取模板信息
        String tempCode = crossCertApplyVO.getTempCode();
        Map<String, TemplateInfoVO> templateByCodesMap = null;
        try {
            templateByCodesMap = templateService.getTemplatesByCodes(new String[]{tempCode});
        } catch (ServiceException e) {
            logger.error("查询模板信息异常");
            throw e;
        }
        TemplateInfoVO templateInfoVO = templateByCodesMap.get(tempCode);
        if (null == templateInfoVO) {
            logger.debug("签发交叉证书失败，模板不存在");
            return Result.failure(ErrorEnum.TEMPLATE_NOT_EXIST);
        }
        if (TemplateStatusEnum.NORMAL.getValue() != templateInfoVO.getStatus()) {
            logger.info("查询模板信息结果：模板状态不正常，模板状态为[{}]", templateInfoVO.getStatus());
            return Result.failure(ErrorEnum.TEMPLATE_NOT_EXIST);
        }
        // 验证模板参数是否完整
        Result result = TemplateParamsUtil.validity(templateInfoVO, crossCertApplyVO.getTempParas());
        if (!result.isSuccess()) {
            logger.info("签发交叉证书失败：缺少模板需要参数");
            return Result.failure(ErrorEnum.MISSING_REQUIRED_PARAMETERS);
        }

        // 根据签发模板的caId获取签发CA信息
        IssueCaBaseInfo issueCaBaseInfo = (IssueCaBaseInfo) Constants.CA_INFO.get(templateInfoVO.getCaId());
        if (issueCaBaseInfo == null) {
            Result userCaBaseInfoByCaId = userCaService.getIssueUserCaBaseInfoByCaId(templateInfoVO.getCaId());
            if(!userCaBaseInfoByCaId.isSuccess()){
                return userCaBaseInfoByCaId;
            }
            issueCaBaseInfo = (IssueCaBaseInfo) userCaBaseInfoByCaId.getInfo();
            Constants.CA_INFO.put(templateInfoVO.getCaId(), issueCaBaseInfo);
        }
        // This also catches the case where userCaService reports success but carries no info. A
        // null issuing CA is refused here rather than failing later.
        if (null == issueCaBaseInfo || null == issueCaBaseInfo.getCert()) {
            logger.info("签发交叉证书失败：未查到CA基本信息[{}]", crossCertApplyVO.toString());
            return Result.failure(ErrorEnum.CA_BASEINFO_GET_FAIL);
        } else if (issueCaBaseInfo.getCert().getNotAfter().before(new Date())) {
            logger.info("签发交叉证书失败：CA根证书已过期[{}]", crossCertApplyVO.toString());
            return Result.failure(ErrorEnum.CA_ROOT_CERT_EXPIRED);
        }
        X509Certificate rootCert = issueCaBaseInfo.getCert();

        //解析待签证书
        X509Certificate cert = CertUtils.getCertFromStr(crossCertApplyVO.getCertData());
        if (null == cert) {
            logger.info("转换证书失败");
            return Result.failure(ErrorEnum.INVALID_CERT);
        }

        try {
            Date nowTime = new Date();
            // 获取最终有效期
            Date endTime = IssueTimeUtil.getCorrectTime(crossCertApplyVO.getValidity(), templateInfoVO.getMaxValidity(), rootCert.getNotAfter(), nowTime);
            PublicKey certPublicKey = cert.getPublicKey();
            // The new certificate keeps the uploaded certificate's serial instead of allocating
            // one. Its hex form is returned to the caller below.
            BigInteger certSn = cert.getSerialNumber();
            String certDn = CertUtil.getSubjectByX509Cert(cert);
            // 获取证书扩展项
            CaInfoVO caInfoVO = (CaInfoVO) Constants.CA_INFO.get(Constants.ADMIN_CA_ID);
            LdapOcspUrlVO signLdapOcspUrlVO = crlTemplateService.getDirAndOcspUrl(certSn, certDn, caInfoVO, issueCaBaseInfo,
                    3, templateInfoVO.getId(), templateInfoVO.getCrlTempId(), templateInfoVO.getOpenCrl());
            List<Extension> signExtensions = ExtensionUtil.changeExtensionFormat(templateInfoVO.getExtensions(), (Map) result.getInfo(), certPublicKey, certDn, signLdapOcspUrlVO, true);
            // 签发交叉证书
            X509Certificate crossCert = hsmService.genX509Certificate(certDn, certSn, nowTime, endTime, caInfoVO, issueCaBaseInfo,
                    certPublicKey, signExtensions, templateInfoVO.getSignAlg());
            String currentTime = null;
            CrossCertDO crossCertDO = null;
            try {
                crossCertDO = this.saveCrossCert(issueCaBaseInfo.getId(), crossCert, templateInfoVO);
                // Derived from the stored notBefore, which saveCrossCert copies from the
                // certificate. The returned file name and time tag therefore match the
                // certificate's start time. For example, the name has the form "CrossCert_" + tag
                // + ".zip".
                currentTime = DateTimeUtil.dateToZipStr(crossCertDO.getBeforeTime());
                logger.info("===========交叉证书签发成功将证书放入发布表===============" + crossCertDO.getIssuer() + " 发布方式：" + templateInfoVO.getIssueCertType());
                //放入发布表中
                taskDataService.savePublishCert(crossCertDO.getId(), null, 4, templateInfoVO.getIssueCertType());
            } catch (DAOException e) {
                throw new ServiceException("保存交叉证书信息失败，", e);
            }
            logger.info("签发交叉证书成功：dn= " + certDn + " ,sn=" + certSn + " ,crossCert=" + CertUtil.writeObject(crossCert));
            Map<String, Object> resultMap = new HashMap<>();
            resultMap.put("certName", "CrossCert_" + currentTime + ".zip");
            resultMap.put("sn", certSn.toString(16));
            resultMap.put("keyAlg", templateInfoVO.getKeyAlg());
            resultMap.put("currentTimeTag", currentTime);
            resultMap.put("id", crossCertDO.getId());
            // The result carries the stored record id, so the caller can address the new record
            // directly.
            return Result.success(resultMap, certSn.toString(16));
        } catch (Exception e) {
            throw new ServiceException("签发交叉证书失败", e);
        }
    }


    /**
     * Maps a signed certificate onto a new record with status 1. Serial, issuer, subject, validity
     * and encoded data come from the certificate, while key size, key algorithm and signature
     * algorithm come from the template. gmtCreate is set to the certificate's notBefore rather
     * than the save time. Callers rely on the returned record carrying its generated id.
     */
    private CrossCertDO saveCrossCert(Long caCertId, X509Certificate corssCert, TemplateInfoVO templateInfoVO) throws Exception {
        CrossCertDO crossCertDO = new CrossCertDO();
        crossCertDO.setCaCertId(caCertId);
        crossCertDO.setSn(corssCert.getSerialNumber().toString(16));
        crossCertDO.setIssuer(CertUtil.getIssuerByX509Cert(corssCert));
        crossCertDO.setSubject(CertUtil.getSubjectByX509Cert(corssCert));
        crossCertDO.setPrivateKeySize(templateInfoVO.getKeySize());
        crossCertDO.setPublicKeyAlg(templateInfoVO.getKeyAlg());
        crossCertDO.setBeforeTime(corssCert.getNotBefore());
        crossCertDO.setAfterTime(corssCert.getNotAfter());
        crossCertDO.setSignAlg(templateInfoVO.getSignAlg());
        crossCertDO.setStatus(1);
        crossCertDO.setTemplateId(templateInfoVO.getId());
        crossCertDO.setGmtCreate(corssCert.getNotBefore());
        crossCertDO.setData(CertUtil.writeObject(corssCert));
        return crossCertDao.save(crossCertDO);
    }

    /**
     * Pages through local cross certificates, filtered by DN and CA id, and replaces the page's
     * rows with view objects. An empty page is returned with its rows untouched.
     */
    @Override
    public Result getCrossCertList(CrossCertQueryVO crossCertQueryVO) {

        Pager pager = new Pager(crossCertQueryVO.getPageNo(), crossCertQueryVO.getPageSize());
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("certDn", crossCertQueryVO.getCertDn());
        param.put("caId", crossCertQueryVO.getCaId());
        PageInfo pageInfo = null;
        try {
            pageInfo = crossCertDao.getCrossCertList(param, pager);
            Collection<?> datas = pageInfo.getDatas();
            if (!datas.isEmpty()) {
                List<CrossCertVO> subCaInfoVOList = new ArrayList<>();
                for (Object data : datas) {
                    CrossCertDO crossCertDO = (CrossCertDO) data;
                    CrossCertVO crossCertVO = new CrossCertVO();
                    crossCertVO.setId(crossCertDO.getId());
                    // Adjusts the status in memory only, to revoked or expired, before it is read
                    // for display. Nothing is written back.
                    this.handleCrossCertDO(crossCertDO);
                    Integer status = crossCertDO.getStatus();
                    crossCertVO.setStatus(status);
                    crossCertVO.setStatusStr(dicDataConverUtil.ConverStatusToStr(status));
                    // Resolves the owning user CA from the record's caCertId on every row, so each
                    // row costs one extra lookup.
                    UserCaBaseDTO userCaDTO = (UserCaBaseDTO) userCaService.getUserCaBaseInfoByCaCertId(crossCertDO.getCaCertId()).getInfo();
                    crossCertVO.setCaId(userCaDTO.getUserCaId());
                    crossCertVO.setUserCA(userCaDTO.getUserCaName());
                    crossCertVO.setCertDn(crossCertDO.getSubject());
                    crossCertVO.setIssuer(crossCertDO.getIssuer());
                    crossCertVO.setSn(crossCertDO.getSn());
                    crossCertVO.setNotBeforeTime(DateTimeUtil.dateToWebStr(crossCertDO.getBeforeTime()));
                    crossCertVO.setNotAfterTime(DateTimeUtil.dateToWebStr(crossCertDO.getAfterTime()));
                    subCaInfoVOList.add(crossCertVO);
                }
                pageInfo.setDatas(subCaInfoVOList);
            }
        } catch (DAOException e) {
            throw new ServiceException("查询交叉证书列表异常，", e);
        }
        return Result.success(pageInfo);
    }

    /**
     * Pages through imported external cross certificates, filtered only by DN. Status is set only
     * for expired rows (4). Rows still valid leave status and statusStr unset.
     */
    @Override
    public Result getOutCrossCertList(CrossCertQueryVO crossCertQueryVO) {
        Pager pager = new Pager(crossCertQueryVO.getPageNo(), crossCertQueryVO.getPageSize());
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("certDn", crossCertQueryVO.getCertDn());
        PageInfo pageInfo = null;
        try {
            pageInfo = outerCrossCertDao.getOutCrossCertList(param, pager);
            Collection<?> datas = pageInfo.getDatas();
            if (!datas.isEmpty()) {
                List<CrossCertVO> subCaInfoVOList = new ArrayList<>();
                for (Object data : datas) {
                    OuterCrossCertDO outerCrossCertDO = (OuterCrossCertDO) data;
                    CrossCertVO crossCertVO = new CrossCertVO();
                    this.handleOutCrossCertDO(outerCrossCertDO, crossCertVO);
                    crossCertVO.setCertDn(outerCrossCertDO.getSubject());
                    crossCertVO.setIssuer(outerCrossCertDO.getIssuer());
                    crossCertVO.setSn(outerCrossCertDO.getSn());
                    crossCertVO.setNotBeforeTime(DateTimeUtil.dateToWebStr(outerCrossCertDO.getBeforeTime()));
                    crossCertVO.setNotAfterTime(DateTimeUtil.dateToWebStr(outerCrossCertDO.getAfterTime()));
                    subCaInfoVOList.add(crossCertVO);
                }
                pageInfo.setDatas(subCaInfoVOList);
            }
        } catch (DAOException e) {
            throw new ServiceException("查询交叉证书列表异常，", e);
        }
        return Result.success(pageInfo);
    }

    /**
     * Imports a chain that ends in a certificate issued by an external CA for this CA's own key.
     * The chain is parsed, ordered root first, and its signatures are verified. The last
     * certificate must carry the admin CA's public key and subject. It is then stored with the
     * full uploaded chain and queued for publishing as type 5. Parse, verification and match
     * failures return failure Results. Any other error is logged and thrown as ServiceException.
     */
    @Override
    public Result uploadOutCrossCertChain(byte[] bytes) {
        try {

            List<X509Certificate> certList = null;
            try {
                //获取证书链的证书列表
                certList = CertUtils.getCertListFromB64(bytes);
            } catch (Exception e) {
                logger.error("证书链格式错误", e);
                return Result.failure(ErrorEnum.HSM_CA_CHAIN_FORMAT_ERROR);
            }
            //将证书按照从根到自己的顺序排列
            X509Certificate[] certArray = CertUtil.sortCertChain(certList);
            //验签
            boolean flag = CertUtil.verifyCertChainSign(certArray);
            if (!flag) {
                logger.error("外部交叉证书验签失败");
                return Result.failure(ErrorEnum.CA_CHAIN_VERIFY_FAIL);
            }
            //获取证书链的最后一个证书（交叉证书）
            X509Certificate outCrossCert = certArray[certArray.length - 1];
            //获取当前CA系统最新的CA(rootCA)
            CaInfoVO caInfoVO = (CaInfoVO) Constants.CA_INFO.get(Constants.ADMIN_CA_ID);
            //校验根CA的主体和公钥是否与外部交叉证书相匹配
            X509Certificate rootCert = caInfoVO.getCaCert();
            // Both the key and the subject must equal the admin CA's. A certificate for another CA
            // that happens to be in the chain is rejected with a format error.
            if (!(outCrossCert.getPublicKey().equals(rootCert.getPublicKey())
                    && outCrossCert.getSubjectDN().equals(rootCert.getSubjectDN()))) {
                logger.error("外部交叉证书导入格式错误,请检查导入证书的主体和公钥是否正确");
                return Result.failure(ErrorEnum.HSM_CA_CHAIN_FORMAT_ERROR);
            }
            //证书序列号（十六进制）
            String serialNumber = outCrossCert.getSerialNumber().toString(16);
            //证书主题
            String subjectname = CertUtil.getSubjectByX509Cert(outCrossCert);
            //证书颁发者
            String issuerDN = CertUtil.getIssuerByX509Cert(outCrossCert);
            //签名算法
            String sigAlgName = outCrossCert.getSigAlgName();
            //证书公钥
            PublicKey publicKey = outCrossCert.getPublicKey();
            //解析公钥
            SubjectPublicKeyInfo subPubKeyInfo = SubjectPublicKeyInfo.getInstance(publicKey.getEncoded());
            //公钥类型
            subPubKeyInfo.getAlgorithm();
            OuterCrossCertDO outerCrossCertDO = new OuterCrossCertDO();
            outerCrossCertDO.setCaCertId(caInfoVO.getCaId());
            outerCrossCertDO.setSn(serialNumber);
            outerCrossCertDO.setSubject(subjectname);
            outerCrossCertDO.setIssuer(issuerDN);
            outerCrossCertDO.setSignAlg(sigAlgName);
            // Key algorithm and size are copied from the admin CA info rather than read from the
            // certificate. The match check has already shown the two keys are the same.
            outerCrossCertDO.setPublicKeyAlg(caInfoVO.getKeyAlg());
            outerCrossCertDO.setPrivateKeySize(caInfoVO.getPrivateKeySize());
            outerCrossCertDO.setBeforeTime(outCrossCert.getNotBefore());
            outerCrossCertDO.setAfterTime(outCrossCert.getNotAfter());
            outerCrossCertDO.setData(CertUtil.writeObject(outCrossCert));
            // The uploaded bytes are stored as text decoded with the platform default charset.
            // This keeps the whole chain as received, not just the cross certificate.
            outerCrossCertDO.setCertChain(new String(bytes));
            outerCrossCertDO.setGmtCreate(new Date());
            //保存db
            OuterCrossCertDO saveOuterCrossCertDO = outerCrossCertDao.save(outerCrossCertDO);
            //放入发布表中
            taskDataService.savePublishCert(saveOuterCrossCertDO.getId(), null, 5, null);

        } catch (Exception e) {
            logger.error("导入外部证书链异常", e);
            throw new ServiceException("导入外部证书链异常", e);
        }
        return Result.success();
    }

    /**
     * Parses an uploaded certificate for display and returns its hex serial, subject, hex DER
     * SubjectPublicKeyInfo, encoded data and key algorithm. Unlike the other methods, every
     * exception here becomes an INVALID_CERT failure Result instead of a thrown ServiceException.
     */
    @Override
    public Result resolveUploadCaCert(byte[] bytes) {
        try {
            X509Certificate cert = CertUtils.getCertFromStr(new String(bytes));
            if (cert == null) return Result.failure(ErrorEnum.INVALID_CERT);
            UploadCertVO uploadCertVO = new UploadCertVO();
            uploadCertVO.setCertSn(cert.getSerialNumber().toString(16));
            uploadCertVO.setCertDn(CertUtil.getSubjectByX509Cert(cert));
            SubjectPublicKeyInfo subPubKeyInfo = SubjectPublicKeyInfo.getInstance(cert.getPublicKey().getEncoded());
            // This hex-encodes the whole SubjectPublicKeyInfo, meaning the algorithm identifier
            // plus the key bits, not just the raw key.
            uploadCertVO.setCertPublicKey(Strings.fromByteArray(Hex.encode(subPubKeyInfo.getEncoded())));
            uploadCertVO.setCertData(CertUtil.writeObject(cert));
            uploadCertVO.setKeyAlg(CertUtil.getKeyAlgFromPublicKey(cert.getPublicKey()));
            return Result.success(uploadCertVO);
        } catch (Exception e) {
            logger.error("上传的证书解析异常", e);
            return Result.failure(ErrorEnum.INVALID_CERT);
        }
    }

    /**
     * Builds the detail map for one local cross certificate from its stored encoded data. The map
     * is then extended with the template name and the normalized status. A DAO failure throws. A
     * missing record, blank data or unparsable data each return their own failure Result.
     */
    @Override
    public Result getCertDetail(Long id) {
        CrossCertDO crossCert = null;
        try {
            crossCert = crossCertDao.getCrossCert(id);
        } catch (DAOException e) {
            logger.error("根据id交叉证书失败，id=[{}]", id);
            throw new ServiceException("根据id查询交叉证书失败", e);
        }
        if (crossCert == null) return Result.failure(ErrorEnum.CERT_NOT_EXIST);
        String crossCertData = crossCert.getData();
        if (StringUtils.isBlank(crossCertData)) return Result.failure(ErrorEnum.CERT_DATA_NOT_EXIST);

        Map<String, Object> certContentInfo = null;
        try {
            X509Certificate certificate = CertUtil.getCertFromStr(crossCertData);
            certContentInfo = certContentInfoUtil.getCertContentInfo(certificate, null);
        } catch (Exception e) {
            logger.info("证书详情格式读取异常", e);
            return Result.failure(ErrorEnum.CERT_DETAIL_FORMAT_ERROR);
        }

        // Normalizes the status in memory first, so an expired certificate shows status 4 in the
        // details even if the stored status says otherwise.
        handleCrossCertDO(crossCert);

        Long templateId = crossCert.getTemplateId();
        Integer status = crossCert.getStatus();
        appendCertContentInfo(certContentInfo, status, templateId);
        return Result.success(certContentInfo);
    }

    /**
     * Adds templateName only when the record has a template id. If that template has since been
     * deleted, the key is present with a null value. The status and its label are added only when
     * a status exists.
     */
    private void appendCertContentInfo(Map<String, Object> certContentInfo, Integer status, Long templateId) {
        if (templateId != null) {
            TemplateDO templateById = null;
            try {
                templateById = templateDao.getTemplateById(templateId);
            } catch (DAOException e) {
                logger.error("模板信息查询失败", e);
                throw new ServiceException("模板信息查询失败", e);
            }
            certContentInfo.put("templateName", (templateById != null) ? templateById.getName() : null);
        }
        if (status != null) {
            certContentInfo.put("status", status);
            String statusStr = dicDataConverUtil.ConverStatusToStr(status);
            certContentInfo.put("statusStr", statusStr);
        }
    }

    /**
     * Adjusts the display status in memory, without saving. A record whose status equals the
     * revoked type value gets 3. Expiry is checked afterwards and wins. For example, a revoked
     * record whose afterTime has passed ends up with 4.
     */
    private void handleCrossCertDO(CrossCertDO crossCertDO) {
        if (CrossCertTypeEnum.CROSSCERT_STATUS_REVOKED.getValue() == crossCertDO.getStatus()) {
            crossCertDO.setStatus(3);
        }
        if (crossCertDO.getAfterTime().before(new Date())) {
            crossCertDO.setStatus(4);
        }
    }

    /**
     * Writes only to the view object and leaves the stored record unchanged. Still-valid external
     * certificates get no status here.
     */
    private void handleOutCrossCertDO(OuterCrossCertDO outerCrossCertDO, CrossCertVO crossCertVO) {
        if (outerCrossCertDO.getAfterTime().before(new Date())) {
            crossCertVO.setStatus(4);
            crossCertVO.setStatusStr(dicDataConverUtil.ConverStatusToStr(4));
        }
    }

    /**
     * Decodes the PKCS#7 chain text, appends the given certificate after the existing entries, and
     * re-encodes the list as a new chain string. The new certificate always ends up last, whatever
     * its place in the hierarchy.
     */
    private String addCertToCertChain(String certChain, String cert) throws Exception {
        List<X509Certificate> certList = P7bUtils.resolveCertChain(certChain);
        certList.add(CertUtil.getCertFromStr(cert));
        return P7bUtils.createCertChainByCerts(certList);
    }

}
