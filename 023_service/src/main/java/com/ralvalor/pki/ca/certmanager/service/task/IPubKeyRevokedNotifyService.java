/*
 * Declares one scheduled method that pushes information about revoked keys.
 */
package com.ralvalor.pki.ca.certmanager.service.task;

/**
 * 定時推送吊销的密钥信息
 * */
public interface IPubKeyRevokedNotifyService {

    void execPubKeyRevokeNotify();
}
