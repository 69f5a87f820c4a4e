/*
 * Manages user CAs that sit beside the admin CA. It lists them, issues self-signed root
 * certificates through HsmManager, renews roots together with cross certificates, and produces and
 * renews PKCS#10 requests for subordinate CAs before importing the chains that come back. State
 * lives in three places: the ca and ca-cert tables (CaDao, CaCertDao), files under
 * Constants.CA_CERT_PRIVATE_PATH/<caId>, and the shared Constants.CA_INFO map. That map holds the
 * admin CA under ADMIN_CA_ID and a per-CA IssueCaBaseInfo that the issuing methods fill, hand to
 * HsmManager and remove once the certificate is saved. A subordinate CA goes through
 * genSubUserCaP10 or updateSubUserCaGenP10, then downloadSubCaP10, then uploadUserCaCert, in that
 * order.
 */
package com.ralvalor.pki.ca.certmanager.service.userca;

import com.ralvalor.pki.ca.certmanager.dao.SubCaCertDao;
import com.ralvalor.pki.ca.certmanager.dao.models.SubCaCertDO;
import com.ralvalor.pki.ca.certmanager.service.crltemplate.CrlTemplateService;
import com.ralvalor.pki.ca.certmanager.service.task.TaskDataService;
import com.ralvalor.pki.ca.certmanager.service.template.TemplateService;
import com.ralvalor.pki.ca.certmanager.service.template.bean.TemplateInfoVO;
import com.ralvalor.pki.ca.certmanager.service.userca.bean.UpdateUserCaCertReq;
import com.ralvalor.pki.ca.certmanager.service.userca.bean.UpdateUserCaP10Req;
import com.ralvalor.pki.ca.certmanager.service.userca.bean.UserCaCertReq;
import com.ralvalor.pki.ca.certmanager.service.userca.bean.UserCaVO;
import com.ralvalor.pki.ca.certmanager.service.userca.bean.UserSubCaP10Req;
import com.ralvalor.pki.ca.certmanager.service.util.CertContentInfoUtil;
import com.ralvalor.pki.ca.certmanager.service.util.ExtensionUtil;
import com.ralvalor.pki.ca.certmanager.service.util.TemplateParamsUtil;
import com.ralvalor.pki.ca.core.Constants;
import com.ralvalor.pki.ca.core.ca.util.gm.cert.CertUtil;
import com.ralvalor.pki.ca.core.common.ErrorEnum;
import com.ralvalor.pki.ca.core.common.PageInfo;
import com.ralvalor.pki.ca.core.common.Result;
import com.ralvalor.pki.ca.core.configBasic.bean.CaPwdBean;
import com.ralvalor.pki.ca.core.enums.AlgTypeEnum;
import com.ralvalor.pki.ca.core.enums.CertStatusEnum;
import com.ralvalor.pki.ca.core.enums.SignAlgTypeEnum;
import com.ralvalor.pki.ca.core.enums.TemplateStatusEnum;
import com.ralvalor.pki.ca.core.exception.DAOException;
import com.ralvalor.pki.ca.core.exception.ServiceException;
import com.ralvalor.pki.ca.core.pkcs7.P7bUtils;
import com.ralvalor.pki.ca.core.util.CertUtils;
import com.ralvalor.pki.ca.core.util.DnUtil;
import com.ralvalor.pki.ca.core.util.FileUtils;
import com.ralvalor.pki.ca.core.util.json.JsonUtils;
import com.ralvalor.pki.ca.core.util.time.DateTimeUtil;
import com.ralvalor.pki.ca.core.util.time.IssueTimeUtil;
import com.ralvalor.pki.ca.core.vo.CaInfoVO;
import com.ralvalor.pki.ca.core.vo.IssueCaBaseInfo;
import com.ralvalor.pki.ca.hsm.manager.HsmManager;
import com.ralvalor.pki.ca.hsm.manager.bean.UserSubCaP10ReqDTO;
import com.ralvalor.pki.ca.ldap.service.vo.LdapOcspUrlVO;
import com.ralvalor.pki.ca.manager.core.configfile.ConfigFileService;
import com.ralvalor.pki.ca.securitymanager.dao.CaCertDao;
import com.ralvalor.pki.ca.securitymanager.dao.CaDao;
import com.ralvalor.pki.ca.securitymanager.dao.CertSnDao;
import com.ralvalor.pki.ca.securitymanager.dao.dto.UserCaBaseDTO;
import com.ralvalor.pki.ca.securitymanager.dao.dto.UserCaDTO;
import com.ralvalor.pki.ca.securitymanager.dao.model.CaCertDO;
import com.ralvalor.pki.ca.securitymanager.dao.model.CaDO;
import com.ralvalor.pki.ca.securitymanager.service.vo.BasicContrainsEnum;
import com.ralvalor.pki.ca.securitymanager.service.vo.OldAndNewDTO;
import com.ralvalor.pki.core.utils.DateUtils;
import com.ralvalor.pki.gmssl.crypto.init.GMSSLPkiCryptoInit;
import com.ralvalor.pki.gmssl.crypto.utils.GMSSLSM2KeyUtils;
import com.ralvalor.pki.gmssl.sdf.yunhsm.utils.GMSSLSancHsmUtils;
import com.ralvalor.pki.gmssl.x509.utils.bean.GMSSLCryptoType;
import com.ralvalor.pki.gmssl.x509.utils.bean.YunHsmExceptionEnum;

import java.io.File;
import java.math.BigInteger;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.bouncycastle.util.encoders.Base64;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 用户CA证书需求业务类
 */
@Service
public class UserCaServiceImpl implements UserCaService {
    private Logger logger= LoggerFactory.getLogger(this.getClass());

    @Autowired
    CaDao caDao;
    @Autowired
    CaCertDao caCertDao;
    @Autowired
    CertContentInfoUtil certContentInfoUtil;
    @Autowired
    TemplateService templateService;
    @Autowired
    HsmManager hsmManager;
    @Autowired
    CertSnDao certSnDao;
    @Autowired
    CrlTemplateService crlTemplateService;

    @Autowired
    ConfigFileService configFileService;
    @Autowired
    TaskDataService taskDataService;

    /**
     * Reference to the UserCaService bean itself. updateRootUserCa and uploadUserCaCert load
     * IssueCaBaseInfo through it with getIssueUserCaBaseInfoByCaId instead of a direct this-call.
     */
    @Autowired
    UserCaService userCaService;

