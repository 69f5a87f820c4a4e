/*
 * Handles a CMP revocation request sent by an RA and answers it with a revocation-reply PKIMessage
 * wrapped in a Result. A missing message, header or required header field throws
 * PKIMessageException. Once the header is read, each failed check is instead answered with a
 * failure reply that reuses the request's sender, recipient, nonces and transaction ID. The
 * header's free text carries JSON giving the RA signing serial, the revocation type and reason,
 * and the applicant type. That serial, with the algorithm implied by the protection OID, selects
 * the RA server certificate whose public key verifies the message. Only then are the body and its
 * first revocation entry examined and the revocation routed to the user or manager service.
 */
package com.ralvalor.pki.ca.openapi.cmp.handler;

import com.ralvalor.pki.ca.certmanager.service.racert.OpenApiCMPManagerService;
import com.ralvalor.pki.ca.certmanager.service.racert.OpenApiCMPService;
import com.ralvalor.pki.ca.certmanager.service.racert.bean.RAServerCertVO;
import com.ralvalor.pki.ca.core.common.ErrorEnum;
import com.ralvalor.pki.ca.core.common.Result;
import com.ralvalor.pki.ca.openapi.asn1.SM2ObjectIdentifiers;
import com.ralvalor.pki.ca.openapi.cmp.PKIMessageException;
import com.ralvalor.pki.ca.openapi.cmp.vo.FreeText;
import com.ralvalor.pki.ca.openapi.cmp.vo.RevokeCertInfo;
import com.ralvalor.pki.ca.openpki.cmp.helper.PKIMessageHelper;
import com.ralvalor.pki.ca.openpki.cmp.utils.CertUtils;
import com.ralvalor.pki.ca.openpki.cmp.utils.JsonUtils;

import java.io.IOException;
import java.security.PublicKey;

import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.cmp.PKIBody;
import org.bouncycastle.asn1.cmp.PKIFreeText;
import org.bouncycastle.asn1.cmp.PKIHeader;
import org.bouncycastle.asn1.cmp.PKIMessage;
import org.bouncycastle.asn1.cmp.RevDetails;
import org.bouncycastle.asn1.cmp.RevRepContent;
import org.bouncycastle.asn1.cmp.RevReqContent;
import org.bouncycastle.asn1.crmf.CertTemplate;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.GeneralName;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 描述：撤销证书申请
 */
@Component("cmpRecoveryCertReqHandler")
public class CmpRecoveryCertReqHandler implements ICmpMessageHandler {

    protected Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * Serves the RA server certificate lookup and user certificate revocation; the manager service
     * below handles applicant type 2.
     */
    @Autowired
    OpenApiCMPService openApiCMPService;

    @Autowired
    OpenApiCMPManagerService openApiCMPManagerService;

