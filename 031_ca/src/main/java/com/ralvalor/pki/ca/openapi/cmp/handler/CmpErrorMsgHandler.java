/*
 * Processes a CMP error message (body type 23) that an RA sends about a certificate request. The
 * header is checked for nonces and a transaction ID, and its free text is read as JSON to get the
 * RA signing serial and the applicant type. The protection algorithm picks which RA server
 * certificate to fetch, and that certificate's public key verifies the header and signature. The
 * transaction ID then looks up the pending request in the shared CommonVariable map. The error is
 * passed to the gateway or manager service by applicant type, and the map entry is removed only
 * after that call succeeds.
 */
package com.ralvalor.pki.ca.openapi.cmp.handler;

import com.ralvalor.pki.ca.certmanager.service.racert.OpenApiCMPManagerService;
import com.ralvalor.pki.ca.certmanager.service.racert.OpenApiCMPService;
import com.ralvalor.pki.ca.certmanager.service.racert.bean.RAServerCertVO;
import com.ralvalor.pki.ca.core.common.ErrorEnum;
import com.ralvalor.pki.ca.core.common.Result;
import com.ralvalor.pki.ca.core.enums.KeyAlgEnum;
import com.ralvalor.pki.ca.openapi.asn1.NISTObjectIdentifiers;
import com.ralvalor.pki.ca.openapi.asn1.SM2ObjectIdentifiers;
import com.ralvalor.pki.ca.openapi.cmp.CommonVariable;
import com.ralvalor.pki.ca.openapi.cmp.PKIMessageException;
import com.ralvalor.pki.ca.openapi.cmp.vo.BaseCMPInfo;
import com.ralvalor.pki.ca.openapi.cmp.vo.FreeText;
import com.ralvalor.pki.ca.openpki.cmp.helper.PKIMessageHelper;
import com.ralvalor.pki.ca.openpki.cmp.utils.CertUtils;
import com.ralvalor.pki.ca.openpki.cmp.utils.JsonUtils;

import java.io.IOException;
import java.security.PublicKey;
import java.security.cert.CertificateEncodingException;
import java.util.Map;

import javax.naming.NamingException;

import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.cmp.ErrorMsgContent;
import org.bouncycastle.asn1.cmp.PKIBody;
import org.bouncycastle.asn1.cmp.PKIFreeText;
import org.bouncycastle.asn1.cmp.PKIHeader;
import org.bouncycastle.asn1.cmp.PKIMessage;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

/**
 *判断证书错误消息并处理
 */
@Transactional
@Component("cmpErrorMsgHandler")
public class CmpErrorMsgHandler implements ICmpMessageHandler {
    /**
     * Created per instance with the runtime class, so subclasses log under their own name.
     */
    protected Logger logger = LoggerFactory.getLogger(this.getClass());

    @Autowired
    OpenApiCMPService openApiCMPService;

    @Autowired
    OpenApiCMPManagerService openApiCMPManagerService;

