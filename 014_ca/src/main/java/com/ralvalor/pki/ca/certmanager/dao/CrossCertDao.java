/*
 * Data access for cross certificates on top of the inherited daoTemplate. It covers lookup by id
 * or by serial number plus key algorithm, update and insert, and bulk retrieval of the stored
 * certificate data. It also covers a filtered paged list and the issue type of the template a
 * certificate is linked to. Nutz Cnd conditions serve the entity reads and the list, while
 * named-parameter SQL serves the bulk data read and the join with template. Failures are wrapped
 * in DAOException, except in getIssueCertTypeByCertSn, where an empty result becomes null.
 */
package com.ralvalor.pki.ca.certmanager.dao;

import com.ralvalor.pki.ca.certmanager.dao.models.CrossCertDO;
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
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.stereotype.Repository;

@Repository
public class CrossCertDao extends BaseJdbcDao{

    /**
     * 获取交叉证书
     *
     * @param id 交叉证书数据库ID
     * @return CrossCertDO
     */
    public CrossCertDO getCrossCert(Long id) {
        try {
            Cnd cnd = Cnd.where("id", "=", id);

            return daoTemplate.fetch(CrossCertDO.class, cnd);
        } catch (Exception e) {
            throw new DAOException("获取id获取交叉证书原文时数据库异常", e);
        }
    }

    /**
     * 获取交叉证书
     *
     * @param sn 证书序列号
     * @param keyAlg 密钥算法
     * @return CrossCertDO
     */
    public CrossCertDO getCrossCert(String sn, int keyAlg) {
        try {
            // Both the serial number and the key algorithm must match, so equal serial numbers
            // under different key algorithms are told apart.
            Cnd cnd = Cnd.where("sn", "=", sn)
                    .and("publicKeyAlg", "=", keyAlg);

            return daoTemplate.fetch(CrossCertDO.class, cnd);
        } catch (Exception e) {
            throw new DAOException("获取序列号、密钥算法获取交叉证书原文时数据库异常", e);
        }
    }

    /**
     * 更新交叉证书
     * 
     * @param crossCertDO 交叉证书实体类
     * @return 结果
     */
    public int updateCrossCert(CrossCertDO crossCertDO) {
        try {
            // This delegates to update() inherited from BaseJdbcDao rather than calling
            // daoTemplate directly.
            return update(crossCertDO);
        } catch (Exception e) {
            throw new DAOException("更新交叉证书时数据库异常", e);
        }
    }

    /**
     * 根据证书Id列表查询交叉证书原文
     *
     * @param ids 证书Id列表
     * @return <db id, cert>
     */
    public Map<Long, String> getCrossCertData(List<Long> ids) {
        try {
            // It returns null, not an empty map, for a null or empty list, and never sends an
            // empty IN () to the database.
            if (ids == null || ids.isEmpty()) {
                return null;
            }
            final Map<Long, String> result = new HashMap<Long, String>();

            String sql = "SELECT id, data FROM cross_cert WHERE id IN (:ids)";
            // The RowMapper is used only for its side effect. Its do-while walks the ResultSet
            // itself with rs.next(), puts each id and data pair into result, and returns null, so
            // the list that queryForList builds is thrown away. For example, ids [3, 7] with both
            // rows present yield {3=data of 3, 7=data of 7}, and an id without a row is simply
            // absent.
            this.daoTemplate.queryForList(sql, new MapSqlParameterSource("ids", ids),
                new RowMapper<Object>() {
                    @Override
                    public Object mapRow(ResultSet rs, int rowId) throws SQLException {
                        do {
                            result.put(rs.getLong("id"), rs.getString("data"));
                        } while (rs.next());

                        return null;
                    }
                }
            );
            return result;
        } catch (Exception e) {
            throw new DAOException("根据证书Id列表查询交叉证书原文时数据库异常", e);
        }
    }

    /**
     * 保存交叉证书到数据库
     * @param crossCertDO 交叉证书实体类
     * @return 结果
     */
    public CrossCertDO save(CrossCertDO crossCertDO){
        try {
            return daoTemplate.insert(crossCertDO);
        } catch (Exception e) {
            throw new DAOException("保存交叉证书到数据库时异常", e);
        }
    }
    /**
     * 查询证书列表
     * @param pager 分页数据
     * @return 结果
     */
    public PageInfo getCrossCertList(Map<String, Object> param, Pager pager){
        try {
            PageInfo pageInfo = new PageInfo();
            int pageNumber = pager.getPageNumber();
            int pageSize = pager.getPageSize();
            pageInfo.setPageNo(pageNumber);
            pageInfo.setPageSize(pageSize);
            
            String certDn  = (String) param.get("certDn");
            Long   caId  = (Long) param.get("caId");

            // The always-true start lets the optional filters be appended, and a blank certDn or a
            // null caId is skipped.
            Cnd cnd = Cnd.where("1", "=", "1");
            if(!StringUtils.isBlank(certDn)) {
            	// This is a substring match on the certificate subject DN.
            	cnd.and("subject", "like", "%"+certDn+"%");
            }
            if(null != caId) {
            	// A CA id limits the list to certificates whose template belongs to that CA, using
            	// a subquery on template with the id formatted into the SQL text.
            	cnd.where().andInBySql("template_id", "SELECT id AS template_id FROM template WHERE ca_id='%s'", caId);
            }
            // The count runs before orderBy is added, with the same filters as the page query, so
            // the record count matches the rows the pager walks.
            pageInfo.setRecordCount(daoTemplate.count(CrossCertDO.class, cnd));
 
            cnd.orderBy("beforeTime", "desc");
            // Certificates are listed newest first by beforeTime, and the pager gives the same
            // page number and size that were copied into pageInfo above.
            List<CrossCertDO> subCaCertList = daoTemplate.query(CrossCertDO.class, cnd, pager);

            pageInfo.setDatas(subCaCertList);

            return pageInfo;
        } catch (Exception e) {
            throw new DAOException("查询交叉证书列表数据库异常", e);
        }
    }

    /**
     * 根据证书序列号获取证书模板关联的证书颁发方式
     * @param certSn 证书序列号
     * @return
     */
    public Integer getIssueCertTypeByCertSn(String certSn){
        try {
            StringBuffer sqlBuffer = new StringBuffer();
            // The query joins each cross certificate to its template through template_id and reads
            // that template's issue_cert_type for the given serial number.
            sqlBuffer.append("SELECT template.`issue_cert_type` FROM cross_cert,template WHERE template.`id`=cross_cert.`template_id` AND cross_cert.`sn`=:certSn ");

            MapSqlParameterSource parameterSource = new MapSqlParameterSource();
            parameterSource.addValue("certSn", certSn);

            // If the inherited queryForInt reports no matching row with
            // EmptyResultDataAccessException, the catch below returns null instead of a
            // DAOException. This lets callers tell a missing certificate apart from a database
            // error.
            return this.queryForInt(sqlBuffer.toString(),parameterSource);
        }catch (EmptyResultDataAccessException e){
            return null;
        }catch (Exception e){
            throw new DAOException("根据证书序列号获取证书颁发方式时数据库异常", e);
        }
    }
}
