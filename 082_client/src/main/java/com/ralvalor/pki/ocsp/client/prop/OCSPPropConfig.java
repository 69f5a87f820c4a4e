/*
 * When the root context refreshes, registers the BouncyCastle provider if it is absent and copies
 * the ocsp.*, user.*, issuer.* and client.* properties into the static Constants fields that the
 * rest of the client reads.
 */
package com.ralvalor.pki.ocsp.client.prop;

import java.security.Security;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationListener;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.core.env.Environment;

/**
 * 系统配置参数加载
 *
 */
@Configuration
public class OCSPPropConfig implements ApplicationListener<ContextRefreshedEvent> {
    @Autowired
    private Environment env;

    @Override
    public void onApplicationEvent(ContextRefreshedEvent contextRefreshedEvent) {
        // Child contexts also publish ContextRefreshedEvent, so checking for no parent limits this
        // initialization to the root context.
        if (contextRefreshedEvent.getApplicationContext().getParent() == null) {
            System.out.println("初始化参数");
            // 添加BC安全服务
            if (Security.getProvider("BC") == null) {
                Security.addProvider(new BouncyCastleProvider());
            }

            // Integer.parseInt throws NumberFormatException if ocsp.http.timeout is missing or not
            // numeric, and the exception propagates out of the listener. The value is later passed
            // to setReadTimeout as milliseconds.
            Constants.HTTPREQ_TIMEOUT = Integer.parseInt(env.getProperty("ocsp.http.timeout"));
            Constants.HTTPREQ_URL = env.getProperty("ocsp.http.url");
            Constants.USER_CERT_PATH = env.getProperty("user.cert.path");
            Constants.ISSUER_CERT_PATH = env.getProperty("issuer.cert.path");
            Constants.Client_DIGEST_ALG = env.getProperty("client.digest.alg");
            // client.response.type is compared with ResponseTypeEnum.ID_PKIX_OCSP_BASIC.type
            // before every request, and any other value makes sending throw.
            Constants.CLIENT_RESPSONSE_TYPE = Integer.parseInt(env.getProperty("client.response.type"));
            Constants.SDF_CRYPTO_TYPE = env.getProperty("ocsp.ca.type");
        }
    }
}
