/*
 * Data access for CRL templates, their counters and their extension links, built on the inherited
 * daoTemplate. Nutz Cnd conditions drive fetch, count and paged query. Named-parameter SQL handles
 * the counter update, the extension-link delete and the single-column reads. Most methods wrap
 * failures in a DAOException whose message names the operation. checkCrlTemplateNameExist and the
 * three raw-SQL readers at the end let exceptions pass through unwrapped. Extension rows can be
 * looked up by OID or by database id, and the two lookup maps convert between them in either
 * direction.
 */
package com.ralvalor.pki.ca.certmanager.dao;

import com.ralvalor.pki.ca.certmanager.dao.models.CrlExtensionDO;
import com.ralvalor.pki.ca.certmanager.dao.models.CrlTemplateDO;
import com.ralvalor.pki.ca.certmanager.dao.models.CrlTemplateExtensionDO;
import com.ralvalor.pki.ca.core.common.PageInfo;
import com.ralvalor.pki.ca.core.exception.DAOException;
import com.ralvalor.pki.dao.BaseJdbcDao;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.nutz.dao.Cnd;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.stereotype.Repository;

/**
 * crl模板DAO
 *
 */
@Repository
public class CrlTemplateDao extends BaseJdbcDao {
    /**
     * 根据ID将crl模板证书数量加1
     *
     * @param id crl模板ID
     * @return
     */
    public int addCrlCertCount(Long id) {
        try {
            // The count is incremented inside the SQL statement, not read and then written back,
            // so two increments on the same row cannot overwrite each other. The same statement
            // refreshes gmt_modified, and the int from executeSql is returned unchanged.
            String sql = " UPDATE crl_template SET cert_count = cert_count + 1 , gmt_modified = NOW() WHERE id = :id ;";
            MapSqlParameterSource params = new MapSqlParameterSource();
            params.addValue("id", id);
            return daoTemplate.executeSql(sql, params);
        } catch (Exception e) {
            throw new DAOException("根据ID将crl模板证书数量加1数据库异常", e);
        }
    }

    /**
     * 根据CRL模板名称，查询CRL模板，
     *
     * @return 存在 true 不存在：false
     */
    public boolean checkCrlTemplateNameExist(String name) {
        // This is an exact match on the name, and any count above zero means the name is taken.
        // Database errors here are not wrapped in DAOException.
        Cnd cnd = Cnd.where("crl_temp_name", "=", name);
        return daoTemplate.count(CrlTemplateDO.class, cnd) > 0;
    }

    /**
     * 保存CRL模板数据
     *
     * @param crlTemplateDO 模板DO
     * @return Template
     */
    public CrlTemplateDO saveCrlTemplate(CrlTemplateDO crlTemplateDO) {
        try {
            return daoTemplate.insert(crlTemplateDO);
        } catch (Exception e) {
            throw new DAOException("保存crl模板时数据库异常", e);
        }
    }

    /**
     * 根据ID查询CRL模板信息
     *
     * @param id
     * @return
     */
    public CrlTemplateDO getCrlTemplateById(Long id) {
        try {
            // A null id throws NullPointerException at longValue(), and the catch below wraps that
            // as a DAOException too.
            return daoTemplate.fetch(CrlTemplateDO.class, id.longValue());
        } catch (Exception e) {
            throw new DAOException("根据ID查询crl模板信息时数据库异常", e);
        }
    }

    /**
     * 根据OID列表获取数据库ID
     *
     * @param oids oid列表
     * @return OID, DBID
     */
    public Map<String, Long> getExtensionIdByOID(List<String> oids) {
        try {
            Map<String, Long> result = new HashMap<String, Long>();
            // One IN query serves the whole list. An OID with no matching extension row is simply
            // absent from the map, so callers must check for missing keys. If two rows share an
            // OID, the id read last overwrites the earlier one.
            List<CrlExtensionDO> extensions = daoTemplate.query(CrlExtensionDO.class, Cnd.where("exten_oid", "IN", oids));
            for (CrlExtensionDO item : extensions) {
                result.put(item.getExtenOid(), item.getId());
            }

            return result;
        } catch (Exception e) {
            throw new DAOException("根据OID列表获取数据库ID时数据库异常", e);
        }
    }

    /**
     * 根据ID列表获取OID
     *
     * @param ids 数据库ID列表
     * @return DBID, OID
     */
    public Map<Long, String> getExtensionOIDByID(List<Long> ids) {
        try {
            Map<Long, String> result = new HashMap<Long, String>();

            // This has the same shape as getExtensionIdByOID with key and value swapped, and ids
            // with no row are missing from the result.
            List<CrlExtensionDO> extensions = daoTemplate.query(CrlExtensionDO.class, Cnd.where("id", "IN", ids));
            for (CrlExtensionDO item : extensions) {
                result.put(item.getId(), item.getExtenOid());
            }

            return result;
        } catch (Exception e) {
            throw new DAOException("根据ID列表获取数据库OID时数据库异常", e);
        }
    }

