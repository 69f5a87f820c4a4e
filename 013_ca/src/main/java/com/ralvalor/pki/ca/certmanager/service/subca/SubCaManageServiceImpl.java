/*
 * Manages subordinate CA organisations and the certificates issued to them. Organisation records
 * are listed, created, updated, read and checked for name uniqueness through SubCaManageDao, while
 * issued certificates are stored and listed through SubCaCertDao. Issuance loads a template by
 * code and checks the caller's parameters and P10 request against both the template and the
 * issuing CA certificate. It then builds extensions, has HsmManager sign the certificate, stores
 * it and queues it for publishing. Issuer data comes from the shared static cache
 * Constants.CA_INFO, which getTemplateInfo and doIssueSubCaCert fill on a miss; the admin CA entry
 * must already be cached.
 */
package com.ralvalor.pki.ca.certmanager.service.subca;

import com.ralvalor.pki.ca.certmanager.dao.SubCaCertDao;
import com.ralvalor.pki.ca.certmanager.dao.SubCaManageDao;
import com.ralvalor.pki.ca.certmanager.dao.models.SubCaCertDO;
import com.ralvalor.pki.ca.certmanager.dao.models.SubCaDO;
import com.ralvalor.pki.ca.certmanager.service.crltemplate.CrlTemplateService;
import com.ralvalor.pki.ca.certmanager.service.ra.bean.UniqueReq;
import com.ralvalor.pki.ca.certmanager.service.subca.bean.InnerTemplateVO;
import com.ralvalor.pki.ca.certmanager.service.subca.bean.IssueSubCaCertVO;
import com.ralvalor.pki.ca.certmanager.service.subca.bean.SubCaCertQueryVO;
import com.ralvalor.pki.ca.certmanager.service.subca.bean.SubCaCertTypeEnum;
import com.ralvalor.pki.ca.certmanager.service.subca.bean.SubCaCertVO;
import com.ralvalor.pki.ca.certmanager.service.subca.bean.SubCaInfoVO;
import com.ralvalor.pki.ca.certmanager.service.subca.bean.SubCaManageQueryVO;
import com.ralvalor.pki.ca.certmanager.service.task.TaskDataService;
import com.ralvalor.pki.ca.certmanager.service.template.TemplateService;
import com.ralvalor.pki.ca.certmanager.service.template.bean.TemplateInfoVO;
import com.ralvalor.pki.ca.certmanager.service.userca.UserCaService;
import com.ralvalor.pki.ca.certmanager.service.util.DicDataConverUtil;
import com.ralvalor.pki.ca.certmanager.service.util.ExtensionUtil;
import com.ralvalor.pki.ca.certmanager.service.util.TemplateParamsUtil;
import com.ralvalor.pki.ca.core.Constants;
import com.ralvalor.pki.ca.core.ca.util.gm.cert.CertUtil;
import com.ralvalor.pki.ca.core.common.ErrorEnum;
import com.ralvalor.pki.ca.core.common.PageInfo;
import com.ralvalor.pki.ca.core.common.Result;
import com.ralvalor.pki.ca.core.enums.KeyAlgEnum;
import com.ralvalor.pki.ca.core.enums.SignAlgTypeEnum;
import com.ralvalor.pki.ca.core.enums.TemplateStatusEnum;
import com.ralvalor.pki.ca.core.exception.DAOException;
import com.ralvalor.pki.ca.core.exception.ServiceException;
import com.ralvalor.pki.ca.core.util.DnUtil;
import com.ralvalor.pki.ca.core.util.time.DateTimeUtil;
import com.ralvalor.pki.ca.core.util.time.IssueTimeUtil;
import com.ralvalor.pki.ca.core.util.verify.ParmsCommonVerifyUtil;
import com.ralvalor.pki.ca.core.vo.CaInfoVO;
import com.ralvalor.pki.ca.core.vo.IssueCaBaseInfo;
import com.ralvalor.pki.ca.hsm.manager.HsmManager;
import com.ralvalor.pki.ca.ldap.service.vo.LdapOcspUrlVO;
import com.ralvalor.pki.ca.securitymanager.dao.CertSnDao;
import com.ralvalor.pki.ca.securitymanager.dao.dto.UserCaBaseDTO;
import com.ralvalor.pki.ca.securitymanager.service.vo.ExtensionVO;

