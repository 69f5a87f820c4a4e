/*
 * Serves as the data-access layer for issued certificates. It builds paged certificate listings
 * from the cert, revoked_cert and outdate_cert tables, looks certificates up by serial number, id,
 * pair id and template, and updates status, confirmation, pairing and CRL assignment. All queries
 * go through the inherited daoTemplate, either as hand-built SQL with named parameters or as nutz
 * Cnd conditions mapped onto CertDO. The three listing methods share one flow: they pick a derived
 * table by status, append filters, run a count for the pager, then fetch one ordered page. Most
 * methods wrap failures in DAOException. getCertById, isOpenCrl and getMaxSnByTemplateId do not
 * catch, and getIssueCertTypeByCertSn returns null instead.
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
 * 证书数据库操作实现
 */
@Repository
public class CertDao extends BaseJdbcDao {


    //根据查询的状态拼接sql语句
    public PageInfo getUserCertLists(Map<String, Object> param, Pager pager){
        // The statement is assembled in a fixed order: the select list, the RA subquery and
        // template joined in front, one derived table named cert chosen by status, the shared ON
        // clause, then optional filters. Both the count query and the page query below are cut
        // from this same buffer.
        StringBuffer sqlBuffer = new StringBuffer();
        //需要查询的字段
        String selectColumns = " cert.id, cert.subject,cert.sn,cert.type,cert.pair_cert_sn,cert.sign_alg, cert.status," +
                "cert.before_time, cert.gmt_create,cert.gmt_modified, cert.after_time,t.name tempname,racert.name raname ";
        String selectColumnsCount = "count(cert.id)";
        //第一次联表
        String userCertJoinTable =
                "(select ra_cert.ra_id, ra_cert.cert_id,ra.name from ra_cert,ra where ra_cert.ra_id=ra.id) racert join " +
                "template t join ";
        // Neither racert nor template t gets its own ON. The single ON appended after the derived
        // table links all three, so a certificate is listed only when it has an ra_cert row and
        // its template_id matches a template.
        sqlBuffer.append("select " + selectColumns + " from " + userCertJoinTable);

        //获取证书表中的证书信息
        String userCertTable = "(select cert.id, cert.subject, cert.sn, cert.type, cert.pair_cert_sn, cert.sign_alg, cert.status, " +
                "cert.not_before_time before_time, cert.gmt_create, cert.gmt_modified, cert.not_after_time after_time, cert.template_id, cert.confirmation_status " +
                "from cert) cert ";
        //获取注销证书表中的证书信息
        String userRevokeCertTable = "(select r.id,r.type,r.subject,r.sn,r.pair_cert_sn,r.before_time,r.after_time," +
                "r.gmt_create gmt_create, r.gmt_modified gmt_modified, r.sign_alg, r.template_id, r.revoke_reason, 3 as status from revoked_cert r where r.revoke_reason!=2) cert ";
        //获取归档证书：证书表及注销证书表中已过期的证书，以及过期证书表中的证书
        String userOutdateCertTable = "(select c.id,c.type,c.subject,c.sn,c.pair_cert_sn,c.not_before_time before_time, c.not_after_time after_time, gmt_create gmt_create, gmt_modified gmt_modified," +
                "c.sign_alg,c.template_id,4 as status from cert c where c.not_after_time< now() union all select r.id,r.type,r.subject," +
                "r.sn,r.pair_cert_sn,r.before_time,r.after_time,gmt_create gmt_create, gmt_modified gmt_modified, r.sign_alg,r.template_id,4 as status from revoked_cert r" +
                " where r.after_time< now() union all select o.id,o.type,o.subject,o.sn,o.pair_cert_sn," +
                "o.before_time,o.after_time,gmt_create gmt_create, gmt_modified gmt_modified, o.sign_alg,o.template_id,4 as status" +
                " from outdate_cert o) cert ";
        //扩展sql语句
        //第二次联表
        String userCertJoinOnStr =
                "on cert.type in (1,2) and racert.cert_id = cert.id and cert.template_id=t.id ";
        //是否过期
        String aftertimeCondition = " and cert.after_time > now() ";

        // Appended only in the cert-table branches, because the revoked and archive derived tables
        // expose no confirmation_status column.
        String confirmStatusCondition = " and cert.confirmation_status=" +
                Constants.ISSUE_CERT_OK_ACK;

        //根据状态获取证书列表
        Integer status  = (Integer)param.get("status");
        // Unboxing a missing status throws NullPointerException here, outside the try block, so it
        // does not become a DAOException. Status 1 and any unlisted value read the live cert
        // table. Status 3 reads revoked_cert and 4 reads the archive union; both hard-code their
        // status column, so the closing status filter keeps every row they yield.
        switch (status){
            case 1:
                //从证书表中查，并且类型为1, 2; 结尾限定了有效期
                sqlBuffer.append(userCertTable);
                sqlBuffer.append(userCertJoinOnStr);
                sqlBuffer.append(aftertimeCondition);
                sqlBuffer.append(confirmStatusCondition);
                break;
            case 3:
                //从注销证书表中查询
                sqlBuffer.append(userRevokeCertTable);
                sqlBuffer.append(userCertJoinOnStr);
                sqlBuffer.append(aftertimeCondition);
                //筛选出在有效期内注销的证书
                sqlBuffer.append(" AND revoke_reason <> ").append(6).append(" ");
                break;
            case 4:
                // The archive union takes expired cert rows, expired revoked rows and every
                // outdate_cert row, all relabelled status 4. No expiry or confirmation filter
                // follows, so a revoked certificate whose end time has passed shows up here rather
                // than under status 3.
                sqlBuffer.append(userOutdateCertTable);
                sqlBuffer.append(userCertJoinOnStr);
                break;
            // Any other status, for example 2, reads the cert table like case 1. The closing
            // filter cert.status = 2 then keeps only live, confirmed cert rows stored with that
            // status.
            default:
                sqlBuffer.append(userCertTable);
                sqlBuffer.append(userCertJoinOnStr);
                sqlBuffer.append(aftertimeCondition);
                sqlBuffer.append(confirmStatusCondition);
                break;
        }
        //搜索dn
        if (!StringUtils.isBlank((String) param.get("certDn"))){
            String certDNselect = " and cert.subject like :certDn";
            sqlBuffer.append(certDNselect);
        }
        //搜索sn
        if (!StringUtils.isBlank((String) param.get("sn"))){
            String snSelect = " and (cert.sn like :sn or cert.pair_cert_sn like :sn)";
            sqlBuffer.append(snSelect);
        }
        //搜索raName（RA管理员的姓名）
        if (!StringUtils.isBlank((String) param.get("raName"))){
            String raNameselect = " and racert.name like :raName";
            sqlBuffer.append(raNameselect);
        }
        // The status is concatenated into the SQL as a number rather than bound, taken straight
        // from the Integer read above.
        sqlBuffer.append(" and cert.status = "+status);
        MapSqlParameterSource params = new MapSqlParameterSource();
        // '%' is a char, but adding it to a String concatenates, so an sn of 1A2B becomes %1A2B%
        // and matches any sn or pair_cert_sn containing it. All three names are bound whichever
        // clauses were appended.
        params.addValue("sn",'%'+(String)param.get("sn")+'%');
        params.addValue("certDn",'%'+(String)param.get("certDn")+'%');
        params.addValue("raName",'%'+(String)param.get("raName")+'%');

        try {
            //先执行sqlBuffer原本的sql语句，获取记录行数：recordCount
            String sqlcount = sqlBuffer.toString().replaceFirst(selectColumns,selectColumnsCount);
            // The total is stored on the pager first and is copied into PageInfo from there at the
            // end.
            pager.setRecordCount(daoTemplate.queryForInt(sqlcount,params));
            logger.debug(sqlBuffer.toString());
            //给分页插件传值，获得分页插件的查询limit信息

            sqlBuffer.append(" order by cert.before_time desc");
            int pageNumber = pager.getPageNumber();
            int pageSize = pager.getPageSize();
            int offset = pager.getOffset();
            // Uses MySQL-style limit offset, count: with offset 40 and pageSize 20 the query
            // returns rows 41 to 60 of the ordered result.
            sqlBuffer.append(" limit "+ offset+", " + pageSize );
            List<Map<String, Object>> raCertList = daoTemplate.queryForList(sqlBuffer.toString(), params);
            logger.debug(sqlBuffer.toString());
            PageInfo pageInfo = new PageInfo();
            pageInfo.setPageNo(pageNumber);
            pageInfo.setPageSize(pageSize);
            pageInfo.setRecordCount(pager.getRecordCount());
            // Each row is a map keyed by column label, so callers read the aliases from
            // selectColumns such as tempname and raname.
            pageInfo.setDatas(raCertList);
            return pageInfo;
        }catch (Exception e){
            throw new DAOException("查询用户证书列表数据库异常",e);
        }

    }

