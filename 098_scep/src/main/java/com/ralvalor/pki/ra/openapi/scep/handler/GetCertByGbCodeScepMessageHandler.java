/*
 * Answers a SCEP request that carries a set of device identifiers with a signed reply holding each
 * matching certificate. handleMessage reads the request as an ASN.1 SET of PrintableStrings and
 * asks ScepCertService for the certificates of those identifiers. It collects the returned signing
 * and optional encryption certificates into one list and wraps them in an inner SignedData. That
 * SignedData is then signed into the reply by CertRepUtils, using the RA service certificate,
 * transaction id, sender nonce and requester certificate.
 */
package com.ralvalor.pki.ra.openapi.scep.handler;

import com.ralvalor.pki.ra.core.common.CommonVariable;
import com.ralvalor.pki.ra.core.common.Result;
import com.ralvalor.pki.ra.core.commonenum.ErrorEnum;
import com.ralvalor.pki.ra.core.util.cert.CertUtils;
import com.ralvalor.pki.ra.openapi.core.handler.IScepMessageHandler;
import com.ralvalor.pki.ra.openapi.core.scep.CertRepUtils;
import com.ralvalor.pki.ra.service.manager.scep.ScepCertService;

import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.DERPrintableString;
import org.bouncycastle.asn1.pkcs.ContentInfo;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.SignedData;
import org.bouncycastle.util.encoders.Base64;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("getCertByGbCodeScepMessageHandler")
public class GetCertByGbCodeScepMessageHandler implements IScepMessageHandler {

    private Logger logger = LoggerFactory.getLogger(this.getClass());

    @Autowired
    ScepCertService scepCertService;

    /**
     * Once the lookup has run, the returned Result is the service's own object, so its success
     * flag and errors come from the service; only the content type and info are replaced here.
     */
    @Override
    public Result handleMessage(byte[] sourceData, byte[] transactionId, byte[] senderNonce, X509Certificate selfCert) {
        Result result = new Result();

        logger.info("SCEP获取证书消息处理类接收到的明文请求数据::"+ Base64.toBase64String(sourceData));

        try {
            // Bytes that do not parse as a SET throw here and are reported as
            // CREATE_CERT_REP_STRUCTURE_EXCEPTION, not as a missing parameter; only a parsed but
            // empty set takes the branch below.
            ASN1Set asn1Set = ASN1Set.getInstance(sourceData);
            if (asn1Set == null || asn1Set.size() == 0) {
                logger.info("请求中的要查询的设备标识为空");
                result.setError(ErrorEnum.MISSING_REQUIRED_PARAMETERS);
                return result;
            }
            List<String> licenseNumberList = new ArrayList<>();
            for (int i = 0; i < asn1Set.size(); i++) {
                // Each element must be a PrintableString; any other type throws and aborts the
                // whole request rather than skipping that element.
                DERPrintableString instance = DERPrintableString.getInstance(asn1Set.getObjectAt(i));
                licenseNumberList.add(instance.getString());
            }

            //根据设备标识获取证书
            result = scepCertService.getScepCertByLicenseNumber(licenseNumberList);

            SignedData repSignedData =  null;
            X509Certificate serviceCert = CommonVariable.getRaServiceCert();
            List<X509Certificate> certList = new ArrayList<>();
            // A successful lookup that returns null info also falls through to the failure reply.
            if (result.isSuccess() && result.getInfo() != null) {
                List<Map<String,String>> list = (List<Map<String, String>>)result.getInfo();

                SignedData sourceRepSignedData = null;
                // All matches share one certificate list in the order the service returns them,
                // each signing certificate followed by its encryption certificate when present;
                // e.g. two matches where only the first has "encCert" give [sign1, enc1, sign2].
                for(Map<String,String> map : list){
                    String signCert = map.get("signCert");
                    X509Certificate sign = CertUtils.getCertFromStr(signCert);
                    certList.add(sign);
                    X509Certificate enc = null;
                    if(null != map.get("encCert")){
                        String encCert = map.get("encCert");
                        enc = CertUtils.getCertFromStr(encCert);
                        certList.add(enc);
                    }
                }
                sourceRepSignedData = CertRepUtils.createSourceRepSignedData(certList, null);
                ContentInfo sourceContentInfo = new ContentInfo(PKCSObjectIdentifiers.signedData,sourceRepSignedData);
                //2.获取返回请求结构的ContentInfo对象-signedData类型，主要给返回数据结构使用
                repSignedData = CertRepUtils.createRepSignedData(sourceContentInfo.getEncoded("DL"), serviceCert, transactionId, "3", "0" , senderNonce, selfCert, null);
            }else {
                //构造返回失败响应
                int failInfoByErrorCode = CertRepUtils.getFailInfoByErrorCode(result.getErrorBean().getErrCode());
                // The failure reply carries no content, passes "2" where success passes "0", and
                // adds a failInfo value mapped from the service error code.
                repSignedData = CertRepUtils.createRepSignedData(null, serviceCert, transactionId, "3", "2", senderNonce, selfCert, failInfoByErrorCode);
            }
            ContentInfo contentInfo = CertRepUtils.createContentInfo(PKCSObjectIdentifiers.signedData, repSignedData);
            result.setContentType("application/x-pki-message");
            result.setInfo(contentInfo);

        } catch (Exception e) {
            logger.error("构建返回数据结构内部异常",e);
            result.setError(ErrorEnum.CREATE_CERT_REP_STRUCTURE_EXCEPTION);
        }
        return result;
    }
}
