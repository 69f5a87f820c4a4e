package com.ralvalor.pki.api.thirdApp;

import com.ralvalor.pki.common.bean.Result;
import com.ralvalor.pki.vo.thirdApp.ThirdAppInfoVO;

/**
 * Third-party user records. pageList filters by cn, and its page arguments are primitive ints, so
 * they can never be null.
 */
public interface ThirdAppInfoService {
    /**
     * 创建第三方用户
     * @param thirdAppInfoVO
     * @return
     */
    Result insertThirdAppInfo(ThirdAppInfoVO thirdAppInfoVO);

    /**
     * 更新
     * @param thirdAppInfoVO
     * @return
     */
    Result udpateThirdAppInfo(ThirdAppInfoVO thirdAppInfoVO);

    /**
     * 联系人列表
     * @param cn
     * @param pageNum
     * @param pageSize
     * @return
     */
    Result pageList(String cn, int pageNum, int pageSize);

    /**
     * 详情
     * @param id
     * @return
     */
    Result getThirdAppInfoById(Long id);
}