    /**
     * Maps serial numbers of sub-CA certificates issued by this system to their template.
     * uploadUserCaCert uses it to decide whether an imported certificate is published.
     */
    @Autowired
    SubCaCertDao subCaCertDao;
    /**
     * Fetches one page from the DAO and replaces its raw UserCaBaseDTO rows with UserCaVO objects
     * whose status is recomputed from the expiry time. Any exception, including a date parse
     * failure, is logged and rethrown as ServiceException, so callers never get a failure Result
     * from here.
     */
    @Override
    public Result queryUserCaList(String userCaName, String subjectDn, Integer pageNo, Integer pageSize) {
        try {
            PageInfo pageInfo=caCertDao.getUserCaList(userCaName,subjectDn,pageNo,pageSize);
            // Unchecked cast: the page returned by getUserCaList is expected to carry
            // UserCaBaseDTO rows, and a different element type would fail inside the loop of the
            // helper.
            List<UserCaBaseDTO> listBaseDTOs=(List<UserCaBaseDTO>)pageInfo.getDatas();
            pageInfo.setDatas(getUseVOListFromBaseDTOList(listBaseDTOs));
            return Result.success(pageInfo);
        }catch (Exception e){
            logger.error("分页获取用户CA列表失败",e);
            throw new ServiceException("分页获取用户CA列表失败",e);
        }
    }
    /**
     * Converts rows one to one, keeping their order. When notAfterTime is blank, certStatus keeps
     * the VO default because the field is excluded from the copy. Otherwise a notAfter at or after
     * the current time gives NORMAL and an earlier one gives EXPIRE. For example, a notAfter one
     * second in the past yields EXPIRE. A malformed time string throws ParseException and stops
     * the whole conversion.
     */
    private List<UserCaVO> getUseVOListFromBaseDTOList(List<UserCaBaseDTO> listBaseDTOs) throws ParseException {

        List<UserCaVO> voList=new ArrayList<UserCaVO>();
        for(UserCaBaseDTO userCaBaseDTO:listBaseDTOs){

            UserCaVO userCaVO=new UserCaVO();
            //拷贝除证书状态外的全部属性，证书状态单独计算
            BeanUtils.copyProperties(userCaBaseDTO,userCaVO,new String[]{"certStatus"});
            //有失效时间时按失效时间计算证书状态
            if(StringUtils.isNotBlank(userCaBaseDTO.getNotAfterTime())) {
                // The comparison is >=, so a certificate whose notAfter equals the current time
                // still counts as NORMAL.
                if(DateTimeUtil.dateTimeStrToLong(userCaBaseDTO.getNotAfterTime())>=DateTimeUtil.getCurrentTime()) {
                    userCaVO.setCertStatus(CertStatusEnum.NORMAL.getValue());
                }else{
                    userCaVO.setCertStatus(CertStatusEnum.EXPIRE.getValue());
                }
            }
            voList.add(userCaVO);
        }
        return voList;
    }
    /**
     * Creates a root user CA. It checks the name is unused, loads the template, inserts the CA row
     * to obtain caId, and generates the key on the crypto device. It then validates the DN and
     * template parameters, signs a self-signed root through HsmManager and stores the certificate
     * record. Finally it queues publish and sync tasks. Failures before signing delete the CA row
     * and return a failure Result. Failures inside the signing block are wrapped in
     * ServiceException.
     */
    @Transactional
    @Override
    public Result genRootUserCa(UserCaCertReq userCaCertReq) {
        //查看用户CA名称是否唯一
        CaDO caByCaName = caDao.getCaByCaName(userCaCertReq.getUserCaName());
        // CA names must be unique across all CAs; an existing name is rejected before anything is
        // written.
        if(caByCaName!=null){
            logger.info("用户CA名称已存在：{}",caByCaName.getName());
            return Result.failure(ErrorEnum.USER_CA_NAME_NOT_UNIQUE);
        }
        //2.根据请求参数中的模板id，查询模板
        Result templateByIdResult= templateService.getTemplateById(Long.valueOf(userCaCertReq.getTemplateId()));
        if (!templateByIdResult.isSuccess()) {
            return Result.failure(ErrorEnum.TEMPLATE_NOT_EXIST);
        }
        //3.校验模板是否正常
        TemplateInfoVO templateInfoVO=(TemplateInfoVO) templateByIdResult.getInfo();
        //ECC不支持的模板算法
        if(AlgTypeEnum.NISTP256.getValue() == templateInfoVO.getKeyAlg() &&
                GMSSLCryptoType.SANC_HSM == GMSSLPkiCryptoInit.getCryptoType() ){
            logger.info("系统初始化-签发CA根证书失败，原因：根证书已经签发过");
            return Result.failure(ErrorEnum.UNSUPPORTED_ALGORITHM_EXCEPTION);
        }

        //4.前置管理数据库中增加用户CA-CA表，插入ca表记录，通过caId获取CA基本信息
        CaDO caDO=new CaDO();
        caDO.setName(userCaCertReq.getUserCaName());
        caDO.setBaseDn("");
        caDO.setType(CaDO.CaTypeEnum.ROOT_CA.getValue());
        caDO.setKeyAlg(templateInfoVO.getKeyAlg());
        caDO.setIsMaster(CaDO.CaMasterEnum.NO.getValue());
        caDO.setIssueCertType(templateInfoVO.getIssueCertType());
        caDO.setGmtCreate(new Date());
        caDO.setGmtModified(new Date());
        // saveCaInfo returns the persisted entity; its id is the caId used for the rest of the
        // method.
        caDO=caDao.saveCaInfo(caDO);

        //5.本地加密机生成用户CA密钥 ==》公钥传到证书服务供后续签发证书使用
        IssueCaBaseInfo issueCaBaseInfo=new IssueCaBaseInfo();
        // Request fields are copied by property name. Issuer is set to the subject DN because a
        // root certificate is self-signed.
        BeanUtils.copyProperties(userCaCertReq,issueCaBaseInfo);
        issueCaBaseInfo.setIssue(userCaCertReq.getSubjectDn());
        issueCaBaseInfo.setCaCertPublishType(templateInfoVO.getIssueCertType());
        Long caId=caDO.getId();
        // The issuing info is registered in CA_INFO under the new caId before the key and
        // certificate calls and is removed only after the certificate record is saved.
        Constants.CA_INFO.put(caId,issueCaBaseInfo);
        // Generates the CA key pair for the requested device index with the template's algorithm
        // and size. On failure the CA row is deleted and the device's own Result is returned
        // unchanged.
        Result publicKyeResult=hsmManager.genUserCaPublicKeyByCryptyDevice(userCaCertReq.getKeyIndex(),templateInfoVO.getKeyAlg(), templateInfoVO.getKeySize(), caId, false);
        if(!publicKyeResult.isSuccess()){
            caDao.deleteCaById(caId);
            return publicKyeResult;
        }
        PublicKey publicKey=(PublicKey) publicKyeResult.getInfo();

        //校验证书DN标注的组织机构、国家码是否与管理系统一致(获取subject，校验DN)
        CaInfoVO adminCaInfo = Constants.CA_INFO.get(Constants.ADMIN_CA_ID);
        // This check throws ServiceException instead of returning a Result, unlike the earlier
        // failures, which delete the CA row explicitly and return.
        Result result = checkIssueCertParams(userCaCertReq.getSubjectDn(), templateInfoVO, adminCaInfo,publicKey,userCaCertReq.getKeyIndex(),userCaCertReq.getKeyPwd());
        if(!result.isSuccess()){
            logger.info("不符合自签发根证书条件,自签发根证书失败 {}",result.getError().getDesc());
            throw new ServiceException("不符合自签发根证书条件,自签发根证书失败");
        }
        try{
            //6.加密机生成CA根证书
            //获取cdp/ocsp
            Date nowTime = new Date();

            // The notAfter is derived by IssueTimeUtil from the requested period, the template's
            // maximum validity and the shared issue time nowTime, which is also used as notBefore.
            Date afterTime = IssueTimeUtil.getCorrectTime(Long.valueOf(userCaCertReq.getPeriod()), templateInfoVO.getMaxValidity(), nowTime);

            // The serial number comes from certSnDao keyed by the issue time. The same value feeds
            // the URL lookup and the certificate, so the published locations and the serial agree.
            BigInteger sn = certSnDao.getMaxSn(nowTime);
            LdapOcspUrlVO ldapOcspUrlVO = crlTemplateService.getDirAndOcspUrl(sn, userCaCertReq.getSubjectDn(), adminCaInfo, issueCaBaseInfo, 1, templateInfoVO.getId(), templateInfoVO.getCrlTempId(),templateInfoVO.getOpenCrl());
            // Checks the request parameters against what the template requires. The info of a
            // successful result is the parameter map consumed by the extension builder below.
            Result validityResult= TemplateParamsUtil.validity(templateInfoVO, userCaCertReq.getParams());
            if (!validityResult.isSuccess()) {
                caDao.deleteCaById(caId);
                logger.info("签发下级CA证书失败：缺少模板需要参数");
                return Result.failure(ErrorEnum.MISSING_REQUIRED_PARAMETERS);
            }
            //获取证书扩展(在如当前场景中为根证书)
            List<Extension> extensions = ExtensionUtil.changeExtensionFormat(templateInfoVO.getExtensions(), (Map) validityResult.getInfo(), publicKey, userCaCertReq.getSubjectDn(), ldapOcspUrlVO, true);
            // The key index, pin and subject are set on the cached issuing info just before
            // signing, so genRootX509Certificate sees the final values.
            issueCaBaseInfo.setKeyIndex(userCaCertReq.getKeyIndex());
            issueCaBaseInfo.setKeyPwd(userCaCertReq.getKeyPwd());
            issueCaBaseInfo.setSubject(userCaCertReq.getSubjectDn());
            logger.info("临时打印日志信息：public:{},issueCaBaseInfo:{}",publicKey,issueCaBaseInfo.toString());
            // Signs the root with the CA's own key: subject and issuer are the same DN and the
            // certified key is the one generated above.
            X509Certificate rootCert = hsmManager.genRootX509Certificate(userCaCertReq.getSubjectDn(), sn, nowTime, afterTime,  publicKey, issueCaBaseInfo, extensions, templateInfoVO.getSignAlg());

            //保存用户CA根证书记录
            CaCertDO caCertDO=new CaCertDO();
            caCertDO.setCaId(caId);
            caCertDO.setAfterTime(rootCert.getNotAfter());
            caCertDO.setBeforeTime(rootCert.getNotBefore());
            caCertDO.setCert(CertUtil.writeObject(rootCert));
            caCertDO.setGmtCreate(new Date());
            caCertDO.setIsCurrent(CaCertDO.CaCertCurrentEnum.VALID.getValue());
            // A root's chain has a single certificate, so the PKCS#7 chain is built from rootCert
            // alone.
            List<X509Certificate> x509List=new ArrayList();
            x509List.add(rootCert);
            String certChainByCerts = P7bUtils.createCertChainByCerts(x509List);
            caCertDO.setCertChain(certChainByCerts);
            caCertDO.setIssue(CertUtil.getIssuerByX509Cert(rootCert));
            caCertDO.setTemplateId(Long.valueOf(userCaCertReq.getTemplateId()));
            caCertDO.setPrivateKeySize(templateInfoVO.getKeySize());
            caCertDO.setSignAlg(templateInfoVO.getSignAlg());
            caCertDO.setPublicKeyAlg(templateInfoVO.getKeyAlg());
            // Serials are stored as lowercase hexadecimal via BigInteger.toString(16); for example
            // serial 255 is stored as "ff". uploadUserCaCert uses the same form for lookups.
            caCertDO.setSn(rootCert.getSerialNumber().toString(16));
            caCertDO.setSubject(CertUtil.getSubjectByX509Cert(rootCert));
            // Status 1 marks a record that holds an issued certificate. genSubUserCaP10 stores 0
            // for a record still waiting for its certificate.
            caCertDO.setStatus(1);
            caCertDO.setKeyIndex(userCaCertReq.getKeyIndex());
            // The key password is stored encrypted (flag true). getIssueUserCaBaseInfoByCaId
            // decrypts it with flag false when it rebuilds the issuing info.
            caCertDO.setKeyPwd(configFileService.buildEncOrDecDate(true, userCaCertReq.getKeyPwd()));
            caCertDao.save(caCertDO);

            // A private key file is written only when the issuing info holds a temporary private
            // key object; this method does not set that field itself.
            if(issueCaBaseInfo.getTempPrivateKey() != null){
                //将私钥写入硬盘
                hsmManager.saveUserCaCertPrivateKey(caId,rootCert,issueCaBaseInfo.getTempPrivateKey());
            }

            // Dropping the cache entry forces the next user of this CA to reload it through
            // getIssueUserCaBaseInfoByCaId from the saved records.
            Constants.CA_INFO.remove(caId);
            //7.CA证书下发，并插入一条外部同步数据
            taskDataService.savePublishCert(caCertDO.getId(),null,3,templateInfoVO.getIssueCertType());
            //插入外部同步数据
            taskDataService.saveSyncStatusCert(caCertDO.getId(),null,5, CertStatusEnum.NORMAL.getValue(),
                null, new Date());
        }catch(Exception e){
            // Any failure from time calculation to task creation surfaces as ServiceException with
            // the cause attached.
            throw new ServiceException("签发CA根证书失败",e);
        }
        return Result.success();
    }

