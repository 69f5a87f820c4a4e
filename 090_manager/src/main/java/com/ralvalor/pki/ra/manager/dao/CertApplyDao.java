/*
 * Reads and writes certificate application rows in cert_apply and the tables that hang off an
 * application: templates, user certificates, system certificates and the bks index. It uses two
 * access styles. Some methods build named-parameter SQL strings bound through
 * MapSqlParameterSource. Others make entity fetch, insert and update calls on daoTemplate,
 * filtered by Cnd conditions. Most lookups are keyed by the application number, while the status
 * update and the open-application lookup are keyed by user id. The paged list builds one
 * FROM/WHERE fragment, runs it as a count to size the PageInfo, and then reuses the same fragment
 * and parameters with a LIMIT to fetch the page rows.
 */
package com.ralvalor.pki.ra.manager.dao;

import com.ralvalor.pki.dao.BaseJdbcDao;
import com.ralvalor.pki.ra.core.exception.DAOException;
import com.ralvalor.pki.ra.manager.dao.model.BksIndexDO;
import com.ralvalor.pki.ra.manager.dao.model.CertApplyDO;
import com.ralvalor.pki.ra.manager.dto.CertApplyDTO;
import com.ralvalor.pki.ra.manager.page.PageInfo;

import java.sql.Timestamp;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.nutz.dao.Cnd;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.stereotype.Repository;

/**
 * 证书信息数据层
 */
@Repository
public class CertApplyDao extends BaseJdbcDao {

    /**
     * 获取证书模版类型，签名证书/加密证书
     * @param applyNo
     * @return
     */
    public Integer getCertPatterm(String applyNo) {
        // Joins the template to the application through temp_id, so one application number yields
        // the cert_patterm of the template it was filed under.
        String sql = "SELECT cert_patterm FROM cert_template ,cert_apply " +
                "WHERE cert_template.id = cert_apply.temp_id AND cert_apply.apply_no = :applyNo";

        MapSqlParameterSource params = new MapSqlParameterSource();
        params.addValue("applyNo", applyNo);

        return daoTemplate.queryForInt(sql, params);
    }

