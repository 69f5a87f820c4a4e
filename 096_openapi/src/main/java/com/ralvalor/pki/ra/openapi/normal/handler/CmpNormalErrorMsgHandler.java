/*
 * Handles an incoming CMP error message, the PKIMessage whose body is of the error type. It first
 * reads the header's nonces, transaction ID and protection algorithm, then uses the transaction ID
 * to find the matching cached header state. It then uses the sender name and the signing serial
 * from the free text to look up the sender's public key, and checks the protection signature. It
 * passes the carried error code and text to CertApplyService for the application tied to that
 * transaction. On success it removes that transaction's entries from the shared static maps.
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

import java.security.PublicKey;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.cmp.CertRepMessage;
import org.bouncycastle.asn1.cmp.ErrorMsgContent;
import org.bouncycastle.asn1.cmp.PKIBody;
import org.bouncycastle.asn1.cmp.PKIFreeText;
import org.bouncycastle.asn1.cmp.PKIHeader;
import org.bouncycastle.asn1.cmp.PKIMessage;
import org.bouncycastle.asn1.cmp.RevRepContent;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.GeneralName;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 错误消息
 */
@Component("cmpNormalErrorMsgHandler")
public class CmpNormalErrorMsgHandler implements ICmpMessageHandler{

    /**
     * Not static, so getClass() names the runtime class in the log output.
     */
    protected Logger logger = LoggerFactory.getLogger(getClass());

    @Autowired
    CertApplyService certApplyService;
    @Autowired
    CustomerSysService customerSysService;