import java.math.BigInteger;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.Extension;
import org.nutz.dao.pager.Pager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 下级CA机构管理实现类
 */
@Service
public class SubCaManageServiceImpl implements ISubCaManageService {

    private Logger logger = LoggerFactory.getLogger(this.getClass());

    @Resource
    private SubCaManageDao subCaManageDao;

    @Autowired
    private TemplateService templateService;

    @Autowired
    private DicDataConverUtil dicDataConverUtil;

    @Autowired
    private CrlTemplateService crlTemplateService;

    @Autowired
    private TaskDataService taskDataService;

    @Autowired
    private CertSnDao certSnDao;

    /**
     * Signs certificates: doIssueSubCaCert passes it the subject, serial, validity window, both CA
     * info objects, public key, extensions and signature algorithm.
     */
    @Autowired
    private HsmManager hsmService;

    @Autowired
    private SubCaCertDao subCaCertDao;

    @Autowired
    private UserCaService userCaService;

    /**
     * 分页查询下级CA机构列表
     *
     * @param subCaManageQueryVO
     * @return
     */
    @Override
    public Result getSubCaManageList(SubCaManageQueryVO subCaManageQueryVO) {
        // The query's page number and size go straight into the Nutz pager, and only the name
        // filter is forwarded, under the key "name".
        Pager pager = new Pager(subCaManageQueryVO.getPageNo(), subCaManageQueryVO.getPageSize());
        Map<String, Object> param = new HashMap<>();
        param.put("name", subCaManageQueryVO.getName());

        PageInfo pageInfo = null;
        try {
            pageInfo = subCaManageDao.getSubCaManageList(param, pager);
            // The DAO returns raw SubCaDO rows, which are replaced in the same PageInfo by view
            // objects, so the paging totals stay as the DAO set them. An empty page is returned
            // untouched.
            Collection<?> datas = pageInfo.getDatas();
            if (!datas.isEmpty()) {
                List<SubCaInfoVO> subCaInfoVOList = new ArrayList<>();
                for (Object item : datas) {
                    SubCaDO subCaDO = (SubCaDO) item;
                    SubCaInfoVO subCaInfoVO = new SubCaInfoVO();
                    subCaInfoVO.setId(subCaDO.getId());
                    subCaInfoVO.setName(subCaDO.getName());
                    subCaInfoVO.setOrgName(subCaDO.getOrganizationName());
                    subCaInfoVO.setContacts(subCaDO.getLinkMain());
                    subCaInfoVO.setEmail(subCaDO.getEmail());
                    subCaInfoVO.setMobile(subCaDO.getMobile());
                    // Creation time is formatted for the web layer. Other fields are renamed along
                    // the way, e.g. organizationName becomes orgName and linkMain becomes
                    // contacts.
                    subCaInfoVO.setRegisterTime(DateTimeUtil.dateToWebStr(subCaDO.getGmtCreate()));
                    subCaInfoVOList.add(subCaInfoVO);
                }
                pageInfo.setDatas(subCaInfoVOList);
            }
        } catch (DAOException e) {
            logger.error("查询CA管理员证书列表异常");
            throw new ServiceException("查询CA管理员证书列表异常，", e);
        }
        return Result.success(pageInfo);
    }

    /**
     * 保存下级CA机构信息
     *
     * @param subCaInfoVO
     * @return
     */
    @Override
    public Result saveSubCaInfo(SubCaInfoVO subCaInfoVO) {
        // Format checks run before the uniqueness query, so malformed input never reaches the
        // database.
        boolean verifyResult = subCaParamVerify(subCaInfoVO);
        if (!verifyResult) {
            return Result.failure(ErrorEnum.ILLEGAL_REQUEST_PARAMETER);
        }
        //验证名称是否重复
        int size = subCaManageDao.getCaNameUnique(subCaInfoVO.getName(), null);
        // Any non-zero count rejects the save with the same generic parameter error used for
        // format failures, so a caller cannot tell the two apart.
        if (size != 0) {
            return Result.failure(ErrorEnum.ILLEGAL_REQUEST_PARAMETER);
        }
        SubCaDO subCaDO = new SubCaDO();
        // copyProperties fills only the fields whose names match on both sides. Contacts and
        // organisation name are named differently, so they are set by hand; without those lines
        // they would be lost.
        BeanUtils.copyProperties(subCaInfoVO, subCaDO);
        subCaDO.setLinkMain(subCaInfoVO.getContacts());
        subCaDO.setOrganizationName(subCaInfoVO.getOrgName());
        // Creation time is stamped here by the service, not taken from the request.
        subCaDO.setGmtCreate(new Date(System.currentTimeMillis()));
        //默认设置为 0
        subCaDO.setCaId(0L);
        try {
            subCaManageDao.saveSubCa(subCaDO);
        } catch (DAOException e) {
            throw new ServiceException("保存下级CA机构信息异常，", e);
        }
        return Result.success();
    }

