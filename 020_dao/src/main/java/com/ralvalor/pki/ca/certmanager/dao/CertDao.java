/*
 * Builds and runs the SQL for certificate records. There are three paged list queries over live,
 * revoked and expired certificates, plus lookups, inserts and status updates on the cert table and
 * its links to templates, RAs and CRL data. The list methods share one shape: pick a derived table
 * by the requested status, append filters with bound LIKE parameters, count rows by swapping the
 * column list for count(cert.id), then append ordering and a limit and fetch maps. Single-record
 * reads mostly use nutz Cnd conditions, while joins and updates use named-parameter SQL through
 * the inherited daoTemplate.
 */
package com.ralvalor.pki.ca.certmanager.dao;

import com.ralvalor.pki.ca.certmanager.dao.models.CertDO;
import com.ralvalor.pki.ca.certmanager.dao.models.CrlBeanDo;
import com.ralvalor.pki.ca.certmanager.dao.models.TemplateDO;
import com.ralvalor.pki.ca.core.Constants;
import com.ralvalor.pki.ca.core.common.PageInfo;
import com.ralvalor.pki.ca.core.enums.CertStatusEnum;
import com.ralvalor.pki.ca.core.exception.DAOException;
import com.ralvalor.pki.dao.BaseJdbcDao;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.nutz.dao.Cnd;
import org.nutz.dao.pager.Pager;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.stereotype.Repository;

/**
 * 证书管理涉及数据库多表查询
 */
