/*
 * Declares publishCertSync, a single operation with no arguments or result.
 */
package com.ralvalor.pki.ca.certmanager.service.task;

/**
 * @description:用于证书的同步
 *
 */
public interface ICertPublishService {


    public void publishCertSync();
}
