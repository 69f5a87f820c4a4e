/*
 * Exposes five POST endpoints, each fetching one category of monitoring data through its own
 * MonitorService method. Every handler takes the same path: stamp the current time in
 * milliseconds, pass it to the service, log it with the returned CoreResult, and answer with that
 * result's info payload. If the service throws, the handler logs a warning and answers with a
 * generic internal-exception failure instead. The handlers share only the injected service and the
 * logger, so no call order is required between them.
 */
package com.ralvalor.pki.monitor.web.manager;

import com.ralvalor.pki.core.bean.CoreResult;
import com.ralvalor.pki.core.bean.Result;
import com.ralvalor.pki.monitor.common.ErrorEnum;
import com.ralvalor.pki.monitor.service.MonitorService;

import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * @Description monitor controller
 */
@RestController
public class MonitorSystemController {
    private final Logger log = LoggerFactory.getLogger(MonitorSystemController.class);

    @Autowired
    private MonitorService monitorService;


    @PostMapping("/v1/monitor/getMemoryData")
    public Object getMemoryData(HttpServletResponse resp) {
        // The millisecond timestamp is both passed to the service and logged next to its result,
        // so each log line can be matched to the moment of its request.
        long current = System.currentTimeMillis();
        CoreResult result;
        try {
            // Any Exception, checked or runtime, is caught here; the client then gets only the
            // failure body, while the stack trace stays in the warn log.
            result = monitorService.monitorMemoryData(current);
        } catch (Exception e) {
            log.warn("[MonitorSystemController#getMemoryData] error", e);
            return Result.failure(ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp());
        }
        log.info("[MonitorSystemController#getMemoryData]|{}|{}", current, result);
        // getInfo runs outside the try, so an exception raised here is not turned into the failure
        // response.
        return result.getInfo();
    }

    @PostMapping("/v1/monitor/getDiskData")
    public Object getDiskData(HttpServletResponse resp) {
        long current = System.currentTimeMillis();
        CoreResult result;
        try {
            result = monitorService.monitorDiskData(current);
        } catch (Exception e) {
            log.warn("[MonitorSystemController#getDiskData] error", e);
            return Result.failure(ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp());
        }
        log.info("[MonitorSystemController#getDiskData]|{}|{}", current, result);
        return result.getInfo();
    }

    @PostMapping("/v1/monitor/getCpuData")
    public Object getCpuData(HttpServletResponse resp) {
        long current = System.currentTimeMillis();
        CoreResult result;
        try {
            // Same contract as the other handlers; only the service method differs.
            result = monitorService.getCpuData(current);
        } catch (Exception e) {
            log.warn("[MonitorSystemController#getCpuData] error", e);
            return Result.failure(ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp());
        }
        log.info("[MonitorSystemController#getCpuData]|{}|{}", current, result);
        return result.getInfo();
    }

    @PostMapping("/v1/monitor/getSystemRunTimeData")
    public Object getSystemRunTimeData(HttpServletResponse resp) {
        long current = System.currentTimeMillis();
        CoreResult result;
        try {
            result = monitorService.monitorSystemRunTimeData(current);
        } catch (Exception e) {
            log.warn("[MonitorSystemController#getSystemRunTimeData] error", e);
            return Result.failure(ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp());
        }
        log.info("[MonitorSystemController#getSystemRunTimeData]|{}|{}", current, result);
        return result.getInfo();
    }


    @PostMapping("/v1/monitor/getNicData")
    public Object getNicData(HttpServletResponse resp) {
        long current = System.currentTimeMillis();
        CoreResult result;
        try {
            result = monitorService.monitorNickData(current);
        } catch (Exception e) {
            log.warn("[MonitorSystemController#getNicData] error", e);
            return Result.failure(ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp());
        }
        log.info("[MonitorSystemController#getNicData]|{}|{}", current, result);
        // Success returns just the info part of the CoreResult, not the whole object that was
        // logged above.
        return result.getInfo();
    }
}
