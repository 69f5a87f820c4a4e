/*
 * Archives certificate records in the archive_cert table and reads them back. Records go in
 * through one batched named-parameter insert whose placeholders are filled from bean properties.
 * Reads run through daoTemplate with nutz Cnd conditions, either as a filtered, paged listing or
 * as a single lookup by id or SN. Deletion goes by primary key. Every database failure is rethrown
 * as DAOException with a message naming the operation.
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
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.namedparam.BeanPropertySqlParameterSource;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.stereotype.Repository;

/**
 * 证书归档表dao实现
 *
 */
@Repository
public class ArchiveCertDao extends BaseJdbcDao {

    private static final Logger log = LoggerFactory.getLogger(ArchiveCertDao.class);

    /**
     * 批量保存过期证书信息
     * @param certList 证书信息列表
     * @return 成功结果
     */
    public Result saveBatch(List<ArchiveCertDO> certList){
        log.info("[ArchiveCertDao#saveBatch] out date cert batch save in archive cert");
        try {
            // The column list and the :name placeholders have to stay in step, and each
            // placeholder name must match a property of ArchiveCertDO, because
            // BeanPropertySqlParameterSource resolves every :name through that bean's getter.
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
            // Each list element gets one parameter source in list order, so batch entry i is
            // certList element i. An empty list gives a zero-length array.
            SqlParameterSource[] sqlParameterSources = new SqlParameterSource[certList.size()];
            for(int i = 0; i < certList.size(); i++){
                sqlParameterSources[i] = new BeanPropertySqlParameterSource(certList.get(i));
            }
            // All rows go to the database in one batch call, and success is returned only after
            // that call completes.
            daoTemplate.batch(sqlBuffer.toString(), sqlParameterSources);
            return Result.success();
        }catch (Exception e){
            throw new DAOException("保存归档证书失败", e);
        }
    }

    /**
     * 根据条件分页搜索归档证书列表
     * @param query  DN/SN
     * @param caId caId
     * @param pageNo 分页
     * @param pageSize 分页
     * @return 归档证书列表
     */
    public PageInfo queryArchiveCertList(ArchiveCertDO query, Long caId, int pageNo, int pageSize){
        Cnd cnd;
        // A non-null SN matches rows whose sn or pair_cert_sn contains it. The sn side is wrapped
        // explicitly in % on both ends, for example SN "1A" becomes "%1A%".
        if (null != query.getSn()) {
            cnd = Cnd.where(Cnd.exps("sn", "like", "%"+query.getSn()+"%")
                    .orLike("pair_cert_sn", query.getSn()));
        }else {
            // With no SN the condition starts empty, so the where() calls below add the first
            // clause. A null query object throws NullPointerException before this branch, outside
            // the try.
            cnd = Cnd.NEW();
        }

        if (StringUtils.isNotBlank(query.getSubject())) {
            cnd.where().andLike("subject", query.getSubject());
        }
        // caId 不为空时，只搜索该CA下模板签发的证书
        if (null != caId) {
            // The caId is formatted into the subquery text, so only certificates whose template_id
            // belongs to a template of that CA remain.
            cnd.where().andInBySql("template_id", "SELECT id AS template_id FROM template WHERE ca_id='%s'", caId);
        }
        // This type <= 2 filter is applied on every call, whatever the other filters are.
        cnd.where().andLTE("type", 2L);
        cnd.getOrderBy().desc("gmt_create");
        try {
            // The total count and the page of rows are taken with the same cnd, so the record
            // count in PageInfo agrees with the filter used for the page data.
            PageInfo pageInfo = new PageInfo(pageNo, pageSize, daoTemplate.count(ArchiveCertDO.class, cnd));
            pageInfo.setDatas(daoTemplate.query(ArchiveCertDO.class, cnd, createPager(pageNo, pageSize)));
            return pageInfo;
        }catch (Exception e){
            throw new DAOException("分页查询归档证书列表时数据库异常", e);
        }
    }

    /**
     * 根据证书id获取归档证书
     * @param id cert id
     * @return ArchiveCertDO
     */
    public ArchiveCertDO getArchiveCertById(Long id){
        try {
            Cnd cnd = Cnd.where("id", "=", id);
            // fetch returns a single ArchiveCertDO matched on id. The SN lookup below does the
            // same on the sn column.
            return daoTemplate.fetch(ArchiveCertDO.class, cnd);
        }catch (Exception e){
            throw new DAOException("根据证书id获取归档证书信息数据库异常", e);
        }
    }

    /**
     * 根据证书SN获取归档证书
     * @param signSn 证书SN
     * @return ArchiveCertDO or null
     */
    public ArchiveCertDO getArchiveCertBySn(String signSn){
        try {
            Cnd cnd = Cnd.where("sn", "=", signSn);
            return daoTemplate.fetch(ArchiveCertDO.class, cnd);
        }catch (Exception e){
            throw new DAOException("根据证书SN和密钥算法获取归档证书信息数据库异常", e);
        }
    }

    /**
     * 根据证书id删除归档证书数据
     * @param id 证书id
     * @return int
     */
    public int deleteArchiveCertById(Long id){
        try {
            // Deletes by primary key and returns the int that daoTemplate.delete reports.
            return daoTemplate.delete(ArchiveCertDO.class, id);
        }catch (Exception e){
            throw new DAOException("根据证书id删除归档证书", e);
        }
    }



}
