/*
 * Manages revoke applications kept in apply_revoke alongside their cert_apply rows. Fetch, insert
 * and update go through daoTemplate. The class also builds a five-table joined detail view by
 * application number and counts open applications per signing serial.
 */
package com.ralvalor.pki.ra.manager.dao;

import com.ralvalor.pki.dao.BaseJdbcDao;
import com.ralvalor.pki.ra.manager.dao.model.RevokeApplyDO;
import com.ralvalor.pki.ra.manager.dto.RevokeApplyDTO;

import org.nutz.dao.Cnd;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.stereotype.Repository;

/**
* 描述： 证书冻结解冻申请Dao层
 */
@Repository
public class RevokeApplyDao extends BaseJdbcDao {

	/**
	 * 获取冻结解冻证书申请信息
	 *
	 * @param applyId 申请id
	 * @return 冻结解冻证书申请信息
	 */
	public RevokeApplyDO getRevokeApplyInfoByApplyId(long applyId) {
        // Fetched by the applyId field, the column that joins to cert_apply.id in the query below.
        return daoTemplate.fetch(RevokeApplyDO.class, Cnd.where("applyId", "=", applyId));
	}

	/**
	 * 根据申请记录No查询冻结解冻申请信息
	 * @param applyNo 申请序列号
	 * @return 冻结解冻证书申请信息
	 */
	public RevokeApplyDTO getRevokeApplyInfoByApplyNo(String applyNo){
		// An inner join across five tables. tempId is read from cert_apply rather than the
		// template, and revokeReason, applyReason and both serials come from apply_revoke.
		String sql = "SELECT a.`user_id` AS userId , c.`user_name` AS userName ," +
				"c.`user_type` AS userType,c.system_flag AS systemFlag,c.`status` AS userStatus,c.`license_type`" +
				" AS licenseType, c.`license_number` AS licenseNumber, a.`temp_id` AS tempId ," +
				"b.`temp_no` AS tempNo ,b.`temp_name` AS tempName,a.`cert_dn` AS certDn , " +
				"d.`sign_alg` AS signAlg , d.`private_key_length` AS privateKeyLength ," +
				"d.`cert_validity` AS certValidity ,b.`temp_paras` AS tempParas ," +
				"d.`apply_reason` AS applyReason ,a.`apply_type` AS applyType, a.`apply_status` AS applyStatus, "+
				" a.`gmt_create` AS gmtCreate ,d.`revoke_reason` AS revokeReason , d.`sign_sn` AS signSn ," +
				"d.`enc_sn` AS encSn,e.customer_sys_name AS systemName FROM cert_apply a,cert_template b, " +
				"base_user c ,apply_revoke d, customer_sys e  WHERE c.system_flag = e.customer_sys_number AND " +
				"a.`temp_id` = b.`id` AND a.`user_id` = c.`id` AND a.`id` = d.`apply_id` AND a.`apply_no`=:applyNo ";
		MapSqlParameterSource parameters = new MapSqlParameterSource();
		parameters.addValue("applyNo", applyNo);
		// Needs no initial value, because the catch returns directly and only a successful mapping
		// reaches the final return.
		RevokeApplyDTO revokeApplyDTO;
		try {
			revokeApplyDTO  = queryForObject(sql, parameters, BeanPropertyRowMapper.newInstance(RevokeApplyDTO.class));
		} catch (EmptyResultDataAccessException e) {
			// logger is inherited from BaseJdbcDao. A missing application is logged at info level
			// and reported as null instead of being thrown.
			logger.info("RevokeApplyDao#.getRevokeApplyInfoByApplyNo applyNo:{} 查询冻结解冻证书申请实体为空",applyNo);
			return null;
		}
		return revokeApplyDTO;
	}


	/**
	 * 插入解冻/冻结证书申请信息
	 *
	 * @param revokeApplyDO 冻结解冻证书申请信息
	 * @return 已插入的冻结解冻证书申请信息
	 */
	public RevokeApplyDO insertRevokeApply(RevokeApplyDO revokeApplyDO) {
		return daoTemplate.insert(revokeApplyDO);
	}

    /**
     * 更新证书冻结解冻申请信息（除去null）
     *
     * @param revokeApplyDO 冻结解冻申请信息
     * @return 更新的记录数
     */
    public int updateRevokeApply(RevokeApplyDO revokeApplyDO) {
        // Returns the affected-row count from daoTemplate.updateIgnoreNull, so a caller can check
        // it for zero.
        return daoTemplate.updateIgnoreNull(revokeApplyDO);
    }

	/**
	 * 查询签名证书 对应未关闭的撤销证书申请数量接口
	 *
	 * @param signSn 签名证书序列号
	 * @return 未关闭的撤销证书申请数量
	 */
	public int getUnClosedRevokeApplyNum(String signSn) {
		// Uses the same open-status rule as the recovery count: status 1 or 3 on the joined
		// cert_apply row, matched by signing serial.
		String sql = "SELECT COUNT(*) FROM apply_revoke a,cert_apply b " +
				"WHERE a.apply_id = b.`id` " +
				"AND b.`apply_status` IN (1,3) " +
				"AND a.`sign_sn` =:signSn";
		MapSqlParameterSource parameters = new MapSqlParameterSource();
		parameters.addValue("signSn", signSn);
		return daoTemplate.queryForInt(sql, parameters);
	}
}
