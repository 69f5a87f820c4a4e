/*
 * Checks certificates for the CA core. A Base64 certificate list is verified as a signed chain and
 * then for current validity, and a single certificate string is parsed and checked for validity.
 * Key usage bits and basic constraints decide whether a certificate counts as an encryption,
 * signing or CA certificate. The two Result methods set an ErrorEnum code on the first failure,
 * and otherwise return the Result with no error set.
 */
package com.ralvalor.pki.ca.core.util.verify;

import com.ralvalor.pki.ca.core.common.ErrorEnum;
import com.ralvalor.pki.ca.core.common.Result;
import com.ralvalor.pki.ca.core.util.CertUtils;
import com.ralvalor.pki.gmssl.crypto.utils.GMSSLRSASignUtils;
import com.ralvalor.pki.gmssl.crypto.utils.GMSSLSM2SignUtils;
import com.ralvalor.pki.gmssl.x509.utils.bean.GMSSLSignatureAlgorithm;

import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.CollectionUtils;

public class VerifyCert {

    protected static final transient Logger logger = LoggerFactory.getLogger(VerifyCert.class);


    /**
     * Expects the list ordered leaf first and root last. Each certificate at index i must have
     * signed the one at i - 1, and the last one must be self-signed. A list of one certificate
     * skips all signature checks and is only checked for validity.
     */
    public static Result verifyP7bCertList(byte[] info, int certType) {
        Result result = new Result();
        List<X509Certificate> certList = CertUtils.getCertListFromB64(info);
        if(CollectionUtils.isEmpty(certList)) {
            logger.info("证书链信息为空");
            result.setError(ErrorEnum.CONVERT_CERT_ERROR);
            return result;
        }
        if(certList.size() >= 2) {
            try{
                // CA根证书没有上级证书，需单独用自身公钥验证其自签名
                X509Certificate  rootCert = certList.get(certList.size() - 1);
                // The JDK verify throws rather than returning false, so a bad root signature goes
                // to the outer catch.
                rootCert.verify(rootCert.getPublicKey());

                // Walks down from the root. With three certificates it verifies index 1 with the
                // key of index 2, then index 0 with the key of index 1.
                for(int i = certList.size() - 1; i > 0; i--) {
                    X509Certificate cert1 = certList.get(i);
                    X509Certificate cert2 = certList.get(i - 1);
                    try {
                        // 用上级证书公钥验签
                        boolean verifyResult = verifyCertByBC(cert2.getSigAlgName(), cert1.getPublicKey(), cert2.getSignature(), cert2.getTBSCertificate());
                        // verifyCertByBC returns false for any algorithm name it does not handle,
                        // so such a chain is reported here as a verification failure.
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
            // Runs only after the signatures pass. It checks every certificate, the root included,
            // against the current time, and the first one that is expired or not yet valid ends
            // the check.
            for ( X509Certificate certificate : certList ) {
                certificate.checkValidity(new Date());
            }
        } catch (Exception e) {
            logger.info("证书不在有效期", e);
            result.setError(ErrorEnum.CERT_IS_NOT_VALID);
            return result;
        }
        return result;
    }

    public static Result verifyCert(String cert) {
        Result result = new Result();
        X509Certificate certificate = CertUtils.getCertFromStr(cert);
        if(null == certificate) {
            result.setError(ErrorEnum.NORMAL_CERT_FORMAT_IS_ERROR);
            return result;
        }
        try {
                certificate.checkValidity(new Date());
        } catch (Exception e) {
            logger.info("证书不在有效期", e);
            result.setError(ErrorEnum.CERT_IS_NOT_VALID);
            return result;
        }
        return result;
    }

    public final static boolean isEncCert(X509Certificate cert) {
        boolean[] keyUsages = cert.getKeyUsage();
        // Indices follow the RFC 5280 key usage bits: 2 keyEncipherment, 3 dataEncipherment, 7
        // encipherOnly, 8 decipherOnly; 0 and 1 below are digitalSignature and nonRepudiation.
        // getKeyUsage returns null when the extension is absent, and the answer is then false.
        if (keyUsages == null) {
            return false;
        }
        return  (keyUsages[2] || keyUsages[3] || keyUsages[7] || keyUsages[8]);
    }

    /**
     * True when digitalSignature or nonRepudiation is set. A certificate carrying one of these and
     * also an encipherment bit passes both this and isEncCert.
     */
    public final static boolean isSignCert(X509Certificate cert) {
        boolean[] keyUsages = cert.getKeyUsage();
        if (keyUsages == null) {
            return false;
        }
        return  (keyUsages[0] || keyUsages[1]);
    }

    /**
     * getBasicConstraints is -1 when the extension is absent or its cA flag is false. Any other
     * value, including a path length of 0, counts as a CA.
     */
    public final static boolean isCaCert(X509Certificate cert) {
        if (cert.getBasicConstraints() == -1) {
            return false;
        }
        return true;
    }

    /**
     * 使用BC值验证signData的原始数据data的签名算法
     *
     * @param sigAlgName  使用的算法
     * @param publicKey   验签公钥
     * @param signData    签名数据
     * @param sourceData  该证书的签名原文
     * @return true:验证成功；false：验证失败
     * @throws Exception
     */
    private static boolean verifyCertByBC(String sigAlgName, PublicKey publicKey, byte[] signData, byte[] sourceData) throws Exception {
        boolean verifyResult = false;

        // Dispatches on the certificate's algorithm name, ignoring case. Only SM3withSM2 and SHA-1
        // or SHA-256 with RSA are verified, and every other name leaves the result false.
        if ("SM3withSM2".equalsIgnoreCase(sigAlgName)) {
            verifyResult = GMSSLSM2SignUtils.verifyByBC(publicKey, sourceData, signData);
        } else if ("SHA-1withRSA".equalsIgnoreCase(sigAlgName) || "SHA1withRSA".equalsIgnoreCase(sigAlgName)) {
            verifyResult = GMSSLRSASignUtils.verifyByBC(GMSSLSignatureAlgorithm.SHA1_WITH_RSA.getSigAlgName(), publicKey, sourceData, signData);
        } else if ("SHA256withRSA".equalsIgnoreCase(sigAlgName)) {
            verifyResult = GMSSLRSASignUtils.verifyByBC(GMSSLSignatureAlgorithm.SHA256_WITH_RSA.getSigAlgName(), publicKey, sourceData, signData);
        }
        return verifyResult;
    }
}
