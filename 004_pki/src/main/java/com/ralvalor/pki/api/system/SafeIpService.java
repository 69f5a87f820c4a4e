package com.ralvalor.pki.api.system;

import com.ralvalor.pki.common.bean.Result;
import com.ralvalor.pki.vo.common.PageVO;
import com.ralvalor.pki.vo.system.SafeIpVO;

/**
 * IP whitelist. saveSwitch takes the on/off state as a String. existByIp and count return raw
 * values, not a Result.
 */
public interface SafeIpService {

    /**
     * 保存白名单开关状态
     * @param status
     * @return
     */
    Result saveSwitch(String status);

    /**
     * 保存ip地址
     * @param safeIpVo
     * @return
     */
    Result saveIp(SafeIpVO safeIpVo);

    /**
     * 删除白名单某条记录
     * @param id
     * @param remark
     * @return
     */
    Result deleteById(Long id, String remark);

    /**
     * 拉取ip白名单
     * @param pageVO
     * @return
     */
    Result getListByPage(PageVO pageVO);

    /**
     * 根据ip查找是否存在记录中
     * @param ip
     * @return
     */
    boolean existByIp(String ip);

    /**
     * 查询全部IP数量
     * @return
     */
    Integer count();
}
