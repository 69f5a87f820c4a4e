/*
 * Holds an encrypted message's recipient list and a type string; the class declares no methods.
 */
package com.ralvalor.pki.itsca.oer.cert;

import com.ralvalor.pki.itsca.oer.asn1.RecipientInfo;

import java.util.List;

public class OERSecuredMessageEncryptedData {


    /**
     * Entries use the asn1 RecipientInfo type, not the OERRecipientInfo bean.
     */
    private List<RecipientInfo> recipients ;

    private  String endsdsdsdcryptType ;

}
