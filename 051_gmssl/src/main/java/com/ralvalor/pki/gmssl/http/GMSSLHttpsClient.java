/*
 * Builds HTTPS clients on the request code inherited from GMSSLHttpClient; the constructors differ
 * only in the configuration they hand up. One constructor takes a ready GMSSLHttpsClientConfig.
 * The other two build a one-way configuration from a certificate array, with the protocol value
 * either fixed at GMSSLv1.1 or chosen from the device flag.
 */
package com.ralvalor.pki.gmssl.http;

import com.ralvalor.pki.gmssl.http.bean.GMSSLHttpsClientConfig;
import com.ralvalor.pki.gmssl.http.bean.GMSSLProtocol;
import com.ralvalor.pki.gmssl.http.exception.GMSSLHttpErrorCode;
import com.ralvalor.pki.gmssl.http.exception.GMSSLHttpException;

import java.security.KeyStore;
import java.security.cert.X509Certificate;

/**
 * HTTPS 客户端：TLS 设置取自 GMSSLHttpsClientConfig，请求与 GMSSLHttpClient 相同
 */
public class GMSSLHttpsClient extends GMSSLHttpClient {

    public GMSSLHttpsClient(GMSSLHttpsClientConfig httpsClientConfig) {
        super(httpsClientConfig);
    }

    /**
     * 单向认证，信任给定的证书，协议 GMSSLv1.1
     *
     * @param trustCerts 信任证书
     */
    public GMSSLHttpsClient(X509Certificate[] trustCerts) throws GMSSLHttpException {
        super(trustConfig(trustCerts, GMSSLProtocol.GMSSLv11));
    }

    /**
     * 单向认证，信任给定的证书，使用密码设备的协议
     *
     * @param trustCerts 信任证书
     * @param isYunHsm   true 为云服务器密码机，false 为 PCIE 密码卡
     */
    public GMSSLHttpsClient(X509Certificate[] trustCerts, boolean isYunHsm) throws GMSSLHttpException {
        super(trustConfig(trustCerts, isYunHsm ? GMSSLProtocol.GMSSLSDFYUNHSMv11 : GMSSLProtocol.GMSSLSDFPCIEv11));
    }

    /**
     * Static helper because the super call must be a constructor's first statement. Each
     * certificate goes in under alias ca_ plus its index, so two certificates become ca_0 and
     * ca_1, and an empty array yields an empty trust store. A null array, a missing BC provider or
     * a rejected entry is raised inside the try and surfaces as a GMSSLHttpException with the
     * trust-keystore error code.
     */
    private static GMSSLHttpsClientConfig trustConfig(X509Certificate[] trustCerts, GMSSLProtocol protocol)
            throws GMSSLHttpException {
        KeyStore trustStore;
        try {
            trustStore = KeyStore.getInstance("BKS", "BC");
            trustStore.load(null, null);
            for (int i = 0; i < trustCerts.length; i++) {
                trustStore.setCertificateEntry("ca_" + i, trustCerts[i]);
            }
        } catch (Exception e) {
            throw new GMSSLHttpException(e, GMSSLHttpErrorCode.GENERATE_TRUST_KEYSTORE__ERROR);
        }
        GMSSLHttpsClientConfig config = new GMSSLHttpsClientConfig();
        config.setSslEnabled(true);
        config.setSslProtocol(protocol.getValue());
        config.setTrustStore(trustStore);
        config.setTrustStorePassword("");
        return config;
    }
}
