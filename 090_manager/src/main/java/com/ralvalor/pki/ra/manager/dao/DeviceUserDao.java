/*
 * Reads and updates device users, which span three tables: device_user holds the device,
 * contact_user its contact person, and base_user the shared user record with status, type and
 * system flag, linked by base_user.id = device_user.user_id. Lookups by licence type and device
 * number either resolve the user id through BaseUserDao first or join the tables directly. The
 * paged list builds one FROM/WHERE fragment for both a count and a row query, appending LIMIT only
 * after the count. Some lookups turn EmptyResultDataAccessException into null, while others let it
 * propagate.
 */
package com.ralvalor.pki.ra.manager.dao;

import com.ralvalor.pki.dao.BaseJdbcDao;
import com.ralvalor.pki.ra.core.commonenum.UserTypeEnum;
import com.ralvalor.pki.ra.manager.dao.model.ContactUserDO;
import com.ralvalor.pki.ra.manager.dao.model.DeviceUserDO;
import com.ralvalor.pki.ra.manager.dto.DeviceUserDTO;
import com.ralvalor.pki.ra.manager.dto.DeviceUserDetailsDTO;
import com.ralvalor.pki.ra.manager.page.PageInfo;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.nutz.dao.Cnd;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.stereotype.Repository;

@Repository
public class DeviceUserDao extends BaseJdbcDao {

    @Autowired
    private BaseUserDao baseUserDao;

    public DeviceUserDO addDeviceUser(DeviceUserDO deviceUserDO) {
        return daoTemplate.insert(deviceUserDO);
    }

    /**
     * Counts devices with this licence number and type across all systems. A non-zero count means
     * the pair is already registered.
     */
    public int queryDeviceUser(String licenseNumber, int licenseType) {
        String sql = "SELECT count(1) FROM device_user WHERE  license_number=:licenseNumber and  license_type=:licenseType";
        MapSqlParameterSource params = new MapSqlParameterSource();
        params.addValue("licenseNumber", licenseNumber);
        params.addValue("licenseType", licenseType);
        return daoTemplate.queryForInt(sql, params);
    }

    /**
     * The user id comes from BaseUserDao for the device-user type within the given system. If that
     * lookup raises EmptyResultDataAccessException, null is returned.
     */
    public DeviceUserDO getDeviceUser(Integer licenseType, String deviceNumber, String systemFlag) {
        try {
            return daoTemplate.fetch(DeviceUserDO.class, Cnd.where("user_id", "=", baseUserDao.getUserId(UserTypeEnum.DEVICE_USER.id, systemFlag, licenseType, deviceNumber)));
        } catch (EmptyResultDataAccessException e) {
            return null;
        }
    }

    /**
     * Gives the same count as the two-argument overload but leaves out the device whose user_id
     * equals id, so a device being edited is not counted against itself.
     */
    public int queryDeviceUser(long id, String licenseNumber, int licenseType) {
        String sql = "SELECT count(1) FROM device_user WHERE license_number=:licenseNumber AND license_type = :licenseType AND user_id !=:id";
        MapSqlParameterSource params = new MapSqlParameterSource();
        params.addValue("licenseNumber", licenseNumber);
        params.addValue("licenseType", licenseType);
        params.addValue("id", id);
        return daoTemplate.queryForInt(sql, params);
    }

    /**
     * Searches device_user across all systems and returns null when no row matches.
     */
    public Long getUserId(Integer identType, String licenseNumber) {
        try {
            String sql = "SELECT user_id from device_user WHERE license_type =:licenseType AND license_number = :licenseNumber";
            MapSqlParameterSource params = new MapSqlParameterSource();
            params.addValue("licenseType", identType);
            params.addValue("licenseNumber", licenseNumber);
            return queryForLong(sql, params);
        } catch (EmptyResultDataAccessException e) {
            return null;
        }

    }

    public DeviceUserDO getDeviceInfoById(long deviceId) {
        return daoTemplate.fetch(DeviceUserDO.class, Cnd.where("user_id", "=", deviceId));
    }

    public ContactUserDO getDeviceContactById(long userId) {
        return daoTemplate.fetch(ContactUserDO.class, Cnd.where("user_id", "=", userId));
    }

