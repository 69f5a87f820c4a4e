/*
 * Handles a CMP certificate-confirmation message from the normal platform. It first checks the
 * message structure and the required header fields (both nonces, protection algorithm, transaction
 * ID). It then finds the transaction in the shared header map, reads the signing serial number
 * from the JSON free text and fetches the sender's public key. After verifying the protection, it
 * requires a cert-confirm body. Finally it reports acceptance or rejection to certApplyService and
 * removes the transaction from both shared maps. Structural faults throw PKIMessageException,
 * later problems return a Result error, and missing free text or a failed certificate lookup
 * returns a failure PKIMessage as the result's info.
 */
package com.ralvalor.pki.ra.openapi.normal.handler;

import com.ralvalor.pki.ra.core.common.Result;
import com.ralvalor.pki.ra.core.commonenum.ErrorEnum;
import com.ralvalor.pki.ra.core.util.json.JsonUtils;
import com.ralvalor.pki.ra.cache.bean.BaseCMPInfo;
import com.ralvalor.pki.ra.openapi.core.common.FreeText;
import com.ralvalor.pki.ra.openapi.core.common.PKIMessageException;
import com.ralvalor.pki.ra.openapi.core.constant.SdkCommonVariable;
import com.ralvalor.pki.ra.openapi.core.handler.ICmpMessageHandler;
import com.ralvalor.pki.ra.openapi.core.helper.PKIMessageHelper;
import com.ralvalor.pki.ra.service.manager.certapply.CertApplyService;
import com.ralvalor.pki.ra.service.manager.certapply.bean.ApplyVariable;
import com.ralvalor.pki.ra.service.manager.customer.CustomerSysService;

import java.io.IOException;
import java.security.PublicKey;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.cmp.CertConfirmContent;
import org.bouncycastle.asn1.cmp.CertRepMessage;
import org.bouncycastle.asn1.cmp.PKIBody;
import org.bouncycastle.asn1.cmp.PKIFreeText;
import org.bouncycastle.asn1.cmp.PKIHeader;
import org.bouncycastle.asn1.cmp.PKIMessage;
import org.bouncycastle.asn1.cmp.PKIStatus;
import org.bouncycastle.asn1.cmp.RevRepContent;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.GeneralName;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * <p>
 *     normal平台 确认消息处理（RA提供的接口）
 * </p>
 */
@Component("cmpNormalConfirmReqHandler")
public class CmpNormalConfirmReqHandler implements ICmpMessageHandler {

    private final Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * Records the confirmation outcome against the application found for the transaction.
     */
    @Autowired
    CertApplyService certApplyService;
    /**
     * Resolves the sender's public key from its system number and signing serial number.
     */
    @Autowired
    CustomerSysService customerSysService;

