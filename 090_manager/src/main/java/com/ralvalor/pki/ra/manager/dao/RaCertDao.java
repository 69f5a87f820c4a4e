/*
 * Stores and reads RA certificate rows in ra_cert, either by primary key through daoTemplate or by
 * newest creation time through SQL. Both "newest" queries compare gmt_create with the maximum over
 * the whole table and then filter by certificate type.
 */
package com.ralvalor.pki.ra.manager.dao;

import com.ralvalor.pki.dao.BaseJdbcDao;
import com.ralvalor.pki.ra.manager.dao.model.RaCertDO;
import com.ralvalor.pki.ra.manager.dto.RaServerCertDTO;

import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.stereotype.Repository;

/** 
* RA证书数据库存取类
 */
@Repository
public class RaCertDao extends BaseJdbcDao {
    
    /**
     * 通过id（别名id）查询raCert数据
     * @param id RA证书id
     * @return RA证书数据
     */
    public RaCertDO queryRaCertDataById(Long id){
        // id.longValue() throws NullPointerException for a null id before any query runs.
        return daoTemplate.fetch(RaCertDO.class, id.longValue());
    }

    /**
     * 获取最新的RA证书服务器信息
     * @param type 证书类型
     * @return ra服务器证书信息
     */
    public RaServerCertDTO getNewRaCertInfo(int type) {
        MapSqlParameterSource params = new MapSqlParameterSource();
        // The subquery takes MAX(gmt_create) across every type, so a row comes back only when the
        // newest row overall has the requested type. The aliases fit RaServerCertDTO.
        String sql = "SELECT cert_dn AS certDn, sign_alg AS signAlg ,cert_info AS certInfo, cert_p7b AS certP7b FROM ra_cert " +
                " WHERE cert_type=:type AND gmt_create =(SELECT MAX(gmt_create) FROM ra_cert)";
        params.addValue("type",type);
        RaServerCertDTO raServerCertDTO = queryForObject(sql, params, BeanPropertyRowMapper.newInstance(RaServerCertDTO.class));
        return raServerCertDTO;
    }

    /**	
     * 获取RA双证中加密证书信息 
     */
	public RaCertDO getNewRaCertInfo() {
		String sql = "SELECT id AS id,pair_cert_index AS pairCertIndex,ca_cert_id AS caCertId, cert_dn AS certDn,"
				+ "cert_sn AS certSn,cert_type AS certType ,hsm_key_index AS hsmKeyIndex ,hsm_pri_key_pin AS hsmPriKeyPin ,"
				+ "public_key_alg AS publicKeyAlg , private_key_length AS privateKeyLength ,sign_alg AS signAlg ,cert_info AS certInfo ,"
				+ "cert_p7b AS certP7b,gmt_create AS gmtCreate,gmt_update AS gmtUpdate "
				+ " FROM ra_cert WHERE cert_type = 2 AND gmt_create =(SELECT MAX(gmt_create) FROM ra_cert)";
		// The type is fixed at 2 in the SQL and nothing else is bound, so null is passed as the
		// parameter source.
		RaCertDO raCertDO = queryForObject(sql, null, BeanPropertyRowMapper.newInstance(RaCertDO.class));
		return raCertDO;
	}

    /**
     * 将新生成的ra证书存到数据库
     * @param raCertDO RA证书信息
     * @return 已保存的RA证书信息
     */
    public RaCertDO insertRaCertInfo(RaCertDO raCertDO){
        // Hands the entity to daoTemplate.insert and returns what it returns.
        return daoTemplate.insert(raCertDO);
    }
	
}
