// Stand-in for the AWS CloudHSM JCE key attribute map, used as key generation parameters and as
// a key search specification.
package com.amazonaws.cloudhsm.jce.provider.attributes;

import com.amazonaws.cloudhsm.jce.jni.exception.AddAttributeException;

import java.security.spec.AlgorithmParameterSpec;
import java.util.EnumMap;
import java.util.Map;

public class KeyAttributesMap implements AlgorithmParameterSpec {

    private final Map<KeyAttribute, Object> attributes = new EnumMap<>(KeyAttribute.class);

    public <T> void put(KeyAttribute attribute, T value) throws AddAttributeException {
        if (value == null || !attribute.getValueType().isInstance(value)) {
            throw new AddAttributeException("attribute " + attribute + " does not take " + value);
        }
        attributes.put(attribute, value);
    }

    public Object get(KeyAttribute attribute) {
        return attributes.get(attribute);
    }
}
