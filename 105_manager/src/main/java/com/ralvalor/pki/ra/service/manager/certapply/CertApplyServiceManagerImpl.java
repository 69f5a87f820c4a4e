/*
 * Runs the RA side of certificate applications for third-party systems: launching issue, update,
 * revoke, recovery and freeze or unfreeze applications, reviewing and querying them, editing them,
 * and handing out the certificate through a double code. Launch flows share one order. They
 * resolve the owning user and pass permissionAuthentication between the user's system and the
 * caller. They then validate the template, validity, DN and extensions, persist through the
 * per-type apply service, write history records, and answer with an ApplyRep. The caller's flag is
 * kept as parentSystemFlag for records, while the user's own systemFlag replaces it for lookups.
 * Extensions travel as Extension beans and are stored as JSON from conversion with '#'-joined type
 * numbers and values, which getTemplateInfoList splits back apart.
 */
package com.ralvalor.pki.ra.service.manager.certapply;

import com.alibaba.fastjson.JSON;
import com.fasterxml.jackson.core.type.TypeReference;
import com.ralvalor.pki.core.exception.JSONException;
import com.ralvalor.pki.core.utils.JsonMapper;
import com.ralvalor.pki.ra.cache.CertTempCache;
import com.ralvalor.pki.ra.cache.RaSdkCache;
import com.ralvalor.pki.ra.core.common.CommonVariable;
import com.ralvalor.pki.ra.core.common.Result;
import com.ralvalor.pki.ra.core.commonenum.ApplyStatusEnum;
import com.ralvalor.pki.ra.core.commonenum.ApplyTypeEnum;
import com.ralvalor.pki.ra.core.commonenum.DoubleCodeUseEnum;
import com.ralvalor.pki.ra.core.commonenum.ErrorEnum;
import com.ralvalor.pki.ra.core.commonenum.ExtensionAttrTypeEnum;
import com.ralvalor.pki.ra.core.commonenum.KeyLengthEnum;
import com.ralvalor.pki.ra.core.commonenum.PersonIdentificationCodeEnum;
import com.ralvalor.pki.ra.core.commonenum.RevokeReasonEnum;
import com.ralvalor.pki.ra.core.commonenum.SignAlgEnum;
import com.ralvalor.pki.ra.core.commonenum.SubjectDirectoryEnum;
import com.ralvalor.pki.ra.core.commonenum.SubjectReplacementNameEnum;
import com.ralvalor.pki.ra.core.exception.ServiceException;
import com.ralvalor.pki.ra.core.util.json.JsonUtils;
import com.ralvalor.pki.ra.manager.dao.ApplyRecordDao;
import com.ralvalor.pki.ra.manager.dao.BaseUserDao;
import com.ralvalor.pki.ra.manager.dao.CaCertDao;
import com.ralvalor.pki.ra.manager.dao.CertApplyDao;
import com.ralvalor.pki.ra.manager.dao.CustomerDao;
import com.ralvalor.pki.ra.manager.dao.DoubleCodeDao;
import com.ralvalor.pki.ra.manager.dao.IssueApplyDao;
import com.ralvalor.pki.ra.manager.dao.RevokeApplyDao;
import com.ralvalor.pki.ra.manager.dao.UpdateApplyDao;
import com.ralvalor.pki.ra.manager.dao.UserCertDao;
import com.ralvalor.pki.ra.manager.dao.model.BaseUserDO;
import com.ralvalor.pki.ra.manager.dao.model.CertApplyDO;
import com.ralvalor.pki.ra.manager.dao.model.CertTempDO;
import com.ralvalor.pki.ra.manager.dao.model.DoubleCodeDO;
import com.ralvalor.pki.ra.manager.dao.model.UserCertDO;
import com.ralvalor.pki.ra.manager.dto.FreezeApplyDTO;
import com.ralvalor.pki.ra.manager.dto.IssueApplyDTO;
import com.ralvalor.pki.ra.manager.dto.RecoveryApplyDTO;
import com.ralvalor.pki.ra.manager.dto.RevokeApplyDTO;
import com.ralvalor.pki.ra.manager.dto.UpdateApplyDTO;
import com.ralvalor.pki.ra.service.manager.CommonService;
import com.ralvalor.pki.ra.service.manager.baseuser.BaseUserService;
import com.ralvalor.pki.ra.service.manager.certapply.bean.ApplyLaunch;
import com.ralvalor.pki.ra.service.manager.certapply.bean.ApplyRep;
import com.ralvalor.pki.ra.service.manager.certapply.bean.AttrType;
import com.ralvalor.pki.ra.service.manager.certapply.bean.BaseCertApply;
import com.ralvalor.pki.ra.service.manager.certapply.bean.CertApplyInfo;
import com.ralvalor.pki.ra.service.manager.certapply.bean.CheckApply;
import com.ralvalor.pki.ra.service.manager.certapply.bean.DoubleCode;
import com.ralvalor.pki.ra.service.manager.certapply.bean.EditCertApplyInfo;
import com.ralvalor.pki.ra.service.manager.certapply.bean.ErrorMsg;
import com.ralvalor.pki.ra.service.manager.certapply.bean.Extension;
import com.ralvalor.pki.ra.service.manager.certapply.bean.ExtensionAttr;
import com.ralvalor.pki.ra.service.manager.certapply.bean.FreezeApply;
import com.ralvalor.pki.ra.service.manager.certapply.bean.FreezeApplyInfo;
import com.ralvalor.pki.ra.service.manager.certapply.bean.IssueApply;
import com.ralvalor.pki.ra.service.manager.certapply.bean.IssueApplyInfo;
import com.ralvalor.pki.ra.service.manager.certapply.bean.RecoveryApply;
import com.ralvalor.pki.ra.service.manager.certapply.bean.RecoveryApplyInfo;
import com.ralvalor.pki.ra.service.manager.certapply.bean.RevokeApply;
import com.ralvalor.pki.ra.service.manager.certapply.bean.RevokeApplyInfo;
import com.ralvalor.pki.ra.service.manager.certapply.bean.TemplateInfo;
import com.ralvalor.pki.ra.service.manager.certapply.bean.UpdateApply;
import com.ralvalor.pki.ra.service.manager.certapply.bean.UpdateApplyInfo;
import com.ralvalor.pki.ra.service.manager.customer.CustomerSysService;
import com.ralvalor.pki.ra.service.manager.template.CertTempService;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;

@Service
public class CertApplyServiceManagerImpl implements CertApplyManagerService {
    private Logger logger=LoggerFactory.getLogger(getClass());
    @Autowired
    BaseUserService baseUserService;
    @Autowired
    private IssueApplyService issueApplyService;
    @Autowired
    private UpdateApplyService updateApplyService;
    @Autowired
    private RevokeApplyService revokeApplyService;
    @Autowired
    private RecoveryApplyService recoveryApplyService;
    @Autowired
    private CertApplyService certApplyService;
    @Autowired
    private CertApplyServiceIssue certApplyServiceIssue;
    @Autowired
    private FreezeApplyService freezeApplyService;
    @Autowired
    private BaseUserDao baseUserDao;
    @Autowired
    private UserCertDao userCertDao;
    @Autowired
    private DoubleCodeDao doubleCodeDao;
    @Autowired
    private CertApplyDao certApplyDao;
    @Autowired
    private CommonService commonService;
    @Autowired
    private CustomerDao customerDao;
    @Autowired
    private CertTempService certTempService;
    @Autowired
    UpdateApplyDao updateApplyDao;
    @Autowired
    RevokeApplyDao revokeApplyDao;
    @Autowired
    ApplyRecordDao applyRecordDao;
    @Autowired
    IssueApplyDao issueApplyDao;
    @Autowired
    CaCertDao caCertDao;
    /**
     * Hands out the next apply number through getIncApplyNo; the issue and update launches take it
     * before inserting so one number is shared by the apply row, the history records and the
     * double code.
     */
    @Autowired
    RaSdkCache raSdkCache;
    /**
     * Template lookup by template number, used when the template comes from an existing
     * certificate or stored apply rather than from the list authorized to a third-party system.
     */
    @Autowired
    CertTempCache certTempCache;
    /**
     * permissionAuthentication compares the user's system flag with the caller's;
     * getRealSystemFlag returns its result as is, and callers read its info as the system flag to
     * use from then on.
     */
    @Autowired
    private CustomerSysService customerSysService;

    /**
     * 获取证书服务的dn
     * @return
     */
    public Result getRABaseDn() {
        // Delegates to certApplyService; checkDn accepts a DN ending in the RA base DN from
        // CommonVariable as well as one ending in a template baseDn.
        return certApplyService.getRaBaseDn();
    }

