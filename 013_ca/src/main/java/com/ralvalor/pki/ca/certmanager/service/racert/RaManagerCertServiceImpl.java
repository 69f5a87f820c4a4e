/*
 * Issues, renews, revokes, freezes and exports certificates for a CA. Its core is paired signing
 * and encryption certificates for RA administrators and RA servers, signed under the admin CA
 * entry cached in Constants.CA_INFO. Each issue or renewal checks the template, the CA and the DN,
 * draws serials from certSnDao and has hsmService sign both certificates. It then writes two
 * linked ManageCertDO rows, their serialized data rows, an RA link row and a task record through
 * taskDataService. Admin pairs are stored unconfirmed until doVerifyPriCertStatus or
 * deleteNotAckManagerCert handles the card-write report, while server pairs are stored confirmed
 * and published at once. Revocation moves both rows of a pair into the revoked table, and
 * downloads build p7b chains, zips or trust stores according to the certificate type.
 */
package com.ralvalor.pki.ca.certmanager.service.racert;

import com.ralvalor.pki.ca.certmanager.dao.CertDataDao;
import com.ralvalor.pki.ca.certmanager.dao.CrossCertDao;
import com.ralvalor.pki.ca.certmanager.dao.ManagerCertDao;
import com.ralvalor.pki.ca.certmanager.dao.ManagerCertDataDao;
import com.ralvalor.pki.ca.certmanager.dao.OutDateManagerCertDao;
import com.ralvalor.pki.ca.certmanager.dao.OuterCrossCertDao;
import com.ralvalor.pki.ca.certmanager.dao.RaAdminCertDao;
import com.ralvalor.pki.ca.certmanager.dao.RaServerCertDao;
import com.ralvalor.pki.ca.certmanager.dao.RaTemplateDao;
import com.ralvalor.pki.ca.certmanager.dao.RevokeManagerCertDao;
import com.ralvalor.pki.ca.certmanager.dao.SubCaCertDao;
import com.ralvalor.pki.ca.certmanager.dao.TemplateDao;
import com.ralvalor.pki.ca.certmanager.dao.models.CertUpdateBaseInfoDO;
import com.ralvalor.pki.ca.certmanager.dao.models.CrossCertDO;
import com.ralvalor.pki.ca.certmanager.dao.models.ManageCertDO;
import com.ralvalor.pki.ca.certmanager.dao.models.ManageCertDataDO;
import com.ralvalor.pki.ca.certmanager.dao.models.OutdateManageCertDO;
import com.ralvalor.pki.ca.certmanager.dao.models.OuterCrossCertDO;
import com.ralvalor.pki.ca.certmanager.dao.models.RaAdminCertDO;
import com.ralvalor.pki.ca.certmanager.dao.models.RaDO;
import com.ralvalor.pki.ca.certmanager.dao.models.RaServerCertDO;
import com.ralvalor.pki.ca.certmanager.dao.models.RevokedManageCertDO;
import com.ralvalor.pki.ca.certmanager.dao.models.SubCaCertDO;
import com.ralvalor.pki.ca.certmanager.dao.models.TemplateDO;
import com.ralvalor.pki.ca.certmanager.service.crltemplate.CrlTemplateService;
import com.ralvalor.pki.ca.certmanager.service.racert.bean.CertFileInfo;
import com.ralvalor.pki.ca.certmanager.service.racert.bean.CertTypeEnum;
import com.ralvalor.pki.ca.certmanager.service.racert.bean.CertUpdateBaseInfoVO;
import com.ralvalor.pki.ca.certmanager.service.racert.bean.DownloadCertVO;
import com.ralvalor.pki.ca.certmanager.service.racert.bean.FreezeCertVO;
import com.ralvalor.pki.ca.certmanager.service.racert.bean.IssueRaCertVO;
import com.ralvalor.pki.ca.certmanager.service.racert.bean.RACertListVO;
import com.ralvalor.pki.ca.certmanager.service.racert.bean.RACertQueryVO;
import com.ralvalor.pki.ca.certmanager.service.racert.bean.RACertTypeEnum;
import com.ralvalor.pki.ca.certmanager.service.racert.bean.RARoleEnum;
import com.ralvalor.pki.ca.certmanager.service.racert.bean.RevokeCertVO;
import com.ralvalor.pki.ca.certmanager.service.task.TaskDataService;
import com.ralvalor.pki.ca.certmanager.service.template.TemplateService;
import com.ralvalor.pki.ca.certmanager.service.template.bean.TemplateInfoVO;
import com.ralvalor.pki.ca.certmanager.service.util.CertDetailQueryHandle;
import com.ralvalor.pki.ca.certmanager.service.util.DicDataConverUtil;
import com.ralvalor.pki.ca.certmanager.service.util.ExtensionUtil;
import com.ralvalor.pki.ca.core.Constants;
import com.ralvalor.pki.ca.core.ca.util.gm.cert.CertUtil;
import com.ralvalor.pki.ca.core.common.ErrorEnum;
import com.ralvalor.pki.ca.core.common.PageInfo;
import com.ralvalor.pki.ca.core.common.Result;
import com.ralvalor.pki.ca.core.enums.AlgTypeEnum;
import com.ralvalor.pki.ca.core.enums.CertStatusEnum;
import com.ralvalor.pki.ca.core.enums.SignAlgTypeEnum;
import com.ralvalor.pki.ca.core.enums.TemplateStatusEnum;
import com.ralvalor.pki.ca.core.enums.TemplateTypeEnum;
import com.ralvalor.pki.ca.core.exception.DAOException;
import com.ralvalor.pki.ca.core.exception.ServiceException;
import com.ralvalor.pki.ca.core.pkcs7.EnvelopedDataUtil;
import com.ralvalor.pki.ca.core.pkcs7.P7bUtils;
import com.ralvalor.pki.ca.core.pkcs7.SM2EnvelopedData;
import com.ralvalor.pki.ca.core.util.CertUtils;
import com.ralvalor.pki.ca.core.util.DnUtil;
import com.ralvalor.pki.ca.core.util.FileUtils;
import com.ralvalor.pki.ca.core.util.KeyStoreUtils;
import com.ralvalor.pki.ca.core.util.ZipUtils;
import com.ralvalor.pki.ca.core.util.time.DateTimeUtil;
import com.ralvalor.pki.ca.core.util.time.IssueTimeUtil;
import com.ralvalor.pki.ca.core.vo.CaInfoVO;
import com.ralvalor.pki.ca.extension.util.ExtensionAttr;
import com.ralvalor.pki.ca.hsm.manager.HsmManager;
import com.ralvalor.pki.ca.ldap.service.vo.LdapOcspUrlVO;
import com.ralvalor.pki.ca.securitymanager.dao.CaCertDao;
import com.ralvalor.pki.ca.securitymanager.dao.CaDao;
import com.ralvalor.pki.ca.securitymanager.dao.CertSnDao;
import com.ralvalor.pki.ca.securitymanager.dao.ManagerCertIdDao;
import com.ralvalor.pki.ca.securitymanager.dao.model.CaCertDO;
import com.ralvalor.pki.ca.securitymanager.dao.model.CaDO;
import com.ralvalor.pki.ca.securitymanager.service.init.InitService;

import java.io.File;
import java.io.IOException;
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

import org.apache.catalina.util.ParameterMap;
import org.apache.commons.lang3.StringUtils;
import org.bouncycastle.asn1.crmf.CertTemplate;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.util.encoders.Base64;
import org.nutz.dao.pager.Pager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * RA管理类证书
 */
@Service
public class RaManagerCertServiceImpl implements RaManagerCertService {
    private Logger logger = LoggerFactory.getLogger(this.getClass());

    /**
     * Both this field and managerCertDao are injected with the ManagerCertDao type. This class
     * reads and saves pairs through this one, and loads by id and deletes through the other.
     */
    @Autowired
    private ManagerCertDao managereCertDao;
    @Autowired
    private ManagerCertDataDao managerCertDataDao;
    @Autowired
    private RaAdminCertDao raAdminCertDao;
    @Autowired
    private RaServerCertDao raServerCertDao;
    /**
     * Receives revoked manage-cert rows. doUpdateRaManagerCert also queries it, only to report why
     * an old serial has no live rows.
     */
    @Autowired
    private RevokeManagerCertDao revokeManagerCertDao;
    @Autowired
    private ManagerCertDao managerCertDao;
    @Autowired
    private TemplateDao templateDao;
    @Autowired
    private TemplateService templateService;
    @Resource
    private CertDataDao certDataDao;
    @Resource
    private CaDao caDao;
    @Resource
    private CaCertDao caCertDao;
    @Resource
    private SubCaCertDao subCaCertDao;
    @Resource
    private CrossCertDao crossCertDao;

    @Resource
    private OuterCrossCertDao outerCrossCertDao;

    /**
     * Queried only by doUpdateRaManagerCert, to tell an expired old serial apart from one that is
     * simply not found.
     */
    @Autowired
    private OutDateManagerCertDao outDateManagerCertDao;

    /**
     * Signs every certificate this class issues. genX509Certificate gets the subject, serial,
     * validity window, CA info, public key, extension list and the template's signature algorithm.
     */
    @Autowired
    private HsmManager hsmService;

    @Autowired
    private CrlTemplateService crlTemplateService;

    @Autowired
    private OpenApiCMPService openApiCMPService;

    /**
     * Records follow-up work for certificates: publish entries, sync-status entries after
     * revocations, and confirm-status entries for admin pairs awaiting the card-write report.
     */
    @Autowired
    private TaskDataService taskDataService ;

    @Autowired
    private CertDetailQueryHandle certDetailQueryHandle;

    @Autowired
    private DicDataConverUtil dicDataConverUtil;

    /**
     * Source of every new serial. getMaxSn is called once per certificate with the issue time, so
     * each pair consumes two serials.
     */
    @Autowired
    private CertSnDao certSnDao;

    @Autowired
    private InitService initService;

    @Autowired
    private RaTemplateDao raTemplateDao;

    /**
     * Supplies primary keys for new ManageCertDO rows. getMaxId is called once per saved row, so
     * the two rows of a pair get separate ids even though both calls pass the same date.
     */
    @Autowired
    private ManagerCertIdDao managerCertIdDao;