    /**
     * updateIgnoreNull writes only non-null fields, so callers can pass a partly filled object.
     */
    public int updateDeviceUser(DeviceUserDO deviceUserDO) {
        return daoTemplate.updateIgnoreNull(deviceUserDO);
    }

    /**
     * Changes the status on base_user, not device_user, for the user with the given id.
     */
    public int updateDeviceUser(int id, int status) {
        String sql = "UPDATE base_user SET  status=:status WHERE id=:id";
        MapSqlParameterSource params = new MapSqlParameterSource();
        params.addValue("id", id);
        params.addValue("status", status);
        return executeSql(sql, params);
    }

    public int updateContactUser(ContactUserDO contactUserDO) {
        return daoTemplate.updateIgnoreNull(contactUserDO);

    }

    public DeviceUserDetailsDTO queryDeviceDetails(Integer licenseType, String deviceNumber, String systemFlag) {
        try  {
            // contact_user and base_user are LEFT JOINed, but the WHERE test on b.system_flag
            // drops rows with no base_user match. Contact fields stay null when the device has no
            // contact row. Aliases match DeviceUserDetailsDTO properties.
            String sql = "SELECT d.license_type AS licenseType, c.address AS address,  c.email AS email," +
                    " c.person_name AS userName, d.gmt_update AS gmtUpdate, d.gmt_create AS gmtCreate, c.postal_code AS postCode," +
                    " c.tel_number AS telNumber, d.remark AS remark,d.person_id AS personID, c.sex AS sex, d.device_desc AS deviceDesc," +
                    "d.device_name AS deviceName,d.license_number AS licenseNumber, c.license_number AS userLicenseNumber ," +
                    "c.license_type AS userLicenseType,b.user_type AS userType,b.system_flag AS systemFlag,b.status AS status " +
                    "FROM device_user AS d LEFT JOIN contact_user AS c ON d.user_id = c.user_id LEFT JOIN base_user AS b ON b" +
                    ".id = d.user_id WHERE d.license_type = :licenseType and d.license_number= :deviceNumber and b.system_flag = :systemFlag";
            MapSqlParameterSource params = new MapSqlParameterSource();
            params.addValue("licenseType", licenseType);
            params.addValue("deviceNumber", deviceNumber);
            params.addValue("systemFlag", systemFlag);
            DeviceUserDetailsDTO deviceUserDetailsDTO = queryForObject(sql, params, BeanPropertyRowMapper.newInstance(DeviceUserDetailsDTO.class));
            return deviceUserDetailsDTO;
        } catch (EmptyResultDataAccessException e) {
            return null;
        }
    }

    public DeviceUserDetailsDTO queryDeviceDetails(long deviceId) {
        // Selects the same columns as the other overload except personID, chosen by base_user id.
        // EmptyResultDataAccessException is not caught here.
        String sql = "SELECT d.license_type AS licenseType, c.address AS address,  c.email AS email," +
                " c.person_name AS userName, d.gmt_update AS gmtUpdate, d.gmt_create AS gmtCreate, c.postal_code AS postCode," +
                " c.tel_number AS telNumber, d.remark AS remark, c.sex AS sex, d.device_desc AS deviceDesc," +
                "d.device_name AS deviceName,d.license_number AS licenseNumber, c.license_number AS userLicenseNumber ," +
                "c.license_type AS userLicenseType,b.user_type AS userType,b.system_flag AS systemFlag,b.status AS status " +
                "FROM device_user AS d LEFT JOIN contact_user AS c ON d.user_id = c.user_id LEFT JOIN base_user AS b ON b" +
                ".id = d.user_id WHERE b.id = :deviceId";

        MapSqlParameterSource params = new MapSqlParameterSource();
        params.addValue("deviceId", deviceId);
        DeviceUserDetailsDTO deviceUserDetailsDTO = queryForObject(sql, params, BeanPropertyRowMapper.newInstance(DeviceUserDetailsDTO.class));
        return deviceUserDetailsDTO;
    }