    /**
     * 判断证书错误消息并处理
     * @param pkiMessage    PKI消息体
     * @param authenticated 是否已认证
     * @throws NamingException
     * @throws PKIMessageException
     * @throws IOException
     * @throws CertificateEncodingException
     */
    @Override
    public Result handleMessage(PKIMessage pkiMessage, boolean authenticated) throws NamingException, PKIMessageException,
            IOException, CertificateEncodingException {
        logger.info("证书错误消息 ========== 【开始】");
        Result result = new Result();
        logger.info("证书错误消息 ========== 1. 获取PkiMessage消息结构");
        // BouncyCastle returns a PKIMessage argument as is and gives null for null, so this check
        // mainly rejects a null argument.
        PKIMessage errorPKIMessage = PKIMessage.getInstance(pkiMessage);
        if (null == errorPKIMessage) {
            String errMsg = "证书错误消息 ========== 没有收到包含PKIMessage消息体的请求";
            logger.info(errMsg);
            throw new PKIMessageException(errMsg);
        }

        logger.info("证书错误消息 ========== 2. 获取PkiMessage消息头PKIHeader");
        PKIHeader header = errorPKIMessage.getHeader();
        if (null == header) {
            String errMsg = "证书错误消息 ========== 收到的消息体中未包含消息头信息";
            logger.info(errMsg);
            throw new PKIMessageException(errMsg);
        }

        header.getSender();
        header.getRecipient();

        // Defaults are overwritten in the try block, which throws rather than continuing if any
        // required field is missing.
        byte[] recipNonce = new byte[0];
        byte[] senderNonce = new byte[0];
        String tranID = null;
        AlgorithmIdentifier protectionAlg = null;
        // A missing recipient nonce, sender nonce or transaction ID makes getOctets fail with a
        // NullPointerException, which is rethrown as PKIMessageException. The transaction ID bytes
        // are decoded with the platform default charset, and this string is later the map key.
        try {
            recipNonce = header.getRecipNonce().getOctets();
            senderNonce = header.getSenderNonce().getOctets();
            tranID = new String(header.getTransactionID().getOctets());
            protectionAlg = header.getProtectionAlg();
        } catch (Exception e) {
            String errMsg = "证书错误消息 ========== 收到的消息体中未包含消息头未包含必填信息";
            logger.info(errMsg);
            throw new PKIMessageException(errMsg, e);
        }
        // Only the first string of the header free text is parsed as JSON into FreeText. Without
        // free text, an error result is returned instead of an exception.
        FreeText freeText = null;
        PKIFreeText pkiFreeText = header.getFreeText();
        if (null != pkiFreeText) {
            String freeTestStr = pkiFreeText.getStringAt(0).getString();
            freeText = JsonUtils.json2Object(freeTestStr, FreeText.class);
        }
        if (null == freeText) {
            logger.info("证书错误消息 ========== PKI消息体中不包含用户角色");
            result.setError(ErrorEnum.PKI_MESSAGE_NOT_CONTENT_USER_ROLE_INFO);
            return result;
        }
        // The signing serial and the protection algorithm OID together select the RA server
        // certificate: sm2SignWithSm3 gives SM2, the NIST signing OID gives NIST, and a null or
        // any other OID keeps the RSA default.
        String raSignSn = freeText.getRaSignSn();
        //客户端使用的默认证书类型rsa,
        int raServerAlg = KeyAlgEnum.RSA.getValue();
        //服务器证书类型判断，用于获取证书
        if (protectionAlg != null && protectionAlg.getAlgorithm().getId().equalsIgnoreCase(SM2ObjectIdentifiers.sm2SignWithSm3.getId())) {
            //如果是sm2证书
            raServerAlg = KeyAlgEnum.SM2.getValue();
        } else if (protectionAlg != null && protectionAlg.getAlgorithm().getId().equalsIgnoreCase(NISTObjectIdentifiers.nistSignAlgorithm.getId())) {
            //nist_rsa证书
            raServerAlg = KeyAlgEnum.NIST.getValue();
        }

        //获取RA服务器证书
        Result serviceCertResult = openApiCMPService.getServerCertInfoBySignSn(raSignSn, raServerAlg);
        // A failed lookup returns early, so the info cast below runs only on a successful result.
        if (!serviceCertResult.isSuccess()) {
            logger.info("获取RA服务器证书错误:" + JsonUtils.object2Json(serviceCertResult));
            result.setError(ErrorEnum.GET_RA_SERVICE_CERT_ERROR);
            return result;
        }

        //获取用于验签的公钥
        PublicKey raPublicKey;

        logger.info("证书错误消息 ========== 3. 验证cmp消息的header和签名的正确性");

        // If the message has no protection, bs is null and the resulting exception inside the try
        // below becomes VERIFY_CMP_INFO_AND_SIGN_EXCEPTION.
        DERBitString bs = errorPKIMessage.getProtection();

        // The signed bytes are taken from the received message, matching the protection value
        // checked below.
        byte[] protectedBytes = PKIMessageHelper.getProtectedBytes(pkiMessage);
        RAServerCertVO raServerCertVO = (RAServerCertVO) serviceCertResult.getInfo();
        // Certificate parsing is outside the try, so a malformed stored certificate propagates as
        // an exception instead of becoming an error result.
        raPublicKey = CertUtils.getCertFromStr(raServerCertVO.getServerCert()).getPublicKey();
        try {
            Result checkResult = PKIMessageHelper.checkCmpHeaderAndSign(raPublicKey, header, bs.getBytes(), protectedBytes);
            if (!checkResult.isSuccess()) {
                logger.info("证书错误消息 ========== 3.1 验证cmp消息的header和签名错误 原因：" +
                        JsonUtils.object2Json(checkResult));
                result.setError(checkResult.getError());
                return result;
            }
        } catch (Exception e) {
            logger.error("证书错误消息 ========== 3.1 验证cmp消息的header和签名异常：", e);
            result.setError(ErrorEnum.VERIFY_CMP_INFO_AND_SIGN_EXCEPTION);
            return result;
        }

        // The body is examined only after the signature check has passed.
        PKIBody body = errorPKIMessage.getBody();
        if (null == body) {
            logger.info("证书错误消息 ========== 没有对应的PKI消息体");
            result.setError(ErrorEnum.NO_PKI_BODY_FOR_RECEIVED);
            return result;
        }

        //错误类型
        if (body.getType() != PKIBody.TYPE_ERROR) {
            // PKIBody.TYPE_ERROR is tag 23, which is what lets the later cast to ErrorMsgContent
            // succeed.
            logger.info("证书错误消息 ========== PKI消息体的类型不是23");
            result.setError(ErrorEnum.ERROR_MSG_PKI_BODY_TAG_NOT_23);
            return result;
        }

        // A map entry must already exist for this transaction ID. An unknown ID ends here without
        // touching any certificate status.
        Map<String, Object> map = CommonVariable.getMap();
        BaseCMPInfo baseCMPInfo = (BaseCMPInfo) map.get(tranID);
        if (null == baseCMPInfo) {
            logger.info("证书错误消息 ========== 不存在对应的事务ID tranId:{}", tranID);
            result.setError(ErrorEnum.CMP_TRAN_ID_IS_NOT_EXIST);
            return result;
        }
        //证书标识号
        long requestId = baseCMPInfo.getRequestId();

        //用户类型
        int applyUserType = freeText.getApplyUserType();

        //获取错误内容
        ErrorMsgContent errorMsgContent = (ErrorMsgContent) body.getContent();

        //申请者角色不同：网关端角色、
        Result errResult = null;
        // Type 1 is gateway and type 2 is manager, and both get the request ID as a decimal string
        // (requestId 42 becomes "42"). Any other value returns APPLY_USER_TYPE_NOT_SUPPORT, so
        // errResult is non-null below.
        if (applyUserType == 1) {//当是网关连接时
            errResult = openApiCMPService.doErrorAckCertIssueStatus(String.valueOf(requestId), errorMsgContent);
        } else if (applyUserType == 2) {//当是管理端的证管员操作时
            errResult = openApiCMPManagerService.doErrAckManagerCertStatus(String.valueOf(requestId), errorMsgContent);
        } else {
            logger.info("证书错误消息 ========== RA申请用户类型不支持");
            result.setError(ErrorEnum.APPLY_USER_TYPE_NOT_SUPPORT);
            return result;
        }

        // On a service failure its error is copied, and the transaction entry stays in the shared
        // map.
        if (!errResult.isSuccess()) {
            logger.info("证书错误消息 ==========  证书确认消息请求错误");
            result.setError(errResult.getError());
            return result;
        }

        // The entry is removed only on success, so a repeat of this transaction ID would then fail
        // the lookup above.
        map.remove(tranID);
        logger.info("证书错误消息 ========== 【结束】");
        return result;
    }

}