@Repository
public class CertDao extends BaseJdbcDao {
    /**
     * 以表格形式数据库取出个人证书数据1
     */
    @SuppressWarnings("unchecked")
    public PageInfo getUserCertLists(Map<String, Object> param, Pager pager) {
        // The query is assembled as the select columns, then an RA subquery joined to template and
        // to a cert derived table chosen below, then the join condition and filters. Each append
        // continues the previous SQL text, so the order of appends matters.
        StringBuffer sqlBuffer = new StringBuffer();
        // 个人证书管理
        String selectColumns = " cert.id, cert.subject,cert.sn,cert.type,cert.pair_cert_sn,cert.sign_alg, cert.status,"
                + "cert.before_time, cert.gmt_create,cert.gmt_modified, cert.after_time,t.name tempname,racert.name raname ";
        // This string replaces selectColumns in the finished SQL to build the count query, so
        // selectColumns must appear verbatim and first in the buffer.
        String selectColumnsCount = "count(cert.id)";

        // The RA subquery lists each cert_id with its RA name, so joining it on cert.id keeps only
        // certificates linked to an RA. Joining template supplies the tempname column.
        String userCertJoinTable = "(select ra_cert.ra_id, ra_cert.cert_id,ra.name from ra_cert,ra where ra_cert.ra_id=ra.id) racert join "
                + "template t join ";
        sqlBuffer.append("select " + selectColumns + " from " + userCertJoinTable);

        // Live certificates, renaming not_before_time and not_after_time to before_time and
        // after_time so all three derived tables expose the same names to the shared select, join
        // and filter strings.
        String userCertTable = "(select cert.id, cert.subject, cert.sn, cert.type, cert.pair_cert_sn, cert.sign_alg, cert.status," +
                " cert.not_before_time before_time, cert.gmt_create, cert.gmt_modified, cert.not_after_time after_time," +
                " cert.template_id, cert.confirmation_status from cert) cert ";
        // Revoked certificates get a constant status 3, so the later "cert.status = 3" filter
        // matches every row; rows with revoke_reason 2 are dropped here.
        String userRevokeCertTable = "(select r.id,r.type,r.subject,r.sn,r.pair_cert_sn,r.before_time,r.after_time,"
                + "r.gmt_create gmt_create, r.gmt_modified gmt_modified, r.sign_alg, r.template_id, r.revoke_reason, 3 as status from revoked_cert r where r.revoke_reason!=2) cert ";
        // Expired rows come from three sources joined with union all: live certs past
        // not_after_time, revoked certs past after_time, and every outdate_cert row, each with
        // constant status 4 so the status filter keeps them.
        String userOutdateCertTable = "(select c.id,c.type,c.subject,c.sn,c.pair_cert_sn,c.not_before_time before_time, c.not_after_time after_time, gmt_create gmt_create, "
                + "gmt_modified gmt_modified,c.sign_alg,c.template_id,4 as status "
                + "from cert c where c.not_after_time< now() union all "
                + "select r.id,r.type,r.subject,r.sn,r.pair_cert_sn,r.before_time,r.after_time,gmt_create gmt_create, gmt_modified gmt_modified, r.sign_alg,r.template_id,4 as status "
                + "from revoked_cert r where r.after_time< now() "
                + "union all "
                + "select o.id,o.type,o.subject,o.sn,o.pair_cert_sn,o.before_time,o.after_time,gmt_create gmt_create, gmt_modified gmt_modified, o.sign_alg,o.template_id,4 as status "
                + "from outdate_cert o) cert ";
        // Only types 1 and 2 are listed; the template join condition lives here too, since the
        // join clauses above have no on of their own.
        String userCertJoinOnStr = "on cert.type in (1,2) "
                + "and racert.cert_id = cert.id "
                + "and cert.template_id=t.id ";
        String aftertimeCondition = " and cert.after_time > now() ";
        // Only the live-cert derived table has a confirmation_status column, so this condition is
        // appended only in the live branches.
        String confirmStatusCondition = " and cert.confirmation_status=" + Constants.ISSUE_CERT_OK_ACK;
        // The switch unboxes status, so a missing status throws NullPointerException before the
        // try block and is not wrapped in DAOException.
        Integer status = (Integer) param.get("status");
        // Example: status 3 gives the revoked table, the join, after_time > now(), revoke_reason
        // <> 6 and, below, cert.status = 3. Status 4 adds no time condition because the union
        // already holds expired rows. Any other status, such as 2, uses the live table and matches
        // its stored status.
        switch (status) {
            case 1:
                sqlBuffer.append(userCertTable);
                sqlBuffer.append(userCertJoinOnStr);
                sqlBuffer.append(aftertimeCondition);
                sqlBuffer.append(confirmStatusCondition);
                break;

            case 3:
                sqlBuffer.append(userRevokeCertTable);
                sqlBuffer.append(userCertJoinOnStr);
                sqlBuffer.append(aftertimeCondition);
                // revoke_reason exists only in the revoked derived table, so this filter belongs
                // to this branch alone.
                sqlBuffer.append(" AND revoke_reason <> ").append(6).append(" ");
                break;

            case 4:
                sqlBuffer.append(userOutdateCertTable);
                sqlBuffer.append(userCertJoinOnStr);
                break;

            default:
                sqlBuffer.append(userCertTable);
                sqlBuffer.append(userCertJoinOnStr);
                sqlBuffer.append(aftertimeCondition);
                sqlBuffer.append(confirmStatusCondition);
        }

        MapSqlParameterSource params = new MapSqlParameterSource();
        // Each text filter is wrapped in % on both sides and bound as a named parameter, so the
        // input becomes part of the pattern rather than the SQL. A null or blank value adds no
        // condition.
        if (!StringUtils.isBlank((String) param.get("certDn"))) {
            String certDNselect = " and cert.subject like :certDn";
            params.addValue("certDn", "%" + (String) param.get("certDn") + "%");
            sqlBuffer.append(certDNselect);
        }

        if (!StringUtils.isBlank((String) param.get("sn"))) {
            // One :sn value serves both placeholders, so a match on either the certificate's own
            // serial or its paired serial qualifies.
            String snSelect = " and (cert.sn like :sn or cert.pair_cert_sn like :sn)";
            params.addValue("sn", "%" + (String) param.get("sn") + "%");
            sqlBuffer.append(snSelect);
        }

        if (!StringUtils.isBlank((String) param.get("raName"))) {
            String raNameselect = " and racert.name like :raName";
            params.addValue("raName", "%" + (String) param.get("raName") + "%");
            sqlBuffer.append(raNameselect);
        }
        // status is an Integer, so the concatenation inserts only digits.
        sqlBuffer.append(" and cert.status = " + status);
        try {
            // 返回list<map>格式
            // 总的证书数据数据量
            String sqlcount = sqlBuffer.toString().replaceFirst(selectColumns, selectColumnsCount);
            pager.setRecordCount(daoTemplate.queryForInt(sqlcount, params));
            logger.debug(sqlBuffer.toString());

            // Ordering and paging are added only after the count, newest validity start first.
            sqlBuffer.append(" order by cert.before_time desc");
            // 分页查询
            int pageNumber = pager.getPageNumber();
            int pageSize = pager.getPageSize();
            int offset = pager.getOffset();
            // MySQL "limit offset, count" syntax. With page number 3 and size 10, the nutz Pager
            // offset is 20, so rows 21 to 30 are returned.
            sqlBuffer.append(" limit " + offset + ", " + pageSize);

            List<Map<String, Object>> raCertList = daoTemplate.queryForList(sqlBuffer.toString(), params);
            logger.debug(sqlBuffer.toString());

            // The page carries the Pager's number and size, the total from the count query, and
            // the rows as column-name maps.
            PageInfo pageInfo = new PageInfo();
            pageInfo.setPageNo(pageNumber);
            pageInfo.setPageSize(pageSize);
            pageInfo.setRecordCount(pager.getRecordCount());
            pageInfo.setDatas(raCertList);
            return pageInfo;
        } catch (Exception e) {
            throw new DAOException("查询用户证书列表数据库异常", e);
        }
    }
 
