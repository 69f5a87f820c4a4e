/*
 * Wraps a Result with operation log text and an optional operator.
 */
package com.ralvalor.pki.common.bean;

import com.ralvalor.pki.security.bean.Operator;

/**
 * 带操作日志内容的处理结果，由 @LogPersistence 切面记录操作日志
 */
public class ResultWithLogContent extends Result {

    private final String logContent;

    private final Operator operator;

    public ResultWithLogContent(Result result, String logContent) {
        // A null operator is passed here.
        this(result, logContent, null);
    }

    /**
     * @param operator 会话中尚无操作员时（如登录）的操作员
     */
    public ResultWithLogContent(Result result, String logContent, Operator operator) {
        // Copies info and error code from the given result, so the result must not be null.
        super(result.getInfo(), result.getErrorEnum());
        this.logContent = logContent;
        this.operator = operator;
    }

    public String getLogContent() {
        return logContent;
    }

    public Operator getOperator() {
        return operator;
    }
}
