/*
 * Reads and writes certificate templates, their extension links and their links to CRL templates.
 * Most methods wrap any exception in a DAOException. The paged listing builds named-parameter SQL
 * by hand, while single-table lookups use Cnd conditions on mapped model classes. Many queries
 * split templates by the is_inner flag: built-in ones are fetched by type, and user-defined ones
 * are listed, name-checked and batch-loaded. template_extension rows point to a template by
 * template_id, and deleteTemplate removes the template row together with those links.
 */
package com.ralvalor.pki.ca.certmanager.dao;

import com.ralvalor.pki.ca.certmanager.dao.models.ExtensionDO;
import com.ralvalor.pki.ca.certmanager.dao.models.TemplateCodeDO;
import com.ralvalor.pki.ca.certmanager.dao.models.TemplateDO;
import com.ralvalor.pki.ca.certmanager.dao.models.TemplateExtensionDO;
import com.ralvalor.pki.ca.certmanager.service.template.bean.TemplateListVO;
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
 * 模板相关DAO
 */
@Repository
public class TemplateDao extends BaseJdbcDao {

    /**
     * 根据查询条件查询模板列表信息
     *
     * @param query
     *            , 查询条件VO
     * @param pageNo
     *            , 分页对象(查询页)
     * @param pageSize
     *            , 分页对象(每页记录条数)
     * @return
     */
    public PageInfo queryTemplates(TemplateDO query, int pageNo, int pageSize) {
        // SQL
        StringBuilder countSql = new StringBuilder("SELECT COUNT(0)");
        StringBuilder selectSql = new StringBuilder();
        selectSql.append(
                "SELECT t.`id` AS id, t.`code` AS code, t.`name` AS name, t.`type` AS type "
                        + ", t.`cert_patterm` AS certPatterm, t.`sign_alg` AS signAlg,t.`status` AS status," +
                "b.`id` AS crlTempId, b.`crl_temp_name` AS crlTempName");
        StringBuilder fromSql = new StringBuilder();
        MapSqlParameterSource params = new MapSqlParameterSource();
        // The filters sit inside a subquery over template, so the count and the page both see the
        // same filtered rows before the CRL join. gmt_create is selected there only so the outer
        // ORDER BY can use it. is_inner is fixed to the non-built-in value, written as a literal.
        fromSql.append(" FROM (SELECT a.`id`, a.`code`, a.`name`, a.`type`  , a.`cert_patterm` , a.`sign_alg`,a" +
                ".`status` ,a.`crl_temp_id` "
                + ",a.`gmt_create`" +
                "FROM template a WHERE a.key_alg = :keyAlg "
                + "AND a.`is_inner` = " + TemplateDO.InnerTypeEnum.NO.value);
        // keyAlg is always bound, so only templates of the requested key algorithm are listed;
        // each later filter is added only when its field is set.
        params.addValue("keyAlg",query.getKeyAlg());
        // 模板名称
        if (StringUtils.isNotBlank(query.getName())) {
            fromSql.append(" AND a.`name` LIKE :tempName ");
            // The name is wrapped in % wildcards for a substring match; for example "ssl" becomes
            // "%ssl%" and matches "my-ssl-server".
            params.addValue("tempName", "%" + query.getName() + "%");
        }
        // 模板类型
        if (null != query.getType()) {
            fromSql.append(" AND a.type = :tempType");
            params.addValue("tempType", query.getType());
        }
        // 状态
        if (null != query.getStatus()) {
            fromSql.append(" AND a.status = :tempStatus");
            params.addValue("tempStatus", query.getStatus());
        }
        //关联CRL吊销信息模板
        if (null != query.getCrlTempId()) {
            fromSql.append(" AND a.crl_temp_id = :crlTempId");
            params.addValue("crlTempId", query.getCrlTempId());
        }
        //是否开通吊销设置
        if (null != query.getOpenCrl()) {
            fromSql.append(" AND a.open_crl = :openCrl");
            params.addValue("openCrl", query.getOpenCrl());
        }
        // The LEFT JOIN keeps templates with no linked CRL template; for those, crlTempId and
        // crlTempName come back null.
        fromSql.append(" ) t LEFT JOIN crl_template b ON t.crl_temp_id = b.id  ");
        StringBuilder orderSql = new StringBuilder();
        orderSql.append(" ORDER BY t.gmt_create DESC");// 排序

        // The count is built from the filter SQL before ORDER BY is appended to it. The total must
        // be known first because PageInfo is built from it and supplies the offset.
        countSql.append(fromSql);
        PageInfo pageInfo = new PageInfo(pageNo, pageSize,
                daoTemplate.queryForInt(countSql.toString(), params));
        // This appends ORDER BY to fromSql itself, which does not affect the count because
        // countSql already holds its own copy of the text.
        selectSql.append(fromSql.append(orderSql));
        selectSql.append(" LIMIT :offset, :pageSize");
        // offset and pageSize come from PageInfo rather than the raw arguments, so LIMIT uses
        // whatever values it derives from pageNo, pageSize and the total.
        params.addValue("offset", pageInfo.getOffset());
        params.addValue("pageSize", pageInfo.getPageSize());
        // BeanPropertyRowMapper matches column aliases such as certPatterm and crlTempName to
        // TemplateListVO properties by name.
        pageInfo.setDatas(queryForList(selectSql.toString(), params, BeanPropertyRowMapper
                .newInstance(TemplateListVO.class)));
        return pageInfo;
    }

