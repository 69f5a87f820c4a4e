/*
 * Command-line entry point that starts Spring, loads the end-entity and issuer certificates from
 * the configured Base64 files, runs one OCSP query through OCSPResponseUtil and prints the
 * outcome. Spring must start first, because OCSPPropConfig fills Constants when the context
 * refreshes, and the file paths read here come from there. The response first goes through
 * getOCSPRespResult, which checks the protocol-level status. Only a successful response reaches
 * getOCSPStatus, which verifies the signature and reads the certificate state. A revoked result
 * also prints the CRL reason taken from the first single response.
 */
package com.ralvalor.pki.ocsp.client;

import com.ralvalor.pki.ocsp.client.prop.Constants;
import com.ralvalor.pki.ocsp.client.prop.OCSPResponseStatus;
import com.ralvalor.pki.ocsp.client.util.OCSPHttpClientUtil;
import com.ralvalor.pki.ocsp.client.util.OCSPResponseUtil;
import com.ralvalor.pki.ocsp.core.common.ErrorBean;
import com.ralvalor.pki.ocsp.core.common.Result;
import com.ralvalor.pki.ocsp.core.ocsp.util.CertUtils;

import java.io.File;
import java.security.Security;
import java.security.cert.X509Certificate;

import org.bouncycastle.asn1.x509.CRLReason;
import org.bouncycastle.cert.ocsp.BasicOCSPResp;
import org.bouncycastle.cert.ocsp.OCSPException;
import org.bouncycastle.cert.ocsp.OCSPResp;
import org.bouncycastle.cert.ocsp.RevokedStatus;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication
public class Application {

    private static Logger logger = LoggerFactory.getLogger(OCSPHttpClientUtil.class);

    /**
     * 查询用户证书的在线证书状态并输出结果
     *
     * @param args
     */
    public static void main(String[] args) {
        // Must run before anything reads Constants, since the configuration listener sets those
        // fields during context refresh.
        SpringApplication.run(Application.class, args);
        // 添加BC安全服务
        Security.addProvider(new BouncyCastleProvider());
        // 读取待查用户证书
        File userCertFile = new File(Constants.USER_CERT_PATH);
        // A missing file ends the program with only a log line and prints nothing to standard
        // output.
        if (!userCertFile.exists()) {// 用户证书不存在
            logger.info("要查询的用户证书不存在：" + Constants.USER_CERT_PATH);
            return;
        }
        // 读取CA签发证书
        File caCertFile = new File(Constants.ISSUER_CERT_PATH);
        if (!caCertFile.exists()) {// CA证书不存在
            logger.info("签发证书不存在：" + Constants.ISSUER_CERT_PATH);
            return;
        }
        X509Certificate userCert = null;
        X509Certificate issuerCert = null;
        // A parse failure in either file aborts the query, so both certificates are non-null from
        // here on.
        try {
            userCert = CertUtils.getCertFromB64File(userCertFile);
            issuerCert = CertUtils.getCertFromB64File(caCertFile);
        } catch (Exception e) {
            e.printStackTrace();
            logger.error("证书解析异常", e);
            return;
        }

        // getOCSPResponse returns null when building, sending or ID/nonce matching fails, and
        // getOCSPRespResult turns that null into a TRY_LATER failure rather than throwing.
        OCSPResp ocspResponse = OCSPResponseUtil.getOCSPResponse(userCert, issuerCert);
        Result ocspRespResult = OCSPResponseUtil.getOCSPRespResult(ocspResponse);
        if (ocspRespResult.isSuccess()) {
            OCSPResp ocspResp = (OCSPResp) ocspRespResult.getInfo();
            int ocspStatus = OCSPResponseUtil.getOCSPStatus(ocspResp);
            //解析响应结果
            System.out.println("证书sn=[" + userCert.getSerialNumber().toString(16) + "]在线证书状态查询结果为： " + coverOcspStatus(ocspStatus));
            if (ocspStatus == OCSPResponseStatus.OCSP_REVOKED) {
                try {
                    // The cast holds because getOCSPStatus returns OCSP_REVOKED only when the
                    // first single response's status is a RevokedStatus.
                    RevokedStatus revoked = (RevokedStatus) ((BasicOCSPResp) ocspResp.getResponseObject()).getResponses()[0].getCertStatus();
                    if (revoked.hasRevocationReason()) {
                        // CRLReason.lookup maps the integer reason code, e.g. 1 for keyCompromise,
                        // to its named value.
                        System.out.println("撤销原因： " + CRLReason.lookup(revoked.getRevocationReason()));
                    }
                } catch (OCSPException e) {
                    logger.error("解析撤销原因异常", e);
                }
            }
        } else {
            ErrorBean errorBean = ocspRespResult.getError().resp(null);
            System.out.println("错误信息：" + errorBean.toString());
        }
    }

    /**
     * Maps OCSP_GOOD (0) to the normal label and OCSP_REVOKED (1) to the revoked label. Every
     * other value, including OCSP_UNKNOWN (2), gets the unknown label.
     */
    private static String coverOcspStatus(int ocspStatus) {
        return ocspStatus == OCSPResponseStatus.OCSP_GOOD ? "正常" : (ocspStatus == OCSPResponseStatus.OCSP_REVOKED ? "撤销" : "未知");
    }

}
