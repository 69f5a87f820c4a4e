/*
 * Reads and writes user certificate rows (table user_cert), joined with their owners, templates
 * and customer systems, using named-parameter SQL and the inherited daoTemplate. The two paged
 * list methods build one fragment of filters and ordering, then use it for a count query and for a
 * row query. The count runs first so the page object can supply the offset and page size for
 * LIMIT. Rows are mapped to UserCertDTO by column alias, and getCertListInfo adds template and
 * system fields per distinct (systemFlag, tempId) pair. The other methods look up, count, update
 * or delete rows by cert_sn, sign_cert_sn, pair_cert_index or apply_id.
 */
package com.ralvalor.pki.ra.manager.dao;

import com.ralvalor.pki.dao.BaseJdbcDao;
import com.ralvalor.pki.ra.core.exception.DAOException;
import com.ralvalor.pki.ra.manager.dao.model.UserCertDO;
import com.ralvalor.pki.ra.manager.dto.UserCertDTO;
import com.ralvalor.pki.ra.manager.page.PageInfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.nutz.dao.Cnd;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.stereotype.Repository;

/**
 * Spring repository bean; queries go through the helpers queryForInt, queryForList and
 * queryForObject and the daoTemplate field inherited from BaseJdbcDao.
 */
@Repository
public class UserCertDao extends BaseJdbcDao {

