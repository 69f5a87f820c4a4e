/*
 * Manages the local CA's own certificate: it lists the certificate history, builds a PKCS#10
 * request for a subordinate-CA key, shows and renews the root certificate, and imports a signed
 * chain that answers an earlier request. Each operation reads the shared cache entry
 * Constants.CA_INFO under ADMIN_CA_ID, and the renewal and import paths also replace it.
 * Certificate rows are kept through CaCertDao and key-access settings through ConfigFileService,
 * while HsmManager generates keys, requests and certificates. createP10 must run before
 * doImportCertChain, because it writes the key settings to Constants.TEMPORARY_LOCAL_CAPWD_PATH,
 * which the import reads back to match the public key and then deletes. Checks that fail return
 * Result.failure with an ErrorEnum, and most unexpected exceptions are wrapped in
 * ServiceException.
 */
package com.ralvalor.pki.ca.securitymanager.service.localca;

import com.ralvalor.pki.ca.certmanager.service.crltemplate.CrlTemplateService;
import com.ralvalor.pki.ca.certmanager.service.racert.RaManagerCertService;
import com.ralvalor.pki.ca.certmanager.service.racert.bean.CertTypeEnum;
import com.ralvalor.pki.ca.certmanager.service.task.TaskDataService;
import com.ralvalor.pki.ca.certmanager.service.template.TemplateService;
import com.ralvalor.pki.ca.certmanager.service.template.bean.TemplateInfoVO;
import com.ralvalor.pki.ca.certmanager.service.util.ExtensionUtil;
import com.ralvalor.pki.ca.core.Constants;
import com.ralvalor.pki.ca.core.ca.util.gm.cert.CertUtil;
import com.ralvalor.pki.ca.core.common.ErrorEnum;
import com.ralvalor.pki.ca.core.common.PageInfo;
import com.ralvalor.pki.ca.core.common.Result;
import com.ralvalor.pki.ca.core.configBasic.bean.CaPwdBean;
import com.ralvalor.pki.ca.core.configBasic.bean.KeyInfoBean;
import com.ralvalor.pki.ca.core.enums.AlgTypeEnum;
import com.ralvalor.pki.ca.core.enums.CertStatusEnum;
import com.ralvalor.pki.ca.core.enums.P10typeEnum;
import com.ralvalor.pki.ca.core.enums.PwdUsedEnum;
import com.ralvalor.pki.ca.core.enums.SignAlgTypeEnum;
import com.ralvalor.pki.ca.core.enums.TemplateStatusEnum;
import com.ralvalor.pki.ca.core.enums.TemplateTypeEnum;
import com.ralvalor.pki.ca.core.exception.ServiceException;
import com.ralvalor.pki.ca.core.pkcs7.P7bUtils;
import com.ralvalor.pki.ca.core.util.CertUtils;
import com.ralvalor.pki.ca.core.util.DnUtil;
import com.ralvalor.pki.ca.core.util.FileUtils;
import com.ralvalor.pki.ca.core.util.time.DateTimeUtil;
import com.ralvalor.pki.ca.core.util.time.IssueTimeUtil;
import com.ralvalor.pki.ca.core.vo.CaInfoVO;
import com.ralvalor.pki.ca.core.vo.IssueCaBaseInfo;
import com.ralvalor.pki.ca.core.vo.P10VO;
import com.ralvalor.pki.ca.hsm.manager.HsmManager;
import com.ralvalor.pki.ca.ldap.service.vo.LdapOcspUrlVO;
import com.ralvalor.pki.ca.manager.core.configfile.ConfigFileService;
import com.ralvalor.pki.ca.securitymanager.dao.CaCertDao;
import com.ralvalor.pki.ca.securitymanager.dao.CertSnDao;
import com.ralvalor.pki.ca.securitymanager.dao.DicDao;
import com.ralvalor.pki.ca.securitymanager.dao.dto.CaCertDTO;
import com.ralvalor.pki.ca.securitymanager.dao.model.CaCertDO;
import com.ralvalor.pki.ca.securitymanager.dao.model.CaDO;
import com.ralvalor.pki.ca.securitymanager.dao.model.RootCertDO;
import com.ralvalor.pki.ca.securitymanager.service.vo.BasicContrainsEnum;
import com.ralvalor.pki.ca.securitymanager.service.vo.OldAndNewDTO;
import com.ralvalor.pki.ca.securitymanager.service.vo.RootCaDetailDTO;
import com.ralvalor.pki.ca.securitymanager.service.vo.UpdateRootCertVO;
import com.ralvalor.pki.gmssl.crypto.utils.GMSSLSM2KeyUtils;
import com.ralvalor.pki.gmssl.sdf.yunhsm.utils.GMSSLSancHsmUtils;
import com.ralvalor.pki.gmssl.x509.utils.bean.YunHsmExceptionEnum;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.math.BigInteger;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * @description： 本机CA服务
 */
@Service
public class LocalCaServiceImpl implements LocalCaService {

    private Logger logger = LoggerFactory.getLogger(this.getClass());

    @Autowired
    private CaCertDao caCertDao;

    @Autowired
    private HsmManager hsmService;

    @Autowired
    private TemplateService templateService;

    /**
     * Serial number source: getMaxSn is called once for each certificate issued, so a root renewal
     * draws three serials (the new root and two cross certificates).
     */
    @Autowired
    private CertSnDao certSnDao;

    /**
     * Supplies the LdapOcspUrlVO that ExtensionUtil turns into extensions for every certificate
     * built during root renewal.
     */
    @Autowired
    CrlTemplateService crlTemplateService;

    @Autowired
    private TaskDataService taskDataService;

    @Autowired
    private RaManagerCertService raManagerCertService;

