/*
 * Reads CA certificate records from ca_cert, either by id or as the most recently created row.
 */
package com.ralvalor.pki.ra.manager.dao;

import com.ralvalor.pki.dao.BaseJdbcDao;
import com.ralvalor.pki.ra.manager.dao.model.CaCertDO;

import org.nutz.dao.Cnd;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.stereotype.Repository;

@Repository
public class CaCertDao extends BaseJdbcDao {

    /**
     * 根据caCertId获取caCert的信息
     * @param caCertId CA证书id
     * @return
     */
    public CaCertDO getCaCertInfo(long caCertId){
        return daoTemplate.fetch(CaCertDO.class, Cnd.where("id", "=", caCertId));
    }

    /**
     * 获取最新的ca证书
     * @return
     */
    public CaCertDO getNewCaCertInfo(){
        // The subquery picks the largest gmt_create, so the newest record is returned. The aliases
        // map columns onto CaCertDO properties for BeanPropertyRowMapper.
        String sql = "SELECT id AS id,cert_dn AS certDn,cert_sn AS certSn,public_key_alg AS publicKeyAlg , "
                +" private_key_length AS privateKeyLength "
                +",sign_alg AS signAlg"
                +",cert_info AS certInfo"
                +",cert_p7b AS certP7b"
                +",effective_time AS effectiveTime"
                +", failure_time AS failureTime"
                +" FROM ca_cert"
                +" WHERE gmt_create =(SELECT MAX(gmt_create) FROM ca_cert)";

        // queryForObject is inherited from BaseJdbcDao and receives null parameters because the
        // SQL has no placeholders.
        CaCertDO caCertDO = queryForObject(sql,null, BeanPropertyRowMapper.newInstance(CaCertDO.class));
        return caCertDO;
    }
}
