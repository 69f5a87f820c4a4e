/*
 * Builds the cancel message sent over the socket. It carries the task id, a request type from
 * `ServiceEnum.CANCEL` and a local timestamp. It is serialized to JSON by fastjson through the
 * getters, so the keys are `req_type`, `time` and `task_id`.
 */
package com.ralvalor.datamigration.dirapi.request;

import com.alibaba.fastjson.JSON;
import com.ralvalor.datamigration.dirapi.IRequest;
import com.ralvalor.datamigration.dirapi.bean.ServiceEnum;
import com.ralvalor.datamigration.dirapi.exception.DirCryptoException;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CancelTaskRequest implements IRequest {
    private String req_type;

    private String time;

    private String task_id;

    /**
     * A null or empty id throws. The time is formatted as `yyyy-MM-dd HH:mm:ss` in the default
     * time zone when the object is built, not when it is sent.
     */
    public CancelTaskRequest(String taskId) throws DirCryptoException {
        if (null == taskId || "".equals(taskId)) {
            throw new DirCryptoException("the value of taskId is null");
        }
        this.task_id = taskId;
        this.req_type = ServiceEnum.CANCEL.getDesc();
        long currentTimeMillis = System.currentTimeMillis();
        String style = "yyyy-MM-dd HH:mm:ss";
        SimpleDateFormat format = new SimpleDateFormat(style);
        this.time = format.format(new Date(currentTimeMillis));
    }

    @Override
    public byte[] toRequestBody() {
        // The bytes use the platform default charset. SocketWrap appends the newline terminator
        // after them.
        String jsonString = JSON.toJSONString(this);
        return jsonString.getBytes();
    }

    public String getReq_type() {
        return req_type;
    }

    public void setReq_type(String req_type) {
        this.req_type = req_type;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getTask_id() {
        return task_id;
    }

    public void setTask_id(String task_id) {
        this.task_id = task_id;
    }
}
