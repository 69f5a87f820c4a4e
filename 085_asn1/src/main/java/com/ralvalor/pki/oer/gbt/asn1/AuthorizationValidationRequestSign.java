/*
 * Parses the bytes as a SecuredMessage and puts its version and payload into this subtype.
 */
package com.ralvalor.pki.oer.gbt.asn1;

public class AuthorizationValidationRequestSign extends SecuredMessage {

    public static AuthorizationValidationRequestSign getInstance(byte[] content) throws Exception {
        SecuredMessage securedMessage =  SecuredMessage.getInstance(content);
        AuthorizationValidationRequestSign authorizationValidationRequestSign = new AuthorizationValidationRequestSign();
        // Only version and payload are transferred; leftover goal bytes from the parse are not.
        authorizationValidationRequestSign.setVersion(securedMessage.getVersion());
        authorizationValidationRequestSign.setPayload(securedMessage.getPayload());
        return authorizationValidationRequestSign;
    }
}