    /**
     * 获取第三方系统的证书模板列表
     * @param systemName
     * @return
     */
    public Result getTemplateInfoList(String systemName) {
        // Builds one TemplateInfo per template authorized to systemName; an empty list and a
        // failing lookup both return CERT_TEMP_LIST_IS_EMPTY, so the two cases look the same to
        // the caller.
        List<TemplateInfo> templateInfos = new ArrayList<>();
        List<CertTempDO> certTempDOList ;
        try {
            certTempDOList = customerDao.getTempNoList(systemName);
            if (CollectionUtils.isEmpty(certTempDOList)) return Result.failure(ErrorEnum.CERT_TEMP_LIST_IS_EMPTY);
        } catch (Exception e) {
            logger.error("查询第三方系统模板列表异常",e);
            return Result.failure(ErrorEnum.CERT_TEMP_LIST_IS_EMPTY);
        }
        for (CertTempDO certTempDO:certTempDOList){
            TemplateInfo templateInfo = new TemplateInfo();
            templateInfo.setKeyLength(certTempDO.getPrivateKeyLength());
            templateInfo.setSignAlg(certTempDO.getSignAlg());
            templateInfo.setTempCertValidity(certTempDO.getMaxValidity());
            templateInfo.setTempNo(certTempDO.getTempNo());
            templateInfo.setCheckStrategy(certTempDO.getCheckStrategy());
            templateInfo.setBaseDn(certTempDO.getBaseDn());
            templateInfo.setUserCA(certTempDO.getUserCa());
            //扩展项拼接
            List<Extension> extensions = new ArrayList<>();
            // tempParas holds the JSON that conversion writes: a list of ExtensionAttr whose
            // attrType joins type numbers with '#'; formatExtensionJon returns null when the text
            // cannot be parsed.
            List<ExtensionAttr> extensionAttrs = formatExtensionJon(certTempDO.getTempParas());
            for (ExtensionAttr extensionAttr : extensionAttrs){
                Extension extension = new Extension();
                extension.setAttrOid(extensionAttr.getAttrOid());
                extension.setAttrName(extensionAttr.getAttrName());
                extension.setAttrRequired(extensionAttr.getAttrRequired());
                extension.setAttrCustomize(extensionAttr.getAttrCustomize());
                List<AttrType> attrTypes = new ArrayList<>();
                // Example: an attrType of "1#3" splits into ["1","3"] and yields two AttrType
                // entries, each with an empty value for the caller to fill and a name chosen by
                // the extension's OID.
                String[] types = extensionAttr.getAttrType().split("#");
                for (int i = 0; i < types.length; i++){
                    // The test covers the whole array on every pass, so if any element is blank
                    // the loop stops before adding anything and the extension ends with an empty
                    // type list; an empty attrType splits to a single empty element and ends the
                    // same way.
                    if (StringUtils.isAnyBlank(types)) break;
                    AttrType attrType = new AttrType();
                    attrType.setAttrTypeNo(types[i]);
                    // Only the personal identification code and subject replacement name OIDs get
                    // readable type names from their enums; every other OID gets an empty name.
                    if (extensionAttr.getAttrOid().equals(ExtensionAttrTypeEnum.PERSONAL_IDENTIFICATION_CODE.oid)){
                        attrType.setAttrTypeName(PersonIdentificationCodeEnum.getNameFormId(types[i]));
                    }else if (extensionAttr.getAttrOid().equals(ExtensionAttrTypeEnum.SUBJECT_REPLACEMENT_NAME.oid)){
                        attrType.setAttrTypeName(SubjectReplacementNameEnum.getNameFormId(types[i]));
                    }else {
                        attrType.setAttrTypeName("");
                    }
                    attrType.setAttrTypeValue("");
                    attrTypes.add(attrType);
                }
                // The list is set even when empty, so each extension in the answer carries a type
                // list object.
                extension.setAttrTypeList(attrTypes);
                extensions.add(extension);
            }
            templateInfo.setExtensions(extensions);

            templateInfos.add(templateInfo);
        }
        return Result.success(templateInfos);
    }
    /**
     * 签发申请-发起
     * @param issueApply
     * @param systemFlag
     * @return
     */
    @Transactional
    public Result issueApplyLaunch(IssueApply issueApply,String systemFlag){
        // parentSystemFlag keeps the calling system for the history records, while systemFlag may
        // be switched below to the system named inside the request.
        String parentSystemFlag=systemFlag;
        if (logger.isDebugEnabled()){
            logger.debug("issueApplyLaunch---------------------签发申请-发起");
        }
        // When the request names its own system, the user is first found in that system and the
        // caller must pass permissionAuthentication for it; template, user and apply lookups after
        // this run under the named system.
        if(!StringUtils.isBlank(issueApply.getSystemFlag())){
            Result result=baseUserService.getBaseUser(issueApply.getUserType(),issueApply.getLicenseType(),issueApply.getLicenseNumber(),issueApply.getSystemFlag());
            if (!result.isSuccess()) return result;
            BaseUserDO baseUserDO=(BaseUserDO)result.getInfo();
            result = customerSysService.permissionAuthentication(baseUserDO.getSystemFlag(), systemFlag);
            if (!result.isSuccess()) return result;
            systemFlag=issueApply.getSystemFlag();
        }
        //校验证书有效期
        Result result = checkValidity(issueApply.getCertValidity(), true, null, issueApply.getTempNo());
        if (!result.isSuccess()) return result;
        issueApply.setCertValidity((Integer)result.getInfo());
        //校验证书私钥、签名算法
        result = checkParameter(issueApply.getPrivateKeyLength(), issueApply.getSignAlg());
        if (!result.isSuccess()) return result;
        CertTempDO certTempInfo= new CertTempDO();
        //验证第三方系统是否拥有这个证书模板
        CertTempDO certTempDO = customerDao.getTempNoFormTempNo(issueApply.getTempNo(), systemFlag);
        boolean flag = false;
        String baseDn=null;
        if (certTempDO != null){
            flag = true;
            baseDn=certTempDO.getBaseDn();
            BeanUtils.copyProperties(certTempDO,certTempInfo);
        }
        if (!flag) {
            logger.error("模板:[{}]未授权给该第三方系统:[{}]", issueApply.getTempNo(), systemFlag);
            return Result.failure(ErrorEnum.CERT_TEMPLATE_IS_NOT_AUTHORIZATION);
        }
        // A template is usable only with tempStatus 2 and tempBound 1; any other pair is refused
        // before any user lookup.
        if (certTempInfo.getTempStatus()!=2||certTempInfo.getTempBound()!=1){
            //验证证书模板的状态是否可用
            logger.info("获取证书模板状态不可用"+JsonUtils.object2Json(certTempInfo));
            result.setError(ErrorEnum.CERT_TEMP_STATUS_IS_NOT_NORMAL);
            return result;
        }
        // The user is identified by user type, system flag, license type and license number; a
        // missing id fails before the base user record is read.
        Long userId = baseUserService.queryUserId(issueApply.getUserType(), systemFlag,
                issueApply.getLicenseType(), issueApply.getLicenseNumber());
        if (null == userId) {
            logger.error("该用户不存在：userType:[{}],identType:[{}],licenseNumber:[{}]", issueApply.getUserType(),
                    issueApply.getLicenseType(), issueApply.getLicenseNumber());
            return Result.failure(ErrorEnum.GET_PERSON_USER_INFO_IS_EMPTY);
        }
        BaseUserDO baseUserDO = null;
        try {
            baseUserDO = baseUserDao.getBaseUserInfo(userId);
        } catch (Exception e) {
            logger.info("获取用户表信息异常");
            result.setError(ErrorEnum.GET_BASE_USER_INFO_IS_EXCEPTION);
            return result;
        }
        if (baseUserDO ==null){
            logger.info("获取用户表信息为空");
            result.setError(ErrorEnum.GET_BASE_USER_INFO_IS_EMPTY);
            return result;
        }
        // Status 1 marks a stopped user, who may not launch an issue apply.
        if (baseUserDO.getStatus()==1){
            logger.info("发起证书签发申请的用户已停用");
            result.setError(ErrorEnum.ISSUE_APPLY_USER_STATUS_IS_STOP);
            return result;
        }
        //校验DN
        result = checkDn(baseDn, issueApply.getCertDn(), userId,
                null, certTempInfo.getCaId());
        if (!result.isSuccess()){
            logger.error("用户签发申请DN错误，DN[{}],错误原因:{}",
                    issueApply.getCertDn(),JsonUtils.object2Json(result));
            return result;
        }
        // A new apply starts at status 1, or at status 3 when the template's checkStrategy is 1
        // (automatic review), so it does not wait for a manual check.
        int applyStatus = 1;
        //自动审核模板
        if (1 == certTempInfo.getCheckStrategy()) {
            applyStatus = 3;
        }
        //验证扩展项
        result=checkApplyCertCoreExtendInfo(certTempInfo,issueApply.getCertValidity(),issueApply.getExtensionList());
        if(!result.isSuccess()){
            logger.error("用户签发申请扩展项信息错误，DN[{}]",
                    issueApply.getCertDn());
            return result;
        }
        IssueApplyDTO issueApplyDTO = new IssueApplyDTO();
        issueApplyDTO.setUserId(userId);
        // conversion turns the extension beans into the stored JSON text, "[]" when none were
        // sent.
        issueApplyDTO.setTempParas(conversion(issueApply.getExtensionList()));
        issueApplyDTO.setTempNo(issueApply.getTempNo());
        issueApplyDTO.setCertDn(issueApply.getCertDn());
        // Signature algorithm, key algorithm, key length and certificate pattern come from the
        // template, not from the request.
        issueApplyDTO.setSignAlg(certTempInfo.getSignAlg());
        issueApplyDTO.setKeyAlg(certTempInfo.getPublicKeyAlg());
        issueApplyDTO.setPrivateKeyLength(certTempInfo.getPrivateKeyLength());
        // The stored validity is the capped request value from checkValidity, the same value used
        // for the extension check above.
        issueApplyDTO.setCertValidity(issueApply.getCertValidity());
        issueApplyDTO.setApplyReason(issueApply.getApplyReason());
        issueApplyDTO.setTempId(certTempInfo.getId());
        issueApplyDTO.setCertPatterm(certTempInfo.getCertPatterm());
        // The apply number is taken before the insert because the same number also goes into both
        // history records and the double code below.
        String applyNo = raSdkCache.getIncApplyNo();
        issueApplyDTO.setApplyNo(applyNo);
        Result issueApplyResult = issueApplyService.insertCertIssueApply(applyStatus, systemFlag, issueApplyDTO, certTempInfo);
        if (!issueApplyResult.isSuccess()){
            // The insert service's error is copied onto result so the caller gets the service's
            // own failure reason.
            result.setError(issueApplyResult.getError());
            return result;
        }
        //申请记录
        certApplyService.insertCertApplyRecord(1, 1,
                applyNo, parentSystemFlag,1, issueApply.getApplyReason(),1, false, true);
        if (1 == certTempInfo.getCheckStrategy()) {
            certApplyService.insertCertApplyRecord(1, 3,
                    applyNo, parentSystemFlag,3, "自动审核类模板-审核成功", 4, true, true);
        }
        //返回申请编号、双要素码
        boolean certTempIsAutoStrategy = certTempInfo.getCheckStrategy().intValue() == 1;
        ApplyRep applyRep = new ApplyRep();
        applyRep.setNeedCheck(!certTempIsAutoStrategy);
        // result still holds the successful extension check here, so the apply number and a newly
        // created double code are returned for both review modes.
        if (result.isSuccess()){
            applyRep.setApplyNo(applyNo);
            applyRep.setDoubleCode(commonService.createDoubleCode(applyNo));
            result.setInfo(applyRep);
        }
        return result;
    }

