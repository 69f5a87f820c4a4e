// Stand-in for the AWS CloudHSM JCE key type attribute values.
package com.amazonaws.cloudhsm.jce.provider.attributes;

public enum KeyType {
    EC,
    AES
}
