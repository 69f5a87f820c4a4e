// Stand-in for the AWS CloudHSM JCE AES key generator: random key of the SIZE attribute (bits),
// kept under its LABEL.
package com.amazonaws.cloudhsm.jce.provider;

import com.amazonaws.cloudhsm.jce.provider.attributes.KeyAttribute;
import com.amazonaws.cloudhsm.jce.provider.attributes.KeyAttributesMap;

import java.security.InvalidAlgorithmParameterException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

class AesKeyGeneratorSpi extends KeyGeneratorSpi {

    private KeyAttributesMap attributes;
    private SecureRandom random = new SecureRandom();

    @Override
    protected void engineInit(SecureRandom random) {
        throw new UnsupportedOperationException("AES keys need a KeyAttributesMap with SIZE");
    }

    @Override
    protected void engineInit(AlgorithmParameterSpec params, SecureRandom random) throws InvalidAlgorithmParameterException {
        if (!(params instanceof KeyAttributesMap) || ((KeyAttributesMap) params).get(KeyAttribute.SIZE) == null) {
            throw new InvalidAlgorithmParameterException("AES keys need a KeyAttributesMap with SIZE");
        }
        this.attributes = (KeyAttributesMap) params;
        if (random != null) {
            this.random = random;
        }
    }

    @Override
    protected void engineInit(int keysize, SecureRandom random) {
        throw new UnsupportedOperationException("AES keys need a KeyAttributesMap with SIZE");
    }

    @Override
    protected SecretKey engineGenerateKey() {
        CloudHsmProvider.checkLogin();
        // The key bytes are drawn from a SecureRandom in this JVM's memory, unlike CloudHSM, which
        // generates keys inside the HSM.
        byte[] key = new byte[(Integer) attributes.get(KeyAttribute.SIZE) / 8];
        random.nextBytes(key);
        SecretKey secretKey = new SecretKeySpec(key, "AES");
        CloudHsmProvider.store((String) attributes.get(KeyAttribute.LABEL), secretKey);
        return secretKey;
    }
}
