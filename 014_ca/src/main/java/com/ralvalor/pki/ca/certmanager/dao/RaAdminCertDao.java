/*
 * Reads and writes RA administrator certificate data through the inherited daoTemplate and update
 * helper, using both Nutz entity calls and hand-built named-parameter SQL. The writes insert
 * admin-to-certificate links, mark a signing/encryption certificate pair as acknowledged, and
 * repoint links to a new certificate. The paged listing builds one SQL string, derives a count
 * query from it, and then appends ordering and a limit. Each failure raised inside a try block is
 * rethrown as DAOException with a message naming the operation.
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
     * Used only by the listing method, to log the built SQL at debug level.
     */
    private Logger logger = LoggerFactory.getLogger(this.getClass());

    /**
     * 保存RA管理员管理员关联对象
     *
     * @param raAdminCertDO
     * @return
     */
    public RaAdminCertDO save(RaAdminCertDO raAdminCertDO) {

        try {
            // The insert call returns the inserted object, which is handed straight back to the
            // caller.
            return daoTemplate.insert(raAdminCertDO);
        } catch (Exception e) {
            throw new DAOException("保存RA管理员证书映射表时数据库异常", e);
        }

    }


    /**
     * 更新管理员证书写卡状态
     *
     * @param signSn
     * @param encSn
     * @return
     */
    public int updatePriCertStatus(String signSn, String encSn) {
        try {
            StringBuffer sqlBuffer = new StringBuffer();
            // The pair is matched in either order, so the same call works whichever serial was
            // stored as sn and which as pair_cert_sn.
            sqlBuffer.append("UPDATE manage_cert SET confirmation_status = :status, gmt_modified = :modifyTime ")
                    .append("WHERE (sn = :signSn AND pair_cert_sn = :encSn) ")
                    .append("OR (sn = :encSn AND pair_cert_sn = :signSn) ")
                    .append("AND confirmation_status = :srcStatus");
            MapSqlParameterSource parameterSource = new MapSqlParameterSource();
            // Moves rows from the unacknowledged issuance status to the acknowledged one, and
            // stamps the current time as the modification time.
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

    /**
     * 更新关联表
     *
     * @param sn
     */
    public void updateRaAdminCert(String sn, Long oldSignCertId, Long signCertId, Date notBefore) {
        try {
            StringBuffer sqlBuffer = new StringBuffer();
            sqlBuffer.append("UPDATE ra_admin_cert SET manage_cert_id =:managerCertId, ")
                    .append("gmt_modified =:modifyTime ").append("WHERE manage_cert_id =:oldmanagerCertId ");
            MapSqlParameterSource parameterSource = new MapSqlParameterSource();
            parameterSource.addValue("managerCertId", signCertId);
            // The modification time is the new certificate's notBefore rather than the current
            // time.
            parameterSource.addValue("modifyTime", notBefore);
            parameterSource.addValue("oldmanagerCertId", oldSignCertId);
            daoTemplate.executeSql(sqlBuffer.toString(), parameterSource);
        } catch (Exception e) {
            throw new DAOException("更新管理员证书关系表时数据库异常", e);
        }

    }

    /**
     * @param param
     * @param pager
     * @return PageInfo
     * @Description:   获取ra 证书列表         （status 证书状态决定取得哪些证书 （有效、吊销、过期）
     */
    public PageInfo getRACertLists(Map<String, Object> param, Pager pager) {

        StringBuffer sqlBuffer = new StringBuffer();
        /**
         * RA 证书表
         * 切片，角色为3  ，存放管理证书的id
         */
        String raAdminCertSelect = "(SELECT server.ra_id, 3 as role_type, server.manage_cert_id FROM ra_server_cert server " +
                "union all " +
                "SELECT admin.ra_id,admin.role_type,admin.manage_cert_id FROM ra_admin_cert admin) admincert";
        /**
         * 查询查询结果集
         */
        String selectColumns = " ra.id,ra.name,managecert.subject,managecert.sn,managecert.pair_cert_sn, managecert.status,admincert.role_type, managecert.before_time, managecert.after_time ";
        //查询结果个数
        String selectColumnsCount = "count(*)";
        // The admincert derived table merges server certificates, given role_type 3, with admin
        // certificate rows, so both kinds are listed together and joined to their RA.
        sqlBuffer.append("select " + selectColumns + " from " + raAdminCertSelect + " join ra ra on admincert.ra_id=ra.id join ");
        /**
         * 制作证书表
         * 1、证书类型为生效、部分对应制作证书已做的cert证书
         * 2、证书类型为吊销，部分对应吊销表中
         * 3、证书类型为过期，  需要查询三个集合 1，为制作证书表中过期证书；2，为吊销表中过期证书；3，为过期记录表
         */
        String raManageCerttable = "manage_cert managecert on managecert.type = 1 and admincert.manage_cert_id = managecert.id";
        // The revoked and outdated variants produce a constant status column (3 and 4), so the
        // shared status filter appended later matches them when the caller asks for 3 or 4.
        String raRevokeManageCerttable = "(select *, 3 as status from revoked_manage_cert) managecert on managecert.type = 1 and admincert.manage_cert_id = managecert.id";
        // Expired rows come from three sources: live certificates past after_time, revoked
        // certificates past after_time, and every row of outdate_manage_cert.
        String raOutDateManageCerttable = "(select m.id,m.type,m.subject,m.sn,m.pair_cert_sn,m.before_time, m.after_time,4 as status from manage_cert m where m.after_time< now() " +
                "union all select r.id,r.type,r.subject,r.sn,r.pair_cert_sn,r.before_time, r.after_time,4 as status from revoked_manage_cert r where r.after_time< now() " +
                "union all select id,type,subject,sn,pair_cert_sn, before_time, after_time, 4 as status " +
                "from outdate_manage_cert) managecert on managecert.type = 1 and admincert.manage_cert_id = managecert.id";
        Integer status = (Integer) param.get("status");
        /**
         * 查询条件
         * 1、管理员页面默认查询
         * 2、切片数据,证书有效性
         * 3、对应吊销表中证书
         * 4、切片数据,证书吊销状态(1:有效，2 :锁定，3:吊销，4:过期
         * 5.ra名称
         * 6.证书颁发者
         * 7.ra类型
         * 8.证书类型（raManage 、raServer（login））
         * 9.证书有效期
         */

        String aftertimeselct = " and managecert.after_time > now()";
        String confirmStatusselect = " and managecert.confirmation_status=" + Constants.ISSUE_CERT_OK_ACK;
        // A null status fails to unbox here and throws NullPointerException outside the try, so it
        // is not wrapped. For example, status 3 joins the revoked set and keeps only unexpired
        // rows. Any value other than 3 or 4 joins manage_cert, keeping unexpired, acknowledged
        // rows, and the later status filter then tests manage_cert's own status column.
        switch (status) {
            case 3://吊销
                sqlBuffer.append(raRevokeManageCerttable);
                sqlBuffer.append(aftertimeselct);
                break;
            case 4://过期
                sqlBuffer.append(raOutDateManageCerttable);
                break;
            default://有效证书
                sqlBuffer.append(raManageCerttable);
                sqlBuffer.append(aftertimeselct);
                sqlBuffer.append(confirmStatusselect);
                break;
        }
        if (!StringUtils.isBlank((String) param.get("name"))) {
            String nameselet = " and ra.name like :name";
            sqlBuffer.append(nameselet);
        }
        if (!StringUtils.isBlank((String) param.get("certDN"))) {
            String certDNselect = " and managecert.subject like :certDN";
            sqlBuffer.append(certDNselect);
        }

        Integer certType = (Integer) param.get("certType");
        // The role filter is added only for values 1 to 4; any other value, or none, lists all
        // roles.
        if (null != (Integer) param.get("certType") && (certType == 1 || certType == 2 || certType == 3 || certType == 4)) {
            String certTypeselect = " and admincert.role_type = :certType";
            sqlBuffer.append(certTypeselect);
        }

        sqlBuffer.append(" and managecert.status = :status");
        //管理员证书类型、RA机构名称、证书主题、证书状态
        MapSqlParameterSource params = new MapSqlParameterSource();
        // Both like patterns are always bound, even when the inputs are blank, but they are used
        // only if the matching clause was appended above.
        params.addValue("name", "%" + (String) param.get("name") + "%");
        params.addValue("certDN", "%" + (String) param.get("certDN") + "%");
        params.addValue("certType", certType);
        params.addValue("status", status);
        try {
            //***********************获取记录数*************************
            String sqlcount = sqlBuffer.toString().replaceFirst(selectColumns, selectColumnsCount);
            pager.setRecordCount(daoTemplate.queryForInt(sqlcount, params));
            logger.debug(sqlBuffer.toString());
            sqlBuffer.append(" order by managecert.before_time desc");
            //***********************获取结果集(分页)*************************
            int pageNumber = pager.getPageNumber();//当前页码
            int pageSize = pager.getPageSize();//每页个数
            int offset = pager.getOffset();
            // Offset and page size are ints taken from the pager and concatenated in the limit
            // offset, count form.
            sqlBuffer.append(" limit " + offset + ", " + pageSize);
            List<Map<String, Object>> raCertList = daoTemplate.queryForList(sqlBuffer.toString(), params);
            logger.debug(sqlBuffer.toString());
            //***********************封装返回结果集*************************
            PageInfo pageInfo = new PageInfo();
            pageInfo.setPageNo(pageNumber);
            pageInfo.setPageSize(pageSize);
            // This is the count that the count query stored on the pager above.
            pageInfo.setRecordCount(pager.getRecordCount());
            pageInfo.setDatas(raCertList);
            return pageInfo;
        } catch (Exception e) {
            throw new DAOException("查询RA证书列表数据库异常", e);
        }
    }

    /**
     * 根据管理员证书ID查询管理员信息
     *
     * @param managerCertId
     * @return
     */
    public RaAdminCertDO getRaAdminCertByManageId(Long managerCertId) {
        try {
            // Returns the first link row whose manageCertId matches, or null when no link exists.
            return daoTemplate.fetch(RaAdminCertDO.class, Cnd.where("manageCertId", "=", managerCertId));
        } catch (Exception e) {
            throw new DAOException("根据managerCertId查询RA管理员信息数据库异常", e);
        }
    }

}
