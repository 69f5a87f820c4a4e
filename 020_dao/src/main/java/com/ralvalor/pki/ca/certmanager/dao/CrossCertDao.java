/*
 * Stores and reads cross certificates in the cross_cert table through the inherited daoTemplate,
 * wrapping any failure in a DAOException with a message for that operation. Single records are
 * fetched by serial number together with key algorithm, updated or inserted. Raw data for many ids
 * is read in one IN query. Pages of records are listed, optionally filtered by a subject
 * substring.
 */
package com.ralvalor.pki.ca.certmanager.dao;

import com.ralvalor.pki.ca.certmanager.dao.models.CrossCertDO;
import com.ralvalor.pki.ca.core.common.PageInfo;
import com.ralvalor.pki.ca.core.exception.DAOException;
import com.ralvalor.pki.ca.dao.BaseJdbcDao;

import java.sql.ResultSet;
import java.sql.SQLException;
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
public class CrossCertDao extends BaseJdbcDao {

    public CrossCertDO getCrossCert(String sn, int keyAlg) {

        try {
            Cnd cnd = Cnd.where("sn", "=", sn)
                    .and("publicKeyAlg", "=", keyAlg);
            return daoTemplate.fetch(CrossCertDO.class, cnd);
        } catch (Exception e) {
            throw new DAOException("获取序列号、密钥算法获取交叉证书原文时数据库异常", e);
        }
    }

    public int updateCrossCert(CrossCertDO crossCertDO) {
        try {
            return this.update(crossCertDO);
        } catch (Exception e) {
            throw new DAOException("更新交叉证书时数据库异常", e);
        }
    }

    public Map<Long, String> getCrossCertData(List<Long> ids) {

        try {
            if (ids == null || ids.isEmpty()) {
                // A null or empty id list gives null rather than an empty map, so callers must
                // check for null before reading the result.
                return null;
            }

            final Map<Long, String> result = new HashMap<>();
            String sql = "SELECT id, data FROM cross_cert WHERE id IN (:ids)";
            daoTemplate.queryForList(sql, new MapSqlParameterSource("ids", ids), new RowMapper<Object>() {
                @Override
                public Object mapRow(ResultSet rs, int rowId) throws SQLException {
                    // 在一次回调中读完剩余的所有行
                    do {
                        // Each row is keyed by its id, so a repeated id would overwrite the
                        // earlier entry.
                        result.put(rs.getLong("id"), rs.getString("data"));
                    } while (rs.next());

                    // The list built from these return values is never used; the filled map is the
                    // only output.
                    return null;
                }
            });

            return result;
        } catch (Exception e) {
            throw new DAOException("根据证书Id列表查询交叉证书原文时数据库异常", e);
        }
    }

    public CrossCertDO save(CrossCertDO crossCertDO) {

        try {
            return daoTemplate.insert(crossCertDO);
        } catch (Exception e) {
            throw new DAOException("保存交叉证书到数据库时异常", e);
        }
    }

    public PageInfo getCrossCertList(Map<String, Object> param, Pager pager) {
        try {
            PageInfo pageInfo = new PageInfo();
            int pageNumber = pager.getPageNumber();
            int pageSize = pager.getPageSize();
            pageInfo.setPageNo(pageNumber);
            pageInfo.setPageSize(pageSize);
            String certDn = (String) param.get("certDn");
            // The always-true base condition lets the optional subject filter be appended with
            // and().
            Cnd cnd = Cnd.where("1", "=", "1");
            if (!StringUtils.isBlank(certDn)) {
                cnd.and("subject", "like", "%" + certDn + "%");
            }
            // The count runs before ordering is added and covers every matching row, not just the
            // requested page.
            pageInfo.setRecordCount(daoTemplate.count(CrossCertDO.class, cnd));
            cnd.orderBy("beforeTime", "desc");
            // The pager limits the query to the requested page, newest beforeTime first.
            List<CrossCertDO> subCaCertList = daoTemplate.query(CrossCertDO.class, cnd, pager);
            pageInfo.setDatas(subCaCertList);
            return pageInfo;
        } catch (Exception e) {
            throw new DAOException("查询下级CA证书列表数据库异常", e);
        }
    }
}
