/*
 * Writes crl_data rows holding CRL content. Updates are matched by the owning crl_id rather than
 * the row id, and old rows are purged by a gmt_create cutoff.
 */
package com.ralvalor.pki.dao.crl;

import com.ralvalor.pki.config.BaseDao;
import com.ralvalor.pki.models.CrlDataDO;

import java.util.List;

import org.nutz.dao.Cnd;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.stereotype.Repository;

/**
 * @Description: crl数据管理
 */
@Repository
public class CrlDataDao extends BaseDao {

    public void insert(List<CrlDataDO> list){
        daoTemplate.insert(list);
    }

    public CrlDataDO insert(CrlDataDO crlDataDO) {
        return daoTemplate.insert(crlDataDO);
    }

    public int update(CrlDataDO crlDataDO) {
        // Every crl_data row that has this crl_id gets the new data and timestamp; the result is
        // the count reported by executeSql.
        String sql = "UPDATE crl_data SET data = :data, gmt_create = :gmtCreate WHERE crl_id = :crlId ";
        MapSqlParameterSource parameterSource = new MapSqlParameterSource();
        parameterSource.addValue("data", crlDataDO.getData());
        parameterSource.addValue("gmtCreate", crlDataDO.getGmtCreate());
        parameterSource.addValue("crlId", crlDataDO.getCrlId());
        return daoTemplate.executeSql(sql, parameterSource);
    }

    public int clearByTime(String time){
        // The cutoff is inclusive, so rows created exactly at the given time are removed as well.
        return daoTemplate.clear(CrlDataDO.class,Cnd.where("gmt_create","<=",time));
    }
}
