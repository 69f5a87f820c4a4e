/*
 * Stores and reads certificate templates, the links between templates and their extensions, and
 * each template's link to a CRL template, using the daoTemplate inherited from BaseJdbcDao. Some
 * queries use Nutz Cnd conditions on entity properties; others use hand-written SQL with named
 * parameters. Templates are either built-in (inner), looked up by type and key algorithm, or
 * user-defined, which are paged, named and checked for duplicate names. To create a template, a
 * caller gets a number from incrTemplateCode, inserts the row with saveTemplate, then inserts its
 * extension links with saveTemplateExtensions. Most methods wrap failures in DAOException, so
 * callers see one exception type.
 */
package com.ralvalor.pki.ca.certmanager.dao;

import com.ralvalor.pki.ca.certmanager.dao.dto.TemplateListDTO;
import com.ralvalor.pki.ca.certmanager.dao.models.ExtensionDO;
import com.ralvalor.pki.ca.certmanager.dao.models.TemplateCodeDO;
import com.ralvalor.pki.ca.certmanager.dao.models.TemplateDO;
import com.ralvalor.pki.ca.certmanager.dao.models.TemplateExtensionDO;
import com.ralvalor.pki.ca.core.common.PageInfo;
import com.ralvalor.pki.ca.core.enums.TemplateStatusEnum;
import com.ralvalor.pki.ca.core.exception.DAOException;
import com.ralvalor.pki.dao.BaseJdbcDao;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.nutz.dao.Cnd;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.stereotype.Repository;

/**
 * The class declares no fields of its own; all database access goes through the inherited
 * daoTemplate.
 */
@Repository
public class TemplateDao extends BaseJdbcDao {

    /**
     * 基本信息查询
     */
    public PageInfo queryTemplates(TemplateDO query, int pageNo, int pageSize) {

        // The count query and the page query share the same fromSql, so the total and the rows
        // come from the same filtered set.
        StringBuilder countSql = new StringBuilder("SELECT COUNT(0)");
        StringBuilder selectSql = new StringBuilder();
        // The aliases match TemplateListDTO properties for BeanPropertyRowMapper, e.g.
        // cert_patterm becomes certPatterm. crlTempId and crlTempName come from the joined
        // crl_template row.
        selectSql.append("SELECT t.`id` AS id, t.`code` AS code,t.`ca_id` AS caId, t.`name` AS name, " +
                "t.`type` AS type , t.`cert_patterm` AS certPatterm, " +
                "t.`sign_alg` AS signAlg,t.`status` AS status,b.`id` AS crlTempId, b.`crl_temp_name` AS crlTempName");
        StringBuilder fromSql = new StringBuilder();
        MapSqlParameterSource params = new MapSqlParameterSource();
        // The inner subquery keeps only non-inner templates. It selects gmt_create so the outer
        // ORDER BY can use it. The filters below are appended inside it before it is closed.
        fromSql.append(" FROM (SELECT a.`id`, a.`code`, a.`name`, a.`ca_id`, a.`type`  , a.`cert_patterm` ," +
                " a.`sign_alg`,a.`status` ,a.`crl_temp_id` ,a.`gmt_create`" +
                "FROM template a WHERE  a.`is_inner` = " + TemplateDO.InnerTypeEnum.NO.getValue());

        //模板名称
        if (StringUtils.isNotBlank(query.getName())) {
            fromSql.append(" AND a.`name` LIKE :tempName ");
            // The name is wrapped in % for a substring match, so "web" becomes "%web%". Any % or _
            // in the name also acts as a wildcard.
            params.addValue("tempName", "%" + query.getName() + "%");
        }
        //模板类型
        if (null != query.getType()) {
            fromSql.append(" AND a.type = :tempType");
            params.addValue("tempType", query.getType());
        }
        //状态
        if (null != query.getStatus()) {
            fromSql.append(" AND a.status = :tempStatus");
            params.addValue("tempStatus", query.getStatus());
        }
        //CRL编号
        if (null != query.getCrlTempId()) {
            fromSql.append(" AND a.crl_temp_id = :crlTempId");
            params.addValue("crlTempId", query.getCrlTempId());
        }
        //是否开启CRL
        if (null != query.getOpenCrl()) {
            fromSql.append(" AND a.open_crl = :openCrl");
            // open_crl is stored as an integer, so the Boolean filter is bound as 1 or 0.
            params.addValue("openCrl", query.getOpenCrl() ? 1 : 0);
        }
        if (null != query.getCaId()) {

            fromSql.append(" AND a.ca_id = :caId");
            params.addValue("caId", query.getCaId());
        }

        // The LEFT JOIN keeps templates with no linked CRL template; for them the CRL columns come
        // back null.
        fromSql.append(" ) t LEFT JOIN crl_template b ON t.crl_temp_id = b.id  ");

        StringBuilder orderSql = new StringBuilder();

        orderSql.append(" ORDER BY t.gmt_create DESC");
        // fromSql is copied here, before the append at the next step puts ORDER BY into fromSql
        // itself, so the count query carries no ordering.
        countSql.append(fromSql);
        //查询totalNum
        PageInfo pageInfo = new PageInfo(pageNo, pageSize, daoTemplate.queryForInt(countSql.toString(), params));
        selectSql.append(fromSql.append(orderSql));
        //分页
        selectSql.append(" LIMIT :offset, :pageSize");
        params.addValue("offset", pageInfo.getOffset());
        params.addValue("pageSize", pageInfo.getPageSize());

        pageInfo.setDatas(queryForList(selectSql.toString(), params,
                BeanPropertyRowMapper.newInstance(TemplateListDTO.class)));

        return pageInfo;
    }