    /**
     * 以表格形式数据库取出个人证书数据2
     */
    @SuppressWarnings("unchecked")
    public PageInfo getUserCertListsWithRa(Map<String, Object> param, Pager pager) {
        // Same construction as getUserCertLists but without the template join, so template_id is
        // returned instead of a template name.
        StringBuffer sqlBuffer = new StringBuffer();
        // 个人证书管理
        String selectColumns = " cert.id, cert.subject,cert.sn,cert.type,cert.pair_cert_sn,cert.sign_alg, cert.status,"
                + "cert.before_time, cert.gmt_create,cert.gmt_modified, cert.after_time,cert.template_id,racert.name raname ";
        String selectColumnsCount = "count(cert.id)";
        String userCertJoinTable = "(select ra_cert.ra_id, ra_cert.cert_id,ra.name from ra_cert,ra where ra_cert.ra_id=ra.id) racert join ";
        sqlBuffer.append("select " + selectColumns + " from " + userCertJoinTable);

        String userCertTable = "(select cert.id, cert.subject, cert.sn, cert.type, cert.pair_cert_sn, cert.sign_alg, cert.status," +
                " cert.not_before_time before_time, cert.gmt_create, cert.gmt_modified, cert.not_after_time after_time," +
                " cert.template_id, cert.confirmation_status from cert) cert ";
        String userRevokeCertTable = "(select r.id,r.type,r.subject,r.sn,r.pair_cert_sn,r.before_time,r.after_time,"
                + "r.gmt_create gmt_create, r.gmt_modified gmt_modified, r.sign_alg, r.template_id, r.revoke_reason, 3 as status from revoked_cert r where r.revoke_reason!=2) cert ";
        String userOutdateCertTable = "(select c.id,c.type,c.subject,c.sn,c.pair_cert_sn,c.not_before_time before_time, c.not_after_time after_time, gmt_create gmt_create, "
                + "gmt_modified gmt_modified,c.sign_alg,c.template_id,4 as status "
                + "from cert c where c.not_after_time< now() union all "
                + "select r.id,r.type,r.subject,r.sn,r.pair_cert_sn,r.before_time,r.after_time,gmt_create gmt_create, gmt_modified gmt_modified, r.sign_alg,r.template_id,4 as status "
                + "from revoked_cert r where r.after_time< now() "
                + "union all "
                + "select o.id,o.type,o.subject,o.sn,o.pair_cert_sn,o.before_time,o.after_time,gmt_create gmt_create, gmt_modified gmt_modified, o.sign_alg,o.template_id,4 as status "
                + "from outdate_cert o) cert ";
        // With no template in the join, only the type and the RA link are matched.
        String userCertJoinOnStr = "on cert.type in (1,2)"
                + " and racert.cert_id = cert.id";
        // Unlike getUserCertLists, the live and revoked branches also require cert.id > 1.
        String aftertimeCondition = " and cert.after_time > now() and cert.id > 1 ";
        String confirmStatusCondition = " and cert.confirmation_status=" + Constants.ISSUE_CERT_OK_ACK;
        Integer status = (Integer) param.get("status");
        switch (status) {
            case 1:
                sqlBuffer.append(userCertTable);
                sqlBuffer.append(userCertJoinOnStr);
                sqlBuffer.append(aftertimeCondition);
                sqlBuffer.append(confirmStatusCondition);
                break;

            case 3:
                sqlBuffer.append(userRevokeCertTable);
                sqlBuffer.append(userCertJoinOnStr);
                sqlBuffer.append(aftertimeCondition);
                sqlBuffer.append(" AND revoke_reason <> ").append(6).append(" ");
                break;

            case 4:
                sqlBuffer.append(userOutdateCertTable);
                sqlBuffer.append(userCertJoinOnStr);
                break;

            default:
                sqlBuffer.append(userCertTable);
                sqlBuffer.append(userCertJoinOnStr);
                sqlBuffer.append(aftertimeCondition);
                sqlBuffer.append(confirmStatusCondition);
        }

        MapSqlParameterSource params = new MapSqlParameterSource();
        if (!StringUtils.isBlank((String) param.get("certDn"))) {
            String certDNselect = " and cert.subject like :certDn";
            params.addValue("certDn", "%" + (String) param.get("certDn") + "%");
            sqlBuffer.append(certDNselect);
        }

        if (!StringUtils.isBlank((String) param.get("sn"))) {
            String snSelect = " and (cert.sn like :sn or cert.pair_cert_sn like :sn)";
            params.addValue("sn", "%" + (String) param.get("sn") + "%");
            sqlBuffer.append(snSelect);
        }

        if (!StringUtils.isBlank((String) param.get("raName"))) {
            String raNameselect = " and racert.name like :raName";
            params.addValue("raName", "%" + (String) param.get("raName") + "%");
            sqlBuffer.append(raNameselect);
        }
        sqlBuffer.append(" and cert.status = " + status);
        try {
            // 返回list<map>格式
            // 总的证书数据数据量
            String sqlcount = sqlBuffer.toString().replaceFirst(selectColumns, selectColumnsCount);
            pager.setRecordCount(daoTemplate.queryForInt(sqlcount, params));
            sqlBuffer.append(" order by cert.before_time desc");
            // 分页查询
            int pageNumber = pager.getPageNumber();
            int pageSize = pager.getPageSize();
            int offset = pager.getOffset();
            sqlBuffer.append(" limit " + offset + ", " + pageSize);

            List<Map<String, Object>> raCertList = daoTemplate.queryForList(sqlBuffer.toString(), params);

            PageInfo pageInfo = new PageInfo();
            pageInfo.setPageNo(pageNumber);
            pageInfo.setPageSize(pageSize);
            pageInfo.setRecordCount(pager.getRecordCount());
            pageInfo.setDatas(raCertList);
            return pageInfo;
        } catch (Exception e) {
            throw new DAOException("查询用户证书列表数据库异常", e);
        }
    }
    