    /**
     * 验证扩展项信息
     * @param certTempInfo 用于名称限制校验
     * @param certValidity 用于验证使用期
     * @param extensionList
     * @return
     */
    @Override
    public Result checkApplyCertCoreExtendInfo(CertTempDO certTempInfo,Integer certValidity,List<Extension> extensionList) {
        // Any exception in the loop, such as a non-numeric type number or value, a null OID or a
        // null type list, becomes ILLEGAL_REQUEST_PARAMETER rather than leaving the method.
        try {
            //未传扩展项时直接通过
            if(CollectionUtils.isEmpty(extensionList)){
                return Result.success();
            }
            for (Extension extension:extensionList){
                //验证主体替换名称
                if(extension.getAttrOid().equals(org.bouncycastle.asn1.x509.Extension.subjectAlternativeName.getId())){
                    List<AttrType> attrTypeList = extension.getAttrTypeList();
                    for (AttrType attrType: attrTypeList){
                        Result result = certApplyService.nameConstraintsCheck( certTempInfo.getCaId(), Integer.parseInt(attrType.getAttrTypeNo()), attrType.getAttrTypeValue());
                        if(!result.isSuccess()){
                            logger.info("接口调用请求申请用户证书的主体替换名称：{}",Integer.parseInt(attrType.getAttrTypeNo()),attrType.getAttrTypeValue());
                            return result;
                        }
                    }
                }
                //验证私钥使用期限
                if (extension.getAttrOid().equals(org.bouncycastle.asn1.x509.Extension.privateKeyUsagePeriod.getId())){
                    // The usage period is checked only when a validity is known. It must hold
                    // exactly one entry whose value is a positive integer not above certValidity.
                    // For example, with certValidity 365 a value of 400 fails and 200 passes.
                    if (certValidity!=null){
                        List<AttrType> attrTypeList = extension.getAttrTypeList();
                        //私钥使用期的值必须不为空，且只能有一个
                        if (attrTypeList.size() != 1){
                            return Result.failure(ErrorEnum.PRIVATE_KEY_DATE_IS_ERROR);
                        }
                        int privateKeyValidity=Integer.parseInt(attrTypeList.get(0).getAttrTypeValue());
                        if (privateKeyValidity <= 0){
                            logger.info("接口调用请求创建用户证书的私有密钥使用期：{}，超过CA证书剩余有效期:{}"
                                    ,privateKeyValidity,certValidity);
                            return Result.failure(ErrorEnum.PRIVATE_KEY_DATE_IS_ERROR);
                        }
                        if (certValidity>0&&
                                (privateKeyValidity>certValidity||privateKeyValidity <= 0)){
                            logger.info("接口调用请求创建用户证书的私有密钥使用期：{}，超过CA证书剩余有效期:{}"
                                    ,privateKeyValidity,certValidity);
                            return Result.failure(ErrorEnum.PRIVATE_KEY_DATE_IS_ERROR);
                        }
                    }
                }
                //主体目录属性扩展项
                if (extension.getAttrOid().equals(org.bouncycastle.asn1.x509.Extension.subjectDirectoryAttributes.getId())){
                    List<AttrType> attrTypeList = extension.getAttrTypeList();
                    // getNameOidByTag is called only as a membership test: an unknown type number
                    // throws IllegalArgumentException, which maps to
                    // SUBJECT_DIR_ATTR_TYPE_IS_ERROR. Extensions with other OIDs are not checked
                    // at all.
                    for (int i = 0 ; i < attrTypeList.size(); i++){
                        try{
                            //校验主体目录属性是否支持
                            SubjectDirectoryEnum.getNameOidByTag(attrTypeList.get(i).getAttrTypeNo());
                        }catch (IllegalArgumentException e){
                            logger.info("接口调用请求创建用户证书的主体目录属性：{}，类型错误",attrTypeList.get(i).getAttrTypeNo());
                            return Result.failure(ErrorEnum.SUBJECT_DIR_ATTR_TYPE_IS_ERROR);
                        }
                    }
                }
            }
        }catch (Exception e){
            logger.error("校验证书申请中扩展项信息时异常："+e.getMessage());
            return Result.failure(ErrorEnum.ILLEGAL_REQUEST_PARAMETER);
        }
        return Result.success();
    }

