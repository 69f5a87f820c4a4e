/*
 * Handles a CMP key recovery request sent by an RA and returns a Result whose info is a key
 * recovery response PKIMessage, for failures as well as for success; a missing or unreadable
 * message or header throws PKIMessageException instead. The single method runs a fixed chain: it
 * reads the header fields, parses the JSON free text, picks the RA's signature algorithm from the
 * protection OID, fetches the RA server certificate through OpenApiCMPService and verifies the
 * header and signature with that certificate's public key. It then looks up the transaction in the
 * shared CommonVariable map and records the request ID there. Next it asks the service to recover
 * the user's signing and encryption certificates and packs them into a KeyRecRepContent. Each
 * checked step that fails returns early with a failure body carrying an ErrorEnum code, built from
 * the sender, recipient, nonces and transaction ID taken from the request.
 */
package com.ralvalor.pki.ca.openapi.cmp.handler;

import com.ralvalor.pki.ca.certmanager.service.racert.OpenApiCMPManagerService;
import com.ralvalor.pki.ca.certmanager.service.racert.OpenApiCMPService;
import com.ralvalor.pki.ca.certmanager.service.racert.RaManagerCertService;
import com.ralvalor.pki.ca.certmanager.service.racert.bean.RACertResponseVO;
import com.ralvalor.pki.ca.certmanager.service.racert.bean.RAServerCertVO;
import com.ralvalor.pki.ca.core.common.ErrorEnum;
import com.ralvalor.pki.ca.core.common.Result;
import com.ralvalor.pki.ca.core.enums.KeyAlgEnum;
import com.ralvalor.pki.ca.core.util.DnUtil;
import com.ralvalor.pki.ca.openapi.asn1.NISTObjectIdentifiers;
import com.ralvalor.pki.ca.openapi.asn1.SM2ObjectIdentifiers;
import com.ralvalor.pki.ca.openapi.cmp.CommonVariable;
import com.ralvalor.pki.ca.openapi.cmp.PKIMessageException;
import com.ralvalor.pki.ca.openapi.cmp.vo.BaseCMPInfo;
import com.ralvalor.pki.ca.openapi.cmp.vo.FreeText;
import com.ralvalor.pki.ca.openapi.cmp.vo.UserCertInfo;
import com.ralvalor.pki.ca.openpki.cmp.helper.PKIMessageHelper;
import com.ralvalor.pki.ca.openpki.cmp.utils.CertUtils;
import com.ralvalor.pki.ca.openpki.cmp.utils.JsonUtils;

import java.io.IOException;
import java.security.PublicKey;
import java.security.cert.CertificateEncodingException;
import java.util.Map;

import javax.naming.NamingException;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.cmp.CertRepMessage;
import org.bouncycastle.asn1.cmp.KeyRecRepContent;
import org.bouncycastle.asn1.cmp.PKIBody;
import org.bouncycastle.asn1.cmp.PKIFreeText;
import org.bouncycastle.asn1.cmp.PKIHeader;
import org.bouncycastle.asn1.cmp.PKIMessage;
import org.bouncycastle.asn1.crmf.CertReqMessages;
import org.bouncycastle.asn1.crmf.CertReqMsg;
import org.bouncycastle.asn1.crmf.CertRequest;
import org.bouncycastle.asn1.crmf.CertTemplate;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

/**
 * 密钥恢复申请的处理类
 */
@Transactional
@Component("cmpKeyRecoveryReqHandler")
public class CmpKeyRecoveryReqHandler implements ICmpMessageHandler {

    private Logger logger = LoggerFactory.getLogger(getClass());

    @Autowired
    RaManagerCertService raManagerCertService;

    @Autowired
    OpenApiCMPService openApiCMPService;

    @Autowired
    OpenApiCMPManagerService openApiCMPManagerService;


