/*
 * Issues and stores pairs of certificates for CA subsystem servers and OCSP signers: one
 * encryption certificate and one signature certificate for the same DN. It also answers the paged
 * list and algorithm-info queries used before a request is made. Each issuing method runs the same
 * steps in order: resolve an inner template; validate the template, the issuing CA and the DN;
 * check the PKCS#10 key against the template; obtain the encryption public key; compute the end
 * time. It then signs the encryption certificate before the signature certificate through the HSM
 * manager and saves both with saveSubSystemCert. CA details are read from the shared
 * Constants.CA_INFO map, and misses for user CAs are loaded and written back into it.
 */
package com.ralvalor.pki.ca.certmanager.service.subsystem;

import com.ralvalor.pki.ca.certmanager.dao.CaSubServerCertDao;
import com.ralvalor.pki.ca.certmanager.dao.ManagerCertDao;
import com.ralvalor.pki.ca.certmanager.dao.ManagerCertDataDao;
import com.ralvalor.pki.ca.certmanager.dao.SubSystemDao;
import com.ralvalor.pki.ca.certmanager.dao.models.CaSubServerCertDO;
import com.ralvalor.pki.ca.certmanager.dao.models.ManageCertDO;
import com.ralvalor.pki.ca.certmanager.dao.models.ManageCertDataDO;
import com.ralvalor.pki.ca.certmanager.dao.models.SubSystemListDO;
import com.ralvalor.pki.ca.certmanager.dao.models.SubSystemQueryDO;
import com.ralvalor.pki.ca.certmanager.service.crltemplate.CrlTemplateService;
import com.ralvalor.pki.ca.certmanager.service.racert.bean.DeviceTypeToTemplateTypeEnum;
import com.ralvalor.pki.ca.certmanager.service.subsystem.bean.OcspSignCertVO;
import com.ralvalor.pki.ca.certmanager.service.subsystem.bean.SubSystemCertVO;
import com.ralvalor.pki.ca.certmanager.service.subsystem.bean.SubSystemListVO;
import com.ralvalor.pki.ca.certmanager.service.subsystem.bean.SubSystemVO;
import com.ralvalor.pki.ca.certmanager.service.task.TaskDataService;
import com.ralvalor.pki.ca.certmanager.service.template.TemplateService;
import com.ralvalor.pki.ca.certmanager.service.template.bean.TemplateInfoVO;
import com.ralvalor.pki.ca.certmanager.service.userca.UserCaService;
import com.ralvalor.pki.ca.certmanager.service.util.ExtensionUtil;
import com.ralvalor.pki.ca.core.Constants;
import com.ralvalor.pki.ca.core.ca.util.gm.cert.CertUtil;
import com.ralvalor.pki.ca.core.common.ErrorEnum;
import com.ralvalor.pki.ca.core.common.PageInfo;
import com.ralvalor.pki.ca.core.common.Result;
import com.ralvalor.pki.ca.core.enums.AlgTypeEnum;
import com.ralvalor.pki.ca.core.enums.DeviceTypeEnum;
import com.ralvalor.pki.ca.core.enums.KeyAlgEnum;
import com.ralvalor.pki.ca.core.enums.SignAlgTypeEnum;
import com.ralvalor.pki.ca.core.enums.TemplateStatusEnum;
import com.ralvalor.pki.ca.core.enums.TemplateTypeEnum;
import com.ralvalor.pki.ca.core.exception.DAOException;
import com.ralvalor.pki.ca.core.exception.ServiceException;
import com.ralvalor.pki.ca.core.pkcs7.EnvelopedDataUtil;
import com.ralvalor.pki.ca.core.pkcs7.SM2EnvelopedData;
import com.ralvalor.pki.ca.core.util.DnUtil;
import com.ralvalor.pki.ca.core.util.time.DateTimeUtil;
import com.ralvalor.pki.ca.core.util.time.IssueTimeUtil;
import com.ralvalor.pki.ca.core.vo.CaInfoVO;
import com.ralvalor.pki.ca.core.vo.IssueCaBaseInfo;
import com.ralvalor.pki.ca.extension.util.ExtensionAttr;
import com.ralvalor.pki.ca.hsm.manager.HsmManager;
import com.ralvalor.pki.ca.ldap.service.vo.LdapOcspUrlVO;
import com.ralvalor.pki.ca.securitymanager.dao.CaDao;
import com.ralvalor.pki.ca.securitymanager.dao.CertSnDao;
import com.ralvalor.pki.ca.securitymanager.dao.DicDao;
import com.ralvalor.pki.ca.securitymanager.dao.ManagerCertIdDao;
import com.ralvalor.pki.ca.securitymanager.dao.model.CaDO;
import com.ralvalor.pki.ca.securitymanager.service.vo.InitAlgInfoVO;

