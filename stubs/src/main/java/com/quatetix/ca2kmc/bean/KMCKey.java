// Stand-in for the Sansec KMC client's answer (com.quatetix.ca2kmc.bean.KMCKey): the task number,
// the user's encryption-certificate serial number, the encryption public key and the private key
// enveloped to the user's signing public key (Base64 DER SignedAndEnvelopedData).
package com.quatetix.ca2kmc.bean;

import java.math.BigInteger;
import java.security.PublicKey;

public class KMCKey {

    private final int taskNo;
    private final BigInteger userCertNo;
    private final PublicKey cPubKey;
    private final String cPriKey;

    public KMCKey(int taskNo, BigInteger userCertNo, PublicKey cPubKey, String cPriKey) {
        this.taskNo = taskNo;
        this.userCertNo = userCertNo;
        this.cPubKey = cPubKey;
        this.cPriKey = cPriKey;
    }

    public int getTaskNo() {
        return taskNo;
    }

    public BigInteger getUserCertNo() {
        return userCertNo;
    }

    public PublicKey getcPubKey() {
        return cPubKey;
    }

    public String getcPriKey() {
        return cPriKey;
    }
}
