/*
 * Forwards the RA's certificate lifecycle requests to a CA over CMP: issuing, updating, revoking,
 * freezing or unfreezing and recovering certificates, plus confirmation and error messages. Each
 * public method builds the SDK request objects, gets the shared CmpApi through getCmpApi, sends
 * one message and turns the SdkResult into a Result through getResult. The issue, update and
 * recovery paths also turn a successful reply without certificate info into an error. The CmpApi
 * is created once, on first use, from CommonVariable settings together with isHttps, redisClient
 * and transIdExpireTime, so init has to have run before the first request. User-type code 1 marks
 * user and business requests and 2 marks administrator requests.
 */
package com.ralvalor.pki.ra.manager.sdk.cmp;

import com.ralvalor.pki.cache.RedisClient;
import com.ralvalor.ca.sdk.CmpApi;
import com.ralvalor.ca.sdk.SdkResult;
import com.ralvalor.ca.utils.SdkRandomUtils;
import com.ralvalor.ca.vo.ManagerCertInfo;
import com.ralvalor.ca.vo.TempInfo;
import com.ralvalor.ca.vo.UpdateCertInfo;
import com.ralvalor.ca.vo.UserCertInfo;
import com.ralvalor.pki.ra.core.common.CommonVariable;
import com.ralvalor.pki.ra.core.common.ErrorBean;
import com.ralvalor.pki.ra.core.common.Result;
import com.ralvalor.pki.ra.core.commonenum.ApplyTypeEnum;
import com.ralvalor.pki.ra.core.commonenum.ErrorEnum;
import com.ralvalor.pki.ra.manager.sdk.cmp.bean.CertLifeInfo;

import org.bouncycastle.util.encoders.Base64;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

import redis.clients.jedis.Jedis;
import redis.clients.util.Pool;

/**
 * 密码接口进行CMP接口的实现
 */
@Service
public class CertLifeCycleLifeCycleManagerImpl implements CertLifeCycleManager {

    private Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * Read only when getCmpApi builds the client, so it fixes the transport for every later
     * request.
     */
    @Value("${ca.open.api.https}")
    private boolean isHttps;

    /**
     * Null until the first getCmpApi call, then reused by every method of this bean; it is never
     * rebuilt.
     */
    private CmpApi cmpApi;

    // sdk客户端使用redis进行报文序号判断
    @Autowired
    private Pool<Jedis> jedisPool;
    /**
     * Wraps jedisPool and is handed to CmpApi at construction, so it must be set before the first
     * request.
     */
    private RedisClient redisClient;
    // 报文序号缓存时间
    private int transIdExpireTime;
    // 初始化缓存客户端
    @Value("${transId.cache.expireTime}")
    private void init(int transIdExpireTime) {
        // Spring calls init with the configured expiry value; getCmpApi passes it to CmpApi
        // together with redisClient.
        this.transIdExpireTime = transIdExpireTime;
        // Built here rather than at declaration because jedisPool is only populated by injection.
        this.redisClient = new RedisClient(jedisPool);
    }


