/*
 * Labels the audit-log operation result code, 1 for success and 2 for failure, matching the
 * operate_result column of AuditLogListDO.
 */
package com.ralvalor.pki.auditlog.service.bean;

/**
 * @ClassName ：AuditLogResultEnum
 * @Description 审计日志操作结果
 */
public enum AuditLogResultEnum {

    SUCCESS(1,"成功"),
    FAIL(2,"失败");

    public int id;
    public String value;

    AuditLogResultEnum(int id,String value){
        this.id=id;
        this.value=value;
    }

    /**
     * Unknown ids, such as 0, throw IllegalArgumentException instead of returning null.
     */
    public static String getValueFromId(int id){
        for(AuditLogResultEnum t:values()){
            if(t.id == id){
                return t.value;
            }
        }
        throw new IllegalArgumentException(String.format("AuditLogResultEnum 枚举转换异常[id=%d]",id));
    }
}
