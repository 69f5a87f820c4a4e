/*
 * Parses the bytes as a SecuredMessage and puts its version and payload into this subtype.
 */
package com.ralvalor.pki.oer.gbt.asn1;

public class AuthorizationValidationResponseEnc extends SecuredMessage {

    public static AuthorizationValidationResponseEnc getInstance(byte[] content) throws Exception {
        SecuredMessage securedMessage =  SecuredMessage.getInstance(content);
        AuthorizationValidationResponseEnc authorizationValidationResponseEnc = new AuthorizationValidationResponseEnc();
        // Only version and payload are transferred; leftover goal bytes from the parse are not.
        authorizationValidationResponseEnc.setVersion(securedMessage.getVersion());
        authorizationValidationResponseEnc.setPayload(securedMessage.getPayload());
        return authorizationValidationResponseEnc;
    }
}
