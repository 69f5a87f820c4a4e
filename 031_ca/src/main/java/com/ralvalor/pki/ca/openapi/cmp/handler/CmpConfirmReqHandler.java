/*
 * Handles a CMP certificate confirmation from the RA. It requires a header with both nonces and a
 * transaction ID, and reads JSON FreeText from the header to get the RA signing certificate serial
 * and the applicant type. It picks the RA key algorithm from the protection OID and verifies the
 * header and signature with that RA certificate's public key. It then acknowledges the first
 * CertStatus through the issuing or manager service. On success it removes the transaction's entry
 * from the shared CommonVariable map that CmpController's nonce endpoint filled.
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
import com.ralvalor.pki.ca.openapi.cmp.vo.FreeText;
import com.ralvalor.pki.ca.openpki.cmp.helper.PKIMessageHelper;
import com.ralvalor.pki.ca.openpki.cmp.utils.CertUtils;
import com.ralvalor.pki.ca.openpki.cmp.utils.JsonUtils;

import java.io.IOException;
import java.security.PublicKey;
import java.security.cert.CertificateEncodingException;
import java.util.Map;

import javax.naming.NamingException;

import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.cmp.CertConfirmContent;
import org.bouncycastle.asn1.cmp.CertStatus;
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
 * CMP确认请求处理类
 */
@Transactional
@Component("cmpConfirmReqHandler")
public class CmpConfirmReqHandler implements ICmpMessageHandler {
    private final Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * Acknowledgements are split by applicant type between the two services; openApiCMPService
     * also looks up RA server certificates.
     */
    @Autowired
    OpenApiCMPService openApiCMPService;

    @Autowired
    OpenApiCMPManagerService openApiCMPManagerService;