    /**
     * 分页查询用户证书
     */
    public PageInfo<UserCertDTO> listPageUserCert(String certDn, int userType, String userName, int pageNo, int pageSize, Boolean effectiveTimeAsc, Boolean failureTimeAsc, int leftDate) {
        //查询count语句
        StringBuilder countSql = new StringBuilder("SELECT COUNT(0)");
        //查询列表语句
        StringBuilder selectSql = new StringBuilder();
        // Each alias matches a UserCertDTO property so BeanPropertyRowMapper can fill it; signSn
        // comes from the listed row a and encSn from its partner row d.
        selectSql.append("SELECT  a.id ,a.user_id AS userId, a.temp_id AS tempId, c.`cert_patterm` AS certPatterm ," +
                "c.check_strategy AS checkStrategy, b.system_flag AS systemFlag, c.temp_no AS tempNo,a.cert_dn AS certDn," +
                "a.cert_sn AS signSn, d.cert_sn AS encSn,a.sign_alg AS signAlg, a.private_key_length AS privateKeyLength, " +
                " b.user_name AS userName, c.temp_name AS tempName, b.user_type AS userType, " +
                "a.cert_status AS certStatus, a.effective_time AS effectiveTime,a.failure_time AS failureTime,a.cert_validity AS certValidity," +
                "a.is_recovery AS isRecovery,e.customer_sys_name AS systemName");
        StringBuilder fromSql = new StringBuilder();
        // 条件列表
        MapSqlParameterSource params = new MapSqlParameterSource();
        // Row d is a's partner with the same pair_cert_index. A type 2 row pairs with a type 3
        // row, a type 1 row pairs with a type 1 row (possibly itself), and a type 2 row pairs with
        // a type 2 row only when is_recovery is 1. Example: a type 2 row and a type 3 row that
        // share index 7 give one result row holding both serials. Type 3 rows never appear as a,
        // and status 0 rows are left out.
        fromSql.append(" FROM user_cert a,base_user b ,cert_template c, user_cert d, customer_sys e " +
                "WHERE b.system_flag = e.customer_sys_number AND a.`temp_id` = c.`id` AND a.`user_id`= b.`id` AND a.cert_status != 0 AND \n" +
                "((a.`cert_type`=2 AND d.`cert_type`=3 AND a.`pair_cert_index` = d.`pair_cert_index`) \n" +
                "OR (a.`cert_type`=1 AND d.`cert_type`=1 AND a.`pair_cert_index`= d.`pair_cert_index`)" +
                "OR (a.`cert_type`=2 AND d.`cert_type`=2 AND a.`pair_cert_index` = d.`pair_cert_index` AND a.`is_recovery`=1 )) ");
        // A positive leftDate keeps only status 1 certificates that are still valid and expire
        // within leftDate days. With leftDate 30, a certificate expiring in 10 days passes (10 <=
        // 30), and one that has already expired fails the NOW() check. A value of 0 or less adds
        // no filter.
        if (leftDate > 0) {
            fromSql.append(" AND DATEDIFF(a.failure_time, NOW()) <= :leftDate");
            fromSql.append(" AND a.cert_status = 1");
            fromSql.append(" AND a.failure_time>NOW()");
            params.addValue("leftDate", leftDate);
        }
        // The value is wrapped in % on both sides, so any certificate whose user name contains it
        // matches; blank input adds no filter.
        if (StringUtils.isNotBlank(userName)) {
            fromSql.append(" AND b.user_name like :userName");
            params.addValue("userName", "%" + userName + "%");
        }
        if (StringUtils.isNotBlank(certDn)) {
            fromSql.append(" AND a.cert_dn like :certDn");
            params.addValue("certDn", "%" + certDn + "%");
        }
        // A userType of 0 means no filter on user type.
        if (userType != 0) {
            fromSql.append(" AND b.user_type = :userType");
            params.addValue("userType", userType);
        }
        // Exactly one ORDER BY is appended. With neither flag set, rows are sorted newest-created
        // first. A set effectiveTimeAsc wins even when failureTimeAsc is also set, and
        // failureTimeAsc applies only when effectiveTimeAsc is null.
        if (effectiveTimeAsc == null && failureTimeAsc == null) {
            fromSql.append(" ORDER BY a.gmt_create DESC");
        }
        if (effectiveTimeAsc != null) {
            if (effectiveTimeAsc) {
                fromSql.append(" ORDER BY a.effective_time ASC");
            }
            if (!effectiveTimeAsc) {
                fromSql.append(" ORDER BY a.effective_time DESC");
            }
        }
        if (failureTimeAsc != null && effectiveTimeAsc == null) {
            if (failureTimeAsc) {
                fromSql.append(" ORDER BY a.failure_time ASC");
            }
            if (!failureTimeAsc) {
                fromSql.append(" ORDER BY a.failure_time DESC");
            }
        }
        // The count reuses the filters before LIMIT is appended, so it counts every matching row
        // and not just one page. The offset and pageSize parameters must be added only after this
        // count has run.
        countSql.append(fromSql);
        // The page object is built from the total, and its offset and page size then feed the
        // LIMIT parameters.
        PageInfo<UserCertDTO> page = new PageInfo<>(pageNo, pageSize, queryForInt(countSql.toString(), params));
        fromSql.append(" LIMIT :offset, :pageSize");
        params.addValue("offset", page.getOffset());
        params.addValue("pageSize", page.getPageSize());
        selectSql.append(fromSql);
        page.setList(queryForList(selectSql.toString(), params, BeanPropertyRowMapper.newInstance(UserCertDTO.class)));
        return page;
    }
    /**
     * 查询语句
     */
    public PageInfo<UserCertDTO> listPageUserCertNew(String certDn, String userCA, String userName, int pageNo, int pageSize, Boolean effectiveTimeAsc,
    Boolean failureTimeAsc, int leftDate, String startTime, String endTime, String sysName) {
        //查询count语句
        StringBuilder countSql = new StringBuilder("SELECT COUNT(0)");
        //查询列表语句
        StringBuilder selectSql = new StringBuilder();
        // Template and customer-system columns are not selected here; getCertListInfo looks them
        // up for each (systemFlag, tempId) pair.
        selectSql.append("SELECT a.id ,a.user_id AS userId, a.temp_id AS tempId,b.system_flag AS systemFlag, a.cert_dn AS certDn,a.cert_sn AS signSn, " +
                " d.cert_sn AS encSn,a.sign_alg AS signAlg, a.private_key_length AS privateKeyLength,  b.user_name AS userName, " +
                " b.user_type AS userType, a.cert_status AS certStatus, a.effective_time AS effectiveTime,  a.failure_time AS failureTime," +
                "a.cert_validity AS certValidity,a.is_recovery AS isRecovery ");
        // The row query uses the same pairing of a with d as listPageUserCert. The count query
        // that follows joins only a and b and skips type 3 rows, so it counts listed certificates
        // without the pairing join.
        selectSql.append(" FROM user_cert a, base_user b, user_cert d WHERE a.cert_status != 0 AND a.`user_id`= b.`id` "+
                " AND ((a.`cert_type`=2 AND d.`cert_type`=3 AND a.`pair_cert_index` = d.`pair_cert_index`) "+
                " OR (a.`cert_type`=1 AND d.`cert_type`=1 AND a.`pair_cert_index`= d.`pair_cert_index`) "+
                " OR (a.`cert_type`=2 AND d.`cert_type`=2 AND a.`pair_cert_index` = d.`pair_cert_index` AND a.`is_recovery`=1 )) ");
        // count语句不计入加密证书（cert_type = 3）
        countSql.append(" FROM user_cert a, base_user b WHERE  a.cert_status != 0 AND a.`user_id`= b.`id` " +
                " AND a.`cert_type`!= 3 ");
        // Holds only AND clauses and ordering, appended after both base WHERE clauses. Every
        // clause refers only to aliases a and b, so it is valid in the count query too, which has
        // no d.
        StringBuilder fromSql = new StringBuilder();
        //条件列表
        MapSqlParameterSource params = new MapSqlParameterSource();
        if (leftDate > 0) {
            fromSql.append(" AND DATEDIFF(a.failure_time, NOW()) <= :leftDate");
            fromSql.append(" AND a.cert_status = 1");
            fromSql.append(" AND a.failure_time>NOW()");
            params.addValue("leftDate", leftDate);
        }
        if (StringUtils.isNotBlank(userName)) {
            fromSql.append(" AND b.user_name like :userName");
            params.addValue("userName", "%" + userName + "%");
        }
        if (StringUtils.isNotBlank(certDn)) {
            fromSql.append(" AND a.cert_dn like :certDn");
            params.addValue("certDn", "%" + certDn + "%");
        }
        // A CA filter keeps certificates whose template has user_ca equal to the given value,
        // matched exactly rather than with LIKE.
        if (StringUtils.isNotBlank(userCA)) {
            fromSql.append(" AND a.temp_id IN (SELECT id FROM cert_template WHERE user_ca = :userCA)");
            params.addValue("userCA", userCA);
        }
        // startTime and endTime are bound as strings against effective_time, and both bounds are
        // inclusive; either one may be given alone for an open range.
        if (StringUtils.isNotBlank(startTime)) {
            fromSql.append(" AND a.effective_time >= :startTime");
            params.addValue("startTime", startTime);
        }
        if (StringUtils.isNotBlank(endTime)) {
            fromSql.append(" AND a.effective_time <= :endTime");
            params.addValue("endTime", endTime);
        }
        // sysName matches either the user's system_flag directly or the customer_sys_number of the
        // system with that name; the same parameter is bound to both placeholders.
        if (StringUtils.isNotBlank(sysName)) {
            fromSql.append(" AND (b.system_flag = :sysName OR b.system_flag IN "
                    + "(SELECT customer_sys_number FROM customer_sys WHERE customer_sys_name = :sysName))");
            params.addValue("sysName", sysName);
        }
        if (effectiveTimeAsc == null && failureTimeAsc == null) {
            fromSql.append(" ORDER BY a.gmt_create DESC");
        }
        if (effectiveTimeAsc != null) {
            if (effectiveTimeAsc) {
                fromSql.append(" ORDER BY a.effective_time ASC");
            }
            if (!effectiveTimeAsc) {
                fromSql.append(" ORDER BY a.effective_time DESC");
            }
        }
        if (failureTimeAsc != null && effectiveTimeAsc == null) {
            if (failureTimeAsc) {
                fromSql.append(" ORDER BY a.failure_time ASC");
            }
            if (!failureTimeAsc) {
                fromSql.append(" ORDER BY a.failure_time DESC");
            }
        }
        // As in listPageUserCert, the count takes the filters before LIMIT is appended, then
        // offset and page size come from the page object.
        countSql.append(fromSql);
        PageInfo<UserCertDTO> page = new PageInfo<>(pageNo, pageSize, queryForInt(countSql.toString(), params));
        fromSql.append(" LIMIT :offset, :pageSize");
        params.addValue("offset", page.getOffset());
        params.addValue("pageSize", page.getPageSize());
        selectSql.append(fromSql);
        page.setList(queryForList(selectSql.toString(), params, BeanPropertyRowMapper.newInstance(UserCertDTO.class)));
        return page;
    }

