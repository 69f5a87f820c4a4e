/*
 * Manages organization users, each stored as three linked rows: base_user, a contact_user for the
 * contact person, and organ_user pointing at both. License numbers are encrypted on write through
 * EncryptUserInfo and decrypted on read through decrypt(). Single saves and batch rows share
 * save(), after a duplicate check through BaseUserService on license type, license number and
 * system flag. Batch import validates each spreadsheet row, maps its columns with toDTO and
 * resolves the system name to a flag. Each row is saved inside a savepoint of the surrounding
 * transaction, so a failed row is undone without losing the others. Rejected rows are written to
 * an error workbook.
 */
package com.ralvalor.pki.ra.service.manager.baseuser;

import com.ralvalor.pki.ra.core.common.Result;
import com.ralvalor.pki.ra.core.commonenum.ErrorEnum;
import com.ralvalor.pki.ra.core.commonenum.UserStatusEnum;
import com.ralvalor.pki.ra.core.commonenum.UserTypeEnum;
import com.ralvalor.pki.ra.core.constant.PathConstants;
import com.ralvalor.pki.ra.core.util.file.ErrorExcel;
import com.ralvalor.pki.ra.manager.dao.BaseUserDao;
import com.ralvalor.pki.ra.manager.dao.ContactUserDao;
import com.ralvalor.pki.ra.manager.dao.CustomerDao;
import com.ralvalor.pki.ra.manager.dao.OrganUserDao;
import com.ralvalor.pki.ra.manager.dao.model.BaseUserDO;
import com.ralvalor.pki.ra.manager.dao.model.ContactUserDO;
import com.ralvalor.pki.ra.manager.dao.model.OrganUserDO;
import com.ralvalor.pki.ra.manager.dto.OrganUserDTO;
import com.ralvalor.pki.ra.manager.dto.OrganUserInfoDTO;
import com.ralvalor.pki.ra.manager.dto.UserInfoDTO;
import com.ralvalor.pki.ra.manager.page.PageInfo;
import com.ralvalor.pki.ra.service.manager.baseuser.bean.DecryptUserInfo;
import com.ralvalor.pki.ra.service.manager.baseuser.bean.EncryptUserInfo;
import com.ralvalor.pki.ra.service.manager.organuser.OrganUserService;
import com.ralvalor.pki.ra.service.manager.organuser.bean.BatchResp;
import com.ralvalor.pki.ra.service.manager.organuser.bean.OrganParamsCheck;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.interceptor.TransactionAspectSupport;

/**
 * 机构用户服务：base_user（用户类型2）+ contact_user（联系人）+ organ_user，证件号码加密存储。
 * 批量导入列顺序：0机构名称 1法人代表 2机构证件类型 3机构证件号码 4机构地址 5机构邮箱 6机构邮编
 * 7联系人姓名 8性别 9联系人证件类型 10联系人证件号码 11联系电话 12联系地址 13联系人邮箱 14联系人邮编 15备注 16所属系统
 */
@Service
public class OrganUserServiceImpl implements OrganUserService {

    /**
     * Position plus one is the stored organization license type code used for column 2: 企业工商注册号 is
     * 1 and 其他 is 4.
     */
    private static final String[] ORGAN_LICENSE_TYPES = {"企业工商注册号", "企业组织机构代码", "企业税号", "其他"};

    /**
     * Same scheme for the contact person's license type in column 9: 身份证 is 1 and 护照 is 3.
     */
    private static final String[] PERSON_LICENSE_TYPES = {"身份证", "军官证", "护照", "其他"};

    private Logger logger = LoggerFactory.getLogger(this.getClass());

    @Autowired
    OrganUserDao organUserDao;

    @Autowired
    BaseUserDao baseUserDao;

    @Autowired
    ContactUserDao contactUserDao;

    @Autowired
    CustomerDao customerDao;

    @Autowired
    BaseUserService baseUserService;

