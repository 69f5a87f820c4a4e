/*
 * Reads and writes base_user rows and the tables tied to them: customer_sys for trusted systems,
 * person_user and organ_user for licence-number checks, and user_cert for certificate ownership.
 * Duplicate checks return counts that callers compare with zero. The isAuthorize variants return
 * true only when exactly one row links the user, certificate or application to the given system
 * flag. Lookups that find nothing report it differently: getUserId and the getBaseUserInfo methods
 * give null, while getId gives -1.
 */
package com.ralvalor.pki.ra.manager.dao;

import com.ralvalor.pki.dao.BaseJdbcDao;
import com.ralvalor.pki.ra.core.constant.Constants;
import com.ralvalor.pki.ra.manager.dao.model.BaseUserDO;
import com.ralvalor.pki.ra.manager.dto.SystemInfo;

import java.util.List;
import java.util.Map;

import org.nutz.dao.Cnd;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.stereotype.Repository;

@Repository
public class BaseUserDao extends BaseJdbcDao {
    /**
     * 根据系统名称查询系统标志
     * @param systemName
     * @return
     */
    public String getSystemFlagByName(String systemName) {
        String sql = "SELECT customer_sys_number FROM customer_sys WHERE customer_sys_name = :systemName";
        MapSqlParameterSource params = new MapSqlParameterSource();
        params.addValue("systemName", systemName);
        return daoTemplate.queryForString(sql,params );
    }

    /**
     * 根据系统标识名称查询
     * @param systemName
     * @return
     */
    public int querySystemName(String systemName){
        // Returns a count rather than a boolean; a result above 0 means the name is already
        // registered.
        String sql = "SELECT COUNT(*) FROM customer_sys WHERE customer_sys_name = :systemName";
        MapSqlParameterSource params = new MapSqlParameterSource();
        params.addValue("systemName", systemName);
        return daoTemplate.queryForInt(sql,params );
    }

    /**
     * 获取信任系统列表
     * is_inner 去除内部给平台创建的信任系统列表
     * @return
     */
    public List<SystemInfo> getAllSystemName(){
        // Rows with is_inner = 1 are excluded, and rows where is_inner is NULL also fail the !=
        // test. The alias systemFalg must match the SystemInfo property as spelled.
        String sql = "SELECT customer_sys_name AS systemName, customer_sys_number AS systemFalg FROM customer_sys WHERE is_inner != 1  ";
        return daoTemplate.queryForList(sql, null, BeanPropertyRowMapper.newInstance(SystemInfo.class));
    }

    /**
     * 根据userId获取用户的证件号
     * @param userId
     * @return
     */
    public String getLicenseNumberById(long userId){
        String sql="SELECT license_number from base_user where id = :userId";
        MapSqlParameterSource params = new MapSqlParameterSource();
        params.addValue("userId", userId);
        return daoTemplate.queryForString(sql, params);
    }

    /**
     * 添加基础用户表记录
     * @param baseUserDO
     * @return
     */
     public BaseUserDO addApplyRecord(BaseUserDO baseUserDO){
        // Inserts the row through daoTemplate.insert, the same call used by saveBaseUserInfo and
        // saveBaseUser.
        return daoTemplate.insert(baseUserDO);
     }

    /**
     * 更新基础用户信息
     *
     * @param baseUserDO
     * @return
     */
    public int updateBaseUser(BaseUserDO baseUserDO) {
        // updateIgnoreNull writes only non-null fields, so a partly filled BaseUserDO leaves the
        // other columns as they were; updateBaseUserInfo writes every field.
        return daoTemplate.updateIgnoreNull(baseUserDO);
    }

     /**
     * 判断在某个平台下,同个证件号和类型是否存在
     * @param licenseType                           身份信息证件类型
     * @param licenseNumber                         身份信息证件号
     * @param userType                              用户类型
     * @param systemFlag                            系统标识
     * @param personId                              ID
     * @return                                      匹配的记录数
     */
    public int queryUser(Integer licenseType, String licenseNumber, Integer userType, String systemFlag, int personId){
        // A null systemFlag is replaced by Constants.SYSTEM_FLAG_DEFAULT before binding, so null
        // means the default system rather than a NULL comparison that matches nothing.
        systemFlag = systemFlag == null ? Constants.SYSTEM_FLAG_DEFAULT : systemFlag;
        // The join limits the count to users that have a person_user row, and p.user_id !=
        // :personId leaves out the user being edited. A result of 0 means no other such user holds
        // this licence type and number in the system.
        String sql = "SELECT count(*)  FROM base_user b,person_user p WHERE p.user_id = b.id "
                + " AND b.license_number = :licenseNumber AND b.license_type = :licenseType AND b.user_type = :userType "
                + "AND b.system_flag = :systemFlag AND p.user_id != :personId";

        MapSqlParameterSource params = new MapSqlParameterSource();
        params.addValue("licenseType",licenseType);
        params.addValue("licenseNumber",licenseNumber);
        params.addValue("userType",userType);
        params.addValue("systemFlag",systemFlag);
        params.addValue("personId",personId);
        return daoTemplate.queryForInt(sql, params);
    }