    //根据查询的状态拼接sql语句
    public PageInfo getUserCertListsWithRa(Map<String, Object> param, Pager pager){
        // Same flow as getUserCertLists, but the template table is not joined. Rows carry
        // cert.template_id and public_key_alg instead of a template name, and the ON clause links
        // only the RA subquery and the certificate.
        StringBuffer sqlBuffer = new StringBuffer();
        //需要查询的字段
        String selectColumns = " cert.id, cert.subject,cert.sn,cert.type,cert.pair_cert_sn,cert.sign_alg, cert.status," +
                "cert.before_time, cert.gmt_create,cert.gmt_modified, cert.after_time,cert.template_id,racert.name raname ,cert.public_key_alg ";
        String selectColumnsCount = "count(cert.id)";
        //第一次联表
        String userCertJoinTable =
                "(select ra_cert.ra_id, ra_cert.cert_id,ra.name from ra_cert,ra where ra_cert.ra_id=ra.id) racert join ";
        sqlBuffer.append("select " + selectColumns + " from " + userCertJoinTable);
        //获取证书表中的证书信息
        String userCertTable = "(select cert.id, cert.subject, cert.sn, cert.type, cert.pair_cert_sn, cert.sign_alg, cert.status, " +
                "cert.not_before_time before_time, cert.gmt_create, cert.gmt_modified, cert.not_after_time after_time, cert.template_id, cert.confirmation_status,cert.public_key_alg " +
                "from cert) cert ";
        //获取注销证书表中的证书信息
        String userRevokeCertTable = "(select r.id,r.type,r.subject,r.sn,r.pair_cert_sn,r.before_time,r.after_time," +
                "r.gmt_create gmt_create, r.gmt_modified gmt_modified, r.sign_alg, r.template_id, r.revoke_reason, 3 as status,r.public_key_alg from revoked_cert r where r.revoke_reason!=2) cert ";
        //获取归档证书：证书表及注销证书表中已过期的证书，以及过期证书表中的证书
        String userOutdateCertTable = "(select c.id,c.type,c.subject,c.sn,c.pair_cert_sn,c.not_before_time before_time, c.not_after_time after_time, gmt_create gmt_create, gmt_modified gmt_modified," +
                "c.sign_alg,c.template_id,4 as status,c.public_key_alg from cert c where c.not_after_time< now() union all select r.id,r.type,r.subject," +
                "r.sn,r.pair_cert_sn,r.before_time,r.after_time,gmt_create gmt_create, gmt_modified gmt_modified, r.sign_alg,r.template_id,4 as status,r.public_key_alg from revoked_cert r" +
                " where r.after_time< now() union all select o.id,o.type,o.subject,o.sn,o.pair_cert_sn," +
                "o.before_time,o.after_time,gmt_create gmt_create, gmt_modified gmt_modified, o.sign_alg,o.template_id,4 as status,o.public_key_alg" +
                " from outdate_cert o) cert ";
        //扩展sql语句
        //第二次联表
        String userCertJoinOnStr =
                "on cert.type in (1,2) and racert.cert_id = cert.id";
        //是否过期
        String aftertimeCondition = " and cert.after_time > now() and cert.id >= 1 ";

        // The expiry string used in this method also carries cert.id >= 1. As before, it is
        // appended for status 1, status 3 and the default branch, but not for 4.
        String confirmStatusCondition = " and cert.confirmation_status=" +
                Constants.ISSUE_CERT_OK_ACK;

        //根据状态获取证书列表
        Integer status  = (Integer)param.get("status");
        switch (status){
            case 1:
                //从证书表中查，并且类型为1, 2; 结尾限定了有效期
                sqlBuffer.append(userCertTable);
                sqlBuffer.append(userCertJoinOnStr);
                sqlBuffer.append(aftertimeCondition);
                sqlBuffer.append(confirmStatusCondition);
                break;
            case 3:
                //从注销证书表中查询
                sqlBuffer.append(userRevokeCertTable);
                sqlBuffer.append(userCertJoinOnStr);
                sqlBuffer.append(aftertimeCondition);
                //筛选出在有效期内注销的证书
                sqlBuffer.append(" AND revoke_reason <> ").append(6).append(" ");
                break;
            case 4:
                sqlBuffer.append(userOutdateCertTable);
                // userCertJoinOnStr here ends without a trailing space. Every fragment appended
                // after it starts with one, which keeps the SQL tokens apart for status 4 too.
                sqlBuffer.append(userCertJoinOnStr);
                break;
            default:
                sqlBuffer.append(userCertTable);
                sqlBuffer.append(userCertJoinOnStr);
                sqlBuffer.append(aftertimeCondition);
                sqlBuffer.append(confirmStatusCondition);
                break;
        }
        //搜索dn
        if (!StringUtils.isBlank((String) param.get("certDn"))){
            String certDNselect = " and cert.subject like :certDn";
            sqlBuffer.append(certDNselect);
        }
        //搜索sn
        if (!StringUtils.isBlank((String) param.get("sn"))){
            String snSelect = " and (cert.sn like :sn or cert.pair_cert_sn like :sn)";
            sqlBuffer.append(snSelect);
        }
        //搜索raName（RA管理员的姓名）
        if (!StringUtils.isBlank((String) param.get("raName"))){
            String raNameselect = " and racert.name like :raName";
            sqlBuffer.append(raNameselect);
        }
        sqlBuffer.append(" and cert.status = "+status);
        //分页查询
        MapSqlParameterSource params = new MapSqlParameterSource();
        params.addValue("sn",'%'+(String)param.get("sn")+'%');
        params.addValue("certDn",'%'+(String)param.get("certDn")+'%');
        params.addValue("raName",'%'+(String)param.get("raName")+'%');

        try {
            //先执行sqlBuffer原本的sql语句，获取记录行数：recordCount
            String sqlcount = sqlBuffer.toString().replaceFirst(selectColumns,selectColumnsCount);
            pager.setRecordCount(daoTemplate.queryForInt(sqlcount,params));
            //给分页插件传值，获得分页插件的查询limit信息
            sqlBuffer.append(" order by cert.before_time desc");
            int pageNumber = pager.getPageNumber();
            int pageSize = pager.getPageSize();
            int offset = pager.getOffset();
            sqlBuffer.append(" limit "+ offset+", " + pageSize );
            List<Map<String, Object>> raCertList = daoTemplate.queryForList(sqlBuffer.toString(), params);
            PageInfo pageInfo = new PageInfo();
            pageInfo.setPageNo(pageNumber);
            pageInfo.setPageSize(pageSize);
            pageInfo.setRecordCount(pager.getRecordCount());
            pageInfo.setDatas(raCertList);
            return pageInfo;
        }catch (Exception e){
            throw new DAOException("查询用户证书列表数据库异常",e);
        }

    }

