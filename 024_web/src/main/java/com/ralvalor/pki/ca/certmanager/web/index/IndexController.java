/*
 * Serves the home page refresh endpoint by asking the audit log service for the reminder message
 * and turning its CoreResult into the HTTP reply. Any exception from the service is logged and
 * replaced by a failing CoreResult that carries the internal server error, so the success check
 * below always has a result to test.
 */
package com.ralvalor.pki.ca.certmanager.web.index;

import com.ralvalor.pki.auth.service.AuditLogService;
import com.ralvalor.pki.ca.core.common.ErrorEnum;
import com.ralvalor.pki.core.bean.CoreResult;
import com.ralvalor.pki.core.bean.ErrorBean;

import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * @Description 首页controller
 */
@RestController
public class IndexController {

    private final Logger log = LoggerFactory.getLogger(IndexController.class);



    /**
     * Injected audit log service, the only source of the reminder data that refreshIndex returns.
     */
    @Autowired
    private AuditLogService auditLogService;

    /**
     * 刷新首页提醒信息
     */
    @GetMapping("/v1/index/refresh")
    public Object refreshIndex(HttpServletResponse resp){
        CoreResult result;
        try {
            result  = auditLogService.getRemindMsg();
        } catch (Exception e) {
            log.error("获取首页提醒消息异常", e);
            // The fallback result takes -1 as its first argument, has no payload, and carries the
            // code and description of the internal-exception error so that the reply reports that
            // error.
            result = new CoreResult(-1, null, new ErrorBean(ErrorEnum.SERVER_INTERNAL_EXCEPTION.code,
                    ErrorEnum.SERVER_INTERNAL_EXCEPTION.desc));
        }

        // A failure is answered with its error through resp, a success with the result's info.
        if (!result.isSuccess()) {
            return result.resp(resp, result);
        }
        return result.getInfo();
    }

}
