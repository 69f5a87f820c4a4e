/*
 * Handles one CMP key recovery request and turns it into a reply PKIMessage placed in the returned
 * Result. It reads the header and the JSON free text, which carries the apply number, key format,
 * signing cert serial and double code. It then checks that the transaction ID is already
 * registered, verifies the message protection with the sender system's public key, and validates
 * the body. It records the transaction ID and apply number in two shared maps and submits a
 * recovery application. The certificates that come back are wrapped into a key recovery reply.
 * Most failures come back as an error PKIMessage in the Result, not as an exception.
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
import com.ralvalor.pki.ra.openapi.core.common.FreeText;
import com.ralvalor.pki.ra.openapi.core.common.PKIMessageException;
import com.ralvalor.pki.ra.openapi.core.constant.SdkCommonVariable;
import com.ralvalor.pki.ra.openapi.core.handler.ICmpMessageHandler;
import com.ralvalor.pki.ra.openapi.core.helper.PKIMessageHelper;
import com.ralvalor.pki.ra.service.manager.certapply.CertApplyManagerService;
import com.ralvalor.pki.ra.service.manager.certapply.bean.ApplyVariable;
import com.ralvalor.pki.ra.service.manager.customer.CustomerSysService;

import java.io.IOException;
import java.security.PublicKey;
import java.util.Map;

import javax.annotation.Resource;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.cmp.KeyRecRepContent;
import org.bouncycastle.asn1.cmp.PKIBody;
import org.bouncycastle.asn1.cmp.PKIFreeText;
import org.bouncycastle.asn1.cmp.PKIHeader;
import org.bouncycastle.asn1.cmp.PKIMessage;
import org.bouncycastle.asn1.crmf.CertReqMessages;
import org.bouncycastle.asn1.crmf.CertReqMsg;
import org.bouncycastle.asn1.crmf.CertRequest;
import org.bouncycastle.asn1.crmf.CertTemplate;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * <pre>
 * <b>收到CMP密钥恢复请求信息，处理证书恢复请求</b>
 * </pre>
 */
@Component("cmpNormalRecoveryCertReqHandler")
public class CmpNormalRecoveryCertReqHandler implements ICmpMessageHandler {

    private static final Logger logger = LoggerFactory.getLogger(CmpNormalRecoveryCertReqHandler.class);

    /**
     * Submits the recovery application; on success its info is expected to be a UserCertInfo
     * holding the recovered certificates.
     */
    @Resource
    private CertApplyManagerService certApplyManagerService;

    /**
     * Looks up the sender system's public key from its name and the signing serial given in the
     * free text; the key is used to check the message protection.
     */
    @Resource
    private CustomerSysService customerSysService;

    /**
     * Supplies the certificate pattern of an apply number, which decides whether an encryption
     * certificate must be present in the CA answer.
     */
    @Resource
    private CertApplyDao certApplyDao;

