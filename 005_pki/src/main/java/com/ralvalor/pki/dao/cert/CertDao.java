/*
 * Reads and writes certificate rows (cert), their stored data (cert_data) and the user_cert links
 * that tie them to person and device users. Most lookups use Nutz Cnd conditions on daoTemplate,
 * while the paged listings and bulk updates build named-parameter SQL with a
 * MapSqlParameterSource. Paged listings run the same SQL twice, first unpaged to count rows and
 * then with ORDER BY and LIMIT appended, and return an ordered map of pageNo, pageSize, totalCount
 * and dataList. Signing and encryption certs are paired through pair_cert_id and pair_cert_sn,
 * which updateCertEncSn writes and getDoubleCertBySignSn, queryUserCertsBySn and
 * updateCertRevokeStatus read.
 */
package com.ralvalor.pki.dao.cert;

import com.ralvalor.pki.common.enums.CertStatusEnum;
import com.ralvalor.pki.common.enums.CertUsageEnum;
import com.ralvalor.pki.common.enums.UserCertTypeEnum;
import com.ralvalor.pki.common.enums.UserTypeEnum;
import com.ralvalor.pki.common.exception.DaoException;
import com.ralvalor.pki.common.util.DateTimeUtil;
import com.ralvalor.pki.config.BaseDao;
import com.ralvalor.pki.dto.UserWithCertDTO;
import com.ralvalor.pki.models.CertDO;
import com.ralvalor.pki.models.CertDataDO;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.nutz.dao.Cnd;
import org.nutz.dao.pager.Pager;
import org.nutz.dao.sql.OrderBy;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.stereotype.Repository;

@Repository
public class CertDao extends BaseDao {

