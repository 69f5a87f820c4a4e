/*
 * Handles a SCEP certificate-enrollment message by parsing the decrypted bytes as a PKCS#10
 * request, asking ScepCertService to issue a certificate, and wrapping the outcome in a signed
 * CertRep-style response. The service Result picks one of three replies. An issued certificate
 * gets a nested SignedData carrying the sign certificate, the optional encryption certificate with
 * its enveloped key, and the extra chain. A success without info is answered as pending, and an
 * error as a failure with a failInfo code. Each reply is signed with the RA service certificate,
 * echoes the transaction id and the client nonce, and is stored back into the Result as a
 * ContentInfo.
 */
package com.ralvalor.pki.ra.openapi.scep.handler;

import com.ralvalor.ca.pkcs7.Pkcs7Utils;
import com.ralvalor.ca.vo.UserCertInfo;
import com.ralvalor.pki.ra.core.common.CommonVariable;
import com.ralvalor.pki.ra.core.common.Result;
import com.ralvalor.pki.ra.core.commonenum.ErrorEnum;
import com.ralvalor.pki.ra.core.pkcs7.SignedAndEnvelopedData;
import com.ralvalor.pki.ra.core.util.cert.CertUtils;
import com.ralvalor.pki.ra.core.util.json.JsonUtils;
import com.ralvalor.pki.ra.openapi.core.handler.IScepMessageHandler;
import com.ralvalor.pki.ra.openapi.core.scep.CertRepUtils;
import com.ralvalor.pki.ra.service.manager.scep.ScepCertService;

import java.io.IOException;
import java.security.cert.X509Certificate;
import java.util.List;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.pkcs.ContentInfo;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.SignedData;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.bouncycastle.util.encoders.Base64;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("certReqScepMessageHandler")
public class CertReqScepMessageHandler implements IScepMessageHandler {

    private Logger logger = LoggerFactory.getLogger(this.getClass());

    @Autowired
    private ScepCertService scepCertService;

    /**
     * 证书注册消息处理
     * @param sourceData 请求数据
     * @param transactionId 事务id
     * @param senderNonce 客户端随机数
     * @param selfCert 客户端证书
     * @return
     */
    @Override
    public Result handleMessage(byte[] sourceData,byte[] transactionId,byte[] senderNonce,X509Certificate selfCert) {
        Result result = new Result();
        logger.info("SCEP证书注册消息处理类接收到的明文请求数据:[{}] 事务id:[{}]",Base64.toBase64String(sourceData),Base64.toBase64String(transactionId));

        PKCS10CertificationRequest p10 = null;
        try {
            // A request that cannot be parsed ends the handling here, with RESOLVE_P10_EXCEPTION
            // and no signed response.
            p10 = new PKCS10CertificationRequest(sourceData);
            logger.info("服务端解析获取客户端的P10请求对象:[{}]",Base64.toBase64String(p10.getEncoded()));
        } catch (IOException e) {
            logger.error("获取P10时IO异常",e);
            result.setError(ErrorEnum.RESOLVE_P10_EXCEPTION);
            return result;
        }

        try {
            // The base64 transaction id is the key the service receives. If the call throws,
            // result is still the fresh Result created above, which then carries
            // ISSUE_CERT_EXCEPTION.
            result = scepCertService.issueScepCert(p10,Base64.toBase64String(transactionId));
        } catch (Exception e) {
            logger.error("处理用户注册签发异常",e);
            result.setError(ErrorEnum.ISSUE_CERT_EXCEPTION);
            return result;
        }

        SignedData repSignedData = null;

        // The RA service certificate signs every branch of the response below.
        X509Certificate serviceCert = CommonVariable.getRaServiceCert();
        try {

            // The status argument differs by branch: "0" when a certificate was issued, "3" when
            // the service succeeded with no info, and "2" on error; only the error branch passes a
            // failInfo.
            if(result.isSuccess() && result.getInfo() != null){
                UserCertInfo userCertInfo = (UserCertInfo)result.getInfo();

                //从签发的证书信息中解析获取签名、加密证书并构造数据结构
                String signCert = userCertInfo.getSignCert();
                X509Certificate sign = CertUtils.getCertFromStr(signCert);
                X509Certificate enc = null ;
                SignedAndEnvelopedData signedAndEnvelopedData = null;
                // The encryption certificate is optional. Without it, both enc and the enveloped
                // data stay null and only the sign certificate is packed.
                if(null != userCertInfo.getEncCert()){
                    String encCert = userCertInfo.getEncCert();
                    String encPrivateKey = userCertInfo.getEncPriKey();
                    enc = CertUtils.getCertFromStr(encCert);
                    // The encryption private key arrives as base64 of an encoded
                    // SignedAndEnvelopedData structure.
                    signedAndEnvelopedData = SignedAndEnvelopedData.getInstance(Base64.decode(encPrivateKey));
                }
                //从证书信息中解析获取p7b证书链
                String extraCertsP7b = userCertInfo.getExtraCertsP7b();
                List<X509Certificate> x509Certificates = Pkcs7Utils.resolveCertChain(extraCertsP7b);
                //构造数据结构
                SignedData sourceRepSignedData = CertRepUtils.createSourceRepSignedData(sign,enc,signedAndEnvelopedData,
                        null,null,x509Certificates);
                // The inner SignedData is wrapped as a signedData ContentInfo and DL-encoded, and
                // these bytes become the content that the outer SignedData signs.
                ContentInfo sourceContentInfo = new ContentInfo(PKCSObjectIdentifiers.signedData,sourceRepSignedData);
                //对sourceContentInfo签名封装成contentInfo
                repSignedData = CertRepUtils.createRepSignedData(sourceContentInfo.getEncoded(ASN1Encoding.DL),
                        serviceCert,transactionId, "3", "0",senderNonce,selfCert,null);
            }else if(result.isSuccess() && result.getInfo() == null){ //证书请求正在处理
                logger.info("Service层返回的等待结果："+ JsonUtils.object2Json(result));
                repSignedData = CertRepUtils.createRepSignedData(null,
                        serviceCert,transactionId,"3","3",senderNonce,selfCert,null);
            }else{//service层返回结果是处理错误
                logger.info("Service层返回的处理错误结果："+ JsonUtils.object2Json(result));
                // Maps the service error code to the numeric failInfo carried in the failure
                // reply.
                int failInfoByErrorCode = CertRepUtils.getFailInfoByErrorCode(result.getErrorBean().getErrCode());
                repSignedData = CertRepUtils.createRepSignedData(null,
                        serviceCert,transactionId,"3","2",senderNonce,selfCert,failInfoByErrorCode);
            }

            //构建返回值
            ContentInfo contentInfo = CertRepUtils.createContentInfo(PKCSObjectIdentifiers.signedData, repSignedData);
            // The Result's info is replaced by the response ContentInfo; on success the issued
            // UserCertInfo is no longer in it.
            result.setContentType("application/x-pki-message");
            result.setInfo(contentInfo);
        } catch (Exception e) {
            // Any failure while building any of the three replies turns the Result into
            // CREATE_CERT_REP_STRUCTURE_EXCEPTION.
            logger.error("构建返回数据结构内部异常",e);
            result.setError(ErrorEnum.CREATE_CERT_REP_STRUCTURE_EXCEPTION);
            return result;
        }
        return result;
    }
}