    /**
     * 按（系统标识，模板id）查询证书列表的模板与所属系统信息，每对一行（重复的对只查一次）
     * @param parList 每项含 systemFlag、tempId
     */
    public List<UserCertDTO> getCertListInfo(List<Map<String, Object>> parList) {
        // The LEFT JOIN condition tests customer_sys against the parameter, not a template column,
        // so the template row still returns when no system matches, with systemName null.
        String sql = "SELECT c.id AS tempId, c.`cert_patterm` AS certPatterm, c.temp_no AS tempNo, c.temp_name AS tempName, "
                + "c.check_strategy AS checkStrategy, c.user_ca AS userCA, e.customer_sys_name AS systemName "
                + "FROM cert_template c LEFT JOIN customer_sys e ON e.customer_sys_number = :systemFlag WHERE c.`id` = :tempId";
        // Keys of the form "systemFlag-tempId" skip repeated pairs, and insertion order is kept.
        // Example: (A,5), (B,5), (A,5) runs two queries and returns A-5 then B-5.
        Map<String, UserCertDTO> rows = new LinkedHashMap<>();
        for (Map<String, Object> par : parList) {
            // systemFlag must be a String, or the cast throws ClassCastException; tempId is bound
            // as whatever object it is.
            String systemFlag = (String) par.get("systemFlag");
            Object tempId = par.get("tempId");
            String key = systemFlag + "-" + tempId;
            if (rows.containsKey(key)) {
                continue;
            }
            MapSqlParameterSource params = new MapSqlParameterSource();
            params.addValue("systemFlag", systemFlag);
            params.addValue("tempId", tempId);
            UserCertDTO dto = queryForObject(sql, params, BeanPropertyRowMapper.newInstance(UserCertDTO.class));
            dto.setSystemFlag(systemFlag);
            // When no customer system matches the flag, the flag itself is used as the display
            // name.
            if (dto.getSystemName() == null) {
                dto.setSystemName(systemFlag);
            }
            rows.put(key, dto);
        }
        return new ArrayList<>(rows.values());
    }