    @Autowired
    private ConfigFileService configFileService;

    /**
     * Base directory for request files; createP10 appends "p10/" with no separator, so the value
     * has to end with one.
     */
    @Value("${config.path}")
    private String configPath;

    @Autowired
    private DicDao dicDao;

    /**
     * Returns one page of the CA certificate history, with a readable signature algorithm name
     * added to each row.
     */
    @Override
    public Result getLocalCaHistoryList(Integer pageNo, Integer pageSize) {
        try {
            // 查询本机CA历史证书列表
            PageInfo pageInfo = caCertDao.getCaCertHistoryList(pageNo, pageSize);
            List<CaCertDTO> caCertDTOList = (List<CaCertDTO>) pageInfo.getDatas();
            for (CaCertDTO caCertDTO : caCertDTOList) {
                // signAlg is stored as the decimal string of a SignAlgTypeEnum value; a
                // non-numeric value makes parseInt throw, and the catch below wraps that in
                // ServiceException.
                caCertDTO.setSignAlgStr(SignAlgTypeEnum.getViewAlgName(Integer.parseInt(caCertDTO.getSignAlg())));
            }
            // The rows were changed in place, so this puts the same list back on the page object.
            pageInfo.setDatas(caCertDTOList);
            return Result.success(pageInfo);
        } catch (Exception e) {
            throw new ServiceException("查询本机CA历史证书列表失败", e);
        }
    }

    /**
     * Validates the DN, checks access to the key on the configured device, and asks HsmManager for
     * a SubCa request. It then saves the request as a file under configPath and saves the key
     * settings for the later chain import, and returns only the file name.
     */
    @Override
    public Result createP10(P10VO createP10VO) {
        /* dn信息合法性校验 */
        X500Name x500Name = null;
        try {
            // The DN is parsed before any device is touched, so a malformed DN fails fast with
            // DN_FORMAT_FAIL.
            x500Name = DnUtil.getRFC4519X500Name(createP10VO.getDn());
        } catch (Exception e) {
            logger.error("生成P10失败: DN不符合X500规范[{}]", createP10VO.getDn());
            return Result.failure(ErrorEnum.DN_FORMAT_FAIL);
        }

        // For the CRYPT_DEVICE_XDJA_HSM type the cached CA's key index and PIN are used only when
        // both are missing; if just one is given, no fallback happens and the access check below
        // sees that partial pair.
        if(Constants.CRYPT_DEVICE_TYPE.intValue() == Constants.CRYPT_DEVICE_XDJA_HSM.intValue()){
            //未指定keyIndex和pin时，使用本机CA的keyIndex和pin
            if (null == createP10VO.getKeyIndex() && StringUtils.isEmpty(createP10VO.getPrivateKeyPin())){
                CaInfoVO caInfoVO = Constants.CA_INFO.get(Constants.ADMIN_CA_ID);
                createP10VO.setKeyIndex(caInfoVO.getCaPwdBean().getKeyIndex());
                createP10VO.setPrivateKeyPin(caInfoVO.getCaPwdBean().getPrivateKeyPin());
            }

            //检查密钥索引、私钥pin和私钥权限是否都满足
            boolean flag = GMSSLSM2KeyUtils.getPrivateKeyAccessRightFromYunHsm(createP10VO.getKeyIndex(), createP10VO.getPrivateKeyPin());
            if (!flag) {
                logger.error("生成P10失败：信大捷安密码机两码没有访问权限[{}]", createP10VO);
                return Result.failure(ErrorEnum.HSM_KEY_PIN_ERROR);
            }
        }

        // For CRYPT_DEVICE_SWXA_HSM only the key index falls back to the cached CA's, and the
        // check is a connection test instead of a key-rights test; a failure still maps to
        // HSM_KEY_PIN_ERROR.
        if(Constants.CRYPT_DEVICE_TYPE.intValue() == Constants.CRYPT_DEVICE_SWXA_HSM.intValue()){
            if (null == createP10VO.getKeyIndex()){
                CaInfoVO caInfoVO = Constants.CA_INFO.get(Constants.ADMIN_CA_ID);
                createP10VO.setKeyIndex(caInfoVO.getCaPwdBean().getKeyIndex());
            }

            //验证三未信安密码机是否能连通
            YunHsmExceptionEnum yunHsmExceptionEnum = GMSSLSancHsmUtils.testConnect();
            if (yunHsmExceptionEnum.id != YunHsmExceptionEnum.NORMAL.id) {
                logger.error("生成P10失败：连接三未信安密码机异常[{}]", createP10VO);
                return Result.failure(ErrorEnum.HSM_KEY_PIN_ERROR);
            }
        }

        try {
            // CA生成P10
            PKCS10CertificationRequest p10 = hsmService.genP10(createP10VO, P10typeEnum.SubCa.getValue());

            // The name is "CertReq_" plus a timestamp from DateTimeUtil.dateToZipStr plus ".p10";
            // the caller gets only this name, not the directory.
            String p10Name = "CertReq_" + DateTimeUtil.dateToZipStr(new Date()) + ".p10";

            //将p10申请书写入文件
            CertUtil.writeObjToPem(p10, configPath + "p10/" + p10Name);

            //临时文件保存指定keyIndex，私钥pin
            KeyInfoBean keyInfoBean = new KeyInfoBean();
            CaPwdBean temporaryCaPwdBean = new CaPwdBean();
            // Spring copies the same-named properties, so the request's key index and private-key
            // PIN end up in the CaPwdBean written below.
            BeanUtils.copyProperties(createP10VO, temporaryCaPwdBean);
            keyInfoBean.setCaPwdBean(temporaryCaPwdBean);
            keyInfoBean.setKeyAlg(createP10VO.getAlg());
            keyInfoBean.setKeySize(createP10VO.getAlgLength());
            //如果加密设备为BC，则支持保存公钥对象
            if(Constants.CRYPT_DEVICE_TYPE.intValue() == Constants.CRYPT_DEVICE_BC.intValue()){
                // With the BC device there is no key index to read the public key from later, so
                // the key is taken from the request itself; doImportCertChain reads this field in
                // the BC case.
                keyInfoBean.setPublicKey(CertUtil.getPublicKeyFromP10(CertUtil.writeObject(p10)));
            }
            // A single fixed path is used, so a new request overwrites any earlier pending key
            // settings, and only the latest request can be matched on import.
            CertUtil.writeObjToPem(keyInfoBean, Constants.TEMPORARY_LOCAL_CAPWD_PATH);

            //将p10名称返回
            Map<String, String> map = new HashMap<>();
            map.put("p10Name", p10Name);
            return Result.success(map);
        } catch (Exception e) {
            throw new ServiceException("生成p10申请书失败",e);
        }
    }