    /**
     * 根据模板类型获取对应内置模板信息
     *
     * @param type
     *            , 模板类型
     * @param keyAlg
     *            , 密钥算法类型
     * @return
     */
    public TemplateDO getTemplateByType(int type, int keyAlg) {
        // Only built-in templates of the given key algorithm and type match; the conditions name
        // TemplateDO properties rather than columns.
        Cnd cnd = Cnd.where("isInner", "=", TemplateDO.InnerTypeEnum.YES.value);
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
     * @param codes
     *            , 模板编号列表
     * @return
     */
    public Map<String, Map<ExtensionDO, TemplateExtensionDO>> getExtensionsByCodes(
            int isInner, String... codes) {
        // Keyed by template code, then by extension, with each extension mapped to its critical
        // flag and value on that template. It is filled from inside the row callback, not from the
        // query's return value.
        final Map<String, Map<ExtensionDO, TemplateExtensionDO>> result = new HashMap<String, Map<ExtensionDO, TemplateExtensionDO>>();
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT template.code, ext.name, ext.extn_id, ext.is_input, te.is_critical, te.value");
        sql.append(" FROM template template");
        sql.append(" JOIN template_extension te ON te.template_id = template.id");
        sql.append(" JOIN extension ext ON ext.id = te.extension_id");
        // isInner selects built-in or user-defined templates, and codes without any extension rows
        // get no entry in the result.
        sql.append(" WHERE template.is_inner = :isInner AND template.code IN (:codes)");

        MapSqlParameterSource params = new MapSqlParameterSource();
        params.addValue("isInner", isInner);
        params.addValue("codes", Arrays.asList(codes));

        try {
            // The callback runs on the first row and then walks the rest of the result set itself
            // with rs.next(), so one call consumes every row.
            daoTemplate.queryForList(sql.toString(), params, new RowMapper<Object>() {
                @Override
                public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
                    Map<ExtensionDO, TemplateExtensionDO> extensions = null;
                    TemplateExtensionDO templateExtension = null;
                    ExtensionDO extension = null;

                    String code = null;
                    // 在首行回调中遍历整个结果集, 按模板编号归组
                    do {
                        code = rs.getString("code");
                        extensions = result.get(code);
                        if (null == extensions) {
                            extensions = new HashMap<ExtensionDO, TemplateExtensionDO>();
                            result.put(code, extensions);
                        }

                        // A new ExtensionDO is built for each row, holding only the OID, name and
                        // input flag; its database id is not read.
                        extension = new ExtensionDO();
                        extension.setExtnId(rs.getString("extn_id"));
                        extension.setName(rs.getString("name"));
                        extension.setIsInput(rs.getInt("is_input"));

                        templateExtension = new TemplateExtensionDO();
                        templateExtension.setIsCritical(rs.getInt("is_critical"));
                        templateExtension.setValue(rs.getString("value"));
                        extensions.put(extension, templateExtension);
                    } while (rs.next());
                    // The null return is discarded; the data is already in result.
                    return null;
                }
            });
            return result;
        } catch (Exception e) {
            throw new DAOException("根据模板编号批量获取对应扩展项信息时数据库异常", e);
        }
    }