    /**
     * Renews a root user CA. It snapshots the old subject, key, pin pair and validity into
     * OldAndNewDTO, picks the new key source, and signs a NewWithOld cross certificate while the
     * issuing info still holds the old key. It then switches the issuing info to the new key and
     * subject and signs the new root. Next it signs an OldWithNew cross certificate and marks the
     * old record non-current. Last, it rewrites the loaded caCertDO with the new values, including
     * both cross certificates, and passes it to caCertDao.save. The order matters because both
     * helpers read whatever key and subject the issuing info holds when they run.
     */
    @Transactional
    @Override
    public Result updateRootUserCa(Long userCaCertId, UpdateUserCaCertReq updateUserCaCertReq) {
        logger.info("开始执行用户CA证书更新操作：userCaCertId:{}",userCaCertId);
        CaCertDO caCertDO=null;
        try {
             // Only DAOException is turned into a database error here; other exceptions from the
             // lookup propagate.
             caCertDO=caCertDao.getCaCertById(userCaCertId);
        }catch (DAOException e){
            return Result.failure(ErrorEnum.OPERATE_DATA_BASE_ERROR);
        }

        if(caCertDO==null){
            return Result.failure(ErrorEnum.USER_CA_CERT_ID_IS_NOT_EXIST);
        }
        Long caId=caCertDO.getCaId();
        logger.info("开始执行用户CA证书更新操作：caId:{},sn{}",caId,caCertDO.getSn());
        //判断当前CA是不是根CA，更新的是不是是根证书
        if(!caCertDao.isRootCa(caCertDO.getSn(),Constants.ADMIN_CA_ID)){
            logger.info("当前CA不是根用户CA sn为{}",caCertDO.getSn());
            return Result.failure(ErrorEnum.CURRENT_CA_IS_NOT_ROOT_USER_CA_CERT);
        }


        //1.获取模板信息，更新后的模板信息是一样的
        Result templateByIdResult = templateService.getTemplateById(caCertDO.getTemplateId());
        if (!templateByIdResult.isSuccess()) {
            return Result.failure(ErrorEnum.TEMPLATE_NOT_EXIST);
        }
        TemplateInfoVO templateInfoVO = (TemplateInfoVO) templateByIdResult.getInfo();
        if (null == templateInfoVO) {
            logger.info("查询模板信息结果：模板不存在[{}]", caCertDO.getTemplateId());
            return Result.failure(ErrorEnum.TEMPLATE_NOT_EXIST);
        }

        // A template that exists but is not in NORMAL status blocks renewal.
        if (TemplateStatusEnum.NORMAL.getValue() != templateInfoVO.getStatus()) {
            logger.info("查询模板信息结果：模板状态不正常，模板状态为[{}]", templateInfoVO.getStatus());
            return Result.failure(ErrorEnum.TEMPLATE_STATUS_IS_STOP);
        }
        OldAndNewDTO oldAndNewDTO=new OldAndNewDTO();
        IssueCaBaseInfo issueCaBaseInfo=null;
        // Cache-or-load: when CA_INFO has no entry, the info is loaded and cached. Either way the
        // same object is mutated below, so the cached entry carries the new keys until it is
        // removed at the end.
        if(Constants.CA_INFO.get(caId)==null){
            Result userCaBaseInfoByCaId = userCaService.getIssueUserCaBaseInfoByCaId(caId);
            if(!userCaBaseInfoByCaId.isSuccess()){
                return userCaBaseInfoByCaId;
            }
            issueCaBaseInfo=(IssueCaBaseInfo) userCaBaseInfoByCaId.getInfo();
            Constants.CA_INFO.put(caId,issueCaBaseInfo);
        }else{
            //如果缓存中里有，直接使用
            issueCaBaseInfo=(IssueCaBaseInfo) Constants.CA_INFO.get(caId);
        }

        //记录更新前的主题、两码、有效期和密钥
        logger.debug("根证书【更新前】缓存数据==={}",issueCaBaseInfo.toString());
        // The old values are captured before the issuing info is overwritten. The OldWithNew
        // helper depends on the old subject and old public key surviving here.
        oldAndNewDTO.setOldSubject(issueCaBaseInfo.getSubject());
        // The old pair keeps the password in its stored, encrypted form. The new pairs built below
        // hold it decrypted because it is encrypted again when the record is saved.
        oldAndNewDTO.setOldCaPwdBean(new CaPwdBean(caCertDO.getKeyIndex(), caCertDO.getKeyPwd()));
        oldAndNewDTO.setOldCertAfterTime(caCertDO.getAfterTime());
        oldAndNewDTO.setOldCertBeforeTime(caCertDO.getBeforeTime());
        oldAndNewDTO.setOldPrivateKey(issueCaBaseInfo.getPrivateKey());
        oldAndNewDTO.setOldPublicKey(issueCaBaseInfo.getPublicKey());
        //校验管理CA是否存在
        CaInfoVO adminCaInfo = Constants.CA_INFO.get(Constants.ADMIN_CA_ID);
        // Renewal needs the admin CA's baseDn; a missing entry or blank baseDn ends the request
        // before any key work.
        if(null == adminCaInfo || StringUtils.isBlank(adminCaInfo.getBaseDn())){
            logger.info("管理CA为空，未查到CA基本信息");
            return Result.failure(ErrorEnum.CA_BASEINFO_GET_FAIL);
        }

        //DN获取信息并校验：BaseDN、X.500标准、（由于根证书，不存在国家、组织机构码）
        String subjectDn= updateUserCaCertReq.getSubjectDn();
        // Case-insensitive suffix match against the admin baseDn. For example,
        // "CN=Root,O=Org,C=CN" passes for baseDn "o=org,c=cn".
        if(!subjectDn.toLowerCase().endsWith(adminCaInfo.getBaseDn().toLowerCase())){
                logger.info("更新CA根证书失败：DN中的baseDn不正确[{}]",subjectDn);
                 return Result.failure(ErrorEnum.BASEDN_ERROR);
        }
        try {
            // Parsing is used only to validate the DN against the X.500 rules; the parsed name is
            // discarded.
            DnUtil.getRFC4519X500Name(subjectDn);
        }catch (Exception e){
            logger.debug("需要更新的证书DN不符合X500规范[{}]",subjectDn);
            return Result.failure(ErrorEnum.DN_FORMAT_FAIL);
        }
        oldAndNewDTO.setNewSubject(subjectDn);

        //获取生效时间和失效时间
        Date beforeTime = new Date();
        // The period is a number of days and may not exceed the template's maximum validity.
        Integer certMaxPeriod=updateUserCaCertReq.getPeriod();
        if(certMaxPeriod>templateInfoVO.getMaxValidity()){
            logger.info("延期天数超过模板最大有效期");
            return Result.failure(ErrorEnum.TIME_BEYOND_VALIDITY_ERROR);
        }
        // The period is widened to long before multiplying. For 3650 days that gives 3650 ×
        // 86,400,000 = 315,360,000,000 ms, far beyond the int limit of 2,147,483,647.
        Date afterTime = new Date(beforeTime.getTime() + (long) certMaxPeriod *1000 * 86400);
        oldAndNewDTO.setNewCertBeforeTime(beforeTime);
        oldAndNewDTO.setNewCertAfterTime(afterTime);
        logger.debug("更新证书的生效时间:{} 失效时间:{} 有效期天数:{}",DateTimeUtil.dateToStr(beforeTime),DateTimeUtil.dateToStr(afterTime),certMaxPeriod);

        // Three key sources. With updateKey false and no index, the current key is kept. With a
        // key index (whatever updateKey says), an existing device key is used. With updateKey true
        // and no index, a new software key is generated.
        if(!updateUserCaCertReq.getUpdateKey() &&updateUserCaCertReq.getKeyIndex() == null){
            //不更换密钥
            logger.info("==============不更新密钥=================");
            // Keeping the key still sets the temporary private key, so the save step below
            // rewrites the key file against the new root certificate.
            issueCaBaseInfo.setTempPrivateKey(issueCaBaseInfo.getPrivateKey());
            oldAndNewDTO.setNewPublicKey(issueCaBaseInfo.getPublicKey());
            oldAndNewDTO.setNewPrivateKey(issueCaBaseInfo.getPrivateKey());
            // When the key is kept, the index and password are reused, with the stored password
            // decrypted.
            oldAndNewDTO.setNewCaPwdBean(
                    new CaPwdBean(caCertDO.getKeyIndex(), configFileService.buildEncOrDecDate(false, caCertDO.getKeyPwd())));
        }else if(updateUserCaCertReq.getKeyIndex() !=null){
            logger.info("==============更新密钥 硬件=================");
            //密码机生成密钥
            CaPwdBean newCaPwdBean=null;
            // For device type CRYPT_DEVICE_XDJA_HSM a non-blank pin is required and its access to
            // the index is verified before the public key is read. newPrivateKey is left unset on
            // this path; only the index and pin pair and the public key are recorded.
            if(Constants.CRYPT_DEVICE_TYPE.intValue() == Constants.CRYPT_DEVICE_XDJA_HSM.intValue()
                    && StringUtils.isNotBlank(updateUserCaCertReq.getKeyPwd())){
                boolean flag = GMSSLSM2KeyUtils.getPrivateKeyAccessRightFromYunHsm(updateUserCaCertReq.getKeyIndex(), updateUserCaCertReq.getKeyPwd());
                //两码校验错误
                if(!flag){
                    logger.error("更新根证书失败：信大捷安密码机两码没有访问权限[{}]",updateUserCaCertReq);
                    return Result.failure(ErrorEnum.HSM_KEY_PIN_ERROR);
                }
                newCaPwdBean=new  CaPwdBean(updateUserCaCertReq.getKeyIndex(),updateUserCaCertReq.getKeyPwd());
                PublicKey newPublicKey=null;
                try{
                     newPublicKey=hsmManager.getSignPublicKeyByHsm(newCaPwdBean.getKeyIndex(), issueCaBaseInfo.getPublicKeyAlg());
                }catch(Exception e){
                    logger.error("密码机索引不符合需要的密钥算法",e);
                    return Result.failure(ErrorEnum.HSM_INDEX_NOT_FORMAT_KEY_ALG);
                }
                oldAndNewDTO.setNewCaPwdBean(newCaPwdBean);
                oldAndNewDTO.setNewPublicKey(newPublicKey);
            }
            else if(Constants.CRYPT_DEVICE_TYPE.intValue()==Constants.CRYPT_DEVICE_SWXA_HSM.intValue()){
                YunHsmExceptionEnum yunHsmExceptionEnum=GMSSLSancHsmUtils.testConnect();
                if(YunHsmExceptionEnum.NORMAL.id != yunHsmExceptionEnum.id){
                    logger.error("更新根证书失败：获取三未信安密码机异常[{}]",updateUserCaCertReq);
                    return Result.failure(ErrorEnum.HSM_KEY_PIN_ERROR);
                }
                newCaPwdBean=new  CaPwdBean(updateUserCaCertReq.getKeyIndex(),updateUserCaCertReq.getKeyPwd());
                PublicKey newPublicKey=null;
                try{
                    newPublicKey=hsmManager.getSignPublicKeyByHsm(newCaPwdBean.getKeyIndex(), issueCaBaseInfo.getPublicKeyAlg());
                }catch(Exception e){
                    logger.error("密码机索引不符合需要的密钥算法",e);
                    return Result.failure(ErrorEnum.HSM_INDEX_NOT_FORMAT_KEY_ALG);
                }
                oldAndNewDTO.setNewCaPwdBean(newCaPwdBean);
                oldAndNewDTO.setNewPublicKey(newPublicKey);
            }else{
                logger.error("请求参数错误{}",updateUserCaCertReq.toString());
                return Result.failure(ErrorEnum.ILLEGAL_REQUEST_PARAMETER);
            }
        //软件密钥生成
        }else{
            // Software path: a new key is generated for caId with the template's algorithm and
            // size. The new private key is then taken from the issuing info's temporary key field,
            // while the stored index and password are kept.
            logger.info("==============更新密钥 软件=================");
            //密钥生成
            PublicKey newPublicKey=hsmManager.genUserCaPublicKeyByBc(caId, templateInfoVO.getKeyAlg(), templateInfoVO.getKeySize(), true);
            oldAndNewDTO.setNewPrivateKey(issueCaBaseInfo.getTempPrivateKey());
            oldAndNewDTO.setNewPublicKey(newPublicKey);
            //沿用原密钥索引和密码
            oldAndNewDTO.setNewCaPwdBean(new CaPwdBean(caCertDO.getKeyIndex(),
                    configFileService.buildEncOrDecDate(false, caCertDO.getKeyPwd())));
        }

        //用旧密钥为新主题、新公钥签发NewWithOld证书
         try {
               // Signed before the issuing info is switched to the new key, so the NewWithOld
               // certificate is issued under the old key and subject.
               completeNewWithOldUserCaCert(templateInfoVO,oldAndNewDTO,issueCaBaseInfo,caCertDO);
          }catch (Exception e){
               logger.error("构造NewWithOld证书异常",e);
             return Result.failure(ErrorEnum.BUILD_NEWWITHOLD_CERT_EXCEPTION);
          }

        //加密机生成根证书
        BigInteger sn = certSnDao.getMaxSn(new Date());
        try{

        //更新公钥
            issueCaBaseInfo.setPublicKey(oldAndNewDTO.getNewPublicKey());
            //更新私钥
            issueCaBaseInfo.setPrivateKey(oldAndNewDTO.getNewPrivateKey());
            //更新两码
            issueCaBaseInfo.setKeyIndex(oldAndNewDTO.getNewCaPwdBean().getKeyIndex());
            issueCaBaseInfo.setKeyPwd(oldAndNewDTO.getNewCaPwdBean().getPrivateKeyPin());
            issueCaBaseInfo.setSubject(oldAndNewDTO.getNewSubject());
            LdapOcspUrlVO ldapOcspUrlVO = crlTemplateService.getDirAndOcspUrl(sn, updateUserCaCertReq.getSubjectDn(), adminCaInfo,issueCaBaseInfo, 1, templateInfoVO.getId(), templateInfoVO.getCrlTempId(),templateInfoVO.getOpenCrl());
            // Extensions are copied from the current root certificate and then adjusted for the
            // new CRL/OCSP locations, subject and public key.
            List<Extension> extensions = CertUtil.genExtensions(CertUtils.getCertFromStr(caCertDO.getCert()));
            extensions = ExtensionUtil.updateExtension(extensions,ldapOcspUrlVO,oldAndNewDTO.getNewSubject(),oldAndNewDTO.getNewPublicKey());

            //调用加密机生成根证书
            X509Certificate newRootCert = hsmManager.genRootX509Certificate(updateUserCaCertReq.getSubjectDn(), sn, beforeTime,  afterTime,oldAndNewDTO.getNewPublicKey(),issueCaBaseInfo,  extensions, templateInfoVO.getSignAlg());
            //用新密钥为旧主题、旧公钥签发OldWithNew证书
            try {
                // Runs after the issuing info switch, so the old subject and old public key are
                // certified under the new key.
                completeOldWithNewUserCaCert(templateInfoVO,oldAndNewDTO,issueCaBaseInfo,caCertDO);
            }catch (Exception e){
                logger.error("构造NewWithOld证书异常",e);
                return Result.failure(ErrorEnum.BUILD_NEWWITHOLD_CERT_EXCEPTION);
            }


            //将旧的根CA证书置为not been used
            logger.info("将旧的根CA证书{}的当前状态更新为不在使用",caCertDO.getSn());
            // The old record is marked non-current before the replacement is saved.
            caCertDao.setIsCurrent(userCaCertId, CaCertDO.CaCertCurrentEnum.INVALID.getValue());
            List<X509Certificate> x509CertificateList=new ArrayList<>();
            x509CertificateList.add(newRootCert);
            // caCertDO still holds the old row's other fields. Each value that must change is
            // overwritten, and the issuer equals the new subject because the new root is
            // self-signed.
            caCertDO.setCert(CertUtil.writeObject(newRootCert));
            caCertDO.setCertChain(P7bUtils.createCertChainByCerts(x509CertificateList));
            caCertDO.setKeyIndex(oldAndNewDTO.getNewCaPwdBean().getKeyIndex());
            // The pin from the selected pair is encrypted again for storage, matching the
            // decryption in getIssueUserCaBaseInfoByCaId.
            caCertDO.setKeyPwd(configFileService.buildEncOrDecDate(true, oldAndNewDTO.getNewCaPwdBean().getPrivateKeyPin()));
            caCertDO.setSubject(oldAndNewDTO.getNewSubject());
			caCertDO.setIssue(oldAndNewDTO.getNewSubject());
            caCertDO.setCaId(caId);
            caCertDO.setSn(sn.toString(16));
            // oldCertId links the new certificate to the one it replaces.
            caCertDO.setOldCertId(userCaCertId);
            caCertDO.setIsCurrent(CaCertDO.CaCertCurrentEnum.VALID.getValue());
            caCertDO.setAfterTime(afterTime);
            caCertDO.setBeforeTime(beforeTime);
		    caCertDO.setGmtCreate(beforeTime);
            caCertDao.save(caCertDO);

             // A temporary key is present in the keep-key and software branches. It is saved
             // against the new root and the temporary key file is then deleted.
             if(issueCaBaseInfo.getTempPrivateKey() != null){
             //将私钥写入硬盘
             hsmManager.saveUserCaCertPrivateKey(caId,newRootCert,issueCaBaseInfo.getTempPrivateKey());
             FileUtils.deleteFileByPath(Constants.CA_CERT_PRIVATE_PATH +"/"+caId+"/"+"tmpPrivate.key");
             }

            // Clears the mutated cache entry so later operations reload the renewed CA from the
            // database.
            Constants.CA_INFO.remove(caId);

            //调证书下发和同步添加升级的证书的信息
            taskDataService.savePublishCert(caCertDO.getId(),null,3, templateInfoVO.getIssueCertType());
            //插入外部同步数据
            taskDataService.saveSyncStatusCert(caCertDO.getId(),null,5, CertStatusEnum.NORMAL.getValue(),
                    null, new Date());
        }catch (Exception e){
            throw new ServiceException("更新CA根证书失败",e);
        }
        return Result.success();
    }