    /**
     * 更新下级CA机构信息
     *
     * @param subCaInfoVO
     * @return
     */
    @Override
    public Result updateSubCaInfo(SubCaInfoVO subCaInfoVO) {
        boolean verifyResult = subCaParamVerify(subCaInfoVO);
        if (!verifyResult) {
            return Result.failure(ErrorEnum.ILLEGAL_REQUEST_PARAMETER);
        }
        //验证名称是否重复
        int size = subCaManageDao.getCaNameUnique(subCaInfoVO.getName(), Math.toIntExact(subCaInfoVO.getId()));
        // Unlike save, the record's id is passed along with the name. Math.toIntExact throws
        // ArithmeticException if the Long id lies outside int range.
        if (size != 0) {
            return Result.failure(ErrorEnum.ILLEGAL_REQUEST_PARAMETER);
        }
        SubCaDO subCaDO = new SubCaDO();
        BeanUtils.copyProperties(subCaInfoVO, subCaDO);
        subCaDO.setLinkMain(subCaInfoVO.getContacts());
        subCaDO.setOrganizationName(subCaInfoVO.getOrgName());
        // Only the modification time is stamped here; gmtCreate and caId are not set, unlike on
        // save.
        subCaDO.setGmtModified(new Date(System.currentTimeMillis()));
        try {
            subCaManageDao.updateSubCa(subCaDO);
        } catch (DAOException e) {
            throw new ServiceException("保存下级CA机构信息异常，", e);
        }
        return Result.success();
    }

    /**
     * 获取下级CA机构详情
     *
     * @param id
     * @return
     */
    @Override
    public Result getSubCaInfo(Long id) {
        SubCaDO subCa = null;
        try {
            // A missing row is not an exception: a null result falls through to
            // SUBCA_INFO_NOT_EXIST.
            subCa = subCaManageDao.getSubCa(id);
        } catch (DAOException e) {
            throw new ServiceException("查询下级CA详情服务失败,", e);
        }
        SubCaInfoVO subCaInfoVO = null;
        if (subCa != null) {
            subCaInfoVO = new SubCaInfoVO();
            BeanUtils.copyProperties(subCa, subCaInfoVO);
            subCaInfoVO.setContacts(subCa.getLinkMain());
            subCaInfoVO.setOrgName(subCa.getOrganizationName());
            subCaInfoVO.setRegisterTime(DateTimeUtil.dateToWebStr(subCa.getGmtCreate()));
            return Result.success(subCaInfoVO);
        }
        return Result.failure(ErrorEnum.SUBCA_INFO_NOT_EXIST);
    }

    /**
     * 下级CA机构管理 保存 、 更新参数校验
     *
     * @param subCaInfoVO
     * @return
     */
    private boolean subCaParamVerify(SubCaInfoVO subCaInfoVO) {
        String mobile = subCaInfoVO.getMobile();
        String email = subCaInfoVO.getEmail();

        // Mobile is checked before email. The first failing check logs the offending value and
        // returns false, which both save and update turn into ILLEGAL_REQUEST_PARAMETER.
        boolean isMobile = ParmsCommonVerifyUtil.isMobile(mobile);
        if (!isMobile) {
            logger.error("电话格式错误！mobile=【{}】", mobile);
            return false;
        }
        boolean isEmail = ParmsCommonVerifyUtil.isEmail(email);
        if (!isEmail) {
            logger.error("邮箱格式错误！email=【{}】", email);
            return false;
        }
        return true;
    }

