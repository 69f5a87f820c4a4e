/*
 * Handles a CMP revocation-request message, which may ask to revoke, freeze or unfreeze a
 * certificate. It reads the header, parses JSON carried in the header free text, looks up the RA
 * server certificate by the signing serial and the protection algorithm, and verifies the header
 * and signature with that certificate's public key. Only then does it check the body and pass the
 * first certificate serial to the user or manager service. It answers with a revocation-response
 * PKIMessage inside a Result, for success and for each rejected request alike.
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
import com.ralvalor.pki.ca.openapi.cmp.PKIMessageException;
import com.ralvalor.pki.ca.openapi.cmp.vo.FreeText;
import com.ralvalor.pki.ca.openapi.cmp.vo.RevokeCertInfo;
import com.ralvalor.pki.ca.openpki.cmp.helper.PKIMessageHelper;
import com.ralvalor.pki.ca.openpki.cmp.utils.CertUtils;
import com.ralvalor.pki.ca.openpki.cmp.utils.JsonUtils;

import java.io.IOException;
import java.security.PublicKey;
import java.security.cert.CertificateEncodingException;

import javax.naming.NamingException;

import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.cmp.PKIBody;
import org.bouncycastle.asn1.cmp.PKIFreeText;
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
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

/**
 * @description: CMP证书撤销处理器
 */
@Transactional
@Component("cmpRevokeCertReqHandler")
public class CmpRevokeCertReqHandler implements ICmpMessageHandler{

    //日志对象
    protected Logger logger = LoggerFactory.getLogger(this.getClass());

    /**
     * Serves the RA certificate lookup and the user-side freeze, unfreeze and revoke calls.
     */
    @Autowired
    OpenApiCMPService openApiCMPService;

    /**
     * Used only when the free text marks the applicant as type 2.
     */
    @Autowired
    OpenApiCMPManagerService openApiCMPManagerService;


