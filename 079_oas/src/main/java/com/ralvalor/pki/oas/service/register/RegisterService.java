/*
 * Contract for registering a client from a request and reporting either the new client or an error
 * code through a Result.
 */
package com.ralvalor.pki.oas.service.register;

import com.ralvalor.pki.oas.common.bean.Result;
import com.ralvalor.pki.oas.vo.RegisterReq;

public interface RegisterService {
    Result register(RegisterReq registerReq);
}