    /**
     * 根据模板编号批量查询对应非内置模板信息
     *
     * @param codes
     *            , 模板编号列表
     * @return
     */
    public List<TemplateDO> getTemplatesByCodes(String... codes) {
        // Defaults to user-defined templates; the overload with true returns built-in ones.
        return getTemplatesByCodes(false, codes);
    }

    public List<TemplateDO> getTemplatesByCodes(boolean isInner, String... codes) {
        // The boolean is turned into the InnerTypeEnum value stored in is_inner.
        Cnd cnd = Cnd.where("isInner", "=", isInner ? TemplateDO.InnerTypeEnum.YES.value : TemplateDO.InnerTypeEnum.NO.value);
        cnd.and("code", "IN", codes);
        try {
            return daoTemplate.query(TemplateDO.class, cnd);
        } catch (Exception e) {
            throw new DAOException("根据模板编号批量获取模板信息时数据库异常", e);
        }
    }

    /**
     * 根据模板类型获取模板信息列表
     *
     * @param type
     *            , 模板类型
     * @param keyAlg
     *            , 密钥算法类型
     * @return
     */
    public List<TemplateDO> getTemplatesByType(int type, int keyAlg) {
        // Unlike getTemplateByType, this lists user-defined templates only, and only those in
        // NORMAL status.
        Cnd cnd = Cnd.where("isInner", "=", TemplateDO.InnerTypeEnum.NO.value);
        cnd.and("keyAlg", "=", keyAlg);
        cnd.and("type", "=", type);
        cnd.and("status", "=", TemplateStatusEnum.NORMAL.value);
        try {
            return daoTemplate.query(TemplateDO.class, cnd);
        } catch (Exception e) {
            throw new DAOException("根据模板类型获取模板列表时数据库异常", e);
        }
    }

    /**
     * 更新证书模板信息, 为空的信息不更新
     *
     * @param template
     *            , 待更新信息模板对象
     */
    public void updateTemplate(TemplateDO template) {
        try {
            daoTemplate.updateIgnoreNull(template);
        } catch (Exception e) {
            throw new DAOException("更新模板信息时数据库异常", e);
        }
    }

    /**
     * 删除模板信息, 删除时需要同时删除模板(多表)信息
     *
     * @param id
     *            , 模板编号
     */
    public void deleteTemplate(long id) {
        try {
            // The template row is removed first, then its links in template_extension. If the
            // first delete throws, the links stay in place and the error surfaces as a
            // DAOException.
            daoTemplate.delete(TemplateDO.class, id);

            MapSqlParameterSource params = new MapSqlParameterSource("templateId", id);
            daoTemplate.deleteBySql("DELETE FROM template_extension WHERE template_id = :templateId", params);
        } catch (Exception e) {
            throw new DAOException("删除模板信息时数据库异常", e);
        }
    }

