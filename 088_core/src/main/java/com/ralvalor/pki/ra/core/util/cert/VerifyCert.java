/*
 * Validates a PKCS#7 certificate chain and reports through a Result whose error is set at the
 * first failure; a Result with no error means the chain passed. SignedDataUtils.resolveCertChain
 * decodes the bytes into a list ordered leaf first and root last. The root's self-signature is
 * checked, then each certificate is verified with the next one's public key, through the HSM or
 * Bouncy Castle depending on CommonVariable.getIsHsm(). Finally every certificate must be within
 * its validity period at the current time.
 */
package com.ralvalor.pki.ra.core.util.cert;

import com.ralvalor.pki.ra.core.common.CommonVariable;
import com.ralvalor.pki.ra.core.common.Result;
import com.ralvalor.pki.ra.core.commonenum.ErrorEnum;
import com.ralvalor.pki.ra.core.pkcs7.SignedDataUtils;

import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.List;

import org.bouncycastle.util.encoders.Base64;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.CollectionUtils;

/**
 * @ClassName VerifyCert
 * @Description: P7b 证书链验证类
 */
public class VerifyCert {
    protected final static Logger logger = LoggerFactory.getLogger(VerifyCert.class);

    /**
     * 验证证书链信息是否有效
     * @param info 待验证的证书链信息
     * @return Result对象，未设置错误即为验证通过
     */
    public static Result verifyP7bCertList(byte[] info){
        Result result = new Result();
        if (null == info) {
            logger.info("证书链信息为空");
            result.setError(ErrorEnum.CONVERT_CERT_ERROR);
            return result;
        }
        logger.info("待验证证书链信息 =========== " + Base64.toBase64String(info));

        List<X509Certificate> certList = null;
        try {
            certList= SignedDataUtils.resolveCertChain(info);
        } catch (Exception e) {
            logger.error("解析证书链异常", e);
            result.setError(ErrorEnum.CONVERT_CERT_ERROR);
            return result;
        }
        if (CollectionUtils.isEmpty(certList)) {
            logger.info("证书链信息为空");
            result.setError(ErrorEnum.CONVERT_CERT_ERROR);
            return result;
        }

        // A chain of one certificate skips all signature checks; only its validity dates are
        // tested.
        if (certList.size() >= 2) {
            try {
                //验证证书链验签顺序是否正确
                X509Certificate rootCert = certList.get(certList.size() - 1);
                // An invalid root self-signature throws, and the outer catch maps it to
                // CERT_P7B_VERIFY_ERROR.
                rootCert.verify(rootCert.getPublicKey());
                // For [leaf, intermediate, root], i=2 verifies the intermediate with the root's
                // key, then i=1 verifies the leaf with the intermediate's key.
                for (int i = certList.size() - 1; i > 0; i--) {
                    X509Certificate issuerCert = certList.get(i);
                    X509Certificate issuedCert = certList.get(i - 1);
                    try {
                        boolean verifyResult;
                        // Any nonzero flag selects the HSM path; zero uses Bouncy Castle with the
                        // certificate's algorithm name, signature and TBS bytes.
                        if(0 != CommonVariable.getIsHsm()){
                            verifyResult = HsmUtils.verifyCertByYunHsm(issuedCert, issuerCert.getPublicKey());
                        }else {
                            verifyResult = HsmUtils.verifyCertByBC(issuedCert.getSigAlgName(), issuerCert.getPublicKey(), issuedCert.getSignature(), issuedCert.getTBSCertificate());
                        }
                        if (!verifyResult) {
                            logger.info("证书链验签失败");
                            result.setError(ErrorEnum.CERT_P7B_VERIFY_ERROR);
                            return result;
                        }
                    } catch (Exception e) {
                        logger.info("证书链验签异常", e);
                        result.setError(ErrorEnum.CERT_P7B_VERIFY_ERROR);
                        return result;
                    }
                }
            }catch (Exception e){
                result.setError(ErrorEnum.CERT_P7B_VERIFY_ERROR);
                return result;
            }
        }

        try {
            for (X509Certificate certificate : certList) {
                // checkValidity throws for an expired or not-yet-valid certificate, and the first
                // such certificate yields CERT_IS_NOT_VALID.
                certificate.checkValidity(new Date());
            }
            return result;
        }catch (Exception e){
            logger.info("证书不在有效期", e);
            result.setError(ErrorEnum.CERT_IS_NOT_VALID);
            return result;
        }
    }
}
