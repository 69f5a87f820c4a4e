/*
 * Lists the supported key types with their lengths in bits and checks whether a given length is
 * supported.
 */
package com.ralvalor.pki.ra.core.commonenum;

/**
 * 密钥长度
 */
public enum  KeyLengthEnum {
    SM2("SM2", 256),
    RSA1024("RSA1024", 1024),
    RSA2048("RSA2048",2048);

    public String name;
    public int value;

    KeyLengthEnum(String name,int value) {
        this.name = name;
        this.value = value;
    }

    /**
     * Matches on bit length alone, ignoring the name: 256, 1024 and 2048 return true, while 4096
     * returns false.
     */
    public static boolean contain(int length){
        for (KeyLengthEnum keyLengthEnum : KeyLengthEnum.values()) {
            if (keyLengthEnum.value ==length){
                return true;
            }
        }
        return false;
    }
}
