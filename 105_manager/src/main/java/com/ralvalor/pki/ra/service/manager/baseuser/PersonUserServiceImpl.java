/*
 * Manages person users: paged listing, detail lookups, single update and insert, and bulk import
 * from spreadsheet rows. Each person is stored as a base user row and a person row linked to it by
 * the base row's generated id, and every write path fills both. Both rows pass through
 * EncryptUserInfo before they reach the DAOs, and view objects are decrypted on the way out. The
 * batch import validates rows with PersonParamsCheck, resolves the owning system, rejects in-file
 * and stored duplicates, then saves the rest one by one through saveBatchPersonUser inside one
 * transaction. Failures are mostly reported as Result error codes, with setRollbackOnly marking
 * the transaction where writes may already have happened.
 */
package com.ralvalor.pki.ra.service.manager.baseuser;

import com.mysql.jdbc.exceptions.jdbc4.MySQLIntegrityConstraintViolationException;
import com.ralvalor.pki.core.utils.TimeMonitor;
import com.ralvalor.pki.ra.core.common.Result;
import com.ralvalor.pki.ra.core.commonenum.ErrorEnum;
import com.ralvalor.pki.ra.core.commonenum.UserStatusEnum;
import com.ralvalor.pki.ra.core.commonenum.UserTypeEnum;
import com.ralvalor.pki.ra.core.constant.PathConstants;
import com.ralvalor.pki.ra.core.exception.ServiceException;
import com.ralvalor.pki.ra.core.util.file.ErrorExcel;
import com.ralvalor.pki.ra.manager.dao.BaseUserDao;
import com.ralvalor.pki.ra.manager.dao.CustomerDao;
import com.ralvalor.pki.ra.manager.dao.PersonUserDao;
import com.ralvalor.pki.ra.manager.dao.model.BaseUserDO;
import com.ralvalor.pki.ra.manager.dao.model.PersonUserDO;
import com.ralvalor.pki.ra.manager.dto.PersonUserDTO;
import com.ralvalor.pki.ra.manager.dto.PersonUserDetailsDTO;
import com.ralvalor.pki.ra.manager.page.PageInfo;
import com.ralvalor.pki.ra.service.manager.baseuser.bean.DecryptUserInfo;
import com.ralvalor.pki.ra.service.manager.baseuser.bean.EncryptUserInfo;
import com.ralvalor.pki.ra.service.manager.customer.CustomerSysService;
import com.ralvalor.pki.ra.service.manager.organuser.bean.BatchResp;
import com.ralvalor.pki.ra.service.manager.personuser.PersonUserService;
import com.ralvalor.pki.ra.service.manager.personuser.bean.PersonParamsCheck;
import com.ralvalor.pki.ra.service.manager.personuser.bean.PersonUserInfo;
import com.ralvalor.pki.ra.service.manager.personuser.bean.PersonUserResp;
import com.ralvalor.pki.ra.service.manager.personuser.bean.PersonUserVO;
import com.ralvalor.pki.ra.service.manager.personuser.bean.SavePersonUserVO;
import com.ralvalor.pki.ra.service.manager.personuser.bean.ToPersonUserVO;

import java.io.IOException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.nutz.dao.DaoException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.interceptor.TransactionAspectSupport;
import org.springframework.util.CollectionUtils;

/**
 * 个人用户服务实现类
 * 调用personUserDao接口
 */
@Service
public class PersonUserServiceImpl implements PersonUserService {

    private Logger logger = LoggerFactory.getLogger(this.getClass());
    @Autowired
    PersonUserDao personUserDao;
    @Autowired
    BaseUserDao baseUserDao;
    @Autowired
    CustomerDao customerDao;
    @Autowired
    CustomerSysService customerSysService;
    /**
     * Used by the two batch paths to count existing registrations for a licence type, licence
     * number, user type and system flag before inserting.
     */
    @Autowired
    BaseUserService baseUserService;

