/*
 * Builds and runs a paged SQL query that lists user certificates of types 1 and 2, together with
 * their RA name and template name, picking the certificate source by the requested status.
 * getUserCertLists builds one SQL string from fixed fragments plus escaped filter text. It first
 * runs a count(*) variant of that string to fill the pager's record count, then adds ordering and
 * a limit to fetch one page. escapeSql prepares each value that is pasted into a like pattern.
 */
package com.ralvalor.pki.ca.certmanager.dao;

import com.ralvalor.pki.ca.core.Constants;
import com.ralvalor.pki.ca.core.common.PageInfo;
import com.ralvalor.pki.ca.core.exception.DAOException;
import com.ralvalor.pki.dao.BaseJdbcDao;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.nutz.dao.pager.Pager;
import org.springframework.stereotype.Repository;

@Repository
public class UserCertDao extends BaseJdbcDao {
    /**
     * param must hold an Integer under status. A null status makes the switch throw
     * NullPointerException while unboxing, before the try block, so it is not wrapped in
     * DAOException. The certDn, sn and raName filters are optional and skipped when blank.
     */
    public PageInfo getUserCertLists(Map<String,Object> param, Pager pager) {
        StringBuffer sqlBuffer = new StringBuffer();
        // 1.cert
        // 2.ra_cert
        // 3.ra
        // 4.template

        //查询字段
        String selectColumns = " cert.subject,cert.sn,cert.type,cert.pair_cert_sn,cert.sign_alg, cert.status," +
                "cert.before_time, cert.gmt_create, cert.after_time,t.name tempname,racert.name raname ";

        // Replaces selectColumns to derive the count query, so both queries share the same from
        // and where text.
        String selectColumnsCount = "count(*)";

        //用户证书表 在ra上查询内容
        String userCertJoinTable = "(select ra_cert.*,ra.name from ra_cert,ra where ra_cert.ra_id=ra.id) racert " +
                "join template t join ";

        // The statement ends in an open join. The status branch below supplies the cert derived
        // table, and one on clause then carries the conditions for all three joins.
        sqlBuffer.append("select " + selectColumns +" from " + userCertJoinTable);

        // Renames the validity columns to before_time and after_time, so each cert source exposes
        // the names the shared on clause, filters and ordering use.
        String userCertTable = "(select cert.not_before_time before_time, cert.not_after_time after_time," +
                "cert.* from cert) cert ";

        // Revoked rows get a constant status of 3, so the later cert.status = 3 filter matches all
        // of them.
        String userRevokeCertTable = "(select *,3 as status from revoked_cert) cert ";

        // Merges cert and revoked_cert rows whose after_time has passed with every outdate_cert
        // row, and tags all of them with status 4.
        String userOutdateCertTable = "(select c.id,c.type,c.subject,c.sn,c.pair_cert_sn,c.not_before_time before_time," +
                "c.not_after_time after_time,gmt_create gmt_create,c.sign_alg,c.template_id,4 as status from cert c where c.not_after_time< now() " +
                "union all " +
                "select r.id,r.type,r.subject,r.sn,r.pair_cert_sn,r.before_time,r.after_time,gmt_create gmt_create, r.sign_alg,r.template_id,4 as status from revoked_cert r where " +
                "r.after_time< now() " +
                "union all " +
                "select o.id,o.type,o.subject,o.sn,o.pair_cert_sn,o.before_time,o.after_time,gmt_create gmt_create, o.sign_alg,o.template_id,4 as status from outdate_cert o) cert ";


        String userCertJoinOnStr="on cert.type in (1,2) and racert.cert_id = cert.id and cert.template_id=t.id ";


        // Used for the valid and revoked lists, so a revoked certificate whose after_time has
        // passed is excluded from the revoked list.
        String aftertimeCondition = " and cert.after_time > now() ";

        String confirmStatusCondition=" and cert.confirmation_status="+ Constants.ISSUE_CERT_OK_ACK;

        /*
        * 用户证书列表状态包括:有效，吊销，过期
        *
        * */
        Integer status=(Integer)param.get("status");

        // Status 1 and any unrecognised value read from cert with the validity and confirmation
        // checks. Status 3 reads revoked rows except those with revoke_reason 6. Status 4 reads
        // the expired union with no date check.
        switch (status){
            case 1 ://有效
                sqlBuffer.append(userCertTable);
                sqlBuffer.append(userCertJoinOnStr);
                sqlBuffer.append(aftertimeCondition);
                sqlBuffer.append(confirmStatusCondition);
                break;
            case 3 ://吊销
                sqlBuffer.append(userRevokeCertTable);
                sqlBuffer.append(userCertJoinOnStr);
                sqlBuffer.append(aftertimeCondition);
                sqlBuffer.append(" AND revoke_reason <> ").append(6).append(" ");
                break;
            case 4 ://过期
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


        if(!StringUtils.isBlank((String) param.get("certDn"))){
            String certDNselect = " and cert.subject like '%"+ escapeSql((String) param.get("certDn")) +"%'";
            sqlBuffer.append(certDNselect);
        }

        if(!StringUtils.isBlank((String) param.get("sn"))){
            String snSelect = " and (cert.sn like '%"+ escapeSql((String) param.get("sn")) +"%' or cert.pair_cert_sn like '%"+ escapeSql((String) param.get("sn")) +"%')";
            sqlBuffer.append(snSelect);
        }

        if(!StringUtils.isBlank((String) param.get("raName"))){
            String raNameselect = " and racert.name like '%"+ escapeSql((String) param.get("raName")) +"%'";
            sqlBuffer.append(raNameselect);
        }

        // Applied in every branch. In the default branch an unknown value such as 2 filters cert
        // rows by that raw status.
        sqlBuffer.append(" and cert.status = "+status);

        try {
            // Derived before order by and limit are added, so the count covers all matching rows
            // rather than one page.
            String sqlcount = sqlBuffer.toString().replaceFirst(selectColumns,selectColumnsCount);
            pager.setRecordCount(daoTemplate.queryForInt(sqlcount,null));

            logger.debug(sqlBuffer.toString());

            sqlBuffer.append(" order by cert.before_time desc");
            int pageNumber = pager.getPageNumber();
            int pageSize = pager.getPageSize();
            int offset = pager.getOffset();

            // For example, an offset of 20 and a page size of 10 give limit 20, 10.
            sqlBuffer.append(" limit "+offset+", "+pageSize);
            List<Map<String, Object>> raCertList = daoTemplate.queryForList(sqlBuffer.toString(), null);

            logger.debug(sqlBuffer.toString());

            PageInfo pageInfo = new PageInfo();
            pageInfo.setPageNo(pageNumber);
            pageInfo.setPageSize(pageSize);
            pageInfo.setRecordCount(pager.getRecordCount());
            pageInfo.setDatas(raCertList);

            return pageInfo;
        } catch (Exception e) {
            // A failure in either the count or the list query is rethrown with the original cause
            // attached.
            throw new DAOException("查询用户证书列表数据库异常", e);
        }
    }

    // 转义拼接进单引号字符串字面量中的用户输入，防止SQL注入
    private static String escapeSql(String value) {
        // For example, O'Brien becomes O''Brien and one backslash becomes two, so a quote inside
        // the value stays part of the pattern text.
        return value.replace("\\", "\\\\").replace("'", "''");
    }
}
