/*
 * Maps each digest algorithm to the integer code listed in the comment above, SHA1 being 1 and
 * SHA512 being 5.
 */
package com.ralvalor.pki.ra.core.commonenum;

/**
 * 摘要算法：1--sha-1，2--sm3，3--sha256，4--sha384，5--sha512
 */
public enum DigestAlgEnum {
    SHA1(1),
    SM3(2),
    SHA256(3),
    SHA384(4),
    SHA512(5);
    public int value;

    DigestAlgEnum(int value) {
        this.value = value;
    }
}