    //根据状态获取证书列表(不关联RA)
    public PageInfo getUserCertListsWithoutRa(Map<String, Object> param, Pager pager){
        // Lists certificates from the same status-selected derived tables with no RA or template
        // join, so certificates without an ra_cert row are included. An optional caId narrows the
        // list to templates whose ca_id equals it.
        StringBuffer sqlBuffer = new StringBuffer();
        // Created up front because the caId filter binds its value while the SQL is still being
        // assembled.
        MapSqlParameterSource sqlParameterSource = new MapSqlParameterSource();
        //需要查询的字段
        String selectColumns = " cert.id, cert.subject,cert.sn,cert.type,cert.pair_cert_sn,cert.sign_alg, cert.status," +
                "cert.before_time, cert.gmt_create,cert.gmt_modified, cert.after_time,cert.template_id,cert.public_key_alg  ";
        String selectColumnsCount = "count(cert.id)";
        sqlBuffer.append("select " + selectColumns + " from ");
        //获取证书表中的证书信息
        String userCertTable = "(select cert.id, cert.subject, cert.sn, cert.type, cert.pair_cert_sn, cert.sign_alg, cert.status, " +
                "cert.not_before_time before_time, cert.gmt_create, cert.gmt_modified, cert.not_after_time after_time, cert.template_id, cert.confirmation_status, cert.public_key_alg from cert) cert ";
        //获取注销证书表中的证书信息
        String userRevokeCertTable = "(select r.id,r.type,r.subject,r.sn,r.pair_cert_sn,r.before_time,r.after_time," +
                "r.gmt_create gmt_create, r.gmt_modified gmt_modified, r.sign_alg, r.template_id, r.revoke_reason, 3 as status ,r.public_key_alg from revoked_cert r where r.revoke_reason!=2) cert ";
        //获取归档证书：证书表及注销证书表中已过期的证书，以及过期证书表中的证书
        String userOutdateCertTable = "(select c.id,c.type,c.subject,c.sn,c.pair_cert_sn,c.not_before_time before_time, c.not_after_time after_time, gmt_create gmt_create, gmt_modified gmt_modified," +
                "c.sign_alg,c.template_id,4 as status ,c.public_key_alg from cert c where c.not_after_time< now() union all select r.id,r.type,r.subject," +
                "r.sn,r.pair_cert_sn,r.before_time,r.after_time,gmt_create gmt_create, gmt_modified gmt_modified, r.sign_alg,r.template_id,4 as status ,r.public_key_alg from revoked_cert r" +
                " where r.after_time< now() union all select o.id,o.type,o.subject,o.sn,o.pair_cert_sn," +
                "o.before_time,o.after_time,gmt_create gmt_create, gmt_modified gmt_modified, o.sign_alg,o.template_id,4 as status, o.public_key_alg  " +
                "from outdate_cert o) cert ";
        //扩展sql语句
        String userCertJoinOnStr =
                "where cert.type in (1,2) ";
        //是否过期
        String aftertimeCondition = " and cert.after_time > now() and cert.id >= 1 ";

        String confirmStatusCondition = " and cert.confirmation_status=" +
                Constants.ISSUE_CERT_OK_ACK;

        //根据状态获取证书列表
        Integer status  = (Integer)param.get("status");
        // The base condition here is a WHERE on the derived table, so every later fragment begins
        // with "and" and attaches to it.
        switch (status){
            case 1:
                //从证书表中查
                sqlBuffer.append(userCertTable);
                sqlBuffer.append(userCertJoinOnStr);
                sqlBuffer.append(aftertimeCondition);
                sqlBuffer.append(confirmStatusCondition);
                break;
            case 3:
                //从注销证书表中查询
                sqlBuffer.append(userRevokeCertTable);
                sqlBuffer.append(userCertJoinOnStr);
                sqlBuffer.append(aftertimeCondition);
                //筛选出在有效期内注销的证书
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
                break;
        }
        //搜索dn
        if (!StringUtils.isBlank((String) param.get("certDn"))){
            String certDNselect = " and cert.subject like :certDn";
            sqlBuffer.append(certDNselect);
        }
        //搜索sn
        if (!StringUtils.isBlank((String) param.get("sn"))){
            String snSelect = " and (cert.sn like :sn or cert.pair_cert_sn like :sn)";
            sqlBuffer.append(snSelect);
        }
        //搜索设备所在的caId
        if (null != param.get("caId")){
            String caIdSelect = " and cert.template_id in (SELECT id AS template_id FROM template WHERE ca_id=:caId)";
            sqlParameterSource.addValue("caId",param.get("caId"));
            sqlBuffer.append(caIdSelect);
        }

        //分页查询
        sqlBuffer.append(" and cert.status = "+status);
        sqlParameterSource.addValue("sn",'%'+(String)param.get("sn")+'%');
        sqlParameterSource.addValue("certDn",'%'+(String)param.get("certDn")+'%');
        sqlParameterSource.addValue("raName",'%'+(String)param.get("raName")+'%');
        sqlParameterSource.addValue("status",status);

        try {
            //先执行sqlBuffer原本的sql语句，获取记录行数：recordCount
            String sqlcount = sqlBuffer.toString().replaceFirst(selectColumns,selectColumnsCount);
            // The count and the page query receive the same parameter source, so caId applies to
            // both.
            pager.setRecordCount(daoTemplate.queryForInt(sqlcount,sqlParameterSource));
            //给分页插件传值，获得分页插件的查询limit信息
            sqlBuffer.append(" order by cert.before_time desc");
            int pageNumber = pager.getPageNumber();
            int pageSize = pager.getPageSize();
            int offset = pager.getOffset();
            sqlBuffer.append(" limit "+ offset+", " + pageSize );
            List<Map<String, Object>> raCertList = daoTemplate.queryForList(sqlBuffer.toString(), sqlParameterSource);
            PageInfo pageInfo = new PageInfo();
            pageInfo.setPageNo(pageNumber);
            pageInfo.setPageSize(pageSize);
            pageInfo.setRecordCount(pager.getRecordCount());
            pageInfo.setDatas(raCertList);
            return pageInfo;
        }catch (Exception e){
            throw new DAOException("查询用户证书列表数据库异常",e);
        }

    }

