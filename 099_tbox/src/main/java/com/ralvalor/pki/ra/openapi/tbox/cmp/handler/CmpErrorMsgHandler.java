/*
 * Handles a CMP error message (body type 23) sent by a TBox to report a failure in a certificate
 * transaction. It uses the same header checks, cache lookup and protection verification as the
 * confirm handler. Unlike that handler, a missing protection value is returned as
 * TBOX_ERROR_MES_REQ_PARAMS_ERROR instead of thrown. It then takes the transaction's apply number
 * and reads an error code and text from the ErrorMsgContent. Defaults are used when the message
 * omits them. The result is passed to CertApplyService.genErrorMsgContent. The cached CMP info is
 * removed only after that call succeeds.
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
import org.bouncycastle.asn1.cmp.ErrorMsgContent;
import org.bouncycastle.asn1.cmp.PKIBody;
import org.bouncycastle.asn1.cmp.PKIHeader;
import org.bouncycastle.asn1.cmp.PKIMessage;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

/**
 * @Description: 错误消息处理器
 */

@Component("cmpErrorMsgHandler")
public class CmpErrorMsgHandler implements ICmpMessageHandler {
    protected Logger logger = LoggerFactory.getLogger(this.getClass());

    @Autowired
    CertApplyService certApplyService;

    @Autowired
    RaSdkCache raSdkCache;