    /**
     * Returns display details of the current root certificate, merged with the ROOT_CA template's
     * limits and the cached CA's base DN and remaining lifetime.
     */
    @Override
    public Result getRootCertDetail() {
        try{
            //判断本机CA是否是根CA
            if(!caCertDao.currentIsRootCa()) {
                logger.info("本机CA不是根CA,无法获取根CA信息");
                return Result.failure(ErrorEnum.PERMISSION_ACCESS_ERROR);
            }

            //组装返回结果
            RootCertDO rootCertDO = caCertDao.getCurrentRootCert();
            caCertDao.getCurrentCert();

            RootCaDetailDTO rootCaDetailDTO = new RootCaDetailDTO();
            // Fields with matching names are copied from the stored root row onto the result.
            BeanUtils.copyProperties(rootCertDO, rootCaDetailDTO);

            //页面显示签名算法名称
            if(String.valueOf(SignAlgTypeEnum.SM3_WITH_SM2.getValue()).equals(rootCertDO.getSignAlg())) {
                rootCaDetailDTO.setSignAlgStr((SignAlgTypeEnum.SM3_WITH_SM2.getAlgName()));
            } else if(String.valueOf(SignAlgTypeEnum.SHA256_WITH_ECDSA.getValue()).equals(rootCertDO.getSignAlg())) {
                rootCaDetailDTO.setSignAlgStr(SignAlgTypeEnum.SHA256_WITH_ECDSA.getAlgName());
            } else {
                rootCaDetailDTO.setSignAlgStr(SignAlgTypeEnum.SHA256_WITH_RSA.getAlgName());
            }

            //查询模板信息
            TemplateInfoVO templateInfoVO = templateService.getInnerTemplateByType(null, TemplateTypeEnum.ROOT_CA.getValue());
            if(null == templateInfoVO) {
                logger.info("查询模板信息结果：模板不存在[{}]", TemplateTypeEnum.ROOT_CA.getValue());
                return Result.failure(ErrorEnum.TEMPLATE_NOT_EXIST);
            } else {
                // Here a template that exists but is not NORMAL also yields TEMPLATE_NOT_EXIST,
                // while updateRootCert gives TEMPLATE_STATUS_IS_STOP for the same case.
                if(TemplateStatusEnum.NORMAL.getValue() != templateInfoVO.getStatus()) {
                    logger.info("查询模板信息结果：模板状态不正常，模板状态为[{}]",
                            templateInfoVO.getStatus());
                    return Result.failure(ErrorEnum.TEMPLATE_NOT_EXIST);
                }
            }

            //页面显示dn中的baseDn、有效期、私钥位数、算法
            CaInfoVO caInfoVO = Constants.CA_INFO.get(Constants.ADMIN_CA_ID);
            rootCaDetailDTO.setBaseDn(caInfoVO.getBaseDn());
            // Remaining time comes from the notAfter of the cached certificate, measured from now.
            rootCaDetailDTO.setRemainingTime(IssueTimeUtil.getCertRemainTime(caInfoVO.getCaCert().getNotAfter(), new Date()).intValue());
            rootCaDetailDTO.setMaxValidity(templateInfoVO.getMaxValidity());
            rootCaDetailDTO.setKeyAlgLength(templateInfoVO.getKeySize());

            return Result.success(rootCaDetailDTO);
        } catch (BeansException e) {
            throw new ServiceException("获取根CA详情失败", e);
        }
    }

