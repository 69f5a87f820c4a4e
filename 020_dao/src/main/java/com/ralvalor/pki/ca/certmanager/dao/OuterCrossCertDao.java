/*
 * Looks up, stores and lists cross certificates held in outer_cross_cert through daoTemplate.
 * Single records are fetched by serial number and public-key algorithm, and raw texts are fetched
 * by a list of ids. getOutCrossCertList builds a page of results with an optional subject filter
 * and a total match count. Every method rethrows failures as DAOException.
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
    /**
     * 获取外部交叉证书
     * @return
     */
    public OuterCrossCertDO getOuterCrossCert(String sn,int keyAlg) {
        try {
            // Yields at most one record for the serial number and algorithm; getOutCrossCert uses
            // an identical condition.
            Cnd cnd = Cnd.where("sn", "=", sn).and("publicKeyAlg", "=", keyAlg);
            return daoTemplate.fetch(OuterCrossCertDO.class,cnd);
        } catch (Exception e) {
            throw new DAOException("获取序列号、密钥算法获取外部交叉证书时数据库异常", e);
        }
    }

    /**
     * 根据证书Id列表查询外部交叉证书原文
     *
     * @param ids 证书Id列表
     * @return Map(Key=证书Id，Value=证书原文)
     */
    public Map<Long, String> getOuterCrossCertData(List<Long> ids) {

        try {
            // Null or empty input gives null, not an empty map.
            if (ids == null || ids.isEmpty()) {
                return null;
            }
            final Map<Long, String> result = new HashMap<Long, String>();
            String sql = "SELECT id, data FROM outer_cross_cert WHERE id IN (:ids)";
            // The mapper advances the ResultSet itself and fills the outer map as a side effect.
            // The list that queryForList returns is discarded, and ids with no row are simply
            // absent from the map.
            daoTemplate.queryForList(sql, new MapSqlParameterSource("ids", ids), new RowMapper<Object>(){
                @Override
                public Object mapRow(ResultSet rs, int rowId) throws SQLException {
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

    /**
     * Same query as getOuterCrossCert; only the error message differs.
     */
    public OuterCrossCertDO getOutCrossCert(String sn,int keyAlg) {
        try {
            Cnd cnd = Cnd.where("sn", "=", sn).and("publicKeyAlg", "=", keyAlg);
            return daoTemplate.fetch(OuterCrossCertDO.class,cnd);
        } catch (Exception e) {
            throw new DAOException("根据序列号、密钥算法获取外部交叉证书原文时数据库异常", e);
        }
    }

    /**
     * 保存外部交叉证书到数据库
     */
    public OuterCrossCertDO save(OuterCrossCertDO outerCrossCertDO){

        try {
            return daoTemplate.insert(outerCrossCertDO);
        }catch (Exception e){
            throw new DAOException("保存外部交叉证书到数据库时异常", e);
        }
    }

    /**
     * Only the certDn entry of param is read; a missing or blank value means no subject filter.
     * The page number and size are copied from pager into the result before querying.
     */
    public PageInfo getOutCrossCertList(Map<String,Object> param, Pager pager) {
        try{
            PageInfo pageInfo = new PageInfo();
            int pageNumber = pager.getPageNumber(); //页码
            int pageSize = pager.getPageSize();     //每页条数
            pageInfo.setPageNo(pageNumber);
            pageInfo.setPageSize(pageSize);
            String certDn = (String) param.get("certDn");

            // The always-true base condition lets the optional subject filter be appended with
            // and.
            Cnd cnd = Cnd.where("1", "=", "1");
            if (!StringUtils.isBlank(certDn)) {
                // The value is wrapped in % on both sides, so it matches anywhere in the subject;
                // any % or _ inside certDn also acts as a wildcard.
                cnd.and("subject", "like", "%" + certDn + "%");
            }
            // The count is taken before ordering and without the pager, so it is the total number
            // of matches, not the number of rows on this page.
            pageInfo.setRecordCount(daoTemplate.count(OuterCrossCertDO.class, cnd));
            cnd.orderBy("beforeTime", "desc");
            // Only the rows for the pager's page come back, newest first by beforeTime; for
            // example, 25 matches at page size 10 give three pages, the last holding 5 rows.
            List<OuterCrossCertDO> subCaCertList = daoTemplate.query(OuterCrossCertDO.class,cnd,pager);
            pageInfo.setDatas(subCaCertList);
            return pageInfo;
        } catch (Exception e) {
            throw new DAOException("查询外部交叉证书列表数据库异常", e);
        }
    }

}
