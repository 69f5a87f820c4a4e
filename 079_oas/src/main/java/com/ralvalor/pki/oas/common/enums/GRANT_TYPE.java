/*
 * Holds the OAuth 2.0 client credentials grant type string.
 */
package com.ralvalor.pki.oas.common.enums;

public enum GRANT_TYPE {

    CLIENT_CREDENTIALS("client_credentials");

    public String type;

    GRANT_TYPE(final String type) {
        this.type = type;
    }
}
