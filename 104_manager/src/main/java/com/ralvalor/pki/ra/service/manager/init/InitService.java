/*
 * Declares the system initialization operations: status and step tracking, admin authorization,
 * key generation and a server restart, each answering with a Result.
 */
package com.ralvalor.pki.ra.service.manager.init;

import com.ralvalor.pki.ra.core.common.Result;

public interface InitService {
    Result isInitialized();

    Result updateDeviceInitStatus(Integer isInit);

    Result updateInitStep(int step);

    Result getOperateStep();

    Result initDeviceRecover();

    Result authorizeAdmin(String signSn, String password, int adminRole);

    Result initRaSystem();

    Result restartTomcat();

    Result getSystemKeyAlgName();


    Result genLocalEncryptKey ();

    Result genEncryptKey(Integer keyLen);
}