    /**
     * Renews the current root: it issues a new self-signed certificate, optionally with a new DN,
     * validity or key, plus two cross certificates between the old and new keys. It stores the new
     * row as current and then swaps the cache entry and the saved key-access settings. It returns
     * the old subject.
     */
    @Override
    public Result updateRootCert(UpdateRootCertVO updateRootCertVO) {
        try{
            /* 判断证书是否为当前的根CA证书 */
            if(!caCertDao.isCurrent(updateRootCertVO.getSn())
                    || !caCertDao.isRootCa(updateRootCertVO.getSn(), Constants.ADMIN_CA_ID)) {
                logger.info("本机CA不是根CA,无法获取根CA信息");
                return Result.failure(ErrorEnum.PERMISSION_ACCESS_ERROR);
            }

            //查询模板信息
            TemplateInfoVO templateInfoVO = templateService.getInnerTemplateByType(null, TemplateTypeEnum.ROOT_CA.getValue());
            OldAndNewDTO oldAndNewDTO = new OldAndNewDTO();
            if(null == templateInfoVO) {
                logger.info("查询模板信息结果：模板不存在[{}]", TemplateTypeEnum.ROOT_CA.getValue());
                return Result.failure(ErrorEnum.TEMPLATE_NOT_EXIST);
            } else {
                if(TemplateStatusEnum.NORMAL.getValue() != templateInfoVO.getStatus()) {
                    logger.info("查询模板信息结果：模板状态不正常，模板状态为[{}]",
                            templateInfoVO.getStatus());
                    return Result.failure(ErrorEnum.TEMPLATE_STATUS_IS_STOP);
                }
            }
            CaInfoVO caInfoVO = Constants.CA_INFO.get(Constants.ADMIN_CA_ID);
            if(null == caInfoVO || StringUtils.isBlank(caInfoVO.getBaseDn())) {
                logger.error("更新CA根证书失败：未查到CA基本信息[{}]",updateRootCertVO);
                return Result.failure(ErrorEnum.CA_BASEINFO_GET_FAIL);
            }

            //保存退回此次更新需要的私钥、公钥、密码机访问密码等数据
            CaInfoVO oldCaInfoVO = new CaInfoVO();
            // copyProperties makes a shallow copy, so oldCaInfoVO shares the CaPwdBean,
            // certificate and key objects with the cached entry.
            BeanUtils.copyProperties(caInfoVO, oldCaInfoVO);
            // Work on a copy, so the cached entry changes only when the put below runs.
            caInfoVO = new CaInfoVO();
            BeanUtils.copyProperties(oldCaInfoVO, caInfoVO);

            //保存一份旧配置文件，以备回滚用
            configFileService.saveOldCaPwdConfig(oldCaInfoVO.getCaPwdBean());
            Integer oldKeyIndex = oldCaInfoVO.getCaPwdBean().getKeyIndex();
            PublicKey oldPublicKey = null;
            // With BC the old public key comes from the cached key pair; with a device it is read
            // at the old key index, using the template's algorithm and key size.
            if(Constants.CRYPT_DEVICE_TYPE.intValue() == Constants.CRYPT_DEVICE_BC.intValue()) {
                oldPublicKey = oldCaInfoVO.getKeyPair().getPublic();
            } else {
                //获取加密设备中索引的公钥
                oldPublicKey = hsmService.getSignPublicKeyByCryptyDevice(oldCaInfoVO.getCaPwdBean().getKeyIndex(),
                        PwdUsedEnum.ROOT_CERT_TYPE.getValue(), templateInfoVO.getKeyAlg(), templateInfoVO.getKeySize(),
                        1, Constants.ADMIN_CA_ID);
            }

            oldAndNewDTO.setOldSubject(oldCaInfoVO.getSubject());
            oldAndNewDTO.setOldPrivateKey(oldCaInfoVO.getRootPrivateKey());
            oldAndNewDTO.setOldPublicKey(oldPublicKey);
            oldAndNewDTO.setOldCaPwdBean(oldCaInfoVO.getCaPwdBean());
            oldAndNewDTO.setOldCertBeforeTime(oldCaInfoVO.getCaCert().getNotBefore());
            oldAndNewDTO.setOldCertAfterTime(oldCaInfoVO.getCaCert().getNotAfter());

            //根据入参更新原有的信息到新的属性中
            oldAndNewDTO.setNewSubject(oldCaInfoVO.getSubject());
            oldAndNewDTO.setNewPrivateKey(oldCaInfoVO.getRootPrivateKey());
            oldAndNewDTO.setNewCaPwdBean(oldCaInfoVO.getCaPwdBean());
            oldAndNewDTO.setNewPublicKey(oldPublicKey);

            //判断是否修改DN中的内容
            if(StringUtils.isBlank(caInfoVO.getBaseDn())) {
                logger.error("更新CA根证书失败：未查到CA基本信息[{}]",updateRootCertVO);
                return Result.failure(ErrorEnum.CA_BASEINFO_GET_FAIL);
            }
            if(updateRootCertVO.getDnUpdate()) {
                // This is a case-insensitive suffix test: with base DN "O=Org,C=CN",
                // "CN=Root,O=Org,C=CN" passes and "CN=Root,O=Other,C=CN" fails with BASEDN_ERROR.
                if(!updateRootCertVO.getCertDn().toLowerCase().endsWith(caInfoVO.getBaseDn().toLowerCase())) {
                    logger.error("更新CA根证书失败：DN中的baseDn不正确[{}]",updateRootCertVO);
                    return Result.failure(ErrorEnum.BASEDN_ERROR);
                }
                //DN格式是否有误
                try {
                    DnUtil.getRFC4519X500Name(updateRootCertVO.getCertDn());
                } catch (Exception e) {
                    logger.error("初始化CA证书失败：DN不符合X500规范[{}]", updateRootCertVO.getCertDn());
                    return Result.failure(ErrorEnum.DN_FORMAT_FAIL);
                }
                oldAndNewDTO.setNewSubject(updateRootCertVO.getCertDn());
            }

            //判断是否修改有效期
            Date beforeTime = new Date();
            Date afterTime = caInfoVO.getCaCert().getNotAfter();
            if(updateRootCertVO.getValidityUpdate()) {
                //更新CA根证书有效期，不能超过模板最大有效期
                if(updateRootCertVO.getValidity() > templateInfoVO.getMaxValidity()) {
                    logger.error("延期天数超过模板最大有效期");
                    return Result.failure(ErrorEnum.TIME_BEYOND_VALIDITY_ERROR);
                }
                //求出新的有效期
                afterTime = new Date(beforeTime.getTime() + (updateRootCertVO.getValidity() * 24L * 60 * 60 * 1000));
            }
            oldAndNewDTO.setNewCertBeforeTime(beforeTime);
            oldAndNewDTO.setNewCertAfterTime(afterTime);

            /* 开始更新CA证书，先生成新CA证书 */
            BigInteger certSn = certSnDao.getMaxSn(beforeTime);

            //判断是否修改密码机密码
            CaPwdBean caPwdBean = caInfoVO.getCaPwdBean();
            Integer newKeyIndex = updateRootCertVO.getKeyIndex();
            // A key change happens when a different key index is given or when keyUpdate is set;
            // with a null index and keyUpdate false, the old key and CaPwdBean stay.
            if((newKeyIndex != null && (newKeyIndex.intValue() != oldKeyIndex.intValue())) || updateRootCertVO.isKeyUpdate()) {
                //如果当前选中的是信大捷安加密机，需要验证是否有访问密钥权限
                if(Constants.CRYPT_DEVICE_TYPE.intValue() == Constants.CRYPT_DEVICE_XDJA_HSM.intValue()) {
                    boolean flag = GMSSLSM2KeyUtils.getPrivateKeyAccessRightFromYunHsm(updateRootCertVO.getKeyIndex(), updateRootCertVO.getPrivateKeyPin());
                    if(!flag) {
                        logger.error("更新根证书失败：信大捷安密码机两码没有访问权限[{}]", updateRootCertVO);
                        return Result.failure(ErrorEnum.HSM_KEY_PIN_ERROR);
                    }
                    // A new CaPwdBean is built only for the two device types; with BC, caPwdBean
                    // stays the cached one.
                    caPwdBean = new CaPwdBean(updateRootCertVO.getKeyIndex(), updateRootCertVO.getPrivateKeyPin());
                }
                //如果当前选中的是三未信安密码机，需要验证是否能连接
                if(Constants.CRYPT_DEVICE_TYPE.intValue() == Constants.CRYPT_DEVICE_SWXA_HSM.intValue()){
                    YunHsmExceptionEnum yunHsmExceptionEnum = GMSSLSancHsmUtils.testConnect();
                    if (YunHsmExceptionEnum.NORMAL.id != yunHsmExceptionEnum.id) {
                        logger.error("更新根证书失败：获取三未信安密码机异常[{}]", updateRootCertVO);
                        return Result.failure(ErrorEnum.HSM_KEY_PIN_ERROR);
                    }
                    caPwdBean = new CaPwdBean(updateRootCertVO.getKeyIndex(), updateRootCertVO.getPrivateKeyPin());
                }
                //清空缓存中的原私钥
                caInfoVO.setRootPrivateKey(null);
                //通过新的索引获取新的公钥
                oldAndNewDTO.setNewPublicKey(hsmService.getSignPublicKeyByCryptyDevice(updateRootCertVO.getKeyIndex(),
                        PwdUsedEnum.ROOT_CERT_TYPE.getValue(), templateInfoVO.getKeyAlg(), templateInfoVO.getKeySize(),
                        1, Constants.ADMIN_CA_ID));
                // The call above runs for BC as well, and there it places a new private key in the
                // cached entry.
                if(Constants.CRYPT_DEVICE_TYPE.intValue() == Constants.CRYPT_DEVICE_BC.intValue()) {
                    // BC leaves the new private key in the cached entry: move it to the copy and give the cache its old key back.
                    CaInfoVO cachedCaInfoVO = Constants.CA_INFO.get(Constants.ADMIN_CA_ID);
                    caInfoVO.setRootPrivateKey(cachedCaInfoVO.getRootPrivateKey());
                    cachedCaInfoVO.setRootPrivateKey(oldCaInfoVO.getRootPrivateKey());
                }
                // With a device the copy's private key stays null, so later signing goes through
                // the key index and PIN in issueCaBaseInfo.
                oldAndNewDTO.setNewPrivateKey(caInfoVO.getRootPrivateKey());
            }
            oldAndNewDTO.setNewCaPwdBean(caPwdBean);

            //获取证书基本信息中的扩展项，进行新的扩展信息添加
            LdapOcspUrlVO ldapOcspUrlVO = crlTemplateService.getDirAndOcspUrl(certSn, oldAndNewDTO.getNewSubject(), caInfoVO, null, 1, null, null, null);

            // The extensions come from the ROOT_CA template, built with the new public key and
            // subject and with this serial's directory and OCSP URLs.
            List<Extension> extensions = ExtensionUtil.changeExtensionFormat(templateInfoVO.getExtensions(), null, oldAndNewDTO.getNewPublicKey(), oldAndNewDTO.getNewSubject(), ldapOcspUrlVO, true);
            // Only the working copy changes here; the cached entry keeps the old key settings and
            // subject until the put below.
            caInfoVO.setCaPwdBean(caPwdBean);
            caInfoVO.setSubject(oldAndNewDTO.getNewSubject());

            // issueCaBaseInfo carries both the device key index and PIN and the software private
            // key (tempPrivateKey), which is null for devices.
            IssueCaBaseInfo issueCaBaseInfo = new IssueCaBaseInfo();
            issueCaBaseInfo.setKeyIndex(oldAndNewDTO.getNewCaPwdBean().getKeyIndex());
            issueCaBaseInfo.setKeyPwd(oldAndNewDTO.getNewCaPwdBean().getPrivateKeyPin());
            issueCaBaseInfo.setSubject(oldAndNewDTO.getNewSubject());
            issueCaBaseInfo.setTempPrivateKey(caInfoVO.getRootPrivateKey());

            // The new root is self-signed with the template's signature algorithm over the new
            // subject, key and validity window.
            X509Certificate rootCert = hsmService.genRootX509Certificate(oldAndNewDTO.getNewSubject(), certSn, beforeTime, afterTime,
                    oldAndNewDTO.getNewPublicKey(), issueCaBaseInfo, extensions, templateInfoVO.getSignAlg());

            //先生成证书信息保存到数据库中
            templateInfoVO = templateService.getInnerTemplateByType(null, TemplateTypeEnum.ROOT_CA.getValue());
            CaCertDO caCertDO = completeRootCert(rootCert, templateInfoVO, oldAndNewDTO, caInfoVO);
            caCertDO.setCaId(caInfoVO.getCaId());

            //修改原有的证书为非当前
            CaCertDO oldCaCertDO = caCertDao.getCurrentCaCert();
            caCertDO.setOldCertId(oldCaCertDO.getId());
            caCertDao.setIsCurrent(oldCaCertDO.getId(), CaDO.CaMasterEnum.NO.getValue());

            //保存新证书
            caCertDO = caCertDao.save(caCertDO);

            //替换缓存中的证书信息、证书密码信息、DN信息等
            caInfoVO.setCaCert(rootCert);
            // Same-named fields from the saved row overwrite the copy, keeping subject and ids in
            // step with the database.
            BeanUtils.copyProperties(caCertDO, caInfoVO);
            caInfoVO.setCertId(caCertDO.getId());
            // This is the only point where the cached entry is replaced, so earlier returns leave
            // the cache as it was.
            Constants.CA_INFO.put(Constants.ADMIN_CA_ID, caInfoVO);
            // This runs whenever the copy still holds a software private key, so the key is stored
            // against the new certificate.
            if(caInfoVO.getRootPrivateKey() != null) {
                //保存新的根私钥
                hsmService.saveRootPrivateKey(rootCert, caInfoVO.getRootPrivateKey());
            }

            //证书密码信息保存到配置文件中
            configFileService.saveCaPwdConfig(caPwdBean);
            // Records a sync status entry for the new certificate row with status NORMAL.
            taskDataService.saveSyncStatusCert(caCertDO.getId(), null, 5, CertStatusEnum.NORMAL.getValue(),
                    null, new Date());
            // The old subject is returned as extra data next to the success flag.
            return Result.success(null, oldAndNewDTO.getOldSubject());
        } catch (Exception e) {
            throw new ServiceException("更新根CA证书失败", e);
        }
    }