    /**
     * 更新申请-发起
     * @param systemFlag
     * @return
     */
    @Transactional
    public Result updateApplyLaunch(UpdateApply updateApply,String systemFlag) {
        String parentSystemFlag=systemFlag;
        // signSn names the existing signing certificate; the update inherits its template and user
        // rather than taking them from the request.
        String signSn = updateApply.getSignSn();
        UserCertDO userCertDO = userCertDao.getUserCertBaseInfo(signSn);
        if(userCertDO == null ){
            return Result.failure(ErrorEnum.THE_CERT_IS_NOT_EXIT);
        }
        // Milliseconds left until the failure time; a negative value means the certificate has
        // expired, and only a certificate with status 1 that has not expired can be updated.
        long time = userCertDO.getFailureTime().getTime()-System.currentTimeMillis();
        if (1 != userCertDO.getCertStatus() || time < 0) {
            return Result.failure(ErrorEnum.USER_CERT_IS_NOT_NORMAL_STATUS);
        }
        String tempNo = userCertDO.getTempNo();
        Long userId = userCertDO.getUserId();
        // The template comes from the certificate's own tempNo through the cache, and must still
        // be in the usable status and bound state.
        CertTempDO certTempInfo = certTempCache.getCertTempInfoByTempNo(tempNo);
        if(certTempInfo==null){
            return Result.failure(ErrorEnum.GET_CERT_TEMP_INFO_IS_EMPTY);
        }
        //验证证书模板的状态是否可用
        if(certTempInfo.getTempStatus()!=2||certTempInfo.getTempBound()!=1){
            return Result.failure(ErrorEnum.CERT_TEMP_STATUS_IS_NOT_NORMAL);
        }
        //校验证书有效期
        boolean updateValidity = updateApply.getUpdateValidity();
        //获取有效期
        if(updateValidity){
            Integer validity = updateApply.getCertValidity();
            if(validity == null || validity <= 0){
                return Result.failure(ErrorEnum.APPLY_VALIDITY_IS_NOT_POSITIVE_INTEGER);
            }
            //有效期不超过模板最大有效期
            int min = Math.min(validity,certTempInfo.getMaxValidity());
            logger.debug("用户模板:{},模板最大有效期:{}",tempNo,certTempInfo.getMaxValidity());

            if(!updateApply.getUpdateKey()){
                //不更新密钥，有效期不超过加密密钥有效期
                min = Math.min(userCertDO.getEncKeyValidity(),min);
                logger.debug("不更新秘钥，加密密钥最大有效期:{}",userCertDO.getEncKeyValidity());
            }
            updateApply.setCertValidity(min);
        }

        //验证证书是否有发起中申请
        int unClosedApplyNum = updateApplyDao.getUnClosedUpdateApplyNum(signSn);
        if (unClosedApplyNum > 0){
            return Result.failure(ErrorEnum.SIGN_SN_HAS_UPDATE_APPLY_NOT_CLOSED);
        }
        //获取该用户下的第三方系统名称
        BaseUserDO baseUserDO = baseUserDao.getBaseUserInfo(userId);
        // After the permission check the user's own system flag replaces the caller's for the rest
        // of the flow; the caller's flag stays in parentSystemFlag for the records.
        Result result = customerSysService.permissionAuthentication(baseUserDO.getSystemFlag(), systemFlag);
        if (!result.isSuccess()) return result;
        systemFlag = baseUserDO.getSystemFlag();
        //获取用户状态
        if (baseUserDO.getStatus() == 1){
            return Result.failure(ErrorEnum.UPDATE_APPLY_USER_STATUS_IS_STOP);
        }
        //获取模板BaseDn
        String baseDn = certTempInfo.getBaseDn();
        String certDn = updateApply.getCertDn();
        //校验DN
        result = checkDn(baseDn, certDn, userId,
                null, certTempInfo.getCaId());
        if (!result.isSuccess()){
            logger.error("用户更新申请DN错误，DN[{}]",certDn);
            return result;
        }
        //验证扩展项
        result=checkApplyCertCoreExtendInfo(certTempInfo,updateApply.getCertValidity(),updateApply.getExtensionList());
        if(!result.isSuccess()){
            logger.error("用户签发申请扩展项信息错误，DN[{}]",
                    updateApply.getCertDn());
            return result;
        }
        UpdateApplyDTO updateApplyDTO = new UpdateApplyDTO();
        // copyProperties brings over same-named request fields first, so the user id, template
        // number, extensions, algorithm and key length set after it override whatever the request
        // held.
        BeanUtils.copyProperties(updateApply,updateApplyDTO);
        updateApplyDTO.setUserId(userId);
        updateApplyDTO.setTempNo(tempNo);
        //扩展项转化为存储格式
        updateApplyDTO.setTempParas(conversion(updateApply.getExtensionList()));
        updateApplyDTO.setSignAlg(certTempInfo.getSignAlg());
        updateApplyDTO.setPrivateKeyLength(certTempInfo.getPrivateKeyLength());
        String encSn = userCertDao.getEncSnBySignSn(signSn);
        // A null encryption serial from the lookup is stored as an empty string.
        updateApplyDTO.setEncSn(encSn == null ? "" : encSn);
        String applyNo= raSdkCache.getIncApplyNo();
        updateApplyDTO.setApplyNo(applyNo);
        result = updateApplyService.insertCertUpdateApply(updateApplyDTO, userCertDO, certTempInfo,true);
        if (!result.isSuccess()) return result;
        //申请记录
        certApplyService.insertCertApplyRecord(2,1,
                applyNo, parentSystemFlag,1,updateApplyDTO.getApplyReason(),1,false,true);
        if (1 == certTempInfo.getCheckStrategy()){
            certApplyService.insertCertApplyRecord(2,
                    3,applyNo,parentSystemFlag,3
                ,"自动审核类模板-审核成功", 4,true,true);
        }
        boolean certTempIsAutoStrategy = certTempInfo.getCheckStrategy().intValue() == 1;
        ApplyRep applyRep = new ApplyRep();
        applyRep.setNeedCheck(!certTempIsAutoStrategy);
        if (result.isSuccess()){
            applyRep.setApplyNo(applyNo);
            // Only automatic-review templates get a double code here, stored unused with the user
            // id as refCode and the apply number as authCode; manual-review updates get theirs
            // from applyCheck when approved.
            if (certTempIsAutoStrategy){
                DoubleCodeDO doubleCodeDO = new DoubleCodeDO();
                doubleCodeDO.setRefCode(userId);
                doubleCodeDO.setAuthCode(applyNo);
                doubleCodeDO.setIsUse(DoubleCodeUseEnum.NOT_USE.id);//未使用
                doubleCodeDao.InsertDouble(doubleCodeDO);
                DoubleCode doubleCode = new DoubleCode();
                // certApplyCarry later parses this refCode back into the base user id, so it must
                // stay the numeric user id.
                doubleCode.setRefCode(String.valueOf(userId));
                doubleCode.setAuthCode(applyNo);
                applyRep.setDoubleCode(doubleCode);
            }
            result.setInfo(applyRep);
        }
        return result;
    }

    /**
     * 检验证书申请条件
     */
    private Result checkCertApply(String signSn,Integer applyType){
        // Asks certApplyService whether the certificate may take an apply of this type; the
        // revoke, recovery and freeze launches call it after checkSn.
        return certApplyService.verifyUserCertApply(signSn,applyType);
    }
    /**
     * 检验sign_sn
     */
    private Result checkSn(String signSn){
        // The found path returns a fresh Result, and callers go on only when it reports success.
        UserCertDO userCertDO = userCertDao.getUserCertBaseInfoBySignSn(signSn);
        if (null == userCertDO) {
            return Result.failure(ErrorEnum.THE_SN_IS_INVALID);
        }
        return new Result();
    }

    /**
     * 吊销证书-发起
     * @param revokeApply
     * @param systemFlag
     * @return
     */
    public Result revokeApplyLaunch(RevokeApply revokeApply,String systemFlag) {
        String parentSystemFlag=systemFlag;
        ApplyLaunch applyLaunch = new ApplyLaunch();
        // Order: the serial must exist, the certificate must accept a revoke apply, and the caller
        // must have permission over the owner's system before the insert runs.
        Result result=checkSn(revokeApply.getSignSn());
        if (!result.isSuccess()) return result;
        result=checkCertApply(revokeApply.getSignSn(),ApplyTypeEnum.REVOKE_APPLY.id);
        if (!result.isSuccess()) return result;
        result = getRealSystemFlag(revokeApply.getSignSn(), systemFlag);
        if (!result.isSuccess()) return result;
        systemFlag=(String)result.getInfo();
        applyLaunch.setApplyType(ApplyTypeEnum.REVOKE_APPLY.id);
        applyLaunch.setRevokeApply(revokeApply);
        // baseDn is null because the revoke branch of getApplyLaunchResult never checks a DN.
        return getApplyLaunchResult(parentSystemFlag ,systemFlag, applyLaunch, null);
    }

    /**
     * 恢复证书-发起
     * @param recoveryApply
     * @param systemFlag
     * @return
     */
    public Result recoveryApplyLaunch(RecoveryApply recoveryApply,String systemFlag) {
        String parentSystemFlag=systemFlag;
        ApplyLaunch applyLaunch = new ApplyLaunch();
        // Same order as the revoke launch, with the recovery apply type used for the eligibility
        // check.
        Result result=checkSn(recoveryApply.getSignSn());
        if (!result.isSuccess()) return result;
        result=checkCertApply(recoveryApply.getSignSn(),ApplyTypeEnum.RECOVERY_APPLY.id);
        if (!result.isSuccess()) return result;
        result = getRealSystemFlag(recoveryApply.getSignSn(), systemFlag);
        if (!result.isSuccess()) return result;
        systemFlag=(String)result.getInfo();
        applyLaunch.setApplyType(ApplyTypeEnum.RECOVERY_APPLY.id);
        applyLaunch.setRecoveryApply(recoveryApply);
        return getApplyLaunchResult(parentSystemFlag,systemFlag, applyLaunch, null);
    }

