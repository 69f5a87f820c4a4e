/*
 * Offers two GET endpoints under /v1/system/ that run InitService tasks: a certificate self-check
 * and a factory-settings reset. Both log at debug level and, unlike most handlers in the
 * neighbouring controllers, let any exception escape to Spring instead of wrapping it in a Result.
 */
package com.ralvalor.pki.controller.system;

import com.ralvalor.pki.api.cert.CertService;
import com.ralvalor.pki.api.init.InitService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 系统相关接口controller
 */
@RestController
@RequestMapping("/v1/system/")
public class SystemController {

    private Logger logger = LoggerFactory.getLogger(getClass());

    @Autowired
    private InitService initService;

    @Autowired
    private CertService certService;

    /**
     * 证书自检接口
     */
    @GetMapping("/checkCert")
    public Object checkCert() throws Exception {
        logger.debug("开始证书自检");
        return initService.check();
    }

    /**
     * 出厂设置信息重置
     */
    @GetMapping("/reset")
    public Object reset() throws Exception {
        logger.debug("开始恢复出厂设置");
        return initService.doReInit();
    }


}
