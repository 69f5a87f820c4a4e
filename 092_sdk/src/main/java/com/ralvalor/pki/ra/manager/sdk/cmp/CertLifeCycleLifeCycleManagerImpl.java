/*
 * Sends certificate lifecycle requests for normal users and administrators to a CA over CMP, and
 * turns each SDK reply into the RA's Result type. Every public method builds a fresh CmpApi from
 * the static settings in CommonVariable, choosing between an HSM-held SM2 key and an in-memory RA
 * signing key. It then calls one SDK send method and passes the SdkResult through getResult. Issue
 * and update methods also cast the returned info to UserCertInfo or ManagerCertInfo and attach it.
 * Revoke, confirm and error calls return only the mapped status. Apart from the injected HTTPS
 * flag, no state is kept between calls.
 */
package com.ralvalor.pki.ra.manager.sdk.cmp;

import com.ralvalor.ca.sdk.CmpApi;
import com.ralvalor.ca.sdk.SdkResult;
import com.ralvalor.ca.utils.SdkP10Utils;
import com.ralvalor.ca.utils.SdkRandomUtils;
import com.ralvalor.ca.vo.ManagerCertInfo;
import com.ralvalor.ca.vo.TempInfo;
import com.ralvalor.ca.vo.UpdateCertInfo;
import com.ralvalor.ca.vo.UserCertInfo;
import com.ralvalor.pki.ra.core.common.CommonVariable;
import com.ralvalor.pki.ra.core.common.ErrorBean;
import com.ralvalor.pki.ra.core.common.Result;
import com.ralvalor.pki.ra.core.commonenum.ErrorEnum;
import com.ralvalor.pki.ra.core.constant.Constants;

import org.bouncycastle.util.encoders.Base64;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * Exposed as a Spring bean behind CertLifeCycleManager. Each call builds its own CmpApi, so no
 * CmpApi instance is shared between calls or threads.
 */
@Service
public class CertLifeCycleLifeCycleManagerImpl implements CertLifeCycleManager {
    private Logger logger = LoggerFactory.getLogger(this.getClass());

    /**
     * Bound from property ca.open.api.https and passed to every CmpApi constructor in this class,
     * so all CA requests made here follow one setting.
     */
    @Value(value = "${ca.open.api.https}")
    private boolean isHttps;