    /**
     * 分页查询机构用户
     *
     * @param status 用户状态，null为不限
     */
    @Override
    public Result listOrganUser(String organName, String licenseNumber, String systemFlag, Integer status, Integer pageNo, Integer pageSize) {
        try {
            // The filter license number is encrypted so it can match the stored ciphertext. A null
            // status is sent to the DAO as -1.
            PageInfo<OrganUserDTO> page = organUserDao.listPageOrganUser(organName, EncryptUserInfo.getEncryptString(licenseNumber),
                    systemFlag, null == status ? -1 : status, pageNo, pageSize);
            // Rows are decrypted in place on the page. Any failure turns the whole query into an
            // error result.
            for (OrganUserDTO organUserDTO : page.getList()) {
                decrypt(organUserDTO);
            }
            return Result.success(page);
        } catch (Exception e) {
            logger.error("查询机构用户列表异常", e);
            return Result.failure(ErrorEnum.QUERY_ORGAN_USER_LIST_ERROR);
        }
    }

    @Override
    @Transactional
    public Result saveOrganUser(UserInfoDTO userInfoDTO, OrganUserInfoDTO organUserInfoDTO) {
        // The duplicate check runs before any write and looks for organization users with the same
        // license type, number and system flag.
        if (baseUserService.queryUserExist(organUserInfoDTO.getLicenseType(), organUserInfoDTO.getLicenseNumber(),
                UserTypeEnum.ORGAN_USER.id, organUserInfoDTO.getSystemFlag()) > 0) {
            return Result.failure(ErrorEnum.QUERY_BASE_USER_IS_EXISTENCE);
        }
        OrganUserDO organUser;
        try {
            organUser = save(userInfoDTO, organUserInfoDTO);
        } catch (Exception e) {
            // The exception is caught here, so the transaction would otherwise commit the
            // base_user and contact rows save() had already written. Marking it rollback-only
            // undoes them.
            TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
            logger.error("保存机构用户异常", e);
            // Every failure in save() is reported with the encryption/decryption error code,
            // whatever its cause.
            return Result.failure(ErrorEnum.DECRYPT_ENCRYPT_INFO_ERROR);
        }
        Result result = Result.success();
        result.setLogContent(", 用户ID=" + organUser.getId());
        return result;
    }

    /**
     * 机构用户详情（organ_user.id）
     */
    @Override
    public Result getOrganUserInfo(Long id) {
        OrganUserDTO organUserDTO = organUserDao.getOrganUserInfo(id.longValue());
        if (null == organUserDTO) {
            return Result.failure(ErrorEnum.GET_ORGAN_USER_IS_EMPTY);
        }
        try {
            decrypt(organUserDTO);
        } catch (Exception e) {
            return Result.failure(ErrorEnum.DECRYPT_ENCRYPT_INFO_ERROR);
        }
        // The system name is looked up from the flag and filled in after decryption.
        organUserDTO.setSystemName(customerDao.getSystemNameByFlag(organUserDTO.getSystemFlag()));
        return Result.success(organUserDTO);
    }

    /**
     * 按证件类型、证件号码（明文）与系统标识查询机构用户
     */
    @Override
    public Result getOrganUser(Integer licenseType, String licenseNumber, String systemFlag) {
        try {
            // The lookup matches ciphertext, and the found row is decrypted before returning. Any
            // exception, including one from the lookup, maps to the decryption error.
            OrganUserDTO organUserDTO = organUserDao.getOrganUserInfo(licenseType,
                    EncryptUserInfo.getEncryptString(licenseNumber), systemFlag);
            if (null == organUserDTO) {
                return Result.failure(ErrorEnum.GET_ORGAN_USER_IS_EMPTY);
            }
            return Result.success(decrypt(organUserDTO));
        } catch (Exception e) {
            return Result.failure(ErrorEnum.DECRYPT_ENCRYPT_INFO_ERROR);
        }
    }