import java.math.BigInteger;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.util.encoders.Base64;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class SubSystemServiceImpl implements SubSystemService {
    private Logger logger = LoggerFactory.getLogger(this.getClass());

    @Autowired
    private SubSystemDao subSystemDao;
    @Autowired
    private DicDao dicDao;
    @Autowired
    private TemplateService templateService;
    /**
     * Writes the management certificate rows. saveSubSystemCert calls it twice per pair and then
     * links the pair with updatePairCertId.
     */
    @Autowired
    private ManagerCertDao managereCertDao;
    @Autowired
    private CaSubServerCertDao caSubServerCertDao;
    @Autowired
    private ManagerCertDataDao managerCertDataDao;
    /**
     * Signs every issued certificate through genX509Certificate, using the admin CA info plus an
     * optional issuing user CA.
     */
    @Autowired
    private HsmManager hsmService;
    @Autowired
    private CrlTemplateService crlTemplateService;
    @Autowired
    private TaskDataService taskDataService;
    @Autowired
    private CertSnDao certSnDao;
    @Autowired
    private ManagerCertIdDao managerCertIdDao;
    /**
     * Used only by the OCSP path, to confirm that the requested CA id exists before anything else
     * is done.
     */
    @Autowired
    CaDao caDao;
    /**
     * Supplies IssueCaBaseInfo for a user CA when Constants.CA_INFO has no entry for its id.
     */
    @Autowired
    UserCaService userCaService;

    /**
     * Copies like-named properties from the request into the query object and runs the paged
     * query. It then swaps the page's rows for view objects whose codes are turned into display
     * text through the deviceType and certStatus dictionaries. The same PageInfo is returned, so
     * its element type changes from SubSystemListDO to SubSystemListVO.
     */
    public Object getSubSystemList(SubSystemVO subSystemVO) {
        SubSystemQueryDO subSystemQueryDO = new SubSystemQueryDO();
        BeanUtils.copyProperties(subSystemVO, subSystemQueryDO);
        PageInfo pageInfo = subSystemDao.querySubSystemList(subSystemQueryDO);
        try {
            // An empty page is returned unchanged, and the two dictionary lookups are skipped.
            if (!pageInfo.getDatas().isEmpty()) {
                SubSystemListVO subSystemListVO = null;
                Map<String, String> deviceTypeDics = dicDao.getDicsByParentCode("deviceType");
                Map<String, String> certStatusDics = dicDao.getDicsByParentCode("certStatus");
                List<SubSystemListVO> subSystemListVOList = new ArrayList<SubSystemListVO>();
                // Raw cast: the DAO fills the page with SubSystemListDO rows, which the loop below
                // reads before they are replaced.
                List<SubSystemListDO> dataList = (List) pageInfo.getDatas();
                for (int i = 0; i < pageInfo.getDatas().size(); i++) {
                    SubSystemListDO item = dataList.get(i);
                    // Every row's status is overwritten with the request's status filter, or 1
                    // when none was given. With a null filter, every row gets status 1 and
                    // statusStr becomes certStatusDics.get("1"), whatever the stored value was.
                    int status = null == subSystemVO.getStatus() ? 1 : subSystemVO.getStatus();
                    item.setStatus(status);
                    subSystemListVO = new SubSystemListVO();
                    BeanUtils.copyProperties(item, subSystemListVO);
                    // Dictionary keys are strings, so numeric codes go through String.valueOf; a
                    // code missing from the dictionary leaves the text null.
                    subSystemListVO.setDeviceTypeStr(deviceTypeDics.get(String.valueOf(item.getDeviceType())));
                    subSystemListVO.setStatusStr(certStatusDics.get(String.valueOf(item.getStatus())));
                    subSystemListVO.setNotBeforeTime(DateTimeUtil.dateToWebStr(item.getNotBefore()));
                    subSystemListVO.setNotAfterTime(DateTimeUtil.dateToWebStr(item.getNotAfter()));
                    subSystemListVOList.add(subSystemListVO);
                }
                pageInfo.setDatas(subSystemListVOList);
            }
            return pageInfo;
        } catch (Exception e){
            throw new DAOException("分页查询CA子系统列表时数据库异常",e);
        }
    }

    /**
     * 签发CA子系统服务器证书
     * @param subSystemCertVO
     * @return
     */
    public Object doIssueSubSystemCert(SubSystemCertVO subSystemCertVO) {
        // 初始化模板信息
        int templateTypeByDeviceType = DeviceTypeToTemplateTypeEnum.getTemplateTypeByDeviceType(subSystemCertVO.getDeviceType());
        // The template is chosen only by the type mapped from the device type; the key algorithm
        // argument is null here, unlike the OCSP path.
        TemplateInfoVO templateInfoVO = templateService.getInnerTemplateByType(null, templateTypeByDeviceType);

        //查询内存中的ca信息
        CaInfoVO caInfoVO = (CaInfoVO) Constants.CA_INFO.get(Constants.ADMIN_CA_ID);

        // The three-argument overload checks the DN against the admin CA's own base DN.
        Result result = this.checkIssueCertParams(templateInfoVO, caInfoVO, subSystemCertVO.getDn());
        if (!result.isSuccess()) {
            return result;
        }

        // A null key means the PKCS#10 could not be parsed. The request is rejected before any
        // serial number is taken.
        PublicKey signPublicKey = CertUtil.getPublicKeyFromP10(subSystemCertVO.getP10());
        if (null == signPublicKey) {
            logger.debug("p10格式错误，获取公钥失败[{}]", subSystemCertVO.getP10());
            return Result.failure(ErrorEnum.P10_FORMAT_ERROR);
        }

        //验证P10和模板算法类型是否匹配
        int keyAlg = CertUtil.getKeyAlgFromP10(subSystemCertVO.getP10());
        // Compares the algorithm code read from the request with the template's. For example, an
        // RSA request fails against an SM2 template.
        if (keyAlg != templateInfoVO.getKeyAlg()) {
            logger.error("p10和模板算法类型不匹配");
            return Result.failure(ErrorEnum.TEMPLATE_P10_KEY_ALG_IS_NOT_MATCH);
        }

        // 验证P10与模板算法长度是否匹配
        if (keyAlg == KeyAlgEnum.RSA.getValue()) {
            // The cast depends on keyAlg having matched the RSA code. Key length is checked only
            // for RSA; for example, a template keySize of 2048 rejects a 3072-bit modulus.
            RSAPublicKey publicKey = (RSAPublicKey) signPublicKey;
            if (publicKey.getModulus().bitLength() != templateInfoVO.getKeySize()) {
                logger.error("p10和模板算法长度不匹配");
                return Result.failure(ErrorEnum.TEMPLATE_P10_KEY_LENGTH_IS_NOT_MATCH);
            }
        }

        // Any exception while building the encryption key, from either branch, becomes
        // PEM_FORMAT_ERROR.
        PublicKey encPublicKey = null;
        try {
            // Other device types send the encryption key as a SubjectPublicKeyInfo. The KM manager
            // branch instead passes the signature key together with the supplied info to
            // convertPublicKey.
            if(subSystemCertVO.getDeviceType() != DeviceTypeEnum.KM_MANAGER.getValue()){
                encPublicKey = CertUtil.getPublicKeyBySubjectKeyInfo(caInfoVO.getKeyAlg(), subSystemCertVO.getSubjectPublicKeyInfo());
            }else{
                encPublicKey = CertUtil.convertPublicKey(caInfoVO.getKeyAlg(), signPublicKey,subSystemCertVO.getSubjectPublicKeyInfo());
            }
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            logger.debug("加密公钥格式错误:[{}]", subSystemCertVO.getSubjectPublicKeyInfo());
            return Result.failure(ErrorEnum.PEM_FORMAT_ERROR);
        }

        // When no subject alternative name is given, params stays null and only the template's
        // extensions are applied. Otherwise the SAN is keyed by its extension OID.
        Map<String, ExtensionAttr> params = null;
        if(null != subSystemCertVO.getSubjectAlternativeName()){
            params = new HashMap<>();
            params.put(Extension.subjectAlternativeName.getId(), subSystemCertVO.getSubjectAlternativeName());
        }
        try {
            // This single timestamp is used for both certificates' start time, both serial lookups
            // and the returned file name.
            Date nowTime = new Date();
            // The admin CA certificate's expiry is one input to getCorrectTime, together with the
            // requested validity and the template maximum.
            X509Certificate rootCert = caInfoVO.getCaCert();
            //获取签名和加密证书时间,以各模板中为准
            Date endTime = IssueTimeUtil.getCorrectTime(subSystemCertVO.getMaxValidity(),
                    templateInfoVO.getMaxValidity(), rootCert.getNotAfter(),nowTime);

            //生成加密证书
            BigInteger encSn = certSnDao.getMaxSn(nowTime);
            // Directory and OCSP URL data is built per serial number, so the encryption
            // certificate uses its own serial here; no user CA is passed in this path.
            LdapOcspUrlVO encLdapOcspUrlVO = crlTemplateService.getDirAndOcspUrl(encSn, subSystemCertVO.getDn(), caInfoVO, null,6,null,null, null);
            // The trailing flag is false for the encryption certificate and true for the signature
            // one. Apart from the key and URL data, it is the only difference between the two
            // extension lists.
            List<Extension> encExtensions = ExtensionUtil.changeExtensionFormat(templateInfoVO.getExtensions(),params, encPublicKey,subSystemCertVO.getDn(),encLdapOcspUrlVO,false);
            // The encryption certificate is signed first, so its serial number is fetched before
            // the signature certificate's.
            X509Certificate encCert = hsmService.genX509Certificate(subSystemCertVO.getDn(), encSn, nowTime, endTime,caInfoVO,null,encPublicKey,encExtensions,templateInfoVO.getSignAlg());

            //生成签名证书
            BigInteger signSn = certSnDao.getMaxSn(nowTime);
            LdapOcspUrlVO signLdapOcspUrlVO = crlTemplateService.getDirAndOcspUrl(signSn, subSystemCertVO.getDn(), caInfoVO, null,6,null,null, null);
            List<Extension> signExtensions = ExtensionUtil.changeExtensionFormat(templateInfoVO.getExtensions(),params,signPublicKey,subSystemCertVO.getDn(),signLdapOcspUrlVO,true);
            // Shares the DN, start and end times and signature algorithm with the encryption
            // certificate; only the serial, key and extensions differ.
            X509Certificate signCert = hsmService.genX509Certificate(subSystemCertVO.getDn(), signSn, nowTime, endTime, caInfoVO,null,signPublicKey,signExtensions,templateInfoVO.getSignAlg());

            // 保存证书到数据库
            saveSubSystemCert(caInfoVO.getCertId(),signCert, encCert, subSystemCertVO.getDeviceType(),templateInfoVO);

            // Holds the download name, signature serial, key algorithm and both certificates for
            // the caller.
            Map<String, Object> resultMap = new HashMap<>();

            //打印帮校验使用
            SM2EnvelopedData sm2EnvelopedData = EnvelopedDataUtil.getEnvelopedData(caInfoVO.getKeyAlg(), encCert);
            // The enveloped data is built on every call, even when debug logging is off, because
            // the argument is evaluated before the logger checks its level.
            logger.debug("加密证书>>>>>>>>>>>>>>>{}", new String(Base64.toBase64String(sm2EnvelopedData.getEncoded("DER"))));

            // The name is derived from nowTime, giving "ServerCert_" plus the zip-formatted
            // timestamp plus ".zip".
            resultMap.put("certName", "ServerCert_" + DateTimeUtil.dateToZipStr(nowTime) + ".zip");
            // Serial numbers are reported in hex; for example, a BigInteger of 255 becomes "ff".
            // The same string is also passed as the second argument of Result.success.
            resultMap.put("sn",signSn.toString(16));
            resultMap.put("keyAlg", templateInfoVO.getKeyAlg());
            resultMap.put("signCert", CertUtil.writeObject(signCert));
            // Only the encryption certificate is formatted according to the CA key algorithm; the
            // signature certificate goes through writeObject.
            resultMap.put("encCert", CertUtil.formatEncCert(encCert, caInfoVO.getKeyAlg()));

            return Result.success(resultMap,signSn.toString(16));
        }catch (Exception e){
            // Failures anywhere from end-time calculation through saving and building the result
            // are wrapped here, so they are thrown rather than returned as a Result.
            throw new ServiceException("签发CA子系统服务器证书失败", e);
        }
    }

    /**
     * OCSP应用签名证书签发
     * @param ocspSignCertVO
     * @return
     */
    public Result doIssueOcspSignCert(OcspSignCertVO ocspSignCertVO) {
        CaDO caDO = null;
        // A missing caId, a database error and an unknown id return different failures.
        if(ocspSignCertVO.getCaId() != null){
            try {
                caDO = caDao.getCaById(ocspSignCertVO.getCaId());
            } catch (DAOException e) {
                // A DAO error and an unknown id return different failure codes.
                return Result.failure(ErrorEnum.OPERATE_DATA_BASE_ERROR);
            }
            if (caDO == null){
                return Result.failure(ErrorEnum.USER_CA_CERT_ID_IS_NOT_EXIST);
            }
        } else {
            return Result.failure(ErrorEnum.MISSING_REQUIRED_PARAMETERS);
        }
        // 初始化模板信息  TemplateTypeEnum.OCSP_SIGN
        TemplateInfoVO templateInfoVO = templateService.getInnerTemplateByType(caDO.getKeyAlg(), TemplateTypeEnum.OCSP_SIGN.getValue());

        //查询内存中的ca信息
        CaInfoVO caInfoVO = (CaInfoVO) Constants.CA_INFO.get(Constants.ADMIN_CA_ID);
        // Constants.CA_INFO holds the admin CA's CaInfoVO and user CAs' IssueCaBaseInfo, so this
        // cast requires caId to name a user CA. The admin info read just above is still needed for
        // the base DN and for signing.
        IssueCaBaseInfo issueCaBaseInfo = (IssueCaBaseInfo) Constants.CA_INFO.get(ocspSignCertVO.getCaId());
        if(issueCaBaseInfo == null){

            // On a cache miss the CA is loaded, and on success stored in the shared map, so later
            // calls with the same id skip the service. A failed load is returned as is.
            Result userCaBaseInfoByCaId = userCaService.getIssueUserCaBaseInfoByCaId(ocspSignCertVO.getCaId());
            if(!userCaBaseInfoByCaId.isSuccess()) {
                return userCaBaseInfoByCaId;
            }
            issueCaBaseInfo = (IssueCaBaseInfo)userCaBaseInfoByCaId.getInfo();
            Constants.CA_INFO.put(ocspSignCertVO.getCaId(), issueCaBaseInfo);
        }

        // The four-argument overload validates the user CA's certificate. The admin base DN is
        // passed as the fallback suffix, so the admin CA info must be cached at this point.
        Result result = this.checkIssueCertParams(templateInfoVO, issueCaBaseInfo, ocspSignCertVO.getDn(),caInfoVO.getBaseDn());
        if (!result.isSuccess()) {
            return result;
        }

        // The key checks below match the subsystem path. The template, however, was chosen by the
        // user CA's key algorithm.
        PublicKey signPublicKey = CertUtil.getPublicKeyFromP10(ocspSignCertVO.getP10());
        if (null == signPublicKey) {
            logger.debug("p10格式错误，获取公钥失败[{}]", ocspSignCertVO.getP10());
            return Result.failure(ErrorEnum.P10_FORMAT_ERROR);
        }

        //验证P10和模板算法类型是否匹配
        int keyAlg = CertUtil.getKeyAlgFromP10(ocspSignCertVO.getP10());
        if (keyAlg != templateInfoVO.getKeyAlg()) {
            logger.error("p10和模板算法类型不匹配");
            return Result.failure(ErrorEnum.TEMPLATE_P10_KEY_ALG_IS_NOT_MATCH);
        }

        // 验证P10与模板算法长度是否匹配
        if (keyAlg == KeyAlgEnum.RSA.getValue()) {
            RSAPublicKey publicKey = (RSAPublicKey) signPublicKey;
            if (publicKey.getModulus().bitLength() != templateInfoVO.getKeySize()) {
                logger.error("p10和模板算法长度不匹配");
                return Result.failure(ErrorEnum.TEMPLATE_P10_KEY_LENGTH_IS_NOT_MATCH);
            }
        }
        PublicKey encPublicKey = null;
        try {
            // The encryption key is always parsed with the user CA's algorithm; this path has no
            // KM conversion branch.
            encPublicKey = CertUtil.getPublicKeyBySubjectKeyInfo(issueCaBaseInfo.getPublicKeyAlg(),ocspSignCertVO.getSubjectPublicKeyInfo());
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            logger.debug("加密公钥格式错误:[{}]", ocspSignCertVO.getSubjectPublicKeyInfo());
            return Result.failure(ErrorEnum.PEM_FORMAT_ERROR);
        }

        Map<String, ExtensionAttr> params = null;
        if(null != ocspSignCertVO.getSubjectAlternativeName()){
            params = new HashMap<>();
            params.put(Extension.subjectAlternativeName.getId(), ocspSignCertVO.getSubjectAlternativeName());
        }
        try {
            Date nowTime = new Date();
            // The end time is capped by the user CA's certificate, not the admin root.
            X509Certificate rootCert = issueCaBaseInfo.getCert();
            //获取签名和加密证书时间,以各模板中为准
            Date endTime = IssueTimeUtil.getCorrectTime(ocspSignCertVO.getMaxValidity(),
                    templateInfoVO.getMaxValidity(), rootCert.getNotAfter(),nowTime);

            //生成加密证书
            BigInteger encSn = certSnDao.getMaxSn(nowTime);
            // Both the admin CA info and the issuing user CA are passed, unlike the subsystem
            // path, which passes null for the latter.
            LdapOcspUrlVO encLdapOcspUrlVO = crlTemplateService.getDirAndOcspUrl(encSn, ocspSignCertVO.getDn(), caInfoVO,issueCaBaseInfo, 6,null,null, null);
            List<Extension> encExtensions = ExtensionUtil.changeExtensionFormat(templateInfoVO.getExtensions(),params, encPublicKey,ocspSignCertVO.getDn(),encLdapOcspUrlVO,false);
            X509Certificate encCert = hsmService.genX509Certificate(ocspSignCertVO.getDn(), encSn, nowTime, endTime,caInfoVO,issueCaBaseInfo,encPublicKey,encExtensions,templateInfoVO.getSignAlg());

            //生成签名证书
            BigInteger signSn = certSnDao.getMaxSn(nowTime);
            LdapOcspUrlVO signLdapOcspUrlVO = crlTemplateService.getDirAndOcspUrl(signSn, ocspSignCertVO.getDn(), caInfoVO, issueCaBaseInfo,6,null,null, null);
            List<Extension> signExtensions = ExtensionUtil.changeExtensionFormat(templateInfoVO.getExtensions(),params,signPublicKey,ocspSignCertVO.getDn(),signLdapOcspUrlVO,true);
            // Signed with both CA records; the issuing user CA determines the issuer of the OCSP
            // certificate pair.
            X509Certificate signCert = hsmService.genX509Certificate(ocspSignCertVO.getDn(), signSn, nowTime, endTime, caInfoVO, issueCaBaseInfo,signPublicKey,signExtensions,templateInfoVO.getSignAlg());

            //保存证书
            saveSubSystemCert(issueCaBaseInfo.getId(), signCert, encCert, DeviceTypeToTemplateTypeEnum.OCSP_SIGN.getKey(),templateInfoVO);

            Map<String, Object> resultMap = new HashMap<>();

            //打印帮校验使用
            SM2EnvelopedData sm2EnvelopedData = EnvelopedDataUtil.getEnvelopedData(issueCaBaseInfo.getPublicKeyAlg(), encCert);
            logger.debug("加密证书>>>>>>>>>>>>>>>{}", new String(Base64.toBase64String(sm2EnvelopedData.getEncoded("DER"))));

            resultMap.put("certName", "ServerCert_" + DateTimeUtil.dateToZipStr(nowTime) + ".zip");
            resultMap.put("sn",signSn.toString(16));
            resultMap.put("keyAlg", templateInfoVO.getKeyAlg());
            resultMap.put("signCert", CertUtil.writeObject(signCert));
            // Formatted with the user CA's public key algorithm, matching how the encryption key
            // was parsed.
            resultMap.put("encCert", CertUtil.formatEncCert(encCert, issueCaBaseInfo.getPublicKeyAlg()));

            // The response layout matches doIssueSubSystemCert, so callers can handle both the
            // same way.
            return Result.success(resultMap,signSn.toString(16));

        }catch (Exception e){
            throw new ServiceException("OCSP应用签名证书签发失败", e);
        }
    }

    /**
     * 校验CA子系统证书签发参数
     */
    private Result checkIssueCertParams(TemplateInfoVO templateInfoVO, CaInfoVO caInfoVO, String dn) {
        // Checks run in a fixed order, and the first failure is returned: template present,
        // template status normal, CA info complete, CA certificate unexpired, DN suffix, DN
        // syntax.
        if (null == templateInfoVO) {
            logger.debug("签发RA管理员证书失败，模板不存在");
            return Result.failure(ErrorEnum.TEMPLATE_NOT_EXIST);
        }
        // A disabled template reports the same TEMPLATE_NOT_EXIST code as a missing one.
        if (TemplateStatusEnum.NORMAL.getValue() != templateInfoVO.getStatus()) {
            logger.info("查询模板信息结果：模板状态不正常，模板状态为[{}]", templateInfoVO.getStatus());
            return Result.failure(ErrorEnum.TEMPLATE_NOT_EXIST);
        }
        if (null == caInfoVO || StringUtils.isBlank(caInfoVO.getBaseDn()) || null == caInfoVO.getCaCert()) {
            logger.debug("初始化CA子系统服务器失败：未查到CA基本信息[{}]", dn);
            return Result.failure(ErrorEnum.CA_BASEINFO_GET_FAIL);
        } else {
            // The CA fails once its certificate's notAfter is earlier than the current time.
            if (caInfoVO.getCaCert().getNotAfter().before(new Date())) {
                logger.debug("初始化CA子系统服务器失败：CA根证书已过期[{}]", dn);
                return Result.failure(ErrorEnum.CA_ROOT_CERT_EXPIRED);
            } else if (!dn.toLowerCase().endsWith(caInfoVO.getBaseDn().toLowerCase())) {
                logger.debug("初始化CA子系统服务器失败：DN中的baseDn不正确[{}]", dn);
                return Result.failure(ErrorEnum.BASEDN_ERROR);
            } else {
                try {
                    // The parsed name is discarded; the call only rejects DNs that the RFC 4519
                    // parser refuses.
                    DnUtil.getRFC4519X500Name(dn);
                } catch (Exception e){
                    logger.debug("初始化CA证书失败：DN不符合X500规范[{}]", dn);
                    return Result.failure(ErrorEnum.DN_FORMAT_FAIL);
                }
                return Result.success();
            }
        }
    }

    /**
     * 校验OCSP应用签名证书签发参数
     */
    private Result checkIssueCertParams(TemplateInfoVO templateInfoVO, IssueCaBaseInfo issueCaBaseInfo, String dn,String caBaseDn) {
        // Same order as the admin overload, but the CA record needs only a certificate, and the DN
        // suffix is taken from the template or the caller.
        if (null == templateInfoVO) {
            logger.debug("签发OCSP应用签名证书失败，模板不存在");
            return Result.failure(ErrorEnum.TEMPLATE_NOT_EXIST);
        }
        if (TemplateStatusEnum.NORMAL.getValue() != templateInfoVO.getStatus()) {
            logger.info("查询模板信息结果：模板状态不正常，模板状态为[{}]", templateInfoVO.getStatus());
            return Result.failure(ErrorEnum.TEMPLATE_NOT_EXIST);
        }
        // No base DN is read from the issuing CA record; the suffix comes from the template or
        // caBaseDn.
        if (null == issueCaBaseInfo || null == issueCaBaseInfo.getCert()) {
            logger.debug("签发OCSP应用签名证书失败：未查到CA基本信息[{}]", dn);
            return Result.failure(ErrorEnum.CA_BASEINFO_GET_FAIL);
        } else {
            if (issueCaBaseInfo.getCert().getNotAfter().before(new Date())) {
                logger.debug("签发OCSP应用签名证书失败：CA根证书已过期[{}]", dn);
                return Result.failure(ErrorEnum.CA_ROOT_CERT_EXPIRED);
            } else if(templateInfoVO.getBaseDn() != null){
                if (!dn.toLowerCase().endsWith(templateInfoVO.getBaseDn().toLowerCase())) {
                    logger.debug("签发OCSP应用签名证书失败：DN不正确[{}]", dn);
                    return Result.failure(ErrorEnum.BASEDN_ERROR);
                }
            }else{
                // caBaseDn must be non-null when the template has no base DN.
                if (!dn.toLowerCase().endsWith(caBaseDn.toLowerCase())) {
                    logger.debug("签发OCSP应用签名证书失败：DN不正确[{}]", dn);
                    return Result.failure(ErrorEnum.BASEDN_ERROR);
                }
            }
            try {
                DnUtil.getRFC4519X500Name(dn);
            } catch (Exception e) {
                logger.debug("签发OCSP应用签名证书失败：DN不符合X500规范[{}]", dn);
                return Result.failure(ErrorEnum.DN_FORMAT_FAIL);
            }
            return Result.success();
        }
    }

    /**
     * 证书签发时,获取算法信息
     *
     * @return
     */
    public InitAlgInfoVO getCertIssueAlgInfo(Integer tempType) {
        try {
            // Uses the admin CA only; when it is not cached, the method returns null rather than a
            // failure Result.
            CaInfoVO caInfoVO = (CaInfoVO) Constants.CA_INFO.get(Constants.ADMIN_CA_ID);
            InitAlgInfoVO initAlgInfoVO = new InitAlgInfoVO();
            if (null == caInfoVO) {
                return null;
            }
            // The base DN is returned in the parser's normalised string form, not as stored.
            if (StringUtils.isNotBlank(caInfoVO.getBaseDn())) {
                initAlgInfoVO.setBaseDn(DnUtil.getRFC4519X500Name(caInfoVO.getBaseDn()).toString());
            }
            // The template is chosen by the admin CA's key algorithm and the caller's template
            // type.
            TemplateInfoVO templateInfoVO = templateService.getInnerTemplateByType(caInfoVO.getKeyAlg(),tempType);
            if (null != templateInfoVO) {
                initAlgInfoVO.setExtensions(templateInfoVO.getExtensions());
            }
            // Algorithm fields are filled only when a template exists and a base DN is set;
            // otherwise the result carries at most the extensions.
            if (null != templateInfoVO && null != caInfoVO && StringUtils.isNotBlank(caInfoVO.getBaseDn())) {
                initAlgInfoVO.setKeyAlg(templateInfoVO.getKeyAlg());
                initAlgInfoVO.setKeyAlgStr(AlgTypeEnum.getAlgStr(templateInfoVO.getKeyAlg()));
                initAlgInfoVO.setSignAlg(templateInfoVO.getSignAlg());
                // The sign algorithm is stored as a numeric string; a non-numeric value throws
                // NumberFormatException, which the catch wraps as DAOException.
                initAlgInfoVO.setSignAlgStr(SignAlgTypeEnum.getViewAlgName(Integer.parseInt(templateInfoVO.getSignAlg())));
                initAlgInfoVO.setKeyAlgLength(templateInfoVO.getKeySize());
                // Without a CA certificate, the template maximum is used as is; otherwise
                // getMaxIssueTime limits it by the CA certificate's expiry.
                if (null == caInfoVO.getCaCert()) {
                    initAlgInfoVO.setMaxValidity(templateInfoVO.getMaxValidity());
                } else {
                    initAlgInfoVO.setMaxValidity(IssueTimeUtil.getMaxIssueTime(templateInfoVO.getMaxValidity(),
                            caInfoVO.getCaCert().getNotAfter()));
                }
            }
            return initAlgInfoVO;
        }catch (Exception e){
            throw new DAOException("获取证书签发时算法信息异常",e);
        }
    }

    /**
     * 为用户CA申请证书提供模板信息
     * @param caId
     * @return
     */
    public Result getCertIssueTempInfoByCaId(Long caId,Integer deviceType) {

        // The device type is mapped to a template type the same way as in doIssueSubSystemCert.
        int templateType = DeviceTypeToTemplateTypeEnum.getTemplateTypeByDeviceType(deviceType);
        logger.info("根据deviceType：{}，获取tempType{}",deviceType, templateType);
        IssueCaBaseInfo issueCaBaseInfo = null;
        // Same load-and-cache step as the OCSP path: a miss loads the user CA and stores it in the
        // shared map.
        if(Constants.CA_INFO.get(caId) == null){
            Result userCaBaseInfoByCaId = userCaService.getIssueUserCaBaseInfoByCaId(caId);
            if(!userCaBaseInfoByCaId.isSuccess()){
                return userCaBaseInfoByCaId;
            }else{
                issueCaBaseInfo = (IssueCaBaseInfo)userCaBaseInfoByCaId.getInfo();
                Constants.CA_INFO.put(caId,issueCaBaseInfo);
            }
        }else{
            // The cast requires the cached value under caId to be an IssueCaBaseInfo.
            issueCaBaseInfo = (IssueCaBaseInfo) Constants.CA_INFO.get(caId);
        }

        try {
            InitAlgInfoVO initAlgInfoVO = new InitAlgInfoVO();
            TemplateInfoVO templateInfoVO = templateService.getInnerTemplateByType(issueCaBaseInfo.getPublicKeyAlg(),templateType);
            // With no matching template, the method still succeeds, returning an empty
            // InitAlgInfoVO.
            if (null != templateInfoVO) {
                initAlgInfoVO.setExtensions(templateInfoVO.getExtensions());
                initAlgInfoVO.setKeyAlg(templateInfoVO.getKeyAlg());
                initAlgInfoVO.setKeyAlgStr(AlgTypeEnum.getAlgStr(templateInfoVO.getKeyAlg()));
                initAlgInfoVO.setSignAlg(templateInfoVO.getSignAlg());
                initAlgInfoVO.setSignAlgStr(SignAlgTypeEnum.getViewAlgName(Integer.parseInt(templateInfoVO.getSignAlg())));
                initAlgInfoVO.setKeyAlgLength(templateInfoVO.getKeySize());

                // The issuing CA's certificate must be present here, because its expiry caps the
                // maximum validity.
                initAlgInfoVO.setMaxValidity(IssueTimeUtil.getMaxIssueTime(templateInfoVO.getMaxValidity(), issueCaBaseInfo.getCert().getNotAfter()));
            }
            return Result.success(initAlgInfoVO);
        }catch (Exception e){
            throw new DAOException("获取证书签发时异常",e);
        }
    }

    /**
     * 查询所有ldap服务端证书
     * 1.查询所有服务端签名证书
     * 2.遍历解析为X509证书
     * 3.返回证书列表
     */
    @Override
    public List<X509Certificate> getAllLdapServerCerts(){
        // Each stored signature certificate string is parsed one by one, so the list keeps the
        // DAO's order.
        List<String> list = subSystemDao.getAllLdapServerSignCerts();
        List<X509Certificate> certList = new ArrayList<>();
        for(String str : list){
            X509Certificate x509Certificate = CertUtil.getCertFromStr(str);
            // Logs each serial in hex, the same form used when the certificates are saved.
            logger.info("ldap签名证书SN："+ x509Certificate.getSerialNumber().toString(16));
            certList.add(x509Certificate);
        }
        return certList;
    }

    /**
     * 保存子系统证书到数据库
     *
     * @param signCert 签名证书
     * @param encCert  加密证书
     */
    public void saveSubSystemCert(Long certId,X509Certificate signCert,
                                  X509Certificate encCert,
                                  Integer deviceType,
                                  TemplateInfoVO templateInfoVO) throws Exception {
        // Both data rows are collected and inserted in one batch at the end, once the ids of both
        // saved certificate rows are known.
        List<ManageCertDataDO> manageCertDataDOList = new ArrayList<ManageCertDataDO>();
        ManageCertDataDO signManageCertDataDO = new ManageCertDataDO();
        ManageCertDataDO encManageCertDataDO = new ManageCertDataDO();

        /**
         * 设置证书基本信息
         */
        encManageCertDataDO.setData( CertUtil.writeObject(encCert));
        // The creation time is taken from the certificate's notBefore, not from the current clock.
        encManageCertDataDO.setGmtCreate(encCert.getNotBefore());

        signManageCertDataDO.setData( CertUtil.writeObject(signCert));
        signManageCertDataDO.setGmtCreate(signCert.getNotBefore());
        // 保存加密证书信息
        Date date = new Date();
        // One ManageCertDO is reused. It is saved first as the encryption row, then changed into
        // the signature row and saved again under a new id.
        ManageCertDO manageCertDO = new ManageCertDO();
        // Both rows get ids from getMaxId with the same date value.
        manageCertDO.setId(managerCertIdDao.getMaxId(date));
        manageCertDO.setCaCertId(certId);
        manageCertDO.setSn(encCert.getSerialNumber().toString(16));
        manageCertDO.setIssuer(CertUtil.getIssuerByX509Cert(encCert));
        manageCertDO.setSubject(CertUtil.getSubjectByX509Cert(encCert));
        manageCertDO.setPublicKeyAlg(templateInfoVO.getKeyAlg());
        manageCertDO.setPrivateKeySize(templateInfoVO.getKeySize());
        manageCertDO.setBeforeTime(encCert.getNotBefore());
        manageCertDO.setAfterTime(encCert.getNotAfter());
        manageCertDO.setSignAlg(templateInfoVO.getSignAlg());
        // The encryption row is written first, so its id exists before the signature row needs it
        // as pairCertId.
        manageCertDO.setType(Constants.ENC_CERT);
        manageCertDO.setStatus(1);
        manageCertDO.setTemplateId(templateInfoVO.getId());
        manageCertDO.setPairCertSn(signCert.getSerialNumber().toString(16));
        // KM manager certificates start unacknowledged and other device types start acknowledged.
        // deviceType is unboxed here, so it must be non-null.
        manageCertDO.setConfirmationStatus(deviceType == DeviceTypeEnum.KM_MANAGER.getValue() ? Constants
                .ISSUE_CERT_NO_ACK : Constants.ISSUE_CERT_OK_ACK);
        manageCertDO.setGmtCreate(signCert.getNotBefore());
        // The returned object replaces the local one, so the id read on the next line is the one
        // that was persisted.
        manageCertDO = managereCertDao.save(manageCertDO);

        // The encryption data row takes the encryption certificate's id before the shared object's
        // id is overwritten.
        encManageCertDataDO.setId(manageCertDO.getId());
        manageCertDataDOList.add(encManageCertDataDO);
        //保存子系统关联证书表信息
        CaSubServerCertDO caSubServerCertDO = new CaSubServerCertDO();
        // The link row's device type and time are set now, but it is saved only after the
        // signature row has an id.
        caSubServerCertDO.setDeviceType(deviceType);
        caSubServerCertDO.setGmtCreate(encCert.getNotBefore());
        // 保存签名证书信息
        manageCertDO.setSn(signCert.getSerialNumber().toString(16));
        // Serial and pair serial are swapped: the signature serial becomes sn and the encryption
        // serial becomes pairCertSn.
        manageCertDO.setPairCertSn(encCert.getSerialNumber().toString(16));
        // This must run before setId below. For example, with the encryption row saved as id 101,
        // pairCertId becomes 101 and the next id, such as 102, goes to the signature row.
        manageCertDO.setPairCertId(manageCertDO.getId());
        manageCertDO.setType(Constants.SIGN_CERT);
        // The new id makes the second save write a separate signature row instead of the
        // encryption one.
        manageCertDO.setId(managerCertIdDao.getMaxId(date));
        manageCertDO = managereCertDao.save(manageCertDO);

        // The signature data row takes the id of the row just saved.
        signManageCertDataDO.setId(manageCertDO.getId());
        manageCertDataDOList.add(signManageCertDataDO);
        // The subsystem link row references only the signature certificate row.
        caSubServerCertDO.setManageCertId(manageCertDO.getId());
        caSubServerCertDao.save(caSubServerCertDO);

        //更新配对证书ID
        managereCertDao.updatePairCertId(manageCertDO.getPairCertId(), manageCertDO.getId());
        //批量插入证书数据表
        managerCertDataDao.batchSave(manageCertDataDOList);

        // 非KM设备证书保存发布任务
        if(!deviceType.equals(DeviceTypeEnum.KM_MANAGER.getValue())){
            // Non-KM pairs are queued for publishing by signature and encryption id. KM manager
            // pairs instead get a confirmation-status record keyed by the signature id.
            taskDataService.savePublishCert(manageCertDO.getId(), manageCertDO.getPairCertId(), 2,
                    templateInfoVO.getIssueCertType());
        }else{
            //KM证书保存证书确认状态
            taskDataService.saveCertConfirmStatus(null,signManageCertDataDO.getId());
        }

    }

}
