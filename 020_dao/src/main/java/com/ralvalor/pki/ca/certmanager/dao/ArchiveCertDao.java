/*
 * Persists and reads archived certificate rows. saveBatch inserts a list as one batched
 * named-parameter INSERT. queryArchiveCertList builds a single Nutz criteria and uses it for both
 * a row count and one page of rows. The remaining methods fetch or delete a single row by id, or
 * by serial number together with key algorithm. Every method wraps any exception in a DAOException
 * carrying a message, so callers only ever see that one exception type.
 */
package com.ralvalor.pki.ca.certmanager.dao;

import com.ralvalor.pki.ca.certmanager.dao.models.ArchiveCertDO;
import com.ralvalor.pki.ca.core.common.PageInfo;
import com.ralvalor.pki.ca.core.common.Result;
import com.ralvalor.pki.ca.core.exception.DAOException;
import com.ralvalor.pki.dao.BaseJdbcDao;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.nutz.dao.Cnd;
import org.nutz.dao.sql.Criteria;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.namedparam.BeanPropertySqlParameterSource;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.stereotype.Repository;

@Repository
public class ArchiveCertDao extends BaseJdbcDao {
    private static final Logger log = LoggerFactory.getLogger(ArchiveCertDao.class);

    /**
     * Spring's BeanPropertySqlParameterSource fills each :name from the matching bean getter of
     * ArchiveCertDO, so :caCertId reads getCaCertId(). Renaming a property therefore breaks the
     * statement. The id column is bound from the bean rather than generated. A null list fails at
     * size() and becomes a DAOException. Result.success() is returned only when the batch call
     * does not throw.
     */
    public Result saveBatch(List<ArchiveCertDO> certList) {
        log.info("[ArchiveCertDao#saveBatch] out date cert batch save in archive cert");
        try {
            StringBuffer sqlBuffer = new StringBuffer(512);
            sqlBuffer.append("INSERT INTO `archive_cert`(`id`,`ca_cert_id`,`sn`,`subject`,`issuer`,`public_key_alg`,")
                    .append("`private_key_size`,`before_time`,`after_time`,`sign_alg`,`type`,`template_id`,")
                    .append("`is_revoke_key`,`pair_cert_id`,`pair_cert_sn`,`status`,`old_cert_id`,`key_revoked_status`,")
                    .append("`key_not_before_time`,`key_not_after_time`,`revoke_reason`,`revoke_note`,`confirmation_status`,")
                    .append("`frozen_num`,`gmt_create`,`gmt_modified`)")
                    .append(" VALUES (:id,:caCertId,:sn,:subject,:issuer,:publicKeyAlg,:privateKeySize,:beforeTime,")
                    .append(":afterTime,:signAlg,:type,:templateId,:isRevokeKey,:pairCertId,:pairCertSn,:status,:oldCertId,")
                    .append(":keyRevokedStatus,:keyNotBeforeTime,:keyNotAfterTime,:revokeReason,:revokeNote,")
                    .append(":confirmationStatus,:frozenNum,:gmtCreate,:gmtModified)");
            // One parameter source per list element, in list order, so an empty list yields a
            // zero-length batch.
            SqlParameterSource[] sqlParameterSources = new SqlParameterSource[certList.size()];
            for (int i = 0; i < certList.size(); i++) {
                sqlParameterSources[i] = new BeanPropertySqlParameterSource(certList.get(i));
            }
            daoTemplate.batch(sqlBuffer.toString(), sqlParameterSources);
            return Result.success();
        } catch (Exception e) {
            throw new DAOException("保存归档证书失败", e);
        }
    }

    /**
     * The subject filter is skipped when blank or whitespace-only, while the sn filter applies to
     * any non-null value, even an empty one. Rows come newest gmt_create first.
     */
    public PageInfo queryArchiveCertList(ArchiveCertDO query, int pageNo, int pageSize){
        //重点匹配condition
        Criteria cri = Cnd.cri();
        if(StringUtils.isNotBlank(query.getSubject())){
            cri.where().andLike("subject", query.getSubject());
        }
        if(null != query.getSn()){
            cri.where().andLike("sn", query.getSn());
        }
        cri.getOrderBy().desc("gmt_create");

        PageInfo pageInfo = null;
        try{
            // The count and the page both use the same criteria, so the record count always
            // reflects the same filters as the returned rows.
            pageInfo = new PageInfo(pageNo, pageSize, daoTemplate.count(ArchiveCertDO.class, cri));
            pageInfo.setDatas(daoTemplate.query(ArchiveCertDO.class, cri, createPager(pageNo, pageSize)));
        }catch (Exception e){
            throw new DAOException("分页查询归档证书列表时数据库异常", e);
        }

        return pageInfo;
    }

    public ArchiveCertDO getArchiveCertById(Long id){
        try{
            Cnd cnd = Cnd.where("id", "=", id);
            return daoTemplate.fetch(ArchiveCertDO.class, cnd);
        }catch (Exception e){
            throw new DAOException("根据证书id获取归档证书信息数据库异常", e);
        }
    }

    /**
     * Both the SN and the public key algorithm must match, so one serial number stored under two
     * algorithms stays two distinct rows.
     */
    public ArchiveCertDO getArchiveCertBySn(String signSn, Integer alg){
        try{
            Cnd cnd = Cnd.where("sn", "=", signSn).and("public_key_alg", "=", alg);
            return daoTemplate.fetch(ArchiveCertDO.class, cnd);
        }catch (Exception e){
            throw new DAOException("根据证书SN和密钥算法获取归档证书信息数据库异常", e);
        }
    }

    /**
     * Returns the int result of the delete call.
     */
    public int deleteArchiveCertById(Long id){
        try{
            return daoTemplate.delete(ArchiveCertDO.class, id);
        }catch (Exception e){
            throw new DAOException("根据证书id删除归档证书", e);
        }
    }
}
