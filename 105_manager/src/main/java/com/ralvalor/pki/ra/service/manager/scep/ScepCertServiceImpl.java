/*
 * Handles SCEP certificate requests for the RA. It checks a PKCS#10 request against a certificate
 * template, files an issue application under a fixed SCEP user, and then either issues the
 * certificate at once or leaves the application for review. It also serves RA certificates and
 * looks up issued user certificates. issueScepCert and pollScepCert share state through
 * RaSdkCache: issue caches transaction ID to apply number and, for pending requests, apply number
 * to the Base64 public key, while poll reads both, issues once the application reaches status 3,
 * and then deletes them. pollScepCert therefore only succeeds for a transaction that issueScepCert
 * cached first.
 */
package com.ralvalor.pki.ra.service.manager.scep;

import com.alibaba.fastjson.TypeReference;
import com.ralvalor.ca.utils.SdkP10Utils;
import com.ralvalor.pki.ra.cache.CertTempCache;
import com.ralvalor.pki.ra.cache.RaSdkCache;
import com.ralvalor.pki.ra.core.common.CommonVariable;
import com.ralvalor.pki.ra.core.common.Result;
import com.ralvalor.pki.ra.core.commonenum.ErrorEnum;
import com.ralvalor.pki.ra.core.config.Config;
import com.ralvalor.pki.ra.core.util.cert.CertUtils;
import com.ralvalor.pki.ra.core.util.json.JsonUtils;
import com.ralvalor.pki.ra.manager.dao.BaseUserDao;
import com.ralvalor.pki.ra.manager.dao.CertApplyDao;
import com.ralvalor.pki.ra.manager.dao.IssueApplyDao;
import com.ralvalor.pki.ra.manager.dao.RaCertDao;
import com.ralvalor.pki.ra.manager.dao.ScepDeviceDAO;
import com.ralvalor.pki.ra.manager.dao.UserCertDao;
import com.ralvalor.pki.ra.manager.dao.model.CertApplyDO;
import com.ralvalor.pki.ra.manager.dao.model.CertTempDO;
import com.ralvalor.pki.ra.manager.dao.model.ScepDeviceDO;
import com.ralvalor.pki.ra.manager.dao.model.UserCertDO;
import com.ralvalor.pki.ra.manager.dto.IssueApplyDTO;
import com.ralvalor.pki.ra.manager.dto.RaServerCertDTO;
import com.ralvalor.pki.ra.manager.sdk.business.CaBusinessManager;
import com.ralvalor.pki.ra.service.manager.baseuser.bean.EncryptUserInfo;
import com.ralvalor.pki.ra.service.manager.certapply.CertApplyService;
import com.ralvalor.pki.ra.service.manager.certapply.IssueApplyService;
import com.ralvalor.pki.ra.service.manager.certapply.bean.ExtensionAttr;
import com.ralvalor.pki.ra.service.manager.system.SystemService;