    private Result getRealSystemFlag(String signSn,String systemFlag){
        // Loads the certificate and then its owner; checkSn has already confirmed the certificate
        // exists for the callers in this class.
        UserCertDO userCert = userCertDao.getUserCertBaseInfo(signSn);
        Result result = baseUserService.getBaseUser(userCert.getUserId());
        if(result.isSuccess()){
            BaseUserDO baseUserDO=(BaseUserDO)result.getInfo();
            // The info of this result is the system flag the callers cast to String and use in
            // place of their own.
            return customerSysService.permissionAuthentication(baseUserDO.getSystemFlag(), systemFlag);
        }
        else return Result.failure(ErrorEnum.THE_CERT_IS_NOT_EXIT);
    }
   /**
     * 冻结、解冻证书申请-发起
     * @param freezeApply
     * @param systemFlag
     * @return
     */
    public Result freezeApplyLaunch(FreezeApply freezeApply,String systemFlag) {
        String parentSystemFlag=systemFlag;
        ApplyLaunch applyLaunch = new ApplyLaunch();
        Result result=checkSn(freezeApply.getSignSn());
        if (!result.isSuccess()) return result;
        applyLaunch.setFreezeApply(freezeApply);
        int applyType;
        // The freeze flag chooses between the freeze and unfreeze apply types, and the type chosen
        // is the one checked for eligibility and stored.
        if(freezeApply.getFreeze()) applyType=ApplyTypeEnum.FREEZE_APPLY.id;
        else applyType=ApplyTypeEnum.UNFREEZE_APPLY.id;
        applyLaunch.setApplyType(applyType);
        result=checkCertApply(freezeApply.getSignSn(),applyType);
        if (!result.isSuccess()) return result;
        result = getRealSystemFlag(freezeApply.getSignSn(), systemFlag);
        if (!result.isSuccess()) return result;
        systemFlag=(String)result.getInfo();
        // The owner must exist both by the certificate's user id and under the resolved system
        // flag before the apply is inserted.
        Long id = userCertDao.getUserId(freezeApply.getSignSn());
        if (id == null) return Result.failure(ErrorEnum.THE_CERT_IS_NOT_EXIT);
        BaseUserDO baseUserDO = baseUserDao.getBaseUserInfo(id, systemFlag);
        if (baseUserDO == null) return Result.failure(ErrorEnum.THE_CERT_IS_NOT_EXIT);
        baseUserDO.getStatus();
        return getFreezeApplyLaunchResult(parentSystemFlag,systemFlag, applyLaunch);
    }
    /**
     * 对发起的证书申请进行审核
     *
     * @param applyType
     * @param applyNo
     * @param checkApply
     * @param systemFlag
     * @return
     */
    public Result applyCheck(Integer applyType, String applyNo, CheckApply checkApply,String systemFlag) {
        // applyIsExist links the apply to a user, checks the caller's permission over that user's
        // system and confirms the apply is authorized there; checkUserCertApply then receives the
        // caller's systemFlag as given.
        Result result = applyIsExist(applyNo, systemFlag, applyType);
        if (!result.isSuccess()) return result;
        result = certApplyService.checkUserCertApply(applyNo, systemFlag, applyType, checkApply.getPass(),
                checkApply.getCheckInfo(),true);
        //生成双要素码
        if (result.isSuccess() && checkApply.getPass() &&
                applyType != ApplyTypeEnum.REVOKE_APPLY.id &&
                applyType != ApplyTypeEnum.FREEZE_APPLY.id&&
                applyType != ApplyTypeEnum.UNFREEZE_APPLY.id) {
            result.setInfo(commonService.createDoubleCode(applyNo));
        }
        return result;
    }
    /**
     * 查询是否关联了该用户
     * @return
     */
    private Result applyIsExist(String applyNo, String systemFlag,Integer applyType) {

        // Chain: apply row, then its user, then permission, then isAuthorizeByApplyNo under the
        // user's own system; any missing link gives THE_APPLY_IS_NOT_EXIT, except a failed
        // permission, which returns its own result.
        CertApplyDO certApplyDO = certApplyDao.getCertApplyInfo(applyNo);
        if (certApplyDO == null) {
            logger.error("未查询到申请信息");
            return Result.failure(ErrorEnum.THE_APPLY_IS_NOT_EXIT);
        }
        BaseUserDO baseUserDO = baseUserDao.getBaseUserInfo(certApplyDO.getUserId());
        if (baseUserDO == null) {
            logger.error("此申请关联的用户不存在");
            return Result.failure(ErrorEnum.THE_APPLY_IS_NOT_EXIT);
        }
        Result result = customerSysService.permissionAuthentication(baseUserDO.getSystemFlag(), systemFlag);
        if (!result.isSuccess()) {
            logger.error("此申请关联的用户所属实体权限校验不通过");
            return result;
        }
        systemFlag = baseUserDO.getSystemFlag();
        boolean flag = baseUserDao.isAuthorizeByApplyNo(systemFlag, applyNo,applyType);
        if (!flag){
            logger.error("此申请不存在");
            return Result.failure(ErrorEnum.THE_APPLY_IS_NOT_EXIT);
        }
        // The user's system flag is returned as info; the status query calls this with a null
        // applyType.
        return Result.success(systemFlag);
    }

    /**
     * 凭证申请携带-下载证书
     * @param systemFlag
     * @param applyType
     * @param applyNo
     * @param doubleCode
     * @param publickey
     * @return
     */
    @Transactional
    public Result certApplyCarry(String systemFlag, Integer applyType, String applyNo,
            DoubleCode doubleCode, byte[] publickey, Integer keyFormat) {
        if(logger.isDebugEnabled()){
            logger.debug("certApplyCarry applyType:[{}] applyNo:[{}]",applyType,applyNo);
        }
        // The double code's refCode is the base user id, as written by updateApplyLaunch; a
        // non-numeric refCode makes Long.parseLong throw NumberFormatException.
        long baseUserId = Long.parseLong(doubleCode.getRefCode());
        Result result = baseUserService.getBaseUser(Long.valueOf(baseUserId));
        if (!result.isSuccess()) return result;
        BaseUserDO baseUser=(BaseUserDO)result.getInfo();
        result = customerSysService.permissionAuthentication(baseUser.getSystemFlag(), systemFlag);
        if (!result.isSuccess()) return result;
        systemFlag=baseUser.getSystemFlag();
        // The apply must be authorized under the user's own system, reached only after the caller
        // passed permissionAuthentication for it.
        boolean flag = baseUserDao.isAuthorizeByApplyNo(systemFlag, applyNo, applyType);
        if (!flag){
            logger.error("此申请不存在");
            return Result.failure(ErrorEnum.THE_APPLY_IS_NOT_EXIT);
        }
        //验证双要素码
        boolean checkResult = doubleCodeDao.checkDoubleCode(doubleCode.getRefCode(),doubleCode.getAuthCode());
        if (!checkResult) return Result.failure(ErrorEnum.DOUBLE_CODE_HAS_USED);
        // Issue and update applies are handed to certApplyServiceIssue, which gets the resolved
        // system flag; the double code status update below runs only for the other types.
        if (ApplyTypeEnum.ISSUE_APPLY.id == applyType || ApplyTypeEnum.UPDATE_APPLY.id == applyType){
            return certApplyServiceIssue.certApplyCarry(applyType,systemFlag,applyNo,doubleCode,publickey,keyFormat);
        }
        // The code is marked used only after a successful issue, so a failed attempt can be
        // repeated with the same double code.
        result = certApplyService.issueUserCert(null, null, 4, applyType, applyNo,
                        systemFlag, null, publickey, 2, true,false, null, keyFormat);
        //返回成功修改双要素码使用状态
        if (result.isSuccess()){
            doubleCodeDao.updateStatus(doubleCode.getRefCode(),doubleCode.getAuthCode());
        }
        return result;
    }
    /**
     * 证书签发确认消息
     * @param applyNo
     * @return
     */
    public Result certIssueConfirmMsg(String applyNo){
        // Any exception from the confirmation is wrapped in ServiceException, so it reaches the
        // caller as a thrown error rather than a failure Result.
        try {
            return certApplyService.issueUserCertResp(applyNo, null, true);
        }catch (Exception e){
            throw new ServiceException("证书签发确认消息失败",e);
        }
    }

    /**
     * 证书签发错误消息
     * @param applyNo
     * @param errorMsg
     *
     */
    public Result certApplyErrorMsg(String applyNo,ErrorMsg errorMsg){
        try {
           // Same wrapping as the confirmation message: the error code and text go to
           // genErrorMsgContent, and any exception becomes a ServiceException.
           return certApplyService.genErrorMsgContent(applyNo,errorMsg.getErrorCode(),errorMsg.getErrorMsg(),true);
        }catch (Exception e){
            throw new ServiceException("证书签发错误消息",e);
        }
    }