    /**
     * 获取最新的模板编号
     *
     * @return
     */
    public long incrTemplateCode() {
        try {
            // Each call inserts a new template_code row and returns the id read back from it, so
            // each call yields a fresh number.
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
     *            , 模板ID
     * @return
     */
    public TemplateDO getTemplateById(Long id) {
        try {
            // A null id throws NullPointerException on unboxing, which is wrapped as a
            // DAOException like any database error.
            return daoTemplate.fetch(TemplateDO.class, id.longValue());
        } catch (Exception e) {
            throw new DAOException("根据ID查询模板信息时数据库异常", e);
        }
    }

    /**
     * 根据OID列表获取数据库ID
     *
     * @param oids
     *            , OID列表
     * @return
     */
    public Map<String, Long> getExtensionIdByOID(List<String> oids) {
        try {
            Map<String, Long> result = new HashMap<String, Long>();

            // OIDs with no matching extension row are absent from the map, so looking one up
            // returns null; if two rows share an OID, the later one wins.
            List<ExtensionDO> extensions = daoTemplate.query(ExtensionDO.class,
                    Cnd.where("extnId", "IN", oids));
            for (ExtensionDO item : extensions) {
                result.put(item.getExtnId(), item.getId());
            }

            return result;
        } catch (Exception e) {
            throw new DAOException("根据OID列表获取数据库ID时数据库异常", e);
        }
    }

    /**
     * 保存模板
     *
     * @param template
     *            , 待保存模板
     * @return
     */
    public TemplateDO saveTemplate(TemplateDO template) {
        try {
            TemplateDO templateDO = daoTemplate.insert(template);
            return templateDO;
        } catch (Exception e) {
            throw new DAOException("保存模板时数据库异常", e);
        }
    }

    /**
     * 保存模板与扩展项的关系
     *
     * @param list
     *            , 模板与扩展项的关联列表
     */
    public void saveTemplateExtensions(List<TemplateExtensionDO> list) {
        try {
            // The whole list is passed to a single insert call.
            daoTemplate.insert(list);
        } catch (Exception e) {
            throw new DAOException("保存模板扩展项关系时数据库异常", e);
        }
    }

    /**
     * 根据模板ID删除模板关联的扩展项关系
     *
     * @param templateId
     *            , 模板ID
     */
    public void deleteTemplateExtensionByTemplateId(long templateId) {
        try {
            String sql = "DELETE FROM template_extension WHERE template_id = :templateId";
            // Runs the same statement as the second step of deleteTemplate; on its own, it clears
            // a template's links while keeping the template row.
            daoTemplate.deleteBySql(sql, new MapSqlParameterSource("templateId", templateId));
        } catch (Exception e) {
            throw new DAOException("根据模板Id删除模板扩展项关系时数据库异常", e);
        }
    }

    /**
     * 检查非内置模板名称是否已存在
     *
     * @param name
     * @return
     */
    public boolean checkTemplateNameExist(String name) {
        // Only user-defined templates count, so a built-in template with the same name does not
        // block a new one. Unlike most methods, errors here are not wrapped in DAOException.
        Cnd cnd = Cnd.where("name", "=", name).and("isInner", "=", TemplateDO.InnerTypeEnum.NO.value);
        return daoTemplate.count(TemplateDO.class, cnd) > 0;
    }

    /**
     * 获取开通吊销设置的内置模板ID列表
     *
     * @return
     */
    public List<Long> getOpenCrlTemplateId() {
        try {
            String sql = "SELECT id  FROM template WHERE is_inner = 1 AND open_crl = 1";
            // Selects built-in templates (is_inner = 1) with revocation turned on. An
            // EmptyResultDataAccessException yields null, while any other error propagates
            // unwrapped.
            return daoTemplate.queryColumnLongForList(sql, null, "id");
        } catch (EmptyResultDataAccessException e) {
            return null;
        }
    }

    /**
     * 证书模板关联CRL模板
     *
     * @param crlTempId
     * @return
     */
    public int updateLinkCrlTemplate(long certTempId, long crlTempId) {
        try {
            MapSqlParameterSource paramSource = new MapSqlParameterSource();
            paramSource.addValue("crlTempId", crlTempId);
            paramSource.addValue("certTempId", certTempId);
            String sql = "update template set crl_temp_id = :crlTempId where id= :certTempId ";
            // Returns the number of rows changed, which is 0 when no template has that id;
            // crlTempId is not checked against crl_template.
            int update = daoTemplate.update(sql, paramSource);
            return update;
        } catch (Exception e) {
            throw new DAOException("证书模板关联CRL模板异常", e);
        }
    }

    /**
     * 根据证书模板编号获取CRL模板编号
     * @return
     */
    public long getCrlTempIdByCertTempId(long certTempId) {
        try {
            MapSqlParameterSource paramSource = new MapSqlParameterSource();
            paramSource.addValue("certTempId", certTempId);
            String sql = "select crl_temp_id from template where id= :certTempId ";
            // The column is read through queryForInt and widened to long.
            long id = daoTemplate.queryForInt(sql, paramSource);
            return id;
        } catch (Exception e) {
            throw new DAOException("根据证书模板编号获取CRL模板编号异常", e);
        }
    }
}
