/*
 * Turns AK XML requests for user registration, certificate apply, download, update, revocation and
 * key restore into registration-authority operations under the system flag "V2X", and wraps each
 * outcome in an XML response. Each handler takes the configuration VO from the request body and
 * fills a DTO from the request, the stored user certificate and the cached template. It then calls
 * the matching apply service; on failure it logs and returns that failed Result unchanged. The
 * flows chain together: userRegister hands out a UserID that certApply looks users up by, and
 * certApply and certUpdate hand out an authorization code that certDown redeems. keyRestore files
 * and issues in one call.
 */
package com.ralvalor.pki.ra.service.manager.AkService;

import com.ralvalor.ca.vo.UserCertInfo;
import com.ralvalor.pki.ra.cache.CertTempCache;
import com.ralvalor.pki.ra.core.common.Result;
import com.ralvalor.pki.ra.core.commonenum.ApplyTypeEnum;
import com.ralvalor.pki.ra.core.commonenum.ErrorEnum;
import com.ralvalor.pki.ra.core.commonenum.UserTypeEnum;
import com.ralvalor.pki.ra.core.util.cert.Asn1Util;
import com.ralvalor.pki.ra.core.util.cert.CertUtils;
import com.ralvalor.pki.ra.core.util.cert.P10Utils;
import com.ralvalor.pki.ra.manager.dao.CertApplyDao;
import com.ralvalor.pki.ra.manager.dao.DoubleCodeDao;
import com.ralvalor.pki.ra.manager.dao.UserCertDao;
import com.ralvalor.pki.ra.manager.dao.model.CertApplyDO;
import com.ralvalor.pki.ra.manager.dao.model.CertTempDO;
import com.ralvalor.pki.ra.manager.dao.model.UserCertDO;
import com.ralvalor.pki.ra.manager.dto.IssueApplyDTO;
import com.ralvalor.pki.ra.manager.dto.PersonUserDTO;
import com.ralvalor.pki.ra.manager.dto.RecoveryApplyDTO;
import com.ralvalor.pki.ra.manager.dto.RevokeApplyDTO;
import com.ralvalor.pki.ra.manager.dto.UpdateApplyDTO;
import com.ralvalor.pki.ra.service.manager.CommonService;
import com.ralvalor.pki.ra.service.manager.ak.AkService;
import com.ralvalor.pki.ra.service.manager.ak.xml.common.Request;
import com.ralvalor.pki.ra.service.manager.ak.xml.common.RequestHead;
import com.ralvalor.pki.ra.service.manager.ak.xml.common.Response;
import com.ralvalor.pki.ra.service.manager.ak.xml.common.ResponseBody;
import com.ralvalor.pki.ra.service.manager.ak.xml.common.ResponseDatagram;
import com.ralvalor.pki.ra.service.manager.ak.xml.common.ResponseHead;
import com.ralvalor.pki.ra.service.manager.ak.xml.request.CertApplyReq;
import com.ralvalor.pki.ra.service.manager.ak.xml.request.CertDownReq;
import com.ralvalor.pki.ra.service.manager.ak.xml.request.CertRevokeReq;
import com.ralvalor.pki.ra.service.manager.ak.xml.request.CertUpdateReq;
import com.ralvalor.pki.ra.service.manager.ak.xml.request.KeyRestoreReq;
import com.ralvalor.pki.ra.service.manager.ak.xml.request.UserRegisterReq;
import com.ralvalor.pki.ra.service.manager.ak.xml.request.vo.CertApplyReqVO;
import com.ralvalor.pki.ra.service.manager.ak.xml.request.vo.CertDownReqVO;
import com.ralvalor.pki.ra.service.manager.ak.xml.request.vo.CertRevokeReqVO;
import com.ralvalor.pki.ra.service.manager.ak.xml.request.vo.CertUpdateReqVO;
import com.ralvalor.pki.ra.service.manager.ak.xml.request.vo.KeyRestoreReqVO;
import com.ralvalor.pki.ra.service.manager.ak.xml.request.vo.UserRegisterReqVO;
import com.ralvalor.pki.ra.service.manager.ak.xml.response.vo.CertApplyRespVO;
import com.ralvalor.pki.ra.service.manager.ak.xml.response.vo.CertDownRespVO;
import com.ralvalor.pki.ra.service.manager.ak.xml.response.vo.CertRevokeRespVO;
import com.ralvalor.pki.ra.service.manager.ak.xml.response.vo.Certificate;
import com.ralvalor.pki.ra.service.manager.ak.xml.response.vo.KeyRestoreRespVO;
import com.ralvalor.pki.ra.service.manager.ak.xml.response.vo.Restore;
import com.ralvalor.pki.ra.service.manager.ak.xml.response.vo.UserRegisterRespVO;
import com.ralvalor.pki.ra.service.manager.baseuser.BaseUserService;
import com.ralvalor.pki.ra.service.manager.certapply.CertApplyService;
import com.ralvalor.pki.ra.service.manager.certapply.IssueApplyService;
import com.ralvalor.pki.ra.service.manager.certapply.RecoveryApplyService;
import com.ralvalor.pki.ra.service.manager.certapply.RevokeApplyService;
import com.ralvalor.pki.ra.service.manager.certapply.UpdateApplyService;
import com.ralvalor.pki.ra.service.manager.certapply.bean.DoubleCode;
import com.ralvalor.pki.ra.service.manager.personuser.PersonUserService;