    /**
     * 签发下级CA证书 获取模板信息
     *
     * @param code
     * @return
     */
    @Override
    public Result getTemplateInfo(String code) {
        Map<String, TemplateInfoVO> templateByCodesMap = null;
        try {
            // Looks up a single code. The returned map is keyed by template code, so the template
            // is read back with that same code.
            templateByCodesMap = templateService.getTemplatesByCodes(new String[]{code});
        } catch (ServiceException e) {
            logger.error("查询模板信息异常");
            throw e;
        }

        TemplateInfoVO templateInfoVO = templateByCodesMap.get(code);
        if (null != templateInfoVO) {
            InnerTemplateVO innerTemplateVO = new InnerTemplateVO();
            BeanUtils.copyProperties(templateInfoVO, innerTemplateVO);

            // Any key algorithm value other than the RSA one is labelled SM2.
            innerTemplateVO.setKeyAlgStr(templateInfoVO.getKeyAlg() == KeyAlgEnum.RSA.getValue() ? KeyAlgEnum.RSA.name() : KeyAlgEnum.SM2.name());
            // The display name for the template's signature algorithm is looked up by its numeric
            // code.
            String signAlgStr = SignAlgTypeEnum.getViewAlgName(Integer.valueOf(innerTemplateVO.getSignAlg()));
            innerTemplateVO.setSignAlgStr(signAlgStr);

            //获取CA的基本信息
            IssueCaBaseInfo issueCaBaseInfo = (IssueCaBaseInfo) Constants.CA_INFO.get(templateInfoVO.getCaId());
            if (null == issueCaBaseInfo) {
                Result userCaBaseInfoByCaId = userCaService.getIssueUserCaBaseInfoByCaId(templateInfoVO.getCaId());
                if (!userCaBaseInfoByCaId.isSuccess()) {
                    return userCaBaseInfoByCaId;
                }
                issueCaBaseInfo = (IssueCaBaseInfo) userCaBaseInfoByCaId.getInfo();
                Constants.CA_INFO.put(templateInfoVO.getCaId(), issueCaBaseInfo);
            }

            //判断模板的最大有效期  (当前最大有效期 与  当前时间距离根证书过期时间的时间差 取其小)
            if (null == issueCaBaseInfo.getCert()) {
                // Without an issuer certificate, the template's own maximum is offered as-is.
                innerTemplateVO.setMaxValidity(templateInfoVO.getMaxValidity());
            } else {
                // With an issuer certificate, a template maximum longer than the issuer's
                // remaining lifetime is cut down to that remaining lifetime, so the form never
                // offers a validity past the issuer's notAfter.
                innerTemplateVO.setMaxValidity(IssueTimeUtil.getMaxIssueTime(templateInfoVO.getMaxValidity(), issueCaBaseInfo.getCert().getNotAfter()));
            }
            innerTemplateVO.setIssueCertDn(issueCaBaseInfo.getIssue());

            List<ExtensionVO> extensions = templateInfoVO.getExtensions();
            List<Map<String, String>> temParas = new ArrayList<>();
            if (null != extensions && !extensions.isEmpty()) {
                // Only extensions with isInput 1 become form parameters. Each carries its name,
                // OID and template value (as attrType), with attrValue blank for the caller to
                // fill in. Other extensions leave an empty map, which is skipped.
                for (ExtensionVO extension : extensions) {
                    Map<String, String> extPara = new HashMap<>();
                    //isInput 为 1 时是需要传递的参数
                    if (extension.getIsInput() == 1) {
                        extPara.put("attrName", extension.getName());
                        extPara.put("attrOid", extension.getExtnId());
                        // A null template value becomes an empty string, so the map never holds
                        // null.
                        extPara.put("attrType", extension.getValue() == null ? "" : extension.getValue());
                        extPara.put("attrValue", "");
                    }
                    if (!extPara.isEmpty()) {
                        temParas.add(extPara);
                    }
                }
            }
            // An empty list is set when the template has no extensions or none of them need input.
            innerTemplateVO.setTemParas(temParas);
            return Result.success(innerTemplateVO);
        }
        return Result.failure(ErrorEnum.TEMPLATE_NOT_EXIST);
    }

