// Stand-in for the AWS CloudHSM JCE builder of key pair attribute maps.
package com.amazonaws.cloudhsm.jce.provider.attributes;

/**
 * An unset half stays an empty KeyAttributesMap rather than null.
 */
public class KeyPairAttributesMapBuilder {

    private KeyAttributesMap publicAttributes = new KeyAttributesMap();
    private KeyAttributesMap privateAttributes = new KeyAttributesMap();

    public KeyPairAttributesMapBuilder withPublic(KeyAttributesMap publicAttributes) {
        this.publicAttributes = publicAttributes;
        return this;
    }

    public KeyPairAttributesMapBuilder withPrivate(KeyAttributesMap privateAttributes) {
        this.privateAttributes = privateAttributes;
        return this;
    }

    public KeyPairAttributesMap build() {
        return new KeyPairAttributesMap(publicAttributes, privateAttributes);
    }
}
