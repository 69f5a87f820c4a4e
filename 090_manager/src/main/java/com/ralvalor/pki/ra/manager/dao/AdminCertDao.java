/*
 * Reads and updates administrator certificates in admin_cert. An administrator's signing
 * certificate (cert_type 2) and encryption certificate (cert_type 3) are separate rows that share
 * one pair_cert_index. Queries that need both halves self-join the table on that index. Updates
 * keyed by the signing serial number reach the encryption row through a subquery on the same
 * index. Several reads skip rows whose cert_status is 0, while the status updates write whatever
 * value the caller passes.
 */
package com.ralvalor.pki.ra.manager.dao;

import com.ralvalor.pki.dao.BaseJdbcDao;
import com.ralvalor.pki.ra.manager.dao.model.AdminCertDO;
import com.ralvalor.pki.ra.manager.dto.AdminCertDTO;
import com.ralvalor.pki.ra.manager.page.PageInfo;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.nutz.dao.Cnd;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.stereotype.Repository;

@Repository
public class AdminCertDao extends BaseJdbcDao {

    /**
     * 分页展示所有管理员证书
     * @param certDN        过滤条件
     * @param pageNo        当前页码
     * @param pageSize      每页展示条数
     * @return
     */
    public PageInfo<AdminCertDTO> listPageAdminCert(String certDN, int pageNo, int pageSize){
        // The count query and the page query are both completed from the same fromSql text, so the
        // total and the listed rows apply identical filters.
        StringBuilder countSql = new StringBuilder("SELECT COUNT(0)");
        StringBuilder selectSql = new StringBuilder();
        selectSql.append("SELECT a.`id` AS id, a.`cert_dn` AS certDN, a.`cert_sn` AS signCertSn,")
                .append("b.`cert_sn` AS encCertSn, a.`sign_alg` AS signAlg, a.`role_info` AS roleInfo,")
                .append("a.`cert_status` AS certStatus, a.`private_key_length` AS privateKeyLength,")
                .append("a.`cert_validity` AS certValidity ,a.`admin_type` AS adminType,")
                .append("a.`effective_time` AS effectiveTime ,a.`failure_time` AS failureTime");

        StringBuilder fromSql = new StringBuilder();
        MapSqlParameterSource params = new MapSqlParameterSource();
        // Alias a is the signing row and b is its encryption partner. A signing certificate with
        // no cert_type 3 row on the same pair_cert_index, or whose partner has status 0, drops out
        // of the list.
        fromSql.append(" FROM admin_cert a ,admin_cert b WHERE a.pair_cert_index= b.`pair_cert_index`")
                .append(" AND a.`cert_type` = 2 AND b.`cert_type`=3 ") // 过滤出签名证书且管理员证书类型为业务管理员的数据
                .append(" AND a.`admin_type` = 3 AND a.cert_status !=0 AND b.cert_status !=0 "); // 状态不为已撤销
        // StringUtils.isNotBlank treats null, empty and whitespace-only input alike, so any of
        // them lists all pairs without a DN filter.
        if (StringUtils.isNotBlank(certDN)){
            fromSql.append(" AND a.`cert_dn` LIKE :certDN ");
            // Wrapping the value in % makes this a substring match: certDN "ops" becomes "%ops%"
            // and matches any DN containing ops. A % or _ in the caller's text also acts as a
            // wildcard.
            params.addValue("certDN", "%" + certDN + "%");
        }
        fromSql.append(" ORDER BY a.gmt_create DESC");
        // This text is copied into the count query before LIMIT is appended, so the count covers
        // matching rows across all pages, not just the current one.
        countSql.append(fromSql);

        // PageInfo is built from the total first, and the offset and page size bound below are
        // read back from it rather than taken from the raw arguments.
        PageInfo<AdminCertDTO> page = new PageInfo<>(pageNo, pageSize, queryForInt(countSql.toString(), params));

        fromSql.append(" LIMIT :offset, :pageSize");
        params.addValue("offset", page.getOffset());
        params.addValue("pageSize", page.getPageSize());

        selectSql.append(fromSql);
        // Column aliases such as signCertSn and encCertSn match AdminCertDTO properties, so
        // BeanPropertyRowMapper can fill them.
        page.setList(queryForList(selectSql.toString(), params, BeanPropertyRowMapper.newInstance(AdminCertDTO.class)));
        return page;
    }

