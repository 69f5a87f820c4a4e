/*
 * Maps one result row onto an OutdateCertDO for Spring JDBC queries, reading ten columns; unlike
 * CertRowMapper it reads no status and takes validity from before_time and after_time.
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
		// Numeric columns that are SQL NULL arrive as 0 through getLong and getInt.
		cert.setId(rs.getLong("id"));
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