    /**
     * 生成OldWithNew证书：旧主题、旧公钥，由当前CA信息签发，
     * 失效时间取新旧证书中较早者，结果写入caCertDO
     * @param templateInfoVO
     * @param oldAndNewDTO
     * @param issueCaBaseInfo
     * @param caCertDO
     * @throws Exception
     */
    private void completeOldWithNewUserCaCert(TemplateInfoVO templateInfoVO,OldAndNewDTO oldAndNewDTO,IssueCaBaseInfo issueCaBaseInfo ,CaCertDO caCertDO) throws Exception{
        //生效时间
        Date nowTime = new Date();
        // nowTime is used only for the serial lookup. The certificate's validity comes from the
        // old notBefore and the earlier of the two notAfter values.
        CaInfoVO adminCaInfo = Constants.CA_INFO.get(Constants.ADMIN_CA_ID);
        //获取证书序列号
        BigInteger oldWithNewSn = certSnDao.getMaxSn(nowTime);
        // The CRL/OCSP locations are computed for the old subject and this certificate's own
        // serial.
        LdapOcspUrlVO oldWithNewLdapOcspUrlVO = crlTemplateService.getDirAndOcspUrl(oldWithNewSn, oldAndNewDTO.getOldSubject(), adminCaInfo, issueCaBaseInfo, 1, templateInfoVO.getId(), templateInfoVO.getCrlTempId(),templateInfoVO.getOpenCrl());
        List<Extension> extensions = CertUtil.genExtensions(CertUtils.getCertFromStr(caCertDO.getCert()));
        // Extensions come from the current root and are rewritten for the old subject and old
        // public key. notAfter is the earlier end: if the old root ends in 400 days and the new
        // one in 365, the 365-day end is used.
        extensions = ExtensionUtil.updateExtension(extensions,oldWithNewLdapOcspUrlVO,oldAndNewDTO.getOldSubject(),oldAndNewDTO.getOldPublicKey());
       //调用加密机生成新老根证书
        X509Certificate oldWithNewCert = hsmManager.genX509Certificate(oldAndNewDTO.getOldSubject(), oldWithNewSn, oldAndNewDTO.getOldCertBeforeTime(),
                oldAndNewDTO.getNewCertAfterTime().getTime() < oldAndNewDTO.getOldCertAfterTime().getTime() ? oldAndNewDTO.getNewCertAfterTime() : oldAndNewDTO.getOldCertAfterTime()
                , null, issueCaBaseInfo,  oldAndNewDTO.getOldPublicKey(),extensions, templateInfoVO.getSignAlg());
        // Only the serialized certificate is stored on caCertDO; updateRootUserCa persists it when
        // it saves that object.
        caCertDO.setOldWithNewCert(CertUtil.writeObject(oldWithNewCert));
    }

    /**
     * 生成NewWithOld证书：新主题、新公钥，由当前CA信息签发，
     * 失效时间取新旧证书中较早者，结果写入caCertDO
     * @param templateInfoVO
     * @param oldAndNewDTO
     * @param issueCaBaseInfo
     * @param caCertDO
     * @throws Exception
     */
    private void completeNewWithOldUserCaCert(TemplateInfoVO templateInfoVO,OldAndNewDTO oldAndNewDTO,IssueCaBaseInfo issueCaBaseInfo ,CaCertDO caCertDO) throws Exception{

        //生效时间
        Date nowTime = new Date();
        // Called while the issuing info still holds the old key and subject, so the old CA acts as
        // the issuer here.
        CaInfoVO adminCaInfo = Constants.CA_INFO.get(Constants.ADMIN_CA_ID);
        //获取证书序列号
        BigInteger newWithOldSn = certSnDao.getMaxSn(nowTime);
        // The CRL/OCSP locations are computed for the new subject under this certificate's own
        // serial.
        LdapOcspUrlVO newWithOldLdapOcspUrlVo = crlTemplateService.getDirAndOcspUrl(newWithOldSn, oldAndNewDTO.getNewSubject(), adminCaInfo, issueCaBaseInfo, 1, templateInfoVO.getId(), templateInfoVO.getCrlTempId(),templateInfoVO.getOpenCrl());
        List<Extension> extensions = CertUtil.genExtensions(CertUtils.getCertFromStr(caCertDO.getCert()));
        // caCertDO still holds the old root at this point, so the old root's extensions are the
        // base that is rewritten for the new subject and key.
        extensions = ExtensionUtil.updateExtension(extensions,newWithOldLdapOcspUrlVo,oldAndNewDTO.getNewSubject(),oldAndNewDTO.getNewPublicKey());
        //调用加密机生成新老根证书
        X509Certificate newWithOldCert = hsmManager.genX509Certificate(oldAndNewDTO.getNewSubject(), newWithOldSn, oldAndNewDTO.getNewCertBeforeTime(),
                oldAndNewDTO.getNewCertAfterTime().getTime() < oldAndNewDTO.getOldCertAfterTime().getTime() ? oldAndNewDTO.getNewCertAfterTime() : oldAndNewDTO.getOldCertAfterTime()
                , null, issueCaBaseInfo, oldAndNewDTO.getNewPublicKey(), extensions, templateInfoVO.getSignAlg());
        // The NewWithOld validity runs from the new notBefore to the earlier of the two notAfter
        // values, mirroring the OldWithNew rule.
        caCertDO.setNewWithOldCert(CertUtil.writeObject(newWithOldCert));
    }