    /**
     * Steps run in this order because each needs the one before: the RA certificate lookup needs
     * raSignSn from the free text, verification needs that certificate, and recovery needs the RA
     * id and the request ID. On the Result this method only ever calls setInfo, so a failure is
     * told apart from success by the response body it carries, not by anything set here.
     */
    @Override
    public Result handleMessage(PKIMessage pkiMessage, boolean authenticated)
            throws NamingException, PKIMessageException, CertificateEncodingException  {
        logger.info("密钥恢复申请处理 ==========" + " 【开始】");
        Result result = new Result();
        logger.info("密钥恢复申请处理 ==========" + " 1. 获取PkiMessage消息结构");
        // BouncyCastle's getInstance returns null for null input, so this check catches a null
        // argument.
        PKIMessage resqObject = PKIMessage.getInstance(pkiMessage);
        if (resqObject == null) {
            String errMsg = "No pkiMessage response message.";
            logger.info(errMsg);
            throw new PKIMessageException(errMsg);
        }
        logger.info("密钥恢复申请处理 ==========" + " 2. 获取PkiMessage消息头PKIHeader");
        PKIHeader header = resqObject.getHeader();
        if (header == null) {
            String errMsg = "No header in response message.";
            logger.info(errMsg);
            throw new PKIMessageException(errMsg);
        }
        GeneralName sender = header.getSender();
        GeneralName recipient = header.getRecipient();
        // These empty defaults are overwritten in the try block below, except recipNonce when the
        // header carries none. They also keep the variables assigned for the compiler.
        byte[] recipNonce = new byte[0];
        byte[] senderNonce = new byte[0];
        String tranID = null;
        byte[] pkiMessageEncode = new byte[0];
        AlgorithmIdentifier protectionAlg = null;
        // The nonces and transaction ID are echoed into every response built below, so they are
        // read before any check that can still produce a failure response. Only an IOException is
        // caught here, and it is reported with the same message as a missing header.
        try {
            if (header.getRecipNonce() != null) {
                recipNonce = header.getRecipNonce().getOctets();
            }
            senderNonce = header.getSenderNonce().getOctets();
            // The transaction ID bytes become a String using the platform default charset. The
            // same string is used further down as the key into the CommonVariable map.
            tranID = new String(header.getTransactionID().getOctets());
            pkiMessageEncode = pkiMessage.getEncoded();
            protectionAlg = header.getProtectionAlg();
        } catch (IOException e) {
            String errMsg = "No header in response message.";
            logger.info(errMsg);
            throw new PKIMessageException(errMsg, e);
        }

        logger.info("密钥恢复申请处理 ==========" + " 3. 验证cmp消息的header和签名的正确性");
        FreeText freeText = null;
        // Only the first free text string is read and parsed as FreeText JSON. Its raSignSn
        // selects the RA server certificate, and its signSn names the signing certificate whose
        // keys are to be recovered.
        PKIFreeText pkiFreeText = header.getFreeText();
        if(pkiFreeText != null) {
            String freeTestStr = pkiFreeText.getStringAt(0).getString();
            freeText = JsonUtils.json2Object(freeTestStr, FreeText.class);
        }
        // freeText stays null when the header has no free text or when the JSON parse yields null.
        // Without it neither the RA certificate nor the certificate to recover can be identified,
        // so the request is answered with PKI_MESSAGE_NOT_CONTENT_TEMP_INFO.
        if(freeText == null) {
            logger.info("密钥恢复申请处理 ==========" + " PKI消息体中不包含模板信息");
            KeyRecRepContent failKeyRecRepContent = PKIMessageHelper.genFailKeyRecRepContent(ErrorEnum.PKI_MESSAGE_NOT_CONTENT_TEMP_INFO.getCode(),
                    ErrorEnum.PKI_MESSAGE_NOT_CONTENT_TEMP_INFO.getDesc());
            PKIMessage errPkiMessage = PKIMessageHelper.generatePKIMessage(sender, recipient,
                    PKIBody.TYPE_KEY_RECOVERY_REP, recipNonce, senderNonce, tranID, failKeyRecRepContent, null);
            result.setInfo(errPkiMessage);
            return result;
        }

        // The protection bits and the bytes they cover are captured here but are only checked once
        // the RA public key is known.
        DERBitString signData = resqObject.getProtection();
        byte[] data = PKIMessageHelper.getProtectedBytes(pkiMessage);
        String raSignSn = freeText.getRaSignSn();
        // The protection OID selects the KeyAlgEnum value used to look up the RA certificate.
        // sm2SignWithSm3 gives SM2 and the NIST OID gives NIST. Any other OID, or no protectionAlg
        // at all, gives RSA. Every branch overwrites the initial value.
        int raServerAlg = KeyAlgEnum.RSA.getValue();
        if (protectionAlg != null && protectionAlg.getAlgorithm().getId().equalsIgnoreCase(SM2ObjectIdentifiers.sm2SignWithSm3.getId())) {
            raServerAlg = KeyAlgEnum.SM2.getValue();
        }else if (protectionAlg != null && protectionAlg.getAlgorithm().getId().equalsIgnoreCase(NISTObjectIdentifiers.nistSignAlgorithm.getId())) {
            raServerAlg = KeyAlgEnum.NIST.getValue();
        }else{
            raServerAlg = KeyAlgEnum.RSA.getValue();
        }
        // 获取ra的服务器证书
        Result serviceCertResult = openApiCMPService.getServerCertInfoBySignSn(raSignSn, raServerAlg);
        // A failed lookup for this serial and algorithm pair is answered with
        // GET_RA_SERVICE_CERT_ERROR.
        if (!serviceCertResult.isSuccess()) {
            logger.info("获取RA服务器证书错误:" + JsonUtils.object2Json(serviceCertResult));
            // 生成新的错误KeyRecRepContent 消息体
            KeyRecRepContent failKeyRecRepContent = PKIMessageHelper.genFailKeyRecRepContent(ErrorEnum.GET_RA_SERVICE_CERT_ERROR.getCode(),
                    ErrorEnum.GET_RA_SERVICE_CERT_ERROR.getDesc());
            // 生成新的PKIMessage
            PKIMessage errPkiMessage = PKIMessageHelper.generatePKIMessage(sender, recipient,
                    PKIBody.TYPE_KEY_RECOVERY_REP, recipNonce, senderNonce, tranID, failKeyRecRepContent, null);
            result.setInfo(errPkiMessage);
            return result;
        }
        RAServerCertVO raServerCertVO = (RAServerCertVO) serviceCertResult.getInfo();
        // The stored certificate string is parsed, and only its public key is kept for signature
        // verification.
        PublicKey raPublicKey = CertUtils.getCertFromStr(raServerCertVO.getServerCert()).getPublicKey();
        try {
            // A failing check passes its own error code and description into the response. A
            // message without protection makes signData.getBytes() throw inside this try, so it
            // ends in the exception branch.
            Result checkResult = PKIMessageHelper.checkCmpHeaderAndSign(raPublicKey, header, signData.getBytes(), data);
            if (!checkResult.isSuccess()) {
                logger.info("密钥恢复申请处理 ==========" + " 3.1 验证cmp消息的header和签名错误" + " 原因：" + JsonUtils.object2Json(checkResult));
                // 生成新的错误KeyRecRepContent
                KeyRecRepContent failKeyRecRepContent = PKIMessageHelper.genFailKeyRecRepContent(checkResult.getError().getCode(),
                        checkResult.getError().getDesc());
                // 生成新的PKIMessage
                PKIMessage errPkiMessage = PKIMessageHelper.generatePKIMessage(sender, recipient,
                        PKIBody.TYPE_KEY_RECOVERY_REP, recipNonce, senderNonce, tranID, failKeyRecRepContent, null);
                result.setInfo(errPkiMessage);
                return result;
            }
        }catch (Exception e) {
            // Any exception during verification, not only a failed signature, is answered with
            // VERIFY_CMP_INFO_AND_SIGN_EXCEPTION.
            logger.error("密钥恢复申请处理 ==========" + "3.1 验证cmp消息的header和签名异常", e);
            KeyRecRepContent failKeyRecRepContent = PKIMessageHelper.genFailKeyRecRepContent(ErrorEnum.VERIFY_CMP_INFO_AND_SIGN_EXCEPTION.getCode(), ErrorEnum.VERIFY_CMP_INFO_AND_SIGN_EXCEPTION.getDesc());
            PKIMessage errPkiMessage = PKIMessageHelper.generatePKIMessage(sender, recipient,
                    PKIBody.TYPE_KEY_RECOVERY_REP, recipNonce, senderNonce, tranID, failKeyRecRepContent, null);
            result.setInfo(errPkiMessage);
            return result;
        }

        //缓存中传递tranId的辅助类信息
        Map<String, Object> map = CommonVariable.getMap();
        // CommonVariable's map is shared state keyed by transaction ID. This handler does not
        // create entries: it only reads an existing BaseCMPInfo and updates it, so an unregistered
        // transaction is answered with CMP_TRAN_ID_IS_NOT_EXIST.
        BaseCMPInfo baseCMPInfo = (BaseCMPInfo) map.get(tranID);
        if (baseCMPInfo == null) {
            logger.info("密钥恢复申请处理 ==========" + " 不存在对应的事务ID tranId:{}", tranID);
            KeyRecRepContent failKeyRecRepContent = PKIMessageHelper.genFailKeyRecRepContent(
                    ErrorEnum.CMP_TRAN_ID_IS_NOT_EXIST.getCode(), ErrorEnum.CMP_TRAN_ID_IS_NOT_EXIST.getDesc());
            // 生成新的PKIMessage
            PKIMessage errPkiMessage = PKIMessageHelper.generatePKIMessage(sender, recipient,
                    PKIBody.TYPE_KEY_RECOVERY_REP, recipNonce, senderNonce, tranID, failKeyRecRepContent, null);
            result.setInfo(errPkiMessage);
            return result;
        }

        // Only the first CertReqMsg's certReqId is used. It is stored on the cached BaseCMPInfo
        // and also sent to the recovery service as a decimal string; for example, certReqId 0 is
        // sent as "0".
        CertReqMessages ir = (CertReqMessages) resqObject.getBody().getContent();
        long signRequestId = ir.toCertReqMsgArray()[0].getCertReq().getCertReqId().getValue().longValue();
        baseCMPInfo.setRequestId(signRequestId);
        logger.info("密钥恢复时，OpenApi缓存信息CommonVarible " + JsonUtils.object2Json(map));

        //获取实体对象
        PKIBody body = pkiMessage.getBody();
        if (body == null) {
            logger.info("密钥恢复申请处理 ==========" + " 没有对应的PKI消息体");
            // 生成新的错误KeyRecRepContent
            KeyRecRepContent failKeyRecRepContent = PKIMessageHelper.genFailKeyRecRepContent(
                    ErrorEnum.NO_PKI_BODY_FOR_RECEIVED.getCode(), ErrorEnum.NO_PKI_BODY_FOR_RECEIVED.getDesc());
            // 生成新的PKIMessage
            PKIMessage errPkiMessage = PKIMessageHelper.generatePKIMessage(sender, recipient,
                    PKIBody.TYPE_KEY_RECOVERY_REP, recipNonce, senderNonce, tranID, failKeyRecRepContent, null);
            result.setInfo(errPkiMessage);
            return result;
        }
        // Only the key recovery request body type (9, as the log text says) is accepted. Any other
        // type is answered with KEY_RECOVERY_PKI_BODY_TAG_NOT_9.
        if (body.getType() != PKIBody.TYPE_KEY_RECOVERY_REQ) {
            logger.info("密钥恢复申请处理 ==========" + " PKI消息体的类型不是9");
            // 生成新的错误KeyRecRepContent
            KeyRecRepContent failKeyRecRepContent = PKIMessageHelper.genFailKeyRecRepContent(
                    ErrorEnum.KEY_RECOVERY_PKI_BODY_TAG_NOT_9.getCode(),
                    ErrorEnum.KEY_RECOVERY_PKI_BODY_TAG_NOT_9.getDesc());
            // 生成新的PKIMessage
            PKIMessage errPkiMessage = PKIMessageHelper.generatePKIMessage(sender, recipient,
                    PKIBody.TYPE_KEY_RECOVERY_REP, recipNonce, senderNonce, tranID, failKeyRecRepContent, null);
            result.setInfo(errPkiMessage);
            return result;
        }
        ASN1Encodable content = body.getContent();
        // As with the request ID, only the first CertReqMsg is processed, and any further messages
        // are ignored. Its template supplies the new public key and the subject.
        CertReqMessages myCertReqMessages = CertReqMessages.getInstance(content);
        CertReqMsg[] certReqMsgs = myCertReqMessages.toCertReqMsgArray();
        CertReqMsg certReqMsg = certReqMsgs[0];
        CertRequest certReq = certReqMsg.getCertReq();
        CertTemplate certTemplate = certReq.getCertTemplate();
        PublicKey userPublicKey = null;
        try {
            SubjectPublicKeyInfo subPublicKey = certTemplate.getPublicKey();
            // The template's SubjectPublicKeyInfo is decoded with the "BC" provider. A missing or
            // undecodable key ends in GET_PKI_MESSAGE_PUBLIC_KEY_EXCEPTION.
            userPublicKey = CertUtils.getPublicKeyFromSubjectPublicKey(subPublicKey, "BC");
        } catch (Exception e) {
            logger.error("密钥恢复申请处理 ==========" + " PKI消息体中公钥信息获取异常", e.getMessage());
            KeyRecRepContent failKeyRecRepContent = PKIMessageHelper.genFailKeyRecRepContent(
                    ErrorEnum.GET_PKI_MESSAGE_PUBLIC_KEY_EXCEPTION.getCode(), ErrorEnum.GET_PKI_MESSAGE_PUBLIC_KEY_EXCEPTION.getDesc());
            PKIMessage errPkiMessage = PKIMessageHelper.generatePKIMessage(sender, recipient,
                    PKIBody.TYPE_KEY_RECOVERY_REP, recipNonce, senderNonce, tranID, failKeyRecRepContent, null);
            result.setInfo(errPkiMessage);
            return result;
        }

        // The subject is rebuilt with RFC 4519 attribute naming through DnUtil before it goes to
        // the service.
        X500Name userCertDn = DnUtil.getRFC4519X500Name(certTemplate.getSubject());
        logger.info("用户输入-证书主体 : " + userCertDn);
        //待恢复的签名证书序列号
        String recoveryCertSignSn = freeText.getSignSn();
        logger.info("密钥恢复申请处理 ==========" + " 4. 发起签发用户双证书请求");
        // Recovery is requested for the signing certificate serial from the free text, together
        // with the new public key, the normalized subject, the RA id from the RA server
        // certificate record and the request ID.
        Result recoveryResult = openApiCMPService.doRecoveryUserDoubleCert(recoveryCertSignSn, userPublicKey,
                userCertDn, raServerCertVO.getRaId(), String.valueOf(signRequestId));

        // The service's own error code and description are passed through unchanged.
        if (!recoveryResult.isSuccess()) {
            logger.info("密钥恢复申请处理 ==========" + " 4.1. 签发用户双证书请求错误");
            // 生成新的错误KeyRecRepContent
            KeyRecRepContent failKeyRecRepContent = PKIMessageHelper.genFailKeyRecRepContent(
                    recoveryResult.getError().getCode(), recoveryResult.getError().getDesc());
            PKIMessage errPkiMessage = PKIMessageHelper.generatePKIMessage(sender, recipient,
                    PKIBody.TYPE_KEY_RECOVERY_REP, recipNonce, senderNonce, tranID, failKeyRecRepContent, null);
            result.setInfo(errPkiMessage);
            return result;
        }
        logger.info("CA返回的密钥恢复的响应结果>>>>>>>" + JsonUtils.object2Json(recoveryResult));

        //获取签发结果
        if (recoveryResult.getInfo() == null) {
            // A successful result that carries no info still counts as a failure here.
            logger.info("密钥恢复申请处理 ==========" + " 4.2. 恢复用户证书暂无返回证书信息");
            //生成新的KeyRecRepErrContent
            KeyRecRepContent failKeyRecRepContent = PKIMessageHelper.genFailKeyRecRepContent(
                    ErrorEnum.RECOVERY_USER_CERT_NO_CERT_INFO.getCode(), ErrorEnum.RECOVERY_USER_CERT_NO_CERT_INFO.getDesc());
            //生成新的PKIMessage
            PKIMessage errPkiMessage = PKIMessageHelper.generatePKIMessage(sender, recipient,
                    PKIBody.TYPE_KEY_RECOVERY_REP, recipNonce, senderNonce, tranID, failKeyRecRepContent, null);
            result.setInfo(errPkiMessage);
            return result;
        }
        // The info is cast to RACertResponseVO. Spring's copyProperties copies its same-named
        // readable properties into the UserCertInfo that genKeyRecRepContent consumes.
        RACertResponseVO raCertResponseVO = (RACertResponseVO) recoveryResult.getInfo();
        UserCertInfo userCertInfo = new UserCertInfo();
        BeanUtils.copyProperties(raCertResponseVO, userCertInfo);
        // Like the other failures, this one builds a failure KeyRecRepContent with the
        // KEY_RECOVERY_REP body type.
        if (null == userCertInfo.getExtraCertsP7b()) {
            logger.debug("签发申请处理 ==========" + " 4.3. 用户CA证书链为空");
            // 生成新的certRepMessage
            KeyRecRepContent certRepMessage = PKIMessageHelper.genFailKeyRecRepContent(ErrorEnum.CA_CERTS_NOT_EXIST.getCode()
                    , ErrorEnum.CA_CERTS_NOT_EXIST.getDesc());
            // 生成新的certRepPkiMessage
            PKIMessage certRepPkiMessage = PKIMessageHelper.generatePKIMessage(sender, recipient,
                    PKIBody.TYPE_KEY_RECOVERY_REP, recipNonce, senderNonce, tranID, certRepMessage, null);
            result.setInfo(certRepPkiMessage);
            return result;
        }
        // Both the signing and the encryption certificate are required; having only one of them is
        // answered with SIGN_CERT_OR_ENC_CERT_IS_EMPTY.
        if (null == userCertInfo.getSignCert() || null == userCertInfo.getEncCert()) {
            logger.info("密钥恢复申请处理 ==========" + " 4.3. 用户证书或加密证书为空");
            // 生成新的错误KeyRecRepContent
            KeyRecRepContent failKeyRecRepContent = PKIMessageHelper.genFailKeyRecRepContent(
                    ErrorEnum.SIGN_CERT_OR_ENC_CERT_IS_EMPTY.getCode(), ErrorEnum.SIGN_CERT_OR_ENC_CERT_IS_EMPTY.getDesc());
            PKIMessage errPkiMessage = PKIMessageHelper.generatePKIMessage(sender, recipient,
                    PKIBody.TYPE_KEY_RECOVERY_REP, recipNonce, senderNonce, tranID, failKeyRecRepContent, null);
            result.setInfo(errPkiMessage);
            return result;
        }

        //KeyRecRepContent封装
        logger.info("密钥恢复申请处理 ==========" + " 5. 将密钥恢复对象证书KeyRecRepContent结构体");
        KeyRecRepContent keyRecRepContent = null;
        try {
            // Any exception while building the content is answered with
            // GEN_KEY_RECOVERY_REP_EXCEPTION rather than propagated.
            keyRecRepContent = PKIMessageHelper.genKeyRecRepContent(userCertInfo);
        } catch (Exception e) {
            logger.error("封装密钥恢复返回对象KeyRecRepContent异常", e);
            // 生成新的错误KeyRecRepContent
            KeyRecRepContent failKeyRecRepContent = PKIMessageHelper.genFailKeyRecRepContent(
                    ErrorEnum.GEN_KEY_RECOVERY_REP_EXCEPTION.getCode(), ErrorEnum.GEN_KEY_RECOVERY_REP_EXCEPTION.getDesc());
            // 生成新的PKIMessage
            PKIMessage errPkiMessage = PKIMessageHelper.generatePKIMessage(sender, recipient,
                    PKIBody.TYPE_KEY_RECOVERY_REP, recipNonce, senderNonce, tranID, failKeyRecRepContent, null);
            result.setInfo(errPkiMessage);
            return result;
        }

        // 生成新的PKIMessage
        logger.info("密钥恢复申请处理 ==========" + " 6. 封装PKIMessage结构体");
        // Unlike the failure responses, this call also passes the CA chain P7B that was checked
        // above.
        PKIMessage repPkiMessage = PKIMessageHelper.generatePKIMessage(sender, recipient,
                PKIBody.TYPE_KEY_RECOVERY_REP, recipNonce, senderNonce, tranID, keyRecRepContent, null, userCertInfo.getExtraCertsP7b());
        result.setInfo(repPkiMessage);
        logger.info("密钥恢复申请处理 ==========" + " 【结束】");
        return result;
    }
}