    /**
     * 以表格形式数据库取出个人证书数据(不关联RA)
     */
    @SuppressWarnings("unchecked")
    public PageInfo getUserCertListsWithoutRa(Map<String, Object> param, Pager pager) {
        // Same status-driven query without the RA subquery, so certificates with no RA link are
        // included. There is no raName filter and no raname column.
        StringBuffer sqlBuffer = new StringBuffer();
        // 个人证书管理
        String selectColumns = " cert.id, cert.subject,cert.sn,cert.type,cert.pair_cert_sn,cert.sign_alg, cert.status,"
                + "cert.before_time, cert.gmt_create,cert.gmt_modified, cert.after_time,cert.template_id ";
        String selectColumnsCount = "count(cert.id)";
        sqlBuffer.append("select " + selectColumns + " from ");

        String userCertTable = "(select cert.id, cert.subject, cert.sn, cert.type, cert.pair_cert_sn, cert.sign_alg, cert.status," +
                " cert.not_before_time before_time, cert.gmt_create, cert.gmt_modified, cert.not_after_time after_time," +
                " cert.template_id, cert.confirmation_status from cert) cert ";
        String userRevokeCertTable = "(select r.id,r.type,r.subject,r.sn,r.pair_cert_sn,r.before_time,r.after_time,"
                + "r.gmt_create gmt_create, r.gmt_modified gmt_modified, r.sign_alg, r.template_id, r.revoke_reason, 3 as status from revoked_cert r where r.revoke_reason!=2) cert ";
        String userOutdateCertTable = "(select c.id,c.type,c.subject,c.sn,c.pair_cert_sn,c.not_before_time before_time, c.not_after_time after_time, gmt_create gmt_create, "
                + "gmt_modified gmt_modified,c.sign_alg,c.template_id,4 as status "
                + "from cert c where c.not_after_time< now() union all "
                + "select r.id,r.type,r.subject,r.sn,r.pair_cert_sn,r.before_time,r.after_time,gmt_create gmt_create, gmt_modified gmt_modified, r.sign_alg,r.template_id,4 as status "
                + "from revoked_cert r where r.after_time< now() "
                + "union all "
                + "select o.id,o.type,o.subject,o.sn,o.pair_cert_sn,o.before_time,o.after_time,gmt_create gmt_create, gmt_modified gmt_modified, o.sign_alg,o.template_id,4 as status "
                + "from outdate_cert o) cert ";
        // With no join, the shared conditions open with where instead of on, so every later filter
        // can still begin with and.
        String userCertJoinOnStr = "where cert.type in (1,2) ";
        String aftertimeCondition = " and cert.after_time > now() and cert.id > 1 ";
        String confirmStatusCondition = " and cert.confirmation_status=" + Constants.ISSUE_CERT_OK_ACK;
        Integer status = (Integer) param.get("status");
        switch (status) {
            case 1:
                sqlBuffer.append(userCertTable);
                sqlBuffer.append(userCertJoinOnStr);
                sqlBuffer.append(aftertimeCondition);
                sqlBuffer.append(confirmStatusCondition);
                break;

            case 3:
                sqlBuffer.append(userRevokeCertTable);
                sqlBuffer.append(userCertJoinOnStr);
                sqlBuffer.append(aftertimeCondition);
                sqlBuffer.append(" AND revoke_reason <> ").append(6).append(" ");
                break;

            case 4:
                sqlBuffer.append(userOutdateCertTable);
                sqlBuffer.append(userCertJoinOnStr);
                break;

            default:
                sqlBuffer.append(userCertTable);
                sqlBuffer.append(userCertJoinOnStr);
                sqlBuffer.append(aftertimeCondition);
                sqlBuffer.append(confirmStatusCondition);
        }

        MapSqlParameterSource params = new MapSqlParameterSource();
        if (!StringUtils.isBlank((String) param.get("certDn"))) {
            String certDNselect = " and cert.subject like :certDn";
            params.addValue("certDn", "%" + (String) param.get("certDn") + "%");
            sqlBuffer.append(certDNselect);
        }

        if (!StringUtils.isBlank((String) param.get("sn"))) {
            String snSelect = " and (cert.sn like :sn or cert.pair_cert_sn like :sn)";
            params.addValue("sn", "%" + (String) param.get("sn") + "%");
            sqlBuffer.append(snSelect);
        }
        sqlBuffer.append(" and cert.status = " + status);
        try {
            // 返回list<map>格式
            // 总的证书数据数据量
            String sqlcount = sqlBuffer.toString().replaceFirst(selectColumns, selectColumnsCount);
            pager.setRecordCount(daoTemplate.queryForInt(sqlcount, params));
            sqlBuffer.append(" order by cert.before_time desc");
            // 分页查询
            int pageNumber = pager.getPageNumber();
            int pageSize = pager.getPageSize();
            int offset = pager.getOffset();
            sqlBuffer.append(" limit " + offset + ", " + pageSize);

            List<Map<String, Object>> raCertList = daoTemplate.queryForList(sqlBuffer.toString(), params);

            PageInfo pageInfo = new PageInfo();
            pageInfo.setPageNo(pageNumber);
            pageInfo.setPageSize(pageSize);
            pageInfo.setRecordCount(pager.getRecordCount());
            pageInfo.setDatas(raCertList);
            return pageInfo;
        } catch (Exception e) {
            throw new DAOException("查询用户证书列表数据库异常", e);
        }
    }