    /**
     * Requests a new normal-user certificate. The raw public key bytes are Base64-encoded and sent
     * with no encryption key. A successful reply must carry a UserCertInfo; if it carries none,
     * the result gets CA_RESPONSE_USER_CERT_INFO_IS_EMPTY.
     */
    @Override
    public Result issueUserCert(String applyNo, String cardNo, byte[] publicKeyByte, String raDN, String caDN, String transId, String tempNo, String tempParas,
                                String signAlg, int certValidity, String userCertDN) {

        // User requests pair the template number with its parameter string; the administrator
        // methods use the tempNo-only constructor instead.
        TempInfo tempInfo = new TempInfo(tempNo, tempParas);
        logger.debug("签发用户证书===========applyNo:" + applyNo);
        CmpApi cmpApi = null;
        // The HSM branch is taken only when HSM use is on and the key algorithm is SM2, compared
        // ignoring case; it signs by key index and password and passes true as the last flag. Any
        // other case, including an HSM with a non-SM2 algorithm, falls back to the RA private key
        // and false. The same choice is repeated in all eight public methods, so a change must be
        // made in each of them.
        if (CommonVariable.isUseHsm() && Constants.KEY_ALG_NAME_SM2.equalsIgnoreCase(CommonVariable.getKeyAlgName())) {
            cmpApi = new CmpApi(CommonVariable.getKeyIndex(),
                    CommonVariable.getKeyPwd(),
                    CommonVariable.getSuperCaCerts(),
                    CommonVariable.getCaServiceCert(),
                    CommonVariable.getCaServiceIp(),
                    CommonVariable.getCaServicePort(),
                    CommonVariable.getRaSingSn(), CommonVariable.getSigAlgName(), isHttps, true);
        } else {
            cmpApi = new CmpApi(CommonVariable.getRaSignPriKey(),
                    CommonVariable.getSuperCaCerts(),
                    CommonVariable.getCaServiceCert(),
                    CommonVariable.getCaServiceIp(),
                    CommonVariable.getCaServicePort(),
                    CommonVariable.getRaSingSn(), CommonVariable.getSigAlgName(), isHttps, false);
        }
        // The null argument is the encryption public key, which user issuance never sends. The
        // first constant marks the request as coming for a normal user.
        SdkResult sdkResult = cmpApi.sendIssuerCertReqMessages(Constants.APPLY_USER_TYPE_NORMAL_USER_1, transId, raDN, caDN,
                certValidity, tempInfo, Base64.toBase64String(publicKeyByte), null, signAlg, userCertDN);
        // getResult yields a Result with no error on success, so the checks below decide whether
        // the reply's info is read at all.
        Result result = getResult(sdkResult);
        if (null != result.getErrorBean()) {
            return result;
        }
        // The cast relies on the SDK returning a UserCertInfo for a normal-user request; any other
        // type would throw ClassCastException here.
        UserCertInfo userCertInfo = (UserCertInfo) sdkResult.getInfo();

        if (null == userCertInfo) {
            logger.debug("CA返回的用户证书信息为空");
            result.setError(ErrorEnum.CA_RESPONSE_USER_CERT_INFO_IS_EMPTY);
            return result;
        }
        result.setInfo(userCertInfo);
        logger.debug("签发用户证书===========end！");
        return result;
    }

    /**
     * Maps SDK failure codes by their first three digits. On success it returns an empty Result
     * with no info, which callers fill themselves.
     */
    private static Result getResult(SdkResult sdkResult) {
        Result result = new Result();
        if (!sdkResult.isSuccess()) {
            // error codes starting with 300 or 310 are reported as an SDK inner exception
            String code = String.valueOf(sdkResult.getErrorBean().getErrCode()).substring(0, 3);
            // For example, code 300105 gives "300" and becomes CA_SDK_INNER_EXCEPTION. Code 401002
            // gives "401", so its code and message are copied into a new ErrorBean and the caller
            // sees the CA's own text.
            if ("300".equals(code) || "310".equals(code)) {
                result.setError(ErrorEnum.CA_SDK_INNER_EXCEPTION);
            } else {
                ErrorBean errorBean = new ErrorBean(sdkResult.getErrorBean().getErrCode(), sdkResult.getErrorBean().getErrMsg());
                result.setErrorBean(errorBean);
            }
        }
        return result;
    }


