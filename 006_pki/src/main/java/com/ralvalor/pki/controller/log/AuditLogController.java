/*
 * Exposes three GET queries over audit logs: paged by action, counts paged and grouped by device,
 * and one device's log details. Query parameters are bound into AuditLogQueryVO, and each handler
 * returns the service result unchanged.
 */
package com.ralvalor.pki.controller.log;

import com.ralvalor.pki.api.log.AuditLogService;
import com.ralvalor.pki.vo.log.AuditLogQueryVO;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * <p>
 * 描述：[审计日志相关接口]
 * <p>
 *
 */
@RestController
@RequestMapping(value = "/v1/audit")
public class AuditLogController {
    /**
     * Field injection with package access; no other code in this class uses it.
     */
    @Autowired
    AuditLogService auditLogService;

    /**
     * 按动作分页查询日志
     *
     * @return 日志分页列表
     */
    @GetMapping(value = "/action")
    public Object queryLogByAction(AuditLogQueryVO auditLogQueryVO) {

        return auditLogService.queryLogListByPage(auditLogQueryVO);
    }

    /**
     * 按设备分组并分页查询日志
     *
     * @return 日志分页列表
     */
    @GetMapping(value = "/device")
    public Object queryLogByDevice(AuditLogQueryVO auditLogQueryVO) {

        // Returns log counts per device, paged, rather than the log rows themselves.
        return auditLogService.queryLogNumByPageGroupByDevice(auditLogQueryVO);
    }

    /**
     * 查询某设备的审计日志列表
     */
    @GetMapping(value = "/device/detail")
    public Object queryLogDetailListByDevice(AuditLogQueryVO auditLogQueryVO) {

        return auditLogService.queryLogDetailListByDevice(auditLogQueryVO);
    }
}