    /**
     * 签发用户证书
     *
     * @param applyNo       申请号
     * @param cardNo        证件号
     * @param publicKeyByte 请求证书中的公钥（证书或p10）
     * @param raDN          RADN
     * @param caDN          CADN
     * @param transId       事务ID
     * @param tempNo        模板编号
     * @param tempParas     模板参数
     * @param signAlg       证书签名算法
     * @param certValidity  证书有效期
     * @param userCertDN    用户证书DN
     * @param keyFormat     密钥格式 1是p10或者证书的公钥 2代表密文密钥
     * @param businessId    业务标识（接入实体系统标识）
     * @return 签发用户证书网络请求响应
     */
    @Override
    public Result issueUserCert(String applyNo, String cardNo, byte[] publicKeyByte, String raDN,
                               String caDN, String transId, String tempNo,
                               String tempParas, String signAlg, int certValidity,
                               String userCertDN, Integer keyFormat, String businessId) {
        // Carries the template number and its parameters into the issue request.
        TempInfo tempInfo = new TempInfo(tempNo, tempParas);

        if (logger.isDebugEnabled()) {
            logger.debug("签发用户证书===========applyNo:[{}] , transId:[{}], businessId:[{}]", applyNo, transId, businessId);
        }
        // May create the client on this first call; all later calls share the same instance.
        CmpApi cmpApi = getCmpApi();
        // 用户类型 1：用户
        SdkResult sdkResult = cmpApi.sendIssuerCertReqMessages(null, 1,
                transId, raDN, caDN, certValidity, tempInfo, Base64.toBase64String(publicKeyByte), null,
                signAlg, userCertDN, keyFormat);
        // On an SDK failure the Result already holds the error, so it is returned with no info
        // set.
        Result result = getResult(sdkResult);
        if (result.getErrorBean() != null) {
            return result;
        }

        // A successful reply is expected to carry a UserCertInfo; any other type makes this cast
        // throw ClassCastException.
        UserCertInfo userCertInfo = (UserCertInfo) sdkResult.getInfo();
        // A reply marked successful but carrying no certificate is still reported to the caller as
        // an error.
        if (userCertInfo == null) {
            logger.error("CA返回的用户证书信息为空.");
            result.setError(ErrorEnum.CA_RESPONSE_USER_CERT_INFO_IS_EMPTY);
            return result;
        }

        result.setInfo(userCertInfo);
        logger.debug("签发用户证书===========end！");
        return result;
    }

    /**
     * 签发接入实体业务证书，与用户证书同走用户类型1的签发请求
     */
    @Override
    public Result issueBusinessCert(String applyNo, String cardNo, byte[] publicKeyByte, String raDN,
                                    String caDN, String transId, String tempNo,
                                    String tempParas, String signAlg, int certValidity,
                                    String userCertDN, Integer keyFormat, String businessId) {
        // Every argument is passed through unchanged, so business certificates follow the user
        // issue path exactly, including user type 1.
        return issueUserCert(applyNo, cardNo, publicKeyByte, raDN, caDN, transId, tempNo, tempParas, signAlg,
                certValidity, userCertDN, keyFormat, businessId);
    }

    /**
     * 更新用户证书
     *
     * @param applyNo       申请号
     * @param cardNo        证书持有者证件号
     * @param publicKeyByte 请求证书中的公钥（证书或p10）
     * @param raDN          RADN
     * @param caDN          CADN
     * @param transId       事务ID
     * @param tempNo        模板编号
     * @param tempParas     模板参数
     * @param signAlg       证书签名算法
     * @param certValidity  证书有效期
     * @param userCertDN    用户证书DN
     * @param signSn        证书序列号
     * @param isUpdateKey   是否更新密钥对,true:更新,false不更新
     * @param keyFormat     密钥格式 1是p10或者证书的公钥 2代表密文密钥
     * @param businessId    业务标识（接入实体系统标识）
     * @return 更新用户证书网络请求响应
     */
    @Override
    public Result updateUserCert(String applyNo, String cardNo, byte[] publicKeyByte, String raDN, String caDN,
                                String transId, String tempNo,
                                String tempParas, String signAlg, int certValidity, String userCertDN, String signSn,
                                boolean isUpdateKey, Integer keyFormat, String businessId) {

        UpdateCertInfo updateCertInfo = new UpdateCertInfo();
        // The new public key goes into the request only when isUpdateKey is true; otherwise
        // publicKeyByte is never read and may be null.
        if (isUpdateKey) {
            updateCertInfo.setSignPublicKey(Base64.toBase64String(publicKeyByte));
        }
        updateCertInfo.setSignAlg(signAlg);
        TempInfo tempInfo = new TempInfo(tempNo, tempParas);

        logger.info("更新用户证书===========applyNo:[{}], businessId:[{}]", applyNo, businessId);
        CmpApi cmpApi = getCmpApi();
        // User type 1; cardNo and applyNo are only logged or ignored and never reach the CA.
        SdkResult sdkResult = cmpApi.sendUpdateCertReqMessages(1, transId,
                raDN, caDN, certValidity, tempInfo, updateCertInfo, signSn, userCertDN, keyFormat);

        // Same flow as the issue path: an error returns early, and a success must carry a
        // UserCertInfo.
        Result result = getResult(sdkResult);
        if (result.getErrorBean() != null) {
            return result;
        }

        UserCertInfo userCertInfo = (UserCertInfo) sdkResult.getInfo();
        if (userCertInfo == null) {
            logger.error("CA返回的用户证书信息为空");
            result.setError(ErrorEnum.CA_RESPONSE_USER_CERT_INFO_IS_EMPTY);
            return result;
        }

        result.setInfo(userCertInfo);
        logger.info("更新用户证书===========end！");
        return result;
    }