    /**
     * The cache lookups and the error report to CertApplyService run in one Spring-managed
     * transaction.
     */
    @Override
    @Transactional
    public Result handleMessage(PKIMessage pkiMessage, boolean authenticated) throws PKIMessageException {
        logger.info("RA证书错误消息 ========== 【开始】");
        Result result = new Result();

        // 1. 获取cmp消息
        logger.info("RA证书错误消息 ========== 1. 获取PkiMessage消息结构");
        // getInstance returns an existing PKIMessage unchanged and null for null, so this only
        // rejects a null argument.
        PKIMessage errorMessage = PKIMessage.getInstance(pkiMessage);
        if (errorMessage == null) {
            String errMsg = "RA证书错误消息 ========== No pkiMessage response message.";
            logger.info(errMsg);
            throw new PKIMessageException(errMsg);
        }
        logger.info("RA证书错误消息 ========== 2. 获取PkiMessage消息头PKIHeader");
        PKIHeader header = errorMessage.getHeader();
        if (header == null) {
            String errMsg = "RA证书错误消息 ========== No header in response message.";
            logger.info(errMsg);
            throw new PKIMessageException(errMsg);
        }
        header.getSender();
        header.getRecipient();
        byte[] tboxRecipNonce = new byte[0];
        byte[] tboxSenderNonce = new byte[0];
        String tboxTranID = null;
        AlgorithmIdentifier protectionAlg = null;
        try {
            // The try block replaces the empty placeholders, using null where the header omits a
            // field.
            tboxRecipNonce = header.getRecipNonce() == null ? null : header.getRecipNonce().getOctets();
            tboxSenderNonce = header.getSenderNonce() == null ? null : header.getSenderNonce().getOctets();
            // Decoded with the platform default charset. The result must equal the transaction ID
            // string used with the random-nonce endpoint for the lookup below to succeed.
            tboxTranID = header.getTransactionID() == null ? null : new String(header.getTransactionID().getOctets());
            protectionAlg = header.getProtectionAlg();
        } catch (Exception e) {
            String errMsg = "RA证书错误消息 ========== No header in response message.";
            logger.info(errMsg);
            throw new PKIMessageException(errMsg, e);
        }
        // Missing nonces, a missing algorithm or a blank transaction ID throw, so the caller sees
        // an exception rather than a Result.
        if (tboxRecipNonce == null || tboxSenderNonce == null || protectionAlg == null || StringUtils.isBlank(tboxTranID)) {
            String errMsg = "RA证书错误消息 ========== 错误消息接口中必填项有空值";
            logger.info(errMsg);
            throw new PKIMessageException(errMsg);
        }
        // A missing entry means no nonce was issued for this ID, or the transaction was already
        // closed by a confirm or error message.
        BaseCMPInfo baseCMPInfo = raSdkCache.getRaOpenApiCmpInfo(tboxTranID);
        if (baseCMPInfo == null) {
            logger.info("RA证书错误消息 ========== 不存在对应的事务ID tranId:{}", tboxTranID);
            result.setError(ErrorEnum.CMP_TRAN_ID_IS_NOT_EXIST);
            return result;
        }
        PublicKey publicKey = null;
        // 消息中带有extraCerts时从第一张证书中获取验签公钥
        if (errorMessage.getExtraCerts() != null) {
            try {
                CMPCertificate[] extraCerts = errorMessage.getExtraCerts();
                // Only the first extra certificate supplies the key. An empty array makes
                // extraCerts[0] throw, which is reported as THE_PKIMESSAGE_HEADER_NO_EXTRACERTS.
                X509Certificate cert = SdkCertUtils.convertDerCertToCert(extraCerts[0].getEncoded());
                publicKey = cert.getPublicKey();
            } catch (Exception e) {
                logger.error("RA证书错误消息 ========== 消息体中未包含验证证书");
                result.setError(ErrorEnum.THE_PKIMESSAGE_HEADER_NO_EXTRACERTS);
                return result;
            }
        }
        logger.info("RA证书错误消息 ========== 3. 验证cmp消息的header和签名的正确性");
        DERBitString protectData = errorMessage.getProtection();
        // Here a missing protection value is returned as a request-parameter error rather than
        // thrown.
        if (protectData == null) {
            logger.info("RA证书错误消息 ========== 消息中没有protection");
            result.setError(ErrorEnum.TBOX_ERROR_MES_REQ_PARAMS_ERROR);
            return result;
        }
        byte[] sourceData = PKIMessageHelper.getProtectedBytes(pkiMessage);
        // With no extra certificates publicKey is null, and the cached shared key is also supplied
        // for PKIMessageHelper's check.
        Result checkResult = PKIMessageHelper.checkCmpHeaderAndSign(publicKey, header, protectData.getBytes(), sourceData, protectionAlg,
                baseCMPInfo.getSharedKey());
        if (!checkResult.isSuccess()) {
            logger.info("RA证书错误消息 ========== 3.1 验证cmp消息的header和签名错误 原因：{}", JsonUtils.object2Json(checkResult));
            result.setError(checkResult.getError());
            return result;
        }
        // 获取cmp消息体
        PKIBody body = errorMessage.getBody();
        String applyNo;
        ErrorMsgContent errorMsgContent;
        // 验证PKI消息类型
        if (body == null) {
            logger.info("RA证书错误消息 ========== 没有对应的PKI消息体");
            result.setError(ErrorEnum.NO_PKI_BODY_FOR_RECEIVED);
            return result;
        }
        // PKIBody.TYPE_ERROR is 23; a certConfirm body (24) sent here is refused.
        if (body.getType() != PKIBody.TYPE_ERROR) {
            logger.info("RA证书错误消息 ========== PKI消息体的类型不是23");
            result.setError(ErrorEnum.ERROR_MSG_PKI_BODY_TAG_NOT_23);
            return result;
        }
        // The transaction's apply number is taken and its mapping dropped before the error content
        // is parsed or reported.
        applyNo = raSdkCache.removeTboxTransId(tboxTranID);
        // 解析错误码和错误信息
        errorMsgContent = (ErrorMsgContent) body.getContent();
        try {
            // An absent error code becomes the default 111111; a present code of 5 is passed as 5.
            // BigInteger.intValue keeps only the low 32 bits of larger values.
            int errorCode = errorMsgContent.getErrorCode() == null ? 111111 : errorMsgContent.getErrorCode().getValue().intValue();
            String errorMsg = errorMsgContent.getErrorDetails() == null ? "RA自定义Tbox返回的错误消息" :
                    errorMsgContent.getErrorDetails().getStringAt(0).getString();
            logger.info("RA证书错误消息 ========== 错误码:[{}] 错误消息：[{}]", errorCode, errorMsg);
            Result errResult = certApplyService.genErrorMsgContent(applyNo, errorCode, errorMsg, true);
            // A service failure is reported as an error-message-specific code, and the cached CMP
            // info is kept.
            if (!errResult.isSuccess()) {
                logger.info("RA证书错误消息 ==========  证书确认消息请求错误:{}", JsonUtils.object2Json(errResult));
                result.setError(ErrorEnum.RA_SERVICE_RETURN_ISSUE_CERT_ERRORMSG_ERROR);
                return result;
            }
        } catch (Exception e) {
            logger.error("RA证书错误消息 ========== 解析Tbox的错误消息时异常", e);
            result.setError(ErrorEnum.TBOX_ERROR_MES_REQ_PARAMS_ERROR);
            return result;
        }
        logger.info("RA证书错误消息 ========== 【结束】");
        // The returned Result carries no info payload on success.
        result.setInfo(null);
        // Only the success path removes the cached entry, so later messages with this ID get
        // CMP_TRAN_ID_IS_NOT_EXIST.
        raSdkCache.removeRaOpenApiCmpInfo(tboxTranID);
        return result;
    }
}
