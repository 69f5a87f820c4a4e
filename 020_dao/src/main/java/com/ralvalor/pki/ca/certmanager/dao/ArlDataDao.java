/*
 * Inserts the encoded CRL into arl_data, linked to the ARL row whose id saveArls stored in the map
 * under the CRL's hex serial number.
 */
package com.ralvalor.pki.ca.certmanager.dao;

import com.ralvalor.pki.ca.core.ca.util.gm.cert.CertUtil;
import com.ralvalor.pki.ca.core.ca.util.gm.cert.CrlUtil;
import com.ralvalor.pki.ca.core.exception.DAOException;
import com.ralvalor.pki.dao.BaseJdbcDao;

import java.security.cert.X509CRL;
import java.util.Date;
import java.util.Map;

import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.stereotype.Repository;

@Repository
public class ArlDataDao extends BaseJdbcDao {

    public void saveArlDatas(X509CRL x509CRL, Map<String, Long> map) {

        try {
            StringBuffer sqlBuffer = new StringBuffer();
            sqlBuffer.append("INSERT INTO arl_data (arl_id, data, gmt_create) VALUES( ")
                    .append(":arl_id, :data, :gmt_create )");
            MapSqlParameterSource parame = new MapSqlParameterSource();
            // The key is recomputed from the same CRL exactly as in ArlDao, e.g. serial 255 gives
            // "ff". If the map has no such key, arl_id is bound as null.
            parame.addValue("arl_id", map.get(CrlUtil.getSnByX509Crl(x509CRL).toString(16)));
            parame.addValue("data", CertUtil.writeObject(x509CRL));
            parame.addValue("gmt_create", new Date());

            // A one-element batch, so each call writes a single row.
            daoTemplate.batch(sqlBuffer.toString(), new SqlParameterSource[]{parame});
        } catch (Exception e) {
            throw new DAOException("保存cRL data数据失败", e);
        }
    }
}
