/*
 * Opens Tomcat's HTTPS port with the CA server's signing and encryption certificates and the
 * certificate chain parsed from caServerRootCertChain. The variant is chosen from the key
 * algorithm of the admin CA entry in Constants.CA_INFO. SM2 uses either the hardware module, with
 * key index and PIN, or the in-memory private keys. Any other algorithm goes through the JKS-based
 * RSA call.
 */
package com.ralvalor.pki.ca.securitymanager.service.util;

import com.ralvalor.pki.ca.core.Constants;
import com.ralvalor.pki.ca.core.enums.AlgTypeEnum;
import com.ralvalor.pki.ca.core.exception.ServiceException;
import com.ralvalor.pki.ca.core.pkcs7.P7bUtils;
import com.ralvalor.pki.ca.core.vo.CaInfoVO;
import com.ralvalor.pki.gmssl.tomcat.utils.GMSSLTomcatUtils;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;

public class TomcatHttpsUtil {

    /**
     * 开启tomcat的https端口
     */
    public static void setTomcatHttpsPort(Integer alg, String caServerRootCertChain,
                                          X509Certificate signX509Cert, X509Certificate encX509Cert, Integer keyIndex,
                                          String privateKeyPin, Integer httpsPort, PrivateKey signPrivateKey, PrivateKey encPrivateKey) {

        // catalina.home is the system property naming the Tomcat install directory. Whatever it
        // holds, including null when unset, is passed to the helper.
        String tomcatPath = System.getProperty("catalina.home");
        // If there is no admin CA entry, the NullPointerException raised by getKeyAlg inside the
        // try is caught below and rethrown as a ServiceException.
        CaInfoVO caInfoVO = Constants.CA_INFO.get(Constants.ADMIN_CA_ID);
        try {
            // Only the hardware sub-branch uses keyIndex and privateKeyPin, and it ignores the two
            // PrivateKey arguments. The other two calls use the PrivateKey arguments and ignore
            // the index and PIN.
            if (caInfoVO.getKeyAlg() == AlgTypeEnum.SM2.getValue()) {
                // SM2, 使用 bc 或者 云密卡
                if (Constants.CRYPT_DEVICE_TYPE.intValue() == Constants.CRYPT_DEVICE_XDJA_HSM.intValue()) {
                    // 云密卡
                    GMSSLTomcatUtils.openHttpsPortByYunHsm(P7bUtils.resolveCertChain(caServerRootCertChain), signX509Cert, encX509Cert, keyIndex,
                            privateKeyPin, tomcatPath, httpsPort);
                } else {
                    // bc
                    GMSSLTomcatUtils.openHttpsPortByBC(P7bUtils.resolveCertChain(caServerRootCertChain), signX509Cert, encX509Cert, signPrivateKey,
                            encPrivateKey, tomcatPath, httpsPort);
                }
            } else {
                GMSSLTomcatUtils.openHttpsPortByJKSWithRSA(P7bUtils.resolveCertChain(caServerRootCertChain),
                        signX509Cert, encX509Cert, signPrivateKey, encPrivateKey, tomcatPath, httpsPort);
            }
        } catch (Exception e) {
            // Every failure, including a chain that P7bUtils cannot parse, surfaces as this
            // ServiceException with the original cause. Since the method declares no throws
            // clause, ServiceException must be unchecked.
            throw new ServiceException("开启tomcat https端口失败", e);
        }
    }
}