    /**
     * pageNo and pageSize must be non-null, since both are unboxed in the offset arithmetic below.
     */
    public Map<String,Object> queryCertList(String userName, String sn, Integer type, Integer status,
                                            String identityNo, Integer pageNo, Integer pageSize) {
        StringBuilder userSql = new StringBuilder();
        // Person rows use the literals 1 for deviceName and deviceType and '1' for certTypeStr,
        // and device rows use 2 and '2'. Both SELECTs keep the same aliases in the same order so
        // they can be joined by UNION ALL.
        userSql.append(" SELECT u.username AS userName, 1 AS deviceName, 1 AS deviceType, u.identity_no AS identityNo, c.sn AS signSn, c.pair_cert_sn AS encSn," +
                "c.sign_alg AS signAlgStr, '1' AS certTypeStr, c.status AS certStatusStr, c.not_before_time AS notBefore, c.not_after_time AS notAfter, " +
                "subject AS certDn  " +
                "FROM person_user u  " +
                "JOIN user_cert uc ON u.id = uc.user_id  " +
                "JOIN cert c ON c.id = uc.cert_id ");
        StringBuilder deviceSql = new StringBuilder();
        deviceSql.append(" SELECT d.contact_name AS userName, d.device_name AS deviceName, 2 AS deviceType, d.device_no AS identityNo, c.sn AS signSn, c.pair_cert_sn AS encSn," +
                "c.sign_alg AS signAlgStr, '2' AS certTypeStr, c.status AS certStatusStr, c.not_before_time AS notBefore, c.not_after_time AS notAfter, " +
                "subject AS certDn  " +
                "FROM device_user d  " +
                "JOIN user_cert uc ON d.id = uc.device_id  " +
                "JOIN cert c ON c.id = uc.cert_id ");
        // Starting with 1=1 lets every optional filter below be appended with a leading AND,
        // whichever of them are present.
        StringBuilder userWhereSql = new StringBuilder(" WHERE 1=1 ");
        StringBuilder deviceWhereSql = new StringBuilder(" WHERE 1=1 ");
        MapSqlParameterSource params = new MapSqlParameterSource();
        // One :userName parameter serves both branches, but on device rows it filters device_name,
        // while the selected userName column is contact_name.
        if (StringUtils.isNotBlank(userName)) {
            userWhereSql.append(" AND u.username like :userName ");
            deviceWhereSql.append(" AND d.device_name like :userName ");
            // The value is wrapped in % so the LIKE matches any substring; the sn filter below
            // does the same against both the cert's own serial and its pair's serial.
            params.addValue("userName", "%" + userName + "%");
        }
        if (StringUtils.isNotBlank(sn)) {
            userWhereSql.append(" AND (c.sn like :sn OR c.pair_cert_sn like :sn)");
            deviceWhereSql.append(" AND (c.sn like :sn OR c.pair_cert_sn like :sn)");
            params.addValue("sn", "%" + sn + "%");
        }
        if (null != status) {
            // EXPIRE is decided by time alone, whatever the stored status, and every other status
            // also requires a future not_after_time. A cert stored as normal but past its end date
            // therefore appears under EXPIRE and not under normal.
            if (status == CertStatusEnum.EXPIRE.value) {
                userWhereSql.append(" AND c.not_after_time < now() ");
                deviceWhereSql.append(" AND c.not_after_time < now() ");
            } else {
                // status is an Integer, so concatenating it puts only its digits into the SQL.
                userWhereSql.append(" AND c.not_after_time > now()  AND c.status = " + status);
                deviceWhereSql.append(" AND c.not_after_time > now()  AND c.status =  " + status);
            }

        }
        if (StringUtils.isNotBlank(identityNo)) {
            userWhereSql.append(" AND u.identity_no like :identityNo ");
            deviceWhereSql.append(" AND d.device_no like :identityNo ");
            params.addValue("identityNo", "%" + identityNo + "%");
        }
        String sql;
        if (null == type) {
            // With no type, both branches are parenthesised and combined with UNION ALL, so the
            // ORDER BY and LIMIT added later sort and page the combined rows.
            sql = "(" + userSql.append(userWhereSql) + ") " + "UNION ALL" + " " + "(" + deviceSql.append(deviceWhereSql) + ")";
        } else if (type.equals(UserTypeEnum.PERSON_USER.type)) {
            sql = userSql.append(userWhereSql).toString();
        } else if (type.equals(UserTypeEnum.DEVICE_USER.type)) {
            sql = deviceSql.append(deviceWhereSql).toString();
        } else {
            // Any type other than null, person or device is rejected before a query runs.
            throw new RuntimeException("不支持的用户类型" + type);
        }
        // 总数
        int count = daoTemplate.queryForList(sql, params).size();
        // totalCount has already been taken from the unpaged query's row count, so the ORDER BY
        // and LIMIT appended here affect only the returned page. The clause uses the offset,count
        // form of LIMIT.
        sql += " ORDER BY notBefore DESC limit :pageNo,:pageSize ";
        // For example, pageNo 3 and pageSize 10 give offset 20, so rows 21 to 30 of the sorted
        // result are returned.
        params.addValue("pageNo", (pageNo - 1) * pageSize);
        params.addValue("pageSize", pageSize);
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("pageNo", pageNo);
        map.put("pageSize", pageSize);
        map.put("totalCount", count);
        // BeanPropertyRowMapper fills UserWithCertDTO by matching the column aliases to property
        // names. The LinkedHashMap keeps the keys in insertion order.
        List list = daoTemplate.queryForList(sql, params, BeanPropertyRowMapper.newInstance(UserWithCertDTO.class));
        map.put("dataList", list);
        return map;
    }

