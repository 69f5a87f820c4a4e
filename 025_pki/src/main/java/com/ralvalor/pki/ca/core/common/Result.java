/*
 * Uniform return value for service calls. It carries an integer code where 0 means success, an
 * optional payload, an optional ErrorEnum, and optional audit data as either a free-text string or
 * an AuditLogDetail. The static success and failure factories build instances, and the audit
 * setters return this, so a factory can attach audit data in one expression. AuditLogDetail is a
 * non-static inner class, so every instance belongs to a Result; that is why the factories create
 * the Result first and obtain the detail through it.
 */
package com.ralvalor.pki.ca.core.common;

import java.io.Serializable;

public class Result implements Serializable {

	private static final long serialVersionUID = 1L;
	
	public static final int SUCCESS = 0;
    /**
     * Code used by the failure factories that take no explicit code; isSuccess treats any nonzero
     * code as a failure.
     */
    public static final int FAILURE = -1;

    private int code;
    private Object info;

    /**
     * Set only by the three-argument constructor and setError; it stays null for success results
     * and for the failure factories that take no ErrorEnum.
     */
    private ErrorEnum error;

    //审计信息
    private String auditContent;

    //审计日志详细信息
    private AuditLogDetail auditLogDetail;

    public Result () {}

    public Result (int code, Object info) {
        this(code, info, null);
    }

    public Result (int code, Object info, ErrorEnum error) {
        this.code = code;
        this.info = info;
        this.error = error;
    }

    public int getCode() {
        return this.code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public Object getInfo() {
        return this.info;
    }

    public void setInfo(Object info) {
        this.info = info;
    }

    public ErrorEnum getError() {
        return this.error;
    }

    public void setError(ErrorEnum error) {
        // Copies the enum's code into code so that isSuccess reflects the error; a null argument
        // throws NullPointerException before either field changes.
        this.code = error.code;
        this.error = error;
    }

    public String getAuditContent() {
        return auditContent;
    }

    /**
     * Returns this so that the static factories can chain the call onto a new Result.
     */
    public Result setAuditContent(String auditContent) {
        this.auditContent = auditContent;
        return this;
    }

    /**
     * 获取内部类实例
     * @param operatorType 操作类型
     * @param operatorContext 操作内容
     * @param operatorResult 操作结果
     * @param operatorSign 操作者标识，证书签名值
     * @return
     */
    public AuditLogDetail getAuditLogDetailInstance(int operatorType,String operatorContext,int operatorResult,String operatorSign){
        // If a detail is already attached, it is returned and the arguments are ignored. Otherwise
        // a new detail is built but not stored, so the caller must still pass it to
        // setAuditLogDetail, as the factories below do.
        return (auditLogDetail == null? new AuditLogDetail(operatorType, operatorContext, operatorResult, operatorSign):auditLogDetail);
    }

    public Result setAuditLogDetail(AuditLogDetail auditLogDetail){
        this.auditLogDetail = auditLogDetail;
        return this;
    }

    /**
     * 审计日志内部类
     */
    public class AuditLogDetail implements Serializable {
        //操作类型
        private int operatorType;
        //操作内容
        private String operatorContext;
        //操作结果
        private int operatorResult;
        //操作者证书签名值
        private String operatorSign;

        /**
         * As an inner-class constructor it needs an enclosing Result, so outside code creates an
         * instance with result.new AuditLogDetail(...) or through getAuditLogDetailInstance;
         * serializing a detail also serializes that enclosing Result.
         */
        public AuditLogDetail(int operatorType, String operatorContext, int operatorResult, String operatorSign) {
            this.operatorType = operatorType;
            this.operatorContext = operatorContext;
            this.operatorResult = operatorResult;
            this.operatorSign = operatorSign;
        }

        public int getOperatorType() {
            return operatorType;
        }

        public void setOperatorType(int operatorType) {
            this.operatorType = operatorType;
        }

        public String getOperatorContext() {
            return operatorContext;
        }

        public void setOperatorContext(String operatorContext) {
            this.operatorContext = operatorContext;
        }

        public int getOperatorResult() {
            return operatorResult;
        }

        public void setOperatorResult(int operatorResult) {
            this.operatorResult = operatorResult;
        }

        public String getOperatorSign() {
            return operatorSign;
        }

        public void setOperatorSign(String operatorSign) {
            this.operatorSign = operatorSign;
        }

        @Override
        public String toString() {
            return "AuditLogDetail{" +
                    "operatorType=" + operatorType +
                    ", operatorContext='" + operatorContext + '\'' +
                    ", operatorResult=" + operatorResult +
                    ", operatorSign='" + operatorSign + '\'' +
                    '}';
        }
    }

    /**
     * return true <==> code == SUCCESS
     */
    public boolean isSuccess() {
        // Only code 0 counts as success: failure(0) would report success, while failure(-1) or any
        // other code reports failure.
        return this.code == SUCCESS;
    }

    public static Result success(Object info) {
        return new Result(SUCCESS, info);
    }

    public static Result success(Object info, String auditContent) {
        Result result = new Result(SUCCESS, info);
        return result.setAuditContent(auditContent);
    }

    public static Result success(Object info, AuditLogDetail auditLogDetail) {
        Result result = new Result(SUCCESS, info);
        return result.setAuditLogDetail(auditLogDetail);
    }

    public static Result success(Object info, int operatorType, String operatorContext, int operatorResult, String operatorSign) {
        Result result = new Result(SUCCESS, info);
        AuditLogDetail auditLogDetail = result.getAuditLogDetailInstance(operatorType, operatorContext, operatorResult, operatorSign);
        return result.setAuditLogDetail(auditLogDetail);
    }

    public static Result success() {
        return new Result(SUCCESS, null);
    }

    public static Result success(String auditContent) {
        Result result = new Result(SUCCESS, null);
        return result.setAuditContent(auditContent);
    }

    public static Result success(AuditLogDetail auditLogDetail) {
        Result result = new Result(SUCCESS, null);
        return result.setAuditLogDetail(auditLogDetail);
    }

    public static Result success(int operatorType, String operatorContext, int operatorResult, String operatorSign) {
        Result result = new Result(SUCCESS, null);
        AuditLogDetail auditLogDetail = result.getAuditLogDetailInstance(operatorType, operatorContext, operatorResult, operatorSign);
        return result.setAuditLogDetail(auditLogDetail);
    }

    public static Result failure(int code) {
        return new Result(code, null);
    }

    public static Result failure(int code, Object info) {
        return new Result(code, info);
    }

    public static Result failure(Object info) {
        return new Result(FAILURE, info);
    }

    public static Result failure(ErrorEnum error) {
        // The code stays FAILURE (-1) whatever code the enum carries; only setError copies
        // error.code into code.
        return new Result(FAILURE, null, error);
    }

    public static Result failure(Object info, ErrorEnum error) {
        return new Result(FAILURE, info, error);
    }

    @Override
    public String toString() {
        // Leaves out auditContent; only code, info, error and auditLogDetail appear in the output.
        return "Result{" +
                "code=" + code +
                ", info=" + info +
                ", error=" + error +
                ", auditLogDetail=" + auditLogDetail +
                '}';
    }
}
