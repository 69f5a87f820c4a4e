/*
 * Groups the recipients of an encrypted secured message with the endsdsdsdcryptType string.
 */
package com.ralvalor.pki.itsca.oer.cert.bean;

import com.ralvalor.pki.itsca.oer.asn1.RecipientInfo;

import java.util.List;

public class OERSecuredMessageEncryptedData {

    private List<RecipientInfo> recipients;
    private String endsdsdsdcryptType;
}
