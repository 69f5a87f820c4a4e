/*
 * Contract for processing a Bouncy Castle CMP PKIMessage, given a flag saying whether its sender
 * is already authenticated, and returning a Result.
 */
package com.ralvalor.pki.ra.openapi.core.handler;

import com.ralvalor.pki.ra.core.common.Result;
import com.ralvalor.pki.ra.openapi.core.common.PKIMessageException;

import java.io.IOException;

import org.bouncycastle.asn1.cmp.PKIMessage;

public interface ICmpMessageHandler {
    /**
     * cmp消息分发
     */
    Result handleMessage(PKIMessage pkiMessage,boolean authenticated) throws PKIMessageException, IOException;
}
