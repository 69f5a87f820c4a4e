/*
 * Stores OutdateManageCertDO records and looks them up by serial through the inherited
 * daoTemplate, wrapping every failure in a DAOException.
 */
package com.ralvalor.pki.ca.certmanager.dao;

import com.ralvalor.pki.ca.certmanager.dao.models.OutdateManageCertDO;
import com.ralvalor.pki.ca.core.exception.DAOException;
import com.ralvalor.pki.dao.BaseJdbcDao;

import java.util.List;

import org.nutz.dao.Cnd;
import org.springframework.stereotype.Repository;

@Repository
public class OutDateManagerCertDao extends BaseJdbcDao {

    public OutdateManageCertDO getOutDateManagerCertsBySn(String sn) {
        try {
            Cnd cnd = Cnd.where("sn", "=", sn);
            return daoTemplate.fetch(OutdateManageCertDO.class, cnd);
        } catch (Exception e) {
            throw new DAOException("根据sn和算法查询撤销管理证书信息异常，", e);
        }
    }

    public void saveBatch(List<OutdateManageCertDO> certList) {
        try {
            // Rows are inserted one at a time. The first failing insert ends the loop and is
            // wrapped in a DAOException, and the entries after it are not attempted.
            for (OutdateManageCertDO outdateManageCert : certList) {
                daoTemplate.insert(outdateManageCert);
            }
        } catch (Exception e) {
            throw new DAOException("OutDateManagerCertDao批量插入过期的管理证书异常，", e);
        }
    }

}
