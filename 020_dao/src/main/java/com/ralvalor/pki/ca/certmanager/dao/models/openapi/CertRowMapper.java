/*
 * Converts one JDBC result row into a CertDO by copying eleven named columns into the matching
 * setters; Spring JDBC query methods call mapRow once per row.
 */
package com.ralvalor.pki.ca.certmanager.dao.models.openapi;

import com.ralvalor.pki.ca.certmanager.dao.models.CertDO;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

public class CertRowMapper implements RowMapper<CertDO> {

    @Override
    public CertDO mapRow(ResultSet rs, int rowNum) throws SQLException {
        CertDO cert = new CertDO();
		// getLong and getInt return 0 for SQL NULL, so a missing id or pair_cert_id becomes 0, not
		// null.
		cert.setId(rs.getLong("id"));
		cert.setPairCertId(rs.getLong("pair_cert_id"));
		cert.setType(rs.getInt("type"));
		cert.setStatus(rs.getInt("status"));
		cert.setTemplateId(rs.getLong("template_id"));
		cert.setSn(rs.getString("sn"));
		cert.setIssuer(rs.getString("issuer"));
		cert.setSubject(rs.getString("subject"));
		cert.setNotBeforeTime(rs.getDate("not_before_time"));
		cert.setNotAfterTime(rs.getDate("not_after_time"));
		cert.setSignAlg(rs.getString("sign_alg"));
		return cert;
    }

}
