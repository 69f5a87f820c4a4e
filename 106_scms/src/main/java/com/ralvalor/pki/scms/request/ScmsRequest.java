/*
 * Client for the SCMS open API: each of its four calls serializes a request object to JSON,
 * Base64-encodes the bytes and posts them with ApacheClientHttpUtils.exeHttpsRequest to a path
 * under ip and port. The helper's Result is handed back as is, and callers read success, info or
 * the error bean from it. The constructor requires the certificate chain path to exist, and
 * registerUser is the call whose returned info Demo feeds into later certificate requests as the
 * double code.
 */
package com.ralvalor.pki.scms.request;

import com.ralvalor.pki.scms.core.Result;
import com.ralvalor.pki.scms.httpClient.ApacheClientHttpUtils;
import com.ralvalor.pki.scms.util.SdkJsonUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.bouncycastle.util.encoders.Base64;

public class ScmsRequest {
    /**
     * scms的ip
     */
    private String ip;
    /**
     * scms的端口
     */
    private String port;


    private String caChain;

    /**
     * ip and port are stored before the file check, but if the chain path does not exist the
     * RuntimeException means no instance is returned at all.
     */
    public ScmsRequest(String ip, String port,String caChain) {
        this.ip = ip;
        this.port = port;

        File file = new File(caChain);
        if (!file.exists()){
            throw  new RuntimeException("证书链不存在");
        }
        this.caChain = caChain;
    }


    /**
     * 注册用户
     */
    public Result registerUser(UserInfoRequest userInfoRequest){
        String url = ip + ":" + port + "/v1/openapi/user";
        // The JSON is encoded as UTF-8, so the bytes behind non-ASCII values do not depend on the
        // JVM default charset.
        String requestBody = Base64.toBase64String(SdkJsonUtils.object2Json(userInfoRequest).getBytes(StandardCharsets.UTF_8));
        // The Result is returned unchanged; this method does not look at success or error, leaving
        // that to the caller.
        Result result = ApacheClientHttpUtils.exeHttpsRequest(url,requestBody, null,"application/json",
                "","SM2WithSm2",false,"post");
        return result;
    }

    /**
     * 签发证书
     */
    public Result issueCert(CertInfoRequest certInfoRequest){
        String url = ip + ":" + port + "/v1/openapi/cert";
        String requestBody = Base64.toBase64String(SdkJsonUtils.object2Json(certInfoRequest).getBytes());
        Result result = ApacheClientHttpUtils.exeHttpsRequest(url,requestBody, null,"application/json",
                "","SM2WithSm2",false,"post");
        return result;
    }


    /**
     * 查询证书状态
     */
    public Result queryCertInfo(CertInfoRequest certInfoRequest){
        // Query takes the same CertInfoRequest as issuing, so whatever fields were set for the
        // issue call are serialized and sent again here.
        String url = ip + ":" + port + "/v1/openapi/cert/query";
        String requestBody = Base64.toBase64String(SdkJsonUtils.object2Json(certInfoRequest).getBytes());
        Result result = ApacheClientHttpUtils.exeHttpsRequest(url,requestBody, null,"application/json",
                "","SM2WithSm2",false,"post");
        return result;
    }

    /**
     * 撤销证书
     */

    public Result revokeCertInfo(CertInfoRequest certInfoRequest){
        // The revoke body is built the same way as the other calls, so a reason set on the request
        // travels inside the same Base64 JSON body.
        String url = ip + ":" + port + "/v1/openapi/cert/revoke";
        String requestBody = Base64.toBase64String(SdkJsonUtils.object2Json(certInfoRequest).getBytes());
        Result result = ApacheClientHttpUtils.exeHttpsRequest(url,requestBody, null,"application/json",
                "","SM2WithSm2",false,"post");
        return result;
    }


    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public String getCaChain() {
        return caChain;
    }

    /**
     * Unlike the constructor, this setter stores the path without checking that the file exists.
     */
    public void setCaChain(String caChain) {
        this.caChain = caChain;
    }
}
