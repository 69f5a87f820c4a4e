/*
 * Handles a CMP issuance request (ir or cr body) sent by an RA and builds the certificate-response
 * PKIMessage that answers it. handleMessage reads the header nonces, transaction ID and protection
 * algorithm, then uses the JSON free-text field to find the RA service certificate and verify the
 * message signature against it. It then requires a transaction entry already stored in the shared
 * CommonVariable map under this transaction ID. Depending on applyUserType in the free text, it
 * issues a user certificate through OpenApiCMPService or a sign/encryption operator pair through
 * OpenApiCMPManagerService. Most failures are returned as a failed CertRepMessage wrapped in a
 * reply PKIMessage, not thrown, and the class is a Spring bean whose public methods run under
 * @Transactional.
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
import com.ralvalor.pki.ca.openapi.cmp.vo.ManagerCertInfo;
import com.ralvalor.pki.ca.openapi.cmp.vo.TempInfo;
import com.ralvalor.pki.ca.openapi.cmp.vo.UserCertInfo;
import com.ralvalor.pki.ca.openpki.cmp.helper.PKIMessageHelper;
import com.ralvalor.pki.ca.openpki.cmp.utils.CertUtils;
import com.ralvalor.pki.ca.openpki.cmp.utils.JsonUtils;

import java.security.PublicKey;
import java.security.cert.CertificateEncodingException;
import java.util.Map;

import javax.naming.NamingException;

import org.apache.commons.lang3.StringUtils;
import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.cmp.CertRepMessage;
import org.bouncycastle.asn1.cmp.CertResponse;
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
import org.bouncycastle.util.encoders.Base64;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

/**
 * <p>
 * 签发生证申请Handler
 * </p>
 */
@Transactional
@Component("cmpIssuerCertReqHandler")
public class CmpIssuerCertReqHandler  implements ICmpMessageHandler{
    private Logger logger = LoggerFactory.getLogger(getClass());

    @Autowired
    RaManagerCertService raManagerCertService;

    /**
     * Used twice: to look up the RA service certificate by signing serial and algorithm, and to
     * issue certificates when applyUserType is 1.
     */
    @Autowired
    OpenApiCMPService openApiCMPService;

    /**
     * Used only when applyUserType is 2, to issue the operator's signing and encryption
     * certificates together.
     */
    @Autowired
    OpenApiCMPManagerService openApiCMPManagerService;