    /**
     * 查询个人用户列表
     *
     * @param personName    个人用户名
     * @param licenseNumber 证件号码
     * @param systemFlag    所属系统标识
     * @param status        个人用户状态
     * @param pageIndex     页码
     * @param pageSize      页长
     * @return ra统一返回实体，info为PersonUserResp
     */
    public Result listPersonUser(String personName, String licenseNumber, String systemFlag, int status, int pageIndex, int pageSize) {
        Result result = new Result();
        try {
            PersonUserResp personUserResp = new PersonUserResp();
            // The licence filter is handed to the DAO in encrypted form, not as the caller's
            // plaintext.
            String licenseNumberEncrypt = EncryptUserInfo.getEncryptString(licenseNumber);
            PageInfo<PersonUserDTO> personUserDTOPageInfo = personUserDao.listPagePersonUser(personName, licenseNumberEncrypt, systemFlag,
                    status, pageIndex, pageSize);
            // 数据库错误时返回空
            if (personUserDTOPageInfo == null) {
                result.setError(ErrorEnum.QUERY_PERSON_USER_LIST_EMPTY);
                return result;
            }
            List<PersonUserVO> personUserVOList = new ArrayList<PersonUserVO>();
            // 获取个人用户列表dto,置入vo
            List<PersonUserDTO> personUserDTOList = personUserDTOPageInfo.getList();
            // 集合为空时，给vo对象追加基本信息(页数0， 长度0， 个人用户列表空）
            if (CollectionUtils.isEmpty(personUserDTOList)) {
                personUserResp.setRecordCount(0);
                personUserResp.setPageCount(0);
                personUserResp.setDatas(personUserVOList);
                result.setInfo(personUserResp);
                return result;
            }
            // dto数据不为空
            for (PersonUserDTO personUserDTO : personUserDTOList) {

                PersonUserVO personUserVO = new PersonUserVO();
                // Matching properties are copied first; the creation time is then replaced by a
                // formatted string, and the object returned by getDecryptPersonUserVO replaces the
                // copy.
                BeanUtils.copyProperties(personUserDTO, personUserVO);

                // 前端展示格式化时间
                Timestamp gmtCreate = personUserDTO.getGmtCreate();

                // A new formatter is built per row and uses a 24-hour clock, so a time of 2:05:09
                // pm renders its time part as 14:05:09.
                personUserVO.setGmtCreate(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(gmtCreate));

                personUserVO = DecryptUserInfo.getDecryptPersonUserVO(personUserVO);
                personUserVOList.add(personUserVO);
            }
            personUserResp.setDatas(personUserVOList);
            // Page and record counts come straight from the DAO's PageInfo, not from the size of
            // the converted list.
            personUserResp.setPageCount(personUserDTOPageInfo.getPageCount());
            personUserResp.setRecordCount(personUserDTOPageInfo.getRecordCount());
            result.setInfo(personUserResp);

        } catch (Exception e) {
            // Any exception in the block, whether from the DAO, formatting or decryption, ends
            // here and is reported with the same decrypt/encrypt error code.
            result.setError(ErrorEnum.DECRYPT_ENCRYPT_INFO_ERROR);
        }
        return result;
    }

    /**
     * 查询个人用户详情
     *
     * @param personId 个人用户id
     * @return ra统一返回实体，info为PersonUserVO
     */
    public Result getPersonUserDetails(long personId) {
        Result result = new Result();

        try {
            PersonUserDetailsDTO personUserDetailsDTO = null;
            try {
                // A missing id arrives as EmptyResultDataAccessException and becomes a not-found
                // error here, before the outer catch could map it to the generic code.
                personUserDetailsDTO = personUserDao.getPersonDetailsInfoById(personId);
            } catch (EmptyResultDataAccessException e) {
                result.setError(ErrorEnum.GET_PERSON_USER_INFO_IS_EMPTY);
                return result;
            }
            // The system name is fetched separately by flag and set after copyProperties, so the
            // copy cannot overwrite it.
            String systemName = customerDao.getSystemNameByFlag(personUserDetailsDTO.getSystemFlag());

            PersonUserVO personUserVO = new PersonUserVO();

            BeanUtils.copyProperties(personUserDetailsDTO, personUserVO);
            personUserVO.setSystemName(systemName);

            Timestamp gmtCreate = personUserDetailsDTO.getGmtCreate();

            personUserVO.setGmtCreate(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(gmtCreate));

            personUserVO = DecryptUserInfo.getDecryptPersonUserVO(personUserVO);
            result.setInfo(personUserVO);

        } catch (Exception e) {
            // As in the listing, DAO, formatting and decryption failures share one error code.
            result.setError(ErrorEnum.DECRYPT_ENCRYPT_INFO_ERROR);
        }

        return result;
    }

