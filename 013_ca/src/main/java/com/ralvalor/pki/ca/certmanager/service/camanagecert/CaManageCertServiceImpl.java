/*
 * Manages CA administrator certificates and CA server certificates. It pages through admin
 * certificates, issues new admin certificates through the init service, and renews either kind by
 * reissuing a signing/encryption certificate pair from the old pair. Renewal takes the admin CA
 * entry from the shared Constants.CA_INFO map and checks the template and CA state. It then
 * rebuilds the subject, keys, validity and extensions, signs both certificates through hsmService
 * with fresh serials, and stores two new linked rows that point back to the old ones. Server
 * renewal also revokes the old pair, moves the current-certificate marker, rewrites HTTPS and key
 * configuration, refreshes cached keys on the CaInfoVO and restarts Tomcat.
 */
package com.ralvalor.pki.ca.certmanager.service.camanagecert;

import com.ralvalor.pki.ca.certmanager.dao.CaAdminCertDao;
import com.ralvalor.pki.ca.certmanager.dao.ManagerCertDao;
import com.ralvalor.pki.ca.certmanager.dao.ManagerCertDataDao;
import com.ralvalor.pki.ca.certmanager.dao.OutDateManagerCertDao;
import com.ralvalor.pki.ca.certmanager.dao.RevokeManagerCertDao;
import com.ralvalor.pki.ca.certmanager.dao.TemplateDao;
import com.ralvalor.pki.ca.certmanager.dao.models.ManageCertDO;
import com.ralvalor.pki.ca.certmanager.dao.models.ManageCertDataDO;
import com.ralvalor.pki.ca.certmanager.dao.models.OutdateManageCertDO;
import com.ralvalor.pki.ca.certmanager.dao.models.RevokedManageCertDO;
import com.ralvalor.pki.ca.certmanager.dao.models.TemplateDO;
import com.ralvalor.pki.ca.certmanager.service.camanagecert.bean.CaManageCertListVO;
import com.ralvalor.pki.ca.certmanager.service.camanagecert.bean.CaManageCertQueryVO;
import com.ralvalor.pki.ca.certmanager.service.camanagecert.bean.IssueCaCertReqVO;
import com.ralvalor.pki.ca.certmanager.service.crltemplate.CrlTemplateService;
import com.ralvalor.pki.ca.certmanager.service.racert.RaManagerCertService;
import com.ralvalor.pki.ca.certmanager.service.racert.bean.CertTypeEnum;
import com.ralvalor.pki.ca.certmanager.service.racert.bean.IssueRaCertVO;
import com.ralvalor.pki.ca.certmanager.service.task.TaskDataService;
import com.ralvalor.pki.ca.certmanager.service.template.TemplateService;
import com.ralvalor.pki.ca.certmanager.service.template.bean.TemplateInfoVO;
import com.ralvalor.pki.ca.certmanager.service.util.DicDataConverUtil;
import com.ralvalor.pki.ca.certmanager.service.util.ExtensionUtil;
import com.ralvalor.pki.ca.core.Constants;
import com.ralvalor.pki.ca.core.ca.util.gm.cert.CertUtil;
import com.ralvalor.pki.ca.core.common.ConfigUtil;
import com.ralvalor.pki.ca.core.common.ErrorEnum;
import com.ralvalor.pki.ca.core.common.PageInfo;
import com.ralvalor.pki.ca.core.common.Result;
import com.ralvalor.pki.ca.core.configBasic.bean.CaPwdBean;
import com.ralvalor.pki.ca.core.configBasic.bean.CaSoftServerPwdBean;
import com.ralvalor.pki.ca.core.enums.AlgTypeEnum;
import com.ralvalor.pki.ca.core.enums.SignAlgTypeEnum;
import com.ralvalor.pki.ca.core.enums.TemplateStatusEnum;
import com.ralvalor.pki.ca.core.enums.TemplateTypeEnum;
import com.ralvalor.pki.ca.core.exception.DAOException;
import com.ralvalor.pki.ca.core.exception.ServiceException;
import com.ralvalor.pki.ca.core.util.DnUtil;
import com.ralvalor.pki.ca.core.util.TomcatUtil;
import com.ralvalor.pki.ca.core.util.time.DateTimeUtil;
import com.ralvalor.pki.ca.core.util.time.IssueTimeUtil;
import com.ralvalor.pki.ca.core.vo.CaInfoVO;
import com.ralvalor.pki.ca.hsm.manager.HsmManager;
import com.ralvalor.pki.ca.ldap.service.vo.LdapOcspUrlVO;
import com.ralvalor.pki.ca.manager.core.configfile.ConfigFileService;
import com.ralvalor.pki.ca.securitymanager.dao.AdminRoleDao;
import com.ralvalor.pki.ca.securitymanager.dao.CaServerCertDao;
import com.ralvalor.pki.ca.securitymanager.dao.CertSnDao;
import com.ralvalor.pki.ca.securitymanager.dao.DicDao;
import com.ralvalor.pki.ca.securitymanager.dao.ManagerCertIdDao;
import com.ralvalor.pki.ca.securitymanager.dao.RoleDao;
import com.ralvalor.pki.ca.securitymanager.dao.model.AdminRoleDO;
import com.ralvalor.pki.ca.securitymanager.dao.model.CaServerCertDo;
import com.ralvalor.pki.ca.securitymanager.dao.model.RoleDO;
import com.ralvalor.pki.ca.securitymanager.service.CommonService;
import com.ralvalor.pki.ca.securitymanager.service.init.InitService;
import com.ralvalor.pki.ca.securitymanager.service.util.CaServerPwdUtil;
import com.ralvalor.pki.ca.securitymanager.service.util.TomcatHttpsUtil;
import com.ralvalor.pki.ca.securitymanager.service.vo.CaManagerCertVO;
import com.ralvalor.pki.ca.securitymanager.service.vo.ServerCertIsCurrentEnum;
import com.ralvalor.pki.gmssl.crypto.utils.GMSSLSM2KeyUtils;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.PrivateKey;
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
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.Extension;
import org.nutz.dao.pager.Pager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Service;

/**
 * Desc:管理类证书、CA管理员证书服务逻辑实现类
 */
@Service
public class CaManageCertServiceImpl implements ICaManageCertService {
    private Logger logger = LoggerFactory.getLogger(this.getClass());

    /**
     * Source of the raw, paged admin-certificate rows that getCaManageCertList converts into view
     * objects.
     */
    @Resource
    private CaAdminCertDao caAdminCertDao;

    @Autowired
    private DicDataConverUtil dicDataConverUtil;
    
    @Autowired
    private InitService initService;
    
    @Autowired
    private TemplateService templateService;
    
