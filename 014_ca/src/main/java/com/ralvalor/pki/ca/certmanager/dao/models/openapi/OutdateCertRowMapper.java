/*
 * Maps a row of the outdate_cert table to an OutdateCertDO. It reads the same fields as
 * CertRowMapper, but with before_time and after_time in place of not_before_time and
 * not_after_time, and with no status column.
 */
package com.ralvalor.pki.ca.certmanager.dao.models.openapi;

import com.ralvalor.pki.ca.certmanager.dao.models.OutdateCertDO;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

public class OutdateCertRowMapper implements RowMapper<OutdateCertDO> {

	@Override
	public OutdateCertDO mapRow(ResultSet rs, int rowNum) throws SQLException {
		OutdateCertDO cert = new OutdateCertDO();
		cert.setId(rs.getLong("id"));
        cert.setCaCertId(rs.getLong("ca_cert_id"));
        cert.setPairCertId(rs.getLong("pair_cert_id"));
        cert.setType(rs.getInt("type"));
        cert.setTemplateId(rs.getLong("template_id"));
        cert.setSn(rs.getString("sn"));
        cert.setIssuer(rs.getString("issuer"));
        cert.setSubject(rs.getString("subject"));
        // getDate gives null for a SQL NULL date, while the numeric ids above fall back to 0.
        cert.setBeforeTime(rs.getDate("before_time"));
        cert.setAfterTime(rs.getDate("after_time"));
        cert.setSignAlg(rs.getString("sign_alg"));
		return cert;
	}

}
