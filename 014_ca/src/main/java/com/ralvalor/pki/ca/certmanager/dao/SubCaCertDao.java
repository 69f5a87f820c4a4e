/*
 * Reads and writes sub-CA certificate records through the inherited daoTemplate, mixing Nutz Cnd
 * conditions for entity fetch, update, insert and paged listing with named-parameter SQL for batch
 * data lookup and the template join. Every method except getIssueCertTypeByCertSn wraps any
 * failure in a DAOException carrying a fixed message. The paged list runs a count and a page query
 * on the same condition object.
 */
package com.ralvalor.pki.ca.certmanager.dao;

import com.ralvalor.pki.ca.certmanager.dao.models.SubCaCertDO;
import com.ralvalor.pki.ca.core.common.PageInfo;
import com.ralvalor.pki.ca.core.exception.DAOException;
import com.ralvalor.pki.dao.BaseJdbcDao;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.nutz.dao.Cnd;
import org.nutz.dao.pager.Pager;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.stereotype.Repository;

@Repository
public class SubCaCertDao extends BaseJdbcDao {
    /**
     * Looks up by exact serial number only; the entity returned by fetch is handed back unchanged,
     * including when nothing matches.
     */
    public SubCaCertDO getSubCaCert(String sn) {
        try {
            Cnd cnd = Cnd.where("sn", "=", sn);
            SubCaCertDO subCaCertDO = daoTemplate.fetch(SubCaCertDO.class, cnd);
            return subCaCertDO;
        } catch (Exception e) {
            throw new DAOException("获取序列号、密钥算法获取子CA证书原文时数据库异常", e);
        }
    }

    public int updateSubCaCert(SubCaCertDO subCaCertDO) {
        try {
            return daoTemplate.update(subCaCertDO);
        } catch (Exception e) {
            throw new DAOException("更新子CA证书时数据库异常", e);
        }
    }

    /**
     * Returns null rather than an empty map when ids is null or empty, so callers must check for
     * null before reading the result.
     */
    public Map<Long, String> getSubCaCertData(List<Long> ids) {
        try {
            if (ids == null || ids.isEmpty()) {
                return null;
            } else {
                final Map<Long, String> result = new HashMap<>();
                String sql = "SELECT id, data FROM sub_ca_cert WHERE id IN (:ids)";
                daoTemplate.queryForList(sql, new MapSqlParameterSource("ids", ids), new RowMapper<Object>() {
                    @Override
                    public Object mapRow(ResultSet rs, int rowId) throws SQLException {
                        // Each mapRow call stores the current row and then moves the cursor on by
                        // itself until the result set ends, so rows are gathered into result as a
                        // side effect and the list the query returns is ignored.
                        do {
                            result.put(rs.getLong("id"), rs.getString("data"));
                        } while (rs.next());
                        return null;
                    }
                });

                return result;
            }
        } catch (Exception e) {
            throw new DAOException("根据证书Id列表查询子CA证书原文时数据库异常", e);
        }
    }


    public SubCaCertDO save(SubCaCertDO subCaCertDO) {
        try {
            subCaCertDO = daoTemplate.insert(subCaCertDO);
        } catch (Exception e) {
            throw new DAOException("保存管理类证书到数据库时异常", e);
        }
        return subCaCertDO;
    }

    public PageInfo getSubCaCertList(Map<String, Object> param, Pager pager) {
        try {
            PageInfo pageInfo = new PageInfo();
            int pageNumber = pager.getPageNumber();
            int pageSize = pager.getPageSize();
            pageInfo.setPageNo(pageNumber);
            pageInfo.setPageSize(pageSize);
            String certDn = (String) param.get("certDn");
            Integer status = (Integer) param.get("status");
            Long caId = (Long) param.get("caId");
            // The always-true seed condition gives the later and() calls an existing clause to
            // attach to.
            Cnd cnd = Cnd.where("1", "=", "1");
            // Status 4 ignores the stored status and keeps rows whose afterTime has passed; any
            // other value keeps rows with that status that are still valid, so status 2 becomes
            // status = 2 AND afterTime >= now.
            if (4 == status) {
                cnd.and("afterTime", "<", new Date());
            } else {
                cnd.and("status", "=", status);
                cnd.and("afterTime", ">=", new Date());
            }
            if (!StringUtils.isBlank(certDn)) {
                cnd.and("subject", "like", "%" + certDn + "%");
            }
            if (null != caId) {
                // Keeps only certificates whose template belongs to the given CA, found through a
                // subquery on the template table.
                cnd.where().andInBySql("template_id", "SELECT id AS template_id FROM template WHERE ca_id='%s'", caId);
            }

            // The count is taken before the ordering is added, so it covers every matching row,
            // not just one page.
            pageInfo.setRecordCount(daoTemplate.count(SubCaCertDO.class, cnd));
            cnd.orderBy("gmtCreate", "desc");
            List<SubCaCertDO> subCaCertList = daoTemplate.query(SubCaCertDO.class, cnd, pager);
            pageInfo.setDatas(subCaCertList);
            return pageInfo;
        } catch (Exception e) {
            throw new DAOException("查询下级CA证书列表数据库异常", e);
        }
    }

    /**
     * Joins the certificate to its template by template_id to read issue_cert_type; failures are
     * not wrapped here.
     */
    public int getIssueCertTypeByCertSn(String certSn) {
        StringBuffer sqlBuffer = new StringBuffer();
        sqlBuffer.append("SELECT template.`issue_cert_type` FROM sub_ca_cert,template WHERE template.`id`=sub_ca_cert.`template_id` ")
                .append("AND sub_ca_cert.`sn`=:certSn ");

        MapSqlParameterSource parameterSource = new MapSqlParameterSource();
        parameterSource.addValue("certSn", certSn);
        return queryForInt(sqlBuffer.toString(), parameterSource);
    }
}
