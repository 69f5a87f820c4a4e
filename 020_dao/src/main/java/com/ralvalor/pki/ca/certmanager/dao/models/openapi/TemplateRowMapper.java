/*
 * Builds a TemplateDO from the current result-set row by reading each column by name and passing
 * it to the matching setter.
 */
package com.ralvalor.pki.ca.certmanager.dao.models.openapi;

import com.ralvalor.pki.ca.certmanager.dao.models.TemplateDO;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

/**
 * @Description: 证书模板rowmapper映射
 */
public class TemplateRowMapper implements RowMapper<TemplateDO> {
    @Override
    public TemplateDO mapRow(ResultSet rs, int rowNum) throws SQLException {
        TemplateDO template = new TemplateDO();
        template.setId(rs.getLong("id"));
        template.setCode(rs.getString("code"));
        template.setName(rs.getString("name"));
        // getInt and getLong return 0 for SQL NULL, so a null type or key size reads as 0.
        template.setType(rs.getInt("type"));
        template.setSignAlg(rs.getString("sign_alg"));
        template.setKeyAlg(rs.getInt("key_alg"));
        template.setKeySize(rs.getInt("key_size"));
        template.setMaxValidity(rs.getInt("max_validity"));
        template.setStatus(rs.getInt("status"));
        // bound is supplied by an alias for ra_template.status, so a query without that column
        // makes this read throw SQLException.
        template.setBound(rs.getInt("bound"));
        template.setCustomizeDn(rs.getString("customize_dn"));
        return template;
    }
}