    /**
     * Looks up certificate rows by signing serial, loads their data rows by id, saves new rows and
     * links pairs through updatePairCertId.
     */
    @Autowired
    private ManagerCertDao managereCertDao;
    
    @Autowired
    private ManagerCertDataDao managerCertDataDao;
    
    @Autowired
    private AdminRoleDao adminRoleDao;
    
    @Autowired
    private RoleDao roleDao;

    @Autowired
    private RaManagerCertService raManagerCertService;

    /**
     * Signs every new certificate and supplies or stores the CA server private keys. The boolean
     * passed to its key methods selects the signing key (true) or the encryption key (false).
     */
    @Autowired
    private HsmManager hsmService;

    @Autowired
    private CrlTemplateService crlTemplateService;

    /**
     * Hands out a serial number for a given issuance time. It is called once per certificate, so
     * the two halves of a pair get separate serials.
     */
    @Autowired
    private CertSnDao certSnDao;

    @Autowired
    private CaServerCertDao caServerCertDao;

    @Autowired
    private DicDao dicDao;

    @Autowired
    private RevokeManagerCertDao revokeManagerCertDao;

    @Autowired
    private OutDateManagerCertDao outDateManagerCertDao;

    @Autowired
    private TemplateDao templateDao;

    @Autowired
    private Environment environment;

    @Autowired
    private TaskDataService taskDataService;

    @Autowired
    private CommonService commonService;

    /**
     * Supplies ids for new certificate rows. getMaxId is called once per row, so a pair gets two
     * ids even though both calls use the same Date.
     */
    @Autowired
    private ManagerCertIdDao managerCertIdDao;

    @Autowired
    private ConfigFileService configFileService;

    /**
     * Filled from the config.path property at startup.
     */
    @Value("${config.path}")
    private String configPath;

    /**
     * Copies the filter fields into a parameter map, has the DAO run the paged query, then
     * replaces each raw row map on the page with a CaManageCertListVO. Rows are maps keyed by
     * column name. Status and sign_alg are parsed from those maps, and parse or cast errors
     * propagate unwrapped.
     */
    public Result getCaManageCertList(CaManageCertQueryVO caCertQueryCnd) {
        // pageNo and pageSize go to the Pager exactly as the caller gave them; no defaults or
        // bounds are applied here.
        Pager pager = new Pager(caCertQueryCnd.getPageNo(), caCertQueryCnd.getPageSize());
        Map<String, Object> param = new HashMap<>();
        param.put("certDn", caCertQueryCnd.getCertDn());
        param.put("sn", caCertQueryCnd.getSn());
        // The role-type filter travels under the key caManageRoleType. Null filter values are
        // still put into the map and left for the DAO to handle.
        param.put("caManageRoleType", caCertQueryCnd.getRoleType());
        param.put("status", caCertQueryCnd.getStatus());

        PageInfo pageInfo = null;
        List<CaManageCertListVO> caManageCertList = new ArrayList<>();
        try{
            pageInfo = caAdminCertDao.getCaAdminCertLists(param, pager);
            Collection<?> datas = pageInfo.getDatas();
            // An empty page keeps the DAO's own collection; only a non-empty page has its data
            // swapped for the converted list.
            if(!datas.isEmpty()){
                for (Object item : datas) {
                  Map<String, Object> dataMap = (Map<String,Object>)item;
                  CaManageCertListVO caManageCertVO = new CaManageCertListVO();
                  // Going through String.valueOf accepts a status stored as a number or as text;
                  // for example 1 or "1" both give 1. A null column becomes the text "null" and
                  // Integer.valueOf throws NumberFormatException.
                  Integer status = Integer.valueOf(String.valueOf(dataMap.get("status")));
                    caManageCertVO.setCertDn((String)dataMap.get("subject"));
                    caManageCertVO.setSignSn((String) dataMap.get("sn"));
                    caManageCertVO.setEncSn((String) dataMap.get("pair_cert_sn"));
                    caManageCertVO.setStatus(status);

                    // The display text comes from dicDataConverUtil using the parsed status code.
                    caManageCertVO.setStatusStr(dicDataConverUtil.ConverStatusToStr(status));
                    caManageCertVO.setSignAlg((String)dataMap.get("sign_alg"));
                    // sign_alg must come back as a String holding a number. It is parsed to an
                    // integer code to look up the display name, and a non-String value raises
                    // ClassCastException.
                    caManageCertVO.setSignAlgStr(SignAlgTypeEnum.getViewAlgName(Integer.valueOf((String)dataMap.get("sign_alg"))));
                    // Both validity dates are cast from the row map to Date and formatted for the
                    // web view.
                    caManageCertVO.setNotBeforeTime(DateTimeUtil.dateToWebStr((Date)dataMap.get("before_time")));
                    caManageCertVO.setNotAfterTime(DateTimeUtil.dateToWebStr((Date) dataMap.get("after_time")));
                    caManageCertList.add(caManageCertVO);
                }
                // The page returned to the caller carries view objects instead of raw maps.
                pageInfo.setDatas(caManageCertList);
            }
        }catch(DAOException e){
            logger.error("查询CA管理员证书列表异常");
            throw new ServiceException("查询CA管理员证书列表异常，", e);
        }
        return Result.success(pageInfo);
    }

    /**
     * Request field names differ from CaManagerCertVO for the DN and role type. Because of this,
     * copyProperties fills only the same-named fields, and the next two setters map certDn to dn
     * and roleType to type by hand.
     */
    public Result doIssueCaManagerCert(IssueCaCertReqVO issueCaCertReqVO) {
        CaManagerCertVO caManagerCertVO = new CaManagerCertVO();
        BeanUtils.copyProperties(issueCaCertReqVO, caManagerCertVO);
        caManagerCertVO.setDn(issueCaCertReqVO.getCertDn());
        caManagerCertVO.setType(issueCaCertReqVO.getRoleType());
        Result issueCaManageCertResult = null;
        try {
            // Issuance is delegated entirely to initService.doIssueCaAdminCert; the flag true is
            // passed as is.
            issueCaManageCertResult = initService.doIssueCaAdminCert(caManagerCertVO, true);
        } catch (ServiceException e) {
            throw new ServiceException("签发CA理员证书失败", e);
        }

        return issueCaManageCertResult;
    }


