/*
 * Handles a CMP key-update request from a third-party system and builds the CMP reply. It reads
 * and checks the header fields, finds the transaction's cached entry in a shared header map, and
 * parses the application data (apply number, double code, signing serial, key format) from the
 * header free text as JSON. It then uses the sender's registered public key to verify the message
 * protection and hands the request to the cert-apply service. The signing certificate, plus the
 * encryption certificate unless the pattern is single, is wrapped into a CertRepMessage. Failures
 * past the required-field checks return a Result whose info is a failure PKIMessage echoing the
 * request's sender, recipient, nonces and transaction ID, except a failed pattern lookup, which
 * sets an error instead.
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
 * Registered as a Spring bean under this explicit name, so the bean can be looked up by that
 * string; the three services below are injected by Spring after construction.
 */
@Component("cmpNormalUpdateCertReqHandler")
public class CmpNormalUpdateCertReqHandler implements ICmpMessageHandler {
    private Logger logger = LoggerFactory.getLogger(getClass());

    @Autowired
    CustomerSysService customerSysService;

    @Autowired
    CertApplyManagerService certApplyManagerService;

    @Autowired
    CertApplyDao certApplyDao;

    /**
     * Returns a Result rather than throwing for most problems. It throws PKIMessageException only
     * when the message, its header or a required header field is missing or unreadable. Every
     * later exit puts a PKIMessage, success or failure, into the Result's info, except the pattern
     * lookup failure.
     */
    @Override
    public Result handleMessage(PKIMessage pkiMessage, boolean authenticated) throws PKIMessageException {

        logger.info("RA接收normal更新处理 ========== 【开始】");
        Result result = new Result();

        logger.info("RA更新处理 ========== 1. 获取PkiMessage消息结构");
        // PKIMessage.getInstance returns the argument itself when it already is a PKIMessage and
        // null for null input, so this check is what turns a null parameter into an exception.
        PKIMessage reqPkiMessage = PKIMessage.getInstance(pkiMessage);
        if (reqPkiMessage == null) {
            String errMsg = "RA更新处理 ========== No pkiMessage response message.";
            logger.info(errMsg);
            throw new PKIMessageException(errMsg);
        }

        logger.info("RA更新处理 ========== 2. 获取PkiMessage消息头PKIHeader");
        PKIHeader header = reqPkiMessage.getHeader();
        if (header == null) {
            String errMsg = "RA更新处理 ========== No header in response message.";
            logger.info(errMsg);
            throw new PKIMessageException(errMsg);
        }

        // Sender and recipient are taken once here and passed unchanged into every reply built
        // below, whether success or failure.
        GeneralName sender = GeneralName.getInstance(header.getSender());
        GeneralName recipient = header.getRecipient();

        // These initial values are always replaced inside the try block; each field becomes null
        // when the header lacks it, and the check after the block relies on that.
        byte[] normalRecipNonce = new byte[0];
        byte[] normalSenderNonce = new byte[0];
        String normalTranID = null;
        AlgorithmIdentifier protectionAlg = null;
        try {
            normalRecipNonce = header.getRecipNonce() == null ? null : header.getRecipNonce().getOctets();
            normalSenderNonce = header.getSenderNonce() == null ? null : header.getSenderNonce().getOctets();
            // The transaction ID octets are turned into a String with the platform default
            // charset; that string is the key used in the shared maps below.
            normalTranID = header.getTransactionID() == null ? null : new String(header.getTransactionID().getOctets());
            protectionAlg = header.getProtectionAlg();
        } catch (Exception e) {
            String errMsg = "RA更新处理 ========== No header in response message.";
            logger.info(errMsg);
            throw new PKIMessageException(errMsg, e);
        }

        // All four values are mandatory. A transaction ID made only of whitespace counts as
        // missing because StringUtils.isBlank is used.
        if (normalRecipNonce == null ||
                normalSenderNonce == null ||
                protectionAlg == null ||
                StringUtils.isBlank(normalTranID)
        ){
            String errMsg = "RA更新处理 ========== 更新接口中必填项有空值";
            logger.info(errMsg);
            throw new PKIMessageException(errMsg);
        }
        // The shared header map is keyed by transaction ID and must already hold a BaseCMPInfo for
        // this ID. An unknown ID is answered with a failure response carrying request id -1, not
        // with an exception.
        Map<String, Object> headerMap = SdkCommonVariable.getHeaderMap();
        BaseCMPInfo baseCMPInfo = (BaseCMPInfo) headerMap.get(normalTranID);
        if (baseCMPInfo == null) {
            logger.info("更新处理 ========== 不存在对应的事务ID tranId:{}", normalTranID);
            CertRepMessage certRepMessage = PKIMessageHelper.genFailCertResponse(-1L,
                    ErrorEnum.CMP_TRAN_ID_IS_NOT_EXIST.code,
                    ErrorEnum.CMP_TRAN_ID_IS_NOT_EXIST.desc);
            PKIMessage errPkiMessage = PKIMessageHelper.generatePKIMessage(
                    sender,
                    recipient,
                    1,
                    normalRecipNonce,
                    normalSenderNonce,
                    normalTranID,
                    certRepMessage,
                    null);
            result.setInfo(errPkiMessage);
            return result;
        }

        // Only the first CertReqMsg is read, and its certReqId is stored on the cached entry, so
        // the shared BaseCMPInfo now carries this request's id. This step requires the body
        // content to be CertReqMessages with at least one entry.
        CertReqMessages ir = (CertReqMessages) reqPkiMessage.getBody().getContent();
        long signRequestId = ir.toCertReqMsgArray()[0].getCertReq().getCertReqId().getValue().longValue();
        baseCMPInfo.setRequestId(signRequestId);

        // Only the first string of the free text is parsed, as JSON into FreeText. If there is no
        // free text, or the parser yields null, the request is answered with a failure response.
        FreeText freeText = null;
        PKIFreeText pkiFreeText = header.getFreeText();
        if (pkiFreeText != null) {
            String freeTestStr = pkiFreeText.getStringAt(0).getString();
            freeText = JsonUtils.json2Object(freeTestStr, FreeText.class);
        }
        if (freeText == null) {
            logger.info("更新申请处理 ========== PKI消息体中不包含申请信息");
            CertRepMessage certRepMessage = PKIMessageHelper.genFailCertResponse(-1L,
                    ErrorEnum.PKI_MESSAGE_NOT_CONTENT_REVOKE_INFO.code,
                    ErrorEnum.PKI_MESSAGE_NOT_CONTENT_REVOKE_INFO.desc);
            PKIMessage errPkiMessage = PKIMessageHelper.generatePKIMessage(
                    sender,
                    recipient,
                    3,
                    normalRecipNonce,
                    normalSenderNonce,
                    normalTranID,
                    certRepMessage,
                    null);
            result.setInfo(errPkiMessage);
            return result;
        }

        // Apart from the public key, every input for the update call comes from the free text
        // rather than from the CRMF certificate template.
        String applyNo = freeText.getApplyNo();
        DoubleCode doubleCode = freeText.getDoubleCode();
        //双证申请对应的签名证书序列号str
        String signSn = freeText.getSignSn();
        //公钥的编码格式
        Integer keyFormat = freeText.getKeyFormat();

        // The sender's GeneralName, as a string, serves as the third-party system number; together
        // with signSn it selects which registered certificate's public key is returned in
        // certResult's info.
        String normalSender = sender.getName().toString();
        Result certResult = customerSysService.getSysCertBySysNumber(normalSender, signSn);
        if (certResult.isSuccess()) {
            PublicKey publicKey = (PublicKey)certResult.getInfo();

            logger.info("RA更新处理 ========== 3. 验证cmp消息的header和签名的正确性");
            // A missing protection is passed as an empty array, so the header/signature checker
            // decides the outcome. The protected bytes are computed from the original parameter,
            // not from the re-parsed copy.
            DERBitString protectData = reqPkiMessage.getProtection();
            byte[] sourceData = PKIMessageHelper.getProtectedBytes(pkiMessage);
            Result checkResult = PKIMessageHelper.checkCmpHeaderAndSign(
                    publicKey,
                    header,
                    protectData == null ? new byte[0] : protectData.getBytes(),
                    sourceData,
                    protectionAlg,
                    null );
            // On a failed check, the failure response reuses the checker's own error code and
            // description, with request id -1.
            if (checkResult.isSuccess() == false){
                logger.info("RA更新处理 ========== 验证cmp消息的header和签名错误 原因："+ JsonUtils.object2Json(checkResult));
                CertRepMessage certRepMessage = PKIMessageHelper.genFailCertResponse(
                        -1L,
                        checkResult.getError().code,
                        checkResult.getError().desc);
                PKIMessage errPkiMessage = PKIMessageHelper.generatePKIMessage(
                        sender,
                        recipient,
                        3,
                        normalRecipNonce,
                        normalSenderNonce,
                        normalTranID,
                        certRepMessage,
                        null);
                result.setInfo(errPkiMessage);
                return result;
            }

            // From this point on, failure responses carry the request id read above, for example 5
            // if the first certReqId was 5, instead of -1.
            PKIBody body = pkiMessage.getBody();
            if (body == null) {
                logger.info("RA更新处理 ========== 没有对应的PKI消息体");
                CertRepMessage certRepMessage = PKIMessageHelper.genFailCertResponse(
                        signRequestId,
                        ErrorEnum.NO_PKI_BODY_FOR_RECEIVED.code,
                        ErrorEnum.NO_PKI_BODY_FOR_RECEIVED.desc);
                PKIMessage errPkiMessage = PKIMessageHelper.generatePKIMessage(
                        sender,
                        recipient,
                        3,
                        normalRecipNonce,
                        normalSenderNonce,
                        normalTranID,
                        certRepMessage,
                        null);
                result.setInfo(errPkiMessage);
                return result;
            }

            // Only a key-update request body (CMP body type 7) is accepted here; any other type
            // gets a failure response.
            if (body.getType() != PKIBody.TYPE_KEY_UPDATE_REQ) {
                logger.info("RA更新处理 ========== PKI消息体的类型不是7");
                CertRepMessage certRepMessage = PKIMessageHelper.genFailCertResponse(
                        signRequestId,
                        ErrorEnum.ISSUE_CERT_PKI_BODY_TAG_NOT_0_OR_2.code,
                        ErrorEnum.ISSUE_CERT_PKI_BODY_TAG_NOT_0_OR_2.desc);
                PKIMessage errPkiMessage = PKIMessageHelper.generatePKIMessage(
                        sender,
                        recipient,
                        3,
                        normalRecipNonce,
                        normalSenderNonce,
                        normalTranID,
                        certRepMessage,
                        null);
                result.setInfo(errPkiMessage);
                return result;
            }
            ASN1Encodable content = body.getContent();

            // The body content is parsed again through CertReqMessages.getInstance, and again only
            // the first request message and its template are used.
            CertReqMessages myCertReqMessages = CertReqMessages.getInstance(content);
            CertReqMsg[] certReqMsgs = myCertReqMessages.toCertReqMsgArray();
            CertReqMsg certReqMsg = certReqMsgs[0];
            CertRequest certReq = certReqMsg.getCertReq();
            CertTemplate certTemplate = certReq.getCertTemplate();

            // When the template has no public key, publickey stays null and null is passed to
            // certApplyCarry. Otherwise the key is decoded with the BC provider and its encoded
            // form is passed on.
            PublicKey normalPublicKey = null;
            byte[] publickey = null;
            try {
                SubjectPublicKeyInfo subPublicKey = certTemplate.getPublicKey();
                if (subPublicKey == null) {
                    publickey = null;
                } else {
                    normalPublicKey = PKICertHelper.getPublicKeyFromSubjectPublicKey(subPublicKey, "BC");
                    publickey = normalPublicKey.getEncoded();
                }
            } catch (Exception e) {
                logger.info("RA签发申请处理 ========== PKI消息体中公钥信息获取异常");
                CertRepMessage certRepMessage = PKIMessageHelper.genFailCertResponse(
                        signRequestId,
                        ErrorEnum.GET_PKI_MESSAGE_PUBLIC_KEY_EXCEPTION.code,
                        ErrorEnum.GET_PKI_MESSAGE_PUBLIC_KEY_EXCEPTION.desc);
                PKIMessage errPkiMessage = PKIMessageHelper.generatePKIMessage(
                        sender,
                        recipient,
                        3,
                        normalRecipNonce,
                        normalSenderNonce,
                        normalTranID,
                        certRepMessage,
                        null);
                result.setInfo(errPkiMessage);
                return result;
            }
            logger.info("RA更新处理 ========== 更新申请的applyNo："+applyNo+" 第三方系统-唯一标识: "+normalSender);
            // Both shared maps are written before the apply call: normalMap maps transaction ID to
            // apply number and raMap maps apply number to transaction ID. A repeated key
            // overwrites the earlier value, and nothing here removes the entries when later steps
            // fail.
            Map<String, String> normalMap = ApplyVariable.getNormalMap();
            normalMap.put(normalTranID, applyNo);
            logger.info("RA更新申请处理 ========== RA缓存applyNo和normalTranID的对应关系 normalMap："+JsonUtils.object2Json(normalMap));
            Map<String, String> raMap = ApplyVariable.getRaMap();
            raMap.put(applyNo, normalTranID);
            logger.info("RA签发申请处理 ========== RA缓存normalTranID和applyNo的对应关系 raMap："+JsonUtils.object2Json(raMap));

            logger.info("RA更新申请处理 ========== 4. 发起更新用户双证书请求");
            // Asks the cert-apply service to carry out an update of type CERT_APPLY_TYPE_UPDATE_2
            // for this sender. On failure, the response uses the service's error bean code and
            // message.
            Result issueResult = certApplyManagerService.certApplyCarry(normalSender, Constants.CERT_APPLY_TYPE_UPDATE_2, applyNo, doubleCode, publickey,keyFormat);
            if(!issueResult.isSuccess()){
                logger.info("RA更新申请处理 ========== 4.1. 更新用户双证书请求错误"+ JsonUtils.object2Json(issueResult));
                CertRepMessage certRepMessage = PKIMessageHelper.genFailCertResponse(
                        signRequestId,
                        issueResult.getErrorBean().getErrCode(),
                        issueResult.getErrorBean().getErrMsg());
                PKIMessage errPkiMessage = PKIMessageHelper.generatePKIMessage(
                        sender,
                        recipient,
                        3,
                        normalRecipNonce,
                        normalSenderNonce,
                        normalTranID,
                        certRepMessage,
                        null);
                result.setInfo(errPkiMessage);
                return result;
            }

            logger.info("RA更新申请处理 ========== CA返回的证书更新请求的响应结果 >>>>>>> "+JsonUtils.object2Json(issueResult));
            // A successful call may still return no info; that case is answered with a
            // no-certificate-info failure response.
            if(issueResult.getInfo() == null){
                logger.info("RA更新申请处理 ========== 4.2. 更新用户证书暂无返回证书信息");
                //用户证书为空
                CertRepMessage certRepMessage = PKIMessageHelper.genFailCertResponse(
                        signRequestId,
                        ErrorEnum.ISSUE_USER_CERT_NO_CERT_INFO.code,
                        ErrorEnum.ISSUE_USER_CERT_NO_CERT_INFO.desc);
                PKIMessage errPkiMessage = PKIMessageHelper.generatePKIMessage(
                        sender,
                        recipient,
                        3,
                        normalRecipNonce,
                        normalSenderNonce,
                        normalTranID,
                        certRepMessage,
                        null);
                result.setInfo(errPkiMessage);
                return result;
            }
            UserCertInfo userCertInfo = (UserCertInfo) issueResult.getInfo();

            // The certificate pattern stored for this apply number decides below whether an
            // encryption certificate is required. A lookup exception sets
            // ErrorEnum.GET_ISSUE_APPLY_INFO_IS_EMPTY on the Result and returns without any
            // PKIMessage.
            Integer certPatterm = null;
            try {
                certPatterm = certApplyDao.getCertPatterm(applyNo);
            } catch (Exception e) {
                logger.info("获取签发证书申请基本信息为空");
                result.setError(ErrorEnum.GET_ISSUE_APPLY_INFO_IS_EMPTY);
                return result;
            }

            // A signing certificate is required for every pattern.
            if (null == userCertInfo.getSignCert()) {
                logger.info("RA更新申请处理 ========== 4.3. 用户证书或加密证书为空");
                CertRepMessage certRepMessage = PKIMessageHelper.genFailCertResponse(
                        signRequestId,
                        ErrorEnum.SIGN_CERT_OR_ENC_CERT_IS_EMPTY.code,
                        ErrorEnum.SIGN_CERT_OR_ENC_CERT_IS_EMPTY.desc);

                PKIMessage errPkiMessage = PKIMessageHelper.generatePKIMessage(
                        sender,
                        recipient,
                        1,
                        normalRecipNonce,
                        normalSenderNonce,
                        normalTranID,
                        certRepMessage,
                        null);
                result.setInfo(errPkiMessage);
                return result;
            }

            // For any pattern other than CERT_TYPE_SINGLE_1, an encryption certificate is also
            // required.
            if(SdkConstants.CERT_TYPE_SINGLE_1 != certPatterm){
                if (null == userCertInfo.getEncCert()) {
                    logger.info("RA更新申请处理 ========== 4.3. 用户证书或加密证书为空");
                    CertRepMessage certRepMessage = PKIMessageHelper.genFailCertResponse(
                            signRequestId,
                            ErrorEnum.SIGN_CERT_OR_ENC_CERT_IS_EMPTY.code,
                            ErrorEnum.SIGN_CERT_OR_ENC_CERT_IS_EMPTY.desc);

                    PKIMessage errPkiMessage = PKIMessageHelper.generatePKIMessage(
                            sender,
                            recipient,
                            1,
                            normalRecipNonce,
                            normalSenderNonce,
                            normalTranID,
                            certRepMessage,
                            null);
                    result.setInfo(errPkiMessage);
                    return result;
                }
            }

            // The signing response is always built. For a non-single pattern an encryption
            // response is added: type 2, which carries the encrypted private key envelope, when
            // encPriKey is non-blank, otherwise type 3, which carries only the certificate.
            // Example: a double pattern with a non-blank encPriKey yields a sign response plus a
            // type-2 response.
            CertResponse signCertResponse = null, encCertResponse = null;
            try {
                logger.info("RA更新申请处理 ========== 5. 将证书封装签名CertResponse结构体");
                signCertResponse = PKIMessageHelper.genCertResponse(
                        signRequestId,
                        userCertInfo,
                        CmpRespCertType.GEN_CERT_RESPONSE_SIGN_CERT_1.value,
                        keyFormat);

                if(SdkConstants.CERT_TYPE_SINGLE_1 != certPatterm){
                    if (StringUtils.isNotBlank(userCertInfo.getEncPriKey())) {
                        logger.info("RA更新申请处理 ========== 6. 将证书封装加密(有加密私钥信封)CertResponse结构体");
                        encCertResponse = PKIMessageHelper.genCertResponse(
                                signRequestId,
                                userCertInfo,
                                CmpRespCertType.GEN_CERT_RESPONSE_ENC_CERT_AND_ENC_PRI_KEY_2.value,
                                keyFormat);
                    } else {
                        logger.info("更新申请处理 ========== 6. 将证书封装加密CertResponse结构体");
                        encCertResponse = PKIMessageHelper.genCertResponse(
                                signRequestId,
                                userCertInfo,
                                CmpRespCertType.GEN_CERT_RESPONSE_ENC_CERT_3.value,
                                keyFormat);
                    }
                }
            } catch (Exception e) {
                logger.error("RA更新申请处理 ========== 封装CertResponse结构体异常", e);
                CertRepMessage certRepMessage = PKIMessageHelper.genFailCertResponse(
                        signRequestId,
                        ErrorEnum.MAKE_CERT_RESPONSE_ERROR.code,
                        ErrorEnum.MAKE_CERT_RESPONSE_ERROR.desc);
                PKIMessage errPkiMessage = PKIMessageHelper.generatePKIMessage(
                        sender,
                        recipient,
                        3,
                        normalRecipNonce,
                        normalSenderNonce,
                        normalTranID,
                        certRepMessage,
                        null);
                result.setInfo(errPkiMessage);
                return result;
            }

            // A single pattern leaves encCertResponse null, giving a one-element array; a double
            // pattern gives two elements, signing first. The last branch is reached only when the
            // signing response itself is null.
            CertResponse[] certRespos;
            if ((signCertResponse != null) && (encCertResponse == null)) {
                certRespos = new CertResponse[1];
                certRespos[0] = signCertResponse;
            } else if ((signCertResponse != null) && (encCertResponse != null)) {
                certRespos = new CertResponse[2];
                certRespos[0] = signCertResponse;
                certRespos[1] = encCertResponse;
            } else {
                logger.info("更新申请处理 ========== 6.1. 封装CertResponse失败");
                CertRepMessage certRepMessage = PKIMessageHelper.genFailCertResponse(
                        signRequestId,
                        ErrorEnum.MAKE_CERT_RESPONSE_ERROR.code,
                        ErrorEnum.MAKE_CERT_RESPONSE_ERROR.desc);
                PKIMessage errPkiMessage = PKIMessageHelper.generatePKIMessage(
                        sender,
                        recipient,
                        3,
                        normalRecipNonce,
                        normalSenderNonce,
                        normalTranID,
                        certRepMessage,
                        null);
                result.setInfo(errPkiMessage);
                return result;
            }

            logger.info("RA更新申请处理 ========== 7. 封装CertRepMessage结构体");
            // No CA public certificates are included in the reply; only the one or two certificate
            // responses are.
            CertRepMessage certRepMessage = new CertRepMessage(null, certRespos);

            logger.info("RA更新申请处理 ========== 8. 封装PKIMessage结构体");
            // The success reply uses the same sender, recipient, nonces and transaction ID
            // arguments as the failure replies above.
            PKIMessage repPkiMessage = PKIMessageHelper.generatePKIMessage(
                    sender,
                    recipient,
                    3,
                    normalRecipNonce,
                    normalSenderNonce,
                    normalTranID,
                    certRepMessage,
                    null);

            result.setInfo(repPkiMessage);
            logger.info("RA更新申请处理 ========== 【结束】");
            return result;
        } else {
            // Reached when no usable certificate is found for the sender's system number and
            // signSn. The failure response uses request id -1, and the signature is never checked
            // on this path.
            logger.info("RA签发处理 ========== 通过第三方系统标识确认第三方的证书错误 原因："+ JsonUtils.object2Json(certResult));
            CertRepMessage certRepMessage = PKIMessageHelper.genFailCertResponse(
                    -1L,
                    ErrorEnum.GET_CERT_INFO_BY_SYSNUMBER_ERROR.code,
                    ErrorEnum.GET_CERT_INFO_BY_SYSNUMBER_ERROR.desc);
            PKIMessage errPkiMessage = PKIMessageHelper.generatePKIMessage(
                    sender,
                    recipient,
                    3,
                    normalRecipNonce,
                    normalSenderNonce,
                    normalTranID,
                    certRepMessage,
                    null);
            result.setInfo(errPkiMessage);
            return result;
        }
    }
}