    //根据模板id返回模板的名字
    public String getTemplateNameByTemplateId(Long templateId){
        try {
            Cnd cnd = Cnd.where("id","=",templateId);
            TemplateDO templateDO = daoTemplate.fetch(TemplateDO.class,cnd);
            // fetch yields null when no template has this id. The getName call then fails inside
            // the try, so the caller gets DAOException rather than a null name.
            return templateDO.getName();
        }catch (Exception e){
            throw new DAOException("根据模板ID获取模板名称异常",e);
        }

    }

    //根据cert_id返回ra的名字
    public String getRaNameByCertId(Long certId){
        try {
            // The WHERE on ra_cert.cert_id drops the unmatched rows the LEFT JOIN would keep, so
            // only RAs linked to this certificate through ra_cert are returned.
            String sql = "select ra.name from ra LEFT JOIN ra_cert on ra.id = ra_cert.ra_id where ra_cert.cert_id=:cert_id";
            MapSqlParameterSource params = new MapSqlParameterSource().addValue("cert_id",certId);
            return daoTemplate.queryForString(sql,params);
        }catch (Exception e){
            throw new DAOException("根据证书ID获取RA名称异常",e);
        }
    }

    /**
     * 保存cert到数据库
     * @param certDO
     * @return
     */
    public CertDO save(CertDO certDO) {
        try {
            return daoTemplate.insert(certDO);
        } catch (Exception e) {
            throw new DAOException("保存用户证书信息到数据库异常",e);
        }
    }