    /**
     * 获取模板名称
     */
    public String getTemplateNameByTemplateId(Long templateId) {
        try {
            // nutz fetch returns null when no template matches; the NullPointerException from
            // getName is then caught and surfaces as DAOException.
            Cnd cnd = Cnd.where("id", "=", templateId);
            TemplateDO templateDO = daoTemplate.fetch(TemplateDO.class, cnd);
            return templateDO.getName();
        } catch (Exception e) {
            throw new DAOException("根据模板ID获取模板名称异常", e);
        }
    }

    /**
     * 根据证书ID查询RA名称
     */
    public String getRaNameByCertId(Long certId) {
        try {
            // The where clause on ra_cert.cert_id discards rows with no ra_cert match, so only RAs
            // linked to this certificate are read.
            String sql = "select ra.name from ra LEFT JOIN ra_cert on ra.id = ra_cert.ra_id where ra_cert.cert_id=:cert_id";
            MapSqlParameterSource params = new MapSqlParameterSource().addValue("cert_id", certId);
            return daoTemplate.queryForString(sql, params);
        } catch (Exception e) {
            throw new DAOException("根据证书ID获取RA名称异常", e);
        }
    }

    /**
     * 向数据库插入证书信息
     */
    public CertDO save(CertDO certDO) {
        try {
            return daoTemplate.insert(certDO);
        } catch (Exception e) {
            throw new DAOException("保存用户证书信息到数据库异常", e);
        }
    }

    /**
     * 更新签名证书对应加密证书的配对信息
     */
    public int updatePairCertId(Long id, Long pairCertId) {
        try {
            StringBuffer sqlBuffer = new StringBuffer();
            // Sets only pair_cert_id by primary key and leaves pair_cert_sn as it is, unlike
            // updateOldCertPairInfo.
            sqlBuffer.append("UPDATE cert SET pair_cert_id = :pairCertId WHERE ").append("id = :id ");

            MapSqlParameterSource parameterSource = new MapSqlParameterSource();
            parameterSource.addValue("pairCertId", pairCertId);
            parameterSource.addValue("id", id);

            return daoTemplate.update(sqlBuffer.toString(), parameterSource);
        } catch (Exception e) {
            throw new DAOException("更新签名证书配对的SN数据库异常", e);
        }
    }

