/*
 * Finds the id of the newest CA certificate in ca_cert, fetches a CA certificate by id, and
 * inserts new ones. getCaCertId followed by getCaCert yields the current CA certificate.
 */
package com.ralvalor.pki.ra.manager.dao;

import com.ralvalor.pki.dao.BaseJdbcDao;
import com.ralvalor.pki.ra.manager.dao.model.CaCertDO;

import org.nutz.dao.Cnd;
import org.springframework.stereotype.Repository;

@Repository
public class CaServerDao extends BaseJdbcDao {

    /**
     * 获取最新CA证书的id
     * @return
     */
    public long getCaCertId(){
        // Newest means the row with the largest gmt_create. The query has no placeholders, hence
        // the null parameter source.
        String sql = "select id from ca_cert where gmt_create = (select MAX(gmt_create) from ca_cert)";
        return daoTemplate.queryForLong(sql, null);
    }

    /**
     * 根据ID获取CA证书信息
     * @param id    CA证书Id
     * @return
     */
    public CaCertDO getCaCert(long id){
        return daoTemplate.fetch(CaCertDO.class, Cnd.where("id", "=", id));
    }

    /**
     * 保存CA证书信息
     * @param caCertDO
     * @return
     */
    public CaCertDO insertCaCertInfo(CaCertDO caCertDO){
        return daoTemplate.insert(caCertDO);
    }
}