    public UserCertDO getUserCertBaseInfo(String signSn){
        // Matches on serial alone, regardless of cert_type; getUserCertBaseInfoBySignSn limits the
        // lookup to types 1 and 2.
        return daoTemplate.fetch(UserCertDO.class, Cnd.where("cert_sn", "=", signSn));
    }

    /**
     * 通过证书序列号查询对应的V2X用户数量
     * @param signSn    证书序列号
     */
    public int getUserIsHave(String signSn) {
        MapSqlParameterSource params = new MapSqlParameterSource();
        // Counts the owner only if it belongs to system V2X, so the result is 0 or 1. The inner
        // select must return at most one row; more than one makes the database reject the query,
        // and none gives 0.
        String sql = "SELECT COUNT(*)  FROM base_user WHERE id =(\n" +
                "SELECT user_id FROM user_cert WHERE  cert_sn = :signSn\n" +
                ") AND system_flag = 'V2X'";
        params.addValue("signSn",signSn);
        return daoTemplate.queryForInt(sql, params);
    }
    /**
     * 通过签名序列号查询
     */
    public UserCertDO getUserCertBaseInfoBySignSn(String signSn)  {

        // Only types 1 and 2 are allowed, so type 3 rows (encryption certificates) with the same
        // serial are never returned.
        List<Integer> list = new ArrayList();
        list.add(1);
        list.add(2);
        return daoTemplate.fetch(UserCertDO.class, Cnd.where("cert_sn", "=", signSn)
                .and("cert_type", "in", list));

    }

