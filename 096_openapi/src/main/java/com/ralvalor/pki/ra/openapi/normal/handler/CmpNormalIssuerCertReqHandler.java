/*
 * Handles a CMP certificate issuance request from a registered third-party system and builds the
 * CMP reply. The handler checks the header and its transaction ID against the shared header map,
 * then reads the application data from the header's free text. It verifies the message protection
 * with the sender system's public key and extracts the subject public key from the first
 * certificate request. It then asks the certificate-apply service to issue the certificates and
 * wraps the returned signing certificate, plus the encryption certificate unless the stored
 * pattern is single-certificate, into a CertRepMessage. Most failures after header parsing still
 * return a Result holding an error PKIMessage rather than throwing.
 */
package com.ralvalor.pki.ra.openapi.normal.handler;

import com.ralvalor.ca.constant.SdkConstants;
import com.ralvalor.ca.vo.UserCertInfo;
import com.ralvalor.pki.ra.core.common.Result;
import com.ralvalor.pki.ra.core.commonenum.ErrorEnum;
import com.ralvalor.pki.ra.core.constant.Constants;
import com.ralvalor.pki.ra.core.util.cert.PKICertHelper;
import com.ralvalor.pki.ra.core.util.json.JsonUtils;
import com.ralvalor.pki.ra.manager.dao.CertApplyDao;
import com.ralvalor.pki.ra.cache.bean.BaseCMPInfo;
import com.ralvalor.pki.ra.openapi.core.common.CmpRespCertType;
import com.ralvalor.pki.ra.openapi.core.common.FreeText;
import com.ralvalor.pki.ra.openapi.core.common.PKIMessageException;
import com.ralvalor.pki.ra.openapi.core.constant.SdkCommonVariable;
import com.ralvalor.pki.ra.openapi.core.handler.ICmpMessageHandler;
import com.ralvalor.pki.ra.openapi.core.helper.PKIMessageHelper;
import com.ralvalor.pki.ra.service.manager.certapply.CertApplyManagerService;
import com.ralvalor.pki.ra.service.manager.certapply.bean.ApplyVariable;
import com.ralvalor.pki.ra.service.manager.certapply.bean.DoubleCode;
import com.ralvalor.pki.ra.service.manager.customer.CustomerSysService;

import java.security.PublicKey;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.cmp.CertRepMessage;
import org.bouncycastle.asn1.cmp.CertResponse;
import org.bouncycastle.asn1.cmp.PKIBody;
import org.bouncycastle.asn1.cmp.PKIFreeText;
import org.bouncycastle.asn1.cmp.PKIHeader;
import org.bouncycastle.asn1.cmp.PKIMessage;
import org.bouncycastle.asn1.cmp.RevRepContent;
import org.bouncycastle.asn1.crmf.CertReqMessages;
import org.bouncycastle.asn1.crmf.CertReqMsg;
import org.bouncycastle.asn1.crmf.CertRequest;
import org.bouncycastle.asn1.crmf.CertTemplate;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 证书签发申请处理
 */
@Component("cmpNormalIssuerCertReqHandler")
public class CmpNormalIssuerCertReqHandler implements ICmpMessageHandler {

    private Logger logger = LoggerFactory.getLogger(this.getClass());

    /**
     * Issues the certificates; called once per request with the application number, double code,
     * encoded public key and key format taken from the message.
     */
    @Autowired
    CertApplyManagerService certApplyManagerService;

    /**
     * Resolves the calling system's public key from its sender name and signSn, used to check the
     * message protection.
     */
    @Autowired
    CustomerSysService customerSysService;

    /**
     * Supplies the certificate pattern for an application number, which decides whether an
     * encryption certificate is required and returned.
     */
    @Autowired
    CertApplyDao certApplyDao;

