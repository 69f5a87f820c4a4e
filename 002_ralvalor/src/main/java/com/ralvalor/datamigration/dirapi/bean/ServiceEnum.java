package com.ralvalor.datamigration.dirapi.bean;

/**
 * Request types of the directory encryption service, sent as req_type.
 */
public enum ServiceEnum {

    /**
     * 加密文件夹
     */
    ENCRYPT("encrypt"),
    /**
     * 查询任务进度
     */
    QUERY("query"),
    /**
     * 取消任务
     */
    CANCEL("cancel");

    private String desc;

    ServiceEnum(String desc) {
        this.desc = desc;
    }

    public String getDesc() {
        return desc;
    }
}