    /**
     * 分页查询APP用户证书列表
     * @param userName -用户名称
     * @param userType -用户类型
     * @param applyStatus -申请状态
     * @param pageNo -页码
     * @param pageSize -数量
     * @return
     */
    public PageInfo<CertApplyDTO> listPageUserCert(String userName, int userType, int applyStatus, int pageNo, int pageSize,
                                                  String userCA, String startTime, String endTime) {

        // The count query and the row query share the fromSql fragment, so every filter appended
        // below narrows both alike and the total matches the listed rows.
        StringBuilder countSql = new StringBuilder("SELECT COUNT(0)");

        StringBuilder selectSql = new StringBuilder();
        // The aliases name the CertApplyDTO properties that BeanPropertyRowMapper fills from each
        // row.
        selectSql.append("SELECT b.id , b.apply_no AS applyNo, a.user_name AS userName, a.user_type AS userType, " +
                "a.system_flag AS systemFlag, b.apply_type AS applyType,b.cert_dn AS certDn,b.admin_cert_dn AS adminCertDn, " +
                "b.apply_status AS applyStatus,b.gmt_create AS gmtCreate , b.`temp_id` AS tempId, a.system_flag AS systemFlag ");

        StringBuilder fromSql = new StringBuilder();

        MapSqlParameterSource params = new MapSqlParameterSource();
        // The join on a.id = b.user_id keeps only applications that have a matching user row, and
        // the fixed WHERE lets every optional filter below start with AND.
        fromSql.append(" FROM base_user a, cert_apply b WHERE a.`id` = b.`user_id` ");

        // A blank name adds no filter; otherwise the name is wrapped in %, so for example 'li'
        // matches any user name containing 'li'.
        if (StringUtils.isNotBlank(userName)) {
            fromSql.append(" AND a.user_name like :userName");
            params.addValue("userName", "%"+userName+"%");
        }

        // Zero means no filter for both userType and applyStatus; for example applyStatus 0 lists
        // every status, while 2 lists only status 2.
        if (userType != 0) {
            fromSql.append(" AND a.user_type = :userType");
            params.addValue("userType", userType);
        }

        if (applyStatus != 0) {
            fromSql.append(" AND b.apply_status = :applyStatus");
            params.addValue("applyStatus", applyStatus);
        }

        if (StringUtils.isNotBlank(userCA)) {
            // The CA filter works indirectly: it keeps only applications whose template has a
            // user_ca equal to the given value.
            fromSql.append(" AND b.temp_id IN (SELECT id FROM cert_template WHERE user_ca = :userCA)");
            params.addValue("userCA", userCA);
        }

        // Both time bounds are inclusive and are bound as the raw strings, so their format has to
        // compare correctly against gmt_create in the database.
        if (StringUtils.isNotBlank(startTime)) {
            fromSql.append(" AND b.gmt_create >= :startTime");
            params.addValue("startTime", startTime);
        }

        if (StringUtils.isNotBlank(endTime)) {
            fromSql.append(" AND b.gmt_create <= :endTime");
            params.addValue("endTime", endTime);
        }
        // Rows come newest-updated first; the ORDER BY sits in the shared fragment, so it is also
        // carried into the count query.
        fromSql.append(" ORDER BY b.gmt_update DESC");

        countSql.append(fromSql);
        // PageInfo is built from the total before the page query runs, because the LIMIT offset
        // below is read from page.getOffset().
        PageInfo<CertApplyDTO> page = new PageInfo<>(pageNo,
                pageSize, queryForInt(countSql.toString(), params));

        // LIMIT is appended only after the count has run, so the count still covers the whole
        // filtered set.
        fromSql.append(" LIMIT :offset, :pageSize");
        params.addValue("offset", page.getOffset());
        params.addValue("pageSize", page.getPageSize());
        selectSql.append(fromSql);
        page.setList(queryForList(selectSql.toString(), params,
                BeanPropertyRowMapper.newInstance(CertApplyDTO.class)));

        return page;
    }

    /**
     * 根据申请编号查询证书申请信息
     * @param applyNo
     * @return
     */
    public CertApplyDO getCertApplyInfo(String applyNo) {
        // Entity lookup on the applyNo property, returning a single CertApplyDO.
        return daoTemplate.fetch(CertApplyDO.class, Cnd.where("applyNo","=",applyNo));
    }

    /**
     * 根据申请编号和申请类型查询证书申请信息
     * @param applyNo
     * @return
     */
    public CertApplyDO getCertApplyInfo(String applyNo,Integer applyType) {
        // Same lookup as the one-argument overload, narrowed further by applyType.
        return daoTemplate.fetch(CertApplyDO.class, Cnd.where("applyNo","=",applyNo).and("applyType","=",applyType));
    }

    /**
     * 网络签章新增证书申请信息
     * @param certApplyDO
     * @return
     */
    public CertApplyDO insertCertApply(CertApplyDO certApplyDO) {
        return daoTemplate.insert(certApplyDO);
    }

    /**
     * 修改证书申请信息
     * @param certApplyDO
     * @return
     */
    public int updateCertApply(CertApplyDO certApplyDO) {
        return daoTemplate.update(certApplyDO);
    }