    /**
     * Renews a normal-user certificate. signSn and userCertDN go to the SDK unchanged, and the
     * reply is handled the same way as in issueUserCert.
     */
    @Override
    public Result updateUserCert(String applyNo, String cardNo, byte[] publicKeyByte, String raDN, String caDN, String transId, String tempNo, String tempParas,
                                 String signAlg, int certValidity, String userCertDN, String signSn, boolean isUpdateKey) {

        UpdateCertInfo updateCertInfo = new UpdateCertInfo();

        // Only a key update reads publicKeyByte; without one, the update carries just the
        // signature algorithm, and the key bytes may be null.
        if (isUpdateKey) {
            updateCertInfo.setSignPublicKey(Base64.toBase64String(publicKeyByte));
        }
        String certDn = null;
        updateCertInfo.setSignAlg(signAlg);

        TempInfo tempInfo = new TempInfo(tempNo, tempParas);
        logger.info("更新用户证书===========applyNo:" + applyNo);
        CmpApi cmpApi;
        if (CommonVariable.isUseHsm() && Constants.KEY_ALG_NAME_SM2.equalsIgnoreCase(CommonVariable.getKeyAlgName())) {
            cmpApi = new CmpApi(CommonVariable.getKeyIndex(),
                    CommonVariable.getKeyPwd(),
                    CommonVariable.getSuperCaCerts(),
                    CommonVariable.getCaServiceCert(),
                    CommonVariable.getCaServiceIp(),
                    CommonVariable.getCaServicePort(),
                    CommonVariable.getRaSingSn(), CommonVariable.getSigAlgName(), isHttps, true);
        } else {
            cmpApi = new CmpApi(CommonVariable.getRaSignPriKey(),
                    CommonVariable.getSuperCaCerts(),
                    CommonVariable.getCaServiceCert(),
                    CommonVariable.getCaServiceIp(),
                    CommonVariable.getCaServicePort(),
                    CommonVariable.getRaSingSn(), CommonVariable.getSigAlgName(), isHttps, false);
        }
        // This uses the same user type as issuance, which is why the reply below is cast to
        // UserCertInfo.
        SdkResult sdkResult = cmpApi.sendUpdateCertReqMessages(Constants.APPLY_USER_TYPE_NORMAL_USER_1, transId, raDN, caDN, certValidity,
                tempInfo, updateCertInfo, signSn, userCertDN);

        Result result = getResult(sdkResult);
        if (null != result.getErrorBean()) {
            return result;
        }
        UserCertInfo userCertInfo = (UserCertInfo) sdkResult.getInfo();

        if (null == userCertInfo) {
            logger.info("CA返回的用户证书信息为空");
            result.setError(ErrorEnum.CA_RESPONSE_USER_CERT_INFO_IS_EMPTY);
            return result;
        }
        result.setInfo(userCertInfo);
        logger.info("更新用户证书===========end！");
        return result;
    }

    /**
     * Revokes a normal-user certificate under a transaction ID generated inside the method, so
     * callers cannot link this exchange to an ID of their own. applyNo is used only for logging.
     */
    @Override
    public Result revokeUserCert(String raDN, String caDN, String applyNo, String signSn, String userCertDn, int revokeType, String revokeReason) {
        logger.info("撤销用户证书===========start！");
        String transId = SdkRandomUtils.getUUID();
        logger.info("撤销用户证书===========applyNo:" + applyNo);
        CmpApi cmpApi;
        if (CommonVariable.isUseHsm() && Constants.KEY_ALG_NAME_SM2.equalsIgnoreCase(CommonVariable.getKeyAlgName())) {
            cmpApi = new CmpApi(CommonVariable.getKeyIndex(),
                    CommonVariable.getKeyPwd(),
                    CommonVariable.getSuperCaCerts(),
                    CommonVariable.getCaServiceCert(),
                    CommonVariable.getCaServiceIp(),
                    CommonVariable.getCaServicePort(),
                    CommonVariable.getRaSingSn(), CommonVariable.getSigAlgName(), isHttps, true);
        } else {
            cmpApi = new CmpApi(CommonVariable.getRaSignPriKey(),
                    CommonVariable.getSuperCaCerts(),
                    CommonVariable.getCaServiceCert(),
                    CommonVariable.getCaServiceIp(),
                    CommonVariable.getCaServicePort(),
                    CommonVariable.getRaSingSn(), CommonVariable.getSigAlgName(), isHttps, false);
        }
        // Revocation type and reason are forwarded unchanged. sdkResult's info is never read, so a
        // successful revocation returns a Result with no info.
        SdkResult sdkResult = cmpApi.sendRecoveryCertReqMessages(Constants.APPLY_USER_TYPE_NORMAL_USER_1, transId, raDN, caDN, signSn,
                userCertDn, revokeType, revokeReason);

        Result result = getResult(sdkResult);
        logger.info("撤销用户证书===========end！");
        return result;
    }

