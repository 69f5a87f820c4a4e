/*
 * Fetches a contact user by id and wraps the outcome in a Result. A DAO exception yields an
 * exception error with no info set, while a missing row yields an empty error.
 */
package com.ralvalor.pki.ra.service.manager.baseuser;

import com.ralvalor.pki.ra.core.common.Result;
import com.ralvalor.pki.ra.core.commonenum.ErrorEnum;
import com.ralvalor.pki.ra.manager.dao.ContactUserDao;
import com.ralvalor.pki.ra.manager.dao.model.ContactUserDO;
import com.ralvalor.pki.ra.service.manager.contactuser.ContactUserService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ContactUserServiceImpl implements ContactUserService {
    private Logger logger = LoggerFactory.getLogger(this.getClass());

    @Autowired
    ContactUserDao contactUserDao;

    @Override
    public Result getContactUser(Long userId) {
        Result result = new Result();
        ContactUserDO contactUserDO = null;
        try {
            contactUserDO = contactUserDao.getContactUser(userId);
        } catch (Exception e) {
            // The exception itself is not logged, only this message.
            logger.info("获取联系人表信息异常");
            result.setError(ErrorEnum.GET_CONTACT_USER_INFO_EXCEPTION);
            return result;
        }
        // There is no early return here, so setInfo(null) still runs; callers must check the error
        // rather than the info.
        if(contactUserDO == null) {
            logger.info("获取contact_user用户表信息为空");
            result.setError(ErrorEnum.GET_CONTACT_USER_INFO_IS_EMPTY);
        }
        result.setInfo(contactUserDO);
        return result;
    }
}
