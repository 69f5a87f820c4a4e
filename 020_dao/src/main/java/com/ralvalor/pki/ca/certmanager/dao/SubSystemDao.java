/*
 * Lists and counts subsystem certificates by joining ca_sub_server_cert to the manage-cert tables.
 * querySubSystemList builds one SELECT for statuses other than 4, or hands status 4 (expired) to
 * buildExpireCertSql, which unions three SELECTs; both paths fill one shared
 * MapSqlParameterSource. It then runs the built SQL once to count rows, appends ORDER BY and LIMIT
 * to the same buffer, and runs it again for the page, mapping column aliases to SubSystemListDO.
 * The remaining methods are standalone counts and column lookups.
 */
package com.ralvalor.pki.ca.certmanager.dao;

import com.ralvalor.pki.ca.certmanager.dao.models.SubSystemListDO;
import com.ralvalor.pki.ca.certmanager.dao.models.SubSystemQueryDO;
import com.ralvalor.pki.ca.core.common.PageInfo;
import com.ralvalor.pki.ca.core.enums.DeviceTypeEnum;
import com.ralvalor.pki.ca.core.exception.DAOException;
import com.ralvalor.pki.dao.BaseJdbcDao;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.stereotype.Repository;

@Repository
public class SubSystemDao extends BaseJdbcDao {


    /**
     * 查询CA子系统列表
     * @param subSystemDO 查询条件
     * @return
     */
    public PageInfo querySubSystemList(SubSystemQueryDO subSystemDO) {
        MapSqlParameterSource parameterSource = new MapSqlParameterSource();
        StringBuffer sqlBuffer = new StringBuffer();
        int count = 0;
        //状态默认为有效
        int status = null == subSystemDO.getStatus()? 1:subSystemDO.getStatus();

        if(status != 4) {
            sqlBuffer.append("SELECT subServerCert.device_type deviceType, ").
                    append(" managerCert.sn signSn, managerCert.pair_cert_sn encSn, managerCert.before_time notBefore, ").
                    append("managerCert.after_time notAfter, ");
            sqlBuffer.append("managerCert.subject certDn ").append("FROM ca_sub_server_cert subServerCert ").append("LEFT JOIN ");

            // Status 3 reads revoked_manage_cert; 1 and 2 read manage_cert. Every choice is
            // aliased managerCert, so the shared column list and later filters work on whichever
            // table is joined.
            if(status == 3) {
                sqlBuffer.append("revoked_manage_cert managerCert ");
            }else if(status == 1 || status == 2) {
                sqlBuffer.append("manage_cert managerCert ");
            }else if(status == 4) {
                sqlBuffer.append("manage_cert mc ON subServerCert.manage_cert_id = mc.id ").
                        append("LEFT JOIN revoked_manage_cert rmc ON subServerCert.manage_cert_id = rmc.id ").
                        append("LEFT JOIN outdate_manage_cert managerCert ");
            }
            sqlBuffer.append("ON subServerCert.manage_cert_id = managerCert.id ").append("WHERE 1=1 ");

            // For these statuses only certificates whose after_time is later than now are listed.
            if(status != 4) {
                sqlBuffer.append("AND  managerCert.after_time > now() ");
            }

            if(StringUtils.isNotBlank(subSystemDO.getCertDn())) {
                sqlBuffer.append("AND managerCert.subject LIKE :subject ");
                // Filters match anywhere in the value by wrapping the input in percent signs.
                parameterSource.addValue("subject", "%" + subSystemDO.getCertDn() + "%");
            }
            if(StringUtils.isNotBlank(subSystemDO.getSn())) {
                // The one :sn value is compared against both the signing serial and the paired
                // encryption serial.
                sqlBuffer.append("AND (managerCert.sn LIKE :sn or managerCert.pair_cert_sn LIKE :sn)");
                parameterSource.addValue("sn","%" + subSystemDO.getSn() + "%");
            }
            if(null != subSystemDO.getDeviceType()) {
                sqlBuffer.append("AND subServerCert.device_type = :deviceType ");
                parameterSource.addValue("deviceType", subSystemDO.getDeviceType());
            }
            //有效和冻结状态时
            if((status == 1 || status == 2) && null != subSystemDO.getStatus()) {
                // Added only when status 1 or 2 was given explicitly; status 3 relies on the
                // revoked table alone.
                sqlBuffer.append("AND managerCert.status =:status ");
                parameterSource.addValue("status", subSystemDO.getStatus());
            }

        }else {//过期状态时
            // The returned buffer replaces the one built so far, and its filter values are bound
            // into the same parameterSource.
            sqlBuffer = buildExpireCertSql(subSystemDO, parameterSource);
        }

        try {
            // The total is the size of the full unpaged result, fetched into memory; a null or
            // empty list gives 0.
            List<Map<String, Object>> countList = daoTemplate.queryForList(sqlBuffer.toString(), parameterSource);
            //总条数
            if(null == countList || countList.size() == 0) {
            	count = 0;
            }else {
                count = countList.size();
            }

            //组装查询分页列表的sql
            if(status != 4) {
            	// Ordering is appended only after counting, so the count query runs unordered.
            	sqlBuffer.append("ORDER BY managerCert.gmt_create DESC ");
            }else {
            	// For the union the ORDER BY applies to the combined result and sorts by the
            	// notBefore alias.
            	sqlBuffer.append("ORDER BY notbefore DESC ");
            }
            // The offset is (pageNo - 1) * pageSize; page 3 with size 10 gives LIMIT 20,10.
            sqlBuffer.append("LIMIT " + (subSystemDO.getPageNo()-1)*subSystemDO.getPageSize() + ","+ subSystemDO.getPageSize());

            PageInfo pageInfo = new PageInfo(subSystemDO.getPageNo(), subSystemDO.getPageSize(), count);
            // The page query reuses the same parameters; BeanPropertyRowMapper fills
            // SubSystemListDO from aliases such as signSn, encSn and certDn.
            pageInfo.setDatas(daoTemplate.queryForList(sqlBuffer.toString(), parameterSource, new BeanPropertyRowMapper(SubSystemListDO.class)));
            return pageInfo;

        }catch (Exception e) {
            throw new DAOException("分页查询CA子系统列表时数据库异常", e);
        }

    }


