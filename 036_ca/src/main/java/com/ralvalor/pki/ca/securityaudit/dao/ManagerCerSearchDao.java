/*
 * Builds paged SQL queries over administrator certificate tables for one role and returns PageInfo
 * pages of CertDTO. Static fragments each select one certificate state from manage_cert,
 * revoked_manage_cert or outdate_manage_cert, tag rows with a constant status code, and end with a
 * role filter. The two methods join chosen fragments with UNION ALL. Each first counts the union
 * as a subquery to size the page, then appends ORDER BY and LIMIT and fetches rows, binding roleId
 * once for every fragment.
 */
package com.ralvalor.pki.ca.securityaudit.dao;

import com.ralvalor.pki.ca.core.bean.CertDTO;
import com.ralvalor.pki.ca.core.common.PageInfo;
import com.ralvalor.pki.ca.core.exception.DAOException;
import com.ralvalor.pki.ca.securityaudit.dao.models.CertStatusEnum;
import com.ralvalor.pki.dao.BaseJdbcDao;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.stereotype.Repository;

/**
 * @描述 : 管理员证书查询DAO
 */
@Repository
public class ManagerCerSearchDao extends BaseJdbcDao {

	/**
	 * Keeps only certificates linked to the role through admin_role. Every fragment below ends
	 * with this clause, so callers can append further " AND ..." conditions. Each fragment's
	 * constant status column (1 normal, 2 frozen, 3 revoked, 4 expired) and its aliases are what
	 * BeanPropertyRowMapper matches to CertDTO properties. Normal, frozen and revoked rows need
	 * after_time in the future, while expired rows from manage_cert or revoked_manage_cert need it
	 * in the past.
	 */
	private static StringBuilder roleTypeSql = new StringBuilder(" AND id IN(select manage_cert_id from admin_role WHERE role_id = :roleId) ");
	// 正常管理员证书查询语句
	private static StringBuilder managerNormalSql = new StringBuilder(" SELECT subject AS CertDn ," 
			+ "sn AS signSn,pair_cert_sn AS encSn,sign_alg AS signAlg,before_time AS notBeforeTime,"
			+ "after_time AS notAfterTime, 1 AS status"
			+ " FROM manage_cert WHERE type=1 AND after_time > NOW() AND status=1  ").append(roleTypeSql);
	// 冻结管理员证书查询语句
	private static StringBuilder managerFreezeSql = new StringBuilder(" SELECT subject AS CertDn ,sn AS signSn,"
			+ "pair_cert_sn AS encSn,sign_alg AS signAlg,before_time AS notBeforeTime,"
			+ "after_time AS notAfterTime, 2 AS status FROM manage_cert WHERE type=1 "
			+ "AND after_time > NOW() AND status=2  ").append(roleTypeSql);
	// 过期管理员证书查询语句
	private static StringBuilder managerExpiredSql = new StringBuilder(" SELECT subject AS CertDn ,sn AS signSn,"
			+ "pair_cert_sn AS encSn,sign_alg AS signAlg,before_time AS notBeforeTime,"
			+ "after_time AS notAfterTime,4 AS status FROM manage_cert "
			+ "WHERE type=1 AND after_time < NOW()  ").append(roleTypeSql);
	// 吊销证书查询语句
	private static StringBuilder revokeSql = new StringBuilder(" SELECT subject AS CertDn ,sn AS signSn,"
			+ "pair_cert_sn AS encSn,sign_alg AS signAlg,before_time AS notBeforeTime,"
			+ "after_time AS notAfterTime, 3 AS status FROM revoked_manage_cert "
			+ "WHERE type=1 AND after_time > NOW()  ").append(roleTypeSql);
	// 吊销且已过期管理员证书查询语句
	private static StringBuilder revokeExpiredSql = new StringBuilder(" SELECT subject AS CertDn ,sn AS signSn,"
			+ "pair_cert_sn AS encSn,sign_alg AS signAlg,before_time AS notBeforeTime,"
			+ "after_time AS notAfterTime, 4 AS status FROM revoked_manage_cert "
			+ "WHERE type=1 AND after_time < NOW()  ").append(roleTypeSql);
	// 过期管理员证书表查询语句
	private static StringBuilder expiredSql = new StringBuilder(" SELECT subject AS CertDn ,sn AS signSn,"
			+ "pair_cert_sn AS encSn,sign_alg AS signAlg,before_time AS notBeforeTime, "
			+ "after_time AS notAfterTime, 4 AS status FROM outdate_manage_cert WHERE type=1  ").append(roleTypeSql);

