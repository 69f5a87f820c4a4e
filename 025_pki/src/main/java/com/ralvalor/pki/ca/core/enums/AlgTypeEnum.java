/*
 * Lists the supported key algorithms, each pairing a numeric code with its name string, and maps a
 * stored code back to that name through a static lookup.
 */
package com.ralvalor.pki.ca.core.enums;

public enum AlgTypeEnum {
    /**
     * RSA算法，编号为1
     */
    RSA         (1, "RSA"),
    /**
     * SM2算法，编号为2
     */
    SM2         (2, "SM2"),
    /**
     * NISTP256算法，编号为3
     */
    NISTP256    (3, "NISTP256")
    ;

    int value;

    String algStr;

    int oid;

    AlgTypeEnum(int value, String algStr) {
        this.value = value;
        this.algStr = algStr;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public String getAlgStr() {
        return algStr;
    }

    public void setAlgStr(String algStr) {
        this.algStr = algStr;
    }

    public int getOid() {
        return oid;
    }

    public void setOid(int oid) {
        this.oid = oid;
    }

    /**
     * 根据枚举值获取算法名称
     * @param value 枚举值
     * @return 算法名称
     * @throws IllegalArgumentException　当传入值无法获取到对应枚举时抛出
     */
    public static String getAlgStr(int value) throws IllegalArgumentException {
        // Scans every constant in declaration order and returns the name of the first whose code
        // matches, so getAlgStr(2) gives "SM2"; this static overload takes a code, while the
        // instance getter takes none.
        for(AlgTypeEnum type:AlgTypeEnum.values()) {
            if(type.value == value) {
                return type.algStr;
            }
        }

        throw new IllegalArgumentException(String.format("值\"%d\"对应的枚举值不存在",value));
    }

}
