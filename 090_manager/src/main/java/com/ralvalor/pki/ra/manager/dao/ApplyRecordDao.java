/*
 * Stores and reads apply_record rows, the per-step history of an application identified by its
 * apply number. Records are appended, listed oldest first, fetched singly, or queried for the
 * remark left at a given status.
 */
package com.ralvalor.pki.ra.manager.dao;

import com.ralvalor.pki.dao.BaseJdbcDao;
import com.ralvalor.pki.ra.manager.dao.model.ApplyRecordDO;

import java.util.List;

import org.nutz.dao.Cnd;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.stereotype.Repository;

@Repository
public class ApplyRecordDao extends BaseJdbcDao {
    /**
     * 添加申请记录
     * @param applyRecordDO
     * @return
     */
    public ApplyRecordDO addApplyRecord(ApplyRecordDO applyRecordDO){
        return daoTemplate.insert(applyRecordDO);
    }

    /**
     * 根据申请单号查询申请记录列表
     * @param applyNo  申请单号
     * @return
     */
    public List<ApplyRecordDO> listApplyRecord(String applyNo){
        // Ascending gmt_create returns the records in the order they were written, so the last
        // element is the most recent step.
        String sql = "SELECT id,apply_no,operate_type,apply_type,apply_status,admin_id," +
                "admin_cert_dn,operate_result,remark ,gmt_create FROM apply_record WHERE  apply_no = :applyNo ORDER BY gmt_create ASC";

        MapSqlParameterSource params = new MapSqlParameterSource();
        params.addValue("applyNo", applyNo);
        List<ApplyRecordDO> applyRecordDOList = daoTemplate.queryForList(sql,params ,BeanPropertyRowMapper.newInstance(ApplyRecordDO.class));
        return applyRecordDOList;
    }

    /**
     * 根据申请单号获取申请记录
     * @param applyNo   申请单号
     */
    public ApplyRecordDO getApplyRecord(String applyNo){
        // Returns a single record even if several share the apply number; listApplyRecord returns
        // all of them.
        return daoTemplate.fetch(ApplyRecordDO.class, Cnd.where("apply_no", "=", applyNo));
    }


    /**
     * 根据申请单号获取申请失败的原因
     * @param applyNo       申请单号
     * @param applyStatus   申请状态
     * @return
     */
    public String getApplyFailedReason(String applyNo, int applyStatus){
        // The remark of the row at the given status is read as the failure reason. Which
        // applyStatus value means failure is up to the caller.
        String sql = "SELECT remark FROM apply_record WHERE  apply_no = :applyNo AND apply_status = :applyStatus";

        MapSqlParameterSource params = new MapSqlParameterSource();
        params.addValue("applyNo", applyNo);
        params.addValue("applyStatus", applyStatus);
        String failReason = daoTemplate.queryForString(sql,params );
        return failReason;
    }
}