    /**
     * 根据传入的信息，查询对应的证书
     */
    public List<CertDO> getCertsBySignSn(String signSn, Integer alg) {
        try {
            // Cnd.exps groups the sn and pair_cert_sn alternatives in parentheses, so the
            // algorithm and confirmation conditions apply to both. For a signing serial, this
            // returns the certificate itself and any confirmed certificate that names it as its
            // pair.
            Cnd cnd = Cnd.where(Cnd.exps("sn", "=", signSn).or("pair_cert_sn", "=", signSn)).and("public_key_alg", "=",
                    alg).and("confirmation_status", "=", Constants.ISSUE_CERT_OK_ACK);
            return daoTemplate.query(CertDO.class, cnd);
        } catch (Exception e) {
            throw new DAOException("根据证书SN获取双证书信息", e);
        }

    }

    /**
     * 根据签名证书SN获取签名证书信息
     */

    public CertDO getCertBySignSn(String signSn, Integer alg) {
        try {
            // fetch returns a single matching row. Unlike getCertsBySignSn, a certificate that
            // only lists this serial as its pair is not matched.
            Cnd cnd = Cnd.where("sn", "=", signSn).and("public_key_alg", "=", alg).and("confirmation_status",
                    "=", Constants.ISSUE_CERT_OK_ACK);
            return daoTemplate.fetch(CertDO.class, cnd);
        } catch (Exception e) {
            throw new DAOException("根据证书SN获取证书信息", e);
        }
    }
    
    /**
     * 根据签名证书SN获取签名证书信息
     */

    public CertDO getCertBySignSnNoAck(String signSn, String alg) {
        try {
            // Same lookup without the confirmation filter, so unconfirmed certificates are
            // returned too; alg is a String here.
            Cnd cnd = Cnd.where("sn", "=", signSn).and("public_key_alg", "=", alg);
            return daoTemplate.fetch(CertDO.class, cnd);
        } catch (Exception e) {
            throw new DAOException("根据证书SN获取证书信息", e);
        }
    }

    /**
     * 批量删除用户证书
     */
    public void deleteBatch(List<CertDO> certs) {
        try {
            daoTemplate.delete(certs);
        } catch (Exception e) {
            throw new DAOException("批量删除证书信息时数据库异常", e);
        }
    }

    /**
     * 更新用户证书的状态
     */
    public void updateCertStatus(String signSn, int status) {
        try {
            StringBuffer sqlBuffer = new StringBuffer();
            // gmt_modified records the time of the change. For frozen certificates, getSnsForCrl
            // reports this value as the revocation date.
            sqlBuffer.append("UPDATE cert SET status=:status ").append(",gmt_modified =:modifyTime ");
            // Freezing also increments frozen_num; other statuses leave the counter unchanged.
            if (CertStatusEnum.FROZEN.value == status) {
                sqlBuffer.append(", frozen_num=frozen_num+1 ");
            }
            // The certificate with this serial and any certificate whose pair serial equals it are
            // updated together, so both halves of a pair take the new status.
            sqlBuffer.append("WHERE sn=:signSn OR pair_cert_sn=:signSn");
            MapSqlParameterSource params = new MapSqlParameterSource();
            params.addValue("signSn", signSn);
            params.addValue("status", status);
            params.addValue("modifyTime", new Date());
            daoTemplate.executeSql(sqlBuffer.toString(), params);
        } catch (Exception e) {
            throw new DAOException("更新证书状态时数据库异常", e);
        }
    }

    /**
     * 更新用户证书的信息
     * 证书确认状态由未确认变到已确认
     */
    public int updatePriCertStatus(String signSn, String encSn) {
        try {
            StringBuffer sqlBuffer = new StringBuffer();
            sqlBuffer.append("UPDATE cert SET confirmation_status = :status, gmt_modified = :modifyTime ")  // 证书状态由未确认变换成
                    // 已确认
                    .append("WHERE sn = :signSn  ")
                    .append("OR  pair_cert_sn = :signSn ")
                    .append("AND confirmation_status = :srcStatus");
            MapSqlParameterSource parameterSource = new MapSqlParameterSource();

            // Moves confirmation_status from ISSUE_CERT_NO_ACK to ISSUE_CERT_OK_ACK and stamps
            // gmt_modified. The statement runs through the inherited update method, not through
            // daoTemplate.
            parameterSource.addValue("status", Constants.ISSUE_CERT_OK_ACK);
            parameterSource.addValue("srcStatus", Constants.ISSUE_CERT_NO_ACK);
            parameterSource.addValue("signSn", signSn);
            parameterSource.addValue("encSn", encSn);
            parameterSource.addValue("modifyTime", new Date());
            return update(sqlBuffer.toString(), parameterSource);
        } catch (Exception e) {
            throw new DAOException("更新证书写卡状态", e);
        }
    }

