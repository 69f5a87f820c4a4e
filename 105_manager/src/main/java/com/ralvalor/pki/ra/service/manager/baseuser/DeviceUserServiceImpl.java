/*
 * Spring service that stores each device user as three linked rows (a base user, a contact user
 * and a device user) and reads them back for detail, lookup and paged list queries. Registration
 * encrypts sensitive fields before each write and links the rows through the base user id and the
 * contact row id. The batch import checks each template row through DeviceUtils and removes
 * duplicates within the upload. It then checks the owning system and whether the user already
 * exists, saves each passing row with registerDeviceUser, and writes every rejected row to an
 * Excel error file. Queries encrypt the license number before searching, and the detail and list
 * queries decrypt results before returning them.
 */
package com.ralvalor.pki.ra.service.manager.baseuser;

import com.mysql.jdbc.exceptions.jdbc4.MySQLIntegrityConstraintViolationException;
import com.ralvalor.pki.ra.core.common.Result;
import com.ralvalor.pki.ra.core.commonenum.ErrorEnum;
import com.ralvalor.pki.ra.core.commonenum.UserStatusEnum;
import com.ralvalor.pki.ra.core.commonenum.UserTypeEnum;
import com.ralvalor.pki.ra.core.constant.PathConstants;
import com.ralvalor.pki.ra.core.util.file.ErrorExcel;
import com.ralvalor.pki.ra.manager.dao.BaseUserDao;
import com.ralvalor.pki.ra.manager.dao.ContactUserDao;
import com.ralvalor.pki.ra.manager.dao.CustomerDao;
import com.ralvalor.pki.ra.manager.dao.DeviceUserDao;
import com.ralvalor.pki.ra.manager.dao.model.BaseUserDO;
import com.ralvalor.pki.ra.manager.dao.model.ContactUserDO;
import com.ralvalor.pki.ra.manager.dao.model.DeviceUserDO;
import com.ralvalor.pki.ra.manager.dto.DeviceUserDTO;
import com.ralvalor.pki.ra.manager.dto.DeviceUserDetailsDTO;
import com.ralvalor.pki.ra.manager.page.PageInfo;
import com.ralvalor.pki.ra.service.manager.baseuser.bean.DecryptUserInfo;
import com.ralvalor.pki.ra.service.manager.baseuser.bean.EncryptUserInfo;
import com.ralvalor.pki.ra.service.manager.customer.CustomerSysService;
import com.ralvalor.pki.ra.service.manager.deviceuser.DeviceUserService;
import com.ralvalor.pki.ra.service.manager.deviceuser.bean.BatchResp;
import com.ralvalor.pki.ra.service.manager.deviceuser.bean.DeviceInfo;
import com.ralvalor.pki.ra.service.manager.deviceuser.bean.DeviceUserInfo;
import com.ralvalor.pki.ra.service.manager.deviceuser.bean.DeviceUserResp;
import com.ralvalor.pki.ra.service.manager.deviceuser.bean.DeviceUserVO;
import com.ralvalor.pki.ra.service.manager.deviceuser.bean.DeviceUtils;
import com.ralvalor.pki.ra.service.manager.deviceuser.bean.UserInfo;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.nutz.dao.DaoException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.interceptor.TransactionAspectSupport;
import org.springframework.util.CollectionUtils;

@Service
public class DeviceUserServiceImpl implements DeviceUserService {

    private Logger logger = LoggerFactory.getLogger(this.getClass());

    @Autowired
    DeviceUserDao deviceUserDao;

    @Autowired
    BaseUserDao baseUserDao;

    @Autowired
    ContactUserDao contactUserDao;

    @Autowired
    CustomerDao customerDao;

    @Autowired
    CustomerSysService customerSysService;

    /**
     * Used by the batch import to count existing users with the same license type, license number,
     * device user type and system flag.
     */
    @Autowired
    BaseUserService baseUserService;