import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.ASN1String;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.pkcs.Attribute;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.openssl.jcajce.JcaPEMKeyConverter;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.bouncycastle.util.encoders.Base64;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class ScepCertServiceImpl implements ScepCertService {

    private Logger logger = LoggerFactory.getLogger(this.getClass());

    @Autowired
    private ScepDeviceDAO scepDeviceDAO;
    @Autowired
    private CertApplyService certApplyService;
    @Autowired
    private IssueApplyService issueApplyService;
    @Autowired
    CertApplyDao certApplyDao;
    @Autowired
    CaBusinessManager caBusinessManager;
    @Autowired
    RaCertDao raCertDao;
    @Autowired
    UserCertDao userCertDao;
    @Autowired
    BaseUserDao baseUserDao;
    @Autowired
    IssueApplyDao issueApplyDao;
    @Autowired
    private SystemService systemService;
    /**
     * Shared cache that carries apply numbers, the transaction-ID map and pending public keys
     * between issueScepCert and pollScepCert.
     */
    @Autowired
    RaSdkCache raSdkCache;
    @Autowired
    CertTempCache certTempCache;


    /**
     * PKCS#9 challengePassword attribute OID; its value selects the SCEP device and turns on
     * automatic issuing.
     */
    private static final ASN1ObjectIdentifier challengePasswordId = new ASN1ObjectIdentifier("1.2.840.113549.1.9.7");
    /**
     * PKCS#9 extensionRequest attribute OID; the extensions it carries are matched against the
     * template's extension list.
     */
    private static final ASN1ObjectIdentifier extReq = new ASN1ObjectIdentifier("1.2.840.113549.1.9.14");

    /**
     * 签发证书
     * @param pkcs10CertificationRequest
     * @param transactionId
     * @return
     * @throws Exception
     */
    @Transactional
    @Override
    public Result issueScepCert(PKCS10CertificationRequest pkcs10CertificationRequest,String transactionId) throws Exception {
        logger.info("scep注册证书 transactionId:{}",transactionId);
        Result result = new Result();

        /**
         * 1.获取签发证书的公钥信息和P10明文信息
         */
        //1.1 获取签发证书的公钥信息
        JcaPEMKeyConverter converter = new JcaPEMKeyConverter().setProvider("BC");
        // Resolving the key through the "BC" provider requires BouncyCastle to be registered with
        // the JCA; the key is later re-encoded and sent for issuing.
        PublicKey publicKey = converter.getPublicKey(pkcs10CertificationRequest.getSubjectPublicKeyInfo());

        //1.2 将p10字符串转换为明文字符串
        String certDn = SdkP10Utils.p10ToCertDn(Base64.toBase64String(pkcs10CertificationRequest.getEncoded()));

        //1.3 解析获取P10明文中的挑战值
        String challengePassword = null;
        Attribute[] pwdAttributes = pkcs10CertificationRequest.getAttributes(challengePasswordId);
        // Only a request with exactly one challenge attribute is read, and only that attribute's
        // first value; zero or several attributes leave the password null, which skips the device
        // check below and routes the request to review.
        if (pwdAttributes != null && pwdAttributes.length == 1) {
            Attribute attribute = pwdAttributes[0];
            // An attribute with no values makes this index throw, and the exception leaves the
            // method.
            ASN1Encodable attributeValue = attribute.getAttributeValues()[0];
            // A string value is read as text. Otherwise the value must be an octet string, or the
            // cast throws and the whole request fails. Its bytes are decoded with the platform default charset.
            if (attributeValue instanceof ASN1String) {
                challengePassword = ((ASN1String) attributeValue).getString();
            } else {
                DEROctetString challengeOctets = (DEROctetString) attributeValue;
                challengePassword = new String(challengeOctets.getOctets());
            }
        }
        logger.info("从P10中解析获取挑战值:{}", StringUtils.isNotBlank(challengePassword) ? "存在" : "不存在");

        //1.4 判断从请求中取出来的挑战值是否存在，如果存在则校验是否正确，如果不存在则跳过校验
        ScepDeviceDO scepByChallenge =  new ScepDeviceDO();
        // With a blank challenge the device lookup is skipped and the empty ScepDeviceDO created
        // above is kept, so the template falls back to the configured default unless that object
        // carries a template number.
        if(StringUtils.isNotBlank(challengePassword)){
            scepByChallenge = scepDeviceDAO.getScepByChallenge(challengePassword);
            if (null == scepByChallenge){
                logger.info("不存在的挑战值！");
                return Result.failure(ErrorEnum.ILLEGAL_REQUEST_PARAMETER);
            }
        }

        /**
         * 2.检查模板
         */
        //2.1 设置模板号
        String tempNo = null;
        // A device that has its own template number overrides the system-wide default read from
        // config.json.
        String scepTempNo = scepByChallenge.getTempNo();
        if(StringUtils.isNotBlank(scepTempNo)){
            tempNo = scepTempNo;
        }else{
            //2.1.1 设置默认模板号
            Config config = systemService.getConfigFile("config.json");
            tempNo = config.getScepTempNo();
            if(StringUtils.isBlank(tempNo)){
                logger.info("无可用的默认模板！");
                return Result.failure(ErrorEnum.MISSING_REQUIRED_PARAMETERS);
            }
        }

        //2.2 检验模板是否是正常的
        CertTempDO certTempInfo = certTempCache.getCertTempInfoByTempNo(tempNo);
        // The cache lookup returns null for a template it cannot supply; the message treats this
        // as stopped or unbound.
        if (null == certTempInfo) {
            logger.info("该模板已停用或者已解绑，请重新设置。 原tempNo：{}", tempNo);
            result.setError(ErrorEnum.OLD_TEMPLATE_IS_STOP_OR_UNBOUND);
            return result;
        }

        //2.3 判断模板状态是否可用
        if (certTempInfo.getTempStatus() != 2||certTempInfo.getTempBound().intValue()!=1) {
            logger.info("本次使用的模板状态不可用:{}", JsonUtils.object2Json(certTempInfo));
            result.setError(ErrorEnum.CERT_TEMP_STATUS_IS_NOT_NORMAL);
            return result;
        }

        /**
         * 3.先进行公钥校验
         */
        //3.1 校验公钥参数是否和模板要求一致
        Boolean aBoolean = CertUtils.checkPublicKey(publicKey, certTempInfo.getPublicKeyAlg(), certTempInfo.getPrivateKeyLength());
        if (!aBoolean){
            result.setError(ErrorEnum.MISSING_REQUIRED_PARAMETERS);
            return result;
        }

        /**
         * 4.解析P10扩展属性并与模板扩展属性比对
         */
        //4.1 解析出P10共性扩展属性信息
        String tempParas = certTempInfo.getTempParas();
        // The template stores its extension rules as a JSON list of ExtensionAttr; each entry
        // names an OID and whether it is required.
        List<ExtensionAttr> atrList  = JsonUtils.json2Object(tempParas,new TypeReference<List<ExtensionAttr>>(){});
        Attribute[] extAttributes = pkcs10CertificationRequest.getAttributes(extReq);

        // The extension request holds a set or sequence of (OID, [critical,] octet string or
        // set{octet string}) sequences. Only the first attribute is read.
        Map<String,String> params = new HashMap<>();
        if(extAttributes.length!=0){
            Attribute attribute = extAttributes[0];

            ASN1Set attrValues = attribute.getAttrValues();
            ASN1Encodable attrValue = attrValues.getObjectAt(0);
            ASN1Encodable[] entries = attrValue instanceof ASN1Set ? ((ASN1Set) attrValue).toArray() : ASN1Sequence.getInstance(attrValue).toArray();
            for(ASN1Encodable asn1Encodable:entries) {
                ASN1Sequence value = (ASN1Sequence) asn1Encodable;
                String id = ((ASN1ObjectIdentifier) value.getObjectAt(0)).getId();
                // The last element is taken so that an optional critical BOOLEAN is skipped; for
                // example, the sequence (OID, TRUE, OCTET STRING) has size 3 and gives index 2.
                ASN1Encodable extObject = value.getObjectAt(value.size() - 1);
                ASN1OctetString extOctets = ASN1OctetString.getInstance(extObject instanceof ASN1Set ? ((ASN1Set) extObject).getObjectAt(0) : extObject);
                // The extension's raw octets are turned into text with the platform charset, so
                // the stored value is those bytes, not a decoded ASN.1 value.
                String extValue = new String(extOctets.getOctets());
                // A later entry with the same OID replaces the earlier value in the map.
                params.put(id,extValue);
            }
        }
            // A template with no extension list is walked as an empty list, so no extension is
            // required.
            for(ExtensionAttr extensionAttr:null == atrList ? new ArrayList<ExtensionAttr>() : atrList){
                //如果模板默认的扩展属性在P10中不存在，并且扩展属性为必填的，则直接终止
                if(!params.containsKey(extensionAttr.getAttrOid())
                        &&extensionAttr.getAttrRequired().intValue()==(Integer.valueOf(1))){
                    logger.info("缺少必要的模板扩展属性信息：{}",extensionAttr.getAttrOid());
                    result.setError(ErrorEnum.MISSING_REQUIRED_PARAMETERS);
                    return result;
                }
                // An optional extension missing from the request gets a null value; the filled
                // list is serialised below as the application's template parameters.
                extensionAttr.setAttrValue(params.get(extensionAttr.getAttrOid()));
            }
        String extParams = JsonUtils.object2Json(atrList);
        logger.info("================P10中扩展项值=================:{}",JsonUtils.object2Json(extParams));


        /**
         * 5.默认注册用户
         */
        //5.1 查询scep默认用户id,以scep的用户id生成证书申请信息，scep的登录信息为固定值
        Long userId = baseUserDao.getUserId(3, "SCEP", 4, "scep");
        if (null == userId){
            logger.info("查询scep默认用户id不存在！");
            return Result.failure(ErrorEnum.ILLEGAL_REQUEST_PARAMETER);
        }

        /**
         * 6.判断DN信息是否符合申请模板
         */
        String baseDn = certTempInfo.getBaseDn();
        logger.info("模板获取baseDn为:{}",baseDn);
        // The DN must end with the template's base DN or, failing that, with the RA-wide base DN;
        // a null template base DN goes straight to the RA check.
        if(null!=baseDn&&certDn.endsWith(baseDn)){
            result = certApplyService.verifyUserCertApplyDn(certDn, userId, null);
        }else if(certDn.endsWith(CommonVariable.getRaBaseDn())){
            result = certApplyService.verifyUserCertApplyDn(certDn, userId, null);
        }else{
            logger.info("注册签发申请DN后缀错误，DN[{}]", certDn);
            return Result.failure(ErrorEnum.CERT_APPLY_DN_IS_ERROR);
        }

        //6.1 校验DN
        if (!result.isSuccess()) {
            logger.info("注册签发申请DN格式错误，DN[{}]", certDn);
            return result;
        }

        /**
         * 7.构建申请信息
         */
        //7.1.判断是否带挑战值，如果有则直接签发，如果没有则提交审核
        int applyStatus = 1;
        if(StringUtils.isNotBlank(challengePassword)){
            applyStatus = 3;
        }

        IssueApplyDTO issueApplyDTO = new IssueApplyDTO();
        issueApplyDTO.setUserId(userId);
        issueApplyDTO.setTempNo(tempNo);
        issueApplyDTO.setCertDn(certDn);
        issueApplyDTO.setSignAlg(certTempInfo.getSignAlg());
        issueApplyDTO.setPrivateKeyLength(certTempInfo.getPrivateKeyLength());
        // The certificate is always requested for the template's maximum validity, because the
        // request carries no validity of its own.
        issueApplyDTO.setCertValidity(certTempInfo.getMaxValidity());
        issueApplyDTO.setApplyReason("SCEP设备在线发起注册签发证书申请");
        issueApplyDTO.setTempId(certTempInfo.getId());
        issueApplyDTO.setCertPatterm(certTempInfo.getCertPatterm());
        issueApplyDTO.setTempParas(extParams);

        //7.2 获取申请编号
        String applyNo = raSdkCache.getIncApplyNo();
        issueApplyDTO.setApplyNo(applyNo);

        String adminCertDn = "scep默认设备";
        //7.3默认设备，有挑战值则为指定设备
        if(StringUtils.isNotBlank(challengePassword)){
            //7.3.1 使用挑战值对应的scep设备名
            adminCertDn = scepByChallenge.getScepName();
        }
        
        //7.4 生成证书申请信息
        Result issueApplyResult = issueApplyService.insertCertIssueApply(applyStatus,adminCertDn,issueApplyDTO,certTempInfo);
        if(!issueApplyResult.isSuccess()){
            result.setError(issueApplyResult.getError());
            return result;
        }
        issueApplyDTO.setApplyId((Long) issueApplyResult.getInfo());

        //7.5 生成申请轨迹
        certApplyService.insertCertApplyRecordScep(1,1,applyNo,adminCertDn,1,issueApplyDTO.getApplyReason(),1,false,true);

        //7.6 缓存TransID
        raSdkCache.cacheScepTransId(transactionId,applyNo);

        if(StringUtils.isNotBlank(challengePassword)){
            //7.6.1 生成审核申请轨迹
            certApplyService.insertCertApplyRecordScep(1,3,applyNo,adminCertDn,3,"自动审核类模板-审核成功",4,true,true);

            //7.6.2 调sdk签发证书
            Result issueResult = certApplyService.issueCert("SCEP",issueApplyDTO,publicKey.getEncoded(),adminCertDn);
            if(!issueResult.isSuccess()){
                logger.info("scep签发申请处理请求错误错误原因:{}",issueResult.getErrorBean().getErrMsg());
                raSdkCache.removeScepTransId(transactionId);
                return issueResult;
            }

            //7.6.3 签发确认
            Result ackResult = certApplyService.issueUserCertRespScep(applyNo,adminCertDn);
            if(!ackResult.isSuccess()){
                logger.info("scep签发申请处理请求错误错误原因:{}",ackResult.getErrorBean().getErrMsg());
                return ackResult;
            }

            //7.6.4 删除 TransID
            raSdkCache.removeScepTransId(transactionId);

            //7.6.5 返回信息
            return issueResult;
        }
        // Only the review path keeps the key, because pollScepCert needs it to issue once the
        // application is approved.
        String publicKeyString = Base64.toBase64String(publicKey.getEncoded());
        raSdkCache.cacheScepPublicKey(applyNo,publicKeyString);
        logger.info("==========请等待管理平台审核并进行轮循查询==========");

        //7.7 返回待审核信息
        return Result.success();
    }

    /**
     * 获取RA证书
     */
    public Result getRaCert(int type) {
        logger.info("scep查询RA服务器signCert.p7b");
        RaServerCertDTO raCertInfo;
        try {
            // Any exception from the lookup becomes GET_RA_SERVER_CERT_INFO_EMPTY; a null result
            // is not checked here.
            raCertInfo =  raCertDao.getNewRaCertInfo(type);
        } catch (Exception e) {
            logger.error("获取RA服务器证书为空",e);
            return Result.failure(ErrorEnum.GET_RA_SERVER_CERT_INFO_EMPTY);
        }

        // Type 3 returns the stored certificate text as is; every other type returns the stored
        // P7B after Base64 decoding.
        if(type ==3){
            //3为加密
            String encCert = raCertInfo.getCertInfo();
            logger.info("查询RA加密证书成功:{}",encCert);
            return Result.success(encCert);
        }

        String certP7b = raCertInfo.getCertP7b();
        logger.info("查询RA签名证书成功:{}", Base64.decode(certP7b));
        // The decoded P7B bytes are turned into a String with the platform charset before they are
        // returned.
        return Result.success(new String(Base64.decode(certP7b)));
    }

    /**
     * 根据sn查询证书
     * @return
     */
    public Result getScepCert(String sn,String issuerDn) {
        logger.info("scep查询证书 sn:{}, issuerDn:{}",sn,issuerDn);

        UserCertDO userCertBaseInfo = null;
        try{
            //查询证书基础信息
            userCertBaseInfo = userCertDao.getUserCertBaseInfo(sn);
            if (userCertBaseInfo == null){
                logger.error("sn不存在！");
                return Result.failure(ErrorEnum.SCEP_CERT_SN_NOT_EXIST);
            }
            Integer certStatus = userCertBaseInfo.getCertStatus();
            //判断证书是否是正常状态
            if (certStatus != 1){
                logger.error("sn对应的证书不是正常状态。状态为："+certStatus);
                return Result.failure(ErrorEnum.SCEP_CERT_STATUS_EXCEPTION);
            }
            //判断证书是否过有效期
            if (System.currentTimeMillis() >= userCertBaseInfo.getFailureTime().getTime()){
                logger.error("sn对应的证书已过有效期");
                return Result.failure(ErrorEnum.SCEP_CERT_STATUS_EXCEPTION);
            }

        }catch (Exception e){
            logger.error("sn不存在！");
            return Result.failure(ErrorEnum.SCEP_CERT_SN_NOT_EXIST);
        }

        //下载证书
        Result result = caBusinessManager.downloadCertDataInfo(sn, true);
        logger.info("查询注册证书成功：{}", result.getInfo());

        return result;
    }


    @Override
    public Result getScepCertByLicenseNumber(List<String> licenseNumberList) {
        logger.info("scep查询证书 deviceCode:{}",JsonUtils.object2Json(licenseNumberList));
        try {
            // The licence numbers are encrypted first, so the query matches against the encrypted
            // form stored for base users.
            List<String> encList = EncryptUserInfo.getEncryptList(licenseNumberList);
            List<Map<String,Object>> snList=baseUserDao.getBaseUserAndCert(encList);
            if(snList==null||snList.size()==0){
                logger.info("要查询的证书不存在");
                return Result.failure(ErrorEnum.SCEP_FIND_CERT_IS_NULL);
            }
            List<Object> certList = new ArrayList<>();
            for(Map<String,Object> single:snList){
                // The map value must be a Long, or the cast throws and the caller gets
                // SERVER_INTERNAL_EXCEPTION.
                long failureTime = (long) single.get("failureTime");
                //证书过期则不再获取
                if(System.currentTimeMillis()>=failureTime){
                    continue;
                }
                String sn = (String) single.get("certSn");
                Result downCertResult = caBusinessManager.downloadCertDataInfo(sn, true);
                // A single failed download ends the whole call with that failure, and the
                // certificates already collected are discarded.
                if(!downCertResult.isSuccess()){
                    return downCertResult;
                }
                certList.add(downCertResult.getInfo());
            }
            //如果没有证书则证书信息返回为空
            if(certList.size()==0){
                logger.info("通过sn下载到的证书为空");
                return Result.failure(ErrorEnum.SCEP_FIND_CERT_IS_NULL);
            }
            Result result = Result.success(certList);
            logger.info("查询注册证书成功：{}", result.getInfo());
            return result;
        }catch (Exception e){
            logger.error("查询证书失败：{}",e.toString());
            return Result.failure(ErrorEnum.SERVER_INTERNAL_EXCEPTION);
        }
    }

    @Override
    public Result pollScepCert(String transactionId, String subjectDn, String issuerDn) {
        logger.info("scep轮循查询证书 subjectDn:[{}], issuerDn:[{}] transactionId:[{}]",subjectDn, issuerDn,transactionId);

        /**
         * 1.先根据transactionId查询申请编号
         */
        String applyNo = raSdkCache.getScepTransId(transactionId);
        if(null == applyNo){
            logger.error("根据transactionId找不到applyNo！");
            return Result.failure(ErrorEnum.SCEP_TRANSACTION_ID_ERROR);
        }

        /**
         * 2.获取缓存的公钥信息
         */
        String publicKeyString = raSdkCache.getScepPublicKey(applyNo);
        PublicKey publicKey;
        // Any exception while decoding or converting the cached key, including a missing cache
        // entry that cannot be decoded, is reported as ILLEGAL_REQUEST_PARAMETER.
        try{
            JcaPEMKeyConverter converter = new JcaPEMKeyConverter().setProvider("BC");
            SubjectPublicKeyInfo subjectPublicKeyInfo = SubjectPublicKeyInfo.getInstance(Base64.decode(publicKeyString));
            publicKey = converter.getPublicKey(subjectPublicKeyInfo);
        }catch (Exception e){
            logger.error("转换公钥信息失败！",e);
            return Result.failure(ErrorEnum.ILLEGAL_REQUEST_PARAMETER);
        }
        if(null == publicKey){
            logger.error("缓存公钥信息丢失！");
            return Result.failure(ErrorEnum.ILLEGAL_REQUEST_PARAMETER);
        }

        /**
         * 3.判断issuerDn是否符合标准
         */
        boolean isIssuer = false;
        X509Certificate[] caCert = CommonVariable.getSuperCaCerts();
        // The issuer DN is compared case-insensitively with the subject of each configured super
        // CA certificate; one match is enough. subjectDn is only logged and never checked.
        for (int i=0;i<caCert.length;i++) {
            java.security.cert.X509Certificate x509Certificate = caCert[i];
            String caIssuerDN = CertUtils.getSubjectByX509Cert(x509Certificate);
            if(issuerDn.equalsIgnoreCase(caIssuerDN)){
                isIssuer= true;
            }
        }
        //如果是非常用IssuerDn则提示错误信息
        if(!isIssuer) {
            logger.error("issuerDn不存在！");
            return Result.failure(ErrorEnum.ILLEGAL_REQUEST_PARAMETER);
        }

        /**
         * 4.判断审核状态并进行签发操作
         */
        CertApplyDO certApplyDO = certApplyDao.getCertApplyInfo(applyNo);
        Integer applyStatus = certApplyDO.getApplyStatus();
        IssueApplyDTO issueApplyDTO = issueApplyDao.getIssueApplyInfoByApplyNo(applyNo);
        issueApplyDTO.setApplyNo(applyNo);
        // Status 3 means the application is ready to issue: it is issued, acknowledged, and then
        // both cache entries are removed, so a repeat poll fails at the transaction lookup.
        if(3 == applyStatus.intValue()){
            //4.1 需要签发则进行签发操作
            Result issueResult = certApplyService.issueCert("SCEP",issueApplyDTO, publicKey.getEncoded(),certApplyDO.getAdminCertDn());
            if(!issueResult.isSuccess()){
                logger.error("scep签发制证失败:{}",issueResult.getErrorBean().getErrMsg());
                return issueResult;
            }

            Result ackResult = certApplyService.issueUserCertRespScep(applyNo,certApplyDO.getAdminCertDn());
            if(!ackResult.isSuccess()){
                logger.error("scep签发确认失败:{}",ackResult.getErrorBean().getErrMsg());
                return ackResult;
            }

            //4.1.1 删除 TransID
            raSdkCache.removeScepTransId(transactionId);
            raSdkCache.removeScepPublicKey(applyNo);

            //4.1.2 返回签发证书信息
            return issueResult;
        }else if(1 == applyStatus.intValue()){
            //4.2 需要审核则返回申请中信息
            return Result.success();
        }else{
            //4.3 其他状态则直接返回错误信息
            return Result.failure(ErrorEnum.SCEP_ISSUE_CERT_END);
        }
    }
}