    /**
     * 判断在某个平台下,同个证件号和类型是否存在
     * @param licenseType                           身份信息证件类型
     * @param licenseNumber                         身份信息证件号
     * @param userType                              用户类型
     * @param systemFlag                            系统标识
     * @return                                      匹配的记录数
     */
    public int queryUser(Integer licenseType, String licenseNumber, Integer userType,String systemFlag){
        // Follows the same null-to-default rule as the five-argument queryUser. It has no
        // self-exclusion and no person_user join, so every matching base_user row counts.
        systemFlag = systemFlag ==null ? Constants.SYSTEM_FLAG_DEFAULT:systemFlag;
        String sql = "SELECT count(*)  FROM base_user WHERE license_number = :licenseNumber "
                + "AND license_type = :licenseType AND user_type = :userType " +
                "AND system_flag = :systemFlag ";

        MapSqlParameterSource params = new MapSqlParameterSource();
        params.addValue("licenseType",licenseType);
        params.addValue("licenseNumber",licenseNumber);
        params.addValue("userType",userType);
        params.addValue("systemFlag",systemFlag);
        return daoTemplate.queryForInt(sql, params);
    }

    /**
     * 判断用户信息是否与系统标识符一致
     * @param systemFlag                            系统标识符
     * @param userId                                用户ID
     * @return                                      true用户信息与系统标识符一致
     */
    public boolean isAuthorize(String systemFlag, Integer userId) {
        String sql = "SELECT count(*) From base_user WHERE id = :userId AND system_flag = :systemFlag";

        MapSqlParameterSource params = new MapSqlParameterSource();
        params.addValue("userId",userId);
        params.addValue("systemFlag",systemFlag);
        // The count must be exactly 1. A count of 0 (no such user, or the user belongs to another
        // system) returns false, and so does a count above 1.
        return daoTemplate.queryForInt(sql, params) == 1;
    }

    /**
     * 判断用户信息是否与系统标识符一致
     * @param systemFlag                            系统标识符
     * @param certSn                                证书序列号
     * @return                                      true用户信息与系统标识符一致
     */

    public boolean isAuthorize(String systemFlag, String certSn) {
        // The WHERE condition on b.cert_sn discards the unmatched rows a LEFT JOIN would keep, so
        // this counts users in the system that own certificate certSn. Two such rows also give
        // false.
        String sql = "SELECT count(*) FROM base_user a left join user_cert b ON a.id = b.user_id WHERE a.system_flag = :systemFlag AND b.cert_sn = :certSn ";

        MapSqlParameterSource params = new MapSqlParameterSource();
        params.addValue("systemFlag", systemFlag);
        params.addValue("certSn", certSn);
        return daoTemplate.queryForInt(sql, params) == 1;
    }

    /**
     * 判断用户信息是否与系统标识符一致
     * @param systemFlag                            系统标识符
     * @param applyNo                               申请 申请号
     * @param applyType                             申请类型，为空时不过滤
     * @return                                      true用户信息与系统标识符一致
     */
    public boolean isAuthorizeByApplyNo(String systemFlag, String applyNo, Integer applyType) {

        StringBuilder sql = new StringBuilder();
        sql.append("SELECT count(*) FROM base_user a left join cert_apply b ON a.id = b.user_id WHERE a.system_flag = :systemFlag AND b.apply_no = :applyNo ");

        MapSqlParameterSource params = new MapSqlParameterSource();
        params.addValue("systemFlag", systemFlag);
        params.addValue("applyNo", applyNo);
        // With applyType null, the type is not checked. The base SQL ends in a space, so the
        // appended AND clause joins cleanly.
        if (null != applyType) {
            sql.append("AND b.apply_type = :applyType");
            params.addValue("applyType", applyType);
        }
        return daoTemplate.queryForInt(sql.toString(), params) == 1;
    }

