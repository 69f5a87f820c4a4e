/*
 * Queries and maintains organization users. They are stored in organ_user, tied to base_user for
 * status and system flag, and tied to contact_user for the contact person. A paged listing builds
 * one shared FROM and WHERE clause for both a count query and a data query. Several lookups
 * resolve a record by its own id, by its base user id, or by license type and number; the
 * license-based fetch first asks BaseUserDao for the base user id. Most lookups turn
 * EmptyResultDataAccessException into a null return.
 */
package com.ralvalor.pki.ra.manager.dao;

import com.ralvalor.pki.dao.BaseJdbcDao;
import com.ralvalor.pki.ra.core.commonenum.UserTypeEnum;
import com.ralvalor.pki.ra.manager.dao.model.OrganUserDO;
import com.ralvalor.pki.ra.manager.dto.OrganUserDTO;
import com.ralvalor.pki.ra.manager.page.PageInfo;

import org.apache.commons.lang3.StringUtils;
import org.nutz.dao.Cnd;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.stereotype.Repository;

/**
 * 机构用户信息
 */
@Repository
public class OrganUserDao extends BaseJdbcDao {

	/**
	 * Used only to turn identity type, license number and system flag into a base user id before
	 * fetching the organization row.
	 */
	@Autowired
	private BaseUserDao baseUserDao;

	/**
	 * 分页获取用户信息
	 *
	 * @param organName     机构名称
	 * @param licenseNumber 证件号码
	 * @param status        状态(-1:不限)
	 * @param pageNo        当前页
	 * @param pageSize      每页显示数据条数
	 * @return pageInfo 分页
	 */
	public PageInfo<OrganUserDTO> listPageOrganUser(String organName, String licenseNumber, String systemFlag, int status, int pageNo, int pageSize) {
		// The count query and the page query share fromSql and params, so each filter applies
		// identically to the total and to the rows.
		StringBuilder countSql = new StringBuilder("SELECT COUNT(0)");
		StringBuilder selectSql = new StringBuilder();

		selectSql.append("SELECT organuser.id, organuser.organ_no AS organNo,organuser.user_id AS userId, organuser.organ_name AS organName, organuser.person_id  AS personId, organuser.license_type AS licenseType," +
				" organuser.license_number AS licenseNumber, baseUser.status AS status,baseUser.system_flag AS systemFlag, organuser.gmt_create AS gmtCreate, person.person_name AS personName," +
				" person.tel_number AS telNumber,a.customer_sys_name AS systemName");

		StringBuilder fromSql = new StringBuilder();
		MapSqlParameterSource params = new MapSqlParameterSource();

		fromSql.append(" FROM organ_user organuser , contact_user AS person ,base_user AS baseUser ,customer_sys a ");
		fromSql.append(" WHERE baseUser.id = organuser.user_id AND person.id = organuser.person_id AND a.customer_sys_number = baseUser.system_flag ");
		if (StringUtils.isNotBlank(organName)) {
			fromSql.append(" AND organuser.organ_name like :organName");
			// The name is wrapped in % on both sides for a substring match, so "abc" matches
			// "xabcy". Any % or _ inside organName also acts as a LIKE wildcard.
			params.addValue("organName", "%" + organName + "%");
		}
		if (StringUtils.isNotBlank(licenseNumber)) {
			fromSql.append(" AND organuser.license_number = :licenseNumber");
			params.addValue("licenseNumber", licenseNumber);
		}

		if (StringUtils.isNotBlank(systemFlag)) {
			fromSql.append(" AND baseUser.system_flag = :systemFlag");
			params.addValue("systemFlag", systemFlag);
		}

		// -1 disables the status filter; any other value, including 0, is matched exactly.
		if (status != -1) {
			fromSql.append(" AND baseUser.status = :status");
			params.addValue("status", status);
		}

		fromSql.append(" ORDER BY baseUser.gmt_create DESC");
		// The count runs before LIMIT is appended, so the total covers all matching rows. The
		// ORDER BY copied into it does not change the count.
		countSql.append(fromSql);
		PageInfo<OrganUserDTO> page = new PageInfo<>(pageNo, pageSize, queryForInt(countSql.toString(), params));
		fromSql.append(" LIMIT :offset, :pageSize");
		// offset and pageSize come from PageInfo after it has seen the total. They are added to
		// params only now, after the count query has run.
		params.addValue("offset", page.getOffset());
		params.addValue("pageSize", page.getPageSize());

		selectSql.append(fromSql);
		page.setList(queryForList(selectSql.toString(), params, BeanPropertyRowMapper.newInstance(OrganUserDTO.class)));
		return page;
	}

	/**
	 * 保存机构用户信息
	 */
	public OrganUserDO saveOrganUserInfo(OrganUserDO organUser) {
		return daoTemplate.insert(organUser);
	}


	/**
	 * 按机构用户id（organ_user.id）查询
	 */
	public OrganUserDO getOrganUserById(Long id) {
		// Looks up by the organ_user primary key, unlike getOrganUser(Long), which matches
		// user_id, the base_user id.
		return daoTemplate.fetch(OrganUserDO.class, Cnd.where("id", "=", id));
	}

