/*
 * Returns the entries DicService holds under a parent code taken from the URL path, such as GET
 * /v1/dic/abc passing "abc". The service's result is the response body, and any exception is
 * logged and answered with the internal-error response.
 */
package com.ralvalor.pki.ra.web.manager.auditlog;

import com.ralvalor.pki.ra.core.commonenum.ErrorEnum;
import com.ralvalor.pki.ra.service.manager.dic.DicService;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class DicController {

    private Logger logger = LoggerFactory.getLogger(getClass());

    @Resource
    private DicService dicService;

    /**
     * 根据父级编码获取字典列表
     */
    @RequestMapping(value = "/v1/dic/{code}", method = RequestMethod.GET)
    public Object getDicsByParentCode(@PathVariable String code, HttpServletResponse resp) {
        try {
            return dicService.getDicsByParentCode(code);
        } catch (Exception e) {
            logger.error("获取字典列表失败", e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }
    }
}
