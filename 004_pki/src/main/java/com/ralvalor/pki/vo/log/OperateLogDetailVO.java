/*
 * A detail view of an operation log that extends the list-item view with the full operation
 * content text.
 */
package com.ralvalor.pki.vo.log;

public class OperateLogDetailVO extends OperateLogListItemVO {

    /**
     * 操作内容
     */
    private String operateContent;

    public String getOperateContent() {
        return operateContent;
    }

    public void setOperateContent(String operateContent) {
        this.operateContent = operateContent;
    }
}