    /**
     * Each device is left-joined to those of its certs whose serial or pair serial matches
     * condition and whose status is not 3. A device found by name or number therefore appears with
     * null cert columns when none of its certs match. A null condition is concatenated as the text
     * null.
     */
    public Map<String,Object> queryDeviceUserCertList(Integer deviceType, String condition, Integer pageNo, Integer pageSize ){
        StringBuilder sql = new StringBuilder();
        MapSqlParameterSource params = new MapSqlParameterSource();

        sql.append(" SELECT d.device_name AS userName,d.device_type AS deviceType,d.device_no AS identityNo,temp.certStatusStr," +
                "temp.signSn,temp.encSn,temp.signAlgStr,'2' AS certTypeStr,temp.notBefore,temp.notAfter ")
                .append(" FROM device_user d ")
                .append(" LEFT JOIN  ( ")
                .append(" SELECT c.sn AS signSn, c.pair_cert_sn AS encSn,c.sign_alg AS signAlgStr,c.STATUS AS certStatusStr,c.not_before_time AS notBefore,c.not_after_time AS notAfter,uc.device_id AS device_id ")
                .append(" FROM cert c JOIN user_cert uc ON c.id = uc.cert_id  ")
                .append(" WHERE ( c.sn LIKE :condition OR c.pair_cert_sn LIKE :condition ) AND c.STATUS != 3 ")
                .append(" ) temp ON d.id = temp.device_id ")
                .append(" WHERE ( d.device_name LIKE :condition OR d.device_no LIKE :condition ) ");
        // The device type filter is optional and applies only to device_user, not to the joined
        // certs.
        if (null != deviceType) {
            sql.append(" AND d.device_type = :deviceType ");
            params.addValue("deviceType", deviceType);
        }
        params.addValue("condition", "%" + condition + "%");
        // The count maps every unpaged row into a DTO and keeps only the list size; pageNo and
        // pageSize are then unboxed for the offset, as in queryCertList.
        int count=daoTemplate.queryForList(sql.toString(),params, BeanPropertyRowMapper.newInstance(UserWithCertDTO.class)).size();
        sql.append(" ORDER BY notBefore DESC limit :pageNo,:pageSize ");
        params.addValue("pageNo", (pageNo - 1) * pageSize);
        params.addValue("pageSize", pageSize);

        List list = daoTemplate.queryForList(sql.toString(), params, BeanPropertyRowMapper.newInstance(UserWithCertDTO.class));
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("pageNo", pageNo);
        map.put("pageSize", pageSize);
        map.put("totalCount", count);
        map.put("dataList", list);
        return map;
    }

    /**
     * Only certs with status 1 are joined, so a device with no such cert still yields its device
     * columns with null cert fields, and one with several such certs yields several rows for
     * queryForObject.
     */
    public UserWithCertDTO queryDeviceUserCertDetailByDeviceNo(String deviceNo){
        StringBuilder sql=new StringBuilder();
        sql.append(" SELECT d.device_name AS userName,d.device_type AS deviceType,d.device_no AS identityNo,temp.certStatusStr," +
                "temp.signSn,temp.encSn,temp.signAlgStr,'2' AS certTypeStr,temp.notBefore,temp.notAfter ")
                .append(" FROM device_user d ")
                .append(" LEFT JOIN  ( ")
                .append(" SELECT c.sn AS signSn, c.pair_cert_sn AS encSn,c.sign_alg AS signAlgStr,c.STATUS AS certStatusStr,c.not_before_time AS notBefore,c.not_after_time AS notAfter,uc.device_id AS device_id ")
                .append(" FROM cert c JOIN user_cert uc ON c.id = uc.cert_id  ")
                .append(" WHERE  c.STATUS =1 ")
                .append(" )temp ON d.id = temp.device_id ")
                .append(" WHERE  d.device_no=:deviceNo ");
        MapSqlParameterSource params = new MapSqlParameterSource();
        params.addValue("deviceNo",deviceNo);
        return daoTemplate.queryForObject(sql.toString(),params,BeanPropertyRowMapper.newInstance(UserWithCertDTO.class));
    }

    /**
     * 根据卡号查找正常状态的签名证书
     *
     * @param cardNo 卡号
     * @return CertDO
     */
    public CertDO queryNormalCertByCardNo(String cardNo) {
        // Limits the card's certs to the signing type and normal status, so an encryption cert or
        // a revoked signing cert on the same card is not returned.
        Cnd cnd = Cnd.where("card_no", "=", cardNo)
                .and("type", "=", UserCertTypeEnum.SIGN_CERT.type)
                .and("status", "=", CertStatusEnum.NORMAL.value);
        return daoTemplate.fetch(CertDO.class, cnd);
    }