	/**
	 * 获取管理员历史证书列表
	 * @param roleId 角色id
	 * @param pageNo 页号
	 * @param pageSize 每页记录数
	 * @return 管理员历史证书列表
	 */
	public PageInfo getManagerOldCertList(long roleId, int pageNo, int pageSize) {
		try {
			StringBuilder sql = new StringBuilder();
            StringBuilder countSql = new StringBuilder();

			// History leaves out the normal fragment and combines frozen, expired, revoked,
			// revoked-and-expired and outdate-table rows.
			sql.append(managerFreezeSql)
					.append(" UNION ALL ")
					.append(managerExpiredSql)
					.append(" UNION ALL ")
					.append(revokeSql)
					.append(" UNION ALL ")
					.append(revokeExpiredSql)
					.append(" UNION ALL ")
					.append(expiredSql);

            // Counting the union before ORDER BY and LIMIT are appended gives the total across all
            // pages.
            countSql.append("SELECT COUNT(0) FROM (")
                    .append(sql)
                    .append(") AS result");

			MapSqlParameterSource params = new MapSqlParameterSource();
			params.addValue("roleId", roleId);
            PageInfo pageInfo = new PageInfo(pageNo, pageSize, daoTemplate.queryForInt(countSql.toString(), params));
            sql.append(" ORDER BY notBeforeTime DESC limit :offset, :pageSize");
            // Offset is zero-based: pageNo 3 with pageSize 10 gives (3-1)*10 = 20, so rows 21 to
            // 30 are returned. ORDER BY sorts the whole union because it follows the last member.
            params.addValue("offset", (pageNo - 1) * pageSize);
            params.addValue("pageSize", pageSize);
            pageInfo.setDatas(daoTemplate.queryForList(sql.toString(),
					params, BeanPropertyRowMapper.newInstance(CertDTO.class)));
            return pageInfo;
		} catch (Exception e) {
			// Any failure, including one from the count query, is rethrown wrapped.
			throw new DAOException("获取管理员历史证书列表失败", e);
		}
	}

	/**
	 * 获取对应筛选条件的管理员证书列表
	 * @param roleId 角色ID
	 * @param dn dn项，模糊查询
	 * @param sn 证书序列号
	 * @param status 证书状态
	 * @param pageNo 页号
	 * @param pageSize 每页记录数
	 * @return 管理员证书列表
	 */
	public PageInfo getCertList(long roleId, String dn, String sn, Integer status, int pageNo, int pageSize) {
		StringBuilder SQL = new StringBuilder();
		StringBuilder COUNT_SQL = new StringBuilder();
		StringBuilder AND_SQL = new StringBuilder();
		MapSqlParameterSource params = new MapSqlParameterSource();
		params.addValue("roleId", roleId);
		// Filters are substring matches, so dn "abc" binds "%abc%". A null or empty string adds no
		// condition.
		if (StringUtils.isNotEmpty(dn)) {
			AND_SQL.append(" AND subject LIKE :dn ");
			params.addValue("dn", "%" + dn + "%");
		}
		// One serial value is tested against both the signing and the encryption certificate
		// serial through the same named parameter.
		if (StringUtils.isNotEmpty(sn)) {
			AND_SQL.append(" AND ( sn LIKE :sgSn OR pair_cert_sn  LIKE :sgSn ) ");// 签名证书和加密证书序列号
			params.addValue("sgSn", "%" + sn + "%");
		}
		
		StringBuilder CONTENT_SQL = new StringBuilder();
		CONTENT_SQL.append(" ORDER BY notBeforeTime DESC LIMIT :offset, :pageSize");
		params.addValue("offset", (pageNo - 1) * pageSize);
		params.addValue("pageSize", pageSize);
		PageInfo pageInfo = null;
		COUNT_SQL.append(" SELECT COUNT(0) FROM ");
		// status is checked for null before each comparison unboxes it.
		if(status != null && status == CertStatusEnum.NORMAL.getValue()){
			SQL.append(managerNormalSql).append(AND_SQL);
		}
		if(status != null && status == CertStatusEnum.FREEZE.getValue()){
			SQL.append(managerFreezeSql).append(AND_SQL);
		}

		if(status != null && status == CertStatusEnum.REVOKED.getValue()){
			SQL.append(revokeSql).append(AND_SQL);
		}
		
		if(status != null && status == CertStatusEnum.OUTDATE.getValue()){
			// Expired status draws on three sources, so the filter string goes after each union
			// member. Appended only once, it would filter only the last member.
			SQL.append(managerExpiredSql).append(AND_SQL)
				.append(" UNION ALL ")
				.append(revokeExpiredSql).append(AND_SQL)
				.append(" UNION ALL ")
				.append(expiredSql).append(AND_SQL);
		}
		
		// A null status, or one matching none of the four enum values, leaves SQL empty, so an
		// empty page with total 0 is returned without querying.
		if (SQL.length() == 0) {
			pageInfo = new PageInfo(pageNo, pageSize, 0);
			pageInfo.setDatas(new ArrayList<CertDTO>());
			return pageInfo;
		}

		COUNT_SQL.append("( ").append(SQL).append(" ) AS result");
		pageInfo = new PageInfo(pageNo, pageSize, daoTemplate.queryForInt(COUNT_SQL.toString(), params));
		// LIMIT is added only now, so the count above covers all matching rows.
		SQL.append(CONTENT_SQL);
		pageInfo.setDatas(daoTemplate.queryForList(SQL.toString(), params, 
				BeanPropertyRowMapper.newInstance(CertDTO.class)));
		return pageInfo;
	}

}
