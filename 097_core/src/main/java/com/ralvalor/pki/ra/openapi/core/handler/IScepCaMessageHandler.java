package com.ralvalor.pki.ra.openapi.core.handler;

import com.ralvalor.pki.ra.core.common.Result;

/**
 * Contract for a SCEP handler that takes no request input and returns a Result.
 */
public interface IScepCaMessageHandler {
    /**
     * operation: GetCACert
     */
    Result handleMessage();
}
