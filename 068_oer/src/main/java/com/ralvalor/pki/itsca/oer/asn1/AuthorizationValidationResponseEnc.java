/*
 * Reads the input as a plain SecuredMessage and re-wraps it as an
 * AuthorizationValidationResponseEnc, carrying over the version and the payload and no other field
 * of the parsed message.
 */
package com.ralvalor.pki.itsca.oer.asn1;

/**
 *<pre>
 * AuthorizationValidationResponseEnc ::= SecuredMessage (WITH COMPONENTS {..., signer('signed_and_encrypted_external_payload')})
 *
 *</pre>
 */
public class AuthorizationValidationResponseEnc extends SecuredMessage {
    public static AuthorizationValidationResponseEnc getInstance(byte[] sourceData)throws Exception{
        SecuredMessage securedMessage = SecuredMessage.getInstance(sourceData);
        AuthorizationValidationResponseEnc obj = new AuthorizationValidationResponseEnc();
        obj.setVersion(securedMessage.getVersion());
        obj.setPayload(securedMessage.getPayload());
        return obj;
    }
}
