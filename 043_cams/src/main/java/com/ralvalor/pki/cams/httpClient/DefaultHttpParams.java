/*
 * Base for request parameter objects. It takes the connection flags from ConfigureBean and builds
 * the signed request headers once, when the object is made. The headers hold the content type, the
 * certificate serial, a millisecond timestamp, signData (Base64 of serial, colon and timestamp)
 * and a signature over signData made with the private key and algorithm type. Each instance
 * therefore carries its own timestamp, fixed at construction.
 */
package com.ralvalor.pki.cams.httpClient;

import com.ralvalor.pki.cams.core.ConfigureBean;
import com.ralvalor.pki.cams.util.CertUtils;

import java.util.HashMap;
import java.util.Map;

import org.bouncycastle.util.encoders.Base64;

public abstract class DefaultHttpParams implements HttpParams {

    /**
     * Built in the constructor, and read by ApacheClientHttpUtils.putHttpHeader through headers().
     */
    private final Map<String, Object> header = new HashMap<String, Object>();

    protected ConfigureBean configureBean;

    public DefaultHttpParams(ConfigureBean configureBean){
        this.configureBean = configureBean;
        //header初始化
        Long timestamp = System.currentTimeMillis();
        header.put("Content-Type", "application/json");
        header.put("sn", configureBean.getSignCertSn());
        header.put("timestamp", timestamp);
        // For example, serial "ff" and timestamp 1000 give the Base64 of "ff:1000"; getBytes uses
        // the platform's default charset.
        String signData = Base64.toBase64String(
                (configureBean.getSignCertSn() + ":" + timestamp).getBytes());
        header.put("signData", signData);
        // The signature covers the Base64 signData string, not the raw serial and timestamp.
        header.put("sign",CertUtils.signByBc(configureBean.getPrivateKey(),
                signData,configureBean.getAlgType()));
    }

    @Override
    public boolean enableHttps() {
        return this.configureBean.isHttps();
    }

    @Override
    public boolean enableGMSSL() {
        return this.configureBean.isGmssl();
    }

    @Override
    public Map<String, Object> headers() {
        // Returns the live map, so anything added to it is sent as a header too.
        return header;
    }

}