    public UserCertDO insertUserCertInfo(UserCertDO userCertDO) {
        return daoTemplate.insert(userCertDO);
    }

    public void deleteUserCert(long certSn) {
        // Removes every row carrying this serial, whatever its type or status.
        String sql  = "DELETE FROM user_cert WHERE cert_sn = :certSn";
        MapSqlParameterSource params = new MapSqlParameterSource();
        params.addValue("certSn", certSn);
        daoTemplate.deleteBySql(sql, params);
    }

    /**
     * 查询其他用户是否存在相同的证书DN
     */
    public int getUserCertByUserIdAndCertDN(String certDn, long userId) {
        // A result of 0 means no other user holds this DN; rows of the given user are ignored.
        String sql = "SELECT count(*) FROM user_cert WHERE cert_dn = :certDn AND user_id!=:userId";
        MapSqlParameterSource params = new MapSqlParameterSource();
        params.addValue("certDn", certDn);
        params.addValue("userId", userId);
        return daoTemplate.queryForInt(sql, params);
    }


    /**
     * 更新证书状态
     */
    public int updateUserCertStatus(int certStatus,String certSn) {
        {
            // One statement updates the certificate with this serial and any row whose
            // sign_cert_sn points to it, so its paired encryption certificate changes too. The
            // return value is the number of rows changed.
            String sql = "UPDATE user_cert SET cert_status = :certStatus WHERE cert_sn = :certSn OR sign_cert_sn = :certSn";
            MapSqlParameterSource params = new MapSqlParameterSource();
            params.addValue("certSn", certSn);
            params.addValue("certStatus", certStatus);
            return daoTemplate.executeSql(sql, params);
        }

    }
    public int updateDoubleUserCertStatus(int certStatus,String signCertSn) {
        // All rows sharing the pair_cert_index of the type 1 or 2 certificate with this serial get
        // the new status. The inner select is wrapped in a derived table because MySQL does not
        // allow a subquery to read the table being updated directly. If no certificate matches,
        // the index is NULL and nothing is updated.
        String sql = "UPDATE user_cert SET cert_status = :certStatus WHERE pair_cert_index = (SELECT a.pair_cert_index FROM (SELECT pair_cert_index FROM user_cert WHERE cert_sn = :certSn  AND cert_type in(1, 2)) a )";
        MapSqlParameterSource params = new MapSqlParameterSource();
        params.addValue("certSn", signCertSn);
        params.addValue("certStatus", certStatus);
        return daoTemplate.executeSql(sql, params);
    }

    /**
     * 获取用户证书列表
     */
    public List<UserCertDTO> getUserCertList(long userId) {
        try {
            // Uses the same pairing of a with d as the paged lists, limited to one user, and also
            // returns certType and pairCertIndex.
            String sql =    "\nSELECT a.id, a.pair_cert_index AS pairCertIndex, a.cert_dn AS certDn, a.cert_sn AS signSn, a.cert_type AS certType, \n" +
                    "\td.cert_sn AS encSn, a.sign_alg AS signAlg, a.private_key_length AS privateKeyLength, a.cert_status AS certStatus,\n" +
                    "  a.effective_time AS effectiveTime, a.failure_time AS failureTime,a.cert_validity AS certValidity,a.is_recovery AS isRecovery\n" +
                    "\nFROM\n" +
                    "\nuser_cert a, user_cert d WHERE a.user_id = :userId AND a.cert_status != 0 \n"+
                    "AND ((a.`cert_type`=2 AND d.`cert_type`=3 AND a.`pair_cert_index` = d.`pair_cert_index`) \n"+
                    "OR (a.`cert_type`=1 AND d.`cert_type`=1 AND a.`pair_cert_index`= d.`pair_cert_index`)\n"+
                    "OR (a.`cert_type`=2 AND d.`cert_type`=2 AND a.`pair_cert_index` = d.`pair_cert_index` AND a.`is_recovery`=1 )) \n";

            MapSqlParameterSource params = new MapSqlParameterSource();
            params.addValue("userId", userId);
            return daoTemplate.queryForList(sql, params, BeanPropertyRowMapper.newInstance(UserCertDTO.class));
        }catch (Exception e){
            // Any failure, including a database error, is rethrown as DAOException with the cause
            // attached.
            throw new DAOException("获取用户证书列表异常", e);
        }
    }