    /**
     * Starts a subordinate user CA. It checks the name and DN, verifies the device pin or
     * connectivity, then inserts a SUB_CA row and a pending certificate record with status 0 and
     * no certificate. Next it asks HsmManager for a PKCS#10 request. The request is saved as
     * Base64 text in CA_CERT_PRIVATE_PATH/<caId>/SubCa.p10. The returned name is "SubCa_" plus
     * caId; for example, caId 42 gives "SubCa_42", which downloadSubCaP10 splits back into the
     * directory.
     */
    @Transactional
    @Override
    public Result genSubUserCaP10(UserSubCaP10Req userSubCaP10Req) {
        //查看用户CA名称是否唯一
        CaDO caByCaName = caDao.getCaByCaName(userSubCaP10Req.getUserCaName());
        if(caByCaName!=null){
            logger.info("用户CA名称已存在：{}",caByCaName.getName());
            return Result.failure(ErrorEnum.USER_CA_NAME_NOT_UNIQUE);
        }
        //根据DN获取信息，校验X.500标准
        try {
            DnUtil.getRFC4519X500Name(userSubCaP10Req.getSubjectDn());
        }catch (Exception e){
            logger.error("生成P10失败: DN不符合X500规范[{}]", userSubCaP10Req.getSubjectDn());
            return Result.failure(ErrorEnum.DN_FORMAT_FAIL);
        }


        // Unlike checkIssueCertParams, this pin check runs whether or not a key index was
        // supplied.
        if(Constants.CRYPT_DEVICE_TYPE.intValue() == Constants.CRYPT_DEVICE_XDJA_HSM.intValue()){
            boolean flag = GMSSLSM2KeyUtils.getPrivateKeyAccessRightFromYunHsm(userSubCaP10Req.getKeyIndex(), userSubCaP10Req.getKeyPwd());
        //两码校验错误
        if(!flag){
            logger.error("生成P10失败：信大捷安密码机两码没有访问权限[{}]",userSubCaP10Req);
            return Result.failure(ErrorEnum.HSM_KEY_PIN_ERROR);
        }
    }
        // This device type gets a connectivity test instead of a pin check; a failed connection is
        // reported as a pin error.
        if(Constants.CRYPT_DEVICE_TYPE.intValue()== Constants.CRYPT_DEVICE_SWXA_HSM.intValue()){
            YunHsmExceptionEnum yunHsmExceptionEnum=GMSSLSancHsmUtils.testConnect();
            if(yunHsmExceptionEnum.id !=  YunHsmExceptionEnum.NORMAL.id){
                logger.error("生成P10失败：连接三未信安密码机异常[{}]",userSubCaP10Req);
                return Result.failure(ErrorEnum.HSM_KEY_PIN_ERROR);
            }
        }

        try {
            //前置管理数据库中增加用户CA-CA表，插入ca表记录
            CaDO useCaDO=new CaDO();
            useCaDO.setName(userSubCaP10Req.getUserCaName());
            useCaDO.setBaseDn("");
            useCaDO.setType(CaDO.CaTypeEnum.SUB_CA.getValue());
            useCaDO.setKeyAlg(userSubCaP10Req.getPublicKeyAlg());
            useCaDO.setIsMaster(CaDO.CaMasterEnum.NO.getValue());
            useCaDO.setGmtCreate(new Date());
            // The generated CA id is needed for the certificate record, the HSM call and the file
            // path, so the CA row is saved first.
            useCaDO= caDao.saveCaInfo(useCaDO);
            Long userCaId= useCaDO.getId();
            if (logger.isDebugEnabled()) {
                logger.debug("子用户CA ID {}", userCaId);
                logger.debug("子用户CA 信息 {}", JsonUtils.object2Json(useCaDO));
            }
            //保存一条数据证书表记录，并设置信息
            CaCertDO userCaCertDO= new CaCertDO();
            userCaCertDO.setCaId(userCaId);
            userCaCertDO.setSubject(userSubCaP10Req.getSubjectDn());
            userCaCertDO.setSignAlg(String.valueOf(userSubCaP10Req.getSignAlg()));
            userCaCertDO.setPrivateKeySize(userSubCaP10Req.getPrivateKeySize());
            userCaCertDO.setPublicKeyAlg(userSubCaP10Req.getPublicKeyAlg());
            userCaCertDO.setIsCurrent(CaCertDO.CaCertCurrentEnum.VALID.getValue());
            // Status 0 and the absent certificate mark the record as pending. uploadUserCaCert
            // treats a null certificate as a first import and sets status 1.
            userCaCertDO.setStatus(0);
            if(null != userSubCaP10Req.getKeyIndex()){
                userCaCertDO.setKeyIndex(userSubCaP10Req.getKeyIndex());
            }
            // The password is stored only when non-empty, and it is encrypted before storage.
            if(StringUtils.isNotEmpty(userSubCaP10Req.getKeyPwd())){
                userCaCertDO.setKeyPwd(configFileService.buildEncOrDecDate(true, userSubCaP10Req.getKeyPwd()));
            }
            userCaCertDO.setGmtCreate(new Date());
            userCaCertDO=caCertDao.save(userCaCertDO);
            Long userCaCertId= userCaCertDO.getId();
            if (logger.isDebugEnabled()) {
                logger.debug("子用户CA Cert ID {}", userCaCertId);
            }
            //生成p10
            UserSubCaP10ReqDTO userSubCaP10ReqDTO= new UserSubCaP10ReqDTO();
            // Request fields are copied to the device DTO by property name.
            BeanUtils.copyProperties(userSubCaP10Req, userSubCaP10ReqDTO);
            // Passes false for a new request; updateSubUserCaGenP10 passes true for the same call.
            Result result = hsmManager.genOrUpdateSubUserCaP10(userSubCaP10ReqDTO, userCaId, false);
            if (!result.isSuccess()) {
                // When generation fails, both rows inserted above are removed, the certificate
                // record before the CA row.
                caCertDao.deleteCaCertByCertId(userCaCertDO.getId());
                caDao.deleteCaById(userCaId);
                return result;
            }
            PKCS10CertificationRequest p10 = (PKCS10CertificationRequest) result.getInfo();
            //p10转换成base64形式存储
            String p10Path=Constants.CA_CERT_PRIVATE_PATH+"/"+userCaId;
            String p10Name="SubCa"+".p10";
            // The PKCS#10 DER encoding is written as Base64 text. downloadSubCaP10 returns these
            // bytes unchanged, and uploadUserCaCert parses them with the BC backend.
            FileUtils.save(Base64.toBase64String(p10.getEncoded()), p10Path+"/"+ p10Name);
            Map<String, String> map= new HashMap<>();
            //返回文件名 SubCa_caId
            map.put("p10Name", "SubCa"+"_"+userCaId);
            return Result.success(map);
        } catch (Exception e) {
            logger.error("生成子用户CA的p10申请书失败", e);
            throw new ServiceException("生成子用户CA的p10申请书失败", e);
        }
    }

    /**
     * Renews the request for an existing subordinate CA. It forces updateKey to true and takes the
     * subject from the request or else from the stored record. For device backends it checks the
     * new key pair and writes tempKey.dat for the later import. It then regenerates the request to
     * the same SubCa.p10 path. Failures from HsmManager are returned as is, and no rows are
     * deleted.
     */
    @Transactional
    @Override
    public Result updateSubUserCaGenP10(Long userCaCertId, UpdateUserCaP10Req updateUserCaP10Req) {
        updateUserCaP10Req.setUpdateKey(true);
        //获取用户CA信息 和 用户CA证书信息
        CaCertDO caCertDO=caCertDao.getCaCertById(userCaCertId);
        if(caCertDO==null){
            return Result.failure(ErrorEnum.USER_CA_CERT_ID_IS_NOT_EXIST);
        }
        Long userCaId=caCertDO.getCaId();
        UserSubCaP10ReqDTO userSubCaP10ReqDTO= new UserSubCaP10ReqDTO();
        // The subject DN is optional: a blank value reuses the stored subject, while a non-blank
        // one must parse as X.500.
        if(StringUtils.isNotEmpty(updateUserCaP10Req.getSubjectDn())){
            try {
                DnUtil.getRFC4519X500Name(updateUserCaP10Req.getSubjectDn());
            }catch (Exception e){
                logger.error("生成P10失败: DN不符合X500规范[{}]", updateUserCaP10Req.getSubjectDn());
                return Result.failure(ErrorEnum.DN_FORMAT_FAIL);
            }
            userSubCaP10ReqDTO.setSubjectDn(updateUserCaP10Req.getSubjectDn());
        }else{
            userSubCaP10ReqDTO.setSubjectDn(caCertDO.getSubject());
        }
        //密码机密钥
        if(!Constants.CRYPT_DEVICE_TYPE.equals(Constants.CRYPT_DEVICE_BC)){
        //更换密钥
            if(updateUserCaP10Req.isUpdateKey()){
                //密钥索引不为空
                if(null != updateUserCaP10Req.getKeyIndex()){
                    // The pin must grant access to the new index. The pair is copied onto caCertDO
                    // (pin encrypted) and onto the device DTO (pin as given). uploadUserCaCert
                    // later takes the pair from tempKey.dat.
                    if(Constants.CRYPT_DEVICE_TYPE.intValue() == Constants.CRYPT_DEVICE_XDJA_HSM.intValue()){
                        boolean flag = GMSSLSM2KeyUtils.getPrivateKeyAccessRightFromYunHsm(updateUserCaP10Req.getKeyIndex(), updateUserCaP10Req.getKeyPwd());
                        //两码校验错误
                        if(!flag){
                            logger.error("生成P10失败：信大捷安密码机两码没有访问权限[{}]",updateUserCaP10Req);
                            return Result.failure(ErrorEnum.HSM_KEY_PIN_ERROR);
                        }
                        //更新数据库中 密钥索引和密钥密码
                        caCertDO.setKeyIndex(updateUserCaP10Req.getKeyIndex());
                        caCertDO.setKeyPwd(configFileService.buildEncOrDecDate(true, updateUserCaP10Req.getKeyPwd()));
                        userSubCaP10ReqDTO.setKeyIndex(updateUserCaP10Req.getKeyIndex());
                        userSubCaP10ReqDTO.setKeyPwd(updateUserCaP10Req.getKeyPwd());
                    }
                    // This device type needs only a working connection; only the key index is
                    // carried forward.
                    if(Constants.CRYPT_DEVICE_TYPE.intValue() == Constants.CRYPT_DEVICE_SWXA_HSM.intValue()){
                        YunHsmExceptionEnum yunHsmExceptionEnum=GMSSLSancHsmUtils.testConnect();
                        if(yunHsmExceptionEnum.id !=  YunHsmExceptionEnum.NORMAL.id){
                            logger.error("生成P10失败：连接三未信安密码机异常[{}]",updateUserCaP10Req);
                            return Result.failure(ErrorEnum.HSM_KEY_PIN_ERROR);
                        }
                        //更新数据库中 密钥索引
                        caCertDO.setKeyIndex(updateUserCaP10Req.getKeyIndex());
                        userSubCaP10ReqDTO.setKeyIndex(updateUserCaP10Req.getKeyIndex());
                    }
                }
                //临时保存新的两码，导入证书时使用
                CaPwdBean caPwdBean = new CaPwdBean();
                // The pin is recorded only when non-empty. The JSON file is what uploadUserCaCert
                // reads to find the new key index when an earlier certificate exists.
                caPwdBean.setKeyIndex(updateUserCaP10Req.getKeyIndex());
                if(StringUtils.isNotEmpty(updateUserCaP10Req.getKeyPwd())){
                    caPwdBean.setPrivateKeyPin(updateUserCaP10Req.getKeyPwd());
                }

                // A failure to write the pair file aborts the whole update with ServiceException.
                try {
                    FileUtils.save(JsonUtils.object2Json(caPwdBean),Constants.CA_CERT_PRIVATE_PATH +"/"+ userCaId +"/"+"tempKey.dat");
                }catch (Exception e){
                    logger.error("保存公私钥失败",e);
                    throw new ServiceException("保存公私钥失败",e);
                }
            }else{
              //不更换密钥 继续使用原密钥  缓存里没密钥，数据库读取私钥索引和密码
                userSubCaP10ReqDTO.setKeyIndex(caCertDO.getKeyIndex());
                userSubCaP10ReqDTO.setKeyPwd(caCertDO.getKeyPwd());
            }
        }
        //生成p10
        try {
            // The device DTO gets the original certificate and key parameters from the stored
            // record. The stored signature algorithm string is parsed as an int, and a non-numeric
            // value throws and is wrapped below.
            userSubCaP10ReqDTO.setUpdateKey(updateUserCaP10Req.isUpdateKey());
            //原证书
            userSubCaP10ReqDTO.setCert(caCertDO.getCert());
            userSubCaP10ReqDTO.setPrivateKeySize(caCertDO.getPrivateKeySize());
            userSubCaP10ReqDTO.setPublicKeyAlg(caCertDO.getPublicKeyAlg());
            userSubCaP10ReqDTO.setSignAlg(Integer.parseInt(caCertDO.getSignAlg()));

            Result result = hsmManager.genOrUpdateSubUserCaP10(userSubCaP10ReqDTO, userCaId,true);
            if (!result.isSuccess()) {
                return result;
            }
            PKCS10CertificationRequest p10 = (PKCS10CertificationRequest) result.getInfo();
            //p10转换成base64形式存储
            String p10Path=Constants.CA_CERT_PRIVATE_PATH+"/"+userCaId;
            String p10Name="SubCa"+".p10";
            // Writes to the same SubCa.p10 path as genSubUserCaP10, so downloadSubCaP10 serves
            // this request.
            FileUtils.save(Base64.toBase64String(p10.getEncoded()), p10Path+"/"+ p10Name);
            Map<String, String> map= new HashMap<>();
            //返回文件名 SubCa_caId
            map.put("p10Name", "SubCa"+"_"+userCaId);
            return Result.success(map);
        } catch (Exception e) {
            logger.error("更新子用户CA的p10申请书失败", e);
            throw new ServiceException("更新子用户CA的p10申请书失败", e);
        }
    }

