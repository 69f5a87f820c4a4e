/*
 * A mutable holder for six BouncyCastle AlgorithmIdentifier values, each an algorithm OID with
 * optional parameters, kept together as one set of request algorithm choices. It does no
 * validation or encoding itself. The constructor stores its arguments as given, nulls included,
 * and each setter replaces one value afterwards.
 */
package com.ralvalor.pki.ca.certmanager.service.util;

import org.bouncycastle.asn1.x509.AlgorithmIdentifier;

/**
 * @ClassName CaRequestAlgOid
 */
public class CaRequestAlgOid {

    private AlgorithmIdentifier digestAlg;
    private AlgorithmIdentifier signAlg;
    private AlgorithmIdentifier appKeyType;
    private AlgorithmIdentifier retAsymAlg;
    private AlgorithmIdentifier retSymAlg;
    private AlgorithmIdentifier retHashAlg;

    /**
     * All six parameters share one type, so swapping two arguments still compiles; the argument
     * order here is the field order.
     */
    public CaRequestAlgOid(AlgorithmIdentifier digestAlg, AlgorithmIdentifier signAlg,
                           AlgorithmIdentifier appKeyType, AlgorithmIdentifier retAsymAlg,
                           AlgorithmIdentifier retSymAlg, AlgorithmIdentifier retHashAlg) {
        this.digestAlg = digestAlg;
        this.signAlg = signAlg;
        this.appKeyType = appKeyType;
        this.retAsymAlg = retAsymAlg;
        this.retSymAlg = retSymAlg;
        this.retHashAlg = retHashAlg;
    }

    public AlgorithmIdentifier getDigestAlg() {
        return digestAlg;
    }

    public void setDigestAlg(AlgorithmIdentifier digestAlg) {
        this.digestAlg = digestAlg;
    }

    public AlgorithmIdentifier getSignAlg() {
        return signAlg;
    }

    public void setSignAlg(AlgorithmIdentifier signAlg) {
        this.signAlg = signAlg;
    }

    public AlgorithmIdentifier getAppKeyType() {
        return appKeyType;
    }

    public void setAppKeyType(AlgorithmIdentifier appKeyType) {
        this.appKeyType = appKeyType;
    }

    public AlgorithmIdentifier getRetAsymAlg() {
        return retAsymAlg;
    }

    public void setRetAsymAlg(AlgorithmIdentifier retAsymAlg) {
        this.retAsymAlg = retAsymAlg;
    }

    public AlgorithmIdentifier getRetSymAlg() {
        return retSymAlg;
    }

    public void setRetSymAlg(AlgorithmIdentifier retSymAlg) {
        this.retSymAlg = retSymAlg;
    }

    public AlgorithmIdentifier getRetHashAlg() {
        return retHashAlg;
    }

    public void setRetHashAlg(AlgorithmIdentifier retHashAlg) {
        this.retHashAlg = retHashAlg;
    }
}
