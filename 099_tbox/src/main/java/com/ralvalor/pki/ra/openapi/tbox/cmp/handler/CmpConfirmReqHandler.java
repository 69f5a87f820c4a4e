/*
 * Handles a CMP certConfirm message (body type 24) sent by a TBox. It first checks that the header
 * has both nonces, a protection algorithm and a transaction ID, and missing header parts throw
 * PKIMessageException. It then loads the transaction's cached BaseCMPInfo and verifies the
 * protection with PKIMessageHelper. Verification uses the first extra certificate's public key
 * when extra certificates are present, along with the cached shared key. Next it takes the apply
 * number recorded for the transaction and reports acceptance or rejection to CertApplyService.
 * Failures after the header checks are returned as a Result carrying an ErrorEnum. The cached CMP
 * info is removed only when the service call succeeds.
 */
package com.ralvalor.pki.ra.openapi.tbox.cmp.handler;

import com.ralvalor.ca.utils.SdkCertUtils;
import com.ralvalor.pki.ra.cache.RaSdkCache;
import com.ralvalor.pki.ra.cache.bean.BaseCMPInfo;
import com.ralvalor.pki.ra.core.common.Result;
import com.ralvalor.pki.ra.core.commonenum.ErrorEnum;
import com.ralvalor.pki.ra.core.util.json.JsonUtils;
import com.ralvalor.pki.ra.openapi.core.common.PKIMessageException;
import com.ralvalor.pki.ra.openapi.core.handler.ICmpMessageHandler;
import com.ralvalor.pki.ra.openapi.core.helper.PKIMessageHelper;
import com.ralvalor.pki.ra.service.manager.certapply.CertApplyService;

import java.security.PublicKey;
import java.security.cert.X509Certificate;

import org.apache.commons.lang3.StringUtils;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.cmp.CMPCertificate;
import org.bouncycastle.asn1.cmp.CertConfirmContent;
import org.bouncycastle.asn1.cmp.PKIBody;
import org.bouncycastle.asn1.cmp.PKIHeader;
import org.bouncycastle.asn1.cmp.PKIMessage;
import org.bouncycastle.asn1.cmp.PKIStatus;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

/**
 * @Description: 确认消息处理器
 */

@Component("cmpConfirmReqHandler")
public class CmpConfirmReqHandler implements ICmpMessageHandler {
    private final Logger logger = LoggerFactory.getLogger(this.getClass());
    @Autowired
    CertApplyService certApplyService;
    @Autowired
    RaSdkCache raSdkCache;

