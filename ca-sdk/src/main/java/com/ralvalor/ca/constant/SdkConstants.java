package com.ralvalor.ca.constant;

/**
 * SDK常量
 */
public class SdkConstants {

    /**
     * 证书模式：单证书
     */
    public static final int CERT_TYPE_SINGLE_1 = 1;

    /**
     * 申请用户类型：用户
     */
    public static final int APPLY_USER_TYPE_USER = 1;

    /**
     * 申请用户类型：管理员
     */
    public static final int APPLY_USER_TYPE_MANAGER = 2;

    /**
     * CA的CMP接口
     */
    public static final String CMP_URI = "/v1/cmp";

    /**
     * 事务信息在redis中的key前缀
     */
    public static final String TRANS_ID_KEY_PREFIX = "ca-sdk:cmp:transId:";
}
