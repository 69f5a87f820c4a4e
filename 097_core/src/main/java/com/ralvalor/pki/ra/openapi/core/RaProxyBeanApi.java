/*
 * Dispatch contract: raw message bytes plus an Integer type code yield a Result.
 */
package com.ralvalor.pki.ra.openapi.core;

import com.ralvalor.pki.ra.core.common.Result;

public interface RaProxyBeanApi {
    Result dispatch(byte[] rawMessage, Integer messageType) throws Exception ;
}
