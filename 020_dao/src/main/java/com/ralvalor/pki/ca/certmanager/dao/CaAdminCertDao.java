/*
 * Lists administrator certificates for one management role type, paging through a Nutz Pager with
 * hand-assembled SQL. The status parameter chooses the certificate source: revoked rows, expired
 * rows gathered from three tables, or current confirmed rows. Optional DN and serial-number
 * filters are appended as escaped LIKE clauses. The finished SQL is first rewritten into a count
 * query to set the pager's record count, then ordered and limited for the page.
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
public class CaAdminCertDao  extends BaseJdbcDao {

    /**
     * param must hold an Integer under status and caManageRoleType, and certDn and sn, when
     * present, must be Strings.
     */
    public PageInfo getCaAdminCertLists(final Map<String, Object> param,
                                        Pager pager) {
        Integer caManageRoleType = (Integer) param
                .get("caManageRoleType");

        StringBuffer sqlBuffer = new StringBuffer();

        // Derived table pairing each manage_cert_id with the role type, limited to admin_role rows
        // whose role has the requested type.
        String caAdminManageSelect = "(select adminrole.manage_cert_id,role.type FROM admin_role adminrole join role on adminrole.role_id=role.id and role.type="
                + caManageRoleType + ") adminmanage";

        String selectColumns = " adminmanage.type, managecert.subject,managecert.sn,managecert.pair_cert_sn,managecert.sign_alg, managecert.status,managecert.before_time, managecert.after_time ";
        String selectColumnsCount = "count(*)";
        sqlBuffer.append("select " + selectColumns + " from "
                + caAdminManageSelect + " join ");
        String caManageCerttable = "manage_cert managecert ";
        // The constant 3 gives every revoked row the status that the final status filter expects
        // for case 3.
        String caRevokeManageCerttable = "(select *, 3 as status from revoked_manage_cert) managecert ";


        // 过期管理员：在manage_cert表中过期状态和已经移动到outdate表中的管理员证书
        String caOutDateManageCerttable = "(select m.id,m.type,m.subject,m.sn,m.pair_cert_sn,m.before_time, m.after_time,m.sign_alg,4 as status"
                + " from manage_cert m where m.after_time< now()"
                + " union all select r.id,r.type,r.subject,r.sn,r.pair_cert_sn,r.before_time, r.after_time, r.sign_alg, 4 as status"
                + " from revoked_manage_cert r where r.after_time< now()"
                + " union all select id,type,subject,sn,pair_cert_sn, before_time, after_time,sign_alg, 4 as status"
                + " from outdate_manage_cert)  managecert";
        // Keeps only type 1 certificates whose id appears in the role subquery; the expired union
        // selects type so this join works on all three sources.
        String caManageCertJoinStr = " on managecert.type = 1 and adminmanage.manage_cert_id = managecert.id";
        Integer status = (Integer) param.get("status");
        // 正常的管理员，已确认，证书还没过期
        String aftertimeselct = " and managecert.after_time > now()";
        String confirmStatusselect = " and managecert.confirmation_status="
                + Constants.ISSUE_CERT_OK_ACK;

        switch (status) {
            // Revoked certificates are listed only while still within validity.
            case 3: {
                sqlBuffer.append(caRevokeManageCerttable);
                sqlBuffer.append(caManageCertJoinStr);
                sqlBuffer.append(aftertimeselct);
                break;
            }
            // Expired rows are manage_cert and revoked rows past after_time plus all
            // outdate_manage_cert rows, each given status 4, with no further time or confirmation
            // filter.
            case 4:
                sqlBuffer.append(caOutDateManageCerttable);
                sqlBuffer.append(caManageCertJoinStr);

                break;
            // Unexpired manage_cert rows whose confirmation_status equals
            // Constants.ISSUE_CERT_OK_ACK.
            default:
                sqlBuffer.append(caManageCerttable);
                sqlBuffer.append(caManageCertJoinStr);
                sqlBuffer.append(aftertimeselct);
                sqlBuffer.append(confirmStatusselect);
                break;
        }

        if (!StringUtils.isBlank((String) param
                .get("certDn"))) {
            // Matches the value anywhere in the subject; a quote is doubled, so input a'b becomes
            // a''b inside the literal.
            String certDNselect = " and managecert.subject like '%"
                    + escapeSql((String) param.get("certDn")) + "%'";
            sqlBuffer.append(certDNselect);
        }

        if (!StringUtils.isBlank((String) param.get("sn"))) {

            // A serial number matches either the certificate's own sn or its pair_cert_sn.
            String snSelect = " and (managecert.sn like '%"
                    + escapeSql((String) param.get("sn"))
                    + "%' or managecert.pair_cert_sn like '%"
                    + escapeSql((String) param.get("sn")) + "%'" + ")";
            sqlBuffer.append(snSelect);
        }

        // For 3 and 4 the derived tables carry the constant status; otherwise this filters the
        // stored manage_cert status.
        sqlBuffer.append(" and managecert.status = " + status);
        // 写分页条件
        try {
            // The count is built before ORDER BY and LIMIT are appended, so it covers all filtered
            // rows. replaceFirst reads its pattern as a regex, but the only metacharacters in the
            // column list are dots, which also match themselves.
            String sqlcount = sqlBuffer.toString().replaceFirst(selectColumns,
                    selectColumnsCount);
            pager.setRecordCount(this.daoTemplate.queryForInt(sqlcount, null));

            logger.debug(sqlBuffer.toString());
            sqlBuffer.append(" order by managecert.before_time desc");

            int pageNumber = pager.getPageNumber();
            int pageSize = pager.getPageSize();
            // The page uses the pager's own offset, e.g. offset 20 with size 10 appends limit 20,
            // 10.
            int offset = pager.getOffset();
            sqlBuffer.append(" limit " + offset + ", "
                    + pageSize);
            List<Map<String, Object>> raCertList = this.daoTemplate
                    .queryForList(sqlBuffer.toString(), null);
            logger.debug(sqlBuffer.toString());

            // Datas holds one map per row, keyed by the selected column labels.
            PageInfo pageInfo = new PageInfo();
            pageInfo.setPageNo(pageNumber);
            pageInfo.setPageSize(pageSize);
            pageInfo.setRecordCount(pager.getRecordCount());
            pageInfo.setDatas(raCertList);

            return pageInfo;
        } catch (Exception e) {
            throw new DAOException("查询CA管理员证书列表数据库异常", e);
        }
    }

    // Escapes backslashes and single quotes so user input stays inside the SQL string literal
    private static String escapeSql(String value) {
        return value.replace("\\", "\\\\").replace("'", "''");
    }
}
