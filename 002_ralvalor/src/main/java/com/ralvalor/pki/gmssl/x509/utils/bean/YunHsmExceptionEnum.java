/*
 * Numbered status codes, each paired with a descriptive message, with a lookup that turns a
 * numeric code back into its message.
 */
package com.ralvalor.pki.gmssl.x509.utils.bean;

public enum  YunHsmExceptionEnum {
    NORMAL(0,"密码机服务正常"),
    TELNET_PORT_FAILURE(1,"密码机服务端口不通"),
    SIGN_PASSWORD_IS_ERROR(2,"签名证书保护口令不能打开签名证书"),
    ENC_PASSWORD_IS_ERROR(3,"加密证书保护口令不能打开加密证书"),
    SIGN_CERT_VERIFY_IS_ERROR(4,"签名证书验签不通过"),
    ENC_CERT_VERIFY_IS_ERROR(5,"加密证书验签不通过"),
    OPEN_DEVICE_IS_FAILURE(6,"获取设备信息失败"),
    OPEN_TRAIN_CERT_P7b_IS_ERROR(7,"解析密码机CA证书链失败"),
    SIGN_CERT_KEY_USAGE_IS_ERROR(8,"签名证书密钥用途错误"),
    ENC_CERT_KEY_USAGE_IS_ERROR(9,"加密证书密钥用途错误");

    public int id;
    public String value;

    private YunHsmExceptionEnum(int id, String value) {
        this.id = id;
        this.value = value;
    }

    /**
     * Scans values() in declaration order and returns the first matching message; for example, id
     * 3 yields the text of ENC_PASSWORD_IS_ERROR.
     */
    public static String getValueFromId(int id) {
        for (YunHsmExceptionEnum t : values()) {
            if (t.id == id) {
                return t.value;
            }
        }
        // Any id outside 0 to 9 reaches here and raises IllegalArgumentException instead of
        // returning null.
        throw new IllegalArgumentException(String.format("YunHsmExceptionEnum 枚举转换异常[id=%d]", id));
    }

}
