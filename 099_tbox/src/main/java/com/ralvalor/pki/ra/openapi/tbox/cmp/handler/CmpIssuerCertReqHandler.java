/*
 * Processes a device's CMP initialization or certificate request and always answers with a CMP
 * certificate-reply message. Missing header fields or protection raise PKIMessageException, and a
 * bad subject DN sets an error on the Result; every other failure returns a failure reply in
 * Result.info. The device's shared key is looked up by sender name and sender KID, and the
 * transaction must already be in RaSdkCache. The method verifies the message protection, builds
 * the subject DN from the RA base DN, checks the public key and its proof of possession, and
 * registers an issue apply. It then issues the certificate and wraps the signing certificate, plus
 * an encryption certificate when the pattern needs one.
 */
package com.ralvalor.pki.ra.openapi.tbox.cmp.handler;

import com.ralvalor.ca.vo.UserCertInfo;
import com.ralvalor.pki.ra.cache.RaSdkCache;
import com.ralvalor.pki.ra.cache.bean.BaseCMPInfo;
import com.ralvalor.pki.ra.core.common.Result;
import com.ralvalor.pki.ra.core.commonenum.ErrorEnum;
import com.ralvalor.pki.ra.core.constant.Constants;
import com.ralvalor.pki.ra.core.util.cert.CertUtils;
import com.ralvalor.pki.ra.core.util.cert.DnUtil;
import com.ralvalor.pki.ra.core.util.cert.PKICertHelper;
import com.ralvalor.pki.ra.core.util.json.JsonUtils;
import com.ralvalor.pki.ra.manager.dao.DeviceKeyDao;
import com.ralvalor.pki.ra.manager.dao.model.DeviceKeyDO;
import com.ralvalor.pki.ra.manager.dto.IssueApplyDTO;
import com.ralvalor.pki.ra.openapi.core.common.CmpRespCertType;
import com.ralvalor.pki.ra.openapi.core.common.PKIMessageException;
import com.ralvalor.pki.ra.openapi.core.handler.ICmpMessageHandler;
import com.ralvalor.pki.ra.openapi.core.helper.PKIMessageHelper;
import com.ralvalor.pki.ra.service.manager.certapply.CertApplyService;
import com.ralvalor.pki.ra.service.manager.tbox.TboxDeviceService;

import java.security.PublicKey;

import javax.naming.NamingException;

import org.apache.commons.lang3.StringUtils;
import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.cmp.CertRepMessage;
import org.bouncycastle.asn1.cmp.CertResponse;
import org.bouncycastle.asn1.cmp.PKIBody;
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
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

/**
 * CmpIssuerCertReqHandler
 * CMP证书签发申请处理
 */
@Component("cmpIssuerCertReqHandler")
public class CmpIssuerCertReqHandler implements ICmpMessageHandler {

    private Logger logger = LoggerFactory.getLogger(this.getClass());

    /**
     * Supplies the RA base DN for the subject and performs the actual issuance for an apply.
     */
    @Autowired
    CertApplyService certApplyService;

    /**
     * Registers an issue apply for a device number and DN; its result info is read as an
     * IssueApplyDTO.
     */
    @Autowired
    TboxDeviceService tboxDeviceService;

    /**
     * Resolves the stored shared key from the pair of device number and sender KID.
     */
    @Autowired
    DeviceKeyDao deviceKeyDao;

    /**
     * Holds CMP state per transaction ID, and maps the transaction ID to the apply number once an
     * apply exists.
     */
    @Autowired
    RaSdkCache raSdkCache;

