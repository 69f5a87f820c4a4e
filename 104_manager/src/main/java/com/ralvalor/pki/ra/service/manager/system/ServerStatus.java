/*
 * Declares three status queries, each answering with a Result: server connection, key protection
 * mode, deployment type.
 */
package com.ralvalor.pki.ra.service.manager.system;

import com.ralvalor.pki.ra.core.common.Result;

public interface ServerStatus {

    Result testServerConnect();

    /**
     * 获取密钥保护方式
     * @return 标识
     */
    Result getEncryptKeyInfo();

    Result getDeploymentType();
}
