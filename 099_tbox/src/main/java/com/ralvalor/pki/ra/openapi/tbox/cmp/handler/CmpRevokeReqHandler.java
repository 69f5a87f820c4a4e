/*
 * Handles a CMP revocation request from a Tbox device and builds the CMP revocation reply.
 * handleMessage reads and checks the header, verifies the message protection with the public key
 * of the first extra certificate, then checks that the body is a revocation request. It looks up
 * the certificate by its serial number and files a revocation application through
 * RevokeApplyService, using a template number read from the Spring Environment. Protection, body
 * and service failures come back as a failed RevRepContent inside a reply PKIMessage stored as the
 * Result's info. A missing verification certificate, an unmatched serial or a template problem
 * instead sets an error on the Result. Every reply echoes the request's sender, recipient, both
 * nonces and the transaction ID.
 */
package com.ralvalor.pki.ra.openapi.tbox.cmp.handler;

import com.ralvalor.ca.utils.SdkCertUtils;
import com.ralvalor.pki.ra.core.common.Result;
import com.ralvalor.pki.ra.core.commonenum.ErrorEnum;
import com.ralvalor.pki.ra.core.util.json.JsonUtils;
import com.ralvalor.pki.ra.manager.dao.UserCertDao;
import com.ralvalor.pki.ra.manager.dto.RevokeApplyDTO;
import com.ralvalor.pki.ra.openapi.core.common.PKIMessageException;
import com.ralvalor.pki.ra.openapi.core.handler.ICmpMessageHandler;
import com.ralvalor.pki.ra.openapi.core.helper.PKIMessageHelper;
import com.ralvalor.pki.ra.service.manager.certapply.RevokeApplyService;

import java.security.cert.X509Certificate;

import org.apache.commons.lang3.StringUtils;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.cmp.CMPCertificate;
import org.bouncycastle.asn1.cmp.PKIBody;
import org.bouncycastle.asn1.cmp.PKIHeader;
import org.bouncycastle.asn1.cmp.PKIMessage;
import org.bouncycastle.asn1.cmp.RevDetails;
import org.bouncycastle.asn1.cmp.RevRepContent;
import org.bouncycastle.asn1.cmp.RevReqContent;
import org.bouncycastle.asn1.crmf.CertTemplate;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.GeneralName;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

/**
 * <pre>Tbox证书撤销请求处理</pre>
 */
@Component("cmpRecoveryCertReqHandler")
public class CmpRevokeReqHandler implements ICmpMessageHandler{

    /**
     * Named after the runtime class, so a subclass logs under its own name.
     */
    protected Logger logger = LoggerFactory.getLogger(this.getClass());
    @Autowired
    RevokeApplyService revokeApplyService;
    @Autowired
    UserCertDao userCertDao;

    @Autowired
    private Environment env;