    /**
     * Sends a confirmation for transaction transId, passing the CA service certificate. In CMP, a
     * confirmation must carry the transaction ID of the exchange it confirms. applyUserType is
     * forwarded as given, whereas the issue methods fix it themselves.
     */
    @Override
    public Result issueCertResp(String raDN, String caDN, int applyUserType, String transId) {
        CmpApi cmpApi;
        if (CommonVariable.isUseHsm() && Constants.KEY_ALG_NAME_SM2.equalsIgnoreCase(CommonVariable.getKeyAlgName())) {
            cmpApi = new CmpApi(CommonVariable.getKeyIndex(), CommonVariable.getKeyPwd(), CommonVariable.getSuperCaCerts(), CommonVariable.getCaServiceCert(),
                    CommonVariable.getCaServiceIp(), CommonVariable.getCaServicePort(), CommonVariable.getRaSingSn(), CommonVariable.getSigAlgName(), isHttps, true);
        } else {
            cmpApi = new CmpApi(CommonVariable.getRaSignPriKey(), CommonVariable.getSuperCaCerts(), CommonVariable.getCaServiceCert(),
                    CommonVariable.getCaServiceIp(), CommonVariable.getCaServicePort(), CommonVariable.getRaSingSn(),
                    CommonVariable.getSigAlgName(), isHttps, false);
        }
        SdkResult sdkResult = cmpApi.sendCertConfirmContent(applyUserType, transId, raDN, caDN, CommonVariable.getCaServiceCert());
        Result result = getResult(sdkResult);
        return result;
    }

    /**
     * Reports an error to the CA within transaction transId, using the code and message the caller
     * supplies. The Result says only whether that send succeeded.
     */
    @Override
    public Result sendErrorCMPMessage(String raDN, String caDN, int applyUserType, String transId, int errorCode, String errorMsg) {
        CmpApi cmpApi;
        if (CommonVariable.isUseHsm() && Constants.KEY_ALG_NAME_SM2.equalsIgnoreCase(CommonVariable.getKeyAlgName())) {
            cmpApi = new CmpApi(CommonVariable.getKeyIndex(), CommonVariable.getKeyPwd(), CommonVariable.getSuperCaCerts(), CommonVariable.getCaServiceCert(),
                    CommonVariable.getCaServiceIp(), CommonVariable.getCaServicePort(), CommonVariable.getRaSingSn(), CommonVariable.getSigAlgName(), isHttps, true);
        } else {
            cmpApi = new CmpApi(CommonVariable.getRaSignPriKey(), CommonVariable.getSuperCaCerts(), CommonVariable.getCaServiceCert(),
                    CommonVariable.getCaServiceIp(), CommonVariable.getCaServicePort(), CommonVariable.getRaSingSn(),CommonVariable.getSigAlgName(), isHttps, false);
        }
        SdkResult sdkResult = cmpApi.sendErrorMsgContent(applyUserType, transId, raDN, caDN, errorCode, errorMsg);
        Result result = getResult(sdkResult);
        return result;
    }

