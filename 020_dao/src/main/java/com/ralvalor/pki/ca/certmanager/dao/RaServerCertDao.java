/*
 * Inserts an RA server certificate mapping through the object mapper, returning its result and
 * wrapping any failure in DAOException.
 */
package com.ralvalor.pki.ca.certmanager.dao;

import com.ralvalor.pki.ca.certmanager.dao.models.RaServerCertDO;
import com.ralvalor.pki.ca.core.exception.DAOException;
import com.ralvalor.pki.dao.BaseJdbcDao;

import org.springframework.stereotype.Repository;

@Repository
public class RaServerCertDao extends BaseJdbcDao {
    public RaServerCertDO save(RaServerCertDO raServerCertDO) {
        try {
            return daoTemplate.insert(raServerCertDO);
        } catch (Exception e) {
            throw new DAOException("保存RA服务器证书映射表", e);
        }
    }
}
