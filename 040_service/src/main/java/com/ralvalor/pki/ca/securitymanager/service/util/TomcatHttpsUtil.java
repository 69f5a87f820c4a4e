/*
 * Opens Tomcat's HTTPS port for the CA. It parses the root CA chain and passes it, the signing and
 * encryption certificates and the key material to one of three GMSSLTomcatUtils helpers, picked by
 * the global algorithm and crypto-device constants.
 */
package com.ralvalor.pki.ca.securitymanager.service.util;

import com.ralvalor.pki.ca.core.Constants;
import com.ralvalor.pki.ca.core.exception.ServiceException;
import com.ralvalor.pki.ca.core.pkcs7.P7bUtils;
import com.ralvalor.pki.ca.securitymanager.service.vo.AlgTypeEnum;
import com.ralvalor.pki.gmssl.tomcat.utils.GMSSLTomcatUtils;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;

public class TomcatHttpsUtil {
    /**
     * 开启tomcat https端口
     */
    public static void setTomcatHttpsPort(Integer alg, String rootCaChain, X509Certificate sign,
                                                X509Certificate enc, Integer keyIndex, String privateKeyPin,
                                                Integer httpsPort, PrivateKey signKey, PrivateKey encKey) {
        // Null when the JVM has no catalina.home property, and that null is then passed on as the
        // Tomcat path.
        String tomcatPath = System.getProperty("catalina.home");
        try {
            if(Constants.BASE_ALG_TYPE.intValue() == AlgTypeEnum.SM2.value){
                // Compares int values, because == on two Integer objects tests identity and can
                // fail for equal values outside the small-integer cache.
                if(Constants.CRYPT_DEVICE_TYPE.intValue() == Constants.CRYPT_DEVICE_XDJA_HSM.intValue()) {
                    //国密类型在这里开启tomcat https端口
                    GMSSLTomcatUtils.openHttpsPortByYunHsm(P7bUtils.resolveCertChain(rootCaChain), sign, enc,
                            keyIndex, privateKeyPin, tomcatPath, httpsPort);
                } else {
                    // Without the HSM device, keys arrive as signKey and encKey objects instead of
                    // keyIndex and privateKeyPin.
                    GMSSLTomcatUtils.openHttpsPortByBC(P7bUtils.resolveCertChain(rootCaChain), sign, enc,
                            signKey, encKey, tomcatPath, httpsPort);
                }
            } else {
                //RSA类型在这里开启tomcat https端口
                GMSSLTomcatUtils.openHttpsPortByJKSWithRSA(P7bUtils.resolveCertChain(rootCaChain), sign, enc,
                        signKey, encKey, tomcatPath, httpsPort);
            }
        } catch (Exception e) {
            // Any failure, including a chain that resolveCertChain cannot parse, surfaces as this
            // ServiceException with the cause kept.
            throw new ServiceException("开启tomcat https端口失败", e);
        }
    }
}
