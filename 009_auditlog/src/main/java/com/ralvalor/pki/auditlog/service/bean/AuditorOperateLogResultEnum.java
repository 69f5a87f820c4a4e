/*
 * Labels operator-operation log results: SUCCESS is id 1 and FAIL is id 2.
 */
package com.ralvalor.pki.auditlog.service.bean;

/**
 * @ClassName ：AuditorOperateLogResultEnum
 * @Description 操作员操作日志结果
 */
public enum AuditorOperateLogResultEnum {

    SUCCESS(1,"成功"),
    FAIL(2,"失败");

    public int id;
    public String value;
    AuditorOperateLogResultEnum(int id, String value){
        this.id=id;
        this.value=value;
    }
    /**
     * 根据id获取结果的名字
     */
    public static String getValueFromId(int id){
        // Matches on id in order; a code other than 1 or 2 throws IllegalArgumentException with
        // the id in the message.
        for(AuditorOperateLogResultEnum t:values()){
            if(t.id == id){
                return t.value;
            }
        }
        throw new IllegalArgumentException(String.format("AuditorOperateLogResultEnum 枚举转换异常[id=%d]",id));
    }
}
