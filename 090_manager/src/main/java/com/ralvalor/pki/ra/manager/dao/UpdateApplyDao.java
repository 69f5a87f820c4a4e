/*
 * Reads and writes certificate change (update) applications stored in apply_update. Rows are
 * fetched or counted by the linked cert_apply id, apply number or signing-certificate serial.
 * Lookup by apply number joins the application, template, user, change details and customer system
 * into one UpdateApplyDTO. Inserts and updates pass the DO straight to daoTemplate.
 */
package com.ralvalor.pki.ra.manager.dao;

import com.ralvalor.pki.dao.BaseJdbcDao;
import com.ralvalor.pki.ra.manager.dao.model.UpdateApplyDO;
import com.ralvalor.pki.ra.manager.dto.UpdateApplyDTO;

import org.nutz.dao.Cnd;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.stereotype.Repository;

/**
 * 变更申请dao
 * 
 */
@Repository
public class UpdateApplyDao extends BaseJdbcDao{

    /**
     * 通过申请id获取变更申请信息
     * 
     * @param applyId
     * @return
     */
    public UpdateApplyDO getUpdateApplyInfoByApplyId(long applyId) {
        // The condition names the mapped Java field applyId, not the column name. The nutz entity
        // mapping turns it into the column.
        return daoTemplate.fetch(UpdateApplyDO.class, Cnd.where("applyId", "=", applyId));
    }

    /**
     * 通过申请编号获取变更申请信息
     * 
     * @param applyNo
     * @return
     */
    public UpdateApplyDTO getUpdateApplyInfoByApplyNo(String applyNo) {
        // All five tables are inner-joined, so an application missing its template, user,
        // apply_update row or customer system gives no row. Each alias matches an UpdateApplyDTO
        // property name.
        String sql = "SELECT d.`apply_id` AS applyId, a.`user_id` AS userId , c.`user_name` AS userName ,"
                + "c.`user_type` AS userType, c.system_flag AS systemFlag, c.`status` AS userStatus,"
                + "c.`license_type` AS licenseType, c.`license_number` AS licenseNumber, a.`temp_id` AS tempId ,b.`temp_no` AS tempNo ,"
                + "b.`temp_name` AS tempName,b.`public_key_alg` AS keyAlg,a.`cert_dn` AS certDn ,b.`baseDn` AS baseDn ,"
                + "b.`cert_patterm` AS certPatterm ,d.`sign_alg` AS signAlg , d.`private_key_length` AS privateKeyLength ,"
                + "d.`cert_validity` AS certValidity ,d.`temp_paras` AS tempParas ,d.`apply_reason` AS applyReason ,a.`apply_type` AS applyType,"
                + " a.`apply_status` AS applyStatus, a.`gmt_create` AS gmtCreate ,d.`effective_time` AS effectiveTime , "
                + "d.`failure_time` AS failureTime, d.`is_update_key` AS updateKey , d.`is_update_validity` AS updateValidity , "
                + "d.`sign_sn` AS signSn, d.`enc_sn` AS encSn, e.customer_sys_name AS systemName FROM cert_apply a,cert_template b, base_user c ,apply_update d ,customer_sys e WHERE "
                + " a.`temp_id` = b.`id` AND a.`user_id` = c.`id` AND a.`id` = d.`apply_id` AND a.`apply_no`=:applyNo AND c.system_flag = e.customer_sys_number";
        
        MapSqlParameterSource params = new MapSqlParameterSource();
        params.addValue("applyNo", applyNo);
        // This calls the inherited queryForObject, not daoTemplate directly. BeanPropertyRowMapper
        // fills the DTO from the aliased columns.
        UpdateApplyDTO updateApplyDTO = queryForObject(sql, params,BeanPropertyRowMapper.newInstance(UpdateApplyDTO.class));
        return updateApplyDTO;
    }

    /**
     * 插入证书变更表
     * 
     * @param updateApplyDO
     * @return
     */
    public UpdateApplyDO insertUpdateApply(UpdateApplyDO updateApplyDO) {
        return daoTemplate.insert(updateApplyDO);
    }

    /**
     * 更新证书变更表
     */
    public int updateUpdateApply(UpdateApplyDO updateApplyDO) {
        return daoTemplate.updateIgnoreNull(updateApplyDO);
    }

    /**
     * 查询签名证书序列号对应未生效的变更申请数量
     * 
     * @param signSn
     * @return
     */
    public int getUnClosedUpdateApplyNum(String signSn) {
        // This counts change requests on the given signing serial whose parent cert_apply has
        // apply_status 1 or 3. Requests in any other status are ignored.
        String sql = "SELECT COUNT(*) FROM apply_update a,cert_apply b WHERE a.apply_id = b.`id` AND b.`apply_status` IN (1,3) AND a.`sign_sn` =:signSn";
        MapSqlParameterSource params = new MapSqlParameterSource();
        params.addValue("signSn", signSn);
        return daoTemplate.queryForInt(sql, params);
    }
}
