/*
 * Curve name passed to key generation and written to JWK crv.
 */
package com.ralvalor.pki.oas.common.enums;

public enum CRV {

    SM2P256v1("sm2p256v1");

    public String value;

    CRV(final String value) {
        this.value = value;
    }
}
