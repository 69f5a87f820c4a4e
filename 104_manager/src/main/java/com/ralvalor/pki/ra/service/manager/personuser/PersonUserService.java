/*
 * Declares the person-user service operations: a paged, filtered listing, lookups of one user by
 * id or by license type, number and name, an update that also takes an int certOpts, single and
 * batch saves from a DTO, and a bulk save from a list of string rows. Every operation reports its
 * outcome through a Result.
 */
package com.ralvalor.pki.ra.service.manager.personuser;

import com.ralvalor.pki.ra.core.common.Result;
import com.ralvalor.pki.ra.manager.dto.PersonUserDTO;
import com.ralvalor.pki.ra.service.manager.personuser.bean.PersonUserInfo;

import java.util.ArrayList;

/**
 * 个人用户表service层
 */
public interface PersonUserService {
    public Result listPersonUser(String searchText, String licenseType, String licenseNumber, int pageNumber, int pageSize, int type);

    public Result getPersonUserDetails(long id);

    public Result getPersonUserDetailsByLicenseTypeAndLicenseNumber(Integer licenseType, String licenseNumber, String personName);

    public Result updatePersonUser(int certOpts, PersonUserInfo personUserInfo);

    // 保存个人用户信息资料
    public Result savePersonUser(PersonUserDTO personUserDTO);

    // 保存个人用户信息资料
    public Result saveBatchPersonUser(PersonUserDTO personUserDTO);

    public Result batchSavePersonUserByTemplateFile(ArrayList<ArrayList<String>> personUserExcelList);

}