    /**
     * 保存设备用户信息：在base_user、contact_user 和device_user 中分别添加信息
     */
    @Transactional(propagation = Propagation.REQUIRED)
    @Override
    public Result registerDeviceUser(DeviceUserInfo deviceUserInfo, UserInfo userInfo) {
        Result result = new Result();
        // When called from DeviceRegisterBatch this runs inside the batch transaction, so the
        // savepoint lets one failed row be undone without losing rows already saved.
        Object savepoint = TransactionAspectSupport.currentTransactionStatus().createSavepoint();
        try{
            Date date = new Date(System.currentTimeMillis());
            Timestamp time = new Timestamp(date.getTime());
            //  在user_base插入一条用户信息
            BaseUserDO baseUserDO = new BaseUserDO();
            // BeanUtils copies every same-named readable property onto the entity, so the
            // timestamps and system flag are set afterwards.
            BeanUtils.copyProperties(deviceUserInfo, baseUserDO);
            baseUserDO.setGmtCreate(time);
            baseUserDO.setGmtUpdate(time);
            baseUserDO.setSystemFlag(deviceUserInfo.getSystemFlag());
            // The encrypted license number produced here is reused for the device row, so the base
            // and device rows hold the same ciphertext.
            baseUserDO = EncryptUserInfo.getEncryptBaseUserDO(baseUserDO);
            BaseUserDO baseUser;
            try{
                baseUser = baseUserDao.saveBaseUser(baseUserDO);
            }catch(DaoException e){
                // A unique-constraint violation wrapped in the DaoException means the base user
                // already exists, and nothing has been written yet. Any other DAO error is
                // rethrown to the outer catch, which rolls back to the savepoint.
                if (e.getCause() instanceof MySQLIntegrityConstraintViolationException) {
                    return Result.failure(ErrorEnum.QUERY_BASE_USER_IS_EXISTENCE);
                }else{
                    throw e;
                }
            }
         // 如果用户信息前端传了以就添加，如果没传就 在contact_user 添加一条带uer_id 的信息
            ContactUserDO contactUserDO = new ContactUserDO();
            DeviceUserDO deviceUserDO = new DeviceUserDO();
            // When userInfo is null the contact row carries only the user id, the timestamps and
            // sex 0, and the device remark stays unset.
            if (null != userInfo){
                BeanUtils.copyProperties(userInfo, contactUserDO);
                deviceUserDO.setRemark(userInfo.getRemark());
            }
            contactUserDO.setUserId(baseUser.getId());
            contactUserDO.setGmtCreate(time);
            contactUserDO.setGmtUpdate(time);
            // Sex defaults to 0 when the caller did not supply it.
            if (null == contactUserDO.getSex()){
                contactUserDO.setSex(0);
            }
            contactUserDO = EncryptUserInfo.getEncryptContactUserDO(contactUserDO);
            ContactUserDO contactUser = contactUserDao.addPersonUserInfo(contactUserDO);

            // 添加到设备表中
            BeanUtils.copyProperties(deviceUserInfo, deviceUserDO);
            // The device name and number come from the generic userName and userNo fields of the
            // input.
            deviceUserDO.setDeviceName(deviceUserInfo.getUserName());
            deviceUserDO.setDeviceNo(deviceUserInfo.getUserNo());
            deviceUserDO.setUserId(baseUser.getId());
            // Links the device row to the contact row just created, which is how getDevice later
            // finds the contact by personId.
            deviceUserDO.setPersonId(contactUser.getId());
            deviceUserDO.setGmtCreate(time);
            deviceUserDO.setGmtUpdate(time);
            // 保存加密之后证件号
            deviceUserDO.setLicenseNumber(baseUserDO.getLicenseNumber());
            DeviceUserDO deviceUser = deviceUserDao.addDeviceUser(deviceUserDO);
            result.setLogContent(", 用户ID=" + deviceUser.getId());
        }catch(Exception e){
            logger.error("注册用户失败", e);
            // Any failure, including one from a DAO, is reported with the same
            // DECRYPT_ENCRYPT_INFO_ERROR code after this call's writes are undone.
            TransactionAspectSupport.currentTransactionStatus().rollbackToSavepoint(savepoint);
            return Result.failure(ErrorEnum.DECRYPT_ENCRYPT_INFO_ERROR);
        }
        return result;

    }

