/*
 * Builds paged lists of CA administrator certificates as plain column maps. A subquery picks the
 * manage_cert_id values held by admin roles of the requested role type. The requested status then
 * decides which certificate source is joined to those ids: current certificates from manage_cert,
 * revoked ones with status forced to 3, or expired ones merged with status forced to 4. The same
 * assembled SQL first yields a record count, with count(*) swapped in, and is then extended with
 * ordering and a limit to fetch one page.
 */
package com.ralvalor.pki.ca.certmanager.dao;

import com.ralvalor.pki.ca.core.Constants;
import com.ralvalor.pki.ca.core.common.PageInfo;
import com.ralvalor.pki.ca.core.exception.DAOException;
import com.ralvalor.pki.ca.core.util.time.DateTimeUtil;
import com.ralvalor.pki.dao.BaseJdbcDao;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.nutz.dao.pager.Pager;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.env.Environment;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.stereotype.Repository;

/**
 * @Description CA管理员证书管理
 */
@Repository
public class CaAdminCertDao extends BaseJdbcDao {
    @Autowired
    private Environment environment;

    /**
     * 分页查询CA管理员证书列表
     * @param param 查询条件
     * @param pager 分页信息
     * @return 分页结果
     */
    public PageInfo getCaAdminCertLists(Map<String, Object> param, Pager pager) {
        // The database type is read from the environment on every call. DateTimeUtil turns it into
        // the time value whose toString text is written into the SQL as the validity cutoff for
        // after_time.
        int dbType = Integer.valueOf(environment.getProperty("system.database.type"));
        Object timeObject = DateTimeUtil.getTimeObject(dbType);
        Integer caManageRoleType = (Integer) param.get("caManageRoleType");
        StringBuffer sqlBuffer = new StringBuffer();

        // This subquery keeps only the admin_role rows whose role has the requested type, exposing
        // manage_cert_id and the role type as the alias adminmanage.
        String caAdminManageSelect = "(select adminrole.manage_cert_id,role.type FROM admin_role adminrole join role " +
                "on adminrole.role_id=role.id and role.type=:caManageRoleType) adminmanage";
        String selectColumns =" adminmanage.type, managecert.subject,managecert.sn,managecert.pair_cert_sn,managecert.sign_alg, "
                + "managecert.status,managecert.before_time, managecert.after_time ";
        // The count query is made by replacing the selectColumns text with count(*). The column
        // list must therefore appear exactly as written in the built SQL.
        String selectColumnsCount = "count(*)";
        sqlBuffer.append("select "+selectColumns+" from "+caAdminManageSelect+" join ");
        String caManageCerttable = "manage_cert managecert ";
        // Every revoked row is given status 3 here, so the closing status = :status filter passes
        // all of them when status is 3.
        String caRevokeManageCerttable = "(select *, 3 as status from revoked_manage_cert) managecert ";
        // Expired rows are merged from three sources: manage_cert and revoked_manage_cert rows
        // whose after_time is before the cutoff, plus every outdate_manage_cert row. Each one gets
        // status 4 to match the status filter.
        String caOutDateManageCerttable =  "(select m.id,m.type,m.subject,m.sn,m.pair_cert_sn,m.before_time, m.after_time,"
                + "m.sign_alg,4 as status from manage_cert m where m.after_time< '"+timeObject.toString()+"' union all "
                + "select r.id,r.type,r.subject,r.sn,r.pair_cert_sn,r.before_time, r.after_time, r.sign_alg, "
                + "4 as status from revoked_manage_cert r where r.after_time<  '"+timeObject.toString()+"' union all "
                + "select id,type,subject,sn,pair_cert_sn, before_time, after_time,sign_alg, 4 as status from outdate_manage_cert) "
                + " managecert";

        // Only managecert rows of type 1 that one of the selected admin roles points to are
        // joined.
        String caManageCertJoinStr =" on managecert.type = 1 and adminmanage.manage_cert_id = managecert.id";
        Integer status = (Integer) param.get("status");

        String aftertimeselct = " and managecert.after_time > '"+timeObject.toString()+"' ";

        String confirmStatusselect = " and managecert.confirmation_status="+ Constants.ISSUE_CERT_OK_ACK;
        // Status 3 lists revoked certificates that are still within validity. Status 4 lists
        // expired ones, with no cutoff or confirmation filter. Any other status lists valid,
        // confirmed manage_cert rows. A missing status throws NullPointerException when the switch
        // unboxes it, before the try.
        switch (status){
            case 3:
                sqlBuffer.append(caRevokeManageCerttable);
                sqlBuffer.append(caManageCertJoinStr);
                sqlBuffer.append(aftertimeselct);
                break;
            case 4:
                sqlBuffer.append(caOutDateManageCerttable);
                sqlBuffer.append(caManageCertJoinStr);
                break;
            default:
                sqlBuffer.append(caManageCerttable);
                sqlBuffer.append(caManageCertJoinStr);
                sqlBuffer.append(aftertimeselct);
                sqlBuffer.append(confirmStatusselect);
                break;
        }
        // The DN and SN filters are added only when the caller gave non-blank text. The SN filter
        // matches either the sn or the pair_cert_sn column.
        if(!StringUtils.isBlank((String)param.get("certDn"))){
            String certDNselect =" and managecert.subject like :certDn" ;
            sqlBuffer.append(certDNselect);
        }
        if(!StringUtils.isBlank((String)param.get("sn"))){
            String snSelect =" and (managecert.sn like :sn or managecert.pair_cert_sn "
                    + "like :sn)" ;
            sqlBuffer.append(snSelect);
        }

        // This filter is always appended, so for case 4 it only passes rows carrying the forced
        // value 4.
        sqlBuffer.append(" and managecert.status = :status");

        MapSqlParameterSource params = new MapSqlParameterSource();
        // All four parameters are always bound. A blank certDn or sn gives a "%null%"-style value,
        // but only the clauses appended above actually refer to it.
        params.addValue("certDn", "%" + (String) param.get("certDn") + "%");
        params.addValue("status", status);
        params.addValue("sn", "%" + (String) param.get("sn") + "%");
        params.addValue("caManageRoleType",caManageRoleType);
        try {

            // The count is taken before order by and limit are added, so it covers every matching
            // row.
            String sqlcount =  sqlBuffer.toString().replaceFirst(selectColumns, selectColumnsCount);

            pager.setRecordCount(daoTemplate.queryForInt(sqlcount, params));
            logger.debug("================"+sqlBuffer.toString());

            sqlBuffer.append(" order by managecert.before_time desc");
            int pageNumber = pager.getPageNumber();
            int pageSize = pager.getPageSize();
            int offset = pager.getOffset();
            // The offset and size come from the Pager. For example, page 3 with size 10 gives an
            // offset of 20 if the Pager computes (page-1)*size, which yields limit 20, 10.
            sqlBuffer.append(" limit "+offset+", "+pageSize);

            List<Map<String,Object>> raCertList = daoTemplate.queryForList(sqlBuffer.toString(), params);
            logger.debug(sqlBuffer.toString());
            // The page number and size are copied from the Pager, and the record count from the
            // value set on it before the page query.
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
}