    /**
     * Administrator issuance starts from a Base64 PKCS#10 request instead of raw key bytes. The
     * signing public key is taken out of the request and re-encoded, and encPubKey is forwarded
     * exactly as given.
     */
    @Override
    public Result issueManageCert(String cardNo, String base64P10, String encPubKey, String raDN, String caDN, String transId, String tempNo,
                                  String signAlg, int certValidity, String certDN) {
        logger.info("签发管理员证书===========start！");
        Result result = new Result();
        byte[] publicKey;
        // A malformed request ends the call here, before any CmpApi is built, with
        // GET_PUBLIC_KEY_FROM_P10_EXCEPTION.
        try {
            publicKey = SdkP10Utils.p10ToPublicKey(base64P10).getEncoded();
        } catch (Exception e) {
            logger.info("sdk接口-从P10中获取公钥信息异常：{}", e);
            result.setError(ErrorEnum.GET_PUBLIC_KEY_FROM_P10_EXCEPTION);
            return result;
        }
        // Administrator requests carry only the template number, with no template parameters.
        TempInfo tempInfo = new TempInfo(tempNo);
        CmpApi cmpApi;
        if (CommonVariable.isUseHsm() && Constants.KEY_ALG_NAME_SM2.equalsIgnoreCase(CommonVariable.getKeyAlgName())) {
            cmpApi = new CmpApi(CommonVariable.getKeyIndex(), CommonVariable.getKeyPwd(), CommonVariable.getSuperCaCerts(), CommonVariable.getCaServiceCert(),
                    CommonVariable.getCaServiceIp(), CommonVariable.getCaServicePort(), CommonVariable.getRaSingSn(), CommonVariable.getSigAlgName(), isHttps, true);
        } else {
            cmpApi = new CmpApi(CommonVariable.getRaSignPriKey(), CommonVariable.getSuperCaCerts(), CommonVariable.getCaServiceCert(),
                    CommonVariable.getCaServiceIp(), CommonVariable.getCaServicePort(), CommonVariable.getRaSingSn(), CommonVariable.getSigAlgName(), isHttps, false);
        }

        // The admin type constant makes the SDK return a ManagerCertInfo, and the cast below
        // depends on that.
        SdkResult sdkResult = cmpApi.sendIssuerCertReqMessages(Constants.APPLY_USER_TYPE_ADMIN_2, transId, raDN, caDN, certValidity, tempInfo,
                Base64.toBase64String(publicKey), encPubKey, signAlg, certDN);
        // This replaces the Result created above, which served only the P10 failure path.
        result = getResult(sdkResult);
        if (null != result.getErrorBean()) {
            return result;
        }
        ManagerCertInfo managerCertInfo = (ManagerCertInfo) sdkResult.getInfo();
        // An empty reply reuses the user-certificate error enum, so callers cannot tell from the
        // code alone whether a user or an administrator request came back empty.
        if (null == managerCertInfo) {
            logger.info("CA返回的管理员证书信息为空");
            result.setError(ErrorEnum.CA_RESPONSE_USER_CERT_INFO_IS_EMPTY);
            return result;
        }
        result.setInfo(managerCertInfo);
        logger.info("签发管理员证书===========end！");
        return result;
    }

