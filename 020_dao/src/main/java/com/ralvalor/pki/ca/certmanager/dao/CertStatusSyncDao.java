/*
 * Stores, reads and removes pending certificate status sync rows through the inherited
 * daoTemplate, and also deletes rows from not_confirm_cert_sync. saveBatchCertStatus sends each
 * row that has a cert id through saveORUpdateCertStatusSync, which updates the stored row for that
 * cert or inserts a new one. Rows without a cert id are inserted together afterwards. The readers
 * split pending rows on root_cert_id: queryPublishCert takes rows where it is null, and
 * queryCACertUpdateForList takes rows where it is set, filtered by status. Most failures are
 * rethrown wrapped with a Chinese message, but deleteDataByRootCertId lets them propagate
 * unwrapped.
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

@Repository
public class CertStatusSyncDao extends BaseJdbcDao {

    /**
     * 
     * 批量保存待同步证书状态
     * 
     * @param list
     */
    public void saveBatchCertStatus(List<CertStatusSyncDO> list) {
        try {
            // Rows with no cert id cannot be matched to a stored row, so they are gathered here
            // and inserted in one call after the loop. Upserts for rows that do have cert ids
            // therefore reach the database first.
            List<CertStatusSyncDO> otherList = new ArrayList<CertStatusSyncDO>();
            for (int i = 0; i < list.size(); i++) {
                CertStatusSyncDO certStatusSyncDO = list.get(i);
                if (null == certStatusSyncDO.getCertId()) {
                    otherList.add(certStatusSyncDO);
                } else {
                    saveORUpdateCertStatusSync(certStatusSyncDO);
                }
            }
            daoTemplate.insert(otherList);
        } catch (Exception e) {
            // Any failure, including one from a single upsert partway through the list, surfaces
            // as one DAOException for the whole batch.
            throw new DAOException("批量保存待同步证书状态时数据库异常", e);
        }
    }

    /***
     * 保存或更新同步状态
     *
     * @param certStatusSyncDO
     */
    public void saveORUpdateCertStatusSync(CertStatusSyncDO certStatusSyncDO) {
        try {

            // Matches on cert_id only; when several rows share that id, only the first one
            // returned is updated.
            Cnd cnd = Cnd.where("cert_id", "=", certStatusSyncDO.getCertId());
            List<CertStatusSyncDO> certStatusSyncs = daoTemplate.query(CertStatusSyncDO.class, cnd);
            if (null != certStatusSyncs && certStatusSyncs.size() > 0) {
                CertStatusSyncDO old = certStatusSyncs.get(0);
                // Only gmtCreate, revokeReason and status are copied onto the stored row; its
                // other columns keep their old values.
                old.setGmtCreate(certStatusSyncDO.getGmtCreate());
                // 证书的吊销原因
                old.setRevokeReason(certStatusSyncDO.getRevokeReason());
                // 证书的更新状态
                old.setStatus(certStatusSyncDO.getStatus());
                // The fetched row, with its stored identity, is passed back for writing, so the
                // write targets that row rather than the incoming object.
                daoTemplate.insertORUpdate(old);
            } else {
                // No row exists for this cert yet, so the incoming object is inserted as it is.
                daoTemplate.insert(certStatusSyncDO);
            }
        } catch (Exception e) {
            throw new DAOException("批量保存待同步证书状态时数据库异常", e);
        }
    }

    /**
     * 
     * 根据状态查询同步状态列表
     * 
     * @param status
     * @return
     */
    public List<CertStatusSyncDO> queryCertStatSyncForlist(int status) {
        List<CertStatusSyncDO> CertStatusSyncs = null;
        try {
            // Returns rows whose status equals the argument, whatever their root_cert_id.
            CertStatusSyncs = daoTemplate.query(CertStatusSyncDO.class,
                    Cnd.where("status", "=", status));

        } catch (Exception e) {
            throw new DAOException("CertStatusSyncDao查询证书发布状态列表异常，", e);
        }
        return CertStatusSyncs;
    }

    /**
     *  查询需要证书发布的状态同步列表
     * @return
     */
    public List<CertStatusSyncDO> queryPublishCert() {

        List<CertStatusSyncDO> CertStatusSyncs = null;
        try {
            // Rows with no root cert id are the ones treated as needing publication;
            // queryCACertUpdateForList takes the complementary set.
            CertStatusSyncs = daoTemplate.query(CertStatusSyncDO.class,
                    Cnd.where("root_cert_id", "IS", null));
        } catch (Exception e) {
            throw new DAOException("CertStatusSyncDao查询证书发布状态列表异常，", e);
        }
        return CertStatusSyncs;
    }

    /**
     * 
     * 查询需要进行CA更新的待同步证书列表
     * 
     * @param status
     * @return
     */
    public List<CertStatusSyncDO> queryCACertUpdateForList(int status) {
        List<CertStatusSyncDO> certStatusSyncs = null;
        try {
            // Both conditions must hold: the status must match and root_cert_id must be non-null.
            certStatusSyncs = daoTemplate.query(CertStatusSyncDO.class,
                    Cnd.where("status", "=", status).and("root_cert_id", "NOT IS", null));
        } catch (Exception e) {
            throw new DAOException("CertStatusSyncDao查询证书发布状态列表异常，", e);
        }
        return certStatusSyncs;
    }

    /**
     * 
     * 批量删除待同步的证书状态的信息
     * 
     * @param certs
     */
    public void deleteBatch(List<CertStatusSyncDO> certs) {
        try {
            // Deletes the given entity objects in one call; an empty or failing call is wrapped
            // like the other errors here.
            daoTemplate.delete(certs);
        } catch (Exception e) {
            throw new DAOException("CertStatusSyncDao批量删除证书状态信息异常", e);
        }
    }

    /**
     *  从not_confirm_cert_sync表中删除数据,可根据用户签名证书id 或者 管理员签名证书 id 删除
     * @param userSignCertId 用户签名证书的id
     * @param manageSignCertId 管理员签名证书的id
     * @return
     */
    public int deleteNotConfirmCertSync(Long userSignCertId, Long manageSignCertId) {
        try {
            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append("DELETE FROM not_confirm_cert_sync WHERE ");
            MapSqlParameterSource parameterSource = new MapSqlParameterSource();
            // With no id there is no condition for the WHERE clause, so nothing is deleted and 0
            // is returned.
            if (null == userSignCertId && null == manageSignCertId) {
                return 0;
            }
            if (null != userSignCertId && null != manageSignCertId) {
                // When both ids are given, the method calls itself twice, once with each id, and
                // adds the two results. For example, (5, 7) deletes cert_id = 5 first, then
                // manage_id = 7. A row matching both ids is removed by the first delete, so it is
                // counted only once.
                return deleteNotConfirmCertSync(userSignCertId, null) + deleteNotConfirmCertSync(null, manageSignCertId);
            }

            // From here exactly one id is non-null, so exactly one condition is appended and the
            // WHERE clause is never empty or joined.
            if (null != userSignCertId) {
                stringBuffer.append("cert_id = :certId ");
                parameterSource.addValue("certId", userSignCertId);
            }

            if (null != manageSignCertId) {
                stringBuffer.append("manage_id = :manageId");
                parameterSource.addValue("manageId", manageSignCertId);
            }

            return daoTemplate.executeSql(stringBuffer.toString(), parameterSource);
        } catch (Exception e) {
            // Wraps the error in org.nutz.dao.DaoException, not the DAOException used by the other
            // methods here, so callers that catch only DAOException will not catch this one.
            throw new DaoException("从30s超时时间表中删除数据时异常", e);
        }
    }

    /**
     * 根据根证书id 删除证书状态同步表中的待同步数据
     *
     * @param caCertId 根证书id
     */
    public void deleteDataByRootCertId(Long caCertId) {

        // Removes every pending sync row tied to the given root certificate. There is no
        // try/catch, so errors from deleteBySql reach the caller unwrapped.
        String sql = "delete from cert_status_sync where root_cert_id = :caCertId";
        MapSqlParameterSource parameterSource = new MapSqlParameterSource();
        parameterSource.addValue("caCertId", caCertId);
        daoTemplate.deleteBySql(sql, parameterSource);
    }


}