    /**
     * 查询发起的证书申请详情
     * @param applyType
     * @param applyNo
     * @param systemFlag
     * @return
     */
    public Result certApplyQuery(Integer applyType, String applyNo, String  systemFlag) {
        // Exactly one of the five info parts is filled, chosen by applyType; any type that is not
        // issue, update, revoke or recovery is read as a freeze apply.
        CertApplyInfo certApplyInfo = new CertApplyInfo();
        Result result = applyIsExist(applyNo, systemFlag,applyType);
        if (!result.isSuccess()) return result;
        if (applyType == ApplyTypeEnum.ISSUE_APPLY.id){
            result = issueApplyService.getIssueApplyInfo(applyNo);
            if (!result.isSuccess()) return result;
            IssueApplyInfo issueApplyInfo = new IssueApplyInfo();
            // copyProperties copies the same-named properties from the service's result object
            // into the answer bean.
            BeanUtils.copyProperties(result.getInfo(),issueApplyInfo);
            certApplyInfo.setIssueApplyInfo(issueApplyInfo);
        }else if (applyType == ApplyTypeEnum.UPDATE_APPLY.id){
            result = updateApplyService.getUpdateApplyInfo(applyNo);
            if (!result.isSuccess()) return result;
            UpdateApplyInfo updateApplyInfo = new UpdateApplyInfo();
            BeanUtils.copyProperties(result.getInfo(),updateApplyInfo);
            certApplyInfo.setUpdateApplyInfo(updateApplyInfo);
        }else if (applyType == ApplyTypeEnum.REVOKE_APPLY.id){
            result = revokeApplyService.getRevokeApplyInfo(applyNo);
            if (!result.isSuccess()) return result;
            RevokeApplyInfo revokeApplyInfo = new RevokeApplyInfo();
            BeanUtils.copyProperties(result.getInfo(),revokeApplyInfo);
            certApplyInfo.setRevokeApplyInfo(revokeApplyInfo);
        }else if (applyType == ApplyTypeEnum.RECOVERY_APPLY.id){
            result = recoveryApplyService.getRecoveryApplyInfo(applyNo);
            if (!result.isSuccess()) return result;
            RecoveryApplyInfo recoveryApplyInfo = new RecoveryApplyInfo();
            BeanUtils.copyProperties(result.getInfo(),recoveryApplyInfo);
            certApplyInfo.setRecoveryApplyInfo(recoveryApplyInfo);
        }else{
            result = freezeApplyService.getFreezeApplyInfo(applyNo);
            if (!result.isSuccess()) return result;
            FreezeApplyInfo freezeApplyInfo = new FreezeApplyInfo();
            BeanUtils.copyProperties(result.getInfo(),freezeApplyInfo);
            certApplyInfo.setFreezeApplyInfo(freezeApplyInfo);
        }
        // The returned Result is the per-type service's result with its info swapped for the
        // combined CertApplyInfo.
        result.setInfo(certApplyInfo);
        return result;
    }

    /**
     * 查询发起的证书申请状态
     * @param applyNo
     * @param systemFlag
     * @return
     */
    public Result certApplyQuery(String applyNo, String systemFlag) {
        BaseCertApply baseCertApply = new BaseCertApply();
        // A null applyType is passed because only the apply number is known here.
        Result result = applyIsExist(applyNo, systemFlag,null);
        if (!result.isSuccess()) return result;
        CertApplyDO certApplyDO = certApplyDao.getCertApplyInfo(applyNo);
        Integer applyStatus = certApplyDO.getApplyStatus();
        baseCertApply.setApplyStatus(applyStatus);
        // A pending-issuance apply carries its stored double code so the caller can go on to
        // download.
        if (applyStatus == ApplyStatusEnum.PENDING_ISSUANCE.id){
            DoubleCodeDO doubleCode = doubleCodeDao.getDoubleCode(applyNo);
            DoubleCode doubleCode1 = new DoubleCode();
            doubleCode1.setRefCode(String.valueOf(doubleCode.getRefCode()));
            doubleCode1.setAuthCode(String.valueOf(doubleCode.getAuthCode()));
            baseCertApply.setDoubleCode(doubleCode1);
        }
        // For a failed status, the reason is read from the apply records saved for that apply
        // number and status.
        if (applyStatus == ApplyStatusEnum.REVIEW_FAILED.id ||
                applyStatus == ApplyStatusEnum.ISSUING_FAILED.id ||
                applyStatus == ApplyStatusEnum.CANCELLATION_FAILED.id ||
                applyStatus == ApplyStatusEnum.FREEZE_FAILED.id ||
                applyStatus == ApplyStatusEnum.UN_FREEZE_FAILED.id){
            String applyFailedReason = applyRecordDao.getApplyFailedReason(applyNo,applyStatus);
            baseCertApply.setFailReason(applyFailedReason);
        }
        result.setInfo(baseCertApply);
        return result;
    }

    /**
     * 修改申请_重新发起
     * @param applyType 1为证书签发  2为证书更新
     * @param applyNo
     * @param editCertApplyInfo
     * @param systemFlag
     * @return
     */
    public Result certApplyUpdate(Integer applyType, String applyNo,
            EditCertApplyInfo editCertApplyInfo, String systemFlag) {

        // applyType 1 edits an issue apply and 2 an update apply; any other value is handled as a
        // revoke apply edit.
        Result result = applyIsExist(applyNo, systemFlag,applyType);
        if (!result.isSuccess()) return result;
        long userId = certApplyDao.getUserIdByApplyNo(applyNo);
        if (applyType == ApplyTypeEnum.ISSUE_APPLY.id){
            IssueApplyDTO issueApplyDTO = new IssueApplyDTO();
            BeanUtils.copyProperties(editCertApplyInfo.getEditIssueApplyInfo(),issueApplyDTO);
            // The edited validity is rechecked and capped against the template named in the edit,
            // just as in issueApplyLaunch.
            result = checkValidity(issueApplyDTO.getCertValidity(),true,
                    null,issueApplyDTO.getTempNo());
            if (!result.isSuccess()) return result;
            issueApplyDTO.setCertValidity((Integer)result.getInfo());
            CertTempDO certTempInfo = certTempCache.getCertTempInfoByTempNo(issueApplyDTO.getTempNo());
            IssueApplyDTO issueApplyInfoByApplyNo = issueApplyDao.getIssueApplyInfoByApplyNo(applyNo);
            // The baseDn comes from the stored apply, and the applyNo is passed so the DN check
            // knows which apply is being edited.
            result = checkDn(issueApplyInfoByApplyNo.getBaseDn(), issueApplyDTO.getCertDn(), userId, applyNo, certTempInfo.getCaId());
            if (!result.isSuccess()){
                logger.info("用户修改签发申请DN错误，DN[{}]",issueApplyDTO.getCertDn());
                return result;
            }
            //验证扩展项
            result=checkApplyCertCoreExtendInfo(certTempInfo,issueApplyDTO.getCertValidity(),editCertApplyInfo.getEditIssueApplyInfo().getExtensionList());
            if(!result.isSuccess()){
                logger.info("用户修改签发申请扩展项信息错误",result.getError().desc);
                return result;
            }
            issueApplyDTO.setUserId(userId);
            issueApplyDTO.setTempParas(conversion(editCertApplyInfo.getEditIssueApplyInfo().getExtensionList()));
            result = issueApplyService.updateUserCertIssueApply(systemFlag,applyNo ,issueApplyDTO, false,true);
        }else if (applyType == ApplyTypeEnum.UPDATE_APPLY.id){
            UpdateApplyDTO updateApplyDTO = new UpdateApplyDTO();
            BeanUtils.copyProperties(editCertApplyInfo.getEditUpdateApplyInfo(), updateApplyDTO);
            UpdateApplyDTO updateApplyInfoByApplyNo = updateApplyDao.getUpdateApplyInfoByApplyNo(applyNo);
            // Template number, signing serial and encryption serial are taken from the stored
            // apply, so an edit cannot move the apply to another certificate or template.
            updateApplyDTO.setTempNo(updateApplyInfoByApplyNo.getTempNo());
            updateApplyDTO.setSignSn(updateApplyInfoByApplyNo.getSignSn());
            updateApplyDTO.setEncSn(updateApplyInfoByApplyNo.getEncSn());
            //baseDn影响校验，从原有的信息中获取
             updateApplyDTO.setUserId(userId);
            if (editCertApplyInfo.getEditUpdateApplyInfo().getUpdateValidity()){
                // tempNo was set from the stored apply just above, so checkValidity takes its
                // template branch for this call.
                result = checkValidity(updateApplyDTO.getCertValidity(), updateApplyDTO.getUpdateKey(),
                        null,updateApplyDTO.getTempNo());
                if (!result.isSuccess()) return result;
                updateApplyDTO.setCertValidity((Integer)result.getInfo());
            }
            CertTempDO certTempInfo = certTempCache.getCertTempInfoByTempNo(updateApplyDTO.getTempNo());
            result = checkDn(updateApplyInfoByApplyNo.getBaseDn(), updateApplyDTO.getCertDn(), userId, applyNo,certTempInfo.getCaId());
            if (!result.isSuccess()){
                logger.error("用户修改更新申请DN错误，DN[{}]",updateApplyDTO.getCertDn());
                return result;
            }
            //验证扩展项
            result=checkApplyCertCoreExtendInfo(certTempInfo,updateApplyDTO.getCertValidity(),editCertApplyInfo.getEditUpdateApplyInfo().getExtensionList());
            if(!result.isSuccess()){
                logger.info("用户修改更新申请扩展项信息错误",result.getError().desc);
                return result;
            }
            // The edited extensions replace the stored ones as freshly converted JSON.
            updateApplyDTO.setTempParas(conversion(editCertApplyInfo.getEditUpdateApplyInfo().getExtensionList()));
            result = updateApplyService.updateUserCertUpdateApply(systemFlag,applyNo , updateApplyDTO, true);
        }else{
            RevokeApplyDTO revokeApplyDTO = new RevokeApplyDTO();
            BeanUtils.copyProperties(editCertApplyInfo.getEditRevokeApplyInfo(), revokeApplyDTO);
            // The revoke reason must be one RevokeReasonEnum supports before anything is read or
            // written.
            if(!RevokeReasonEnum.contain(revokeApplyDTO.getRevokeReason())){
                return Result.failure(ErrorEnum.REVOKE_REASON_IS_NOT_SUPPORT);
            }
            RevokeApplyDTO revokeApplyInfoByApplyNo = revokeApplyDao.getRevokeApplyInfoByApplyNo(applyNo);
            revokeApplyDTO.setTempNo(revokeApplyInfoByApplyNo.getTempNo());
            revokeApplyDTO.setSignSn(revokeApplyInfoByApplyNo.getSignSn());
            revokeApplyDTO.setEncSn(revokeApplyInfoByApplyNo.getEncSn());
            revokeApplyDTO.setUserId(userId);
            result = revokeApplyService.updateUserCertRevokeApply(systemFlag,applyNo ,revokeApplyDTO, true);
        }
        return result;
    }

