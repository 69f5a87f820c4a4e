/*
 * Processes a CMP key-update request from a tbox device and builds the reply PKIMessage. It checks
 * the mandatory header fields, the cached transaction, the device's signing certificate and the
 * message protection. It then reads the first certificate request, verifies proof of possession
 * for the new key and records an update application. Next it asks the certificate-apply service to
 * update the certificates and wraps the returned signing and, for dual patterns, encryption
 * certificates in the reply. After the mandatory header checks, almost every failure is turned
 * into a CMP failure reply stored in the returned Result's info rather than thrown. The RA cache
 * is updated twice per request: once with the request id for the transaction, and once with the
 * transaction ID mapped to the new application number.
 */
package com.ralvalor.pki.ra.openapi.tbox.cmp.handler;

import com.ralvalor.ca.vo.UserCertInfo;
import com.ralvalor.pki.ra.cache.RaSdkCache;
import com.ralvalor.pki.ra.cache.bean.BaseCMPInfo;
import com.ralvalor.pki.ra.core.common.Result;
import com.ralvalor.pki.ra.core.commonenum.ErrorEnum;
import com.ralvalor.pki.ra.core.constant.Constants;
import com.ralvalor.pki.ra.core.util.cert.CertUtils;
import com.ralvalor.pki.ra.core.util.cert.PKICertHelper;
import com.ralvalor.pki.ra.core.util.file.HexUtils;
import com.ralvalor.pki.ra.core.util.json.JsonUtils;
import com.ralvalor.pki.ra.core.util.time.DateUtils;
import com.ralvalor.pki.ra.manager.dto.UpdateApplyDTO;
import com.ralvalor.pki.ra.openapi.core.common.CmpRespCertType;
import com.ralvalor.pki.ra.openapi.core.common.PKIMessageException;
import com.ralvalor.pki.ra.openapi.core.handler.ICmpMessageHandler;
import com.ralvalor.pki.ra.openapi.core.helper.PKIMessageHelper;
import com.ralvalor.pki.ra.service.manager.certapply.CertApplyService;
import com.ralvalor.pki.ra.service.manager.tbox.TboxDeviceService;

import java.security.PublicKey;

import org.apache.commons.lang3.StringUtils;
import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.cmp.CMPCertificate;
import org.bouncycastle.asn1.cmp.CertRepMessage;
import org.bouncycastle.asn1.cmp.CertResponse;
import org.bouncycastle.asn1.cmp.PKIBody;
import org.bouncycastle.asn1.cmp.PKIHeader;
import org.bouncycastle.asn1.cmp.PKIMessage;
import org.bouncycastle.asn1.crmf.CertReqMessages;
import org.bouncycastle.asn1.crmf.CertReqMsg;
import org.bouncycastle.asn1.crmf.CertRequest;
import org.bouncycastle.asn1.crmf.CertTemplate;
import org.bouncycastle.asn1.crmf.OptionalValidity;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.Certificate;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x509.Time;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

/**
 * Keeps no per-request state in fields; everything a request needs lives in handleMessage locals
 * or in the RA cache keyed by the transaction ID string.
 */
@Component("cmpUpdateCertReqHandler")
public class CmpUpdateCertReqHandler implements ICmpMessageHandler {

    private Logger logger = LoggerFactory.getLogger(this.getClass());

    @Autowired
    CertApplyService certApplyService;
    @Autowired
    TboxDeviceService tboxDeviceService;
    /**
     * Used twice per request: to load and rewrite the transaction's BaseCMPInfo, and to map the
     * transaction ID to the application number created during this update.
     */
    @Autowired
    RaSdkCache raSdkCache;

