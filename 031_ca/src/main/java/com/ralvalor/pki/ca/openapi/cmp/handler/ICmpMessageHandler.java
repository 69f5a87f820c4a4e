package com.ralvalor.pki.ca.openapi.cmp.handler;

import com.ralvalor.pki.ca.core.common.Result;
import com.ralvalor.pki.ca.openapi.cmp.PKIMessageException;

import java.io.IOException;
import java.security.cert.CertificateEncodingException;

import javax.naming.NamingException;

import org.bouncycastle.asn1.cmp.PKIMessage;

/**
 * @description: CMP处理器接口
 */
public interface ICmpMessageHandler {

    /**
     * 处理CMP证书请求
     *
     * @param pkiMessage
     */
    Result handleMessage(PKIMessage pkiMessage, boolean authenticated) throws PKIMessageException, IOException, NamingException, CertificateEncodingException;
}
