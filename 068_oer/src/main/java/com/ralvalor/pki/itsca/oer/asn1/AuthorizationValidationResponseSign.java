/*
 * Parses a SecuredMessage and returns it as an AuthorizationValidationResponseSign; only the
 * version and the payload move into the new object, and nothing else is copied from the parsed
 * message.
 */
package com.ralvalor.pki.itsca.oer.asn1;

/**
 *<pre>
 * AuthorizationValidationResponseSign ::= SecuredMessage (WITH COMPONENTS {..., signer('signed_external_payload')})
 *</pre>
 */
public class AuthorizationValidationResponseSign extends SecuredMessage {

    public static AuthorizationValidationResponseSign getInstance(byte[] sourceData)throws Exception{
        SecuredMessage securedMessage = SecuredMessage.getInstance(sourceData);
        AuthorizationValidationResponseSign obj = new AuthorizationValidationResponseSign();
        obj.setVersion(securedMessage.getVersion());
        obj.setPayload(securedMessage.getPayload());
        return obj;
    }
}