    /**
     * Runs inside a Spring transaction, so the lookup and the revocation insert share one unit of
     * work.
     */
    @Override
    @Transactional
    public Result handleMessage(PKIMessage pkiMessage, boolean authenticated) throws PKIMessageException {
        logger.info("RA撤销申请处理 ========== 【开始】");
        Result result  = new Result();

        //1. 获取PkiMessage消息结构
        logger.info("RA撤销申请处理 ========== 1. 获取PkiMessage消息结构");
        // PKIMessage.getInstance returns an existing PKIMessage as it is, so this yields null only
        // when the argument is null.
        PKIMessage revokeMessage = PKIMessage.getInstance(pkiMessage);
        if(revokeMessage == null){
            String errMsg = "RA撤销申请处理 ========== No pkiMessage response message.";
            logger.info(errMsg);
            throw new PKIMessageException(errMsg);
        }

        //2.获取PkiMessage消息头PKIHeader
        logger.info("RA撤销申请处理 ========== 2. 获取PkiMessage消息头PKIHeader");
        PKIHeader header = revokeMessage.getHeader();
        if(header == null){
            String errMsg = "RA撤销申请处理 ========== No header in response message.";
            logger.info(errMsg);
            throw new PKIMessageException(errMsg);
        }
        // The sender and recipient are reused unchanged in every reply built below.
        GeneralName sender = GeneralName.getInstance(header.getSender());
        GeneralName recipient = header.getRecipient();
        // These defaults are always overwritten in the try block, where an absent nonce becomes
        // null rather than empty.
        byte[] tboxRecipNonce = new byte[0];
        byte[] tboxSenderNonce = new byte[0];
        String tboxTranID = null;
        AlgorithmIdentifier protectionAlg = null;

        try{
            tboxRecipNonce = header.getRecipNonce()==null?null:header.getRecipNonce().getOctets();
            tboxSenderNonce = header.getSenderNonce()==null?null:header.getSenderNonce().getOctets();
            // The transaction ID bytes are turned into a String with the platform default charset,
            // and passed back in that form to each reply.
            tboxTranID = header.getTransactionID()==null?null:new String(header.getTransactionID().getOctets());
            protectionAlg = header.getProtectionAlg();
        }catch (Exception e) {
            String errMsg = "RA撤销申请处理 ========== No header in response message.";
            logger.info(errMsg);
            throw new PKIMessageException(errMsg,e);
        }
        // Both nonces, the protection algorithm and a non-blank transaction ID are all required;
        // with any one missing no reply message is built and the call throws.
        if(tboxRecipNonce == null || tboxSenderNonce == null
                || protectionAlg == null || StringUtils.isBlank(tboxTranID)){
            String errMsg = "RA撤销申请处理 ========== 撤销接口中必填项有空值";
            logger.info(errMsg);
            throw new PKIMessageException(errMsg);
        }

        //3.验证cmp消息的header和签名的正确性
        logger.info("RA撤销申请处理 ========== 3. 验证cmp消息的header和签名的正确性");
        // A message without protection gives null here, and an empty byte array is passed to the
        // check instead.
        DERBitString protectData = revokeMessage.getProtection();
        // The protected bytes come from the original argument, which is the same object as
        // revokeMessage when the argument was already a PKIMessage.
        byte[] sourceData = PKIMessageHelper.getProtectedBytes(pkiMessage);

        X509Certificate cert = null;
        try{
            CMPCertificate[] extraCerts = revokeMessage.getExtraCerts();
            // Only the first extra certificate is used to verify. An absent or empty list throws
            // here and ends the call with an error Result and no reply message.
            cert = SdkCertUtils.convertDerCertToCert(extraCerts[0].getEncoded());
        }catch (Exception e){
            logger.error("RA撤销申请处理 ========== 消息体中未包含验证证书");
            result.setError(ErrorEnum.THE_PKIMESSAGE_HEADER_NO_EXTRACERTS);
            return result;
        }
        // The header and the signature over sourceData are checked with the certificate's public
        // key and the header's protection algorithm.
        Result checkResult = PKIMessageHelper.checkCmpHeaderAndSign(cert.getPublicKey(), header, protectData == null ? new byte[0] : protectData.getBytes(), sourceData, protectionAlg, null);
        if (!checkResult.isSuccess()){
            logger.info("RA撤销申请处理 ========== 3.1 验证cmp消息的header和签名错误 原因:{}",JsonUtils.object2Json(checkResult));
            // Failure replies carry the check's error code and description. The value 12 passed
            // when building the reply is the CMP body type for a revocation response.
            RevRepContent revRepContent = PKIMessageHelper.genFailRevRepContent(-1L, checkResult.getError().code, checkResult.getError().desc);
            PKIMessage errPkiMessage = PKIMessageHelper.generatePKIMessage(sender, recipient, 12, tboxRecipNonce, tboxSenderNonce, tboxTranID, revRepContent);
            result.setInfo(errPkiMessage);
            return result;
        }

        //4.获取PKIBody消息体
        PKIBody body = revokeMessage.getBody();
        if (body == null){
            logger.info("RA撤销申请处理 ========== 没有对应的PKI消息体");
            RevRepContent revRepContent = PKIMessageHelper.genFailRevRepContent(-1L, ErrorEnum.NO_PKI_BODY_FOR_RECEIVED.code, ErrorEnum.NO_PKI_BODY_FOR_RECEIVED.desc);
            PKIMessage errPkiMessage = PKIMessageHelper.generatePKIMessage(sender, recipient, 12, tboxRecipNonce, tboxSenderNonce, tboxTranID, revRepContent);
            result.setInfo(errPkiMessage);
            return result;
        }
        // 11 is the CMP body type for a revocation request; any other body type gets a failed
        // reply.
        if (body.getType() != PKIBody.TYPE_REVOCATION_REQ) {
            logger.info("RA撤销申请处理 ========== PKI消息体的类型不是11");
            RevRepContent revRepContent = PKIMessageHelper.genFailRevRepContent(-1L, ErrorEnum.REVOKED_CERT_PKI_BODY_TAG_NOT_11.code, ErrorEnum.REVOKED_CERT_PKI_BODY_TAG_NOT_11.desc);
            PKIMessage errPkiMessage = PKIMessageHelper.generatePKIMessage(sender, recipient, 12, tboxRecipNonce, tboxSenderNonce, tboxTranID, revRepContent);
            result.setInfo(errPkiMessage);
            return result;
        }
        // The cast holds because the type check above limits the body to a revocation request.
        RevReqContent myRevReqContent = (RevReqContent) body.getContent();

        if (myRevReqContent == null){
            logger.info("RA撤销申请处理 ========== PKI消息中RevReqContent为空");
            RevRepContent revRepContent = PKIMessageHelper.genFailRevRepContent(-1L, ErrorEnum.PKI_BODY_REV_REQ_CONTENT_IS_EMPTY.code, ErrorEnum.PKI_BODY_REV_REQ_CONTENT_IS_EMPTY.desc);
            PKIMessage errPkiMessage = PKIMessageHelper.generatePKIMessage(sender, recipient, 12, tboxRecipNonce, tboxSenderNonce, tboxTranID, revRepContent);
            result.setInfo(errPkiMessage);
            return result;
        }

        //5.获取RevDetails结构
        RevDetails[] revDetails = myRevReqContent.toRevDetailsArray();
        // Only the first RevDetails entry is read, so any further certificates in the same request
        // are not revoked.
        CertTemplate certDetail = revDetails[0].getCertDetails();
        ASN1Integer serialNumber = certDetail.getSerialNumber();
        // Despite its name, the serial is lowercase hexadecimal without leading zeros: serial 255
        // gives "ff" and 4096 gives "1000". This must match how serials are stored for the lookup
        // below.
        String signSnDecimal = serialNumber.getValue().toString(16).toLowerCase();
        // The string form of the sender's name becomes the device number, later stored as the
        // license number.
        String deviceNo = header.getSender().getName().toString();

        int size =  userCertDao.getUserIsHave(signSnDecimal);
        // Exactly one stored certificate must match; both zero matches and duplicates return an
        // error Result without a reply message.
        if(size != 1){
            result.setError(ErrorEnum.ONLINE_DEVICE_INFO_NOT_EXIST);
            return result;
        }


        //6.发起撤销用户双证书请求
        logger.info("RA撤销申请处理 ========== 4. 发起撤销用户双证书请求");
        RevokeApplyDTO revokeApplyDTO = new RevokeApplyDTO();

        //设置待撤销证书序列号
        revokeApplyDTO.setSignSn(signSnDecimal);

        //获取tbox的签发模板编号
        String tboxTemplateNo = null;
        try {
            // A missing property yields null, which the blank check below turns into an error.
            tboxTemplateNo = env.getProperty("tbox.cert.template.no");
        }catch (Exception e) {
            result.setError(ErrorEnum.GET_TBOX_TEMPLATE_EXCEPTION);
            return result;
        }
        if(StringUtils.isBlank(tboxTemplateNo)){
            result.setError(ErrorEnum.TBOX_TEMPLATE_NO_NOT_EXIST);
            return result;
        }
        //设置模板编号
        revokeApplyDTO.setTempNo(tboxTemplateNo);

        //设置撤销原因
        revokeApplyDTO.setRevokeReason(0);

        //撤销申请理由
        revokeApplyDTO.setApplyReason("Tbox发起在线撤销证书请求");

        //TBox设备唯一标识设置为车牌号
        revokeApplyDTO.setLicenseNumber(deviceNo);

        // Any failure reported by the revocation service is wrapped into a failed reply carrying
        // the service's own error code and description.
        Result revokeResult = revokeApplyService.insertUserCertRevokeApply(null, revokeApplyDTO, true,false);
        if(!revokeResult.isSuccess()){
            logger.info("RA撤销申请处理 ========== 4.1. 撤销用户双证书请求错误:{}", JsonUtils.object2Json(revokeResult));
            RevRepContent revRepContent = PKIMessageHelper.genFailRevRepContent(-1L, revokeResult.getError().code, revokeResult.getError().desc);
            PKIMessage errPkiMessage = PKIMessageHelper.generatePKIMessage(sender, recipient, 12, tboxRecipNonce, tboxSenderNonce, tboxTranID, revRepContent);
            result.setInfo(errPkiMessage);
            return result;
        }

        //7. 封装RevRepContent
        logger.info("RA撤销申请处理 ========== RA返回的证书撤销请求的响应结果>>>>>>>:{}",JsonUtils.object2Json(revokeResult));
        logger.info("RA撤销申请处理 ========== 5. 封装CertRepMessage结构体");
        // On success the reply carries a revocation response content from the helper rather than
        // per-certificate details.
        RevRepContent revRepContent = PKIMessageHelper.genRevRepContent();

        //8.封装PKIMessage结构体
        logger.info("RA撤销申请处理 ========== 6. 封装PKIMessage结构体");
        // The success reply uses the same sender, recipient, nonces and transaction ID as every
        // error reply, so the device can match it to its request.
        PKIMessage repPkiMessage = PKIMessageHelper.generatePKIMessage(sender, recipient, 12, tboxRecipNonce, tboxSenderNonce, tboxTranID, revRepContent);
        result.setInfo(repPkiMessage);
        logger.info("RA撤销申请处理 ========== 【结束】");
        return result;
    }
}