    @Override
    public Result handleMessage(PKIMessage pkiMessage, boolean authenticated) throws PKIMessageException, IOException {
        String errMsg;
        logger.info("撤销申请处理 ========== 【开始】");

        Result result = new Result();

        logger.info("撤销申请处理 ========== 1. 获取PkiMessage消息结构");
        // getInstance returns its argument when it is already a PKIMessage and null for null
        // input, so this check catches a null argument.
        PKIMessage revokePKIMessage = PKIMessage.getInstance(pkiMessage);
        if (null == revokePKIMessage) {
            errMsg = "撤销申请处理 ========== 没有收到包含PKIMessage消息体的请求";
            logger.info(errMsg);
            throw new PKIMessageException(errMsg);
        }

        logger.info("撤销申请处理 ========== 2. 获取PkiMessage消息头PKIHeader");
        PKIHeader header = revokePKIMessage.getHeader();
        if (null == header) {
            errMsg = "撤销申请处理 ========== 收到的消息体中未包含消息头信息";
            logger.info(errMsg);
            throw new PKIMessageException(errMsg);
        }
        GeneralName sender = header.getSender();
        GeneralName recipient = header.getRecipient();
        byte[] recipNonce = new byte[0];
        byte[] senderNonce = new byte[0];
        String tranID = null;
        AlgorithmIdentifier protectionAlg = null;
        // The recipient nonce, sender nonce and transaction ID are all required: an absent one
        // makes its getter return null, and the resulting exception is rethrown as
        // PKIMessageException. The protection algorithm may be absent, and the transaction ID
        // bytes are decoded with the platform default charset.
        try {
            recipNonce = header.getRecipNonce().getOctets();
            senderNonce = header.getSenderNonce().getOctets();
            tranID = new String(header.getTransactionID().getOctets());
            protectionAlg = header.getProtectionAlg();
        } catch (Exception e) {
            errMsg = "撤销申请处理 ========== 收到的消息体中未包含消息头未包含必填信息";
            logger.info(errMsg);
            throw new PKIMessageException(errMsg, e);
        }
        logger.info("撤销申请处理 ========== 3. 验证cmp消息的header和签名的正确性");
        FreeText freeText = null;
        PKIFreeText pkiFreeText = header.getFreeText();
        if (pkiFreeText != null) {
            // Only the first free-text string is read, as JSON for FreeText; the RA serial, the
            // revocation details and the applicant type all come from it rather than from the CMP
            // body. A null parse result falls into the check below.
            String freeTestStr = pkiFreeText.getStringAt(0).getString();
            freeText = JsonUtils.json2Object(freeTestStr, FreeText.class);
        }
        if (freeText == null) {
            logger.info("撤销申请处理 ========== PKI消息体中不包含撤销原因信息");
            RevRepContent revRepContent = PKIMessageHelper.genFailRevRepContent(-1,
                    ErrorEnum.PKI_MESSAGE_NOT_CONTENT_REVOKE_INFO.code,
                    ErrorEnum.PKI_MESSAGE_NOT_CONTENT_REVOKE_INFO.desc);
            PKIMessage errPkiMessage = PKIMessageHelper.generatePKIMessage(sender, recipient,
                    PKIBody.TYPE_REVOCATION_REP, recipNonce,
                    senderNonce, tranID, revRepContent, null);
            result.setInfo(errPkiMessage);
            return result;
        }
        String raSignSn = freeText.getRaSignSn();
        // Defaults to 1 and becomes 2 only when the protection algorithm OID matches SM2 with SM3;
        // an absent protection algorithm or any other OID keeps 1. The same code selects the RA
        // certificate and is passed on to both revocation services.
        int raServerAlg = 1;
        if (protectionAlg != null && protectionAlg.getAlgorithm().getId().equalsIgnoreCase(SM2ObjectIdentifiers.sm2SignWithSm3.getId())) {
            raServerAlg = 2;
        }

        // The certificate is looked up with the serial from the free text and the algorithm code
        // chosen above; a failed lookup ends the request before any signature check.
        Result serviceCertResult = openApiCMPService.getServerCertInfoBySignSn(raSignSn, raServerAlg);
        if (!serviceCertResult.isSuccess()) {
            logger.info("撤销申请处理 ========== 获取RA服务器证书错误:" + JsonUtils.object2Json(serviceCertResult));
            RevRepContent revRepContent = PKIMessageHelper.genFailRevRepContent(-1,
                    ErrorEnum.GET_RA_SERVICE_CERT_ERROR.code, ErrorEnum.GET_RA_SERVICE_CERT_ERROR.desc);
            PKIMessage errPkiMessage = PKIMessageHelper.generatePKIMessage(sender, recipient,
                    PKIBody.TYPE_REVOCATION_REP, recipNonce,
                    senderNonce, tranID, revRepContent, null);
            result.setInfo(errPkiMessage);
            return result;
        }

        DERBitString bs = revokePKIMessage.getProtection();
        // The bytes covered by the protection are rebuilt from the incoming message and verified,
        // together with the header, against the public key of the RA certificate fetched above.
        byte[] protectedBytes = PKIMessageHelper.getProtectedBytes(pkiMessage);
        RAServerCertVO raServerCertVO = (RAServerCertVO) serviceCertResult.getInfo();
        PublicKey raPublicKey = CertUtils.getCertFromStr(raServerCertVO.getServerCert()).getPublicKey();
        Result checkResult = PKIMessageHelper.checkCmpHeaderAndSign(raPublicKey, header, bs.getBytes(), protectedBytes);
        if (!checkResult.isSuccess()) {
            logger.info("撤销申请处理 ========== 3.1 验证cmp消息的header和签名错误 " +
                    "原因：" + JsonUtils.object2Json(checkResult));
            RevRepContent revRepContent = PKIMessageHelper.genFailRevRepContent(-1,
                    checkResult.getError().code, checkResult.getError().desc);
            PKIMessage errPkiMessage = PKIMessageHelper.generatePKIMessage(sender, recipient,
                    PKIBody.TYPE_REVOCATION_REP, recipNonce,
                    senderNonce, tranID, revRepContent, null);
            result.setInfo(errPkiMessage);
            return result;
        }

        // The body is inspected only after the protection check passes, so a message that fails
        // verification never reaches the type or content checks.
        PKIBody body = revokePKIMessage.getBody();
        if (body == null) {
            logger.info("撤销申请处理 ========== 没有对应的PKI消息体");
            RevRepContent revRepContent = PKIMessageHelper.genFailRevRepContent(-1,
                    ErrorEnum.NO_PKI_BODY_FOR_RECEIVED.code, ErrorEnum.NO_PKI_BODY_FOR_RECEIVED.desc);
            PKIMessage errPkiMessage = PKIMessageHelper.generatePKIMessage(sender, recipient, PKIBody.TYPE_REVOCATION_REP, recipNonce,
                    senderNonce, tranID, revRepContent, null);
            result.setInfo(errPkiMessage);
            return result;
        }
        //body类型校验
        if (body.getType() != PKIBody.TYPE_REVOCATION_REQ) {
            //收到的请求不是撤销请求
            logger.info("撤销申请处理 ========== PKI消息体的类型不是11");
            // Type 11 is the revocation request body; any other type gets a revocation reply
            // carrying the tag error.
            RevRepContent revRepContent = PKIMessageHelper.genFailRevRepContent(-1,
                    ErrorEnum.REVOKED_CERT_PKI_BODY_TAG_NOT_11.code, ErrorEnum.REVOKED_CERT_PKI_BODY_TAG_NOT_11.desc);
            PKIMessage errPkiMessage = PKIMessageHelper.generatePKIMessage(sender, recipient, PKIBody.TYPE_REVOCATION_REP, recipNonce,
                    senderNonce, tranID, revRepContent, null);
            result.setInfo(errPkiMessage);
            return result;
        }

        // The cast relies on the type check above, since a type-11 body holds a RevReqContent.
        RevReqContent myRevReqContent = (RevReqContent) body.getContent();
        if (myRevReqContent == null) {
            logger.info("撤销申请处理 ========== PKI消息中RevReqContent为空");
            RevRepContent revRepContent = PKIMessageHelper.genFailRevRepContent(-1,
                    ErrorEnum.PKI_BODY_REV_REQ_CONTENT_IS_EMPTY.code, ErrorEnum.PKI_BODY_REV_REQ_CONTENT_IS_EMPTY.desc);
            PKIMessage errPkiMessage = PKIMessageHelper.generatePKIMessage(sender, recipient, PKIBody.TYPE_REVOCATION_REP, recipNonce,
                    senderNonce, tranID, revRepContent, null);
            result.setInfo(errPkiMessage);
            return result;
        }

        // Only the first RevDetails entry is used; further entries in the request are not read.
        RevDetails[] revDetails = myRevReqContent.toRevDetailsArray();
        CertTemplate certDetail = revDetails[0].getCertDetails();
        ASN1Integer serialNumber = certDetail.getSerialNumber();
        // The serial is rendered as lowercase hexadecimal, e.g. 4660 becomes "1234" and 255
        // becomes "ff", and this string identifies the certificate to revoke.
        String signSnDecimal = serialNumber.getValue().toString(16).toLowerCase();

        RevokeCertInfo revokeCertInfo = freeText.getRevokeCertInfo();
        int applyUserType = freeText.getApplyUserType();

        Result revokeResult = null;
        // Applicant type 1 revokes a user's double certificate, 2 revokes an administrator
        // certificate through the manager service, and any other value is answered with
        // APPLY_USER_TYPE_NOT_SUPPORT. Both calls take the revocation type and reason from the
        // free text.
        if (applyUserType == 1) {
            logger.info("撤销申请处理 ========== 4. 发起撤销用户双证书请求");
            revokeResult = openApiCMPService.doRevokeUserDoubleCert(signSnDecimal, raServerAlg,
                    true, revokeCertInfo.getRevokeType(), revokeCertInfo.getRevokeReason());

        } else if (applyUserType == 2) {
            logger.info("撤销申请处理 ========== 4. 发起撤销管理员双证书请求");
            revokeResult = openApiCMPManagerService.doRevokeManagerCert(signSnDecimal, raServerAlg,
                    revokeCertInfo.getRevokeType(), revokeCertInfo.getRevokeReason());

        } else {
            logger.info("撤销申请处理 ========== RA申请用户类型不支持");
            RevRepContent revRepContent = PKIMessageHelper.genFailRevRepContent(-1,
                    ErrorEnum.APPLY_USER_TYPE_NOT_SUPPORT.code,
                    ErrorEnum.APPLY_USER_TYPE_NOT_SUPPORT.desc);
            PKIMessage errPkiMessage = PKIMessageHelper.generatePKIMessage(sender, recipient, PKIBody.TYPE_REVOCATION_REP, recipNonce,
                    senderNonce, tranID, revRepContent, null);
            result.setInfo(errPkiMessage);
            return result;
        }
        // revokeResult is non-null here because the unsupported branch returns early; a failed
        // revocation passes the service's own error code and description into the reply.
        if (!revokeResult.isSuccess()) {
            logger.info("撤销申请处理 ========== 4.1. 撤销用户双证书请求错误");
            RevRepContent revRepContent = PKIMessageHelper.genFailRevRepContent(-1,
                    revokeResult.getError().code, revokeResult.getError().desc);
            PKIMessage errPkiMessage = PKIMessageHelper.generatePKIMessage(sender, recipient, PKIBody.TYPE_REVOCATION_REP, recipNonce,
                    senderNonce, tranID, revRepContent, null);
            result.setInfo(errPkiMessage);
            return result;
        }

        logger.info("撤销申请处理 ========== CA返回的证书撤销请求的响应结果>>>>>>>" + JsonUtils.object2Json(revokeResult));
        logger.info("撤销申请处理 ========== 5. 封装CertRepMessage结构体");
        // The success reply content is built without arguments and is sent with the same sender,
        // recipient, nonces and transaction ID as the failure replies; the service's result is
        // only logged.
        RevRepContent revRepContent = PKIMessageHelper.genRevRepContent();
        logger.info("撤销申请处理 ========== 6. 封装PKIMessage结构体");
        PKIMessage repPkiMessage = PKIMessageHelper.generatePKIMessage(sender, recipient,
                PKIBody.TYPE_REVOCATION_REP, recipNonce, senderNonce, tranID, revRepContent, null);
        result.setInfo(repPkiMessage);
        logger.info("撤销申请处理 ========== 【结束】");
        return result;
    }
}