    /**
     * 撤销用户证书
     *
     * @param applyNo       申请号
     * @param raDN          RADN
     * @param caDN          CADN
     * @param signSn        证书序列号
     * @param userCertDn    用户证书DN
     * @param revokeType    撤销原因
     * @param revokeReason  撤销原因描述
     * @return 撤销用户证书网络请求响应
     */
    @Override
    public Result revokeUserCert(String applyNo, String raDN, String caDN, String signSn,
                                        String userCertDn, int revokeType, String revokeReason) {
        logger.info("撤销用户证书===========start！");

        // The caller supplies no transaction id, so each revoke request gets a fresh UUID.
        String transId = SdkRandomUtils.getUUID();
        logger.info("撤销用户证书===========applyNo:{}",applyNo);

        CmpApi cmpApi = getCmpApi();
        SdkResult sdkResult = cmpApi.sendRevokeCertReqMessages(1, transId,
                                                raDN, caDN, signSn, userCertDn, revokeType, revokeReason);
        // Revocation returns only the success or error state; no certificate info is read from the
        // reply.
        Result result = getResult(sdkResult);

        logger.info("撤销用户证书===========end！");
        return result;
    }

    /**
     * 冻结/解冻用户证书
     *
     * @param certLifeInfo    证书生命周期信息
     * @param applyType       证书操作类型
     * @param freezeReason    冻结原因描述
     * @return 冻结/解冻用户证书网络请求响应
     */
    @Override
    public Result freezeUserCert(CertLifeInfo certLifeInfo, int applyType, String freezeReason) {
        logger.info("冻结/解冻用户证书===========start！");
        // Each freeze or unfreeze call also gets a fresh UUID as its transaction id.
        String transId = SdkRandomUtils.getUUID();
        logger.info("冻结/解冻用户证书===========applyNo:{}", certLifeInfo.getApplyNo());

        CmpApi cmpApi = getCmpApi();
        // 操作类型5使用撤销原因码6，其他使用8
        int revokeType;
        // Freeze and unfreeze both travel as revoke messages and differ only in the reason code;
        // any applyType other than FREEZE_APPLY.id, not just unfreeze, falls through to 8.
        if (ApplyTypeEnum.FREEZE_APPLY.id == applyType) {
            revokeType = 6;
        } else {
            revokeType = 8;
        }

        // Certificate identity (RA DN, CA DN, serial number and user DN) comes from certLifeInfo
        // rather than from separate arguments.
        SdkResult sdkResult = cmpApi.sendRevokeCertReqMessages(1, transId,
                certLifeInfo.getRaDN(), certLifeInfo.getCaDN(), certLifeInfo.getSignSn(),
                certLifeInfo.getUserCertDN(), revokeType, freezeReason);
        Result result = getResult(sdkResult);
        logger.info("冻结/解冻用户证书===========end！");
        return result;
    }