    /**
     * Each inner list is one template row of strings. The method returns the result of
     * generateExcel, which carries the success count, the failure count and the error file info.
     */
    @Transactional
    public Result batchSaveDeviceUserByTemplateFile(ArrayList<ArrayList<String>> lists) {
        /**
         * 步骤一：先对每一个字段进行格式校验，并重组建用户信息
         */
        Result result = new Result();
        //正确的数据
        ArrayList<ArrayList<String>> trueList = new ArrayList<>();
        //错误的数据
        ArrayList<ArrayList<String>> falseList = new ArrayList<>();
        for (int i = 0; i < lists.size(); i++) {
            // A code of 0 means the row passed the format check, and the Result's info carries the
            // row that goes to one list or the other. The result variable is overwritten each time
            // and replaced again at the end.
            result = new DeviceUtils().checkFormat(lists.get(i));
            if(result.getCode() == 0){
                //格式校验通过
                trueList.add((ArrayList<String>) result.getInfo());
            }else{
                //错误信息,出现错误直接写入error文件
                falseList.add((ArrayList<String>) result.getInfo());
            }
        }

        /**
         * 步骤二：对合格的文件进行去重
         */
        ArrayList<ArrayList<String>> trueInfoList = new ArrayList<>();
        // The set holds the duplicate keys of rows already accepted, so the first occurrence of a
        // key wins.
        HashSet<String> hashSet = new HashSet<>();

        for (int i = 0; i < trueList.size() ; i++) {
            ArrayList<String> row = trueList.get(i);
            //去重条件经证件类型+证件号码判断
            String dedupKey = row.get(1) + row.get(2);
            //如果拓展字段不为空且不为RA则将其拼接到字段上作为去重标准
            if(StringUtils.isNotBlank(row.get(13)) && !"RA".equals(row.get(13))){
                dedupKey += row.get(13);
            }
            //如果不存在于hashset则存放进去
            if (!hashSet.contains(dedupKey)) {
                hashSet.add(dedupKey);
                trueInfoList.add(trueList.get(i));
            }else{
                //存在的话就存放错误信息文件
                ArrayList<String> list = trueList.get(i);
                list.add("本地上传设备用户重复");
                falseList.add(list);
            }
        }
        /**
         * 步骤三：
         * (1)判断字段新服务的证件号码唯一标识是否存在
         * (2)判断所属系统是否存在
         * (3)证件系统是否存在，但是证件号码不存在
         * (4)所属系统和证件号码都存在
         */
        ArrayList<DeviceInfo> infoList = new ArrayList<>();
        // An explicit iterator is needed so that rejected rows can be dropped from trueInfoList
        // while looping. Afterwards trueInfoList lines up one to one, in order, with infoList.
        Iterator<ArrayList<String>> it = trueInfoList.iterator();
        while(it.hasNext()){

        /**
         * 步骤四：对重复性和证件系统进行校验，并保存重复信息
         */
            ArrayList<String> next = it.next();
            DeviceInfo deviceInfo = DeviceUtils.format(next);
            int count = 0;
            String systemName = deviceInfo.getDeviceUserInfo().getSystemName();
            String systemFlag = null;
            //判断所属系统和借口传入的所属系统是否正确
            //先判断是否有数据过来
            int systemNUm = 1;
            //前端传过来空值或者RA的时候
            if(StringUtils.isBlank(systemName) || "RA".equals(systemName)){
                systemFlag = "RA";
            }else if ("V2X".equals(systemName)){
                systemFlag = "V2X";
            }else{
                // Example: an unknown name "ABC" gives 0, systemFlag stays null, the existence
                // check is skipped, and the row is rejected as system not found.
                systemNUm= baseUserDao.querySystemName(systemName);
                //判断是否存在
                if (systemNUm != 0){
                    systemFlag = baseUserDao.getSystemFlagByName(systemName);
                }
            }
            // May set a null flag, but such rows are rejected below and never saved.
            deviceInfo.getDeviceUserInfo().setSystemFlag(systemFlag);
            //如果所属系统没有问题就去校验唯一性
            if (null != systemFlag) {
                count = baseUserService.queryUserExist(deviceInfo.getDeviceUserInfo().getLicenseType(), deviceInfo.getDeviceUserInfo().getLicenseNumber(), UserTypeEnum.DEVICE_USER.id, systemFlag);

            }
            //如果证件号码唯一性标识在库里面查询不到就放进正确的list,否者放进错误的list 然后从成功中list中移除
            if (count == 0 && systemNUm == 1) {
                infoList.add(deviceInfo);
            }
            //如果有一个不通过就放进错误的list
            else{
                falseList.add(next);
                //删除操作要it直接操作，否则会报错
                it.remove();
                //判断唯一性标识是否存在
                if(count > 0 && systemNUm != 1){
                    next.add("唯一标识符已存在，所属系统不存在");
                }else if(count > 0){
                    next.add("唯一标识符已存在");
                }else{
                    next.add("所属系统不存在");
                }
            }
        }

        /**
         * 步骤五：操作所有的合格用户数据
         */
        ArrayList<DeviceInfo> checkedList = new ArrayList<>(infoList);
        DeviceRegisterBatch(infoList);
        // Position i in checkedList matches position i in trueInfoList. Example: with [A,B,C]
        // where B fails, infoList becomes [A,C], so at i=1 the second row is marked and moved to
        // falseList.
        for (int i = 0; i < checkedList.size(); i++) {
            if (!infoList.contains(checkedList.get(i))) {
                trueInfoList.get(i).add("保存失败");
                falseList.add(trueInfoList.get(i));
            }
        }
        /**
         * 步骤六：将错误文件写入到excel中
         */
        result = generateExcel("device_user_batch_register_error_template", infoList, falseList);
        // The counts come from validation and saving: infoList holds the rows that were saved, and
        // falseList holds format, duplicate, lookup and save rejects.
        result.setLogContent("，成功条数=" + infoList.size() + "，失败条数=" + falseList.size());
        return result;
    }