    /**
     * Reverses the "SubCa_<caId>" naming. The name must split into exactly two parts with a
     * numeric second part: "SubCa_42" reads <path>/42/SubCa.p10, while "SubCa_42_x" and
     * "SubCa_abc" are rejected. The numeric check keeps the directory part to digits only; the
     * first part is not checked.
     */
    @Override
    public Result downloadSubCaP10(String p10Name) {
        //切割userca 名
        String[] split = p10Name.split("_");
        if(split.length == 2 && StringUtils.isNumeric(split[1])){
            byte[] read = FileUtils.readByBinary( Constants.CA_CERT_PRIVATE_PATH +"/"+split[1]+ "/" + "SubCa" + ".p10" );
            return Result.success(read);
        }else{
            logger.error("P10文件名格式错误{}",p10Name);
            return Result.failure(ErrorEnum.ILLEGAL_REQUEST_PARAMETER);
        }
    }

    /**
     * Imports the signed chain for a subordinate CA. It validates the chain and the leaf's DN and
     * CA flag, then finds the expected public key (device index or the saved BC request) and
     * requires it to match the certificate. The record is updated in place on first import; on
     * renewal the old record is marked non-current and a new one is saved. Certificates whose
     * serial is known to SubCaCertDao are then published with their template's issue type.
     */
    @Transactional
    @Override
    public Result uploadUserCaCert(Long userCaCertId, byte[] subCaFile) {

        //获取用户CA信息 和 用户CA证书信息
        CaCertDO newCaCertDO=null;
        try {
             newCaCertDO=caCertDao.getCaCertById(userCaCertId);
        }catch (DAOException e){
            return Result.failure(ErrorEnum.OPERATE_DATA_BASE_ERROR);
        }

        if(newCaCertDO==null){
            return Result.failure(ErrorEnum.USER_CA_CERT_ID_IS_NOT_EXIST);
        }
        Long caId=newCaCertDO.getCaId();

        //判断当前用户CA是不是子用户CA
        if(!caCertDao.isSubCa(userCaCertId)){
            logger.info("当前CA不是子用户CA");
            return Result.failure(ErrorEnum.CURRENT_CA_IS_NOT_SUB_USER_CA_CERT);
        }

        //判断证书链的有效性
        Result result= CertUtils.verifyCertChain(subCaFile);
        if (!result.isSuccess()) {
            return result;
        }
        // 获取用户CA证书(当前证书链的第一个证书)
        X509Certificate currentUserCaCert=((List<X509Certificate>)result.getInfo()).get(0);
        CaInfoVO caInfoVO = Constants.CA_INFO.get(Constants.ADMIN_CA_ID);
        String subjectByX509Cert = null;
        try {
            subjectByX509Cert = CertUtil.getSubjectByX509Cert(currentUserCaCert);
        } catch (Exception e) {
            logger.error("获取证书的DN信息异常：{}",e);
            return Result.failure(ErrorEnum.GET_CERT_DN_EXCEPTION);
        }

        // The subject must start with "cn" and end with the admin baseDn, both case-insensitively,
        // the same rules checkIssueCertParams applies to roots.
        if(!subjectByX509Cert.toLowerCase().startsWith("cn")){
            logger.error("导入证书失败：DN不是以CN开头[{}]",subjectByX509Cert);
            return Result.failure(ErrorEnum.CERT_DN_CN_IS_NOT_FIRST);
        }

        if(!subjectByX509Cert.toLowerCase().endsWith(caInfoVO.getBaseDn().toLowerCase())){
            logger.error("导入证书失败：DN中的baseDn不正确[{}]",subjectByX509Cert);
            return Result.failure(ErrorEnum.BASEDN_ERROR);
        }
        // X509Certificate.getBasicConstraints returns -1 for a non-CA certificate and the path
        // length constraint otherwise, so this comparison rejects leaf certificates.
        if(currentUserCaCert.getBasicConstraints() == BasicContrainsEnum.NOT_IS_CA.getKey()){
            logger.info("导入证书链失败：证书不是CA证书");
            return Result.failure(ErrorEnum.IS_NOT_CA_CERT);
        }
        //缓存信息
        IssueCaBaseInfo oldIssueCaBaseInfo=null;
        // Same cache-or-load step as root renewal; the entry is removed again after the import is
        // saved.
        if(Constants.CA_INFO.get(caId)==null){
            Result userCaBaseInfoByCaId = userCaService.getIssueUserCaBaseInfoByCaId(caId);
            if(!userCaBaseInfoByCaId.isSuccess()){
                return userCaBaseInfoByCaId;
            }
            oldIssueCaBaseInfo=(IssueCaBaseInfo) userCaBaseInfoByCaId.getInfo();
            Constants.CA_INFO.put(caId,oldIssueCaBaseInfo);
        }else {
            oldIssueCaBaseInfo=(IssueCaBaseInfo) Constants.CA_INFO.get(caId);
        }

        logger.info("用户子CA【更新前】缓存信息:{}",oldIssueCaBaseInfo.toString());

        // The CA's current record decides the mode: a null certificate means first import,
        // anything else means renewal of an issued sub-CA.
        CaCertDO oldCaCertDO=caCertDao.getCaCertByCaId(caId);
        String oldCertStr = oldCaCertDO.getCert();
        // 判断生成密钥方式
        PrivateKey  privateKey = null;
        PublicKey newPublicKey = null;

        // Device backends read the expected public key from the device. On first import they use
        // the record's own index; on renewal they use the index saved in tempKey.dat.
        if(Constants.CRYPT_DEVICE_TYPE.intValue() != Constants.CRYPT_DEVICE_BC.intValue()){
            if(oldCertStr == null){
                try{
                    newPublicKey = hsmManager.getSignPublicKeyByHsm(newCaCertDO.getKeyIndex(), newCaCertDO.getPublicKeyAlg());
                }catch(Exception e){
                    logger.error("密码机索引不符合需要的密钥算法",e);
                    return Result.failure(ErrorEnum.HSM_INDEX_NOT_FORMAT_KEY_ALG);
                }
            }else{
                //读取更新P10时保存的两码文件
                String path = Constants.CA_CERT_PRIVATE_PATH +"/"+ caId +"/"+"tempKey.dat";
                File file = new File(path);
                //此处判断是否生成了密钥索引
                if( !file.exists() ){
                    logger.info("不存在更新密钥索引文件信息");
                    return Result.failure(ErrorEnum.CANNOT_GET_KEY_INDEX_TO_UPDATE_SUBCA);
                }
                // 根据文件中的密钥索引获取公钥
                byte[] bytes = FileUtils.readByBinary(path);
                CaPwdBean caPwdBean = JsonUtils.json2Object(new String(bytes), CaPwdBean.class);
                try{
                    newPublicKey = hsmManager.getSignPublicKeyByHsm(caPwdBean.getKeyIndex(), newCaCertDO.getPublicKeyAlg());
                }catch(Exception e){
                    logger.error("密码机索引不符合需要的密钥算法",e);
                    return Result.failure(ErrorEnum.HSM_INDEX_NOT_FORMAT_KEY_ALG);
                }
                // The new pair becomes part of the new record, with the pin encrypted for storage.
                newCaCertDO.setKeyIndex(caPwdBean.getKeyIndex());
                newCaCertDO.setKeyPwd(configFileService.buildEncOrDecDate(true, caPwdBean.getPrivateKeyPin()));
            }
        } else {
            // The BC backend takes the expected public key from the Base64 request file written
            // when the request was generated.
            byte[] p10 = null;
            p10 = FileUtils.readByBinary(Constants.CA_CERT_PRIVATE_PATH +"/"+caId+"/"+ "SubCa" + ".p10" );
            try{
                String p10Str= new String(p10);
                newPublicKey = CertUtil.getPublicKeyFromP10(p10Str);
            }catch(Exception e){
                logger.error("解析P10异常",e);
                return Result.failure(ErrorEnum.P10_FORMAT_ERROR);
            }
        }

        // The comparison is on the encoded public keys, byte for byte. A certificate issued for
        // any other request, or for the pre-renewal key, is rejected here.
        if(!Arrays.equals(newPublicKey.getEncoded(), currentUserCaCert.getPublicKey().getEncoded())){
            logger.info("导入证书链失败:证书中的公钥和P10申请书中的公钥不一致");
            return Result.failure(ErrorEnum.PUBLIC_KEY_IS_NOT_MATCH_ERROR);
        }
        //获取证书序列号，查询表
        String sn = currentUserCaCert.getSerialNumber().toString(16);
        SubCaCertDO subCaCert=subCaCertDao.getSubCaCert(sn);
        //证书模板id
        Long templateId = null;
        if(subCaCert!=null){
            templateId=subCaCert.getTemplateId();
        }

        //填充新证书记录
        try{
            newCaCertDO.setCaId(caId);
            newCaCertDO.setAfterTime(currentUserCaCert.getNotAfter());
            newCaCertDO.setBeforeTime(currentUserCaCert.getNotBefore());
            newCaCertDO.setCert(CertUtil.writeObject(currentUserCaCert));
            newCaCertDO.setIsCurrent(CaCertDO.CaCertCurrentEnum.VALID.getValue());
            // The chain is stored as the uploaded bytes decoded with the platform default charset.
            newCaCertDO.setCertChain(new String(subCaFile));
            newCaCertDO.setStatus(1);
            newCaCertDO.setTemplateId(templateId);
            newCaCertDO.setSn(sn);
            newCaCertDO.setIssue(CertUtil.getIssuerByX509Cert(currentUserCaCert));
            newCaCertDO.setSubject(CertUtil.getSubjectByX509Cert(currentUserCaCert));
        }catch (Exception e){
            logger.error("保存用户CA证书异常:{}",e);
            return Result.failure(ErrorEnum.SAVE_USER_CA_CERT_EXCEPTION);
        }



        X509Certificate oldCert=null;
        // On renewal the path length must not change: an old certificate with path length 0 and a
        // new one with 1 is rejected. The new record then points back to the old one.
        if(oldCertStr != null) {
        oldCert=CertUtils.getCertFromStr(oldCertStr);
        //校验子用户CA证书的basicConstraints是否符合
        if(oldCert.getBasicConstraints() != currentUserCaCert.getBasicConstraints()){
            logger.info("导入证书链失败：导入证书与旧证书的path_length不一致");
            return Result.failure(ErrorEnum.PATH_LENGTH_IS_NOT_MATCH);
        }
        newCaCertDO.setOldCertId(oldCaCertDO.getId());
        }

        // The BC backend keeps the private key in tmpPrivate.key until import; it is saved against
        // the imported certificate, and a missing file aborts the import.
        if(Constants.CRYPT_DEVICE_TYPE.equals(Constants.CRYPT_DEVICE_BC)){
            privateKey=CertUtils.readPrivateKeyByPath(Constants.CA_CERT_PRIVATE_PATH +"/"+caId+"/"+"tmpPrivate.key");
            if(privateKey==null){
                logger.info("未获取到私钥数据信息");
                return Result.failure(ErrorEnum.CANNOT_GET_PRIVATE_FILE_INFO);
            }
            //将私钥写入硬盘
            hsmManager.saveUserCaCertPrivateKey(caId,currentUserCaCert,privateKey);
        }
        // First import fills the pending record created with the request, reusing its id. Renewal
        // keeps the old record as history and saves a new one.
        if(oldCertStr == null){
            //首次导入证书，更新原记录
            newCaCertDO.setId(userCaCertId);
            newCaCertDO.setGmtModified(new Date());
            caCertDao.update(newCaCertDO);
        }else{
            logger.info("将旧的子CA证书{}的当前状态更新为不在使用",oldCaCertDO.getId());
            caCertDao.setIsCurrent(oldCaCertDO.getId(), CaCertDO.CaCertCurrentEnum.INVALID
        .getValue());
            newCaCertDO.setGmtCreate(new Date());
            caCertDao.save(newCaCertDO);
        }


        //更新缓存
        Constants.CA_INFO.remove(caId);
        //根据序列号查询证书和模板对应表，获取模板信息 证书下发
        if(templateId!=null){
            //3.校验模板是否正常
            Result templateByIdResult= templateService.getTemplateById(templateId);
            // Publishing needs the template's issue certificate type; a missing template returns a
            // failure after the record changes above.
            if (!templateByIdResult.isSuccess()) {
                return Result.failure(ErrorEnum.TEMPLATE_NOT_EXIST);
            }
            TemplateInfoVO templateInfoVO=(TemplateInfoVO) templateByIdResult.getInfo();
            if (null == templateInfoVO) {
                logger.info("查询模板信息结果：模板不存在[{}]", templateId);
                return Result.failure(ErrorEnum.TEMPLATE_NOT_EXIST);
            }
            // Publish and sync tasks reference the id of the record just updated or saved.
            taskDataService.savePublishCert(newCaCertDO.getId(),null,3,templateInfoVO.getIssueCertType());
            //插入外部同步数据
            taskDataService.saveSyncStatusCert(newCaCertDO.getId(),null,5, CertStatusEnum.NORMAL.getValue(),
                    null, new Date());
        }else{
            logger.info("当前导入的用户子CA [{}] 是外部系统签发的，不在本系统发布",sn);
        }


        return Result.success();
    }

