/*
 * Lists the two supported public-key algorithms, each with a numeric type, a name and the matching
 * signature algorithm name, and looks them up by name or by type.
 */
package com.ralvalor.pki.cams.core;

public enum KeyAlgEnum {
    /**
     * 公钥算法：RSA
     */
    RSA(1, "RSA", "SHA256WithRSA"),

    /**
     * 公钥算法：SM2
     */
    SM2(2, "SM2", "SM3WithSM2");

    public int type;
    public String name;

    public String signAlgName;

    KeyAlgEnum(int type, String name, String signAlgName) {
        this.type = type;
        this.name = name;
        this.signAlgName = signAlgName;
    }

    /**
     * Matches the exact, case-sensitive name; "SM2" finds SM2, but "sm2" or any unknown name
     * throws a RuntimeException.
     */
    public static KeyAlgEnum get(String name) {
        for (KeyAlgEnum e : KeyAlgEnum.values()) {
            if (e.name.equals(name)) {
                return e;
            }
        }

        throw new RuntimeException("不支持的算法类型:" + name);
    }

    /**
     * Looks up by numeric type: 1 gives "RSA", 2 gives "SM2", and any other value, such as 3,
     * throws.
     */
    public static String getAlgName(int type) {
        for (KeyAlgEnum e : KeyAlgEnum.values()) {
            if (e.type == type) {
                return e.name;
            }
        }
        throw new RuntimeException("不支持的算法类型:" + type);
    }

    /**
     * Same lookup by type, returning the signature name instead; for example, 2 gives
     * "SM3WithSM2".
     */
    public static String getSignAlgNameByAlgType(int type) {
        for (KeyAlgEnum e : KeyAlgEnum.values()) {
            if (e.type == type) {
                return e.signAlgName;
            }
        }
        throw new RuntimeException("不支持的算法类型:" + type);
    }
}
