/*
 * Maintains the cert_status_sync records that queue certificate status changes for publishing. The
 * batch save upserts each record that has a cert id, then inserts all records without one
 * together. The query methods select by status and by whether root_cert_id or cert_id is null,
 * which splits CA certificate entries from user certificate entries. Separate deletes remove rows
 * by entity, by root_cert_id, or from not_confirm_cert_sync by user or manage cert id.
 */
package com.ralvalor.pki.ca.certmanager.dao;

import com.ralvalor.pki.ca.certmanager.dao.models.CertStatusSyncDO;
import com.ralvalor.pki.ca.core.exception.DAOException;
import com.ralvalor.pki.dao.BaseJdbcDao;

import java.util.ArrayList;
import java.util.List;

import org.nutz.dao.Cnd;
import org.nutz.dao.DaoException;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.stereotype.Repository;

/**
 * 证书状态Dao
 */
@Repository
public class CertStatusSyncDao extends BaseJdbcDao {

    /**
     * 批量保存待同步证书状态信息
     * @param list 待同步证书状态列表
     */
    public void saveBatchCertStatus(List<CertStatusSyncDO> list){
        try {
            // Records with no certId cannot be matched to an existing row, so they are collected
            // and inserted together at the end, after every keyed record has been upserted.
            List<CertStatusSyncDO> otherList = new ArrayList<>();
            for (int i=0;i<list.size();i++){
                CertStatusSyncDO certStatusSyncDO = list.get(i);
                //有证书id的逐条插入或更新，其余的最后批量插入
                if (null == certStatusSyncDO.getCertId()){
                    otherList.add(certStatusSyncDO);
                } else {
                    // A DAOException thrown by the upsert is caught below and wrapped again in a
                    // new DAOException.
                    saveORUpdateCertStatusSync(certStatusSyncDO);
                }
            }
            daoTemplate.insert(otherList);
        }catch (Exception e){
            throw new DAOException("批量保存待同步证书状态时数据库异常", e);
        }
    }

    /**
     * 更新已有的或插入新的证书状态
     * @param certStatusSyncDO 证书状态
     */
    public void saveORUpdateCertStatusSync(CertStatusSyncDO certStatusSyncDO){
        try {
            // The existing row is looked up by cert_id. If several rows share that id, only the
            // first one returned is updated.
            Cnd cnd = Cnd.where("cert_id","=",certStatusSyncDO.getCertId());
            List<CertStatusSyncDO> certStatusSyncs = daoTemplate.query(CertStatusSyncDO.class,cnd);
            if(null != certStatusSyncs && certStatusSyncs.size()>0){
                // Only gmtCreate, revokeReason and status are copied onto the stored row. Its
                // other columns and its identity stay as they were, so insertORUpdate updates that
                // row instead of adding a new one.
                CertStatusSyncDO old = certStatusSyncs.get(0);
                old.setGmtCreate(certStatusSyncDO.getGmtCreate());
                old.setRevokeReason(certStatusSyncDO.getRevokeReason());
                old.setStatus(certStatusSyncDO.getStatus());
                daoTemplate.insertORUpdate(old);
            } else {
                // With no stored row for this cert_id, the incoming record is inserted as new.
                daoTemplate.insert(certStatusSyncDO);
            }
        }catch (Exception e){
            throw new DAOException("批量保存待同步证书状态时数据库异常", e);
        }
    }

    /**
     * 查询待发布证书状态列表
     * @param status 状态
     * @return List
     */
    public List<CertStatusSyncDO> queryCertStatSyncForlist(int status) {
        List<CertStatusSyncDO> CertStatusSyncs = null;
        try {
            CertStatusSyncs = daoTemplate.query(CertStatusSyncDO.class, Cnd.where("status","=", status));
            return CertStatusSyncs;
        }catch (Exception e){
            throw new DAOException("CertStatusSyncDao查询证书发布状态列表异常，",e);
        }

    }

