/*
 * Carries an approved certificate application through to CA issuance or renewal, then stores the
 * certificates the CA returns. certApplyCarry checks the RA and CA service DNs, the key format,
 * the user, the application record and its unused reference/auth code pair. It then reserves a CMP
 * transaction id and hands off by application type to issueApplyHandler or updateApplyHandler.
 * Both handlers load the type-specific application row and the template, check any submitted
 * public key against the template through checkApplyMsgEqualP10, and call CertLifeCycleManager. On
 * success they store the signing and optional encryption certificate through insertUserCertInfo;
 * on a CA failure they set the application to status 4 and write an operation record.
 */
package com.ralvalor.pki.ra.service.manager.certapply;

import com.ralvalor.ca.vo.UserCertInfo;
import com.ralvalor.pki.core.exception.ServiceException;
import com.ralvalor.pki.ra.cache.CertTempCache;
import com.ralvalor.pki.ra.cache.CustomerSysCache;
import com.ralvalor.pki.ra.cache.RaSdkCache;
import com.ralvalor.pki.ra.core.asn1.NISTObjectIdentifiers;
import com.ralvalor.pki.ra.core.asn1.SM2ObjectIdentifiers;
import com.ralvalor.pki.ra.core.common.CommonVariable;
import com.ralvalor.pki.ra.core.common.Result;
import com.ralvalor.pki.ra.core.commonenum.DoubleCodeUseEnum;
import com.ralvalor.pki.ra.core.commonenum.ErrorEnum;
import com.ralvalor.pki.ra.core.constant.Constants;
import com.ralvalor.pki.ra.core.util.cert.CertUtils;
import com.ralvalor.pki.ra.core.util.json.JsonUtils;
import com.ralvalor.pki.ra.manager.dao.BaseUserDao;
import com.ralvalor.pki.ra.manager.dao.CaCertDao;
import com.ralvalor.pki.ra.manager.dao.CertApplyDao;
import com.ralvalor.pki.ra.manager.dao.DoubleCodeDao;
import com.ralvalor.pki.ra.manager.dao.IssueApplyDao;
import com.ralvalor.pki.ra.manager.dao.UpdateApplyDao;
import com.ralvalor.pki.ra.manager.dao.UserCertDao;
import com.ralvalor.pki.ra.manager.dao.model.BaseUserDO;
import com.ralvalor.pki.ra.manager.dao.model.CaCertDO;
import com.ralvalor.pki.ra.manager.dao.model.CertApplyDO;
import com.ralvalor.pki.ra.manager.dao.model.CertTempDO;
import com.ralvalor.pki.ra.manager.dao.model.DoubleCodeDO;
import com.ralvalor.pki.ra.manager.dao.model.IssueApplyDO;
import com.ralvalor.pki.ra.manager.dao.model.UpdateApplyDO;
import com.ralvalor.pki.ra.manager.dao.model.UserCertDO;
import com.ralvalor.pki.ra.manager.sdk.cmp.CertLifeCycleManager;
import com.ralvalor.pki.ra.service.manager.certapply.bean.DoubleCode;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.security.spec.X509EncodedKeySpec;
import java.sql.Timestamp;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;
import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.jcajce.provider.asymmetric.ec.BCECPublicKey;
import org.bouncycastle.jcajce.provider.asymmetric.rsa.BCRSAPublicKey;
import org.bouncycastle.util.encoders.Base64;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * &Description: 证书签发流程处理
 */
@Service
@Transactional
public class CertApplyServiceIssueImpl implements CertApplyServiceIssue {

    private Logger logger = LoggerFactory.getLogger(CertApplyServiceIssueImpl.class);

    @Autowired
    private BaseUserDao baseUserDao;

    @Autowired
    private CertApplyDao certApplyDao;

    @Autowired
    private DoubleCodeDao doubleCodeDao;

    @Autowired
    private IssueApplyDao issueApplyDao;

    @Autowired
    private UpdateApplyDao updateApplyDao;

