package com.ralvalor.pki.ca.certmanager.service.task;

/**
 * Archives expired certificates, with a separate method for expired key-management certificates.
 */
public interface ICertArchiveService {

    /**
     * 过期证书归档保存
     */
    void saveExpireCertArchive();

    /**
     * 过期密管证书归档保存
     */
    void saveExpireManageCertArchive();
}