    /**
     * Desc:更新CA管理员证书
     * Info：签发的证书建立CA与管理员的关系
     * @return
     */
    public Result doUpdateCaManagerCert(IssueCaCertReqVO issueCaCertReqVO) {
        // Checks run in a fixed order: role, template, CA info, root expiry, DN, new keys, old
        // certificate. Each failing check returns a failure Result, except the role lookup, which
        // throws. Everything runs inside one try, so any exception, including the role
        // ServiceException, leaves wrapped again.
        try {
            Long roleId = null;
            try {
                // A missing role gives null here and a NullPointerException on getId. The catch
                // turns that into a ServiceException, so an unknown role type throws instead of
                // returning a failure Result.
                RoleDO roleDO = roleDao.getRoleByType(issueCaCertReqVO.getRoleType());
                roleId = roleDO.getId();
            } catch (Exception e) {
                logger.error("没有找到该管理员角色对应权限id，type=" + issueCaCertReqVO.getRoleType());
                throw new ServiceException("签发CA管理员证书失败", e);
            }

            // 获取模板
            TemplateInfoVO templateInfoVO = templateService.getInnerTemplateByType(null, TemplateTypeEnum.MANAGER.getValue());
            if (null == templateInfoVO) {
                logger.debug("更新CA管理员证书失败，模板不存在");
                return Result.failure(ErrorEnum.TEMPLATE_NOT_EXIST);
            }

            //模板状态
            if (TemplateStatusEnum.NORMAL.getValue() != templateInfoVO.getStatus()) {
                logger.info("更新CA管理员证书失败：模板状态不正常，模板状态为[{}]", templateInfoVO.getStatus());
                return Result.failure(ErrorEnum.TEMPLATE_STATUS_NOT_NORMAL);
            }

            // 获取CA基本信息
            CaInfoVO caInfoVO = Constants.CA_INFO.get(Constants.ADMIN_CA_ID);
            if (null == caInfoVO || StringUtils.isBlank(caInfoVO.getBaseDn()) || null == caInfoVO.getCaCert()) {
                logger.debug("更新CA管理员证书失败：未查到CA基本信息[{}]", issueCaCertReqVO);
                return Result.failure(ErrorEnum.CA_BASEINFO_GET_FAIL);
            }

            // 校验根证书是否过期
            if (caInfoVO.getCaCert().getNotAfter().before(new Date())) {
                logger.debug("更新CA管理员证书失败：CA根证书已过期[{}]", issueCaCertReqVO);
                return Result.failure(ErrorEnum.CA_ROOT_CERT_EXPIRED);
            }

            // The DN is validated only when the request changes it. The suffix test ignores case;
            // for example a base DN "O=Org,C=CN" accepts "CN=alice,O=org,C=cn". The parse then
            // only checks X.500 syntax, and its result is discarded.
            if (issueCaCertReqVO.isDnUpdate()) {
            	//校验DN合法性
                if (!issueCaCertReqVO.getCertDn().toLowerCase().endsWith(caInfoVO.getBaseDn().toLowerCase())) {
                    logger.debug("更新CA管理员证书失败：DN中的baseDn不正确[{}]", issueCaCertReqVO);
                    return Result.failure(ErrorEnum.BASEDN_ERROR);
                }
                try {
                    DnUtil.getRFC4519X500Name(issueCaCertReqVO.getCertDn());
                } catch (Exception e) {
                    logger.debug("更新CA管理员证书失败：DN不符合X500规范[{}]", issueCaCertReqVO.getCertDn());
                    return Result.failure(ErrorEnum.DN_FORMAT_FAIL);
                }
            }

            // 校验公钥合法性
            PublicKey newEncPublicKey = null;
            PublicKey newSignPublicKey = null;
            // On a key update the signing key is taken from the PKCS#10 request. The encryption
            // key is then built by convertPublicKey from the CA key algorithm, that signing key
            // and the submitted subjectPublicKeyInfo. A request that yields no signing key fails
            // before the encryption key is attempted.
            if (issueCaCertReqVO.isKeyUpdate()) {
                newSignPublicKey = CertUtil.getPublicKeyFromP10(issueCaCertReqVO.getP10());
                if (null == newSignPublicKey) {
                    logger.debug("更新CA管理员证书失败：p10格式不正确[{}]", issueCaCertReqVO);
                    return Result.failure(ErrorEnum.P10_FORMAT_ERROR);
                }
                // 加密公钥
                try {
                    newEncPublicKey = CertUtil.convertPublicKey(caInfoVO.getKeyAlg(), newSignPublicKey,
                            issueCaCertReqVO.getSubjectPublicKeyInfo());
                } catch (Exception e) {
                    logger.debug(String.format("签发CA管理员证书失败：加密公钥格式错误:%s", issueCaCertReqVO.getSubjectPublicKeyInfo()), e);
                    return Result.failure(ErrorEnum.PEM_FORMAT_ERROR);
                }
            }


            //查询这个序列号的双证书的ID（实际查询的是旧证书，注意区别）
            List<ManageCertDO> oldCerts  = managereCertDao.getCertsBySignSn(issueCaCertReqVO.getSn(),caInfoVO.getKeyAlg()); //注意注意注意，这个地方是查询的旧证书
            if (null == oldCerts || oldCerts.size() == 0) {
                logger.debug("更新管理类证书：没有找到正常状态的证书(管理员证书还需要证书正确状态为已确认)，signSN=[{}]", issueCaCertReqVO.getSn());
                return Result.failure(ErrorEnum.CERT_ISSUE_STATUE_EXCEPTION);
            }
            ManageCertDO certDO = oldCerts.get(0); //找到要更新的证书
            //判断要更新的证书的状态
            if (certDO.getAfterTime().before(new Date())) {
                logger.debug("更新管理类证书：证书已经过期signSN=[{}]", issueCaCertReqVO.getSn());
                return Result.failure(ErrorEnum.CERT_ISSUE_STATUE_EXPIRED);
            }else if(certDO.getStatus() == 2){
                 logger.debug("更新管理类证书：证书被冻结signSN=[{}]", issueCaCertReqVO.getSn());
                 return Result.failure(ErrorEnum.CERT_ISSUE_STATUE_FREEZE);
            }


            //获取后续参数
            ManageCertDataDO certDataDO = managereCertDao.queryCertDataNoById(certDO.getId());
            // The row found by signing SN may be either half of the pair, so the sign and enc
            // halves are sorted by its type. Example: if certDO's type is SIGN_CERT, certDataDO
            // holds the signing data and pairCertDataDO the encryption data; otherwise they swap. The
            // ids come from the data rows, which share their ids with the certificate rows.
            ManageCertDataDO pairCertDataDO = managereCertDao.queryCertDataNoById(certDO.getPairCertId());
            Long oldSignCertId =  (certDO.getType().intValue() == Constants.SIGN_CERT.intValue())? certDataDO.getId() : pairCertDataDO.getId();
            Long oldEncCertId =  (certDO.getType().intValue() == Constants.SIGN_CERT.intValue())? pairCertDataDO.getId() : certDataDO.getId();
            X509Certificate oldSignCert = (certDO.getType().intValue() == Constants.SIGN_CERT.intValue())?CertUtil.getCertFromStr(certDataDO.getData()) :CertUtil.getCertFromStr(pairCertDataDO.getData());
            X509Certificate oldEncCert = (certDO.getType().intValue() == Constants.SIGN_CERT.intValue())?CertUtil.getCertFromStr(pairCertDataDO.getData()):CertUtil.getCertFromStr(certDataDO.getData());
            //获取公钥（用户是否传递公钥，分别获取）
            PublicKey signPublicKey = issueCaCertReqVO.isKeyUpdate() ? newSignPublicKey : oldSignCert.getPublicKey();
            PublicKey encPublicKey = issueCaCertReqVO.isKeyUpdate() ? newEncPublicKey : oldEncCert.getPublicKey();
            //获取有效期限（根据证书有效期）
            Date beginTime = new Date();
            X509Certificate rootCert = caInfoVO.getCaCert();
            // Without a validity update, both new certificates keep the old signing certificate's
            // notAfter, including the encryption certificate. With an update, IssueTimeUtil
            // derives the end from the requested validity, the template maximum, the root
            // notAfter, the old notAfter and the begin time.
            Date afterTime = issueCaCertReqVO.isValidityUpdate() ? IssueTimeUtil.getCertUpdateTime(issueCaCertReqVO.getValidity(), templateInfoVO.getMaxValidity(),
                                                                                                   rootCert.getNotAfter(),oldSignCert.getNotAfter(),beginTime)
                    : oldSignCert.getNotAfter();
            //获取证书主题
            String dn =  issueCaCertReqVO.isDnUpdate()? issueCaCertReqVO.getCertDn():CertUtil.getSubjectByX509Cert(oldSignCert);      //用于生成证书
            //获取拓展项
            List<Extension> signExtensions = CertUtil.genExtensions(oldSignCert);
            List<Extension> encExtensions = CertUtil.genExtensions(oldEncCert);
            //签发证书
            //签名证书
            BigInteger  signSn = certSnDao.getMaxSn(beginTime);
            // The constant 6 and the null arguments are passed through as given to build this
            // certificate's directory and OCSP information.
            LdapOcspUrlVO signLdapOcspUrlVO = crlTemplateService.getDirAndOcspUrl(signSn, dn, caInfoVO, null, 6, null, null, null);
            signExtensions = ExtensionUtil.updateExtension(signExtensions, signLdapOcspUrlVO, dn, signPublicKey);
            // Both certificates are signed by hsmService with the template's signing algorithm and
            // the same validity window.
            X509Certificate newSignCert = hsmService.genX509Certificate(dn, signSn, beginTime, afterTime, caInfoVO, null, signPublicKey, signExtensions,templateInfoVO.getSignAlg());
            //加密证书
            BigInteger  encSn = certSnDao.getMaxSn(beginTime); //需要重新获取加密证书的sn号。
            LdapOcspUrlVO encLdapOcspUrlVO = crlTemplateService.getDirAndOcspUrl(encSn, dn, caInfoVO, null, 6, null, null, null);
            encExtensions = ExtensionUtil.updateExtension(encExtensions, encLdapOcspUrlVO, dn, encPublicKey);
            X509Certificate newEncCert = hsmService.genX509Certificate(dn, encSn, beginTime, afterTime, caInfoVO, null, encPublicKey, encExtensions,templateInfoVO.getSignAlg());

            //保存证书入库
            ManageCertDataDO signManageCertDataDo = new ManageCertDataDO();
            ManageCertDataDO encManageCertDataDo = new ManageCertDataDO();
            // The existing admin-role link is found through the old signing certificate's data id.
            // updateCaAdminCert reuses that object for the new link, so a null result fails there
            // and is wrapped by the outer catch.
            AdminRoleDO caAdminRoleDO = adminRoleDao.getCaAdminCertByManageId(oldSignCertId); //查询角色信息

            // Fills only the encoded certificate text and create time of the two data rows; their
            // ids are set once the certificate rows are saved.
            buildManagerCertData(newSignCert, newEncCert, certDO, signManageCertDataDo, encManageCertDataDo);

            // Persists the new pair, links it to the old ids, writes the role link and records a
            // confirm-status task.
            updateCaAdminCert(caInfoVO.getCertId(), newSignCert, newEncCert, templateInfoVO, oldSignCertId, oldEncCertId, signManageCertDataDo, encManageCertDataDo, caAdminRoleDO, roleId);

            logger.info("更新CA管理员证书成功，newSignSn=" + CertUtil.writeObject(newSignCert) + ",newEncSn=" + newEncCert);

            // The success payload is built by enPEncCert from both new certificates and the
            // template key algorithm. The extra value is the old signing certificate's subject,
            // even when the DN was changed.
            return Result.success(CertUtil.enPEncCert(newSignCert,newEncCert,templateInfoVO.getKeyAlg()),CertUtil.getSubjectByX509Cert(oldSignCert));
        } catch (Exception e) {
            throw new ServiceException("更新管理类证书失败失败", e);
        }
    }