    /**
     * 通过证件类型和证件号查询个人用户详情
     *
     * @param identType     证件类型
     * @param licenseNumber 证件号
     * @param systemFlag    所属系统标识
     * @return ra统一返回实体，info为PersonUserDTO
     */
    @Override
    public Result getPersonUserDetailsByLicenseTypeAndLicenseNumber(Integer identType, String licenseNumber, String systemFlag) {

        try {
            Result result = new Result();

            // The lookup is by licence type, encrypted licence number and system flag; the DTO is
            // returned as the DAO produced it, without the decryption the other lookups apply.
            String licenseNumberEncrypt = EncryptUserInfo.getEncryptString(licenseNumber);

            PersonUserDTO personUserDTO = personUserDao.getPersonInfoByLicenseTypeAndLicenseNumber(identType, licenseNumberEncrypt, systemFlag);
            if (null == personUserDTO) {
                // A fresh failure Result is returned here; the local result built above is
                // discarded on this path.
                return Result.failure(ErrorEnum.GET_PERSON_USER_INFO_IS_EMPTY);
            }

            result.setInfo(personUserDTO);

            return result;
        } catch (Exception e) {
            // Unlike the other read methods, failures here are rethrown wrapped in
            // ServiceException instead of being turned into a Result error.
            throw new ServiceException("通过证件类型和证件号码查询个人用户详情", e);
        }

    }

