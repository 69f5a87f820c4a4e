package com.ralvalor.pki.oer.gbt.asn1.utils.bean;

/**
 * Display form of an EciesEncryptedKey, held by OERRecipientInfo.
 */
public class OEREciesEncryptedKey {
}