    /**
     * 修改证书申请信息
     * @param applyNo
     * @param certDn
     * @param applyStatus
     * @param adminId
     * @param adminCertDn
     * @return
     */
    public int updateCertApplyInfo(String applyNo, String certDn,
                                   int applyStatus, long adminId,
                                   String adminCertDn, long tempId) {

        StringBuilder sql = new StringBuilder();
        // Overwrites the subject DN, status, admin, admin DN, template and update time of the
        // application with this number in a single statement.
        sql.append("UPDATE cert_apply SET cert_dn =:certDn, apply_status =:applyStatus " +
                ",admin_id =:adminId,admin_cert_dn=:adminCertDn,gmt_update=:gmtUpdate ,temp_id =:tempId WHERE apply_no = :applyNo");

        MapSqlParameterSource params = new MapSqlParameterSource();
        params.addValue("applyNo", applyNo);
        params.addValue("certDn", certDn);
        params.addValue("applyStatus", applyStatus);
        params.addValue("adminId", adminId);
        params.addValue("adminCertDn", adminCertDn);
        params.addValue("tempId", tempId);
        // gmt_update is stamped with the current time here rather than supplied by the caller,
        // which keeps the ORDER BY b.gmt_update in listPageUserCert tracking the latest change.
        params.addValue("gmtUpdate", new Timestamp(new Date().getTime()));

        return executeSql(sql.toString(), params);
    }

    /**
     * 判断证书主题证件号码是否已存在
     * @param certDn
     * @param userId
     * @return
     */
    public int getCertApplyCountByCertDn(String certDn, long userId){

        StringBuilder sql = new StringBuilder();
        // Counts other users' applications with the same cert_dn, skipping rows with apply_status
        // 4 and the caller's own userId; a nonzero count means another user already holds that
        // subject DN.
        sql.append("SELECT COUNT(*)  " +
                "FROM cert_apply a, base_user b WHERE b.`id` = a.`user_id` " +
                "AND a.apply_status != 4 AND a.cert_dn = :certDn AND a.user_id!=:userId ");

        MapSqlParameterSource params = new MapSqlParameterSource();
        params.addValue("certDn", certDn);
        params.addValue("userId", userId);

        int count = daoTemplate.queryForInt(sql.toString(), params);

        return count;
    }

    /**
     * 根据申请编号查询证书序列号列表
     * @param applyNo
     * @return
     */
    public List<String> getCertSnByApplyNo(String applyNo){

        StringBuilder sql = new StringBuilder();
        // Follows user_cert.apply_id back to the application, keeps only cert_type 1 and 2 rows,
        // and sorts newest first, so the first element is the most recent serial.
        sql.append("SELECT a.`cert_sn` FROM user_cert a,cert_apply b " +
                "WHERE a.`apply_id` = b.`id` AND b.`apply_no` =:applyNo AND  a.cert_type IN (1,2) ORDER BY a.`gmt_create` DESC");

        MapSqlParameterSource params = new MapSqlParameterSource();
        params.addValue("applyNo", applyNo);

        // queryColumnForList collects the cert_sn column of each row into the returned list.
        List<String> list = daoTemplate.queryColumnForList(sql.toString(), params, "cert_sn");

        return list;
    }

    /**
     * 根据证书申请编号查找证书主题dn
     * @param applyNo
     * @return
     */
    public String getCertDnByApplyNo(String applyNo){
        StringBuilder sql = new StringBuilder();
        // Reads the single cert_dn stored for the application number as a string.
        sql.append("SELECT `cert_dn` FROM cert_apply  " +
                "WHERE `apply_no` =:applyNo ;");

        MapSqlParameterSource params = new MapSqlParameterSource();
        params.addValue("applyNo", applyNo);

        String certSn = daoTemplate.queryForString(sql.toString(), params);

        return certSn;
    }

    /**
     * 根据applyNo获取用户id
     * @param applyNo
     * @return
     */
    public Long getUserIdByApplyNo(String applyNo){
        // Any failure in the lookup is rethrown as a DAOException that keeps the original cause.
        try {
            String sql = "SELECT user_id FROM cert_apply WHERE apply_no = :applyNo";

            MapSqlParameterSource params = new MapSqlParameterSource();
            params.addValue("applyNo", applyNo);

            return daoTemplate.queryForLong(sql,params);
        }catch (Exception e){
            throw new DAOException("根据申请编号，获取userId失败",e);
        }
    }