    /**
     * 更新证书配对的证书id
     *
     * @param id        证书id
     * @param pairCertId 配对证书id
     * @return
     */
    public int updatePairCertId(Long id, Long pairCertId) {
        try {
            StringBuffer sqlBuffer = new StringBuffer();
            // Sets pair_cert_id only and selects by database id. updateOldCertPairInfo instead
            // writes both pair fields and selects by sn.
            sqlBuffer.append("UPDATE cert SET pair_cert_id = :pairCertId WHERE ")
                    .append("id = :id ");
            MapSqlParameterSource parameterSource = new MapSqlParameterSource();
            parameterSource.addValue("pairCertId", pairCertId);
            parameterSource.addValue("id", id);
            return daoTemplate.update(sqlBuffer.toString(), parameterSource);
        } catch (Exception e) {
            throw new DAOException("更新签名证书配对的SN数据库异常",e);
        }
    }

    /**
     * 查询证书
     *
     * @param signSn
     * @return
     */
    public List<CertDO> getCertsBySignSn(String signSn) {
        try {
            // Cnd.exps groups the two serial tests, so the condition reads (sn = X or pair_cert_sn
            // = X) and confirmation_status = OK. The result is the certificate with that serial
            // plus any confirmed certificate naming it as its pair.
            Cnd cnd = Cnd.where(Cnd.exps("sn", "=", signSn).or("pair_cert_sn", "=", signSn))
                    .and("confirmation_status", "=", Constants.ISSUE_CERT_OK_ACK);
            return daoTemplate.query(CertDO.class, cnd);
        } catch (Exception e) {
            throw new DAOException("根据证书SN获取双证书信息",e);
        }
    }