    @Override
    @Transactional
    public Result updateOrganUserInfo(Long id, OrganUserInfoDTO organUserInfoDTO, UserInfoDTO userInfoDTO) {
        try {
            OrganUserDO organUser = organUserDao.getOrganUserById(id);
            if (null == organUser) {
                return Result.failure(ErrorEnum.GET_ORGAN_USER_IS_EMPTY);
            }
            BaseUserDO baseUser = baseUserDao.getBaseUserInfo(organUser.getUserId());
            if (null == baseUser) {
                return Result.failure(ErrorEnum.GET_BASE_USER_INFO_IS_EMPTY);
            }
            // Disabled users cannot be edited.
            if (baseUser.getStatus() == UserStatusEnum.DISABLED.id) {
                return Result.failure(ErrorEnum.USER_STATUS_TYPE_IS_NOT_SUPPORT);
            }
            // A null flag in the request keeps the user's current entity. The duplicate check and
            // the base row both use the resulting flag.
            String systemFlag = null == organUserInfoDTO.getSystemFlag() ? baseUser.getSystemFlag() : organUserInfoDTO.getSystemFlag();
            Long existId = baseUserService.queryUserId(UserTypeEnum.ORGAN_USER.id, systemFlag,
                    organUserInfoDTO.getLicenseType(), organUserInfoDTO.getLicenseNumber());
            // Finding this same user is fine, since the license may be unchanged. Another user
            // with the same license in the target entity is a conflict.
            if (null != existId && !existId.equals(baseUser.getId())) {
                return Result.failure(ErrorEnum.QUERY_BASE_USER_IS_EXISTENCE);
            }
            Timestamp now = new Timestamp(System.currentTimeMillis());
            // Matching-named request properties overwrite the loaded row, null values included,
            // before it is re-encrypted and written.
            BeanUtils.copyProperties(organUserInfoDTO, organUser);
            organUser.setGmtUpdate(now);
            organUserDao.updateOrganUserInfo(EncryptUserInfo.getEncryptOrganUserDO(organUser));

            // base_user mirrors the organization's name, license and entity, so lookups through
            // base_user stay in step with organ_user.
            baseUser.setUserName(organUserInfoDTO.getOrganName());
            baseUser.setLicenseType(organUserInfoDTO.getLicenseType());
            baseUser.setLicenseNumber(organUserInfoDTO.getLicenseNumber());
            baseUser.setSystemFlag(systemFlag);
            baseUser.setGmtUpdate(now);
            baseUserDao.updateBaseUser(EncryptUserInfo.getEncryptBaseUserDO(baseUser));

            // The contact update is optional. When it is given, its id comes from the organization
            // row's personId, replacing any id copied from the request.
            if (null != userInfoDTO) {
                ContactUserDO contactUser = new ContactUserDO();
                BeanUtils.copyProperties(userInfoDTO, contactUser);
                contactUser.setId(organUser.getPersonId());
                contactUser.setGmtUpdate(now);
                contactUserDao.updateContactUserInfo(EncryptUserInfo.getEncryptContactUserDO(contactUser));
            }
        } catch (Exception e) {
            // Same rollback-only handling as saveOrganUser: it undoes any rows already updated
            // before the exception.
            TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
            logger.error("修改机构用户异常", e);
            return Result.failure(ErrorEnum.UPDATE_ORGAN_USER_INFO_ERROR);
        }
        return Result.success();
    }