    /**
     * Builds a BatchResp from the success and failure counts. An error file is written, and its
     * info taken from ErrorExcel's result, only when there is at least one rejected row.
     */
    public Result generateExcel(String templateName, ArrayList<DeviceInfo> infoList, ArrayList<ArrayList<String>> falseList) {

        Result result = new Result();
        //生成错误文件
        try{
            BatchResp batchResp = null;
            if (falseList.size() > 0){
                Result res = ErrorExcel.generateExcel(PathConstants.BATCH_REGISTER_FILE_PATH, templateName, falseList);
                batchResp = new BatchResp(String.valueOf(infoList.size()), String.valueOf(falseList.size()), (String)res.getInfo());
            }else{
                batchResp = new BatchResp(String.valueOf(infoList.size()), String.valueOf(falseList.size()), null);
            }
            // The code is set to 0 explicitly so the caller sees success even when no error file
            // was needed.
            result.setCode(0);
            result.setInfo(batchResp);

        }catch(Exception e){
            // On failure the result carries only the error code, without the counts or file info.
            result.setError(ErrorEnum.UPDATE_ERROR_EXCEL_IS_ERROR);
            logger.info("生成错误信息文件失败：", e);
            return result;
        }

        return result;
    }

    //批量保存
    public void DeviceRegisterBatch(ArrayList<DeviceInfo> infoList){
        // Each row goes through registerDeviceUser on this instance, so every row shares the
        // caller's transaction and relies on its own savepoint.
        for (int i = 0; i < infoList.size(); i++) {
            // A row that fails to save is removed from the list, so the caller reports it as failed.
            if (this.registerDeviceUser(infoList.get(i).getDeviceUserInfo(), infoList.get(i).getUserInfo()).getCode() != 0) {
                // Stepping i back after the removal makes the loop revisit the same index, which
                // now holds the next row. Example: size 3 with a failure at 1 removes it, then
                // checks the row that was at 2.
                infoList.remove(i--);
            }
        }
    }
    /**
     * 编辑设备用户信息 1.根据user Id 查询出该条用户信息
     *  2。更新设备用户表
     *  3。更新设备联系人表
     */
    @Transactional
    @Override
    public Result updateDeviceUser(long deviceId, DeviceUserInfo deviceUserInfo, UserInfo userInfo) {
        // The early returns before the device update happen before any write, so only the catch
        // block needs to mark a rollback.
        Result result = new Result();
        try{
            Date date = new Date(System.currentTimeMillis());
            Timestamp updateTimeStamp = new Timestamp(date.getTime());
            //  查询修改的证件类型，证件号码的用户信息是否存在
            String encryptLicenseNumber = EncryptUserInfo.getEncryptString(deviceUserInfo.getLicenseNumber());
            DeviceUserDO deviceUserDO = deviceUserDao.getDeviceUser(deviceUserInfo.getLicenseType(), encryptLicenseNumber, deviceUserInfo.getSystemFlag());
            // A hit whose userId differs from deviceId means another user already holds this
            // license type, number and system flag. A hit with the same id is the record being
            // edited.
            if (null != deviceUserDO && deviceUserDO.getUserId().intValue() != deviceId){
                logger.info("查询设备用户已经注册");
                result.setError(ErrorEnum.QUERY_BASE_USER_IS_EXISTENCE);
                return result;
            }
            //  查询当前用户信息是否存在
          DeviceUserDO deviceInfo = deviceUserDao.getDeviceInfoById(deviceId);
          if (null == deviceInfo){
              logger.error("更新用户不存在");
              result.setError(ErrorEnum.GET_DEVICE_INFO_EMPTY);
              return result;
          }
          // 更新操作不涉及更改 创建时间，获取就的联系人id
          Long personId = deviceInfo.getPersonId();
          Timestamp timestamp = deviceInfo.getGmtCreate();
          // Every same-named property of DeviceUserInfo replaces the stored value, null values
          // included.
          BeanUtils.copyProperties(deviceUserInfo, deviceInfo);
          deviceInfo.setDeviceName(deviceUserInfo.getUserName());
            if (null != userInfo){
                deviceInfo.setRemark(userInfo.getRemark());
            }
          // Restores the original creation time, so an edit never changes it.
          deviceInfo.setGmtCreate(timestamp);
          // 更新设备用户信息
          deviceInfo.setGmtUpdate(updateTimeStamp);
          // The device row is written only after the base user lookup and the disabled check below.
          deviceInfo = EncryptUserInfo.getEncryptDeviceUserDO(deviceInfo);
          // 更新基础用户信息
          BaseUserDO baseUser = baseUserDao.getBaseUserInfo(deviceInfo.getUserId().longValue());
          if (null == baseUser){
              logger.info("查询用户表信息为空");
              result.setError(ErrorEnum.GET_BASE_USER_INFO_IS_EMPTY);
              return result;
          }
            //根据传递的id，查询出用户状态
            if (baseUser.getStatus().intValue() == UserStatusEnum.DISABLED.id){
                result.setError(ErrorEnum.USER_STATUS_TYPE_IS_NOT_SUPPORT);
                return result;
            }
            deviceUserDao.updateDeviceUser(deviceInfo);
            //更新操作不涉及更改 创建时间，和Id
            Long id = baseUser.getId();
            result.setLogContent("，用户ID=" + baseUser.getId());
            BeanUtils.copyProperties(deviceUserInfo, baseUser);
            baseUser.setGmtCreate(timestamp);
            baseUser.setGmtUpdate(updateTimeStamp);
            baseUser.setId(id);
            baseUser = EncryptUserInfo.getEncryptBaseUserDO(baseUser);
            //更新user_base表
            baseUserDao.updateBaseUser(baseUser);

            //更新联系人表的信息
          if (userInfo != null){
              ContactUserDO contactInfo = new ContactUserDO();
              BeanUtils.copyProperties(userInfo, contactInfo);
              contactInfo.setId(personId);
              contactInfo.setUserId(baseUser.getId());
              contactInfo.setGmtUpdate(updateTimeStamp);
              contactInfo = EncryptUserInfo.getEncryptContactUserDO(contactInfo);
              deviceUserDao.updateContactUser(contactInfo);
          }
        }catch(Exception e){
            logger.error("更新设备用户异常", e);
            // Marks the whole transaction for rollback, so every write of this call is undone, as
            // is the caller's work if it joined this transaction.
            TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
            result.setError(ErrorEnum.DECRYPT_ENCRYPT_INFO_ERROR);
            return result;
        }

        return result;
    }
    /**
     * 查询设备用户详情
     */
    public Result queryDeviceDetails(long deviceId){
        Result result = new Result();
        DeviceUserDetailsDTO deviceUserDTO;
        try{
            // The DAO signals that no row exists by throwing EmptyResultDataAccessException, which
            // is turned into GET_DEVICE_INFO_EMPTY.
            deviceUserDTO= deviceUserDao.queryDeviceDetails(deviceId);
        }catch(EmptyResultDataAccessException e){
            result.setError(ErrorEnum.GET_DEVICE_INFO_EMPTY);
            return result;
        }
        //从客户信息表中获取systemFlag对应的系统名称
        String systemName = customerDao.getSystemNameByFlag(deviceUserDTO.getSystemFlag());
        DeviceUserVO deviceUserVO = new DeviceUserVO();
        BeanUtils.copyProperties(deviceUserDTO, deviceUserVO);
        deviceUserVO.setSystemName(systemName);
        //格式化时间
        Timestamp gmtCreate = deviceUserDTO.getGmtCreate();
        // Creation time is shown as text in the pattern yyyy-MM-dd HH:mm:ss.
        deviceUserVO.setGmtCreate(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(gmtCreate));
        try{
            // Decryption runs on the view object after all copying, so the caller receives
            // plaintext fields.
            deviceUserVO = DecryptUserInfo.getDecryptOrganUserVO(deviceUserVO);
        } catch (Exception e) {
            result.setError(ErrorEnum.DECRYPT_ENCRYPT_INFO_ERROR);
            return result;
        }
        result.setInfo(deviceUserVO);
        return result;
    }

