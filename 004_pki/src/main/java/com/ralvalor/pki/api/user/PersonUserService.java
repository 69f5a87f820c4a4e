package com.ralvalor.pki.api.user;

import com.ralvalor.pki.common.bean.Result;
import com.ralvalor.pki.vo.user.PersonUserIssueCertVO;
import com.ralvalor.pki.vo.user.PersonUserVO;

/**
 * Person users and their certificates. apply takes several user ids in a single String, not a
 * list. Page arguments are primitive ints, so they can never be null.
 */
public interface PersonUserService {
    /**
     * 根据查询条件返回分页查询列表数据
     * @param name 用户名称
     * @param email 用户邮箱
     * @param cardNo 身份证号
     * @param pageNum 页数
     * @param pageSize 每页大小
     * @return
     */
    Result pageListUser(String name, String email, String cardNo, int pageNum, int pageSize);

    /**
     * 创建订户用户
     * @param personUserVO
     * @return
     */
    Result createUser(PersonUserVO personUserVO);

    /**
     * 修改订户数据信息
     * @param personUserVO
     * @return
     */
    Result modifyUser(PersonUserVO personUserVO);

    /**
     * 查询用户信息，用户详情用
     * @param id
     * @return
     */
    Result getById(Long id);

    /**
     * 个人用户申请证书：根据个人用户选择证书类型申请证书（多张）
     * @param ids 用户id
     * @param certType 证书类型
     * @param reason 申请原因
     * @return
     */
    Result apply(String ids, Integer certType, String reason);

    /**
     * 为订户创建证书（签发证书、下载）
     * @param personUserIssueCertVO
     * @return
     */
    Result issuePersonUserCert(PersonUserIssueCertVO personUserIssueCertVO);
}
