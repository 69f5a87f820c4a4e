package com.ralvalor.pki.ra.web.manager.index;

import com.ralvalor.pki.auth.service.AuditLogService;
import com.ralvalor.pki.core.bean.CoreResult;
import com.ralvalor.pki.core.bean.ErrorBean;
import com.ralvalor.pki.ra.core.commonenum.ErrorEnum;

import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * @className IndexController
 * @Description 首页控制器
 */
@RestController
public class IndexController {

    private final Logger log = LoggerFactory.getLogger(IndexController.class);

    @Autowired
    private AuditLogService auditLogService;

    /**
     * 刷新首页信息
     */
    @GetMapping(value = "/v1/index/refresh")
    public Object refreshIndex(HttpServletResponse resp) {
        CoreResult coreResult;
        // Any exception from the service becomes a SERVER_INTERNAL_EXCEPTION result, so this
        // endpoint answers a failure with its error through resp instead of propagating it.
        try{
            coreResult = auditLogService.getRemindMsg();
        }catch (Exception e){
            log.error("获取首页提醒消息异常", e);
            // The cause goes only to the log. The client sees just the fixed code and description.
            coreResult = CoreResult.failure(
                    new ErrorBean(ErrorEnum.SERVER_INTERNAL_EXCEPTION.code, ErrorEnum.SERVER_INTERNAL_EXCEPTION.desc));
        }
        if (!coreResult.isSuccess()) {
            return coreResult.resp(resp, coreResult);
        }
        return coreResult.getInfo();
    }

}