    /**
     * 签发下级CA证书
     *
     * @param issueSubCaCertVO
     * @return
     */
    @SuppressWarnings("unchecked")
    @Override
    public Result doIssueSubCaCert(IssueSubCaCertVO issueSubCaCertVO) {
        //查询模板信息
        String tempCode = issueSubCaCertVO.getTempCode();
        Map<String, TemplateInfoVO> templateByCodesMap = null;
        try {
            templateByCodesMap = templateService.getTemplatesByCodes(new String[]{tempCode});
        } catch (ServiceException e) {
            logger.error("查询模板信息异常");
            throw e;
        }

        TemplateInfoVO templateInfoVO = templateByCodesMap.get(tempCode);
        if (null == templateInfoVO) {
            logger.error("签发下级CA证书失败，模板不存在");
            return Result.failure(ErrorEnum.TEMPLATE_NOT_EXIST);
        }
        // A template that exists but is not in NORMAL status is reported as not existing.
        if (TemplateStatusEnum.NORMAL.getValue() != templateInfoVO.getStatus()) {
            logger.error("查询模板信息结果：模板状态不正常，模板状态为[{}]", templateInfoVO.getStatus());
            return Result.failure(ErrorEnum.TEMPLATE_NOT_EXIST);
        }
        //验证 模板请求参数
        Result result = TemplateParamsUtil.validity(templateInfoVO, issueSubCaCertVO.getTempParas());
        // The validation Result stays in scope because its info is later cast to a Map of the
        // caller's parameter values for building the extensions.
        if (!result.isSuccess()) {
            logger.error("签发下级CA证书失败：缺少模板需要参数");
            return Result.failure(ErrorEnum.MISSING_REQUIRED_PARAMETERS);
        }

        // Same cache-then-load lookup of the issuing CA as in getTemplateInfo.
        IssueCaBaseInfo issueCaBaseInfo = (IssueCaBaseInfo) Constants.CA_INFO.get(templateInfoVO.getCaId());
        if (null == issueCaBaseInfo) {
            Result userCaBaseInfoByCaId = userCaService.getIssueUserCaBaseInfoByCaId(templateInfoVO.getCaId());
            if (!userCaBaseInfoByCaId.isSuccess()) {
                return userCaBaseInfoByCaId;
            }
            issueCaBaseInfo = (IssueCaBaseInfo) userCaBaseInfoByCaId.getInfo();
            Constants.CA_INFO.put(templateInfoVO.getCaId(), issueCaBaseInfo);
        }

        // Issuance needs the issuer certificate for its expiry, basic constraints and validity
        // cap, so a cached entry without one is refused.
        if (null == issueCaBaseInfo.getCert()) {
            logger.debug("签发下级CA证书失败：未查到CA基本信息[{}]", issueSubCaCertVO);
            return Result.failure(ErrorEnum.CA_BASEINFO_GET_FAIL);
        }

        //判断根证书是否过期
        if (issueCaBaseInfo.getCert().getNotAfter().before(new Date())) {
            logger.debug("签发下级CA证书失败：CA根证书已过期[{}]", issueSubCaCertVO);
            return Result.failure(ErrorEnum.CA_ROOT_CERT_EXPIRED);
        }

        //从缓存中获取 管理员CA机构 基本信息
        CaInfoVO caInfoVO =
                (CaInfoVO) Constants.CA_INFO.get(Constants.ADMIN_CA_ID);

        // The admin CA entry is only read from the cache, never loaded here, so issuance fails
        // unless something else has put it there. It goes to both the URL lookup and the HSM
        // signing call.
        if (null == caInfoVO || null == caInfoVO.getCert()) {
            logger.debug("签发下级CA证书失败：未查到CA基本信息[{}]", caInfoVO);
            return Result.failure(ErrorEnum.CA_BASEINFO_GET_FAIL);
        }

        X509Certificate rootCert = issueCaBaseInfo.getCert();

        //判断本CA是否有权签发下级CA  查询根证书 BasicConstraints
        int basicConstraintsLength = rootCert.getBasicConstraints();
        // getBasicConstraints returns -1 for a non-CA certificate and the path length limit
        // otherwise. A path length of 0 leaves no room for another CA below and is refused here
        // too, while 1 or more passes.
        if (basicConstraintsLength <= 0) {
            logger.debug("本CA无权签发下级CA");
            return Result.failure(ErrorEnum.NOPERMISSION_SIGN_SUBCA);
        }

        //验证主题名称是否符合格式要求
        try {
            // The DN is parsed with RFC 4519 attribute names and written back in normalised string
            // form. Every later step (URL lookup, extensions, HSM subject, stored record)
            // therefore sees the normalised DN. Any parse failure becomes DN_FORMAT_FAIL.
            X500Name x500Name = DnUtil.getRFC4519X500Name(issueSubCaCertVO.getCertDn());
            logger.debug("收到子CA证书请求：" + x500Name.toString());
            issueSubCaCertVO.setCertDn(x500Name.toString());
        } catch (Exception e) {
            logger.debug("签发下级CA证书失败：DN不符合X500规范[{}]", issueSubCaCertVO);
            return Result.failure(ErrorEnum.DN_FORMAT_FAIL);
        }

        // The P10 is parsed twice, once for the key and once for its algorithm code; a null key
        // means the request could not be read.
        PublicKey signPublicKey = CertUtil.getPublicKeyFromP10(issueSubCaCertVO.getP10());
        if (null == signPublicKey) {
            logger.error("签发下级CA证书失败：p10格式不正确[{}]", issueSubCaCertVO);
            return Result.failure(ErrorEnum.P10_FORMAT_ERROR);
        }

        //p10与 模板 算法类型和长度  匹配验证
        int keyAlg = CertUtil.getKeyAlgFromP10(issueSubCaCertVO.getP10());
        // The request's key algorithm must equal the template's, or issuance stops before any
        // serial is taken.
        if (keyAlg != templateInfoVO.getKeyAlg()) {
            logger.error("p10和模板算法类型不匹配");
            return Result.failure(ErrorEnum.TEMPLATE_P10_KEY_ALG_IS_NOT_MATCH);
        }

        //RSA 算法
        if (keyAlg == KeyAlgEnum.RSA.getValue()) {
            RSAPublicKey publicKey = (RSAPublicKey) signPublicKey;
            // Only RSA keys are length-checked, by modulus bit length: a 2048-bit modulus passes
            // only a template whose keySize is 2048. Other algorithms skip this check.
            if (publicKey.getModulus().bitLength() != templateInfoVO.getKeySize()) {
                logger.error("p10和模板算法长度不匹配");
                return Result.failure(ErrorEnum.TEMPLATE_P10_KEY_LENGTH_IS_NOT_MATCH);
            }
        }
        // A single timestamp, nowTime, serves as notBefore, as input to the end-time calculation
        // (requested validity, template maximum, issuer notAfter) and as the key for the serial
        // lookup, so all three agree.
        try {
            // 当前签发证书时间
            Date nowTime = new Date();

            // 计算证书过期时间
            Date endTime = IssueTimeUtil.getCorrectTime(issueSubCaCertVO.getValidity(), templateInfoVO.getMaxValidity(), rootCert.getNotAfter(), nowTime);

            //获取SN
            BigInteger signSn = certSnDao.getMaxSn(nowTime);

            //获取目录及OCSP地址
            LdapOcspUrlVO signLdapOcspUrlVO = crlTemplateService.getDirAndOcspUrl(signSn, issueSubCaCertVO.getCertDn(), caInfoVO, issueCaBaseInfo, 2, templateInfoVO.getId(), templateInfoVO.getCrlTempId(), templateInfoVO.getOpenCrl());

            // The template's extension definitions are converted into BouncyCastle Extension
            // objects. The conversion also uses the validated parameter map, the subject key, the
            // normalised DN and the directory/OCSP URLs.
            List<ExtensionVO> extensionVOs = templateInfoVO.getExtensions();
            List<Extension> signExtensions = null;

            //转换
            signExtensions = ExtensionUtil.changeExtensionFormat(extensionVOs, (Map) result.getInfo(), signPublicKey, issueSubCaCertVO.getCertDn(), signLdapOcspUrlVO, true);

            //调用加密卡
            X509Certificate signCert = hsmService.genX509Certificate(issueSubCaCertVO.getCertDn(), signSn, nowTime, endTime, caInfoVO,
                    issueCaBaseInfo, signPublicKey, signExtensions, templateInfoVO.getSignAlg());

            //保存下级CA证书数据
            try {
                // The record is saved first, and its generated id is then queued for publishing
                // together with the template's issue certificate type.
                SubCaCertDO subCaCertDO = saveSubCaCert(issueCaBaseInfo.getId(), signCert, issueSubCaCertVO, templateInfoVO);

                taskDataService.savePublishCert(subCaCertDO.getId(),
                        null,
                        6,
                        templateInfoVO.getIssueCertType());

            } catch (DAOException e) {
                // A storage failure is wrapped here and then wrapped again by the outer catch,
                // since that catch takes every Exception.
                throw new ServiceException("保存下级CA证书信息失败，", e);
            }

            logger.info("签发下级CA证书成功：dn= " + issueSubCaCertVO.getCertDn() + ",signCert=" + CertUtil.writeObject(signCert));

            Map<String, Object> resultMap = new HashMap<>();
            // Suggested download name built from the issue time, in the form SubCA_ plus the
            // zip-formatted nowTime plus .p7b.
            resultMap.put("certName", "SubCA_" + DateTimeUtil.dateToZipStr(nowTime) + ".p7b");
            resultMap.put("sn", signSn.toString(16));
            resultMap.put("keyAlg", templateInfoVO.getKeyAlg());
            // The serial is given in hex, e.g. 255 becomes "ff", both inside the map and as the
            // Result's second argument. It matches the sn stored by saveSubCaCert.
            return Result.success(resultMap, signSn.toString(16));
        } catch (Exception e) {
            // Any failure after the checks, including HSM and DAO errors, surfaces as
            // ServiceException rather than a failed Result.
            throw new ServiceException("签发下级CA证书失败", e);
        }

    }

