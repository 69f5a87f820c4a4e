/*
 * Saves cert_data rows in bulk and reads the data row of a cert by joining cert_data to cert on
 * their shared id.
 */
package com.ralvalor.pki.dao.cert;

import com.ralvalor.pki.config.BaseDao;
import com.ralvalor.pki.models.CertDataDO;

import java.util.List;

import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.stereotype.Repository;

@Repository
public class CertDataDao extends BaseDao {

    public void batchSave(List<CertDataDO> list) {
        daoTemplate.insert(list);
    }

    /**
     * When no row matches, an empty CertDataDO is returned instead of null, so callers must check
     * its fields rather than test for null.
     */
    public CertDataDO queryCertDataBySn(String sn) {
        String sql = "SELECT cd.* from cert_data cd ,cert c WHERE cd.id = c.id AND c.sn = :sn";
        MapSqlParameterSource parameterSource = new MapSqlParameterSource();
        parameterSource.addValue("sn", sn);
        try {
            return daoTemplate.queryForObject(sql, parameterSource,
                BeanPropertyRowMapper.newInstance(CertDataDO.class));
        } catch (EmptyResultDataAccessException e) {
            logger.debug(e.toString());
            // 查询不到结果时，返回一个空对象
            return new CertDataDO();
        }
    }

}