    /**
     * Issues a new RA administrator pair and returns the CertUtil.enPEncCert result with the
     * signing serial in hex as its second value. Checks run in this order: role type, MANAGER
     * template present and normal, admin CA info complete, CA certificate unexpired, DN suffix, DN
     * syntax, P10, encryption key. The first failing check returns its error before anything is
     * written. Failures after the checks are thrown as ServiceException instead of being returned.
     */
    public Result doIssueRaManagerCert(IssueRaCertVO issueRaCertVO) {
        // getDeviceType yielding a blank name is the only role check. The raw certType is stored
        // later as the RA link row's roleType.
        String raRoleName = RARoleEnum.getDeviceType(issueRaCertVO.getCertType());
        if (StringUtils.isBlank(raRoleName)) {
            logger.error("签发RA管理员证书失败,RA管理员证书类型错误[{}]" ,issueRaCertVO);
            return Result.failure(ErrorEnum.ILLEGAL_REQUEST_PARAMETER);
        }

        //获取模板信息
        TemplateInfoVO templateInfoVO = templateService.getInnerTemplateByType(null, TemplateTypeEnum.MANAGER.getValue());
        if (null == templateInfoVO) {
            logger.error("签发RA管理员证书失败，模板不存在");
            return Result.failure(ErrorEnum.TEMPLATE_NOT_EXIST);
        }

        if (TemplateStatusEnum.NORMAL.getValue() != templateInfoVO.getStatus()) {
            logger.info("查询模板信息结果：模板状态不正常，模板状态为[{}]", templateInfoVO.getStatus());
            return Result.failure(ErrorEnum.TEMPLATE_STATUS_NOT_NORMAL);
        }

        //管理员证书CA信息
        CaInfoVO caInfoVO = Constants.CA_INFO.get(Constants.ADMIN_CA_ID);
        //参数验证
        if (null == caInfoVO || StringUtils.isBlank(caInfoVO.getBaseDn()) || null == caInfoVO.getCaCert()) {
            logger.error("签发RA管理证书失败：未查到CA基本信息[{}]", issueRaCertVO);
            return Result.failure(ErrorEnum.CA_BASEINFO_GET_FAIL);
        }
        //判断CA根证书是否过期
        if (caInfoVO.getCaCert().getNotAfter().before(new Date())) {
            logger.error("签发RA管理证书失败：CA根证书已过期[{}]", issueRaCertVO);
            return Result.failure(ErrorEnum.CA_ROOT_CERT_EXPIRED);
        }


        // The suffix test is case-insensitive and runs on the DN as submitted, before
        // normalization. With base DN "O=Org,C=CN", the DN "cn=ra1,o=org,c=cn" passes, but
        // "CN=ra1, O=Org, C=CN" fails because the lowercased text ends in ", c=cn" rather than
        // ",c=cn".
        if (!issueRaCertVO.getCertDn().toLowerCase().endsWith(caInfoVO.getBaseDn().toLowerCase())) {
            logger.error("签发RA管理证书失败：DN中的baseDn不正确[{}]", issueRaCertVO);
            return Result.failure(ErrorEnum.BASEDN_ERROR);
        }

        //校验DN是否合法
        try {
            X500Name x500Name = DnUtil.getRFC4519X500Name(issueRaCertVO.getCertDn());
            // The parsed X500Name replaces the submitted DN on the request. Every later step,
            // including the LDAP/OCSP lookup, the extensions and the subject of both certificates,
            // therefore uses the normalized string.
            issueRaCertVO.setCertDn(x500Name.toString());
        } catch (Exception e) {
            logger.error("初始化CA证书失败：DN不符合X500规范[{}]", issueRaCertVO);
            return Result.failure(ErrorEnum.DN_FORMAT_FAIL);
        }

        //验证P10
        PublicKey signPublicKey = CertUtil.getPublicKeyFromP10(issueRaCertVO.getP10());
        if (null == signPublicKey) {
            logger.error("签发RA管理证书失败：p10格式不正确[{}]", issueRaCertVO);
            return Result.failure(ErrorEnum.P10_FORMAT_ERROR);
        }


        // The encryption key is derived with the CA key algorithm from the P10 signing key plus
        // the submitted SubjectPublicKeyInfo. Any exception here is reported as PEM_FORMAT_ERROR
        // rather than propagated.
        PublicKey encPublicKey = null;
        try {
            encPublicKey = CertUtil.convertPublicKey(caInfoVO.getKeyAlg(), signPublicKey, issueRaCertVO.getSubjectPublicKeyInfo());
        } catch (Exception e) {
            logger.error(String.format("签发RA管理员证书失败：加密公钥格式错误:%s", issueRaCertVO.getSubjectPublicKeyInfo()), e);
            return Result.failure(ErrorEnum.PEM_FORMAT_ERROR);
        }

        // The encryption certificate is built first and takes the first serial. The signing serial
        // is drawn afterward with the same nowTime, so the two serials differ while both
        // certificates share one validity window.
        try {
            //生成证书
            Date nowTime = new Date();
            //加密证书
            BigInteger encSn = certSnDao.getMaxSn(nowTime);
            X509Certificate rootCert = caInfoVO.getCaCert();
            // The end time is computed once for both certificates by getCorrectTime, from the
            // requested validity, the template's maximum validity, the root certificate's notAfter
            // and the issue time.
            Date endTime = IssueTimeUtil.getCorrectTime(issueRaCertVO.getValidity(), templateInfoVO.getMaxValidity(), rootCert.getNotAfter(), nowTime);
            // Each certificate gets directory and OCSP data keyed by its own serial, which is why
            // this lookup is repeated for the signing serial below.
            LdapOcspUrlVO encLdapOcspUrlVO = crlTemplateService.getDirAndOcspUrl(encSn,issueRaCertVO.getCertDn(),caInfoVO,null, 6,null,null,null);
            // The final flag is false for the encryption certificate and true for the signing one.
            // Both are built from the same template extensions, and no caller-supplied extension
            // values are passed on this admin path.
            List<Extension> encExtensions = ExtensionUtil.changeExtensionFormat(templateInfoVO.getExtensions(), null, encPublicKey, issueRaCertVO.getCertDn(), encLdapOcspUrlVO, false);
            X509Certificate encCert = hsmService.genX509Certificate(issueRaCertVO.getCertDn(), encSn, nowTime, endTime, caInfoVO, null, encPublicKey, encExtensions, templateInfoVO.getSignAlg());
            //签名证书
            BigInteger signSn = certSnDao.getMaxSn(nowTime);

            LdapOcspUrlVO signLdapOcspUrlVO = crlTemplateService.getDirAndOcspUrl(signSn,issueRaCertVO.getCertDn(),caInfoVO,null, 6,null,null,null);
            List<Extension> signExtensions = ExtensionUtil.changeExtensionFormat(templateInfoVO.getExtensions(), null,
                    signPublicKey, issueRaCertVO.getCertDn(), signLdapOcspUrlVO,true);
            X509Certificate signCert = hsmService.genX509Certificate(issueRaCertVO.getCertDn(), signSn, nowTime, endTime, caInfoVO, null, signPublicKey, signExtensions, templateInfoVO.getSignAlg());

            //保存证书
            saveRaAdminCert(caInfoVO.getCertId(), signCert, encCert, issueRaCertVO, templateInfoVO);
            logger.info("签发RA管理员证书成功：dn= " + issueRaCertVO.getCertDn() + ",signCert=" + CertUtil.writeObject(signCert) + ",encCert=" + CertUtil.writeObject(encCert));
            // Serials are rendered with BigInteger.toString(16), so a serial of 255 is returned as
            // "ff". The save methods store serials the same way, so the returned value can be
            // matched against stored rows.
            return Result.success(CertUtil.enPEncCert(signCert, encCert, templateInfoVO.getKeyAlg()), signSn.toString(16));
        } catch (Exception e) {
            throw new ServiceException("签发RA管理员证书失败", e);
        }
    }

    /**
     * 签发RA服务器证书
     *
     * @param issueRaCertVO
     * @return
     */
    public Result doIssueRaServerCert(IssueRaCertVO issueRaCertVO) {
        //获取模板信息
        TemplateInfoVO templateInfoVO = templateService.getInnerTemplateByType(null, TemplateTypeEnum.SERVER.getValue());
        // Unlike the admin path there is no role check, the SERVER template is used, and the
        // encryption key is read from the SubjectPublicKeyInfo without using the P10 key.
        if (null == templateInfoVO) {
            logger.error("签发RA服务器证书失败，模板不存在");
            return Result.failure(ErrorEnum.TEMPLATE_NOT_EXIST);
        }

        if (TemplateStatusEnum.NORMAL.getValue() != templateInfoVO.getStatus()) {
            logger.info("查询模板信息结果：模板状态不正常，模板状态为[{}]", templateInfoVO.getStatus());
            return Result.failure(ErrorEnum.TEMPLATE_STATUS_NOT_NORMAL);
        }

        //管理员证书CA信息
        CaInfoVO caInfoVO = Constants.CA_INFO.get(Constants.ADMIN_CA_ID);
        //参数验证
        if (null == caInfoVO || StringUtils.isBlank(caInfoVO.getBaseDn()) || null == caInfoVO.getCaCert()) {
            logger.error("签发RA服务器证书失败：未查到CA基本信息[{}]", issueRaCertVO);
            return Result.failure(ErrorEnum.CA_BASEINFO_GET_FAIL);
        }
        //判断CA根证书是否过期
        if (caInfoVO.getCaCert().getNotAfter().before(new Date())) {
            logger.error("签发RA服务器证书失败：CA根证书已过期[{}]", issueRaCertVO);
            return Result.failure(ErrorEnum.CA_ROOT_CERT_EXPIRED);
        }


        if (!issueRaCertVO.getCertDn().toLowerCase().endsWith(caInfoVO.getBaseDn().toLowerCase())) {
            logger.error("签发RA服务器证书失败：DN中的baseDn不正确[{}]", issueRaCertVO);
            return Result.failure(ErrorEnum.BASEDN_ERROR);
        }

        //校验DN是否合法
        try {
            X500Name x500Name = DnUtil.getRFC4519X500Name(issueRaCertVO.getCertDn());
            issueRaCertVO.setCertDn(x500Name.toString());
        } catch (Exception e) {
            // The DN logged here is the one that failed to parse, because setCertDn is only
            // reached when parsing succeeds.
            logger.error("初始化CA证书失败：DN不符合X500规范[{}]", issueRaCertVO.getCertDn());
            return Result.failure(ErrorEnum.DN_FORMAT_FAIL);
        }

        //验证P10
        PublicKey signPublicKey = CertUtil.getPublicKeyFromP10(issueRaCertVO.getP10());
        if (null == signPublicKey) {
            logger.error("p10格式错误，获取公钥失败[{}]", issueRaCertVO.getP10());
            return Result.failure(ErrorEnum.P10_FORMAT_ERROR);
        }


        PublicKey encPublicKey = null;
        try {
            // The encryption key comes from getPublicKeyBySubjectKeyInfo alone, without the
            // signing key that the admin path hands to convertPublicKey.
            encPublicKey = CertUtil.getPublicKeyBySubjectKeyInfo(caInfoVO.getKeyAlg(), issueRaCertVO.getSubjectPublicKeyInfo());
        } catch (Exception e) {
            logger.error("加密公钥格式错误:[{}]", issueRaCertVO.getSubjectPublicKeyInfo(), e);
            return Result.failure(ErrorEnum.PEM_FORMAT_ERROR);
        }

        //证书扩展项
        Map<String, ExtensionAttr> params = new ParameterMap();

        //主体可选名称
        if (null != issueRaCertVO.getSubjectAlternativeName())
            params.put(Extension.subjectAlternativeName.getId(), issueRaCertVO.getSubjectAlternativeName());

        // params holds at most the subject alternative name, keyed by its OID string, and is
        // passed to both extension builds, so both certificates carry the same alternative name.
        // When the request has none, the map stays empty.
        try {
            //生成证书
            Date nowTime = new Date();
            //加密证书
            BigInteger encSn = certSnDao.getMaxSn(nowTime);
            X509Certificate rootCert = caInfoVO.getCaCert();
            Date endTime = IssueTimeUtil.getCorrectTime(issueRaCertVO.getValidity(), templateInfoVO.getMaxValidity(), rootCert.getNotAfter(), nowTime);
            LdapOcspUrlVO encLdapOcspUrlVO = crlTemplateService.getDirAndOcspUrl(encSn,issueRaCertVO.getCertDn(),caInfoVO,null, 6,null,null,null);
            List<Extension> encExtensions = ExtensionUtil.changeExtensionFormat(templateInfoVO.getExtensions(), params, encPublicKey, issueRaCertVO.getCertDn(), encLdapOcspUrlVO, false);
            X509Certificate encCert = hsmService.genX509Certificate(issueRaCertVO.getCertDn(), encSn, nowTime, endTime, caInfoVO, null, encPublicKey, encExtensions, templateInfoVO.getSignAlg());
            //签名证书
            BigInteger signSn = certSnDao.getMaxSn(nowTime);
            LdapOcspUrlVO signLdapOcspUrlVO = crlTemplateService.getDirAndOcspUrl(signSn,issueRaCertVO.getCertDn(),caInfoVO,null, 6,null,null,null);
            List<Extension> signExtensions = ExtensionUtil.changeExtensionFormat(templateInfoVO.getExtensions(), params,
                    signPublicKey, issueRaCertVO.getCertDn(), signLdapOcspUrlVO,true);
            X509Certificate signCert = hsmService.genX509Certificate(issueRaCertVO.getCertDn(), signSn, nowTime, endTime, caInfoVO, null, signPublicKey, signExtensions, templateInfoVO.getSignAlg());
            logger.info("RA服务器证书签发完成，" + "signCert=" + CertUtil.writeObject(signCert) + ",encCert=" + CertUtil.writeObject(encCert));
            //保存证书
            saveRaServerCert(caInfoVO.getCertId(), signCert, encCert, issueRaCertVO, templateInfoVO);

            // The response holds a suggested zip name stamped with dateToZipStr from the issue
            // time, the signing serial in hex and the template key algorithm. The certificates
            // themselves are not part of this result.
            Map<String, Object> resultMap = new HashMap<>();
            resultMap.put("certName", "ServerCert_" + DateTimeUtil.dateToZipStr(nowTime) + ".zip");
            resultMap.put("sn", signSn.toString(16));
            resultMap.put("keyAlg", templateInfoVO.getKeyAlg());

            return Result.success(resultMap, signSn.toString(16));
        } catch (Exception e) {
            throw new ServiceException("签发ra服务器证书失败", e);
        }
    }

