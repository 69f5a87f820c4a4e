package com.ralvalor.datamigration.dirapi.response;

import com.alibaba.fastjson.JSON;
import com.ralvalor.datamigration.dirapi.IResponse;

/**
 * Reply to a cancel request. The JSON keys match the field names. A missing key leaves its
 * default: 0 or null.
 */
public class CancelTaskResponse implements IResponse<CancelTaskResponse> {
    private String task_id; //任务id
    private int code; //错误码
    private String desc; //错误信息

    /**
     * Builds a new instance from the JSON and leaves this object unchanged.
     */
    @Override
    public CancelTaskResponse parse(String response) {
        return JSON.parseObject(response, this.getClass());
    }

    public String getTask_id() {
        return task_id;
    }

    public int getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }

    @Override
    public String toString() {
        return "CancelTaskResponse{" +
                "task_id='" + task_id + '\'' +
                ", code=" + code +
                ", desc='" + desc + '\'' +
                '}';
    }

    public void setTask_id(String task_id) {
        this.task_id = task_id;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