    /**
     * 恢复用户证书
     *
     * @param applyNo       申请号
     * @param raDN          RADN
     * @param caDN          CADN
     * @param publicKeyByte 请求证书中的公钥（证书或p10）
     * @param signSn        证书序列号
     * @param transId       事务ID
     * @param signAlg       证书签名算法
     * @param userCertDn    用户证书DN
     * @param keyFormat     密钥格式 1是p10或者证书的公钥 2代表密文密钥
     * @return 恢复用户证书网络请求响应
     */
    @Override
    public Result recoveryUserCert(String applyNo, String raDN, String caDN, byte[] publicKeyByte,
                                          String signSn, String transId, String signAlg,
                                          String userCertDn, Integer keyFormat) {
        logger.info("恢复用户证书===========start！");
        logger.info("恢复用户证书===========applyNo:{}",applyNo);

        CmpApi cmpApi = getCmpApi();
        // Unlike the other requests, the recovery message takes no user-type code and uses the
        // caller's transaction id.
        SdkResult sdkResult = cmpApi.sendRecoveryCertReqMessages(transId, raDN, caDN,
                Base64.toBase64String(publicKeyByte), signAlg, userCertDn, signSn, keyFormat);

        Result result = getResult(sdkResult);
        if(result.getErrorBean() != null){
            return result;
        }
        // The recovered certificate is returned as a UserCertInfo; a null value becomes the same
        // empty-info error used by the issue paths.
        UserCertInfo userCertInfo = (UserCertInfo) sdkResult.getInfo();
        if (userCertInfo == null) {
            logger.info("CA返回的用户证书信息为空");
            result.setError(ErrorEnum.CA_RESPONSE_USER_CERT_INFO_IS_EMPTY);
            return result;
        }

        result.setInfo(userCertInfo);
        logger.info("恢复用户证书===========end！");
        return result;
    }

    /**
     * 发送确认请求
     *
     * @param raDN          RADN
     * @param caDN          CADN
     * @param applyUserType 请求类型
     * @param transId       事务ID
     * @return 确认请求网络请求响应
     */
    @Override
    public Result issueCertResp(String raDN, String caDN, int applyUserType, String transId) {
        CmpApi cmpApi = getCmpApi();
        // Confirms receipt of an issued certificate for the given transaction and passes along the
        // CA service certificate from CommonVariable.
        SdkResult sdkResult = cmpApi.sendCertConfirmContent(applyUserType, transId, raDN, caDN,
                CommonVariable.getCaServiceCert());
        // Only the success or error state comes back; a caller that hits trouble can report it
        // with sendErrorCMPMessage.
        Result result = getResult(sdkResult);
        return result;
    }

    /**
     * 发送错误信息
     *
     * @param raDN          RADN
     * @param caDN          CADN
     * @param applyUserType 请求类型
     * @param transId       事务ID
     * @param errorCode     错误码
     * @param errorMsg      错误描述
     * @return 发送错误信息网络请求响应
     */
    @Override
    public Result sendErrorCMPMessage(String raDN, String caDN, int applyUserType, String transId, int errorCode, String errorMsg) {
        CmpApi cmpApi = getCmpApi();
        // Sends the caller's error code and message to the CA; any failure in that send is mapped
        // by getResult in the same way as for other requests.
        SdkResult sdkResult = cmpApi.sendErrorMsgContent(applyUserType, transId, raDN, caDN, errorCode, errorMsg);
        Result result = getResult(sdkResult);
        return result;
    }