    /**
     * Handles the report that an admin pair was written to its card. updatePriCertStatus must
     * change exactly two rows, or ADMIN_CERT_ACK_ERROR is returned. After that the pair is queued
     * for publishing and a renewed pair's predecessor is revoked. The pending confirm entry is
     * removed only when that revocation succeeds or there is no predecessor.
     */
    @Override
    public Result doVerifyPriCertStatus(String signSn, String encSn) {
        try {
            if (logger.isDebugEnabled()) {
                logger.debug("signSn:[{}],encSn:[{}]",signSn,encSn);
            }
            int n = raAdminCertDao.updatePriCertStatus(signSn, encSn);
            if (2 == n) {
                if (logger.isDebugEnabled()) {
                    logger.debug("证书写卡成功状态更新成功");
                }
                // The CA info is reloaded through initService rather than read from the static
                // cache. It is used only for its key algorithm when revoking the predecessor.
                CaInfoVO caInfoVO = initService.getCaInfo(Constants.ADMIN_CA_ID.intValue());
                ManageCertDO managerCertSign = managereCertDao.getManagerCertsBySn(signSn);
                if (null == managerCertSign) {
                    logger.error("证书写卡成功确认消息处理失败：没有找到相应的证书");
                    return Result.failure(ErrorEnum.DOWNLOAD_CERT_NOT_EXIST);
                } else {
                    // Publishing is queued with the signing row id and its pair id before any
                    // predecessor revocation, so this entry exists even if that revocation fails.
                    taskDataService.savePublishCert(managerCertSign.getId(), managerCertSign.getPairCertId(), 2, null);
                }

                //撤销原来的证书
                Result revokeResult = Result.success();
                // oldCertId is set only on rows created by updateRaAdminCert. For a freshly issued
                // pair it is absent, so revokeResult keeps its initial success and the confirm
                // entry is cleared directly.
                if (null != managerCertSign.getOldCertId()) {
                    ManageCertDO manageCertDO = managerCertDao.getManagerCertById(managerCertSign.getOldCertId());
                    RevokeCertVO revokeCertVO = new RevokeCertVO();
                    revokeCertVO.setAlg(caInfoVO.getKeyAlg());
                    revokeCertVO.setRevokeNote("证书更新");
                    revokeCertVO.setRevokeReason(4);
                    // The old signing row is the one referenced here, since updateRaAdminCert
                    // stores oldSignCertId on the new signing row. doRevokeManageDoubleCert then
                    // revokes both of its rows together by that serial.
                    revokeCertVO.setSn(manageCertDO.getSn());
                    revokeResult = deleteRaManagerCert(revokeCertVO);
                }
                if (revokeResult.isSuccess()) {
                    taskDataService.deleteNoConfirmCertSync(null, managerCertSign.getId());
                    return revokeResult;
                }
                // A failed predecessor revocation returns its own result object with the error
                // replaced by WRITE_CARD_ACK_TIME_OUT. The confirm entry stays in place.
                revokeResult.setError(ErrorEnum.WRITE_CARD_ACK_TIME_OUT);
                return revokeResult;
            } else {
                logger.error("证书写卡成功确认消息处理失败:更新写卡状态时候证书数量不为2");
                return Result.failure(ErrorEnum.ADMIN_CERT_ACK_ERROR);
            }

        } catch (Exception e) {
            throw new ServiceException("证书写卡成功上报异常", e);
        }
    }

    /**
     * Renews a manage-cert pair identified by its signing serial, optionally with a new DN, new
     * keys or a new validity. The new pair is stored as fresh rows that point back at the old
     * ones. With a non-null CMP certTemplate, the validity comes from that template and the DN
     * must fall under the RA's base DN; otherwise the renewal starts now. The result carries the
     * old row's subject, and exceptions become ServiceException.
     */
    @Override
    public Result doUpdateRaManagerCert(IssueRaCertVO issueRaCertVO, CertTemplate certTemplate, Long raId) {
        try {
            String oldSignSn = issueRaCertVO.getSn();
            CaInfoVO caInfoVO = Constants.CA_INFO.get(Constants.ADMIN_CA_ID);
            if (null == caInfoVO) {
                logger.error("更新RA管理员证书失败：未查到CA基本信息[{}]", issueRaCertVO);
                return Result.failure(ErrorEnum.CA_BASEINFO_GET_FAIL);
            }
            // Only normal-status rows are returned for this serial and key algorithm. When none
            // are found, the revoked and expired tables are probed just to pick a more specific
            // error.
            List<ManageCertDO> oldCerts = managereCertDao.getCertsBySignSn(oldSignSn,caInfoVO.getKeyAlg());
            if (null == oldCerts || oldCerts.size() == 0) {
                RevokedManageCertDO revokedCertDO = revokeManagerCertDao.getRevokManagerCertsBySn(oldSignSn);
                if (null != revokedCertDO) {
                    logger.error("获取RA服务器证书信息失败：证书已经被撤销，signSn=[{}]", oldSignSn);
                    return Result.failure(ErrorEnum.CERT_ISSUE_STATUE_REVOKED);
                }

                OutdateManageCertDO outdateCertDO = outDateManagerCertDao.getOutDateManagerCertsBySn(oldSignSn);
                if (null != outdateCertDO) {
                    logger.error("获取RA服务器证书信息失败：证书已经过期，signSn=[{}]", oldSignSn);
                    return Result.failure(ErrorEnum.CERT_ISSUE_STATUE_EXPIRED);
                }
                logger.error("更新管理类证书：没有找到正常状态的证书(管理员证书还需要证书正确状态为已确认)，signSN=[{}]", issueRaCertVO.getSn());
                return Result.failure(ErrorEnum.CERT_ISSUE_STATUE_EXCEPTION);
            }
            // The first row may be either the signing row or the encryption row. Later steps
            // compare its type with Constants.SIGN_CERT to tell which is which.
            ManageCertDO certDO = oldCerts.get(0);
            //证书过期
            if (certDO.getAfterTime().before(new Date())) {
                logger.error("更新管理类证书：证书已经过期signSN=[{}]", issueRaCertVO.getSn());
                return Result.failure(ErrorEnum.CERT_ISSUE_STATUE_EXPIRED);
            }
            //证书被冻结
            if (certDO.getStatus() == 2) {
                logger.error("更新管理类证书：证书被冻结signSN=[{}]", issueRaCertVO.getSn());
                return Result.failure(ErrorEnum.CERT_ISSUE_STATUE_FREEZE);
            }

            // Renewal keeps the template the old pair was issued with, not the current inner
            // template, and that template must still be normal.
            TemplateDO templateDO = templateDao.getTemplateById(certDO.getTemplateId());
            if (null == templateDO) {
                logger.error("更新RA管理员证书失败，模板不存在");
                return Result.failure(ErrorEnum.TEMPLATE_NOT_EXIST);
            }
            //模板状态不正常
            if (TemplateStatusEnum.NORMAL.getValue() != templateDO.getStatus()) {
                logger.info("更新RA管理员证书失败：模板状态不正常，模板状态为[{}]", templateDO.getStatus());
                return Result.failure(ErrorEnum.TEMPLATE_STATUS_NOT_NORMAL);
            }
            //参数验证 ca的内容判断
            if (null == caInfoVO || StringUtils.isBlank(caInfoVO.getBaseDn()) || null == caInfoVO.getCaCert()) {
                logger.error("更新RA管理员证书失败：未查到CA基本信息[{}]", issueRaCertVO);
                return Result.failure(ErrorEnum.CA_BASEINFO_GET_FAIL);
            }
            //判断CA根证书是否过期
            if (caInfoVO.getCaCert().getNotAfter().before(new Date())) {
                logger.error("更新RA管理员证书失败：CA根证书已过期[{}]", issueRaCertVO);
                return Result.failure(ErrorEnum.CA_ROOT_CERT_EXPIRED);
            }
            // DN checks run only when a new DN is requested. Otherwise the subject is copied from
            // the old signing certificate and is not checked against the base DN again.
            if (issueRaCertVO.isDnUpdate()) {
                //DN更新检验
                if (!issueRaCertVO.getCertDn().toLowerCase().endsWith(caInfoVO.getBaseDn().toLowerCase())) {
                    logger.error("更新RA管理员证书失败：DN中的baseDn不正确[{}]", issueRaCertVO);
                    return Result.failure(ErrorEnum.BASEDN_ERROR);
                }

                //校验DN是否合法
                try {
                    X500Name x500Name = DnUtil.getRFC4519X500Name(issueRaCertVO.getCertDn());
                    issueRaCertVO.setCertDn(x500Name.toString());
                } catch (Exception e) {
                    logger.error("更新RA管理员证书失败：DN不符合X500规范[{}]", issueRaCertVO.getCertDn());
                    return Result.failure(ErrorEnum.DN_FORMAT_FAIL);
                }
            }
            //新秘钥
            PublicKey newEncPublicKey = null;
            PublicKey newSignPublicKey = null;
            //验证P10
            if (issueRaCertVO.isKeyUpdate()) {
                //p10 验证
                if (StringUtils.isNotBlank(issueRaCertVO.getP10())) {
                    // When a P10 is present, keys are derived exactly as on first issue. Without
                    // one, the request's already-decoded signing and encryption keys are taken as
                    // they are.
                    newSignPublicKey = CertUtil.getPublicKeyFromP10(issueRaCertVO.getP10());
                    if (null == newSignPublicKey) {
                        logger.error("更新RA管理员证书失败：p10格式不正确[{}]", issueRaCertVO);
                        return Result.failure(ErrorEnum.P10_FORMAT_ERROR);
                    }
                    try {
                        newEncPublicKey = CertUtil.convertPublicKey(caInfoVO.getKeyAlg(), newSignPublicKey, issueRaCertVO.getSubjectPublicKeyInfo());
                    } catch (Exception e) {
                        logger.error(String.format("更新RA管理员证书失败：加密公钥格式错误:%s", issueRaCertVO.getSubjectPublicKeyInfo()), e);
                        return Result.failure(ErrorEnum.PEM_FORMAT_ERROR);
                    }
                } else {
                    newEncPublicKey = issueRaCertVO.getEncPublicKey();
                    newSignPublicKey = issueRaCertVO.getSignPublicKey();
                }
            }
            //查询证书
            ManageCertDataDO certDataDO = managereCertDao.queryCertDataNoById(certDO.getId());
            ManageCertDataDO pairCertDataDO = managereCertDao.queryCertDataNoById(certDO.getPairCertId());

            // certDO may be either half of the pair, so each old id and old certificate comes from
            // certDataDO when the type matches and from pairCertDataDO otherwise. For example, if
            // certDO is the encryption row, oldSignCertId is the pair's data id. Data row ids
            // equal the manage-cert row ids, as the save methods assign them.
            Long oldSignCertId = certDO.getType().intValue() == Constants.SIGN_CERT.intValue() ? certDataDO.getId() : pairCertDataDO.getId();
            Long oldEncCertId = certDO.getType().intValue() != Constants.SIGN_CERT.intValue() ? certDataDO.getId() : pairCertDataDO.getId();

            X509Certificate oldSignCert = certDO.getType().intValue() == Constants.SIGN_CERT.intValue() ? CertUtil.getCertFromStr(certDataDO.getData()) : CertUtil.getCertFromStr(pairCertDataDO.getData());
            X509Certificate oldEncCert = certDO.getType().intValue() != Constants.SIGN_CERT.intValue() ? CertUtil.getCertFromStr(certDataDO.getData()) : CertUtil.getCertFromStr(pairCertDataDO.getData());
            //最终证书
            PublicKey signPublicKey = issueRaCertVO.isKeyUpdate() ? newSignPublicKey : oldSignCert.getPublicKey();
            PublicKey encPublicKey = issueRaCertVO.isKeyUpdate() ? newEncPublicKey : oldEncCert.getPublicKey();

            // The chosen DN applies to both new certificates. Without a DN update, the old signing
            // certificate's subject is reused for both.
            String dn = issueRaCertVO.isDnUpdate() ? issueRaCertVO.getCertDn() : CertUtil.getSubjectByX509Cert(oldSignCert);
            Date beginTime = null;
            Date afterTime = null;
            X509Certificate rootCert = caInfoVO.getCaCert();
            //证书生成主要参数的确定
            if (null != certTemplate) {
                // CMP renewal: raId selects the RA whose base DN must end the final DN, compared
                // case-insensitively, even when the DN itself was not changed.
                RaDO raDO = raTemplateDao.getRaDoById(raId);
                if (null == raDO) {
                    logger.info("CMP签发双证书失败, RA信息为空");
                    return Result.failure(ErrorEnum.RA_INFO_NOT_EXIST);
                }
                if (!dn.toLowerCase().endsWith(raDO.getBaseDn().toLowerCase())) {
                    logger.info("CMP签发双证书失败: 用户的baseDN[{}]和RA的BaseDn[{}]不一致", dn, raDO.getBaseDn());
                    return Result.failure(ErrorEnum.USER_DN_NOT_SAME_RA_BASEDN);
                }
                // The start time is the CMP template's notBefore. The end time is clamped by
                // getUserIssueAfterTime using the requested notAfter, the template maximum and the
                // root certificate's notAfter.
                beginTime = certTemplate.getValidity().getNotBefore().getDate();
                afterTime = IssueTimeUtil.getUserIssueAfterTime(certTemplate.getValidity().getNotAfter().getDate(), templateDO.getMaxValidity(), rootCert.getNotAfter(), beginTime);
            } else {
                // Without CMP the pair starts now. The old signing certificate's notAfter is kept
                // unless a validity update is requested, in which case getCertUpdateTime also
                // receives that old end time.
                beginTime = new Date();
                afterTime = issueRaCertVO.isValidityUpdate() ? IssueTimeUtil.getCertUpdateTime(issueRaCertVO.getValidity(), templateDO.getMaxValidity(), rootCert.getNotAfter(), oldSignCert.getNotAfter(), beginTime) : oldSignCert.getNotAfter();
            }
            //证书扩展项
            //获取老证书扩展项
            List<Extension> signExtensions = CertUtil.genExtensions(oldSignCert);
            // Extensions are copied from the old certificates rather than rebuilt from the
            // template. updateExtension then refreshes the directory and OCSP data, the DN and the
            // key for each new serial.
            List<Extension> encExtensions = CertUtil.genExtensions(oldEncCert);

            // Renewal draws the signing serial before the encryption serial, the reverse of first
            // issue. Both are drawn with beginTime, which on the CMP path can differ from the
            // current time.
            BigInteger signSn = certSnDao.getMaxSn(beginTime);
            LdapOcspUrlVO signLdapOcspUrlVO = crlTemplateService.getDirAndOcspUrl(signSn, dn, caInfoVO, null, 6, null, null, null);
            signExtensions = ExtensionUtil.updateExtension(signExtensions, signLdapOcspUrlVO, dn, signPublicKey);
            //签名证书
            X509Certificate newSignCert = hsmService.genX509Certificate(dn, signSn, beginTime, afterTime, caInfoVO, null, signPublicKey, signExtensions, templateDO.getSignAlg());

            //加密扩展项
            BigInteger encSn = certSnDao.getMaxSn(beginTime);
            LdapOcspUrlVO encLdapOcspUrlVO = crlTemplateService.getDirAndOcspUrl(encSn, dn, caInfoVO, null, 6, null, null, null);
            encExtensions = ExtensionUtil.updateExtension(encExtensions, encLdapOcspUrlVO, dn, encPublicKey);
            //加密证书
            X509Certificate newEncCert = hsmService.genX509Certificate(dn, encSn, beginTime, afterTime, caInfoVO, null, encPublicKey, encExtensions, templateDO.getSignAlg());

            //存储证书
            //证书数据
            ManageCertDataDO signManageCertDataDo = new ManageCertDataDO();
            ManageCertDataDO encManageCertDataDo = new ManageCertDataDO();

            //ra信息
            RaAdminCertDO raAdminCertDO = raAdminCertDao.getRaAdminCertByManageId(oldSignCertId);
            //构造数据
            buildManagerCertData(newSignCert, newEncCert, certDO, signManageCertDataDo, encManageCertDataDo);

            // raAdminCertDO is the RA link of the old signing row. updateRaAdminCert re-saves it
            // for the new signing row, so the RA and the role carry over.
            updateRaAdminCert(caInfoVO.getCertId(), newSignCert, newEncCert, templateDO, oldSignCertId, oldEncCertId, signManageCertDataDo, encManageCertDataDo, raAdminCertDO);
            logger.info("更新RA管理员证书成功，newSignCert=" + CertUtil.writeObject(newSignCert) + ",newEncCert=" + CertUtil.writeObject(newEncCert));
            // The second value is the old row's subject, which differs from the new certificates'
            // subject when the DN was updated.
            return Result.success(CertUtil.enPEncCert(newSignCert, newEncCert, templateDO.getKeyAlg()), certDO.getSubject());
        } catch (Exception e) {
            throw new ServiceException("更新管理类证书失败失败", e);
        }

    }

