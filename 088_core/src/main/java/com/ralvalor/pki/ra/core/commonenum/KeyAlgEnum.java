/*
 * Maps numeric key-algorithm ids to description strings, with getValueFromId searching the
 * constants for the matching id.
 */
package com.ralvalor.pki.ra.core.commonenum;

/**
 * 密钥算法枚举类
 *
 */
public enum KeyAlgEnum {

    RSA(1, "RSA"),
    SM2(2, "SM2"),
    NISTP256(3, "NISTP256"),
    // 椭圆曲线（NIST P-256），与NISTP256同值
    ECC(3, "ECC"),
    // 与010 auth的KeyAlgEnum同值，仅用于开放接口的签名验签
    ED25519(4, "ED25519");

    // id
    public int value;

    // 描述
    public String desc;

    KeyAlgEnum(int id, String desc) {
        this.value = id;
        this.desc = desc;
    }

    public static String getValueFromId(int id) {
        for (KeyAlgEnum d : KeyAlgEnum.values()) {
            // Constants are checked in declaration order and the first match returns, so id 3
            // yields "NISTP256", never "ECC".
            if (d.value == id) {
                return d.desc;
            }
        }
        // Unknown ids such as 0 or 5 throw instead of returning null.
        throw new IllegalArgumentException
                (String.format("KeyAlgEnum 枚举转换异常[id=%d]", id));
    }

}
