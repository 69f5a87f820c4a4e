/*
 * Reads and writes certificate freeze applications stored in apply_freeze, each tied to a
 * cert_apply row through apply_id. Joined queries against cert_apply count the open requests for a
 * signing serial number and build a FreezeApplyDTO for an application number. Inserts and
 * single-row lookups go through daoTemplate with Nutz Cnd conditions.
 */
package com.ralvalor.pki.ra.manager.dao;

import com.ralvalor.pki.dao.BaseJdbcDao;
import com.ralvalor.pki.ra.manager.dao.model.FreezeApplyDO;
import com.ralvalor.pki.ra.manager.dto.FreezeApplyDTO;

import org.nutz.dao.Cnd;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.stereotype.Repository;

/**
 * @desc 冻结证书申请DAO
 */
@Repository
public class FreezeApplyDao extends BaseJdbcDao {
    private static final Logger log = LoggerFactory.getLogger(FreezeApplyDao.class);

    /**
     * 根据证书序列号查询申请状态为1或3的证书冻结申请数量
     *
     * @param signSn 证书序列号
     * @return 0-没有，>0-有
     */
    public int getUnClosedFreezeApplyNum(String signSn) {
        // Only freeze rows whose linked cert_apply has apply_status 1 or 3 are counted, so the
        // result is 0 when the serial number has no such application.
        String sql = "SELECT COUNT(*) FROM `apply_freeze` a,`cert_apply` b " +
                "WHERE a.`apply_id` = b.`id` AND " +
                "b.`apply_status` IN (1,3) AND " +
                "a.`sign_sn` =:signSn";
        MapSqlParameterSource params = new MapSqlParameterSource();
        params.addValue("signSn", signSn);
        return daoTemplate.queryForInt(sql, params);
    }

    /**
     * 根据证书申请单号查询证书冻结申请信息
     * @param applyNo 申请单号
     * @return 证书冻结申请信息
     */
    public FreezeApplyDTO getFreezeApplyInfoByApplyNo(String applyNo) {
        // Because these are inner joins across five tables, an application returns no row if any
        // of these is missing: its template, its user, its freeze record, or the customer_sys
        // entry matching the user's system_flag.
        StringBuilder sql = new StringBuilder(1024);

        // Each column is aliased to a camelCase name so BeanPropertyRowMapper can fill the
        // matching FreezeApplyDTO property. An alias without a matching property is ignored.
        sql.append("SELECT a.`user_id` userId,a.`temp_id` tempId,a.`cert_dn` certDn,a.`apply_type` applyType, a.`apply_status` applyStatus,a.`gmt_create` gmtCreate,")
                .append("b.`temp_no` tempNo ,b.`temp_name` tempName, b.`temp_paras` tempParas ,")
                .append("c.`user_name` userName,c.`user_type` userType,c.system_flag  systemFlag,c.`status` userStatus,c.`license_type` licenseType, c.`license_number` licenseNumber,")
                .append("d.`sign_alg` signAlg , d.`private_key_length` privateKeyLength ,d.`cert_validity` certValidity ,")
                .append("d.`apply_reason` applyReason  , d.`sign_sn` signSn ,d.`enc_sn` encSn,e.customer_sys_name AS systemName ")
                .append("FROM cert_apply a,cert_template b, base_user c ,apply_freeze d, customer_sys e ")
                .append("WHERE  a.`temp_id` = b.`id` AND a.`user_id` = c.`id` AND a.`id` = d.`apply_id` ")
                .append("AND c.system_flag = e.customer_sys_number AND a.`apply_no`=:applyNo");

        MapSqlParameterSource params = new MapSqlParameterSource();
        params.addValue("applyNo", applyNo);

        FreezeApplyDTO freezeApplyDTO = queryForObject(sql.toString(), params, BeanPropertyRowMapper.newInstance(FreezeApplyDTO.class));

        return freezeApplyDTO;
    }


    /**
     * 新增证书冻结申请
     * @param freezeApplyDO 证书冻结申请信息
     */
    public FreezeApplyDO insertFreezeApply(FreezeApplyDO freezeApplyDO) {
        return  daoTemplate.insert(freezeApplyDO);
    }

    /**
     * 根据申请id查询冻结/解冻申请
     */
    public FreezeApplyDO getFreezeApplyInfoByApplyId(long applyId) {
        return daoTemplate.fetch(FreezeApplyDO.class, Cnd.where("apply_id", "=", applyId));
    }
}