    /**
     * Every return puts a reply PKIMessage of type cert-rep into the Result's info, success and
     * failure alike. The replies reuse the incoming sender, recipient, nonces and transaction ID.
     * Only a null message, a null header, or a header missing a nonce or the transaction ID is
     * thrown as PKIMessageException. Other checks become failure replies.
     */
    @Override
    public Result handleMessage(PKIMessage pkiMessage, boolean authenticated) throws NamingException, PKIMessageException, CertificateEncodingException {
        logger.debug("签发申请处理 ========== 【开始】");
        //返回结果
        Result result = new Result();
        //把传進来的信息转换成 PKIMessage 结构体
        logger.debug("签发申请处理 ========== 1. 获取PkiMessage消息结构");
        // A null argument yields null here, so the check below rejects a call with no message
        // instead of failing later on a null dereference.
        PKIMessage resqObject = PKIMessage.getInstance(pkiMessage);
        if (resqObject == null) {
            String errMsg = "签发申请处理 ========== 没有收到包含PKIMessage消息体的请求";
            logger.debug(errMsg);
            throw new PKIMessageException(errMsg);
        }

        //从PKI Message对象中获取 PKI Header
        logger.debug("签发申请处理 ========== 2. 获取PkiMessage消息头PKIHeader");
        // Without a header there are no nonces or transaction ID to echo back, so this is thrown
        // rather than answered.
        PKIHeader header = resqObject.getHeader();
        if (header == null) {
            String errMsg = "签发申请处理 ====    ====== 收到的消息体中未包含消息头信息";
            logger.debug(errMsg);
            throw new PKIMessageException(errMsg);
        }
        //本地的数字证书发送方名
        GeneralName sender = header.getSender();
        //本地的数字证书接收方名
        GeneralName recipient = header.getRecipient();


        //CA生成的随机串
        byte[] recipNonce;
        //RA生成的随机串
        byte[] senderNonce;
        //事务ID
        String tranID = null;
        //签名算法
        AlgorithmIdentifier protectionAlg = null;
        // A header without recipNonce, senderNonce or transactionID makes getOctets run on null.
        // That exception is caught below and rethrown as PKIMessageException with the cause
        // attached.
        try {
            recipNonce = header.getRecipNonce().getOctets();
            senderNonce = header.getSenderNonce().getOctets();
            // The transaction ID bytes are decoded with the platform default charset. The
            // resulting string is the key for the CommonVariable lookup further down, so the same
            // decoding must be used wherever that entry is stored.
            tranID = new String(header.getTransactionID().getOctets());
            protectionAlg = header.getProtectionAlg();
        } catch (Exception e) {
            String errMsg = "签发申请处理 ========== 收到的消息体中未包含消息头未包含必填信息";
            logger.debug(errMsg);
            throw new PKIMessageException(errMsg, e);
        }


        //3. 验证cmp消息的header和签名的正确性
        logger.debug("签发申请处理 ========== 3. 验证cmp消息的header和签名的正确性");
        //freetext 自定义域
        FreeText freeText = null;
        // Only the first string of the free-text sequence is read and parsed as JSON into
        // FreeText. Any further strings are ignored.
        PKIFreeText pkiFreeText = header.getFreeText();
        if (pkiFreeText != null) {
            String freeTestStr = pkiFreeText.getStringAt(0).getString();
            freeText = JsonUtils.json2Object(freeTestStr, FreeText.class);
        }
        // This covers a header with no free text and also a free text that json2Object turned into
        // null. No request ID is known yet, so this and the next failure replies use -1.
        if (freeText == null) {
            logger.debug("签发申请处理 ========== PKI消息体中不包含模板信息");
            //封装返回cmp通道异常信息(证书申请响应)
            CertRepMessage certRepMessage = PKIMessageHelper.genFailCertResponse(-1, ErrorEnum.PKI_MESSAGE_NOT_CONTENT_TEMP_INFO.getCode(), ErrorEnum.PKI_MESSAGE_NOT_CONTENT_TEMP_INFO.getDesc());
            // 封装PKI消息结构
            PKIMessage certRepPkiMessage = PKIMessageHelper.generatePKIMessage(sender, recipient, PKIBody.TYPE_CERT_REP, recipNonce, senderNonce, tranID, certRepMessage, null);
            result.setInfo(certRepPkiMessage);
            return result;
        }

        // The RA signing serial in the free text, combined with the algorithm chosen below,
        // selects which RA service certificate verifies the message.
        String raSignSn = freeText.getRaSignSn();
        //获取RA签名算法，便于获取RA服务证书时校验证书
        int raServerAlg = KeyAlgEnum.RSA.getValue();
        //先判断是sm2还是RSA
        if (protectionAlg != null && protectionAlg.getAlgorithm().getId().equalsIgnoreCase(SM2ObjectIdentifiers.sm2SignWithSm3.getId())) {
            raServerAlg = KeyAlgEnum.SM2.getValue();
        } else if (protectionAlg != null && protectionAlg.getAlgorithm().getId().equalsIgnoreCase(NISTObjectIdentifiers.nistSignAlgorithm.getId())) {
            raServerAlg = KeyAlgEnum.NIST.getValue();
        }
        //获取RA服务证书信息
        Result serviceCertResult = openApiCMPService.getServerCertInfoBySignSn(raSignSn, raServerAlg);
        if (!serviceCertResult.isSuccess()) {
            logger.debug("签发申请处理 ========== 获取RA服务器证书错误:" + JsonUtils.object2Json(serviceCertResult));
            //封装返回cmp通道异常信息(证书申请响应)
            CertRepMessage certRepMessage = PKIMessageHelper.genFailCertResponse(-1, ErrorEnum.GET_RA_SERVICE_CERT_ERROR.getCode(), ErrorEnum.GET_RA_SERVICE_CERT_ERROR.getDesc());
            // 封装PKI消息结构
            PKIMessage certRepPkiMessage = PKIMessageHelper.generatePKIMessage(sender, recipient, PKIBody.TYPE_CERT_REP, recipNonce, senderNonce, tranID, certRepMessage, null);
            result.setInfo(certRepPkiMessage);
            return result;
        }

        // The signature is checked over the protected bytes rebuilt from the incoming message,
        // using the public key of the RA service certificate found above. Its header checks are
        // run by checkCmpHeaderAndSign.
        DERBitString signData = resqObject.getProtection();
        byte[] data = PKIMessageHelper.getProtectedBytes(pkiMessage);
        //验证请求消息并返回证书发放申请信息结构
        RAServerCertVO raServerCertVO = (RAServerCertVO) serviceCertResult.getInfo();
        // The RA public key is parsed from the stored certificate string of the service
        // certificate. Any failure in this parsing happens outside the try below and propagates to
        // the caller.
        PublicKey raPublicKey = CertUtils.getCertFromStr(raServerCertVO.getServerCert()).getPublicKey();
        // Both an explicit failed check and any exception during checking produce a failure reply
        // with request ID -1. The exception case always uses the
        // VERIFY_CMP_INFO_AND_SIGN_EXCEPTION code.
        try {//校验cmp消息的header和签名
            Result checkResult = PKIMessageHelper.checkCmpHeaderAndSign(raPublicKey, header, signData.getBytes(), data);
            //验证未通过
            if (!checkResult.isSuccess()) {
                logger.info("签发申请处理 ========== 3.1 验证cmp消息的header和签名错误 原因：" + JsonUtils.object2Json(checkResult));
                //封装返回cmp通道异常信息(证书申请响应)
                CertRepMessage certRepMessage = PKIMessageHelper.genFailCertResponse(-1, checkResult.getError().getCode(), checkResult.getError().getDesc());
                // 封装PKI消息结构
                PKIMessage certRepPkiMessage = PKIMessageHelper.generatePKIMessage(sender, recipient, PKIBody.TYPE_CERT_REP, recipNonce, senderNonce, tranID, certRepMessage, null);
                result.setInfo(certRepPkiMessage);
                return result;
            }
        } catch (Exception e) {  //校验异常
            logger.error("签发申请处理 ========== 3.1 验证cmp消息的header和签名异常：", e);
            //封装返回cmp通道异常信息(证书申请响应)
            CertRepMessage certRepMessage = PKIMessageHelper.genFailCertResponse(-1, ErrorEnum.VERIFY_CMP_INFO_AND_SIGN_EXCEPTION.getCode(), ErrorEnum.VERIFY_CMP_INFO_AND_SIGN_EXCEPTION.getDesc());
            // 封装PKI消息结构
            PKIMessage certRepPkiMessage = PKIMessageHelper.generatePKIMessage(sender, recipient, PKIBody.TYPE_CERT_REP, recipNonce, senderNonce, tranID, certRepMessage, null);
            result.setInfo(certRepPkiMessage);
            return result;
        }


        //根据tranId 获取对应的信息
        Map<String, Object> map = CommonVariable.getMap();
        // Issuance is accepted only for a transaction ID that already has a BaseCMPInfo entry in
        // the shared map. An unknown ID gets a CMP_TRAN_ID_IS_NOT_EXIST failure reply.
        BaseCMPInfo baseCMPInfo = (BaseCMPInfo) map.get(tranID);
        if (baseCMPInfo == null) {
            logger.debug("签发申请处理 ========== 不存在对应的事务ID tranId:{}", tranID);
            //封装返回cmp通道异常信息(证书申请响应)
            CertRepMessage certRepMessage = PKIMessageHelper.genFailCertResponse(-1, ErrorEnum.CMP_TRAN_ID_IS_NOT_EXIST.getCode(), ErrorEnum.CMP_TRAN_ID_IS_NOT_EXIST.getDesc());
            // 封装PKI消息结构
            PKIMessage certRepPkiMessage = PKIMessageHelper.generatePKIMessage(sender, recipient, PKIBody.TYPE_CERT_REP, recipNonce, senderNonce, tranID, certRepMessage, null);
            result.setInfo(certRepPkiMessage);
            return result;
        }

        // The request ID is taken from the first CertReqMsg, or stays -1 if the body holds no
        // CertReqMessages. From here on, failure replies carry it.
        CertReqMessages ir = resqObject.getBody().getContent() instanceof CertReqMessages ? (CertReqMessages) resqObject.getBody().getContent() : null;
        // 签发通道请求Id
        long signRequestId = ir == null ? -1 : ir.toCertReqMsgArray()[0].getCertReq().getCertReqId().getValue().longValue();
        // This writes into the shared map entry itself, so the request ID stays visible to later
        // handling of the same transaction.
        baseCMPInfo.setRequestId(signRequestId);
        // PKIBody 消息体
        PKIBody body = pkiMessage.getBody();
        // PKIBody 消息体为空
        if (body == null) {
            logger.debug("签发申请处理 ========== 没有对应的PKI消息体");
            // 封装CertRepMessage结构体
            CertRepMessage certRepMessage = PKIMessageHelper.genFailCertResponse(signRequestId, ErrorEnum.NO_PKI_BODY_FOR_RECEIVED.getCode(), ErrorEnum.NO_PKI_BODY_FOR_RECEIVED.getDesc());
            // 封装PKIMessage结构
            PKIMessage certRepPkiMessage = PKIMessageHelper.generatePKIMessage(sender, recipient, PKIBody.TYPE_CERT_REP, recipNonce, senderNonce, tranID, certRepMessage, null);
            result.setInfo(certRepPkiMessage);
            return result;
        }

        // PKIBody 消息体的类型只接受0(初始化申请ir)或2(证书申请cr)
        if (body.getType() != PKIBody.TYPE_INIT_REQ && body.getType() != PKIBody.TYPE_CERT_REQ) {
            logger.debug("签发申请处理 ========== PKI消息体的类型不是0或2");
            // 封装CertRepMessage结构体
            CertRepMessage certRepMessage = PKIMessageHelper.genFailCertResponse(signRequestId, ErrorEnum.ISSUE_CERT_PKI_BODY_TAG_NOT_0_OR_2.getCode(), ErrorEnum.ISSUE_CERT_PKI_BODY_TAG_NOT_0_OR_2.getDesc());
            // 封装PKIMessage结构
            PKIMessage certRepPkiMessage = PKIMessageHelper.generatePKIMessage(sender, recipient, PKIBody.TYPE_CERT_REP, recipNonce, senderNonce, tranID, certRepMessage, null);
            result.setInfo(certRepPkiMessage);
            return result;
        }

        // 申请用户类型(1-用户证书，2-操作员证书）
        int applyUserType = freeText.getApplyUserType();
        // tempNo and tempParas pass unchanged to both issuing services. A free text without
        // tempInfo would fail at the next line with a null dereference.
        TempInfo tempInfo = freeText.getTempInfo();
        // 模版序列号
        String tempNo = tempInfo.getTempNo();
        // 模版参数
        String tempParas = tempInfo.getTempParas();
        //证书发放返回参数
        UserCertInfo userCertInfo =  new UserCertInfo();
        // CertResponse[] 是多张证书
        CertResponse[] certRespos;
        // User branch: only the first CertReqMsg is used. Its template supplies both the public
        // key and the subject. The CA may return a signing certificate alone or together with an
        // encryption certificate.
        if (applyUserType == 1) {
            // 返回证书申请消息体，此处是证书申请CertReqMessages类型
            ASN1Encodable content = body.getContent();
            //将结构体转换为CertReqMessages类型，CertReqMessages用于用户申请证书
            CertReqMessages myCertReqMessages = CertReqMessages.getInstance(content);
            //将CertReqMessages转换为CertReqMsg数组
            CertReqMsg[] certReqMsgs = myCertReqMessages.toCertReqMsgArray();
            //工作中默认只含有一个申请证书信息
            CertReqMsg certReqMsg = certReqMsgs[0];
            //getCertReq方法Returns the wrapped CertRequest structure.
            CertRequest certReq = certReqMsg.getCertReq();//CertRequest

            //getCertTemplate Returns the relevant part of this structure. 模板信息
            CertTemplate certTemplate = certReq.getCertTemplate();
            {
                // 获取终端实体提交的公钥
                PublicKey userPublicKey = null;
                // Any failure turning the template's SubjectPublicKeyInfo into a PublicKey with
                // the BC provider, including a template without a public key, becomes a
                // GET_PKI_MESSAGE_PUBLIC_KEY_EXCEPTION reply.
                try {
                    //subPublicKey Returns SubjectPublicKeyInfo object which is contained in this CertTemplate.
                    org.bouncycastle.asn1.x509.SubjectPublicKeyInfo subPublicKey = certTemplate.getPublicKey();
                    //Returns public key of end entity.
                    //Bouncy Castle Java 库使用字符串 "BC" 作为其安全提供者(Security Provider)的标识符
                    userPublicKey = CertUtils.getPublicKeyFromSubjectPublicKey(subPublicKey, "BC");
                } catch (Exception e) {
                    logger.debug("签发申请处理 ========== PKI消息体中公钥信息获取异常", e);
                    // 封装CertRepMessage结构体
                    CertRepMessage certRepMessage = PKIMessageHelper.genFailCertResponse(signRequestId, ErrorEnum.GET_PKI_MESSAGE_PUBLIC_KEY_EXCEPTION.getCode(), ErrorEnum.GET_PKI_MESSAGE_PUBLIC_KEY_EXCEPTION.getDesc());
                    // 封装PKIMessage结构
                    PKIMessage certRepPkiMessage = PKIMessageHelper.generatePKIMessage(sender, recipient, PKIBody.TYPE_CERT_REP, recipNonce, senderNonce, tranID, certRepMessage, null);
                    result.setInfo(certRepPkiMessage);
                    return result;
                }

                // The subject DN is passed through DnUtil before issuance, and the converted name
                // is what the CA receives.
                X500Name userCertDn = DnUtil.getRFC4519X500Name(certTemplate.getSubject());
                logger.info("用户输入-证书主体 : " + userCertDn);


                logger.debug("签发申请处理 ========== 4. 发起签发用户双证书请求");
                // The raw template is passed as well, along with the RA ID of the verified service
                // certificate. The request ID goes as its decimal string; for example, certReqId 7
                // is sent as "7".
                Result issueResult = openApiCMPService.issueUserCert(userPublicKey, userCertDn, tempNo, tempParas, certTemplate, raServerCertVO.getRaId(), String.valueOf(signRequestId));

                if (!issueResult.isSuccess()) {
                    logger.error("签发申请处理 ========== 4.1. 签发用户双证书请求错误:[{}]" + JsonUtils.object2Json(issueResult));
                    // 封装CertRepMessage结构体
                    CertRepMessage certRepMessage = PKIMessageHelper.genFailCertResponse(signRequestId, issueResult.getError().getCode(), issueResult.getError().getDesc());
                    PKIMessage certRepPkiMessage = PKIMessageHelper.generatePKIMessage(sender, recipient, PKIBody.TYPE_CERT_REP, recipNonce, senderNonce, tranID, certRepMessage, null);
                    result.setInfo(certRepPkiMessage);
                    return result;
                }
                logger.debug("签发申请处理 ========== CA返回的证书签发请求的响应结果>>>>>>>" + JsonUtils.object2Json(issueResult));
                // A successful result without info is still treated as a failure. Issuance has to
                // return an RACertResponseVO to build the reply.
                if (issueResult.getInfo() == null) {
                    logger.debug("签发申请处理 ========== 4.2. 签发用户证书暂无返回证书信息");
                    CertRepMessage certRepMessage = PKIMessageHelper.genFailCertResponse(signRequestId, ErrorEnum.ISSUE_USER_CERT_NO_CERT_INFO.getCode(), ErrorEnum.ISSUE_USER_CERT_NO_CERT_INFO.getDesc());
                    PKIMessage certRepPkiMessage = PKIMessageHelper.generatePKIMessage(sender, recipient, PKIBody.TYPE_CERT_REP, recipNonce, senderNonce, tranID, certRepMessage, null);
                    result.setInfo(certRepPkiMessage);
                    return result;
                }
                RACertResponseVO raCertResponseVO = (RACertResponseVO) issueResult.getInfo();
                // Spring's BeanUtils copies each property that has a matching name and compatible
                // type from the CA response into userCertInfo. Fields without a counterpart keep
                // their defaults.
                BeanUtils.copyProperties(raCertResponseVO, userCertInfo);
                // The CA chain is checked before the signing certificate. The chain is later
                // attached to the success reply as extra certificates, so a response without it is
                // rejected even if certificates were issued.
                if (null == userCertInfo.getExtraCertsP7b()) {
                    logger.debug("签发申请处理 ========== 4.3. 用户CA证书链为空");
                    CertRepMessage certRepMessage = PKIMessageHelper.genFailCertResponse(signRequestId, ErrorEnum.CA_CERTS_NOT_EXIST.getCode(), ErrorEnum.CA_CERTS_NOT_EXIST.getDesc());
                    PKIMessage certRepPkiMessage = PKIMessageHelper.generatePKIMessage(sender, recipient, PKIBody.TYPE_CERT_REP, recipNonce, senderNonce, tranID, certRepMessage, null);
                    result.setInfo(certRepPkiMessage);
                    return result;
                }
                if (null == userCertInfo.getSignCert()) {
                    logger.debug("签发申请处理 ========== 4.3. 用户证书或加密证书为空");
                    CertRepMessage certRepMessage = PKIMessageHelper.genFailCertResponse(signRequestId, ErrorEnum.SIGN_CERT_OR_ENC_CERT_IS_EMPTY.getCode(), ErrorEnum.SIGN_CERT_OR_ENC_CERT_IS_EMPTY.getDesc());
                    PKIMessage certRepPkiMessage = PKIMessageHelper.generatePKIMessage(sender, recipient, PKIBody.TYPE_CERT_REP, recipNonce, senderNonce, tranID, certRepMessage, null);
                    result.setInfo(certRepPkiMessage);
                    return result;
                }

                logger.debug("签发申请处理 ========== 5. 将证书封装签名CertResponse结构体");
                // 将证书封装签名CertResponse结构体
                CertResponse signCertResponse = PKIMessageHelper.genCertResponse(signRequestId, userCertInfo, 1);
                // 将证书封装加密CertResponse结构体
                CertResponse encCertResponse = null;
                // With a non-blank encCert the mode depends on encPriKey. A non-blank key selects
                // mode 2 and a blank one selects mode 3, and both use the same signRequestId. With
                // a blank encCert, encCertResponse stays null and only the signing certificate is
                // returned.
                if (StringUtils.isNotBlank(userCertInfo.getEncCert())) {
                    if ( StringUtils.isNotBlank(userCertInfo.getEncPriKey())) {//ca生成密钥情形
                        logger.info("签发申请处理 ========== 6. 将证书封装加密CertResponse结构体");
                        encCertResponse = PKIMessageHelper.genCertResponse(signRequestId, userCertInfo, 2);
                    } else {//通道密钥模式
                        logger.info("签发申请处理 ========== 6. 将证书封装加密(有加密私钥信封)CertResponse结构体");
                        encCertResponse = PKIMessageHelper.genCertResponse(signRequestId, userCertInfo, 3);
                    }
                }

                // Outcomes: sign present and enc null gives a one-element array. Both present
                // gives [sign, enc] in that order. A null sign response, whatever enc is, goes to
                // the failure reply.
                if ((signCertResponse != null) && (encCertResponse == null)) {
                    certRespos = new CertResponse[1];
                    certRespos[0] = signCertResponse;
                } else if (signCertResponse != null && encCertResponse != null) {
                    certRespos = new CertResponse[2];
                    certRespos[0] = signCertResponse;
                    certRespos[1] = encCertResponse;
                } else {
                    logger.debug("签发申请处理 ========== 6.1. 封装CertResponse失败");
                    CertRepMessage certRepMessage = PKIMessageHelper.genFailCertResponse(signRequestId, ErrorEnum.MAKE_CERT_RESPONSE_ERROR.getCode(), ErrorEnum.MAKE_CERT_RESPONSE_ERROR.getDesc());
                    PKIMessage certRepPkiMessage = PKIMessageHelper.generatePKIMessage(sender, recipient, PKIBody.TYPE_CERT_REP, recipNonce, senderNonce, tranID, certRepMessage, null);
                    result.setInfo(certRepPkiMessage);
                    return result;
                }
            }
        } else if (applyUserType == 2) {
            // 返回证书申请消息体，此处是证书申请CertReqMessages类型
            ASN1Encodable content = body.getContent();
            //将结构体转换为CertReqMessages类型，CertReqMessages用于用户申请证书
            CertReqMessages myCertReqMessages = CertReqMessages.getInstance(content);
            //将CertReqMessages转换为CertReqMsg数组
            CertReqMsg[] certReqMsgs = myCertReqMessages.toCertReqMsgArray();
            // Operator branch: the first CertReqMsg is taken as the signing request and the second
            // as the encryption request. Each keeps its own certReqId.
            CertReqMsg signCertReqMsg = certReqMsgs[0];
            CertRequest signCertReq = signCertReqMsg.getCertReq();
            CertTemplate signCertTemplate = signCertReq.getCertTemplate();
            ASN1Integer signCertReqId = signCertReq.getCertReqId();
            // signReqId is read from the same first CertReqMsg as signRequestId, so the two hold
            // the same value here.
            long signReqId = signCertReqId.getValue().longValue();
            //get signPublicKey
            PublicKey signPublicKey = null;
            {
                // The signing key is decoded before the message count is checked. A bad signing
                // key is therefore reported even when the encryption request is missing.
                try {
                    SubjectPublicKeyInfo subPublicKey = signCertTemplate.getPublicKey();
                    signPublicKey = CertUtils.getPublicKeyFromSubjectPublicKey(subPublicKey, "BC");
                    logger.debug(Base64.toBase64String(signPublicKey.getEncoded()));
                } catch (Exception e) {
                    logger.debug("签发申请处理 ========== PKI消息体中公钥信息获取异常", e);
                    // 封装CertRepMessage结构体
                    CertRepMessage certRepMessage = PKIMessageHelper.genFailCertResponse(signRequestId, ErrorEnum.GET_PKI_MESSAGE_PUBLIC_KEY_EXCEPTION.getCode(), ErrorEnum.GET_PKI_MESSAGE_PUBLIC_KEY_EXCEPTION.getDesc());
                    // 封装PKIMessage结构
                    PKIMessage certRepPkiMessage = PKIMessageHelper.generatePKIMessage(sender, recipient, PKIBody.TYPE_CERT_REP, recipNonce, senderNonce, tranID, certRepMessage, null);
                    result.setInfo(certRepPkiMessage);
                    return result;
                }
            }

            // A single CertReqMsg is rejected because the operator needs a second request for the
            // encryption key. The reply reuses the GET_PKI_MESSAGE_PUBLIC_KEY_EXCEPTION code.
            if (certReqMsgs.length < 2) {
                logger.debug("签发申请处理 ========== PKI消息体中缺少加密证书申请");
                CertRepMessage certRepMessage = PKIMessageHelper.genFailCertResponse(signRequestId, ErrorEnum.GET_PKI_MESSAGE_PUBLIC_KEY_EXCEPTION.getCode(), ErrorEnum.GET_PKI_MESSAGE_PUBLIC_KEY_EXCEPTION.getDesc());
                PKIMessage certRepPkiMessage = PKIMessageHelper.generatePKIMessage(sender, recipient, PKIBody.TYPE_CERT_REP, recipNonce, senderNonce, tranID, certRepMessage, null);
                result.setInfo(certRepPkiMessage);
                return result;
            }
            CertReqMsg encCertReqMsg = certReqMsgs[1];
            CertRequest encCertReq = encCertReqMsg.getCertReq();
            CertTemplate encCertTemplate = encCertReq.getCertTemplate();
            ASN1Integer encCertReqId = encCertReq.getCertReqId();
            long encReqId = encCertReqId.getValue().longValue();
            //get encPublicKey
            PublicKey encPublicKey = null;
            {
                // Decoding failures are reported with signRequestId, not encReqId. Every failure
                // reply in this branch carries the first message's ID.
                try {
                    SubjectPublicKeyInfo subPublicKey = encCertTemplate.getPublicKey();
                    encPublicKey = CertUtils.getPublicKeyFromSubjectPublicKey(subPublicKey, "BC");
                } catch (Exception e) {
                    logger.debug("签发申请处理 ========== PKI消息体中公钥信息获取异常", e);
                    // 封装CertRepMessage结构体
                    CertRepMessage certRepMessage = PKIMessageHelper.genFailCertResponse(signRequestId, ErrorEnum.GET_PKI_MESSAGE_PUBLIC_KEY_EXCEPTION.getCode(), ErrorEnum.GET_PKI_MESSAGE_PUBLIC_KEY_EXCEPTION.getDesc());
                    // 封装PKIMessage结构
                    PKIMessage certRepPkiMessage = PKIMessageHelper.generatePKIMessage(sender, recipient, PKIBody.TYPE_CERT_REP, recipNonce, senderNonce, tranID, certRepMessage, null);
                    result.setInfo(certRepPkiMessage);
                    return result;
                }
            }
            // The operator DN comes from the signing template only, and it is the single DN sent
            // for both certificates.
            X500Name managerCertDn = DnUtil.getRFC4519X500Name(signCertTemplate.getSubject());

            logger.info("管理用户输入-证书主体 : " + managerCertDn);
            logger.info("管理员证书主体DN :" + managerCertDn.toString());
            logger.debug("签发申请处理 ========== 4. 发起签发操作员双证书请求");

            // Both public keys go in one call. The request ID passed is the signing request's ID.
            Result issueResult = openApiCMPManagerService.doIssueManagerCert(signPublicKey, encPublicKey, managerCertDn, tempNo, tempParas, signCertTemplate, raServerCertVO.getRaId(), String.valueOf(signReqId));
            logger.debug("签发申请处理 ========== CA返回的证书签发请求的响应结果>>>>>>>" + "signRequestId:" + signRequestId + " " + JsonUtils.object2Json(issueResult));
            if (!issueResult.isSuccess()) {
                logger.debug("签发申请处理 ========== 4.1. 签发操作员双证书请求错误");
                CertRepMessage certRepMessage = PKIMessageHelper.genFailCertResponse(signRequestId, issueResult.getError().getCode(), issueResult.getError().getDesc());
                PKIMessage certRepPkiMessage = PKIMessageHelper.generatePKIMessage(sender, recipient, PKIBody.TYPE_CERT_REP, recipNonce, senderNonce, tranID, certRepMessage, null);
                result.setInfo(certRepPkiMessage);
                return result;
            }
            if (issueResult.getInfo() == null) {
                logger.debug("签发申请处理 ========== 4.2. 签发操作员证书暂无返回证书信息");
                CertRepMessage certRepMessage = PKIMessageHelper.genFailCertResponse(signRequestId, ErrorEnum.ISSUE_USER_CERT_NO_CERT_INFO.getCode(), ErrorEnum.ISSUE_USER_CERT_NO_CERT_INFO.getDesc());
                PKIMessage certRepPkiMessage = PKIMessageHelper.generatePKIMessage(sender, recipient, PKIBody.TYPE_CERT_REP, recipNonce, senderNonce, tranID, certRepMessage, null);
                result.setInfo(certRepPkiMessage);
                return result;
            }
            RACertResponseVO raCertResponseVO = (RACertResponseVO) issueResult.getInfo();
            ManagerCertInfo managerCertInfo = new ManagerCertInfo();
            BeanUtils.copyProperties(raCertResponseVO, managerCertInfo);
            // Unlike the user branch, both certificates are mandatory. A missing encryption
            // certificate fails the whole request, and the CA chain is not checked here.
            if (null == managerCertInfo.getSignCert() || null == managerCertInfo.getEncCert()) {
                logger.debug("签发申请处理 ========== 4.3. 操作员证书或加密证书为空");
                CertRepMessage certRepMessage = PKIMessageHelper.genFailCertResponse(signRequestId, ErrorEnum.SIGN_CERT_OR_ENC_CERT_IS_EMPTY.getCode(), ErrorEnum.SIGN_CERT_OR_ENC_CERT_IS_EMPTY.getDesc());
                PKIMessage certRepPkiMessage = PKIMessageHelper.generatePKIMessage(sender, recipient, PKIBody.TYPE_CERT_REP, recipNonce, senderNonce, tranID, certRepMessage, null);
                result.setInfo(certRepPkiMessage);
                return result;
            }
            logger.debug("签发申请处理 ========== 5. 将证书封装签名CertResponse结构体");
            // 将证书封装签名CertResponse结构体
            CertResponse signCertResponse = PKIMessageHelper.genCertResponse(signReqId, managerCertInfo, 1);
            logger.debug("签发申请处理 ========== 6. 将证书封装加密CertResponse结构体");
            // 将证书封装加密CertResponse结构体
            CertResponse encCertResponse = PKIMessageHelper.genCertResponse(encReqId, managerCertInfo, 4);

            // Same selection as the user branch: [sign], [sign, enc], or a
            // MAKE_CERT_RESPONSE_ERROR reply when the signing response is null.
            if ((signCertResponse != null) && (encCertResponse == null)) {
                certRespos = new CertResponse[1];
                certRespos[0] = signCertResponse;
            } else if (signCertResponse != null && encCertResponse != null) {
                certRespos = new CertResponse[2];
                certRespos[0] = signCertResponse;
                certRespos[1] = encCertResponse;
            } else {
                logger.debug("签发申请处理 ========== 6.1. 封装CertResponse失败");
                CertRepMessage certRepMessage = PKIMessageHelper.genFailCertResponse(signRequestId, ErrorEnum.MAKE_CERT_RESPONSE_ERROR.getCode(), ErrorEnum.MAKE_CERT_RESPONSE_ERROR.getDesc());
                PKIMessage certRepPkiMessage = PKIMessageHelper.generatePKIMessage(sender, recipient, PKIBody.TYPE_CERT_REP, recipNonce, senderNonce, tranID, certRepMessage, null);
                result.setInfo(certRepPkiMessage);
                return result;
            }

        } else {
            // Any applyUserType other than 1 or 2 is answered with APPLY_USER_TYPE_NOT_SUPPORT. No
            // issuance is attempted.
            logger.debug("签发申请处理 ========== RA申请用户类型不支持");
            CertRepMessage certRepMessage = PKIMessageHelper.genFailCertResponse(signRequestId, ErrorEnum.APPLY_USER_TYPE_NOT_SUPPORT.getCode(), ErrorEnum.APPLY_USER_TYPE_NOT_SUPPORT.getDesc());
            PKIMessage certRepPkiMessage = PKIMessageHelper.generatePKIMessage(sender, recipient, PKIBody.TYPE_CERT_REP, recipNonce, senderNonce, tranID, certRepMessage, null);
            result.setInfo(certRepPkiMessage);
            return result;

        }

        logger.debug("签发申请处理 ========== 7. 封装CertRepMessage结构体");
        // No CA public certificates are placed in the CertRepMessage itself. The chain travels as
        // extra certificates on the outer message instead.
        CertRepMessage certRepMessage = new CertRepMessage(null, certRespos);

        logger.debug("签发申请处理 ========== 8. 封装PKIMessage结构体");
        // 3 is the value of PKIBody.TYPE_CERT_REP, the constant the failure paths pass. This
        // overload also takes extraCertsP7b, which comes from userCertInfo and so is never filled
        // when the operator branch ran.
        PKIMessage repPkiMessage = PKIMessageHelper.generatePKIMessage(
                sender, recipient, 3, recipNonce, senderNonce, tranID, certRepMessage, null, userCertInfo.getExtraCertsP7b());
        result.setInfo(repPkiMessage);
        logger.debug("签发申请处理 ========== 【结束】");
        return result;
    }
}