    /**
     * 查询待发布证书状态列表
     * @return List
     */
    public List<CertStatusSyncDO> queryPublishCert() {
        List<CertStatusSyncDO> CertStatusSyncs = null;
        try {
            // Returns every row whose root_cert_id is null, whatever its status.
            CertStatusSyncs = daoTemplate.query(CertStatusSyncDO.class, Cnd.where("root_cert_id","IS", null));
            return CertStatusSyncs;
        }catch (Exception e){
            throw new DAOException("CertStatusSyncDao查询证书发布状态列表异常，",e);
        }

    }

    /**
     * 查询待发布用户证书状态列表
     * @return List
     */
    public List<CertStatusSyncDO> queryPublishUserCert() {
        List<CertStatusSyncDO> CertStatusSyncs = null;
        try {
            // Returns every row that has a cert_id.
            CertStatusSyncs = daoTemplate.query(CertStatusSyncDO.class, Cnd.where("cert_id","IS NOT", null));
            return CertStatusSyncs;
        }catch (Exception e){
            throw new DAOException("CertStatusSyncDao查询用户证书发布状态列表异常，",e);
        }

    }

    /**
     * 查询待更新CA证书状态列表
     * @param status 状态
     * @return List
     */
    public List<CertStatusSyncDO> queryCACertUpdateForList(int status) {
        List<CertStatusSyncDO> certStatusSyncs = null;
        try {
            // Returns rows with the given status that do have a root_cert_id.
            certStatusSyncs = daoTemplate.query(CertStatusSyncDO.class, Cnd.where("status","=", status).and("root_cert_id","IS NOT", null));
            return certStatusSyncs;
        }catch (Exception e){
            throw new DAOException("CertStatusSyncDao查询证书发布状态列表异常，",e);
        }

    }

    /**
     * 批量删除证书信息
     * @param certs 待删除的证书信息
     */
    public void deleteBatch(List<CertStatusSyncDO> certs){
        try {
            daoTemplate.delete(certs);
        }catch (Exception e){
            throw new DAOException("CertStatusSyncDao批量删除证书状态信息异常", e);
        }
    }

    /**
     * 30s超时后删除未确定证书状态
     */
    public int deleteNotConfirmCertSync(Long userSignCertId, Long manageSignCertId) {
        // With no id there is nothing to delete, so 0 is returned without touching the database.
        if (null == userSignCertId && null == manageSignCertId) {
            return 0;
        }
        if (null != userSignCertId && null != manageSignCertId) {
            // The SQL built below holds exactly one condition, so when both ids are given it runs
            // once per id and returns the sum of the two delete counts.
            return deleteNotConfirmCertSync(userSignCertId, null) + deleteNotConfirmCertSync(null, manageSignCertId);
        }
        try {
            StringBuffer stringBuffer = new StringBuffer();
            // Exactly one id reaches this point, so exactly one of the two clauses below is
            // appended.
            stringBuffer.append("DELETE FROM not_confirm_cert_sync WHERE ");
            MapSqlParameterSource parameterSource = new MapSqlParameterSource();
            if (null != userSignCertId) {
                stringBuffer.append("cert_id = :certId ");
                parameterSource.addValue("certId", userSignCertId);
            }

            if (null != manageSignCertId) {
                stringBuffer.append("manage_id = :manageId");
                parameterSource.addValue("manageId", manageSignCertId);
            }
            return daoTemplate.executeSql(stringBuffer.toString(), parameterSource);
        }catch (Exception e){
            // Failures here are thrown as org.nutz.dao.DaoException, not as the DAOException used
            // by the other methods.
            throw new DaoException("从30s超时时间表中删除数据时异常", e);

        }

    }

    public void deleteDataByRootCertId(Long caCertId) {
        String sql = "delete from cert_status_sync where root_cert_id = :caCertId";
        MapSqlParameterSource parameterSource = new MapSqlParameterSource();
        parameterSource.addValue("caCertId", caCertId);

        // This call has no try block, so any exception from deleteBySql reaches the caller
        // unwrapped.
        daoTemplate.deleteBySql(sql, parameterSource);
    }
}
