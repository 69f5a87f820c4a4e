/*
 * Reads and writes the links between an RA and its administrator and server certificates, and the
 * confirmation state of those certificates in manage_cert. save and getRaAdminCertByManageId go
 * through the object mapper on daoTemplate, and the two updates run named-parameter SQL.
 * getRACertLists builds one SQL string by hand, with filters that depend on the requested status.
 * Every database failure is rethrown as a DAOException.
 */
package com.ralvalor.pki.ca.certmanager.dao;

import com.ralvalor.pki.ca.certmanager.dao.models.RaAdminCertDO;
import com.ralvalor.pki.ca.core.Constants;
import com.ralvalor.pki.ca.core.common.PageInfo;
import com.ralvalor.pki.ca.core.exception.DAOException;
import com.ralvalor.pki.dao.BaseJdbcDao;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.nutz.dao.Cnd;
import org.nutz.dao.pager.Pager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.stereotype.Repository;

@Repository
public class RaAdminCertDao extends BaseJdbcDao {
    /**
     * Used only by getRACertLists, to log the built SQL at debug level.
     */
    private Logger logger = LoggerFactory.getLogger(this.getClass());

    public RaAdminCertDO save(RaAdminCertDO raAdminCertDO) {
        try {
            return daoTemplate.insert(raAdminCertDO);
        } catch (Exception e) {
            throw new DAOException("保存RA管理员证书映射表时数据库异常", e);
        }
    }

    /**
     * 修改管理员证书的签名、加密证书的写卡状态
     * @param signSn
     * @param encSn
     */
    public int updatePriCertStatus(String signSn, String encSn) {
        try {
            StringBuffer sqlBuffer = new StringBuffer();
            // The WHERE clause matches the pair in either order, so one call updates both the
            // signing row and the encryption row. Only rows still at ISSUE_CERT_NO_ACK change, so
            // a repeat call updates nothing and returns 0.
            sqlBuffer.append("UPDATE manage_cert SET confirmation_status = :status, gmt_modified = :modifyTime ")
                    .append("WHERE ((sn = :signSn AND pair_cert_sn = :encSn) ")
                    .append("OR (sn = :encSn AND pair_cert_sn = :signSn)) ")
                    .append("AND confirmation_status = :srcStatus");
            MapSqlParameterSource parameterSource = new MapSqlParameterSource();
            parameterSource.addValue("status", Constants.ISSUE_CERT_OK_ACK);
            parameterSource.addValue("srcStatus", Constants.ISSUE_CERT_NO_ACK);
            parameterSource.addValue("signSn", signSn);
            parameterSource.addValue("encSn", encSn);
            parameterSource.addValue("modifyTime", new Date());
            return update(sqlBuffer.toString(), parameterSource);
        } catch (Exception e) {
            throw new DAOException("更新管理员证书写卡状态时数据库异常", e);
        }
    }

    public void updateRaAdminCert(String sn, Long oldSignCertId, Long signCertId, Date notBefore){
        try {
            StringBuffer sqlBuffer = new StringBuffer();
            // Repoints every ra_admin_cert row that references oldSignCertId to signCertId, with
            // gmt_modified set to the notBefore argument.
            sqlBuffer.append("UPDATE ra_admin_cert SET manage_cert_id =:managerCertId, ")
                    .append("gmt_modified =:modifyTime ")
                    .append("WHERE manage_cert_id =:oldmanagerCertId ");
            MapSqlParameterSource parameterSource = new MapSqlParameterSource();
            parameterSource.addValue("managerCertId", signCertId);
            parameterSource.addValue("modifyTime", notBefore);
            parameterSource.addValue("oldmanagerCertId", oldSignCertId);
            daoTemplate.executeSql(sqlBuffer.toString(), parameterSource);
        } catch (Exception e) {
            throw new DAOException("更新管理员证书关系表时数据库异常", e);
        }
    }