    @Autowired
    private CaCertDao caCertDao;

    @Autowired
    private UserCertDao userCertDao;

    @Autowired
    private CertLifeCycleManager certLifeCycleManager;

    @Autowired
    private CertApplyService certApplyService;

    /**
     * Source of the incrementing CMP transaction ids and of the pair index that links a signing
     * certificate row to its encryption certificate row.
     */
    @Autowired
    private RaSdkCache raSdkCache;

    /**
     * Resolves template rows by template id; both handlers need a template before any CA call.
     */
    @Autowired
    private CertTempCache certTempCache;

    @Autowired
    private CustomerSysCache sysCache;

    /**
     * @param applyType  申请类型
     */
    @Override
    public Result certApplyCarry(int applyType, String systemFlag, String applyNo, DoubleCode doubleCode, byte[] issueBytes, Integer keyFormat ) {
        // Each check before the transaction id is drawn returns a failure Result without writing
        // anything, so a rejected request leaves the application and its code pair unchanged;
        // cardNo stays null and is passed that way to both handlers.
        if (logger.isDebugEnabled()) {
            logger.debug("certApplyCarry applyType:[{}] applyNo:[{}]", applyType, applyNo);
        }
        String cardNo = null;
        Result result = new Result();
        //获取RA系统的DN名字
        String raServiceDnName = getRAServiceDnName();
        if (StringUtils.isBlank(raServiceDnName)) {
            logger.error("获取RA服务器证书DN名字错误");
            return Result.failure(ErrorEnum.GET_RA_SERVICE_DN_NAME_ERROR);
        }
        //获取CA系统的DN名字
        String caServiceDnName = getCAServiceDnName();
        if (StringUtils.isBlank(caServiceDnName)) {
            logger.error("获取CA服务器证书DN名字错误");
            return Result.failure(ErrorEnum.GET_CA_SERVICE_DN_NAME_ERROR);
        }

        //如果是RSA算法，不允许使用0016的私钥格式
        if("RSA".equalsIgnoreCase(CommonVariable.getKeyAlgName()) && Constants.KEY_FORMAT_0016_2.equals(keyFormat)){
            logger.error("RSA算法不提供0016的私钥格式 keyAlgName:{}", CommonVariable.getKeyAlgName());
            return Result.failure(ErrorEnum.RSA_ALG_CANNOT_BUILD_0016_KEY_FORMAT);
        }

        //判断业务系统是否存在此用户
        BaseUserDO baseUserDO = baseUserDao.getBaseUserInfo(Integer.parseInt(doubleCode.getRefCode()));
        if (baseUserDO == null || !systemFlag.equals(baseUserDO.getSystemFlag())) {
            logger.error("此用户不存在");
            return Result.failure(ErrorEnum.THE_USER_IS_NOT_EXIT);
        }

        //根据申请编号确定申请记录
        CertApplyDO certApplyInfo = certApplyDao.getCertApplyInfo(applyNo);
        //判断申请信息是否存在
        //判断当前的申请的申请类型和申请记录中类型是否相同
        if (certApplyInfo == null || applyType != certApplyInfo.getApplyType()) {
            logger.error("不存在当前申请编号对应的申请记录 applyNo:{}", applyNo);
            return Result.failure(ErrorEnum.CANNOT_FIND_APPLY_BY_NO);
        }
        //判断当前的申请状态，只有审核通过的申请才可签发
        if (3 != certApplyInfo.getApplyStatus()) {
            logger.error("当前申请状态不可发起签发 applyStatus:{}", certApplyInfo.getApplyStatus());
            return Result.failure(ErrorEnum.APPLY_STATUS_NOT_SUPPORT_ISSUE_CERT);
        }
        //双码验证
        DoubleCodeDO doubleCodeDO = doubleCodeDao.getDoubleCode(applyNo);
        // The stored pair must exist, must not be flagged as used, and must match both submitted
        // codes as text; the stored values go through String.valueOf, so a stored 1024 matches
        // only "1024", not "01024". Every mismatch reports the same DOUBLE_CODE_HAS_USED error.
        if (doubleCodeDO == null || DoubleCodeUseEnum.IS_USE.id == doubleCodeDO.getIsUse() || !String.valueOf(doubleCodeDO.getRefCode()).equals(doubleCode.getRefCode())
                || !String.valueOf(doubleCodeDO.getAuthCode()).equals(doubleCode.getAuthCode())) {
            return Result.failure(ErrorEnum.DOUBLE_CODE_HAS_USED);
        }
        //获取流水号
        String raTransId = raSdkCache.getIncCaCmpTransId();
        raSdkCache.cacheCaTransId(applyNo, raTransId);

        //根据申请类型调用CA证书生成服务生成证书
        if (1 == applyType) {//发起签发申请
            result = issueApplyHandler(applyNo, systemFlag, cardNo, issueBytes, raServiceDnName, caServiceDnName, raTransId, true, keyFormat, certApplyInfo);
        } else if (2 == applyType) {//发起更新申请
            result = updateApplyHandler(applyNo, systemFlag, cardNo, issueBytes, raServiceDnName, caServiceDnName, raTransId, true, keyFormat, certApplyInfo);
        }
        // The code pair is consumed only on success, keyed by the submitted codes, which equal the
        // stored ones after the check above.
        if (result.isSuccess()) {
            //更新双码使用状态
            doubleCodeDao.updateStatus(doubleCode.getRefCode(), doubleCode.getAuthCode());
        } else {
            logger.error("签发证书申请处理失败");
        }
        return result;
    }

