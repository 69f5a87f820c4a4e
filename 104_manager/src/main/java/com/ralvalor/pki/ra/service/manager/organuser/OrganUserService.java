/*
 * Declares the organisation-user operations: a paged list with optional filters, single and batch
 * saves, lookup by database id or by license type and number within a system, update, and import
 * from the rows of a template file. Each method returns a Result.
 */
package com.ralvalor.pki.ra.service.manager.organuser;

import com.ralvalor.pki.ra.core.common.Result;
import com.ralvalor.pki.ra.manager.dto.OrganUserInfoDTO;
import com.ralvalor.pki.ra.manager.dto.UserInfoDTO;

import java.util.ArrayList;

public interface OrganUserService {

    /**
     * ra端证书审核管理页面--列表显示
     * @param status 用户状态，null为不限
     * @param pageNo
     * @param organName
     * @param licenseNumber
     * @param systemFlag
     */
    Result listOrganUser(String organName, String licenseNumber, String systemFlag, Integer status, Integer pageNo, Integer pageSize);

    /**
     * 保存机构数据
     * @param userInfoDTO
     * @param organUserInfoDTO
     */
    Result saveOrganUser(UserInfoDTO userInfoDTO, OrganUserInfoDTO organUserInfoDTO);

    /**
     * 根据数据库ID获取机构详情（包含联系人详情）
     * @param id
     */
    Result getOrganUserInfo(Long id);


    /**
     * 查询数据库中机构用户
     */
    Result getOrganUser(Integer licenseType, String licenseNumber, String systemFlag);

    /**
     * Watch the argument order: OrganUserInfoDTO comes before UserInfoDTO here, the reverse of
     * saveOrganUser and batchSaveOrganUser.
     */
    Result updateOrganUserInfo(Long id, OrganUserInfoDTO organUserInfoDTO, UserInfoDTO userInfoDTO);

    /**
     * Each inner list has the same type as the row that OrganParamsCheck.checkOrganParams
     * validates by column index.
     */
    Result batchSaveOrganUserByTemplateFile(ArrayList<ArrayList<String>> rows);

    Result batchSaveOrganUser(UserInfoDTO userInfoDTO, OrganUserInfoDTO organUserInfoDTO);
}