    /**
     * 过期证书查询sql语句拼装
     * @param subSystemDO
     * @param parameterSource
     * @return
     */
    public StringBuffer buildExpireCertSql(SubSystemQueryDO subSystemDO, MapSqlParameterSource parameterSource) {
        // sqlBuffer holds the shared SELECT and FROM prefix ending in JOIN; each of the three
        // parts copies it and adds its own table.
        StringBuffer sqlBuffer = new StringBuffer();
        StringBuffer normalSqlBuffer = new StringBuffer();
        StringBuffer revokeSqlBuffer = new StringBuffer();
        StringBuffer outSqlBuffer = new StringBuffer();

        //select  subserver派生表, manage_cert派生表，revoked_manage_cert派生表、outdate_manage_cert派生表公共部分
        sqlBuffer.append("SELECT subServerCert.device_type deviceType, ").
                append(" managerCert.sn signSn, managerCert.pair_cert_sn encSn, managerCert.before_time notBefore, ").
                append("managerCert.after_time notAfter, ");
        sqlBuffer.append("managerCert.subject certDn ").append("FROM ca_sub_server_cert subServerCert ").append("JOIN ");

        //拼装查询正常过期子系统
        normalSqlBuffer.append(sqlBuffer).append("manage_cert managerCert ").append("ON subServerCert.manage_cert_id = managerCert.id ");
        // The inner JOIN drops subsystems with no row in the joined table; manage_cert rows, like
        // revoked_manage_cert rows, qualify once after_time is past.
        normalSqlBuffer.append("WHERE managerCert.after_time < now() ");

        //拼装查询吊销过期子系统
        revokeSqlBuffer.append(sqlBuffer).append("revoked_manage_cert managerCert ").append("ON subServerCert.manage_cert_id = managerCert.id ");
        revokeSqlBuffer.append("WHERE managerCert.after_time < now() ");

        //拼装查询已过期子系统
        outSqlBuffer.append(sqlBuffer).append("outdate_manage_cert managerCert ").append("ON subServerCert.manage_cert_id = managerCert.id ");
        // outdate_manage_cert rows qualify with no time check; 1=1 lets the shared AND filters
        // follow.
        outSqlBuffer.append("WHERE 1=1 ");


        //公共查询条件
        if(StringUtils.isNotBlank(subSystemDO.getCertDn())) {
            normalSqlBuffer.append("AND managerCert.subject LIKE :subject ");
            revokeSqlBuffer.append("AND managerCert.subject LIKE :subject ");
            outSqlBuffer.append("AND managerCert.subject LIKE :subject ");
            // Each named parameter is bound once and serves all three parts that reference it.
            parameterSource.addValue("subject", "%" + subSystemDO.getCertDn() + "%");
        }
        if(StringUtils.isNotBlank(subSystemDO.getSn())) {
            normalSqlBuffer.append( "AND (managerCert.sn LIKE :sn or managerCert.pair_cert_sn LIKE :sn) ");
            revokeSqlBuffer.append("AND (managerCert.sn LIKE :sn or managerCert.pair_cert_sn LIKE :sn) ");
            outSqlBuffer.append("AND (managerCert.sn LIKE :sn or managerCert.pair_cert_sn LIKE :sn)");
            parameterSource.addValue("sn","%" + subSystemDO.getSn() + "%");
        }
        if(null != subSystemDO.getDeviceType()) {
            normalSqlBuffer.append("AND subServerCert.device_type = :deviceType ");
            revokeSqlBuffer.append("AND subServerCert.device_type = :deviceType ");
            outSqlBuffer.append("AND subServerCert.device_type = :deviceType ");
            parameterSource.addValue("deviceType", subSystemDO.getDeviceType());
        }

        //拼装合并sql
        StringBuffer resultBuffer = new StringBuffer();
        // UNION removes duplicate rows across the three parts; the caller appends ORDER BY and
        // LIMIT after the last closing parenthesis, so they apply to the combined result.
        resultBuffer.append("(").append(normalSqlBuffer.toString()).append(") UNION ").append(" (").
                append(revokeSqlBuffer.toString()).append(") UNION ").append(" (").append(outSqlBuffer.toString()).append(") ");

        return resultBuffer;
    }