	public OrganUserDO getOrganUser(Long OrganId) {
		try {
			return daoTemplate.fetch(OrganUserDO.class, Cnd.where("user_id", "=", OrganId));
		} catch (EmptyResultDataAccessException e) {
			return null;
		}
	}

	/**
	 * 获取用户信息
	 *
	 * @param systemFlag    客户系统标识
	 * @param identType     证件类型
	 * @param licenseNumber 证件号码
	 * @return OrganUserDO 机构用户信息
	 */
	public OrganUserDO getOrganUser(Integer identType, String licenseNumber, String systemFlag) {
		try {
			// The base user id is resolved first, using the ORGAN_USER type. An
			// EmptyResultDataAccessException from either that resolution or the fetch gives null.
			return daoTemplate.fetch(OrganUserDO.class, Cnd.where("user_id", "=", baseUserDao.getUserId(
					UserTypeEnum.ORGAN_USER.id, systemFlag, identType, licenseNumber)));
		} catch (EmptyResultDataAccessException e) {
			return null;
		}
	}

	public OrganUserDTO getOrganUserInfo(Integer identType, String licenseNumber, String systemFlag) {
		try {
			// The LEFT JOINs keep an organization that has no contact row, leaving its person
			// fields null. The WHERE test on c.system_flag, however, drops any organization with
			// no base_user row, since NULL never equals a value.
			String sql = "SELECT c.user_type AS userType, c.STATUS AS status, a.organ_name AS organName, a.license_type AS licenseType, " +
					"a.legal_person AS legalPerson, a.license_number AS licenseNumber, a.postal_code AS postalCode, a.email AS email, " +
					"a.address AS address, b.sex AS sex, a.person_id AS personId, b.person_name AS personName, b.tel_number AS telNumber," +
					" b.license_type AS personLicenseType,b.email AS personEmail, b.license_number AS personLicenseNumber, c.system_flag AS systemFlag,b.address AS personAddress," +
					" b.postal_code AS personPostalCode, b.remark AS remark, b.gmt_create AS gmtCreate " +
					"FROM organ_user AS a LEFT JOIN contact_user AS b ON b.id = a.person_id LEFT JOIN base_user AS c ON c.id = a.user_id WHERE a.license_type = :identType and a.license_number=:licenseNumber and c.system_flag = :systemFlag ";

			MapSqlParameterSource params = new MapSqlParameterSource();
			params.addValue("identType", identType);
			params.addValue("licenseNumber", licenseNumber);
			params.addValue("systemFlag", systemFlag);

			OrganUserDTO organUserDTO = queryForObject(sql, params, BeanPropertyRowMapper.newInstance(OrganUserDTO.class));

			return organUserDTO;
		} catch (EmptyResultDataAccessException e) {
			return null;
		}
	}

	public OrganUserDTO getOrganUserInfo(long organId) {
		try {
			// Selects the same fields as the license-based overload except personId, and has no
			// system filter, so both LEFT JOINs can leave fields null.
			String sql = "SELECT c.user_type AS userType, c.STATUS AS STATUS, a.organ_name AS organName, a.license_type AS licenseType, " +
					"a.legal_person AS legalPerson, a.license_number AS licenseNumber, a.postal_code AS postalCode, a.email AS email, " +
					"a.address AS address, b.sex AS sex, b.person_name AS personName, b.tel_number AS telNumber," +
					" b.license_type AS personLicenseType,b.email AS personEmail, b.license_number AS personLicenseNumber, c.system_flag AS systemFlag,b.address AS personAddress," +
					" b.postal_code AS personPostalCode, b.remark AS remark, b.gmt_create AS gmtCreate " +
					"FROM organ_user AS a LEFT JOIN contact_user AS b ON b.id = a.person_id LEFT JOIN base_user AS c ON c.id = a.user_id WHERE a.id = :organId";

			MapSqlParameterSource params = new MapSqlParameterSource();
			params.addValue("organId", organId);

			OrganUserDTO organUserDTO = queryForObject(sql, params, BeanPropertyRowMapper.newInstance(OrganUserDTO.class));

			return organUserDTO;
		} catch (EmptyResultDataAccessException e) {
			return null;
		}
	}

	/**
	 * @Description 更新机构用户信息
	 * @return 操作结果
	 */
	public int updateOrganUserInfo(OrganUserDO organUserDO) {
		return daoTemplate.updateIgnoreNull(organUserDO);
	}

	public Long getId(Integer identType, String licenseNumber) {
		try {
			// license_type and license_number are matched without system_flag. Null is returned
			// when the template reports an empty result.
			String sql = "SELECT id FROM organ_user WHERE license_type = :licenseType AND license_number = :licenseNumber";
			MapSqlParameterSource params = new MapSqlParameterSource();
			params.addValue("licenseType", identType);
			params.addValue("licenseNumber", licenseNumber);
			return daoTemplate.queryForLong(sql, params);
		} catch (EmptyResultDataAccessException e) {
			return null;
		}
	}
}
