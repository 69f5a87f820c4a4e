/*
 * Maps a template row, plus an extra bound column, to a TemplateDO by reading each column by name.
 */
package com.ralvalor.pki.ca.certmanager.dao.models.openapi;

import com.ralvalor.pki.ca.certmanager.dao.models.TemplateDO;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

public class TemplateRowMapper implements RowMapper<TemplateDO> {

	@Override
	public TemplateDO mapRow(ResultSet rs, int rowNum) throws SQLException {
		TemplateDO template = new TemplateDO();
		template.setId(rs.getLong("id"));
		template.setCaId(rs.getLong("ca_id"));
		template.setCode(rs.getString("code"));
		template.setName(rs.getString("name"));
		template.setType(rs.getInt("type"));
		template.setSignAlg(rs.getString("sign_alg"));
		template.setKeyAlg(rs.getInt("key_alg"));
		template.setKeySize(rs.getInt("key_size"));
		template.setMaxValidity(rs.getInt("max_validity"));
		template.setStatus(rs.getInt("status"));
		// bound is not a column of template: getRaTemplateCodes supplies it as an alias of
		// ra_template.status, so any other query that uses this mapper must also select a column
		// named bound.
		template.setBound(rs.getInt("bound"));
		template.setCustomizeDn(rs.getString("customize_dn"));
		return template;
	}
}