    /**
     * 输入参数:
     * PKIMessage和当前请求是否已认证
     */
    @Transactional
    @Override
    public Result handleMessage(PKIMessage pkiMessage, boolean authenticated) throws PKIMessageException {
        logger.info("RA签发申请处理 ========== 【开始】");
        // On success and on every CMP-level failure, the reply PKIMessage goes into info; only a
        // DN parse failure uses setError.
        Result result = new Result();
        //1. 获取PkiMessage消息结构
        logger.info("RA签发申请处理 ========== 1. 获取PkiMessage消息结构");
        // BouncyCastle getInstance returns null only for a null argument, so this check catches a
        // null input message.
        PKIMessage reqPkiMessage = PKIMessage.getInstance(pkiMessage);
        if (reqPkiMessage == null) {
            String errMsg = "RA签发申请处理 ========== No pkiMessage response message.";
            logger.info(errMsg);
            throw new PKIMessageException(errMsg);
        }
        //2. 获取PkiMessage消息头PKIHeader
        logger.info("RA签发申请处理 ========== 2. 获取PkiMessage消息头PKIHeader");
        // Without a header there are no nonces or transaction ID to echo, so no CMP error reply
        // can be built and an exception is thrown.
        PKIHeader header = reqPkiMessage.getHeader();
        if (header == null) {
            String errMsg = "RA签发申请处理 ========== No header in response message.";
            logger.info(errMsg);
            throw new PKIMessageException(errMsg);
        }
        //3. 取出消息头的数据
        GeneralName sender = GeneralName.getInstance(header.getSender());
        GeneralName recipient = header.getRecipient();
        byte[] tboxRecipNonce;
        byte[] tboxSenderNonce;
        String tboxTranID;
        String senderKID;
        AlgorithmIdentifier protectionAlg;
        // Transaction ID and sender KID bytes are decoded with the platform default charset; any
        // exception while reading the header becomes a PKIMessageException.
        try {
            tboxRecipNonce = header.getRecipNonce() == null ? null : header.getRecipNonce().getOctets();
            tboxSenderNonce = header.getSenderNonce() == null ? null : header.getSenderNonce().getOctets();
            tboxTranID = header.getTransactionID() == null ? null : new String(header.getTransactionID().getOctets());
            senderKID = header.getSenderKID() == null ? null : new String(header.getSenderKID().getOctets());
            protectionAlg = header.getProtectionAlg();
        } catch (Exception e) {
            String errMsg = "RA签发申请处理 ========== No header in response message.";
            logger.error(errMsg);
            throw new PKIMessageException(errMsg, e);
        }
        // isAnyBlank treats null, empty and whitespace-only as blank, so a transaction ID of "  "
        // is rejected just like a missing one.
        if (null == tboxRecipNonce || null == tboxSenderNonce || null == protectionAlg
                || StringUtils.isAnyBlank(tboxTranID, senderKID) ){
            String errMsg = "RA签发申请处理 ========== 签发接口中必填项有空值";
            logger.info(errMsg);
            throw new PKIMessageException(errMsg);
        }
        // These protection bits are compared in step 7 against a value computed over sourceData
        // with the shared key.
        DERBitString protectData = reqPkiMessage.getProtection();
        if (null == protectData) {
            String errMsg = "RA签发申请处理 ========== 签发接口中必填项有空值";
            logger.info(errMsg);
            throw new PKIMessageException(errMsg);
        }
        //4. 获取需要签名的数据
        byte[] sourceData = PKIMessageHelper.getProtectedBytes(pkiMessage);
        //5. 查询设备已经注册过的密钥信息
        String deviceNo = sender.getName().toString();
        DeviceKeyDO deviceSharedKey = deviceKeyDao.getDeviceInfo(deviceNo, senderKID);
        if(deviceSharedKey == null) {
            logger.error("RA签发申请处理异常 ========== 未获取到相应的设备编号和共享密钥id对应内容：{},deviceNo:{}", senderKID, deviceNo);
            // The body has not been parsed yet, so this reply carries request id -1.
            CertRepMessage certRepMessage = PKIMessageHelper.genFailCertResponse(-1l, ErrorEnum.CANNOT_GET_SHARED_KEY_INFO.code, ErrorEnum.CANNOT_GET_SHARED_KEY_INFO.desc);
            // Every error reply echoes sender, recipient, both nonces and the transaction ID so
            // the device can match it to its request.
            PKIMessage errPkiMessage = PKIMessageHelper.generatePKIMessage(sender, recipient, PKIBody.TYPE_CERT_REP, tboxRecipNonce, tboxSenderNonce, tboxTranID, certRepMessage);
            result.setInfo(errPkiMessage);
            return result;
        }
        // The stored key string is turned into bytes with the platform default charset; these same
        // bytes verify the protection and are stored in the cache.
        byte[] sharedKey = deviceSharedKey.getSharedKey().getBytes();
        //6. 解析PKI消息中证书申请请求的序列,获取请求ID
        CertReqMessages ir = reqPkiMessage.getBody().getContent() instanceof CertReqMessages ? (CertReqMessages) reqPkiMessage.getBody().getContent() : null;
        // E.g. a first request with certReqId 0 gives signRequestId 0; a body that is not
        // CertReqMessages gives -1.
        long signRequestId = ir == null ? -1 : ir.toCertReqMsgArray()[0].getCertReq().getCertReqId().getValue().longValue();
        //6.1. 校验事务ID是否存在
        BaseCMPInfo baseCMPInfo = raSdkCache.getRaOpenApiCmpInfo(tboxTranID);
        if(baseCMPInfo == null) {
            logger.info("RA签发申请处理 ========== 不存在对应的事务ID tranId:{}", tboxTranID);
            CertRepMessage certRepMessage = PKIMessageHelper.genFailCertResponse(signRequestId, ErrorEnum.CMP_TRAN_ID_IS_NOT_EXIST.code,ErrorEnum.CMP_TRAN_ID_IS_NOT_EXIST.desc);
            PKIMessage errPkiMessage = PKIMessageHelper.generatePKIMessage(sender, recipient,PKIBody.TYPE_CERT_REP,tboxRecipNonce,tboxSenderNonce, tboxTranID,certRepMessage);
            result.setInfo(errPkiMessage);
            return result;
        }
        //6.2. 设置请求中的内容到缓存中
        baseCMPInfo.setRequestId(signRequestId);
        baseCMPInfo.setSharedKey(sharedKey);
        raSdkCache.cacheRaOpenApiCmpInfo(tboxTranID, baseCMPInfo);
        //7. 使用设备共享密钥验证消息的合法性
        logger.info("RA签发申请处理 ========== 3. 验证cmp消息的header和签名的正确性");
        // Checks the header and the protection value against sourceData with the shared key and
        // the header's protection algorithm; the first argument is passed as null.
        Result checkResult = PKIMessageHelper.checkCmpHeaderAndSign(null, header,
                protectData.getBytes(), sourceData, protectionAlg, sharedKey);
        //7.1. 验签错误，应返回对应的错误信息
        if(!checkResult.isSuccess()) {
            logger.info("RA签发申请处理 ========== 验证cmp消息的header和签名错误 原因：{}", JsonUtils.object2Json(checkResult));
            // This reply carries request id -1 and the code and text from the check result's
            // error.
            CertRepMessage certRepMessage = PKIMessageHelper.genFailCertResponse(-1l, checkResult.getError().code,checkResult.getError().desc);
            PKIMessage errPkiMessage = PKIMessageHelper.generatePKIMessage(sender, recipient,PKIBody.TYPE_CERT_REP,tboxRecipNonce,tboxSenderNonce, tboxTranID,certRepMessage);
            result.setInfo(errPkiMessage);
            return result;
        }
        //8. 校验body主体对象
        PKIBody body = pkiMessage.getBody();
        //8.1. PKI消息体不存在，应返回对应的错误信息
        if (body == null) {
            logger.info("RA签发申请处理 ========== 没有对应的PKI消息体");
            CertRepMessage certRepMessage = PKIMessageHelper.genFailCertResponse(signRequestId, ErrorEnum.NO_PKI_BODY_FOR_RECEIVED.code,ErrorEnum.NO_PKI_BODY_FOR_RECEIVED.desc);
            PKIMessage errPkiMessage = PKIMessageHelper.generatePKIMessage(sender, recipient,PKIBody.TYPE_CERT_REP,tboxRecipNonce,tboxSenderNonce, tboxTranID,certRepMessage);
            result.setInfo(errPkiMessage);
            return result;
        }
        //8.2. PKI消息体类型不为0（初始化请求）、2（证书请求）时，应返回对应的错误信息
        if (body.getType() != PKIBody.TYPE_INIT_REQ && body.getType() != PKIBody.TYPE_CERT_REQ) {
            logger.info("RA签发申请处理 ========== PKI消息体的类型不是0或2");
            CertRepMessage certRepMessage = PKIMessageHelper.genFailCertResponse(signRequestId, ErrorEnum.ISSUE_CERT_PKI_BODY_TAG_NOT_0_OR_2.code,ErrorEnum.ISSUE_CERT_PKI_BODY_TAG_NOT_0_OR_2.desc);
            PKIMessage errPkiMessage = PKIMessageHelper.generatePKIMessage(sender, recipient,PKIBody.TYPE_CERT_REP,tboxRecipNonce,tboxSenderNonce, tboxTranID,certRepMessage);
            result.setInfo(errPkiMessage);
            return result;
        }
        //9. 获取PKI消息体中的模板数据
        ASN1Encodable content = body.getContent();
        // Type 0 or 2 guarantees CertReqMessages content; as in step 6, only the first message is
        // processed.
        CertReqMessages myCertReqMessages = CertReqMessages.getInstance(content);
        CertReqMsg[] certReqMsgs = myCertReqMessages.toCertReqMsgArray();
        CertReqMsg certReqMsg = certReqMsgs[0];
        CertRequest certReq = certReqMsg.getCertReq();
        CertTemplate certTemplate = certReq.getCertTemplate();
        //10. 组装RA用户证书DN, 在线获取RA的Base DN
        String baseDn;
        // Fetched on every request, so a failure here ends the request with the service's own
        // error code and message.
        Result raBaseDNResult = certApplyService.getRaBaseDn();
        if (!raBaseDNResult.isSuccess()) {
            CertRepMessage certRepMessage = PKIMessageHelper.genFailCertResponse(signRequestId, raBaseDNResult.getErrorBean().getErrCode(),raBaseDNResult.getErrorBean().getErrMsg());
            PKIMessage errPkiMessage = PKIMessageHelper.generatePKIMessage(sender, recipient,PKIBody.TYPE_CERT_REP,tboxRecipNonce,tboxSenderNonce, tboxTranID,certRepMessage);
            result.setInfo(errPkiMessage);
            return result;
        }
        baseDn = (String)raBaseDNResult.getInfo();
        logger.info("RA签发申请处理 ========== 在线获取RA的BaseDN为：{}", baseDn);
        X500Name userCertDn;
        // Default is "CN=<deviceNo>,<baseDn>"; a template subject ending with baseDn
        // (case-insensitive) is used as is, otherwise baseDn is appended to it.
        try {
            userCertDn = DnUtil.getRFC4519X500Name( "CN=" + deviceNo+ "," + baseDn);
            //判断subject与baseDn的关系
            if(certTemplate.getSubject() != null){
                String upperSubject = certTemplate.getSubject().toString().toUpperCase();
                if (upperSubject.endsWith(baseDn.toUpperCase())) {
                    userCertDn = certTemplate.getSubject();
                } else {
                    userCertDn = DnUtil.getRFC4519X500Name(certTemplate.getSubject().toString() + "," + baseDn);
                }
            }
        } catch (NamingException e) {
            logger.error("证书申请的DN错误",e);
            result.setError(ErrorEnum.CERT_APPLY_DN_IS_ERROR);
            return result;
        }
        logger.info("自定义拼装在线申请的设备用户DN ===== userCertDn:{}",userCertDn.toString());
        //11. 获取TBOX的用户公钥信息
        PublicKey tboxPublicKey = null;
        try {
            // A template without a public key, or one the BC provider cannot convert, each get
            // their own failure reply.
            SubjectPublicKeyInfo subPublicKey = certTemplate.getPublicKey();
            if (subPublicKey == null){
                logger.info("RA签发申请处理 ========== PKI消息体中公钥信息为空");
                CertRepMessage certRepMessage = PKIMessageHelper.genFailCertResponse(signRequestId, ErrorEnum.GET_PKI_MESSAGE_PUBLIC_KEY_EMPTY.code,ErrorEnum.GET_PKI_MESSAGE_PUBLIC_KEY_EMPTY.desc);
                PKIMessage errPkiMessage = PKIMessageHelper.generatePKIMessage(sender, recipient,PKIBody.TYPE_CERT_REP,tboxRecipNonce,tboxSenderNonce, tboxTranID,certRepMessage);
                result.setInfo(errPkiMessage);
                return result;
            }
            tboxPublicKey = PKICertHelper.getPublicKeyFromSubjectPublicKey(subPublicKey, "BC");
        } catch (Exception e) {
            logger.error("RA签发申请处理 ========== PKI消息体中公钥信息获取异常",e);
            CertRepMessage certRepMessage = PKIMessageHelper.genFailCertResponse(signRequestId, ErrorEnum.GET_PKI_MESSAGE_PUBLIC_KEY_EXCEPTION.code,ErrorEnum.GET_PKI_MESSAGE_PUBLIC_KEY_EXCEPTION.desc);
            PKIMessage errPkiMessage = PKIMessageHelper.generatePKIMessage(sender, recipient,PKIBody.TYPE_CERT_REP,tboxRecipNonce,tboxSenderNonce, tboxTranID,certRepMessage);
            result.setInfo(errPkiMessage);
            return result;
        }
        //12. 验证请求证书的私钥拥有证明
        boolean check = PKIMessageHelper.checkReqPop(certReqMsg, tboxPublicKey);
        if (!check) {
            logger.info("RA签发申请处理 ========== 验证请求证书的私钥拥有证明未通过");
            CertRepMessage certRepMessage = PKIMessageHelper.genFailCertResponse(signRequestId, ErrorEnum.REQ_CERT_MESSAGE_POP_CHECK_FAIL.code,ErrorEnum.REQ_CERT_MESSAGE_POP_CHECK_FAIL.desc);
            PKIMessage errPkiMessage = PKIMessageHelper.generatePKIMessage(sender, recipient,PKIBody.TYPE_CERT_REP,tboxRecipNonce,tboxSenderNonce, tboxTranID,certRepMessage);
            result.setInfo(errPkiMessage);
            return result;
        }
        //13. 获取设备用户申请数据
        //13.1. 发起设备的签发申请
        Result issueCertApplyResult = tboxDeviceService.insertIssueCertApply(deviceNo, userCertDn.toString());
        if(!issueCertApplyResult.isSuccess()) {
            logger.info("RA签发申请处理 ========== 发起签发申请失败:{}", JsonUtils.object2Json(issueCertApplyResult));
            CertRepMessage certRepMessage = PKIMessageHelper.genFailCertResponse(signRequestId, issueCertApplyResult.getError().code,issueCertApplyResult.getError().desc);
            PKIMessage errPkiMessage = PKIMessageHelper.generatePKIMessage(sender, recipient,PKIBody.TYPE_CERT_REP,tboxRecipNonce,tboxSenderNonce, tboxTranID,certRepMessage);
            result.setInfo(errPkiMessage);
            return result;
        }
        IssueApplyDTO issueApplyDTO = (IssueApplyDTO) issueCertApplyResult.getInfo();
        //13.2. 验证公钥是否匹配
        Boolean aBoolean;
        // The submitted key must match the algorithm and length the apply expects, or a public-key
        // error reply is returned.
        aBoolean = CertUtils.checkPublicKey(tboxPublicKey, issueApplyDTO.getKeyAlg(), issueApplyDTO.getPrivateKeyLength());
        if (!aBoolean) {
            CertRepMessage certRepMessage = PKIMessageHelper.genFailCertResponse(signRequestId, ErrorEnum.GET_PKI_MESSAGE_PUBLIC_KEY_ERROR.code,ErrorEnum.GET_PKI_MESSAGE_PUBLIC_KEY_ERROR.desc);
            PKIMessage errPkiMessage = PKIMessageHelper.generatePKIMessage(sender, recipient,PKIBody.TYPE_CERT_REP,tboxRecipNonce,tboxSenderNonce, tboxTranID,certRepMessage);
            result.setInfo(errPkiMessage);
            return result;
        }
        //13.3. 获取applyNo申请编号
        String applyNo = issueApplyDTO.getApplyNo();
        logger.info("RA签发申请处理 ========== 申请编号为：{}", applyNo);
        //14. 组装事务ID和申请编号的缓存
        raSdkCache.cacheTboxTransId(tboxTranID, applyNo);
        //15. 通过前面的验证后，发起签发申请请求,获取到签发后的用户证书信息
        logger.info("RA签发申请处理 ========== 4. 发起签发用户双证书请求");
        // The key is passed as the standard X.509 SubjectPublicKeyInfo encoding from
        // PublicKey.getEncoded, with the literal profile "V2X" and a null last argument.
        Result issueResult = certApplyService.issueCert("V2X", issueApplyDTO, tboxPublicKey.getEncoded(), null);
        if(!issueResult.isSuccess()) {
            logger.info("RA签发申请处理 ========== 4.1. 签发用户双证书请求错误:{}", JsonUtils.object2Json(issueResult));
            CertRepMessage certRepMessage = PKIMessageHelper.genFailCertResponse(signRequestId, issueResult.getErrorBean().getErrCode(),issueResult.getErrorBean().getErrMsg());
            PKIMessage errPkiMessage = PKIMessageHelper.generatePKIMessage(sender, recipient,PKIBody.TYPE_CERT_REP,tboxRecipNonce,tboxSenderNonce, tboxTranID,certRepMessage);
            result.setInfo(errPkiMessage);
            return result;
        }
        logger.info("RA签发申请处理 ========== CA返回的证书签发请求的响应结果 >>>>>>> :{}", JsonUtils.object2Json(issueResult));
        // A successful issue result with no certificate info is still treated as a failure.
        if (issueResult.getInfo() == null) {
            logger.info("RA签发申请处理 ========== 4.2. 签发用户证书暂无返回证书信息");
            CertRepMessage certRepMessage = PKIMessageHelper.genFailCertResponse(signRequestId, ErrorEnum.ISSUE_USER_CERT_NO_CERT_INFO.code,ErrorEnum.ISSUE_USER_CERT_NO_CERT_INFO.desc);
            PKIMessage errPkiMessage = PKIMessageHelper.generatePKIMessage(sender, recipient,PKIBody.TYPE_CERT_REP,tboxRecipNonce,tboxSenderNonce, tboxTranID,certRepMessage);
            result.setInfo(errPkiMessage);
            return result;
        }
        //16. 组装返回结构
        //16.1. 获取证书信息UserCertInfo
        UserCertInfo userCertInfo = (UserCertInfo)issueResult.getInfo();
        if (null == userCertInfo.getSignCert()) {
            logger.info("RA签发申请处理 ========== 4.3. 用户证书或加密证书为空");
            CertRepMessage certRepMessage = PKIMessageHelper.genFailCertResponse(signRequestId, ErrorEnum.SIGN_CERT_OR_ENC_CERT_IS_EMPTY.code,ErrorEnum.SIGN_CERT_OR_ENC_CERT_IS_EMPTY.desc);
            PKIMessage errPkiMessage = PKIMessageHelper.generatePKIMessage(sender, recipient,PKIBody.TYPE_CERT_REP,tboxRecipNonce,tboxSenderNonce, tboxTranID,certRepMessage);
            result.setInfo(errPkiMessage);
            return result;
        }
        //16.2. 验证加密证书
        Integer certPatterm = issueApplyDTO.getCertPatterm();
        // Any pattern other than 1 requires an encryption certificate in addition to the signing
        // one.
        if (1 != certPatterm && null == userCertInfo.getEncCert()) {
            logger.info("RA签发申请处理 ========== 4.3. 用户证书或加密证书为空");
            CertRepMessage certRepMessage = PKIMessageHelper.genFailCertResponse(signRequestId, ErrorEnum.SIGN_CERT_OR_ENC_CERT_IS_EMPTY.code,ErrorEnum.SIGN_CERT_OR_ENC_CERT_IS_EMPTY.desc);
            PKIMessage errPkiMessage = PKIMessageHelper.generatePKIMessage(sender, recipient,PKIBody.TYPE_CERT_REP,tboxRecipNonce,tboxSenderNonce, tboxTranID,certRepMessage);
            result.setInfo(errPkiMessage);
            return result;
        }
        //16.3. 组装UserCertInfo中所有的内容
        CertResponse signCertResponse = null;
        CertResponse encCertResponse = null;
        try {
            //16.4. 封装签名证书CertResponse对象结构
            logger.info("RA签发申请处理 ========== 5. 将证书封装签名CertResponse结构体");
            // Signing certificate response of type 1 in the shared key format.
            signCertResponse = PKIMessageHelper.genCertResponse(signRequestId, userCertInfo, CmpRespCertType.GEN_CERT_RESPONSE_SIGN_CERT_1.value, Constants.KEY_FORMAT_0010_1);
            //16.5. 封装加密证书CertResponse对象结构
            if (1 != certPatterm) {
                logger.info("RA签发申请处理 ========== 6. 将证书封装加密CertResponse结构体");
                // Built only when the pattern is not 1; this response type carries the encryption
                // certificate and its encrypted private key.
                encCertResponse = PKIMessageHelper.genCertResponse(signRequestId, userCertInfo, CmpRespCertType.GEN_CERT_RESPONSE_ENC_CERT_AND_ENC_PRI_KEY_2.value, Constants.KEY_FORMAT_0010_1);
            }
        } catch (Exception e) {
            logger.error("RA签发申请处理 ========== 封装CertResponse结构体异常", e);
            CertRepMessage certRepMessage = PKIMessageHelper.genFailCertResponse(signRequestId, ErrorEnum.MAKE_CERT_RESPONSE_ERROR.code,ErrorEnum.MAKE_CERT_RESPONSE_ERROR.desc);
            PKIMessage errPkiMessage = PKIMessageHelper.generatePKIMessage(sender, recipient, PKIBody.TYPE_CERT_REP, tboxRecipNonce, tboxSenderNonce, tboxTranID, certRepMessage);
            result.setInfo(errPkiMessage);
            return result;
        }
        // Sign only gives one entry; sign and encryption give two, sign first; any other
        // combination, such as a missing sign response, gets a failure reply. E.g. certPatterm 1
        // gives an array of length 1.
        CertResponse[] certRespos;
        if(null != signCertResponse && null == encCertResponse) {
            certRespos = new CertResponse[1];
            certRespos[0] = signCertResponse;
        } else if (null == signCertResponse || null == encCertResponse){
            logger.info("更新申请处理 ========== 6.1. 封装CertResponse失败");
            CertRepMessage certRepMessage = PKIMessageHelper.genFailCertResponse(signRequestId, ErrorEnum.MAKE_CERT_RESPONSE_ERROR.code,ErrorEnum.MAKE_CERT_RESPONSE_ERROR.desc);
            PKIMessage errPkiMessage = PKIMessageHelper.generatePKIMessage(sender, recipient,PKIBody.TYPE_CERT_REP,tboxRecipNonce,tboxSenderNonce, tboxTranID,certRepMessage);
            result.setInfo(errPkiMessage);
            return result;
        } else {
            certRespos = new CertResponse[2];
            certRespos[0] = signCertResponse;
            certRespos[1] = encCertResponse;
        }
        //16.5. 封装PKI消息的结构
        logger.info("RA签发申请处理 ========== 7. 封装CertRepMessage结构体");
        // Response list without CA publications (null first argument).
        CertRepMessage certRepMessage = new CertRepMessage(null, certRespos);
        //16.6. 返回数据结构
        logger.info("RA签发申请处理 ========== 8. 封装PKIMessage结构体");
        // The success reply echoes the same header values and attaches extra certificates taken
        // from the issued P7B.
        PKIMessage repPkiMessage = PKIMessageHelper.generatePKIMessage(sender, recipient,PKIBody.TYPE_CERT_REP,
                tboxRecipNonce,tboxSenderNonce, tboxTranID,certRepMessage, null,
                userCertInfo.getExtraCertsP7b());
        result.setInfo(repPkiMessage);
        logger.info("RA签发申请处理 ========== 【结束】");
        return result;
    }
}