    /**
     * 根据条件查找用户id
     * @param userType
     * @param systemFlag
     * @param licenseType
     * @param licenseNumber
     * @return
     */
    public Long getUserId(int userType, String systemFlag,Integer licenseType,String licenseNumber){
        try {
            String sql = "select id from base_user where system_flag = :systemFlag AND user_type = :userType "
                    + "AND license_number = :licenseNumber AND license_type = :licenseType ";

            MapSqlParameterSource params = new MapSqlParameterSource();
            params.addValue("userType",userType);
            params.addValue("systemFlag",systemFlag);
            params.addValue("licenseNumber",licenseNumber);
            params.addValue("licenseType",licenseType);
            // When no user matches, the caught EmptyResultDataAccessException is turned into null.
            return daoTemplate.queryForLong(sql, params);
        }catch (EmptyResultDataAccessException e){
            return null;
        }
    }

    /**
     * 判断该组织用户证件号和类型是否已被其他用户使用
     * @param licenseType      身份信息证件类型
     * @param licenseNumber    身份信息证件号
     * @param id               用户ID
     * @return
     */
    public int updateUser(Long id,Integer licenseType, String licenseNumber){
        // Only reads: it counts other organ_user rows with the same licence type and number,
        // excluding the row with this id. A result above 0 means the licence is already used.
        String sql = "SELECT count(*)  FROM organ_user WHERE license_number = :licenseNumber "
                + "AND license_type = :licenseType AND id != :id";

        MapSqlParameterSource params = new MapSqlParameterSource();
        params.addValue("licenseType",licenseType);
        params.addValue("licenseNumber",licenseNumber);
        params.addValue("id",id);
        return daoTemplate.queryForInt(sql, params);
    }

    /**
     * 根据证件类型和证件号查询其他自然人用户数量
     * @param deviceId          用户ID
     * @param licenseType       证件类型
     * @param licenseNumber     证件号
     * @return
     */
    public int countUser(long deviceId,Integer licenseType, String licenseNumber){
        // Counts person_user rows with the same licence type and number whose user_id differs from
        // deviceId, the user being checked.
        String sql = "SELECT count(*)  FROM person_user WHERE license_number = :licenseNumber "
                + "AND license_type = :licenseType AND user_id != :deviceId;";

        MapSqlParameterSource params = new MapSqlParameterSource();
        params.addValue("licenseType",licenseType);
        params.addValue("licenseNumber",licenseNumber);
        params.addValue("deviceId",deviceId);
        return daoTemplate.queryForInt(sql, params);
    }

    /**
     * 保存用户信息
     * @param baseUser
     * @return
     */
    public BaseUserDO saveBaseUserInfo(BaseUserDO baseUser){
        return daoTemplate.insert(baseUser);
    }

    /**
     * 修改用户信息
     * @param baseUserDO
     * @return
     */
    public int updateBaseUserInfo(BaseUserDO baseUserDO){
        return daoTemplate.update(baseUserDO);
    }

    /**
     * 修改基础用户状态
     * @param userId    用户ID
     * @param status    用户状态
     * @return
     */
    public int updateUserStatus(Integer userId,int status){
        String sql = "UPDATE base_user SET status = :status WHERE id = :userId";

        MapSqlParameterSource params = new MapSqlParameterSource();
        params.addValue("status", status);
        params.addValue("userId", userId);
        return daoTemplate.update(sql, params);
    }

    /**
     * 根据用户类型、身份信息、证件号查询用户Id
     * @param userType
     * @param identType
     * @param licenseNumber
     * @param systemFlag
     * @return
     */
    public long getId(Integer userType,Integer identType,String licenseNumber,String systemFlag){
        String sql = "SELECT id from base_user where user_type = :userType and license_type = :licenseType " +
                "and license_number = :licenseNumber and system_flag = :systemFlag";
        Long licenseNumberId;
        try {
            MapSqlParameterSource params = new MapSqlParameterSource();
            params.addValue("licenseType", identType);
            params.addValue("licenseNumber", licenseNumber);
            params.addValue("userType", userType);
            params.addValue("systemFlag", systemFlag);
            licenseNumberId = daoTemplate.queryForLong(sql, params);
        }catch (Exception e){
            // Any exception, including no matching row, becomes -1, so a -1 result stands for
            // either no match or an error.
            licenseNumberId = -1l;
        }
        return licenseNumberId;
    }