    /**
     * 签发管理员证书
     *
     * @param isUKey        是否使用UKey
     * @param cardNo        证书属主证件号
     * @param signPubKey    签名公钥
     * @param encPubKey     UKey中的加密公钥
     * @param raDN          RADN
     * @param caDN          CADN
     * @param transId       事务ID
     * @param tempNo        模板编号
     * @param signAlg       证书签名算法
     * @param certValidity  证书有效期
     * @param certDN        证书DN
     * @return 签发管理员证书网络请求响应
     */
    @Override
    public Result issueManageCert(boolean isUKey,
                                  String cardNo,
                                  byte[] signPubKey,
                                  String encPubKey,
                                  String raDN,
                                  String caDN,
                                  String transId,
                                  String tempNo,
                                  String signAlg,
                                  int certValidity,
                                  String certDN) {
        logger.info("签发管理员证书===========start！");
        // Administrator requests build the template from its number alone, with no template
        // parameters.
        TempInfo tempInfo = new TempInfo(tempNo);
        CmpApi cmpApi = getCmpApi();

        // 用户类型 2：管理员
        SdkResult sdkResult = cmpApi.sendIssuerCertReqMessages(isUKey, 2,
                transId, raDN, caDN, certValidity, tempInfo, Base64.toBase64String(signPubKey), encPubKey,
                signAlg, certDN, null);

        // cardNo is never sent; the UKey flag and the separate encryption public key are what set
        // this request apart from the user issue path.
        Result result = getResult(sdkResult);
        if(result.getErrorBean() != null){
            return result;
        }

        // Administrator replies are cast to ManagerCertInfo, not UserCertInfo; an empty reply
        // reuses the user empty-info error code.
        ManagerCertInfo managerCertInfo = (ManagerCertInfo) sdkResult.getInfo();
        if (managerCertInfo == null) {
            logger.info("CA返回的管理员证书信息为空");
            result.setError(ErrorEnum.CA_RESPONSE_USER_CERT_INFO_IS_EMPTY);
            return result;
        }

        result.setInfo(managerCertInfo);
        logger.info("签发管理员证书===========end！");
        return result;
    }

    /**
     * 更新管理员证书
     *
     * @param isUKey        是否使用UKey
     * @param cardNo        证书属主证件号
     * @param signPubKey    签名公钥
     * @param encPubKey     UKey中的加密公钥
     * @param raDN          RADN
     * @param caDN          CADN
     * @param transId       事务ID
     * @param tempNo        模板编号
     * @param signAlg       证书签名算法
     * @param certValidity  证书有效期
     * @param certDN        证书DN
     * @param signSn        证书序列号
     * @param isUpdateKey   是否更新密钥对,true:更新,false不更新
     * @return 更新管理员证书网络请求响应
     */
    @Override
    public Result updateManageCert(boolean isUKey,
                                 String cardNo,
                                 byte[] signPubKey,
                                 String encPubKey,
                                 String raDN,
                                 String caDN,
                                 String transId,
                                 String tempNo,
                                 String signAlg,
                                 int certValidity,
                                 String certDN,
                                 String signSn,
                                 boolean isUpdateKey) {
        logger.info("更新管理员证书===========start！");

        Result result;
        UpdateCertInfo updateCertInfo = new UpdateCertInfo();
        // For administrators a key update sets the signing key, the encryption key and the update
        // flag together; when isUpdateKey is false none of the three is set.
        if (isUpdateKey) {
            updateCertInfo.setSignPublicKey(Base64.toBase64String(signPubKey));
            updateCertInfo.setEncPublicKey(encPubKey);
            updateCertInfo.setUpdateKey(true);
        }
        updateCertInfo.setSignAlg(signAlg);
        TempInfo tempInfo = new TempInfo(tempNo);
        CmpApi cmpApi = getCmpApi();

        // User type 2 with a null key format, matching the administrator issue request.
        SdkResult sdkResult = cmpApi.sendUpdateCertReqMessages(2, transId,
                raDN, caDN, certValidity, tempInfo, updateCertInfo, signSn, certDN, null);

        result = getResult(sdkResult);
        if (result.getErrorBean() != null) {
            return result;
        }

        // Same checks as the administrator issue path: an early return on error, then a non-null
        // ManagerCertInfo is required.
        ManagerCertInfo managerCertInfo = (ManagerCertInfo) sdkResult.getInfo();
        if (managerCertInfo == null) {
            logger.info("CA返回的管理员证书信息为空");
            result.setError(ErrorEnum.CA_RESPONSE_USER_CERT_INFO_IS_EMPTY);
            return result;
        }

        result.setInfo(managerCertInfo);
        logger.info("更新管理员证书===========end！");
        return result;
    }