    @Override
    public Result handleMessage(PKIMessage pkiMessage, boolean authenticated) throws NamingException, PKIMessageException, IOException, CertificateEncodingException {
        logger.info("撤销/冻结/解冻申请 ========== 【开始】");
        //1、返回对象
        Result result = new Result();

        //2、获取PkiMessage消息
        logger.info("撤销/冻结/解冻申请 ========== 1. 获取PkiMessage消息结构");
        // BouncyCastle returns an existing PKIMessage as it is and returns null for null input, so
        // this check only catches a null argument.
        PKIMessage revokePKIMessage = PKIMessage.getInstance(pkiMessage);
        if (revokePKIMessage == null){
            String errMsg = "撤销/冻结/解冻申请 ========== 没有收到包含PKIMessage消息体的请求";
            logger.info(errMsg);
            throw new PKIMessageException(errMsg);
        }

        //3、获取PkiMessage消息头PKIHeader
        logger.info("撤销/冻结/解冻申请 ========== 2. 获取PkiMessage消息头PKIHeader");
        PKIHeader header = revokePKIMessage.getHeader();
        if (header == null){
            String errMsg = "撤销/冻结/解冻申请 ========== 收到的消息体中未包含消息头信息";
            logger.info(errMsg);
            throw new PKIMessageException(errMsg);
        }
        // Every reply below reuses these sender, recipient, nonce and transaction-ID values in the
        // same argument order.
        GeneralName sender = header.getSender();
        GeneralName recipient = header.getRecipient();
        // These defaults exist only so the variables are assigned before the try. Any failure
        // inside the try becomes an exception, not a reply.
        byte[] recipNonce = new byte[0];
        byte[] senderNonce = new byte[0];
        String tranID = null;
        AlgorithmIdentifier  protectionAlg = null;
        try {
            // A missing recipient nonce, sender nonce or transaction ID makes its getter return
            // null, so the NullPointerException lands in the catch below and is rethrown as a
            // PKIMessageException.
            recipNonce = header.getRecipNonce().getOctets();
            senderNonce = header.getSenderNonce().getOctets();
            // Decodes the transaction ID bytes with the platform default charset.
            tranID = new String(header.getTransactionID().getOctets());
            protectionAlg = header.getProtectionAlg();
        }catch (Exception e){
            String errMsg = "撤销/冻结/解冻申请 ========== 收到的消息体中未包含消息头未包含必填信息";
            logger.info(errMsg);
            throw new PKIMessageException(errMsg,e);
        }

        //4、验证cmp消息的header和签名的正确性
        logger.info("撤销/冻结/解冻申请 ========== 3. 验证cmp消息的header和签名的正确性");
        FreeText freeText = null;
        PKIFreeText pkiFreeText = header.getFreeText();
        if (pkiFreeText != null){
            // Only the first free-text string is read, as JSON holding the RA signing serial, the
            // applicant type and the revoke info. Without free text, the reply below reports the
            // revoke info as missing.
            String freeTestStr = pkiFreeText.getStringAt(0).getString();
            freeText = JsonUtils.json2Object(freeTestStr, FreeText.class);
        }
        if ( freeText == null ){   //pki消息体中不包含撤销原因信息
            logger.info("撤销/冻结/解冻申请 ========== PKI消息体中不包含撤销原因信息");
            // At this point the request is not yet authenticated. The failure reply still uses the
            // header values gathered above.
            RevRepContent revRepContent = PKIMessageHelper.genFailRevRepContent(-1L,ErrorEnum.PKI_MESSAGE_NOT_CONTENT_REVOKE_INFO.getCode(),ErrorEnum.PKI_MESSAGE_NOT_CONTENT_REVOKE_INFO.getDesc());
            PKIMessage errPkiMessage = PKIMessageHelper.generatePKIMessage(sender, recipient, PKIBody.TYPE_REVOCATION_REP, recipNonce, senderNonce, tranID, revRepContent,null);
            result.setInfo(errPkiMessage);
            return result;
        }

        //获取RA服务器证书签名使用的证书序列号
        String raSignSn = freeText.getRaSignSn();
        //获取RA服务使用密钥算法类型
        int raServerAlg = KeyAlgEnum.RSA.getValue();
        // Compares OIDs as dotted strings. An absent or unrecognised protection algorithm keeps
        // the RSA default. For example, a request protected with sm2SignWithSm3 selects SM2.
        if (protectionAlg != null && protectionAlg.getAlgorithm().getId().equalsIgnoreCase(SM2ObjectIdentifiers.sm2SignWithSm3.getId())){
            raServerAlg = KeyAlgEnum.SM2.getValue() ;
        }else if (protectionAlg != null && protectionAlg.getAlgorithm().getId().equalsIgnoreCase(NISTObjectIdentifiers.nistSignAlgorithm.getId())){
            raServerAlg = KeyAlgEnum.NIST.getValue() ;
        }
        //获取RA服务器证书和密钥对的算法标识
        Result serviceCertResult = openApiCMPService.getServerCertInfoBySignSn(raSignSn,raServerAlg);
        if (!serviceCertResult.isSuccess()){
            logger.info("撤销/冻结/解冻申请 ========== 获取RA服务器证书错误:"+ JsonUtils.object2Json(serviceCertResult));
            RevRepContent revRepContent = PKIMessageHelper.genFailRevRepContent(-1L,ErrorEnum.GET_RA_SERVICE_CERT_ERROR.getCode(), ErrorEnum.GET_RA_SERVICE_CERT_ERROR.getDesc());
            PKIMessage errPkiMessage = PKIMessageHelper.generatePKIMessage(sender, recipient, PKIBody.TYPE_REVOCATION_REP, recipNonce, senderNonce, tranID, revRepContent,null);
            result.setInfo(errPkiMessage);
            return result;
        }
        // If the message carries no protection, bs is null. Its getBytes call inside the try then
        // throws and yields the verification-exception reply.
        DERBitString bs = revokePKIMessage.getProtection();
        byte[] protectedBytes = PKIMessageHelper.getProtectedBytes(pkiMessage);
        RAServerCertVO raServerCertVO = (RAServerCertVO)serviceCertResult.getInfo();
        // The public key comes from the stored RA server certificate, not from anything the
        // request itself carries.
        PublicKey raPublicKey = CertUtils.getCertFromStr(raServerCertVO.getServerCert()).getPublicKey();
        try {
            //验证cmp消息的header和签名
            Result checkResult = PKIMessageHelper.checkCmpHeaderAndSign(raPublicKey,header,bs.getBytes(),protectedBytes);
            // Verification can fail in two ways. A returned failure is replied with its own code
            // and description. A thrown exception is caught below and replied with a fixed error
            // code.
            if (!checkResult.isSuccess()){
                logger.info("撤销/冻结/解冻申请 ========== 3.1 验证cmp消息的header和签名错误 原因："+ JsonUtils.object2Json(checkResult));
                RevRepContent revRepContent = PKIMessageHelper.genFailRevRepContent(-1L,checkResult.getError().getCode(), checkResult.getError().getDesc());
                PKIMessage errPkiMessage = PKIMessageHelper.generatePKIMessage(sender, recipient, PKIBody.TYPE_REVOCATION_REP, recipNonce, senderNonce, tranID, revRepContent,null);
                result.setInfo(errPkiMessage);
                return result;
            }
        }catch (Exception e){
            logger.error("撤销/冻结/解冻申请   ==========3.1 验证cmp消息的header和签名异常",e);
            RevRepContent revRepContent = PKIMessageHelper.genFailRevRepContent(-1L,ErrorEnum.VERIFY_CMP_INFO_AND_SIGN_EXCEPTION.getCode(), ErrorEnum.VERIFY_CMP_INFO_AND_SIGN_EXCEPTION.getDesc());
            PKIMessage errPkiMessage = PKIMessageHelper.generatePKIMessage(sender, recipient, PKIBody.TYPE_REVOCATION_REP, recipNonce, senderNonce, tranID, revRepContent,null);
            result.setInfo(errPkiMessage);
            return result;
        }

        //5、获取PkiMessage消息体PKIBody
        PKIBody body = revokePKIMessage.getBody();
        // Body checks run only after the signature has been verified.
        if (body == null){
            logger.info("撤销/冻结/解冻申请 ========== 没有对应的PKI消息体");
            RevRepContent revRepContent = PKIMessageHelper.genFailRevRepContent(-1L,ErrorEnum.NO_PKI_BODY_FOR_RECEIVED.getCode(), ErrorEnum.NO_PKI_BODY_FOR_RECEIVED.getDesc());
            PKIMessage errPkiMessage = PKIMessageHelper.generatePKIMessage(sender, recipient, PKIBody.TYPE_REVOCATION_REP, recipNonce, senderNonce, tranID, revRepContent,null);
            result.setInfo(errPkiMessage);
            return result;
        }

        //6、判断PKIBody类型是否为撤销请求
        if (body.getType() != PKIBody.TYPE_REVOCATION_REQ){
            logger.info("撤销/冻结/解冻申请 ========== PKI消息体的类型不是11");
            RevRepContent revRepContent = PKIMessageHelper.genFailRevRepContent(-1L,ErrorEnum.REVOKED_CERT_PKI_BODY_TAG_NOT_11.getCode(), ErrorEnum.REVOKED_CERT_PKI_BODY_TAG_NOT_11.getDesc());
            PKIMessage errPkiMessage = PKIMessageHelper.generatePKIMessage(sender, recipient, PKIBody.TYPE_REVOCATION_REP, recipNonce, senderNonce, tranID, revRepContent,null);
            result.setInfo(errPkiMessage);
            return result;
        }
        // The cast is safe only because the type check above has passed.
        RevReqContent myRevReqContent = (RevReqContent) body.getContent();
        if (myRevReqContent == null){
            logger.info("撤销/冻结/解冻申请 ========== PKI消息中RevReqContent为空");
            RevRepContent revRepContent = PKIMessageHelper.genFailRevRepContent(-1L,ErrorEnum.PKI_BODY_REV_REQ_CONTENT_IS_EMPTY.getCode(), ErrorEnum.PKI_BODY_REV_REQ_CONTENT_IS_EMPTY.getDesc());
            PKIMessage errPkiMessage = PKIMessageHelper.generatePKIMessage(sender, recipient, PKIBody.TYPE_REVOCATION_REP, recipNonce, senderNonce, tranID, revRepContent,null);
            result.setInfo(errPkiMessage);
            return result;
        }
        // Only the first RevDetails entry is acted on, even if the request lists several. An empty
        // list or a template without a serial number is not caught here and is thrown to the
        // caller.
        RevDetails[] revDetails = myRevReqContent.toRevDetailsArray();
        CertTemplate certDetail = revDetails[0].getCertDetails();
        ASN1Integer serialNumber = certDetail.getSerialNumber();
        // Despite its name, this holds lower-case hexadecimal. For example, serial 4095 becomes
        // "fff".
        String signSnDecimal = serialNumber.getValue().toString(16).toLowerCase();

        RevokeCertInfo revokeCertInfo = freeText.getRevokeCertInfo();
        //获取当前操作用户类型
        int applyUserType = freeText.getApplyUserType();
        // Every branch that reaches the success check below assigns this. The remaining branch
        // returns first.
        Result revokeResult = null;
        int revokeType = revokeCertInfo.getRevokeType();
        if ( applyUserType == 1){
            // On the user path, 6 means freeze and 8 means unfreeze. Any other value is passed to
            // the revoke call as the revoke type.
            if (revokeType == 6) {
                logger.info("冻结申请 ========== 4. 发起冻结用户双证书请求");
                revokeResult = openApiCMPService.doFreezeUserCert(signSnDecimal,revokeCertInfo.getRevokeReason());
            } else if (revokeType == 8) {
                logger.info("解冻申请 ========== 4. 发起解冻用户双证书请求");
                revokeResult = openApiCMPService.doUnFreezeUserCert(signSnDecimal,revokeCertInfo.getRevokeReason());
            }else {
                logger.info("撤销申请 ========== 4. 发起撤销用户双证书请求");
                // The boolean arguments are fixed here, true then false, and their meaning lies in
                // the service.
                revokeResult = openApiCMPService.doRevokeUserCert(signSnDecimal,raServerAlg,true,revokeType,revokeCertInfo.getRevokeReason(),false);
            }
        }else if (applyUserType == 2 ){  //操作用户类型是CA管理员
            logger.info("撤销/冻结/解冻申请 ========== 4. 发起撤销管理员双证书请求");
            revokeResult = openApiCMPManagerService.doRevokeManagerCert(signSnDecimal,raServerAlg, revokeType,revokeCertInfo.getRevokeReason());
        }else {
            logger.info("撤销/冻结/解冻申请 ========== RA申请用户类型不支持");
            RevRepContent revRepContent = PKIMessageHelper.genFailRevRepContent(-1L,ErrorEnum.APPLY_USER_TYPE_NOT_SUPPORT.getCode(),ErrorEnum.APPLY_USER_TYPE_NOT_SUPPORT.getDesc());
            PKIMessage errPkiMessage = PKIMessageHelper.generatePKIMessage(sender, recipient, PKIBody.TYPE_REVOCATION_REP, recipNonce, senderNonce, tranID, revRepContent,null);
            result.setInfo(errPkiMessage);
            return result;
        }
        // A service failure is sent back with the service's own error code and description.
        if (!revokeResult.isSuccess()){
            logger.info("撤销/冻结/解冻申请 ========== 4.1. 撤销用户双证书请求错误");
            RevRepContent revRepContent = PKIMessageHelper.genFailRevRepContent(-1L,revokeResult.getError().getCode(), revokeResult.getError().getDesc());
            PKIMessage errPkiMessage = PKIMessageHelper.generatePKIMessage(sender, recipient, PKIBody.TYPE_REVOCATION_REP, recipNonce, senderNonce, tranID, revRepContent,null);
            result.setInfo(errPkiMessage);
            return result;
        }

        logger.info("撤销/冻结/解冻申请 ========== CA返回的证书撤销请求的响应结果>>>>>>>"+ JsonUtils.object2Json(revokeResult));

        //7、封装返回的RevRepContent结构体
        logger.info("撤销/冻结/解冻申请 ========== 5. 封装CertRepMessage结构体");
        // The success content takes no arguments, so it carries nothing from the revokeResult
        // logged above.
        RevRepContent revRepContent = PKIMessageHelper.genRevRepContent();

        //8、封装返回的PKIMessage结构体
        logger.info("撤销/冻结/解冻申请 ========== 6. 封装PKIMessage结构体");
        PKIMessage repPkiMessage = PKIMessageHelper.generatePKIMessage(sender, recipient,
                PKIBody.TYPE_REVOCATION_REP, recipNonce, senderNonce, tranID, revRepContent,null);
        // Every outcome this method returns carries its answer in the info field as a PKIMessage.
        // The Result itself is never given an error here, so callers must read the response
        // content to tell success from failure.
        result.setInfo(repPkiMessage);
        logger.info("撤销/冻结/解冻申请 ========== 【结束】");
        return result;
    }
}