    /**
     * 保存下级CA证书信息
     *
     * @param caCertId
     * @param signCert
     * @param issueSubCaCertVO
     * @param templateInfoVO
     * @return
     * @throws Exception
     */
    private SubCaCertDO saveSubCaCert(Long caCertId,
                                      X509Certificate signCert,
                                      IssueSubCaCertVO issueSubCaCertVO,
                                      TemplateInfoVO templateInfoVO) throws Exception {
        SubCaCertDO subCaCertDO = new SubCaCertDO();
        // caCertId is the issuing CA's id from issueCaBaseInfo; getSubCaCertList later uses it to
        // look up the user CA name.
        subCaCertDO.setCaCertId(caCertId);
        subCaCertDO.setSubCaId(issueSubCaCertVO.getId());
        subCaCertDO.setSn(signCert.getSerialNumber().toString(16));
        subCaCertDO.setIssuer(CertUtil.getIssuerByX509Cert(signCert));
        subCaCertDO.setSubject(CertUtil.getSubjectByX509Cert(signCert));
        subCaCertDO.setPrivateKeySize(templateInfoVO.getKeySize());
        subCaCertDO.setPublicKeyAlg(templateInfoVO.getKeyAlg());
        subCaCertDO.setBeforeTime(signCert.getNotBefore());
        subCaCertDO.setAfterTime(signCert.getNotAfter());
        subCaCertDO.setSignAlg(templateInfoVO.getSignAlg());
        // New records start at status 1; getSubCaCertList shows them as 4 once notAfter has
        // passed.
        subCaCertDO.setStatus(1);
        subCaCertDO.setTemplateId(templateInfoVO.getId());
        // Creation time is taken from the certificate's notBefore rather than from a fresh clock
        // reading.
        subCaCertDO.setGmtCreate(signCert.getNotBefore());
        // Stores the same CertUtil.writeObject encoding that is logged on success.
        subCaCertDO.setData(CertUtil.writeObject(signCert));

        // Returns the DAO's saved object, whose id doIssueSubCaCert uses for the publish task.
        return subCaCertDao.save(subCaCertDO);
    }