    /**
     * CMP接口处理实现，通过策略模式调用
     *
     * @param pkiMessage    待处理的协议数据
     * @param authenticated
     * @return 包含响应PKIMessage的处理结果
     */
    @Override
    public Result handleMessage(PKIMessage pkiMessage, boolean authenticated) throws PKIMessageException, IOException {
        logger.info("[CmpNormalRecoveryCertReqHandler#handleMessage] RA接收normal更新处理 ========== 【开始】");
        Result result = new Result();
        //解析密钥恢复CMP请求消息
        logger.info("RA恢复处理 ========== 1. 获取PkiMessage消息结构");
        // A null message makes getPkiMessage throw PKIMessageException, so the caller gets an
        // exception instead of a Result with a reply in it.
        PKIMessage reqPkiMessage = getPkiMessage(pkiMessage);
        PKIHeader header = getPkiHeader(reqPkiMessage);
        // Sender and recipient are taken once here and passed in this same order to every reply
        // builder below, success and failure alike.
        GeneralName sender = GeneralName.getInstance(header.getSender());
        GeneralName recipient = header.getRecipient();
        // Nonces, transaction ID and protection algorithm stay null when the header lacks them,
        // and those nulls flow into the replies and into the protection check.
        byte[] recipNonce = null, senderNonce = null;
        String tranID = null;
        AlgorithmIdentifier protectionAlg = null;
        try {
            recipNonce = header.getRecipNonce() == null ? null : header.getRecipNonce().getOctets();
            senderNonce = header.getSenderNonce() == null ? null : header.getSenderNonce().getOctets();
            // The transaction ID octets become a String using the platform default charset; this
            // string is the key into the header map and into both apply maps.
            tranID = header.getTransactionID() == null ? null : new String(header.getTransactionID().getOctets());
            protectionAlg = header.getProtectionAlg();
        } catch (Exception e) {
            String errMsg = "RA恢复处理 ========== No header in response message.";
            logger.info(errMsg);
            throw new PKIMessageException(errMsg, e);
        }
        //2.获取pki消息头申请信息
        String applyNo = null;
        Integer keyFormat = null;
        FreeText freeText = null;
        // Only the first free text string is read, and it must parse as JSON into FreeText; if the
        // free text is absent or empty, freeText stays null and the request is refused below.
        PKIFreeText pkiFreeText = header.getFreeText();
        //判断pki消息头中freeText是否存在
        //若解析不出申请信息直接返回失败信息
        if (pkiFreeText != null && pkiFreeText.size() > 0) {
            String freeTestStr = pkiFreeText.getStringAt(0).getString();
            freeText = JsonUtils.json2Object(freeTestStr, FreeText.class);
        }
        if (freeText == null) {
            logger.info("RA恢复处理 ========== PKI消息体中不包含申请信息");
            // The request id is not read until the message is verified and its body checked, so
            // the earlier failures carry -1. Later failures echo signRequestId.
            KeyRecRepContent failKeyRecRepContent = PKIMessageHelper.genFailKeyRecRepContent(-1L,
                    ErrorEnum.PKI_MESSAGE_NOT_CONTENT_REVOKE_INFO.code,
                    ErrorEnum.PKI_MESSAGE_NOT_CONTENT_REVOKE_INFO.desc);
            // Early failures are sent with the error body type, carrying a KeyRecRepContent that
            // holds the error code and description.
            PKIMessage errPkiMessage = PKIMessageHelper.generatePKIMessage(sender, recipient, PKIBody.TYPE_ERROR, recipNonce, senderNonce,
                    tranID, failKeyRecRepContent, null);
            result.setInfo(errPkiMessage);
            return result;
        }
        //解析pki消息头Freetext中的申请编号
        applyNo = freeText.getApplyNo();
        keyFormat = freeText.getKeyFormat();
        // The sender name string identifies the third-party system; it selects the verification
        // key and is passed as the applicant to the recovery call.
        String normalSender = sender.getName().toString();
        //校验交易流水ID信息
        Map<String, Object> headerMap = SdkCommonVariable.getHeaderMap();
        BaseCMPInfo baseCMPInfo = (BaseCMPInfo) headerMap.get(tranID);
        if (baseCMPInfo == null) {
            logger.info("RA恢复处理 ========== 不存在对应的事务ID tranId:{}", tranID);
            KeyRecRepContent failKeyRecRepContent = PKIMessageHelper.genFailKeyRecRepContent(-1L, ErrorEnum.CMP_TRAN_ID_IS_NOT_EXIST.code, ErrorEnum.CMP_TRAN_ID_IS_NOT_EXIST.desc);
            PKIMessage errPkiMessage = PKIMessageHelper.generatePKIMessage(sender, recipient, PKIBody.TYPE_ERROR, recipNonce, senderNonce, tranID, failKeyRecRepContent, null);
            result.setInfo(errPkiMessage);
            return result;
        }
        //3. 获取第三方系统加签公钥，验证cmp消息的header和签名的正确性
        Result certResult = customerSysService.getSysCertBySysNumber(normalSender, freeText.getSignSn());
        if (certResult.isSuccess()) {
            // 第三方加签证书公钥
            PublicKey publicKey = (PublicKey) certResult.getInfo();
            //验证cmp消息的header和签名的正确性
            logger.info("RA恢复处理 ========== 3. 验证cmp消息的header和签名的正确性");
            DERBitString protectData = reqPkiMessage.getProtection();
            // The protected bytes are computed from the received message, while the protection
            // value is read from the re-wrapped message.
            byte[] sourceData = PKIMessageHelper.getProtectedBytes(pkiMessage);
            // A missing protection field is passed as a zero-length array, so it reaches the
            // header and signature check instead of throwing here.
            Result checkResult = PKIMessageHelper.checkCmpHeaderAndSign(publicKey, header, protectData == null ? new byte[0] : protectData.getBytes(), sourceData, protectionAlg, null);
            if (!checkResult.isSuccess()) {
                logger.info("RA恢复处理 ========== 验证cmp消息的header和签名错误 原因：{}", JsonUtils.object2Json(checkResult));
                //填充错误信息
                KeyRecRepContent failKeyRecRepContent = PKIMessageHelper.genFailKeyRecRepContent(-1L, checkResult.getError().code, checkResult.getError().desc);
                PKIMessage errPkiMessage = PKIMessageHelper.generatePKIMessage(sender, recipient, PKIBody.TYPE_ERROR, recipNonce, senderNonce, tranID, failKeyRecRepContent, null);
                result.setInfo(errPkiMessage);
                return result;
            }
            //获取PKI消息体内容
            PKIBody body = pkiMessage.getBody();
            if (body == null) {
                logger.info("RA恢复处理 ========== 没有对应的PKI消息体");
                //封装成恢复失败
                KeyRecRepContent failKeyRecRepContent = PKIMessageHelper.genFailKeyRecRepContent(-1L,
                        ErrorEnum.NO_PKI_BODY_FOR_RECEIVED.code,
                        ErrorEnum.NO_PKI_BODY_FOR_RECEIVED.desc);
                PKIMessage errPkiMessage = PKIMessageHelper.generatePKIMessage(sender, recipient, PKIBody.TYPE_ERROR, recipNonce, senderNonce,
                        tranID, failKeyRecRepContent, null);
                result.setInfo(errPkiMessage);
                return result;
            }

            // Only the key recovery request body type (9) is accepted; any other type is refused
            // with request id -1.
            int type = body.getType();
            //校验密钥恢复PKI消息体的类型是否为【9】
            if (type != PKIBody.TYPE_KEY_RECOVERY_REQ) {
                logger.info("RA恢复处理 ========== PKI消息体的类型不是9");
                //封装成恢复失败
                KeyRecRepContent failKeyRecRepContent = PKIMessageHelper.genFailKeyRecRepContent(-1L,
                        ErrorEnum.ISSUE_CERT_PKI_BODY_TAG_NOT_0_OR_2.code,
                        ErrorEnum.ISSUE_CERT_PKI_BODY_TAG_NOT_0_OR_2.desc);
                PKIMessage errPkiMessage = PKIMessageHelper.generatePKIMessage(sender, recipient, PKIBody.TYPE_ERROR, recipNonce, senderNonce,
                        tranID, failKeyRecRepContent, null);
                result.setInfo(errPkiMessage);
                return result;
            }
            ASN1Encodable content = body.getContent();
            // Several certificate request messages may arrive, but an empty set is refused and
            // only the first one is used from here on.
            CertReqMessages myCertReqMessages = CertReqMessages.getInstance(content);
            CertReqMsg[] certReqMsgs = myCertReqMessages.toCertReqMsgArray();
            if (certReqMsgs.length == 0) {
                logger.info("RA恢复处理 ========== 没有对应的PKI消息体");
                KeyRecRepContent failKeyRecRepContent = PKIMessageHelper.genFailKeyRecRepContent(-1L,
                        ErrorEnum.NO_PKI_BODY_FOR_RECEIVED.code,
                        ErrorEnum.NO_PKI_BODY_FOR_RECEIVED.desc);
                PKIMessage errPkiMessage = PKIMessageHelper.generatePKIMessage(sender, recipient, PKIBody.TYPE_ERROR, recipNonce, senderNonce,
                        tranID, failKeyRecRepContent, null);
                result.setInfo(errPkiMessage);
                return result;
            }
            // The request id of the first certificate request is stored on the shared transaction
            // entry, so that entry records which request this transaction served.
            long signRequestId = getSignRequestId(reqPkiMessage);
            baseCMPInfo.setRequestId(signRequestId);
            CertReqMsg certReqMsg = certReqMsgs[0];
            CertRequest certReq = certReqMsg.getCertReq();
            CertTemplate certTemplate = certReq.getCertTemplate();
            // If the template has no public key, publickey stays null and the recovery call below
            // still goes ahead, receiving null.
            PublicKey normalPublicKey = null;
            byte[] publickey = null;
            //获取cmp消息体中的公钥信息
            try {
                SubjectPublicKeyInfo subjectPublicKeyInfo = certTemplate.getPublicKey();
                if (subjectPublicKeyInfo == null) {
                    logger.info("RA恢复处理 ========== PKI消息体中公钥信息获取失败");
                } else {
                    // The public key is converted using the "BC" provider; a failure here is
                    // answered with the real request id, not -1.
                    normalPublicKey = PKICertHelper.getPublicKeyFromSubjectPublicKey(subjectPublicKeyInfo, "BC");
                    publickey = normalPublicKey.getEncoded();
                }
            } catch (Exception e) {
                logger.info("RA恢复处理 ========== PKI消息体中公钥信息获取异常");
                //封装成恢复失败
                KeyRecRepContent failKeyRecRepContent = PKIMessageHelper.genFailKeyRecRepContent(signRequestId,
                        ErrorEnum.GET_PKI_MESSAGE_PUBLIC_KEY_EXCEPTION.code,
                        ErrorEnum.GET_PKI_MESSAGE_PUBLIC_KEY_EXCEPTION.desc);
                PKIMessage errPkiMessage = PKIMessageHelper.generatePKIMessage(sender, recipient, PKIBody.TYPE_ERROR, recipNonce, senderNonce,
                        tranID, failKeyRecRepContent, null);
                result.setInfo(errPkiMessage);
                return result;
            }
            //登记一条第三方系统申请密钥恢复的申请编号和事务ID的对应关系
            logger.info("RA恢复处理 ========== 更新申请的applyNo：{}  第三方系统-唯一标识:{} ", applyNo, normalSender);
            // Both maps are written before the recovery call, so the mapping remains even when
            // that call fails. For example, tranID "T1" with applyNo "A9" puts T1→A9 in normalMap
            // and A9→T1 in raMap. A repeated tranID or applyNo overwrites the earlier entry.
            Map<String, String> normalMap = ApplyVariable.getNormalMap();
            normalMap.put(tranID, applyNo);
            logger.info("RA恢复处理 ========== RA缓存applyNo和normalTranID的对应关系 normalMap:{} ", JsonUtils.object2Json(normalMap));
            Map<String, String> raMap = ApplyVariable.getRaMap();
            raMap.put(applyNo, tranID);
            logger.info("RA恢复处理 ========== RA缓存normalTranID和applyNo的对应关系 raMap:{} ", JsonUtils.object2Json(raMap));
            //交互CA侧，提交证书恢复申请(签名证书、加密证书)
            logger.info("RA恢复处理 ========== 4. 发起恢复用户双证书请求");
            // The recovery request carries the system name, the recovery apply type, the apply
            // number, the double code from the free text, the encoded public key (or null) and the
            // key format.
            Result recoveryResult = certApplyManagerService.certApplyCarry(normalSender, Constants.CERT_APPLY_TYPE_RECOVERY_4,
                    applyNo, freeText.getDoubleCode(), publickey, keyFormat);
            //判断恢复结果是否正确，错误时封装恢复失败
            if (!recoveryResult.isSuccess()) {
                logger.info("RA恢复处理 ========== 4.1.恢复用户双证书请求错误:{} ", JsonUtils.object2Json(recoveryResult));
                //封装成恢复失败
                KeyRecRepContent failKeyRecRepContent = PKIMessageHelper.genFailKeyRecRepContent(signRequestId,
                        recoveryResult.getErrorBean().getErrCode(),
                        recoveryResult.getErrorBean().getErrMsg());
                PKIMessage errPkiMessage = PKIMessageHelper.generatePKIMessage(sender, recipient, PKIBody.TYPE_ERROR, recipNonce, senderNonce,
                        tranID, failKeyRecRepContent, null);
                result.setInfo(errPkiMessage);
                return result;
            }
            logger.info("RA恢复处理 ========== CA返回的证书恢复请求的响应结果 >>>>>>>{} ", JsonUtils.object2Json(recoveryResult));
            //判断CA是否有返回证书信息
            if (recoveryResult.getInfo() == null) {
                logger.info("RA恢复处理 ========== 4.2. 恢复用户证书暂无返回证书信息");
                //封装成恢复失败
                KeyRecRepContent failKeyRecRepContent = PKIMessageHelper.genFailKeyRecRepContent(signRequestId,
                        ErrorEnum.ISSUE_USER_CERT_NO_CERT_INFO.code,
                        ErrorEnum.ISSUE_USER_CERT_NO_CERT_INFO.desc);
                PKIMessage errPkiMessage = PKIMessageHelper.generatePKIMessage(sender, recipient, PKIBody.TYPE_ERROR, recipNonce, senderNonce,
                        tranID, failKeyRecRepContent, null);
                result.setInfo(errPkiMessage);
                return result;
            }
            //提取CA返回的恢复证书
            UserCertInfo userCertInfo = (UserCertInfo) recoveryResult.getInfo();
            Integer certPatterm = null;
            try {
                // If this lookup throws, the Result gets an error enum and no reply PKIMessage.
                // Every other failure after the header checks puts a reply message in the Result
                // instead.
                certPatterm = certApplyDao.getCertPatterm(applyNo);
            } catch (Exception e) {
                logger.info("获取签发证书申请基本信息为空");
                result.setError(ErrorEnum.GET_ISSUE_APPLY_INFO_IS_EMPTY);
                return result;
            }
            //判断签名证书是否为空
            if (null == userCertInfo.getSignCert()) {
                logger.info("RA恢复处理 ========== 4.3. 用户证书或加密证书为空");
                //封装成恢复失败
                KeyRecRepContent failKeyRecRepContent = PKIMessageHelper.genFailKeyRecRepContent(signRequestId,
                        ErrorEnum.SIGN_CERT_OR_ENC_CERT_IS_EMPTY.code,
                        ErrorEnum.SIGN_CERT_OR_ENC_CERT_IS_EMPTY.desc);
                // The two missing-certificate replies use the key recovery reply body type, where
                // the other failures use the error body type.
                PKIMessage errPkiMessage = PKIMessageHelper.generatePKIMessage(sender, recipient, PKIBody.TYPE_KEY_RECOVERY_REP, recipNonce, senderNonce,
                        tranID, failKeyRecRepContent, null);
                result.setInfo(errPkiMessage);
                return result;
            }
            //判断加密证书是否为空
            if (SdkConstants.CERT_TYPE_SINGLE_1 != certPatterm && null == userCertInfo.getEncCert()) {
                logger.info("RA恢复处理 ========== 4.3. 用户证书或加密证书为空");
                //封装成恢复失败
                KeyRecRepContent failKeyRecRepContent = PKIMessageHelper.genFailKeyRecRepContent(signRequestId,
                        ErrorEnum.SIGN_CERT_OR_ENC_CERT_IS_EMPTY.code,
                        ErrorEnum.SIGN_CERT_OR_ENC_CERT_IS_EMPTY.desc);
                PKIMessage errPkiMessage = PKIMessageHelper.generatePKIMessage(sender, recipient, PKIBody.TYPE_KEY_RECOVERY_REP, recipNonce, senderNonce,
                        tranID, failKeyRecRepContent, null);
                result.setInfo(errPkiMessage);
                return result;
            }
            //解析完证书，加密证书后，将证书对象封装密钥恢复对象结构体
            logger.info("密钥恢复申请处理 ========== 5. 将密钥恢复对象证书KeyRecRepContent结构体");
            KeyRecRepContent keyRecRepContent = null;
            try {
                // A failure while building the reply content from the recovered certificates is
                // answered with GEN_KEY_RECOVERY_REP_EXCEPTION and the request id.
                keyRecRepContent = PKIMessageHelper.genKeyRecRepContent(userCertInfo);
            } catch (Exception e) {
                logger.error("封装密钥恢复返回对象KeyRecRepContent异常", e);
                //封装成恢复失败
                KeyRecRepContent failKeyRecRepContent = PKIMessageHelper.genFailKeyRecRepContent(signRequestId,
                        ErrorEnum.GEN_KEY_RECOVERY_REP_EXCEPTION.code,
                        ErrorEnum.GEN_KEY_RECOVERY_REP_EXCEPTION.desc);
                PKIMessage errPkiMessage = PKIMessageHelper.generatePKIMessage(sender, recipient, PKIBody.TYPE_ERROR, recipNonce, senderNonce,
                        tranID, failKeyRecRepContent, null);
                result.setInfo(errPkiMessage);
                return result;
            }
            //封装PKIMessage结构体
            logger.info("RA恢复处理 ========== 6. 封装PKIMessage结构体");
            // The success reply reuses the request's sender, recipient, nonces and transaction ID,
            // with the key recovery reply body type.
            PKIMessage repPkiMessage = PKIMessageHelper.generatePKIMessage(sender, recipient, PKIBody.TYPE_KEY_RECOVERY_REP, recipNonce, senderNonce, tranID, keyRecRepContent, null);
            result.setInfo(repPkiMessage);
            logger.info("RA恢复处理 ========== 【结束】");
            return result;
        } else {
            logger.info("RA恢复处理 ========== 通过第三方系统标识确认第三方的证书错误 原因：{}", JsonUtils.object2Json(certResult));
            //填充错误信息
            KeyRecRepContent failKeyRecRepContent = PKIMessageHelper.genFailKeyRecRepContent(-1L, ErrorEnum.GET_CERT_INFO_BY_SYSNUMBER_ERROR.code, ErrorEnum.GET_CERT_INFO_BY_SYSNUMBER_ERROR.desc);
            PKIMessage errPkiMessage = PKIMessageHelper.generatePKIMessage(sender, recipient, PKIBody.TYPE_ERROR, recipNonce, senderNonce, tranID, failKeyRecRepContent, null);
            result.setInfo(errPkiMessage);
            return result;
        }
    }