    /**
     * Delegates paging of a certificate's history to the DAO; failures are logged and rethrown as
     * ServiceException.
     */
    @Override
    public Result getHistoryUserCaList(Long userCaCertId,Integer pageNo, Integer pageSize) {
        try {
            PageInfo pageInfo=caCertDao.getUserCaHistoryList(userCaCertId,pageNo,pageSize);
            return Result.success(pageInfo);
        }catch (Exception e){
            logger.error("分页获取用户CA历史证书列表失败",e);
            throw new ServiceException("分页获取用户CA历史证书列表失败",e);
        }
    }

    /**
     * Loads the certificate record, then its CA, and combines them. A database error maps to
     * OPERATE_DATA_BASE_ERROR, and a missing record or missing CA both map to
     * USER_CA_CERT_ID_IS_NOT_EXIST.
     */
    @Override
    public Result getUserCaBaseInfoByCaCertId(Long userCaCertId) {
        CaDO caById=null;
        CaCertDO caCertById=null;
        try {
             caCertById=caCertDao.getCaCertById(userCaCertId);
            if (caCertById == null) {
                return Result.failure(ErrorEnum.USER_CA_CERT_ID_IS_NOT_EXIST);
            }
             caById=caDao.getCaById(caCertById.getCaId());
        }catch (DAOException e){
            return Result.failure(ErrorEnum.OPERATE_DATA_BASE_ERROR);
        }
        if(caById==null){
            return Result.failure(ErrorEnum.USER_CA_CERT_ID_IS_NOT_EXIST);
        }
        //封装UserCaBaseDTO
        UserCaBaseDTO userCaBaseDTO = buildUserCaBaseDTO(caById,caCertById);
        return Result.success(userCaBaseDTO);
    }

    /**
     * Rebuilds the issuing info from the CA row and the CA's current certificate record. It
     * decrypts the stored pin and loads the private key through HsmManager using the numeric
     * signature algorithm and caId. Callers cache the result in CA_INFO.
     */
    @Override
    public Result getIssueUserCaBaseInfoByCaId(Long caId) {
        logger.info("从数据库中加载IssueUserCaBaseInfo信息caId:{}",caId);
        IssueCaBaseInfo issueCaBaseInfo=new IssueCaBaseInfo();
        CaDO caDO=null;
        CaCertDO caCertDO=null;
        try {
            caDO = caDao.getCaById(caId);
            caCertDO = caCertDao.getCaCertByCaId(caId);
        }catch (DAOException e){
            return Result.failure(ErrorEnum.OPERATE_DATA_BASE_ERROR);
        }

        if(caDO==null||caCertDO==null){
            return Result.failure(ErrorEnum.USER_CA_CERT_ID_IS_NOT_EXIST);
        }
        issueCaBaseInfo.setUserCaName(caDO.getName());
        issueCaBaseInfo.setCaId(caId);
        issueCaBaseInfo.setStatus(caCertDO.getStatus());
        // A missing issue certificate type on the CA row defaults to 0.
        issueCaBaseInfo.setCaCertPublishType(caDO.getIssueCertType()==null?0:caDO.getIssueCertType());
        issueCaBaseInfo.setIssue(caCertDO.getIssue());
        issueCaBaseInfo.setSubject(caCertDO.getSubject());
        issueCaBaseInfo.setId(caCertDO.getId());
        // A pending sub-CA record has no certificate yet, so the certificate and public key stay
        // unset in that case.
        if(!StringUtils.isBlank(caCertDO.getCert())){
            X509Certificate x509Certificate = CertUtil.getCertFromStr(caCertDO.getCert());
            issueCaBaseInfo.setCert(x509Certificate);
            issueCaBaseInfo.setPublicKey(x509Certificate.getPublicKey());
        }
        issueCaBaseInfo.setCertChain(caCertDO.getCertChain());
        issueCaBaseInfo.setKeyIndex(caCertDO.getKeyIndex());
        issueCaBaseInfo.setKeyPwd(configFileService.buildEncOrDecDate(false, caCertDO.getKeyPwd()));
        // The stored signature algorithm must be numeric; Integer.valueOf throws for any other
        // text.
        issueCaBaseInfo.setSignAlg(Integer.valueOf(caCertDO.getSignAlg()));
        issueCaBaseInfo.setSn(caCertDO.getSn());
        issueCaBaseInfo.setPrivateKeySize(caCertDO.getPrivateKeySize());
        issueCaBaseInfo.setPublicKeyAlg(caCertDO.getPublicKeyAlg());
        PrivateKey userCaCertPrivateKey = hsmManager.getUserCaCertPrivateKey(Integer.valueOf(caCertDO.getSignAlg()), caId);
        issueCaBaseInfo.setPrivateKey(userCaCertPrivateKey);
        if(logger.isDebugEnabled()){
            logger.debug("从数据库中加载IssueUserCaBaseInfo信息:{}", issueCaBaseInfo.toString());
        }
        return  Result.success(issueCaBaseInfo);
    }

    /**
     * Parses the stored certificate and returns the detail map from CertContentInfoUtil.
     * Formatting errors map to CERT_DETAIL_FORMAT_ERROR.
     */
    @Override
    public Result getUserCaCertInfo(Long userCaCertId) {
        CaCertDO caCertById=null;
        try {
             caCertById=caCertDao.getCaCertById(userCaCertId);
        }catch (DAOException e){
            return Result.failure(ErrorEnum.OPERATE_DATA_BASE_ERROR);
        }
        if(caCertById==null){
            return Result.failure(ErrorEnum.USER_CA_CERT_ID_IS_NOT_EXIST);
        }
        X509Certificate userCaCert= CertUtil.getCertFromStr(caCertById.getCert());
        Map<String, Object> certContentInfo=null;
        try {
            certContentInfo= certContentInfoUtil.getCertContentInfo(userCaCert, null);
        }catch (Exception e){
            logger.error("证书详情格式读取异常",e);
            return Result.failure(ErrorEnum.CERT_DETAIL_FORMAT_ERROR);
        }
        return Result.success(certContentInfo);
    }

