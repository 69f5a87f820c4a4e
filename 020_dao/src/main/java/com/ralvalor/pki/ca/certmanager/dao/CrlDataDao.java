/*
 * Writes the encoded bytes of each CRL or delta CRL into crl_data or delta_crl_data with one batch
 * insert per call. Each row id is found by the CRL's serial number in hex, in the map returned by
 * CrlDao.saveCrls or saveDrls. Those methods therefore have to run first, with the same CRL map.
 * Failures are rethrown as DAOException.
 */
package com.ralvalor.pki.ca.certmanager.dao;

import com.ralvalor.pki.ca.core.ca.util.gm.cert.CertUtil;
import com.ralvalor.pki.ca.core.ca.util.gm.cert.CrlUtil;
import com.ralvalor.pki.ca.core.exception.DAOException;
import com.ralvalor.pki.dao.BaseJdbcDao;

import java.security.cert.X509CRL;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;

import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.stereotype.Repository;

@Repository
public class CrlDataDao extends BaseJdbcDao {

    public void saveCrlDatas(Map<Integer, X509CRL> x509CRLS,Map<String, Long> map) {
        try {
            StringBuffer sqlBuffer = new StringBuffer();
            sqlBuffer.append("INSERT INTO crl_data (crl_id, data, gmt_create) VALUES( ").append(":crl_id, :data, :gmt_create )");
            // One slot per CRL, filled in key-set order; every slot is filled, so the batch has
            // exactly as many rows as the map has entries.
            MapSqlParameterSource[] parameterSources = new MapSqlParameterSource[x509CRLS.size()] ;
            int i = 0;
            for (Integer integer : x509CRLS.keySet()) {
                X509CRL x509CRL = x509CRLS.get(integer);
                MapSqlParameterSource parame = new MapSqlParameterSource();
                // If a serial is missing from the map, crl_id is bound as null and the row is
                // still sent rather than skipped.
                parame.addValue("crl_id", map.get(CrlUtil.getSnByX509Crl(x509CRL).toString(16)));
                // Encodes the CRL with CertUtil.writeObject, and the result is stored as it is in
                // the data column.
                parame.addValue("data", CertUtil.writeObject(x509CRL));
                parame.addValue("gmt_create", new Date());
                parameterSources[i++] = parame;
            }
            daoTemplate.batch(sqlBuffer.toString(), parameterSources);
        } catch (Exception e) {
            throw  new DAOException("保存cRL data数据失败",e);
        }
    }


    public void saveDrlDatas(Map<Integer, X509CRL> x509CRLMap,Map<String, Long> map) {
        try {
            StringBuffer sqlBuffer = new StringBuffer();
            sqlBuffer.append("INSERT INTO delta_crl_data (delta_crl_id, data, gmt_create) VALUES( ").append(":drl_id, :data, :gmt_create )");
            MapSqlParameterSource[] parameterSources = new MapSqlParameterSource[x509CRLMap.size()] ;
            int i = 0;
            for (Integer integer : x509CRLMap.keySet()) {
                X509CRL x509CRL = x509CRLMap.get(integer);
                Long drlId = map.get(CrlUtil.getSnByX509Crl(x509CRL).toString(16));
                // CRLs with no delta row, such as those saveDrls skipped for lack of a base CRL,
                // get no data row.
                if (drlId == null) {
                    continue;
                }
                MapSqlParameterSource parame = new MapSqlParameterSource();
                parame.addValue("drl_id", drlId);
                parame.addValue("data", CertUtil.writeObject(x509CRL));
                parame.addValue("gmt_create", new Date());
                parameterSources[i++] = parame;
            }
            // Trims the array to the filled slots. For example, 3 CRLs with one skipped leave i =
            // 2, so 2 parameter sets are sent and no null slot reaches batch.
            daoTemplate.batch(sqlBuffer.toString(), Arrays.copyOf(parameterSources, i));
        } catch (Exception e) {
            throw  new DAOException("保存dRL data数据失败",e);
        }
    }


}