    /**
     * Reads the serial of the current server signing certificate and returns the standard detail
     * view for it as a SERVER_CERT. A missing row or a null sn yields CERT_NOT_EXIST.
     */
    public Result getCurrentCaServer() {
        try{
            Map<String, Object> map = caServerCertDao.getCurrentCaServerCertSn();
            if (null == map || null == map.get("sn")) {
                logger.info("获取CA服务器证书失败，服务器证书不存在");
                return Result.failure(ErrorEnum.CERT_NOT_EXIST);
            }
            // toString lets the sn column arrive as any type.
            String sn = map.get("sn").toString();
        	
            return raManagerCertService.getCertDetail(sn, CertTypeEnum.SERVER_CERT.getValue());
        }catch(Exception e){
            throw new ServiceException("获取当前CA服务器证书时异常", e);
        }
    }

    /**
     * Any failure, including format conversion in commonService, is rethrown as a DAOException.
     */
    public Object getCaServerCertList(Integer pageNo, Integer pageSize) {
        try{
            PageInfo pageInfo = caServerCertDao.querySubSystemList(pageNo,pageSize);
            return commonService.CertFormatConverse(pageInfo);
        }catch (Exception e){
            throw new DAOException("分页查询CA子系统列表时数据库异常", e);
        }
    }