    /**
     * 修改个人用户
     *
     * @param personId       个人用户id
     * @param personUserInfo 新的个人用户vo
     * @return ra统一返回实体
     */
    @Override
    @Transactional
    public Result updatePersonUser(int personId, PersonUserInfo personUserInfo) {
        Result result = new Result();
        try {
            Date date = new Date();
            // One timestamp is shared by the person and base row updates, so both carry the same
            // update time.
            Timestamp now = new Timestamp(date.getTime());
            // The person row is loaded by personId and updated in place, so fields PersonUserInfo
            // has no property for keep their stored values.
            PersonUserDO personInfo = personUserDao.getPersonInfoById(personId);

            if (null == personInfo) {
                logger.info("更新用户不存在");
                result.setError(ErrorEnum.GET_PERSON_USER_INFO_IS_EXCEPTION);
                return result;
            }

            // The new licence number is encrypted to search for another registration with the same
            // type, number and system.
            String licenseNumberEncrypt = EncryptUserInfo.getEncryptString(personUserInfo.getLicenseNumber());

            PersonUserDTO personUserDTO = personUserDao.getPersonInfoByLicenseTypeAndLicenseNumber(personUserInfo.getLicenseType(),
                    licenseNumberEncrypt, personUserInfo.getSystemFlag());

            // A match is only a conflict when its user id differs from personId; e.g. personId 7
            // matching a row with user id 7 passes, while a match with user id 9 is rejected.
            if (null != personUserDTO && personId != personUserDTO.getUserId()) {
                logger.info("用户信息已经注册");
                result.setError(ErrorEnum.QUERY_BASE_USER_IS_EXISTENCE);
                return result;
            }
            //默认性别为未知
            if (null == personUserInfo.getSex()) {
                // A null sex is set to 0 before copying, so the copy writes 0 rather than null
                // into the stored row.
                personUserInfo.setSex(0);
            }
            BeanUtils.copyProperties(personUserInfo, personInfo);
            //默认个人用户类型
            personInfo.setPersonUserType(0);
            personInfo.setGmtUpdate(now);
            // Encryption runs after the copy so the row written holds encrypted values; the
            // returned object is the one passed to the update.
            personInfo = EncryptUserInfo.getEncryptPersonUserDO(personInfo);
            int updateCount = personUserDao.updatePersonUser(personInfo);
            // Any count other than exactly one affected row, zero or several, is reported as an
            // update failure.
            if (updateCount != 1) {
                result.setError(ErrorEnum.UPDATE_PERSON_INFO_FAIL);
                return result;
            }
            // The base row is found through the user id held on the person row after the copy.
            long userId = personInfo.getUserId();
            BaseUserDO baseUser = baseUserDao.getBaseUserInfo(userId);
            if (baseUser == null) {
                //用户基本信息不存在
                result.setError(ErrorEnum.GET_BASE_USER_INFO_IS_EMPTY);
                return result;
            }

            // A disabled user's base row is left unchanged. The person row update above has
            // already run at this point, so it is rolled back.
            if (baseUser.getStatus().intValue() == UserStatusEnum.DISABLED.id) {
                //被禁用的用户不可以修改
                result.setError(ErrorEnum.USER_STATUS_TYPE_IS_NOT_SUPPORT);
                TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
                return result;
            }

            // The base row mirrors name and licence from the incoming person data; it receives
            // plaintext here and is encrypted in the next step before the write.
            baseUser.setLicenseNumber(personUserInfo.getLicenseNumber());
            baseUser.setLicenseType(personUserInfo.getLicenseType());
            baseUser.setUserName(personUserInfo.getPersonName());
            baseUser.setGmtUpdate(now);
            baseUser = EncryptUserInfo.getEncryptBaseUserDO(baseUser);
            try {
                // A failing base update is caught locally so it gets its own error code while
                // still rolling back the person update.
                baseUserDao.updateBaseUser(baseUser);
            } catch (Exception e) {
                logger.error("更新用户基本信息表异常{}", e);
                result.setError(ErrorEnum.UPDATE_BASE_USER_INFO_ERROR);
                TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
                return result;
            }

        } catch (Exception e) {
            // Any other exception, including encryption failures, marks rollback and reports the
            // shared code; the method returns normally instead of throwing.
            result.setError(ErrorEnum.DECRYPT_ENCRYPT_INFO_ERROR);
            TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
        }

        return result;
    }

