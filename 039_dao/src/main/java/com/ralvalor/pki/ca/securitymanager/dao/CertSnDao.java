/*
 * Issues serial numbers for certificates and CRLs by inserting a row into a sequence table and
 * using the id it comes back with, and also reads the highest certificate serial id.
 */
package com.ralvalor.pki.ca.securitymanager.dao;

import com.ralvalor.pki.ca.core.exception.DAOException;
import com.ralvalor.pki.ca.securitymanager.dao.model.CertSnDo;
import com.ralvalor.pki.ca.securitymanager.dao.model.CrlSnDo;
import com.ralvalor.pki.dao.BaseJdbcDao;

import java.math.BigInteger;
import java.util.Date;

import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.stereotype.Repository;

/**
 * sn号生成器
 */
@Repository
public class CertSnDao extends BaseJdbcDao{

    public void save(CertSnDo certSnDo) {
        // save is not wrapped, so database errors reach the caller as the raw exception, not
        // DAOException.
        daoTemplate.insert(certSnDo);
    }

    /**
     * 获取maxSn
     * @return maxSn
     */
    public BigInteger getMaxSn(Date date) {
        try {
            CertSnDo certSnDo = new CertSnDo(date);
            CertSnDo result = daoTemplate.insert(certSnDo) ;
            // The long id is converted through its decimal string, e.g. id 1024 becomes BigInteger
            // 1024; every call adds a row, so even serials never used are consumed.
            return new BigInteger(String.valueOf(result.getId()));
        } catch (Exception e) {
            throw new DAOException("获取最大SN时数据库异常", e);
        }
    }

    /**
     * 获取最大id
     * @return 最大id
     * @throws DAOException 获取最大id失败
     */
    public Long getMaxId() {
        try {
            String sql = "SELECT max(id) FROM cert_sn ";
            MapSqlParameterSource parameterSource = new MapSqlParameterSource();
            return queryForLong(sql, parameterSource);
        } catch (Exception e) {
            throw new DAOException("获取最大id - sn时数据库异常", e);
        }
    }

    /**
     * 获取CRL的maxSn
     * @return maxSn
     */
    public BigInteger getCrlMaxSn(Date date) {
        try {
            // CRL serials come from their own CrlSnDo rows, so their sequence runs independently
            // of certificate serials.
            CrlSnDo certSnDo = new CrlSnDo(date);
            CrlSnDo result = daoTemplate.insert(certSnDo) ;
            return new BigInteger(String.valueOf(result.getId()));
        } catch (Exception e) {
            throw new DAOException("获取最大SN时数据库异常", e);
        }
    }
}
