/*
 * Two HSM kinds that select which native library and config path are used. des holds only a label.
 */
package com.ralvalor.pki.gmssl.sdf.yunhsm.pool;

/**
 * @define 密码机类型
 */
public enum HsmType {
    /**
     * 自有密码机类型
     */
    XDJA_HSM("示例科技密码机"),
    /**
     * 其他适配类型
     */
    HSM("适配第三方密码机"),
    ;
    private String des;

    HsmType(String des) {
        this.des = des;
    }


}
