/*
 * Persists CRL records in the crl table and reads them back. saveAndUpdate chooses insert or
 * update from the id, getNextUpdate looks at the row with the highest id, and the CRL content is
 * read by joining crl_data to crl on crl_id and filtering by CRL name.
 */
package com.ralvalor.pki.dao.crl;

import com.ralvalor.pki.config.BaseDao;
import com.ralvalor.pki.models.CrlDO;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.nutz.dao.Cnd;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.stereotype.Repository;

/**
 * crl模块数据库操作
 */
@Repository
public class CrlDao extends BaseDao {

    /**
     * 批量保存crl
     * @param list
     * @return
     */
    public List<CrlDO> insert(List<CrlDO> list){
        return daoTemplate.insert(list);
    }

    /**
     * 保存crl
     * @param crlDO
     * @return
     */
    public CrlDO insert(CrlDO crlDO){
        return daoTemplate.insert(crlDO);
    }

    public int update(CrlDO crlDO){
        return daoTemplate.update(crlDO);
    }

    public void saveAndUpdate(CrlDO crlDO) {
        // A null id marks an unsaved record, which is inserted; any other id updates the existing
        // row.
        if (null == crlDO.getId()) {
            insert(crlDO);
        }else{
            update(crlDO);
        }
    }

    public Date getNextUpdate() {
        // The subquery selects the row with the largest id, which is the most recently inserted
        // CRL.
        CrlDO crlDO = daoTemplate.fetch(CrlDO.class, Cnd.wrap("id=(select MAX(id) from crl )"));
        // An empty crl table yields the current time instead of null.
        return null == crlDO ? new Date() : crlDO.getNewUpdateTime();
    }

    /**
     * 更新crl 根据crl名字，取crlData表对应的最新数据
     * @param crlName
     * @return
     */
    public String getUpdateCrlByCrlName(String crlName){
        // The WHERE on crlId.name drops crl_data rows that have no matching crl. Descending order
        // with limit 1 keeps only the data of the highest crl id with that name.
        String sql = "SELECT crlData.data crlData " +
                "from crl_data crlData " +
                "LEFT JOIN crl crlId ON crlData.crl_id = crlId.id " +
                "WHERE crlId.name= :crlName ORDER BY crlId.id desc limit 1";
        MapSqlParameterSource parameterSource = new MapSqlParameterSource();
        parameterSource.addValue("crlName", crlName);
        List<Map<String,Object>> list =daoTemplate.queryForList(sql,parameterSource);
        // No matching row returns null instead of an empty string.
        if(0 != list.size()){
            Map<String,Object> map = list.get(0);
            return map.get("crlData").toString();
        }
        return null;
    }

    /**
     * 根据crl名字取对应的crl信息
     */
    public CrlDO getCrlDos(String crlName) {
        // No ordering is applied, so if several CRLs share the name, the database decides which
        // one comes first; null means none matched.
        Cnd cnd = Cnd.where("name", "=",crlName);
        List<CrlDO> crlDOS = daoTemplate.query(CrlDO.class,cnd);
        if (null != crlDOS && crlDOS.size() >0) {
            return crlDOS.get(0);
        }
        return null;
    }
}
