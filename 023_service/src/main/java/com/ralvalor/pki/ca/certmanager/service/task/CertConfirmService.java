package com.ralvalor.pki.ca.certmanager.service.task;

/**
 * Sets already-issued certificates to the normal state, run through doExecute.
 */
public interface CertConfirmService {

    /**
     * 证书确认服务，将已经签发的证书状态设置为正常
     */
    void doExecute();
}
