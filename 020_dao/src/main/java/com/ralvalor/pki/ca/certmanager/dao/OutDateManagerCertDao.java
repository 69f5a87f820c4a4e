/*
 * Reads and writes records of outdated management-class certificates through daoTemplate. It
 * fetches a single record by serial number and public-key algorithm and inserts a list of records
 * one at a time. Errors from either operation are rethrown as DAOException.
 */
package com.ralvalor.pki.ca.certmanager.dao;

import com.ralvalor.pki.ca.certmanager.dao.models.OutdateManageCertDO;
import com.ralvalor.pki.ca.core.exception.DAOException;
import com.ralvalor.pki.dao.BaseJdbcDao;

import java.util.List;

import org.nutz.dao.Cnd;
import org.springframework.stereotype.Repository;

@Repository
public class OutDateManagerCertDao extends BaseJdbcDao{

    /**
     * 根据sn，以及算法查询过期证书
     * @param sn
     * @param alg
     * @return
     */
    public OutdateManageCertDO getOutDateManagerCertsBySn(String sn,Integer alg) {
        try {
            // Yields at most one record even if several rows share the serial number and
            // algorithm.
            Cnd cnd = Cnd.where("sn", "=", sn).and("public_key_alg", "=",alg);
            return daoTemplate.fetch(OutdateManageCertDO.class,cnd);
        } catch (Exception e) {
            throw new DAOException("根据sn和算法查询撤销管理证书信息异常，", e);
        }

    }

    /**
     * 批量插入超过寿命的管理类证书
     * @param certList
     */
    public void saveBatch(List<OutdateManageCertDO> certList) {
        try {
            // Each record is a separate insert call. The loop stops at the first failure, and
            // records before it have already been passed to insert.
            for (OutdateManageCertDO  outdateManageCert : certList) {
                daoTemplate.insert(outdateManageCert);
            }
        } catch (Exception e) {
            throw new DAOException("OutDateManagerCertDao批量插入过期的管理证书异常，", e);
        }
    }

}