    /**
     * Desc:更新服务器证书
     * Info： 签发成功后操作：
     *        1.作废原来的证书
     *        2.将新签发的证书和作废的证书关联
     *        3.修改密码机中的密钥，保证密钥的一致性
     * @return
     */
    public Result doUpdateCaServerCert(IssueRaCertVO issueRaCertVO) {
        try {
            // The old signing serial is the key for every lookup below and for the later
            // revocation.
            String oldSignSn = issueRaCertVO.getSn();
            // CA info is checked for null first, because its key algorithm is needed for the
            // certificate lookup.
            CaInfoVO caInfoVO = Constants.CA_INFO.get(Constants.ADMIN_CA_ID);
            if (null == caInfoVO) {
                logger.debug("更新CA服务器证书失败：未查到CA基本信息[{}]", issueRaCertVO);
                return Result.failure(ErrorEnum.CA_BASEINFO_GET_FAIL);
            }
            List<ManageCertDO> oldCerts  = managereCertDao.getCertsBySignSn(oldSignSn,caInfoVO.getKeyAlg()); //注意注意注意，这个地方是查询的旧证书
            if (null == oldCerts || oldCerts.size() == 0) {

                // With no active rows, the revoked table is checked first and then the outdated
                // table, to report a specific reason. If neither holds the serial, the generic
                // status error is returned.
                RevokedManageCertDO revokedCertDO = revokeManagerCertDao.getRevokManagerCertsBySn(oldSignSn);
                if(null!=revokedCertDO){
                    logger.debug("获取CA服务器证书信息失败：证书已经被撤销，signSn=[{}]", oldSignSn);
                    return Result.failure(ErrorEnum.CERT_ISSUE_STATUE_REVOKED);
                }
                OutdateManageCertDO outdateCertDO = outDateManagerCertDao.getOutDateManagerCertsBySn(oldSignSn);
                if(null!=outdateCertDO){
                    logger.debug("获取CA服务器证书信息失败：证书已经过期，signSn=[{}]", oldSignSn);
                    return Result.failure(ErrorEnum.CERT_ISSUE_STATUE_EXPIRED);
                }
                logger.debug("更新管理类证书：没有找到正常状态的证书，signSN=[{}]", issueRaCertVO.getSn());
                return Result.failure(ErrorEnum.CERT_ISSUE_STATUE_EXCEPTION);
            }

            ManageCertDO certDO = oldCerts.get(0); //找到要更新的证书
            //判断要更新的证书的状态
            if (certDO.getAfterTime().before(new Date())) {
                logger.debug("更新管理类证书：证书已经过期signSN=[{}]", issueRaCertVO.getSn());
                return Result.failure(ErrorEnum.CERT_ISSUE_STATUE_EXPIRED);
            }else if(certDO.getStatus() == 2){
                logger.debug("更新管理类证书：证书被冻结signSN=[{}]", issueRaCertVO.getSn());
                return Result.failure(ErrorEnum.CERT_ISSUE_STATUE_FREEZE);
            }
            // 获取模板信息
            TemplateDO templateDO = templateDao.getTemplateById(certDO.getTemplateId());
            if (null == templateDO) {
                logger.debug("更新CA服务器证书失败，模板不存在");
                return Result.failure(ErrorEnum.TEMPLATE_NOT_EXIST);
            }
            //模板状态
            if (TemplateStatusEnum.NORMAL.getValue() != templateDO.getStatus()) {
                logger.info("更新CA服务器证书失败：模板状态不正常，模板状态为[{}]", templateDO.getStatus());
                return Result.failure(ErrorEnum.TEMPLATE_STATUS_NOT_NORMAL);
            }

            // The base DN and CA certificate are needed for the DN suffix check and the validity
            // cap that follow.
            if (null == caInfoVO || StringUtils.isBlank(caInfoVO.getBaseDn()) || null == caInfoVO.getCaCert()) {
                logger.debug("更新CA服务器证书失败：未查到CA基本信息[{}]", issueRaCertVO);
                return Result.failure(ErrorEnum.CA_BASEINFO_GET_FAIL);
            }
            // 校验根证书是否过期
            if (caInfoVO.getCaCert().getNotAfter().before(new Date())) {
                logger.debug("更新CA服务器证书失败：CA根证书已过期[{}]", issueRaCertVO);
                return Result.failure(ErrorEnum.CA_ROOT_CERT_EXPIRED);
            }

            if (issueRaCertVO.isDnUpdate()) {
            	//校验DN合法性
                if (!issueRaCertVO.getCertDn().toLowerCase().endsWith(caInfoVO.getBaseDn().toLowerCase())) {
                    logger.debug("更新CA服务器证书失败：DN中的baseDn不正确[{}]", issueRaCertVO);
                    return Result.failure(ErrorEnum.BASEDN_ERROR);
                }
                try {
	                // The DN is rewritten in the request in its parsed X500Name form, so the new
	                // certificates are issued with that normalized string.
	                X500Name x500Name = DnUtil.getRFC4519X500Name(issueRaCertVO.getCertDn());
	                issueRaCertVO.setCertDn(x500Name.toString());
	            	} catch (Exception e) {
                    logger.debug("更新CA服务器证书失败：DN不符合X500规范[{}]", issueRaCertVO.getCertDn());
                    return Result.failure(ErrorEnum.DN_FORMAT_FAIL);
                }
            }

            //获取后续参数
            ManageCertDataDO certDataDO = managereCertDao.queryCertDataNoById(certDO.getId());
            ManageCertDataDO pairCertDataDO = managereCertDao.queryCertDataNoById(certDO.getPairCertId());
            // The same type-based pairing as in admin renewal decides which data row is the
            // signing half and which the encryption half.
            Long oldSignCertId = certDO.getType().intValue() == Constants.SIGN_CERT.intValue()? certDataDO.getId() : pairCertDataDO.getId();
            Long oldEncCertId = certDO.getType().intValue() != Constants.SIGN_CERT.intValue() ? certDataDO.getId():pairCertDataDO.getId();

            X509Certificate oldSignCert = certDO.getType().intValue() == Constants.SIGN_CERT.intValue()?CertUtil.getCertFromStr(certDataDO.getData()):CertUtil.getCertFromStr(pairCertDataDO.getData());
            X509Certificate oldEncCert = certDO.getType().intValue() == Constants.SIGN_CERT.intValue()?CertUtil.getCertFromStr(pairCertDataDO.getData()):CertUtil.getCertFromStr(certDataDO.getData());
            // The old public keys are the default; a key update below replaces both.
            PublicKey signPublicKey = oldSignCert.getPublicKey();
            PublicKey encPublicKey = oldEncCert.getPublicKey();

            //获取公钥（用户是否传递公钥，分别获取）
            KeyPair encKeyPair = null;
            KeyPair signKeyPair = null;

            //保存旧的密码机口令
            CaPwdBean oldCaPwdBean = caInfoVO.getCaServerPwdConfig();

            logger.info("更新服务器证书请求对象 sn ======================="+ issueRaCertVO.getSn());
                //如果 修改密钥库
            if (issueRaCertVO.isKeyUpdate()) {
                    //如果密码机发生了操作，key change 测验密码机读写密钥区域密码是否正确
                    if (null != issueRaCertVO.getKeyIndex() && issueRaCertVO.getKeyIndex().intValue() != oldCaPwdBean.getKeyIndex().intValue()
                            && caInfoVO.getKeyAlg() == AlgTypeEnum.SM2.getValue() && Constants.CRYPT_DEVICE_TYPE.intValue() == Constants.CRYPT_DEVICE_XDJA_HSM.intValue()) {
                        boolean flag = GMSSLSM2KeyUtils.getPrivateKeyAccessRightFromYunHsm(issueRaCertVO.getKeyIndex(), issueRaCertVO.getPrivateKeyPin());
                        if (!flag) {
                            logger.debug("更新ca服务器证书失败：密码机两码没有访问权限[{}]", issueRaCertVO);
                            return Result.failure(ErrorEnum.HSM_KEY_PIN_ERROR);
                        }
                    }
                    //获取最新的公钥
                    encKeyPair = hsmService.getCaServerCertKeyPair(templateDO.getKeyAlg(), templateDO.getKeySize(), issueRaCertVO.getKeyIndex(), false);
                    signKeyPair = hsmService.getCaServerCertKeyPair(templateDO.getKeyAlg(), templateDO.getKeySize(), issueRaCertVO.getKeyIndex(), true);
                    signPublicKey = signKeyPair.getPublic();
                    encPublicKey = encKeyPair.getPublic();
            }else{ //如果用户没有更改keyIndex和PrivateKeyPin（），那么获取用户当前的密码机口令
                if(caInfoVO.getKeyAlg() == AlgTypeEnum.SM2.getValue() && Constants.CRYPT_DEVICE_TYPE.intValue() == Constants.CRYPT_DEVICE_XDJA_HSM.intValue()){
                    CaPwdBean caPwdBean = caInfoVO.getCaServerPwdConfig();
                    issueRaCertVO.setKeyIndex(caPwdBean.getKeyIndex());
                    issueRaCertVO.setPrivateKeyPin(caPwdBean.getPrivateKeyPin());
                }
            }

            String dn = issueRaCertVO.isDnUpdate()? issueRaCertVO.getCertDn():CertUtil.getSubjectByX509Cert(oldSignCert);
            //获取有效期限
            X509Certificate rootCert = caInfoVO.getCaCert();
            Date beginTime = new Date();
            // Validity follows the same rule as admin renewal: the old signing notAfter, unless a
            // validity update asks IssueTimeUtil for a new end.
            Date afterTime = issueRaCertVO.isValidityUpdate()  ? IssueTimeUtil.getCertUpdateTime(issueRaCertVO.getValidity(),templateDO.getMaxValidity(),rootCert.getNotAfter(),oldSignCert.getNotAfter(),beginTime):oldSignCert.getNotAfter();
            List<Extension> signExtensions = CertUtil.genExtensions(oldSignCert);
            List<Extension> encExtensions = CertUtil.genExtensions(oldEncCert);
            //签发证书
            //签名证书
            BigInteger  signSn = certSnDao.getMaxSn(beginTime);
            LdapOcspUrlVO signLdapOcspUrlVO = crlTemplateService.getDirAndOcspUrl(signSn, dn, caInfoVO, null, 6, null, null, null);
            signExtensions = ExtensionUtil.updateExtension(signExtensions, signLdapOcspUrlVO, dn, signPublicKey);
            X509Certificate newSignCert =  hsmService.genX509Certificate(dn, signSn,beginTime ,afterTime, caInfoVO, null, signPublicKey, signExtensions,templateDO.getSignAlg());
            // 加密证书（用新的时间sn）
            BigInteger  encSn = certSnDao.getMaxSn(beginTime); //需要重新获取加密证书的sn号。
            LdapOcspUrlVO encLdapOcspUrlVO = crlTemplateService.getDirAndOcspUrl(encSn, dn, caInfoVO, null, 6, null, null, null);
            encExtensions = ExtensionUtil.updateExtension(encExtensions, encLdapOcspUrlVO, dn, encPublicKey);
            X509Certificate newEncCert =  hsmService.genX509Certificate(dn, encSn,beginTime ,afterTime, caInfoVO, null, encPublicKey, encExtensions,templateDO.getSignAlg());

            //保存新的服务器私钥并更新缓存
            if(issueRaCertVO.isKeyUpdate() && null != signKeyPair.getPrivate() && null!=encKeyPair.getPrivate() ){
                hsmService.saveCaServerPrivateKey(newSignCert, signKeyPair.getPrivate(), newEncCert, encKeyPair.getPrivate());
                updteCacheSoftServerCert(newSignCert,newEncCert,signKeyPair.getPrivate(), encKeyPair.getPrivate(),caInfoVO);

            }

            //作废原来的证书
            raManagerCertService.doRevokeManageDoubleCert(issueRaCertVO.getSn(),caInfoVO.getKeyAlg(), 4,"证书更新");
            //保存新的证书
            caServerCertDao.updateIsCurrent(oldSignCertId);
            saveCAServerCert(caInfoVO.getCertId(),newEncCert,newSignCert,templateDO,oldSignCertId,oldEncCertId,templateDO.getIssueCertType());

            //修改tomcat-https端口,这里传递参数注意给空的情况，这样就是表面签名密钥没有更新，可以去获取密码机口令。

            if(issueRaCertVO.isKeyUpdate()){
                // A key update passes the freshly generated private keys. Otherwise the cached
                // soft-server keys from caInfoVO are used, or nulls when no cache bean exists.
                TomcatHttpsUtil.setTomcatHttpsPort(templateDO.getKeyAlg(), caInfoVO.getCertChain(), newSignCert, newEncCert, issueRaCertVO.getKeyIndex(), issueRaCertVO.getPrivateKeyPin(),ConfigUtil.getTomcatHttpsPort(environment),signKeyPair.getPrivate(), encKeyPair.getPrivate());
            }else{
                TomcatHttpsUtil.setTomcatHttpsPort(templateDO.getKeyAlg(), caInfoVO.getCertChain(), newSignCert, newEncCert, issueRaCertVO.getKeyIndex(), issueRaCertVO.getPrivateKeyPin(),ConfigUtil.getTomcatHttpsPort(environment),caInfoVO.getCaSoftServerPwdBean() == null?null:caInfoVO.getCaSoftServerPwdBean().getSignPrivateKey(), caInfoVO.getCaSoftServerPwdBean() == null?null:caInfoVO.getCaSoftServerPwdBean().getEncPrivateKey());
            }
            //将打包好证书链、更改的加密机信息，存放到配置文件中
            CaServerPwdUtil.saveCaServerPwdConfig(configFileService, issueRaCertVO.getKeyIndex(), issueRaCertVO.getPrivateKeyPin(),caInfoVO);

            logger.info("更新CA服务器证书成功，newSignCert=" + CertUtil.writeObject(newSignCert) + ",newEncCert=" + CertUtil.writeObject(newEncCert));
            //重启tomcat
            try {
                // The restart comes last. If it fails, the new certificates, revocation and
                // configuration are already written; the failure Result reports only the restart.
                TomcatUtil.restart();
            } catch (Exception e) {
                logger.error("重启tomcat失败",e);
                return Result.failure(ErrorEnum.REBOOT_SERVICE_FAIL);
            }
            // Returns the subject of the old certificate row that was found by serial.
            return Result.success(certDO.getSubject());
        } catch (Exception e) {
            throw new ServiceException("更新服务器证书失败", e);
        }
    }