    /**
     * 统计子系统数量（关联过期证书表，status未使用）
     * @param status
     * @return
     */
    private int countSubSystemManagerExpireCert(int status) {
        StringBuffer sqlBuffer = new StringBuffer();
        // With no WHERE clause the left join keeps every ca_sub_server_cert row, so each subsystem
        // is counted.
        sqlBuffer.append("SELECT count(subServer.id) FROM ca_sub_server_cert subServer ").
                append("LEFT JOIN outdate_manage_cert manageCert ON subServer.manage_cert_id = manageCert.id ");
        MapSqlParameterSource parameterSource = new MapSqlParameterSource();

        return daoTemplate.queryForInt(sqlBuffer.toString(), parameterSource);
    }


    private int countSubSystemRevokeManagerCert(int status) {
        StringBuffer sqlBuffer = new StringBuffer();
        // Like the count above, there is no WHERE clause, so every ca_sub_server_cert row is
        // counted regardless of its certificate.
        sqlBuffer.append("SELECT count(subServer.id) FROM ca_sub_server_cert subServer ").
                append("LEFT JOIN manage_cert manageCert ON subServer.manage_cert_id = manageCert.id ");
        MapSqlParameterSource parameterSource = new MapSqlParameterSource();

        return daoTemplate.queryForInt(sqlBuffer.toString(), parameterSource);
    }


    /**
     * 查询单个状态下的子系统数量
     * @param status 需要查询的子系统状态
     * @return
     */
    public int countSubSystemManagerCert(int status) {
        StringBuffer sqlBuffer = new StringBuffer();
        // The WHERE on manageCert.status discards rows where the left join found no certificate,
        // since NULL never equals :status.
        sqlBuffer.append("SELECT count(subServer.id) FROM ca_sub_server_cert subServer ").
                append("LEFT JOIN manage_cert manageCert ON subServer.manage_cert_id = manageCert.id ").
                append("WHERE manageCert.status = :status ");
        MapSqlParameterSource parameterSource = new MapSqlParameterSource();
        parameterSource.addValue("status", status);

        return daoTemplate.queryForInt(sqlBuffer.toString(), parameterSource);
    }

    /**
     * 通过子系统应用类型查询子系统证书id
     */
    public List<Long> getCaSubSystemCertIdsByDevType(int deviceType){
        // Certificate type 1, status 1 and the device type all sit in the ON clause of an inner
        // join, so only subsystems whose certificate meets all three return an id. Failures here
        // are not wrapped in DAOException.
        String sql = "select manage.id from ca_sub_server_cert sub join manage_cert manage on sub.manage_cert_id=manage.id and manage.type=1 and manage.status=1 and sub.device_type=:deviceType ";
        MapSqlParameterSource sqlParam = new MapSqlParameterSource().addValue("deviceType", deviceType);
        return daoTemplate.queryColumnLongForList(sql, sqlParam, "id");
    }

    /**
     * 获取所有的ldap签名证书原文
     * @return
     * @throws DAOException
     */
    public List<String> getAllLdapServerSignCerts() {
        try {
            StringBuffer sqlBuffer = new StringBuffer();
            // The left join yields a NULL data value for an LDAP subsystem with no matching
            // manage_cert_data row, which is joined on the same manage_cert_id.
            sqlBuffer.append("SELECT certData.data FROM ca_sub_server_cert subServer LEFT JOIN manage_cert_data certData ON ").
                    append("subServer.manage_cert_id = certData.id WHERE subServer.device_type = :deviceType ");
            MapSqlParameterSource parameterSource = new MapSqlParameterSource();
            parameterSource.addValue("deviceType", DeviceTypeEnum.LDAP.value);

            return daoTemplate.queryColumnForList(sqlBuffer.toString(), parameterSource, "certData.data");
        } catch (Exception e) {
            throw new DAOException("获取所有的LDAP签名证书数据库异常", e);
        }
    }
}