    /**
     * 获取过期的证书列表
     */
    public List<CertDO> getExpiredCerts() {
        try {
            // Selects certificates whose notAfterTime is before the current time, leaving out
            // frozen ones.
            Cnd cnd = Cnd.where("notAfterTime", "<", new Date()).and("status", "!=", CertStatusEnum.FROZEN.value);
            return daoTemplate.query(CertDO.class, cnd);
        } catch (Exception e) {
            throw new DAOException("获取过期的证书列表", e);
        }
    }

    /**
     * 查找对应证书模板的用户证书
     */
    public List<CertDO> getCertsByTemplateId(long templateId) {
        try {
            // crl_temp_id is the column that updateCertCrlTempIdAndSegmentNo fills; this condition
            // compares it with null alongside the template match.
            Cnd cnd = Cnd.where("template_id", "=", templateId).and("crl_temp_id", "=", null);
            return daoTemplate.query(CertDO.class, cnd);
        } catch (Exception e) {
            throw new DAOException("查找某证书模板对应的用户证书", e);
        }
    }

    /**
     * 根据证书数据库ID列表查询对应证书及配对证书
     */
    public List<CertDO> queryCertByIds(List<Long> ids) {
        try {
            // Returns the certificates in ids and also any certificates whose pairCertId points at
            // one of them, so each pair is fetched together.
            return daoTemplate.query(CertDO.class, Cnd.where("id", "IN", ids).or("pairCertId", "IN", ids));
        } catch (Exception e) {
            throw new DAOException("根据证书数据库Id列表查询对应证书及配对证书时数据库异常", e);
        }
    }

    /**
     * get cert by cert id
     */
    public CertDO getCertById(Long oldCertId) {
        // There is no try block here, so errors propagate without DAOException wrapping.
        return daoTemplate.fetch(CertDO.class, oldCertId);
    }
    
    public boolean isOpenCrl(String sn) {
        // Reads the open_crl flag of the template used by the certificate with this serial; any
        // nonzero value counts as true. Errors propagate unwrapped because there is no try block.
        String sql = "SELECT open_crl FROM template t LEFT JOIN cert c ON t.id = c.template_id WHERE c"
                + ".sn=:sn ";
        MapSqlParameterSource params = new MapSqlParameterSource().addValue("sn", sn);
        return 0 != daoTemplate.queryForInt(sql, params);
    }
    
    /**
     * 根据传入的信息，查询对应的证书
     */
    public CertDO getCertBySn(String sn, Integer alg) {
        try {
            // Same conditions as getCertBySignSn: exact serial, algorithm and confirmed status.
            Cnd cnd = Cnd.where("sn", "=", sn).and("public_key_alg", "=",
                    alg).and("confirmation_status", "=", Constants.ISSUE_CERT_OK_ACK);
            return daoTemplate.fetch(CertDO.class, cnd);
        } catch (Exception e) {
            throw new DAOException("根据证书SN获取证书信息", e);
        }

    }
    
    /**
     * 根据配对证书ID查询对应的证书
     */
    public CertDO getCertByPairCertId(Long pairCertId) {
        try {
            // Finds the confirmed certificate whose pair_cert_id is the given id, the other half
            // of a pair seen from the side whose id is known.
            Cnd cnd = Cnd.where("pair_cert_id", "=", pairCertId)
                    .and("confirmation_status", "=", Constants.ISSUE_CERT_OK_ACK);
            return daoTemplate.fetch(CertDO.class, cnd);
        } catch (Exception e) {
            throw new DAOException("根据证书SN获取证书信息", e);
        }
    }
    
    public int updateOldCertPairInfo(String sn, Long pairCertId, String pairCertSn) {
        try {
            StringBuffer sqlBuffer = new StringBuffer();
            // Matches by serial rather than by id and writes both pair columns in one statement.
            sqlBuffer.append("UPDATE cert SET pair_cert_sn = :pairCertSn , pair_cert_id =:pairCertId WHERE ")
                    .append("sn = :sn ");
            MapSqlParameterSource parameterSource = new MapSqlParameterSource();
            parameterSource.addValue("pairCertId", pairCertId);
            parameterSource.addValue("pairCertSn", pairCertSn);
            parameterSource.addValue("sn", sn);
            return daoTemplate.update(sqlBuffer.toString(), parameterSource);
        } catch (Exception e) {
            throw new DAOException("更新证书配对的证书数据异常", e);
        }
    }