    /**
     * 根据用户Id，获取用户基础信息
     * @param userId    用户信息Id
     */
    public BaseUserDO getBaseUserInfo(long userId){
        try {
            // An EmptyResultDataAccessException from the fetch is turned into null.
            return daoTemplate.fetch(BaseUserDO.class, Cnd.where("id", "=", userId));
        }catch (EmptyResultDataAccessException e){
            return null;
        }
    }

    /**
     * 根据用户Id，获取用户基础信息
     * @param userId
     * @return
     */
    public BaseUserDO getBaseUserInfo(long userId, String systemFlag) {
        try {
            // Also requires the system flag to match, and maps EmptyResultDataAccessException to
            // null as the single-argument version does.
            return daoTemplate.fetch(BaseUserDO.class, Cnd.where("id", "=", userId).and("system_flag","=",systemFlag));
        } catch (EmptyResultDataAccessException e) {
            return null;
        }
    }

    /**
     * 根据证件号及用户类型查询V2X系统下的用户
     * @param licenseNumber
     * @param userType
     * @return
     */
    public BaseUserDO queryUserByUserType(String licenseNumber,int userType){
        // system_flag is fixed to 'V2X', so users of other systems are never found. The aliases
        // map columns to BaseUserDO properties.
        String sql = "SELECT id as id , user_no AS userNo, user_name AS userName, license_number , " +
                "license_type AS licenseType, user_type AS userType,status AS status," +
                "system_flag AS systemFlag FROM base_user WHERE license_number = :licenseNumber "
                +" AND user_type =:userType AND system_flag = 'V2X' ";
        MapSqlParameterSource params = new MapSqlParameterSource();
        params.addValue("licenseNumber", licenseNumber);
        params.addValue("userType", userType);
        return daoTemplate.queryForObject(sql,
                params, BeanPropertyRowMapper.newInstance(BaseUserDO.class));
    }

    /**
     * 保存用户基本信息（用户唯一索引冲突时抛出nutz DaoException）
     * @param baseUserDO
     * @return 带id的用户信息
     */
    public BaseUserDO saveBaseUser(BaseUserDO baseUserDO) {
        return daoTemplate.insert(baseUserDO);
    }

    /**
     * 根据证书序列号查询证书所属用户
     * @param certSn 证书序列号
     * @return 用户信息，不存在时为null
     */
    public BaseUserDO findBaseUser(String certSn) {
        String sql = "SELECT b.* FROM base_user b, user_cert c WHERE c.user_id = b.id AND c.cert_sn = :certSn";
        MapSqlParameterSource params = new MapSqlParameterSource();
        params.addValue("certSn", certSn);
        // Reads a list and takes its first row, so no match gives null instead of an exception.
        // With no ORDER BY, which row comes first is unspecified when several match.
        List<BaseUserDO> users = daoTemplate.queryForList(sql, params, BeanPropertyRowMapper.newInstance(BaseUserDO.class));
        return users.isEmpty() ? null : users.get(0);
    }

    /**
     * 按证件号码查询用户的正常状态签名证书（单证书或双证书的签名证书）
     * @param licenseNumbers 证件号码（库中存储形式）
     * @return 每行含 systemFlag、licenseNum、certSn、failureTime（毫秒数）
     */
    public List<Map<String, Object>> getBaseUserAndCert(List<String> licenseNumbers) {
        String sql = "SELECT b.system_flag AS systemFlag, b.license_number AS licenseNum, c.cert_sn AS certSn, "
                + "c.failure_time AS failureTime FROM base_user b, user_cert c WHERE c.user_id = b.id "
                + "AND c.cert_type IN (1, 2) AND c.cert_status = 1 AND b.license_number IN (:licenseNumbers)";
        MapSqlParameterSource params = new MapSqlParameterSource();
        // Spring's named-parameter support expands the list into one placeholder per element, so
        // IN (:licenseNumbers) becomes IN (?, ?, ...).
        params.addValue("licenseNumbers", licenseNumbers);
        List<Map<String, Object>> rows = queryForList(sql, params);
        for (Map<String, Object> row : rows) {
            // Replaces the Date in each row, in place, with its millisecond count, so callers get
            // a long under the same failureTime key.
            row.put("failureTime", ((java.util.Date) row.get("failureTime")).getTime());
        }
        return rows;
    }
}
