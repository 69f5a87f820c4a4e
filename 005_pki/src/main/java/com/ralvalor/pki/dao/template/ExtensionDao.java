/*
 * Reads the certificate extensions attached to one template by joining template,
 * template_extension and extension rows, and maps each row into an ExtensionInfo.
 */
package com.ralvalor.pki.dao.template;

import com.ralvalor.pki.common.bean.extension.ExtensionInfo;
import com.ralvalor.pki.config.BaseDao;

import java.util.List;

import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.stereotype.Repository;

@Repository
public class ExtensionDao extends BaseDao {

    /**
     * 获取模板对应的扩展项
     * @param templateId 模板ID
     */
    public List<ExtensionInfo> getExtension(Long templateId){
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT ext.name, ext.oid, ext.is_input,template_ext.is_critical,template_ext.value ");
        sql.append("FROM template ");
        // These are inner joins, so a template with no linked extensions, or a missing template
        // id, gives an empty list rather than an error.
        sql.append("JOIN template_extension template_ext ON template.id = template_ext.template_id ");
        sql.append("JOIN extension ext ON template_ext.extension_id = ext.id ");
        sql.append("WHERE template.id = :templateId ");
        MapSqlParameterSource params = new MapSqlParameterSource();
        params.addValue("templateId", templateId);
        // BeanPropertyRowMapper fills ExtensionInfo by matching column names such as is_critical
        // to bean properties; the raw RowMapper cast lets the untyped mapper be passed through.
        return daoTemplate.queryForList(sql.toString(),params, (RowMapper) BeanPropertyRowMapper.newInstance(ExtensionInfo.class));
    }
}