import java.security.PublicKey;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class AkServiceImpl implements AkService {
    private Logger logger = LoggerFactory.getLogger(getClass());
    /**
     * buildHead writes this into the head of every successful response; failures never reach an
     * XML response, because the handlers return the service Result instead.
     */
    private final static String SUCCESS_CODE = "0X00000000";

    @Autowired
    private PersonUserService personUserService;
    @Autowired
    private CertTempCache certTempCache;
    @Autowired
    private IssueApplyService issueApplyService;
    @Autowired
    private CommonService commonService;
    @Autowired
    private DoubleCodeDao doubleCodeDao;
    @Autowired
    private CertApplyService certApplyService;
    @Autowired
    private UpdateApplyService updateApplyService;
    @Autowired
    private RevokeApplyService revokeApplyService;
    @Autowired
    private RecoveryApplyService recoveryApplyService;
    @Autowired
    private UserCertDao userCertDao;
    @Autowired
    private CertApplyDao certApplyDao;
    @Autowired
    private BaseUserService baseUserService;

    /**
     * 用户注册
     *
     * @param userRegisterReq
     * @return com.ralvalor.pki.ra.core.common.Result
     */
    @Override
    public Result userRegister(UserRegisterReq userRegisterReq) {
        // 解析请求参数, 进行用户注册
        UserRegisterReqVO reqVO = userRegisterReq.getDatagram().getBody().getConfiguration();
        PersonUserDTO personUserDTO = new PersonUserDTO();
        // UserID用于区分用户, 默认用nano time
        String userID = String.valueOf(System.nanoTime());
        // 用户注册数据源为V2X
        personUserDTO.setSystemFlag("V2X");
        personUserDTO.setPersonName(reqVO.getUsername());
        personUserDTO.setAddress(reqVO.getAddress());
        personUserDTO.setEmail(reqVO.getEmail());
        personUserDTO.setRemark(reqVO.getRemark());
        // 证件类型, AK接口不对外提供证件类型, 类型将统一为其他
        personUserDTO.setLicenseType(4);
        // The nano-time UserID is the only identifier returned to the caller, and it is stored as
        // the license number; certApply later queries the user with this same value as license
        // number, so the two must stay in step.
        personUserDTO.setLicenseNumber(userID);
        // On failure the service Result goes back unchanged, so the caller gets its error bean
        // rather than an XML response; every handler below follows the same pattern.
        Result result = personUserService.savePersonUser(personUserDTO);
        if (!result.isSuccess()) {
            logger.error(result.getErrorBean().toString());
            return result;
        }
        // Example: a nano time of 123456789 becomes UserID "123456789", which the client must send
        // back as UserID when applying for a certificate.
        UserRegisterRespVO respVO = new UserRegisterRespVO();
        respVO.setUserID(userID);
        ResponseHead responseHead = this.buildHead(userRegisterReq, "User register succeed", true);
        // The response body wraps the VO, and the request's own signature value is attached to the
        // response as is.
        Response<UserRegisterRespVO> resp = new Response(new ResponseDatagram(responseHead, new ResponseBody(respVO)),
                userRegisterReq.getSignature());
        return Result.success(resp);
    }

    /**
     * 证书申请
     *
     * @param certApplyReq
     * @return com.ralvalor.pki.ra.core.common.Result
     */
    @Override
    public Result certApply(CertApplyReq certApplyReq) {
        CertApplyReqVO reqVO = certApplyReq.getDatagram().getBody().getConfiguration();
        // The user is found by system flag V2X and license number equal to the UserID from
        // userRegister, so the literal arguments passed to queryUserId must match how userRegister
        // saved the person.
        IssueApplyDTO issueApplyDTO = new IssueApplyDTO();
        // 解析用户信息, 由于AK不提供用户标识, 用户标识都统一为个人用户, 且证件号为注册时返回的UserID
        issueApplyDTO.setUserId(baseUserService.queryUserId(1, "V2X",
                4, reqVO.getUserID()));
        issueApplyDTO.setUserType(UserTypeEnum.PERSON_USER.id);
        issueApplyDTO.setLicenseType(4);
        issueApplyDTO.setLicenseNumber(reqVO.getUserID());
        // 解析证书基本信息
        issueApplyDTO.setTempNo(reqVO.getTemplateName());
        issueApplyDTO.setCertDn(reqVO.getCertDN());
        // certValidLength is unboxed with intValue, so a request without it throws
        // NullPointerException before any apply is inserted.
        issueApplyDTO.setCertValidity(reqVO.getCertValidLength().intValue());
        // 缓存中查询其他信息
        CertTempDO certTempDO = certTempCache.getCertTempInfoByTempNo(issueApplyDTO.getTempNo());
        // Signature algorithm and key length come from the cached template named by TemplateName,
        // not from the request; if the cache returns null for an unknown template, this line
        // throws NullPointerException.
        issueApplyDTO.setSignAlg(certTempDO.getSignAlg());
        issueApplyDTO.setPrivateKeyLength(certTempDO.getPrivateKeyLength());
        // 插入申请信息
        Result result = issueApplyService.insertUserCertIssueApply("V2X", issueApplyDTO, true, true);
        if (!result.isSuccess()) {
            logger.error(result.getErrorBean().toString());
            return result;
        }
        // On success result.getInfo() holds the apply number; createDoubleCode derives a reference
        // code and an authorization code from it, and the client later presents that authorization
        // code to certDown.
        DoubleCode doubleCode = commonService.createDoubleCode(result.getInfo().toString());
        CertApplyRespVO respVO = new CertApplyRespVO();
        respVO.setRefNO(doubleCode.getRefCode());
        respVO.setAuthCode(doubleCode.getAuthCode());
        ResponseHead responseHead = this.buildHead(certApplyReq, "Cert request succeed", true);
        Response<UserRegisterRespVO> resp = new Response(new ResponseDatagram(responseHead, new ResponseBody(respVO)),
                certApplyReq.getSignature());
        return Result.success(resp);
    }

    /**
     * 证书下载
     *
     * @param certDownReq
     * @return com.ralvalor.pki.ra.core.common.Result
     */
    @Override
    public Result certDown(CertDownReq certDownReq) {
        // 获得P10证书公钥
        CertDownReqVO certDownReqVO = certDownReq.getDatagram().getBody().getConfiguration();
        // Only the public key is taken from the P10, and only its encoded bytes are passed on to
        // issuance.
        PublicKey publicKey = P10Utils.p10ToPublicKey(certDownReqVO.getP10Cert());
        // 调用证书颁发接口
        String applyNo = certDownReqVO.getAuthCode();
        // The authorization code from the request is used directly as the apply number, for this
        // lookup, for issuance and for marking the double code used; if the lookup returns null,
        // getApplyType throws NullPointerException.
        CertApplyDO certApplyDO = certApplyDao.getCertApplyInfo(applyNo);
        // The apply type is read from the stored apply rather than fixed, so this download path
        // follows whichever apply the code was created for, such as the issue apply from certApply
        // or the update apply from certUpdate.
        Result result = certApplyService.issueUserCert(null, null, 4, certApplyDO.getApplyType(),
                applyNo, "V2X", null, publicKey.getEncoded(), 2, true, false,
                null, null);
        if (!result.isSuccess()) {
            logger.error(result.getErrorBean().toString());
            return result;
        }
        // On success the info is a UserCertInfo holding the sign certificate, the encryption
        // certificate and the getEncPriKey value as strings.
        UserCertInfo userCertInfo = (UserCertInfo) result.getInfo();

        Certificate certificate = new Certificate();
        certificate.setCertType("env");
        try {
            String signCert = userCertInfo.getSignCert();
            String encCert = userCertInfo.getEncCert();
            // Each certificate string is parsed and then re-encoded with CertUtils.writeObject
            // before it is placed in the response.
            certificate.setSignCert(CertUtils.writeObject(CertUtils.getCertFromStr(signCert)));
            certificate.setEncCert(CertUtils.writeObject(CertUtils.getCertFromStr(encCert)));
            // The getEncPriKey value is passed to convertSignDataEnvelop2Sm2Envelop together with
            // the public key of the encryption certificate, which is parsed a second time for
            // this.
            certificate.setEnvelope(Asn1Util.convertSignDataEnvelop2Sm2Envelop(
                    userCertInfo.getEncPriKey(), CertUtils.getCertFromStr(encCert).getPublicKey()));
        } catch (Exception e) {
            logger.error("证书转换异常 ", e);
            // Any parsing or conversion error becomes GENERATE_CERT_IS_ERROR. Because this return
            // comes before issueUserCertResp and the double-code status update, a failed
            // conversion records neither.
            return Result.failure(ErrorEnum.GENERATE_CERT_IS_ERROR);
        }

        // certDownResp
        certApplyService.issueUserCertResp(applyNo, "V2X", true);
        // doubleCode状态更新为已使用
        doubleCodeDao.updateStatus(certDownReqVO.getAuthCode());
        //返回证书内容
        CertDownRespVO certDownRespVO = new CertDownRespVO(certificate);
        // By this point issuance has been confirmed and the double code marked used; the body
        // carries both certificates and the envelope under the fixed type env.
        ResponseHead responseHead = this.buildHead(certDownReq, "Certificate download succeed", true);
        Response<CertDownRespVO> resp = new Response(new ResponseDatagram(responseHead, new ResponseBody(certDownRespVO)), certDownReq.getSignature());
        return Result.success(resp);
    }

    /**
     * 证书更新
     *
     * @param certUpdateReq
     * @return com.ralvalor.pki.ra.core.common.Result
     */
    @Override
    public Result certUpdate(CertUpdateReq certUpdateReq) {
        CertUpdateReqVO certUpdateReqVO = certUpdateReq.getDatagram().getBody().getConfiguration();
        // Key and validity are both renewed on every update. The request's certificate serial
        // serves as the sign serial and as the key for the user, template and DN lookup, so the
        // existing DN is passed on.
        UpdateApplyDTO updateApplyDTO = new UpdateApplyDTO();
        // 密钥更新
        updateApplyDTO.setUpdateKey(true);
        // 更新有效期
        updateApplyDTO.setUpdateValidity(true);
        updateApplyDTO.setSignSn(certUpdateReqVO.getCertSN());
        // 查询用户证书的用户、模板信息
        UserCertDO userCert = userCertDao.getUserCertBaseInfo(certUpdateReqVO.getCertSN());
        updateApplyDTO.setUserId(userCert.getUserId());
        updateApplyDTO.setTempNo(userCert.getTempNo());
        updateApplyDTO.setCertDn(userCert.getCertDn());
        updateApplyDTO.setCertValidity(Integer.valueOf(certUpdateReqVO.getCertValidLength()));
        // 缓存查模板信息
        CertTempDO certTempDO = certTempCache.getCertTempInfoByTempNo(updateApplyDTO.getTempNo());
        updateApplyDTO.setPrivateKeyLength(certTempDO.getPrivateKeyLength());
        updateApplyDTO.setSignAlg(certTempDO.getSignAlg());
        // The paired encryption serial is passed on unchanged, null included, whereas certRevoke
        // and keyRestore substitute an empty string.
        updateApplyDTO.setEncSn(userCertDao.getEncSnBySignSn(certUpdateReqVO.getCertSN()));
        Result result = updateApplyService.insertUserCertUpdateApply("V2X", updateApplyDTO, true, true);
        if (!result.isSuccess()) {
            logger.error(result.getErrorBean().toString());
            return result;
        }
        CertApplyRespVO respVO = new CertApplyRespVO();
        // As in certApply, the new apply number becomes a double code, and its authorization code
        // is later redeemed through certDown.
        DoubleCode doubleCode = commonService.createDoubleCode(result.getInfo().toString());
        respVO.setRefNO(doubleCode.getRefCode());
        respVO.setAuthCode(doubleCode.getAuthCode());
        ResponseHead responseHead = this.buildHead(certUpdateReq, "Cert update succeed", true);
        Response<UserRegisterRespVO> resp = new Response(new ResponseDatagram(responseHead, new ResponseBody(respVO)),
                certUpdateReq.getSignature());
        return Result.success(resp);
    }

    /**
     * 证书撤销
     *
     * @param certRevokeReq
     * @return com.ralvalor.pki.ra.core.common.Result
     */
    @Override
    public Result certRevoke(CertRevokeReq certRevokeReq) {
        CertRevokeReqVO certRevokeReqVO = certRevokeReq.getDatagram().getBody().getConfiguration();
        String signSn = certRevokeReqVO.getCertSN();
        RevokeApplyDTO revokeApplyDTO = new RevokeApplyDTO();
        // 设置签名序列号, 撤销原因, 并查询签名证书的用户标识和模板标识
        revokeApplyDTO.setSignSn(certRevokeReqVO.getCertSN());
        // 0X01 转为 1
        revokeApplyDTO.setRevokeReason(Integer.valueOf(certRevokeReqVO.getRevokeReason().substring(2),16));
        UserCertDO userCertDO = userCertDao.getUserCertBaseInfo(signSn);
        revokeApplyDTO.setUserId(userCertDO.getUserId());
        revokeApplyDTO.setTempNo(userCertDO.getTempNo());
        // 缓存中查询其他信息
        CertTempDO certTempInfo = certTempCache.getCertTempInfoByTempNo(revokeApplyDTO.getTempNo());
        revokeApplyDTO.setPrivateKeyLength(certTempInfo.getPrivateKeyLength());
        revokeApplyDTO.setSignAlg(certTempInfo.getSignAlg());
        String encSn = userCertDao.getEncSnBySignSn(signSn);
        // A sign certificate with no paired encryption certificate is filed with an empty
        // encryption serial instead of null.
        revokeApplyDTO.setEncSn(encSn == null ? "" : encSn);
        Result result = revokeApplyService.insertUserCertRevokeApply("V2X", revokeApplyDTO, true, true);
        if (!result.isSuccess()) {
            logger.error(result.getErrorBean().toString());
            return result;
        }
        // Revocation only files the apply; nothing is issued here, and the response body is an
        // empty CertRevokeRespVO.
        ResponseHead responseHead = this.buildHead(certRevokeReq, "Cert Revoke succeed", true);
        Response<UserRegisterRespVO> resp = new Response(new ResponseDatagram(responseHead, new ResponseBody(new CertRevokeRespVO())),
                certRevokeReq.getSignature());
        return Result.success(resp);
    }

    /**
     * 密钥恢复
     *
     * @param keyRestoreReq
     * @return com.ralvalor.pki.ra.core.common.Result
     */
    @Override
    public Result keyRestore(KeyRestoreReq keyRestoreReq) {
        // Unlike the apply and update flows, recovery files the apply and issues the certificate
        // in the same call, with no double code, so the response returns the key material
        // directly.
        KeyRestoreReqVO keyRestoreReqVO = keyRestoreReq.getDatagram().getBody().getConfiguration();
        // 设置签名序列号, 并查询签名证书的用户标识和模板标识
        RecoveryApplyDTO recoveryApplyDTO = new RecoveryApplyDTO();
        String signSn = keyRestoreReqVO.getCertSN();
        recoveryApplyDTO.setSignSn(signSn);
        UserCertDO userCertDO = userCertDao.getUserCertBaseInfo(signSn);
        recoveryApplyDTO.setUserId(userCertDO.getUserId());
        recoveryApplyDTO.setTempNo(userCertDO.getTempNo());
        // 从缓存中查询其他信息
        CertTempDO certTempInfo = certTempCache.getCertTempInfoByTempNo(recoveryApplyDTO.getTempNo());
        recoveryApplyDTO.setPrivateKeyLength(certTempInfo.getPrivateKeyLength());
        recoveryApplyDTO.setSignAlg(certTempInfo.getSignAlg());
        String encSn = userCertDao.getEncSnBySignSn(signSn);
        recoveryApplyDTO.setEncSn(encSn == null ? "" : encSn);
        Result result = recoveryApplyService.insertUserCertRecoveryApply("V2X", recoveryApplyDTO, true);
        if (!result.isSuccess()) {
            logger.error(result.getErrorBean().toString());
            return result;
        }
        // 获得P10证书公钥
        PublicKey publicKey = P10Utils.
                p10ToPublicKey(keyRestoreReqVO.getP10Cert());
        // 调用证书颁发接口
        String applyNo = result.getInfo().toString();
        // The new recovery apply number feeds issuance with the type fixed to RECOVERY_APPLY. The
        // P10 is parsed only after that apply has been inserted, so a P10 that fails to parse
        // surfaces after the apply already exists.
        result = certApplyService.issueUserCert(null, null, 4, ApplyTypeEnum.RECOVERY_APPLY.id,
                applyNo, "V2X", null, publicKey.getEncoded(), 2, true, false,
                null, null);
        if (!result.isSuccess()) {
            logger.error(result.getErrorBean().toString());
            return result;
        }
        UserCertInfo userCertInfo = (UserCertInfo) result.getInfo();
        // Unlike certDown, only the encryption certificate and the envelope are set; no sign
        // certificate goes into the restore response.
        Restore certificate = new Restore();
        certificate.setCertType("env");
        try {
            String encCert = userCertInfo.getEncCert();
            certificate.setEncCert(CertUtils.writeObject(CertUtils.getCertFromStr(encCert)));
            certificate.setEnvelope(Asn1Util.convertSignDataEnvelop2Sm2Envelop(
                    userCertInfo.getEncPriKey(), CertUtils.getCertFromStr(encCert).getPublicKey()));
        } catch (Exception e) {
            logger.error("证书转换异常 ", e);
            return Result.failure(ErrorEnum.GENERATE_CERT_IS_ERROR);
        }

        // certDownResp
        certApplyService.issueUserCertResp(applyNo, "V2X", true);
        // Only issueUserCertResp records delivery here; no double code was created in this flow,
        // so none is marked used.
        KeyRestoreRespVO keyRestoreRespVO = new KeyRestoreRespVO(certificate);
        ResponseHead responseHead = this.buildHead(keyRestoreReq, "Key restore succeed", true);
        Response<CertDownRespVO> resp = new Response(new ResponseDatagram(responseHead, new ResponseBody(keyRestoreRespVO)), keyRestoreReq.getSignature());
        return Result.success(resp);
    }

    /**
     * 构造响应头部信息
     *
     * @param request
     * @param message
     * @param isSuccess
     * @return com.ralvalor.pki.ra.service.manager.ak.xml.common.ResponseHead
     */
    private ResponseHead buildHead(Request request, String message, boolean isSuccess) {
        // Version, method and transaction code are copied from the request head. Error code and
        // message are set only when isSuccess is true, and every call in this class passes true.
        RequestHead requestHead = request.getDatagram().getHead();
        ResponseHead responseHead = new ResponseHead();
        responseHead.setVersion(requestHead.getVersion());
        responseHead.setMethod(requestHead.getMethod());
        responseHead.setTransactionCode(requestHead.getTransactionCode());
        if (isSuccess) {
            responseHead.setErrorCode(SUCCESS_CODE);
            responseHead.setErrorMessage(message);
        }
        return responseHead;
    }
}