    /**
     * Installs a signed chain for the key prepared by createP10. The chain must verify, carry the
     * base DN, contain the requested public key and keep the old certificate's basic-constraints
     * value; the new certificate then becomes current in the database, the cache and the key
     * settings.
     */
    @Override
    public Result doImportCertChain(byte[] bytes) {
        try {
            /**
             * 验证p7b是否正确
             * 验证证书DN中的baseDn是否正确
             * 验证此证书中的公钥和P10申请书中的公钥是一致的
             * 验证证书是CA证书且BasicContrains与旧证书保持一致
             */
            Result result = CertUtils.verifyCertChain(bytes);
            if(!result.isSuccess()) return result;
            X509Certificate cert = ((List<X509Certificate>)result.getInfo()).get(0);
            CaInfoVO caInfoVO = Constants.CA_INFO.get(Constants.ADMIN_CA_ID);
            if(!CertUtil.getSubjectByX509Cert(cert).toLowerCase().endsWith(caInfoVO.getBaseDn().toLowerCase())) {
                logger.error("导入证书失败：DN中的baseDn不正确[{}]", CertUtil.getSubjectByX509Cert(cert));
                return Result.failure(ErrorEnum.BASEDN_ERROR);
            }
            KeyInfoBean keyInfoBean = null;
            try {
                //读取P10申请书时保存的密钥信息
                keyInfoBean = this.readObjFromFile(Constants.TEMPORARY_LOCAL_CAPWD_PATH);
            } catch (Exception e) {
                return Result.failure(ErrorEnum.IMPORT_SUB_CA_CERT_CHAIN_NEED_CREATE_SUB_CA_APPLY);
            }

            PublicKey publicKey = null;
            // With a device the public key is read again at the saved key index; with BC the key
            // saved in the file at request time is used.
            if(Constants.CRYPT_DEVICE_TYPE.intValue() != Constants.CRYPT_DEVICE_BC.intValue()) {
                publicKey = hsmService.getSignPublicKeyByCryptyDevice(keyInfoBean.getCaPwdBean().getKeyIndex(), PwdUsedEnum.ROOT_CERT_TYPE.getValue(),
                        keyInfoBean.getKeyAlg(), keyInfoBean.getKeySize(), 1, Constants.ADMIN_CA_ID);
            } else {
                publicKey = keyInfoBean.getPublicKey();
            }
            //验证公钥是否相同
            if(!(new String(publicKey.getEncoded())).equals(new String(cert.getPublicKey().getEncoded()))) {
                logger.info("导入证书链失败:证书中的公钥和P10申请书中的公钥不一致");
                return Result.failure(ErrorEnum.PUBLIC_KEY_IS_NOT_MATCH_ERROR);
            }

            //获取旧证书
            X509Certificate oldCert = CertUtil.getCertFromStr(caCertDao.getCurrentCaCert().getCert());
            //新证书必须是CA证书
            if(cert.getBasicConstraints() == BasicContrainsEnum.NOT_IS_CA.getKey()) {
                logger.info("导入证书链失败：证书不是CA证书");
                return Result.failure(ErrorEnum.IS_NOT_CA_CERT);
            }
            // The path length must match exactly; for example, an old value of 0 against an
            // unlimited new one is rejected with PATH_LENGTH_IS_NOT_MATCH.
            if(oldCert.getBasicConstraints() != cert.getBasicConstraints()) {
                logger.info("导入证书链失败：导入证书与旧证书的path_length不一致");
                return Result.failure(ErrorEnum.PATH_LENGTH_IS_NOT_MATCH);
            }

            /* 一切校验合法后开始更新CA证书信息 */
            CaCertDO caCertDO = assemblingByCaCert(cert, keyInfoBean, null);
            caCertDO.setCertChain(new String(bytes));
            //将原有的证书修改为非当前
            caCertDao.setIsCurrent(caInfoVO.getCertId(), CaDO.CaMasterEnum.NO.getValue());

            caCertDO = caCertDao.save(caCertDO);

            //若选用的是软密，则保存新的密钥
            if(Constants.CRYPT_DEVICE_TYPE.equals(Constants.CRYPT_DEVICE_BC)){
                PrivateKey privateKey = CertUtils.readPrivateKeyByPath(Constants.CA_CERT_PRIVATE_PATH + "tmpPrivate.key");
                hsmService.saveRootPrivateKey(cert, privateKey);
                caInfoVO.setRootPrivateKey(privateKey);
                //保存之后删除临时私钥
                FileUtils.deleteFileByPath(Constants.CA_CERT_PRIVATE_PATH + "tmpPrivate.key");
            }

            //替换缓存中的证书信息
            caInfoVO.setCaCert(cert);
            //删除生成p10时临时保存的信息
            this.deleteFile(Constants.TEMPORARY_LOCAL_CAPWD_PATH);

            // caInfoVO is the cached object itself, so these setters change the live entry before
            // it is put back.
            caInfoVO.setCaPwdBean(keyInfoBean.getCaPwdBean());
            configFileService.saveCaPwdConfig(keyInfoBean.getCaPwdBean());

            BeanUtils.copyProperties(caCertDO, caInfoVO);
            caInfoVO.setCertId(caCertDO.getId());
            Constants.CA_INFO.put(Constants.ADMIN_CA_ID, caInfoVO);

            return Result.success();
        } catch (Exception e) {
            throw new ServiceException("导入证书链失败", e);
        }
    }