    /**
     * 按模板文件批量导入；不合格或重复的行写入错误文件
     */
    @Override
    @Transactional
    public Result batchSaveOrganUserByTemplateFile(ArrayList<ArrayList<String>> rows) {
        // falseList gathers rejected rows, some with an appended reason cell. keys holds the
        // license type, number and flag combinations already seen in this file.
        ArrayList<ArrayList<String>> falseList = new ArrayList<>();
        int successNum = 0;
        Set<String> keys = new HashSet<>();
        for (ArrayList<String> row : rows) {
            Result checkResult = new OrganParamsCheck().checkOrganParams(row);
            // A non-zero code means the row failed validation; it is rejected without an added
            // reason here.
            if (checkResult.getCode() != 0) {
                falseList.add(row);
                continue;
            }
            OrganUserInfoDTO organUserInfoDTO = new OrganUserInfoDTO();
            UserInfoDTO userInfoDTO = new UserInfoDTO();
            toDTO(row, organUserInfoDTO, userInfoDTO);
            String systemName = organUserInfoDTO.getSystemName();
            String systemFlag = null;
            // A blank name or "RA" maps to RA and "V2X" maps to V2X. Any other name is looked up
            // among registered systems; an unknown name leaves the flag null.
            if (StringUtils.isBlank(systemName) || "RA".equals(systemName)) {
                systemFlag = "RA";
            } else if ("V2X".equals(systemName)) {
                systemFlag = "V2X";
            } else if (baseUserDao.querySystemName(systemName) != 0) {
                systemFlag = baseUserDao.getSystemFlagByName(systemName);
            }
            organUserInfoDTO.setSystemFlag(systemFlag);
            // Example: type 2, number "ABC" and flag RA give "2ABCRA". The key is built before the
            // null-flag check, so two rows naming the same unknown system share a key ending in
            // "null". The second of them is reported as a duplicate, not as an unknown system.
            String key = organUserInfoDTO.getLicenseType() + organUserInfoDTO.getLicenseNumber() + systemFlag;
            if (!keys.add(key)) {
                row.add("本地上传机构用户重复");
                falseList.add(row);
                continue;
            }
            if (null == systemFlag) {
                row.add("所属系统不存在");
                falseList.add(row);
                continue;
            }
            // The savepoint limits a rollback to this row's writes. This needs the transaction
            // opened by this method's @Transactional and a transaction manager that supports
            // savepoints.
            TransactionStatus txStatus = TransactionAspectSupport.currentTransactionStatus();
            Object savepoint = txStatus.createSavepoint();
            Result saveResult = batchSaveOrganUser(userInfoDTO, organUserInfoDTO);
            if (saveResult.isSuccess()) {
                txStatus.releaseSavepoint(savepoint);
                successNum++;
            } else {
                txStatus.rollbackToSavepoint(savepoint);
                // A duplicate already in the database gets its own text; other failures use the
                // enum description.
                row.add(saveResult.getError() == ErrorEnum.QUERY_BASE_USER_IS_EXISTENCE ? "机构证件号码已存在" : saveResult.getError().desc);
                falseList.add(row);
            }
        }
        String fileName = null;
        // An error file is created only when some row failed; otherwise the response carries a
        // null file name.
        if (!falseList.isEmpty()) {
            try {
                fileName = (String) ErrorExcel.generateExcel(PathConstants.BATCH_REGISTER_FILE_PATH,
                        "organ_user_batch_register_error_template", falseList).getInfo();
            } catch (Exception e) {
                logger.info("生成错误信息文件失败：", e);
                // Returning here does not mark the transaction rollback-only, so rows already
                // saved in this call still commit.
                return Result.failure(ErrorEnum.UPDATE_ERROR_EXCEL_IS_ERROR);
            }
        }
        Result result = Result.success(new BatchResp(successNum, falseList.size(), fileName));
        result.setLogContent("，成功条数=" + successNum + "，失败条数=" + falseList.size());
        return result;
    }

    /**
     * 批量导入时保存一个机构用户
     */
    @Override
    public Result batchSaveOrganUser(UserInfoDTO userInfoDTO, OrganUserInfoDTO organUserInfoDTO) {
        // Unlike saveOrganUser, this method does not mark rollback; the caller's savepoint undoes
        // any partial writes.
        if (baseUserService.queryUserExist(organUserInfoDTO.getLicenseType(), organUserInfoDTO.getLicenseNumber(),
                UserTypeEnum.ORGAN_USER.id, organUserInfoDTO.getSystemFlag()) > 0) {
            return Result.failure(ErrorEnum.QUERY_BASE_USER_IS_EXISTENCE);
        }
        try {
            save(userInfoDTO, organUserInfoDTO);
        } catch (Exception e) {
            logger.error("保存机构用户异常", e);
            return Result.failure(ErrorEnum.DECRYPT_ENCRYPT_INFO_ERROR);
        }
        return Result.success(true);
    }

