package com.ralvalor.pki.ra.openapi.core.handler;

import com.ralvalor.pki.ra.core.common.Result;

import java.security.cert.X509Certificate;

/**
 * Contract for handling raw SCEP message bytes, given the transaction ID, the sender nonce and the
 * handler's own X509 certificate, and returning a Result.
 */
public interface IScepMessageHandler {
    /*
    facade层的scep消息分发
     */
    Result handleMessage(byte[] sourceData, byte[] transactionId, byte[] senderNonce, X509Certificate selfCert);
}