    /**
     * 签发证书处理
     */
    private Result issueApplyHandler(String applyNo, String businessId, String cardNo, byte[] issueBytes, String raDN, String caDN, String transId, boolean isOnlineIssue, Integer keyFormat,CertApplyDO certApplyInfo) {


        //根据申请ID获取签发证书申请基本信息
        IssueApplyDO issueApplyDO = issueApplyDao.getIssueApplyInfoByApplyId(certApplyInfo.getId());
        //根据模板ID获取模板的相关内容
        CertTempDO certTempDO = certTempCache.getCertTempInfoByTempId(certApplyInfo.getTempId());
        // Both the issue-specific row and the template are required; if either is missing the
        // method returns GET_ISSUE_APPLY_INFO_IS_EMPTY before any key parsing.
        if (issueApplyDO == null || certTempDO == null) {
            logger.error("获取签发证书申请基本信息为空");
            return Result.failure(ErrorEnum.GET_ISSUE_APPLY_INFO_IS_EMPTY);
        }
        //对申请信息中的公钥信息进行校验是否模板公钥再支持的范围
        PublicKey publicKey = CertUtils.getPublicKeyBySubjectPublicInfo(Base64.toBase64String(issueBytes));
        //判断申请公钥信息和模板是否一致
        Result result = checkApplyMsgEqualP10(publicKey, certTempDO);
        if (!result.isSuccess()) {
            return result;
        }
        //获得 证书有效期
        int certValidity = issueApplyDO.getCertValidity();
        //获取签名算法
        String signAlg = issueApplyDO.getSignAlg();

        //获取模板名称
        String tempNo = certTempDO.getTempNo();
        // A blank template parameter string is passed to the CA as null, so "" and "   " behave
        // like absent parameters.
        String tempParas = null;
        if (StringUtils.isNotBlank(issueApplyDO.getTempParas())){
            tempParas = issueApplyDO.getTempParas();
        }
        //调用CA服务进行用户证书签发
        result = certLifeCycleManager.issueUserCert(applyNo, cardNo, issueBytes, raDN, caDN, transId, tempNo,tempParas, signAlg, certValidity, certApplyInfo.getCertDn(), keyFormat, businessId);

        if (result.isSuccess()) {
            // The result info is cast to UserCertInfo; if the insert fails its Result is returned
            // as-is, and certApplyCarry then leaves the code pair unused.
            UserCertInfo userCertInfo = (UserCertInfo) result.getInfo();
            //将返回的证书等信息写数据库
            Result certInsertResult = insertUserCertInfo(certApplyInfo.getUserId(), issueApplyDO.getApplyId(), certApplyInfo.getTempId(),
                    certTempDO.getTempNo(), signAlg, issueApplyDO.getPrivateKeyLength(), userCertInfo);
            if (!certInsertResult.isSuccess()) {
                logger.error("redis中证书已签发数量回滚");
                return certInsertResult;
            }
        } else {
            //模拟管理员
            certApplyInfo.setAdminId(666L);
            certApplyInfo.setAdminCertDn("CN=当前登录的管理员，O=**省公安厅，C=CN");
            //更新申请的状态
            certApplyInfo.setApplyStatus(4);
            certApplyInfo.setGmtUpdate(new Timestamp(System.currentTimeMillis()));
            int updateCertApplyStatusResult = certApplyDao.updateCertApply(certApplyInfo);
            if (updateCertApplyStatusResult <= 0) {
                logger.error("更新申请基本信息失败");
                return Result.failure(ErrorEnum.UPDATE_CERT_APPLY_INFO_FAIL);
            }

            //记录申请操作
            certApplyService.insertCertApplyRecord(1, 5,
                    applyNo, businessId, 4, result.getErrorBean().getErrMsg(),
                    7, false, isOnlineIssue);
            // The operation record written above carries the CA's error message as its text, and
            // the failing CA result itself is returned to the caller.
            logger.error("调用CA，签发证书失败");
        }
        return result;
    }