    /**
     * Revokes a manage-cert pair by signing serial using the VO's algorithm, reason and note; the
     * VO's type field is not read here. doRevokeCert, doVerifyPriCertStatus and
     * deleteNotAckManagerCert all reach doRevokeManageDoubleCert through this method.
     */
    public Result deleteRaManagerCert(RevokeCertVO revokeCertVO) {
        return doRevokeManageDoubleCert(revokeCertVO.getSn(), revokeCertVO.getAlg(), revokeCertVO.getRevokeReason(), revokeCertVO.getRevokeNote());
    }

    /**
     * Persists a renewed pair: the encryption row first, then the signing row, then a new RA link,
     * the pair back-link, both data rows, and a confirm-status entry for the signing id. New rows
     * start with status 1 and unconfirmed. Each records in oldCertId the id of the row it
     * replaces, which doVerifyPriCertStatus later uses to revoke the predecessor.
     */
    private void updateRaAdminCert(Long caCertId, X509Certificate signCert, X509Certificate encCert, TemplateDO templateDO,
                                   Long oldSignCertId, Long oldEncCertId, ManageCertDataDO signManageCertDataDo, ManageCertDataDO encManageCertDataDo,
                                   RaAdminCertDO raAdminCertDO) throws Exception {
        List<ManageCertDataDO> manageCertDataDOList = new ArrayList<>();
        //保存管理类证书主信息
        Date date = new Date();
        ManageCertDO manageCertDO = new ManageCertDO();
        manageCertDO.setId(managerCertIdDao.getMaxId(date));
        manageCertDO.setCaCertId(caCertId);
        manageCertDO.setSn(encCert.getSerialNumber().toString(16));
        manageCertDO.setIssuer(CertUtil.getIssuerByX509Cert(encCert));
        manageCertDO.setSubject(CertUtil.getSubjectByX509Cert(encCert));
        manageCertDO.setPublicKeyAlg(templateDO.getKeyAlg());
        manageCertDO.setPrivateKeySize(templateDO.getKeySize());
        manageCertDO.setBeforeTime(encCert.getNotBefore());
        manageCertDO.setAfterTime(encCert.getNotAfter());
        manageCertDO.setSignAlg(templateDO.getSignAlg());
        manageCertDO.setType(Constants.ENC_CERT);
        manageCertDO.setStatus(1);
        manageCertDO.setTemplateId(templateDO.getId());
        manageCertDO.setPairCertSn(signCert.getSerialNumber().toString(16));
        manageCertDO.setConfirmationStatus(Constants.ISSUE_CERT_NO_ACK);
        // Both rows take gmtCreate from the signing certificate's notBefore, which in
        // doUpdateRaManagerCert is the shared start time of both certificates.
        manageCertDO.setGmtCreate(signCert.getNotBefore());
        manageCertDO.setOldCertId(oldEncCertId);
        manageCertDO = managereCertDao.save(manageCertDO);
        // The encryption data row must take its id now. The same ManageCertDO object is mutated
        // below and given a new id for the signing row.
        encManageCertDataDo.setId(manageCertDO.getId());
        manageCertDataDOList.add(encManageCertDataDo);

        manageCertDO.setSn(signCert.getSerialNumber().toString(16));
        manageCertDO.setPairCertSn(encCert.getSerialNumber().toString(16));
        // pairCertId is read before the id is replaced, so the signing row points at the
        // encryption row's id.
        manageCertDO.setPairCertId(manageCertDO.getId());
        manageCertDO.setType(Constants.SIGN_CERT);
        manageCertDO.setId(managerCertIdDao.getMaxId(date));
        manageCertDO.setOldCertId(oldSignCertId);
        manageCertDO = managereCertDao.save(manageCertDO);
        signManageCertDataDo.setId(manageCertDO.getId());
        manageCertDataDOList.add(signManageCertDataDo);

        //保存RA的关系表
        raAdminCertDO.setGmtCreate(signCert.getNotBefore());
        raAdminCertDO.setManageCertId(manageCertDO.getId());
        raAdminCertDO.setGmtModified(null);
        // Clearing id and gmtModified before save carries raId and role over to a link for the new
        // signing row.
        raAdminCertDO.setId(null);
        raAdminCertDao.save(raAdminCertDO);
        // Called with the encryption row id and the signing row id, after both rows exist, because
        // the encryption row was saved before the signing id was known.
        managereCertDao.updatePairCertId(manageCertDO.getPairCertId(), manageCertDO.getId());
        // Data rows are saved only after both main rows, each already carrying its owner's id.
        managerCertDataDao.batchSave(manageCertDataDOList);
        taskDataService.saveCertConfirmStatus(null, signManageCertDataDo.getId());
    }

    /**
     * Fills the two caller-owned data objects with the serialized certificates. Both take
     * gmtCreate from the signing certificate, and their ids are assigned later by
     * updateRaAdminCert.
     */
    private void buildManagerCertData(X509Certificate newSignCert, X509Certificate newEncCert, ManageCertDO certDO,
                                      ManageCertDataDO signManageCertDataDo, ManageCertDataDO encManageCertDataDo) throws Exception {

        //设置签名证书数据
        signManageCertDataDo.setGmtCreate(newSignCert.getNotBefore());
        signManageCertDataDo.setData(CertUtil.writeObject(newSignCert));
        //设置加密证书数据
        encManageCertDataDo.setGmtCreate(newSignCert.getNotBefore());
        encManageCertDataDo.setData(CertUtil.writeObject(newEncCert));
    }

    /**
     * 撤销未上报证书
     *
     * @param signSn     证书序列号
     * @param alg        算法
     * @param revokeRease 撤销原因
     * @param revokeNote  备注
     */
    private Result revokeNotAckManagerCert(String signSn, String alg, int revokeRease, String revokeNote) {
        // Looks the pair up through getCertsByNotAclSignSn. Unlike doRevokeManageDoubleCert, it
        // checks neither expiry nor freeze and records no sync-status entry. The pair is moved
        // only when exactly two records were built; otherwise the result stays
        // SERVER_INTERNAL_EXCEPTION. On success the second value is the signing row id, taken from
        // the last row directly or through its pairCertId.
        try {
            List<ManageCertDO> revokeCerts = managereCertDao.getCertsByNotAclSignSn(signSn, alg);
            List<RevokedManageCertDO> revokedCertDOS = new ArrayList<>();
            ManageCertDO certDO = new ManageCertDO();
            Result result = Result.failure(ErrorEnum.SERVER_INTERNAL_EXCEPTION);
            if (null == revokeCerts || revokeCerts.size() == 0) {
                logger.error("撤销管理类证书：没有找到正常状态的证书，signSN=[{}]", signSn);
                result = Result.failure(ErrorEnum.CERT_ISSUE_STATUE_EXCEPTION);
            } else {
                for (int i = 0; i < revokeCerts.size(); i++) {
                    certDO = revokeCerts.get(i);
                    // The revoke time is taken per row inside the loop, so the two revoked records
                    // may carry slightly different times.
                    Date revokeTime = new Date();
                    bulidRevokeData(certDO, revokedCertDOS, revokeRease, revokeNote, revokeTime);
                }
                //存储撤销表
                if (revokedCertDOS.size() == 2) {
                    revokeManagerCertDao.saveBatch(revokedCertDOS);
                    managerCertDao.deleteBatch(revokeCerts);
                    if (logger.isDebugEnabled()) {
                        logger.debug("撤销管理类证书成功：signSN=[{}]", signSn);
                    }
                    if (Constants.SIGN_CERT.intValue() == certDO.getType().intValue()) {
                        result = Result.success(certDO.getSubject(), String.valueOf(certDO.getId()));
                    } else {
                        result = Result.success(certDO.getSubject(), String.valueOf(certDO.getPairCertId()));
                    }
                } else {
                    logger.error("撤销管理类证书失败：没有找到双证信息signSN=[{}]", signSn);
                }
            }
            return result;
        } catch (Exception e) {
            throw new ServiceException("撤销管理类证书失败", e);
        }
    }