    /**
     * 证书确认消息处理
     *
     * @param pkiMessage 请求的pki消息对象
     * @return {@link Result} 处理结果
     * @throws PKIMessageException          PKI消息缺少必要信息时抛出
     */
    @Override
    public Result handleMessage(PKIMessage pkiMessage, boolean authenticated)
            throws NamingException, PKIMessageException, IOException, CertificateEncodingException {

        logger.info("证书确认消息 ========== 【开始】");
        Result result = new Result();

        logger.info("证书确认消息 ========== 1. 获取PkiMessage消息结构");
        // For a PKIMessage argument getInstance returns that same object, so this check only
        // catches a null input.
        PKIMessage confirmPKIMessage = PKIMessage.getInstance(pkiMessage);
        if (confirmPKIMessage == null) {
            String errMsg = "证书确认消息 ========== 没有收到包含PKIMessage消息体的请求";
            logger.info(errMsg);
            throw new PKIMessageException(errMsg);
        }

        logger.info("证书确认消息 ========== 2. 获取PkiMessage消息头PKIHeader");
        PKIHeader header = confirmPKIMessage.getHeader();
        if (header == null) {
            String errMsg = "证书确认消息 ========== 收到的消息体中未包含消息头信息";
            logger.info(errMsg);
            throw new PKIMessageException(errMsg);
        }

        header.getSender();
        header.getRecipient();
        byte[] recipNonce = new byte[0];
        byte[] senderNonce = new byte[0];
        String tranID = null;
        AlgorithmIdentifier protectionAlg = null;
        // A missing nonce or transaction ID makes getOctets fail on null, and that failure is
        // rethrown as PKIMessageException so the controller answers with a missing-parameters
        // error. A missing protection algorithm is allowed and leads to RSA below.
        try {
            recipNonce = header.getRecipNonce().getOctets();
            senderNonce = header.getSenderNonce().getOctets();
            // The bytes are decoded with the platform default charset, and the map removal at the
            // end only finds the nonce entry if this string equals the transId sent to the GET
            // endpoint.
            tranID = new String(header.getTransactionID().getOctets());
            protectionAlg = header.getProtectionAlg();
        } catch (Exception e) {
            String errMsg = "证书确认消息 ========== 收到的消息体中未包含消息头未包含必填信息";
            logger.info(errMsg);
            throw new PKIMessageException(errMsg, e);
        }

        logger.info("证书确认消息 ========== 3. 验证cmp消息的header和签名的正确性");

        FreeText freeText = null;
        PKIFreeText pkiFreeText = header.getFreeText();
        if (pkiFreeText != null) {
            // Only the first free-text string is read and parsed as JSON; if the header has no
            // free text or parsing yields null, the handler returns the template-info error.
            String freeTestStr = pkiFreeText.getStringAt(0).getString();
            freeText = JsonUtils.json2Object(freeTestStr,FreeText.class);
        }

        if (null == freeText) {
            // PKI消息体中不包含模板信息
            logger.info("签发申请处理 ========== PKI消息体中不包含模板信息");
            result.setError(ErrorEnum.PKI_MESSAGE_NOT_CONTENT_TEMP_INFO);
            return result;
        }
        String raSignSn = freeText.getRaSignSn();
        // Defaults to RSA. The SM2-with-SM3 OID selects SM2 and the OID in NISTObjectIdentifiers
        // selects NIST, comparing dotted strings case-insensitively; for example, protection
        // 1.2.156.10197.1.501 gives SM2.
        int raServerAlg = KeyAlgEnum.RSA.getValue();
        if (protectionAlg != null && protectionAlg.getAlgorithm().getId().equalsIgnoreCase(SM2ObjectIdentifiers.sm2SignWithSm3.getId())){
            raServerAlg = KeyAlgEnum.SM2.getValue();
        } else if (protectionAlg != null && protectionAlg.getAlgorithm().getId().equalsIgnoreCase(NISTObjectIdentifiers.nistSignAlgorithm.getId())) {
            raServerAlg = KeyAlgEnum.NIST.getValue();
        }
        // The RA server certificate is found by the serial from FreeText and the chosen algorithm;
        // a failed or empty lookup falls through to GET_RA_SERVICE_CERT_ERROR at the end.
        Result serviceCertResult = openApiCMPService.getServerCertInfoBySignSn(raSignSn,raServerAlg);
        if (serviceCertResult.isSuccess() == true && serviceCertResult.getInfo() != null) {
            //获取protection
            DERBitString bs = confirmPKIMessage.getProtection();
            //获取消息头及签名的字节数组
            byte[] protectedBytes = PKIMessageHelper.getProtectedBytes(pkiMessage);
            RAServerCertVO raServerCertVO = (RAServerCertVO)serviceCertResult.getInfo();
            PublicKey raPublicKey = CertUtils.getCertFromStr(raServerCertVO.getServerCert()).getPublicKey();
            try {
                // Checks the header and the raw protection bits over the message's protected bytes
                // with the RA key. A failed Result or a thrown exception stops processing before
                // any acknowledgement.
                Result checkResult = PKIMessageHelper.checkCmpHeaderAndSign(raPublicKey, header, bs.getBytes(), protectedBytes);
                if (!checkResult.isSuccess()) {
                    logger.info("证书确认消息 ========== 3.1 验证cmp消息的header和签名错误 原因：" + JsonUtils.object2Json(checkResult));
                    result.setError(checkResult.getError());
                    return result;
                }
            } catch (Exception e) {
                logger.error("证书确认消息 ========== 3.1 验证cmp消息的header和签名异常",e);
                result.setError(ErrorEnum.VERIFY_CMP_INFO_AND_SIGN_EXCEPTION);
                return result;
            }


            // Body checks run only after signature verification, so an unverified message never
            // reaches the acknowledgement services.
            PKIBody body = confirmPKIMessage.getBody();
            if (body == null) {
                logger.info("证书确认消息 ========== 没有对应的PKI消息体");
                result.setError(ErrorEnum.NO_PKI_BODY_FOR_RECEIVED);
                return result;
            }

            // PKIBody.TYPE_CERT_CONFIRM is tag 24, and the CertConfirmContent cast below depends
            // on this check.
            if (body.getType() != PKIBody.TYPE_CERT_CONFIRM) {
                logger.info("证书确认消息 ========== PKI消息体的类型不是24");
                result.setError(ErrorEnum.CONFIRM_CERT_PKI_BODY_TAG_NOT_24);
                return result;
            }

            CertConfirmContent confirmContent = (CertConfirmContent) body.getContent();
            if (confirmContent == null) {
                logger.info("证书确认消息 ========== PKI消息中CertConfirmContent为空");
                result.setError(ErrorEnum.PKI_BODY_CERT_CONFIRM_CONTENT_IS_EMPTY);
                return result;
            }

            CertStatus[] certStatuses = confirmContent.toCertStatusArray();
            if (certStatuses == null || certStatuses.length == 0) {
                logger.info("证书确认消息 ========== PKI消息中CertConfirmContent为空");
                result.setError(ErrorEnum.PKI_BODY_CERT_CONFIRM_CONTENT_IS_EMPTY);
                return result;
            }
            // Only the first CertStatus is used.
            CertStatus certStatus = certStatuses[0];
            ASN1Integer certReqId = certStatus.getCertReqId();
            ASN1OctetString certHash = certStatus.getCertHash();
            logger.info("CA接收到RA发送的关于请求id为[" + certReqId.toString() + "]的消息确认请求");
            logger.info("CA当前的transId：" + tranID + " CMP中certHash：" + certHash);
            // Type 1 acknowledges an issued certificate and type 2 a manager certificate, both
            // keyed by the request ID as a decimal string; for example, certReqId 0 is passed as
            // "0".
            int applyUserType = freeText.getApplyUserType();
            Result ackResult = null;
            if (applyUserType == 1) {
                //证书签发状态确认
                ackResult = openApiCMPService.doAckCertIssueStatus(certReqId.toString());
            } else if (applyUserType == 2) {
                //管理员证书确认
                ackResult = openApiCMPManagerService.doAckManagerCertStatus(certReqId.toString());
            } else {
                logger.info("证书确认消息 ========== RA申请用户类型不支持");
                result.setError(ErrorEnum.APPLY_USER_TYPE_NOT_SUPPORT);
                return result;
            }
            if (!ackResult.isSuccess()) {
                logger.info("证书确认消息 ==========  证书确认消息请求错误");
                result.setError(ackResult.getError());
                return result;
            }
            logger.info("证书确认消息 ========== CA处理结果result:" + JsonUtils.object2Json(ackResult));
            // Removing the entry ends the nonce lifecycle started by CmpController.genRandomNum.
            // It happens only after a successful acknowledgement, so failed confirmations leave
            // the entry in place.
            Map<String, Object> map = CommonVariable.getMap();
            map.remove(tranID);
            logger.info("证书确认消息 ========== 【结束】");
            // No info is set on this Result, so CmpController writes no PKIMessage body for a
            // confirmation.
            return result;
        } else {
            logger.info("获取RA服务器证书错误:" + JsonUtils.object2Json(serviceCertResult));
            result.setError(ErrorEnum.GET_RA_SERVICE_CERT_ERROR);
            return result;
        }
    }
}
