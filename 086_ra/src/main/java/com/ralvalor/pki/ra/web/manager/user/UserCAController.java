/*
 * Serves one GET endpoint that asks CaBusinessManager for the user CA. It returns the info on
 * success, or an error response when the call fails or throws.
 */
package com.ralvalor.pki.ra.web.manager.user;

import com.ralvalor.pki.ra.core.common.Result;
import com.ralvalor.pki.ra.core.commonenum.ErrorEnum;
import com.ralvalor.pki.ra.manager.sdk.business.CaBusinessManager;

import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class UserCAController {

    private Logger logger = LoggerFactory.getLogger(getClass());

    @Autowired
    CaBusinessManager caBusinessManager;


    /**
     * 获取用户CA
     */
    @RequestMapping(value = "/v1/name/userCA", method = RequestMethod.GET)
    public Object getUserCAName(HttpServletResponse resp) {
        logger.info("UserCAController.getUserCAName>>>>>> start:");

        Result result;
        try {
            // Any exception here is answered with SERVER_INTERNAL_EXCEPTION and is not logged.
            result = caBusinessManager.getUserCA();
        } catch (Exception e) {
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }
        // Unlike the user controllers, every non-success Result becomes an error response, whether
        // or not it carries an error object.
        if (!result.isSuccess()) {
            return result.resp(resp, result);
        }
        logger.info("UserCAController.getUserCAName>>>>>>end!");
        return result.getInfo();
    }


}
