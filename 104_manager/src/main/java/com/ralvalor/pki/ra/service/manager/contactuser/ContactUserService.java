package com.ralvalor.pki.ra.service.manager.contactuser;

import com.ralvalor.pki.ra.core.common.Result;

/**
 * 机构相关接口
 */
public interface ContactUserService {


    /**
     * 获取到机构相关信息
     *
     * @param organId 机构id
     * @return 机构的相关信息
     */
    Result getContactUser(Long organId);

}
