// Stand-in for the AWS CloudHSM JCE key store that finds keys by attributes (label, key type) in the
// provider's keys of this JVM; a label absent there gets a new key (see CloudHsmProvider).
package com.amazonaws.cloudhsm.jce.provider;

import com.amazonaws.cloudhsm.jce.provider.attributes.KeyAttribute;
import com.amazonaws.cloudhsm.jce.provider.attributes.KeyAttributesMap;
import com.amazonaws.cloudhsm.jce.provider.attributes.KeyType;

import java.io.InputStream;
import java.security.Key;
import java.security.KeyStoreException;
import java.security.Security;

public class KeyStoreWithAttributes {

    private boolean loaded;

    private KeyStoreWithAttributes() {
    }

    public static KeyStoreWithAttributes getInstance(String provider) throws KeyStoreException {
        if (!(Security.getProvider(provider) instanceof CloudHsmProvider)) {
            throw new KeyStoreException("provider " + provider + " is not registered");
        }
        return new KeyStoreWithAttributes();
    }

    public void load(InputStream stream, char[] password) {
        CloudHsmProvider.checkLogin();
        loaded = true;
    }

    public Key getKey(KeyAttributesMap spec) throws KeyStoreException {
        if (!loaded) {
            throw new KeyStoreException("key store not loaded");
        }
        return CloudHsmProvider.find((String) spec.get(KeyAttribute.LABEL), (KeyType) spec.get(KeyAttribute.KEY_TYPE));
    }
}
