/*
 * Maps key purposes to the JWK use values sig and enc.
 */
package com.ralvalor.pki.oas.common.enums;

public enum KeyUse {

    SIGNATURE("sig"),

    ENCRYPTION("enc");

    public String value;

    KeyUse(final String value) {
        this.value = value;
    }
}
