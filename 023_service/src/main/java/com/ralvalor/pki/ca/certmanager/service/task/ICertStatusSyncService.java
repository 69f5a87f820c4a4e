package com.ralvalor.pki.ca.certmanager.service.task;

/**
 * Declares a single no-argument, void method for certificate status synchronization.
 */
public interface ICertStatusSyncService {

    /**
     * 证书状态同步
     */
    void execCertStatSync();
}
