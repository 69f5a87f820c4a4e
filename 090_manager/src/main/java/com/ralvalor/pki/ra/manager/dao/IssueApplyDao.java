/*
 * Reads and writes certificate issuance applications stored in apply_issue, each linked to a
 * cert_apply row by apply_id. Lookup by application id, insert and update use daoTemplate with
 * entity objects. Lookup by application number joins five tables into an IssueApplyDTO.
 */
package com.ralvalor.pki.ra.manager.dao;

import com.ralvalor.pki.dao.BaseJdbcDao;
import com.ralvalor.pki.ra.manager.dao.model.IssueApplyDO;
import com.ralvalor.pki.ra.manager.dto.IssueApplyDTO;

import org.nutz.dao.Cnd;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.stereotype.Repository;

/**
 * 签发申请
 */
@Repository
public class IssueApplyDao extends BaseJdbcDao {

    /**
     * 根据申请单Id获取签发申请信息
     *
     * @param applyId 申请单Id
     * @return 签发申请信息
     */
    public IssueApplyDO getIssueApplyInfoByApplyId(long applyId) {
        return daoTemplate.fetch(IssueApplyDO.class, Cnd.where("applyId", "=", applyId));
    }

    /**
     * 根据申请单号获取签发申请信息
     *
     * @param applyNo 申请单号
     * @return 签发申请信息
     */
    public IssueApplyDTO getIssueApplyInfoByApplyNo(String applyNo) {
        // The inner joins require the template, the user, the issue record and the customer_sys
        // row matching the user's system_flag to all exist; otherwise no row comes back. Here
        // tempParas comes from apply_issue, and keyAlg comes from the template's public_key_alg.
        String sql = "SELECT d.`apply_id` AS applyId, a.`user_id` AS userId , c.`user_name` AS userName ," +
                "c.`user_type` AS userType,c.`status` AS userStatus,c.system_flag AS systemFlag,c.`license_type` AS licenseType, " +
                "c.`license_number` AS licenseNumber, a.`temp_id` AS tempId ,b.`temp_no` AS tempNo ," +
                "b.`temp_name` AS tempName,b.`public_key_alg` AS keyAlg,a.`cert_dn` AS certDn ," +
                "b.`baseDn` AS baseDn ,b.`cert_patterm` AS certPatterm ,d.`sign_alg` AS signAlg , " +
                "d.`private_key_length` AS privateKeyLength ,d.`cert_validity` AS certValidity ," +
                "d.`temp_paras` AS tempParas ,d.`apply_reason` AS applyReason ," +
                "a.`apply_type` AS applyType, a.`apply_status` AS applyStatus, e.customer_sys_name AS systemName," +
                "a.`gmt_create` AS gmtCreate FROM cert_apply a,cert_template b, base_user c ," +
                "apply_issue d , customer_sys e WHERE  a.`temp_id` = b.`id` AND c.system_flag = e.customer_sys_number " +
                "AND a.`user_id` = c.`id` AND a.`id` = d.`apply_id` AND a.`apply_no`=:applyNo";

        MapSqlParameterSource params = new MapSqlParameterSource();
        params.addValue("applyNo", applyNo);

        // The aliases are the IssueApplyDTO property names that BeanPropertyRowMapper fills.
        // queryForObject here is the inherited helper, not daoTemplate.
        IssueApplyDTO issueApplyDTO = queryForObject(sql, params, BeanPropertyRowMapper.newInstance(IssueApplyDTO.class));

        return issueApplyDTO;
    }

    /**
     * 新增签发申请
     *
     * @param issueApplyDO 签发申请信息
     * @return 签发申请信息
     */
    public IssueApplyDO insertIssueApply(IssueApplyDO issueApplyDO) {
        return daoTemplate.insert(issueApplyDO);
    }


    /**
     * 更新签发申请
     * @param issueApplyDO 签发申请信息
     */
    public int updateIssueApply(IssueApplyDO issueApplyDO) {
        // Delegates to updateIgnoreNull with the whole DO and returns its int result unchanged.
        return daoTemplate.updateIgnoreNull(issueApplyDO);
    }
}