    /**
     * 撤销管理类双证书
     *
     * @param revokeRease 撤销原因
     * @param revokeNote  备注
     */
    @Override
    public Result doRevokeManageDoubleCert(String signSn, Integer alg, int revokeRease, String revokeNote) {
        // Moves both rows of a manage-cert pair into the revoked table with one shared revoke
        // time, then records a sync-status entry. Each row is checked for expiry and freeze, and a
        // failing row is left out, so the pair is written only when exactly two rows pass.
        // Example: a valid signing row with an expired encryption row builds one record, and
        // CERT_ISSUE_STATUE_EXPIRED is returned with nothing written.
        try {
            //校验reason
            if (revokeRease < 0 || revokeRease > 10) {
                // Reached for reasons outside 0 to 10 inclusive, such as 11 or -1, before any
                // lookup is made.
                logger.info("撤销证书失败，撤销理由不正确,reason:" + revokeRease);
                return Result.failure(ErrorEnum.ILLEGAL_REQUEST_PARAMETER);
            }
            List<ManageCertDO> revokeCerts = managereCertDao.getCertsBySignSn(signSn, alg);
            List<RevokedManageCertDO> revokedCertDOS = new ArrayList<>();
            ManageCertDO certDO = new ManageCertDO();
            // This default is returned when the rows found do not form a pair. For example, three
            // valid rows build three records and nothing is written.
            Result result = Result.failure(ErrorEnum.SERVER_INTERNAL_EXCEPTION);
            Date revokeTime = new Date();
            if (null == revokeCerts || revokeCerts.size() == 0) {
                logger.error("撤销管理类证书：没有找到正常状态的证书(管理员证书还需要证书正确状态为已确认)，signSN=[{}]", signSn);
                result = Result.failure(ErrorEnum.CERT_ISSUE_STATUE_EXCEPTION);
            } else {
                for (int i = 0; i < revokeCerts.size(); i++) {
                    certDO = revokeCerts.get(i);
                    //证书过期
                    if (certDO.getAfterTime().before(new Date())) {
                        logger.error("撤销管理类证书：证书已经过期signSN=" + signSn + ",afterTime=" + certDO.getAfterTime());
                        result = Result.failure(ErrorEnum.CERT_ISSUE_STATUE_EXPIRED);
                    } else if (certDO.getStatus() == 2) {
                        logger.error("撤销管理类证书：证书被冻结signSN=[{}]", signSn);
                        result = Result.failure(ErrorEnum.CERT_ISSUE_STATUE_FREEZE);
                    } else {
                        bulidRevokeData(certDO, revokedCertDOS, revokeRease, revokeNote, revokeTime);
                    }
                }
                //存储撤销表
                if (revokedCertDOS.size() == 2) {
                    // The revoked copies are saved before the originals are deleted through
                    // managerCertDao, and both batches cover the whole list fetched above.
                    revokeManagerCertDao.saveBatch(revokedCertDOS);
                    managerCertDao.deleteBatch(revokeCerts);
                    if (logger.isDebugEnabled()) {
                        logger.debug("撤销管理类证书成功：signSN=[{}]", signSn);
                    }

                    //撤销成功，保存下发同步状态信息
                    RevokedManageCertDO revokedManagerCertDO = revokedCertDOS.get(0);
                    // The sync entry always gets the signing id first. If the first revoked record
                    // is the encryption row, its pairCertId and id are swapped into place.
                    if (Constants.SIGN_CERT.intValue() == revokedManagerCertDO.getType().intValue()) {
                        //保存下发同步信息
                        taskDataService.saveSyncStatusCert(revokedManagerCertDO.getId(), revokedManagerCertDO.getPairCertId(), 2, CertStatusEnum.REVOKE.getValue(), revokeRease, revokeTime);
                    } else {
                        //保存下发同步信息
                        taskDataService.saveSyncStatusCert(revokedManagerCertDO.getPairCertId(), revokedManagerCertDO.getId(), 2, CertStatusEnum.REVOKE.getValue(), revokeRease, revokeTime);
                    }
                    // The subject comes from the last row examined in the loop. Both rows of a
                    // pair carry the encryption certificate's subject, as the save methods set it.
                    result = Result.success(certDO.getSubject());
                } else {
                    logger.error("撤销管理类证书失败：没有找到双证信息signSN=[{}]", signSn);
                }
            }
            return result;
        } catch (Exception e) {
            throw new ServiceException("撤销管理类证书失败", e);
        }
    }

    /**
     * 撤销证书
     * 撤销类型(1：RA管理员证书，2：子CA证书，3：交叉证书，4：签名证书，5：加密证书)
     *
     * @param revokeCertVO
     */
    public Result doRevokeCert(RevokeCertVO revokeCertVO) {
        // Routes by the VO's type: 1 to the manage-cert pair, 2 to sub-CA and 3 to cross
        // certificates. Types 4 and 5 both go to doRevokeUserCert and differ only in the final
        // flag, false for 4 and true for 5. Any other type is an illegal parameter.
        switch (revokeCertVO.getType()) {
            case 1:
                return deleteRaManagerCert(revokeCertVO);
            case 2:
                return deleteSubCaCert(revokeCertVO);
            case 3:
                return deleteCorssCert(revokeCertVO);
            case 4:
                return openApiCMPService.doRevokeUserCert(revokeCertVO.getSn(), revokeCertVO.getAlg(), true, revokeCertVO.getRevokeReason(), revokeCertVO.getRevokeNote(), false);
            case 5:
                return openApiCMPService.doRevokeUserCert(revokeCertVO.getSn(), revokeCertVO.getAlg(), true, revokeCertVO.getRevokeReason(), revokeCertVO.getRevokeNote(), true);
            default:
                return Result.failure(ErrorEnum.ILLEGAL_REQUEST_PARAMETER);
        }
    }

    /**
     * 冻结证书
     * 撤销类型(1：RA管理员证书，2：子CA证书，3：交叉证书，4：签名证书，5：加密证书)
     *
     * @param freezeCertVO
     */
    public Result doFreezeCert(FreezeCertVO freezeCertVO) {
        // Only type 4 is handled here; every other type, including 1 to 3, returns
        // ILLEGAL_REQUEST_PARAMETER.
        switch (freezeCertVO.getType()) {
            case 4:
                return openApiCMPService.doFreezeUserCert(freezeCertVO.getSn(), freezeCertVO.getFreezeNote());
            default:
                return Result.failure(ErrorEnum.ILLEGAL_REQUEST_PARAMETER);
        }
    }

    /**
     * 解冻证书
     * 撤销类型(1：RA管理员证书，2：子CA证书，3：交叉证书，4：证书)
     *
     * @param freezeCertVO
     */
    public Result doUnFreezeCert(FreezeCertVO freezeCertVO) {
        // As with freezing, only type 4 is handled, and the freeze note is passed through as the
        // unfreeze note.
        switch (freezeCertVO.getType()) {
            case 4:
                return openApiCMPService.doUnFreezeUserCert(freezeCertVO.getSn(), freezeCertVO.getFreezeNote());
            default:
                return Result.failure(ErrorEnum.ILLEGAL_REQUEST_PARAMETER);
        }
    }

    /**
     * 撤销子CA证书
     *
     */
    private Result deleteSubCaCert(RevokeCertVO revokeCertVO) {
        // Revokes a sub-CA certificate in place by setting status 3 with the reason, note and
        // modification time, then records a sync-status entry with category code 4. A missing
        // record, status 3 already set, or an end time before now each return a distinct error and
        // write nothing.
        try {
            //校验reason
            if (revokeCertVO.getRevokeReason() < 0 || revokeCertVO.getRevokeReason() > 10) {
                logger.info("撤销证书失败，撤销理由不正确,reason:" + revokeCertVO.getRevokeReason());
                return Result.failure(ErrorEnum.ILLEGAL_REQUEST_PARAMETER);
            }
            Date revokeTime = new Date();
            SubCaCertDO subCaCertDO = subCaCertDao.getSubCaCert(revokeCertVO.getSn());
            if (null == subCaCertDO) {
                logger.error("撤销子CA证书失败：没有找到子CA证书，sn=[{}]", revokeCertVO.getSn());
                return Result.failure(ErrorEnum.CERT_ISSUE_STATUE_EXCEPTION);
            } else if (subCaCertDO.getStatus() == 3) {
                logger.error("撤销子CA证书失败：证书已经被撤销，sn=[{}]", revokeCertVO.getSn());
                return Result.failure(ErrorEnum.CERT_ISSUE_STATUE_REVOKED);
            } else if (subCaCertDO.getAfterTime().before(revokeTime)) {
                logger.error("撤销子CA证书失败：证书已过期，sn=[{}]", revokeCertVO.getSn());
                return Result.failure(ErrorEnum.CERT_ISSUE_STATUE_EXPIRED);
            } else {
                //更新撤销状态
                subCaCertDO.setStatus(3);
                subCaCertDO.setRevokeReason(revokeCertVO.getRevokeReason());
                if (StringUtils.isNotBlank(revokeCertVO.getRevokeNote())) {
                    subCaCertDO.setRevokeNote(revokeCertVO.getRevokeNote());
                } else {
                    // A null or whitespace-only note is stored as an empty string.
                    subCaCertDO.setRevokeNote("");
                }
                subCaCertDO.setGmtModified(revokeTime);
                subCaCertDao.updateSubCaCert(subCaCertDO);
                //保存下发同步信息
                taskDataService.saveSyncStatusCert(subCaCertDO.getId(), null, 4, CertStatusEnum.REVOKE.getValue(), revokeCertVO.getRevokeReason(), revokeTime);
                logger.info("撤销子CA证书成功");
                return Result.success(subCaCertDO.getSubject());
            }
        } catch (Exception e) {
            throw new ServiceException("撤销子CA证书失败", e);
        }
    }

    /**
     * 撤销交叉证书
     *
     */
    private Result deleteCorssCert(RevokeCertVO revokeCertVO) {
        // Same flow as deleteSubCaCert for cross certificates, except the record is found by
        // serial and algorithm and the sync entry uses category code 3.
        try {
            //校验reason
            if (revokeCertVO.getRevokeReason() < 0 || revokeCertVO.getRevokeReason() > 10) {
                logger.info("撤销证书失败，撤销理由不正确,reason:" + revokeCertVO.getRevokeReason());
                return Result.failure(ErrorEnum.ILLEGAL_REQUEST_PARAMETER);
            }
            Date revokeTime = new Date();
            CrossCertDO crossCertDO = crossCertDao.getCrossCert(revokeCertVO.getSn(), revokeCertVO.getAlg());
            if (null == crossCertDO) {
                logger.error("撤销交叉证书失败：没有找到交叉证书，sn=[{}]", revokeCertVO.getSn());
                return Result.failure(ErrorEnum.CERT_ISSUE_STATUE_EXCEPTION);
            } else if (crossCertDO.getStatus() == 3) {
                logger.error("撤销交叉证书失败：证书已经被撤销，sn=[{}]", revokeCertVO.getSn());
                return Result.failure(ErrorEnum.CERT_ISSUE_STATUE_REVOKED);
            } else if (crossCertDO.getAfterTime().before(revokeTime)) {
                logger.error("撤销交叉证书失败：证书已过期，sn=[{}]", revokeCertVO.getSn());
                return Result.failure(ErrorEnum.CERT_ISSUE_STATUE_EXPIRED);
            } else {
                //更新撤销状态
                crossCertDO.setStatus(3);
                crossCertDO.setRevokeReason(revokeCertVO.getRevokeReason());
                if (StringUtils.isNotBlank(revokeCertVO.getRevokeNote())) {
                    crossCertDO.setRevokeNote(revokeCertVO.getRevokeNote());
                } else {
                    crossCertDO.setRevokeNote("");
                }
                crossCertDO.setGmtModified(revokeTime);
                crossCertDao.updateCrossCert(crossCertDO);
                //保存下发同步信息
                taskDataService.saveSyncStatusCert(crossCertDO.getId(), null, 3, CertStatusEnum.REVOKE.getValue(), revokeCertVO.getRevokeReason(), revokeTime);
                logger.info("撤销交叉证书成功");
                return Result.success(crossCertDO.getSubject());
            }
        } catch (Exception e) {
            throw new ServiceException("撤销交叉证书失败", e);
        }
    }

