/*
 * Parses the bytes as a SecuredMessage and puts its version and payload into this subtype.
 */
package com.ralvalor.pki.oer.gbt.asn1;

public class AuthorizationValidationResponseSign extends SecuredMessage {
    public static AuthorizationValidationResponseSign getInstance(byte[] content) throws Exception {
        SecuredMessage securedMessage = SecuredMessage.getInstance(content);
        AuthorizationValidationResponseSign authorizationValidationResponseSign = new AuthorizationValidationResponseSign();
        // Only version and payload are transferred; leftover goal bytes from the parse are not.
        authorizationValidationResponseSign.setVersion(securedMessage.getVersion());
        authorizationValidationResponseSign.setPayload(securedMessage.getPayload());
        return authorizationValidationResponseSign;
    }
}