    /**
     * 根据证书序列号及证书类型获取管理员证书信息
     * @param certSn    证书序列号
     * @param certType  证书类型
     * @return
     */
    public AdminCertDO getAdminCertInfo(String certSn, int certType){
        // The conditions use AdminCertDO property names rather than column names. A row with
        // certStatus 0 is never matched, even when the serial number and type fit.
        return daoTemplate.fetch(AdminCertDO.class, Cnd.where("certSn", "=", certSn)
                .and("certType", "=", certType).and("certStatus","!=", 0));
    }

    /**
     * 根据证书序列号 证书类型 管理员类型获取管理员证书信息
     * @param certSn
     * @param certType
     * @param adminType
     * @return
     */
    public AdminCertDO getAdminCertInfoByType(String certSn, int certType, int adminType){
        // This is the same lookup as getAdminCertInfo with adminType added, so a certificate held
        // under another admin type is not matched.
        return daoTemplate.fetch(AdminCertDO.class, Cnd.where("certSn", "=", certSn)
                .and("certType", "=", certType).and("certStatus","!=",0)
                .and("adminType","=",adminType));
    }

    /**
     * 根据管理员证书Dn查询管理员证书列表
     * @param certDn
     * @param cardNo
     * @return
     */
    public List<AdminCertDO> queryAdminCertByCertDn(String certDn,String cardNo) {
        // Finds other certificates under the same DN by excluding the given card number. There is
        // no status filter, so status 0 rows are included. Rows whose card_no is NULL fail the !=
        // test and are left out.
        String sql = "SELECT * FROM admin_cert WHERE cert_dn = :certDn and card_no != :cardNo";
        MapSqlParameterSource params = new MapSqlParameterSource();
        params.addValue("certDn", certDn);
        params.addValue("cardNo", cardNo);
        List<AdminCertDO> adminCertDOList =daoTemplate.queryForList(sql,params ,BeanPropertyRowMapper.newInstance(AdminCertDO.class) );
        return adminCertDOList;
    }

    /**
     * 根据签名证书序列号获取管理员签名加密证书Base64编码
     * @param signSn
     * @return
     */
    public Map<String, Object> getAdminCertBase64Info(String signSn){
        StringBuilder sql = new StringBuilder();
        // Returns keys signCert and encCert, holding the cert_info of the signing row with serial
        // signSn and of its paired encryption row.
        sql.append("SELECT a.`cert_info` AS signCert, b.`cert_info` AS encCert")
                .append(" FROM admin_cert a ,admin_cert b WHERE a.pair_cert_index = b.`pair_cert_index`")
                .append(" AND a.`cert_type` = 2 AND b.`cert_type`=3 AND a.`cert_sn`= :signSn") // 过滤出签名证书
                .append(" AND a.cert_status !=0 AND b.cert_status !=0 ; ");// 状态不为已撤销
        MapSqlParameterSource params = new MapSqlParameterSource();
        params.addValue("signSn", signSn);
        return queryForMap(sql.toString(), params);
    }

    /**
     * 保存管理员的证书信息
     * @param adminCertDO
     * @return
     */
    public AdminCertDO insertAdminCert(AdminCertDO adminCertDO){
        return daoTemplate.insert(adminCertDO);
    }

    /**
     * 更新管理员证书信息
     * @return
     */
    public int updateAdminCert(AdminCertDO adminCertDO){
        return daoTemplate.update(adminCertDO);
    }

    /**
     * 更新管理员签名及加密证书状态
     * @param certStatus
     * @param signSn
     * @return
     */
    public int updateAdminCertStatus(int certStatus, String signSn){
        // This MySQL multi-table UPDATE uses the self-join so that one statement sets both the
        // signing row and its paired encryption row to the same status, with no separate lookup of
        // the pair index.
        String sql = "UPDATE admin_cert a ,admin_cert b SET a.`cert_status` = :certStatus , b.`cert_status` = :certStatus "
                + " WHERE a.pair_cert_index= b.`pair_cert_index` AND a.`cert_type` = 2 AND b.`cert_type`=3 AND a.`cert_sn`= :signSn ;";
        MapSqlParameterSource params = new MapSqlParameterSource();
        params.addValue("signSn", signSn);
        params.addValue("certStatus", certStatus);
        return daoTemplate.executeSql(sql, params);
    }

