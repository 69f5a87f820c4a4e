/*
 * main runs the whole certificate flow once against a single server: register a user, issue a
 * certificate using the registration info as double code, query its status, revoke it with reason
 * 1 and query again. The order matters, because issuing needs the double code from registration
 * and the last query only shows the state after revocation. Each certificate step prints getInfo()
 * on success and the ErrorBean otherwise, and the same request object is reused for every
 * certificate call.
 */
package com.ralvalor.pki.scms.util;

import com.ralvalor.pki.scms.core.ErrorBean;
import com.ralvalor.pki.scms.core.Result;
import com.ralvalor.pki.scms.httpClient.ApacheClientHttpUtils;
import com.ralvalor.pki.scms.request.CertInfoRequest;
import com.ralvalor.pki.scms.request.ScmsRequest;
import com.ralvalor.pki.scms.request.UserInfoRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Demo {

    /**
     * The logger is created under the ApacheClientHttpUtils class, so anything logged through it
     * appears under that logger's name rather than Demo's.
     */
    protected static final transient Logger logger = LoggerFactory.getLogger(ApacheClientHttpUtils.class);


    /**
     * With no program argument, args[0] throws ArrayIndexOutOfBoundsException before any request
     * is made.
     */
    public static void main(String[] args) {

        UserInfoRequest userInfoRequest = new UserInfoRequest();
        userInfoRequest.setIdentityNo("222");
        userInfoRequest.setPhone("222");
        userInfoRequest.setUsername("demouser");
        userInfoRequest.setUserType(1);

        // The chain file is the program's first argument; it must name an existing file, or the
        // constructor throws before any request is sent.
        ScmsRequest scmsRequest = new ScmsRequest("203.0.113.10","8080",args[0]);

        Result result = scmsRequest.registerUser(userInfoRequest);
        // Registration is printed without checking isSuccess, so a failure still flows on into the
        // certificate steps.
        System.out.println("用户注册返回两码："+result.getInfo());

        CertInfoRequest certInfoRequst = new CertInfoRequest();
        certInfoRequst.setCardNo("2ad9049n");
        certInfoRequst.setCardType(1);
        // If registration gave no info, toString() on null throws NullPointerException here and no
        // certificate call is made.
        certInfoRequst.setDoubleCode(result.getInfo().toString());
        certInfoRequst.setKeyType(1);
        certInfoRequst.setTemplateNo("3");
        // The PKCS#10 request is fixed PEM text kept on one line with its header and footer, and
        // goes into the p10 field as is.
        certInfoRequst.setP10("-----BEGIN CERTIFICATE REQUEST-----MIHmMIGOAgEAMCwxDjAMBgNVBAMMBXN1c2hpMQ0wCwYDVQQKDAR4ZGphMQswCQYDVQQGEwJDTjBZMBMGByqGSM49AgEGCCqBHM9VAYItA0IABFNmE9KTFag2fVsB5Z7B662AQ0KFFmBfVdrUaW1gS23AFhoAPlAce2dWUpM13jS+FgKcFGwvZk5KdpX9VKlNvmOgADAKBggqgRzPVQGDdQNHADBEAiBqf9otXdeR2jUQeCDQrOLOZC4d7vWOJzmpdjfIjx1+vgIgY1XSrcijQYzOhBoC78b1vs4cBFQrF1mkQef5U6m9oTE=-----END CERTIFICATE REQUEST-----");
        result = scmsRequest.issueCert(certInfoRequst);
        if (result.isSuccess()){
            System.out.println("证书签发返回信息:"+result.getInfo());
        }else {
            ErrorBean errorBean = result.getErrorBean();
            System.out.println("证书签发返回信息:"+errorBean);
        }

        result = scmsRequest.queryCertInfo(certInfoRequst);
        if (result.isSuccess()){
            System.out.println("证书状态查询返回结果："+result.getInfo());
        }else {
            ErrorBean errorBean = result.getErrorBean();
            System.out.println("证书状态查询返回结果："+errorBean);
        }



        // The reason is set only now, so the issue and first query sent no reason, while the
        // revoke and the final query both include it.
        certInfoRequst.setReason(1);
        result = scmsRequest.revokeCertInfo(certInfoRequst);
        if (result.isSuccess()){
            System.out.println("证书撤销返回结果："+result.getInfo());
        }else {
            ErrorBean errorBean = result.getErrorBean();
            System.out.println("证书撤销返回结果："+errorBean);
        }

        // This second query repeats the earlier one after revocation, so the two printed results
        // can be compared to see the status change.
        result = scmsRequest.queryCertInfo(certInfoRequst);
        if (result.isSuccess()){
            System.out.println("证书状态查询返回结果："+result.getInfo());
        }else {
            ErrorBean errorBean = result.getErrorBean();
            System.out.println("证书状态查询返回结果："+errorBean);
        }
    }

}