    public PageInfo<DeviceUserDTO> listPageDeviceUser(String deviceName, String deviceNumber, String systemFlag, int status, int pageIndex, int pageSize) {
        // select_sql和queryForObject接口的sql参数一起，作为最终的sql执行
        StringBuilder countSql = new StringBuilder("SELECT COUNT(0)");
        StringBuilder selectSql = new StringBuilder();

        selectSql.append("SELECT d.user_id AS id, c.person_name AS userName, c.tel_number AS telNumber," +
                " b.id AS user_Id,b.system_flag as systemFlag,  d.license_number AS licenseNumber, d.gmt_create AS gmtCreate," +
                " d.device_name AS deviceName, a.customer_sys_name AS systemName, d.license_type AS licenseType, b.status AS status");
        // from_sql和where之后的其他sql一起，共同作为部分sql动态追加到select_sql和queryForObject接口的sql参数之后
        StringBuilder fromSql = new StringBuilder();
        // where之后的参数列表，作为最终sql的参数
        MapSqlParameterSource params = new MapSqlParameterSource();
        // 设备用户、联系人、基础用户与第三方系统关联
        fromSql.append(" FROM device_user AS d , contact_user AS c , base_user AS b ,customer_sys a  ");
        // Here the contact is joined by c.id = d.person_id, while the detail queries join
        // contact_user on user_id. The inner join on customer_sys also drops devices whose system
        // flag has no customer_sys row.
        fromSql.append(" WHERE c.id = d.person_id AND b.id = d.user_id AND b.system_flag = a.customer_sys_number ");
        if (StringUtils.isNotBlank(deviceName)) {
            fromSql.append(" AND d.device_name like :deviceName");
            params.addValue("deviceName", "%" + deviceName + "%");
        }

        if (StringUtils.isNotBlank(deviceNumber)) {
            // The licence number is matched exactly, while the device name uses a %name% substring
            // match.
            fromSql.append(" AND d.license_number = :deviceNumber");
            params.addValue("deviceNumber", deviceNumber);
        }

        if (StringUtils.isNotBlank(systemFlag)) {
            fromSql.append(" AND b.system_flag = :systemFlag");
            params.addValue("systemFlag", systemFlag);
        }

        // A status of -1 means no status filter; any other value must equal base_user.status.
        if (status != -1) {
            fromSql.append(" AND b.status = :status");
            params.addValue("status", status);
        }
        fromSql.append(" ORDER BY b.gmt_create DESC ");
        //  获取分页前的查询总数
        countSql.append(fromSql);
        // The count runs on the same filter text and parameters before LIMIT is appended, so it
        // gives the total across all pages.
        PageInfo<DeviceUserDTO> page = new PageInfo<>(pageIndex, pageSize, queryForInt(countSql.toString(), params));
        // 分页的limit信息，作为最终sql的尾部，同时追加limit参数值在params中
        fromSql.append(" LIMIT :offset, :pageSize");
        params.addValue("offset", page.getOffset());
        params.addValue("pageSize", page.getPageSize());
        // 完整的sql语句
        selectSql.append(fromSql);
        page.setList(queryForList(selectSql.toString(), params, BeanPropertyRowMapper.newInstance(DeviceUserDTO.class)));

        return page;
    }

    public int getIdByUserNo(String userNo) {
        String sql = "SELECT id FROM base_user WHERE user_no=:userNo";
        MapSqlParameterSource params = new MapSqlParameterSource();
        params.addValue("userNo", userNo);
        // Returns the base_user id for the user number through queryForInt.
        return daoTemplate.queryForInt(sql, params);
    }

    public List<DeviceUserDTO> queryDeviceUserByLicenseType(String licenseNumber, int licenseType) {

        // Only base_user rows with system_flag 'V2X' and user_type 3 are returned, and each DTO
        // has only userId and status filled.
        String sql = "SELECT b.id AS userId, b.status AS status FROM base_user AS b WHERE b.license_number=:licenseNumber" +
                " AND b.license_type = :licenseType  AND b.system_flag = 'V2X' AND b.user_type = 3";

        MapSqlParameterSource params = new MapSqlParameterSource();
        params.addValue("licenseNumber", licenseNumber);
        params.addValue("licenseType", licenseType);

        return queryForList(sql, params, BeanPropertyRowMapper.newInstance(DeviceUserDTO.class));
    }
}
