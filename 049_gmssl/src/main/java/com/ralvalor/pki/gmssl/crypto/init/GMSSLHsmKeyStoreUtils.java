/*
 * Reads keys for a numeric index from the key store held by GMSSLPkiCryptoInit, formatting the
 * index into an alias and unlocking it with the fixed store password. Asymmetric lookups return
 * the stored private key together with a public key rebuilt from it. Symmetric lookups return the
 * key as stored. Every call goes back to the key store, and nothing is cached.
 */
package com.ralvalor.pki.gmssl.crypto.init;

import com.ralvalor.pki.gmssl.core.utils.GMSSLECUtils;

import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.RSAPublicKeySpec;
import java.text.MessageFormat;

/**
 * 从密钥服务（HSM server）下发的密钥库中按索引取密钥。密钥库的别名见 GMSSLHSMConstants：
 * 签名密钥 asym_sign_{index}，加密密钥 asym_enc_{index}，对称密钥 sym_{index}，口令均为 KEYSTORE_PASSWORD。
 * 密钥库中只存私钥，公钥由私钥推出。
 */
public class GMSSLHsmKeyStoreUtils {

    /**
     * @param index    密钥索引
     * @param isEncKey true 取加密密钥，false 取签名密钥
     */
    public static GMSSLHsmKeyStoreBean getAsymKey(int index, boolean isEncKey) throws Exception {
        // MessageFormat fills argument 0 of the chosen alias pattern with index.
        String alias = MessageFormat.format(isEncKey ? GMSSLHSMConstants.ASYMMETRIC_ENC_ALIAS
                : GMSSLHSMConstants.ASYMMETRIC_SIGN_ALIAS, index);
        Key key = getKey(alias);
        // instanceof is also false for null, so a missing alias and a non-private-key entry raise
        // the same exception.
        if (!(key instanceof PrivateKey)) {
            throw new Exception("hsm key store has no asymmetric key " + alias);
        }
        PrivateKey privateKey = (PrivateKey) key;
        return new GMSSLHsmKeyStoreBean(privateKey, convertPublicKey(privateKey), GMSSLHSMConstants.KEYSTORE_PASSWORD);
    }

    public static GMSSLHsmKeyStoreBean getSymKey(int index) throws Exception {
        String alias = MessageFormat.format(GMSSLHSMConstants.SYMMETRIC_ALIAS, index);
        Key key = getKey(alias);
        // A missing entry, or a private key stored under a symmetric alias, is rejected.
        if (key == null || key instanceof PrivateKey) {
            throw new Exception("hsm key store has no symmetric key " + alias);
        }
        return new GMSSLHsmKeyStoreBean(key, GMSSLHSMConstants.KEYSTORE_PASSWORD);
    }

    private static Key getKey(String alias) throws Exception {
        KeyStore keyStore = GMSSLPkiCryptoInit.getHsmKeyStore();
        // The store must be set on GMSSLPkiCryptoInit before any lookup.
        if (keyStore == null) {
            throw new Exception("hsm key store is not set");
        }
        // KeyStore.getKey returns null for an absent alias and throws if the password does not
        // unlock the entry.
        return keyStore.getKey(alias, GMSSLHSMConstants.KEYSTORE_PASSWORD.toCharArray());
    }

    private static PublicKey convertPublicKey(PrivateKey privateKey) throws Exception {
        // An RSA CRT key carries the modulus and public exponent, which are enough to rebuild the
        // public key.
        if (privateKey instanceof RSAPrivateCrtKey) {
            RSAPrivateCrtKey rsaKey = (RSAPrivateCrtKey) privateKey;
            return KeyFactory.getInstance("RSA").generatePublic(
                    new RSAPublicKeySpec(rsaKey.getModulus(), rsaKey.getPublicExponent()));
        }
        // Any other private key is handed to GMSSLECUtils to derive its public key.
        return GMSSLECUtils.convertPublicKey(privateKey);
    }
}