    /**
     * 更新证书处理
     */
    private Result updateApplyHandler(String applyNo, String businessId, String cardNo, byte[] issueBytes, String raDN, String caDN, String transId, boolean isOnlineIssue, Integer keyFormat,CertApplyDO certApplyInfo) {
        //获取更新证书基本信息
        UpdateApplyDO updateApplyDO = updateApplyDao.getUpdateApplyInfoByApplyId(certApplyInfo.getId());
        //根据模板ID获取模板的相关内容
        CertTempDO certTempDO = certTempCache.getCertTempInfoByTempId(certApplyInfo.getTempId());
        // The rows required here match the issue path, and a missing update row reports the issue
        // path's error code.
        if (updateApplyDO == null || certTempDO == null) {
            logger.error("获取签发证书申请基本信息为空");
            return Result.failure(ErrorEnum.GET_ISSUE_APPLY_INFO_IS_EMPTY);
        }
        //获得 证书有效期
        int certValidity = updateApplyDO.getCertValidity();
        //获取签名算法
        String signAlg = updateApplyDO.getSignAlg();
        //获取模板名称
        String tempNo = certTempDO.getTempNo();
        String tempParas = null;
        if (StringUtils.isNotBlank(updateApplyDO.getTempParas())){
            tempParas = updateApplyDO.getTempParas();
        }
        // Only the value 1 means the key is replaced; any other value, including 0, renews the
        // certificate on the existing key, and issueBytes is then passed through without any
        // check, even when null.
        boolean updateKey = updateApplyDO.getIsUpdateKey() == 1 ? true : false;
        if (logger.isDebugEnabled()) {
            logger.debug("updateApplyDO.getIsUpdateKey() :[{}]", updateApplyDO.getIsUpdateKey());
            logger.debug("updateKey :[{}]", updateKey);
        }
        // With a new key, the public key data must be present and must pass the same template
        // check used for issuing.
        if (updateKey) {
            //对申请信息中的公钥信息进行校验是否模板公钥再支持的范围
            if (null == issueBytes) {
                logger.info("更新密钥时，必须上传p10文件");
                return Result.failure(ErrorEnum.UPDATE_KEY_NEED_P10_FILE);
            }
            PublicKey publicKey = CertUtils.getPublicKeyBySubjectPublicInfo(Base64.toBase64String(issueBytes));
            //判断申请公钥信息和模板是否一致
            Result result = checkApplyMsgEqualP10(publicKey, certTempDO);
            if (!result.isSuccess()) {
                return result;
            }
        }
        //调用CA服务进行更新证书
        Result result = certLifeCycleManager.updateUserCert(applyNo, cardNo, issueBytes, raDN, caDN, transId, tempNo, tempParas, signAlg, certValidity, certApplyInfo.getCertDn(), updateApplyDO.getSignSn(), updateKey, keyFormat, businessId);
        if (result.isSuccess()) {
            UserCertInfo userCertInfo = (UserCertInfo) result.getInfo();
            //写入数据库
            Result certInsertResult = insertUserCertInfo(certApplyInfo.getUserId(), updateApplyDO.getApplyId(), certApplyInfo.getTempId(),
                    tempNo, signAlg, updateApplyDO.getPrivateKeyLength(), userCertInfo);
            if (!certInsertResult.isSuccess()) {
                logger.info("将用户证书插入数据库失败");
                return certInsertResult;
            }
        } else {
            //模拟管理员
            certApplyInfo.setAdminId(666L);
            certApplyInfo.setAdminCertDn("CN=当前登录的管理员，O=**省公安厅，C=CN");
            //更新申请的状态
            certApplyInfo.setApplyStatus(4);
            certApplyInfo.setGmtUpdate(new Timestamp(System.currentTimeMillis()));
            // If the status update touches no row, this path throws ServiceException instead of
            // returning a failure; the method declares no checked exception, so it is unchecked,
            // and Spring's default rule rolls back the class-level transaction.
            int updateCertApplyStatusResult = certApplyDao.updateCertApply(certApplyInfo);
            if (updateCertApplyStatusResult <= 0) {
                logger.info("更新申请记录失败:{}", JsonUtils.object2Json(certApplyInfo));
                throw new ServiceException("更新申请记录失败");
            }
            //记录申请操作
            certApplyService.insertCertApplyRecord(2, 5, applyNo, businessId, 4,
                    updateApplyDO.getApplyReason(), 7, false, isOnlineIssue);
            // The record written above uses the application's stated reason rather than the CA
            // error message.
            logger.info("调用CA，更新证书失败");
        }
        return result;
    }