    /**
     * 根据userId，修改用户申请证书状态
     * @param userId
     * @param applyStatus
     * @return
     */
    public int updateCertStatusByUserId(long userId, int applyStatus){

        StringBuilder sql = new StringBuilder();
        // Bulk status change: only rows with apply_type 1 or 2 and a current apply_status of 1, 2
        // or 3 are touched, so rows in other statuses keep their value.
        sql.append("UPDATE cert_apply SET apply_status = :applyStatus WHERE user_id = :userId AND apply_type IN (1,2) AND apply_status IN (1,2,3) ;");


        MapSqlParameterSource params = new MapSqlParameterSource();
        params.addValue("userId", userId);
        params.addValue("applyStatus", applyStatus);

        return executeSql(sql.toString(), params);
    }

    /**
     *根据userId，获取用户未结束的证书申请记录
     * @param userId
     * @return
     */
    public List<CertApplyDO> getUnEndCertApplyByUserId(long userId){
        StringBuilder sql = new StringBuilder();
        // Uses the same user_id, apply_type and apply_status conditions as
        // updateCertStatusByUserId, so reading here before updating there shows exactly which rows
        // the update will change.
        sql.append("SELECT * FROM cert_apply WHERE user_id = :userId AND apply_type IN (1,2) AND apply_status IN (1,2,3);");

        MapSqlParameterSource params = new MapSqlParameterSource();
        params.addValue("userId", userId);

        return queryForList(sql.toString(),params,
                BeanPropertyRowMapper.newInstance(CertApplyDO.class));
    }

    /**
     * 根据序列号查询证书申请信息
     * @param signSn
     * @return
     */
    public CertApplyDO getCertApply(String signSn,Integer applyType) {
        // Looks up an application by certificate serial and apply type together.
        return daoTemplate.fetch(CertApplyDO.class, Cnd.where("cert_sn","=",signSn).and("apply_type","=",applyType));
    }

    /**
     * 查找证书主题dn
     * @param systemFlag
     * @return
     */
    public String getSystemCertDn(String systemFlag){
        MapSqlParameterSource params = new MapSqlParameterSource();
        // Skips cert_type 3 rows and, through ORDER BY gmt_create DESC LIMIT 0,1, returns only the
        // newest matching DN.
        String sql = "SELECT c.cert_dn FROM customer_sys_cert c "
                + "WHERE customer_sys_number = :systemFlag AND c.cert_type != 3 order by c.gmt_create DESC LIMIT 0,1;";
        params.addValue("systemFlag", systemFlag);
        return daoTemplate.queryForString(sql, params);
    }

    /**
     * 根据证书模版编号获取配置的baseDn
     * @param tempNo
     * @return
     */
    public String getBaseDnByTempNo(String tempNo){
        // Only the template version flagged is_newest_temp = 1 supplies the baseDn.
        String sql = "SELECT baseDn FROM cert_template  WHERE is_newest_temp =1 AND temp_no = :tempNo";
        MapSqlParameterSource params = new MapSqlParameterSource();
        params.addValue("tempNo", tempNo);
        return daoTemplate.queryForString(sql,params);
    }

    /**
     * 写入bks对应的索引表
     * @param bksIndexDO
     * @return
     */
    public BksIndexDO insertBksIndex(BksIndexDO bksIndexDO){
        return daoTemplate.insert(bksIndexDO);
    }

    /**
     *局端根据signSn获取bks对应的索引
     * @param signSn
     * @return
     */
    public BksIndexDO getBksIndex(String signSn){
        // Fetches the bks index row whose sign_sn matches.
        return daoTemplate.fetch(BksIndexDO.class, Cnd.where("sign_sn","=",signSn));
    }

    /**
     * 根据申请id查询证书申请信息
     */
    public CertApplyDO getCertApplyById(long id) {
        // Fetches the application by its primary key id.
        return daoTemplate.fetch(CertApplyDO.class, id);
    }
}
