/*
 * Builds the ErrorResp bodies that the controllers return, putting the error code into both the
 * error and the description fields. The unauthorized variant also sets status 401 and a
 * WWW-Authenticate header on the response.
 */
package com.ralvalor.pki.oas.controller;

import com.ralvalor.pki.oas.common.enums.ErrorCode;
import com.ralvalor.pki.oas.vo.ErrorResp;

import javax.servlet.http.HttpServletResponse;

public class BaseController {
    public ErrorResp buildErrorResp(ErrorCode errorCode) {
        ErrorResp errorResp = new ErrorResp();
        errorResp.setError(errorCode.code);
        errorResp.setError_description(errorCode.code);
        return errorResp;
    }

    public ErrorResp buildUnAuthotizedResp(ErrorCode errorCode,HttpServletResponse response) {
        response.setStatus(401);
        // The header value is fixed text naming the expected credential form; nothing is computed
        // here.
        response.setHeader("WWW-Authenticate","Basic " +
                "base64url(sign(client_name))");
        ErrorResp errorResp = new ErrorResp();
        errorResp.setError(errorCode.code);
        errorResp.setError_description(errorCode.code);
        return errorResp;
    }

}