    /**
     * 功能描述: 申请中的公钥信息和模板要求比对
     * 参数 : 公钥信息  及模板信息
     * 返回值 result
     * 抛出异常: 无
     */
    private Result checkApplyMsgEqualP10(PublicKey publicKey, CertTempDO certTemp) {
        // Works in two stages: it first classifies the key as RSA, Ed25519, SM2 or ECC and
        // compares that name, ignoring case, with the template's algorithm, then compares the key
        // size with the template's privateKeyLength.
        logger.info("开始校验申请中的公钥信息和模板要求是否一致");
        Result result = new Result();
        //获取模板中的公钥算法
        String publicKeyAlg = certTemp.getPublicKeyAlg();
        Integer privateKeyLength = certTemp.getPrivateKeyLength();
        String algorithm;
        if ("RSA".equalsIgnoreCase(publicKey.getAlgorithm())) {
            algorithm = "RSA";
        } else if ("Ed25519".equalsIgnoreCase(publicKey.getAlgorithm())) {
            algorithm = "Ed25519";
        } else {
            // For other algorithms the curve is read from the AlgorithmIdentifier parameters as an
            // OID; its string form is parsed back into an ASN1ObjectIdentifier so it can be
            // compared with the known constants, and any other curve gives NOT_SUPPORTED_SIGN_ALG.
            SubjectPublicKeyInfo instance = SubjectPublicKeyInfo.getInstance(publicKey.getEncoded());
            ASN1Encodable asn1Encodable = instance.getAlgorithmId().getParameters();
            ASN1ObjectIdentifier oid = new ASN1ObjectIdentifier(asn1Encodable.toString());
            if (oid.equals(SM2ObjectIdentifiers.sm2256)) {
                algorithm = "SM2";
            } else if (oid.equals(NISTObjectIdentifiers.nist256) || oid.equals(NISTObjectIdentifiers.nist384) || oid.equals(NISTObjectIdentifiers.nist512)) {
                algorithm = "ECC";
            } else {
                logger.info("不支持的签名算法");
                result.setError(ErrorEnum.NOT_SUPPORTED_SIGN_ALG);
                return result;
            }
        }
        logger.info("申请书中的用户算法为:{}", algorithm);
        //模板中算法是否和p10中一致
        if (!algorithm.equalsIgnoreCase(publicKeyAlg)) {
            logger.info("用户证书算法和当前模板公钥算法不一致");
            result.setError(ErrorEnum.USER_CERT_KEY_ALG_NOT_SAME_WITH_TEMP);
            return result;
        }

        //RSA算法是否比对成功   EC算法是否比对成功   SM2算法是否比对成功
        try {
            // Wrapping in DERBitString yields the DER encoding of the SubjectPublicKeyInfo, the
            // form X509EncodedKeySpec expects, so the BC provider can rebuild the key as a
            // concrete BC key class.
            SubjectPublicKeyInfo instance = SubjectPublicKeyInfo.getInstance(publicKey.getEncoded());

            DERBitString derBitString = new DERBitString(instance);
            X509EncodedKeySpec eks = new X509EncodedKeySpec(derBitString.getBytes());
            //判断是否可以比对成功
            if (algorithm.equalsIgnoreCase("SM2")) {
                KeyFactory kf = KeyFactory.getInstance("EC", "BC");
                BCECPublicKey bcecPublicKey = (BCECPublicKey) kf.generatePublic(eks);
                // For SM2 the x-coordinate bit length is only logged; the check passes only when
                // the template length is exactly 256, whatever the key holds.
                int length = bcecPublicKey.getW().getAffineX().bitLength();

                logger.info("证书密钥算法长度为:{}", length);
                if (privateKeyLength != 256) {
                    logger.error("用户证书秘钥算法长度和模板秘钥长度不一致");
                    result.setError(ErrorEnum.USER_CERT_KEY_ALG_LENGTH_NOT_SAME_WITH_TEMP);
                    return result;
                }
            } else if (algorithm.equalsIgnoreCase("ECC")) {
                KeyFactory kf = KeyFactory.getInstance("EC", "BC");
                BCECPublicKey bcecPublicKey = (BCECPublicKey) kf.generatePublic(eks);
                // For ECC the curve's field size is the key length, so a key on a curve with a
                // 384-bit field gives 384 and passes only against a template length of 384.
                int length = bcecPublicKey.getParameters().getCurve().getFieldSize();
                logger.info("证书密钥算法长度为:{}", length);
                if (privateKeyLength != length) {
                    logger.error("用户证书秘钥算法长度和模板秘钥长度不一致");
                    result.setError(ErrorEnum.USER_CERT_KEY_ALG_LENGTH_NOT_SAME_WITH_TEMP);
                    return result;
                }
            } else if (algorithm.equalsIgnoreCase("RSA")) {
                KeyFactory kf = KeyFactory.getInstance("RSA", "BC");
                BCRSAPublicKey bcrsaPublicKey = (BCRSAPublicKey) kf.generatePublic(eks);
                // For RSA the length is the modulus bit length, so a 2048-bit modulus matches only
                // a template length of 2048.
                if(privateKeyLength != bcrsaPublicKey.getModulus().bitLength()){
                    logger.info("用户证书秘钥算法长度和模板秘钥长度不一致");
                    result.setError(ErrorEnum.USER_CERT_KEY_ALG_LENGTH_NOT_SAME_WITH_TEMP);
                    return result;
                }
            } else if (algorithm.equalsIgnoreCase("Ed25519")) {
                logger.info("ed25519算法，不做匹配算法长度逻辑验证");
            }
        } catch (Exception e) {
            // Any failure while rebuilding or measuring the key, including a failed cast, a
            // missing provider or a null template length being unboxed, ends in
            // GET_PUBLIC_KEY_FROM_P10_EXCEPTION.
            logger.info("[CertApplyServiceImpl#checkApplyMsgEqualP10] 申请信息和P10一致性校验 IOException", e);
            result.setError(ErrorEnum.GET_PUBLIC_KEY_FROM_P10_EXCEPTION);
            return result;
        }
        return Result.success();
    }

