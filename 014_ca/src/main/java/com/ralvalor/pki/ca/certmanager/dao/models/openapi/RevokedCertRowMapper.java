/*
 * Maps a row of the revoked_cert table to a RevokedCertDO, using the same column set as
 * OutdateCertRowMapper.
 */
package com.ralvalor.pki.ca.certmanager.dao.models.openapi;

import com.ralvalor.pki.ca.certmanager.dao.models.RevokedCertDO;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

public class RevokedCertRowMapper implements RowMapper<RevokedCertDO> {

	@Override
	public RevokedCertDO mapRow(ResultSet rs, int rowNum) throws SQLException {
		RevokedCertDO cert = new RevokedCertDO();
		// Every column named here must be in the query's select list, or the getter throws
		// SQLException; the DAO selects revoked_cert.* to meet this.
		cert.setId(rs.getLong("id"));
        cert.setCaCertId(rs.getLong("ca_cert_id"));
        cert.setPairCertId(rs.getLong("pair_cert_id"));
        cert.setType(rs.getInt("type"));
        cert.setTemplateId(rs.getLong("template_id"));
        cert.setSn(rs.getString("sn"));
        cert.setIssuer(rs.getString("issuer"));
        cert.setSubject(rs.getString("subject"));
        cert.setBeforeTime(rs.getDate("before_time"));
        cert.setAfterTime(rs.getDate("after_time"));
        cert.setSignAlg(rs.getString("sign_alg"));
		return cert;
	}

}