    /**
     * The cache lookups and the CertApplyService call below run inside one Spring-managed
     * transaction.
     */
    @Override
    @Transactional()
    public Result handleMessage(PKIMessage pkiMessage, boolean authenticated) throws PKIMessageException {
        logger.info("RA证书确认消息 ========== 【开始】");
        Result result = new Result();
        logger.info("RA证书确认消息 ========== 1. 获取PkiMessage消息结构");
        // PKIMessage.getInstance returns a PKIMessage argument unchanged and returns null for
        // null, so this check only catches a null input.
        PKIMessage confirmPkiMessage = PKIMessage.getInstance(pkiMessage);
        if (confirmPkiMessage == null) {
            String errMsg = "RA证书确认消息 ========== No pkiMessage response message.";
            logger.info(errMsg);
            throw new PKIMessageException(errMsg);
        }
        logger.info("RA证书确认消息 ========== 2. 获取PkiMessage消息头PKIHeader");
        PKIHeader header = confirmPkiMessage.getHeader();
        if (header == null) {
            String errMsg = "RA证书确认消息 ========== No header in response message.";
            logger.info(errMsg);
            throw new PKIMessageException(errMsg);
        }
        header.getSender();
        header.getRecipient();
        // These empty arrays are placeholders; the try block overwrites them, with null where the
        // header lacks the field.
        byte[] tboxRecipNonce = new byte[0];
        byte[] tboxSenderNonce = new byte[0];
        String tboxTranID = null;
        AlgorithmIdentifier protectionAlg = null;
        try {
            tboxRecipNonce = header.getRecipNonce() == null ? null : header.getRecipNonce().getOctets();
            tboxSenderNonce = header.getSenderNonce() == null ? null : header.getSenderNonce().getOctets();
            // The transaction ID octets are decoded with the platform default charset. They must
            // decode to the same text that was passed to the random-nonce endpoint, or the cache
            // lookup below finds nothing.
            tboxTranID = header.getTransactionID() == null ? null : new String(header.getTransactionID().getOctets());
            protectionAlg = header.getProtectionAlg();
        } catch (Exception e) {
            String errMsg = "RA证书确认消息 ========== No header in response message.";
            logger.info(errMsg);
            throw new PKIMessageException(errMsg, e);
        }
        // A missing nonce, protection algorithm or blank transaction ID is a structural error and
        // is thrown rather than returned as a Result.
        if (tboxRecipNonce == null || tboxSenderNonce == null || protectionAlg == null || StringUtils.isBlank(tboxTranID)) {
            String errMsg = "RA证书确认消息 ========== 确认消息接口中必填项有空值";
            logger.info(errMsg);
            throw new PKIMessageException(errMsg);
        }
        // No entry means no nonce was requested for this ID, or a confirm or error message for it
        // has already completed and removed the entry.
        BaseCMPInfo baseCMPInfo = raSdkCache.getRaOpenApiCmpInfo(tboxTranID);
        if (baseCMPInfo == null) {
            logger.info("RA证书确认消息 ========== 不存在对应的事务ID tranId:{}", tboxTranID);
            result.setError(ErrorEnum.CMP_TRAN_ID_IS_NOT_EXIST);
            return result;
        }
        PublicKey publicKey = null;
        // 消息中带有extraCerts时从第一张证书中获取验签公钥
        if (confirmPkiMessage.getExtraCerts() != null) {
            try {
                CMPCertificate[] extraCerts = confirmPkiMessage.getExtraCerts();
                // Only the first extra certificate is used. An empty extraCerts array makes
                // extraCerts[0] throw, and that lands in the catch as
                // THE_PKIMESSAGE_HEADER_NO_EXTRACERTS.
                X509Certificate cert = SdkCertUtils.convertDerCertToCert(extraCerts[0].getEncoded());
                publicKey = cert.getPublicKey();
            } catch (Exception e) {
                logger.error("RA证书确认消息 ========== 消息体中未包含验证证书");
                result.setError(ErrorEnum.THE_PKIMESSAGE_HEADER_NO_EXTRACERTS);
                return result;
            }
        }
        DERBitString protectData = confirmPkiMessage.getProtection();
        if (protectData == null) {
            String errMsg = "RA证书确认消息 ========== No protection in response message.";
            logger.info(errMsg);
            throw new PKIMessageException(errMsg);
        }
        // The bytes to verify are taken from the original message object, which getInstance
        // returned unchanged.
        byte[] sourceData = PKIMessageHelper.getProtectedBytes(pkiMessage);
        logger.info("RA证书确认消息 ========== 3. 验证cmp消息的header和签名的正确性");
        // publicKey is still null when the message carries no extra certificates. The cached
        // shared key is passed alongside it for PKIMessageHelper to check against.
        Result checkResult = PKIMessageHelper.checkCmpHeaderAndSign(publicKey, header, protectData.getBytes(), sourceData, protectionAlg,
                baseCMPInfo.getSharedKey());
        if (!checkResult.isSuccess()) {
            logger.info("RA证书确认消息 ========== 3.1 验证cmp消息的header和签名错误 原因：{}", JsonUtils.object2Json(checkResult));
            result.setError(checkResult.getError());
            return result;
        }
        // 获取cmp消息体
        PKIBody body = confirmPkiMessage.getBody();
        String applyNo;
        // 验证PKI消息类型
        if (body == null) {
            logger.info("RA证书确认消息 ========== 没有对应的PKI消息体");
            result.setError(ErrorEnum.NO_PKI_BODY_FOR_RECEIVED);
            return result;
        }
        // PKIBody.TYPE_CERT_CONFIRM is 24, so any other body type, such as an error message, is
        // refused here.
        if (body.getType() != PKIBody.TYPE_CERT_CONFIRM) {
            logger.info("RA证书确认消息 ========== PKI消息体的类型不是24");
            result.setError(ErrorEnum.CONFIRM_CERT_PKI_BODY_TAG_NOT_24);
            return result;
        }
        // 获取证书确认内容
        CertConfirmContent confirmContent = (CertConfirmContent) body.getContent();
        if (confirmContent == null) {
            logger.info("RA证书确认消息 ========== PKI消息中CertConfirmContent为空");
            result.setError(ErrorEnum.PKI_BODY_CERT_CONFIRM_CONTENT_IS_EMPTY);
            return result;
        }
        logger.info("RA证书确认消息 ========== RA接收到TBox发送的关于请求事务id为[{}}]的消息确认请求", tboxTranID);

        // removeTboxTransId returns the apply number recorded for this transaction and drops that
        // mapping before the service is called.
        applyNo = raSdkCache.removeTboxTransId(tboxTranID);
        boolean accepted = PKIMessageHelper.isCertAccepted(confirmContent);
        // The third argument of issueUserCertResp is isOnline; a rejected certificate is reported as
        // an issue failure, as the error message handler does.
        Result ackResult = accepted ? certApplyService.issueUserCertResp(applyNo, "V2X", true)
                : certApplyService.genErrorMsgContent(applyNo, PKIStatus.REJECTION, "TBox拒绝接收证书", true);
        // On failure the cached CMP info is left in place and a confirm-specific error replaces
        // the service's own error.
        if (!ackResult.isSuccess()) {
            logger.info("RA证书确认消息 ==========  RA证书确认消息请求错误：{}", JsonUtils.object2Json(ackResult));
            result.setError(ErrorEnum.RA_SERVICE_RETURN_ISSUE_CERT_CONFIRM_ERROR);
            return result;
        }
        logger.info("RA证书确认消息 ========== 【结束】");
        // Removing the entry means a repeated confirm for the same ID now gets
        // CMP_TRAN_ID_IS_NOT_EXIST.
        raSdkCache.removeRaOpenApiCmpInfo(tboxTranID);
        return result;
    }
}