    /**
     * userCert 入库且为签名证书会出现加密证书
     * 如果加密证书入库失败将会删除数据库中的签名证书
     *
     * @param userId           用户ID
     * @param applyId          申请ID
     * @param tempId           模板ID
     * @param signAlg          证书算法
     * @param privateKeyLength 私钥长度
     * @param userCertInfo    用户证书
     * @return Result
     */
    private Result insertUserCertInfo(long userId, long applyId, long tempId, String tempNo, String signAlg, int privateKeyLength, UserCertInfo userCertInfo) {
        // The signing certificate must be present and parseable before any row is written; when
        // both inserts succeed, this freshly constructed Result is returned unchanged.
        Result result = new Result();
        String signCert = userCertInfo.getSignCert();
        if (StringUtils.isBlank(signCert)) {
            logger.info("CA返回的用户证书信息中，签名证书为空");
            result.setError(ErrorEnum.CA_RESPONSE_USER_SIGN_CERT_INFO_IS_EMPTY);
            return result;
        }
        X509Certificate signCertStr = CertUtils.getCertFromStr(signCert);
        if (signCertStr == null) {
            logger.info("CA返回的用户证书信息中，签名证书错误");
            result.setError(ErrorEnum.CA_RESPONSE_USER_SIGN_CERT_ERROR);
            return result;
        }
        // One pair index is drawn per call and stored on both rows, so a signing certificate and
        // its encryption certificate can be found together.
        long pairCertIndex = raSdkCache.getIncPairCertIndex();
        //将证书相关信息保存到数据库
        UserCertDO signCertDO = new UserCertDO();
        signCertDO.setPairCertIndex(pairCertIndex);
        // Type 1 marks a signing certificate with no encryption partner and type 2 one that has a
        // partner; the partner itself is stored as type 3.
        if (StringUtils.isBlank(userCertInfo.getEncCert())) {
            signCertDO.setCertType(1);
        } else {
            signCertDO.setCertType(2);
        }
        signCertDO.setCertStatus(0);
        signCertDO.setUserId(userId);
        signCertDO.setApplyId(applyId);
        signCertDO.setTempId(tempId);
        signCertDO.setTempNo(tempNo);
        signCertDO.setSignAlg(signAlg);
        signCertDO.setPrivateKeyLength(privateKeyLength);
        // The CA certificate row from getNewCaCertInfo supplies the CA id for both rows and the
        // end date for the key validity below; without it nothing is inserted.
        CaCertDO newCaCertInfo = caCertDao.getNewCaCertInfo();
        if (newCaCertInfo == null) {
            logger.info("获取CA证书信息为空");
            result.setError(ErrorEnum.GET_CA_CERT_INFO_IS_EMPTY);
            return result;
        }
        signCertDO.setCaCertId(newCaCertInfo.getId());
        // Serials are stored as lowercase hexadecimal with no leading zeros, so serial 255 becomes
        // "ff".
        signCertDO.setCertSn(signCertStr.getSerialNumber().toString(16).toLowerCase());
        signCertDO.setCertDn(CertUtils.getSubjectByX509Cert(signCertStr));
        Date startDate = signCertStr.getNotBefore();
        Date endDate = signCertStr.getNotAfter();
        signCertDO.setEffectiveTime(new Timestamp(startDate.getTime()));
        signCertDO.setFailureTime(new Timestamp(endDate.getTime()));
        // Days are whole days truncated toward zero, so a notBefore-to-notAfter span of 365 days
        // and 12 hours gives 365; the subtraction is done in long, and the divisor 86,400,000 fits
        // in an int.
        int certDays = (int) ((endDate.getTime() - startDate.getTime()) / (1000 * 60 * 60 * 24));
        signCertDO.setCertValidity(certDays);
        // Key validity runs from the signing certificate's start to the CA certificate's failure
        // time, so a start 730.5 days before that end gives 730.
        int priKeyDays = (int) ((newCaCertInfo.getFailureTime().getTime() - startDate.getTime()) / (1000 * 60 * 60 * 24));
        signCertDO.setEncKeyValidity(priKeyDays);
        Date date = new Date();
        signCertDO.setGmtCreate(new Timestamp(date.getTime()));
        signCertDO.setGmtUpdate(new Timestamp(date.getTime()));
        // The row returned by the insert supplies the serial recorded as signCertSn on the
        // encryption row and the id used by the compensating delete below.
        UserCertDO userSignCertDO = userCertDao.insertUserCertInfo(signCertDO);
        //加密证书信息
        String encCert = userCertInfo.getEncCert();
        // The encryption row copies dates, validity and key data from the signing certificate;
        // only its serial and subject DN come from its own certificate.
        if (StringUtils.isNotBlank(encCert)) {
            UserCertDO encCertDO = new UserCertDO();
            encCertDO.setPairCertIndex(pairCertIndex);
            encCertDO.setCertType(3);//加密证书
            encCertDO.setCertStatus(0);//使用中
            encCertDO.setUserId(userId);
            encCertDO.setApplyId(applyId);
            encCertDO.setTempId(tempId);
            encCertDO.setTempNo(tempNo);
            encCertDO.setSignAlg(signAlg);
            encCertDO.setPrivateKeyLength(privateKeyLength);
            encCertDO.setCaCertId(newCaCertInfo.getId());
            encCertDO.setEffectiveTime(new Timestamp(startDate.getTime()));
            encCertDO.setFailureTime(new Timestamp(endDate.getTime()));
            encCertDO.setCertValidity(certDays);
            encCertDO.setEncKeyValidity(priKeyDays);
            X509Certificate encCertStr = CertUtils.getCertFromStr(encCert);
            if (encCertStr == null) {
                logger.info("CA返回的用户证书信息中，加密证书错误");
                result.setError(ErrorEnum.CA_RESPONSE_USER_ENC_CERT_ERROR);
                return result;
            }
            encCertDO.setGmtCreate(new Timestamp(date.getTime()));
            encCertDO.setGmtUpdate(new Timestamp(date.getTime()));
            encCertDO.setCertSn(encCertStr.getSerialNumber().toString(16).toLowerCase());
            encCertDO.setSignCertSn(userSignCertDO.getCertSn());
            // Only the DN extraction and the insert are guarded; on failure the signing row
            // inserted above is deleted by id and an unchecked ServiceException is thrown, which
            // leaves the rest to the transaction.
            try {
                encCertDO.setCertDn(CertUtils.getSubjectByX509Cert(encCertStr));
                userCertDao.insertUserCertInfo(encCertDO);
            } catch (Exception e) {
                //如果加密证书入库失败，手动删除已插入的签名证书
                logger.info("手动处理manager层的插入异常");
                userCertDao.deleteUserCert(userSignCertDO.getId());
                throw new ServiceException("加密证书入库失败");
            }
        }
        return result;
    }

    /**
     * 功能描述: 获取RA服务器证书的DN信息
     */
    private String getRAServiceDnName() {
        // Subject DN of the RA service certificate held in CommonVariable; certApplyCarry stops
        // with an error when it comes back blank.
        X509Certificate certFromStr = CommonVariable.getRaServiceCert();
        return CertUtils.getSubjectByX509Cert(certFromStr);
    }

    /**
     * 功能描述: 获取CA服务器证书的DN信息
     */
    private String getCAServiceDnName() {
        // Subject DN of the CA service certificate held in CommonVariable; a blank value stops
        // certApplyCarry before any user or application lookup.
        X509Certificate certFromStr = CommonVariable.getCaServiceCert();
        return CertUtils.getSubjectByX509Cert(certFromStr);
    }

}