    /**
     * Shows the current CA certificate through the RA certificate service, looked up by the stored
     * serial.
     */
    @Override
    public Result viewCertDetail() {
        try {
            CaCertDO caCertDO = caCertDao.getCurrentCert();
            return raManagerCertService.getCertDetail(caCertDO.getSn(), CertTypeEnum.CA_CERT.getValue());
        } catch (Exception e) {
            throw new ServiceException("查看证书详情失败",e);
        }
    }

    /**
     * 将CA证书组装为数据库对象CaCert
     * @param cert X509格式的证书
     * @param keyInfoBean 密钥信息
     * @param templateInfoVO 模板信息
     * @return CaCertDO本机CA证书数据库实体
     * @throws Exception
     */
    public CaCertDO assemblingByCaCert(X509Certificate cert, KeyInfoBean keyInfoBean, TemplateInfoVO templateInfoVO) throws Exception {
        // Builds an unsaved row marked current (VALID), with the serial stored as lowercase hex,
        // e.g. 255 becomes "ff".
        CaCertDO caCertDO = new CaCertDO();
        caCertDO.setBeforeTime(cert.getNotBefore());
        caCertDO.setAfterTime(cert.getNotAfter());
        caCertDO.setCert(CertUtil.writeObject(cert));
        caCertDO.setGmtModified(new Date());
        caCertDO.setGmtCreate(new Date());
        caCertDO.setIsCurrent(CaCertDO.CaCertCurrentEnum.VALID.getValue());
        caCertDO.setIssue(CertUtil.getIssuerByX509Cert(cert));
        caCertDO.setSn(cert.getSerialNumber().toString(16));
        caCertDO.setSubject(CertUtil.getSubjectByX509Cert(cert));
        caCertDO.setStatus(1);

        // The CA id and the key algorithm that picks the signature algorithm come from the cached
        // CA, not from this certificate.
        CaInfoVO caInfoVO = Constants.CA_INFO.get(Constants.ADMIN_CA_ID);
        caCertDO.setCaId(caInfoVO.getCaId());
        //没有模板信息时，使用密钥信息中的算法和长度
        if (null == templateInfoVO) {
            caCertDO.setPublicKeyAlg(keyInfoBean.getKeyAlg());
            caCertDO.setPrivateKeySize(keyInfoBean.getKeySize());
        } else {
            caCertDO.setPublicKeyAlg(templateInfoVO.getKeyAlg());
            caCertDO.setPrivateKeySize(templateInfoVO.getKeySize());
        }

        //根据密钥算法设置签名算法
        if(AlgTypeEnum.SM2.getValue() == caInfoVO.getKeyAlg()){
            caCertDO.setSignAlg(String.valueOf(SignAlgTypeEnum.SM3_WITH_SM2.getValue()));
        } else if(AlgTypeEnum.RSA.getValue() == caInfoVO.getKeyAlg()){
            caCertDO.setSignAlg(String.valueOf(SignAlgTypeEnum.getAlgValue(cert.getSigAlgName())));
        } else {
            //使用SHA256_ECDSA 进行签名
            caCertDO.setSignAlg(String.valueOf(SignAlgTypeEnum.SHA256_WITH_ECDSA.getValue()));
        }

        return caCertDO;
    }

