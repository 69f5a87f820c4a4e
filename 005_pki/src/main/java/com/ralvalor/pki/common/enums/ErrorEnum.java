/*
 * Catalogue of API errors, each carrying a code, a message and the HTTP status to send. Both
 * response helpers build the same two-key body. One sets the status on a servlet response, and the
 * other wraps the body in a ResponseEntity.
 */
package com.ralvalor.pki.common.enums;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import org.springframework.http.ResponseEntity;

/**
 * 错误码：错误码、错误描述及返回的HTTP状态码
 */
public enum ErrorEnum {

    /**
     * Codes are grouped by their leading digits: 100xx general request errors, 101xx
     * initialisation, 102xx login and admin, 103xx users and certificates, 104xx CRL, 105xx logs,
     * 106xx licence, 107xx VHSM, 108xx files and 109xx RPC.
     */
    SERVER_INTERNAL_EXCEPTION(10000, "服务器内部异常", 500),
    ILLEGAL_REQUEST_PARAMETER(10001, "请求参数非法", 400),
    MISSING_REQUIRED_PARAMETERS(10002, "缺少必要参数", 400),
    MISSING_CONTENT_TYPE(10003, "缺少请求类型", 400),
    REQUEST_CONTENT_IS_ALTERED(10004, "请求内容被篡改", 400),
    REQUEST_METHOD_NOT_SUPPORTED(10005, "请求方法不支持", 405),
    UNAUTHENTICATED(10006, "未认证或无权限", 401),
    INIT_STEP_IS_ERROR(10101, "初始化步骤错误", 400),
    DB_CONNECT_FAILED(10102, "数据库连接失败", 400),
    CA_NOT_EXIST(10103, "CA不存在", 400),
    CERT_CHAIN_IS_ERROR(10104, "证书链不正确", 400),
    LOGIN_FAILED(10201, "登录失败", 400),
    PASSWORD_IS_ERROR(10202, "用户名或密码错误", 400),
    CHALLENGE_IS_INVALID(10203, "挑战值无效", 400),
    ADMIN_CERT_NOT_EXIST(10204, "管理员证书不存在或已失效", 400),
    ADMIN_IS_EXIST(10205, "管理员已存在", 400),
    ADMIN_NOT_EXIST(10206, "管理员不存在", 400),
    ROLE_IS_EXIST(10207, "角色已存在", 400),
    ROLE_NOT_EXIST(10208, "角色不存在", 400),
    USER_IS_EXIST(10301, "用户已存在", 400),
    USER_NOT_EXIST(10302, "用户不存在", 400),
    DOUBLE_CODE_IS_ERROR(10303, "两码错误或已使用", 400),
    NOT_ALLOW_ISSUE_USER_CERT(10304, "不允许在管理平台签发用户证书", 400),
    P10_IS_ERROR(10305, "证书申请书错误", 400),
    TEMPLATE_NOT_EXIST(10306, "证书模板不存在", 400),
    CERT_NOT_EXIST(10307, "证书不存在", 400),
    SIGN_VERIFY_FAILED(10310, "签名验证失败", 401),
    APP_IS_EXIST(10311, "第三方应用已存在", 400),
    APP_NOT_EXIST(10312, "第三方应用不存在", 400),
    SUB_CA_IS_EXIST(10313, "下级CA已存在", 400),
    SUB_CA_NOT_EXIST(10314, "下级CA不存在", 400),
    SAVE_CRL_FILE_ERROR(10401, "保存CRL文件失败", 400),
    REPORT_NODE_NOT_EXIST(10402, "上报节点不存在", 400),
    EXPORT_LOG_ERROR(10501, "导出日志失败", 500),
    QUERY_EXPORT_LOG_IS_EMPTY(10502, "导出日志为空", 400),
    PARSE_LICENSE_FAILURE(10601, "授权文件解析失败", 400),
    LICENSE_IS_INVALID(10602, "系统未授权或授权已失效", 400),
    LICENSE_CERT_COUNT_EXCEED(10603, "签发证书数量超出授权", 400),
    VHSM_CONFIG_NOT_EXIST(10701, "VHSM服务器配置不存在", 400),
    FILE_NOT_EXIST(10801, "文件不存在", 400),
    RPC_SERVER_ERROR(10901, "rpc服务调用失败", 500);

    public final int code;

    public final String desc;

    public final int status;

    ErrorEnum(int code, String desc, int status) {
        this.code = code;
        this.desc = desc;
        this.status = status;
    }

    /**
     * 设置响应状态码，返回错误信息
     */
    public Object resp(HttpServletResponse response) {
        // A null response is tolerated: the body is still returned and only setting the status is
        // skipped.
        if (null != response) {
            response.setStatus(status);
        }
        return errorBody();
    }

    /**
     * 返回带响应状态码的错误信息
     */
    public Object respWithResStatus() {
        // The status travels inside the ResponseEntity, so no servlet response is needed. For
        // example, CA_NOT_EXIST gives status 400 with errorCode 10103.
        return ResponseEntity.status(status).body(errorBody());
    }

    private Map<String, Object> errorBody() {
        // LinkedHashMap keeps errorCode ahead of errorMsg when the body is serialised.
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("errorCode", code);
        body.put("errorMsg", desc);
        return body;
    }
}