    /**
     * 获取库定义的设备用户
     */
    @Override
    public Result getDevice(Integer identType, String licenseNumber, String systemFlag) {
        Result result = new Result();
        Map<String, Object> map = new HashMap<>();
        // 根据证件号加密
        String licenseNumberEncrypt;
        try{
            // The query matches stored ciphertext, so the license number is encrypted before
            // searching.
            licenseNumberEncrypt = EncryptUserInfo.getEncryptString(licenseNumber);
        } catch (Exception e) {
            result.setError(ErrorEnum.DECRYPT_ENCRYPT_INFO_ERROR);
            return result;
        }
        DeviceUserDetailsDTO deviceUserDTO = deviceUserDao.queryDeviceDetails(identType, licenseNumberEncrypt, systemFlag);
        if (null == deviceUserDTO){
            logger.info("获取设备用户信息为空");
            return Result.failure(ErrorEnum.GET_DEVICE_INFO_EMPTY);
        }
        // 根据person_id查询contact_user 信息
        ContactUserDO contactUserDO = contactUserDao.getContactUser(deviceUserDTO.getPersonId());
        map.put("deviceUser", deviceUserDTO);
        map.put("userInfo", contactUserDO);
        result.setInfo(map);
        return result;
    }

    /**
     * 查询所有设备用户信息
     */
    public Result listDeviceUser(String deviceName, String deviceNumber, String systemFlag, int status, int pageIndex, int pageSize) {
        //定义返回参数DeviceUserResp
        DeviceUserResp deviceUserResp = new DeviceUserResp();
        Result result = new Result();
        try{
            // 分页查询，证件号码加密后作为查询条件
            String licenseNumberEncrypt = EncryptUserInfo.getEncryptString(deviceNumber);
            PageInfo<DeviceUserDTO> deviceUserDTOPageInfo =
                    deviceUserDao.listPageDeviceUser(deviceName, licenseNumberEncrypt, systemFlag, status, pageIndex,pageSize);
            // A null page is treated as a query failure, while an empty page is a normal result
            // with zero counts.
            if (deviceUserDTOPageInfo == null) {
                result.setError(ErrorEnum.QUERY_DEVICE_USER_LIST_ERROR);
                return result;
            }
            // 转化为VO
            List<DeviceUserVO> deviceUserVOList = new ArrayList<>();
            List<DeviceUserDTO> deviceUserDTOList = deviceUserDTOPageInfo.getList();
            if (CollectionUtils.isEmpty(deviceUserDTOList)) {
                deviceUserResp.setRecordCount(0);
                deviceUserResp.setPageCount(0);
                deviceUserResp.setDatas(deviceUserVOList);
                result.setInfo(deviceUserResp);
                return result;
            }
            for (DeviceUserDTO deviceUserDTO : deviceUserDTOList) {
                DeviceUserVO deviceUserVO = new DeviceUserVO();
                BeanUtils.copyProperties(deviceUserDTO, deviceUserVO);
                // 时间格式化
                Timestamp gmtCreate = deviceUserDTO.getGmtCreate();
                deviceUserVO.setGmtCreate(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(gmtCreate));
                // A decryption failure on any row abandons the whole page and returns
                // DECRYPT_ENCRYPT_INFO_ERROR from the catch below.
                deviceUserVO = DecryptUserInfo.getDecryptOrganUserVO(deviceUserVO);
                deviceUserVOList.add(deviceUserVO);
            }
            deviceUserResp.setDatas(deviceUserVOList);
            // The page and record counts come from the paged query, not from the size of this
            // page's list.
            deviceUserResp.setPageCount(deviceUserDTOPageInfo.getPageCount());
            deviceUserResp.setRecordCount(deviceUserDTOPageInfo.getRecordCount());
            result.setInfo(deviceUserResp);
            return result;
        } catch (Exception e) {
            result.setError(ErrorEnum.DECRYPT_ENCRYPT_INFO_ERROR);
            return result;
        }
    }

    /**
     * 根据设备编号获取ID
     */
    public int getIdByUserNo(String userNo) {
        // Delegates straight to the DAO with the device number.
        return deviceUserDao.getIdByUserNo(userNo);
    }
}
