/*
 * Handles a CMP key-update request (body type 7) and returns a key-update-response PKIMessage
 * inside Result.info. The header is read first for the nonces, transaction ID and protection
 * algorithm, and the JSON free text gives the RA signing serial and the applicant type. The
 * protection algorithm picks which RA server certificate is looked up, and that certificate's
 * public key verifies the header and signature. The request ID is then written into the cached
 * transaction entry, and the request goes either to the user update service (type 1) or to the
 * manager update service (type 2). Once the header fields are read, most failures are returned as
 * a failing CertRepMessage in the response rather than thrown.
 */
package com.ralvalor.pki.ca.openapi.cmp.handler;

import com.ralvalor.pki.ca.certmanager.service.racert.OpenApiCMPManagerService;
import com.ralvalor.pki.ca.certmanager.service.racert.OpenApiCMPService;
import com.ralvalor.pki.ca.certmanager.service.racert.bean.RACertResponseVO;
import com.ralvalor.pki.ca.certmanager.service.racert.bean.RAServerCertVO;
import com.ralvalor.pki.ca.core.Constants;
import com.ralvalor.pki.ca.core.ca.util.gm.cert.CertUtil;
import com.ralvalor.pki.ca.core.common.ErrorEnum;
import com.ralvalor.pki.ca.core.common.Result;
import com.ralvalor.pki.ca.core.enums.AlgTypeEnum;
import com.ralvalor.pki.ca.core.enums.KeyAlgEnum;
import com.ralvalor.pki.ca.core.pkcs7.EnvelopedDataUtil;
import com.ralvalor.pki.ca.core.pkcs7.SM2EnvelopedData;
import com.ralvalor.pki.ca.core.util.DnUtil;
import com.ralvalor.pki.ca.core.vo.CaInfoVO;
import com.ralvalor.pki.ca.openapi.asn1.NISTObjectIdentifiers;
import com.ralvalor.pki.ca.openapi.asn1.SM2ObjectIdentifiers;
import com.ralvalor.pki.ca.openapi.cmp.CommonVariable;
import com.ralvalor.pki.ca.openapi.cmp.PKIMessageException;
import com.ralvalor.pki.ca.openapi.cmp.vo.BaseCMPInfo;
import com.ralvalor.pki.ca.openapi.cmp.vo.FreeText;
import com.ralvalor.pki.ca.openapi.cmp.vo.ManagerCertInfo;
import com.ralvalor.pki.ca.openapi.cmp.vo.UserCertInfo;
import com.ralvalor.pki.ca.openpki.cmp.helper.PKIMessageHelper;
import com.ralvalor.pki.ca.openpki.cmp.utils.CertUtils;
import com.ralvalor.pki.ca.openpki.cmp.utils.JsonUtils;

import java.io.IOException;
import java.security.PublicKey;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.Map;

import javax.naming.NamingException;

import org.apache.commons.lang3.StringUtils;
import org.bouncycastle.asn1.ASN1Encodable;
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
 * CMP证书更新请求处理：支持用户（类型1）和管理用户（类型2）的证书更新。
 */
@Transactional
@Component(value = "cmpUpdateCertReqHandler")
public class CmpUpdateCertReqHandler implements ICmpMessageHandler {

    /**
     * getClass() is used, so log lines carry the runtime class name, including for any subclass.
     */
    protected Logger logger = LoggerFactory.getLogger(this.getClass());

    /**
     * Handles RA server certificate lookup and the type 1 (user) certificate update.
     */
    @Autowired
    OpenApiCMPService openApiCMPService;
    /**
     * Handles the type 2 (manager) update, which receives separate signing and encryption keys.
     */
    @Autowired
    OpenApiCMPManagerService openApiCMPManagerService;