    public CertDO saveCert(CertDO signCertDo) {
        return daoTemplate.insert(signCertDo);
    }

    /**
     * The cert_data row reuses the id that the first insert returned and copies its gmt_create, so
     * cert and cert_data share a key, as getCertData and queryUserCertsBySn expect. The two
     * inserts are separate calls, so callers that need both rows or neither must run this inside a
     * transaction.
     */
    public CertDO saveCertWithData(CertDO certDO, String certData) {
        CertDO insert = daoTemplate.insert(certDO);
        CertDataDO certDataDO = new CertDataDO();
        certDataDO.setId(insert.getId());
        certDataDO.setData(certData);
        certDataDO.setGmtCreate(insert.getGmtCreate());
        daoTemplate.insert(certDataDO);
        return insert;
    }

    /**
     * Writes the encryption cert's id and serial into every row whose sn equals signSn; nothing is
     * returned, so a serial with no matching row changes nothing and raises nothing.
     */
    public void updateCertEncSn(String signSn, Long certId, String encSn) {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("update cert set pair_cert_id =:certId, pair_cert_sn =:encSn ")
                .append("where sn =:signSn");
        MapSqlParameterSource parameterSource = new MapSqlParameterSource();
        parameterSource.addValue("certId", certId);
        parameterSource.addValue("encSn", encSn);
        parameterSource.addValue("signSn", signSn);
        daoTemplate.executeSql(stringBuffer.toString(), parameterSource);
    }

    /**
     * 根据证书序列号获取证书信息
     *
     * @param sn 证书序列号
     * @return {@link CertDO}
     */
    public CertDO queryCertBySn(String sn) {
        Cnd cnd = Cnd.where("sn", "=", sn);
        return daoTemplate.fetch(CertDO.class, cnd);
    }

    /**
     * 根据证书序列号且状态获取证书信息
     *
     * @param sn 证书序列号
     * @return {@link CertDO}
     */
    public CertDO queryCertBySnAndStatus(String sn, int status) {
        Cnd cnd = Cnd.where("sn", "=", sn).and("status", "=", status);
        return daoTemplate.fetch(CertDO.class, cnd);
    }

    public void update(CertDO certDO) {
        daoTemplate.update(certDO);
    }

    /**
     * 根据签名证书序列号查询双证
     * @param sn 签名证书序列号
     * @return 签名证书及其配对证书，未找到时返回 null
     */
    public List<CertDO> getDoubleCertBySignSn(String sn){
        // The signing cert always comes first. A second entry is added only when pair_cert_id is
        // set, and that id is cast to long to fetch the pair by primary key.
        CertDO certDO = daoTemplate.fetch(CertDO.class, Cnd.where("sn", "=", sn));
        if (certDO != null){
            List<CertDO> list=new ArrayList<>(2);
            list.add(certDO);
            if (certDO.getPairCertId() != null){
                certDO = daoTemplate.fetch(CertDO.class, (long) certDO.getPairCertId());
                list.add(certDO);
            }
            return list;
        }
        return null;
    }

    public String getCertData(long id) {
        // Looks up cert_data by the cert's own id, the key that saveCertWithData assigns, and
        // returns null when no data row exists.
        CertDataDO fetch = daoTemplate.fetch(CertDataDO.class, Cnd.where("id", "=", id));
        if (fetch != null) {
            return fetch.getData();
        }
        return null;
    }

    public List<CertDO> getCertList(Integer status) {
        return daoTemplate.query(CertDO.class, Cnd.where("status", "=", status));
    }

