package com.ralvalor.pki.api.admin;

import com.ralvalor.pki.common.bean.Result;
import com.ralvalor.pki.vo.admin.AdminEditVO;
import com.ralvalor.pki.vo.admin.AdminListQueryVO;
import com.ralvalor.pki.vo.admin.IssueAdminCertVO;
import com.ralvalor.pki.vo.init.SystemAdminVO;

import java.util.List;

/**
 * Every operation reports through a Result; only issueAdminCert declares a checked exception.
 */
public interface AdminService {

    /**
     * 修改管理员权限信息
     * @param switchStatus
     * @param assignments   管理员新权限列表
     * @return
     */
    Result updateAuthority(Integer switchStatus, List<AdminEditVO> assignments);

    /**
     * 新增管理员
     * @param admin 管理员信息
     * @return
     */
    Result addAdmin(AdminEditVO admin);

    /**
     * 新增管理员证书
     * @param issueAdminCert 管理员信息
     * @return
     */
    Result issueAdminCert(IssueAdminCertVO issueAdminCert) throws Exception;

    /**
     * Takes a numeric Long id, while getAdminDetailById takes its id as a String.
     */
    Result deleteAdminCert(Long  id);

    /**
     * 查询管理员是否绑定
     * @param adminName
     * @return
     */
    Result getIsBind(String adminName);

    /**
     * 修改管理员信息
     * @param admin 管理员信息
     * @return
     */
    Result updateAdmin(AdminEditVO admin);

    /**
     * 查询管理员列表
     * @param pageParam
     * @return
     */
    Result queryAdminListByPage(AdminListQueryVO pageParam);

    /**
     * 查询管理员
     * @param id
     * @return
     */
    Result getAdminDetailById(String id);


    /**
     * 根据管理员userName等内容批量吊销证书
     * @return
     */
    Result revokeAdminCert(String userName, int certType, String reason);

    /**
     * 查询管理员
     * @param userName
     * @return
     */
    Result getAdminDetailByUserName(String userName);

    /**
     * 删除管理员
     * @param userName
     * @return
     */
    Result deleteAdmin(String userName);


    /**
     * 修改管理员密码
     * @param admin
     * @return
     */
    Result updateAdminPassword(AdminEditVO admin);

    /**
     * 重置管理员密码
     * @param userName
     * @return
     */
    Result resetAdminPassword(String userName);


    /**
     * Takes no arguments.
     */
    Result getRoleList();


    /**
     * Takes a single SystemAdminVO that carries both the admin details and the certificate
     * request.
     */
    Result addAdminInfoAndCert(SystemAdminVO systemAdmin);



}