    /**
     * 添加单个个人用户
     *
     * @param personUserInfo 个人用户dto
     * @return ra统一返回实体
     */
    @Override
    @Transactional
    public Result savePersonUser(PersonUserDTO personUserInfo) {
        // 结果返回
        Result result = new Result();
        // Each start is paired with a stop to time a phase; prettyPrint is reached only on
        // success, so the duplicate return and the catch skip it.
        TimeMonitor monitor = new TimeMonitor("service层 用户注册");
        try {
            monitor.start("参数校验");
            BaseUserDO baseUserDO = new BaseUserDO();

            monitor.stop();
            monitor.start("存基本人员库");
            // 添加个人用户时，在用户基础信息表中添加数据
            baseUserDO.setUserType(UserTypeEnum.PERSON_USER.id);
            baseUserDO.setUserName(personUserInfo.getPersonName());
            baseUserDO.setLicenseNumber(personUserInfo.getLicenseNumber());
            baseUserDO.setLicenseType(personUserInfo.getLicenseType());
            baseUserDO.setStatus(UserStatusEnum.NORMAL.id);
            Date date = new Date();
            Timestamp now = new Timestamp(date.getTime());
            baseUserDO.setGmtCreate(now);
            baseUserDO.setGmtUpdate(now);

            baseUserDO.setSystemFlag(personUserInfo.getSystemFlag());
            // The person row takes its user id from this object after the insert, so the save must
            // leave the generated id on it.
            baseUserDO = EncryptUserInfo.getEncryptBaseUserDO(baseUserDO);
            //添加基础用户数据，违反唯一约束时视为用户已存在
            try {
                baseUserDao.saveBaseUser(baseUserDO);
            } catch (DaoException e) {

                // Only a duplicate-key cause is treated as an existing user and returned without
                // marking rollback; any other DaoException is rethrown into the outer catch, which
                // does mark it.
                if (e.getCause() instanceof MySQLIntegrityConstraintViolationException) {
                    return Result.failure(ErrorEnum.QUERY_BASE_USER_IS_EXISTENCE);
                } else {
                    throw e;
                }
            }
            monitor.stop();

            monitor.start("存个人类型库");
            PersonUserDO personUserDO = new PersonUserDO();

            // Properties are copied from the DTO first; user id, timestamps and person type set
            // afterwards override whatever the copy brought.
            BeanUtils.copyProperties(personUserInfo, personUserDO);
            personUserDO.setUserId(baseUserDO.getId());
            personUserDO.setGmtUpdate(now);
            personUserDO.setGmtCreate(now);
            personUserDO.setPersonUserType(0);
            // As in the update, a null sex is stored as 0.
            if (null == personUserDO.getSex()) {
                personUserDO.setSex(0);
            }
            personUserDO = EncryptUserInfo.getEncryptPersonUserDO(personUserDO);
            PersonUserDO personUser = personUserDao.savePersonUserInfo(personUserDO);

            monitor.stop();
            // The log text carries the new person row id, read from the object savePersonUserInfo
            // returns.
            result.setLogContent(", 用户ID=" + personUser.getId());
        } catch (Exception e) {
            // Every failure reaching here, including a rethrown non-duplicate DaoException, rolls
            // back and reports the shared code.
            result.setError(ErrorEnum.DECRYPT_ENCRYPT_INFO_ERROR);
            TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
            return result;
        }
        monitor.prettyPrint();
        return result;
    }

    /**
     * 批量注册导入，验证入库
     *
     * @param personUserInfo 个人用户vo
     * @return ra统一返回实体
     */
    public Result saveBatchPersonUser(PersonUserDTO personUserInfo) {
        // No transaction annotation and no rollback marking here; it is called through this from
        // addBatchSuccessInfo inside the batch import's transaction and reports failure only
        // through its Result.
        Result result = new Result();

        try {
            Date date = new Date();
            Timestamp now = new Timestamp(date.getTime());

            BaseUserDO baseUserDO = new BaseUserDO();
            baseUserDO.setUserType(UserTypeEnum.PERSON_USER.id);
            baseUserDO.setUserName(personUserInfo.getPersonName());
            // A stored duplicate is caught by this count before any insert, using the licence
            // number as given rather than encrypted.
            int queryUser = baseUserService.queryUserExist(personUserInfo.getLicenseType(), personUserInfo.getLicenseNumber(),
                    UserTypeEnum.PERSON_USER.id, personUserInfo.getSystemFlag());
            if (queryUser > 0) {
                logger.info("个人用户信息已注册");
                result.setError(ErrorEnum.QUERY_BASE_USER_IS_EXISTENCE);
                return result;
            }
            baseUserDO.setLicenseNumber(personUserInfo.getLicenseNumber());
            baseUserDO.setLicenseType(personUserInfo.getLicenseType());
            baseUserDO.setSystemFlag(personUserInfo.getSystemFlag());
            baseUserDO.setStatus(UserStatusEnum.NORMAL.id);
            baseUserDO.setGmtCreate(now);
            baseUserDO.setGmtUpdate(now);
            baseUserDO = EncryptUserInfo.getEncryptBaseUserDO(baseUserDO);
            // The person row reads its user id from baseUserDO right after this call, so the
            // insert must set the generated id on it.
            baseUserDao.saveBaseUserInfo(baseUserDO);

            PersonUserDO personUserDO = new PersonUserDO();

            BeanUtils.copyProperties(personUserInfo, personUserDO);
            personUserDO.setUserId(baseUserDO.getId());
            personUserDO.setGmtUpdate(now);
            personUserDO.setGmtCreate(now);
            personUserDO.setPersonUserType(0);
            //默认性别为未知
            if (null == personUserDO.getSex()) {
                personUserDO.setSex(0);
            }
            personUserDO = EncryptUserInfo.getEncryptPersonUserDO(personUserDO);
            personUserDao.savePersonUserInfo(personUserDO);
            // Info true marks success; any exception becomes the shared error code, which
            // addBatchSuccessInfo treats as a stop signal.
            result.setInfo(true);
        } catch (Exception e) {
            result.setError(ErrorEnum.DECRYPT_ENCRYPT_INFO_ERROR);
        }
        return result;
    }

