// Stand-in for the AWS CloudHSM JCE builder of key attribute maps.
package com.amazonaws.cloudhsm.jce.provider.attributes;

import com.amazonaws.cloudhsm.jce.jni.exception.AddAttributeException;

public class KeyAttributesMapBuilder {

    private final KeyAttributesMap map = new KeyAttributesMap();

    public <T> KeyAttributesMapBuilder put(KeyAttribute attribute, T value) throws AddAttributeException {
        map.put(attribute, value);
        return this;
    }

    public KeyAttributesMap build() {
        return map;
    }
}
