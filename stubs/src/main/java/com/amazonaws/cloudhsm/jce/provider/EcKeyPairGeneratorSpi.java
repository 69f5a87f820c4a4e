// Stand-in for the AWS CloudHSM JCE EC key pair generator: makes the pair in BouncyCastle and
// keeps each half under the label of its attribute map.
package com.amazonaws.cloudhsm.jce.provider;

import com.amazonaws.cloudhsm.jce.provider.attributes.KeyAttribute;
import com.amazonaws.cloudhsm.jce.provider.attributes.KeyPairAttributesMap;

import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyPairGeneratorSpi;
import java.security.ProviderException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.ECGenParameterSpec;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

/**
 * Only a KeyPairAttributesMap whose public half has EC_PARAMS is accepted. generateKeyPair decodes
 * those DER bytes as a curve identifier for BouncyCastle and stores each half under the LABEL of
 * its own map.
 */
class EcKeyPairGeneratorSpi extends KeyPairGeneratorSpi {

    private KeyPairAttributesMap attributes;
    private SecureRandom random;

    @Override
    public void initialize(int keysize, SecureRandom random) {
        throw new UnsupportedOperationException("EC keys need a KeyPairAttributesMap with EC_PARAMS");
    }

    @Override
    public void initialize(AlgorithmParameterSpec params, SecureRandom random) throws InvalidAlgorithmParameterException {
        if (!(params instanceof KeyPairAttributesMap)
                || ((KeyPairAttributesMap) params).getPublic().get(KeyAttribute.EC_PARAMS) == null) {
            throw new InvalidAlgorithmParameterException("EC keys need a KeyPairAttributesMap with EC_PARAMS");
        }
        this.attributes = (KeyPairAttributesMap) params;
        this.random = random;
    }

    @Override
    public KeyPair generateKeyPair() {
        CloudHsmProvider.checkLogin();
        try {
            byte[] curve = (byte[]) attributes.getPublic().get(KeyAttribute.EC_PARAMS);
            KeyPairGenerator generator = KeyPairGenerator.getInstance("EC", CloudHsmProvider.BC);
            generator.initialize(new ECGenParameterSpec(ASN1ObjectIdentifier.getInstance(curve).getId()),
                    random == null ? new SecureRandom() : random);
            KeyPair keyPair = generator.generateKeyPair();
            CloudHsmProvider.store((String) attributes.getPublic().get(KeyAttribute.LABEL), keyPair.getPublic());
            CloudHsmProvider.store((String) attributes.getPrivate().get(KeyAttribute.LABEL), keyPair.getPrivate());
            return keyPair;
        } catch (GeneralSecurityException e) {
            throw new ProviderException(e);
        }
    }
}
