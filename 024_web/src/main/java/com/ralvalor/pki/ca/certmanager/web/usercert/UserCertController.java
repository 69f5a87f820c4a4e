/*
 * Answers GET /v1/userCert/list by passing the request-bound query object to the user certificate
 * service and turning its Result into the reply. A ServiceException is logged and answered with
 * the internal-server error; an unsuccessful Result answers with its own error.
 */
package com.ralvalor.pki.ca.certmanager.web.usercert;

import com.ralvalor.pki.ca.certmanager.service.usercert.IUserCertManageService;
import com.ralvalor.pki.ca.certmanager.service.usercert.bean.UserCertQueryVO;
import com.ralvalor.pki.ca.core.common.ErrorEnum;
import com.ralvalor.pki.ca.core.common.Result;
import com.ralvalor.pki.ca.core.exception.ServiceException;

import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

/**
 * 用户证书查询
 */
@RestController
public class UserCertController {
    private Logger logger = LoggerFactory.getLogger(getClass());


    @Autowired
    private IUserCertManageService userCertManageService;

    /**
     * 查询用户证书列表
     */
    @RequestMapping(value = "/v1/userCert/list", method = RequestMethod.GET)
    public Object getUserCertList(UserCertQueryVO userCertQueryVO, HttpServletResponse resp) {
        Result raCertResult = null;
        try {
            // Spring fills the query object from request parameters, since it carries no binding
            // annotation.
            raCertResult = userCertManageService.getUserCertList(userCertQueryVO);
        } catch (ServiceException e) {
            logger.error("分页查询用户证书列表失败" , e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }

        if (!raCertResult.isSuccess()) {
            // Service-reported failures keep their specific error instead of the generic internal
            // one.
            return raCertResult.getError().resp(resp);
        }
        // On success only the Result's info payload is sent, not the wrapper.
        return raCertResult.getInfo();
    }
}
