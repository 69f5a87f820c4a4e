/*
 * Stores the encoded form of CRLs in crl_data and of delta CRLs in delta_crl_data, each through a
 * single batched named-parameter insert. Each row's parent id is found by turning the CRL's serial
 * number into a hex string and looking it up in the supplied map. A full CRL without a matching id
 * is still written, while a delta CRL without one is skipped. Failures are rethrown as
 * DAOException.
 */
package com.ralvalor.pki.ca.certmanager.dao;

import com.ralvalor.pki.ca.core.ca.util.gm.cert.CertUtil;
import com.ralvalor.pki.ca.core.ca.util.gm.cert.CrlUtil;
import com.ralvalor.pki.ca.core.exception.DAOException;
import com.ralvalor.pki.dao.BaseJdbcDao;

import java.security.cert.X509CRL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.stereotype.Repository;

/**
 * 存储CRL data 数据
 */
@Repository
public class CrlDataDao extends BaseJdbcDao {

    /**
     *  批量存储CRL data
     * @param x509CRLS  data
     * @param map   id
     */
    public void saveCrlDatas(Map<Integer, X509CRL> x509CRLS,Map<String,Long> map){
        try {
            StringBuffer sqlBuffer = new StringBuffer();
            sqlBuffer.append("INSERT INTO crl_data (crl_id, data, gmt_create) VALUES( ")
                    .append(":crl_id, :data, :gmt_create )");
            // The array is sized to the number of CRLs and filled in iteration order, so every CRL
            // in the map becomes one batch entry.
            MapSqlParameterSource [] parameterSources = new MapSqlParameterSource[x509CRLS.size()];
            int i = 0;
            for(Integer integer : x509CRLS.keySet()){
                X509CRL x509CRL = x509CRLS.get(integer);
                MapSqlParameterSource parame = new MapSqlParameterSource();
                // The map key is the serial in radix 16, for example 255 gives "ff". If the key is
                // missing, crl_id is bound as null and the row is still inserted.
                parame.addValue("crl_id",map.get(CrlUtil.getSnByX509Crl(x509CRL).toString(16)));
                // data holds whatever CertUtil.writeObject produces for the CRL. gmt_create is
                // taken separately for each row at the moment it is built.
                parame.addValue("data",CertUtil.writeObject(x509CRL));
                parame.addValue("gmt_create",new Date());
                parameterSources[i++] = parame;
            }
            daoTemplate.batch(sqlBuffer.toString(), parameterSources);
        }catch (Exception e){
            throw new DAOException("保存cRL data数据失败", e);
        }
    }

    /**
     * 批量存储DRL data
     * @param x509CRLMap data
     * @param map id，以十六进制SN为键；没有id的DRL不保存
     */
    public void saveDrlDatas(Map<Integer, X509CRL> x509CRLMap,Map<String,Long> map) {
        try {
            StringBuffer sqlBuffer = new StringBuffer();
            sqlBuffer.append("INSERT INTO delta_crl_data (delta_crl_id, data, gmt_create) VALUES( ")
                    .append(":drl_id, :data, :gmt_create )");
            List<MapSqlParameterSource> parameterSources = new ArrayList<>();
            int i = 0;
            for (Integer integer : x509CRLMap.keySet()) {
                X509CRL x509CRL = x509CRLMap.get(integer);
                MapSqlParameterSource parame = new MapSqlParameterSource();
                String key = CrlUtil.getSnByX509Crl(x509CRL).toString(16);
                Long value = map.get(key);
                // A delta CRL with no id in the map is skipped, so the batch can hold fewer
                // entries than the input map.
                if(null == value){
                    continue;
                }
                parame.addValue("drl_id", value);
                parame.addValue("data", CertUtil.writeObject(x509CRL));
                parame.addValue("gmt_create", new Date());
                parameterSources.add(parame);
            }
            // The list is turned into an array only after filtering, so its size equals the number
            // of delta CRLs that had an id.
            daoTemplate.batch(sqlBuffer.toString(), parameterSources.toArray(new MapSqlParameterSource[parameterSources.size()]));
        } catch (Exception e) {
            throw new DAOException("保存dRL data数据失败", e);
        }
    }
}