    /**
     * On success and on most failures, the Result's info holds the reply PKIMessage. The method
     * throws only when the message, its header or a mandatory header field is missing or
     * unreadable. Failure replies are returned normally rather than thrown, so Spring's
     * transaction is not rolled back by them.
     */
    @Override
    @Transactional
    public Result handleMessage(PKIMessage pkiMessage, boolean authenticated) throws PKIMessageException {
        logger.info("RA接收tbox更新处理 ========== 【开始】");
        Result result = new Result();
        //获取PkiMessage消息结构
        logger.info("RA更新处理 ========== 1. 获取PkiMessage消息结构");
        // BouncyCastle's getInstance returns a PKIMessage argument unchanged, so this null check
        // fires only for a null input.
        PKIMessage reqPkiMessage = PKIMessage.getInstance(pkiMessage);
        if (reqPkiMessage == null) {
            String errMsg = "RA更新处理 ========== No pkiMessage response message.";
            logger.info(errMsg);
            throw new PKIMessageException(errMsg);
        }
        //获取PkiMessage消息头PKIHeader
        logger.info("RA更新处理 ========== 2. 获取PkiMessage消息头PKIHeader");
        PKIHeader header = reqPkiMessage.getHeader();
        if (header == null) {
            String errMsg = "RA更新处理 ========== No header in response message.";
            logger.info(errMsg);
            throw new PKIMessageException(errMsg);
        }
        // The sender's name rendered as a string becomes deviceNo, which is the only device
        // identity handed to insertUpdateCertApply later on.
        GeneralName sender = GeneralName.getInstance(header.getSender());
        String deviceNo = sender.getName().toString();
        GeneralName recipient = header.getRecipient();
        byte[] tboxRecipNonce;
        byte[] tboxSenderNonce;
        String tboxTranID;
        AlgorithmIdentifier protectionAlg;
        try {
            // Absent nonces or transaction ID become null here and are rejected together by the
            // mandatory-field check below. The transaction ID bytes are decoded with the platform
            // default charset, and the resulting string is the key for both cache operations.
            tboxRecipNonce = header.getRecipNonce() == null ? null : header.getRecipNonce().getOctets();
            tboxSenderNonce = header.getSenderNonce() == null ? null : header.getSenderNonce().getOctets();
            tboxTranID = header.getTransactionID() == null ? null : new String(header.getTransactionID().getOctets());
            protectionAlg = header.getProtectionAlg();

        } catch (Exception e) {
            String errMsg = "RA更新处理 ========== No header in response message.";
            logger.info(errMsg);
            throw new PKIMessageException(errMsg, e);
        }

        //校验是否必填项为空
        if (tboxRecipNonce == null || tboxSenderNonce == null || protectionAlg == null
                || StringUtils.isBlank(tboxTranID)) {
            String errMsg = "RA更新处理 ========== 更新接口中必填项有空值";
            logger.info(errMsg);
            throw new PKIMessageException(errMsg);
        } else {
            //查询CMP缓存信息
            BaseCMPInfo baseCMPInfo = raSdkCache.getRaOpenApiCmpInfo(tboxTranID);
            if (baseCMPInfo == null) {
                logger.info("更新处理 ========== 不存在对应的事务ID tranId:{}", tboxTranID);
                CertRepMessage certRepMessage = PKIMessageHelper.genFailCertResponse(-1L, ErrorEnum.CMP_TRAN_ID_IS_NOT_EXIST.code, ErrorEnum.CMP_TRAN_ID_IS_NOT_EXIST.desc);
                // Every reply in this method passes the same literal 8 and the same sender,
                // recipient, nonces and transaction ID, so the outcomes differ only in the
                // CertRepMessage they carry.
                PKIMessage errPkiMessage = PKIMessageHelper.generatePKIMessage(sender, recipient,
                        8, tboxRecipNonce, tboxSenderNonce, tboxTranID,
                        certRepMessage);
                result.setInfo(errPkiMessage);
                return result;
            }

            // The cast requires the body content to already be a CertReqMessages object. Only the
            // first CertReqMsg supplies the request id. The id is written back to the cache before
            // protection and body type are checked, so it stays cached even when those checks
            // fail.
            CertReqMessages ir = (CertReqMessages) reqPkiMessage.getBody().getContent();
            long signRequestId = ir.toCertReqMsgArray()[0].getCertReq().getCertReqId().getValue().longValue();
            baseCMPInfo.setRequestId(signRequestId);
            raSdkCache.cacheRaOpenApiCmpInfo(tboxTranID, baseCMPInfo);

            // Only the first extra certificate is used. Its public key is treated as the device's
            // signing key and is used to verify the message protection.
            CMPCertificate[] certificates = reqPkiMessage.getExtraCerts();
            if (null == certificates) {
                CertRepMessage certRepMessage = PKIMessageHelper.genFailCertResponse(-1L,
                        ErrorEnum.GET_CERT_INFO_BY_SYSNUMBER_ERROR.code, ErrorEnum.GET_CERT_INFO_BY_SYSNUMBER_ERROR.desc);
                PKIMessage errPkiMessage = PKIMessageHelper.generatePKIMessage(sender, recipient,
                        8, tboxRecipNonce, tboxSenderNonce, tboxTranID,
                        certRepMessage);
                result.setInfo(errPkiMessage);
                return result;
            }
            CMPCertificate cmpCertificate = certificates[0];
            Certificate tboxCert = cmpCertificate.getX509v3PKCert();
            SubjectPublicKeyInfo publicKeyInfo = tboxCert.getSubjectPublicKeyInfo();
            PublicKey tboxSignCertPublicKey;
            try {
                tboxSignCertPublicKey = PKICertHelper.getPublicKeyFromSubjectPublicKey(publicKeyInfo, "BC");
            } catch (Exception e) {
                logger.info("RA更新申请处理 ========== PKI消息体中公钥信息获取异常 ", e);
                CertRepMessage certRepMessage = PKIMessageHelper.genFailCertResponse(signRequestId,
                        ErrorEnum.GET_PKI_MESSAGE_PUBLIC_KEY_EXCEPTION.code, ErrorEnum.GET_PKI_MESSAGE_PUBLIC_KEY_EXCEPTION.desc);
                PKIMessage errPkiMessage = PKIMessageHelper.generatePKIMessage(sender, recipient,
                        8, tboxRecipNonce, tboxSenderNonce, tboxTranID,
                        certRepMessage);
                result.setInfo(errPkiMessage);
                return result;
            }
            //验证cmp消息的header和签名的正确性
            logger.info("RA更新处理 ========== 3. 验证cmp消息的header和签名的正确性");
            // A missing protection value is passed as a zero-length array rather than null. The
            // protected bytes are computed from the original message argument.
            DERBitString protectData = reqPkiMessage.getProtection();
            byte[] sourceData = PKIMessageHelper.getProtectedBytes(pkiMessage);
            Result checkResult = PKIMessageHelper.checkCmpHeaderAndSign(tboxSignCertPublicKey, header,
                    protectData == null ? new byte[0] : protectData.getBytes(), sourceData, protectionAlg, null);
            if (!checkResult.isSuccess()) {
                logger.info("RA更新处理 ========== 验证cmp消息的header和签名错误 原因：{}",
                        JsonUtils.object2Json(checkResult));
                // This failure reply uses request id -1 even though signRequestId is already
                // known. The error code and description are copied from the checker's Result.
                CertRepMessage certRepMessage = PKIMessageHelper.genFailCertResponse(-1L,
                        checkResult.getError().code, checkResult.getError().desc);
                PKIMessage errPkiMessage = PKIMessageHelper.generatePKIMessage(sender, recipient,
                        8, tboxRecipNonce, tboxSenderNonce, tboxTranID,
                        certRepMessage);
                result.setInfo(errPkiMessage);
                return result;
            }
            // Only a key-update-request body gets past these checks. A null body or any other body
            // type receives a failure reply carrying signRequestId.
            PKIBody body = pkiMessage.getBody();
            if (body == null) {
                logger.info("RA更新处理 ========== 没有对应的PKI消息体");
                CertRepMessage certRepMessage = PKIMessageHelper.genFailCertResponse(signRequestId,
                        ErrorEnum.NO_PKI_BODY_FOR_RECEIVED.code, ErrorEnum.NO_PKI_BODY_FOR_RECEIVED.desc);
                PKIMessage errPkiMessage = PKIMessageHelper.generatePKIMessage(sender, recipient,
                        8, tboxRecipNonce, tboxSenderNonce, tboxTranID,
                        certRepMessage);
                result.setInfo(errPkiMessage);
                return result;
            } else if (body.getType() != PKIBody.TYPE_KEY_UPDATE_REQ) {
                logger.info("RA更新处理 ========== PKI消息体的类型不是7");
                CertRepMessage certRepMessage = PKIMessageHelper.genFailCertResponse(signRequestId,
                        ErrorEnum.ISSUE_CERT_PKI_BODY_TAG_NOT_0_OR_2.code,
                        ErrorEnum.ISSUE_CERT_PKI_BODY_TAG_NOT_0_OR_2.desc);
                PKIMessage errPkiMessage = PKIMessageHelper.generatePKIMessage(sender, recipient,
                        8, tboxRecipNonce, tboxSenderNonce, tboxTranID,
                        certRepMessage);
                result.setInfo(errPkiMessage);
                return result;
            } else {
                // The content is parsed again. Only the first CertReqMsg is processed, and any
                // further requests in the same message are ignored.
                ASN1Encodable content = body.getContent();
                CertReqMessages myCertReqMessages = CertReqMessages.getInstance(content);
                CertReqMsg[] certReqMsgs = myCertReqMessages.toCertReqMsgArray();
                CertReqMsg certReqMsg = certReqMsgs[0];
                CertRequest certReq = certReqMsg.getCertReq();
                CertTemplate certTemplate = certReq.getCertTemplate();
                // certValidity stays 0 when the template carries no validity. Otherwise it holds
                // the day count from DateUtils.getDays, narrowed to int.
                Integer certValidity = 0;
                PublicKey tempPublicKey;
                String signSn = null;
                byte[] newCertPublickey;
                try {
                    SubjectPublicKeyInfo signPublicKey = certTemplate.getPublicKey();
                    OptionalValidity tempValidity = certTemplate.getValidity();
                    // BigInteger.toByteArray gives the minimal two's-complement bytes, so serial
                    // 127 yields one byte 7F while serial 255 yields two bytes 00 FF. A template
                    // without a serial number throws here and falls into the catch below.
                    signSn = HexUtils.bytesToHexFun1(certTemplate.getSerialNumber().getValue().toByteArray());
                    logger.info(" ====================发起更新的signSn============== :{}", signSn);
                    // A validity that lacks notBefore or notAfter throws when its date is read,
                    // and that case is also handled by the catch below.
                    if (null != tempValidity) {
                        Time notBefore = tempValidity.getNotBefore();
                        Time notAfter = tempValidity.getNotAfter();
                        Long days = DateUtils.getDays(notBefore.getDate(), notAfter.getDate());
                        certValidity = days.intValue();
                    }
                    if (null == signPublicKey) {
                        logger.info("RA更新申请处理 ========== PKI消息体中公钥信息获取异常");
                        CertRepMessage certRepMessage = PKIMessageHelper.genFailCertResponse(signRequestId,
                                ErrorEnum.GET_PKI_MESSAGE_PUBLIC_KEY_EXCEPTION.code,
                                ErrorEnum.GET_PKI_MESSAGE_PUBLIC_KEY_EXCEPTION.desc);
                        PKIMessage errPkiMessage = PKIMessageHelper.generatePKIMessage(sender, recipient,
                                8, tboxRecipNonce, tboxSenderNonce,
                                tboxTranID, certRepMessage);
                        result.setInfo(errPkiMessage);
                        return result;
                    }
                    tempPublicKey = PKICertHelper.getPublicKeyFromSubjectPublicKey(signPublicKey, "BC");
                    newCertPublickey = tempPublicKey.getEncoded();
                } catch (Exception e) {
                    logger.info("RA更新申请处理 ========== PKI消息体中公钥信息获取异常");
                    CertRepMessage certRepMessage = PKIMessageHelper.genFailCertResponse(signRequestId,
                            ErrorEnum.GET_PKI_MESSAGE_PUBLIC_KEY_EXCEPTION.code,
                            ErrorEnum.GET_PKI_MESSAGE_PUBLIC_KEY_EXCEPTION.desc);
                    PKIMessage errPkiMessage = PKIMessageHelper.generatePKIMessage(sender, recipient,
                            8, tboxRecipNonce, tboxSenderNonce,
                            tboxTranID, certRepMessage);
                    result.setInfo(errPkiMessage);
                    return result;
                }
                //对请求私钥拥有证明进行验证
                boolean check = PKIMessageHelper.checkReqPop(certReqMsg, tempPublicKey);
                if (!check) {
                    logger.info("RA更新申请处理 ========== 验证请求证书更新消息请求私钥拥有证明未通过");
                    CertRepMessage certRepMessage = PKIMessageHelper.genFailCertResponse(signRequestId,
                            ErrorEnum.REQ_CERT_MESSAGE_POP_CHECK_FAIL.code,
                            ErrorEnum.REQ_CERT_MESSAGE_POP_CHECK_FAIL.desc);
                    PKIMessage errPkiMessage = PKIMessageHelper.generatePKIMessage(sender, recipient,
                            8, tboxRecipNonce, tboxSenderNonce,
                            tboxTranID, certRepMessage);
                    result.setInfo(errPkiMessage);
                    return result;
                }
                //保存证书申请基本信息
                Result updateCertApplyResult = tboxDeviceService.insertUpdateCertApply(deviceNo, null, signSn, certValidity, (newCertPublickey == null?false:true));
                if (!updateCertApplyResult.isSuccess()) {
                    logger.info("RA更新申请处理 ========== 发起更新申请失败:{}", JsonUtils.object2Json(updateCertApplyResult));
                    CertRepMessage certRepMessage = PKIMessageHelper.genFailCertResponse(signRequestId,
                            updateCertApplyResult.getError().code, updateCertApplyResult.getError().desc);
                    PKIMessage errPkiMessage = PKIMessageHelper.generatePKIMessage(sender, recipient,
                            8, tboxRecipNonce, tboxSenderNonce,
                            tboxTranID, certRepMessage);
                    result.setInfo(errPkiMessage);
                    return result;
                }
                UpdateApplyDTO updateApplyDTO = (UpdateApplyDTO)updateCertApplyResult.getInfo();
                //校验申请提交公钥是否符合申请的密钥算法和长度
                if (null != tempPublicKey) {
                    Boolean keyMatched = CertUtils.checkPublicKey(tempPublicKey, updateApplyDTO.getKeyAlg(),updateApplyDTO.getPrivateKeyLength());
                    if (!keyMatched) {
                        CertRepMessage certRepMessage = PKIMessageHelper.genFailCertResponse(signRequestId,
                                ErrorEnum.GET_PKI_MESSAGE_PUBLIC_KEY_ERROR.code,
                                ErrorEnum.GET_PKI_MESSAGE_PUBLIC_KEY_ERROR.desc);
                        PKIMessage errPkiMessage = PKIMessageHelper.generatePKIMessage(sender, recipient,
                                8, tboxRecipNonce, tboxSenderNonce,
                                tboxTranID, certRepMessage);
                        result.setInfo(errPkiMessage);
                        return result;
                    }
                }
                String applyNo = updateApplyDTO.getApplyNo();
                logger.info("RA更新申请处理 ========== 申请编号为：{}", applyNo);
                //缓存tbox事件id和applyNo申请编号
                raSdkCache.cacheTboxTransId(tboxTranID, applyNo);
                logger.info("RA更新申请处理 ========== 4. 发起更新用户双证书请求");
                // The encoded new public key travels with the application DTO. The failure branch
                // reads the error from getErrorBean, unlike the earlier branches, which read
                // getError.
                Result issueResult = certApplyService.updateCert(updateApplyDTO, newCertPublickey);
                if (!issueResult.isSuccess()) {
                    logger.info("RA更新申请处理 ========== 4.1. 更新用户双证书请求错误:{}", JsonUtils.object2Json(issueResult));
                    CertRepMessage certRepMessage = PKIMessageHelper.genFailCertResponse(signRequestId,
                            issueResult.getErrorBean().getErrCode(), issueResult.getErrorBean().getErrMsg());
                    PKIMessage errPkiMessage = PKIMessageHelper.generatePKIMessage(sender, recipient,
                            8, tboxRecipNonce, tboxSenderNonce,
                            tboxTranID, certRepMessage);
                    result.setInfo(errPkiMessage);
                    return result;
                }
                logger.info("RA更新申请处理 ========== CA返回的证书更新请求的响应结果 >>>>>>>:{}", JsonUtils.object2Json(issueResult));
                // A successful service result with no certificate info is still answered with a
                // failure reply.
                if (null == issueResult.getInfo()) {
                    logger.info("RA更新申请处理 ========== 4.2. 更新用户证书暂无返回证书信息");
                    CertRepMessage certRepMessage = PKIMessageHelper.genFailCertResponse(signRequestId,
                            ErrorEnum.ISSUE_USER_CERT_NO_CERT_INFO.code,
                            ErrorEnum.ISSUE_USER_CERT_NO_CERT_INFO.desc);
                    PKIMessage errPkiMessage = PKIMessageHelper.generatePKIMessage(sender, recipient,
                            8, tboxRecipNonce, tboxSenderNonce,
                            tboxTranID, certRepMessage);
                    result.setInfo(errPkiMessage);
                    return result;
                }
                UserCertInfo userCertInfo = (UserCertInfo) issueResult.getInfo();
                //设置单/双证
                Integer certPatterm = null;
                // This is the only failure path after the header checks that returns without a
                // reply PKIMessage. It sets an error on the Result, and the Result's info stays
                // empty.
                try {
                    certPatterm = updateApplyDTO.getCertPatterm();
                } catch (Exception e) {
                    logger.info("获取更新证书申请基本信息为空");
                    result.setError(ErrorEnum.GET_ISSUE_APPLY_INFO_IS_EMPTY);
                    return result;
                }
                // A signing certificate is required for every pattern. Pattern 1 needs only the
                // signing certificate, and any other value also requires an encryption
                // certificate.
                if (null == userCertInfo.getSignCert()) {
                    logger.info("RA更新申请处理 ========== 4.3. 用户证书或加密证书为空");
                    CertRepMessage certRepMessage = PKIMessageHelper.genFailCertResponse(signRequestId,
                            ErrorEnum.SIGN_CERT_OR_ENC_CERT_IS_EMPTY.code,
                            ErrorEnum.SIGN_CERT_OR_ENC_CERT_IS_EMPTY.desc);
                    PKIMessage errPkiMessage = PKIMessageHelper.generatePKIMessage(sender, recipient,
                            8, tboxRecipNonce, tboxSenderNonce,
                            tboxTranID, certRepMessage);
                    result.setInfo(errPkiMessage);
                    return result;
                }
                if(1 != certPatterm.intValue()) {
                    if(null == userCertInfo.getEncCert()) {
                        logger.info("RA更新申请处理 ========== 4.3. 用户证书或加密证书为空");
                        CertRepMessage certRepMessage = PKIMessageHelper.genFailCertResponse(signRequestId,
                                ErrorEnum.SIGN_CERT_OR_ENC_CERT_IS_EMPTY.code,
                                ErrorEnum.SIGN_CERT_OR_ENC_CERT_IS_EMPTY.desc);
                        PKIMessage errPkiMessage = PKIMessageHelper.generatePKIMessage(sender, recipient,
                                8, tboxRecipNonce, tboxSenderNonce,
                                tboxTranID, certRepMessage);
                        result.setInfo(errPkiMessage);
                        return result;
                    }
                }
                CertResponse signCertResponse = null;
                CertResponse encCertResponse = null;
                try {
                    logger.info("RA更新申请处理 ========== 5. 将证书封装签名CertResponse结构体");
                    // The signing response is always built. For non-1 patterns, a non-blank
                    // encrypted private key selects the enveloped-key response type; otherwise the
                    // plain encryption-certificate type is used.
                    signCertResponse = PKIMessageHelper.genCertResponse(signRequestId,
                            userCertInfo, CmpRespCertType.GEN_CERT_RESPONSE_SIGN_CERT_1.value,
                            Constants.KEY_FORMAT_0010_1);
                    if (1 != certPatterm.intValue()) {
                        //双证
                        if (StringUtils.isNotBlank(userCertInfo.getEncPriKey())) {
                            logger.info("RA更新申请处理 ========== 6. 将证书封装加密(有加密私钥信封)CertResponse结构体");
                            encCertResponse = PKIMessageHelper.genCertResponse(signRequestId,
                                    userCertInfo,
                                    CmpRespCertType.GEN_CERT_RESPONSE_ENC_CERT_AND_ENC_PRI_KEY_2.value, Constants.KEY_FORMAT_0010_1);
                        } else {
                            logger.info("更新申请处理 ========== 6. 将证书封装加密CertResponse结构体");
                            encCertResponse = PKIMessageHelper.genCertResponse(signRequestId,
                                    userCertInfo,
                                    CmpRespCertType.GEN_CERT_RESPONSE_ENC_CERT_3.value, Constants.KEY_FORMAT_0010_1);
                        }
                    }
                } catch (Exception e) {
                    logger.error("RA更新申请处理 ========== 封装CertResponse结构体异常", e);
                    CertRepMessage certRepMessage = PKIMessageHelper.genFailCertResponse(signRequestId,
                            ErrorEnum.MAKE_CERT_RESPONSE_ERROR.code, ErrorEnum.MAKE_CERT_RESPONSE_ERROR.desc);
                    PKIMessage errPkiMessage = PKIMessageHelper.generatePKIMessage(sender, recipient,
                            8, tboxRecipNonce, tboxSenderNonce,
                            tboxTranID, certRepMessage);
                    result.setInfo(errPkiMessage);
                    return result;
                }
                // Pattern 1 leaves encCertResponse null, so a non-null signing response yields one
                // element. A dual pattern with both responses yields two elements, signing first.
                // A null signing response from genCertResponse falls into the failure branch.
                CertResponse[] certRespos;
                if (signCertResponse != null && encCertResponse == null) {
                    certRespos = new CertResponse[1];
                    certRespos[0] = signCertResponse;
                } else if (signCertResponse == null || encCertResponse == null) {
                    logger.info("更新申请处理 ========== 6.1. 封装CertResponse失败");
                    CertRepMessage certRepMessage = PKIMessageHelper.genFailCertResponse(signRequestId,
                            ErrorEnum.MAKE_CERT_RESPONSE_ERROR.code, ErrorEnum.MAKE_CERT_RESPONSE_ERROR.desc);
                    PKIMessage errPkiMessage = PKIMessageHelper.generatePKIMessage(sender, recipient,
                            8, tboxRecipNonce, tboxSenderNonce,
                            tboxTranID, certRepMessage);
                    result.setInfo(errPkiMessage);
                    return result;
                } else {
                    certRespos = new CertResponse[2];
                    certRespos[0] = signCertResponse;
                    certRespos[1] = encCertResponse;
                }
                logger.info("RA更新申请处理 ========== 7. 封装CertRepMessage结构体");
                // The first constructor argument is null, so the reply carries no CA public
                // certificates; only the certificate responses are included.
                CertRepMessage certRepMessage = new CertRepMessage(null, certRespos);
                logger.info("RA更新申请处理 ========== 8. 封装PKIMessage结构体");
                // The success reply differs from failure replies by the extra certificates taken
                // from the CA result's PKCS#7 data. The argument between the reply body and those
                // certificates is null.
                PKIMessage repPkiMessage = PKIMessageHelper.generatePKIMessage(sender, recipient,
                        8, tboxRecipNonce, tboxSenderNonce, tboxTranID,
                        certRepMessage,null, userCertInfo.getExtraCertsP7b());
                result.setInfo(repPkiMessage);
            }

        }
        // Only the success path reaches this point, and result holds the reply PKIMessage set just
        // above.
        logger.info("RA更新申请处理 ========== 【结束】");
        return result;

    }

}