    /**
     * 获取证书详情
     */
    public UserCertDO getUserDetail(String certSn){
        try {
            return daoTemplate.fetch(UserCertDO.class, Cnd.where("cert_sn","=", certSn));
        }catch (Exception e){
            throw new DAOException("查询证书详情异常", e);
        }
    }

    /**
     * 通过签名序列号获取用户ID
     */
    public Long getUserId(String signSn) {
        try {
            String sql = "SELECT user_id FROM user_cert WHERE cert_sn = :sn ";
            MapSqlParameterSource params = new MapSqlParameterSource();
            params.addValue("sn",signSn);
            // No matching row yields null; any other exception propagates unwrapped.
            return daoTemplate.queryForLong(sql,params);
        }catch (EmptyResultDataAccessException e){
            return null;
        }

    }

    /**
     * 通过签名序列号获取对应的加密序列号
     */
    public String getEncSnBySignSn(String signSn){
        try {
            // The encryption certificate is found through its sign_cert_sn column, which holds the
            // signing serial.
            String sql = "SELECT cert_sn FROM user_cert WHERE sign_cert_sn = :signSn";
            MapSqlParameterSource params = new MapSqlParameterSource();
            params.addValue("signSn",signSn);
            return daoTemplate.queryForString(sql,params);
        }catch (EmptyResultDataAccessException e){
            // No paired serial.
            return null;
        }catch (Exception e){
            // Errors other than an empty result are wrapped in DAOException.
            throw new DAOException("查询加密证书序列号异常", e);
        }

    }

    public int updateUserCert(UserCertDO userCertDO){
        // Writes the whole object back through the template and returns the template's result
        // count.
        return daoTemplate.update(userCertDO);
    }

    /**
     * 申请签发的待确认证书（状态0）置为正常（状态1）
     * @param applyId 申请id
     * @return 更新的记录数
     */
    public int confirmUserCertByApplyId(long applyId) {
        // Only rows still at status 0 for this application change, so a second call returns 0.
        // gmt_update takes the JVM clock, not the database NOW().
        String sql = "UPDATE user_cert SET cert_status = 1, gmt_update = :now WHERE apply_id = :applyId AND cert_status = 0";
        MapSqlParameterSource params = new MapSqlParameterSource();
        params.addValue("applyId", applyId);
        params.addValue("now", new java.sql.Timestamp(System.currentTimeMillis()));
        return daoTemplate.executeSql(sql, params);
    }

    /**
     * 删除申请签发的待确认证书（状态0）
     * @param applyId 申请id
     * @return 删除的记录数
     */
    public int deleteUnconfirmedUserCertByApplyId(long applyId) {
        // Confirmed rows (status other than 0) are kept, so after confirmUserCertByApplyId has run
        // this deletes nothing for that application.
        String sql = "DELETE FROM user_cert WHERE apply_id = :applyId AND cert_status = 0";
        MapSqlParameterSource params = new MapSqlParameterSource();
        params.addValue("applyId", applyId);
        return daoTemplate.deleteBySql(sql, params);
    }
}
