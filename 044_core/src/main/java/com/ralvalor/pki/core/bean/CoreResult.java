/*
 * Carries the result of a component call: an int code where 0 means success, any payload in info,
 * an optional ErrorBean, and audit data given either as free text or as an AuditLogDetail. Callers
 * mostly build it through the static success and failure factories rather than the constructors.
 * getCoreResultInstance parses a JSON string back into a result and attaches audit detail whose
 * operatorResult is 1 or 2, chosen from the parsed code. resp sets the HTTP status to 400 and
 * returns the given result's ErrorBean, or a default one when it has none.
 */
package com.ralvalor.pki.core.bean;

import com.ralvalor.pki.core.json.JsonUtils;

import java.io.Serializable;

import javax.servlet.http.HttpServletResponse;

/**
 * @see 组件调用的返回数据
 *  
 *
 */
public class CoreResult implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 返回码成功 */
    public final static int SUCCESS = 0;

    /** 返回码失败 */
    public final static int FAILURE = -1;

    /**
     * 返回码
     */
    private int code;

    /** 返回信息 */
    private Object info;

    /**
     * 错误信息
     */
    private ErrorBean errorBean;

    /** 审计日志内容 */
    private String auditContent;

    /** 审计日志对象 */
    private AuditLogDetail auditLogDetail;

    /**
     * Audit outcome stored by getCoreResultInstance when the parsed code is SUCCESS;
     * OPERATOR_RESULT_FAILURE (2) is stored for every other code.
     */
    private static int OPERATOR_RESULT_SUCCESS=1;

    private static int OPERATOR_RESULT_FAILURE=2;

    /**
     * A non-static inner class, so each instance needs an enclosing CoreResult; the static
     * factories therefore create it through a result object rather than with a bare new.
     */
    public class AuditLogDetail implements Serializable{
        private int operatorType;
        private String operatorContext;
        private int operatorResult;

        public AuditLogDetail(){
            super();
        }

        public AuditLogDetail(int operatorType, String operatorContext, int operatorResult) {
            this.operatorType = operatorType;
            this.operatorContext = operatorContext;
            this.operatorResult = operatorResult;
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

        @Override
        public String toString() {
            return "AuditLogDetail{" +
                    "operatorType=" + operatorType +
                    ", operatorContext='" + operatorContext + '\'' +
                    ", operatorResult=" + operatorResult +
                    '}';
        }
    }

    public CoreResult() {
        super();
    }

    public CoreResult(int code, Object info) {
        super();
        this.code = code;
        this.info = info;
    }

    public CoreResult(int code, Object info, ErrorBean errorBean) {
        super();
        this.code = code;
        this.info = info;
        this.errorBean = errorBean;
    }

    /**
     * @return 返回码
     */
    public int getCode() {
        return code;
    }

    /**
     * @param code 返回码
     */
    public void setCode(int code) {
        this.code = code;
    }

    /**
     * @return 返回消息
     */
    public Object getInfo() {
        return info;
    }

    /**
     * @param info 返回消息
     */
    public void setInfo(Object info) {
        this.info = info;
    }

    /**
     * @return 错误信息
     */
    public ErrorBean getErrorBean() {
        return errorBean;
    }

    /**
     * @param errorBean 错误信息
     */
    public void setErrorBean(ErrorBean errorBean) {
        this.errorBean = errorBean;
    }

    /**
     * @return 审计日志记录内容
     */
    public String getAuditContent() {
        return auditContent;
    }

    /**
     * Returns this so the call can be chained straight after a factory, e.g.
     * success(data).setAuditContent(text).
     */
    public CoreResult setAuditContent(String auditContent) {
        this.auditContent = auditContent;
        return this;
    }

    public AuditLogDetail getAuditLogDetail() {
        return auditLogDetail;
    }

    /**
     * Returns the detail already held if one is set; otherwise it builds a new one from the
     * arguments without storing it, so the caller must still pass it to setAuditLogDetail.
     */
    public AuditLogDetail getAuditLogDetailInstance(int operatorType, String operatorContext, int operatorResult) {
        if (auditLogDetail==null){
            return new AuditLogDetail(operatorType, operatorContext, operatorResult);
        }
        return auditLogDetail;
    }

    public void setAuditLogDetail(AuditLogDetail auditLogDetail) {
        this.auditLogDetail = auditLogDetail;
    }

    /**
     * Replaces any detail already held, unlike getAuditLogDetailInstance, which keeps an existing
     * one.
     */
    public void setAuditLogDetail(int operatorType, String operatorContext, int operatorResult) {
        this.auditLogDetail = new AuditLogDetail(operatorType, operatorContext, operatorResult);
    }

    /**
     * Only code 0 counts; FAILURE (-1) and any custom code such as 5 both give false.
     */
    public boolean isSuccess() {
        return this.code == CoreResult.SUCCESS;
    }

    /**
     * @param info
     * 返回消息（一般为成功返回的数据，但在错误的情况下也可将错误信息放到info字段返回） info，对应错误原因或错误码
     */
    public static CoreResult success(Object info) {
        return new CoreResult(SUCCESS, info);
    }

    /**
     * 存入审计日志采用的返回
     *
     * @param
     *  auditLogDetail，返回消息体中需要被写入日志中描述的内容
     */
    public static CoreResult success(AuditLogDetail auditLogDetail) {
        // info stays null; only the audit detail is carried.
        CoreResult result = new CoreResult(SUCCESS, null);
        result.setAuditLogDetail(auditLogDetail);
        return result;
    }

    /**
     * 存入审计日志采用的返回
     *
     * @param info
     *            返回消息（一般为成功返回的数据，但在错误的情况下也可将错误信息放到info字段返回）
     * @param auditContent
     *            auditContent，返回消息体中需要被写入日志中描述的内容
     */
    public static CoreResult success(Object info, String auditContent) {
        // The text goes to auditContent, which is a separate field from auditLogDetail and leaves
        // it null.
        CoreResult result = new CoreResult(SUCCESS, info);
        result.setAuditContent(auditContent);
        return result;
    }



    /**
     * 存入审计日志采用的返回
     *
     * @param info
     *            返回消息（一般为成功返回的数据，但在错误的情况下也可将错误信息放到info字段返回）
     * @param auditLogDetail
     *            auditLogDetail，返回消息体中需要被写入日志中描述的内容对象集合
     */
    public static CoreResult success(Object info, AuditLogDetail auditLogDetail) {
        CoreResult result = new CoreResult(SUCCESS, info);
        result.setAuditLogDetail(auditLogDetail);
        return result;
    }

    /**
     * 存入审计日志采用的返回
     *
     * @param operatorType
     *            审计的类别：查询操作（成功/失败），添加，修改
     * @param operatorContext
     *            审计的内容
     * @param operatorResult
     *            返回消息
     * @param operatorSign
     *            签名
     */
    public static CoreResult success(int operatorType, String operatorContext, int operatorResult, String operatorSign) {
        // The result is freshly built with no detail, so the next call always creates a new
        // AuditLogDetail from the three audit arguments.
        CoreResult result = new CoreResult(SUCCESS, null);
        // The detail is created through the result instance because the inner class needs an
        // enclosing object.
        AuditLogDetail auditLogDetail = result.getAuditLogDetailInstance(operatorType,operatorContext,operatorResult);
        result.setAuditLogDetail(auditLogDetail);
        return result;
    }

    /**
     * 存入审计日志采用的返回
     *
     * @param info
     *            返回消息（一般为成功返回的数据，但在错误的情况下也可将错误信息放到info字段返回）
     * @param operatorType
     *            审计的类别
     * @param operatorContext
     *            审计的内容
     * @param operatorResult
     *            返回消息
     */
    public static CoreResult success(Object info, int operatorType, String operatorContext, int operatorResult) {

        // As above, the fresh result has no detail, so one is built from the arguments and
        // attached.
        CoreResult result = new CoreResult(SUCCESS, info);
        AuditLogDetail auditLogDetail = result.getAuditLogDetailInstance(operatorType,operatorContext,operatorResult);

        result.setAuditLogDetail(auditLogDetail);
        return result;
    }


    /**
     * 返回前端相关JSon数据对象参数
     *
     * @param resultStr
     *  返回前端相关JSon数据对象参数
     * @param operatorType
     *  审计的类别
     * @param operatorContext
     * 审计的内容
     * @return 返回CoreResult
     */

    public static CoreResult getCoreResultInstance(Object resultStr, int operatorType, String operatorContext) {
        // The argument must be a String holding JSON; any other type fails the cast with a
        // ClassCastException.
        String coreResultStr = (String)resultStr;
        CoreResult result = JsonUtils.json2Object(coreResultStr,CoreResult.class);

        // The audit result follows the parsed code: code 0 gives operatorResult 1, while code -1
        // or 5 gives 2. Any detail that came from the JSON is replaced.
        result.setAuditLogDetail(operatorType,operatorContext,result.isSuccess() ? CoreResult.OPERATOR_RESULT_SUCCESS : CoreResult.OPERATOR_RESULT_FAILURE);

        return result;
    }

    /**
     * @return 返回码为0的CoreResult，详细信息请查看info字段
     */
    public static CoreResult success() {
        return new CoreResult(SUCCESS, null);
    }

    /**
     * @param code
     *            返回码为指定状态失败的CoreResult，详细信息请查看info字段
     */
    public static CoreResult failure(int code) {
        // Passing 0 here gives a result for which isSuccess() is true, since the code is stored as
        // given.
        return new CoreResult(code, null);
    }

    /**
     * @param code
     *            指定返回码
     * @param info
     *            info，对应错误原因或错误码
     */
    public static CoreResult failure(int code, Object info) {
        // A boxed Integer passed as info selects failure(Object) instead of failure(int), because
        // Java matches a reference widening before it tries unboxing.
        return new CoreResult(code, info, null);
    }

    /**
     * @param code
     *            指定返回码
     * @param errorBean
     *            错误信息
     */
    public static CoreResult failure(int code, ErrorBean errorBean) {
        return new CoreResult(code, null, errorBean);
    }

    /**
     * @param code
     *            指定返回码
     * @param info
     *            info，对应错误原因或错误码
     * @param errorBean
     *            错误信息
     */
    public static CoreResult failure(int code, Object info, ErrorBean errorBean) {
        return new CoreResult(code, info, errorBean);
    }

    /**
     * @param info
     *            返回码为-1的CoreResult，并设置info对应错误原因或错误码
     */
    public static CoreResult failure(Object info) {
        // Uses the default code -1. A literal null argument resolves to failure(ErrorBean), not
        // here, because ErrorBean is the more specific type.
        return new CoreResult(FAILURE, info, null);
    }

    /**
     * @param errorBean
     *            错误信息
     */
    public static CoreResult failure(ErrorBean errorBean) {
        return new CoreResult(FAILURE, null, errorBean);
    }

    /**
     * @param info
     *            对应错误原因或错误码
     * @param errorBean
     *            错误信息
     */
    public static CoreResult failure(Object info, ErrorBean errorBean) {
        return new CoreResult(FAILURE, info, errorBean);
    }

    /**
     * 将响应状态设为400，并返回错误信息
     *
     * @param resp
     *            响应
     * @param result
     *            结果，无错误信息时返回默认错误信息
     */
    public ErrorBean resp(HttpServletResponse resp, CoreResult result) {
        // The status is set before the bean is chosen, so the response is 400 in both branches.
        // The bean is read from the argument, not from this.
        resp.setStatus(HttpServletResponse.SC_BAD_REQUEST);
        if (null == result.getErrorBean()) {
            // Default bean built from FAILURE and an empty string when the result carries none.
            ErrorBean errorBean = new ErrorBean(FAILURE, "");
            return errorBean;
        } else {
            return result.getErrorBean();
        }
    }

    @Override
    public  String toString(){
        // Only code and info are printed; errorBean and the audit fields are left out.
        return "CoreResult [code=" + code + ", info=" + info + "]";
    }

}
