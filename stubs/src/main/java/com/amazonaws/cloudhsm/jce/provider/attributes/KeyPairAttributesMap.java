// Stand-in for the AWS CloudHSM JCE key pair attribute map (public and private key attributes).
package com.amazonaws.cloudhsm.jce.provider.attributes;

import java.security.spec.AlgorithmParameterSpec;

public class KeyPairAttributesMap implements AlgorithmParameterSpec {

    private final KeyAttributesMap publicAttributes;
    private final KeyAttributesMap privateAttributes;

    KeyPairAttributesMap(KeyAttributesMap publicAttributes, KeyAttributesMap privateAttributes) {
        this.publicAttributes = publicAttributes;
        this.privateAttributes = privateAttributes;
    }

    public KeyAttributesMap getPublic() {
        return publicAttributes;
    }

    public KeyAttributesMap getPrivate() {
        return privateAttributes;
    }
}
