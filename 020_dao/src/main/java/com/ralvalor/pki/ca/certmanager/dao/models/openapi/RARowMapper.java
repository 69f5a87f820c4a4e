/*
 * Builds a TRA from one result row of five columns; the query must expose base_dn and note, which
 * are passed to setRaBaseDn and setDesc.
 */
package com.ralvalor.pki.ca.certmanager.dao.models.openapi;

import com.ralvalor.pki.ca.certmanager.dao.models.ra.TRA;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

public class RARowMapper implements RowMapper<TRA> {

    @Override
    public TRA mapRow(ResultSet rs, int rowNum) throws SQLException {
        TRA ra = new TRA();
		ra.setId(rs.getLong("id"));
		ra.setName(rs.getString("name"));
		ra.setRaBaseDn(rs.getString("base_dn"));
		ra.setIp(rs.getString("ip"));
		ra.setDesc(rs.getString("note"));
		return ra;
    }

}