    /**
     * Only certs whose not_after_time is on or after the Java clock's current time at the call are
     * returned.
     */
    public List<CertDO> getCertList(Integer status, int alg) {
        return daoTemplate.query(CertDO.class, Cnd.where("status", "=", status).and("public_key_alg", "=",
                alg).and("not_after_time", ">=", new Date()));
    }

    public Integer getCountByStatus(Integer status) {
        return daoTemplate.count(CertDO.class, Cnd.where("status", "=", status));
    }

    public Integer getCount() {
        // A null condition counts every row in cert.
        return daoTemplate.count(CertDO.class, null);
    }

    public Integer getCount(int alg) {
        return daoTemplate.count(CertDO.class, Cnd.where("public_key_alg", "=", alg));
    }

    public Long getNorMalCount() {
        // Counts status 1 certs that have not expired, judged by the database clock's now() rather
        // than a Java Date.
        String sql = "SELECT COUNT(0) FROM cert WHERE status = 1 AND not_after_time > now() ";
        return daoTemplate.queryForLong(sql, null);
    }

    /**
     * 根据卡号类型和卡号查询证书
     *
     * @param cardType 卡号类型
     * @param cardNo   卡号
     * @return {@link CertDO}
     * 存在双证时优先返回签名证书
     */
    public CertDO queryCertByCardNo(String cardType, String cardNo) {
        // Newest gmt_create comes first, and id descending breaks ties between certs created at
        // the same instant.
        OrderBy cnd = Cnd.where("card_no", "=", cardNo)
                .and("card_type", "=", cardType)
                .limit(1, 2)
                // 取时间更近
                .desc("gmt_create")
                // 加上id保证最准确
                .desc("id");
        List<CertDO> list = daoTemplate.query(CertDO.class, cnd);
        if (0 == list.size()) {
            return null;
        }
        CertDO certDO = list.get(0);
        // For example, a signing cert with id 10 and an encryption cert with id 11 created at the
        // same instant sort as 11 then 10. Because the first is the encryption cert, id 10 is
        // returned. With a single row, that row is returned whatever its type.
        if (2 == list.size() && CertUsageEnum.ENCRYPTION.value == certDO.getType()) {
            // 存在双证, 优先返回签名证书
            certDO = list.get(1);
        }
        return certDO;
    }


    /**
     * 根据证书序列号或卡类型和卡号更新证书吊销状态
     *
     * @param cardType  卡类型
     * @param cardNo    卡号
     * @param sn        证书SN
     * @param reason    吊销原因
     * @param note      吊销备注
     */
    public void updateCertRevokeStatus(String cardType, String cardNo, String sn, Integer reason, String note) {
        // 构造sql
        StringBuffer stringBuffer = new StringBuffer();
        // Sets revoked status, reason, note and modification time. A blank or null note is stored
        // as an empty string.
        stringBuffer.append("update cert set status =:status, " +
                "revoke_reason=:reason, revoke_note =:note, gmt_modified= :updateTime ").append("WHERE ");
        MapSqlParameterSource params = new MapSqlParameterSource();
        params.addValue("status", CertStatusEnum.REVOKE.value);
        params.addValue("reason", reason);
        params.addValue("updateTime", new Date());
        note = StringUtils.isBlank(note) ? "" : note;
        params.addValue("note", note);
        // A non-blank sn takes precedence, and card type and number are used only without it. The
        // sn condition matches the cert with that serial and any cert that names it as its pair.
        if (StringUtils.isNotBlank(sn)) {
            stringBuffer.append(" sn = :sn OR pair_cert_sn =:sn ");
            params.addValue("sn", sn);
        } else {
            stringBuffer.append(" card_type=:cardType and card_no =:cardNo");
            params.addValue("cardNo", cardNo);
            params.addValue("cardType", cardType);
        }
        // Runs through the inherited executeSql rather than daoTemplate directly.
        executeSql(stringBuffer.toString(), params);
    }

