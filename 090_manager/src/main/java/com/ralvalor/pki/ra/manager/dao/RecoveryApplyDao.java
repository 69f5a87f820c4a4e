/*
 * Handles recovery-certificate applications. It stores and fetches apply_recovery rows by applyId,
 * builds a joined detail view by application number, and counts open applications for a signing
 * certificate serial. The detail query inner-joins cert_apply, cert_template, base_user,
 * apply_recovery and customer_sys. An application lacking any of those related rows therefore
 * yields null rather than a partial result.
 */
package com.ralvalor.pki.ra.manager.dao;

import com.ralvalor.pki.dao.BaseJdbcDao;
import com.ralvalor.pki.ra.manager.dao.model.RecoveryApplyDO;
import com.ralvalor.pki.ra.manager.dto.RecoveryApplyDTO;

import org.nutz.dao.Cnd;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.stereotype.Repository;

/** 
* 恢复证书申请Dao层
 */
@Repository
public class RecoveryApplyDao extends BaseJdbcDao {
	
    /**
     * This class's own logger, used only to record a detail lookup that found no row.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(RecoveryApplyDao.class);
    
    /**
     * 获取恢复证书申请信息
     * @param applyId 申请id
     * @return 恢复证书申请信息
     */
	public RecoveryApplyDO getRecoveryApplyInfoByApplyId(long applyId) {
        // Looks up by the applyId field, the same link to cert_apply.id that the joins below use.
        return daoTemplate.fetch(RecoveryApplyDO.class, Cnd.where("applyId", "=", applyId));
	}

    /**
     * 插入恢复证书申请信息
     * @param recoveryApplyDO 恢复证书申请信息
     * @return 已插入的恢复证书申请信息
     */
	public RecoveryApplyDO insertRecoveryApply(RecoveryApplyDO recoveryApplyDO) {
        return daoTemplate.insert(recoveryApplyDO);
	}
	
    /**
     * 根据申请序列号查询恢复证书申请的详情
     * @param applyNo 申请序列号
     * @return 恢复证书申请的详情
     */
	public RecoveryApplyDTO getRecoveryApplyInfoByApplyNo(String applyNo) {
        StringBuilder sql = new StringBuilder(1024);
        // Aliases, some written without AS, must match RecoveryApplyDTO property names. The key
        // algorithm comes from the template, while the signing algorithm, key length and validity
        // come from the recovery row.
        sql.append("SELECT a.`user_id` userId,a.apply_no applyNo,c.`user_name` userName,c.`user_type` userType,")
            .append("c.`status` userStatus,c.`license_type` licenseType ,c.`license_number` licenseNumber, b.`cert_patterm` AS certPatterm ,")
            .append("b.`temp_name` tempName, b.`id` tempId, b.`temp_no` tempNo, b.temp_paras tempParas, b.`public_key_alg` AS keyAlg, a.`cert_dn` certDn,")
            .append("d.`apply_id` applyId,d.`apply_reason` applyReason,a.`apply_type` applyType, c.system_flag AS systemFlag,")
            .append("a.`apply_status` applyStatus,d.`sign_sn` signSn,d.`enc_sn` encSn,d.`sign_alg` signAlg,")
            .append("d.`private_key_length` privateKeyLength,d.`cert_validity` certValidity,d.`gmt_create` gmtCreate,e.customer_sys_name AS systemName")
            .append(" FROM `cert_apply` a,`cert_template` b,`base_user` c ,`apply_recovery` d, customer_sys e ")
            .append(" WHERE a.`temp_id` = b.`id` AND a.`user_id` = c.`id` AND a.id = d.apply_id ")
            .append(" AND c.system_flag = e.customer_sys_number AND a.`apply_no` = :applyNo");
        MapSqlParameterSource parameters = new MapSqlParameterSource();
        parameters.addValue("applyNo", applyNo);
        // Stays null when nothing matches. The catch only logs, so a null return is how a missing
        // application is reported.
        RecoveryApplyDTO recoveryApplyDTO = null;
        try {
            recoveryApplyDTO = queryForObject(sql.toString(), parameters, BeanPropertyRowMapper.newInstance(RecoveryApplyDTO.class));
        } catch (EmptyResultDataAccessException e) {
            LOGGER.info("[RecoveryApplyDao#getRecoveryApplyInfoByApplyNo] union select result by [applyNo={}] is null.", applyNo);
        }
        return recoveryApplyDTO;
	}

    /**
     * 查询未关闭恢复证书申请数量
     * @param signSn 签名证书序列号
     * @return 未关闭恢复证书申请数量
     */
	public int getUnClosedRecoveryApplyNum(String signSn) {
        // Counts recovery rows for this signing serial whose joined cert_apply status is 1 or 3;
        // recovery rows without an application are dropped by the join.
        String sql = "SELECT COUNT(*) FROM `apply_recovery` a,`cert_apply` b WHERE a.`apply_id` = b.`id` AND b.`apply_status` IN (1,3) AND a.`sign_sn` =:signSn";
        MapSqlParameterSource parameters = new MapSqlParameterSource();
        parameters.addValue("signSn",signSn);
        return daoTemplate.queryForInt(sql, parameters);
	}
}
