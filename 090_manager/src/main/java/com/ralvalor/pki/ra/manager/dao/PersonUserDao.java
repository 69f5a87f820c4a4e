/*
 * Reads and writes person-user records through the inherited daoTemplate and the BaseJdbcDao query
 * helpers. The paged listing joins person_user, base_user and customer_sys. It builds the SQL text
 * and the named-parameter map side by side, so each placeholder that is added also gets its value.
 * Lookups by license or by user id run hand-written SQL whose column aliases map onto DTO or DO
 * beans. Three of the four SQL lookups turn EmptyResultDataAccessException into a null result.
 * Inserts and updates pass the entity objects straight to daoTemplate.
 */
package com.ralvalor.pki.ra.manager.dao;

import com.ralvalor.pki.dao.BaseJdbcDao;
import com.ralvalor.pki.ra.manager.dao.model.PersonUserDO;
import com.ralvalor.pki.ra.manager.dto.PersonUserDTO;
import com.ralvalor.pki.ra.manager.dto.PersonUserDetailsDTO;
import com.ralvalor.pki.ra.manager.page.PageInfo;

import org.apache.commons.lang3.StringUtils;
import org.nutz.dao.Cnd;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.stereotype.Repository;

/** 
* 描述： 个人用户Dao层
 */
@Repository
public class PersonUserDao extends BaseJdbcDao {

	/**
	 * 分页查询个人用户
	 * @param personName 姓名
	 * @param licenseNumber 证件号码
	 * @param status 状态
	 * @param pageNo 页码
	 * @param pageSize 每页记录数
	 * @return 分页的个人用户列表
	 */
	public PageInfo<PersonUserDTO> listPagePersonUser(String personName,
                                                      String licenseNumber, String systemFlag, int status, int pageNo, int pageSize) {
		// The count query and the select share fromSql, so both see the same joins and filters;
		// only the column list differs.
		StringBuilder countSql = new StringBuilder("SELECT COUNT(0)");
		StringBuilder selectSql = new StringBuilder();
		// Aliases match PersonUserDTO property names so BeanPropertyRowMapper can fill the bean.
		// a.user_id is exposed as id and b.id as userId, and the join condition a.user_id = b.id
		// makes these the same value.
		selectSql.append("SELECT a.user_id AS id,  b.id AS userId , b.system_flag AS systemFlag, " +
				"a.person_no AS personNo, a.person_name AS personName, a.license_type AS licenseType, " +
				"a.license_number AS licenseNumber,a.tel_number AS telNumber, b.status AS status," +
				"c.customer_sys_name AS systemName, a.company_name AS companyName," +
                "a.gmt_create AS gmtCreate");

		StringBuilder fromSql = new StringBuilder();
		MapSqlParameterSource params = new MapSqlParameterSource();
		// These are implicit inner joins: a person row is listed only if it has a base_user row
		// and that user's system_flag matches a customer_sys number.
		fromSql.append(" FROM person_user a, base_user b , customer_sys c " +
				"WHERE b.system_flag = c.customer_sys_number AND  a.user_id = b.id");
		// A blank or null filter is skipped entirely, adding neither SQL nor a parameter. The name
		// filter is a substring match, so "Li" is bound as "%Li%".
		if (StringUtils.isNotBlank(personName)) {
			fromSql.append(" AND a.person_name like :personName");
			params.addValue("personName", "%" + personName + "%");
		}
		if (StringUtils.isNotBlank(licenseNumber)) {
			fromSql.append(" AND a.license_number = :licenseNumber");
			params.addValue("licenseNumber", licenseNumber);
		}
		if (StringUtils.isNotBlank(systemFlag)) {
			fromSql.append(" AND b.system_flag = :systemFlag");
			params.addValue("systemFlag", systemFlag);
		}
		// -1 means no status filter; any other value, including 0, is matched exactly.
		if (status != -1) {
			fromSql.append(" AND b.status = :status");
			params.addValue("status", status);
		}
        // 只查询出普通用户
        fromSql.append(" AND a.person_user_type = 0");
		fromSql.append(" ORDER BY a.gmt_create DESC");
		// Appended before LIMIT is added, so the total counts every matching row rather than a
		// single page.
		countSql.append(fromSql);
        // The page is built from the total first so that its offset can be read for the LIMIT
        // clause below.
        PageInfo<PersonUserDTO> page = new PageInfo<PersonUserDTO>(pageNo, pageSize,
                queryForInt(countSql.toString(), params));

		// Offset and size come from PageInfo, not from the raw pageNo and pageSize arguments.
		fromSql.append(" LIMIT :offset, :pageSize");
		params.addValue("offset", page.getOffset());
		params.addValue("pageSize", page.getPageSize());

		// The select gets the same filters plus ORDER BY and LIMIT, and params already holds a
		// value for every placeholder in it.
		selectSql.append(fromSql);
		page.setList(queryForList(selectSql.toString(), params, BeanPropertyRowMapper.newInstance(PersonUserDTO.class)));
		return page;
	}

	/**
	 * 获取个人用户信息
	 * 
	 * @param userId 用户id
	 * @return 个人用户信息
	 */
	public PersonUserDO getPersonUser(long userId) {
        // Matches on the id field, which getPersonInfoById fills from person_user.id, not from
        // user_id.
        return daoTemplate.fetch(PersonUserDO.class, Cnd.where("id", "=", userId));
	}

	/**
	 * 保存人员信息
	 * 
	 * @param personUser 个人用户信息
	 * @return 个人用户信息
	 */
	public PersonUserDO savePersonUserInfo(PersonUserDO personUser) {
		return daoTemplate.insert(personUser);
	}
	