    /**
     * 撤销管理员证书
     *
     * @param raDN          RADN
     * @param caDN          CADN
     * @param signSn        证书序列号
     * @param userCertDn    用户证书DN
     * @param revokeType    撤销原因
     * @param revokeReason  撤销原因描述
     * @return 撤销管理员证书网络请求响应
     */
    @Override
    public Result revokeManageCert(String raDN, String caDN, String signSn, String userCertDn, int revokeType,
                                   String revokeReason) {
        logger.info("撤销管理员证书===========start！");

        // Gets its own UUID transaction id, as user revocation does.
        String transId = SdkRandomUtils.getUUID();
        // 管理员用户
        CmpApi cmpApi = getCmpApi();
        // Identical to revokeUserCert except for user type 2.
        SdkResult sdkResult = cmpApi.sendRevokeCertReqMessages(2, transId,
                                                            raDN, caDN, signSn, userCertDn, revokeType, revokeReason);
        Result result = getResult(sdkResult);

        logger.info("撤销管理员证书===========end！");
        return result;
    }

    /**
     * 获取CMPclient实例
     */
    private CmpApi getCmpApi() {
        // Settings are read from CommonVariable only at first creation; later changes there have
        // no effect on the cached client.
        if (cmpApi == null) {
            // The crypto-device constructor is used only when isHsm equals 1 and the key algorithm
            // is SM2, in any letter case; for example, isHsm 1 with an RSA key still takes the RA
            // private-key branch. The boolean passed to CmpApi records which branch built it.
            if (1 == CommonVariable.getIsHsm() && "SM2".equalsIgnoreCase(CommonVariable.getKeyAlgName())) {
                // 使用密码设备
                cmpApi = new CmpApi(CommonVariable.getKeyIndex(), CommonVariable.getKeyPwd(),
                                    CommonVariable.getSuperCaCerts(), CommonVariable.getCaServiceCert(),
                                    CommonVariable.getCaServiceIp(), CommonVariable.getCaServicePort(),
                                    CommonVariable.getRaSingSn() ,CommonVariable.getSigAlgName(),
                                        isHttps, true, redisClient, transIdExpireTime);
            } else {
                // 使用RA签名私钥
                cmpApi = new CmpApi(CommonVariable.getRaSignPriKey(), CommonVariable.getSuperCaCerts(),
                                    CommonVariable.getCaServiceCert(), CommonVariable.getCaServiceIp(),
                                    CommonVariable.getCaServicePort(), CommonVariable.getRaSingSn(),
                                    CommonVariable.getSigAlgName(), isHttps, false, redisClient, transIdExpireTime);
            }
        }
        return cmpApi;
    }

    /**
     * On success it returns a fresh Result with no error bean, which is why callers test
     * getErrorBean() against null to detect failure.
     */
    private static Result getResult(SdkResult sdkResult) {
        Result result = new Result();
        //证书业务系统收到返回数据，首先进行判断请求是否成功
        if (!sdkResult.isSuccess()) {
            // Compares the first three characters of the decimal error code, so the code needs at
            // least three characters or substring throws StringIndexOutOfBoundsException. For
            // example, 300105 gives "300" and becomes the generic CA_SDK_INNER_EXCEPTION, while
            // 401002 gives "401" and is passed through with its own code and message.
            String code = String.valueOf(sdkResult.getErrorBean().getErrCode()).substring(0, 3);
            if ("300".equals(code) || "310".equals(code)) {
                result.setError(ErrorEnum.CA_SDK_INNER_EXCEPTION);
            } else {
                // Codes outside the 300 and 310 families keep both the SDK's error code and its
                // message in a new ErrorBean.
                ErrorBean errorBean = new ErrorBean(sdkResult.getErrorBean().getErrCode(), sdkResult.getErrorBean().getErrMsg());
                result.setErrorBean(errorBean);
            }
        }
        return result;
    }
}