    /**
     * 自动更新缓存中的服务器证书
     * @param signCert
     * @param encCert
     * @param signPirvateKey
     * @param encPirvateKey
     * @param caInfoVO
     */
    private  void  updteCacheSoftServerCert(X509Certificate signCert,X509Certificate encCert,PrivateKey signPirvateKey,PrivateKey encPirvateKey,CaInfoVO caInfoVO){
        // Mutates the shared CaInfoVO in place, creating the bean if absent. Later readers of
        // getCaSoftServerPwdBean, such as the non-key-update path of server renewal, then get
        // these certificates and keys.
        CaSoftServerPwdBean caSoftServerPwdBean = caInfoVO.getCaSoftServerPwdBean();
        if(caSoftServerPwdBean == null){
            caSoftServerPwdBean = new CaSoftServerPwdBean();
        }
        caSoftServerPwdBean.setEncCert(encCert);
        caSoftServerPwdBean.setSignCert(signCert);
        caSoftServerPwdBean.setEncPrivateKey(encPirvateKey);
        caSoftServerPwdBean.setSignPrivateKey(signPirvateKey);
        caInfoVO.setCaSoftServerPwdBean(caSoftServerPwdBean);
    }


    /**
     * Same as getCurrentCaServer but looks up the current server encryption certificate's serial.
     */
    public Result getCurrentCaServerEncCert() {
        try{
            Map<String, Object> map = caServerCertDao.getCurrentCaServerCertEncSn();
            if (null == map || null == map.get("sn")) {
                logger.info("获取CA服务器证书失败，服务器证书不存在");
                return Result.failure(ErrorEnum.CERT_NOT_EXIST);
            }
            String sn = map.get("sn").toString();
            return raManagerCertService.getCertDetail(sn, CertTypeEnum.SERVER_CERT.getValue());
        }catch(Exception e){
            throw new ServiceException("获取当前CA服务器证书时异常", e);
        }
    }