    /**
     * 构造撤销信息
     *
     * @param certDO         证书信息
     * @param revokedCertDOS
     */
    private void bulidRevokeData(ManageCertDO certDO, List<RevokedManageCertDO> revokedCertDOS, int revokeRease, String revokeNote, Date revokeTime) {
        // Builds one revoked record from a live row. BeanUtils copies the matching properties;
        // then the validity times, reason and note are set explicitly, gmtCreate becomes the
        // revoke time and gmtModified is cleared. The record is appended to the caller's list,
        // whose size callers check against 2 to confirm a complete pair.
        RevokedManageCertDO revokedCertDO = new RevokedManageCertDO();
        BeanUtils.copyProperties(certDO, revokedCertDO);
        revokedCertDO.setAfterTime(certDO.getAfterTime());
        revokedCertDO.setBeforeTime(certDO.getBeforeTime());
        revokedCertDO.setRevokeReason(revokeRease);
        revokedCertDO.setGmtCreate(revokeTime);
        revokedCertDO.setGmtModified(null);
        if (StringUtils.isBlank(revokeNote)) {
            revokeNote = "";
        }
        revokedCertDO.setRevokeNote(revokeNote);
        revokedCertDO.setGmtCreate(revokeTime);
        revokedCertDOS.add(revokedCertDO);
    }


    /**
     * Stores a newly issued server pair in the same layout as saveRaAdminCert. The differences:
     * both rows are marked ISSUE_CERT_OK_ACK, the signing row is linked to the RA in the server
     * link table, and publishing is queued at once with the template's issue type instead of
     * waiting for a confirmation.
     */
    private void saveRaServerCert(Long caCertId, X509Certificate signCert, X509Certificate encCert, IssueRaCertVO issueRaCertVO, TemplateInfoVO templateInfoVO) throws Exception {
        //要保存双证书数据
        List<ManageCertDataDO> manageCertDataDOList = new ArrayList<>();
        //证书数据
        ManageCertDataDO signManageCertDataDO = new ManageCertDataDO();
        ManageCertDataDO encManageCertDataDO = new ManageCertDataDO();
        encManageCertDataDO.setData(CertUtil.writeObject(encCert));
        encManageCertDataDO.setGmtCreate(encCert.getNotBefore());
        signManageCertDataDO.setData(CertUtil.writeObject(signCert));
        signManageCertDataDO.setGmtCreate(signCert.getNotBefore());
        //保存管理类证书主信息
        Date date = new Date();
        ManageCertDO manageCertDO = new ManageCertDO();
        manageCertDO.setId(managerCertIdDao.getMaxId(date));
        manageCertDO.setCaCertId(caCertId);
        manageCertDO.setSn(encCert.getSerialNumber().toString(16));
        manageCertDO.setIssuer(CertUtil.getIssuerByX509Cert(encCert));
        manageCertDO.setSubject(CertUtil.getSubjectByX509Cert(encCert));
        manageCertDO.setPublicKeyAlg(templateInfoVO.getKeyAlg());
        manageCertDO.setPrivateKeySize(templateInfoVO.getKeySize());
        manageCertDO.setBeforeTime(encCert.getNotBefore());
        manageCertDO.setAfterTime(encCert.getNotAfter());
        manageCertDO.setSignAlg(templateInfoVO.getSignAlg());
        manageCertDO.setType(Constants.ENC_CERT);
        manageCertDO.setStatus(1);
        manageCertDO.setTemplateId(templateInfoVO.getId());
        manageCertDO.setPairCertSn(signCert.getSerialNumber().toString(16));
        manageCertDO.setConfirmationStatus(Constants.ISSUE_CERT_OK_ACK);
        // Both rows take gmtCreate from the encryption certificate's notBefore, which equals the
        // signing one because both were issued with the same nowTime.
        manageCertDO.setGmtCreate(encCert.getNotBefore());
        manageCertDO = managereCertDao.save(manageCertDO);
        // Capturing this id, and reading pairCertId below, must both happen before setId turns the
        // shared object into the signing row.
        encManageCertDataDO.setId(manageCertDO.getId());
        manageCertDataDOList.add(encManageCertDataDO);
        manageCertDO.setSn(signCert.getSerialNumber().toString(16));
        manageCertDO.setPairCertSn(encCert.getSerialNumber().toString(16));
        manageCertDO.setPairCertId(manageCertDO.getId());
        manageCertDO.setType(Constants.SIGN_CERT);
        manageCertDO.setId(managerCertIdDao.getMaxId(date));
        manageCertDO = managereCertDao.save(manageCertDO);
        signManageCertDataDO.setId(manageCertDO.getId());
        manageCertDataDOList.add(signManageCertDataDO);
        //保存RA服务器证书关系表
        RaServerCertDO raServerCertDO = new RaServerCertDO();
        raServerCertDO.setRaId(issueRaCertVO.getId());
        raServerCertDO.setManageCertId(manageCertDO.getId());
        raServerCertDO.setGmtCreate(signCert.getNotBefore());
        raServerCertDao.save(raServerCertDO);
        //更新管理类证书主信息
        managereCertDao.updatePairCertId(manageCertDO.getPairCertId(), manageCertDO.getId());
        managerCertDataDao.batchSave(manageCertDataDOList);
        // Server pairs are published right away, whereas the admin path records a confirm-status
        // entry instead.
        taskDataService.savePublishCert(manageCertDO.getId(), manageCertDO.getPairCertId(), 2, templateInfoVO.getIssueCertType());
    }


    /**
     * Stores a newly issued admin pair as two ManageCertDO rows (encryption first, then signing,
     * each with its own id), their data rows, and an RA admin link holding the request id as raId
     * and certType as role. Rows start as ISSUE_CERT_NO_ACK, and a confirm-status entry is
     * recorded for the signing id, so publishing waits for doVerifyPriCertStatus.
     */
    @Override
    public void saveRaAdminCert(Long caCertId, X509Certificate signCert, X509Certificate encCert,
                                IssueRaCertVO issueRaCertVO, TemplateInfoVO templateInfoVO) throws Exception {
        //要保存双证书数据
        List<ManageCertDataDO> manageCertDataDOList = new ArrayList<>();
        //证书数据
        ManageCertDataDO signManageCertDataDO = new ManageCertDataDO();
        ManageCertDataDO encManageCertDataDO = new ManageCertDataDO();
        encManageCertDataDO.setData(CertUtil.writeObject(encCert));
        encManageCertDataDO.setGmtCreate(encCert.getNotBefore());
        signManageCertDataDO.setData(CertUtil.writeObject(signCert));
        signManageCertDataDO.setGmtCreate(signCert.getNotBefore());
        //保存管理类证书主信息
        Date date = new Date();
        ManageCertDO manageCertDO = new ManageCertDO();
        manageCertDO.setId(managerCertIdDao.getMaxId(date));
        manageCertDO.setCaCertId(caCertId);
        manageCertDO.setSn(encCert.getSerialNumber().toString(16));
        manageCertDO.setIssuer(CertUtil.getIssuerByX509Cert(encCert));
        manageCertDO.setSubject(CertUtil.getSubjectByX509Cert(encCert));
        manageCertDO.setPublicKeyAlg(templateInfoVO.getKeyAlg());
        manageCertDO.setPrivateKeySize(templateInfoVO.getKeySize());
        manageCertDO.setBeforeTime(encCert.getNotBefore());
        manageCertDO.setAfterTime(encCert.getNotAfter());
        manageCertDO.setSignAlg(templateInfoVO.getSignAlg());
        manageCertDO.setType(Constants.ENC_CERT);
        manageCertDO.setStatus(1);
        manageCertDO.setTemplateId(templateInfoVO.getId());
        manageCertDO.setPairCertSn(signCert.getSerialNumber().toString(16));
        manageCertDO.setConfirmationStatus(Constants.ISSUE_CERT_NO_ACK);
        manageCertDO.setGmtCreate(encCert.getNotBefore());
        manageCertDO = managereCertDao.save(manageCertDO);
        encManageCertDataDO.setId(manageCertDO.getId());
        manageCertDataDOList.add(encManageCertDataDO);
        manageCertDO.setSn(signCert.getSerialNumber().toString(16));
        manageCertDO.setPairCertSn(encCert.getSerialNumber().toString(16));
        // The signing row's pairCertId is taken from the encryption row's id just before setId
        // reassigns the shared object.
        manageCertDO.setPairCertId(manageCertDO.getId());
        manageCertDO.setType(Constants.SIGN_CERT);
        manageCertDO.setId(managerCertIdDao.getMaxId(date));
        manageCertDO = managereCertDao.save(manageCertDO);
        signManageCertDataDO.setId(manageCertDO.getId());
        manageCertDataDOList.add(signManageCertDataDO);
        //保存RA管理员证书关系表
        RaAdminCertDO raAdminCertDO = new RaAdminCertDO();
        raAdminCertDO.setRaId(issueRaCertVO.getId());
        raAdminCertDO.setGmtCreate(signCert.getNotBefore());
        raAdminCertDO.setRoleType(issueRaCertVO.getCertType());
        raAdminCertDO.setManageCertId(manageCertDO.getId());
        raAdminCertDao.save(raAdminCertDO);
        //更新管理类证书主信息
        managereCertDao.updatePairCertId(manageCertDO.getPairCertId(), manageCertDO.getId());
        managerCertDataDao.batchSave(manageCertDataDOList);

        //不需要将RA管理员证书放到下发表中进行下发
        taskDataService.saveCertConfirmStatus(null, signManageCertDataDO.getId());

    }