    /**
     * Builds the new root's row and adds two cross certificates: old key certified by the new key,
     * and new key certified by the old key.
     */
    private CaCertDO completeRootCert(X509Certificate rootCert, TemplateInfoVO templateInfoVO, OldAndNewDTO oldAndNewDTO, CaInfoVO caInfoVO) throws Exception {
        CaCertDO caCertDO = assemblingByCaCert(rootCert, null, templateInfoVO);
        List<X509Certificate> x509CertificateList = new ArrayList<>();
        x509CertificateList.add(rootCert);
        // The stored chain holds only the new self-signed root.
        caCertDO.setCertChain(P7bUtils.createCertChainByCerts(x509CertificateList));

        Date nowTime = new Date();
        // caInfo is a scratch issuer description reused for both cross certificates, switched from
        // the new key to the old key between them.
        CaInfoVO caInfo = new CaInfoVO();

        //生成证书：old-new
        BigInteger oldWithNewSn = certSnDao.getMaxSn(nowTime);
        LdapOcspUrlVO oldWithNewLdapOcspUrlVO = crlTemplateService.getDirAndOcspUrl(oldWithNewSn, oldAndNewDTO.getOldSubject(),caInfoVO, null, 1, null, null, null);
        List<Extension> oldWithNewExtensions = ExtensionUtil.changeExtensionFormat(templateInfoVO.getExtensions(), null, oldAndNewDTO.getOldPublicKey(), oldAndNewDTO.getOldSubject(), oldWithNewLdapOcspUrlVO, true);

        // The old-with-new certificate is signed with the new key and new subject as issuer, over
        // the old subject, old public key and old validity window.
        caInfo.setRootPrivateKey(oldAndNewDTO.getNewPrivateKey());
        caInfo.setCaPwdBean(oldAndNewDTO.getNewCaPwdBean());
        caInfo.setSubject(oldAndNewDTO.getNewSubject());

        X509Certificate oldWithNewCert = hsmService.genX509Certificate(oldAndNewDTO.getOldSubject(), oldWithNewSn,
                oldAndNewDTO.getOldCertBeforeTime(), oldAndNewDTO.getOldCertAfterTime(), caInfo, null,
                oldAndNewDTO.getOldPublicKey(), oldWithNewExtensions, templateInfoVO.getSignAlg());
        caCertDO.setOldWithNewCert(CertUtil.writeObject(oldWithNewCert));

        //生成证书：new-old
        BigInteger newWithOldSn = certSnDao.getMaxSn(nowTime);
        LdapOcspUrlVO newWithOldLdapOcspUrlVo = crlTemplateService.getDirAndOcspUrl(newWithOldSn, oldAndNewDTO.getNewSubject(), caInfoVO,null, 1, null, null, null);
        List<Extension> newWithOldExtensions = ExtensionUtil.changeExtensionFormat(templateInfoVO.getExtensions(), null, oldAndNewDTO.getNewPublicKey(), oldAndNewDTO.getNewSubject(), newWithOldLdapOcspUrlVo, true);

        // For new-with-old the issuer becomes the old key and subject, certifying the new public
        // key.
        caInfo.setRootPrivateKey(oldAndNewDTO.getOldPrivateKey());
        caInfo.setCaPwdBean(oldAndNewDTO.getOldCaPwdBean());
        caInfo.setSubject(oldAndNewDTO.getOldSubject());

        // The end date is the earlier of the two roots' notAfter: if the new root runs 3650 days
        // but the old one ends in 1000, this certificate ends at 1000 days.
        X509Certificate newWithOldCert = hsmService.genX509Certificate(oldAndNewDTO.getNewSubject(), newWithOldSn,
                oldAndNewDTO.getNewCertBeforeTime(), oldAndNewDTO.getNewCertAfterTime().getTime() < oldAndNewDTO.getOldCertAfterTime().getTime()?oldAndNewDTO.getNewCertAfterTime():oldAndNewDTO.getOldCertAfterTime(),
                caInfo, null, oldAndNewDTO.getNewPublicKey(), newWithOldExtensions, templateInfoVO.getSignAlg());

        caCertDO.setNewWithOldCert(CertUtil.writeObject(newWithOldCert));

        return caCertDO;
    }

