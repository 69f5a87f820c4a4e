/*
 * Stores the external and internal OCSP service URLs as plain strings, with no checks on their
 * form. Either may be null until set.
 */
package com.ralvalor.pki.ca.core.configBasic.bean;

import java.io.Serializable;

/**
 * OCSP服务配置信息
 */
public class OcspConfigBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private String networkURL; // 外网OCSP地址
    private String interURL; // 内网OCSP地址

    public String getNetworkURL() {
        return networkURL;
    }

    public void setNetworkURL(String networkURL) {
        this.networkURL = networkURL;
    }

    public String getInterURL() {
        return interURL;
    }

    public void setInterURL(String interURL) {
        this.interURL = interURL;
    }
}
