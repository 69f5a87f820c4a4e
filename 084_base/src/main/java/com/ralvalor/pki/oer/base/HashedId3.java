package com.ralvalor.pki.oer.base;

/**
 * <p>
 * HashedId3 := OCTET STRING (SIZE(3))
 */
public class HashedId3 extends OctetString{
    public  HashedId3(byte[] string) {
        // Must precede setString, which only resizes input once a fixed length is set.
        setLength(3);
        setString(string);
    }
}
