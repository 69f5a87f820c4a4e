// Stand-in for the AWS CloudHSM JCE key attribute names, each with the value type it takes.
package com.amazonaws.cloudhsm.jce.provider.attributes;

public enum KeyAttribute {
    LABEL(String.class),
    KEY_TYPE(KeyType.class),
    SIZE(Integer.class),
    EC_PARAMS(byte[].class);

    private final Class<?> valueType;

    KeyAttribute(Class<?> valueType) {
        this.valueType = valueType;
    }

    Class<?> getValueType() {
        return valueType;
    }
}
