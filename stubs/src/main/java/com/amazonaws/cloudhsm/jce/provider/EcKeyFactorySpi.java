// Stand-in for the AWS CloudHSM JCE EC key factory, served by BouncyCastle.
package com.amazonaws.cloudhsm.jce.provider;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyFactorySpi;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

/**
 * Each call gets a new BouncyCastle EC KeyFactory and passes its argument through; unlike signing
 * and key generation here, it skips the login check.
 */
class EcKeyFactorySpi extends KeyFactorySpi {

    private static KeyFactory bc() throws InvalidKeySpecException {
        try {
            return KeyFactory.getInstance("EC", CloudHsmProvider.BC);
        } catch (NoSuchAlgorithmException e) {
            throw new InvalidKeySpecException(e);
        }
    }

    @Override
    protected PublicKey engineGeneratePublic(KeySpec keySpec) throws InvalidKeySpecException {
        return bc().generatePublic(keySpec);
    }

    @Override
    protected PrivateKey engineGeneratePrivate(KeySpec keySpec) throws InvalidKeySpecException {
        return bc().generatePrivate(keySpec);
    }

    @Override
    protected <T extends KeySpec> T engineGetKeySpec(Key key, Class<T> keySpec) throws InvalidKeySpecException {
        return bc().getKeySpec(key, keySpec);
    }

    @Override
    protected Key engineTranslateKey(Key key) throws InvalidKeyException {
        try {
            return bc().translateKey(key);
        } catch (InvalidKeySpecException e) {
            throw new InvalidKeyException(e);
        }
    }
}