    /**
     * (证书状态、过期时间、签名证书数据、加密证书数据)
     * <p>
     * 根据证书序列号获取 签名、加密证书
     *
     * @param sn 证书序列号
     * @return Map
     */
    public Map<String, Object> queryUserCertsBySn(String sn) {
        try {
            StringBuffer stringBuffer = new StringBuffer();
            // cert_data is joined twice: by the cert's own id for signCert and by pair_cert_id for
            // encCert. The LEFT JOINs give null columns when either data row or the pair is
            // missing.
            stringBuffer.append("SELECT c.status status, c.not_after_time notAfterTime, ")
                    .append("cd.data signCert, cda.data encCert FROM cert c LEFT JOIN cert_data cd ")
                    .append("ON c.id = cd.id LEFT JOIN ")
                    .append("cert_data cda ON c.pair_cert_id = cda.id ")
                    .append("WHERE c.sn = :sn");
            MapSqlParameterSource parameterSource = new MapSqlParameterSource();
            parameterSource.addValue("sn", sn);
            List<Map<String, Object>> list = daoTemplate.queryForList(stringBuffer.toString(), parameterSource);
            // An unknown serial yields an empty map rather than null. Only the first row is used,
            // and any failure is rethrown as DaoException.
            if (0 == list.size()) {
                return new HashMap<>();
            }
            return list.get(0);
        } catch (Exception e) {
            throw new DaoException("查询证书数据库异常", e);
        }
    }

    /**
     * 根据证书序列号查询证书卡号
     *
     * @param sn 证书序列号
     * @return String
     */
    public String queryCardNoBySn(String sn) {
        String sql = "SELECT card_no FROM cert where sn = :sn";
        MapSqlParameterSource parameterSource = new MapSqlParameterSource();
        parameterSource.addValue("sn", sn);
        // Returns only the card number column of the cert with this serial.
        return daoTemplate.queryForString(sql, parameterSource);
    }

    public List<String> querySnByCardNo(String cardNo) {
        String sql = "SELECT sn FROM cert where card_no = :card_no";
        MapSqlParameterSource parameterSource = new MapSqlParameterSource();
        parameterSource.addValue("card_no", cardNo);
        // Extracts the sn column of every cert on the card, whatever its status or type.
        return daoTemplate.queryColumnForList(sql,parameterSource,"sn");
    }

    /**
     * 根据卡号获取正常且未过期的证书数量
     * @param cardNo 卡号
     * @return int
     */
    public int getCountByCardNo(String cardNo){
        // Loads every normal, unexpired cert on the card as an entity and counts them in memory.
        Cnd where = Cnd.where("card_no", "=", cardNo).and("status", "=", CertStatusEnum.NORMAL.value)
                .and("not_after_time", ">=", new Date());
        List<CertDO> query = daoTemplate.query(CertDO.class, where);
        return query.size();
    }

    /**
     * 根据算法获取证书数量
     *
     * @param alg 算法
     * @return int
     */
    public int getCertCountsByAlg(int alg){
        return daoTemplate.count(CertDO.class, Cnd.where("public_key_alg", "=", alg));
    }

    /**
     * 分页获取指定算法、不同 crl 列表下未过期已吊销证书列表(非正常状态)
     *
     * @param crlNum         指定的crl
     * @param alg            算法
     * @param pageNumber     页码
     * @param pageSize       每页数量
     * @return {@link List}<{@link CertDO}>
     */
    public List<CertDO> getRevokeNotExpireCertByCrlNum(int crlNum, int alg, int pageNumber, int pageSize){
        // Builds a Nutz pager from the page number and size, so only that page of matches is
        // returned.
        Pager pager = daoTemplate.createPager(pageNumber, pageSize);
        Cnd cnd = Cnd.where("public_key_alg", "=", alg)
                .and("crl_num", "=", crlNum)
                .and("status", "<>", CertStatusEnum.NORMAL.value)
                .and("not_after_time", ">", DateTimeUtil.dateToStr(new Date()));
        return daoTemplate.query(CertDO.class, cnd, pager);
    }
}
