/*
 * Client facade that turns each request object into JSON and posts it to a fixed path on the
 * configured host and port. Every call builds the URL from ip, port and a Constants path,
 * serializes with SdkJsonUtils, then sends through ApacheClientHttpUtils.exeHttpsRequest. Four of
 * the five calls then replace the Result's info with a parsed response object when the call
 * succeeded. revokeCert returns the Result as the helper built it. The URL is built afresh on each
 * call, so setIp and setPort take effect on the next request.
 */
package com.ralvalor.pki.scms;

import com.ralvalor.pki.scms.core.Constants;
import com.ralvalor.pki.scms.core.Result;
import com.ralvalor.pki.scms.httpClient.ApacheClientHttpUtils;
import com.ralvalor.pki.scms.request.IssueCertReq;
import com.ralvalor.pki.scms.request.QueryCertReq;
import com.ralvalor.pki.scms.request.RegisterUserReq;
import com.ralvalor.pki.scms.request.RevokeCertReq;
import com.ralvalor.pki.scms.response.IssueCertResp;
import com.ralvalor.pki.scms.response.QueryCertResp;
import com.ralvalor.pki.scms.response.RegisterUserResp;
import com.ralvalor.pki.scms.util.SdkJsonUtils;

import java.io.File;

/**
 * @Description 客户端对外提供的接口
 */
public class SdkService {

    private String ip;//服务地址
    private String port;//服务端口
    private String caChain;//证书链文件路径

    public SdkService(String ip, String port, String caChain) {
        this.ip = ip;
        this.port = port;
        // The constructor fails fast with a RuntimeException when caChain names no existing path;
        // ip and port are stored without checks.
        File file = new File(caChain);
        if (!file.exists()) {
            throw new RuntimeException("证书链不存在");
        }
        this.caChain = caChain;
    }

    //注册用户
    public Result registerUser(RegisterUserReq registerUserReq) {
        // With ip "host" and port "8080" this gives "host:8080/scms-server/v1/openapi/user";
        // exeHttpsRequest adds the scheme in front.
        String url = ip + ":" + port + Constants.REGISTER_USER_URL;
        String requestBody = SdkJsonUtils.object2Json(registerUserReq);

        Result result = ApacheClientHttpUtils.exeHttpsRequest(url, requestBody, null, "application/json",
                "", "SM2WithSm2", false, "post");
        // On success, info holds the response body as a String, decoded from Base64 when possible.
        // It is replaced by the parsed object, so callers receive a RegisterUserResp; on failure,
        // info is untouched and the Result carries an ErrorBean.
        if (result.isSuccess()) {
            RegisterUserResp resp = SdkJsonUtils.json2Object(result.getInfo().toString(), RegisterUserResp.class);
            result.setInfo(resp);
        }
        return result;
    }

    //注册用户
    public Result registerUserInfo(RegisterUserReq registerUserReq) {
        // Same flow as registerUser, but sent to the register/user path; the reply is parsed into
        // the same RegisterUserResp type.
        String url = ip + ":" + port + Constants.REGISTER_USER_INFO_URL;
        String requestBody = SdkJsonUtils.object2Json(registerUserReq);

        Result result = ApacheClientHttpUtils.exeHttpsRequest(url, requestBody, null, "application/json",
                "", "SM2WithSm2", false, "post");
        if (result.isSuccess()) {
            RegisterUserResp resp = SdkJsonUtils.json2Object(result.getInfo().toString(), RegisterUserResp.class);
            result.setInfo(resp);
        }
        return result;
    }

    //证书签发
    public Result issueCert(IssueCertReq issueCertReq) {
        String url = ip + ":" + port +  Constants.CERT_ISSUE_URL;
        String requestBody = SdkJsonUtils.object2Json(issueCertReq);

        Result result = ApacheClientHttpUtils.exeHttpsRequest(url, requestBody, null, "application/json",
                "", "SM2WithSm2", false, "post");
        if (result.isSuccess()) {
            // Here the success text is parsed as an IssueCertResp.
            IssueCertResp resp = SdkJsonUtils.json2Object(result.getInfo().toString(), IssueCertResp.class);
            result.setInfo(resp);
        }
        return result;
    }

    //证书查询
    public Result queryCert(QueryCertReq queryCertReq) {
        String url = ip + ":" + port +  Constants.CERT_QUERY_URL;
        String requestBody = SdkJsonUtils.object2Json(queryCertReq);

        Result result = ApacheClientHttpUtils.exeHttpsRequest(url, requestBody, null, "application/json",
                "", "SM2WithSm2", false, "post");
        if (result.isSuccess()) {
            // Here the success text is parsed as a QueryCertResp.
            QueryCertResp resp = SdkJsonUtils.json2Object(result.getInfo().toString(), QueryCertResp.class);
            result.setInfo(resp);
        }
        return result;
    }

    //证书撤销
    public Result revokeCert(RevokeCertReq revokeCertReq) {
        String url = ip + ":" + port +  Constants.CERT_REVOKE_URL;
        String requestBody = SdkJsonUtils.object2Json(revokeCertReq);

        // No parsing step here: a successful Result carries the raw body text, or null when the
        // body was empty.
        Result result = ApacheClientHttpUtils.exeHttpsRequest(url, requestBody, null, "application/json",
                "", "SM2WithSm2", false, "post");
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
     * Unlike the constructor, this setter does not check that the file exists.
     */
    public void setCaChain(String caChain) {
        this.caChain = caChain;
    }
}