    /**
     * Resolves the stored PKCS#7 chain and describes each certificate. If a DN cannot be read, the
     * error is logged and that entry is kept without DN keys.
     */
    @Override
    public Result getUserCaP7bInfo(Long userCaCertId) {
        CaCertDO caCertById=null;
        try {
            caCertById=caCertDao.getCaCertById(userCaCertId);
        }catch (DAOException e){
            return Result.failure(ErrorEnum.OPERATE_DATA_BASE_ERROR);
        }
        if(caCertById==null){
            return Result.failure(ErrorEnum.USER_CA_CERT_ID_IS_NOT_EXIST);
        }
        List<X509Certificate> x509CertificateList=null;
        try{
             x509CertificateList= P7bUtils.resolveCertChain(caCertById.getCertChain());
        }catch (Exception e){
            logger.error("解析证书链异常",e);
            return Result.failure(ErrorEnum.GET_USER_CA_CERT_P7B_EXCEPTION);
        }
        List<Map<String,Object>> p7bInfoList=new ArrayList<>();
        for(int i=0;i<x509CertificateList.size();i++){
            Map<String,Object> certMap=new HashMap<>();
            try {
                certMap.put("subjectCertDn", CertUtil.getSubjectByX509Cert(x509CertificateList.get(i)));
                certMap.put("issueCertDn",CertUtil.getIssuerByX509Cert(x509CertificateList.get(i)));
            }catch (Exception e){
                logger.error("证书dn解析错误",e);
            }

            // Validity times use the pattern "yyyy-MM-dd HH:mm:ss"; order is 1-based, so the first
            // certificate of the chain has order 1.
            certMap.put("notAfterTime", DateUtils.dateToString(x509CertificateList.get(i).getNotAfter(),"yyyy-MM-dd HH:mm:ss"));
            certMap.put("notBeforeTime",DateUtils.dateToString(x509CertificateList.get(i).getNotBefore(),"yyyy-MM-dd HH:mm:ss"));
            certMap.put("order",i+1);
            p7bInfoList.add(certMap);
        }
        return  Result.success(p7bInfoList);
    }

    /**
     * Returns the stored chain string as the result info, with the CA name as audit content for
     * the caller's logging.
     */
    @Override
    public Result downloadUserCaCert(Long userCaCertId) {
        CaCertDO caCertById=null;
        try {
            caCertById=caCertDao.getCaCertById(userCaCertId);
        }catch (DAOException e){
            return Result.failure(ErrorEnum.OPERATE_DATA_BASE_ERROR);
        }
        if(caCertById==null){
            return Result.failure(ErrorEnum.USER_CA_CERT_ID_IS_NOT_EXIST);
        }
        CaDO caById = caDao.getCaById(caCertById.getCaId());
        String certChain=caCertById.getCertChain();
        Result result= new Result();
        result.setAuditContent(caById.getName());
        result.setInfo(certChain);
        return result;
    }

    /**
     * Deletes the CA row that owns the certificate; certificate rows and files are not touched
     * here.
     */
    @Override
    public Result deleteUserCa(Long userCaCertId) {
        try {
            CaCertDO caCertById = caCertDao.getCaCertById(userCaCertId);
            if (caCertById == null) {
                return Result.failure(ErrorEnum.USER_CA_CERT_ID_IS_NOT_EXIST);
            }
            caDao.deleteCaById(caCertById.getCaId());
            return Result.success();
        }catch (DAOException e){
          return Result.failure(ErrorEnum.OPERATE_DATA_BASE_ERROR);
        }
    }

    /**
     * Replaces each numeric signature algorithm string with its display name. Only
     * ServiceException is mapped; a non-numeric value throws NumberFormatException to the caller.
     */
    @Override
    public Result queryUserCaBaseInfoList(Integer caType, Integer keyAlg) {
        try {
            List<UserCaDTO> userCaDTOS = caDao.queryUserCaBaseInfo(caType, keyAlg);

            for (UserCaDTO userCaDTO : userCaDTOS) {
                userCaDTO.setSignAlg(SignAlgTypeEnum.getViewAlgName(Integer.parseInt(userCaDTO.getSignAlg())));
            }
            return Result.success(userCaDTOS);
        } catch (ServiceException e) {
            return Result.failure(ErrorEnum.OPERATE_DATA_BASE_ERROR);
        }

    }

    /**
     * Returns the current certificate's notAfter as epoch milliseconds.
     */
    @Override
    public Result getUserCAFileTime(Long caId) {
        CaCertDO caCertDO=null;
        try {
            caCertDO = caCertDao.getCaCertByCaId(caId);
        }catch (DAOException e){
            return Result.failure(ErrorEnum.OPERATE_DATA_BASE_ERROR);
        }

        if(caCertDO==null){
            return Result.failure(ErrorEnum.USER_CA_CERT_ID_IS_NOT_EXIST);
        }
        Long time= caCertDO.getAfterTime().getTime();
        return Result.success(time);
    }


    /**
     * 根证书请求参数校验
     *
     * @return 校验结果
     */
    public Result checkIssueCertParams(String subjectDn, TemplateInfoVO templateInfoVO, CaInfoVO adminCaInfo, PublicKey publicKey,Integer keyIndex, String privateKeyPin) {

        //校验模板的状态
        if (TemplateStatusEnum.NORMAL.getValue() != templateInfoVO.getStatus()) {
            // Checks run in a fixed order and the first failure is returned: template status,
            // admin CA presence, CN prefix, baseDn suffix, device checks, then X.500 syntax.
            logger.info("查询模板信息结果：模板状态不正常，模板状态为[{}]", templateInfoVO.getStatus());
            return Result.failure(ErrorEnum.TEMPLATE_STATUS_IS_STOP);
        }


        //校验DN组织机构是否合法
        if(null == adminCaInfo || StringUtils.isBlank(adminCaInfo.getBaseDn())){
            logger.debug("签发证书失败：未查到CA基本信息[{}]", subjectDn);
            return Result.failure(ErrorEnum.CA_BASEINFO_GET_FAIL);
        }
        // 判断DN是否以CN开头
        if (!subjectDn.toLowerCase().startsWith("cn")) {
            // The lowercase prefix check accepts "CN=Root,O=Org" but rejects "O=Org,CN=Root".
            logger.error("签发证书失败：DN不是以CN开头[{}]", subjectDn);
            return Result.failure(ErrorEnum.CERT_DN_CN_IS_NOT_FIRST);
        }
        //证书DN需以管理CA的baseDn结尾
        if(!subjectDn.toLowerCase().endsWith(adminCaInfo.getBaseDn().toLowerCase())) {
            logger.debug("签发证书失败：DN中的baseDn不正确dn=[{}],baseDn=[{}]", subjectDn, adminCaInfo.getBaseDn());
            return Result.failure(ErrorEnum.BASEDN_ERROR);
        }

        // Device checks run only when a key index is given; with a null index both are skipped.
        if(Constants.CRYPT_DEVICE_TYPE.intValue() == Constants.CRYPT_DEVICE_XDJA_HSM.intValue() && null != keyIndex){
            boolean flag = GMSSLSM2KeyUtils.getPrivateKeyAccessRightFromYunHsm(keyIndex, privateKeyPin);
            //两码校验错误
            if(!flag){
                logger.debug("信大捷安密码机两码没有访问权限keyIndex=[{}]", keyIndex);
                return Result.failure(ErrorEnum.HSM_KEY_PIN_ERROR);
            }
        }
        if(Constants.CRYPT_DEVICE_TYPE.intValue() == Constants.CRYPT_DEVICE_SWXA_HSM.intValue() && null != keyIndex){
            // An exception thrown by the connectivity test is reported the same way as an abnormal
            // status, as HSM_KEY_PIN_ERROR.
            try{
                YunHsmExceptionEnum yunHsmExceptionEnum=GMSSLSancHsmUtils.testConnect();
                if(yunHsmExceptionEnum.id !=  YunHsmExceptionEnum.NORMAL.id){
                    logger.debug("连接三未信安密码机异常keyIndex=[{}]", keyIndex);
                    return Result.failure(ErrorEnum.HSM_KEY_PIN_ERROR);
                }
            }catch (Exception e){
                logger.debug("获取三未信安密码机异常keyIndex=[{}]", keyIndex);
                return Result.failure(ErrorEnum.HSM_KEY_PIN_ERROR);
            }
        }

        //校验DN是否符合X.500标准
        try {
            // Syntax is checked last, so a DN with the right prefix and suffix can still fail
            // here.
            DnUtil.getRFC4519X500Name(subjectDn);
        }catch (Exception e){
            logger.debug("DN不符合X500规范dn=[{}]", subjectDn);
            return Result.failure(ErrorEnum.DN_FORMAT_FAIL);
        }

        return Result.success();
    }


    /**
     * Builds the view DTO from a CA row and a certificate record. The bulk copy comes first and
     * the explicit setters then override its values, with the key password cleared so the returned
     * DTO carries no key password.
     */
    private UserCaBaseDTO buildUserCaBaseDTO(CaDO caDO,CaCertDO caCertDO){
        UserCaBaseDTO userCaBaseDTO=new UserCaBaseDTO();
        BeanUtils.copyProperties(caCertDO,userCaBaseDTO);
        userCaBaseDTO.setCaType(caDO.getType());
        userCaBaseDTO.setCertStatus(caCertDO.getStatus());
        userCaBaseDTO.setIssueDn(caCertDO.getIssue());
        userCaBaseDTO.setSubjectDn(caCertDO.getSubject());
        userCaBaseDTO.setKeyIndex(caCertDO.getKeyIndex());
        userCaBaseDTO.setKeyPwd(null);
        // The period is only computed when both times exist. Whole days are truncated: 365 days
        // and 23 hours gives 365.
        if(caCertDO.getAfterTime()!=null && caCertDO.getBeforeTime()!=null){
            userCaBaseDTO.setNotAfterTime(DateUtils.dateToString(caCertDO.getAfterTime(),"yyyy-MM-dd HH:mm:ss"));
            userCaBaseDTO.setNotBeforeTime(DateUtils.dateToString(caCertDO.getBeforeTime(),"yyyy-MM-dd HH:mm:ss"));
            userCaBaseDTO.setCertPeriod((int) ((caCertDO.getAfterTime().getTime()-caCertDO.getBeforeTime().getTime())/(1000*86400)));
        }
        userCaBaseDTO.setPrivateKeySize(caCertDO.getPrivateKeySize());
        userCaBaseDTO.setPublicKeyAlg(caCertDO.getPublicKeyAlg());
        userCaBaseDTO.setSignAlg(caCertDO.getSignAlg());
        userCaBaseDTO.setUserCaName(caDO.getName());
        userCaBaseDTO.setUserCaSn(caCertDO.getSn());
        userCaBaseDTO.setUserCaId(caDO.getId());
        userCaBaseDTO.setUserCaCertId(caCertDO.getId());
        //计算证书剩余有效天数
        if(caCertDO.getAfterTime()==null || caCertDO.getAfterTime().getTime() <= System.currentTimeMillis()){
            userCaBaseDTO.setValidityPeriod(0);
        }else{
            userCaBaseDTO.setValidityPeriod((int)((caCertDO.getAfterTime().getTime()-System.currentTimeMillis()) / (1000*86400)));
        }
        // templatePeriod is filled only when the template lookup succeeds; otherwise it keeps its
        // default.
        Result templateByIdResult= templateService.getTemplateById(caCertDO.getTemplateId());
        if (templateByIdResult.isSuccess()) {
            TemplateInfoVO templateInfoVO=(TemplateInfoVO) templateByIdResult.getInfo();
            userCaBaseDTO.setTemplatePeriod(templateInfoVO.getMaxValidity());

        }
        // The baseDn shown is the admin CA's, the suffix every user CA subject is checked against.
        CaInfoVO adminCaInfo = Constants.CA_INFO.get(Constants.ADMIN_CA_ID);
        userCaBaseDTO.setBaseDn(adminCaInfo.getBaseDn());
        return userCaBaseDTO;
    }
}