    /**
     * 根据SN和算法查询已确认的证书
     *
     * @param signSn
     * @param alg
     * @return
     */
    public CertDO getCertBySignSn(String signSn, Integer alg) {
        try {
            // Here alg is an Integer and only confirmed rows qualify. fetch returns a single
            // matching row, or null when none matches.
            Cnd cnd = Cnd.where("sn","=",signSn)
                    .and("public_key_alg", "=", alg)
                    .and("confirmation_status", "=", Constants.ISSUE_CERT_OK_ACK);
            return daoTemplate.fetch(CertDO.class,cnd);
        } catch (Exception e) {
            throw new DAOException("根据证书SN获取证书信息",e);
        }
    }

    /**
     *  根据SN和算法查询证书，不限确认状态
     * @param signSn
     * @param alg
     * @return
     */
    public CertDO getCertBySignSnNoAck(String signSn, String alg) {
        try {
            // Same lookup without the confirmation filter, so a certificate still awaiting
            // confirmation is found as well. alg arrives as a String and is compared as given.
            Cnd cnd = Cnd.where("sn","=",signSn)
                    .and("public_key_alg", "=", alg);
            return daoTemplate.fetch(CertDO.class,cnd);
        } catch (Exception e) {
            throw new DAOException("根据证书SN获取证书信息",e);
        }
    }

    /**
     * 批量删除证书
     * @param certs
     */
    public void deleteBatch(List<CertDO> certs) {
        try {
            daoTemplate.delete(certs);
        } catch (Exception e) {
            throw new DAOException("批量删除证书信息时数据库异常",e);
        }
    }

    /**
     * 更新证书状态
     * @param status 证书状态
     * @param signSn 签名证书序列号
     */
    public void updateCertStatus(String signSn, int status) {
        try {
            // The WHERE matches the serial in sn or pair_cert_sn, so both certificates of a pair
            // change together. gmt_modified gets the JVM's current time, which getSnsForCrl later
            // reports as the revocation date of frozen certificates.
            StringBuffer sqlBuffer = new StringBuffer();
            sqlBuffer.append("UPDATE cert SET status=:status ").append(",gmt_modified =:modifyTime ");//更新修改时间
            // Only a change to FROZEN increments frozen_num, adding one to the stored count each
            // time. Other statuses leave the counter untouched.
            if(CertStatusEnum.FROZEN.getValue() == status){//更新冻结次数
                sqlBuffer.append(", frozen_num=frozen_num+1 ");
            }
            sqlBuffer.append("WHERE sn=:signSn OR pair_cert_sn=:signSn");
            MapSqlParameterSource params = new MapSqlParameterSource();
            params.addValue("signSn",signSn);
            params.addValue("status",status);
            params.addValue("modifyTime", new Date());
            daoTemplate.executeSql(sqlBuffer.toString(),params);
        } catch (Exception e) {
            throw new DAOException("更新证书状态时数据库异常",e);
        }
    }

    /**
     * 更新私钥卡写卡状态
     *
     * @param signSn 未确认证书的签名证书SN
     * @param encSn      未确认证书的加密证书SN
     * @return
     */
    public int updatePriCertStatus(String signSn, String encSn) {
        try {
            StringBuffer sqlBuffer = new StringBuffer();
            //更新未确认的证书的confirmation_status为已确认
            sqlBuffer.append("UPDATE cert SET confirmation_status = :status, gmt_modified = :modifyTime ")
                    .append("WHERE sn = :signSn  ")
                    .append("OR  pair_cert_sn = :signSn ")
                    .append("AND confirmation_status = :srcStatus");
            MapSqlParameterSource parameterSource = new MapSqlParameterSource();

            // Writes ISSUE_CERT_OK_ACK and a fresh gmt_modified. The returned count comes from the
            // inherited update method rather than from daoTemplate.
            parameterSource.addValue("status", Constants.ISSUE_CERT_OK_ACK);
            parameterSource.addValue("srcStatus", Constants.ISSUE_CERT_NO_ACK);
            parameterSource.addValue("signSn", signSn);
            parameterSource.addValue("encSn", encSn);
            parameterSource.addValue("modifyTime", new Date());
            return this.update(sqlBuffer.toString(), parameterSource);
        } catch (Exception e) {
            throw new DAOException("更新证书写卡状态",e);
        }
    }

    /**
     * 获取过期的证书列表
     *
     * @return
     */
    public List<CertDO> getExpiredCerts() {
        try {
            // notAfterTime is the CertDO field name, which nutz maps to its column. The cutoff is
            // the JVM clock at call time, whereas the listing queries compare with the database's
            // now().
            Cnd cnd = Cnd.where("notAfterTime", "<", new Date());
            return daoTemplate.query(CertDO.class, cnd);
        } catch (Exception exception) {
            throw new DAOException("获取过期的证书列表",exception);
        }
    }

