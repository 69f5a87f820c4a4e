/*
 * Single scope constant whose wire value equals its own name.
 */
package com.ralvalor.pki.oas.common.enums;

public enum SCOPE {

    APPLY("APPLY");

    public String scope;

    SCOPE(final String scope) {
        this.scope = scope;
    }
}