    /**
     * Returns early with an error Result, or with a reply PKIMessage in info, on each failed
     * check; the authenticated flag is not consulted, because protection is always verified here.
     */
    @Override
    public Result handleMessage(PKIMessage pkiMessage, boolean authenticated) throws PKIMessageException {
        logger.info("RA证书错误消息 ========== 【开始】");
        Result result = new Result();

        //1. 获取PkiMessage消息结构
        logger.info("RA证书错误消息 ========== 1. 获取PkiMessage消息结构");
        PKIMessage errorMessage = PKIMessage.getInstance(pkiMessage);
        if(errorMessage == null) {
            String errMsg = "RA证书错误消息 ========== No pkiMessage response message.";
            logger.info(errMsg);
            throw new PKIMessageException(errMsg);
        }

        //2. 获取PkiMessage消息头PKIHeader
        logger.info("RA证书错误消息 ========== 2. 获取PkiMessage消息头PKIHeader");
        PKIHeader header = errorMessage.getHeader();
        if (header == null) {
            String errMsg = "RA证书错误消息 ========== No header in response message.";
            logger.info(errMsg);
            throw new PKIMessageException(errMsg);
        }

        //3. 采集发送者、接收方、随机数、消息转换算法
        GeneralName sender = header.getSender();
        GeneralName recipient = header.getRecipient();

        // These empty defaults are always replaced in the try block below, either by octets or by
        // null, so an empty nonce cannot reach the required-field check from here.
        byte[] normalRecipNonce = new byte[0];
        byte[] normalSenderNonce = new byte[0];
        String normalTranID = null;
        AlgorithmIdentifier  protectionAlg = null;
        try{
            normalRecipNonce = header.getRecipNonce() == null ? null : header.getRecipNonce().getOctets();
            normalSenderNonce = header.getSenderNonce() == null ? null : header.getSenderNonce().getOctets();
            // The transaction ID bytes are decoded with the platform default charset; this string
            // becomes the key into headerMap and normalMap.
            normalTranID = header.getTransactionID() == null ? null : new String(header.getTransactionID().getOctets());
            protectionAlg = header.getProtectionAlg();
        }catch (Exception e){
            String errMsg = "RA证书错误消息 ========== No header in response message.";
            logger.info(errMsg);
            throw new PKIMessageException(errMsg, e);
        }

        // An absent nonce, an absent algorithm, or a blank transaction ID (for example "  ") ends
        // processing with an exception instead of a reply.
        if (normalRecipNonce == null || normalSenderNonce == null || protectionAlg == null || StringUtils.isBlank(normalTranID)){//校验参数信息
            String errMsg = "RA证书错误消息 ========== 错误消息接口中必填项有空值";
            logger.info(errMsg);
            throw new PKIMessageException(errMsg);
        }

        //3.根据返回的事务ID获取SDK缓存的BaseCMPInfo
        Map<String, Object> headerMap = SdkCommonVariable.getHeaderMap();
        // The transaction must already be recorded in the shared header map; an unknown ID returns
        // an error without building a reply message.
        BaseCMPInfo baseCMPInfo = (BaseCMPInfo) headerMap.get(normalTranID);
        if(baseCMPInfo == null){
            logger.info("RA证书错误消息 ========== 不存在对应的事务ID tranId:{}",normalTranID);
            result.setError(ErrorEnum.CMP_TRAN_ID_IS_NOT_EXIST);
            return result;
        }
        //4.根据PKIMessage消息头中的 PKIFreeText结构获取信息详情校验是否包含sn
        FreeText freeText = null;
        PKIFreeText pkiFreeText = header.getFreeText();
        if(null!=pkiFreeText){
            // Only the first free-text entry is read, and it is parsed as JSON into FreeText,
            // which supplies the signing certificate serial.
            String freeTestStr = pkiFreeText.getStringAt(0).getString();
            freeText = JsonUtils.json2Object(freeTestStr, FreeText.class);
        }
        // Without free text, a revocation-response body with status -1 is sent back, using the
        // same nonces and transaction ID as the request.
        if(freeText==null){
            logger.info("RA证书错误消息 ========== PKI消息体中不包含sn信息");
            RevRepContent revRepContent = PKIMessageHelper.genFailRevRepContent(-1, ErrorEnum.PKI_MESSAGE_NOT_CONTENT_REVOKE_INFO.code, ErrorEnum.PKI_MESSAGE_NOT_CONTENT_REVOKE_INFO.desc);
            PKIMessage errPkiMessage = PKIMessageHelper.generatePKIMessage(sender, recipient, PKIBody.TYPE_REVOCATION_REP, normalRecipNonce, normalSenderNonce, normalTranID, revRepContent, null);
            result.setInfo(errPkiMessage);
            return result;
        }
        String signSn = freeText.getSignSn();
        //5.根据发送方标识和freeText中的签名证书sn查询第三方公钥
        String normalSender = sender.getName().toString();
        Result certResult = customerSysService.getSysCertBySysNumber(normalSender, signSn);
        if(certResult.isSuccess()){
            PublicKey publicKey = (PublicKey)certResult.getInfo();
            //6. 验证消息
            //6.1.头+签名验证
            logger.info("RA证书错误消息 ========== 3. 验证cmp消息的header和签名的正确性"); 
            DERBitString protectData = errorMessage.getProtection();
            // A message with no protection bits cannot be verified, so it is rejected before any
            // body parsing.
            if (protectData == null) {
                logger.info("RA证书错误消息 ========== PKI消息中没有保护数据");
                result.setError(ErrorEnum.NORMAI_ERROR_MES_REQ_PARAMS_ERROR);
                return result;
            }
            // The protected bytes are taken from the original pkiMessage argument; they are
            // compared against the protection bits using the public key that was looked up.
            byte[] sourceData = PKIMessageHelper.getProtectedBytes(pkiMessage);
            Result checkResult = PKIMessageHelper.checkCmpHeaderAndSign(publicKey, header, protectData.getBytes(), sourceData, protectionAlg, null);
            if(!checkResult.isSuccess()){
                logger.info("RA证书错误消息 ========== 3.1 验证cmp消息的header和签名错误 原因："+JsonUtils.object2Json(checkResult));
                result.setError(checkResult.getError());
                return result;
            }
            PKIBody body = errorMessage.getBody();
            if (body == null) { // 没有PKI消息体
                logger.info("RA证书错误消息 ========== 没有对应的PKI消息体");
                result.setError(ErrorEnum.NO_PKI_BODY_FOR_RECEIVED);
                return result;
            }

            // Only an error-type body is accepted; because of this check, the ErrorMsgContent cast
            // below matches the body type.
            if(body.getType() != PKIBody.TYPE_ERROR){//如果pki消息体类型不是23
                logger.info("RA证书错误消息 ========== PKI消息体的类型不是23");
                result.setError(ErrorEnum.ERROR_MSG_PKI_BODY_TAG_NOT_23);
                return result;
            }

            //根据事务ID获取申请单号
            Map<String,String> normalMap = ApplyVariable.getNormalMap();
            // The application number is read here, before normalMap is cleared below, because it
            // is the key for the later raMap removal.
            String applyNo = normalMap.get(normalTranID);
            // 根据 RA 错误消息 解析错误消息
            ErrorMsgContent errorMsgContent = (ErrorMsgContent) body.getContent();
            try {
                // A missing error code falls back to the fixed value 111111, and missing details
                // fall back to a default text; only the first detail string is used.
                int errorCode = errorMsgContent.getErrorCode() == null ? 111111 : errorMsgContent.getErrorCode().getValue().intValue();
                String errorMsg = errorMsgContent.getErrorDetails() == null ? "RA自定义normal返回的错误消息" : errorMsgContent.getErrorDetails().getStringAt(0).getString();
                logger.info("RA证书错误消息 ========== 错误码:" + errorCode + " 错误消息：" + errorMsg);

                // Any exception raised while extracting the error or calling the service is logged
                // and returned as a request-parameter error, and the cached entries are left in
                // place.
                Result errResult = certApplyService.genErrorMsgContent(applyNo, errorCode, errorMsg, true);
                if(!errResult.isSuccess()){
                    logger.info("RA证书错误消息 ==========  证书确认消息请求错误"+ JsonUtils.object2Json(errResult));
                    result.setErrorBean(errResult.getErrorBean());
                    return result;
                }
            } catch (Exception e){
                logger.error("RA证书错误消息 ========== 解析normal的错误消息时异常",e);
                result.setError(ErrorEnum.NORMAI_ERROR_MES_REQ_PARAMS_ERROR);
                return result;
            }
            logger.info("RA证书错误消息 ========== 【结束】");
            // The per-transaction state is removed only after the error has been recorded
            // successfully, so a failed attempt keeps the cache entries for this transaction.
            normalMap.remove(normalTranID);
            headerMap.remove(normalTranID);
            Map<String,String> raMap = ApplyVariable.getRaMap();
            raMap.remove(applyNo);
        }else{
            logger.info("RA签发处理 ========== 通过第三方系统标识确认第三方的证书错误 原因："+JsonUtils.object2Json(certResult));
            // When the public key cannot be found, the lookup's own error code and description are
            // sent back inside an init-response body with status -1.
            CertRepMessage certRepMessage = PKIMessageHelper.genFailCertResponse(-1, certResult.getError().code, certResult.getError().desc);
            PKIMessage errPkiMessage = PKIMessageHelper.generatePKIMessage(sender, recipient, PKIBody.TYPE_INIT_REP, normalRecipNonce, normalSenderNonce, normalTranID, certRepMessage, null);
            result.setInfo(errPkiMessage);
            return result;
        }
        // Reached only on the fully processed path; the returned Result carries neither an error
        // nor a reply message.
        return result;
    }
}