    /**
     * 根据签名证书的序列号更新加密证书的序列号及证书信息
     * @param signSn        签名证书的序列号
     * @param encSn         加密证书的序列号
     * @param certInfo      加密证书的证书信息 Base64编码
     * @return
     */
    public int updateAdminEncCertInfoBySignSn(String signSn, String encSn, String certInfo) {
        // The subquery reads admin_cert through a derived table because MySQL rejects selecting
        // from the table being updated in a plain subquery. If no signing row has signSn, the
        // comparison is against NULL and no row changes.
        String sql =  "  UPDATE  admin_cert  SET `cert_sn`=:encSn ,`cert_info`=:certInfo WHERE cert_type =3 AND "
                + " pair_cert_index = (SELECT b.pair_cert_index FROM (SELECT * FROM admin_cert) AS b WHERE b.`cert_type`= 2 AND b.`cert_sn`=:signSn)";
        MapSqlParameterSource params = new MapSqlParameterSource();
        params.addValue("signSn", signSn);
        params.addValue("encSn", encSn);
        params.addValue("certInfo", certInfo);
        return daoTemplate.executeSql(sql, params);
    }

    /**
     * 通过签名证书的序列号获取配对的加密证书公钥
     * @param signSn    签名证书的序列号
     * @return
     */
    public String getEncPubKeyBySignSn(String signSn) {
        // Returns enc_pub_key of the encryption row paired with signing certificate signSn. Here
        // the signing side must also have admin_type 3, and neither row is filtered by status.
        String sql =  " SELECT a.`enc_pub_key` FROM admin_cert a WHERE a.`cert_type` = 3 AND a.`pair_cert_index` = "
                + "(SELECT b.`pair_cert_index` FROM admin_cert b WHERE  b.`cert_type` = 2 AND b.`admin_type` =3 "
                + "AND b.`cert_sn` = :signSn )";
        MapSqlParameterSource params = new MapSqlParameterSource();
        params.addValue("signSn", signSn);
        return daoTemplate.queryForString(sql, params);
    }

    /**
     * 更新管理员签名证书状态
     * @param certStatus    证书状态
     * @param signSn        签名证书的序列号
     * @return
     */
    public int updateAdminSignCertStatus(int certStatus, String signSn) {
        // Changes only the signing row. updateAdminEncCertStatus handles its partner, and
        // updateAdminCertStatus sets both at once.
        String sql = "UPDATE admin_cert SET `cert_status` = :certStatus WHERE `cert_type` = 2 AND `cert_sn` = :signSn";
        MapSqlParameterSource params = new MapSqlParameterSource();
        params.addValue("signSn", signSn);
        params.addValue("certStatus", certStatus);
        return daoTemplate.executeSql(sql, params);
    }

    /**
     * 根据签名证书的序列号更新配对的加密证书状态
     * @param certStatus    证书状态
     * @param signSn        签名证书的序列号
     * @return
     */
    public int updateAdminEncCertStatus(int certStatus, String signSn) {
        // Wraps admin_cert in a derived table for the same MySQL reason as
        // updateAdminEncCertInfoBySignSn; only the cert_type 3 row changes.
        String sql = "UPDATE admin_cert SET `cert_status` = :certStatus WHERE `cert_type` = 3 AND pair_cert_index = "
                + "(SELECT b.pair_cert_index FROM (SELECT * FROM admin_cert) AS b WHERE b.`cert_type` = 2 AND b.`cert_sn` = :signSn)";
        MapSqlParameterSource params = new MapSqlParameterSource();
        params.addValue("signSn", signSn);
        params.addValue("certStatus", certStatus);
        return daoTemplate.executeSql(sql, params);
    }

}
