/*
 * Copies runtime settings into Constants statics once the bean is wired. It registers the
 * BouncyCastle provider, reads the crypto device type and responder type and ID, and loads either
 * the HSM key index and password or the software key file. It then picks the signing certificate
 * from the signing chain file and loads the CA certificates and their digest mappings through
 * CaCertDigestService. Any missing file or parse error throws and fails startup. Response building
 * reads these statics, so they must be in place before requests are served.
 */
package com.ralvalor.pki.ocsp.init;

import com.ralvalor.pki.ocsp.certmanager.service.certstatus.CaCertDigestService;
import com.ralvalor.pki.ocsp.core.Constants;
import com.ralvalor.pki.ocsp.core.enums.EncryDeviceTypeEnum;
import com.ralvalor.pki.ocsp.core.ocsp.util.CertUtils;

import java.io.File;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.util.List;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Component;

/**
 * 系统配置参数加载：密码模块、响应类型、config.path下的签名证书（sign.p7b）、签名私钥（sign.key）及CA证书（ca.p7b）
 */
@Component
public class OCSPSystemInit implements InitializingBean {

    private Logger logger = LoggerFactory.getLogger(getClass());

    @Autowired
    private Environment env;

    @Autowired
    private CaCertDigestService caCertDigestService;

    @Override
    public void afterPropertiesSet() throws Exception {
        // 添加BC安全服务
        if (Security.getProvider("BC") == null) {
            // The provider is added only when no "BC" provider is registered yet, which avoids a
            // second registration.
            Security.addProvider(new BouncyCastleProvider());
        }
        String configPath = ConfigUtils.getConfigPath(env);
        Constants.CRYPT_DEVICE_TYPE = ConfigUtils.getCryptDeviceType(env);
        Constants.RESPONSE_RESPONSER_TYPE = ConfigUtils.getResponseResponserType(env);
        Constants.RESPONSE_RESPONSER_ID = ConfigUtils.getResponseResponserID(env);
        // Only one branch's statics are set: HSM mode leaves the software key pair unset, and
        // software mode leaves the key index and password unset.
        if (EncryDeviceTypeEnum.HSM.value == Constants.CRYPT_DEVICE_TYPE) {
            Constants.PRIVATE_KEY_INDEX = ConfigUtils.getPrivateKeyIndex(env);
            Constants.PRIVATE_KEY_PASSWORD = ConfigUtils.getPrivatekeyPassword(env);
        } else {
            String keyPath = new File(configPath, Constants.PRIVATE_KEY_NAME).getPath();
            Constants.SIGN_CERT_KEYPAIR = CertUtils.getRootKeyPair(keyPath);
            // A null key pair from the key file is treated as a missing file and stops startup.
            if (Constants.SIGN_CERT_KEYPAIR == null) {
                throw new IllegalStateException("签名私钥文件不存在：" + keyPath);
            }
        }
        // 签名证书：sign.p7b中的非CA证书，只有CA证书时为其中第一张
        List<X509Certificate> signCerts = CertUtils.getX509CertificateListFromP7B(
                new File(configPath, Constants.OCSP_SIGN_CERT_NAME).getPath());
        // This is the default when the chain holds only CA certificates. An empty chain file
        // throws IndexOutOfBoundsException here.
        Constants.OCSP_SIGN_CERT = signCerts.get(0);
        for (X509Certificate signCert : signCerts) {
            // getBasicConstraints returns -1 for a non-CA certificate. If there are several, the
            // last one wins: for a chain of CA then OCSP certificate, the OCSP certificate is
            // chosen.
            if (signCert.getBasicConstraints() < 0) {
                Constants.OCSP_SIGN_CERT = signCert;
            }
        }
        // This also fills Constants.ISSUERCERT. The count logged is the number of CA entries,
        // including duplicates across the two files.
        List<String> caIssuerIdHashes = caCertDigestService.addOrUpdateCaCertDigest();
        logger.info("OCSP服务签名证书：{}，CA证书{}张", Constants.OCSP_SIGN_CERT.getSubjectX500Principal(), caIssuerIdHashes.size());
    }
}