    /**
     * Builds a downloadable file for one certificate, chosen through CertTypeEnum, and attaches
     * audit text to both success and failure results. Chains are assembled by appending the stored
     * certificate to its CA's chain. File names come from the request when given, otherwise from
     * getFileName with a fourteen-digit yyyyMMddHHmmss stamp. Any unexpected exception becomes
     * ServiceException.
     */
    public Result downloadCert(DownloadCertVO req) {
        try {
            StringBuilder auditLog = new StringBuilder();
            //下载时间
            String nowTime = DateTimeUtil.dateToStr(new Date(), "yyyyMMddHHmmss");
            CaCertDO caCert = null;
            switch (CertTypeEnum.convert(req.getType())) {
                case ADMIN_CERT:
                case SERVER_CERT:
                    //管理类证书
                    Object[] result = buildManageCertFile(req);
                    // The description only separates admin from server in logs and audit text.
                    // Both go through buildManageCertFile, which returns the zip bytes and the DN,
                    // or null.
                    String typeDesc = req.getType() == CertTypeEnum.ADMIN_CERT.getValue() ? "管理员证书" : "服务器证书";
                    if (null == result) {
                        logger.info("下载证书失败，原因：{}不存在[{}]", typeDesc, req);
                        auditLog.append("下载证书失败，原因：").append(typeDesc).append("不存在，证书SN=").append(req.getSn());
                        return Result.failure(ErrorEnum.DOWNLOAD_CERT_NOT_EXIST).setAuditContent(auditLog.toString());
                    }
                    auditLog.append("下载证书成功，证书角色=").append(typeDesc).append("，证书DN=").append(result[1]).append("，证书SN=").append(req.getSn());
                    return Result.success(buildCertFileInfo(getFileName(nowTime, req), (byte[]) result[0])).setAuditContent(auditLog.toString());
                case USER_CERT:
                    //用户证书
                    List<String> certs = certDataDao.getUserCert(req.getSn(), req.getKeyAlg());
                    // Entry layout from getUserCert: 0 is the CA certificate id, 1 the DN, 2 the
                    // signing certificate and 3 an optional encryption certificate. Three
                    // non-blank entries mean a single-certificate user, and a fourth entry, if
                    // present, must also be non-blank.
                    if (certs.size() < 3 || StringUtils.isBlank(certs.get(0)) || StringUtils.isBlank(certs.get(1)) || StringUtils.isBlank(certs.get(2))
                            || (certs.size() == 4 && StringUtils.isBlank(certs.get(3)))
                            ) {
                        logger.info("下载证书失败，原因：用户证书不存在[{}]", req);
                        auditLog.append("下载证书失败，原因：用户证书不存在，证书SN=").append(req.getSn());
                        return Result.failure(ErrorEnum.DOWNLOAD_CERT_NOT_EXIST).setAuditContent(auditLog.toString());
                    }
                    caCert = caCertDao.getCaCertById(Long.parseLong(certs.get(0)));
                    //用户签名证书链
                    String signCert = addCertToCertChain(caCert.getCertChain(), certs.get(2));
                    // With exactly three entries, only the signing chain is returned as one p7b,
                    // named SignCert_<stamp>.p7b by default. Otherwise the signing and encryption
                    // chains are zipped together.
                    if (certs.size() == 3) {
                        //只有一张证书
                        String fileName = StringUtils.isBlank(req.getFileName()) ? "SignCert_" + nowTime + ".p7b" : req.getFileName();
                        auditLog.append("下载证书成功，证书角色=用户证书，证书DN=").append(certs.get(1)).append("，证书SN=").append(req.getSn());
                        return Result.success(buildCertFileInfo(fileName, signCert.getBytes())).setAuditContent(auditLog.toString());
                    }
                    //获取用户加密证书
                    String encCert = addCertToCertChain(caCert.getCertChain(), certs.get(3));
                    byte[] userCertFile = buildZipFile(signCert.getBytes(), encCert.getBytes(), false);
                    auditLog.append("下载证书成功，证书角色=用户证书，证书DN=").append(certs.get(1)).append("，证书SN=").append(req.getSn());
                    return Result.success(buildCertFileInfo(getFileName(nowTime, req), userCertFile)).setAuditContent(auditLog.toString());
                case CA_CERT:
                    //根证书
                    caCert = caCertDao.getCaCertBySn(req.getSn());
                    if (null == caCert) {
                        logger.info("下载证书失败，原因：CA证书不存在[{}]", req);
                        auditLog.append("下载证书失败，原因：CA证书不存在，证书SN=").append(req.getSn());
                        return Result.failure(ErrorEnum.DOWNLOAD_CERT_NOT_EXIST).setAuditContent(auditLog.toString());
                    }
                    CaDO caInfo = caDao.getCaById(caCert.getCaId());
                    String fileName = getFileName(nowTime, req);
                    // A root CA with no requested name gets RootCA_<stamp>.p7b. Other CA
                    // certificates fall back to getFileName, which names them SubCA_<stamp>.p7b.
                    // The stored chain is returned unchanged.
                    if (caInfo.getType() == CaDO.CaTypeEnum.ROOT_CA.getValue() && StringUtils.isBlank(req.getFileName()))
                        fileName = "RootCA_" + nowTime + ".p7b";
                    auditLog.append("下载证书成功，证书角色=CA证书，证书DN=").append(caCert.getSubject()).append("，证书SN=").append(req.getSn());
                    return Result.success(buildCertFileInfo(fileName, caCert.getCertChain().getBytes())).setAuditContent(auditLog.toString());
                case SUB_CA_CERT:
                    //查询子CA证书
                    SubCaCertDO subCaCert = subCaCertDao.getSubCaCert(req.getSn());
                    if (null == subCaCert) {
                        logger.info("下载证书失败，原因：子CA证书不存在[{}]", req);
                        auditLog.append("下载证书失败，原因：子CA证书不存在，证书SN=").append(req.getSn());
                        return Result.failure(ErrorEnum.DOWNLOAD_CERT_NOT_EXIST).setAuditContent(auditLog.toString());
                    }
                    caCert = caCertDao.getCaCertById(subCaCert.getCaCertId());
                    String subCaCertP7b = addCertToCertChain(caCert.getCertChain(), subCaCert.getData());
                    auditLog.append("下载证书成功，证书角色=子CA证书，证书DN=").append(subCaCert.getSubject()).append("，证书SN=").append(req.getSn());
                    return Result.success(buildCertFileInfo(getFileName(nowTime, req), subCaCertP7b.getBytes())).setAuditContent(auditLog.toString());
                case CROSS_CERT:
                    // Cross downloads need the record id and a directory derived from the SN and
                    // time tag. If either is missing or rejected, ILLEGAL_REQUEST_PARAMETER is
                    // returned before any file is written.
                    if (req.getId() == null) {
                        return Result.failure(ErrorEnum.ILLEGAL_REQUEST_PARAMETER);
                    }
                    String crossCertDir = getCrossCertDir(req);
                    if (null == crossCertDir) {
                        return Result.failure(ErrorEnum.ILLEGAL_REQUEST_PARAMETER);
                    }
                    CrossCertDO crossCertDO = crossCertDao.getCrossCert(req.getId());
                    CaCertDO caCertDO = caCertDao.getCaCertById(crossCertDO.getCaCertId());
                    String caCertP7b = caCertDO.getCertChain();
                    String crossCertP7b = addCertToCertChain(caCertP7b, crossCertDO.getData());
                    // The combined chain is parsed back into certificates so that one list feeds
                    // the p7b and both trust stores.
                    List<X509Certificate> crossCertList = CertUtils.getCertListFromB64(crossCertP7b.getBytes());

                    List<Map<String, Object>> list = new ArrayList<>();
                    //生成p7b文件
                    CMSSignedData cmsSignedData =  new CMSSignedData(Base64.decode(CertUtils.createCertChainByCerts(crossCertList).getBytes()));
                    // The p7b is rebuilt from the list, written as PEM into the cross-cert
                    // directory, then read back as bytes for the zip.
                    String pemP7bData = P7bUtils.writeP7bPem(cmsSignedData);
                    FileUtils.saveFile(pemP7bData.getBytes(), crossCertDir + "/"+ "crossCert.p7b");
                    byte[] crossCertP7bByte = FileUtils.readByBinary(crossCertDir + "/"+ "crossCert.p7b" );
                    Map<String, Object> signMap = new HashMap<>();
                    signMap.put("name", "crossCert");
                    signMap.put("suffix", "p7b");
                    signMap.put("buffer", crossCertP7bByte);
                    list.add(signMap);

                    //生成jks格式公钥库文件
                    KeyStoreUtils.generateGMSSLTrustStoreWithJKS(crossCertList, crossCertDir + "/crossCert.jks");
                    // The JKS and BKS trust stores are also produced through files in the same
                    // directory, and each zip entry is named crossCert with its own suffix.
                    byte[] trustKeyStoreByJksByte = FileUtils.readByBinary(crossCertDir + "/crossCert.jks" );
                    Map<String, Object> jksMap = new HashMap<>();
                    jksMap.put("name","crossCert");
                    jksMap.put("suffix", "jks");
                    jksMap.put("buffer", trustKeyStoreByJksByte);
                    list.add(jksMap);

                    //生成bks格式公钥库文件
                    KeyStoreUtils.generateGMSSLTrustStoreWithBKS(crossCertList, crossCertDir + "/crossCert.bks");
                    byte[] trustKeyStoreByBksByte = FileUtils.readByBinary(crossCertDir + "/crossCert.bks" );
                    Map<String, Object> bksMap = new HashMap<>();
                    bksMap.put("name",  "crossCert");
                    bksMap.put("suffix", "bks");
                    bksMap.put("buffer", trustKeyStoreByBksByte);
                    list.add(bksMap);

                    byte[] bytes = null;
                    // Only a zip creation failure becomes a returned error with audit text.
                    // Failures earlier in this branch reach the outer catch.
                    try {
                        bytes = ZipUtils.generateZipByte(list);
                    } catch (Exception e) {
                        logger.error(e.getMessage(), e);
                        auditLog.append("下载证书失败，原因：交叉证书文件生成失败，证书SN=").append(req.getSn());
                        return Result.failure(ErrorEnum.SERVER_INTERNAL_EXCEPTION).setAuditContent(auditLog.toString());
                    }
                    auditLog.append("下载证书成功，证书角色=交叉证书，交叉证书时间戳标志=").append(req.getCurrentTimeTag()).append("，证书SN=").append(req.getSn());
                    // The zip name uses the request's time tag rather than the download stamp,
                    // matching the directory suffix.
                    return Result.success(buildCertFileInfo( "CrossCert_" + req.getCurrentTimeTag() + ".zip", bytes)).setAuditContent(auditLog.toString());
                case OUT_CROSS_CERT:
                    //查询外部交叉证书
                    OuterCrossCertDO outerCrossCert = outerCrossCertDao.getOuterCrossCert(req.getSn(), req.getKeyAlg());
                    if (null == outerCrossCert) {
                        logger.info("下载证书失败，原因：外部交叉证书不存在[{}]", req);
                        auditLog.append("下载证书失败，原因：外部交叉证书不存在，证书SN=").append(req.getSn());
                        return Result.failure(ErrorEnum.DOWNLOAD_CERT_NOT_EXIST).setAuditContent(auditLog.toString());
                    }
                    auditLog.append("下载证书成功，证书角色=外部交叉证书，证书DN=").append(outerCrossCert.getSubject()).append("，证书SN=").append(req.getSn());
                    // External cross certificates are returned as their stored chain, with nothing
                    // appended.
                    return Result.success(buildCertFileInfo(getFileName(nowTime, req), outerCrossCert.getCertChain().getBytes())).setAuditContent(auditLog.toString());
                default:
                    auditLog.append("下载证书失败，原因：未知证书类型，证书SN=").append(req.getSn());
                    return Result.failure(ErrorEnum.DOWNLOAD_CERT_NOT_EXIST).setAuditContent(auditLog.toString());
            }
        } catch (Exception e) {
            throw new ServiceException("下载证书失败", e);
        }
    }

    /**
     *  获取根证书SN
     * @param keyAlg 算法
     * @return
     */
    public Result getRootCaCertSn(int keyAlg) {
        // Returns the serial of the cached admin CA entry in the result's info field. A missing
        // entry throws inside the try and is rethrown as ServiceException.
        try{
            Result result = new Result();
            CaInfoVO caInfoVO = Constants.CA_INFO.get(Constants.ADMIN_CA_ID);
            String certSn = caInfoVO.getSn();
            result.setInfo(certSn);
            return result;
        }catch(Exception e){
            throw new ServiceException("获取根证书SN失败",e);
        }

    }


    /**
     * Accepts CA_CERT_PRIVATE_PATH/<sn>_<tag> only when its canonical parent is the canonical base
     * directory. For example, sn "a/b" with tag "t" resolves under base/a and is refused, as is
     * any value using ".." to leave the base. A refusal returns null instead of throwing.
     */
    private String getCrossCertDir(DownloadCertVO req) throws IOException {
        String dir = Constants.CA_CERT_PRIVATE_PATH + "/" + req.getSn() + "_" + req.getCurrentTimeTag();
        File baseDir = new File(Constants.CA_CERT_PRIVATE_PATH + "/").getCanonicalFile();
        File parent = new File(dir).getCanonicalFile().getParentFile();
        if (null == parent || !parent.equals(baseDir)) {
            logger.info("下载证书失败，原因：证书SN或时间戳标志不正确[{}]", req);
            return null;
        }
        return dir;
    }

    private CertFileInfo buildCertFileInfo(String fileName, byte[] data) {
        CertFileInfo certFile = new CertFileInfo();
        certFile.setFileName(fileName);
        certFile.setData(data);
        return certFile;
    }