    /**
     * Builds the current server certificate bean from three sources: both certificates from the
     * server-certificate table, the remaining fields from the RSA server configuration, and both
     * private keys from hsmService. It returns null when the signing row is missing or empty, or
     * when either row has no data.
     */
    @Override
    public CaSoftServerPwdBean getCaCurrServerCert() {
        try {
            Map<String, Object> signCertMap = caServerCertDao.getCurrentCaSignServerCert();
            if(null == signCertMap || signCertMap.isEmpty()){
                return null;
            }
            Object signCertObj = signCertMap.get("data");
            if(null == signCertObj){
                return null;
            }
            String signCertData = signCertObj.toString();
            Map<String, Object> encCertMap = caServerCertDao.getCurrentCaEncServerCert();
            Object encCertObj = encCertMap.get("data");
            if(null == encCertObj){
                return null;
            }
            String encCertData = encCertObj.toString();

            X509Certificate signCert = CertUtil.getCertFromStr(signCertData);
            X509Certificate  encCert = CertUtil.getCertFromStr(encCertData);

            // The configuration bean is the base so its other settings survive; certificates and
            // private keys are then overwritten from the database and the HSM.
            CaSoftServerPwdBean caSoftServerPwdBean = configFileService.getCaRSAServerPwdConfig();
            if (null == caSoftServerPwdBean ) {
                caSoftServerPwdBean = new CaSoftServerPwdBean();
            }
            caSoftServerPwdBean.setSignCert(signCert);
            caSoftServerPwdBean.setEncCert(encCert);
            PrivateKey signPrivateKey =hsmService.getCaServerPrivateKey(true);
            PrivateKey encPrivateKey =hsmService.getCaServerPrivateKey(false);
            caSoftServerPwdBean.setSignPrivateKey(signPrivateKey);
            caSoftServerPwdBean.setEncPrivateKey(encPrivateKey);
            return caSoftServerPwdBean;
        } catch (Exception e) {
            throw new ServiceException("获取当前CA服务器证书实体异常", e);

        }

    }

    /**
     * Returns a new bean holding only the two server private keys read from hsmService; its
     * certificates are left unset.
     */
    public CaSoftServerPwdBean getCaCurrServerKey(String path) {
        try {
            //只通过密码机去取参数
            CaSoftServerPwdBean caSoftServerPwdBean = new CaSoftServerPwdBean();
            PrivateKey signPrivateKey =hsmService.getCaServerPrivateKey(true);
            PrivateKey encPrivateKey =hsmService.getCaServerPrivateKey(false);
            caSoftServerPwdBean.setSignPrivateKey(signPrivateKey);
            caSoftServerPwdBean.setEncPrivateKey(encPrivateKey);
            return caSoftServerPwdBean;

        } catch (Exception e) {
            throw new ServiceException("获取当前CA服务器私钥异常", e);

        }

    }