    /**
     * 查找某证书模板对应的用户证书
     * @param templateId
     * @return List<CertDO>
     */
    public List<CertDO> getCertsByTemplateId(long templateId) {
        try {
            // Selects the template's certificates together with a crl_temp_id test against null.
            // updateCertCrlTempIdAndSegmentNo is what later fills crl_temp_id for a certificate.
            Cnd cnd = Cnd.where("template_id", "=", templateId).and("crl_temp_id","=",null);
            return daoTemplate.query(CertDO.class, cnd);
        } catch (Exception e) {
            throw new DAOException("查找某证书模板对应的用户证书",e);
        }
    }

    /**
     * 根据证书数据库id列表查询对应证书及配对证书
     * @param ids
     * @return
     */
    public List<CertDO> queryCertByIds(List<Long> ids) {
        try {
            // Matches each id directly and also any row whose pairCertId is in the list. Asking
            // for one certificate therefore also returns the certificate that points to it as its
            // pair.
            return daoTemplate.query(CertDO.class, (Cnd.where("id", "IN", ids)).or("pairCertId", "IN", ids));
        } catch (Exception e) {
            throw new DAOException("根据证书数据库Id列表查询对应证书及配对证书时数据库异常",e);
        }
    }


    /**
     * 根据证书数据库id获取证书实体
     * @param oldCertId
     * @return
     */
    public CertDO getCertById(Long oldCertId){
        // There is no try block here. A null id throws NullPointerException from longValue(),
        // database errors reach the caller unwrapped, and fetch by primary key returns null for an
        // unknown id.
        return daoTemplate.fetch(CertDO.class, oldCertId.longValue());
    }

    /**
     * 查询某个证书是否存在与开启了CRL的模板中
     * @param sn
     * @return
     */
    public boolean isOpenCrl(String sn){
        // The WHERE on c.sn limits the LEFT JOIN to the template of this one certificate. Any
        // non-zero open_crl reads as true and 0 as false.
        String sql = "SELECT open_crl FROM template t LEFT JOIN cert c ON t.id = c.template_id WHERE c.sn=:sn ";
        MapSqlParameterSource params = new MapSqlParameterSource().addValue("sn",sn);
        return 0 == daoTemplate.queryForInt(sql,params)?false:true;
    }

    /**
     * 根据sn获取证书
     * @param sn
     * @return
     */
    public CertDO getCertBySn(String sn){
        try {
            // Returns only a confirmed certificate; fetch gives one row, or null when none
            // matches.
            Cnd cnd = Cnd.where("sn","=",sn)
                    .and("confirmation_status", "=", Constants.ISSUE_CERT_OK_ACK);
            return daoTemplate.fetch(CertDO.class,cnd);
        } catch (Exception e) {
            throw new DAOException("根据证书SN获取证书信息",e);
        }
    }


    /**
     * 根据pairCertId获取证书
     * @param pairCertId
     * @return
     */
    public CertDO getCertByPairCertId(Long pairCertId){
        try {
            // Finds the confirmed certificate whose pair_cert_id holds the given id, that is, the
            // partner that points at that certificate.
            Cnd cnd = Cnd.where("pair_cert_id","=",pairCertId)
                    .and("confirmation_status", "=", Constants.ISSUE_CERT_OK_ACK);
            return daoTemplate.fetch(CertDO.class,cnd);
        } catch (Exception e) {
            throw new DAOException("根据证书SN获取证书信息",e);
        }
    }

    /**
     * 更新用户证书的配对证书信息
     *
     * @param sn        证书sn
     * @param pairCertId 配对证书id
     * @param pairCertSn 配对证书sn
     * @return
     */
    public int updateOldCertPairInfo(String sn, Long pairCertId, String pairCertSn) {
        try {
            StringBuffer sqlBuffer = new StringBuffer();
            // Every row with this sn gets both the pair serial and the pair id.
            sqlBuffer.append("UPDATE cert SET pair_cert_sn = :pairCertSn , pair_cert_id =:pairCertId WHERE ")
                    .append("sn = :sn ");
            MapSqlParameterSource parameterSource = new MapSqlParameterSource();
            parameterSource.addValue("pairCertId", pairCertId);
            parameterSource.addValue("pairCertSn", pairCertSn);
            parameterSource.addValue("sn", sn);
            return daoTemplate.update(sqlBuffer.toString(), parameterSource);
        } catch (Exception e) {
            throw new DAOException("更新证书配对的证书数据异常",e);
        }
    }

