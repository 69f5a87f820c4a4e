package com.ralvalor.pki.gmssl.x509.utils.bean;

/**
 * 国密密码机类型
 */
public enum GMSSLCryptoType {

    /**
     * bouncy castle 软算组件
     */
    BC,
    /**
     * 迷你PCI-E卡
     */
    MINI_PCI_E,
    /**
     * PCI-E卡
     */
    PCI_E,
    /**
     * 签名服务器
     */
    XDJA_HSM,
    /**
     * 密码服务器
     */
    SANC_HSM,
    /**
     * 亚马逊云密码机
     */
    AMAZON_HSM,
    /**
     * 东进密码机
     */
    DONGJIN_HSM,
}