    /**
     * 分页查询 下级CA证书列表
     *
     * @param subCaCertQueryVO
     * @return
     */
    @Override
    public Result getSubCaCertList(SubCaCertQueryVO subCaCertQueryVO) {
        Pager pager = new Pager(subCaCertQueryVO.getPageNo(), subCaCertQueryVO.getPageSize());
        Map<String, Object> param = new HashMap<>();
        param.put("certDn", subCaCertQueryVO.getCertDn());
        // A requested status of 3 is swapped for the revoked enum value before querying; any other
        // value is passed through unchanged.
        Integer status = subCaCertQueryVO.getStatus();

        //状态 3 按吊销状态值查询
        if (3 == status) {
            status = SubCaCertTypeEnum.SUBCACERT_STATUS_REVOKED.getValue();
        }
        param.put("status", status);

        param.put("caId", subCaCertQueryVO.getCaId());

        PageInfo pageInfo = null;
        try {
            pageInfo = subCaCertDao.getSubCaCertList(param, pager);
            Collection<?> datas = pageInfo.getDatas();
            // Each SubCaCertDO row is enriched with two extra lookups, the organisation record and
            // the user CA name, so a page costs two calls per row.
            if (!datas.isEmpty()) {
                List<SubCaCertVO> subCaInfoVOList = new ArrayList<>();
                for (Object item : datas) {
                    SubCaCertDO subCertCaDO = (SubCaCertDO) item;
                    SubCaCertVO subCertCaInfoVO = new SubCaCertVO();

                    //处理过期证书状态
                    handleSubCaCertDO(subCertCaDO);

                    // Status is read after handleSubCaCertDO, so an expired certificate shows as 4
                    // whatever status is stored.
                    Integer certStatus = subCertCaDO.getStatus();
                    subCertCaInfoVO.setStatus(certStatus);
                    subCertCaInfoVO.setStatusStr(dicDataConverUtil.ConverStatusToStr(certStatus));

                    SubCaDO subCa = subCaManageDao.getSubCa(subCertCaDO.getSubCaId());
                    subCertCaInfoVO.setName(subCa.getName());
                    subCertCaInfoVO.setCaId(subCa.getCaId());

                    //查询用户CA信息 名称
                    subCertCaInfoVO.setUserCA(((UserCaBaseDTO) userCaService.getUserCaBaseInfoByCaCertId(subCertCaDO.getCaCertId()).getInfo()).getUserCaName());

                    subCertCaInfoVO.setCertDn(subCertCaDO.getSubject());
                    subCertCaInfoVO.setSn(subCertCaDO.getSn());
                    subCertCaInfoVO.setNotBeforeTime(DateTimeUtil.dateToWebStr(subCertCaDO.getBeforeTime()));
                    subCertCaInfoVO.setNotAfterTime(DateTimeUtil.dateToWebStr(subCertCaDO.getAfterTime()));
                    subCaInfoVOList.add(subCertCaInfoVO);
                }
                pageInfo.setDatas(subCaInfoVOList);
            }

        } catch (DAOException e) {
            logger.error("查询下级CA证书列表异常");
            throw new ServiceException("查询下级CA证书列表异常，", e);
        }
        return Result.success(pageInfo);
    }

    /**
     * 校验caName的唯一性
     *
     * @param caName
     * @param id
     * @return
     */
    @Override
    public Result verifyCaName(String caName, Integer id) {
        try {
            //验证名称是否重复
            int size = subCaManageDao.getCaNameUnique(caName, id);
            UniqueReq uniqueReq = new UniqueReq();
            if (size == 0) {
                // unique is set to true only for a zero count; otherwise it keeps UniqueReq's
                // default, and the Result is successful either way.
                uniqueReq.setUnique(true);
            }
            return Result.success(uniqueReq);
        } catch (DAOException e) {
            logger.error("校验caName唯一性失败");
            throw new ServiceException("校验caName唯一性失败,", e);
        }
    }

    /**
     * 封装下级证书的过期状态
     *
     * @param subCertCaDO
     */
    private void handleSubCaCertDO(SubCaCertDO subCertCaDO) {
        // Compares notAfter with the current time on every call; the new status is set on the
        // object only and is not saved.
        if (subCertCaDO.getAfterTime().before(new Date())) {
            subCertCaDO.setStatus(4);
        }
    }
}