    /**
     * 更新证书写卡状态
     * @param signSn 待确认证书的签名证书SN
     * @return
     */
    public int updateRecoverySignCertStatus(String signSn) {
        try {
            StringBuffer sqlBuffer = new StringBuffer();
            // The srcStatus condition makes this a one-way switch: only rows still at
            // ISSUE_CERT_NO_ACK change, so a repeat call updates no rows. Matching is on sn alone,
            // so rows naming this serial only in pair_cert_sn are left as they are.
            sqlBuffer.append("UPDATE cert SET confirmation_status = :status, gmt_modified = :modifyTime ")
                    .append("WHERE  sn = :signSn  ")
                    .append("AND confirmation_status = :srcStatus");
            MapSqlParameterSource parameterSource = new MapSqlParameterSource();
            parameterSource.addValue("status", Constants.ISSUE_CERT_OK_ACK);
            parameterSource.addValue("srcStatus", Constants.ISSUE_CERT_NO_ACK);
            parameterSource.addValue("signSn", signSn);
            parameterSource.addValue("modifyTime", new Date());
            return this.update(sqlBuffer.toString(), parameterSource);
        } catch (Exception e) {
            throw new DAOException("更新证书写卡状态",e);
        }
    }

    /**
     * 获取签发CRL所需的冻结证书信息
     * @param alg
     * @param thisUpdateDate
     * @return
     */
    public List<CrlBeanDo> getSnsForCrl(Integer alg, Date thisUpdateDate) {
        try {
            StringBuffer sqlBuffer = new StringBuffer();
            // The column aliases userCertificateSerial, reason and revocationDate match CrlBeanDo
            // property names, so BeanPropertyRowMapper can fill each bean. reason is the literal 6
            // for every row, the same code the revoked listing excludes. A row must use the given
            // algorithm, be unexpired by the database clock, have been created no later than
            // thisUpdateDate, and be FROZEN.
            sqlBuffer.append("SELECT sn userCertificateSerial,")
                    .append(6)
                    .append(" reason, gmt_modified revocationDate FROM cert ")
                    .append("WHERE public_key_alg = :alg AND not_after_time >= now() ")
                    .append("AND gmt_create <= :time ")
                    .append("AND status = :status ");
            // revocationDate is read from gmt_modified, so any later write to that column, such as
            // a confirmation update in this class, changes the date reported for the CRL.
            MapSqlParameterSource parameterSource = new MapSqlParameterSource();
            parameterSource.addValue("alg", alg);
            parameterSource.addValue("time", thisUpdateDate);
            parameterSource.addValue("status", CertStatusEnum.FROZEN.getValue());
            return daoTemplate.queryForList(sqlBuffer.toString(), parameterSource , BeanPropertyRowMapper.newInstance(CrlBeanDo.class));
        } catch (Exception e) {
            throw new DAOException("获取签发CRL所需的冻结证书信息时数据库异常",e);
        }
    }

    /**
     * Takes the sn of the row with the highest id among certificates assigned to crlTempId and
     * parses it as hexadecimal, so 1A becomes 26. It returns null when the query gives no serial.
     * A serial above 7FFFFFFFFFFFFFFF throws NumberFormatException, which is not wrapped.
     */
    public Long getMaxSnByTemplateId(Long crlTempId) {
        String sql = "select sn from cert where id = (select max(id) from cert where crl_temp_id=:crlTempId )";
        MapSqlParameterSource parameterSource = new MapSqlParameterSource();
        parameterSource.addValue("crlTempId", crlTempId);
        String sn = daoTemplate.queryForString(sql, parameterSource);
        return sn == null? null : Long.parseLong(sn, 16);
    }

    /**
     * Records which CRL template and segment a certificate belongs to, with segmentNo supplied by
     * the caller. executeSql returns no row count, so this method cannot report whether any row
     * matched.
     */
    public void updateCertCrlTempIdAndSegmentNo(long certId, long crlTempId, int segmentNo) {
        try {
            StringBuffer sqlBuffer = new StringBuffer();
            sqlBuffer.append("UPDATE cert SET crl_temp_id=:crlTempId ,segment_no =:segmentNo where id=:certId");
            MapSqlParameterSource params = new MapSqlParameterSource();
            params.addValue("crlTempId",crlTempId);
            params.addValue("segmentNo",segmentNo);
            params.addValue("certId",certId);
            daoTemplate.executeSql(sqlBuffer.toString(),params);
        } catch (Exception e) {
            throw new DAOException("更新证书状态时数据库异常",e);
        }
    }

    /**
     * 根据证书SN查询签发证书的类型
     * @param certSn
     * @return
     */
    public Integer getIssueCertTypeByCertSn(String certSn) {
        try {
            StringBuffer sqlBuffer = new StringBuffer();
            // The confirmation filter is the literal 2 in the SQL, and the issue type is read from
            // the certificate's template through the id join. Every exception yields null instead
            // of DAOException, so callers must handle a null result.
            sqlBuffer.append("SELECT template.`issue_cert_type` FROM cert,template WHERE template.`id`=cert.`template_id` AND cert.`sn`=:certSn AND confirmation_status = 2");
            MapSqlParameterSource parameterSource = new MapSqlParameterSource();
            parameterSource.addValue("status", Constants.ISSUE_CERT_OK_ACK);
            parameterSource.addValue("certSn", certSn);
            return queryForInt(sqlBuffer.toString(), parameterSource);

        } catch (Exception e) {
            return null;
        }
    }
}
