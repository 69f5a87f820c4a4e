/*
 * Inserts one CA subsystem device certificate record and returns the object from
 * daoTemplate.insert, turning any failure into a DAOException.
 */
package com.ralvalor.pki.ca.certmanager.dao;

import com.ralvalor.pki.ca.certmanager.dao.models.CaSubServerCertDO;
import com.ralvalor.pki.ca.core.exception.DAOException;
import com.ralvalor.pki.dao.BaseJdbcDao;

import org.springframework.stereotype.Repository;

@Repository
public class CaSubServerCertDao extends BaseJdbcDao {

    public CaSubServerCertDO save(CaSubServerCertDO caSubServerCertDO) {
        try {
            return daoTemplate.insert(caSubServerCertDO);
        } catch (Exception e) {
            throw new DAOException("保存CA子系统设备证书信息", e);
        }
    }
}