    /**
     * Returns a Result whose info is a response PKIMessage on success and on most rejections; it
     * throws PKIMessageException only when the message, its header or a required header field is
     * missing. Every error reply reuses the request's sender, recipient, nonces and transaction
     * ID.
     */
    @Override
    public Result handleMessage(PKIMessage pkiMessage, boolean authenticated)
            throws PKIMessageException {
        logger.info("RA接收normal签发处理 ========== 【开始】");
        Result result = new Result();
        PKIMessage reqPkiMessage;
        PKIHeader header = null;
        GeneralName sender;
        GeneralName recipient;
        // These empty defaults are replaced below with null when the header lacks a nonce, so the
        // later null check rejects requests that omit either nonce.
        byte[] normalRecipNonce = new byte[0];
        byte[] normalSenderNonce = new byte[0];
        String normalTranID = null;
        AlgorithmIdentifier protectionAlg = null;

        logger.info("RA签发处理 ========== 1. 获取PkiMessage消息结构");
        // Guards against a null argument before any header access.
        reqPkiMessage = PKIMessage.getInstance(pkiMessage);
        // 非空验证
        if (reqPkiMessage == null) {
            String errMsg = "RA签发处理 ========== No pkiMessage response message.";
            logger.info(errMsg);
            throw new PKIMessageException(errMsg);
        }

        logger.info("RA签发处理 ========== 2. 获取PkiMessage消息头PKIHeader");
        // A failure to read the header is only logged; the null check that follows turns it into a
        // PKIMessageException.
        try {
            header = reqPkiMessage.getHeader();
        } catch (Exception e) {
            logger.info("opani========" + e);
        }
        // 非空验证
        if (header == null) {
            String errMsg = "RA签发处理 ========== No header in response message.";
            logger.info(errMsg);
            throw new PKIMessageException(errMsg);
        }

        // 申请者
        sender = GeneralName.getInstance(header.getSender());
        // 接收者
        recipient = header.getRecipient();

        try {
            normalRecipNonce = header.getRecipNonce() == null ? null : header.getRecipNonce().getOctets();
            normalSenderNonce = header.getSenderNonce() == null ? null : header.getSenderNonce().getOctets();
            // The transaction ID octets are decoded with the platform default charset; the
            // resulting string is the key for the header map and the normal/RA maps below.
            normalTranID = header.getTransactionID() == null ? null : new String(header.getTransactionID().getOctets());
            protectionAlg = header.getProtectionAlg();
        } catch (Exception e) {
            String errMsg = "RA签normalTranID发处理 ========== No header in response message.";
            logger.info(errMsg);
            throw new PKIMessageException(errMsg, e);
        }

        // 非空验证
        if (normalRecipNonce == null || normalSenderNonce == null || protectionAlg == null || StringUtils.isBlank(normalTranID)) {
            String errMsg = "RA签发处理 ========== 签发接口中必填项有空值";
            logger.info(errMsg);
            throw new PKIMessageException(errMsg);
        }

        // Shared map of transaction state keyed by transaction ID; a request is accepted only if
        // an entry was already stored under its ID, and that entry is updated with the request ID
        // further down.
        Map<String, Object> headerMap = SdkCommonVariable.getHeaderMap();

        // normalTranID 判断
        BaseCMPInfo baseCMPInfo = (BaseCMPInfo) headerMap.get(normalTranID);

        // An unknown transaction ID gets an error reply with certReqId -1, since the request ID
        // has not been read yet.
        if (baseCMPInfo == null) {
            logger.info("签发处理 ========== 不存在对应的事务ID tranId:{}", normalTranID);
            // 创建错误信息 CertRepMessage
            CertRepMessage certRepMessage = PKIMessageHelper.genFailCertResponse(
                    -1, ErrorEnum.CMP_TRAN_ID_IS_NOT_EXIST.code, ErrorEnum.CMP_TRAN_ID_IS_NOT_EXIST.desc);
            // 生成 PkiMesssage 消息结构体
            PKIMessage errPkiMessage = PKIMessageHelper.generatePKIMessage(
                    sender, recipient, PKIBody.TYPE_INIT_REP, normalRecipNonce, normalSenderNonce, normalTranID,
                    certRepMessage, null);
            result.setInfo(errPkiMessage);
            return result;
        }
        // Stays -1 unless the body holds CertReqMessages; only the first request's certReqId is
        // used, e.g. certReqId 5 makes every later reply carry 5.
        long signRequestId = -1;
        PKIBody reqBody = reqPkiMessage.getBody();
        if (reqBody != null && reqBody.getContent() instanceof CertReqMessages) {
            CertReqMessages ir = (CertReqMessages) reqBody.getContent();
            signRequestId = ir.toCertReqMsgArray()[0].getCertReq().getCertReqId().getValue().longValue();
        }

        // 返回客户申请单的信息
        FreeText freeText = null;
        PKIFreeText pkiFreeText = header.getFreeText();
        if (pkiFreeText != null) {
            // Only the first free-text string is parsed, as JSON, into FreeText; it carries the
            // application number, double code, signSn and key format used below.
            String freeTestStr = pkiFreeText.getStringAt(0).getString();
            freeText = JsonUtils.json2Object(freeTestStr, FreeText.class);
        }
        // A missing free text or a JSON string that yields no object is answered with an error
        // reply instead of an exception.
        if (freeText == null) {
            logger.info("签发申请处理 ========== PKI消息体中不包含申请信息");
            // 返回错误信息给客户
            CertRepMessage certRepMessage = PKIMessageHelper.genFailCertResponse(-1,
                    ErrorEnum.PKI_MESSAGE_NOT_CONTENT_REVOKE_INFO.code,
                    ErrorEnum.PKI_MESSAGE_NOT_CONTENT_REVOKE_INFO.desc);
            // 生成 PkiMesssage 消息结构体
            PKIMessage errPkiMessage = PKIMessageHelper.generatePKIMessage(
                    sender, recipient, PKIBody.TYPE_INIT_REP, normalRecipNonce, normalSenderNonce, normalTranID,
                    certRepMessage, null);
            result.setInfo(errPkiMessage);
            return result;
        }

        String applyNo = freeText.getApplyNo();
        DoubleCode doubleCode = freeText.getDoubleCode();
        String signSn = freeText.getSignSn();
        Integer keyFormat = freeText.getKeyFormat();
        // The sender GeneralName rendered as a string is the third-party system identifier used
        // both for the key lookup and for the issuance call.
        String normalSender = sender.getName().toString();
        logger.info("RA签发处理 ========== 签发申请的applyNo：" + applyNo + " 第三方系统-唯一标识: " + normalSender + " 私钥格式:" + keyFormat);

        //获取系统证书验证签名的准确性
        Result certResult = customerSysService.getSysCertBySysNumber(normalSender, signSn);

        if (!certResult.isSuccess()) {
            logger.info("RA签发处理 ========== 通过第三方系统标识确认第三方的证书错误 原因：" + JsonUtils.object2Json(certResult));
            // 创建错误信息 CertRepMessage
            CertRepMessage certRepMessage = PKIMessageHelper.genFailCertResponse(-1,
                    ErrorEnum.GET_CERT_INFO_BY_SYSNUMBER_ERROR.code, ErrorEnum.GET_CERT_INFO_BY_SYSNUMBER_ERROR.desc);
            // 生成 PkiMesssage 消息结构体
            PKIMessage errPkiMessage = PKIMessageHelper.generatePKIMessage(
                    sender, recipient, PKIBody.TYPE_INIT_REP, normalRecipNonce, normalSenderNonce, normalTranID,
                    certRepMessage, null);
            result.setInfo(errPkiMessage);
            return result;
        }
        // On success the lookup's info is expected to be the system's PublicKey; it is the key the
        // protection signature is checked against.
        PublicKey publicKey = (PublicKey) certResult.getInfo();

        // 校验PkiMesssage消息结构体
        logger.info("RA签发处理 ========== 3. 验证cmp消息的header和签名的正确性");
        DERBitString protectData;
        protectData = reqPkiMessage.getProtection();
        // The protected bytes are rebuilt from the received message so they can be compared with
        // the protection value.
        byte[] sourceData = PKIMessageHelper.getProtectedBytes(pkiMessage);
        // 调用平台验签公用方法
        Result checkResult =
                PKIMessageHelper.checkCmpHeaderAndSign(
                        publicKey, header, protectData == null ? new byte[0] : protectData.getBytes(), sourceData, protectionAlg, null);
        // 错误处理
        if (!checkResult.isSuccess()) {
            logger.info("RA签发处理 ========== 验证cmp消息的header和签名错误 原因：" + JsonUtils.object2Json(checkResult));
            // 创建错误信息 CertRepMessage
            CertRepMessage certRepMessage = PKIMessageHelper.genFailCertResponse(-1,
                    checkResult.getError().code, checkResult.getError().desc);
            // 生成 PkiMesssage 消息结构体
            PKIMessage errPkiMessage = PKIMessageHelper.generatePKIMessage(
                    sender, recipient, PKIBody.TYPE_INIT_REP, normalRecipNonce, normalSenderNonce, normalTranID,
                    certRepMessage, null);
            result.setInfo(errPkiMessage);
            return result;
        }

        // 获取 PkiBody 消息结构体
        PKIBody body = pkiMessage.getBody();
        if (body == null) {
            logger.info("RA签发处理 ========== 没有对应的PKI消息体");
            // 创建错误信息 CertRepMessage
            CertRepMessage certRepMessage = PKIMessageHelper.genFailCertResponse(signRequestId,
                    ErrorEnum.NO_PKI_BODY_FOR_RECEIVED.code, ErrorEnum.NO_PKI_BODY_FOR_RECEIVED.desc);
            // 生成 PkiMesssage 消息结构体
            PKIMessage errPkiMessage = PKIMessageHelper.generatePKIMessage(
                    sender, recipient, PKIBody.TYPE_INIT_REP, normalRecipNonce, normalSenderNonce, normalTranID,
                    certRepMessage, null);
            result.setInfo(errPkiMessage);
            return result;
        }

        // 如果不是签发请求 创建错误信息 CertRepMessage
        if (!(body.getType() == PKIBody.TYPE_INIT_REQ || body.getType() == PKIBody.TYPE_CERT_REQ)) {
            logger.info("RA签发处理 ========== PKI消息体的类型不是0或2");
            // 创建错误信息 CertRepMessage
            CertRepMessage certRepMessage = PKIMessageHelper.genFailCertResponse(signRequestId,
                    ErrorEnum.ISSUE_CERT_PKI_BODY_TAG_NOT_0_OR_2.code, ErrorEnum.ISSUE_CERT_PKI_BODY_TAG_NOT_0_OR_2.desc);
            // 生成 PkiMesssage 消息结构体
            PKIMessage errPkiMessage = PKIMessageHelper.generatePKIMessage(
                    sender, recipient, PKIBody.TYPE_INIT_REP, normalRecipNonce, normalSenderNonce, normalTranID,
                    certRepMessage, null);
            result.setInfo(errPkiMessage);
            return result;
        }

        // Records the request ID on the cached transaction entry so other holders of the header
        // map can see it.
        baseCMPInfo.setRequestId(signRequestId);

        // 获取证书请求
        ASN1Encodable content = body.getContent();
        CertReqMessages myCertReqMessages = CertReqMessages.getInstance(content);

        CertReqMsg certReqMsg;
        // Only the first CertReqMsg is processed; any further requests in the same message are
        // ignored.
        CertReqMsg[] certReqMsgs = myCertReqMessages.toCertReqMsgArray();
        certReqMsg = certReqMsgs[0];
        // 获取 CertRequest
        CertRequest certReq = certReqMsg.getCertReq();
        CertTemplate certTemplate = certReq.getCertTemplate();

        SubjectPublicKeyInfo subPublicKey = null;
        PublicKey normalPublicKey = null;
        try {
            // The public key to certify comes from the certificate template; a missing key and a
            // key that fails to decode get different error codes.
            subPublicKey = certTemplate.getPublicKey();
            if (subPublicKey == null) {
                logger.info("RA签发申请处理 ========== PKI消息体中公钥信息为空");
                // 创建错误信息 CertRepMessage
                CertRepMessage certRepMessage = PKIMessageHelper.genFailCertResponse(signRequestId,
                        ErrorEnum.GET_PKI_MESSAGE_PUBLIC_KEY_EMPTY.code, ErrorEnum.GET_PKI_MESSAGE_PUBLIC_KEY_EMPTY.desc);
                // 生成 PkiMesssage 消息结构体
                PKIMessage errPkiMessage = PKIMessageHelper.generatePKIMessage(
                        sender, recipient, PKIBody.TYPE_INIT_REP, normalRecipNonce, normalSenderNonce, normalTranID,
                        certRepMessage, null);
                result.setInfo(errPkiMessage);
                return result;
            }
            // Decoding uses the "BC" provider, so BouncyCastle must be registered; an unsupported
            // algorithm lands in the catch below.
            normalPublicKey = PKICertHelper.getPublicKeyFromSubjectPublicKey(subPublicKey, "BC");
        } catch (Exception e) {
            logger.info("RA签发申请处理 ========== PKI消息体中公钥信息获取异常");
            // 创建错误信息 CertRepMessage
            CertRepMessage certRepMessage = PKIMessageHelper.genFailCertResponse(signRequestId,
                    ErrorEnum.GET_PKI_MESSAGE_PUBLIC_KEY_EXCEPTION.code, ErrorEnum.GET_PKI_MESSAGE_PUBLIC_KEY_EXCEPTION.desc);
            // 生成 PkiMesssage 消息结构体
            PKIMessage errPkiMessage = PKIMessageHelper.generatePKIMessage(
                    sender, recipient, PKIBody.TYPE_INIT_REP, normalRecipNonce, normalSenderNonce, normalTranID,
                    certRepMessage, null);
            result.setInfo(errPkiMessage);
            return result;
        }

        // 存储normal 和 RA 消息之间的事务id
        Map<String, String> normalMap = ApplyVariable.getNormalMap();
        normalMap.put(normalTranID, applyNo);
        Map<String, String> raMap = ApplyVariable.getRaMap();
        raMap.put(applyNo, normalTranID);
        logger.info("RA签发申请处理 ========== 4. 发起签发用户双证书请求");
        // The subject key is passed in its encoded form; the apply type constant marks this as an
        // issuance rather than another kind of application.
        Result issueResult = certApplyManagerService.certApplyCarry(normalSender, Constants.CERT_APPLY_TYPE_ISSUE_1,
                applyNo, doubleCode, normalPublicKey.getEncoded(), keyFormat);
        // When issuance fails, the error code and message come from the service's error bean, and
        // the two link entries plus the header map entry are removed so the transaction cannot be
        // reused.
        if (!issueResult.isSuccess()) {
            logger.info("RA签发申请处理 ========== 4.1. 签发用户双证书请求错误" + JsonUtils.object2Json(issueResult));
            // 创建错误信息 CertRepMessage
            CertRepMessage certRepMessage = PKIMessageHelper.genFailCertResponse(signRequestId,
                    issueResult.getErrorBean().getErrCode(), issueResult.getErrorBean().getErrMsg());
            // 生成 PkiMesssage 消息结构体
            PKIMessage errPkiMessage = PKIMessageHelper.generatePKIMessage(
                    sender, recipient, PKIBody.TYPE_INIT_REP, normalRecipNonce, normalSenderNonce, normalTranID,
                    certRepMessage, null);
            result.setInfo(errPkiMessage);
            raMap.remove(applyNo);
            normalMap.remove(normalTranID);
            headerMap.remove(normalTranID);
            return result;
        }
        logger.info("RA签发申请处理 ========== CA返回的证书签发请求的响应结果 >>>>>>> " + JsonUtils.object2Json(issueResult));

        // A successful result without certificate data is treated as a failure, since there is
        // nothing to put in the reply.
        if (issueResult.getInfo() == null) {
            logger.info("RA签发申请处理 ========== 4.2. 签发用户证书暂无返回证书信息");
            // 创建错误信息 CertRepMessage
            CertRepMessage certRepMessage = PKIMessageHelper.genFailCertResponse(signRequestId,
                    ErrorEnum.ISSUE_USER_CERT_NO_CERT_INFO.code, ErrorEnum.ISSUE_USER_CERT_NO_CERT_INFO.desc);
            // 生成 PkiMesssage 消息结构体
            PKIMessage errPkiMessage = PKIMessageHelper.generatePKIMessage(
                    sender, recipient, PKIBody.TYPE_INIT_REP, normalRecipNonce, normalSenderNonce, normalTranID,
                    certRepMessage, null);
            result.setInfo(errPkiMessage);
            return result;
        }
        UserCertInfo userCertInfo = (UserCertInfo) issueResult.getInfo();
        Integer certPatterm = null;
        // The pattern is read after issuance because it is keyed by the application number; if the
        // lookup throws, the Result carries only an error enum and no PKIMessage.
        try {
            certPatterm = certApplyDao.getCertPatterm( applyNo);
        } catch (Exception e) {
            logger.info("获取签发证书申请基本信息为空");
            result.setError(ErrorEnum.GET_ISSUE_APPLY_INFO_IS_EMPTY);
            return result;
        }

        // A signing certificate is required for every pattern.
        if (null == userCertInfo.getSignCert()) {
            logger.info("RA签发申请处理 ========== 4.3. 用户证书或加密证书为空");
            // 创建错误信息 CertRepMessage
            CertRepMessage certRepMessage = PKIMessageHelper.genFailCertResponse(signRequestId,
                    ErrorEnum.SIGN_CERT_OR_ENC_CERT_IS_EMPTY.code, ErrorEnum.SIGN_CERT_OR_ENC_CERT_IS_EMPTY.desc);
            // 生成 PkiMesssage 消息结构体
            PKIMessage errPkiMessage = PKIMessageHelper.generatePKIMessage(
                    sender, recipient, PKIBody.TYPE_INIT_REP, normalRecipNonce, normalSenderNonce, normalTranID,
                    certRepMessage, null);
            result.setInfo(errPkiMessage);
            return result;
        }
        // The encryption certificate is required only when the pattern is not the
        // single-certificate constant; for a single pattern a missing encryption certificate is
        // acceptable.
        if (!(SdkConstants.CERT_TYPE_SINGLE_1 == certPatterm) && null == userCertInfo.getEncCert()) {
            logger.info("RA签发申请处理 ========== 4.3. 用户证书或加密证书为空");
            // 创建错误信息 CertRepMessage
            CertRepMessage certRepMessage = PKIMessageHelper.genFailCertResponse(signRequestId,
                    ErrorEnum.SIGN_CERT_OR_ENC_CERT_IS_EMPTY.code, ErrorEnum.SIGN_CERT_OR_ENC_CERT_IS_EMPTY.desc);
            // 生成 PkiMesssage 消息结构体
            PKIMessage errPkiMessage = PKIMessageHelper.generatePKIMessage(
                    sender, recipient, PKIBody.TYPE_INIT_REP, normalRecipNonce, normalSenderNonce, normalTranID,
                    certRepMessage, null);
            result.setInfo(errPkiMessage);
            return result;
        }

        // 返回给客户的证书response
        CertResponse signCertResponse = null;
        CertResponse encCertResponse = null;
        try {
            logger.info("RA签发申请处理 ========== 5. 将证书封装签名CertResponse结构体");
            // Builds the signing-certificate response under the request's certReqId with the
            // client's requested key format.
            signCertResponse = PKIMessageHelper.genCertResponse(signRequestId, userCertInfo,
                    CmpRespCertType.GEN_CERT_RESPONSE_SIGN_CERT_1.value , keyFormat);
            //单证书不处理加密证书
            if(!(SdkConstants.CERT_TYPE_SINGLE_1 == certPatterm)) {
                logger.info("RA签发申请处理 ========== 6. 将证书封装加密CertResponse结构体");
                encCertResponse = PKIMessageHelper.genCertResponse(signRequestId, userCertInfo,
                        CmpRespCertType.GEN_CERT_RESPONSE_ENC_CERT_AND_ENC_PRI_KEY_2.value , keyFormat);
            }
        } catch (Exception e) {
            logger.error("RA签发申请处理 ========== 封装CertResponse结构体异常", e);
            // 创建错误信息 CertRepMessage
            CertRepMessage certRepMessage = PKIMessageHelper.genFailCertResponse(signRequestId,
                    ErrorEnum.MAKE_CERT_RESPONSE_ERROR.code, ErrorEnum.MAKE_CERT_RESPONSE_ERROR.desc);
            // 生成 PkiMesssage 消息结构体
            PKIMessage errPkiMessage = PKIMessageHelper.generatePKIMessage(
                    sender, recipient, PKIBody.TYPE_INIT_REP, normalRecipNonce, normalSenderNonce, normalTranID,
                    certRepMessage, null);
            result.setInfo(errPkiMessage);
            return result;
        }

        CertResponse[] certRespos;
        // The reply holds the signing response first and the encryption response second when
        // present, e.g. a single pattern gives a one-element array and a double pattern gives
        // [sign, enc].
        if (signCertResponse != null && encCertResponse == null) {
            certRespos = new CertResponse[1];
            certRespos[0] = signCertResponse;
        } else if (signCertResponse != null && encCertResponse != null) {
            certRespos = new CertResponse[2];
            certRespos[0] = signCertResponse;
            certRespos[1] = encCertResponse;
        } else {
            logger.info("更新申请处理 ========== 6.1. 封装CertResponse失败");
            // 创建错误信息 CertRepMessage
            CertRepMessage certRepMessage = PKIMessageHelper.genFailCertResponse(signRequestId,
                    ErrorEnum.MAKE_CERT_RESPONSE_ERROR.code, ErrorEnum.MAKE_CERT_RESPONSE_ERROR.desc);
            // 生成 PkiMesssage 消息结构体
            PKIMessage errPkiMessage = PKIMessageHelper.generatePKIMessage(
                    sender, recipient, PKIBody.TYPE_CERT_REP, normalRecipNonce, normalSenderNonce, normalTranID,
                    certRepMessage, null);
            result.setInfo(errPkiMessage);
            return result;
        }
        logger.info("RA签发申请处理 ========== 7. 封装CertRepMessage结构体");
        // The reply carries no CA public certificates, only the certificate responses.
        CertRepMessage certRepMessage = new CertRepMessage(null, certRespos);

        logger.info("RA签发申请处理 ========== 8. 封装PKIMessage结构体");
        // The reply type mirrors the request: cr (2) is answered with cp (3) and ir (0) with ip
        // (1).
        PKIMessage repPkiMessage = PKIMessageHelper.generatePKIMessage(sender, recipient,
                body.getType() == PKIBody.TYPE_CERT_REQ ? PKIBody.TYPE_CERT_REP : PKIBody.TYPE_INIT_REP,
                normalRecipNonce, normalSenderNonce, normalTranID, certRepMessage, null);
        result.setInfo(repPkiMessage);
        logger.info("RA签发申请处理 ========== 【结束】");
        return result;
    }
}