    /**
     * Checked exceptions only escape for a missing message, header or required header field, or
     * from calls outside the try blocks; every other failure becomes a TYPE_KEY_UPDATE_REP message
     * carrying a failing CertRepMessage.
     */
    @Override
    public Result handleMessage(PKIMessage pkiMessage, boolean authenticated) throws NamingException, PKIMessageException, IOException, CertificateEncodingException {
        logger.info("更新申请处理 ========== 【开始】");
        Result result = new Result();

        logger.info("更新申请处理 ========== 1. 获取PkiMessage消息结构");
        // Bouncy Castle's getInstance returns the same object for a PKIMessage and null for null,
        // so this check only catches a null argument.
        PKIMessage resqObject = PKIMessage.getInstance(pkiMessage);
        if (resqObject == null) {
            String errMsg = "更新申请处理 ========== 没有收到包含PKIMessage消息体的请求";
            logger.info(errMsg);
            throw new PKIMessageException(errMsg);
        }

        logger.info("更新申请处理 ========== 2. 获取PkiMessage消息头PKIHeader");
        PKIHeader header = resqObject.getHeader();
        if (header == null) {
            String errMsg = "更新申请处理 ========== 收到的消息体中未包含消息头信息";
            logger.info(errMsg);
            throw new PKIMessageException(errMsg);
        }
        // Sender and recipient are passed unchanged into every response built below, success or
        // failure.
        GeneralName sender = header.getSender();
        GeneralName recipient = header.getRecipient();

        // These values only matter once the try block completes, because its catch always throws.
        byte[] recipNonce = new byte[0], senderNonce = new byte[0];
        String tranID = null;
        AlgorithmIdentifier protectionAlg = null;
        // A missing nonce, transaction ID or protection algorithm ends in the catch below.
        // It is reported as a PKIMessageException instead of as a CMP response.
        try {
            // A header without a recipient nonce, sender nonce or transaction ID makes getOctets
            // throw a NullPointerException here, and the catch below turns it into a
            // PKIMessageException.
            recipNonce = header.getRecipNonce().getOctets();
            senderNonce = header.getSenderNonce().getOctets();

            // The transaction ID bytes are decoded with the platform default charset, and the
            // resulting string is the key into the shared CommonVariable map below.
            tranID = new String(header.getTransactionID().getOctets());
            protectionAlg = header.getProtectionAlg();
            // The algorithm is needed later to choose the RA certificate type, so its absence is
            // rejected here together with the other required fields.
            if (protectionAlg == null) {
                throw new PKIMessageException("protectionAlg");
            }
        } catch(Exception e) {
            String errMsg = "更新申请处理 ========== 收到的消息体中未包含消息头未包含必填信息";
            logger.info(errMsg);
            throw new PKIMessageException(errMsg, e);
        }

        //获取PkiMessage消息头PKIHeader里面的freeText
        FreeText freeText = null;
        PKIFreeText pkiFreeText = header.getFreeText();
        if (pkiFreeText != null) {
            // Only the first free-text string is read and parsed as JSON into a FreeText, which
            // carries the RA signing serial, the applicant's serial and the applicant type.
            String freeTestStr = pkiFreeText.getStringAt(0).getString();
            freeText = JsonUtils.json2Object(freeTestStr, FreeText.class);
        }
        // Without free text there is no RA serial to verify against, so the handler replies with a
        // failure at once, using request ID -1 because the body has not been read yet.
        if (freeText == null) {
                logger.info("撤销申请处理 ========== PKI消息体中不包含撤销原因信息");
                CertRepMessage certRepMessage = PKIMessageHelper.genFailCertResponse(-1L, ErrorEnum.PKI_MESSAGE_NOT_CONTENT_REVOKE_INFO.getCode(), ErrorEnum.PKI_MESSAGE_NOT_CONTENT_REVOKE_INFO.getDesc());
                PKIMessage errPkiMessage = PKIMessageHelper.generatePKIMessage(sender, recipient, PKIBody.TYPE_KEY_UPDATE_REP, recipNonce, senderNonce, tranID, certRepMessage, null);
                result.setInfo(errPkiMessage);
                return result;
        }

        String raSignSn = freeText.getRaSignSn();

        //根据保护算法确定RA服务器证书算法，并查询对应raSignSn的RA服务器证书
        int raServerAlg = KeyAlgEnum.RSA.getValue();
        // RSA is the default, so any protection OID other than SM2-with-SM3 or the NIST signing
        // OID is treated as RSA. For example, an SM2-with-SM3 protected message looks up the SM2
        // RA certificate for raSignSn.
        if (protectionAlg.getAlgorithm().getId().equalsIgnoreCase(SM2ObjectIdentifiers.sm2SignWithSm3.getId())) {
            raServerAlg = KeyAlgEnum.SM2.getValue();
        }else if(protectionAlg.getAlgorithm().getId().equalsIgnoreCase(NISTObjectIdentifiers.nistSignAlgorithm.getId())){
            raServerAlg = KeyAlgEnum.NIST.getValue();
        }
        // Both success and a non-null info are required. Otherwise control falls to the final
        // else, which answers with GET_RA_SERVICE_CERT_ERROR.
        Result serviceCertResult = openApiCMPService.getServerCertInfoBySignSn(raSignSn, raServerAlg);
        if (serviceCertResult.isSuccess() && null != serviceCertResult.getInfo()) {

            logger.info("更新申请处理 ========== 3. 验证cmp消息的header和签名的正确性");

            // cmp消息的保护签名及被保护的数据
            DERBitString bs = resqObject.getProtection();
            // The protected bytes are rebuilt from the incoming message so that the RA public key
            // can check the signature in bs against them.
            byte[] protectedBytes = PKIMessageHelper.getProtectedBytes(pkiMessage);
            //RA服务器证书的公钥
            RAServerCertVO raServerCertVO = (RAServerCertVO) serviceCertResult.getInfo();
            // The RA server certificate is stored as a string, and only its public key is used for
            // verification.
            PublicKey raPublicKey = CertUtils.getCertFromStr(raServerCertVO.getServerCert()).getPublicKey();
            try {
                // If the message carries no protection, bs is null and bs.getBytes() throws inside
                // this try, so the catch answers with VERIFY_CMP_INFO_AND_SIGN_EXCEPTION.
                Result checkResult = PKIMessageHelper.checkCmpHeaderAndSign(raPublicKey, header, bs.getBytes(), protectedBytes);
                if (!checkResult.isSuccess()) {
                    logger.info("更新申请处理 ========== 3.1 验证cmp消息的header和签名错误 原因：{}", JsonUtils.object2Json(checkResult));
                    CertRepMessage certRepMessage = PKIMessageHelper.genFailCertResponse(-1L, checkResult.getError().getCode(), checkResult.getError().getDesc());
                    PKIMessage errPkiMessage = PKIMessageHelper.generatePKIMessage(sender, recipient, PKIBody.TYPE_KEY_UPDATE_REP, recipNonce, senderNonce, tranID, certRepMessage, null);
                    result.setInfo(errPkiMessage);
                    return result;
                }
            }catch (Exception e){
                logger.error("更新申请处理 ==========3.1 验证cmp消息的header和签名异常", e);
                CertRepMessage certRepMessage = PKIMessageHelper.genFailCertResponse(-1L, ErrorEnum.VERIFY_CMP_INFO_AND_SIGN_EXCEPTION.getCode(), ErrorEnum.VERIFY_CMP_INFO_AND_SIGN_EXCEPTION.getDesc());
                PKIMessage errPkiMessage = PKIMessageHelper.generatePKIMessage(sender, recipient, PKIBody.TYPE_KEY_UPDATE_REP, recipNonce, senderNonce, tranID, certRepMessage, null);
                result.setInfo(errPkiMessage);
                return result;
            }

            //校验事务ID的正确性
            Map<String, Object> mapInfo = CommonVariable.getMap();
            // The shared map must already hold an entry for this transaction ID; a key-update with
            // an unknown ID is refused before the body is processed.
            BaseCMPInfo baseCMPInfo = (BaseCMPInfo) mapInfo.get(tranID);
            if (baseCMPInfo == null) {
                logger.info("更新申请处理 ========== 不存在对应的事务ID tranId:{}", tranID);
                CertRepMessage certRepMessage = PKIMessageHelper.genFailCertResponse(-1L, ErrorEnum.CMP_TRAN_ID_IS_NOT_EXIST.getCode(), ErrorEnum.CMP_TRAN_ID_IS_NOT_EXIST.getDesc());
                PKIMessage errPkiMessage = PKIMessageHelper.generatePKIMessage(sender, recipient, PKIBody.TYPE_KEY_UPDATE_REP, recipNonce, senderNonce, tranID, certRepMessage, null);
                result.setInfo(errPkiMessage);
                return result;
            }
            // The requestId comes from the first CertReqMsg and is stored on the cached
            // transaction entry, so the shared map is changed before the body type and content
            // checks below. From here on, failure responses carry this requestId instead of -1.
            CertReqMessages ir = (CertReqMessages) resqObject.getBody().getContent();
            CertReqMsg[] certReqMsgs = ir.toCertReqMsgArray();
            long requestId = certReqMsgs[0].getCertReq().getCertReqId().getValue().longValue();
            baseCMPInfo.setRequestId(requestId);
            logger.info("更新申请处理 ========== OpenApi缓存信息CommonVariable " + JsonUtils.object2Json(mapInfo));

            //PKIMessage body.content
            PKIBody body = pkiMessage.getBody();
            if (body == null) {
                logger.info("更新申请处理 ========== 没有对应的PKI消息体");
                CertRepMessage certRepMessage = PKIMessageHelper.genFailCertResponse(requestId, ErrorEnum.NO_PKI_BODY_FOR_RECEIVED.getCode(), ErrorEnum.NO_PKI_BODY_FOR_RECEIVED.getDesc());
                PKIMessage errPkiMessage = PKIMessageHelper.generatePKIMessage(sender, recipient, PKIBody.TYPE_KEY_UPDATE_REP, recipNonce, senderNonce, tranID, certRepMessage, null);
                result.setInfo(errPkiMessage);
                return result;
            }

            //校验PKI消息体类型
            if (body.getType() != PKIBody.TYPE_KEY_UPDATE_REQ) {
                logger.info("更新申请处理 ========== PKI消息体的类型不是7");
                CertRepMessage certRepMessage = PKIMessageHelper.genFailCertResponse(requestId, ErrorEnum.UPDATE_CERT_PKI_BODY_TAG_NOT_7.getCode(), ErrorEnum.UPDATE_CERT_PKI_BODY_TAG_NOT_7.getDesc());
                PKIMessage errPkiMessage = PKIMessageHelper.generatePKIMessage(sender, recipient, PKIBody.TYPE_KEY_UPDATE_REP, recipNonce, senderNonce, tranID, certRepMessage, null);
                result.setInfo(errPkiMessage);
                return result;
            }

            //参数准备
            String signSn = freeText.getSignSn();
            int applyUserType = freeText.getApplyUserType();
            CertResponse signCertResponse, encCertResponse;
            CertResponse[] certRespos;
            // The user info is created outside the branches because the final response reads its
            // extraCertsP7b; the type 2 branch never fills it, so that response gets whatever a
            // fresh UserCertInfo holds.
            UserCertInfo userCertInfo = new UserCertInfo();

            if (1 == applyUserType) {

                // 拿到发起请求的客户端证书请求参数
                ASN1Encodable content = body.getContent();
                // Only the first request in the body is used for a type 1 update.
                CertReqMessages myCertReqMessages = CertReqMessages.getInstance(content);
                CertReqMsg[] allCertReqMsg = myCertReqMessages.toCertReqMsgArray();
                CertReqMsg certReqMsg = allCertReqMsg[0];
                CertRequest certReq = certReqMsg.getCertReq();
                CertTemplate certTemplate = certReq.getCertTemplate();

                // The subject is normalised to RFC 4519 attribute names before it is passed to the
                // service.
                X500Name userCertDn = DnUtil.getRFC4519X500Name(certTemplate.getSubject());
                logger.info("用户输入-证书主体 : " + DnUtil.getRFC4519X500Name(certTemplate.getSubject()));

                // The public key is optional; when the template has none, null is passed to the
                // service.
                PublicKey userPublicKey = null;
                if (certTemplate.getPublicKey() != null) {
                    try {
                        userPublicKey = CertUtils.getPublicKeyFromSubjectPublicKey(certTemplate.getPublicKey(), "BC");
                    } catch (Exception e) {
                        logger.info("更新申请处理 ========== PKI消息体中公钥信息获取异常");
                        CertRepMessage certRepMessage = PKIMessageHelper.genFailCertResponse(requestId, ErrorEnum.GET_PKI_MESSAGE_PUBLIC_KEY_EXCEPTION.getCode(), ErrorEnum.GET_PKI_MESSAGE_PUBLIC_KEY_EXCEPTION.getDesc());
                        PKIMessage errPkiMessage = PKIMessageHelper.generatePKIMessage(sender, recipient, PKIBody.TYPE_KEY_UPDATE_REP, recipNonce, senderNonce, tranID, certRepMessage, null);
                        result.setInfo(errPkiMessage);
                        return result;
                    }
                }

                logger.info("更新申请处理 ========== 4. 发起更新用户双证书请求");
                // The request ID goes to the service as a string, together with the raId taken
                // from the verified RA certificate.
                Result updateResult = openApiCMPService.userCertUpdate(signSn, certTemplate, userPublicKey, userCertDn, raServerCertVO.getRaId(), String.valueOf(requestId));
                if (!updateResult.isSuccess()) {
                    logger.info("更新申请处理 ========== 4.1. 更新用户双证书请求错误");
                    CertRepMessage certRepMessage = PKIMessageHelper.genFailCertResponse(requestId, updateResult.getError().getCode(), updateResult.getError().getDesc());
                    PKIMessage errPkiMessage = PKIMessageHelper.generatePKIMessage(sender, recipient, PKIBody.TYPE_KEY_UPDATE_REP, recipNonce, senderNonce, tranID, certRepMessage, null);
                    result.setInfo(errPkiMessage);
                    return result;
                }
                // A successful call with no certificate data is still a failure for CMP, because
                // there is nothing to return.
                if (updateResult.getInfo() == null) {
                    logger.info("更新申请处理 ========== 4.2. 更新用户证书暂无返回证书信息");
                    CertRepMessage certRepMessage = PKIMessageHelper.genFailCertResponse(requestId, ErrorEnum.ISSUE_USER_CERT_NO_CERT_INFO.getCode(), ErrorEnum.ISSUE_USER_CERT_NO_CERT_INFO.getDesc());
                    PKIMessage errPkiMessage = PKIMessageHelper.generatePKIMessage(sender, recipient, PKIBody.TYPE_KEY_UPDATE_REP, recipNonce, senderNonce, tranID, certRepMessage, null);
                    result.setInfo(errPkiMessage);
                    return result;
                }

                logger.info("更新申请处理 ========== CA返回的证书更新请求的响应结果>>>>>>>:{}", JsonUtils.object2Json(updateResult));
                RACertResponseVO raCertResponseVO = (RACertResponseVO) updateResult.getInfo();
                // Spring BeanUtils copies the readable properties of the CA response into the
                // matching writable properties of userCertInfo by name, so field names must match
                // on both classes.
                BeanUtils.copyProperties(raCertResponseVO, userCertInfo);

                //证书链
                if (null == userCertInfo.getExtraCertsP7b()) {
                    logger.debug("签发申请处理 ========== 4.3. 用户CA证书链为空");
                    CertRepMessage certRepMessage = PKIMessageHelper.genFailCertResponse(requestId, ErrorEnum.CA_CERTS_NOT_EXIST.getCode(),
                            ErrorEnum.CA_CERTS_NOT_EXIST.getDesc());
                    PKIMessage certRepPkiMessage = PKIMessageHelper.generatePKIMessage(sender, recipient, PKIBody.TYPE_KEY_UPDATE_REP, recipNonce, senderNonce, tranID, certRepMessage, null);
                    result.setInfo(certRepPkiMessage);
                    return result;
                }

                //签名证书不能为空
                if (null == userCertInfo.getSignCert()) {
                    logger.info("更新申请处理 ========== 4.3. 用户证书或加密证书为空");
                    CertRepMessage certRepMessage = PKIMessageHelper.genFailCertResponse(requestId, ErrorEnum.SIGN_CERT_OR_ENC_CERT_IS_EMPTY.getCode(), ErrorEnum.SIGN_CERT_OR_ENC_CERT_IS_EMPTY.getDesc());
                    PKIMessage errPkiMessage = PKIMessageHelper.generatePKIMessage(sender, recipient, PKIBody.TYPE_KEY_UPDATE_REP, recipNonce, senderNonce, tranID, certRepMessage, null);
                    result.setInfo(errPkiMessage);
                    return result;
                }

                logger.info("更新申请处理 ========== 5. 将证书封装签名CertResponse结构体");
                // Mode 1 builds the signing certificate response, and the same mode is used in the
                // manager branch.
                signCertResponse = PKIMessageHelper.genCertResponse(requestId, userCertInfo, 1);

                // 有加密证书时封装加密CertResponse
                if (StringUtils.isNotBlank(userCertInfo.getEncCert())) {

                    //有加密私钥与无加密私钥分别封装
                    if (StringUtils.isNotBlank(userCertInfo.getEncPriKey())) {
                        logger.info("更新申请处理 ========== 6. 将证书封装加密(有加密私钥信封)CertResponse结构体");
                        encCertResponse = PKIMessageHelper.genCertResponse(requestId, userCertInfo, 2);
                    } else {
                        logger.info("更新申请处理 ========== 6. 将证书封装加密CertResponse结构体");
                        encCertResponse = PKIMessageHelper.genCertResponse(requestId, userCertInfo, 3);
                    }
                } else {
                    encCertResponse = null;
                }

                // The array holds the signing response first. For example, a sign certificate with
                // no enc certificate gives one element, and sign plus enc gives two. A null
                // signing response reaches the else and fails with MAKE_CERT_RESPONSE_ERROR.
                if (signCertResponse != null && encCertResponse == null) {
                    certRespos = new CertResponse[1];
                    certRespos[0] = signCertResponse;
                } else if (signCertResponse != null && encCertResponse != null) {
                    certRespos = new CertResponse[2];
                    certRespos[0] = signCertResponse;
                    certRespos[1] = encCertResponse;
                } else {
                    logger.info("更新申请处理 ========== 6.1. 封装CertResponse失败");
                    CertRepMessage certRepMessage = PKIMessageHelper.genFailCertResponse(requestId, ErrorEnum.MAKE_CERT_RESPONSE_ERROR.getCode(), ErrorEnum.MAKE_CERT_RESPONSE_ERROR.getDesc());
                    PKIMessage errPkiMessage = PKIMessageHelper.generatePKIMessage(sender, recipient, PKIBody.TYPE_KEY_UPDATE_REP, recipNonce, senderNonce, tranID, certRepMessage, null);
                    result.setInfo(errPkiMessage);
                    return result;
                }
            } else if (2 == applyUserType) {

                //管理用户更新
                // 拿到发起请求的客户端签名和加密证书请求参数
                ASN1Encodable content = body.getContent();
                // The manager branch expects two requests in order: index 0 for the signing key
                // and index 1 for the encryption key. A body with only one request makes the
                // index-1 read throw.
                CertReqMessages myCertReqMessages = CertReqMessages.getInstance(content);
                CertReqMsg[] allCertReqMsg = myCertReqMessages.toCertReqMsgArray();
                //签名证书信息
                CertReqMsg signCertReqMsg = allCertReqMsg[0];
                CertRequest signCertReq = signCertReqMsg.getCertReq();
                CertTemplate signCertTemplate = signCertReq.getCertTemplate();

                PublicKey signPublicKey = null;
                // As in the user branch, a missing key is passed on as null, and a key that cannot
                // be decoded gets GET_PKI_MESSAGE_PUBLIC_KEY_EXCEPTION.
                if (signCertTemplate.getPublicKey() != null) {
                    try {
                        SubjectPublicKeyInfo subPublicKey = signCertTemplate.getPublicKey();
                        signPublicKey = CertUtils.getPublicKeyFromSubjectPublicKey(subPublicKey, "BC");
                    } catch (Exception e) {
                        logger.info("签发申请处理 ========== PKI消息体中签名公钥信息获取异常");
                        CertRepMessage certRepMessage = PKIMessageHelper.genFailCertResponse(requestId, ErrorEnum.GET_PKI_MESSAGE_PUBLIC_KEY_EXCEPTION.getCode(), ErrorEnum.GET_PKI_MESSAGE_PUBLIC_KEY_EXCEPTION.getDesc());
                        PKIMessage errPkiMessage = PKIMessageHelper.generatePKIMessage(sender, recipient, PKIBody.TYPE_KEY_UPDATE_REP, recipNonce, senderNonce, tranID, certRepMessage, null);
                        result.setInfo(errPkiMessage);
                        return result;
                    }
                }
                //加密证书信息
                CertReqMsg encCertReqMsg = allCertReqMsg[1];
                CertRequest encCertReq = encCertReqMsg.getCertReq();
                CertTemplate encCertTemplate = encCertReq.getCertTemplate();

                PublicKey encPublicKey = null;
                // The encryption key is decoded the same way as the signing key, with the BC
                // provider.
                if (encCertTemplate.getPublicKey() != null) {
                    try {
                        SubjectPublicKeyInfo subPublicKey = encCertTemplate.getPublicKey();
                        encPublicKey = CertUtils.getPublicKeyFromSubjectPublicKey(subPublicKey, "BC");
                    } catch (Exception e) {
                        logger.info("签发申请处理 ========== PKI消息体中加密公钥信息获取异常");
                        CertRepMessage certRepMessage = PKIMessageHelper.genFailCertResponse(requestId, ErrorEnum.GET_PKI_MESSAGE_PUBLIC_KEY_EXCEPTION.getCode(), ErrorEnum.GET_PKI_MESSAGE_PUBLIC_KEY_EXCEPTION.getDesc());
                        PKIMessage errPkiMessage = PKIMessageHelper.generatePKIMessage(sender, recipient, PKIBody.TYPE_KEY_UPDATE_REP, recipNonce, senderNonce, tranID, certRepMessage, null);
                        result.setInfo(errPkiMessage);
                        return result;
                    }
                }

                // 取签名证书请求中的主体
                X500Name managerCertDn = DnUtil.getRFC4519X500Name(signCertTemplate.getSubject());
                logger.info("管理用户输入-证书主体:{}", managerCertDn);

                //调用证书更新方法
                logger.info("更新申请处理 ========== 4. 发起更新操作员双证书请求");
                // Unlike the user call, raServerAlg is passed here as well, so the manager service
                // sees the algorithm derived from the protection OID.
                Result updateResult = openApiCMPManagerService.doUpdateManagerCert(signSn, raServerAlg, signCertTemplate, signPublicKey, encPublicKey, managerCertDn, raServerCertVO.getRaId(), String.valueOf(requestId));
                if (!updateResult.isSuccess()) {
                    logger.info("更新申请处理 ========== 4.1. 更新操作员双证书请求错误");
                    CertRepMessage certRepMessage = PKIMessageHelper.genFailCertResponse(requestId, updateResult.getError().getCode(), updateResult.getError().getDesc());
                    PKIMessage errPkiMessage = PKIMessageHelper.generatePKIMessage(sender, recipient, PKIBody.TYPE_KEY_UPDATE_REP, recipNonce, senderNonce, tranID, certRepMessage, null);
                    result.setInfo(errPkiMessage);
                    return result;
                }

                logger.info("更新申请处理 ========== CA返回的证书更新请求的响应结果>>>>>>>:{}", JsonUtils.object2Json(updateResult));
                if (updateResult.getInfo() == null) {
                    logger.info("更新申请处理 ========== 4.2. 更新操作员证书暂无返回证书信息");
                    CertRepMessage certRepMessage = PKIMessageHelper.genFailCertResponse(requestId, ErrorEnum.ISSUE_USER_CERT_NO_CERT_INFO.getCode(), ErrorEnum.ISSUE_USER_CERT_NO_CERT_INFO.getDesc());
                    PKIMessage errPkiMessage = PKIMessageHelper.generatePKIMessage(sender, recipient, PKIBody.TYPE_KEY_UPDATE_REP, recipNonce, senderNonce, tranID, certRepMessage, null);
                    result.setInfo(errPkiMessage);
                    return result;
                }
                // The manager service returns a map, and only its "signCert" and "encCert" string
                // entries are read.
                Map<String, Object> map = (Map<String, Object>) updateResult.getInfo();

                ManagerCertInfo managerCertInfo = new ManagerCertInfo();
                managerCertInfo.setSignCert((String) map.get("signCert"));
                //NISTP256算法的CA需先封装数字信封
                CaInfoVO caInfoVO = (CaInfoVO) Constants.CA_INFO.get(Constants.ADMIN_CA_ID);
                if (caInfoVO.getKeyAlg().intValue() == AlgTypeEnum.NISTP256.getValue()){
                    X509Certificate encCert = CertUtil.getCertFromStr((String) map.get("encCert"));
                    try {
                        // 封装加密证书的数字信封
                        SM2EnvelopedData sm2EnvelopedData = EnvelopedDataUtil.getEnvelopedData(AlgTypeEnum.NISTP256.getValue(), encCert);
                        managerCertInfo.setEncCert(Base64.toBase64String(sm2EnvelopedData.getEncoded("DER")));
                    }catch (Exception e){
                        logger.error("生成数字信封失败", e);
                    }
                }else {
                    managerCertInfo.setEncCert((String) map.get("encCert"));
                }

                // Both certificates are required for a manager update. Unlike the user branch, a
                // missing encryption certificate is a failure here.
                if (null == managerCertInfo.getSignCert() || null == managerCertInfo.getEncCert()) {
                    logger.info("更新申请处理 ========== 4.3. 操作员证书或加密证书为空");
                    CertRepMessage certRepMessage = PKIMessageHelper.genFailCertResponse(requestId, ErrorEnum.SIGN_CERT_OR_ENC_CERT_IS_EMPTY.getCode(), ErrorEnum.SIGN_CERT_OR_ENC_CERT_IS_EMPTY.getDesc());
                    PKIMessage errPkiMessage = PKIMessageHelper.generatePKIMessage(sender, recipient, PKIBody.TYPE_KEY_UPDATE_REP, recipNonce, senderNonce, tranID, certRepMessage, null);
                    result.setInfo(errPkiMessage);
                    return result;
                }

                logger.info("更新申请处理 ========== 5. 将证书封装签名CertResponse结构体");
                signCertResponse = PKIMessageHelper.genCertResponse(requestId, managerCertInfo, 1);
                logger.info("更新申请处理 ========== 6. 将证书封装加密CertResponse结构体");
                // Mode 4 is used only for the manager encryption response.
                encCertResponse = PKIMessageHelper.genCertResponse(requestId, managerCertInfo, 4);

                // The result is the same as in the user branch: one or two responses with signing
                // first, or MAKE_CERT_RESPONSE_ERROR when the signing response is null.
                if (signCertResponse != null && encCertResponse == null) {
                    certRespos = new CertResponse[1];
                    certRespos[0] = signCertResponse;
                } else if (signCertResponse != null && encCertResponse != null) {
                    certRespos = new CertResponse[2];
                    certRespos[0] = signCertResponse;
                    certRespos[1] = encCertResponse;
                } else {
                    logger.info("更新申请处理 ========== 6.1. 封装CertResponse失败");
                    CertRepMessage certRepMessage = PKIMessageHelper.genFailCertResponse(requestId, ErrorEnum.MAKE_CERT_RESPONSE_ERROR.getCode(), ErrorEnum.MAKE_CERT_RESPONSE_ERROR.getDesc());
                    PKIMessage errPkiMessage = PKIMessageHelper.generatePKIMessage(sender, recipient, PKIBody.TYPE_KEY_UPDATE_REP, recipNonce, senderNonce, tranID, certRepMessage, null);
                    result.setInfo(errPkiMessage);
                    return result;
                }
            } else {
                logger.info("更新申请处理 ========== RA申请用户类型不支持");
                CertRepMessage certRepMessage = PKIMessageHelper.genFailCertResponse(requestId, ErrorEnum.APPLY_USER_TYPE_NOT_SUPPORT.getCode(), ErrorEnum.APPLY_USER_TYPE_NOT_SUPPORT.getDesc());
                PKIMessage errPkiMessage = PKIMessageHelper.generatePKIMessage(sender, recipient, PKIBody.TYPE_KEY_UPDATE_REP, recipNonce, senderNonce, tranID, certRepMessage, null);
                result.setInfo(errPkiMessage);
                return result;
            }

            logger.info("更新申请处理 ========== 7. 封装CertRepMessage结构体");
            // No CA public certificates are sent in the response (null caPubs); chain data travels
            // only through the extra argument passed below.
            CertRepMessage certRepMessage = new CertRepMessage(null, certRespos);
            logger.info("更新申请处理 ========== 8. 封装PKIMessage结构体");
            //封装证书响应PKIMessage
            PKIMessage repPkiMessage = PKIMessageHelper.generatePKIMessage(sender, recipient, PKIBody.TYPE_KEY_UPDATE_REP, recipNonce, senderNonce,
                    tranID, certRepMessage, null, userCertInfo.getExtraCertsP7b());
            result.setInfo(repPkiMessage);
            logger.info("更新申请处理 ========== 【结束】");
            return result;
        } else {
            // An RA certificate lookup failure is answered with request ID -1, because the body
            // has not been read at this point.
            logger.info("获取RA服务器证书错误:" + JsonUtils.object2Json(serviceCertResult));
            CertRepMessage certRepMessage = PKIMessageHelper.genFailCertResponse(-1L, ErrorEnum.GET_RA_SERVICE_CERT_ERROR.getCode(), ErrorEnum.GET_RA_SERVICE_CERT_ERROR.getDesc());
            PKIMessage errPkiMessage = PKIMessageHelper.generatePKIMessage(sender, recipient, PKIBody.TYPE_KEY_UPDATE_REP, recipNonce, senderNonce, tranID, certRepMessage, null);
            result.setInfo(errPkiMessage);
            return result;
        }
    }
}