    private PKIMessage getPkiMessage(PKIMessage pkiMessage) throws PKIMessageException {
        // PKIMessage.getInstance returns a PKIMessage argument as it is, so this mainly guards
        // against a null message.
        PKIMessage reqPkiMessage = PKIMessage.getInstance(pkiMessage);
        if (reqPkiMessage == null) {
            String errMsg = "RA恢复处理========== No pkiMess" +
                    "age response message.";
            logger.info(errMsg);
            throw new PKIMessageException(errMsg);
        }
        return reqPkiMessage;
    }

    private PKIHeader getPkiHeader(PKIMessage reqPkiMessage) throws PKIMessageException {
        PKIHeader header = null;
        //解析申请，提取PKIMessage 结构消息头等信息
        logger.info("RA恢复处理 ========== 2. 获取PkiMessage消息头PKIHeader");
        try {
            // An exception from getHeader is only logged; the null check that follows turns it
            // into a PKIMessageException.
            header = reqPkiMessage.getHeader();
        } catch (Exception e) {
            logger.info("RA恢复处理 opani========", e);
        }
        if (header == null) {
            String errMsg = "RA恢复处理========== No header in response message.";
            logger.info(errMsg);
            throw new PKIMessageException(errMsg);
        }
        return header;
    }

    private long getSignRequestId(PKIMessage reqPkiMessage) {
        // This is only called after the body type and the non-empty request list have been
        // checked. The cast assumes the body content is already a CertReqMessages object.
        CertReqMessages ir = (CertReqMessages) reqPkiMessage.getBody().getContent();
        //取出PKI消息体中申请序号
        return ir.toCertReqMsgArray()[0].getCertReq().getCertReqId().getValue().longValue();
    }
}