    /**
     * 保存当前证书
     */
    public void saveCAServerCert(Long caCertId, X509Certificate encCert, X509Certificate signCert,TemplateDO templateDO, Long oldSignCertId,
                                 Long oldEncCertId,Integer issueCertType) throws Exception {

        // Saves the encryption row first, then the signing row, reusing one ManageCertDO. The
        // signing row inherits every field and overrides only the serial, pair serial, pair id,
        // type, id and old id. For example, if the encryption row is saved with id A and the
        // signing row with id B, B points to A through pairCertId, and updatePairCertId(A, B) is
        // then called.
        List<ManageCertDataDO> manageCertDataDOList = new ArrayList<>();
        ManageCertDataDO signManageCertDataDO = new ManageCertDataDO();
        ManageCertDataDO encManageCertDataDO = new ManageCertDataDO();
        encManageCertDataDO.setData(CertUtil.writeObject(encCert));
        encManageCertDataDO.setGmtCreate(encCert.getNotBefore());

        signManageCertDataDO.setData(CertUtil.writeObject(signCert));
        // The signing data row's create time is taken from the encryption certificate's notBefore;
        // both certificates share one begin time when issued by doUpdateCaServerCert.
        signManageCertDataDO.setGmtCreate(encCert.getNotBefore());

        // 存入加密证书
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
        // Server certificates are stored in status 1 and already acknowledged, unlike admin
        // certificates, which updateCaAdminCert stores with the no-ack status.
        manageCertDO.setStatus(1);
        manageCertDO.setTemplateId(templateDO.getId());
        manageCertDO.setPairCertSn(signCert.getSerialNumber().toString(16));
        manageCertDO.setConfirmationStatus(Constants.ISSUE_CERT_OK_ACK);
        manageCertDO.setGmtCreate(encCert.getNotBefore());
        // oldCertId ties each new row to the half it replaces, giving a renewal chain per
        // certificate type.
        manageCertDO.setOldCertId(oldEncCertId);

        manageCertDO=  managereCertDao.save(manageCertDO);
        // Each data row takes the id of the certificate row just saved, so certificate and data
        // rows share ids.
        encManageCertDataDO.setId(manageCertDO.getId());
        manageCertDataDOList.add(encManageCertDataDO);

        // 存入签名证书
        manageCertDO.setSn(signCert.getSerialNumber().toString(16));
        manageCertDO.setPairCertSn(encCert.getSerialNumber().toString(16));
        // manageCertDO still holds the saved encryption row here, so its id becomes the signing
        // row's pair id before the id is replaced.
        manageCertDO.setPairCertId(manageCertDO.getId());
        manageCertDO.setType(Constants.SIGN_CERT);
        manageCertDO.setId(managerCertIdDao.getMaxId(date));
        manageCertDO.setOldCertId(oldSignCertId);
        manageCertDO=managereCertDao.save(manageCertDO);

        signManageCertDataDO.setId(manageCertDO.getId());
        manageCertDataDOList.add(signManageCertDataDO);


        // 服务器证书表添加数据

        CaServerCertDo caServerCertDo = new CaServerCertDo();
        // The server-certificate table row points at the new signing certificate's id and is
        // marked current.
        caServerCertDo.setGmtCreate(encCert.getNotBefore());
        caServerCertDo.setIsCurrent(ServerCertIsCurrentEnum.IS_CURRENT.getValue());
        caServerCertDo.setManageCertId(manageCertDO.getId());
        caServerCertDao.save(caServerCertDo);

        managereCertDao.updatePairCertId(manageCertDO.getPairCertId(),manageCertDO.getId());
        // Data rows are batch-saved only after both certificate rows exist and have their ids.
        managerCertDataDao.batchSave(manageCertDataDOList);
        // Queues a publish task for the signing id and encryption id; the constant 2 and the
        // template's issue type are passed as given.
        taskDataService.savePublishCert(manageCertDO.getId(), manageCertDO.getPairCertId(), 2, issueCertType);
    }

    /**
     * 组装数据
     * @param newSignCert
     * @param newEncCert
     * @param certDO
     * @param signManageCertDataDo
     * @param encManageCertDataDo
     * @throws Exception
     */
    private void  buildManagerCertData(X509Certificate newSignCert, X509Certificate newEncCert,
                                       ManageCertDO certDO, ManageCertDataDO signManageCertDataDo, ManageCertDataDO encManageCertDataDo) throws Exception{
        // Both data rows take the signing certificate's notBefore as create time; when called from
        // admin renewal, both certificates share that value.
        signManageCertDataDo.setGmtCreate(newSignCert.getNotBefore());
        signManageCertDataDo.setData(CertUtil.writeObject(newSignCert));
        encManageCertDataDo.setGmtCreate(newSignCert.getNotBefore());
        encManageCertDataDo.setData(CertUtil.writeObject(newEncCert));
    }


    /**
     * 插入CA管理员对应的证书关联表
     * @param     adminRoleDO  caAdminRoleDO
     */
    private void updateCaAdminCert(
            Long caCertId ,X509Certificate signCert,X509Certificate encCert,TemplateInfoVO templateInfoVO,Long oldSignCertId,
      Long oldEncCertId, ManageCertDataDO signManageCertDataDo, ManageCertDataDO encManageCertDataDo,
     AdminRoleDO adminRoleDO,Long roleId)throws Exception{

        // Follows the same two-row save as saveCAServerCert, with values from TemplateInfoVO and
        // confirmation set to no-ack. A role link replaces the server-certificate row, and a
        // confirm-status task replaces the publish task.
        List<ManageCertDataDO> manageCertDataDOList = new ArrayList<>();

        // 存入加密证书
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
        manageCertDO.setGmtCreate(signCert.getNotBefore());
        manageCertDO.setOldCertId(oldEncCertId);

        manageCertDO=  managereCertDao.save(manageCertDO);
        encManageCertDataDo.setId(manageCertDO.getId());
        manageCertDataDOList.add(encManageCertDataDo);

        // 存入签名证书
        manageCertDO.setSn(signCert.getSerialNumber().toString(16));
        manageCertDO.setPairCertSn(encCert.getSerialNumber().toString(16));
        manageCertDO.setPairCertId(manageCertDO.getId());
        manageCertDO.setType(Constants.SIGN_CERT);
        manageCertDO.setId(managerCertIdDao.getMaxId(date));
        manageCertDO.setOldCertId(oldSignCertId);
        manageCertDO=managereCertDao.save(manageCertDO);

        signManageCertDataDo.setId(manageCertDO.getId());
        manageCertDataDOList.add(signManageCertDataDo);

        // The old admin-role object is reused: its id and modified time are cleared, and it is
        // given the new role id and signing certificate id. The save therefore receives a row
        // without the old id, and the old link row is not modified here.
        adminRoleDO.setGmtCreate(signCert.getNotBefore());
        adminRoleDO.setRoleId(roleId);
        adminRoleDO.setManageCertId(manageCertDO.getId());
        adminRoleDO.setGmtModified(null);
        adminRoleDO.setId(null);
        adminRoleDao.save(adminRoleDO);
        // Links the encryption row back to the signing row: pairCertId is the encryption id and
        // the current id is the signing id.
        managereCertDao.updatePairCertId(manageCertDO.getPairCertId(),manageCertDO.getId());
        managerCertDataDao.batchSave(manageCertDataDOList);
        // Records a confirm-status task for the new signing certificate's id, with a null first
        // argument.
        taskDataService.saveCertConfirmStatus(null,signManageCertDataDo.getId());
    }

}