    @Override
    public Result handleMessage(PKIMessage pkiMessage, boolean authenticated) throws PKIMessageException, IOException {
        logger.info("RA证书确认消息 ========== 【开始】");
        Result result = new Result();

        logger.info("RA证书确认消息 ========== 1. 获取PkiMessage消息结构");
        //1. 获取PkiMessage消息结构
        PKIMessage confirmPkiMessage = PKIMessage.getInstance(pkiMessage);
        // getInstance returns a PKIMessage argument as it is and null for null input, so this
        // check fires only when the argument is null.
        if (confirmPkiMessage == null) {
            String errMsg = "RA证书确认消息 ========== No pkiMessage response message.";
            logger.info(errMsg);
            throw new PKIMessageException(errMsg);
        }

        logger.info("RA证书确认消息 ========== 2. 获取PkiMessage消息头PKIHeader");
        //2. 获取PkiMessage消息头PKIHeader
        PKIHeader header = confirmPkiMessage.getHeader();
        if (header == null) {
            String errMsg = "RA证书确认消息 ========== No header in response message.";
            logger.info(errMsg);
            throw new PKIMessageException(errMsg);
        }
        //发送者的DN
        GeneralName sender = header.getSender();
        //接收者的DN
        GeneralName recipient = header.getRecipient();
        // These defaults are overwritten inside the try; a nonce absent from the header becomes
        // null and is rejected below.
        byte[] normalRecipNonce = new byte[0];
        byte[] normalSenderNonce = new byte[0];
        String normalTranID = null;
        AlgorithmIdentifier protectionAlg = null;
        try {
            //接收方的临时数
            normalRecipNonce = header.getRecipNonce() == null ? null : header.getRecipNonce().getOctets();
            //发送方的临时数
            normalSenderNonce = header.getSenderNonce() == null ? null : header.getSenderNonce().getOctets();
            // The transaction ID bytes are decoded with the platform default charset, and the
            // string is the key for both headerMap and normalMap.
            normalTranID = header.getTransactionID() == null ? null : new String(header.getTransactionID().getOctets());
            //获取签名信息
            protectionAlg = header.getProtectionAlg();
        } catch (Exception e) {
            String errMsg = "RA证书确认消息 ========== No header in response message.";
            logger.info(errMsg);
            throw new PKIMessageException(errMsg, e);
        }

        // All four values are mandatory; an empty or whitespace-only transaction ID is treated as
        // missing.
        if (normalRecipNonce == null || normalSenderNonce == null || protectionAlg == null || StringUtils.isBlank(normalTranID)) {
            String errMsg = "RA证书确认消息 ========== 确认消息接口中必填项有空值";
            logger.info(errMsg);
            throw new PKIMessageException(errMsg);
        }

        // Shared map from transaction ID to the stored CMP info; an unknown ID returns
        // CMP_TRAN_ID_IS_NOT_EXIST without building a PKI reply.
        Map<String, Object> headerMap = SdkCommonVariable.getHeaderMap();
        //通过事务id判断是否存在对应的事务id
        BaseCMPInfo baseCMPInfo = (BaseCMPInfo) headerMap.get(normalTranID);
        if (null == baseCMPInfo) {
            logger.info("RA证书确认消息 ========== 不存在对应的事务ID tranId:{}", normalTranID);
            result.setError(ErrorEnum.CMP_TRAN_ID_IS_NOT_EXIST);
            return result;
        }
        //获取扩展信息，解析签名序列号
        FreeText freeText = null;
        PKIFreeText pkiFreeText = header.getFreeText();
        // Only the first free-text string is read, parsed as JSON into FreeText to obtain the
        // signing serial number.
        if (pkiFreeText != null) {
            String freeTestStr = pkiFreeText.getStringAt(0).getString();
            freeText = JsonUtils.json2Object(freeTestStr, FreeText.class);
        }
        // Missing free text is answered with a revocation-response PKIMessage with fail content
        // and id -1, placed in the result's info rather than as an error.
        if (freeText == null) {
            logger.info("RA证书确认消息 ========== PKI消息体中不包含sn信息");
            //封装RA错误：PKI消息体中不包含sn信息
            RevRepContent revRepContent = PKIMessageHelper.genFailRevRepContent(-1l, ErrorEnum.PKI_MESSAGE_NOT_CONTENT_REVOKE_INFO.code, ErrorEnum.PKI_MESSAGE_NOT_CONTENT_REVOKE_INFO.desc);
            //生成PKI消息结构返回给发送者normal
            PKIMessage errPkiMessage = PKIMessageHelper.generatePKIMessage(sender, recipient, PKIBody.TYPE_REVOCATION_REP, normalRecipNonce, normalSenderNonce, normalTranID, revRepContent, null);
            result.setInfo(errPkiMessage);
            return result;
        }
        //获取扩展信息中的签名序列号
        String signSn = freeText.getSignSn();

        // The sender name's string form serves as the system number for the certificate lookup and
        // is also passed to issueUserCertResp.
        String normalSender = sender.getName().toString();

        //通过第三方系统标识确认第三方的证书
        Result certResult = customerSysService.getSysCertBySysNumber(normalSender, signSn);
        // On success the lookup result's info is cast to the sender's PublicKey.
        if (certResult.isSuccess()) {
            //如果存在系统标识的客户端实体
            PublicKey publicKey = (PublicKey) certResult.getInfo();

            //3. 验证cmp消息的header和签名的正确性
            logger.info("RA证书确认消息 ========== 3. 验证cmp消息的header和签名的正确性");
            DERBitString protectData = confirmPkiMessage.getProtection();
            if (protectData == null) {
                String errMsg = "RA证书确认消息 ========== No protection in message.";
                logger.info(errMsg);
                throw new PKIMessageException(errMsg);
            }
            // The protected bytes come from the received message, the same object as
            // confirmPkiMessage, and are checked with the header against the protection value.
            byte[] sourceData = PKIMessageHelper.getProtectedBytes(pkiMessage);
            Result checkResult = PKIMessageHelper.checkCmpHeaderAndSign(publicKey, header, protectData.getBytes(), sourceData, protectionAlg, null);
            if (!checkResult.isSuccess()) {
                logger.info("RA证书确认消息 ========== 3.1 验证cmp消息的header和签名错误 原因：" + JsonUtils.object2Json(checkResult));
                result.setError(checkResult.getError());
                return result;
            }

            // 4. 获取cmp消息的消息体内容
            //PKI消息体
            PKIBody body = confirmPkiMessage.getBody();
            if (body == null) {
                logger.info("RA证书确认消息 ========== 没有对应的PKI消息体");
                //封装RA错误：没有对应的PKI消息体
                result.setError(ErrorEnum.NO_PKI_BODY_FOR_RECEIVED);
                return result;
            }
            // TYPE_CERT_CONFIRM has the value 24, which is the value the log text refers to.
            if (body.getType() != PKIBody.TYPE_CERT_CONFIRM) {
                logger.info("RA证书确认消息 ========== PKI消息体的类型不是24");
                //封装RA错误：PKI消息体的类型不是24
                result.setError(ErrorEnum.CONFIRM_CERT_PKI_BODY_TAG_NOT_24);
                return result;
            }
            CertConfirmContent confirmContent = (CertConfirmContent) body.getContent();
            if (confirmContent == null) {
                logger.info("RA证书确认消息 ========== PKI消息中CertConfirmContent为空");
                //封装RA错误：PKI消息中CertConfirmContent为空
                result.setError(ErrorEnum.PKI_BODY_CERT_CONFIRM_CONTENT_IS_EMPTY);
                return result;
            }

            // 5. 调用确认方法 返回确认结果
            logger.info("RA证书确认消息 ========== RA接收到normal发送的关于请求事务id为[" + normalTranID + "]的消息确认请求");
            // Shared map from transaction ID to application number, which selects the application
            // to update.
            Map<String, String> normalMap = ApplyVariable.getNormalMap();
            String applyNo = normalMap.get(normalTranID);
            logger.info("RA证书确认消息 ========== " + "的applyNo: " + applyNo);
            boolean accepted = PKIMessageHelper.isCertAccepted(confirmContent);
            // A rejected certificate is reported as an issue failure, as the error message handler does.
            Result ackResult = accepted ? certApplyService.issueUserCertResp(applyNo, normalSender, true)
                    : certApplyService.genErrorMsgContent(applyNo, PKIStatus.REJECTION, "第三方系统拒绝接收证书", true);
            // A failed update returns before the removals below, so the transaction stays in both
            // maps.
            if (!ackResult.isSuccess()) {
                logger.info("RA证书确认消息 ==========  RA证书确认消息请求错误 " + JsonUtils.object2Json(ackResult));
                result.setErrorBean(ackResult.getErrorBean());
                return result;
            }
            // Removing the ID from both maps closes the transaction; a repeated confirmation with
            // the same ID then gets CMP_TRAN_ID_IS_NOT_EXIST.
            normalMap.remove(normalTranID);
            headerMap.remove(normalTranID);
            logger.info("RA证书确认消息 ========== 【结束】");
            // A successful confirmation returns a Result with no info or error set.
            return result;
        } else {
            logger.info("RA证书确认消息 ========== 通过第三方系统标识确认第三方的证书错误 原因：" + JsonUtils.object2Json(certResult));
            //封装RA错误：通过第三方系统标识确认第三方的证书错误
            CertRepMessage certRepMessage = PKIMessageHelper.genFailCertResponse(-1L, certResult.getError().code, certResult.getError().desc);
            PKIMessage errPkiMessage = PKIMessageHelper.generatePKIMessage(sender, recipient, PKIBody.TYPE_INIT_REP, normalRecipNonce, normalSenderNonce, normalTranID, certRepMessage, null);
            result.setInfo(errPkiMessage);
            return result;
        }
    }

}