    /**
     * Renews an administrator certificate. When isUpdateKey is true, the P10 request supplies the
     * new signing public key and its signature value, and the encryption key and update flag are
     * set too. Otherwise base64P10 and encPubKey are never read, and only the signature algorithm
     * is sent.
     */
    @Override
    public Result updateManageCert(String cardNo, String base64P10, String encPubKey, String raDN, String caDN, String transId, String tempNo, String signAlg,
                                   int certValidity, String certDN, String signSn, boolean isUpdateKey) {
        logger.info("更新管理员证书===========start！");
        Result result = new Result();
        UpdateCertInfo updateCertInfo = new UpdateCertInfo();
        if (isUpdateKey) {
            byte[] publicKey;
            try {
                // The key is parsed before anything else is set, so a bad request returns with
                // GET_PUBLIC_KEY_FROM_P10_EXCEPTION and sends nothing to the CA.
                publicKey = SdkP10Utils.p10ToPublicKey(base64P10).getEncoded();
            } catch (Exception e) {
                logger.info("sdk接口-从P10中获取公钥信息异常：{}", e);
                result.setError(ErrorEnum.GET_PUBLIC_KEY_FROM_P10_EXCEPTION);
                return result;
            }
            updateCertInfo.setSignPublicKey(Base64.toBase64String(publicKey));
            updateCertInfo.setEncPublicKey(encPubKey);
            updateCertInfo.setUpdateKey(true);
            // This step lies outside the try, so an exception while taking the signature value
            // from the request propagates to the caller instead of becoming an error enum.
            String signValue = SdkP10Utils.p10ToSignValue(base64P10);
            updateCertInfo.setSignValue(signValue);
        }
        updateCertInfo.setSignAlg(signAlg);
        TempInfo tempInfo = new TempInfo(tempNo);
        CmpApi cmpApi;
        if (CommonVariable.isUseHsm() && Constants.KEY_ALG_NAME_SM2.equalsIgnoreCase(CommonVariable.getKeyAlgName())) {
            cmpApi = new CmpApi(CommonVariable.getKeyIndex(), CommonVariable.getKeyPwd(), CommonVariable.getSuperCaCerts(), CommonVariable.getCaServiceCert(),
                    CommonVariable.getCaServiceIp(), CommonVariable.getCaServicePort(), CommonVariable.getRaSingSn(), CommonVariable.getSigAlgName(), isHttps, true);
        } else {
            cmpApi = new CmpApi(CommonVariable.getRaSignPriKey(), CommonVariable.getSuperCaCerts(), CommonVariable.getCaServiceCert(),
                    CommonVariable.getCaServiceIp(), CommonVariable.getCaServicePort(), CommonVariable.getRaSingSn(), CommonVariable.getSigAlgName(), isHttps, false);
        }
        // signSn and certDN are passed through unchanged, and the reply is cast to
        // ManagerCertInfo, as in issueManageCert.
        SdkResult sdkResult = cmpApi.sendUpdateCertReqMessages(Constants.APPLY_USER_TYPE_ADMIN_2, transId, raDN, caDN, certValidity, tempInfo,
                updateCertInfo, signSn, certDN);
        result = getResult(sdkResult);
        if (null != result.getErrorBean()) {
            return result;
        }
        ManagerCertInfo managerCertInfo = (ManagerCertInfo) sdkResult.getInfo();
        if (null == managerCertInfo) {
            logger.info("CA返回的管理员证书信息为空");
            result.setError(ErrorEnum.CA_RESPONSE_USER_CERT_INFO_IS_EMPTY);
            return result;
        }
        result.setInfo(managerCertInfo);
        logger.info("更新管理员证书===========end！");
        return result;
    }

    /**
     * Revokes an administrator certificate the same way as revokeUserCert, under the admin type
     * constant and a fresh UUID transaction ID. It takes no applyNo, so the log marks only the
     * start and end.
     */
    @Override
    public Result revokeManageCert(String raDN, String caDN, String signSn, final String userCertDn, int revokeType, String revokeReason) {
        logger.info("撤销管理员证书===========start！");
        String transId = SdkRandomUtils.getUUID();
        CmpApi cmpApi;
        if (CommonVariable.isUseHsm() && Constants.KEY_ALG_NAME_SM2.equalsIgnoreCase(CommonVariable.getKeyAlgName())) {
            cmpApi = new CmpApi(CommonVariable.getKeyIndex(), CommonVariable.getKeyPwd(), CommonVariable.getSuperCaCerts(), CommonVariable.getCaServiceCert(),
                    CommonVariable.getCaServiceIp(), CommonVariable.getCaServicePort(), CommonVariable.getRaSingSn(), CommonVariable.getSigAlgName(), isHttps, true);
        } else {
            cmpApi = new CmpApi(CommonVariable.getRaSignPriKey(), CommonVariable.getSuperCaCerts(), CommonVariable.getCaServiceCert(),
                    CommonVariable.getCaServiceIp(), CommonVariable.getCaServicePort(), CommonVariable.getRaSingSn(), CommonVariable.getSigAlgName(), isHttps, false);
        }
        // The returned Result carries only the mapped status. Revocation info from the CA is never
        // read.
        SdkResult sdkResult = cmpApi.sendRecoveryCertReqMessages(Constants.APPLY_USER_TYPE_ADMIN_2, transId, raDN, caDN,
                signSn, userCertDn, revokeType, revokeReason);
        Result result = getResult(sdkResult);
        logger.info("撤销管理员证书===========end！");
        return result;
    }

}
