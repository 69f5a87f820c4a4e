// Stand-in for the AWS CloudHSM JCE AES secret key factory (imports raw AES key bytes).
package com.amazonaws.cloudhsm.jce.provider;

import java.security.InvalidKeyException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactorySpi;
import javax.crypto.spec.SecretKeySpec;

class AesSecretKeyFactorySpi extends SecretKeyFactorySpi {

    @Override
    protected SecretKey engineGenerateSecret(KeySpec keySpec) throws InvalidKeySpecException {
        if (!(keySpec instanceof SecretKeySpec)) {
            throw new InvalidKeySpecException("only SecretKeySpec is supported");
        }
        return new SecretKeySpec(((SecretKeySpec) keySpec).getEncoded(), "AES");
    }

    @Override
    protected KeySpec engineGetKeySpec(SecretKey key, Class<?> keySpec) throws InvalidKeySpecException {
        if (!keySpec.isAssignableFrom(SecretKeySpec.class)) {
            throw new InvalidKeySpecException("only SecretKeySpec is supported");
        }
        return new SecretKeySpec(key.getEncoded(), "AES");
    }

    @Override
    protected SecretKey engineTranslateKey(SecretKey key) throws InvalidKeyException {
        return new SecretKeySpec(key.getEncoded(), "AES");
    }
}