    /**
     * The order is required. base_user is saved first for its generated id, then the contact row
     * with that user id, then organ_user referencing both ids. Each row is encrypted before its
     * DAO call, and the DAO's returned object supplies the generated id. Any error is thrown, and
     * the caller decides what to roll back.
     */
    private OrganUserDO save(UserInfoDTO userInfoDTO, OrganUserInfoDTO organUserInfoDTO) throws Exception {
        Timestamp now = new Timestamp(System.currentTimeMillis());
        BaseUserDO baseUser = new BaseUserDO();
        baseUser.setUserType(UserTypeEnum.ORGAN_USER.id);
        baseUser.setUserName(organUserInfoDTO.getOrganName());
        baseUser.setLicenseType(organUserInfoDTO.getLicenseType());
        baseUser.setLicenseNumber(organUserInfoDTO.getLicenseNumber());
        baseUser.setSystemFlag(organUserInfoDTO.getSystemFlag());
        baseUser.setStatus(UserStatusEnum.NORMAL.id);
        baseUser.setGmtCreate(now);
        baseUser.setGmtUpdate(now);
        baseUser = baseUserDao.saveBaseUser(EncryptUserInfo.getEncryptBaseUserDO(baseUser));

        ContactUserDO contactUser = new ContactUserDO();
        if (null != userInfoDTO) {
            BeanUtils.copyProperties(userInfoDTO, contactUser);
        }
        // A missing sex defaults to 0, the same value toDTO uses for an unrecognized entry.
        if (null == contactUser.getSex()) {
            contactUser.setSex(0);
        }
        contactUser.setUserId(baseUser.getId());
        contactUser.setGmtCreate(now);
        contactUser.setGmtUpdate(now);
        contactUser = contactUserDao.addPersonUserInfo(EncryptUserInfo.getEncryptContactUserDO(contactUser));

        OrganUserDO organUser = new OrganUserDO();
        BeanUtils.copyProperties(organUserInfoDTO, organUser);
        organUser.setUserId(baseUser.getId());
        organUser.setPersonId(contactUser.getId());
        organUser.setGmtCreate(now);
        organUser.setGmtUpdate(now);
        return organUserDao.saveOrganUserInfo(EncryptUserInfo.getEncryptOrganUserDO(organUser));
    }

    /**
     * Decrypts the organization and contact license numbers in place and returns the same object,
     * so it can be used inline.
     */
    private OrganUserDTO decrypt(OrganUserDTO organUserDTO) throws Exception {
        organUserDTO.setLicenseNumber(DecryptUserInfo.getDecryptString(organUserDTO.getLicenseNumber()));
        organUserDTO.setPersonLicenseNumber(DecryptUserInfo.getDecryptString(organUserDTO.getPersonLicenseNumber()));
        return organUserDTO;
    }

    private static void toDTO(ArrayList<String> row, OrganUserInfoDTO organ, UserInfoDTO contact) {
        // Reads fixed positions 0 to 16 of the layout in the class comment, so the row must have
        // at least 17 cells.
        organ.setOrganName(row.get(0));
        organ.setLegalPerson(row.get(1));
        organ.setLicenseType(indexOf(ORGAN_LICENSE_TYPES, row.get(2)));
        organ.setLicenseNumber(row.get(3));
        organ.setAddress(row.get(4));
        organ.setEmail(row.get(5));
        organ.setPostalCode(row.get(6));
        contact.setPersonName(row.get(7));
        // "男" gives 1, "女" gives 2, and anything else gives 0.
        contact.setSex("男".equals(row.get(8)) ? 1 : "女".equals(row.get(8)) ? 2 : 0);
        contact.setLicenseType(indexOf(PERSON_LICENSE_TYPES, row.get(9)));
        contact.setLicenseNumber(row.get(10));
        contact.setTelNumber(row.get(11));
        contact.setAddress(row.get(12));
        contact.setEmail(row.get(13));
        contact.setPostalCode(row.get(14));
        contact.setRemark(row.get(15));
        organ.setSystemName(row.get(16));
    }

    /**
     * 类型名称转为类型编号（从1开始），未知名称为null
     */
    private static Integer indexOf(String[] names, String name) {
        // Exact, case-sensitive match; for example "企业税号" in the organization list gives 3.
        for (int i = 0; i < names.length; i++) {
            if (names[i].equals(name)) {
                return i + 1;
            }
        }
        return null;
    }
}
