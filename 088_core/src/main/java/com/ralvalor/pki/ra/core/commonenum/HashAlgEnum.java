/*
 * Gives hash algorithms integer ids and display names. SM3 is 1 here but 2 in DigestAlgEnum, so
 * the two numberings cannot be swapped.
 */
package com.ralvalor.pki.ra.core.commonenum;

/**
 * <p>
 *  杂凑算法
 * </p>
 */
public enum  HashAlgEnum {
    SM3(1,"SM3"),
    SHA_1(2,"sha-1"),
    SHA256(3,"sha256"),
    ;

    public int id;
    public String name;

    HashAlgEnum(int id, String name) {
        this.id = id;
        this.name = name;
    }
}
