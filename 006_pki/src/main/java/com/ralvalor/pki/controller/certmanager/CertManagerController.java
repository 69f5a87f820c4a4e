/*
 * A single GET endpoint, /v1/certManager/list, that binds certificate search criteria from request
 * parameters, validates them, and returns CertManagerService's result. When validation fails, it
 * answers through ErrorEnum's resp method with the servlet response and does not call the service.
 */
package com.ralvalor.pki.controller.certmanager;

import com.ralvalor.pki.api.certmanager.CertManagerService;
import com.ralvalor.pki.common.enums.ErrorEnum;
import com.ralvalor.pki.vo.certmanager.QueryCertVO;

import javax.servlet.http.HttpServletResponse;
import javax.validation.Valid;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

/**
 * 证书管理
 */
@RestController
@RequestMapping("/v1/certManager/")
public class CertManagerController {

    private Logger logger = LoggerFactory.getLogger(getClass());

    @Autowired
    private CertManagerService certManagerService;

    /**
     * 查询证书列表，参数校验失败时返回非法请求参数
     */
    @RequestMapping(value = "list", method = RequestMethod.GET)
    public Object queryCertList(@Valid QueryCertVO queryCertVO, BindingResult bindingResult, HttpServletResponse resp) {
        // The BindingResult must come right after the @Valid argument for Spring to hand errors to
        // the handler instead of throwing.
        if (bindingResult.hasErrors()) {
            return ErrorEnum.ILLEGAL_REQUEST_PARAMETER.resp(resp);
        }
        return certManagerService.queryCertList(queryCertVO);
    }

}
