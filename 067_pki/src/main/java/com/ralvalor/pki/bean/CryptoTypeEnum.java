/*
 * Lists the cryptographic backends, each with a numeric type, a short code and a description.
 * getCryptoCode maps a numeric type back to its code.
 */
package com.ralvalor.pki.bean;

public enum CryptoTypeEnum {
    YUNHSM(1, "YUNHSM", "信大捷安服务器密码机密码机"),
    SWXAHSM(2, "SWXAHSM", "三未信安密码机"),
    PCIE(3, "PCIE", "PCIE卡"),
    BC(0, "BC", "BouncyCastle");


    public Integer cryptoType;

    public String cryptoCode;

    public String cryptoDesc;

    CryptoTypeEnum(Integer cryptoType, String cryptoCode, String cryptoDesc) {
        this.cryptoType = cryptoType;
        this.cryptoCode = cryptoCode;
        this.cryptoDesc = cryptoDesc;
    }

    /**
     * Scans the values with equals, so 2 gives "SWXAHSM". A null argument or an unmatched number
     * gives an empty string.
     */
    public static String getCryptoCode(Integer cryptoType) {
        for (CryptoTypeEnum cryptoTypeEnum : CryptoTypeEnum.values()) {
            if(cryptoTypeEnum.cryptoType.equals(cryptoType))
                return cryptoTypeEnum.cryptoCode;
        }
        return "";
    }
}