    public PageInfo getRACertLists(Map<String, Object> param, Pager pager) {

        StringBuffer sqlBuffer = new StringBuffer();
        // Merges server certificates, given the fixed role_type 3, with administrator
        // certificates, so both kinds are listed through one alias, admincert.
        String raAdminCertSelect = "(SELECT server.ra_id, 3 as role_type, server.manage_cert_id FROM ra_server_cert server union all " +
                "SELECT admin.ra_id,admin.role_type,admin.manage_cert_id FROM ra_admin_cert admin) admincert";

        // Must stay exactly the text appended below, because the count query is made by replacing
        // this text with count(*).
        String selectColumns = " ra.id,ra.name,managecert.subject,managecert.sn,managecert.pair_cert_sn, managecert.status,admincert.role_type, managecert.before_time, managecert.after_time ";
        String selectColumnsCount = "count(*)";

        // The query ends in a bare join here; the switch below picks which managecert source
        // follows it.
        sqlBuffer.append("select " + selectColumns + " from " + raAdminCertSelect + " join ra ra on " +
                "admincert.ra_id=ra.id join ");
        // 查询SQL
        String raManageCerttable =
                "manage_cert managecert on managecert.type = 1 and admincert.manage_cert_id = managecert.id";
        // 查询吊销SQL
        String raRevokeManageCerttable =
                "(select *, 3 as status from revoked_manage_cert) managecert on managecert.type = 1 and admincert.manage_cert_id = managecert.id";
        // 查询过期SQL
        String raOutDateManageCerttable =
                "(select m.id,m.type,m.subject,m.sn,m.pair_cert_sn,m.before_time, m.after_time,4 as status " +
                        "from manage_cert m where m.after_time< now() " +
                        "union all " +
                        "select r.id,r.type,r.subject,r.sn,r.pair_cert_sn,r.before_time, r.after_time,4 as status " +
                        "from revoked_manage_cert r where r.after_time< now() "+
                "union all " +
                        "select id,type,subject,sn,pair_cert_sn, before_time, after_time, 4 as status " +
                        "from outdate_manage_cert) managecert on managecert.type = 1 and admincert.manage_cert_id = managecert.id";

        //管理员证书状态
        Integer status = (Integer) param.get("status");
        // Appended directly after an ON clause, so it becomes part of the join condition rather
        // than a separate WHERE.
        String aftertimeselct = " and managecert.after_time > now()";
        String confirmStatusselect = " and managecert.confirmation_status="+Constants.ISSUE_CERT_OK_ACK;
        //判断状态查询表
        switch(status){
            case 3:
                sqlBuffer.append(raRevokeManageCerttable);
                sqlBuffer.append(aftertimeselct);
                break;
            case 4:
                sqlBuffer.append(raOutDateManageCerttable);
                break;
            default:
                sqlBuffer.append(raManageCerttable);
                sqlBuffer.append(aftertimeselct);
                sqlBuffer.append(confirmStatusselect);
        }

        //拼装ra名称
        if(!StringUtils.isBlank((String) param.get("name"))){
            // The user text is escaped and placed inside a LIKE pattern, for example O'Brien
            // becomes '%O''Brien%'.
            String nameselet = " and ra.name like '%"+escapeSql((String) param.get("name"))+"%'";
            sqlBuffer.append(nameselet);
        }

        //拼装管理员证书DN
        if(!StringUtils.isBlank((String) param.get("certDN"))){
            String certDNselect = " and managecert.subject like '%"+escapeSql((String) param.get("certDN"))+"%'";
            sqlBuffer.append(certDNselect);
        }

        //拼装角色类型
        if(null != (Integer) param.get("certType")){
            Integer certType =(Integer) param.get("certType");
            if(certType.intValue() == 1 || certType.intValue()
                    == 2 || certType.intValue() == 3 || certType.intValue() == 4){
                String certTypeselect = " and admincert.role_type = "+certType;
                sqlBuffer.append(certTypeselect);
            }
        }

        // For 3 and 4 the derived tables already force status to that value, so this keeps every
        // joined row. For other values it filters manage_cert.status directly.
        sqlBuffer.append(" and managecert.status = "+ status);

        try {
            // The count runs on the text before ORDER BY and LIMIT are added, so it counts all
            // matching rows, not just one page.
            String sqlcount = sqlBuffer.toString().replaceFirst(selectColumns, selectColumnsCount);
            pager.setRecordCount(daoTemplate.queryForInt(sqlcount, null));
            logger.debug(sqlBuffer.toString());
            sqlBuffer.append(" order by managecert.before_time desc");
            int pageNumber = pager.getPageNumber();
            int pageSize = pager.getPageSize();
            int offset = pager.getOffset();
            // Uses the LIMIT offset, size form, with both values taken from the pager after its
            // record count is set.
            sqlBuffer.append(" limit " + offset + ", " + pageSize);

            List<Map<String, Object>> raCertList = daoTemplate.queryForList(sqlBuffer.toString(), null);
            logger.debug(sqlBuffer.toString());
            // Returns the page number, the page size, the total count and the rows, each row a map
            // keyed by column label.
            PageInfo pageInfo = new PageInfo();
            pageInfo.setPageNo(pageNumber);
            pageInfo.setPageSize(pageSize);
            pageInfo.setRecordCount(pager.getRecordCount());
            pageInfo.setDatas(raCertList);
            return pageInfo;
        } catch (Exception e) {
            throw new DAOException("查询RA证书列表数据库异常", e);
        }
    }

    public RaAdminCertDO getRaAdminCertByManageId(Long managerCertId) {
        try{
            // Looks up by the mapped field name manageCertId, not by the column name.
            return daoTemplate.fetch(RaAdminCertDO.class, Cnd.where("manageCertId", "=", managerCertId));
        } catch (Exception e) {
            throw new DAOException("根据managerCertId查询RA管理员信息数据库异常", e);
        }
    }

    // 转义拼接到SQL字符串常量中的文本
    private static String escapeSql(String value) {
        // Backslashes are doubled, then single quotes, so a\'b becomes a\\''b.
        return value.replace("\\", "\\\\").replace("'", "''");
    }

}
