/*
 * Maps each protocol constant to the protocol-name string that getValue returns, for example
 * TLSV12 gives "TLSv1.2".
 */
package com.ralvalor.pki.gmssl.http.bean;

public enum GMSSLProtocol {
    GMSSLv11("GMSSLv1.1"),
    GMSSLSDFYUNHSMv11("GMSSLSDFYUNHSMv1.1"),
    GMSSLSDFPCIEv11("GMSSLSDFPCIEv1.1"),
    TLSV12("TLSv1.2");

    private String value;

    GMSSLProtocol(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
