/*
 * Keeps revoked administrator certificates through the inherited daoTemplate: batch insert, lookup
 * by serial and key algorithm, and listing and per-row deletion of those past their end time. Each
 * method wraps failures in a DAOException.
 */
package com.ralvalor.pki.ca.certmanager.dao;

import com.ralvalor.pki.ca.certmanager.dao.models.RevokedManageCertDO;
import com.ralvalor.pki.ca.core.exception.DAOException;
import com.ralvalor.pki.dao.BaseJdbcDao;

import java.util.Date;
import java.util.List;

import org.nutz.dao.Cnd;
import org.springframework.stereotype.Repository;

/**
 * @title RevokeManagerCertDao
 */
@Repository
public class RevokeManagerCertDao extends BaseJdbcDao {

    /**
     * 批量保存被撤销的管理员证书信息
     *
     * @param certs 需要保存的管理员证书列表
     */
    public void saveBatch(List<RevokedManageCertDO> certs) {
        try {
            daoTemplate.insert(certs);
        } catch (Exception e) {
            throw new DAOException("批量保存撤销证书信息时数据库异常", e);
        }
    }

    /**
     * Both serial and key algorithm must match, so the same serial under another algorithm is a
     * different row.
     */
    public RevokedManageCertDO getRevokManagerCertsBySn(String sn, Integer keyAlg) {
        try {
            Cnd cnd = Cnd.where("sn", "=", sn).and("public_key_alg", "=", keyAlg);
            return (RevokedManageCertDO) daoTemplate.fetch(RevokedManageCertDO.class, cnd);
        } catch (Exception e) {
            throw new DAOException("根据证书序列号、密钥算法查询撤销证书信息时数据库异常", e);
        }
    }

    /**
     * 获取过期的撤销的管理员证书
     *
     * @return List<RevokedManageCertDO> 过期的撤销管理员证书
     */
    public List<RevokedManageCertDO> getExpiredRevokManageCerts() {
        try {
            // Uses a strict < on afterTime against the time of the call, so a certificate ending
            // exactly now is not listed.
            Cnd cnd = Cnd.where("afterTime", "<", new Date());
            return daoTemplate.query(RevokedManageCertDO.class, cnd);
        } catch (Exception e) {
            throw new DAOException("获取过期的撤销的管理证书列表时数据库异常", e);
        }
    }

    /**
     * 批量删除过期的撤销的管理证书
     *
     * @param revokeManageCerts 过期的撤销的管理证书列表
     */
    public void deleteBatch(List<RevokedManageCertDO> revokeManageCerts) {
        try {
            for (int i = 0; i < revokeManageCerts.size(); i++) {
                // Deletes one entity per call. A failure ends the loop, and earlier deletions are
                // not restored here.
                daoTemplate.delete(revokeManageCerts.get(i));
            }
        } catch (Exception e) {
            throw new DAOException("批量删除撤销的过期的管理证书时数据库异常", e);
        }
    }
}