    /**
     * 批量导入人员验证
     *
     * @param fileList 以excel文件形式录入的个人用户信息
     * @return ra统一返回体，info为BatchResp
     */
    @Transactional
    public Result batchSavePersonUserByTemplateFile(ArrayList<ArrayList<String>> fileList) {

        Result result = new Result();
        // The raw row count is compared later with the saved count to decide whether an error
        // workbook is needed.
        int excelSize = fileList.size();
        //验证合法的个人用户列表
        ArrayList<ArrayList<String>> trueList = new ArrayList<>();
        //验证有问题的个人用户列表
        ArrayList<ArrayList<String>> falseList = new ArrayList<>();

        for (int index = 0; index < fileList.size(); index++) {
            //校验个人用户信息合法性
            Result personResult = new PersonParamsCheck().checkPersonParams(fileList.get(index));

            if (personResult.getCode() == 0) {
                trueList.add((ArrayList) personResult.getInfo());
            } else {
                falseList.add((ArrayList) personResult.getInfo());
            }
        }

        //待入库的个人用户列表
        ArrayList<SavePersonUserVO> infoList = new ArrayList<>();
        // Holds the keys of rows already seen in this file, so in-file duplicates are caught
        // without touching the database.
        HashSet hashSet = new HashSet<>();
        for (int index = 0; index < trueList.size(); index++) {
            SavePersonUserVO personUser = ToPersonUserVO.format(trueList.get(index));
            String licenseNumber = personUser.getLicenseNumber();
            Integer licenseType = personUser.getLicenseType();
            // Example: licence A1 with type 2 gives key A12; a system other than RA appends its
            // flag, so V2X gives A12V2X, while an unknown system, whose flag stays null, appends
            // the text null.
            String userKey = licenseNumber + licenseType.toString();
            int queryUser = 0;

            String systemName;
            String systemFlag = null;
            systemName = personUser.getSystemName();

            // Starts at 1 so RA and V2X count as existing without a query; other names take the
            // DAO's count, and only a count of exactly 1 lets the row be saved.
            int systemFlagSize = 1;
            //所属系统为空，默认所属系统为RA
            if (StringUtils.isBlank(systemName) || "RA".equals(systemName)) {
                systemFlag = "RA";

            } else {
                if ("V2X".equals(systemName)) {
                    systemFlag = "V2X";
                } else {
                    // When the count is 0 the flag stays null, so the existence check below is
                    // skipped and queryUser stays 0.
                    systemFlagSize = baseUserDao.querySystemName(systemName);
                    if (systemFlagSize != 0) {
                        systemFlag = baseUserDao.getSystemFlagByName(systemName);
                    }
                }
                userKey = userKey + systemFlag;
            }
            personUser.setSystemFlag(systemFlag);

            if (null != systemFlag) {
                try {
                    // A failing existence query aborts the whole import with rollback; saving only
                    // starts after this loop, so nothing has been inserted yet.
                    queryUser = baseUserService.queryUserExist(licenseType, licenseNumber, UserTypeEnum.PERSON_USER.id, systemFlag);
                } catch (Exception e) {
                    logger.info("查询已注册个人用户信息异常");
                    result.setError(ErrorEnum.GET_BASE_USER_INFO_IS_EXCEPTION);
                    TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
                    return result;
                }
            }

            // The first row with a key is judged against the database; later rows with the same
            // key are rejected as local duplicates even if the first was rejected too.
            if (!hashSet.contains(userKey)) {
                hashSet.add(userKey);
                //注册信息不存在且所属系统存在，添加待入库的个人用户列表
                if (queryUser == 0 && systemFlagSize == 1) {
                    infoList.add(personUser);
                } else {
                    // The row list joins falseList before its message is appended; it is the same
                    // list object, so the message still reaches the error file.
                    ArrayList list = trueList.get(index);
                    falseList.add(list);
                    // A stored registration with a system count other than 1 gets the combined
                    // message, a stored registration alone the licence message, and anything else
                    // the missing-system message.
                    if (queryUser > 0 && systemFlagSize != 1) {
                        list.add("个人用户证件号码已存在，所属系统不存在");
                    } else if (queryUser > 0) {
                        list.add("个人用户证件号码已存在");
                    } else {
                        list.add("所属系统不存在");
                    }

                }
            } else {
                //本地上传个人用户重复，提示失败
                ArrayList list = trueList.get(index);
                list.add("本地上传个人用户重复");
                falseList.add(list);
            }
        }
        // The success count reported below is the number of queued rows. A failed save rolls back
        // the whole batch and its error is returned instead.
        Result saveResult = addBatchSuccessInfo(infoList);
        if (saveResult.getCode() != 0) {
            TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
            return saveResult;
        }

        //生成错误个人用户信息excel
        String filename;
        // A workbook is written from falseList whenever fewer rows were saved than the file held;
        // the filename stays null when every row was saved.
        if (excelSize != infoList.size()) {
            Result generateResult = null;
            try {
                generateResult = ErrorExcel.generateExcel(PathConstants.BATCH_REGISTER_FILE_PATH,
                        "person_user_batch_register_error_template", falseList);
            } catch (IOException e) {
                // A workbook failure returns an error without marking rollback, so the rows saved
                // above stay in the transaction.
                result.setError(ErrorEnum.UPDATE_ERROR_EXCEL_IS_ERROR);
                logger.info("生成错误信息文件失败：", e);
                return result;
            }
            // The generator's Result info is taken as the file name.
            filename = (String) generateResult.getInfo();
        } else {
            filename = null;
        }

        //封装成功导入的个人用户数量和导入失败的个人用户数量返回前端
        BatchResp batchResp = new BatchResp(infoList.size(), falseList.size(), filename);
        result.setLogContent("，成功条数=" + infoList.size() + "，失败条数=" + falseList.size());
        result.setInfo(batchResp);

        return result;
    }

    //遍历个人用户列表，逐条入库
    public Result addBatchSuccessInfo(ArrayList<SavePersonUserVO> list) {

        // With an empty list the loop never runs and a fresh Result with info true is returned.
        Result result = new Result();

        for (int index = 0; index < list.size(); index++) {
            SavePersonUserVO savePersonUserVO = list.get(index);
            PersonUserDTO personUserDTO = new PersonUserDTO();
            // Only same-named properties reach the DTO, including the system flag resolved during
            // validation, which saveBatchPersonUser uses for its existence check.
            BeanUtils.copyProperties(savePersonUserVO, personUserDTO);
            // Rows are saved one by one. Each call builds its own Result; the first failed one is
            // returned, otherwise the one kept is from the last row.
            result = this.saveBatchPersonUser(personUserDTO);
            if (result.getCode() != 0) {
                return result;
            }

        }
        // On success this overwrites the last row's info, which saveBatchPersonUser has already
        // set to true.
        result.setInfo(true);
        return result;
    }

}
