/*
 * Holds the service's reply to a progress query. fastjson fills it from JSON through the setters,
 * whose names match the keys `task_id`, `task_done`, `processed`, `code` and `desc`.
 */
package com.ralvalor.datamigration.dirapi.response;

import com.alibaba.fastjson.JSON;
import com.ralvalor.datamigration.dirapi.IResponse;

public class QueryProgressResponse implements IResponse<QueryProgressResponse> {
    private String task_id; //任务id
    private boolean task_done; //任务是否结束
    private long processed; //文件加密进度
    private int code; //错误码
    private String desc; //错误信息

    @Override
    public QueryProgressResponse parse(String response) {
        return JSON.parseObject(response, this.getClass());
    }

    public String getTask_id() {
        return task_id;
    }

    public boolean isTask_done() {
        return task_done;
    }


    public long getProcessed() {
        return processed;
    }

    public int getCode() {
        return code;
    }


    public String getDesc() {
        return desc;
    }

    @Override
    public String toString() {
        return "QueryProgressResponse{" +
                "task_id='" + task_id + '\'' +
                ", task_done=" + task_done +
                ", processed=" + processed +
                ", code=" + code +
                ", desc='" + desc + '\'' +
                '}';
    }

    public void setTask_id(String task_id) {
        this.task_id = task_id;
    }

    public void setTask_done(boolean task_done) {
        this.task_done = task_done;
    }

    public void setProcessed(long processed) {
        this.processed = processed;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