    /**
     * 读取生成P10时保存在临时文件中的密钥信息
     * @param path 临时文件地址
     */
    private KeyInfoBean readObjFromFile(String path) throws Exception{
        KeyInfoBean keyInfoBean = null;
        File file = new File(path);
        FileInputStream in = null;
        ObjectInputStream objIn = null;
        // Reads a single serialized KeyInfoBean; a missing file raises FileNotFoundException,
        // which is logged and rethrown.
        try {
            in = new FileInputStream(file);
            objIn = new ObjectInputStream(in);
            // An IOException is logged and rethrown. Other failures, such as an unknown class
            // while reading, propagate to the caller as well.
            keyInfoBean = (KeyInfoBean)objIn.readObject();
        } catch (IOException e) {
            logger.error("文件读取临时密钥信息异常",e);
            throw e;
        }finally{
            try{
                // The file stream is closed before the object stream; a failure while closing is
                // only logged, so it never replaces the result or the original exception.
                if(null != in) in.close();
                if(null != objIn) objIn.close();
            }catch(Exception e){
                logger.error("关闭文件流异常", e);
            }
        }
        return keyInfoBean;
    }

    /**
     * Deletes a file if it exists; a failed delete is logged, not thrown, so callers continue.
     */
    private void deleteFile(String path){
        File file = new File(path);
        if(file.exists() && !file.delete()){
            logger.error("删除文件失败",new Exception("删除文件失败"));
        }
    }

    /**
     * 计算当前时间到指定日期相差的天数
     * @param after 日期
     */
    private int getValidity(String after){
        // Expects text such as "yyyy.MM.dd HH:mm:ss"; other formats fail to parse.
        DateFormat df = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
        int day = 0;
        try {
            Date now = new Date();
            Date afterDate = df.parse(after);

            long diff = afterDate.getTime() - now.getTime();     //时间差毫秒
            // Integer division truncates toward zero: 36 hours ahead gives 1, 36 hours past gives
            // -1, and anything under one day either way gives 0.
            day = (int)(diff / (1000 * 60 * 60 * 24));
        } catch (ParseException e) {
            // A parse failure is logged, and the method then returns 0, the same as a date less
            // than a day away.
            logger.error(e.getMessage(),e);
        }
        return day;
    }
}