    /**
     * 根据CRL特证书模板ID 清理模板扩展信息
     * @param id
     */
    public void deleteExtensionByCrlTempId(Long id) {
        try {
            MapSqlParameterSource params = new MapSqlParameterSource("crl_temp_id", id);
            // Every link row of the template is removed. Calling this before
            // saveCrlTemplateExtensions replaces a template's extension set. Calling it before
            // deleteCrlTemplate leaves no link rows pointing at the removed template.
            daoTemplate.deleteBySql("DELETE FROM crl_template_extension WHERE crl_temp_id = :crl_temp_id", params);
        } catch (Exception e) {
            throw new DAOException("删除crl模板扩展信息时数据库异常", e);
        }
    }

    /**
     * 根据ID删除CRL模板
     *
     * @param id
     */
    public void deleteCrlTemplate(Long id) {
        try {
            daoTemplate.delete(CrlTemplateDO.class, id.longValue());
        } catch (Exception e) {
            throw new DAOException("删除crl模板信息时数据库异常", e);
        }
    }

    /**
     * 为CRL模板添加扩展
     *
     * @param list CRL模板扩展列表
     */
    public void saveCrlTemplateExtensions(List<CrlTemplateExtensionDO> list) {
        try {
            // The whole list goes to one insert call, so any failure surfaces as a single
            // DAOException for the whole list.
            daoTemplate.insert(list);
        } catch (Exception e) {
            throw new DAOException("保存模板扩展项关系时数据库异常", e);
        }
    }

    /**
     * 分页条件查询CRL模板列表
     *
     * @param pageNo     第几页
     * @param pageSize   每一页的大小
     * @return
     */
    public PageInfo queryCrlTemplates(CrlTemplateDO query, int pageNo, int pageSize) {
        // The always-true 1 = 1 start lets each optional filter be appended with and() whichever
        // ones are present. A blank name and a null status, algorithm or CA id are skipped, so an
        // empty query object lists every template.
        Cnd cnd = Cnd.where("1", "=", 1);

        if (StringUtils.isNotBlank(query.getCrlTempName())) {
            // This is a substring match, so a name of abc matches xabcy.
            cnd.and("crl_temp_name", "LIKE", "%" + query.getCrlTempName() + "%");
        }

        if (null != query.getCrlStatus()) {
            cnd.and("crl_status", "=", query.getCrlStatus());
        }

        if (null != query.getCrlSignAlg()) {
            cnd.and("crl_sign_alg", "=", query.getCrlSignAlg());
        }

        if (null != query.getCaId()) {
            cnd.and("ca_id", "=", query.getCaId());
        }

        // 按照创建时间 降序
        cnd.orderBy("gmt_create", "desc");

        try {
            // The total is counted with the same condition as the page query, so the record count
            // and the returned rows agree. createPager turns pageNo and pageSize into the pager
            // that limits the second query.
            PageInfo pageInfo = new PageInfo(pageNo, pageSize, daoTemplate.count(CrlTemplateDO.class, cnd));
            pageInfo.setDatas(daoTemplate.query(CrlTemplateDO.class, cnd, createPager(pageNo, pageSize)));

            return pageInfo;
        } catch (Exception e) {
            throw new DAOException("分页查询crl模板信息列表时数据库异常", e);
        }
    }

    /**
     * 查询CRL模板扩展信息列表
     *
     * @param crlTemplateId 模板ID
     * @return 结果列表
     */
    public List<CrlTemplateExtensionDO> queryTemplateExtensionByCrlTemplateId(Long crlTemplateId) {
        try {
            Cnd cnd = Cnd.where("crl_temp_id", "=", crlTemplateId);
            return daoTemplate.query(CrlTemplateExtensionDO.class, cnd);
        } catch (Exception e) {
            throw new DAOException("查询crl模板扩展信息列表时数据库异常", e);
        }
    }

    /**
     * 根据CRL模板ID获取模板状态值
     *
     * @param id 模板ID
     * @return 模板状态值，不存在返回null
     */
    public Integer getCrlTemplateStatus(Long id) {
        // These single-column reads by primary key have no try block, so database errors reach the
        // caller unwrapped.
        String sql = "select crl_status from crl_template where id = :id";

        return daoTemplate.queryForInt(sql, new MapSqlParameterSource("id", id));
    }

    /**
     * 根据CRL模板ID获取模板证书数量
     *
     * @param id 模板ID
     * @return 模板证书数量，不存在返回null
     */
    public Integer getCrlTemplateCertCount(Long id) {
        String sql = "select cert_count from crl_template where id = :id";

        return daoTemplate.queryForInt(sql, new MapSqlParameterSource("id", id));
    }

    /**
     * 获取所有的crl模板号
     *
     * @return 结果列表
     */
    public List<Long> getAllCrlTemplate() {
        String sql = "select id from crl_template";

        // No parameters are passed, and the id column of every row is read as a Long.
        return daoTemplate.queryColumnLongForList(sql, null, "id");
    }
}
