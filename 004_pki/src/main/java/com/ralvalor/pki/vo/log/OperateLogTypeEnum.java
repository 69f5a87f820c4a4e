/*
 * Categories of audited operations, each pairing a numeric string code with a display name.
 * OperateLog.Builder keeps only the code as the record's operateType. Codes run from "1" to "11"
 * without repeats.
 */
package com.ralvalor.pki.vo.log;

public enum OperateLogTypeEnum {

    ADMIN_LOGIN("1","登录登出"),
    GEN_CERT_REQ("2","生成申请书"),
    ISSUE_CERT("3","签发证书"),
    REVOKE_CERT("4","撤销证书"),
    DOWN_CERT("5","下载证书"),
    SUB_CA_MANAGER("6","下级CA管理"),
    SYSTEM_CONFIG("7","系统管理"),
    ADMIN_LOGOUT("8","登出系统"),
    PERSON_USER("9","个人用户"),
    DEVICE_USER("10","设备用户"),
    THIRD_APP("11","第三方应用"),
    ;

    private String code;

    private String name;

    OperateLogTypeEnum(String code, String name) {
        this.code = code;
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }
}
