/*
 * Result carries an operation outcome: an int code where SUCCESS (0) means success, an optional
 * payload, an optional ErrorBean, and one or both of two audit records (a plain string or an inner
 * AuditLogDetail). Callers usually build instances through the static success and failure
 * factories. The success overloads differ only in which payload and audit fields they fill.
 * isSuccess checks only the code, and resp turns a result into an HTTP 400 reply plus an error
 * bean.
 */
package com.ralvalor.pki.core.bean;

import java.io.Serializable;

import javax.servlet.http.HttpServletResponse;

/**
 * 操作结果描述对象类
 * 
 */
public class Result implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final int SUCCESS = 0;
    public static final int FAILURE = -1;

    private int code;
    private Object info;
    private ErrorBean errorBean;
    private String auditContent;
    /**
     * AuditLogDetail is a non-static inner class, so every instance is tied to an enclosing Result
     * and can only be created through one, as getAuditLogDetailInstance does.
     */
    private AuditLogDetail auditLogDetail;

    public Result(){}

    public Result(int code,Object info){
        this.code = code;
        this.info = info;
    }

    public Result(int code,Object info,ErrorBean errorBean){
        this.code = code;
        this.info = info;
        this.errorBean = errorBean;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public Object getInfo() {
        return info;
    }

    public void setInfo(Object info) {
        this.info = info;
    }

    public ErrorBean getErrorBean() {
        return errorBean;
    }

    public void setErrorBean(ErrorBean errorBean) {
        this.errorBean = errorBean;
    }

    public String getAuditContent() {
        return auditContent;
    }

    /**
     * Unlike the other setters, this returns the same instance so calls can be chained after a
     * factory, e.g. Result.success(data).setAuditContent(text).
     */
    public Result setAuditContent(String auditContent) {
        this.auditContent = auditContent;
        return this;
    }

    public AuditLogDetail getAuditLogDetail() {
		return auditLogDetail;
	}

    /**
     * Does not store what it returns: a fresh AuditLogDetail is returned only while the field is
     * null, and the caller must pass it to setAuditLogDetail. If a detail is already set, all four
     * arguments are ignored and the existing one comes back unchanged.
     */
    public AuditLogDetail getAuditLogDetailInstance(int operatorType, String operatorContext, int operatorResult, String operatorSign){
	    if(this.auditLogDetail == null){
            return new AuditLogDetail(operatorType, operatorContext, operatorResult, operatorSign);
        }
        return this.auditLogDetail;
    }

	public void setAuditLogDetail(AuditLogDetail auditLogDetail) {
		this.auditLogDetail = auditLogDetail;
	}

	/**
	 * Only the code decides this, so failure(0, ...) yields a result that reports success, and any
	 * non-zero code passed to failure(int...) reports failure.
	 */
	public boolean isSuccess(){
        return code == SUCCESS;
    }

    public static Result success(Object info){
        return new Result(SUCCESS,info);
    }

	public static Result success(AuditLogDetail auditLogDetail){
		Result result = new Result(SUCCESS,null);
		result.setAuditLogDetail(auditLogDetail);
		return result;
	}

	public static Result success(Object info, String auditContent){
        Result result = new Result(SUCCESS,info);
        result.setAuditContent(auditContent);
        return result;
    }

    /**
     * A String argument to success binds here as audit content, not to success(Object) as a
     * payload, so a String payload needs a cast to Object or the two-argument overload.
     */
    public static Result success(String auditContent){
        Result result = new Result(SUCCESS,null);
        result.setAuditContent(auditContent);
        return result;
    }

	public static Result success(Object info, AuditLogDetail auditLogDetail){
		Result result = new Result(SUCCESS,info);
		result.setAuditLogDetail(auditLogDetail);
		return result;
	}

	/**
	 * 创建日志详细信息
	 *
	 * @param operatorType 操作类型
	 * @param operatorContext 操作内容
	 * @param operatorResult 操作结果
	 * @param operatorSign 打印key
	 * @return Result
	 */
	public static Result success(int operatorType, String operatorContext, int operatorResult, String operatorSign){
		Result result = new Result(SUCCESS,null);
		// The result was just built with no detail, so this always creates a new AuditLogDetail,
		// and the next line stores it.
		AuditLogDetail auditLogDetail = result.getAuditLogDetailInstance(operatorType, operatorContext, operatorResult, operatorSign);
		result.setAuditLogDetail(auditLogDetail);
		return result;
	}

	/**
	 * 创建日志详细信息
	 *
	 * @param operatorType 操作类型
	 * @param operatorContext 操作内容
	 * @param operatorResult 操作结果
	 * @param operatorSign 打印key
	 * @return Result
	 */
	public static Result success(Object info, int operatorType, String operatorContext, int operatorResult, String operatorSign){
		Result result = new Result(SUCCESS,info);
		AuditLogDetail auditLogDetail = result.getAuditLogDetailInstance(operatorType, operatorContext, operatorResult, operatorSign);
		result.setAuditLogDetail(auditLogDetail);
		return result;
	}

    public static Result success(){
        return new Result(SUCCESS,null);
    }

    /**
     * Passing an int literal selects these code overloads, while a boxed Integer selects
     * failure(Object) and becomes the info with code FAILURE.
     */
    public static Result failure(int code){
        return new Result(code,null);
    }

    public static Result failure(int code,Object info){
        return new Result(code,info,null);
    }

    public static Result failure(int code,ErrorBean errorBean){
        return new Result(code,null,errorBean);
    }

    public static Result failure(int code,Object info,ErrorBean errorBean){
        return new Result(code,info,errorBean);
    }

    public static Result failure(Object info){
        return new Result(FAILURE,info,null);
    }

    public static Result failure(ErrorBean errorBean){
        return new Result(FAILURE,null,errorBean);
    }

    public static Result failure(Object info,ErrorBean errorBean){
        return new Result(FAILURE,info,errorBean);
    }

    /**
     * Works only on the result parameter, not on this, and sets status 400 whether or not that
     * result succeeded. When the result has no ErrorBean, it returns a new one with code FAILURE
     * and an empty message. The bean is only returned, so the caller must write it to the response
     * body.
     */
    public ErrorBean resp(HttpServletResponse resp, Result result) {
		resp.setStatus(HttpServletResponse.SC_BAD_REQUEST);
		if (null == result.getErrorBean()) {
			ErrorBean errorBean = new ErrorBean(Result.FAILURE,"");
			return errorBean;
		}
		return result.getErrorBean();
	}

    @Override
    public String toString() {
        // The error bean and the audit fields are left out of this text.
        return "Result [code=" + code + ", info=" + info + "]";
    }

    /**
     * 日志参数类
     */
    public class AuditLogDetail implements Serializable {
        /**
         * 操作类型
         */
        private int operatorType;
        /**
         * 操作内容
         */
        private String operatorContext;
        /**
         * 操作结果
         */
        private int operatorResult;
        /**
         * 打印key
         */
        private String operatorSign;

        /**
         * All four values are kept as given, with no checks, so null context or sign strings stay
         * null.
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

}