    /**
     * 冻结证书返回信息
     */
    private Result getFreezeApplyLaunchResult(String parentSystemFlag , String systemFlag, ApplyLaunch applyLaunch) {
        // Builds the freeze DTO from the serial alone: user id, template number and encryption
        // serial are looked up, and key length and algorithm come from the template.
        ApplyRep applyRep = new ApplyRep();
        FreezeApply freezeApply = applyLaunch.getFreezeApply();
        String signSn = freezeApply.getSignSn();
        FreezeApplyDTO freezeApplyDTO = new FreezeApplyDTO();
        freezeApplyDTO.setSignSn(signSn);
        freezeApplyDTO.setApplyReason(freezeApply.getApplyReason());
        freezeApplyDTO.setUserId(userCertDao.getUserId(signSn));
        Result tempNoResult = getTempNo(signSn);
        if (!tempNoResult.isSuccess()) return tempNoResult;
        freezeApplyDTO.setTempNo(tempNoResult.getInfo().toString());
        CertTempDO certTempInfo = certTempCache.getCertTempInfoByTempNo(freezeApplyDTO.getTempNo());
        freezeApplyDTO.setPrivateKeyLength(certTempInfo.getPrivateKeyLength());
        freezeApplyDTO.setSignAlg(certTempInfo.getSignAlg());
        String encSn = userCertDao.getEncSnBySignSn(signSn);
        freezeApplyDTO.setEncSn(encSn == null ? "" : encSn);
        // The apply type stored here decides whether the apply freezes or unfreezes the
        // certificate.
        freezeApplyDTO.setApplyType(applyLaunch.getApplyType());
        // The apply number comes back as this result's info, so no number is taken from raSdkCache
        // on this path, and no double code is produced for freeze or unfreeze.
        Result result = freezeApplyService.insertUserCertFreezeApply(parentSystemFlag,freezeApplyDTO, true,true);

        boolean certTempIsAutoStrategy = certTempInfo.getCheckStrategy().intValue() == 1;
        applyRep.setNeedCheck(!certTempIsAutoStrategy);
        if (result.isSuccess()){
            applyRep.setApplyNo(result.getInfo().toString());
            result.setInfo(applyRep);
        }
        return result;
    }

    /**
     * 所有申请返回信息
     */
    private Result getApplyLaunchResult(String parentSystemFlag , String systemFlag, ApplyLaunch applyLaunch, String baseDn) {
        // Dispatches by applyLaunch's type; every branch sets certTempInfo before the shared
        // answer code at the end, and all but the last branch select by a specific type.
        ApplyRep applyRep = new ApplyRep();
        Result result ;
        CertTempDO certTempInfo ;
        if (applyLaunch.getApplyType() == ApplyTypeEnum.ISSUE_APPLY.id){
            IssueApply issueApply = applyLaunch.getIssueApply();
            IssueApplyDTO issueApplyDTO = new IssueApplyDTO();
            BeanUtils.copyProperties(issueApply,issueApplyDTO);
            Long userId = baseUserService.queryUserId(issueApply.getUserType(), systemFlag, issueApply.getLicenseType(), issueApply.getLicenseNumber());
            if (null == userId) {
                logger.error("该用户不存在：userType:[{}],identType:[{}],licenseNumber:[{}]", issueApply.getUserType(),
                        issueApply.getLicenseType(), issueApply.getLicenseNumber());
                return Result.failure(ErrorEnum.GET_PERSON_USER_INFO_IS_EMPTY);
            }
            certTempInfo = certTempCache.getCertTempInfoByTempNo(issueApplyDTO.getTempNo());
            // The DN must end in the baseDn passed in or in the RA base DN; the update branch
            // replaces baseDn with the template's own.
            result = checkDn(baseDn, issueApply.getCertDn(), userId, null,certTempInfo.getCaId());
            if (!result.isSuccess()){
                logger.error("用户签发申请DN错误，DN[{}]",issueApply.getCertDn());
                return result;
            }
            issueApplyDTO.setUserId(userId);
            issueApplyDTO.setTempParas(conversion(issueApply.getExtensionList()));
            issueApplyDTO.setSignAlg(certTempInfo.getSignAlg());
            issueApplyDTO.setPrivateKeyLength(certTempInfo.getPrivateKeyLength());
            issueApplyDTO.setCertValidity(issueApply.getCertValidity());
            result = issueApplyService.insertUserCertIssueApply(parentSystemFlag,issueApplyDTO, true, true);
        }else if (applyLaunch.getApplyType() == ApplyTypeEnum.UPDATE_APPLY.id){
            UpdateApply updateApply = applyLaunch.getUpdateApply();
            UpdateApplyDTO updateApplyDTO = new UpdateApplyDTO();
            BeanUtils.copyProperties(updateApply, updateApplyDTO);
            Long userId = userCertDao.getUserId(updateApply.getSignSn());
            updateApplyDTO.setUserId(userId);
            Result tempNoResult = getTempNo(updateApply.getSignSn());
            if (!tempNoResult.isSuccess()) return tempNoResult;
            updateApplyDTO.setTempNo(tempNoResult.getInfo().toString());
            certTempInfo = certTempCache.getCertTempInfoByTempNo(updateApplyDTO.getTempNo());
            baseDn=certTempInfo.getBaseDn();
            result = checkDn(baseDn, updateApply.getCertDn(), userId, null, certTempInfo.getCaId());
            if (!result.isSuccess()){
                logger.error("用户更新申请DN错误，DN[{}]",updateApply.getCertDn());
                return result;
            }
            updateApplyDTO.setSignAlg(certTempInfo.getSignAlg());
            updateApplyDTO.setPrivateKeyLength(certTempInfo.getPrivateKeyLength());
            String encSn = userCertDao.getEncSnBySignSn(updateApply.getSignSn());
            updateApplyDTO.setEncSn(encSn == null ? "" : encSn);
            result = updateApplyService.insertUserCertUpdateApply(parentSystemFlag,updateApplyDTO, true,true);
        }else if (applyLaunch.getApplyType() == ApplyTypeEnum.REVOKE_APPLY.id){
            RevokeApply revokeApply = applyLaunch.getRevokeApply();
            RevokeApplyDTO revokeApplyDTO = new RevokeApplyDTO();
            BeanUtils.copyProperties(revokeApply, revokeApplyDTO);
            revokeApplyDTO.setUserId(userCertDao.getUserId(revokeApply.getSignSn()));
            Result tempNoResult = getTempNo(revokeApply.getSignSn());
            if (!tempNoResult.isSuccess()) return tempNoResult;
            revokeApplyDTO.setTempNo(tempNoResult.getInfo().toString());
            certTempInfo = certTempCache.getCertTempInfoByTempNo(revokeApplyDTO.getTempNo());
            revokeApplyDTO.setPrivateKeyLength(certTempInfo.getPrivateKeyLength());
            revokeApplyDTO.setSignAlg(certTempInfo.getSignAlg());
            String encSn = userCertDao.getEncSnBySignSn(revokeApply.getSignSn());
            revokeApplyDTO.setEncSn(encSn==null?"":encSn);
            result = revokeApplyService.insertUserCertRevokeApply(parentSystemFlag,revokeApplyDTO, true,true);
        }else{
            RecoveryApply recoveryApply = applyLaunch.getRecoveryApply();
            RecoveryApplyDTO recoveryApplyDTO = new RecoveryApplyDTO();
            recoveryApplyDTO.setSignSn(recoveryApply.getSignSn());
            recoveryApplyDTO.setApplyReason(recoveryApply.getApplyReason());
            recoveryApplyDTO.setUserId(userCertDao.getUserId(recoveryApply.getSignSn()));
            Result tempNoResult = getTempNo(recoveryApply.getSignSn());
            if (!tempNoResult.isSuccess()) return tempNoResult;
            recoveryApplyDTO.setTempNo(tempNoResult.getInfo().toString());
            certTempInfo = certTempCache.getCertTempInfoByTempNo(recoveryApplyDTO.getTempNo());
            recoveryApplyDTO.setPrivateKeyLength(certTempInfo.getPrivateKeyLength());
            recoveryApplyDTO.setSignAlg(certTempInfo.getSignAlg());
            String encSn = userCertDao.getEncSnBySignSn(recoveryApply.getSignSn());
            recoveryApplyDTO.setEncSn(encSn==null?"":encSn);
            result = recoveryApplyService.insertUserCertRecoveryApply(parentSystemFlag,recoveryApplyDTO, true);
        }
        // The answer takes its apply number from the insert result's info.
        boolean certTempIsAutoStrategy = certTempInfo.getCheckStrategy().intValue() == 1;
        applyRep.setNeedCheck(!certTempIsAutoStrategy);
        if (result.isSuccess()){
            applyRep.setApplyNo(result.getInfo().toString());
            // Automatic-review templates also get a double code, except for revoke applies.
            if (certTempIsAutoStrategy && applyLaunch.getApplyType().intValue() != ApplyTypeEnum.REVOKE_APPLY.id){
                applyRep.setDoubleCode(commonService.createDoubleCode(result.getInfo().toString()));
            }
            result.setInfo(applyRep);
        }
        return result;
    }