    public int updateRecoverySignCertStatus(String signSn) {
        try {
            StringBuffer sqlBuffer = new StringBuffer();
            // Unlike updatePriCertStatus, only the certificate with this serial is considered, and
            // only while it is still unconfirmed.
            sqlBuffer.append("UPDATE cert SET confirmation_status = :status, gmt_modified = :modifyTime ") // 证书状态由未确认变换成
                    // 已确认
                    .append("WHERE  sn = :signSn  ").append("AND confirmation_status = :srcStatus");

            MapSqlParameterSource parameterSource = new MapSqlParameterSource();

            parameterSource.addValue("status", Constants.ISSUE_CERT_OK_ACK);
            parameterSource.addValue("srcStatus", Constants.ISSUE_CERT_NO_ACK);
            parameterSource.addValue("signSn", signSn);
            parameterSource.addValue("modifyTime", new Date());
            return update(sqlBuffer.toString(), parameterSource);
        } catch (Exception e) {
            throw new DAOException("更新证书写卡状态", e);
        }
    }

    /**
     * 获取签发CRL所需的冻结证书信息
     */
    public List<CrlBeanDo> getSnsForCrl(Integer alg, Date thisUpdateDate) {
        try {
            StringBuffer sqlBuffer = new StringBuffer();
            // BeanPropertyRowMapper maps the aliases userCertificateSerial, reason and
            // revocationDate onto CrlBeanDo properties of those names. reason is the constant 6
            // for every row, and revocationDate is gmt_modified, which updateCertStatus sets when
            // freezing.
            sqlBuffer.append("SELECT sn userCertificateSerial,").append(6).append(" reason, gmt_modified revocationDate FROM cert ")
                    .append("WHERE public_key_alg = :alg AND not_after_time >= now() ")
                    .append("AND gmt_create <= :time ").append("AND status = :status ");
            MapSqlParameterSource parameterSource = new MapSqlParameterSource();
            parameterSource.addValue("alg", alg);
            parameterSource.addValue("time", thisUpdateDate);
            parameterSource.addValue("status", CertStatusEnum.FROZEN.value);
            return daoTemplate.queryForList(sqlBuffer.toString(), parameterSource, BeanPropertyRowMapper.newInstance(CrlBeanDo.class));
        } catch (Exception e) {
            throw new DAOException("获取签发CRL所需的冻结证书信息时数据库异常", e);
        }
    }

    public Long getMaxSnByTemplateId(Long crlTempId) {
        // The subquery picks the highest id among certificates assigned to this CRL template, and
        // the outer query returns that row's serial.
        String sql = "select sn from cert where id = (select max(id) from cert where crl_temp_id=:crlTempId )";
        MapSqlParameterSource parameterSource = new MapSqlParameterSource();
        parameterSource.addValue("crlTempId", crlTempId);

        String sn = daoTemplate.queryForString(sql, parameterSource);
        if (sn == null) {
            return null;
        } else {
            // Serials are read as hexadecimal, so "1A2F" gives 4096 + 2560 + 32 + 15 = 6703. A
            // non-hex serial, or one above 7FFFFFFFFFFFFFFF, makes parseLong throw
            // NumberFormatException, which this method does not catch. A null serial returns null.
            return Long.parseLong(sn,16);
        }
    }

    /**
     * 更新用户证书的CRL模板ID和分段号
     */
    public void updateCertCrlTempIdAndSegmentNo(long certId, long crlTempId, int segmentNo) {
        try {
            StringBuffer sqlBuffer = new StringBuffer();
            // Records the CRL template and segment a certificate belongs to; getMaxSnByTemplateId
            // and getCertsByTemplateId read crl_temp_id back.
            sqlBuffer.append("UPDATE cert SET crl_temp_id=:crlTempId ,segment_no =:segmentNo where id=:certId");
            MapSqlParameterSource params = new MapSqlParameterSource();
            params.addValue("crlTempId", crlTempId);
            params.addValue("segmentNo", segmentNo);
            params.addValue("certId", certId);
            daoTemplate.executeSql(sqlBuffer.toString(), params);
        } catch (Exception e) {
            throw new DAOException("更新证书状态时数据库异常", e);
        }
    }

    /**
     * 根据证书编号获取签发类型
     */
    public Integer getIssueCertTypeByCertSn(String certSn) {
        try {
            StringBuffer sqlBuffer = new StringBuffer();
            sqlBuffer.append(
                    "SELECT template.`issue_cert_type` FROM cert,template " +
                            "WHERE template.`id`=cert.`template_id` AND cert.`sn`=:certSn AND confirmation_status = 2");
            MapSqlParameterSource parameterSource = new MapSqlParameterSource();

            parameterSource.addValue("status", Constants.ISSUE_CERT_OK_ACK);
            parameterSource.addValue("certSn", certSn);
            // queryForInt here is the inherited BaseJdbcDao method.
            return queryForInt(sqlBuffer.toString(), parameterSource);
        } catch (Exception e) {
            // Any failure returns null instead of a DAOException, so callers must handle a null
            // issue type.
            return null;
        }
    }
}
