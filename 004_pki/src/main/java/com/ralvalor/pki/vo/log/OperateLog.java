/*
 * Holds one audit record of an operator action, normally created through the nested Builder. The
 * Builder takes its operation type from an OperateLogTypeEnum code when it is constructed. Its
 * chained with-methods collect the other fields, and build() passes the builder to the
 * constructor. The constructor copies every field and fills two defaults: user type 1 and the
 * current time. Setters can change any field afterwards without applying those defaults, and
 * toString renders all fields for logging.
 */
package com.ralvalor.pki.vo.log;

import java.util.Date;

public class OperateLog {

    /**
     * 操作者Id
     */
    private String operatorId;

    /**
     * 操作者用户类型，未指定时为1
     */
    private Integer operatorUserType;

    /**
     * 操作者
     */
    private String operatorName;

    /**
     * 角色
     */
    private String roleName;

    /**
     * 客户端Ip
     */
    private String clientIp;

    /**
     * 操作时间
     */
    private Date operateTime;

    /**
     * 操作类型
     */
    private String operateType;

    /**
     * 操作结果
     */
    private boolean operateResult;

    /**
     * 日志内容
     */
    private String logContent;

    /**
     * Copies the builder's current state. A null operatorUserType becomes 1, and a null
     * operateTime becomes the moment of construction, not the moment the Builder was created.
     * operateType comes from the Builder's constructor, so it is set whenever the builder was made
     * from a non-null enum.
     */
    public OperateLog(Builder builder) {
        this.operatorUserType = builder.operatorUserType == null ? 1 : builder.operatorUserType;
        this.operatorId = builder.operatorId;
        this.operatorName = builder.operatorName;
        this.clientIp = builder.clientIp;
        this.operateTime = builder.operateTime == null ? new Date() : builder.operateTime;
        this.operateType = builder.operateType;
        this.operateResult = builder.operateResult;
        this.logContent = builder.logContent;
        this.roleName = builder.roleName;
    }

    public String getOperatorId() {
        return operatorId;
    }

    public Integer getOperatorUserType() {
        return operatorUserType;
    }

    public String getOperatorName() {
        return operatorName;
    }

    public String getClientIp() {
        return clientIp;
    }

    public Date getOperateTime() {
        return operateTime;
    }

    public String getOperateType() {
        return operateType;
    }

    public boolean isOperateResult() {
        return operateResult;
    }

    public String getLogContent() {
        return logContent;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setOperatorId(String operatorId) {
        this.operatorId = operatorId;
    }

    /**
     * Unlike the constructor, this accepts null and does not fall back to 1.
     */
    public void setOperatorUserType(Integer operatorUserType) {
        this.operatorUserType = operatorUserType;
    }

    public void setOperatorName(String operatorName) {
        this.operatorName = operatorName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setClientIp(String clientIp) {
        this.clientIp = clientIp;
    }

    /**
     * A null here stays null, because the construction-time default is not reapplied.
     */
    public void setOperateTime(Date operateTime) {
        this.operateTime = operateTime;
    }

    public void setOperateType(String operateType) {
        this.operateType = operateType;
    }

    public void setOperateResult(boolean operateResult) {
        this.operateResult = operateResult;
    }

    public void setLogContent(String logContent) {
        this.logContent = logContent;
    }

    /**
     * Builder 模式内部类实现
     */
    public static class Builder {

        private String operatorId;
        private Integer operatorUserType;
        private String operatorName;
        private String clientIp;
        private Date operateTime;
        /**
         * Final and set only in the Builder constructor, so the operation type cannot be changed
         * through the builder after creation.
         */
        private final String operateType;
        private boolean operateResult;
        private String logContent;
        private String roleName;


        /**
         * Stores only the enum's code string, such as "3" for ISSUE_CERT, not the enum itself; a
         * null enum throws NullPointerException here.
         */
        public Builder(OperateLogTypeEnum operateLogTypeEnum) {
            this.operateType = operateLogTypeEnum.getCode();
        }

        public Builder withOperatorId(String operatorId) {
            this.operatorId = operatorId;
            return this;
        }

        public Builder withOperatorUserType(Integer operatorUserType) {
            this.operatorUserType = operatorUserType;
            return this;
        }

        public Builder withOperatorName(String operatorName) {
            this.operatorName = operatorName;
            return this;
        }

        public Builder withClientIp(String clientIp) {
            this.clientIp = clientIp;
            return this;
        }

        public Builder withOperateTime(Date operateTime) {
            this.operateTime = operateTime;
            return this;
        }

        /**
         * If this is never called, the result stays false.
         */
        public Builder withOperateResult(boolean operateResult) {
            this.operateResult = operateResult;
            return this;
        }

        public Builder withLogContent(String logContent) {
            this.logContent = logContent;
            return this;
        }

        /**
         * Overload resolution happens at compile time: a String-typed argument picks the String
         * overload, while other objects land here. A null object leaves any earlier logContent
         * untouched, whereas the String overload would overwrite it with null.
         */
        public Builder withLogContent(Object contentObj) {
            if (contentObj != null) {
                this.logContent = contentObj.toString();
            }
            return this;
        }

        public Builder withRoleName(String roleName) {
            this.roleName = roleName;
            return this;
        }

        /**
         * Each call makes a new OperateLog from the current builder state, so one builder can
         * produce several logs, each getting its own default time if none was set.
         */
        public OperateLog build() {
            return new OperateLog(this);
        }
    }

    @Override
    public String toString() {
        // String fields are wrapped in single quotes, and nulls print as null; operateTime uses
        // Date's default toString.
        return "OperateLog{" +
                "operatorId='" + operatorId + '\'' +
                ", operatorUserType=" + operatorUserType +
                ", operatorName='" + operatorName + '\'' +
                ", roleName='" + roleName + '\'' +
                ", clientIp='" + clientIp + '\'' +
                ", operateTime=" + operateTime +
                ", operateType='" + operateType + '\'' +
                ", operateResult=" + operateResult +
                ", logContent='" + logContent + '\'' +
                '}';
    }
}
