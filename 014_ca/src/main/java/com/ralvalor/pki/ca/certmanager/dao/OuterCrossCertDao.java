/*
 * Reads and writes outer_cross_cert rows for external cross certificates. It offers lookups by
 * serial, with or without the key algorithm, an insert, a paged list filtered by subject, and a
 * bulk fetch of raw certificate text keyed by id. Entity queries use Nutz Cnd conditions on the
 * inherited daoTemplate, while the bulk fetch uses named-parameter SQL with a hand-written row
 * mapper. Each method wraps any exception in a DAOException.
 */
package com.ralvalor.pki.ca.certmanager.dao;

import com.ralvalor.pki.ca.certmanager.dao.models.OuterCrossCertDO;
import com.ralvalor.pki.ca.core.common.PageInfo;
import com.ralvalor.pki.ca.core.exception.DAOException;
import com.ralvalor.pki.dao.BaseJdbcDao;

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
public class OuterCrossCertDao extends BaseJdbcDao {

    public OuterCrossCertDO getOuterCrossCert(String sn, int keyAlg) {
        try {
            Cnd cnd = Cnd.where("sn", "=", sn)
                    .and("publicKeyAlg", "=", keyAlg);
            return daoTemplate.fetch(OuterCrossCertDO.class, cnd);
        } catch (Exception e) {
            throw new DAOException("获取序列号、密钥算法获取外部交叉证书时数据库异常", e);
        }
    }

    public Map<Long, String> getOuterCrossCertData(List<Long> ids) {
        try {
            // A null or empty id list returns null rather than an empty map, and the query is
            // skipped.
            if(ids == null || ids.isEmpty()){
                return null;
            }
            final Map<Long, String> result = new HashMap<>();
            String sql = "SELECT id, data FROM outer_cross_cert WHERE id IN (:ids)";
            daoTemplate.queryForList(sql, new MapSqlParameterSource("ids", ids), new RowMapper<Object>() {
                @Override
                public Object mapRow(ResultSet rs, int rowId) throws SQLException {
                    // The mapper walks the result set itself from the current row to the end,
                    // putting each id and its data text into the captured map and returning null.
                    // The map, not the query's returned list, carries the result.
                    do{
                        result.put(rs.getLong("id"), rs.getString("data"));
                    }while(rs.next());
                    return null;
                }
            });
            return result;
        } catch (Exception e) {
            throw new DAOException("根据证书Id列表查询外部交叉证书原文时数据库异常", e);
        }
    }

    public OuterCrossCertDO getOutCrossCert(String sn) {
        try {
            Cnd cnd = Cnd.where("sn", "=", sn);
            return daoTemplate.fetch(OuterCrossCertDO.class, cnd);
        } catch (Exception e) {
            throw new DAOException("根据序列号、密钥算法获取外部交叉证书原文时数据库异常", e);
        }
    }

    public OuterCrossCertDO save(OuterCrossCertDO outerCrossCertDO) {
        try {
            return daoTemplate.insert(outerCrossCertDO);
        } catch (Exception e) {
            throw new DAOException("保存外部交叉证书到数据库时异常", e);
        }
    }

    public PageInfo getOutCrossCertList(Map<String, Object> param, Pager pager) {
        try {
            PageInfo pageInfo = new PageInfo();
            int pageNumber = pager.getPageNumber();
            int pageSize = pager.getPageSize();
            pageInfo.setPageNo(pageNumber);
            pageInfo.setPageSize(pageSize);
            //过滤条件
            String certDn = (String) param.get("certDn");
            // The always-true 1 = 1 term is a base condition that the optional subject filter can
            // be appended to with and.
            Cnd cnd = Cnd.where("1", "=", "1");
            if (!StringUtils.isBlank(certDn)) {
                // certDn is matched anywhere in the subject; for example, abc becomes the pattern
                // %abc%.
                cnd.and("subject","like","%"+certDn+"%");
            }
            // The total is counted before orderBy is added, so the count uses only the filter.
            // Ordering by newest beforeTime first applies only to the paged query.
            pageInfo.setRecordCount(daoTemplate.count(OuterCrossCertDO.class, cnd));
            cnd.orderBy("beforeTime", "desc");
            List<OuterCrossCertDO> subCaCertList = daoTemplate.query(OuterCrossCertDO.class, cnd, pager);
            pageInfo.setDatas(subCaCertList);
            return pageInfo;
        } catch (Exception e) {
            throw new DAOException("查询外部交叉证书列表数据库异常", e);
        }

    }
}