	/**
	 * 根据证件类别和证件号码找到个人用户信息
	 *
	 * @param identType 证件类型
	 * @param licenseNumber 证件号码 
	 * @param systemFlag 系统标识
	 * @return 个人用户id
	 */
	public Long getUserId(Integer identType,String licenseNumber,String systemFlag) {
		// Looks up user_id by license type and number. A missing row raises
		// EmptyResultDataAccessException, which is returned as null.
		try {
			String sql = "SELECT user_id From person_user WHERE license_type = :licenseType AND license_number = :licenseNumber ";
			MapSqlParameterSource params = new MapSqlParameterSource();
			params.addValue("licenseType", identType);
			params.addValue("licenseNumber", licenseNumber);
			return daoTemplate.queryForLong(sql, params);
		}catch (EmptyResultDataAccessException e){
			return null;
		}
	}

	/**
	 * 添加个人用户
	 * @param personUserDO 待添加的个人用户信息
	 * @return 已添加的个人用户信息
	 */
	public PersonUserDO addPersonUserInfo(PersonUserDO personUserDO){
		return  daoTemplate.insert(personUserDO);
	}

	/**
	 * 根据证件类型和证件号码查询 用户所有信息
	 *
	 * @param identType 证件类型
	 * @param licenseNumber 证件号码
	 * @return 用户信息
	 */
	public PersonUserDTO getPersonInfoByLicenseTypeAndLicenseNumber(Integer identType,String licenseNumber,String systemFlag){
		// Unlike getUserId, this also requires the base_user system_flag to match, so the same
		// license under another system flag returns null.
		try {
			String sql = "SELECT p.user_id AS userId, p.person_name AS personName ," +
					"p.sex AS sex,p.license_type AS licenseType,p.license_number AS licenseNumber, " +
					"p.tel_number AS telNumber ,p.address AS address,p.email AS  email," +
					"p.postal_code AS postalCode,p.company_name AS companyName,p.company_address AS companyAddress," +
					"p.remark AS remark ,p.gmt_create AS gmtCreate, " +
					"b.status AS status, b.system_flag AS systemFlag FROM person_user AS p LEFT JOIN base_user " +
					"AS b ON p.user_id = b.id  WHERE p.license_type =:licenseType and p.license_number =:licenseNumber and b.system_flag = :systemFlag";
			MapSqlParameterSource params = new MapSqlParameterSource();
			params.addValue("licenseType", identType);
			params.addValue("licenseNumber", licenseNumber);
			params.addValue("systemFlag", systemFlag);
			return queryForObject(sql, params, BeanPropertyRowMapper.newInstance(PersonUserDTO.class));
		}catch (EmptyResultDataAccessException e){
			return null;
		}
	}

	/**
	 * 更新个人用户信息
	 * @param personInfo 个人用户信息
	 * @return 成功更新的数量
	 */
	public int updatePersonUser(PersonUserDO personInfo){
		// Passes back daoTemplate's count of updated rows; zero means nothing was written.
		return daoTemplate.updateIgnoreNull(personInfo);
	}
	/**
	 * 根据userId获取人员信息
	 * @param personId 员工ID
	 */
	public PersonUserDetailsDTO getPersonDetailsInfoById(long personId){
		MapSqlParameterSource params = new MapSqlParameterSource();
		// p.user_id is aliased to id to fit PersonUserDetailsDTO, and the filter is on
		// base_user.id.
		String sql = "SELECT p.user_id AS id, p.person_name AS personName ," +
                "p.sex AS sex,p.license_type AS licenseType,p.license_number AS licenseNumber, " +
                "p.tel_number AS telNumber ,p.address AS address,p.email AS  email," +
                "p.postal_code AS postalCode,p.company_name AS companyName,p.company_address AS companyAddress," +
                "p.remark AS remark ,p.gmt_create AS gmtCreate, " +
                "b.status AS status, b.system_flag AS systemFlag FROM person_user AS p LEFT JOIN base_user " +
                "AS b ON p.user_id = b.id  WHERE b.id = :personId";
		params.addValue("personId",personId);
		// Unlike the neighbouring lookups, this does not catch EmptyResultDataAccessException, so
		// a missing user is not converted to null.
		return queryForObject(sql, params, BeanPropertyRowMapper.newInstance(PersonUserDetailsDTO.class));

	}

	/**
	 * 根据用户id查询个人信息
	 * @param personId 用户id
	 * @return 个人用户信息
	 */
	public PersonUserDO getPersonInfoById(long personId){
		try {
			MapSqlParameterSource params = new MapSqlParameterSource();
			// Filters on person_user.user_id and fills both id (from p.id) and userId. An empty
			// result is caught below and returned as null.
			String sql =  "SELECT p.id AS id, p.user_id AS userId, p.person_no AS personNo," +
                    "p.gmt_update AS gmtUpdate, p.person_name AS personName ," +
                    "p.sex AS sex,p.license_type AS licenseType,p.license_number AS licenseNumber, " +
                    "p.tel_number AS telNumber ,p.address AS address,p.email AS  email," +
                    "p.postal_code AS postalCode,p.company_name AS companyName,p.company_address AS companyAddress," +
                    "p.remark AS remark ,p.gmt_create AS gmtCreate, " +
                    "b.status AS status  FROM person_user AS p LEFT JOIN base_user " +
                    "AS b ON p.user_id = b.id  WHERE  p.user_id = :personId";
			params.addValue("personId", personId);
		    return queryForObject(sql, params, BeanPropertyRowMapper.newInstance(PersonUserDO.class));
		}catch (EmptyResultDataAccessException e){
			return null;
		}

	}
}