    /**
     * 根据模板类型获取对应内置模板信息
     * 
     * @param type
     * @return
     */
    public TemplateDO getTemplateByType(int type, int keyAlg) {
        // Built-in templates are told apart only by type and key algorithm, so this returns the
        // single record fetched for that pair.
        Cnd cnd = Cnd.where("isInner", "=", TemplateDO.InnerTypeEnum.YES.getValue());
        cnd.and("keyAlg", "=", keyAlg);
        cnd.and("type", "=", type);

        try {
            return daoTemplate.fetch(TemplateDO.class, cnd);
        } catch (Exception e) {
            throw new DAOException("根据模板类型获取对应内置模板信息时数据库异常", e);
        }
    }

    /**
     * 根据模板编号批量获取对应扩展项信息
     * 
     * @param isInner
     * @param codes
     * @return
     */
    public Map<String, Map<ExtensionDO, TemplateExtensionDO>> getExtensionsByCodes(
                                                                                   final int isInner,
                                                                                   String... codes) {
        // The result is filled as a side effect of the row mapper, keyed by template code, then by
        // extension, with the link's critical flag and value.
        final Map<String, Map<ExtensionDO, TemplateExtensionDO>> result = new HashMap<String, Map<ExtensionDO, TemplateExtensionDO>>();
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT template.code, ext.name, ext.extn_id, ext.is_input, te.is_critical, te.value");
        sql.append(" FROM template template");
        sql.append(" JOIN template_extension te ON te.template_id = template.id");
        sql.append(" JOIN extension ext ON ext.id = te.extension_id WHERE template.is_inner = :isInner ");
        MapSqlParameterSource params = new MapSqlParameterSource();
        params.addValue("isInner", isInner);
        // A single code is bound as a plain value for an equality test; otherwise the whole list
        // is bound for IN (:codes).
        if (1 == Arrays.asList(codes).size()) {
            sql.append(" AND template.code = :codes ");
            params.addValue("codes", Arrays.asList(codes).get(0));
        } else {
            sql.append(" AND template.code IN (:codes)");
            params.addValue("codes", Arrays.asList(codes));
        }
        try {
            // The list returned by queryForList is ignored; only the side effects of the mapper on
            // result matter.
            daoTemplate.queryForList(sql.toString(), params, new RowMapper<Object>() {
                public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
                    Map<ExtensionDO, TemplateExtensionDO> extensions = null;
                    TemplateExtensionDO templateExtension = null;
                    ExtensionDO extension = null;
                    String code = null;
                    // The mapper is entered positioned on the first row and then advances the
                    // ResultSet itself with rs.next() until it is exhausted. All rows are handled
                    // in that first call, and the null it returns is discarded. Example: rows (A,
                    // x), (A, y), (B, z) give {A: {x, y}, B: {z}}.
                    do {
                        code = rs.getString("code");
                        extensions = result.get(code);
                        // The first row seen for a code creates that code's inner map; later rows
                        // for the same code add to it.
                        if (null == extensions) {
                            extensions = new HashMap<ExtensionDO, TemplateExtensionDO>();
                            result.put(code, extensions);
                        }
                        extension = new ExtensionDO();
                        extension.setExtnId(rs.getString("extn_id"));
                        extension.setName(rs.getString("name"));
                        extension.setIsInput(rs.getInt("is_input"));

                        templateExtension = new TemplateExtensionDO();
                        templateExtension.setIsCritical(rs.getInt("is_critical"));
                        templateExtension.setValue(rs.getString("value"));

                        extensions.put(extension, templateExtension);
                    } while (rs.next());
                    return null;
                }
            });
        } catch (Exception e) {
            throw new DAOException("根据模板编号批量获取对应扩展项信息时数据库异常", e);
        }
        return result;
    }

    /**
     * 根据模板编号获取非内置模板
     * 
     * @param codes
     * @return
     */
    public List<TemplateDO> getTemplatesByCodes(String... codes) {
        // Public lookups by code target user-defined templates, so isInner is fixed to false.
        return this.getTemplatesByCodes(false, codes);
    }

    /**
     * 根据模板ID获取模板
     * 
     * @param id
     * @return
     */
    public TemplateDO getTemplatesById(Long id) {
        // Looks the template up by an id condition, whereas getTemplateById passes the id straight
        // to fetch; both wrap failures the same way.
        Cnd cnd = Cnd.where("id", "=", id);

        try {
            return daoTemplate.fetch(TemplateDO.class, cnd);
        } catch (Exception e) {
            throw new DAOException("根据模板ID获取模板信息时数据库异常", e);
        }
    }

    /**
     * 根据模板编号批量获取模板信息
     * 
     * @param isInner
     * @param codes
     * @return
     */
    public List<TemplateDO> getTemplatesByCodes(boolean isInner, String... codes) {

        // The boolean is turned into the stored InnerTypeEnum value before comparison.
        Cnd cnd = Cnd.where("isInner",
                "=",
                isInner ? TemplateDO.InnerTypeEnum.YES.getValue()
                        : TemplateDO.InnerTypeEnum.NO.getValue());
        // As in getExtensionsByCodes, one code uses equality and several use IN with the array.
        if (1 == Arrays.asList(codes).size()) {
            cnd.and("code", "=", Arrays.asList(codes).get(0));
        } else {
            cnd.and("code", "IN", codes);
        }

        try {
            return daoTemplate.query(TemplateDO.class, cnd);
        } catch (Exception e) {
            throw new DAOException("根据模板编号批量获取模板信息时数据库异常", e);
        }
    }

    /**
     * 根据模板类型获取模板列表
     * 
     * @param type
     * @param caId
     * @return
     */
    public List<TemplateDO> getTemplatesByType(int type, Long caId) {

        // Only user-defined templates in NORMAL status are returned. A null caId drops the CA
        // filter, so templates of every CA match.
        Cnd cnd = Cnd.where("isInner", "=", TemplateDO.InnerTypeEnum.NO.getValue());
        if (null != caId) {
            cnd.and("ca_id", "=", caId);
        }
        cnd.and("type", "=", type);
        cnd.and("status", "=", TemplateStatusEnum.NORMAL.getValue());
        try {
            return daoTemplate.query(TemplateDO.class, cnd);
        } catch (Exception e) {
            throw new DAOException("根据模板类型获取模板列表时数据库异常", e);
        }
    }

    /**
     * 更新模板基本信息
     * 
     * @param template
     */
    public void updateTemplate(TemplateDO template) {

        try {
            //非空字段进行更新
            daoTemplate.updateIgnoreNull(template);
        } catch (Exception e) {
            throw new DAOException("更新模板信息时数据库异常", e);
        }
    }

    /**
     * 删除模板
     * 
     * @param id
     */
    public void deleteTemplate(long id) {

        try {
            // The template row is removed first and its extension links second. If the first
            // delete throws, the links are not touched.
            daoTemplate.delete(TemplateDO.class, id);
            //删除模板扩展子项对应关系
            MapSqlParameterSource params = new MapSqlParameterSource("templateId", id);
            daoTemplate.deleteBySql("DELETE FROM template_extension WHERE template_id = :templateId", params);
        } catch (Exception e) {
            throw new DAOException("删除模板信息时数据库异常", e);
        }
    }

    /**
     * 获取最新编号
     * 
     * @return
     */
    public long incrTemplateCode() {

        try {
            //获取模板编号
            TemplateCodeDO templateCode = new TemplateCodeDO();
            templateCode.setGmtCreate(new Date());
            daoTemplate.insert(templateCode);
            return templateCode.getId();
        } catch (Exception e) {
            throw new DAOException("获取最新模板编号时数据库异常", e);
        }
    }

    /**
     * 根据ID查询模板信息
     * 
     * @param id
     * @return
     */
    public TemplateDO getTemplateById(Long id) {

        try {
            return daoTemplate.fetch(TemplateDO.class, id);
        } catch (Exception e) {
            throw new DAOException("根据ID查询模板信息时数据库异常", e);
        }
    }

    /**
     * 获取模板扩展项对应数据库ID
     * 
     * @param oids
     * @return
     */
    public Map<String, Long> getExtensionIdByOID(List<String> oids) {

        try {
            Map<String, Long> result = new HashMap<String, Long>();
            // OIDs with no matching extension row are absent from the returned map, so callers get
            // OID to database id only for known extensions.
            List<ExtensionDO> extensions = daoTemplate
                    .query(ExtensionDO.class, Cnd.where("extnId",
                            "IN", oids));
            for (ExtensionDO item : extensions) {
                result.put(item.getExtnId(), item.getId());
            }
            return result;
        } catch (Exception e) {
            throw new DAOException("根据OID列表获取数据库ID时数据库异常", e);
        }
    }

    /**
     * 模板入库
     * 
     * @param template
     * @return
     */
    public TemplateDO saveTemplate(TemplateDO template) {

        try {
            // Returns the object handed back by insert, which the caller uses for the new
            // template's id when linking extensions.
            TemplateDO templateDO = daoTemplate.insert(template);
            return templateDO;
        } catch (Exception e) {
            throw new DAOException("保存模板时数据库异常", e);
        }
    }

    /**
     * 保存模板扩展子项关联信息
     * 
     * @param list
     */
    public void saveTemplateExtensions(List<TemplateExtensionDO> list) {

        try {
            // Each TemplateExtensionDO must already carry the id of a saved template, e.g. one
            // returned by saveTemplate.
            daoTemplate.insert(list);
            return;
        } catch (Exception e) {
            throw new DAOException("保存模板扩展项关系时数据库异常", e);
        }
    }

    /**
     * 删除模板扩展子项关联信息
     * 
     * @param templateId
     */
    public void deleteTemplateExtensionByTemplateId(long templateId) {

        try {
            // This is the same statement deleteTemplate runs. It lets a caller clear a template's
            // links before saving a new set with saveTemplateExtensions.
            String sql = "DELETE FROM template_extension WHERE template_id = :templateId";
            daoTemplate.deleteBySql(sql, new MapSqlParameterSource("templateId", templateId));
            return;
        } catch (Exception e) {
            throw new DAOException("根据模板Id删除模板扩展项关系时数据库异常", e);
        }
    }

    /**
     * 检查模板名称是否重复
     * 
     * @param name
     * @return
     */
    public boolean checkTemplateNameExist(String name) {

        // Only user-defined templates are compared, so a built-in template with the same name does
        // not count as a duplicate. Exceptions here are not wrapped.
        Cnd cnd = Cnd.where("name", "=", name).and("isInner", "=", TemplateDO.InnerTypeEnum.NO.getValue());
        return daoTemplate.count(TemplateDO.class, cnd) > 0;
    }

    /**
     * 获取开启CRL的模板ID
     */
    public List<Long> getOpenCrlTemplateId() {
        try {
            // Only built-in templates with CRL turned on are listed. The query takes no
            // parameters, so null is passed for them.
            String sql = "SELECT id  FROM template WHERE is_inner = 1 AND open_crl = 1";
            return daoTemplate.queryColumnLongForList(sql, null, "id");
        } catch (final EmptyResultDataAccessException e) {
            // An empty result is reported as null rather than an empty list. Other exceptions
            // propagate unwrapped.
            return null;
        }
    }

    /**
     * 关联crl模板
     */
    public int updateLinkCrlTemplate(long certTempId, long crlTempId) {

        try {
            MapSqlParameterSource paramSource = new MapSqlParameterSource();
            paramSource.addValue("crlTempId", crlTempId);
            paramSource.addValue("certTempId", certTempId);

            // Returns the number of rows updated, which is 0 when no template has certTempId.
            String sql = "update template set crl_temp_id = :crlTempId where id= :certTempId ";
            return daoTemplate.update(sql, paramSource);
        } catch (Exception e) {
            throw new DAOException("证书模板关联CRL模板异常", e);
        }
    }

    /**
     * Returns the crl_temp_id column of the template with the given id, read as an int and widened
     * to long. Database failures become DAOException.
     */
    public long getCrlTempIdByCertTempId(long certTempId) {

        try {
            MapSqlParameterSource paramSource = new MapSqlParameterSource();
            paramSource.addValue("certTempId", certTempId);

            String sql = "select crl_temp_id from template where id= :certTempId ";
            long id = daoTemplate.queryForInt(sql, paramSource);
            return id;
        } catch (Exception e) {
            throw new DAOException("根据证书模板编号获取CRL模板编号异常", e);
        }
    }

    /**
     * 通过crl_id获取template_id
     * 
     * @param crlId
     * @return
     */
    public List<Long> getAllTemplateIdByCrlTemplateId(Long crlId) {
        try {
            // No is_inner filter is applied, so both built-in and user-defined templates linked to
            // the CRL template are returned.
            String sql = "select id from template where crl_temp_id=:crlId";
            MapSqlParameterSource parameterSource = new MapSqlParameterSource();
            parameterSource.addValue("crlId", crlId);
            return daoTemplate.queryColumnLongForList(sql, parameterSource, "id");
        } catch (Exception e) {
            throw new DAOException("通过crl_id获取template_id异常", e);
        }

    }

    /**
     * 通过模板id获取该模板证书数量
     * 
     * @param templateIds
     * @return
     */
    public Long getTemplateCertCount(List<Long> templateIds) {

        // The same named list is bound into all four subqueries. Example: 2 rows in cert, 1 in
        // revoked_cert, 0 in outdate_cert and 3 in archive_cert give 6.
        try {
            //统计cert、revoked_cert、outdate_cert、archive_cert四个证书表中的数量之和
            String sql = "select sum(a) from (select count(0) a from cert"
                    + " where template_id in ( :templateIds) union all select count(0) a from "
                    + "revoked_cert where template_id in ( :templateIds) union all select count(0) a from "
                    + "outdate_cert where template_id in ( :templateIds) union all select count(0) a from "
                    + "archive_cert where template_id in ( :templateIds) ) b ";
            MapSqlParameterSource parameterSource = new MapSqlParameterSource();
            parameterSource.addValue("templateIds", templateIds);
            return daoTemplate.queryForLong(sql, parameterSource);
        } catch (Exception e) {
            throw new DAOException("通过模板id获取该模板证书数量异常", e);
        }
    }
}
