/*
 * Data access for sub-CA certificate rows: fetch by serial number and key algorithm, full update,
 * insert, a bulk id-to-data lookup in raw SQL, and a paged list filtered by status and subject.
 * Every method wraps any exception from daoTemplate in a DAOException whose message names the
 * failed operation, so callers see one exception type. The paged list counts matching rows before
 * adding ordering, then reuses the same condition for the page query.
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

/**
 * <p>
 * Description:子ca证书
 * </p>
 */
@Repository
public class SubCaCertDao extends BaseJdbcDao {

    /**
     * 根据序列号，密钥算法获取子ca证书原文
     * @param sn
     * @param keyAlg
     * @return
     * @throws DAOException
     */
    public SubCaCertDO getSubCaCert(String sn, int keyAlg) {
        try {
            // Both conditions must match, so the same serial number under another public key
            // algorithm is a different row.
            Cnd cnd = Cnd.where("sn", "=", sn).and("publicKeyAlg", "=", keyAlg);
            return daoTemplate.fetch(SubCaCertDO.class, cnd);
        } catch (Exception e) {
            throw new DAOException("获取序列号、密钥算法获取子CA证书原文时数据库异常", e);
        }
    }
    
    /**
     * 更新子ca证书
     * @param subCaCertDO
     * @return
     * @throws DAOException
     */
    public int updateSubCaCert(SubCaCertDO subCaCertDO) {
        try {
            // Nutz update writes every mapped field of the object, null ones included, keyed by
            // its primary key; the result is the affected row count.
            return daoTemplate.update(subCaCertDO);
        } catch (Exception e) {
            throw new DAOException("更新子CA证书时数据库异常", e);
        }
    }

    public Map<Long, String> getSubCaCertData(List<Long> ids) {
        try {
            // An absent or empty id list returns null rather than an empty map, so callers must
            // check for null; it also keeps an empty list out of the IN clause.
            if(ids == null || ids.isEmpty())return null;
            final Map<Long, String> result = new HashMap<>();
            String sql = "SELECT id, data FROM sub_ca_cert WHERE id IN (:ids)";
            daoTemplate.queryForList(sql, new MapSqlParameterSource("ids", ids), new RowMapper<Object>() {
                @Override
                public Object mapRow(ResultSet rs, int rowId) throws SQLException {
                    // The mapper moves the cursor itself: it stores the current row, then calls
                    // rs.next() until the rows run out, filling the shared map. A repeated id
                    // keeps the last data value, and the list built from the null returns is
                    // discarded.
                    do {
                        result.put(rs.getLong("id"), rs.getString("data"));
                    } while (rs.next());
                    return null;
                }
            });
            return result;
        }catch(Exception e){
            throw new DAOException("根据证书Id列表查询子CA证书原文时数据库异常", e);
        }
    }

    /**
     * 保存管理类证书
     * @param subCaCertDO
     * @return
     * @throws DAOException
     */
    public SubCaCertDO save(SubCaCertDO subCaCertDO) {
        try {
            return daoTemplate.insert(subCaCertDO);
        } catch (Exception e) {
            throw new DAOException("保存管理类证书到数据库时异常", e);
        }

    }

    /**
     * 分页获取下级CA证书列表
     * @param pager 分页条件
     * @return
     * @throws DAOException
     */
    public PageInfo getSubCaCertList(Map<String, Object> param, Pager pager) {
        try {
            PageInfo pageInfo = new PageInfo();
            int pageNumber = pager.getPageNumber();
            int pageSize = pager.getPageSize();
            pageInfo.setPageNo(pageNumber);
            pageInfo.setPageSize(pageSize);
            String certDn = (String) param.get("certDn");
            Integer status = (Integer) param.get("status"); 
            Cnd cnd = Cnd.where("1", "=", "1");
            // Status 4 selects certificates whose afterTime has passed, whatever their stored
            // status; any other value matches that stored status among certificates not yet past
            // afterTime. A missing status fails unboxing here and surfaces as a DAOException.
            if (4 == status) {
                cnd.and("afterTime", "<", new Date());
            } else {
                cnd.and("status", "=", status);
                cnd.and("afterTime", ">=", new Date());
            }
            if(!StringUtils.isBlank(certDn)) {
                cnd.and("subject", "like", "%"+certDn+"%");
            }
            // Counted before orderBy is added, so the count query carries no ordering; the same
            // condition then drives the page query.
            pageInfo.setRecordCount(daoTemplate.count(SubCaCertDO.class, cnd));
            cnd.orderBy("gmtCreate", "desc");
            List<SubCaCertDO> subCaCertList = daoTemplate.query(SubCaCertDO.class, cnd, pager);
            pageInfo.setDatas(subCaCertList);
            return pageInfo;
        } catch (Exception e) {
            throw new DAOException("查询下级CA证书列表数据库异常", e);
        }
    }

}