    /**
     * Returns {zip bytes, DN} for a manage-cert pair, or null unless the lookup yields exactly
     * four non-blank entries: CA certificate id, signing certificate, encryption certificate and
     * DN. Admin downloads, and requests flagged isNotEncData, get the encryption chain as
     * EncCert.p7b. Other requests get an SM2 enveloped-data structure for the encryption
     * certificate, DER-encoded then Base64-encoded, stored as EncCert.pem.
     */
    public Object[] buildManageCertFile(DownloadCertVO req) throws Exception {
        //管理类证书：CA证书ID、签名证书、加密证书、DN
        List<String> certs = managerCertDataDao.getManageCert(req.getSn(), req.getKeyAlg());
        if (certs.size() == 4 && !StringUtils.isBlank(certs.get(0)) && !StringUtils.isBlank(certs.get(1)) &&
                !StringUtils.isBlank(certs.get(2)) && !StringUtils.isBlank(certs.get(3))
                ) {
            CaCertDO caCert = caCertDao.getCaCertById(Long.valueOf(certs.get(0)));
            String signCertChain = addCertToCertChain(caCert.getCertChain(), certs.get(1));
            boolean isPemSuffix = false;
            byte[] encCertChain = null;
            logger.info("type=================[{}]", req.getType());
            if (req.getType() == CertTypeEnum.ADMIN_CERT.getValue() || req.isNotEncData()) {
                encCertChain = addCertToCertChain(caCert.getCertChain(), certs.get(2)).getBytes();
            } else {
                //获取加密数字信封
                SM2EnvelopedData data = EnvelopedDataUtil.getEnvelopedData(req.getKeyAlg(), CertUtil.getCertFromStr(certs.get(2)));
                encCertChain = Base64.encode(data.getEncoded("DER"));
                isPemSuffix = true;
            }
            return new Object[]{buildZipFile(signCertChain.getBytes(), encCertChain, isPemSuffix), certs.get(3)};
        }
        return null;
    }

    /**
     * Packs two fixed entries through FileUtils.buildZip: SignCert.p7b and either EncCert.pem or
     * EncCert.p7b, chosen by isPemSuffix.
     */
    private byte[] buildZipFile(byte[] signCert, byte[] encCert, boolean isPemSuffix) throws Exception {
        Map<String, byte[]> files = new HashMap<>();
        files.put("SignCert.p7b", signCert);
        String encFileName = isPemSuffix ? "EncCert.pem" : "EncCert.p7b";
        files.put(encFileName, encCert);
        return FileUtils.buildZip(files);
    }

    /**
     * 向证书链追加证书
     *
     * @param certChain 证书链
     * @param cert      证书
     * @return
     */
    private String addCertToCertChain(String certChain, String cert) throws Exception {
        // The certificate is added after every parsed chain member before the chain is rebuilt
        // into one string.
        List<X509Certificate> certList = P7bUtils.resolveCertChain(certChain);
        certList.add(CertUtil.getCertFromStr(cert));
        return P7bUtils.createCertChainByCerts(certList);
    }

    /**
     * A non-blank requested name always wins. Otherwise admin, server and user certificates get
     * ManagerCert_, ServerCert_ and UserCert_ zips. CA and sub-CA certificates both get
     * SubCA_<time>.p7b, cross and external cross certificates both get CrossCA_<time>.p7b, and any
     * other type gets "unknown".
     */
    public String getFileName(String time, DownloadCertVO req) {
        if (StringUtils.isNotBlank(req.getFileName())) {
            return req.getFileName();
        }
        switch (CertTypeEnum.convert(req.getType())) {
            case ADMIN_CERT:
                return "ManagerCert_" + time + ".zip";
            case SERVER_CERT:
                return "ServerCert_" + time + ".zip";
            case USER_CERT:
                return "UserCert_" + time + ".zip";
            case CA_CERT:
                return "SubCA_" + time + ".p7b";
            case SUB_CA_CERT:
                return "SubCA_" + time + ".p7b";
            case CROSS_CERT:
                return "CrossCA_" + time + ".p7b";
            case OUT_CROSS_CERT:
                return "CrossCA_" + time + ".p7b";
            default:
                return "unknown";
        }
    }

    /**
     * Gathers what a renewal form needs for a signing serial. An unknown serial returns success
     * with an empty VO, an expired certificate returns CERT_ISSUE_STATUE_EXPIRED, and otherwise
     * the stored fields are copied over. The base DN, algorithm labels, remaining time and a
     * recalculated maximum validity are added only when the admin CA info is complete; otherwise
     * the copied fields are returned on their own.
     */
    public Result getCertUpdateBaseInfo(String signSn, String alg) {
        try {
            CertUpdateBaseInfoVO certUpdateBaseInfoVO = new CertUpdateBaseInfoVO();
            CertUpdateBaseInfoDO certUpdateBaseInfoDO = managereCertDao.getCertUpdateBaseInfo(signSn);
            if (null == certUpdateBaseInfoDO) {
                return Result.success(certUpdateBaseInfoVO);
            }
            Date nowDate = new Date();
            //证书过期
            if (certUpdateBaseInfoDO.getAfterTime().before(nowDate)) {
                logger.info("获取证书更新基本信息失败，证书过期signSn=[{}]", signSn);
                return Result.failure(ErrorEnum.CERT_ISSUE_STATUE_EXPIRED);
            }
            BeanUtils.copyProperties(certUpdateBaseInfoDO, certUpdateBaseInfoVO);
            CaInfoVO caInfoVO = Constants.CA_INFO.get(Constants.ADMIN_CA_ID);
            if (null != caInfoVO && StringUtils.isNotBlank(caInfoVO.getBaseDn()) && null != certUpdateBaseInfoDO && null != caInfoVO.getCaCert()) {
                certUpdateBaseInfoVO.setBaseDn(caInfoVO.getBaseDn());
                certUpdateBaseInfoVO.setSignAlgStr(SignAlgTypeEnum.getViewAlgName(Integer.valueOf(certUpdateBaseInfoVO.getSignAlg())));
                certUpdateBaseInfoVO.setKeyAlgStr(AlgTypeEnum.getAlgStr(certUpdateBaseInfoVO.getKeyAlg()));

                Long nowTime = nowDate.getTime();
                Long remainingTime = IssueTimeUtil.getCertRemainTime(certUpdateBaseInfoVO.getAfterTime(), nowTime);
                certUpdateBaseInfoVO.setRemainingTime(remainingTime);

                //证书最大有效期
                X509Certificate rootCert = caInfoVO.getCaCert();
                // The offered maximum is recomputed from the root certificate's notAfter, the
                // stored maximum validity, the current end time and now, and it replaces the
                // stored maximum on the VO.
                Long maxTime = IssueTimeUtil.getCertUpdateMaxValidity(rootCert.getNotAfter(), certUpdateBaseInfoVO.getMaxValidity(), certUpdateBaseInfoVO.getAfterTime(), nowTime);
                certUpdateBaseInfoVO.setMaxValidity(maxTime);
            }
            logger.info("获取证书更新时基本信息[{}]", certUpdateBaseInfoVO);
            return Result.success(certUpdateBaseInfoVO);
        } catch (Exception e) {
            throw new ServiceException("获取证书更新时的基本信息失败", e);
        }

    }

    /**
     * Handles a failed card write for an admin pair that is still unconfirmed. It updates the card
     * status for the pair's two serials, revokes the pair, then queues publishing and clears the
     * confirm entry. Every other outcome returns WRITE_CARD_ACK_TIME_OUT: no unconfirmed signing
     * row, a changed-row count other than 2, or a failed revocation.
     */
    @Override
    public Result deleteNotAckManagerCert(RevokeCertVO revokeCertVO) {
        try {
            ManageCertDO managerCertSign = managereCertDao.getManagerCertsBySnNotAck(revokeCertVO.getSn());
            if (null != managerCertSign) {
                int n = raAdminCertDao.updatePriCertStatus(managerCertSign.getSn(), managerCertSign.getPairCertSn());
                if (2 == n) {
                    Result result = deleteRaManagerCert(revokeCertVO);
                    if (result.isSuccess()) {
                        taskDataService.savePublishCert(managerCertSign.getId(), managerCertSign.getPairCertId(), 2, null);
                        taskDataService.deleteNoConfirmCertSync(null, managerCertSign.getId());
                        return result;
                    }
                }
            }
            return Result.failure(ErrorEnum.WRITE_CARD_ACK_TIME_OUT);
        }catch (Exception e){
            throw new ServiceException("上报写卡失败证书异常",e);
        }
    }

    /**
     * Dispatches detail queries to CertDetailQueryHandle, with admin and server sharing one
     * handler. CROSS_CERT has no case, so it falls through to ILLEGAL_REQUEST_PARAMETER.
     */
    @Override
    public Result getCertDetail(String sn, Integer type) {
        switch (CertTypeEnum.convert(type)){
            case ADMIN_CERT:
            case SERVER_CERT:
                return certDetailQueryHandle.getManangeCertDetail(sn);
            case USER_CERT:
                return certDetailQueryHandle.getUserCertDetail(sn);
            case CA_CERT:
                return certDetailQueryHandle.getCaCertDetail(sn);
            case SUB_CA_CERT:
                return certDetailQueryHandle.getSubCaCertDetail(sn);
            case OUT_CROSS_CERT:
                return certDetailQueryHandle.getOutCrossCertDetail(sn);
            default:
                return Result.failure(ErrorEnum.ILLEGAL_REQUEST_PARAMETER);
        }
    }

    /**
     * 根据条件查询RA列表
     *
     * @param raCertQueryCnd
     * @return
     */
    public Result getRACertList(RACertQueryVO raCertQueryCnd) {

        // Pages through RA admin certificate rows filtered by name, DN, type and status,
        // converting each raw row map into an RACertListVO with display strings for status and
        // role.
        Pager pager = new Pager(raCertQueryCnd.getPageNo(), raCertQueryCnd.getPageSize());
        Map<String, Object> param = new HashMap<>();
        param.put("name", raCertQueryCnd.getName());
        param.put("certDN", raCertQueryCnd.getCertDN());
        param.put("certType", raCertQueryCnd.getCertType());
        param.put("status", raCertQueryCnd.getStatus());

        PageInfo pageInfo = null;
        List<RACertListVO> raCertList = new ArrayList<RACertListVO>();

        try {
            pageInfo = raAdminCertDao.getRACertLists(param, pager);
            Collection<?> datas = pageInfo.getDatas();
            // The page's data is replaced only when rows exist, so an empty page keeps the
            // collection the DAO returned.
            if (!datas.isEmpty()) {
                for (Object item : datas) {
                    @SuppressWarnings("unchecked")
                    Map<String, Object> dataMap = (Map<String, Object>) item;
                    //返回值对象
                    RACertListVO raCertListVO = new RACertListVO();
                    // status goes through String.valueOf and Integer.valueOf, so it parses
                    // whatever numeric type the row holds. By contrast, id and role_type are cast
                    // to Long and throw ClassCastException for any other type.
                    Integer status = Integer.valueOf(String.valueOf(dataMap.get("status")));
                    raCertListVO.setId((Long) dataMap.get("id"));
                    raCertListVO.setName((String) dataMap.get("name"));
                    raCertListVO.setCertDn((String) dataMap.get("subject"));
                    raCertListVO.setSignSn((String) dataMap.get("sn"));
                    raCertListVO.setEncSn((String) dataMap.get("pair_cert_sn"));
                    raCertListVO.setStatus(status);
                    raCertListVO.setStatusStr(dicDataConverUtil.ConverStatusToStr(status));
                    raCertListVO.setCertType(((Long) dataMap.get("role_type")).intValue());
                    raCertListVO.setCertTypeStr(ConverCertTypeToStr(((Long) dataMap.get("role_type")).intValue()));
                    raCertListVO.setNotBeforeTime(DateTimeUtil.dateToWebStr((Date) dataMap.get("before_time")));
                    raCertListVO.setNotAfterTime(DateTimeUtil.dateToWebStr((Date) dataMap.get("after_time")));
                    raCertList.add(raCertListVO);
                }
                //重新封装
                pageInfo.setDatas(raCertList);
            }
        } catch (DAOException e) {
            // Only DAOException is wrapped here. Runtime exceptions raised during row conversion
            // propagate unchanged.
            logger.error("查询RA列表异常，");
            throw new ServiceException("查询RA列表服务异常,", e);
        }
        return Result.success(pageInfo);
    }

    /**
     * 转换证书类型:RA管理员类型
     *
     * @param certType
     * @return
     */
    private String ConverCertTypeToStr(Integer certType) {
        // Maps a role_type value to its display text through RACertTypeEnum.convert and getDesc.
        return RACertTypeEnum.convert(certType).getDesc();
    }

}