    /**
     *扩展项转换为数据库存储格式
     */
    @Override
    public String conversion(List<Extension> extensionList){
        // Example: two AttrType entries ("1","a") and ("2","b") become attrType "1#2" and
        // attrValue "a#b"; a null or empty list gives "[]".
        if (null == extensionList || extensionList.isEmpty()) return "[]";
        List<ExtensionAttr> extensionAttrs = new ArrayList<>();
        for (Extension extension  :extensionList){
            ExtensionAttr extensionAttr = new ExtensionAttr();
            BeanUtils.copyProperties(extension,extensionAttr);
            String type = "";
            String value = "";
            for (AttrType attrType : extension.getAttrTypeList()){
                type = type + "#" +attrType.getAttrTypeNo();
                value = value + "#" + attrType.getAttrTypeValue();
            }
            //去#
            extensionAttr.setAttrType(type.isEmpty() ? "" : type.substring(1));
            extensionAttr.setAttrValue(value.isEmpty() ? "" : value.substring(1));
            extensionAttrs.add(extensionAttr);
        }
        // Written with fastjson and read back by formatExtensionJon through JsonMapper, so the
        // ExtensionAttr field names must suit both.
        return JSON.toJSONString(extensionAttrs);
    }
    /**
     * 根据sign_sn 获取证书对应的模板编号
     * @param signSn
     * @return
     */
    private Result getTempNo(String signSn){
        // Reads the template number from the certificate row; a missing certificate gives
        // THE_CERT_IS_NOT_EXIT.
        UserCertDO userCertDO = userCertDao.getUserCertBaseInfo(signSn);
        if (userCertDO == null) return Result.failure(ErrorEnum.THE_CERT_IS_NOT_EXIT);
        return Result.success(userCertDO.getTempNo());
    }

    /**
     * 校验dn：名称限制约束，且dn须以模板或服务的baseDn结尾
     * @param baseDn
     */
    private  Result checkDn(String baseDn,String dn,long userId,String applyNo,long caId){
      if (logger.isDebugEnabled()) logger.debug("模板获取baseDn为:{}",baseDn);

      // 4 为X500 DN名称类型
      Result result = certApplyService.nameConstraintsCheck(caId, 4, dn);
      if (!result.isSuccess()){
          logger.info("校验证书申请的DN值，不符合名称限制约束 == " + result.getError().desc);
          return result;
      }else if (null != baseDn && dn.endsWith(baseDn)) {//dn以模板的baseDn为结尾
            return certApplyService.verifyUserCertApplyDn(dn, userId,applyNo);
        }else if (dn.endsWith(CommonVariable.getRaBaseDn())){//dn以服务的basedn为结尾
            return certApplyService.verifyUserCertApplyDn(dn, userId,applyNo);
        }else{
            // A DN that matches neither the template baseDn nor the RA base DN is refused.
            return Result.failure(ErrorEnum.CERT_APPLY_DN_IS_ERROR);
        }
    }


    /**
     * json数据解析
     * @param json
     * @return
     */
    public List<ExtensionAttr> formatExtensionJon(String json){
        try {
            // Parses the stored extension JSON into ExtensionAttr beans; on JSONException it logs
            // the error and returns null instead of a list.
            List<ExtensionAttr> atrList=JsonMapper.alwaysMapper().fromJson(json,
                    new TypeReference<List<ExtensionAttr>>(){});
            return atrList;
        } catch (JSONException e) {
            logger.error("格式转换异常 ",e);
            return null;
        }
    }
    /**
     * 校验私钥长度、签名算法
     * @param privateKeyLength
     * @param signAlg
     */
    private Result checkParameter(Integer privateKeyLength,String signAlg){
        Result result = new Result();
        // A null key length or signature algorithm skips its check; only present values outside
        // the supported enums fail.
        if (null != privateKeyLength && !KeyLengthEnum.contain(privateKeyLength)) {
            return Result.failure(ErrorEnum.KEY_LENGTH_IS_NOT_SUPPORT);
        }
        if (null !=signAlg && !SignAlgEnum.contain(signAlg)) {
            return Result.failure(ErrorEnum.SIGN_ALG_IS_NOT_SUPPORT);
        }
        return result;
    }

    /**
     * 校验申请有效期，超过最大有效期时取最大有效期
     * @param validity
     * @param isUpdateKey
     */
    private Result checkValidity(Integer validity, boolean isUpdateKey, String signSn,
            String tempNo){
        logger.info("checkValidity---------------------校验申请有效期");
        // Null or non-positive validities are refused before any template lookup.
        if (validity == null || validity <= 0 ) {
            return Result.failure(ErrorEnum.APPLY_VALIDITY_IS_NOT_POSITIVE_INTEGER);
        }
        Result result;
        if (null != tempNo){
            // With a template number the template's maximum is fetched in mode 1; without one, the
            // template comes from the certificate serial and the mode is 1 or 0 according to
            // isUpdateKey.
            result = certTempService.getCertApplyMaxValidity(tempNo,1,null, true);
        }else{
            Result tempNoResult = getTempNo(signSn);
            if (!tempNoResult.isSuccess()) return tempNoResult;
            //已存在证书更新
            result = certTempService.getCertApplyMaxValidity(tempNoResult.getInfo().toString(), isUpdateKey ? 1 : 0,signSn, true);
        }
        if (!result.isSuccess()) {
            logger.error("校验申请有效期错误，signSn[{}]",signSn);
            return result;
        }
        int maxValidity = (Integer) result.getInfo();
        // Example: a request of 400 with a maximum of 365 returns 365 in the info; a request of
        // 200 returns 200.
        if (validity > maxValidity){
            logger.info("申请的有效期为:{} 最大有效期为:{} 程序自动将申请的最大有效期更新为:{}",
                    validity,maxValidity,maxValidity);
            validity = maxValidity;
        }
        return Result.success(validity);
    }
}
